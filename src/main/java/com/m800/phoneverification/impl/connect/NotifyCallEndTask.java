/*
 * Sends the call-out and call-end notifications that the connector builds, and reports each parsed
 * NotifyResponse through onNotifyFailure. A failure not caused by abort or cancel is retried on a
 * one-shot Timer. The delay grows with the connector's notifyAttempts counter, which notifyCallOut
 * and notifyCallEnds reset to zero, and RetryNotifyCallEndTask restarts this same task object.
 * Bodies that are unparsable or unexpected go to onBody.
 */
package com.m800.phoneverification.impl.connect;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.impl.CommonLog;
import com.m800.phoneverification.impl.responseblock.NotifyResponse;

import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLException;

import org.apache.http.entity.StringEntity;

class NotifyCallEndTask extends HttpRequestTask {

    final VerificationConnector manager;

    NotifyCallEndTask(VerificationConnector manager, String url, StringEntity postMessage,
                      String nonce, String jsonString, String contentMD5, String formattedDate,
                      ResponseHandler handler) {
        super(url, postMessage, nonce, jsonString, contentMD5, formattedDate, handler);
        this.manager = manager;
    }

    @Override
    void onSuccess(String jsonString) {
        NotifyResponse block;
        try {
            Gson gson = new Gson();
            block = gson.fromJson(jsonString, NotifyResponse.class);
            // Every body that parses goes to onNotifyFailure, whatever its content.
            listener.onNotifyFailure(block);
        } catch (JsonSyntaxException e) {
            CommonLog.errorWithThrowable(VerificationConnector.TAG, "Fail to cast NotifyResponseBlock: ", e);
            // A JSON syntax error is routed through onUnexpectedResponse, so it is logged as
            // abnormal and the raw body reaches onBody.
            onUnexpectedResponse(jsonString);
        }
    }

    @Override
    void onUnexpectedResponse(String body) {
        CommonLog.error(VerificationConnector.TAG, "notifyCallEndTask  resultAbnormal");
        listener.onBody(body);
    }

    @Override
    void onError(String error) {
        // The counter rises on every failure, including aborted or cancelled ones, before any flag
        // is checked.
        manager.notifyAttempts++;
        CommonLog.error(VerificationConnector.TAG, "notifyCallEndTask taskFailed");

        // aborted is checked before cancelled, and within aborted the retry flag picks
        // MTCallTimeout over VerificationTimeout.
        if (aborted) {
            if (retry) {
                listener.onError(M800VerificationError.MTCallTimeout);
            } else {
                listener.onError(M800VerificationError.VerificationTimeout);
            }
        } else if (cancelled) {
            listener.onError(M800VerificationError.VerificationAbortedManually);
        } else if (manager.notifyAttempts <= 3) {
            //retry
            final RetryNotifyCallEndTask retryTask = new RetryNotifyCallEndTask(this);
            // Counts 1, 2 and 3 retry after 2000, 4000 and 6000 ms. A plain failure at count 4
            // reports "ConnectionError (attempts:4)".
            final Timer mTimer = new Timer("DelayNotify2Timer");
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        retryTask.run();
                    } finally {
                        // Cancelling in finally lets the Timer thread end after its one run, even
                        // if the restart throws.
                        mTimer.cancel();
                    }
                }
            }, (manager.notifyAttempts * 2000));
        } else {
            //retry number is up
            CommonLog.debug(VerificationConnector.TAG, "notifyCallEndTask hits the max attempt" + manager.notifyAttempts);
            listener.onBody(M800VerificationError.ConnectionError.name() + " (attempts:" + manager.notifyAttempts + ")");
        }
    }

    @Override
    void onSslError(SSLException e) {
        // SSL errors share the same retry budget.
        onError(e.getMessage());
    }

}
