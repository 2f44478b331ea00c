/*
 * Renders a chat bubble for an embedded YouTube video and opens its details when tapped.
 * bindMessage sets the background and the control state from the message status, then builds a
 * YoutubeItem from the media data in getDuration. bindText fills the duration label and caption
 * and, when a duration is present, shows the spinner and requests the thumbnail with this bubble
 * as listener. The download callbacks then update the image on the main thread. The overridden
 * isOutgoingStatus decides whether a frame tap forwards the message or launches the details screen
 * with the item built during binding.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.im.share.youtube.YoutubeVideoDetailsActivity;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.cache.ShutterbugManager;
import com.elvavo.elvavo.utils.image.ImageDownloader;
import com.elvavo.elvavo.utils.image.ImageDownloader.DisplayType;
import com.elvavo.elvavo.utils.image.ImageRadius;
import com.elvavo.elvavo.utils.image.ElvavoRoundedBitmapDisplayer;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.lang.ref.WeakReference;

class ChatRoomYouTubeBubble extends ChatRoomBubble implements ShutterbugManager.ShutterbugManagerImageListener {

    private final static String TAG = "ChatRoomYouTubeBubble";

    protected static final int[] layoutIds = new int[] {
            R.layout.chat_room_bubble_youtube_right,
            R.layout.chat_room_bubble_youtube_left
    };

    private final View displayView;
    final FrameLayout imageFrame;

    private final TextView durationView;
    protected final CircularProgressView progressBar;

    private final ImageView controlButton;

    /**
     * Only a weak reference to the thumbnail is kept; status and download updates check it and
     * skip the image when it has been cleared.
     */
    final WeakReference<ImageView> imageViewRef;

    private YoutubeItem youtubeItem;

    ChatRoomYouTubeBubble(View container, final Context context) {
        super(container, context);

        ImageView imageView = (ImageView) container.findViewById(R.id.msg_image);
        imageFrame = (FrameLayout) container.findViewById(R.id.msg_image_frame);
        durationView = (TextView) container.findViewById(R.id.media_video_duration);
        progressBar = (CircularProgressView) container.findViewById(R.id.media_progress_bar);
        // The spinner runs without a known amount and uses the chat room background colour.
        progressBar.setIndeterminate(true);
        progressBar.setColor(ContextCompat.getColor(this.context, R.color.conf_chat_room_bg));

        displayView = container.findViewById(R.id.msg_display);
        bodyText = (TextView) container.findViewById(R.id.msg_body);
        bodyText.setOnClickListener(this);
        // A long press on the caption is handed to the frame, so both react to it the same way.
        bodyText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return imageFrame.performLongClick();
            }
        });

        controlButton = (ImageView) container.findViewById(R.id.media_control_button);

        imageViewRef = new WeakReference<>(imageView);
        imageFrame.setOnClickListener(this);
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        // onFailure and getDuration read the message field rather than the argument; getDuration
        // runs last and leaves the youtubeItem that onClick launches.
        displayView.setBackgroundResource(getBubbleBackground());

        onFailure();

        bindTimeDrawable(message);

        getDuration();
    }

    @Override
    protected void bindText(String defaultDisplay) {

        if (message.hasMediaContent()) {
            final MessageElementFactory.EmbeddedYouTubeResource videoInfo =
                    (MessageElementFactory.EmbeddedYouTubeResource) message.getMediaInfo().mediaData;

            // The thumbnail request and the spinner both depend on a non-empty duration; without
            // one, neither happens and the label keeps its previous text. Example: "212.9" is
            // shown as 212 seconds.
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.duration)) {
                durationView.setText(DateUtil.formatDurationSeconds((int) Double
                        .parseDouble(videoInfo.duration)));
                ElvavoImageUtil.getInstance().getPhotoForJid(videoInfo.thumbnail, ChatRoomYouTubeBubble.this);
                progressBar.setVisibility(View.VISIBLE);
            }

            String videoName = "";
            if (videoInfo != null) {
                videoName = videoInfo.videoName;
            }
            // A null defaultDisplay reads as empty; with no video data, the caption is just the
            // default text.
            super.bindText((defaultDisplay == null ? "" : defaultDisplay) + videoName);
        } else {
            durationView.setText("");
            bodyText.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the status to the control: OUTGOING_PROCESSING shows the spinner, a cancel icon and a
     * failed-video background; OUTGOING_DELIVERY_FAILED hides the spinner, shows cancel and leaves
     * the background; any other status shows play, clears the background and hides the spinner.
     */
    private void onFailure() {
        final ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            IM800Message.MessageStatus messageStatus = message.status;

            switch (messageStatus) {
                case OUTGOING_PROCESSING:
                    progressBar.setVisibility(View.VISIBLE);
                    controlButton.setImageResource(R.drawable.bubble_cancel);
                    imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_web_video_failed));
                    break;
                case OUTGOING_DELIVERY_FAILED:
                    progressBar.setVisibility(View.GONE);
                    controlButton.setImageResource(R.drawable.bubble_cancel);
                    break;
                default:
                    controlButton.setImageResource(R.drawable.bubble_play);
                    imageView.setBackground(null);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onImageDownloaded(ShutterbugManager shutterbugManager, final Bitmap bitmap, String imageUrl) {
        final ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            Log.debug(TAG, "image cache: onImageSuccess(imageViewWkRef.get() != null)");

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ImageDownloader.getInstance().showBitmap(DisplayType.COVER_PHOTO, bitmap,
                            new ImageViewAware(imageView),
                            new ElvavoRoundedBitmapDisplayer(ImageRadius.ChatRoomImageMessage.getPixelSize(context)));
                    // While the message is still processing, the spinner set by onFailure stays
                    // visible over the new thumbnail.
                    if (message.status != IM800Message.MessageStatus.OUTGOING_PROCESSING) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            Log.debug(TAG, "image cache: onImageSuccess(imageViewWkRef.get() == null)");
        }
    }

    @Override
    public void onImageFailed(ShutterbugManager shutterbugManager, String imageUrl) {
        Log.debug(TAG, "image cache: onImageFailure");

        // Clears the image on the main thread; the spinner is left as it was.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_image_frame: {
                if (!isInCallRestricted(true)) {
                    if (!isOutgoingStatus()) {
                        launchDetails(context, youtubeItem);
                    } else {
                        eventListener.forwardMessage(message);
                    }
                }
                break;
            }
            default: {
                super.onClick(v);
            }
        }
    }

    /**
     * Only OUTGOING_PROCESSING and OUTGOING_DELIVERY_FAILED count as outgoing, so only those
     * statuses make a frame tap forward the message.
     */
    @Override
    protected boolean isOutgoingStatus() {
        final IM800Message.MessageStatus messageStatus = message.status;
        switch (messageStatus) {
            case OUTGOING_PROCESSING:
            case OUTGOING_DELIVERY_FAILED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Rebuilds youtubeItem from the media data; with no media content or null data it logs an
     * error and sets the item to null.
     */
    private void getDuration() {
        if (message.hasMediaContent()) {
            final MessageElementFactory.EmbeddedYouTubeResource videoInfo = (MessageElementFactory.EmbeddedYouTubeResource) message.getMediaInfo().mediaData;
            if (videoInfo != null) {

                // An empty viewCount skips parsing both viewCount and duration, and both become 0.
                // Otherwise both are parsed as doubles and truncated: "1500.0" gives 1500 and
                // "212.9" gives 212. An empty duration gives 0.
                if (!TextUtils.isEmpty(videoInfo.viewCount)) {
                    // Fill up with the message
                    youtubeItem = new YoutubeItem(videoInfo.videoId, videoInfo.videoName,
                            (long) Double.parseDouble(videoInfo.viewCount),
                            TextUtils.isEmpty(videoInfo.duration) ? 0 : (int) Double.parseDouble(videoInfo.duration),
                            videoInfo.thumbnail, null);
                } else {
                    youtubeItem = new YoutubeItem(videoInfo.videoId, videoInfo.videoName,
                            0, 0, videoInfo.thumbnail, null);
                }

                // Returning here skips the error log and the reset below.
                return;
            }
        }

        Log.error(TAG, "Error while updating Youtube Video Item!");
        youtubeItem = null;
    }

    private static void launchDetails(Context context, YoutubeItem youtubeItem) {
        Intent intent = YoutubeVideoDetailsActivity.createIntent(context, youtubeItem, 0);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing details activity in the task forward and
        // closes the activities above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
