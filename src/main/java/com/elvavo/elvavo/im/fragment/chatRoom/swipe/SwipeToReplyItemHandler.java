/*
 * Draws a reply icon beside a chat bubble while it is swiped, and calls onSwipeReply once such a
 * swipe is released. All distances come from one dimension resource made negative, so the bubble's
 * travel is clamped to a leftward limit. onChildDraw clamps dX, places the icon near the item's
 * right edge, and tracks whether dX has crossed iconTriggerOffset. Each crossing starts a
 * ReplyIconAnimation, and crossing inward also vibrates. onSwipeEnded marks a pending reply if the
 * icon was showing. The first later frame with the bubble at rest and no active touch then hands
 * the stored bubble to onSwipeReply. setActionModeView must be called before swipes are checked.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.swipe;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvavo.elvavo.im.fragment.chatRoom.actionmode.IActionModeView;
import com.elvavo.elvavo.im.fragment.chatRoom.bubbles.ChatRoomBubble;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.welvetra.wispiapp.R;

/**
 * Swipe callback that shows a reply icon while a chat bubble is swiped and
 * triggers a reply once the swipe went far enough.
 */
public abstract class SwipeToReplyItemHandler extends SwipeToReplyTouchHelper.SimpleCallback {
    private final Drawable replyIcon;
    private final int maxSwipeDistance;
    private final int iconTriggerOffset;
    private final int iconHeight;
    private final int iconMargin;
    /**
     * Replaced on every show or hide crossing; null until the first crossing.
     */
    private SwipeToReplyItemHandler.ReplyIconAnimation replyIconAnimation;
    private boolean iconShown;
    /**
     * Set in onSwipeEnded and consumed in the first rest frame, so each qualifying swipe replies
     * once.
     */
    private boolean pendingReplyReset;
    private ChatRoomBubble swipedBubble;
    private IActionModeView actionModeView;
    private Vibrator vibrator;

