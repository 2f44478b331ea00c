/*
 * Defines what a media source supplies to the player session: loading from typed parameters, its
 * queue as session items, ids and a title, session extras, and callbacks through a listener. The
 * nested factory picks the concrete provider from an integer media type and casts the parameters
 * to the class that provider takes.
 */
package com.elvavo.elvavo.mediaplayer.provider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import com.elvavo.elvavo.mediaplayer.params.ChatMediaParameters;
import com.elvavo.elvavo.mediaplayer.params.MessageMediaParameters;
import com.elvavo.elvavo.mediaplayer.params.PlayerParameters;
import com.elvavo.elvavo.mediaplayer.params.SocialRadioParameters;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaProvider<T extends PlayerParameters> {

    /**
     * Provide media type playable by this class
     */
    public int getMediaType() {
        // Default type 0; subclasses can override it for other types.
        return 0;
    }

    abstract public void load(T extras);

    public abstract int indexOf(String tag);

    /**
     * Extract media id from PlayerParameters
     */
    public abstract String getMediaId(T parameters);

    public abstract void setListener(IMediaProviderListener listener);

    public abstract void release();

    public abstract int getQueueSize();

    public abstract String getQueueTitle();

    public abstract List<MediaSessionCompat.QueueItem> getQueueItems();

    public abstract ArrayList<String> getQueueIds();

    public abstract boolean matches(PlayerParameters params);

    /**
     * @return a nullable intent
     */
    public abstract Intent getIntent();

    /**
     * Puts provider specific extras into the session extras.
     *
     * @param bundle Session Extras
     */
    public abstract void putSessionExtras(Bundle bundle, T parameters);

    public abstract void setExtra(int property, String value);

    static public class MediaProviderFactory {

        /**
         * Maps 0 to music, 1 to voice and 3 to radio. Any other value, including 2, throws
         * IllegalArgumentException, and parameters of the wrong class throw ClassCastException at
         * the cast.
         */
        public <T extends PlayerParameters> MediaProvider create(int socialMediaType, T params) {
            switch (socialMediaType) {
                case 0:
                    return new MusicMediaProvider((ChatMediaParameters) params);
                case 1:
                    return new VoiceMediaProvider((MessageMediaParameters) params);
                case 3:
                    return new RadioMediaProvider((SocialRadioParameters) params);
                default:
                    throw new IllegalArgumentException("Error while create player session: " + socialMediaType);
            }
        }
    }
}
