/*
 * Audio variant of Player that hands out ExoPlayer factories built once in the constructor. These
 * are a DefaultDataSourceFactory, whose user agent comes from this class's simple name, and a
 * DefaultExtractorsFactory. Every create call returns these same instances instead of new ones.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

class AudioPlayer extends Player {

    private final DefaultDataSourceFactory dataSourceFactory;
    private final DefaultExtractorsFactory extractorsFactory;

    public AudioPlayer(Context context, MediaSessionCompat mediaSession) {
        super(context, mediaSession);
        // Uses the context stored by the superclass constructor.
        dataSourceFactory = new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, AudioPlayer.class.getSimpleName()));
        extractorsFactory = new DefaultExtractorsFactory();
    }

    @Override
    public DataSource.Factory createDataSourceFactory() {
        return dataSourceFactory;
    }

    @Override
    public ExtractorsFactory createExtractorsFactory() {
        return extractorsFactory;
    }
}
