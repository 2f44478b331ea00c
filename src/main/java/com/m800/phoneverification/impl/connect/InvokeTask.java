/*
 * Sends a verification invoke to a caller-supplied base URL and reports an InvokeResponse through
 * onInvoke. Parse or listener failures and unexpected responses pass the raw body to onBody, while
 * connection failures go to onFailure. No retry happens here; the abort and cancel flags select a
 * timeout or manual-abort error.
 */
package com.m800.phoneverification.impl.connect;

import com.google.gson.Gson;
import com.m800.phoneverification.api.M800FlowMode;
import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.impl.CommonLog;
import com.m800.phoneverification.impl.responseblock.InvokeResponse;

import javax.net.ssl.SSLException;

import org.apache.http.entity.StringEntity;

class InvokeTask extends HttpRequestTask {

    final VerificationConnector manager;
    final String requestId;
    /**
     * Decides how an SSL error is treated and also appears in log lines.
     */
    final M800FlowMode flowMode;

    InvokeTask(VerificationConnector manager, String url, StringEntity postMessage,
               String nonce, String jsonString, String contentMD5, String formattedDate,
               ResponseHandler handler, M800FlowMode flow, String requestId) {
        super(url, postMessage, nonce, jsonString, contentMD5, formattedDate, handler);

        this.manager = manager;
        this.flowMode = flow;
        this.requestId = requestId;
    }

    @Override
    void onSuccess(String jsonString) {
        CommonLog.debug(VerificationConnector.TAG, String.format("Succeed invokeVerification  %s  : %s", flowMode, requestId));
        InvokeResponse block;
        try {

            final Gson gson = new Gson();
            block = gson.fromJson(jsonString, InvokeResponse.class);
            listener.onInvoke(block);

        } catch (Exception e) {
            CommonLog.error(VerificationConnector.TAG, String.format("Fail to cast InvokeResponseBlock: %s", e));
            onUnexpectedResponse(jsonString);
        }
    }

    @Override
    void onUnexpectedResponse(String body) {
        CommonLog.error(VerificationConnector.TAG, "Abnormal invokeVerification:" + requestId);
        listener.onBody(body);
    }

    @Override
    void onError(String error) {
        CommonLog.error(VerificationConnector.TAG, "taskFailed invokeVerification: " + requestId);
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
        } else {
            // Unlike the core tasks, a plain failure goes to onFailure: the error name and the
            // message separated by a newline.
            listener.onFailure(M800VerificationError.ConnectionError.name() + "\n" + error);
        }
    }

    @Override
    void onSslError(SSLException e) {
        CommonLog.error(VerificationConnector.TAG, "invoke get SSLException");
        // In the MobileTerminated flow an SSL error is reported as an invoke with a null response,
        // so onInvoke must accept null. Other flows treat the SSL error as an ordinary failure.
        if (flowMode == M800FlowMode.MobileTerminated) {
            listener.onInvoke((InvokeResponse) null);
        } else {
            onError(e.getMessage());
        }
    }

}