    public SwipeToReplyItemHandler(Context ctx) {
        super(0, 4);

        replyIcon = ContextCompat.getDrawable(ctx, R.drawable.ic_swipe_to_reply);

        // Negative pixel value; for example, an 80 px dimension gives -80.
        maxSwipeDistance = -ctx.getResources().getDimensionPixelOffset(R.dimen.item_swipe_to_reply_distance);

        // With -80 the trigger is -60, and the margin below is |−80 × 0.25| = 20.
        iconTriggerOffset = (int) (maxSwipeDistance * 0.75f);
        iconHeight = replyIcon.getIntrinsicHeight();

        iconMargin = (int) Math.abs(maxSwipeDistance * 0.25f);

        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setActionModeView(IActionModeView actionModeView) {
        this.actionModeView = actionModeView;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, ChatRoomBubble viewHolder) {
        // Returning 0 disables swiping for messages that cannot be replied to, or while the action
        // mode is not 0.
        if (!ChatRoomUtil.canReply(viewHolder.getMessage()) || actionModeView.getMode() != 0)
            return 0;

        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSwipeEnded() {
        // A release before the icon appeared schedules no reply.
        if (iconShown) {
            pendingReplyReset = true;
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, ChatRoomBubble viewHolder, float dX, float dY,
            int actionState, boolean isCurrentlyActive) {

        // A zero offset with no active touch means the bubble has settled back after release.
        boolean fadeOutAfterSwipe = dX == 0f && !isCurrentlyActive;

        if (fadeOutAfterSwipe) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            if (pendingReplyReset) {
                onSwipeReply(swipedBubble);
                pendingReplyReset = false;
            }

            return;
        }

        boolean startAnimation;
        float animationRatio = 0f;

        // Clamping keeps the bubble from moving past maxSwipeDistance: dX -100 becomes -80.
        dX = dX < maxSwipeDistance ? maxSwipeDistance : dX;

        View rootLayoutView = viewHolder.getParentLayout().getViewGroup();
        // The icon is a square of iconHeight placed iconMargin from the item's right edge. It is
        // centred vertically in the bubble's root layout, offset by the item's top.
        int l = viewHolder.itemView.getRight() - iconMargin - iconHeight;
        int r = viewHolder.itemView.getRight() - iconMargin;
        int top = viewHolder.itemView.getTop() + rootLayoutView.getTop()
                + ((rootLayoutView.getHeight() - iconHeight) / 2);
        int bottom = top + iconHeight;

        // Both values are negative, so dX -70 passes a trigger of -60.
        if (iconTriggerOffset >= dX) {
            if (!iconShown) {
                replyIconAnimation = new SwipeToReplyItemHandler.ReplyIconAnimation(1f);
                replyIconAnimation.start();
                vibrateOnReply();
                swipedBubble = viewHolder;
            }

            startAnimation = true;

            // With trigger -60 and dX -70, the offset is 10, so the icon shifts 10 px left to
            // follow the bubble past the trigger.
            int offset = (int) (iconTriggerOffset - dX);
            l -= offset;
            r -= offset;

            // During the show animation the fraction rises toward 1, so the ratio falls to 0 and
            // the icon grows and fades in to full size.
            animationRatio = 1f - replyIconAnimation.fraction;

            iconShown = true;

        } else {
            if (iconShown) {
                replyIconAnimation = new SwipeToReplyItemHandler.ReplyIconAnimation(0f);
                replyIconAnimation.start();
                iconShown = false;
            }

            // Below the trigger, the icon is drawn only while the hide animation is still running.
            startAnimation = replyIconAnimation != null && replyIconAnimation.animator.isRunning();
            if (startAnimation) animationRatio = replyIconAnimation.fraction;
        }

        if (startAnimation) {
            // Example: a 40 px icon at ratio 0.5 is inset 10 px per side, drawn 20 px wide at
            // alpha 127.
            final int animXDiff = (int) (((r - l) / 2) * animationRatio);
            final int animYDiff = (int) (((bottom - top) / 2) * animationRatio);
            replyIcon.setBounds(l + animXDiff, top + animYDiff, r - animXDiff, bottom - animYDiff);

            replyIcon.setAlpha((int) ((1f - animationRatio) * (255)));
            replyIcon.draw(c);
        }

        // The bubble is translated by the clamped dX, not the raw one.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Drives the icon's scale and alpha. fraction follows the animator's progress from 0 to 1
     * while it runs, and snaps to targetFraction on end or cancel.
     */
    private class ReplyIconAnimation implements Animator.AnimatorListener {
        final ValueAnimator animator;
        private final float targetFraction;
        float fraction;

        ReplyIconAnimation(final float targetFraction) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setInterpolator(new FastOutSlowInInterpolator());
            this.targetFraction = targetFraction;
            // Before the first update tick, fraction already holds the target value.
            fraction = this.targetFraction;
            animator.setDuration(200);

            animator.addListener(this);
            animator.addUpdateListener(anim -> fraction = anim.getAnimatedFraction());
        }

        @Override
        public void onAnimationStart(final Animator animation) {
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            fraction = targetFraction;
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
            fraction = targetFraction;
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }

        @Override
        public void onAnimationStart(final Animator animation, final boolean isReverse) {
        }

        /**
         * The API 26 overload with the reverse flag also snaps fraction to the target.
         */
        @Override
        public void onAnimationEnd(final Animator animation, final boolean isReverse) {
            fraction = targetFraction;
        }

        final void start() {
            animator.start();
        }
    }

    private void vibrateOnReply() {
        // API 26 and later use VibrationEffect; older versions use the duration-only call. Both
        // vibrate for 20 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(20);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false rejects every move, so items are never reordered.
        return false;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return 1f;
    }

    /**
     * Receives the bubble stored when the icon first appeared during the swipe.
     */
    public abstract void onSwipeReply(ChatRoomBubble swipedBubble);
}
