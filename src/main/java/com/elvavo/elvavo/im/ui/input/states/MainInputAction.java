/*
 * Runs the main chat input bar. attachView binds the buttons and text field and starts watching
 * the text, so it must come before any other call. Clicks become listener callbacks. Text changes
 * drive two subscriptions: one animates the audio, attach, gfy and send buttons as the field turns
 * empty or non-empty, and a throttled one reports typing. Holding the audio button opens a
 * recording overlay, sliding left past a third of the bar cancels, and lifting finishes. release
 * disposes both subscriptions.
 */
package com.elvavo.elvavo.im.ui.input.states;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.common.collect.Lists;
import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.animator.ConstraintAnimator;
import com.elvavo.elvavo.animator.item.ScaleVisibilityItem;
import com.elvavo.elvavo.im.ui.ChronometerEx;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;
import com.elvavo.database.ElvavoDatabase$System;

public class MainInputAction extends EmptyInputAction implements View.OnClickListener, View.OnTouchListener {
    private ConstraintLayout layout;

    private ExEditText editField;
    private ConstraintAnimator animator;
    private View gfyButton;
    private View audioAction;
    private View emojiButton;
    private View sendButton;
    private View attachButton;

    /**
     * Recording indicator, scaled in and out with the overlay; its child index also fixes where
     * the overlay is inserted.
     */
    private View audioButtonActive;

    // recording overlay, inflated on the first touch of the audio button
    private View audioView;
    /**
     * Found inside audioView, so it stays null until the first touch on the audio button.
     */
    private ChronometerEx chronometer;

    /**
     * Both subscriptions are created in observeText during attachView and disposed only in
     * release.
     */
    private Disposable textSubscription;
    private Disposable typingSubscription;

    @Override
    public void attachView(Context context, ViewGroup parent) {
        // bindViews must run before observeText: the text observable emits its current value at
        // once, and setButtonsForText then reads every bound button.
        super.attachView(context, parent);
        bindViews(parent);
        observeText();
    }

    @Override
    public void activate() {
        layout.setVisibility(View.VISIBLE);
        // Setting the same text again fires a text change, so the button state is worked out again
        // on each activation.
        refreshText();
    }

    /**
     * setText moves the cursor, so the old selection start is saved and restored; with the cursor
     * at 3 in "hello", it is still at 3 afterwards.
     */
    private void refreshText() {
        int position = editField.getSelectionStart();
        editField.setText(editField.getText().toString());
        editField.setSelection(position);
    }

    @Override
    public void deactivate() {
        layout.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        disposeSubscriptions();
    }

    @Override
    public String getDraft() {
        return StringUtil.trimNonBreakingSpaces(editField.getText().toString());
    }

    @Override
    public void setInputText(String text) {
        editField.setText(text);
    }

    @Override
    public void appendText(String text) {
        insertText(editField, text);
    }

    @Override
    public void clearText() {
        editField.backspace();
    }

