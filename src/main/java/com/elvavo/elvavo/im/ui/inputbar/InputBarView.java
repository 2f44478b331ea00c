/*
 * Runs a chat input bar whose views sit under one holder FrameLayout. It shows and hides its side
 * buttons with in and out animations, and tracks each one in shownStates so that repeated calls do
 * nothing. It also handles a press-and-hold voice recording gesture on the inactive audio button.
 * A touch down posts a start task to the main-looper handler. That task sets recording, shows the
 * record panel and calls delegate.startRecording. Sliding left fades the hint and cancels past a
 * third of the bar's width, and lifting the finger hides the panel and tells the delegate 300 ms
 * later.
 */
package com.elvavo.elvavo.im.ui.inputbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvavo.elvavo.im.ui.ChronometerEx;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.ui.WaitingCircleView;
import com.welvetra.wispiapp.R;

@Deprecated
public class InputBarView implements View.OnClickListener
{
    /**
     * Used to load every animation; release() sets it to null.
     */
    private Context context;

    /**
     * The holder view. Its height is fixed to chat_input_content_height while recording and set
     * back to wrap_content by resetRecordPanel.
     */
    private FrameLayout inputContainer; // contains audio button and send button

    private ImageButton inactiveAudioButton, sendButton;
    private ImageView activeAudioButton;

    private ImageButton attachButton, emojiButton, editTickButton;
    private WaitingCircleView editUnavailableView;
    private LinearLayout audioButtonWrapper;

    private ExEditText editText;

    private ChronometerEx recordingTimeText;

    /**
     * Holds either the queued start-recording task or the delayed release notice, never both.
     * cancelPendingStart removes whichever is waiting.
     */
    private Runnable pendingTask;
    /**
     * True from when the posted start task runs until a release, a slide-cancel or
     * cancelRecording.
     */
    boolean recording;
    /**
     * Touch-down x, or the latest x while not recording. The slide distance is measured from it.
     */
    private float startX = -1f;
    private Handler handler = new Handler(Looper.getMainLooper());
    private View slideText, recordPanel, redRecDot;

    /**
     * Keyed by view id, and a missing key reads as false. The emoji button is never recorded here,
     * so its visibility is set directly.
     */
    private SparseBooleanArray shownStates; // holds which button is shown

    /**
     * Called without a null check in onClick and in the touch listener, so it must be set before
     * any touch or click. Only the delayed runnables check it for null.
     */
    RecordDelegate delegate;

