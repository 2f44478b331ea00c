/*
 * Renders a chat bubble for an embedded YouKu video: a thumbnail frame, a duration label, a play
 * or cancel control and a caption. bindMessage sets the control from the message status and builds
 * a YouKuItem from the media data. bindText fills the duration and caption and requests the
 * thumbnail with this bubble as download listener, so the image arrives later through
 * onImageDownloaded. Both methods cast the media data to EmbeddedYouKuResource. Tapping the frame
 * opens the video details screen, or forwards the message while its status counts as outgoing.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.share.youku.YouKuItem;
import com.elvavo.elvavo.im.share.youku.YouKuVideoDetailsActivity;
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

class ChatRoomYouKuBubble extends ChatRoomBubble implements ShutterbugManager.ShutterbugManagerImageListener {

    private final static String TAG = "ChatRoomYouKuBubble";

    protected static final int[] layoutIds = new int[] {
        R.layout.chat_room_bubble_youku_right,
        R.layout.chat_room_bubble_youku_left
    };

    private final ImageView imageView;
    private final View displayView;

    final FrameLayout imageFrame;

    private final TextView durationView;
    protected final CircularProgressView progressBar;

    private YouKuItem youkuItem;
    private final ImageView controlButton;

    /**
     * Weak reference to the thumbnail view; onFailure and onImageDownloaded leave the image alone
     * once it has been cleared.
     */
    private final WeakReference<ImageView> imageViewRef;

    ChatRoomYouKuBubble(View container, final Context context) {
        super(container, context);

        imageView = (ImageView) container.findViewById(R.id.msg_image);
        imageFrame = (FrameLayout) container.findViewById(R.id.msg_image_frame);
        durationView = (TextView) container.findViewById(R.id.media_video_duration);
        progressBar = (CircularProgressView) container.findViewById(R.id.media_progress_bar);
        // The progress indicator spins without a known amount and uses the chat room background
        // colour.
        progressBar.setIndeterminate(true);
        progressBar.setColor(ContextCompat.getColor(this.context, R.color.conf_chat_room_bg));

        displayView = container.findViewById(R.id.msg_display);
        bodyText = (TextView) container.findViewById(R.id.msg_body);
        imageViewRef = new WeakReference<>(imageView);

        controlButton = (ImageView) container.findViewById(R.id.media_control_button);

        bodyText.setOnClickListener(this);
        // Long-pressing the caption performs the frame's long click, so both share one long-press
        // behaviour.
        bodyText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return imageFrame.performLongClick();
            }
        });
        imageFrame.setOnClickListener(this);
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        // The control state comes from the status of the message field, not from the argument
        // passed in.
        onFailure();
        displayView.setBackgroundResource(getBubbleBackground());
        bindTimeDrawable(message);

        // Built from the bound message. Counts arrive as text, are parsed as doubles and then
        // truncated: "125.7" becomes 125. Non-numeric text throws NumberFormatException.
        if (message != null && message.hasMediaContent()) {
            MessageElementFactory.EmbeddedYouKuResource videoInfo = (MessageElementFactory.EmbeddedYouKuResource) message.getMediaInfo().mediaData;
            youkuItem = new YouKuItem(videoInfo.videoId, videoInfo.videoName,
                    (long) parseCount(videoInfo.viewCount),
                    (int) parseCount(videoInfo.duration),
                    videoInfo.thumbnail);
        } else {
            youkuItem = null;
        }
    }

    @Override
    protected void bindText(String defaultDisplay) {
        if (message.hasMediaContent()) {
            MessageElementFactory.EmbeddedYouKuResource videoInfo = (MessageElementFactory.EmbeddedYouKuResource) message.getMediaInfo().mediaData;
            // The duration text is parsed as seconds and truncated, so "93.6" is formatted as 93
            // seconds. Empty or missing text counts as 0; non-numeric text throws.
            durationView.setText(DateUtil.formatDurationSeconds((int) parseCount(videoInfo.duration)));
            // Requests the thumbnail with this bubble as listener; the result comes back through
            // onImageDownloaded or onImageFailed.
            ElvavoImageUtil.getInstance().getPhotoForJid(videoInfo.thumbnail, ChatRoomYouKuBubble.this);
            // The caption is the default text, with null read as empty, followed by the video
            // name; for example null and "Trailer" give "Trailer".
            super.bindText((defaultDisplay == null ? "" : defaultDisplay) + videoInfo.videoName);
        } else {
            durationView.setText("");
            bodyText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 for null, empty or whitespace-only text; otherwise it uses Double.parseDouble,
     * which also accepts surrounding spaces, so " 42 " gives 42.0.
     */
    private static double parseCount(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        return Double.parseDouble(text);
    }

    /**
     * Sets the control icon from the message status and hides the progress indicator in both
     * cases; only a status other than OUTGOING_DELIVERY_FAILED also clears the image background.
     */
    private void onFailure(){
        final ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            IM800Message.MessageStatus messageStatus = message.status;

            switch (messageStatus) {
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

            // The bitmap is shown through runOnMainThread because Android views may only be
            // changed on the main thread.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the bitmap as a cover photo, with corners rounded to the chat-room
                    // image radius in pixels for this context.
                    ImageDownloader.getInstance().showBitmap(DisplayType.COVER_PHOTO, bitmap,
                            new ImageViewAware(imageView),
                            new ElvavoRoundedBitmapDisplayer(ImageRadius.ChatRoomImageMessage.getPixelSize(context)));
                }
            });
        } else {
            Log.debug(TAG, "image cache: onImageSuccess(imageViewWkRef.get() == null)");
        }
    }

    @Override
    public void onImageFailed(ShutterbugManager shutterbugManager, String imageUrl) {
        // A failed download only logs, and the image view keeps whatever it showed.
        Log.debug(TAG, "image cache: onImageFailure");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_image_frame: {
                // Taps are ignored while isInCallRestricted(true) reports a restriction.
                if (!isInCallRestricted(true)) {
                    // Without a youkuItem the tap does nothing. Outgoing messages route the tap to
                    // the event listener instead.
                    if (!isOutgoingStatus()) {
                        if (youkuItem == null) {
                            break;
                        }
                        Intent youkuVideoDetailsActivity = new Intent(context, YouKuVideoDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // The details screen receives both the serialized item and its id as
                        // extras.
                        bundle.putSerializable("youkuItem", youkuItem);
                        bundle.putString("youkuID", youkuItem.getYoukuID());
                        youkuVideoDetailsActivity.putExtras(bundle);
                        context.startActivity(youkuVideoDetailsActivity);
                    } else {
                        eventListener.forwardMessage(message);
                    }
                }
                break;
            }
            // Caption taps arrive here too, since the caption's id differs from the frame's.
            default: {
                super.onClick(v);
            }
        }
    }
}
