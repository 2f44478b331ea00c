/*
 * Lets the user pick images for a channel post, caption them and edit each one before publishing.
 * It fills ChannelMediaComposer's hooks: an image loader, two parse tasks that turn picked Uris or
 * media-folder objects into ImageMediaItems sized to the container width, and a list view holder
 * with caption and edit controls. The edit button opens the image editor for one item, remembering
 * its position in editingIndex. onActivityResult swaps the edited file into that item.
 * createImageComposeData packs every item's caption and file together with the configured size
 * limits.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.view.View;

import com.elvavo.elvavo.camera.PictureCameraHelper;
import com.elvavo.elvavo.imageeditor.PickMediaSession;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.ImageComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.ChannelMediaComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.ImageMediaItem;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ImageUtils;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.elvavo.elvavo.utils.image.UniversalImageLoader;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChannelImageComposer extends ChannelMediaComposer<ImageComposeData, ImageMediaItem, ChannelImageComposer.Callback> {
    /**
     * Adds nothing to the media composer's callback; it exists so the generic type names this
     * composer.
     */
    public interface Callback extends ChannelMediaComposer.Callback {}

    /**
     * Position of the item handed to the editor, kept across the editor's result; -1 means no edit
     * is pending.
     */
    private int editingIndex = -1;

    @Override
    public ImageComposeData createComposeData() {
        return createImageComposeData();
    }

    @Override
    protected LoadImageTaskManager.ImageLoader createImageLoader() {
        return new UniversalImageLoader();
    }

    @Override
    protected ParseMediaTask createUriParseTask(int ratio, List data, ChannelMediaComposer host) {
        return new ParseUriTask(ratio, data, host);
    }

    @Override
    protected ParseMediaTask createMediaObjectParseTask(int ratio, List data, ChannelMediaComposer host) {
        return new ParseMediaObjectTask(ratio, data, host);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.composer_image_item_content;
    }

    @Override
    protected ChannelMediaComposer.ViewHolder<ImageMediaItem> createViewHolder(OnRemoveClickListener listener, LoadImageTaskManager loadImageTaskManager, View itemView) {
        return new ViewHolder(listener, loadImageTaskManager, itemView);
    }

    /**
     * Items keep their list order; the two integer resources give the upload's large-dimension and
     * file-size settings.
     */
    public ImageComposeData createImageComposeData() {
        List<ImageComposeData.Item> items = new ArrayList<>();

        for (ImageMediaItem item : mediaItems) {
            items.add(new ImageComposeData.Item(item.getCaption(), item.getFile()));
        }

        return new ImageComposeData(
                getChannelId(),
                items,
                getResources().getInteger(R.integer.conf_channel_upload_image_large_dim),
                getResources().getInteger(R.integer.conf_channel_upload_image_file_size)
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code 101, the code openEditor starts the editor
        // with, is handled; a cancelled edit leaves editingIndex set until openEditor overwrites
        // it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null && data.hasExtra("PICK_MEDIA_READY_KEY")) {
                        File editedFile = new File(data.getStringExtra("PICK_MEDIA_READY_KEY"));

                        // The edited file replaces the item's file in place, the row is redrawn,
                        // and the pending index is cleared so a stray later result cannot
                        // overwrite an item.
                        if (editingIndex != -1) {

                            mediaItems.get(editingIndex)
                                    .setFile(editedFile);

                            adapter.notifyItemChanged(editingIndex);

                            editingIndex = -1;
                        }
                    }
                    break;
            }
        }
    }

    private class ParseUriTask extends ParseMediaTask<Uri, ImageMediaItem> {
        public ParseUriTask(int containerViewWidth, List<Uri> data, ChannelMediaComposer host) {
            super(containerViewWidth, data, host);
        }

        @Override
        protected ImageMediaItem parseItem(Uri item, int containerViewWidth) {
            // The Uri is first resolved to a file path, since the size probe and the item both
            // work on a path.
            String path = PictureCameraHelper.getRealPathFromUri(ApplicationClass.getInstance(), item);
            int[] size = ImageUtils.getImageResolution(path);
            // Images whose width cannot be read are dropped by returning null.
            if (size[0] <= 0) {
                return null;
            }
            // Scales the image to the container width while keeping its aspect ratio: a 4000x3000
            // image in a 1080-wide container gets height 3000/4000 × 1080 = 810.
            int height = (int) ((float) size[1] / size[0] * containerViewWidth);
            File localFile = new File(path);

            // Images from Uris start with an empty caption.
            return new ImageMediaItem(localFile, "", containerViewWidth, height);
        }
    }

    private class ParseMediaObjectTask extends ParseMediaTask<MediaObject, ImageMediaItem> {
        public ParseMediaObjectTask(int containerViewWidth, List<MediaObject> data, ChannelMediaComposer host) {
            super(containerViewWidth, data, host);
        }

        @Override
        protected ImageMediaItem parseItem(MediaObject item, int containerViewWidth) {
            // Same sizing as ParseUriTask, but the path comes straight from the media object.
            int[] size = ImageUtils.getImageResolution(item.getPath());
            if (size[0] <= 0) {
                return null;
            }
            int height = (int) ((float) size[1] / size[0] * containerViewWidth);
            File localFile = new File(item.getPath());

            // The caption already entered in the media picker is carried over.
            return new ImageMediaItem(localFile, item.getCaption(), containerViewWidth, height);
        }
    }

    private class ViewHolder extends ChannelMediaComposer.ViewHolder<ImageMediaItem> {
        private View editButton;

        public ViewHolder(OnRemoveClickListener listener, LoadImageTaskManager loadImageTaskManager, View itemView) {
            super(listener, loadImageTaskManager, itemView);

            editButton = findView(itemView, R.id.btn_edit);
            editButton.setOnClickListener(this);
        }

        @Override
        protected void onCaptionChanged(Editable s) {
            super.onCaptionChanged(s);

            // A holder with no adapter position (-1), for example while it is being removed, is
            // skipped so a caption is never written into the wrong item.
            int position = getAdapterPosition();
            if (position != -1) {
                ImageMediaItem item = mediaItems.get(position);
                // The caption is read from the view, not from s, and stored on the item that
                // createImageComposeData later reads.
                item.setCaption(String.valueOf(captionView.getText()));
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            switch (v.getId()) {
                case R.id.btn_edit:
                    openEditor();
                    break;
            }
        }

        private void openEditor() {
            // With no adapter position there is no item to edit, so the click is ignored.
            int position = getAdapterPosition();
            if (position == -1) {
                return;
            }
            ImageMediaItem item = mediaItems.get(position);

            // The position is recorded before the editor starts so onActivityResult knows which
            // item the edited file belongs to.
            editingIndex = position;
            // The image opens in the preview with editing allowed.
            PickMediaSession.startWithUri(ChannelImageComposer.this, new PickMediaSession.Builder()
                    .setImageType(PickMediaSession.ImageType.CHANNEL_ICON)
                    .setAllowEdit(true), PickMediaSession.Task.PREVIEW, 101, FileUtil.getFileUri(getActivity(), item.getFile()));
        }
    }
}
