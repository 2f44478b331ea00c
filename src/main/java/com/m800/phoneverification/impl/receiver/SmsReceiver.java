/*
 * Rebuilds the text of an incoming SMS from the PDUs in the SMS_RECEIVED broadcast and hands the
 * joined body to CallStateReceiver.onSmsReceived, which passes it on only while SMS listening is
 * on. Other actions, and broadcasts without extras, are ignored. Any failure while decoding is
 * logged and the message is dropped.
 */
package com.m800.phoneverification.impl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.m800.phoneverification.impl.CommonLog;

/**
 * Receiver for incoming SMS broadcasts.
 */
public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = "MTMO " + SmsReceiver.class.getSimpleName();
    private CallStateReceiver callStateReceiver;

    public SmsReceiver(CallStateReceiver callStateReceiver) {
        this.callStateReceiver = callStateReceiver;
    }

    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 19) {
        }

        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            if(bundle!=null) {
                try {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if(pdus!=null) {
                        SmsMessage[] messages = new SmsMessage[pdus.length];
                        StringBuilder body = new StringBuilder();
                        // A long SMS arrives as several PDUs. Their bodies are appended in array
                        // order with no separator, and parts with a null body are skipped.
                        for(int i=0; i<messages.length; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            String sender = messages[i].getOriginatingAddress();
                            String part = messages[i].getMessageBody();
                            if (part != null) {
                                body.append(part);
                            }

                            // The body may carry a verification code, so only the sender is logged
                            CommonLog.debug(TAG, String.format("Received sms from %s ", sender));

                        }
                        // Called once per broadcast. With an empty pdus array, this passes an
                        // empty string.
                        callStateReceiver.onSmsReceived(body.toString());
                    }
                    else {
                        CommonLog.error(TAG, "Cannot get content from SMS");
                    }
                }
                catch (Exception ex) {
                    // Catches failures such as a pdus entry that is not a byte array, so the
                    // broadcast ends without a callback.
                    CommonLog.errorWithThrowable(TAG, "Cannot get content from SMS", ex);
                }
            }
        }
    }
}
