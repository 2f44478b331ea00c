/*
 * Sends the declined-incoming-call notification and passes a parsed NotifyResponse to onNotify. A
 * JSON syntax failure, an unexpected response, a connection error or an SSL error is only logged,
 * so the handler hears nothing in those cases. The connector starts this task without registering
 * it, so abortTasks and abortAllTasks never reach it.
 */
package com.m800.phoneverification.impl.connect;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.m800.phoneverification.impl.CommonLog;
import com.m800.phoneverification.impl.responseblock.NotifyResponse;

import javax.net.ssl.SSLException;

import org.apache.http.entity.StringEntity;

class NotifyCallIncomingTask extends HttpRequestTask {

    final VerificationConnector manager;

    NotifyCallIncomingTask(VerificationConnector manager, String url, StringEntity postMessage,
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
            listener.onNotify(block);

        } catch (JsonSyntaxException e) {
            // There is no fallback here: unlike the other tasks, the raw body is not forwarded to
            // onBody.
            CommonLog.errorWithThrowable(VerificationConnector.TAG, "Fail to cast NotifyResponseBlock: ", e);
        }
    }

    @Override
    void onUnexpectedResponse(String body) {
        CommonLog.error(VerificationConnector.TAG, "notifyCallIncoming resultAbnormal");
    }

    @Override
    void onError(String error) {
        CommonLog.error(VerificationConnector.TAG, "notifyCallIncoming taskFailed");
    }

    @Override
    void onSslError(SSLException e) {
        onError(e.getMessage());
    }

}
