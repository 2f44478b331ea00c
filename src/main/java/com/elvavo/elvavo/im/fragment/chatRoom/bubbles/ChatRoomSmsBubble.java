/*
 * Renders an outgoing SMS message with its send status, part counts and cost. bindMessage sets a
 * fixed right-side background. A background task then loads or creates the database SMS record for
 * the message id and posts it back to the main thread. updateSmsStatus picks a display by message
 * status: a spinner while the server is still delivering, a sent/not-sent summary with cost once
 * the client has received the result, and an error-based text otherwise. Long clicks on the body
 * are forwarded to the whole bubble view.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.DBSmsMessage;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$SmsMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.RateTableManager;
import com.welvetra.wispiapp.R;

public class ChatRoomSmsBubble extends ChatRoomBubble {

    private final static String logTag = "ChatRoomSmsBubble";

    /**
     * Both entries are the same right-side layout, so both positions render alike.
     */
    protected final static int[] layoutIds = {
            R.layout.chat_room_bubble_sms_text_right,
            R.layout.chat_room_bubble_sms_text_right,
    };


    /**
     * Kept as a field so the long-click forwarder can reach it.
     */
    final View messageDisplay;
    private final ImageView statusIcon;
    private final ProgressBar sendProgress;
    private final TextView costText;

    ChatRoomSmsBubble(View view, Context context) {
        super(view, context);

        messageDisplay = view.findViewById(R.id.msg_display);

        bodyText = (TextView) view.findViewById(R.id.msg_body);
        statusIcon = (ImageView) view.findViewById(R.id.send_sms_status_imageview);
        sendProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        costText = (TextView) view.findViewById(R.id.sms_cost_msg);

        bodyText.setOnClickListener(this);
        // Long clicks on the body are handed to the message display instead of this bubble.
        bodyText.setOnLongClickListener(new BodyLongClickForwarder(this));
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        messageDisplay.setBackgroundResource(R.drawable.talking_bubble_right_same);
        // Status views are filled in only after the asynchronous lookup below posts back.
        getOutgoingViewType(message);
    }


    private void getOutgoingViewType(RoomStateMessage message) {
        ElvavoServiceExecutor.submit(() -> {
            // Each lookup uses its own ManagedObjectContext on the executor thread.
            ManagedObjectContext moc = new ManagedObjectContext();
            DBSmsMessage smsMessage = ManagedObjectFactory$SmsMessage.findOrCreateSmsMessage(message.messageId, true, moc);

            ElvavoServiceExecutor.postToMainThread(() -> {
                // Compares by reference with the message captured at bind time; if the holder was
                // rebound meanwhile, the stale result is dropped.
                if (ChatRoomSmsBubble.this.message == message) {
                    updateSmsStatus(message.status, smsMessage);
                }
            });
        });
    }


    private void updateSmsStatus(IM800Message.MessageStatus messageStatus, DBSmsMessage smsMessage) {

        String sendStatusMessage;
        String costMessage = "";

        // The not-sent icon is the default; only the fully sent case under
        // OUTGOING_CLIENT_RECEIVED replaces it.
        int messageStatusImageResID = R.drawable.bubble_maaiisms_notsent;

        switch (messageStatus) {
            // The outcome is not known yet for these statuses, so the spinner shows, the cost text
            // is hidden and the icon is removed.
            case OUTGOING_SERVER_RECEIVED:
            case OUTGOING_DELIVERING:
            case OUTGOING_DELIVERED:
                costText.setVisibility(View.INVISIBLE);
                sendProgress.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                break;
            case OUTGOING_CLIENT_RECEIVED:

                int sentSms = smsMessage.getSmsSuccessCount();
                int totalSms = smsMessage.getSmsCount();

                // Zero sent parts is logged but still rendered, so it shows the multiple-sent text
                // with 0.
                if (sentSms == 0) {
                    Log.wtf(logTag, "Shouldn't be here!!! Please check the code!");
                }

                if (sentSms == 1) {
                    sendStatusMessage = ApplicationClass.getInstance().getString(R.string.SMS_SENT_ONE);
                } else {
                    sendStatusMessage = String.format(ApplicationClass.getInstance().getString(R.string.SMS_SENT_MULTIPLE), sentSms);
                }
                sendStatusMessage += " ";
                costText.setVisibility(View.VISIBLE);
                sendProgress.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);

                //If 100% sent
                if (sentSms == totalSms) {
                    messageStatusImageResID = R.drawable.bubble_maaiisms_sent;
                } else {
                    // For example, with 3 parts and 2 sent, notSentSms is 1, so the singular
                    // not-sent text is appended and the icon stays not-sent.
                    int notSentSms = totalSms - sentSms;
                    if (notSentSms == 1) {
                        sendStatusMessage += ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_ONE);
                    } else {
                        sendStatusMessage += String.format(ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_MULTIPLE), notSentSms);
                    }
                    sendStatusMessage += " ";
                }
                statusIcon.setImageResource(messageStatusImageResID);

                // The first formatted amount is always shown; a second one, when present, is shown
                // on its own line as an approximation.
                String[] textCost = RateTableManager.formatAmounts((float) smsMessage.getSmsCost());
                costMessage = sendStatusMessage + "\n" + textCost[0];
                if (textCost.length >= 2) {
                    costMessage = costMessage + "\n" + RateTableManager.toApproximate(textCost[1]);
                }
                costText.setText(costMessage);
                break;

            default:
                // These counts are used only by the PartiallyFailed case.
                int sentCount = smsMessage.getSmsSuccessCount();
                int totalCount = smsMessage.getSmsCount();

                costText.setVisibility(View.VISIBLE);
                sendProgress.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);

                // The text depends on the recorded error, while the icon stays the not-sent
                // drawable in every case here.
                switch (smsMessage.getSmsError()) {
                    case NotEnoughMoney:
                        sendStatusMessage = ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_NO_CREDIT);
                        break;
                    case PartiallyFailed:
                        if (sentCount == 1) {
                            sendStatusMessage = ApplicationClass.getInstance().getString(R.string.SMS_SENT_ONE);
                        } else {
                            sendStatusMessage = String.format(ApplicationClass.getInstance().getString(R.string.SMS_SENT_MULTIPLE), sentCount);
                        }
                        sendStatusMessage += " ";

                        int notSent = totalCount - sentCount;

                        if (notSent == 1) {
                            sendStatusMessage += ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_ONE);
                        } else {
                            sendStatusMessage += String.format(ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_MULTIPLE), notSent);
                        }
                        sendStatusMessage += " ";

                        String[] prices = RateTableManager.formatAmounts((float) smsMessage.getSmsCost());
                        // Unlike the client-received branch, the cost lines are appended to
                        // sendStatusMessage itself, which is what costText shows.
                        sendStatusMessage = sendStatusMessage + "\n" + prices[0];
                        if (prices.length >= 2) {
                            sendStatusMessage = sendStatusMessage + "\n" + RateTableManager.toApproximate(prices[1]);
                        }
                        break;
                    case NotYetResponse:
                        // There is no response yet, so the bubble reverts to the spinner and empty
                        // text.
                        costText.setVisibility(View.INVISIBLE);
                        sendProgress.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.GONE);
                        sendStatusMessage = "";
                        break;
                    case NoError:
                        // There is no break here: after logging, NoError falls through to the
                        // generic not-sent text.
                        Log.error(logTag, "SMS failed to send");
                    default:
                        sendStatusMessage = ApplicationClass.getInstance().getString(R.string.SMS_NOTSENT_OTHER_ERROR);
                }
                costText.setText(sendStatusMessage);
                statusIcon.setImageResource(messageStatusImageResID);
        }
    }

    static class BodyLongClickForwarder implements View.OnLongClickListener {
    	final ChatRoomSmsBubble bubble;

    	BodyLongClickForwarder(ChatRoomSmsBubble bubble) {
    		this.bubble = bubble;
    	}

    	@Override
    	public boolean onLongClick(View v) {
    		// Returns the display's long-click result, which tells the framework whether the event
    		// was consumed.
    		return bubble.messageDisplay.performLongClick();
    	}
    }
}
