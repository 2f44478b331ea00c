/*
 * Sends the SMS or IVR verification invoke that the connector builds, and reports a
 * TwoFactorMethodInvocationResponse through onTwoFactorMethodInvocation. Parse or listener
 * failures and unexpected responses pass the raw body to onBody, and connection failures go to
 * onFailure. There is no retry: the abort and cancel flags pick a timeout or manual-abort error,
 * and SSL errors follow the same path as other failures.
 */
package com.m800.phoneverification.impl.connect;

import com.google.gson.Gson;
import com.m800.phoneverification.api.M800FlowMode;
import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.impl.CommonLog;
import com.m800.phoneverification.impl.responseblock.TwoFactorMethodInvocationResponse;

import javax.net.ssl.SSLException;

import org.apache.http.entity.StringEntity;

class TwoMethodInvokeTask extends HttpRequestTask {

    final VerificationConnector manager;
    final String requestId;
    /**
     * Holds SMS or IVR as chosen by the connector's entry points; here it only appears in the
     * success log.
     */
    final M800FlowMode flowMode;

    TwoMethodInvokeTask(VerificationConnector manager, String url, StringEntity postMessage,
                        String nonce, String jsonString, String contentMD5, String formattedDate,
                        ResponseHandler handler, M800FlowMode flow, String requestId) {
        super(url, postMessage, nonce, jsonString, contentMD5, formattedDate, handler);

        this.manager = manager;
        this.flowMode = flow;
        this.requestId = requestId;
    }

    @Override
    void onSuccess(String jsonString) {
        CommonLog.debug(VerificationConnector.TAG, String.format("Succeed invokeTwoMethodVerification  %s  : %s",
                flowMode, requestId));
        TwoFactorMethodInvocationResponse block;
        // Parse and listener exceptions are logged and the raw body is passed to the listener.
        try {

            final Gson gson = new Gson();
            block = gson.fromJson(jsonString, TwoFactorMethodInvocationResponse.class);
            listener.onTwoFactorMethodInvocation(block);

        } catch (Exception e) {
            CommonLog.error(VerificationConnector.TAG, String.format("Fail to cast TwoFactorMethodInvocationResponse: %s", e));
            // Unlike InvokeTask, the fallback goes straight to onBody without the
            // abnormal-response log line.
            listener.onBody(jsonString);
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
            // A plain failure goes to onFailure as the error name and the message separated by a
            // newline, e.g. "ConnectionError\nE".
            listener.onFailure(M800VerificationError.ConnectionError.name() + "\n" + error);
        }
    }

    @Override
    void onSslError(SSLException e) {
        onError(e.getMessage());
    }

}
