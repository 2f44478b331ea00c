/*
 * Shows a panel of attachment buttons that slides up over a tinting layer, and animates the two
 * together in both directions. animateShow moves the panel's translationY from its current offset
 * to 0 while the tint fades in. animateHide moves the panel down to its measured height while the
 * tint fades out. The animator listeners then set the final visibility and clear the animatingIn
 * and animatingOut flags, which stop a second animation in the same direction from starting. A
 * nested touch listener lets the user drag the panel down, and on release the panel either springs
 * back or hides, depending on how far it was pulled.
 */
package com.elvavo.elvavo.im.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.welvetra.wispiapp.R;

/**
 * Button clicks pass a fixed type code to the registered OnAttachmentsListener and then hide the
 * panel.
 */
public final class ShareAttachmentPanel extends FrameLayout implements View.OnClickListener {
    public interface OnAttachmentsListener {
        void onAttachmentSelected(int attachmentType);
    }

    /**
     * This is the draggable sheet. Its visibility is the open or closed state that isPanelOpen,
     * animateShow and animateHide test.
     */
    DraggableLayout panel;
    /**
     * A full-size overlay whose alpha is animated with the panel. Any touch on it hides the panel.
     */
    private View tintingLayer;
    private View shredButton;
    private OnAttachmentsListener attachmentsListener;

    /**
     * Each flag is set just before an animator starts and is cleared in onShowEnd or onHideEnd,
     * whether the animation ends or is cancelled.
     */
    private boolean animatingIn;
    private boolean animatingOut;
    /**
     * The accelerating curve starts slowly and speeds up on the way out. The decelerating curve
     * starts fast and eases into the resting position.
     */
    private TimeInterpolator hideInterpolator = new AccelerateInterpolator(2);
    private TimeInterpolator showInterpolator = new DecelerateInterpolator(2);

    public ShareAttachmentPanel(Context context) {
        this(context, null);
    }

    public ShareAttachmentPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareAttachmentPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    public void setShareListener(OnAttachmentsListener shareListener) {
        this.attachmentsListener = shareListener;
    }

    public boolean isPanelOpen() {
        // This still reports open while a hide animation runs, because the panel only becomes
        // INVISIBLE in onHideEnd.
        return panel.getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // The close button and any unlisted id fall through to break. Every other case
        // dereferences attachmentsListener, so setShareListener has to be called before those
        // buttons can be clicked.
        switch (v.getId()) {
            default:
            case R.id.btn_close_panel:
                break;

            case R.id.btn_camera:
                attachmentsListener.onAttachmentSelected(3405);
                break;

            case R.id.btn_gallery:
                attachmentsListener.onAttachmentSelected(3406);
                break;

            case R.id.btn_music:
                attachmentsListener.onAttachmentSelected(3412);
                break;

            case R.id.btn_shred:
                attachmentsListener.onAttachmentSelected(3408);
                break;

            case R.id.btn_document:
                attachmentsListener.onAttachmentSelected(3409);
                break;

            case R.id.btn_web_video:
                attachmentsListener.onAttachmentSelected(3411);
                break;

            case R.id.btn_location:
                attachmentsListener.onAttachmentSelected(3410);
                break;
        }

        // Every click, including close, ends by hiding the panel.
        hidePanel(true);
    }

