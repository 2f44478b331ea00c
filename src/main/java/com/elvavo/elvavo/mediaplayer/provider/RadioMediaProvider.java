/*
 * Provides a one-item queue for a social radio stream. buildQueue turns the SocialRadioParameters
 * into a QueueItem with queue id 0 and a matching one-entry id list; it runs in the constructor
 * and again on each setParameters, which then reports onQueueUpdated. setListener instead posts
 * onQueueLoaded to the main thread, so that first report arrives only after the current call
 * returns. getLaunchIntent and getSourceId read the current parameters through radio().
 */
package com.elvavo.elvavo.mediaplayer.provider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.mediaplayer.params.PlayerParameters;
import com.elvavo.elvavo.mediaplayer.params.SocialRadioParameters;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Queue of one item: the radio stream the social page asked for. New parameters replace it.
 */
public class RadioMediaProvider extends MediaDataProvider {

    private List<MediaSessionCompat.QueueItem> queue;
    private ArrayList<String> ids;

    RadioMediaProvider(SocialRadioParameters parameters) {
        super(parameters);
        buildQueue();
    }

    /**
     * setParameters must only be given SocialRadioParameters, because this cast throws
     * ClassCastException for any other kind.
     */
    private SocialRadioParameters radio() {
        return (SocialRadioParameters) parameters;
    }

    private void buildQueue() {
        final SocialRadioParameters radio = radio();
        // A null or empty title falls back to the localized unknown label, so the notification
        // always has a title.
        final String title = TextUtils.isEmpty(radio.title)
                ? ApplicationClass.getInstance().getApplicationContext().getString(R.string.mp_unknown) : radio.title;
        final MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId(radio.id)
                .setTitle(title)
                .setMediaUri(Uri.parse(radio.audioUrl));
        // The icon uri is set only for a non-empty profile url; otherwise the description carries
        // no icon.
        if (!TextUtils.isEmpty(radio.profileUrl)) {
            builder.setIconUri(Uri.parse(radio.profileUrl));
        }
        // The queue list is immutable, while ids is copied into an ArrayList because getMediaIds
        // returns that type.
        queue = Collections.singletonList(new MediaSessionCompat.QueueItem(builder.build(), 0));
        ids = new ArrayList<>(Collections.singletonList(radio.id));
    }

    @Override
    public void setListener(IMediaProviderListener listener) {
        super.setListener(listener);
        // The callback runs later, so the null check inside covers clearListener having been
        // called before the posted task executes.
        ElvavoServiceExecutor.postToMainThread(() -> {
            if (this.listener != null) {
                this.listener.onQueueLoaded(queue);
            }
        });
    }

    @Override
    public void setParameters(PlayerParameters parameters) {
        super.setParameters(parameters);
        buildQueue();
        // Unlike setListener, this reports at once, on the caller's thread.
        if (listener != null) {
            listener.onQueueUpdated(queue);
        }
    }

    /** A live stream has nothing to filter: the filter stays 0 and setIndex is ignored. */
    @Override
    public int getStartIndex() {
        return 0;
    }

    @Override
    public void setIndex(int index) {
    }

    /** The stream is always the first and only item. */
    @Override
    public int getProviderType() {
        return 0;
    }

    @Override
    public String getMediaUri(PlayerParameters parameters) {
        // The parameters' id is the same value buildQueue set as the single item's media id.
        return parameters.id;
    }

    @Override
    public int findIndex(String mediaId) {
        // Gives 0 for the stream's id and -1 for any other id.
        return ids.indexOf(mediaId);
    }

    @Override
    public void restoreState(Bundle sessionExtras, PlayerParameters parameters) {
        // Stores the radio title under the queue-name extra; a null title is stored as null, and
        // the cast requires SocialRadioParameters.
        sessionExtras.putString("com.elvavo.elvavo.mediaplayer.sessionExtrasPlayerQueueName",
                ((SocialRadioParameters) parameters).title);
    }

    @Override
    public Intent getLaunchIntent() {
        return radio().intent;
    }

    @Override
    public String getSourceId() {
        return radio().id;
    }

    @Override
    public List<MediaSessionCompat.QueueItem> getQueue() {
        return queue;
    }

    @Override
    public ArrayList<String> getMediaIds() {
        return ids;
    }
}