    public InputBarView(Context context, View holder, TextWatcher watcher)
    {
        this.context = context;
        this.inputContainer = (FrameLayout) holder;
        // Must exist before bindInputViews, which writes the initial false states into it.
        this.shownStates = new SparseBooleanArray();

        bindRecordViews(context, holder);
        bindInputViews(holder, watcher);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.chat_send_button:
                delegate.sendText(editText.getText().toString());
                break;

            case R.id.chat_edit_tick:
                // The tick only sends while setEditTickEnabled has left it enabled.
                if (view.isEnabled())
                    delegate.sendText(editText.getText().toString());
                break;

            case R.id.chat_emoji_button:
                delegate.onEmojiClick();
                break;

            case R.id.chat_attach_button:
                delegate.onAttachmentClick();
                break;

            case R.id.chat_zalnomex_button:
                delegate.onGifClick();
                break;
        }
    }

    void setEditorText(String editorText)
    {
        editText.setText(editorText);
    }

    void setEmojiButtonVisible(boolean show)
    {
        emojiButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs when the active button's out-animation ends. It collapses the bar back to wrap_content
     * and hides the recording controls.
     */
    void resetRecordPanel()
    {
        recordPanel.setVisibility(View.GONE);

        ViewGroup.LayoutParams params = inputContainer.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        inputContainer.setLayoutParams(params);

        setRecordControlsVisible(false);
    }

    void release()
    {
        // Cancel while handler and context are still set, because cancelRecording uses both. Its
        // delayed runnable later finds delegate null and does nothing.
        if (recording)
        {
            cancelRecording();
        }
        cancelPendingStart();

        context = null;
        delegate = null;
        handler = null;

        // Must run before recordingTimeText is cleared on the next line.
        stopTimer();
        recordingTimeText = null;
    }

    void setEditTickVisible(boolean visible)
    {
        // For example, a second call with true returns here, so the in-animation does not restart.
        if (visible == shownStates.get(editTickButton.getId()))
            return;

        if (visible)
            showWithAnimation(editTickButton);
        else
            hideWithAnimation(editTickButton);
    }

    void setDelegate(RecordDelegate delegate)
    {
        this.delegate = delegate;
    }

    void startTimer()
    {
        recordingTimeText.start();
    }

    void stopTimer()
    {
        recordingTimeText.stop();
    }

    void setSendButtonVisible(boolean visible)
    {
        if (visible == shownStates.get(sendButton.getId()))
            return;

        if (visible) // show send button
            showWithAnimation(sendButton);
        else
            hideWithAnimation(sendButton);
    }

    // shows or hides the inactive audio button
    void setAudioButtonVisible(boolean visible)
    {
        if (visible == shownStates.get(inactiveAudioButton.getId()))
            return;

        if (visible)
            showWithAnimation(inactiveAudioButton);
        else
            hideWithAnimation(inactiveAudioButton);
    }

    void setAttachButtonVisible(boolean visible)
    {
        if (visible == shownStates.get(attachButton.getId()))
            return;

        if (visible)
            showWithAnimation(attachButton);
        else
            hideWithAnimation(attachButton);
    }

    void setEmojiSelected(boolean selected)
    {
        emojiButton.setSelected(selected);
    }

    void setEditTickEnabled(boolean enabled)
    {
        editTickButton.setEnabled(enabled);
    }

    void setUnavailableVisible(boolean visible)
    {
        // Same guard as the other visibility setters: the waiting circle animates only when its
        // tracked state changes.
        if (visible == shownStates.get(editUnavailableView.getId()))
            return;

        if (visible)
            showWithAnimation(editUnavailableView);
        else
            hideWithAnimation(editUnavailableView);
    }

    private void bindRecordViews(final Context context, View v)
    {
        recordingTimeText = (ChronometerEx) v.findViewById(R.id.recording_time_text);
        // The chronometer ticks every 200 ms.
        recordingTimeText.setInterval(200);

        slideText = v.findViewById(R.id.slideText);
        recordPanel = v.findViewById(R.id.record_panel_timer_and_text);

        inactiveAudioButton = (ImageButton) v.findViewById(R.id.chat_audio_button_inactive);
        activeAudioButton = (ImageView) v.findViewById(R.id.chat_audio_button_active);
        redRecDot = v.findViewById(R.id.red_rec_dot);

        audioButtonWrapper = (LinearLayout) v.findViewById(R.id.chat_audio_button_wrapper);
        setRecordControlsVisible(false);

        // Kept invisible until showRecordPanel sets alpha to 1.
        recordPanel.setAlpha(0f);

        inactiveAudioButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        // Without permission this asks for it and returns early, skipping
                        // onRecordPress. The later UP then reaches onRecordRelease, which finds no
                        // pending task and recording false, so it does nothing.
                        if (!delegate.hasRecordPermission())
                        {
                            delegate.requestRecordPermission();
                            return true;
                        }

                        onRecordPress(context, event);
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        onRecordRelease(context);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        onRecordMove(context, event);
                        break;
                }

                // The button still gets the event for its own handling, and returning true keeps
                // MOVE and UP events coming to this listener.
                view.onTouchEvent(event);
                return true;
            }
        });
    }

    private void onRecordPress(final Context context, MotionEvent event)
    {
        // Start is posted rather than run inline. An UP that arrives before the task runs removes
        // it through cancelPendingStart, so recording never starts.
        recording = false;
        startX = event.getX();

        // A leftover task here, such as the 300 ms release notice from a quick re-press, is
        // dropped. The delegate is then told releaseRecordingOutside instead.
        if (cancelPendingStart())
        {
            delegate.releaseRecordingOutside();
        }

        pendingTask = new Runnable()
        {
            @Override
            public void run()
            {
                recording = true;
                showRecordPanel(context);

                delegate.startRecording();
            }
        };

        handler.post(pendingTask);
    }

    private void onRecordRelease(Context context)
    {
        // Drops a start task that has not run yet, so a very short tap records nothing.
        cancelPendingStart();
        if (recording)
        {
            recording = false;
            hideRecordPanel(context);

            pendingTask = new Runnable()
            {
                @Override
                public void run()
                {
                    pendingTask = null;
                    if (delegate != null)
                        delegate.releaseRecordingButton();
                }
            };
            // The panel hides at once, but the delegate hears releaseRecordingButton only after
            // 300 ms. A new press within that window cancels this notice.
            handler.postDelayed(pendingTask, 300);
        }
    }

    final void onRecordMove(Context context, MotionEvent event)
    {
        if (recording)
        {
            // Worked example with a width of 1000: the bound is 200 and the cancel distance is
            // 330. Moving 100 px left gives alpha 0.5 and translation -100. Going past 330
            // cancels, and moving right clamps x to 0, which keeps alpha at 1.
            float distCanceled = 0.33f * inputContainer.getWidth();
            float recordSlideBound = 0.2f * inputContainer.getWidth();
            float x = startX - event.getX();
            x = x < 0 ? 0 : x;

            float alpha = 1 - (x / recordSlideBound);

            slideText.setAlpha(alpha);
            slideText.setTranslationX(-x);

            // sliding left past a third of the bar cancels the recording
            if (x > distCanceled)
            {
                cancelRecording();
            }
        }
        else
        {
            // Until the start task runs, startX follows the finger, so the slide counts from where
            // recording actually began.
            startX = event.getX();
        }
    }

    private void cancelRecording()
    {
        // This task is not stored in pendingTask, so cancelPendingStart cannot remove it. The null
        // check covers release() clearing delegate within the 300 ms.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (delegate != null)
                    delegate.releaseRecordingOutside();
            }
        }, 300);

        recording = false;
        hideRecordPanel(context);
    }

    private void bindInputViews(View view, TextWatcher watcher)
    {
        inactiveAudioButton = (ImageButton) view.findViewById(R.id.chat_audio_button_inactive);

        sendButton = (ImageButton) view.findViewById(R.id.chat_send_button);
        editText = (ExEditText) view.findViewById(R.id.chat_edit_text);
        emojiButton = (ImageButton) view.findViewById(R.id.chat_emoji_button);
        attachButton = (ImageButton) view.findViewById(R.id.chat_attach_button);
        editUnavailableView = (WaitingCircleView) view.findViewById(R.id.chat_edit_unavailable);
        editTickButton = (ImageButton) view.findViewById(R.id.chat_edit_tick);

        // Every control starts GONE with a false state. The setVisible methods then bring in only
        // the ones the caller asks for.
        inactiveAudioButton.setAlpha(1f);

        attachButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        editTickButton.setVisibility(View.GONE);
        editUnavailableView.setVisibility(View.GONE);
        inactiveAudioButton.setVisibility(View.GONE);
        emojiButton.setVisibility(View.GONE);

        this.shownStates.put(sendButton.getId(), false);
        this.shownStates.put(editTickButton.getId(), false);
        this.shownStates.put(inactiveAudioButton.getId(), false);
        this.shownStates.put(editUnavailableView.getId(), false);
        this.shownStates.put(attachButton.getId(), false);

        editText.addTextChangedListener(watcher);
        sendButton.setOnClickListener(this);
        editTickButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
    }

    /**
     * Returns true only when a task was removed, which onRecordPress uses to choose
     * releaseRecordingOutside.
     */
    private boolean cancelPendingStart()
    {
        if (pendingTask != null)
        {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
            return true;
        }

        return false;
    }

    private void showRecordPanel(Context context)
    {
        //set input layout height
        ViewGroup.LayoutParams params = inputContainer.getLayoutParams();
        params.height = context.getResources().getDimensionPixelSize(R.dimen.chat_input_content_height);
        inputContainer.setLayoutParams(params);

        recordPanel.setVisibility(View.VISIBLE);
        setRecordControlsVisible(true);

        // Clears any translation and alpha left on the panel and slide text by an earlier slide.
        recordPanel.setTranslationX(0);
        recordPanel.setAlpha(1f);
        slideText.setTranslationX(0);
        slideText.setAlpha(1f);

        activeAudioButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.voice_msg_btn_in));
        recordPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.voice_msg_panel_in));
        redRecDot.startAnimation(AnimationUtils.loadAnimation(context, R.anim.blinking));

        // cancel inactive mic button and hide
        inactiveAudioButton.clearAnimation();
        inactiveAudioButton.setVisibility(View.GONE);
    }

    private void hideRecordPanel(final Context context)
    {
        // show inactive mic button and cancel animation
        inactiveAudioButton.clearAnimation();
        inactiveAudioButton.setVisibility(View.VISIBLE);

        // resetRecordPanel runs only when this out-animation ends, so the bar keeps its recording
        // height until then.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.voice_msg_btn_out);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                resetRecordPanel();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        activeAudioButton.startAnimation(anim);

        recordPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.voice_msg_panel_out));
        redRecDot.clearAnimation();
    }

    private void setRecordControlsVisible(boolean visible)
    {
        // Undoes any translation on the wrapper each time it is shown or hidden.
        audioButtonWrapper.setTranslationX(0);
        audioButtonWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
        activeAudioButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void hideWithAnimation(View view)
    {
        // The state flips before the animation, so a repeated call is skipped even mid-animation.
        // The view becomes GONE only when the animation ends.
        this.shownStates.put(view.getId(), false);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.chat_send_out);
        anim.setAnimationListener(createHideListener(view));
        view.startAnimation(anim);
    }

    private void showWithAnimation(View view)
    {
        this.shownStates.put(view.getId(), true);
        // Made visible first so the in-animation can be seen.
        view.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.chat_send_in);
        view.startAnimation(anim);
    }

    private Animation.AnimationListener createHideListener(final View view)
    {
        return new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The animation is cleared before setting GONE, so the view is hidden at the end
                // of the out-animation.
                view.clearAnimation();
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        };
    }
}
