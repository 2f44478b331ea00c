/*
 * Drives a press-and-hold record button: holding it starts recording, releasing it stops, and
 * sliding left past a third of the bar's width cancels. Start, stop and cancel are scheduled as
 * Runnables on a main-thread Handler, and the latest one is kept in pendingAction so a new press
 * can remove it. Only a press that finds a stored action cancels at once. The recording flag
 * tracks whether the current gesture is still live. The animations switch between the recording
 * layout and the idle layout that resetLayout restores. setDelegate must be called before the
 * first touch, since onTouch uses the delegate without a null check.
 */
package com.elvavo.elvavo.ui.channel.inputbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

/**
 * Implements the recording UI
 */
public class InputBarViewImpl implements InputBarView {

    private Context context;
    private View rootView;

    private Callback callback;

    public interface Callback {
        void onCancelClicked();
    }

    private RecordDelegate delegate = null;

    private ChronometerEx timer;
    private View slideText;
    private View timerPanel;

    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView slideToCancelText;
    private View timerView;
    private View cancelButton;

    private LinearLayout buttonWrapper;
    private ImageButton inactiveButton;
    private ImageView activeButton;
    private ImageView redDot;

    /**
     * Finger x that the slide distance is measured from; it is -1 until the first touch.
     */
    private float startX = -1;
    /**
     * Set when the start Runnable runs, whether or not tryStartRecording succeeds, and cleared on
     * release or a slide-cancel. Move and release handling depend on it.
     */
    private boolean recording = false;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last scheduled start, stop or cancel. Only cancelPendingAction clears it, not the
     * Runnable running.
     */
    private Runnable pendingAction = null;

    private static final Runnable NO_OP = new Runnable() {
        @Override
        public void run() {
            // nothing
        }
    };

    public InputBarViewImpl(final Context context, View rootView, Callback callback) {
        this.context = context;
        this.rootView = rootView;
        this.callback = callback;

        // initialize all the views
        bindViews(context, rootView);

        // show the inactive button
        showInactiveButton(context, rootView);
    }

