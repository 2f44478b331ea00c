/*
 * The panel keeps one flag, opened, which open and close check first, so a repeated call does
 * nothing. Opening shows the panel and a tinting layer behind it, slides the panel up when it
 * already has a height, and reports onOpened once the slide ends. Closing hides both at once,
 * without animation. Each button click, and a tap on the tinting layer, goes to the delegate and
 * then closes the panel. A layout listener also tells the delegate whenever the panel's height
 * changes.
 */
package com.elvavo.elvavo.im.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welvetra.wispiapp.R;

/**
 * The attach panel of a chat room's input bar (layout attachments_panel): camera, gallery,
 * document, web video and music buttons. It slides up from the bottom when opened and reports each
 * button to its delegate; the room decides what each one does.
 */
public class AttachmentsPanel extends FrameLayout implements View.OnClickListener {

    public interface AttachmentsPanelActionDelegate {
        void onCameraClicked();

        void onGalleryClicked();

        void onVideoClicked();

        void onYoutubeClicked();

        void onITunesClicked();

        void onDocumentClicked();

        void onCloseClicked();

        /**
         * The panel finished opening.
         */
        void onOpened();

        /**
         * The panel's height changed, so the room can move what sits above it.
         */
        void onLayoutChanged();
    }

    /**
     * Length of both the slide and the tint fade, in milliseconds.
     */
    private static final long ANIMATION_MS = 250;

    private View panel;
    private View tintingLayer;
    private AttachmentsPanelActionDelegate actionDelegate;
    private boolean opened;

    public AttachmentsPanel(Context context) {
        this(context, null);
    }

    public AttachmentsPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentsPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without attaching, so it can be added below with explicit MATCH_PARENT params
        // and fill this frame.
        View rootView = LayoutInflater.from(context).inflate(R.layout.attachments_panel, this, false);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        panel = rootView.findViewById(R.id.panel);
        tintingLayer = rootView.findViewById(R.id.tinting_layer);
        // Both start hidden. INVISIBLE rather than GONE keeps the panel measured and laid out, so
        // open can read its height.
        panel.setVisibility(INVISIBLE);
        tintingLayer.setVisibility(INVISIBLE);
        tintingLayer.setOnClickListener(this);
        for (int id : new int[]{R.id.btn_camera, R.id.btn_gallery, R.id.btn_document, R.id.btn_web_video,
                R.id.btn_music, R.id.btn_close_panel}) {
            View button = rootView.findViewById(id);
            // A button missing from the layout is skipped instead of failing.
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        panel.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in height counts. A move that keeps the same height does not call
                // the delegate.
                if (actionDelegate != null && bottom - top != oldBottom - oldTop) {
                    actionDelegate.onLayoutChanged();
                }
            }
        });
    }

    public void setActionDelegate(AttachmentsPanelActionDelegate actionDelegate) {
        this.actionDelegate = actionDelegate;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Shows the panel. The anchor (the attach button) is marked selected while the panel is open.
     */
    public void open(View anchor, boolean animate) {
        if (opened) {
            return;
        }
        // The flag is set before any callback, so notifyOpened can tell whether a close came
        // during the slide.
        opened = true;
        if (anchor != null) {
            anchor.setSelected(true);
        }
        panel.setVisibility(VISIBLE);
        tintingLayer.setVisibility(VISIBLE);
        // Before the first layout the height is 0 and there is nothing to slide by, so the panel
        // appears at once. With a height of 400 pixels it starts 400 pixels down and moves to 0
        // over 250 ms while the tint fades in.
        if (animate && panel.getHeight() > 0) {
            panel.setTranslationY(panel.getHeight());
            tintingLayer.setAlpha(0f);
            tintingLayer.animate().alpha(1f).setDuration(ANIMATION_MS).start();
            panel.animate().translationY(0f).setDuration(ANIMATION_MS).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyOpened();
                }
            }).start();
        } else {
            panel.setTranslationY(0f);
            tintingLayer.setAlpha(1f);
            notifyOpened();
        }
    }

    /**
     * Clears the selected state that open set on the anchor. The plain close() leaves any anchor
     * as it is.
     */
    public void close(View anchor) {
        if (anchor != null) {
            anchor.setSelected(false);
        }
        close();
    }

    public void close() {
        if (!opened) {
            return;
        }
        // opened is cleared before the animation is cancelled. Cancelling still runs the end
        // listener, and notifyOpened then sees the panel closed and does not report it as opened.
        opened = false;
        panel.animate().cancel();
        panel.setVisibility(INVISIBLE);
        tintingLayer.setVisibility(INVISIBLE);
    }

    private void notifyOpened() {
        if (opened && actionDelegate != null) {
            actionDelegate.onOpened();
        }
    }

    @Override
    public void onClick(View v) {
        AttachmentsPanelActionDelegate delegate = actionDelegate;
        int id = v.getId();
        if (delegate != null) {
            if (id == R.id.btn_camera) {
                delegate.onCameraClicked();
            } else if (id == R.id.btn_gallery) {
                delegate.onGalleryClicked();
            } else if (id == R.id.btn_document) {
                delegate.onDocumentClicked();
            } else if (id == R.id.btn_web_video) {
                delegate.onYoutubeClicked();
            } else if (id == R.id.btn_music) {
                delegate.onITunesClicked();
            } else {
                // Any other id, the close button or the tinting layer, counts as a close.
                delegate.onCloseClicked();
            }
        }
        // The panel closes after every click, whether or not a delegate is set. The anchor's
        // selected state is not reset here.
        close();
    }
}
