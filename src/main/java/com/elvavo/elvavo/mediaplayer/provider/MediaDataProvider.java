package com.elvavo.elvavo.mediaplayer.provider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.elvavo.elvavo.mediaplayer.params.ChatMediaParameters;
import com.elvavo.elvavo.mediaplayer.params.PlayerParameters;
import com.elvavo.elvavo.mediaplayer.params.RoomParameters;
import com.elvavo.elvavo.mediaplayer.params.SocialRadioParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue source of one player session (see MediaSessionPlayer). The queue and the media ids are
 * parallel lists; the listener hears of every change.
 */
public abstract class MediaDataProvider {

    protected PlayerParameters parameters;
    protected IMediaProviderListener listener;

    protected MediaDataProvider(PlayerParameters parameters) {
        this.parameters = parameters;
    }

    public void setListener(IMediaProviderListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void setParameters(PlayerParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * True when the parameters ask for the same item as the ones this provider was made with; a
     * request without an id never matches.
     */
    public boolean matchesSource(PlayerParameters params) {
        return params != null && !TextUtils.isEmpty(params.id) && parameters != null
                && params.id.equals(parameters.id);
    }

    /** The queue filter: 1 keeps only downloaded items, 0 all. */
    public abstract int getStartIndex();

    public abstract void setIndex(int index);

    /** Position of the item to start with in the queue. */
    public abstract int getProviderType();

    /** The media id the parameters ask for. */
    public abstract String getMediaUri(PlayerParameters parameters);

    public abstract int findIndex(String mediaId);

    /** Puts provider specific values into the session extras. */
    public abstract void restoreState(Bundle sessionExtras, PlayerParameters parameters);

    public abstract Intent getLaunchIntent();

    public abstract String getSourceId();

    public abstract List<MediaSessionCompat.QueueItem> getQueue();

    public abstract ArrayList<String> getMediaIds();

    public static class MediaProviderFactory {

        /**
         * Room (or chat media) parameters get a RoomProvider for music (0) or voice (1); social
         * radio parameters (3) get the radio stream.
         */
        public <T extends PlayerParameters> MediaDataProvider createProvider(int playerType, T params) {
            if ((params instanceof RoomParameters || params instanceof ChatMediaParameters)
                    && (playerType == 0 || playerType == 1)) {
                return new RoomProvider(playerType, RoomParameters.from(params));
            }
            if (params instanceof SocialRadioParameters && playerType == 3) {
                return new RadioMediaProvider((SocialRadioParameters) params);
            }
            throw new IllegalArgumentException("No media provider for type " + playerType + " and " + params);
        }
    }
}
