/*
 * Drives the edit mode of the chat input, working on views of the main input layout rather than a
 * layout of its own. activate clears the selected state of the send, audio, attach and gfy buttons
 * and hides them. It then shows the send tick and focuses the text field, with the keyboard up and
 * the cursor at the end. deactivate sets those buttons selected again and hides the tick and the
 * waiting indicator. Clicking the tick passes the field's text to the listener's onEditDone.
 */
package com.elvavo.elvavo.im.ui.input.states;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.Lists;
import com.elvavo.elvavo.animator.ConstraintAnimator;
import com.elvavo.elvavo.animator.item.ScaleVisibilityItem;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

import java.util.List;

public class EditInputAction extends EmptyInputAction implements View.OnClickListener {
    private ConstraintAnimator animator;
    private ExEditText inputField;
    private View sendTick;
    private View waitingSend;
    private List<View> actionViews;

    @Override
    public void attachView(Context context, ViewGroup group) {
        super.attachView(context, group);
        bindViews(group);
    }

    @Override
    public void activate() {
        // Buttons are deselected before the animator hides them; deactivate sets them selected
        // again.
        for (View actionView: actionViews)
            actionView.setSelected(false);

        List<ScaleVisibilityItem> items = buildVisibilityItems(false, actionViews.toArray(new View[actionViews.size()]));

        // The returned list is mutable, so the tick is appended as the only view to be shown.
        items.add(ScaleVisibilityItem.forView(sendTick, true));

        animator.applyItems(items, false);
        focusInput();
    }

    @Override
    public void deactivate() {
        for (View actionView: actionViews)
            actionView.setSelected(true);

        List<ScaleVisibilityItem> items = buildVisibilityItems(false,
                sendTick, waitingSend);

        animator.applyItems(items, false);
    }

    @Override
    public void appendText(String text) {
        insertText(inputField, text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_send_tick)
            getListener().onEditDone(inputField.getText().toString());
    }

    @Override
    public void setInputText(String inputText) {
        inputField.setText(inputText);
    }

    @Override
    public void clearText() {
        inputField.backspace();
    }

    private void bindViews(View group) {
        // The animator is built on the main layout's root, so that layout must already be inflated
        // into the group.
        ConstraintLayout header = (ConstraintLayout) group.findViewById(R.id.main_input_main);
        animator = new ConstraintAnimator(header);

        actionViews = Lists.newArrayList(
                group.findViewById(R.id.input_send_action),
                group.findViewById(R.id.input_audio_action),
                group.findViewById(R.id.input_attach_button),
                group.findViewById(R.id.input_gfy_button));

        waitingSend     = group.findViewById(R.id.input_waiting_send);
        sendTick        = group.findViewById(R.id.input_send_tick);
        sendTick.setOnClickListener(this);

        inputField = (ExEditText) group.findViewById(R.id.input_edit_field);
        // getListener is read on each focus change, so the listener current at that moment
        // receives it.
        inputField.setOnFocusChangeListener((v, hasFocus) -> getListener().onInputFocusChanged(hasFocus));
    }

    private void focusInput() {
        if (!UiUtils.isKeyboardVisible(inputField))
            UiUtils.showKeyboard(inputField.getContext(), inputField);

        String text = inputField.getText().toString();
        // The cursor goes to the end: text "hello" puts it at 5, and empty text puts it at 0.
        inputField.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
    }
}