    private void bindViews(final Context context, View rootView) {
        timer = (ChronometerEx) rootView.findViewById(R.id.recording_time_text);
        timer.setInterval(50);
        slideText = rootView.findViewById(R.id.slideText);
        leftArrow = (ImageView) rootView.findViewById(R.id.leftArrowImageView);
        rightArrow = (ImageView) rootView.findViewById(R.id.rightArrowImageView);
        slideToCancelText = (TextView) rootView.findViewById(R.id.slideToCancelTextView);
        timerPanel = rootView.findViewById(R.id.record_panel_timer_and_text);
        timerView = rootView.findViewById(R.id.record_timer);
        inactiveButton = (ImageButton) rootView.findViewById(R.id.chat_audio_button_inactive);
        activeButton = (ImageView) rootView.findViewById(R.id.chat_audio_button_active);
        redDot = (ImageView) rootView.findViewById(R.id.red_rec_dot);
        buttonWrapper = (LinearLayout) rootView.findViewById(R.id.chat_audio_button_wrapper);
        cancelButton = rootView.findViewById(R.id.cancel_button);

        // The active button stays invisible until showRecordingAnimation animates it in.
        activeButton.setVisibility(View.INVISIBLE);

        inactiveButton.setOnTouchListener(new View.OnTouchListener() {

            // Without permission, a touch only requests it and nothing is recorded, so the gesture
            // must be repeated after the grant. Returning true in all cases keeps the gesture's
            // move and up events coming to this listener, and passing each event to the button
            // keeps the button's own touch handling.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!delegate.hasRecordPermission()) {
                    delegate.requestRecordPermission();
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            onTouchDown(context, event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            onTouchMove(context, event);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            onTouchUp(context, event);
                            break;
                    }

                    view.onTouchEvent(event);
                }
                return true;
            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InputBarViewImpl.this.callback != null) {
                    InputBarViewImpl.this.callback.onCancelClicked();
                }
            }
        });
    }

    /**
     * A press resets the recording flag and the slide origin. Any stored action from the earlier
     * gesture, such as a stop scheduled within the last 300 ms, is removed and replaced by an
     * immediate cancelRecording, so a quick re-press discards the previous recording instead of
     * finishing it. If the stored action had already run, InputBarImpl finds nothing recording and
     * does nothing.
     */
    private void onTouchDown(final Context context, MotionEvent event) {
        recording = false;
        startX = event.getX();
        if (cancelPendingAction()) {
            delegate.cancelRecording();
        }

        pendingAction = new Runnable() {
            @Override
            public void run() {
                recording = true;
                showRecordingAnimation(context);

                delegate.tryStartRecording();
            }
        };

        // Posted rather than run inline, so the start happens on a later pass of the main loop,
        // after this touch event returns.
        handler.post(pendingAction);
    }

    /**
     * A release before the start Runnable has run removes that Runnable and does nothing else,
     * because recording is still false.
     */
    private void onTouchUp(final Context context, MotionEvent event) {
        cancelPendingAction();

        if (recording) {
            recording = false;
            hideRecordingAnimation(context);

            pendingAction = new Runnable() {
                @Override
                public void run() {
                    delegate.tryStopRecording();
                }
            };

            // The stop runs 300 ms later, while the out animation plays; a new press within that
            // time removes it and cancels instead.
            handler.postDelayed(pendingAction, 300);
        }
    }

    /**
     * For a bar 1000 px wide, the fade completes at 200 px of left slide and the cancel triggers
     * past 330 px. A 100 px slide gives alpha 0.5 and shifts the text and button 100 px left.
     * Rightward movement counts as zero.
     */
    private void onTouchMove(final Context context, MotionEvent event) {
        if (recording) {
            float cancelRange = 0.33f * rootView.getWidth();
            float cancelStartX = 0.2f * rootView.getWidth();

            float deltaX = startX - event.getX();
            if (deltaX < 0) {
                deltaX = 0;
            }

            float alpha = 1.0f - deltaX / cancelStartX;

            slideText.setAlpha(alpha);
            slideText.setTranslationX(-deltaX);
            buttonWrapper.setTranslationX(-deltaX);

            if (deltaX > cancelRange) {
                // This cancel is tracked in pendingAction, so a later touch down removes it and
                // cancels at once. Clearing recording makes later moves and the release do nothing.
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        delegate.cancelRecording();
                    }
                };
                handler.postDelayed(pendingAction, 300);

                recording = false;
                hideRecordingAnimation(context);
            }
        } else {
            // Until recording starts, and after a slide-cancel, the origin follows the finger, so
            // the slide is measured from where the finger was when recording began.
            startX = event.getX();
        }
    }

    /**
     * Looks the button up again from rootView and shows it fully opaque.
     */
    private void showInactiveButton(final Context context, View rootView) {
        inactiveButton = (ImageButton) rootView.findViewById(R.id.chat_audio_button_inactive);
        inactiveButton.setVisibility(View.VISIBLE);
        inactiveButton.setImageAlpha(255);
    }

    /**
     * True whenever an action was stored, even if it has already run; removing a Runnable that
     * already ran has no effect.
     */
    private boolean cancelPendingAction() {
        boolean canceled;
        if (pendingAction != null) {
            handler.removeCallbacks(pendingAction);
            pendingAction = null;
            canceled = true;
        } else {
            canceled = false;
        }
        return canceled;
    }


    /**
     * Switches to the recording layout: animates in the active button and timer panel, blinks the
     * red dot, hides the idle and cancel buttons and flips the arrows. The slide text starts fully
     * transparent, and the first move sets its alpha from the slide distance.
     */
    private void showRecordingAnimation(final Context context) {
        timerPanel.setVisibility(View.VISIBLE);
        buttonWrapper.setTranslationX(0);
        timerPanel.setTranslationX(0);
        timerPanel.setAlpha(1f);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.voice_msg_btn_in);
        activeButton.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(context, R.anim.voice_msg_panel_in);
        timerPanel.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(context, R.anim.blinking);
        redDot.startAnimation(anim);

        inactiveButton.clearAnimation();
        inactiveButton.setVisibility(View.INVISIBLE);

        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);

        slideToCancelText.setText(R.string.slide_to_cancel);

        cancelButton.setVisibility(View.GONE);
        timerView.setVisibility(View.VISIBLE);
        slideText.setAlpha(0f);
    }

    /**
     * Shows the idle button at once, but resetLayout restores the rest of the layout only when the
     * active button's out animation ends.
     */
    private void hideRecordingAnimation(final Context context) {
        inactiveButton.clearAnimation();
        inactiveButton.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.voice_msg_btn_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        activeButton.startAnimation(animation);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.voice_msg_panel_out);
        timerPanel.startAnimation(anim);
        redDot.clearAnimation();
    }

    /**
     * The idle state, also applied by InputBarImpl.reset: hold_to_record text, the right arrow,
     * the cancel button and the slide text are shown, and all slide offsets are zero.
     */
    @Override
    public void resetLayout() {
        // initial default state of the recording layout

        rootView.setVisibility(View.VISIBLE);
        timerView.setVisibility(View.GONE);

        slideText.setVisibility(View.VISIBLE);
        slideText.setAlpha(1f);
        slideText.setTranslationX(0);
        buttonWrapper.setTranslationX(0);

        timerPanel.setVisibility(View.VISIBLE);
        timerPanel.setAlpha(1f);

        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);

        slideToCancelText.setText(R.string.hold_to_record);
        cancelButton.setVisibility(View.VISIBLE);
        timerPanel.clearAnimation();
    }

    @Override
    public void setDelegate(RecordDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * InputBarImpl calls this once the recorder has started and calls stopTimer on every finish or
     * cancel.
     */
    @Override
    public void startTimer() {
        timer.startCounting();
    }

    @Override
    public void stopTimer() {
        timer.stopCounting();
    }
}
