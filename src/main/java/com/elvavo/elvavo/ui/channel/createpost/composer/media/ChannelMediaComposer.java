/*
 * Shows a list of media items in a RecyclerView and keeps the post ready to publish only while
 * that list is non-empty. Incoming messages carry a Uri or a list of MediaObjects, and each one
 * starts a ParseMediaTask built by a subclass. That task shows the progress bar, parses the inputs
 * in the background, and on the main thread replaces the item list through setMediaItems. The
 * adapter reads the shared mediaItems list directly, so every change to the list is followed by an
 * adapter notification. Subclasses supply the parse tasks, image loader, view holder and item
 * layout; onViewCreated creates the adapter and image manager that message handling later relies
 * on.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer.media;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.ui.channel.createpost.LoadThumbnailItemHelper;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelPostComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.ChannelComposeData;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base composer for posts made of a list of media items.
 */
public abstract class ChannelMediaComposer<
        ComposeData extends ChannelComposeData,
        Media extends ChannelMediaComposer.MediaItem,
        Callback extends ChannelMediaComposer.Callback>
        extends ChannelPostComposer<ComposeData, Callback> {
    /**
     * Backing list for the adapter. setMediaItems swaps in a new list object, while removeItem
     * edits the current one in place.
     */
    protected List<Media> mediaItems = new ArrayList<>();
    protected LoadImageTaskManager imageTaskManager;
    protected LoadImageTaskManager.ImageLoader imageLoader;
    protected ListAdapter adapter;
    private int thumbnailSize;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Handed to every view holder, it turns a remove click into removeItem on the clicked adapter
     * position.
     */
    private OnRemoveClickListener removeListener = new OnRemoveClickListener() {
        @Override
        public void onRemove(int position) {
            removeItem(position);
        }
    };

    /**
     * Only inflates the layout and finds the list and progress bar; the adapter and image loading
     * are set up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.composer_image, container, false);
        recyclerView = (RecyclerView) findViewOf(view, R.id.list);
        progressBar = (ProgressBar) findViewOf(view, R.id.progress_bar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Screen width in density-independent pixels times 1.5, truncated: a 1080-pixel-wide
        // screen at density 3.0 gives 1080 / 3.0 * 1.5 = 540. The result is passed to every parse
        // task built in handleMessage.
        thumbnailSize = (int) ((float) getResources()
                .getDisplayMetrics().widthPixels / getResources()
                .getDisplayMetrics().density * 1.5f);

        imageLoader = createImageLoader();

        // Holders created by the adapter receive this manager, so it must exist before the adapter
        // is attached. onDestroyView cancels all of its loads.
        imageTaskManager = new LoadImageTaskManager(imageLoader);
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called from ParseMediaTask on the main thread. It replaces the list rather than appending to
     * it, so the rows shown are exactly the last task's result. Publishing is enabled only for a
     * non-empty result, and the progress bar shown in onPreExecute is hidden here.
     */
    private void setMediaItems(List<Media> mediaItems) {
        this.mediaItems = mediaItems;
        adapter.notifyDataSetChanged();

        createPostLayout.setReadyToPublish(mediaItems.isEmpty() == false);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The int passed in is thumbnailSize, and the composer is this instance, which the task holds
     * only weakly.
     */
    protected abstract ParseMediaTask<Uri, Media> createUriParseTask(int thumbnailSize, List<Uri> uris,
                                                           ChannelMediaComposer composer);

    protected abstract ParseMediaTask<MediaObject, Media> createMediaObjectParseTask(int thumbnailSize,
                                                                                     List<MediaObject> mediaObjects,
                                                                                     ChannelMediaComposer composer);

    /**
     * Receives the root of composer_media_item, with the subclass layout from getItemLayoutId
     * already inflated into its content view.
     */
    protected abstract ViewHolder<Media> createViewHolder(
            OnRemoveClickListener listener, LoadImageTaskManager imageTaskManager, View view);

    protected abstract LoadImageTaskManager.ImageLoader createImageLoader();

    protected abstract int getItemLayoutId();

    /**
     * Only messages the superclass leaves unhandled are processed, and in every case the return
     * value is the superclass's result. Code 108 carries one Uri, which is wrapped in a
     * one-element list. Code 106 reports a media change and then follows code 107's path, which
     * parses an ArrayList of MediaObjects and scrolls to the top. A message whose obj has another
     * type only triggers the callback and scroll steps.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean isHandled = super.handleMessage(msg);

        if (!isHandled) {
            switch (msg.what) {
                case 108: {
                    getCallback().onMediaChanged();

                    if (msg.obj instanceof Uri) {
                        Uri uri = (Uri) msg.obj;
                        ArrayList<Uri> uris = new ArrayList<>();
                        uris.add(uri);
                        createUriParseTask(thumbnailSize, uris, this).execute();
                    }

                    break;
                }
                case 106:
                    getCallback().onMediaChanged();
                    // fall through
                case 107: {
                    if (msg.obj instanceof ArrayList) {
                        // Unchecked cast: only the ArrayList type is tested, so the elements are
                        // assumed to be MediaObjects.
                        ArrayList<MediaObject> mediaObjects = (ArrayList<MediaObject>) msg.obj;
                        createMediaObjectParseTask(thumbnailSize, mediaObjects, this).execute();
                    }
                    recyclerView.scrollToPosition(0);
                    break;
                }
            }
        }
        return isHandled;
    }

    /**
     * Tells the callback first and cancels all loads queued in the image manager, before the
     * superclass destroys the view.
     */
    @Override
    public void onDestroyView() {
        getCallback().onMediaChanged();
        imageTaskManager.cancelAll();
        super.onDestroyView();
    }

    /**
     * The list shrinks before notifyItemRemoved, so the adapter's count already matches when
     * RecyclerView asks for it. The callback receives the same position. Removing the last item
     * turns publishing off.
     */
    private void removeItem(int position) {
        mediaItems.remove(position);
        getCallback().onItemRemoved(position);
        adapter.notifyItemRemoved(position);
        if (mediaItems.size() == 0) {
            createPostLayout.setReadyToPublish(false);
        }
    }

    /**
     * True when there is no list or the list holds no items, as it does before the first parse
     * task finishes.
     */
    @Override
    public boolean isComposerHidden() {
        return mediaItems == null || mediaItems.size() == 0;
    }

    /**
     * Width and height are fixed at construction; only the file and caption can change.
     */
    public static class MediaItem {
        private File file;
        private String caption;
        private int width;
        private int height;

        public MediaItem(File file, String caption, int width, int height) {
            this.file = file;
            this.caption = caption;
            this.width = width;
            this.height = height;
        }

        public File getFile() {
            return file;
        }

        public String getCaption() {
            return caption;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }
    }

    public interface Callback {
        void onMediaChanged();

        void onItemRemoved(int position);
    }

    /**
     * Reads the enclosing composer's mediaItems on every call and caches nothing.
     */
    public class ListAdapter extends RecyclerView.Adapter {
        protected ListAdapter() {
        }

        @Override
        public int getItemCount() {
            return mediaItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder mediaViewHolder = (ViewHolder) holder;
            bindViewHolder(mediaViewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMediaViewHolder(parent, viewType);
        }

        /**
         * Builds each row in two layers: first the shared composer_media_item frame, then the
         * subclass layout inflated into the frame's content view with attach set to true. The
         * frame root, not the inner layout, goes to createViewHolder, so the holder can find views
         * from both layers. viewType is ignored, so every row uses the same layouts.
         */
        public ViewHolder<Media> createMediaViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(getContext())
                    .inflate(R.layout.composer_media_item, parent, false);
            ViewGroup contentView = (ViewGroup) findViewOf(rootView, R.id.content);

            LayoutInflater.from(getContext())
                    .inflate(getItemLayoutId(), contentView, true);
            return ChannelMediaComposer.this.createViewHolder(
                    removeListener, imageTaskManager, rootView);
        }

        public void bindViewHolder(ViewHolder holder, int position) {
            holder.bind(mediaItems.get(position));
        }
    }

    /**
     * Handles the thumbnail, caption view and remove button shared by all media rows; subclasses
     * build it through createViewHolder.
     */
    public static class ViewHolder<Media extends ChannelMediaComposer.MediaItem>
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private OnRemoveClickListener removeListener;
        protected TextView captionView;
        private ImageView thumbnail;
        private LoadThumbnailItemHelper thumbnailHelper;
        private View progressView;
        private View removeButton;

        /**
         * The root must contain the thumbnail, progress_bar, btn_remove and caption views, because
         * each one is used right after lookup.
         */
        public ViewHolder(OnRemoveClickListener removeListener,
                          LoadImageTaskManager imageTaskManager,
                          View itemView) {
            super(itemView);
            thumbnail = findView(itemView, R.id.thumbnail);
            progressView = findView(itemView, R.id.progress_bar);
            thumbnailHelper = new LoadThumbnailItemHelper(imageTaskManager,
                    thumbnail, progressView);
            removeButton = findView(itemView, R.id.btn_remove);
            captionView = findView(itemView, R.id.caption);
            removeButton.setOnClickListener(this);
            this.removeListener = removeListener;

            // Only afterTextChanged is used. Every caption edit is forwarded to onCaptionChanged,
            // which does nothing unless a subclass overrides it.
            captionView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ViewHolder.this.onCaptionChanged(s);
                }
            });
        }

        protected void onCaptionChanged(Editable s) {

        }

        /**
         * Unchecked cast to whatever type the caller assigns to; a view of another type fails with
         * a ClassCastException at the assignment.
         */
        protected <T extends View> T findView(View view, int id) {
            return (T) view.findViewById(id);
        }

        public void bind(Media item) {
            thumbnailHelper.loadThumbnail(Uri.parse("file://" + item.getFile().getAbsolutePath()),
                    item.getWidth(), item.getHeight());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The position is read at click time because removals shift rows. NO_POSITION,
                // returned while this row has pending adapter changes, is ignored so that no other
                // item is removed.
                case R.id.btn_remove: {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        removeListener.onRemove(position);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs parseItem for each input off the main thread and hands the result to the composer on
     * the main thread. The composer is held through a WeakReference, so a composer that is gone by
     * then gets no progress bar and no results.
     */
    public abstract static class ParseMediaTask<Param, Media extends MediaItem>
            extends AsyncTask<Void, Void, List<Media>> {
        private List<Param> params;
        private WeakReference<ChannelMediaComposer> composerRef;
        private int insertPosition;
        /**
         * Zero-based positions within params whose parseItem returned null. The list is filled in
         * the background and read in deliverResults after the task finishes.
         */
        private List<Integer> failedIndices = new ArrayList<>();

        public ParseMediaTask(int insertPosition, List<Param> params, ChannelMediaComposer composer) {
            this.params = params;
            this.composerRef = new WeakReference<>(composer);
            this.insertPosition = insertPosition;
        }

        @Override
        protected void onPreExecute() {
            ChannelMediaComposer composer = composerRef.get();
            if (composer != null) {
                composer.showProgress();
            }
        }

        @Override
        protected List<Media> doInBackground(Void... params) {
            return doParse(params);
        }

        protected List<Media> doParse(Void... params) {
            return parseMedia(this.params);
        }

        /**
         * Failed inputs are skipped rather than kept as gaps: for params [a, b, c] where b returns
         * null, the result is [A, C] and failedIndices is [1]. Every parseItem call receives the
         * same insertPosition, not the loop index.
         */
        private List<Media> parseMedia(List<Param> params) {
            List<Media> mediaList = new ArrayList<>();
            int index = 0;
            for (Param param : params) {
                Media mediaItem = parseItem(param, insertPosition);
                if (mediaItem != null) {
                    mediaList.add(mediaItem);
                } else {
                    failedIndices.add(index);
                }
                index++;
            }
            return mediaList;
        }

        /**
         * Called on the background thread; returning null marks the input as unsupported.
         */
        protected abstract Media parseItem(Param param, int insertIndex);

        @Override
        protected void onPostExecute(List<Media> allMediaItems) {
            deliverResults(allMediaItems);
        }

        /**
         * If any input failed, one error dialog is shown however many failed, and onItemRemoved is
         * sent to the composer's callback for each failed index in params order. setMediaItems
         * then runs even for an empty list, which turns publishing off.
         */
        protected void deliverResults(List<Media> allMediaItems) {
            ChannelMediaComposer composer = composerRef.get();
            if (composer != null) {
                if (failedIndices.size() > 0) {
                    ElvavoDialogFactory
                            .getInstance().buildFromResIds(composer.getActivity(), R.string.ERROR,
                            R.string.CHATROOM_UNSUPPORTED_FILE).create().show();
                    for (int index : failedIndices) {
                        ((Callback) composer.getCallback()).onItemRemoved(index);
                    }
                }
                composer.setMediaItems(allMediaItems);
            }
        }
    }

    public interface OnRemoveClickListener {
        void onRemove(int position);
    }
}
