/*
 * Shows an animated image message. onBind reads width, height, id and a gif URL from the
 * "workingAttributes" object in the embedded resource's JSON. It scales a frame to the configured
 * maximum size, shows a progress bar and loads the URL through ImageManager. The shared
 * controllerListener starts any animation and hides the progress bar when loading succeeds or
 * fails. The image view's tag stores the URL it is bound to, so a rebind with the same URL skips
 * sizing and loading. saveContent downloads the gif to a file named after the id and then shows a
 * toast.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.elvavo.Log;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomZalnomexBubble extends ChatRoomBubble implements ElvavoMediaUtil.MediaUtilGetEmbeddedDataCallback {
    private static final String TAG = ChatRoomZalnomexBubble.class.getSimpleName();

    protected static final int[] layouts = new int[]{
            R.layout.chat_room_bubble_zalnomex_right,
            R.layout.chat_room_bubble_zalnomex_left
    };

    private final ImageManager imageManager = ImageManager.getInstance();
    /**
     * Shared by every load this bubble starts; it reaches progressBar through the enclosing
     * instance.
     */
    private final ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            if (animatable != null) {
                animatable.start();
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            progressBar.setVisibility(View.GONE);
        }
    };
    private final View displayView;
    private final View zalnomexFrame;
    private final SimpleDraweeView zalnomexImage;
    private final View progressBar;

    /**
     * Set by onBind and read by saveContent; null after a failed parse or a message without an
     * embedded resource.
     */
    private String gifUrl;
    private float maxSize;

    private int gfyHeight;
    private int gfyWidth;
    private String gfyId;
    private final int cornerRadius;

    ChatRoomZalnomexBubble(final View itemView, final MainActivity activity) {
        super(itemView, activity);

        displayView = bubbleView.findViewById(R.id.msg_display);
        displayView.setOnClickListener(this);

        zalnomexFrame = bubbleView.findViewById(R.id.msg_zalnomex_frame);

        zalnomexImage = (SimpleDraweeView) bubbleView.findViewById(getLongClickViewId());
        zalnomexImage.setOnClickListener(this);

        progressBar = bubbleView.findViewById(R.id.progress_bar);

        maxSize = this.activity.getResources().getDimension(R.dimen.chat_room_zalnomex_max_size);
        cornerRadius = this.activity.getResources().getDimensionPixelSize(R.dimen.chat_room_image_bubble_corners);
    }

    /**
     * The media-util callbacks are implemented with empty bodies.
     */
    @Override
    public void onMediaReady(Uri uri, String url, Object callerContext) {
    }

    @Override
    public void onMediaError(String url, Object callerContext) {

    }

    @Override
    public void onMediaProgress(String url, Object callerContext, int current, int total) {

    }

    @Override
    protected void onBind(final List<MessageHolder> holderList) {
        displayView.setBackgroundResource(getBackgroundRes(holderList));
        updateBubbleStatus();

        // Cleared before parsing so that a message that fails to parse leaves saveContent doing
        // nothing.
        gifUrl = null;
        gfyId = null;
        if (messageView.getEmbeddedResource() != null) {
            try {
                String jsonString = messageView.getEmbeddedResource().toJsonString();
                JSONObject jsonObject = new JSONObject(jsonString);

                JSONObject zalnomexProperties = jsonObject.getJSONObject("workingAttributes");
                // Width and height are stored as strings in the JSON and parsed into ints here.
                gfyWidth = Integer.parseInt(zalnomexProperties.getString("gfyWidth"));
                gfyHeight = Integer.parseInt(zalnomexProperties.getString("gfyHeight"));
                gfyId = zalnomexProperties.getString("gfyId");
                gifUrl = zalnomexProperties.getString("gifUrl");

                // A matching tag means this view already shows this URL, so resizing and reloading
                // are skipped.
                if (gifUrl == null || gifUrl.equals(zalnomexImage.getTag())) {
                    return;
                }
                zalnomexImage.setTag(gifUrl);

                float multiplier = 1.0f;
                // Calculate size
                if (gfyHeight > maxSize || gfyWidth > maxSize || (gfyHeight < maxSize && gfyWidth < maxSize)) {
                    int size = Math.max(gfyHeight, gfyWidth);
                    multiplier = maxSize / size;
                }

                // The int casts truncate, so the frame can end up a pixel smaller than the exact
                // product.
                gfyWidth = (int) (gfyWidth * multiplier);
                gfyHeight = (int) (gfyHeight * multiplier);

                ViewGroup.LayoutParams layoutParams = zalnomexFrame.getLayoutParams();
                layoutParams.width = gfyWidth;
                layoutParams.height = gfyHeight;
                zalnomexFrame.setLayoutParams(layoutParams);

                progressBar.setVisibility(View.VISIBLE);

                imageManager.loadImage(zalnomexImage, Uri.parse(gifUrl),
                        ScalingUtils.ScaleType.g, controllerListener);
            } catch (JSONException e) {
                Log.error(TAG, e.getMessage(), e);
                clearImage();
            }
        } else {
            clearImage();
        }
    }

    /**
     * A null tag makes the next bind load its URL again, even if it is the one shown before.
     */
    private void clearImage() {
        zalnomexImage.setTag(null);
        zalnomexImage.setController(null);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected String getSenderName() {
        return activity.getString(R.string.content_title_zalnomex);
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.msg_zalnomex;
    }

    @Override
    public void saveContent() {
        // Nothing is downloaded when no URL was parsed; the file is saved as gfyId plus ".gif".
        if (!TextUtils.isEmpty(gifUrl)) {
            ImageManager.getInstance().downloadMedia(gifUrl, gfyId + ".gif", destFile -> {
                onGifDownloaded(destFile);
            });
        }
    }

    private void onGifDownloaded(File destFile) {
        // The toast only confirms the download; destFile is not otherwise used.
        if (activity != null) {
            Toast.makeText(activity, R.string.store_item_downloaded, Toast.LENGTH_SHORT).show();
        }
    }
}
