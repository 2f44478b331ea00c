/*
 * Composes video posts on top of ChannelMediaComposer's list of mediaItems. The base class runs
 * the parse tasks created here, which turn picked URIs or MediaObjects into VideoMediaItems with a
 * thumbnail height and duration, and it lists them through the ViewHolder created here. Each
 * holder writes caption and compress-checkbox changes back into mediaItems by adapter position.
 * createVideoComposeData then copies the caption, file and compressed flag of every item, in list
 * order, into the VideoComposeData to publish.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvavo.elvavo.camera.PictureCameraHelper;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.ui.channel.VideoThumbnailLoader;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.ChannelComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.VideoComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.ChannelMediaComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.VideoMediaItem;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.PlaybackUtils;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.elvavo.utils.MediaHelper;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChannelVideoComposer extends ChannelMediaComposer<VideoComposeData, VideoMediaItem, ChannelVideoComposer.Callback> {

    public interface Callback extends ChannelMediaComposer.Callback {
    }

    @Override
    public VideoComposeData createComposeData() {
        return createVideoComposeData();
    }

    public VideoComposeData createVideoComposeData() {
        // One Item per media item, in list order; an empty list yields compose data with no items.
        List<VideoComposeData.Item> items = new ArrayList<>();
        for (VideoMediaItem i : mediaItems) {
            items.add(new VideoComposeData.Item(i.getCaption(), i.getFile(), i.isCompressed()));
        }

        // The size limit passed along is read from the conf_channel_upload_image_file_size integer
        // resource.
        return new VideoComposeData(getChannelId(), items, getResources().getInteger(R.integer.conf_channel_upload_image_file_size));
    }

    @Override
    protected LoadImageTaskManager.ImageLoader createImageLoader() {
        return new VideoThumbnailLoader();
    }

    @Override
    protected ParseMediaTask createUriParseTask(int position, List uris, ChannelMediaComposer composer) {
        // The int argument is passed on to the task as its totalCount, together with the source
        // list and this composer.
        return new ParseUriTask(position, uris, composer);
    }

    @Override
    protected ParseMediaTask createMediaObjectParseTask(int position, List mediaObjects, ChannelMediaComposer composer) {
        return new ParseMediaObjectTask(position, mediaObjects, composer);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.composer_video_item_content;
    }

    @Override
    protected ViewHolder createViewHolder(OnRemoveClickListener listener, LoadImageTaskManager imageLoadManager, View itemView) {
        return new ViewHolder(listener, imageLoadManager, itemView);
    }

    /**
     * The position must be a valid index into mediaItems; both callers check for -1 first.
     */
    private void setItemCompressed(int position, boolean compressed) {
        mediaItems.get(position).setCompressed(compressed);
    }

    private class ViewHolder extends ChannelMediaComposer.ViewHolder<VideoMediaItem> {

        private VideoMediaItem viewItem;
        private boolean autoChecked;

        private View playButton;
        private TextView durationView;
        private View compressButton;
        private CheckBox compressCheckBox;

        public ViewHolder(OnRemoveClickListener listener, LoadImageTaskManager imageLoadManager, View itemView) {
            super(listener, imageLoadManager, itemView);

            playButton = findView(itemView, R.id.btn_play);
            compressButton = findView(itemView, R.id.btn_compress);
            compressCheckBox = (CheckBox) findView(itemView, R.id.check_compress);
            durationView = (TextView) findView(itemView, R.id.duration);

            playButton.setOnClickListener(this);
            compressButton.setOnClickListener(this);
            // Every checkbox change, whether from a tap, the compress button or setChecked in
            // bind, is copied into the item at the holder's adapter position; at -1 the holder has
            // no position and nothing is written.
            compressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = getAdapterPosition();
                    if (position != -1) {
                        setItemCompressed(position, compressCheckBox.isChecked());
                    }
                }
            });
        }

        @Override
        public void bind(VideoMediaItem item) {
            super.bind(item);

            viewItem = item;
            // The duration is divided by 1000 and truncated before formatting, so 95500 becomes
            // 95.
            durationView.setText(DateUtil.formatDuration((int) (item.getDuration() / 1000)));

            // Only the first bind of each holder forces the box on; later binds show the
            // bound item's flag.
            if (!autoChecked) {
                //Select compress on first bind
                compressCheckBox.setChecked(true);
                autoChecked = true;
            } else {
                // Later binds mirror the stored flag; the forced check on the first bind has
                // already written true into the item through the checkbox listener when the
                // position was valid.
                compressCheckBox.setChecked(item.isCompressed());
            }
        }

        @Override
        protected void onCaptionChanged(Editable s) {
            super.onCaptionChanged(s);
            int position = getAdapterPosition();
            if (position != -1) {
                // The caption is read from captionView rather than from s, and it is stored only
                // when the holder has an adapter position.
                mediaItems.get(position).setCaption(String.valueOf(captionView.getText()));
            }
        }

        @Override
        public void onClick(View v) {
            // super.onClick runs first for the clicks the base holder handles; the two ids below
            // are this holder's own buttons.
            super.onClick(v);
            switch (v.getId()) {
                case R.id.btn_play:
                    // Plays the file of the item most recently bound to this holder, by absolute
                    // path.
                    PlaybackUtils.playVideo(getActivity(), viewItem.getFile().getAbsolutePath());
                    break;
                case R.id.btn_compress:
                    // Toggling the box fires its change listener, which stores the new flag in the
                    // item.
                    compressCheckBox.setChecked(!compressCheckBox.isChecked());
                    break;
            }
        }
    }

    private class ParseUriTask extends ChannelMediaComposer.ParseMediaTask<Uri, VideoMediaItem> {

        public ParseUriTask(int totalCount, List<Uri> uris, ChannelMediaComposer composer) {
            super(totalCount, uris, composer);
        }

        @Override
        protected VideoMediaItem parseItem(Uri uri, int totalCount) {
            // Returns null when the URI has no resolvable path or when its bitmap cannot be
            // loaded.
            String realPath = PictureCameraHelper.getRealPathFromUri(ApplicationClass.getInstance(), uri);
            if (realPath == null) {
                return null;
            }
            Bitmap bitmap = imageLoader.loadBitmap(Uri.parse(realPath), 0, 0);
            if (bitmap == null) {
                return null;
            }

            int[] bitmapDimens = {bitmap.getWidth(), bitmap.getHeight()};
            // The height is the bitmap's height-to-width ratio times totalCount, truncated: a
            // 1920x1080 frame with totalCount 720 gives 1080/1920*720 = 405.
            int thumbHeight = (int) ((float) bitmapDimens[1] / bitmapDimens[0] * totalCount);

            File file = new File(realPath);
            MediaHelper.MediaMetaData metaData = MediaHelper.getMediaMetaData(file);
            // Items from URIs start with an empty caption; the duration comes from the file's
            // media metadata.
            return new VideoMediaItem(file, "", metaData.getDuration(), totalCount, thumbHeight);
        }
    }

    private class ParseMediaObjectTask extends ChannelMediaComposer.ParseMediaTask<MediaObject, VideoMediaItem> {

        public ParseMediaObjectTask(int totalCount, List<MediaObject> mediaObjects, ChannelMediaComposer composer) {
            super(totalCount, mediaObjects, composer);
        }

        @Override
        protected VideoMediaItem parseItem(MediaObject mediaObject, int totalCount) {
            VideoMediaItem item = null;
            // The bitmap is loaded from the object's URI while the file and metadata use its path;
            // a null bitmap returns null, and the object's caption is carried over.
            Bitmap bitmap = imageLoader.loadBitmap(mediaObject.getUri(), 0, 0);
            if (bitmap != null) {
                int[] bitmapDimensions = {bitmap.getWidth(), bitmap.getHeight()};
                int thumbHeight = (int) ((float) bitmapDimensions[1] / bitmapDimensions[0] * totalCount);
                File file = new File(mediaObject.getPath());
                MediaHelper.MediaMetaData metaData = MediaHelper.getMediaMetaData(file);
                long videoDuration = metaData.getDuration();
                item = new VideoMediaItem(file, mediaObject.getCaption(), videoDuration, totalCount, thumbHeight);
            }
            return item;
        }
    }
}
