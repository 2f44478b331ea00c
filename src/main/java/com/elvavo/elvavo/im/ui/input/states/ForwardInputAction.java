/*
 * Drives the forward mode. On top of the shared header, it reshapes the main input row and fills
 * the header subtitle from the messages being forwarded. activate runs the header animation,
 * deselects and hides the audio, attach and gfy buttons, shows the send action and sets the
 * forward icon. deactivate hides the header and marks the buttons selected again. On request it
 * also shows balance and rate figures and a message counter in the main row. Views are bound once
 * through bindViews, which HeaderInputAction.attachView calls and this class extends.
 */
package com.elvavo.elvavo.im.ui.input.states;

import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.animator.ConstraintAnimator;
import com.elvavo.elvavo.animator.item.ScaleVisibilityItem;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.welvetra.wispiapp.R;

import java.util.List;

public class ForwardInputAction extends HeaderInputAction {
    private ConstraintAnimator animator;
    /**
     * Bound to the same field id as the private field in HeaderInputAction; setInputText writes
     * through this copy.
     */
    private ExEditText inputField;
    private View sendAction;
    private List<View> actionViews;

    // Message info
    private ImageView balanceIcon;
    private View infoDivider;
    private TextView balanceText;
    private TextView balanceCurrency;
    private TextView rateCostText;
    private TextView rateCostCurrency;
    private TextView messageCount;

    @Override
    public void activate() {
        super.activate();

        // The null checks cover buttons missing from the inflated layout.
        for (View actionView: actionViews)
            if (actionView != null)
                actionView.setSelected(false);

        List<ScaleVisibilityItem> items = buildVisibilityItems(false, actionViews.toArray(new View[actionViews.size()]));
        // sendAction is also in actionViews, so it gets a hidden item first and then this visible
        // one, added last.
        items.add(ScaleVisibilityItem.forView(sendAction, true));

        animator.applyItems(items, false);

        // The drawable is set at once, while the header animation posted by super.activate runs
        // later.
        headerIcon.setImageDrawable(ContextCompat.getDrawable(headerIcon.getContext(), R.drawable.ic_chat_forward));
    }

    @Override
    public void deactivate() {
        super.deactivate();

        for (View actionView: actionViews)
            if (actionView != null)
                actionView.setSelected(true);
    }

    @Override
    public void showMessages(List<RoomStateMessage> messages) {
        // super checks that the list is not empty and fills the title and thumbnail from the first
        // message.
        super.showMessages(messages);

        RoomStateMessage message = messages.get(0);
        int messageCount = messages.size();

        // For a file message with media, the file name is used as the content; otherwise the raw
        // content is used.
        String content = message.contentType == IM800Message.MessageContentType.file &&
                message.hasMediaContent() ?
                message.getMediaInfo().fileName :
                message.content;

        // More than one message shows a count summary: 3 messages fill the summary string with 3.
        // A single message shows a reply title built from its type and content.
        String text = messageCount > 1 ?
                subtitleText.getResources().getString(R.string.notification_new_messages_summary, messageCount) :
                ChatRoomUtil.getReplyTitle(subtitleText.getContext(), message.contentType, content);

        subtitleText.setText(text);
    }

    @Override
    void bindViews(View group) {
        // Header views are bound first; this override runs inside HeaderInputAction.attachView.
        super.bindViews(group);
        
        sendAction = group.findViewById(R.id.input_send_action);

        ConstraintLayout header = (ConstraintLayout) group.findViewById(R.id.main_input_main);
        animator = new ConstraintAnimator(header);

        inputField = (ExEditText) group.findViewById(R.id.input_edit_field);

        balanceIcon = (ImageView) group.findViewById(R.id.input_balance_icon);
        infoDivider = group.findViewById(R.id.input_info_divider);
        
        balanceText = (TextView) group.findViewById(R.id.input_balance_text);
        balanceCurrency = (TextView) group.findViewById(R.id.input_balance_text_currency);
        rateCostText = (TextView) group.findViewById(R.id.input_rate_cost_text);
        rateCostCurrency = (TextView) group.findViewById(R.id.input_rate_cost_text_currency);
        messageCount = (TextView) group.findViewById(R.id.input_message_count);


        actionViews = Lists.newArrayList(
                group.findViewById(R.id.input_audio_action),
                group.findViewById(R.id.input_attach_button),
                group.findViewById(R.id.input_gfy_button));

        // sendAction is appended after the list is built, so activate and deactivate also toggle
        // its selected state.
        actionViews.add(sendAction);
    }

    @Override
    public void setInputText(String inputText) {
        inputField.setText(inputText);
    }

    @Override
    public void setBalanceInfo(String balance, String demin, String rate, String cost) {
        balanceText.setText(balance);
        balanceCurrency.setText(demin);
        rateCostText.setText(rate);
        rateCostCurrency.setText(cost);
    }

    @Override
    public void setMessageCount(int count) {
        // A count of zero or less leaves the previous text in place; a count of 4 fills
        // SMS_COUNTER with 4 and lowercases the result.
        if (count > 0)
            messageCount.setText(String.format(messageCount.getResources().getString(R.string.SMS_COUNTER), count).toLowerCase());
    }

    @Override
    public void showBalanceInfo() {
        // The six balance views are shown together; buildVisibilityItems drops any that are null.
        List<ScaleVisibilityItem> items = buildVisibilityItems(true,
                balanceText, balanceCurrency, infoDivider, rateCostText, rateCostCurrency, balanceIcon);
        animator.applyItems(items, true);
    }

    @Override
    public boolean isBalanceVisible() {
        // Visibility is judged by the rate/cost text alone, standing for the whole group that
        // showBalanceInfo shows.
        return rateCostText.getVisibility() == View.VISIBLE;
    }
}
