package com.elvavo.elvavo.ui.channel.chatroom;

import android.os.AsyncTask;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.ImageMediaItem;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.ChannelMediaComposer.MediaItem;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.VideoMediaItem;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class <code>ParseMediaTask</code> is an {@link AsyncTask} which takes a list of params
 * And convert them to a list of {@link MediaItem}
 *
 * If any param cannot be converted, an error dialog is shown instead of sending the media.
 *
 * @param <Param> The source object of each media
 * @param <Media> The final {@link MediaItem} after converting the Media param, using the share tab width.
 */
public abstract class ChannelChatRoomFragment$ParseMediaTask<Param, Media extends MediaItem> extends AsyncTask<Void, Void, List<Media>> {

    final ChannelChatRoomFragment fragment;
    /**
     * Indexes of params for which createMediaItem returned null. The list is filled during the
     * background run and read afterwards in onMediaParsed.
     */
    private List<Integer> skippedIndexes = new ArrayList<Integer>();
    private List<Param> mediaParams;

    /**
     * The varargs are ignored; the list comes from the constructor.
     */
    @Override
    protected List<Media> doInBackground(Void... params) {
        // Do the parsing in the background so we don't block on the UI
        return buildMediaItems(params);
    }

    /**
     * onPostExecute runs on the main thread, so dialogs and sending happen there.
     */
    @Override
    protected void onPostExecute(final List<Media> results) {
        onMediaParsed(results);
    }

    /**
     *
     * @param fragment The fragment that receives the converted media
     * @param params The params to be converted
     */
    public ChannelChatRoomFragment$ParseMediaTask(ChannelChatRoomFragment fragment, List<Param> params) {
        super();
        this.fragment = fragment;
        this.mediaParams = params;
    }

    /**
     * Call the {@link #convertParams(List)} for the parsing.
     * @param params
     * @return
     */
    protected List<Media> buildMediaItems(Void... params) {
        return convertParams(mediaParams);
    }

    /**
     * Using {@link #createMediaItem(Object, int)} for each of the
     * params, with the width of the share tab.
     * Params that cannot be converted are recorded as skipped.
     *
     * @param mediaParams a list of {@link Param}
     * @return
     */
    private List<Media> convertParams(List<Param> mediaParams) {

        List<Media> mediaItems = new ArrayList<Media>();

        for (int i = 0; i < mediaParams.size(); i++) {
            Param oldMedia = mediaParams.get(i);
            // Each item is sized with the fragment's share tab width, read on the background
            // thread at conversion time.
            Media mediaItem = createMediaItem(oldMedia, fragment.shareTabWidthDp);
            if (mediaItem != null) {
                mediaItems.add(mediaItem);
            } else {
                skippedIndexes.add(Integer.valueOf(i));
            }
        }
        return mediaItems;
    }

    protected void onMediaParsed(List<Media> results) {
        // One unconvertible item cancels the whole batch. The error dialog is shown, and even the
        // converted items are not sent.
        if (skippedIndexes.size() > 0) {
            ElvavoDialogFactory.getInstance().buildFromResIds(fragment.getActivity(), R.string.ERROR, R.string.CHATROOM_UNSUPPORTED_FILE)
                    .create().show();
        } else if (!results.isEmpty()) {
            // The first item decides the send path, so a batch must hold a single media type. An
            // empty result or another type sends nothing.
            if (results.get(0) instanceof VideoMediaItem) {
                fragment.sendVideos((List) results);
            } else if (results.get(0) instanceof ImageMediaItem) {
                fragment.sendImages((List) results);
            }
        }
    }

    /**
     * Convert the param to
     * {@link MediaItem} which corresponding to the file, and adjust the display width in the
     * Share Panel.
     * @param param The param to be converted
     * @param displayWidth the display width of the converted {@link MediaItem}
     * @return the converted item, or null if it cannot be converted
     */
    protected abstract Media createMediaItem(Param param, int displayWidth);

}
