/*
 * Runs an input bar that also shows a balance, a per-message cost and a message counter, with a
 * send button only while the field has text. The text subscription starts in activate and is
 * disposed in deactivate and release, so each activation subscribes again. Each change is also
 * passed on through onTextChanged. showBalanceInfo animates the balance group in, and
 * isBalanceVisible reports its state.
 */
package com.elvavo.elvavo.im.ui.input.states;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.elvavo.elvavo.animator.ConstraintAnimator;
import com.elvavo.elvavo.animator.item.ScaleVisibilityItem;
import com.elvavo.elvavo.im.ui.input.IInputListener;
import com.welvetra.wispiapp.R;

import io.reactivex.disposables.Disposable;

public class RateInputAction extends EmptyInputAction implements View.OnClickListener {
    private ConstraintLayout layout;

    private EditText editField;

    private View sendButton;

    private View infoDivider;

    private ConstraintAnimator animator;

    private TextView rateCostText;
    private TextView rateCostCurrencyText;

    private TextView balanceText;
    private TextView balanceCurrencyText;
    private TextView messageCountText;

    private ImageView balanceIcon;

    private Disposable textSubscription;

    @Override
    public void attachView(Context context, ViewGroup parent) {
        super.attachView(context, parent);
        bindViews(parent);
    }

    @Override
    public void activate() {
        layout.setVisibility(View.VISIBLE);
        // Subscribing here emits the current text at once, so the send button fits the field as
        // soon as the bar is shown.
        observeText();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        layout.setVisibility(View.GONE);
        // Stops the send animation and onTextChanged calls while another input state is active.
        unsubscribe();
    }

    @Override
    public void release() {
        super.release();
        // unsubscribe checks for null because release can come before activate has ever
        // subscribed.
        unsubscribe();
    }

    @Override
    public void setInputText(String text) {
        editField.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_send_action) {
            getListener().onSendClicked(editField.getText().toString());
        }
    }

    @Override
    public void setBalanceInfo(String amount, String currency, String cost, String costCurrency) {
        balanceText.setText(amount);
        balanceCurrencyText.setText(currency);

        rateCostText.setText(cost);
        rateCostCurrencyText.setText(costCurrency);
    }


    @Override
    public void setMessageCount(int amount) {
        // A count of zero or below leaves the old counter text as it is. The formatted string is
        // lowercased before it is shown.
        if (amount > 0) {
            String message = String.format(messageCountText.getResources().getString(R.string.SMS_COUNTER), amount);
            messageCountText.setText(message.toLowerCase());
        }
    }

    @Override
    public void showBalanceInfo() {
        // Scales the balance, cost, divider and icon in together, with true passed as the
        // visibility.
        animator.applyItems(buildVisibilityItems(true,
                balanceText, balanceCurrencyText, infoDivider, rateCostText, rateCostCurrencyText, balanceIcon), true);
    }

    @Override
    public boolean isBalanceVisible() {
        // rateCostText is animated with the rest of the balance group, so its visibility stands
        // for the whole group.
        return rateCostText.getVisibility() == View.VISIBLE;
    }

    private void observeText() {
        InitialValueObservable<CharSequence> text = RxTextView.textChanges(editField);

        textSubscription = text.subscribe(s -> {
            // Any character counts as text here; unlike the main input, non-breaking spaces are
            // not trimmed.
            boolean hasText = s.length() > 0;
            if (sendButton.isSelected()) {
                animator.applyItem(ScaleVisibilityItem.create(sendButton.getId(),
                        (hasText ? View.VISIBLE : View.GONE), (hasText ? 1 : 0),
                        sendButton.getMinimumHeight() / 2, sendButton.getMinimumWidth() / 2), true);
            }
            // The listener is null-checked before the text is passed on.
            IInputListener listener = getListener();
            if (listener != null) {
                listener.onTextChanged(s.toString());
            }
        });

    }

    private void unsubscribe() {
        if (textSubscription != null) {
            textSubscription.dispose();
        }
    }

    private void bindViews(View parent) {
        layout = (ConstraintLayout) parent.findViewById(R.id.main_input_main);
        balanceText = (TextView) parent.findViewById(R.id.input_balance_text);
        balanceCurrencyText = (TextView) parent.findViewById(R.id.input_balance_text_currency);

        rateCostText = (TextView) parent.findViewById(R.id.input_rate_cost_text);
        rateCostCurrencyText = (TextView) parent.findViewById(R.id.input_rate_cost_text_currency);

        infoDivider = parent.findViewById(R.id.input_info_divider);
        messageCountText = (TextView) parent.findViewById(R.id.input_message_count);
        balanceIcon = (ImageView) parent.findViewById(R.id.input_balance_icon);

        editField = (EditText) parent.findViewById(R.id.input_edit_field);

        sendButton = parent.findViewById(R.id.input_send_action);
        sendButton.setOnClickListener(this);
        sendButton.setSelected(true);

        animator = new ConstraintAnimator((ConstraintLayout) parent.findViewById(R.id.main_input_main));
    }
}
