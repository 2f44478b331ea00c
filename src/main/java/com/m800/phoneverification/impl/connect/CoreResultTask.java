/*
 * Polls for the core verification result. A body that parses as a CoreResultResponse goes to
 * onCoreResult, and the raw body goes to onBody when parsing or the listener fails. A plain
 * failure restarts this same task and counts the retry in the connector's resultAttempts, which
 * getCoreVerificationResult resets to zero. The abort and cancel flags instead end the poll with a
 * specific error.
 */
package com.m800.phoneverification.impl.connect;

import com.google.gson.Gson;
import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.impl.CommonLog;
import com.m800.phoneverification.impl.responseblock.CoreResultResponse;

import javax.net.ssl.SSLException;

import org.apache.http.entity.StringEntity;

class CoreResultTask extends HttpRequestTask {

    final VerificationConnector manager;
    /**
     * Appears only in log lines, to tie messages to one request.
     */
    final String requestId;

    CoreResultTask(VerificationConnector manager, String url, StringEntity postMessage,
                   String nonce, String jsonString, String contentMD5, String formattedDate,
                   ResponseHandler handler, String requestId) {
        super(url, postMessage, nonce, jsonString, contentMD5, formattedDate, handler);

        this.manager = manager;
        this.requestId = requestId;
    }

    @Override
    void onSuccess(String jsonString) {
        CommonLog.debug(VerificationConnector.TAG, String.format("Succeed getCoreVerificationResult : %s", requestId));
        CoreResultResponse block;

        // Parse and listener exceptions are logged, and the raw response then goes to onBody.
        try {
            final Gson gson = new Gson();
            block = gson.fromJson(jsonString, CoreResultResponse.class);
            listener.onCoreResult(block);

        } catch (Exception e) {
            CommonLog.error(VerificationConnector.TAG, String.format("Fail to cast CoreInvokeResponseBlock: %s", e));
            listener.onBody(jsonString);
        }
    }

    @Override
    void onUnexpectedResponse(String response) {
        CommonLog.error(VerificationConnector.TAG, "Abnormal getCoreVerificationResult: " + requestId + " " + response);
        listener.onBody(response);
    }


    @Override
    void onError(String error) {
        CommonLog.error(VerificationConnector.TAG, "taskfailed getCoreVerificationResult: " + requestId);
        // aborted wins over cancelled; within aborted, the retry flag picks MTCallTimeout over
        // VerificationTimeout.
        if (aborted) {
            if (retry) {
                listener.onError(M800VerificationError.MTCallTimeout);
            } else {
                listener.onError(M800VerificationError.VerificationTimeout);
            }
        } else if (cancelled) {
            listener.onError(M800VerificationError.VerificationAbortedManually);
        } else if (manager.resultAttempts <= 3) {
            //retry once this failed run has ended and cancelled its own timer
            final Thread failedRun = Thread.currentThread();
            new Thread() {
                public void run() {
                    try {
                        // Waiting for the failing thread to finish means the increment below has
                        // already happened when the restart begins. If the join is interrupted,
                        // the restart goes ahead at once.
                        failedRun.join();
                    } catch (InterruptedException e) {
                        //retry anyway
                    }
                    // The retry reuses this object and its prepared request, with no extra delay
                    // beyond the wait for the failed run.
                    CoreResultTask.this.start(30000L);
                }
            }.start();
            manager.resultAttempts++;
        } else {
            // Retries are used up: the body is the error name and the failure message separated by
            // a newline.
            listener.onBody(M800VerificationError.ConnectionError.name() + "\n" + error);
        }
    }

    @Override
    void onSslError(SSLException e) {
        // SSL errors go through the same retry budget.
        onError(e.getMessage());
    }

}
