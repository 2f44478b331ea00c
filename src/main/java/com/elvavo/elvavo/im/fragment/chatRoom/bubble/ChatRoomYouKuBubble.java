/*
 * Shows a shared YouKu video as a chat bubble: a thumbnail frame with a duration, a control icon
 * and a progress view, plus the video title below it. setMessageText fills in the duration and
 * title from the message's embedded YouKu resource and starts a thumbnail load; its result arrives
 * in onImageSuccess, which draws a rounded cover on the main thread. onBind sets the control icon
 * from the delivery status and the background from the group items. A click on the frame opens the
 * video details screen, or hands a pending message to the callback.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.elvavo.elvavo.im.share.youku.YouKuItem;
import com.elvavo.elvavo.im.share.youku.YouKuVideoDetailsActivity;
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

class ChatRoomYouKuBubble extends ChatRoomBubble implements ShutterbugManager.ShutterbugManagerImageListener {
    private static final String TAG = ChatRoomYouKuBubble.class.getSimpleName();

    private final ImageView messageImage;
    private final FrameLayout imageFrame;
    private final TextView durationText;

    protected final CircularProgressView progressView;
    private final View displayView;
    /**
     * Weak reference to the thumbnail, used by the image callbacks so that a pending load does not
     * keep the view reachable; each use checks for null.
     */
    private final WeakReference<ImageView> imageViewRef;
    private final YouKuItem youkuItem;
    private final ImageView controlButton;

    protected static final int[] layoutIds = new int[]{
            R.layout.chat_room_bubble_youku_right,
            R.layout.chat_room_bubble_youku_left
    };

    ChatRoomYouKuBubble(View itemView, MainActivity activity) {
        super(itemView, activity);

        progressView = (CircularProgressView) itemView.findViewById(R.id.media_progress_bar);
        progressView.setIndeterminate(true);
        progressView.setColor(ContextCompat.getColor(activity, R.color.conf_chat_room_bg));
        imageFrame = (FrameLayout) itemView.findViewById(getLongClickViewId());
        messageImage = (ImageView) itemView.findViewById(R.id.msg_image);
        durationText = (TextView) itemView.findViewById(R.id.media_video_duration);
        displayView = itemView.findViewById(R.id.msg_display);
        messageText = (TextView) itemView.findViewById(R.id.msg_body);
        imageViewRef = new WeakReference<>(messageImage);

        if (messageView.hasEmbeddedResource()) {
            MessageElementFactory.EmbeddedYouKuResource youKuResource = (MessageElementFactory.EmbeddedYouKuResource) messageView.getEmbeddedResource();

            // Counts arrive as strings. parseCount turns empty ones into 0 and the casts drop
            // fractions, so a duration of "95.6" becomes 95.
            youkuItem = new YouKuItem(youKuResource.videoId,
                    youKuResource.videoName,
                    (long)parseCount(youKuResource.viewCount),
                    (int)parseCount(youKuResource.duration),
                    youKuResource.thumbnail);

        } else {
            youkuItem = null;
        }

        controlButton = (ImageView) itemView.findViewById(R.id.media_control_button);
        messageText.setOnClickListener(this);
        // Long-pressing the title forwards to the image frame, so both share the frame's
        // long-click handling.
        messageText.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                return imageFrame.performLongClick();
            }
        });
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

        hasStoragePermission();

        final int bgRes = getBackgroundRes(groupItems);
        displayView.setBackgroundResource(bgRes);

        applyStatusStyle();
    }

    @Override
    protected void setMessageText(String text) {

        // The title is the given text (null treated as empty) followed by the video name, so null
        // and "Clip" give "Clip". The thumbnail load reports back to this bubble as its listener.
        if ( messageView.getEmbeddedResource() != null) {
            MessageElementFactory.EmbeddedYouKuResource youKuResource = (MessageElementFactory.EmbeddedYouKuResource) messageView.getEmbeddedResource();
            String duration = DateUtil.formatDuration((int)parseCount(youKuResource.duration));
            durationText.setText(duration);

            ElvavoImageUtil.getInstance().loadImage(youKuResource.thumbnail, this);
            super.setMessageText((text == null ? "" : text) + youKuResource.videoName);
        }
        else {
            durationText.setText("");
            messageText.setVisibility(View.GONE);
        }
    }

    private void hasStoragePermission() {

        ImageView imageView = imageViewRef.get();
        if ( imageView != null ) {
            IM800Message.MessageStatus msgStatus = message.getMessageStatus();
            // Only a failed outgoing delivery gets the cancel icon; every other status shows the
            // play icon and clears the image background. The progress view is hidden in both
            // cases, and nothing changes if the thumbnail view has been collected.
            switch (msgStatus) {
                case OUTGOING_DELIVERY_FAILED:
                    progressView.setVisibility(View.GONE);
                    controlButton.setImageResource(R.drawable.bubble_cancel);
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

            // Display is posted through runOnMainThread, so the ImageView is touched only on the
            // main thread.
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
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.msg_image_frame;
    }

    /**
     * Empty or null text yields 0. Any other text goes to Double.parseDouble, which throws
     * NumberFormatException if the text is not a number.
     */
    private static double parseCount(String text) {
        return TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
    }

    /**
     * Reads the embedded resource at click time, so the details screen gets the video of the
     * message this bubble shows now; returns null when there is no resource.
     */
    private YouKuItem currentYouKuItem() {
        if (!messageView.hasEmbeddedResource()) {
            return null;
        }
        MessageElementFactory.EmbeddedYouKuResource youKuResource = (MessageElementFactory.EmbeddedYouKuResource) messageView.getEmbeddedResource();
        return new YouKuItem(youKuResource.videoId,
                youKuResource.videoName,
                (long)parseCount(youKuResource.viewCount),
                (int)parseCount(youKuResource.duration),
                youKuResource.thumbnail);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only clicks on the image frame outside selection mode open the video; the title's click
        // and all other views go to the superclass.
        if (!callback.isSelectionMode() && view.getId() == getLongClickViewId()) {
            if (isInCallRestricted(true)) {
                return;
            }

            // A message that is not pending opens YouKuVideoDetailsActivity with the item under
            // "youkuItem" and its id under "youkuID"; a pending one is passed to the callback
            // instead.
            if(! isOutgoingPending()) {

                YouKuItem item = currentYouKuItem();
                if (item == null) {
                    return;
                }
                Intent intent = new Intent(activity, YouKuVideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("youkuItem", item);
                bundle.putString("youkuID", item.getYoukuID());

                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
            else {
                callback.onPendingMessageClick(messageId);
            }
        } else {
            super.onItemClick(view, position);
        }
    }
}
