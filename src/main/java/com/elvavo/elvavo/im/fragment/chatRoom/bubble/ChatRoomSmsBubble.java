/*
 * Shows an outgoing SMS message bubble whose footer reports sending progress, how many parts were
 * sent or failed, the cost, or an error. onBind picks the bubble shape from the group boundary. It
 * then drives three views by delivery status: a progress bar while sending, or a status icon and
 * cost text once the SMS record is available. Long presses on the text are forwarded to the bubble
 * view, and the text is disabled while an options dialog is open.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m800.sdk.IM800Message.MessageContentType;
import com.elvavo.Log;
import com.elvavo.database.DBSmsMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.utils.RateTableManager;
import com.welvetra.wispiapp.R;

import java.util.List;

public class ChatRoomSmsBubble extends ChatRoomBubble {

    private static final String TAG = ChatRoomSmsBubble.class.getSimpleName();

    /**
     * Both entries name the same right-side layout, so the bubble looks the same at either index.
     */
    protected static final int layoutIds[] = {R.layout.chat_room_bubble_sms_text_right, R.layout.chat_room_bubble_sms_text_right};

    private final android.view.View bubbleView;
    private final ImageView statusImage;
    private final ProgressBar sendProgress;
    private final TextView costText;

    ChatRoomSmsBubble(final android.view.View view, MainActivity activity) {
        super(view, activity);
        // Looked up through getLongClickViewId, which returns the msg_display id.
        bubbleView = itemView.findViewById(getLongClickViewId());
        messageText = (TextView)itemView.findViewById(R.id.msg_body);
        statusImage = (ImageView) itemView.findViewById(R.id.send_sms_status_imageview);
        sendProgress = (ProgressBar)itemView.findViewById(R.id.progressBar);
        costText = (TextView)itemView.findViewById(R.id.sms_cost_msg);

        messageText.setOnClickListener(this);
        messageText.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                return bubbleView.performLongClick();
            }
        });
    }

    @Override
    protected Dialog createOptionsDialog() {
        // Disabled while the dialog is up and re-enabled by the dismiss listener, which is
        // attached only when a dialog is created.
        messageText.setEnabled(false);
        Dialog dialog = super.createOptionsDialog();
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    messageText.setEnabled(true);
                }
            });
        }
        return dialog;
    }

    @Override
    protected void onBind(final List<MessageHolder> holders) {

        // Chooses the continuation bubble within a group or the boundary bubble.
        int bubbleRes = !isGroupBoundary(holders) ?
                R.drawable.talking_bubble_right_same : R.drawable.talking_bubble_right;

        bubbleView.setBackgroundResource(bubbleRes);

        switch (message.getDeliveryStatus()) {
            case OUTGOING_DELIVERING:
            case OUTGOING_DELIVERED:
            case OUTGOING_SERVER_RECEIVED:
                // While the message is still in flight, INVISIBLE keeps the cost line's space as
                // the spinner shows.
                costText.setVisibility(android.view.View.INVISIBLE);
                sendProgress.setVisibility(android.view.View.VISIBLE);
                statusImage.setVisibility(android.view.View.GONE);
                break;

            case OUTGOING_CLIENT_RECEIVED: {
                DBSmsMessage dbSmsMessage = messageView.getSmsMessage();
                // Without the SMS record, nothing below runs and the footer keeps its previous
                // state.
                if (dbSmsMessage == null) {
                    Log.f(TAG, "dbSmsMessage = null!");
                    return;
                }

                int sentCount = dbSmsMessage.getSentCount();
                int totalCount = dbSmsMessage.getTotalCount();

                if (sentCount == 0) {
                    Log.f(TAG, "Shouldn't be here!!! Please check the code!");
                }

                // Example: 2 sent out of 3 gives the SMS_SENT_MULTIPLE text formatted with 2, a
                // space, the SMS_NOTSENT_ONE text for the 1 remaining part, and the not-sent icon.
                // When the sent count equals the total, only the sent text and the sent icon are
                // used.
                String costTextInfo = sentCount == 1 ? ApplicationClass.getInstance().getString(R.string.SMS_SENT_ONE) : String.format(ApplicationClass
                        .getInstance().getString(R.string.SMS_SENT_MULTIPLE), sentCount);
                costTextInfo += " ";

                int statusIconId = -1;

                if (sentCount == totalCount) {
                    statusIconId = R.drawable.bubble_maaiisms_sent;
                } else {
                    statusIconId = R.drawable.bubble_maaiisms_notsent;
                    costTextInfo += (totalCount - sentCount) == 1 ? ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_ONE)
                            : String.format(ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_MULTIPLE), (totalCount - sentCount));
                    costTextInfo += " ";
                }
                statusImage.setImageResource(statusIconId);

                String costTextString = costTextInfo + "\n";
                // The cost is cast to float and split into lines. The first line is always
                // appended, so at least one entry is required, and a second line, when present, is
                // formatted as a rate line.
                String[] arr = RateTableManager.getCostLines((float) dbSmsMessage.getCost());
                costTextString += arr[0];
                if (arr.length >= 2) {
                    String rateTableString = RateTableManager.formatCostLine(arr[1]);
                    costTextString += ("\n" + rateTableString);
                }
                costText.setVisibility(android.view.View.VISIBLE);
                costText.setText(costTextString);
                sendProgress.setVisibility(android.view.View.GONE);
                statusImage.setVisibility(android.view.View.VISIBLE);
                break;
            }


            default:
                // Every other status is treated as a failure. The error type picks the footer
                // text, and the not-sent icon is set after the switch in every case.
                DBSmsMessage dbSmsMessage = messageView.getSmsMessage();

                if (dbSmsMessage == null) {
                    Log.f(TAG, "dbSmsMessage = null!");
                    return;
                }

                int sentCount = dbSmsMessage.getSentCount();
                int totalCount = dbSmsMessage.getTotalCount();

                costText.setVisibility(android.view.View.VISIBLE);
                sendProgress.setVisibility(android.view.View.GONE);
                statusImage.setVisibility(android.view.View.VISIBLE);
                String messageError = null;
                switch (dbSmsMessage.getErrorType()) {


                    case NotEnoughMoney:
                        messageError = ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_NO_CREDIT);
                        break;

                    case PartiallyFailed:
                        String sentMessageError = null;

                        sentMessageError = sentCount == 1 ? ApplicationClass.getInstance().getString(R.string.SMS_SENT_ONE) : String.format(ApplicationClass
                                .getInstance().getString(R.string.SMS_SENT_MULTIPLE), sentCount);
                        sentMessageError += " ";

                        // The part counts are built the same way as in the client-received case
                        // and are followed by the cost lines.
                        int notSentCount = totalCount - sentCount;
                        String string = notSentCount == 1 ?
                                ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_ONE) : String.format(ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_MULTIPLE), notSentCount);
                        string += " ";
                        messageError = sentMessageError + string;
                        messageError += "\n";
                        String[] arr = RateTableManager.getCostLines((float) dbSmsMessage.getCost());
                        messageError += arr[0];
                        if (arr.length >= 2) {
                            String rateTableString = RateTableManager.formatCostLine(arr[1]);
                            messageError += ("\n" + rateTableString);
                        }
                        break;
                    case NotYetResponse:
                        // With no response yet, the footer goes back to the spinner with empty
                        // text, and the icon set after the switch stays hidden.
                        costText.setVisibility(android.view.View.INVISIBLE);
                        sendProgress.setVisibility(android.view.View.VISIBLE);
                        statusImage.setVisibility(android.view.View.GONE);
                        messageError = "";
                        break;
                    case NoError:
                        // NoError has no break, so after logging it falls through and also gets
                        // the generic error text.
                        Log.e(TAG, "SMS failed to send");
                    default:
                        messageError = ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_OTHER_ERROR);
                        break;
                }
                costText.setText(messageError);
                statusImage.setImageResource(R.drawable.bubble_maaiisms_notsent);
        }
    }

    @Override
    protected void updateUserIcon(List<MessageHolder> holders) {
        // The avatar update runs only for messages that have text or are of the unsupported type.
        if (message.getText() != null || message.getContentType() == MessageContentType.unsupport) {
            // Show user image
            super.updateUserIcon(holders);
        }
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.msg_display;
    }

}
