/*
 * Sends the core verification invoke and maps its outcome onto the handler. A body that parses as
 * a CoreInvokeResponse goes to onCoreInvoke; a parse failure, a listener failure or an unexpected
 * response hands the raw body to onBody. Failures are not retried. The inherited aborted, retry
 * and cancelled flags pick a specific error, and any other failure sends a ConnectionError text to
 * onBody.
 */
package com.m800.phoneverification.impl.connect;

import com.google.gson.Gson;
import com.m800.phoneverification.api.M800FlowMode;
import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.impl.CommonLog;
import com.m800.phoneverification.impl.responseblock.CoreInvokeResponse;

import javax.net.ssl.SSLException;

import org.apache.http.entity.StringEntity;

class CoreInvokeTask extends HttpRequestTask {

    final VerificationConnector manager;
    /**
     * requestId and flowMode appear only in log lines here, where they tie messages to one
     * verification request.
     */
    final String requestId;
    final M800FlowMode flowMode;

    CoreInvokeTask(VerificationConnector manager, String url, StringEntity postMessage,
                   String nonce, String jsonString, String contentMD5, String formattedDate,
                   ResponseHandler handler, M800FlowMode flow, String requestId) {
        super(url, postMessage, nonce, jsonString, contentMD5, formattedDate, handler);

        this.manager = manager;
        this.flowMode = flow;
        this.requestId = requestId;
    }

    @Override
    void onSuccess(String jsonString) {
        CommonLog.debug(VerificationConnector.TAG, String.format("Succeed core %s  : %s", flowMode, requestId));
        CoreInvokeResponse block;

        // Any exception here, including one thrown by the listener, is logged and the body is
        // then handed on as an unexpected response.
        try {
            final Gson gson = new Gson();
            block = gson.fromJson(jsonString, CoreInvokeResponse.class);
            listener.onCoreInvoke(block);

        } catch (Exception e) {
            CommonLog.error(VerificationConnector.TAG, String.format("Fail to cast CoreInvokeResponseBlock: %s", e));
            onUnexpectedResponse(jsonString);
        }
    }

    @Override
    void onUnexpectedResponse(String body) {
        CommonLog.error(VerificationConnector.TAG, "Abnormal invokeCoreVerification :" + requestId);
        listener.onBody(body);
    }


    @Override
    void onError(String error) {
        CommonLog.error(VerificationConnector.TAG, "taskFailed invokeCoreVerification :" + requestId);

        // aborted is tested before cancelled, so a task with both flags set reports a timeout. The
        // retry flag then selects MTCallTimeout over VerificationTimeout.
        if (aborted) {
            if (retry) {
                listener.onError(M800VerificationError.MTCallTimeout);
            } else {
                listener.onError(M800VerificationError.VerificationTimeout);
            }
        } else if (cancelled) {
            listener.onError(M800VerificationError.VerificationAbortedManually);
        } else {
            // The body is the enum constant name, a newline and the failure message, so message E
            // gives "ConnectionError\nE".
            listener.onBody(M800VerificationError.ConnectionError.name() + "\n" + error);
        }
    }

    @Override
    void onSslError(SSLException e) {
        // SSL failures are reported exactly like any other failure.
        onError(e.getMessage());
    }


}
