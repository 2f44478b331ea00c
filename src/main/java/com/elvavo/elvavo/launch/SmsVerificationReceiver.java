/*
 * Reads an incoming SMS, joins the bodies of its PDUs, and takes the first run of three digits as
 * a verification code. It sends the code to the app through LocalBroadcastManager as
 * "sms.code.received" with the "sms.code.value" extra, then aborts the broadcast.
 */
package com.elvavo.elvavo.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsVerificationReceiver extends BroadcastReceiver {
    /**
     * Matches any three consecutive digits, so for "Code 123456" the first find gives "123".
     */
    private static final Pattern codePattern = Pattern.compile("\\d{3}");

    @Override
    public void onReceive(Context context, Intent intent) {
        // Retrieve the sms message received
        Bundle bundle = intent.getExtras();
        // The parts of a multipart message are joined before matching.
        Object[] pdus = (Object[]) bundle.get("pdus");
        // Intents with no PDUs are ignored and nothing is broadcast.
        if (pdus == null || pdus.length == 0) {
            return;
        }
        StringBuilder messageBody = new StringBuilder();
        for (Object pdu : pdus) {
            String part = SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
            // Parts with a null body are skipped, so the other parts are still joined and matched.
            if (part != null) {
                messageBody.append(part);
            }
        }

        Matcher m = codePattern.matcher(messageBody);
        // When no three-digit run exists, nothing is sent and the SMS keeps propagating.
        if (m.find()) {
            String code = m.group();
            if (!TextUtils.isEmpty(code)) {
                Intent localIntent = new Intent("sms.code.received");
                localIntent.putExtra("sms.code.value", code);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

                // Cancel propagating this sms.
                abortBroadcast();
            }
        }
    }
}
