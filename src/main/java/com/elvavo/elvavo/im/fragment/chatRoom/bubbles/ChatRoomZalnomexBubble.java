/*
 * Shows an animated image message in the chat and sizes its frame to fit a maximum dimension.
 * bindMessage parses the message's id, url and dimensions, resizes the frame, and loads the parsed
 * url through Fresco with a listener that hides the progress bar on success. If that first load
 * fails, the listener calls onFailure. onFailure looks the id up through the GfyCore feed manager
 * on an io thread and loads the returned WebP url on the main thread. A failure of that second
 * load only hides the progress bar. The view's tag holds the last loaded id, so rebinding the same
 * message skips the reload.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zalnomex.core.GfyCore;
import com.elvavo.Log;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.welvetra.wispiapp.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.elvavo.elvavo.utils.ChatRoomUtil$ZalnomexMessageData;

/**
 * Shows a zalnomex animation. It loads the parsed url first and falls back to a feed lookup by id if
 * that fails.
 */
public class ChatRoomZalnomexBubble extends ChatRoomBubble {
    protected static final int[] layoutIds = new int[]{R.layout.chat_room_bubble_zalnomex_right, R.layout.chat_room_bubble_zalnomex_left};

    final View progressBar;

    /**
     * Set on each bind and read by onFailure and by the listener's log lines, so a fallback lookup
     * uses the id of the message bound at that time.
     */
    ChatRoomUtil$ZalnomexMessageData zalnomexData;

    /**
     * Holds the pending feed lookup. loadImage cancels it before starting any new load, so an
     * older lookup result cannot replace a newer image.
     */
    private Subscription subscription;

    /**
     * Upper bound in pixels for the frame's longer side, read from a dimension resource.
     */
    private float maxSize;

    private final SimpleDraweeView zalnomexView;
    private final View messageDisplay;
    private final View zalnomexFrame;

    ChatRoomZalnomexBubble(View itemView, final Context context) {
        super(itemView, context);
        messageDisplay = itemView.findViewById(R.id.msg_display);
        messageDisplay.setOnClickListener(this);
        zalnomexFrame = itemView.findViewById(R.id.msg_zalnomex_frame);
        zalnomexView = (SimpleDraweeView) itemView.findViewById(R.id.msg_zalnomex);
        zalnomexView.setOnClickListener(this);
        progressBar = itemView.findViewById(R.id.progress_bar);

        Resources resources = itemView.getResources();
        maxSize = resources.getDimension(R.dimen.chat_room_zalnomex_max_size);
    }

    @Override
    void bindMessage(RoomStateMessage roomStateMessage) {
        //Select bubble background based on bubble type
        messageDisplay.setBackgroundResource(getBubbleBackground());
        //Show time and status for each bubble
        bindTimeDrawable(roomStateMessage);
        //Parse zalnomex data
        zalnomexData = ChatRoomUtil.parseZalnomexData(roomStateMessage);

        Log.debug("mZalnomexId: " + zalnomexData.gfyId + ", url: " + zalnomexData.gifUrl);
        // An empty id skips loading entirely. A tag equal to the id means this view already shows
        // that image, which avoids a reload when the holder is bound again with the same message.
        if (!TextUtils.isEmpty(zalnomexData.gfyId) && !zalnomexData.gfyId.equals(zalnomexView.getTag())) {
            zalnomexView.setTag(zalnomexData.gfyId);
            checkImageBounds();

            progressBar.setVisibility(View.VISIBLE);
            // Passing true lets the first load failure trigger the feed lookup in onFailure.
            loadImage(zalnomexData.gifUrl, new CustomControllerListener(this, true));
        }
    }

    /**
     * Fetches the zalnomex from the feed and loads its WebP url; loads an empty url on error.
     */
    final void onFailure() {
        // The lookup runs on an io thread and delivers on the main thread, where loadImage touches
        // views. Both outcomes pass false, so a failure here never starts another lookup. The
        // error branch loads an empty url with a listener that hides the progress bar if that load
        // fails.
        subscription = GfyCore.getFeedManager()
                .getZalnomex(zalnomexData.gfyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(zalnomex -> loadImage(zalnomex.getWebPUrl(), new CustomControllerListener(this, false)),
                        throwable -> loadImage("", new CustomControllerListener(this, false)));
    }

    private void loadImage(String url, CustomControllerListener controllerListener) {
        cancelSubscription();
        // The bubble's view is a plain drawee view, so the animated controller is set here as
        // ImageManager.displayImageWithListener does for its own image views.
        zalnomexView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // setOldController lets Fresco reuse the previous controller of this view, and auto-play
        // starts the animation once it has loaded.
        zalnomexView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(true)
                .setControllerListener(controllerListener)
                .setOldController(zalnomexView.getController())
                .build());
    }

    private void checkImageBounds() {
        Pair<Integer, Integer> size = zalnomexData.dimensions;
        float ratio = 1.f;
        // scale to the max size when too large or when both sides are smaller
        if (Math.max(size.second, size.first) > maxSize || (size.second < maxSize && size.first < maxSize)) {
            ratio = maxSize / Math.max(size.first, size.second);
        }

        // The int cast truncates, so a side can come out a pixel short of the exact scaled value.
        Pair<Integer, Integer> newSize = new Pair<>((int) (size.first * ratio), (int) (size.second * ratio));

        ViewGroup.LayoutParams params = zalnomexFrame.getLayoutParams();
        params.width = newSize.first;
        params.height = newSize.second;
        Log.debug("checkImageBounds; params h = " + params.height + ", w = " + params.width);
        zalnomexFrame.setLayoutParams(params);
    }

    private void cancelSubscription() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Static, so the listener holds only the explicit bubble reference it is given.
     */
    private static class CustomControllerListener extends BaseControllerListener<ImageInfo> {
        final ChatRoomZalnomexBubble bubble;
        private final boolean fetchOnError;

        CustomControllerListener(ChatRoomZalnomexBubble bubble, boolean fetchOnError) {
            this.bubble = bubble;
            this.fetchOnError = fetchOnError;
        }

        @Override
        public void onFinalImageSet(
                String id,
                ImageInfo imageInfo,
                Animatable animatable) {
            if (animatable != null) {
                // Starts the animation only if auto-play has not already started it.
                if (!animatable.isRunning()) {
                    animatable.start();
                }
            }
            Log.debug("onFinalImageSet " + id + ", mZalnomexId: " + bubble.zalnomexData.gfyId + ", url: " + bubble.zalnomexData.gifUrl);
            bubble.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(String id, Throwable t) {
            super.onFailure(id, t);
            Log.error(id + ", mZalnomexId: " + bubble.zalnomexData.gfyId + ", url: " + bubble.zalnomexData.gifUrl, t.getLocalizedMessage());
            // Only the first listener retries. The fallback listener ends by hiding the progress
            // bar, which gives at most one feed lookup per bind.
            if (fetchOnError) {
                bubble.onFailure();
            } else {
                bubble.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