    @Override
    public void onAttached() {
        // Cancels any recording still showing (send is false); if the overlay was never shown or
        // is already disabled, nothing happens.
        endRecording(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_attach_button:
                // The attach callback gets the button's screen position plus its size as {height,
                // width}, in that order.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                getListener().onAttachClicked(location, new int[] {v.getMeasuredHeight(), v.getMeasuredWidth()});
                break;
            case R.id.input_gfy_button:
                getListener().onGfyClicked();
                break;
            case R.id.input_edit_field:
                // The keyboard is only forced up when the field already has focus; the first tap's
                // focus change goes to the focus listener set in bindViews.
                if (v.hasFocus() && v.hasFocusable()) {
                    UiUtils.focusAndShowKeyboard(v);
                }
                break;
            case R.id.input_emoji_button:
                getListener().onEmojiClicked();
                break;
            case R.id.input_send_action:
                // Sends the raw field text, which is not trimmed the way getDraft is.
                getListener().onSendClicked(editField.getText().toString());
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only audioAction uses this listener. Returning true on ACTION_DOWN keeps the rest of the
        // gesture coming to this view; any other action returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showRecordingView();
                return true;
            case MotionEvent.ACTION_MOVE:
                handleRecordMove(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endRecording(true);
                return true;
        }
        return false;
    }

    private void showRecordingView() {
        if (audioView == null) {
            // Inflated once and reused on later presses.
            audioView = LayoutInflater.from(audioButtonActive.getContext()).inflate(R.layout.fragment_room_input_audio, layout, false);
            chronometer = (ChronometerEx) audioView.findViewById(R.id.input_record_time);
            // Inserting at the indicator's index puts the overlay before it in child order, so the
            // overlay is drawn under the indicator.
            layout.addView(audioView, layout.indexOfChild(audioButtonActive), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // anchor the new view to the bottom of the layout with zero margin
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.connect(audioView.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM);
            constraintSet.applyTo(layout);
        }

        // The enabled flag means a recording is in progress; handleRecordMove and endRecording
        // check it before acting.
        audioView.setEnabled(true);
        chronometer.start();

        // Half the audio button size is passed as the indicator's last two create arguments; the
        // overlay gets zeros there.
        int offset = audioButtonActive.getResources().getDimensionPixelOffset(R.dimen.chat_input_audio_button) / 2;
        ScaleVisibilityItem audio = ScaleVisibilityItem.create(audioView.getId(), View.VISIBLE, 1, 0, 0);
        ScaleVisibilityItem active = ScaleVisibilityItem.create(audioButtonActive.getId(), View.VISIBLE, 1, offset, offset);

        // While recording, the bar gets a fixed content height; endRecording sets it back to
        // WRAP_CONTENT.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                layout.getResources().getDimensionPixelOffset(R.dimen.chat_input_content_height));
        layout.setLayoutParams(params);

        animator.applyItems(Lists.newArrayList(audio, active), true);
        getListener().onRecordStart();
    }

    /**
     * getX is relative to the touched audio button. Positive values are clamped to 0, so only a
     * leftward drag moves the views. Example: with a width of 900 the limit is 300, so x = -350
     * cancels the recording. Once the overlay is disabled, later moves do nothing.
     */
    private void handleRecordMove(MotionEvent event) {
        if (audioView != null && audioView.isEnabled()) {
            float move = event.getX();
            if (move > 0) {
                move = 0;
            }
            // swiping left past a third of the width cancels the recording
            if (Math.abs(move) > layout.getWidth() / 3) {
                endRecording(false);
            }
            audioView.setTranslationX(move);
            audioButtonActive.setTranslationX(move);
        }
    }

    /**
     * The enabled check means this runs once per recording, so an ACTION_UP after a slide cancel
     * does not also report finish.
     */
    private void endRecording(boolean send) {
        if (audioView != null && audioView.isEnabled()) {
            chronometer.stop();
            audioView.setEnabled(false);

            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);

            animator.applyItems(Lists.newArrayList(ScaleVisibilityItem.forView(audioView, false),
                    ScaleVisibilityItem.forView(audioButtonActive, false)), true);

            if (send) {
                getListener().onRecordFinish();
            } else {
                getListener().onRecordCancel();
            }
        }
    }

    private void bindViews(View parent) {
        layout = (ConstraintLayout) parent.findViewById(R.id.main_input_main);
        animator = new ConstraintAnimator(layout);

        sendButton = parent.findViewById(R.id.input_send_action);
        sendButton.setOnClickListener(this);
        // setSelected(true) marks a button as managed by setButtonsForText; audioButtonActive is
        // not marked and is left alone there.
        sendButton.setSelected(true);

        audioAction = parent.findViewById(R.id.input_audio_action);
        audioAction.setOnTouchListener(this);
        audioAction.setSelected(true);

        emojiButton = parent.findViewById(R.id.input_emoji_button);
        emojiButton.setOnClickListener(this);
        emojiButton.setSelected(true);

        gfyButton = parent.findViewById(R.id.input_gfy_button);
        gfyButton.setOnClickListener(this);
        gfyButton.setSelected(true);
        updateGfyVisibility();

        audioButtonActive = parent.findViewById(R.id.input_audio_button_active);

        editField = (ExEditText) parent.findViewById(R.id.input_edit_field);
        // Focus changes go straight to the listener.
        editField.setOnFocusChangeListener((v, hasFocus) -> getListener().onInputFocusChanged(hasFocus));
        editField.setOnClickListener(this);

        attachButton = parent.findViewById(R.id.input_attach_button);
        attachButton.setOnClickListener(this);
        attachButton.setSelected(true);
    }

    /**
     * Hides the gfy button when neither the system flag nor the preference is on;
     * setButtonsForText checks the same condition, so it stays hidden.
     */
    private void updateGfyVisibility() {
        if (!(ElvavoDatabase$System.zalnomexEnabled.getBoolean() || PrefStore.isGfyEnabled())) {
            gfyButton.setVisibility(View.GONE);
        }
    }

    private void observeText() {
        InitialValueObservable<CharSequence> text = RxTextView.textChanges(editField);

        textSubscription = text.subscribe(s -> {
            Log.debug("Change Button State Rx!");
            // After trimNonBreakingSpaces, a field holding only those characters counts as empty,
            // so send stays hidden.
            setButtonsForText(!TextUtils.isEmpty(StringUtil.trimNonBreakingSpaces(s.toString())));
        });

        // Only non-empty text is reported. throttleFirst passes the first change and drops the
        // rest until the window ends. With 5 seconds and changes at 0, 1, 3 and 6 s, typing is
        // reported at 0 and 6.
        int seconds = editField.getResources().getInteger(R.integer.conf_typing_state_sending_sec);
        typingSubscription = text
                .filter(charSequence -> charSequence.length() > 0)
                .throttleFirst(seconds, TimeUnit.SECONDS)
                .subscribe(s -> {
                    Log.debug("Sending Typing state from Rx!");
                    getListener().onTyping(s.toString());
                });
    }

    private void disposeSubscriptions() {
        textSubscription.dispose();
        typingSubscription.dispose();
    }

    /**
     * With text, audio, attach and gfy scale out and send scales in to 1; with no text it is the
     * reverse. Everything goes to one animator call.
     */
    private void setButtonsForText(boolean hasText) {
        List<ScaleVisibilityItem> visible = Lists.newArrayList();

        if (audioAction.isSelected()) {
            visible.add(ScaleVisibilityItem.forView(audioAction, !hasText));
        }
        if (attachButton.isSelected()) {
            visible.add(ScaleVisibilityItem.forView(attachButton, !hasText));
        }
        if (sendButton.isSelected()) {
            visible.add(ScaleVisibilityItem.create(sendButton.getId(),
                    hasText ? View.VISIBLE : View.GONE, hasText ? 1 : 0,
                    sendButton.getMinimumHeight() / 2, sendButton.getMinimumWidth() / 2));
        }
        if (gfyButton.isSelected() && (ElvavoDatabase$System.zalnomexEnabled.getBoolean() || PrefStore.isGfyEnabled())) {
            visible.add(ScaleVisibilityItem.forView(gfyButton, !hasText));
        }

        animator.applyItems(visible, true);
    }
}
