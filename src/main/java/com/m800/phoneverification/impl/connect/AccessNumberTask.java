/*
 * Fetches an access number over HTTP and reports the outcome to the handler. A body that parses as
 * an AccessNumberResponse goes to onAccessNumber, and other bodies end in onBody. A failed request
 * is retried on a one-shot Timer whose delay grows with the connector's accessNumberAttempts
 * counter, which getAccessNumber resets to zero before the first request. RetryAccessNumberTask
 * restarts this same task object.
 */
package com.m800.phoneverification.impl.connect;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.impl.CommonLog;
import com.m800.phoneverification.impl.responseblock.AccessNumberResponse;

import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLException;

class AccessNumberTask extends HttpRequestTask {

    /**
     * Connector that owns the accessNumberAttempts counter; the counter lives there so its value
     * carries across restarts of this task.
     */
    final VerificationConnector manager;

    AccessNumberTask(VerificationConnector manager, String url, String content, ResponseHandler handler) {
        super(url, content, handler);
        this.manager = manager;
    }

    @Override
    void onSuccess(String jsonString) {
        AccessNumberResponse block;

        try {
            Gson gson = new Gson();
            block = gson.fromJson(jsonString, AccessNumberResponse.class);
            listener.onAccessNumber(block);

        } catch (JsonSyntaxException e) {
            // Only a JsonSyntaxException falls back to the raw body; other exceptions, including
            // ones thrown by onAccessNumber, leave this method.
            CommonLog.errorWithThrowable(VerificationConnector.TAG, "Cannot parse to AccessNumberBlock: ", e);
            listener.onBody(jsonString);
        }
    }

    @Override
    void onUnexpectedResponse(String body) {
        CommonLog.error(VerificationConnector.TAG, "getAccessNumber resultAbnormal");
        listener.onBody(body);
    }

    @Override
    void onError(String error) {
        // The counter rises before the check, so counts 1, 2 and 3 retry after 2000, 4000 and 6000
        // ms. A failure with count 4 reports ConnectionError, which caps the requests at four.
        manager.accessNumberAttempts++;
        CommonLog.error(VerificationConnector.TAG, "getAccessNumber taskFailed");

        if (manager.accessNumberAttempts <= 3) {
            //retry
            final RetryAccessNumberTask resendMOCall = new RetryAccessNumberTask(this);
            final Timer mTimer = new Timer("DelayAccessNumberTimer");
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        resendMOCall.run();
                    } finally {
                        // Cancelling in finally lets the Timer's thread end after its single run,
                        // even if the retry throws.
                        mTimer.cancel();
                    }
                }
            }, (manager.accessNumberAttempts * 2000));
        } else {
            //retry number is up
            CommonLog.debug(VerificationConnector.TAG, "AccessNumber hits the max attempt" + manager.accessNumberAttempts);
            listener.onBody(M800VerificationError.ConnectionError.name() + " (attempts:" + manager.accessNumberAttempts + ")");
        }

    }

    @Override
    void onSslError(SSLException e) {
        // SSL failures take the same path and the same retry budget as ordinary failures.
        onError(e.getMessage());
    }

}