    private void initViews(Context context) {
        // The layout is inflated without attaching, then added with MATCH_PARENT so the inflated
        // root fills this FrameLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.attachments_panel, this, false);
        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // One listener instance serves both the intercept and the touch callbacks, so both passes
        // share its down point and dragging state.
        AttachmentsPanelTouchListener touchListener = new AttachmentsPanelTouchListener(context, dragListener);

        panel = (DraggableLayout) rootView.findViewById(R.id.panel);
        // The panel and the tint start INVISIBLE. animateShow relies on this to decide whether to
        // set the off-screen start values.
        panel.setVisibility(INVISIBLE);
        panel.setOnInterceptTouchEventListener(touchListener);
        panel.setOnTouchListener(touchListener);

        tintingLayer = rootView.findViewById(R.id.tinting_layer);
        tintingLayer.setVisibility(INVISIBLE);
        // Returning true consumes the touch, so taps outside the panel do not reach the views
        // beneath.
        tintingLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePanel(true);
                return true;
            }
        });

        // The buttons are found through this view, which works because the inflated root is now a
        // child.
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_document).setOnClickListener(this);
        findViewById(R.id.btn_web_video).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);
        findViewById(R.id.btn_location).setOnClickListener(this);
        findViewById(R.id.btn_close_panel).setOnClickListener(this);
        shredButton = findViewById(R.id.btn_shred);
        shredButton.setOnClickListener(this);
    }

    public void onSelectionChanged(int[] localItemIds, int[] xmppItemIds, boolean shredTypesSelected) {
        setShredEnabled(shredTypesSelected);
        animateShow();
    }

    /**
     * Passing true disables the shred button and makes it non-clickable. Passing false enables it.
     */
    private void setShredEnabled(boolean enabled) {
        shredButton.setEnabled(!enabled);
        shredButton.setClickable(!enabled);
    }

    /**
     * Runs animateHide(true), so the hide always uses the accelerating interpolator.
     */
    public void hidePanel(boolean animate) {
        animateHide(true);
    }

    final void animateShow() {
        boolean isVisible = panel.getVisibility() == VISIBLE;

        // An animation starts when the panel is hidden, or when it is visible but dragged down and
        // no show is running. A panel already at rest does nothing.
        if (!isVisible || (panel.getTranslationY() > 0 && !animatingIn)) {
            // The measured height serves as the off-screen start offset and as the full-travel
            // reference for the duration.
            float panelHeight = (float) (panel.getMeasuredHeight());

            // setup initial values.
            if (!isVisible) {
                // A hidden panel is made visible but pushed down by its full height, with the tint
                // fully transparent, so the slide starts off-screen.
                tintingLayer.setVisibility(VISIBLE);
                panel.setVisibility(VISIBLE);
                panel.setTranslationY(panelHeight);
                tintingLayer.setAlpha(0f);
            }

            float panelY = panel.getTranslationY();

            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator panelAnim = ObjectAnimator.ofFloat(panel, "translationY",
                    panelY, 0f);
            ObjectAnimator tintAnim = ObjectAnimator.ofFloat(tintingLayer, "alpha",
                    tintingLayer.getAlpha(), 1f);
            animatorSet.playTogether(panelAnim, tintAnim);
            // The duration scales with the distance left to travel. A full height takes 300 ms.
            // For a 600 px panel dragged down 150 px, the duration is 150/600*300 = 75 ms.
            animatorSet.setDuration((long) (panelY / panelHeight * 300));
            animatorSet.setInterpolator(showInterpolator);
            animatorSet.addListener(showListener);
            animatingIn = true;
            animatorSet.start();
        }
    }

    final void animateHide(boolean animate) {
        boolean isVisible = panel.getVisibility() == VISIBLE;

        // A hide starts only when the panel is visible and no hide is already running.
        if (isVisible && !animatingOut) {
            float panelHeight = (float) (panel.getMeasuredHeight());
            // This is the distance still to travel down. For a height of 600 and an offset of 150,
            // it is 450, giving 225 ms. From rest it is the full 600, giving 300 ms.
            float panelY = Math.abs(panelHeight - panel.getTranslationY());

            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator panelAnim = ObjectAnimator.ofFloat(panel, "translationY",
                    panel.getTranslationY(), panelHeight);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(tintingLayer, "alpha",
                    tintingLayer.getAlpha(), 0f);

            animatorSet.playTogether(panelAnim, alphaAnim);
            animatorSet.setDuration((long) (panelY / panelHeight * 300));
            // With animate false, as on drag release, the AnimatorSet keeps its default
            // interpolator.
            if (animate) {
                animatorSet.setInterpolator(hideInterpolator);
            }

            animatorSet.addListener(hideListener);
            animatingOut = true;
            animatorSet.start();
        }
    }

    final void onShowEnd() {
        animatingIn = false;
        // Visibility is set again here because this also runs when the show is cancelled.
        panel.setVisibility(VISIBLE);
        tintingLayer.setVisibility(VISIBLE);
    }

    final void onHideEnd() {
        animatingOut = false;
        // The panel is left translated down by its height. This is harmless because animateShow
        // resets the offset whenever the panel is not visible.
        panel.setVisibility(INVISIBLE);
        tintingLayer.setVisibility(INVISIBLE);
    }

    /**
     * End and cancel share one handler, so the flag is cleared however the animator stops.
     */
    private Animator.AnimatorListener showListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onShowEnd();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onShowEnd();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onHideEnd();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onHideEnd();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private AttachmentsPanelTouchListener.OnDragListener dragListener = new AttachmentsPanelTouchListener.OnDragListener() {
        @Override
        public void onDragStarted(View view) {

        }

        @Override
        public void onDragEnded(View view, int x, int y) {
            // Here y is the downward drag distance, clamped at 0. For a 600 px panel the threshold
            // is 150: a 100 px drag springs back, and a 200 px drag hides. A cancelled gesture
            // reports 0, so the panel returns to open.
            if (y < (int) (panel.getMeasuredHeight() * 0.25f)) {
                animateShow();
            } else {
                animateHide(false);
            }
        }
    };

    /**
     * Records the touch-down point and switches to dragging once movement passes the touch slop.
     * It then translates the view down by the vertical delta and reports the start and end of the
     * drag.
     */
    public static class AttachmentsPanelTouchListener implements OnTouchListener {

        public interface OnDragListener {
            void onDragStarted(View view);

            void onDragEnded(View view, int x, int y);
        }

        /**
         * Raw screen coordinates are used, so the view's own translation does not distort the
         * measured delta.
         */
        private Point downPoint = new Point();
        private Point movePoint = new Point();
        private boolean dragging = false;
        private final int touchSlop;
        private final OnDragListener dragListener;

        public AttachmentsPanelTouchListener(Context context, OnDragListener dragListener) {
            super();
            ViewConfiguration vc = ViewConfiguration.get(context);
            // The scaled touch slop is the distance in pixels a touch can wander before it counts
            // as a drag.
            touchSlop = vc.getScaledTouchSlop();
            this.dragListener = dragListener;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                // A second pointer going down resets the gesture origin and clears the dragging
                // flag.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN: {
                    downPoint.x = (int) event.getRawX();
                    downPoint.y = (int) event.getRawY();
                    dragging = false;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    // Only a finished drag consumes the up event. A plain tap returns false, so
                    // child buttons still get their clicks.
                    if (dragging) {
                        movePoint.x = (int) event.getRawX();
                        movePoint.y = (int) event.getRawY();

                        float deltaX = 0;
                        // Horizontal movement is discarded, and upward movement is clamped to 0 so
                        // the panel cannot rise above its resting position.
                        float deltaY = movePoint.y - downPoint.y;
                        if (deltaY <= 0) {
                            deltaY = 0;
                        }

                        setDragOffset(view, deltaX, deltaY);
                        dragging = false;

                        if (dragListener != null) {
                            dragListener.onDragEnded(view, (int) deltaX, (int) deltaY);
                        }

                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    movePoint.x = (int) event.getRawX();
                    movePoint.y = (int) event.getRawY();

                    // For example, with a slop of 16, a move of (10, 15) gives a distance of
                    // sqrt(325) ≈ 18.0, which starts a drag.
                    if (!dragging && distance(downPoint.x, downPoint.y, movePoint.x, movePoint.y) > touchSlop) {
                        dragging = true;
                        if (dragListener != null) {
                            dragListener.onDragStarted(view);
                        }
                    }

                    if (dragging) {
                        int deltaY = movePoint.y - downPoint.y;
                        // Each move sets the offset absolutely from the down point rather than
                        // adding to the previous offset.
                        setDragOffset(view, 0, deltaY <= 0 ? 0 : deltaY);
                        return true;
                    }
                    break;
                }
                // A cancelled drag snaps the view back to 0 and reports (0, 0).
                case MotionEvent.ACTION_CANCEL: {
                    if (dragging) {
                        dragging = false;
                        setDragOffset(view, 0f, 0f);
                        if (dragListener != null) {
                            dragListener.onDragEnded(view, 0, 0);
                        }
                        return true;
                    }
                    break;
                }
            }
            return false;
        }

        private void setDragOffset(View view, float x, float y) {
            // The X translation is always reset to 0 whatever x is passed, and y is clamped at 0.
            view.setTranslationX(0f);
            view.setTranslationY(y > 0 ? y : 0);
        }

        /**
         * Returns the Euclidean distance between the two points.
         */
        private float distance(float x1, float y1, float x2, float y2) {
            float dx = x1 - x2;
            float dy = y1 - y2;

            return (float) Math.sqrt((dx * dx) + (dy * dy));
        }
    }
}
