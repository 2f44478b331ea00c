/*
 * Shows a shared YouTube video as a chat bubble with a thumbnail frame, a duration, a control
 * icon, a progress view and the video title. On each bind it sets the background and picks the
 * control icon and progress visibility from the delivery status. It then applies the status style
 * and rebuilds youtubeItem from the message's embedded YouTube resource. setMessageText fills in
 * the duration and title and starts a thumbnail load, which is answered by onImageSuccess or
 * onImageFailure on the main thread. Clicking the frame opens the details screen with youtubeItem,
 * unless the message failed or is still processing.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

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
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.im.share.youtube.YoutubeVideoDetailsActivity;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.cache.ShutterbugManager;
import com.elvavo.elvavo.utils.image.ImageDownloader;
import com.elvavo.elvavo.utils.image.ImageRadius;
import com.elvavo.elvavo.utils.image.ElvavoRoundedBitmapDisplayer;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.lang.ref.WeakReference;
import java.util.List;

class ChatRoomYouTubeBubble extends ChatRoomBubble implements ShutterbugManager.ShutterbugManagerImageListener {
    private static final String TAG = ChatRoomYouTubeBubble.class.getSimpleName();


    private final FrameLayout imageFrame;
    private final TextView durationText;

    protected final CircularProgressView progressView;
    private final View displayView;

    private final ImageView controlButton;
    /**
     * Weak reference to the thumbnail, read by the image callbacks and the status styling; the
     * bubble keeps no strong field for that view.
     */
    private final WeakReference<ImageView> imageViewRef;

    /**
     * Rebuilt by showAccountDialog on every bind and read on click, so it matches the last bound
     * message; it is null when that message had no embedded resource.
     */
    private YoutubeItem youtubeItem;

    protected static final int[] layoutIds = new int[]{
            R.layout.chat_room_bubble_youtube_right,
            R.layout.chat_room_bubble_youtube_left
    };

    ChatRoomYouTubeBubble(View itemView, MainActivity activity) {
        super(itemView, activity);

        ImageView messageImage = (ImageView) itemView.findViewById(R.id.msg_image);
        imageFrame = (FrameLayout) itemView.findViewById(getLongClickViewId());
        durationText = (TextView) itemView.findViewById(R.id.media_video_duration);
        progressView = (CircularProgressView) itemView.findViewById(R.id.media_progress_bar);
        progressView.setIndeterminate(true);
        progressView.setColor(ContextCompat.getColor(activity, R.color.conf_chat_room_bg));
        displayView = itemView.findViewById(R.id.msg_display);
        messageText = (TextView) itemView.findViewById(R.id.msg_body);
        messageText.setOnClickListener(this);
        // Long-pressing the title forwards to the image frame, so both behave alike.
        messageText.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                return imageFrame.performLongClick();
            }
        });

        controlButton = (ImageView) itemView.findViewById(R.id.media_control_button);
        imageViewRef = new WeakReference<>(messageImage);
        imageFrame.setOnClickListener(this);
    }

    @Override
    protected String getPreviewText() {
        return null;
    }

    @Override
    protected String getSenderName() {
        return activity.getString(R.string.reply_content_title_web_video);
    }

    @Override
    protected void onBind(List<MessageHolder> groupItems) {

        final int bgRes = getBackgroundRes(groupItems);
        displayView.setBackgroundResource(bgRes);

        hasStoragePermission();
        applyStatusStyle();
        // Rebuilds youtubeItem for this bind, so onItemClick launches details for the message now
        // shown.
        showAccountDialog();
    }

    @Override
    protected void setMessageText(String text) {

        if ( messageView.hasEmbeddedResource()) {

            MessageElementFactory.EmbeddedYouTubeResource youTubeResource = (MessageElementFactory.EmbeddedYouTubeResource) messageView.getEmbeddedResource();

            // The duration, thumbnail load and visible progress view are set only when a duration
            // string is present; for example "125.9" is cast to 125 before formatting.
            if (youTubeResource != null && !TextUtils.isEmpty(youTubeResource.duration)) {

                String duration = DateUtil.formatDuration((int) Double.parseDouble(youTubeResource.duration));
                durationText.setText(duration);

                ElvavoImageUtil.getInstance().loadImage(youTubeResource.thumbnail, this);

                progressView.setVisibility(View.VISIBLE);
            }

            // The title is the given text (null treated as empty) plus the video name, or just the
            // text when the resource is null.
            String videoName = youTubeResource == null ? "" : youTubeResource.videoName;
            super.setMessageText((text == null ? "" : text) + videoName);

        } else {
            durationText.setText("");
            messageText.setVisibility(View.GONE);
        }
    }

    private void hasStoragePermission() {

        ImageView imageView = imageViewRef.get();
        if ( imageView != null ) {
            IM800Message.MessageStatus msgStatus = message.getMessageStatus();
            // A failed delivery hides the progress and shows cancel. Processing shows the
            // progress, cancel and the failed-video background. Any other status shows play with
            // no background and no progress.
            switch(msgStatus) {
                case OUTGOING_DELIVERY_FAILED:
                    progressView.setVisibility(View.GONE);
                    controlButton.setImageResource(R.drawable.bubble_cancel);
                    break;

                case OUTGOING_PROCESSING:
                    progressView.setVisibility(View.VISIBLE);
                    controlButton.setImageResource(R.drawable.bubble_cancel);
                    imageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_web_video_failed));
                    break;
                default:
                    controlButton.setImageResource(R.drawable.bubble_play);
                    imageView.setBackground(null);
                    progressView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onImageSuccess(ShutterbugManager shutterbugManager, final Bitmap bitmap, String key) {
        final ImageView imageView = imageViewRef.get();
        if ( imageView != null) {
            Log.debug(TAG, "image cache: onImageSuccess(imageViewWkRef.get() != null)" );

            // The rounded cover photo is applied through runOnMainThread, so the ImageView is
            // updated on the main thread.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ImageDownloader.getInstance().displayImage(
                            ImageDownloader.DisplayType.COVER_PHOTO, bitmap,
                            new ImageViewAware(imageView),
                            new ElvavoRoundedBitmapDisplayer(ImageRadius.ChatRoomImageMessage.getRadius(activity)));
                }
            });

        } else {
            Log.debug(TAG, "image cache: onImageSuccess(imageViewWkRef.get() == null)");
        }
    }

    @Override
    public void onImageFailure(ShutterbugManager shutterbugManager, String key) {
        Log.debug(TAG, "image cache: onImageFailure");

        // On failure the thumbnail bitmap is cleared on the main thread, so no old bitmap stays in
        // the view.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                imageViewRef.get().setImageBitmap(null);
            }
        });
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.msg_image_frame;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!callback.isSelectionMode() && view.getId() == getLongClickViewId()) {
            if (isInCallRestricted(true)) {
                return;
            }

            // A message that is not pending opens details with the youtubeItem built at bind; a
            // pending one goes to callback.onPendingMessageClick.
            if(! isOutgoingPending()) {
                launchDetails(activity, youtubeItem);
            }
            else {
                callback.onPendingMessageClick(messageId);
            }
        } else {
            super.onItemClick(view, position);
        }
    }

    @Override
    protected boolean isOutgoingPending() {
        IM800Message.MessageStatus messageStatus = message.getMessageStatus();

        switch (messageStatus) {
            case OUTGOING_DELIVERY_FAILED:
            case OUTGOING_PROCESSING:
                return true;
            default:
                return false;
        }
    }

    private void showAccountDialog() {

        if ( messageView.hasEmbeddedResource()) {

            MessageElementFactory.EmbeddedYouTubeResource youTubeResource = (MessageElementFactory.EmbeddedYouTubeResource)messageView.getEmbeddedResource();
            if ( youTubeResource != null ) {

                // An empty view count makes both counts 0 even if a duration exists. Otherwise
                // both are parsed and cast, so "1200.0" and "75.5" give 1200L and 75, and an empty
                // duration gives 0. The last argument is null in both branches.
                if (!TextUtils.isEmpty(youTubeResource.viewCount)) {
                    youtubeItem = new YoutubeItem(
                            youTubeResource.videoId,
                            youTubeResource.videoName,
                            (long) Double.parseDouble(youTubeResource.viewCount),
                            TextUtils.isEmpty(youTubeResource.duration) ? 0 : (int) Double.parseDouble(youTubeResource.duration),
                            youTubeResource.thumbnail,
                            null);
                } else {
                    youtubeItem = new YoutubeItem(
                            youTubeResource.videoId,
                            youTubeResource.videoName,
                            0L,
                            0,
                            youTubeResource.thumbnail,
                            null);
                }

                return;
            }
        }

        // Reached when there is no embedded resource or it is null; the item is cleared so that no
        // earlier video stays attached to this bubble.
        Log.e(TAG, "Error while updating Youtube Video Item!");
        youtubeItem = null;
    }

    private static void launchDetails(Context context, YoutubeItem youtubeItem) {
        Intent intent = YoutubeVideoDetailsActivity.createIntent(context, youtubeItem, 0);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a details activity already in the task and finishes the
        // activities above it, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
