/*
 * Shares the response handling for two-factor flows, in which a subclass sends the verification
 * request and the server answers with a two-factor challenge. startVerification calls the
 * subclass's onReadyToVerify. A successful onTwoFactorMethodInvocation keeps the response and
 * passes its code length to the listener's onStep, while a failed one ends the request with
 * FailToSendCodeToDevice. Network failures fail with the message instead of retrying, and the
 * call-event hooks do nothing here.
 */
package com.m800.phoneverification.impl.controller;

import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.impl.CommonLog;
import com.m800.phoneverification.impl.DeviceInfo;
import com.m800.phoneverification.impl.VerificationRequest;
import com.m800.phoneverification.impl.connect.ResponseHandler;
import com.m800.phoneverification.impl.responseblock.AccessNumberResponse;
import com.m800.phoneverification.impl.responseblock.CoreInvokeResponse;
import com.m800.phoneverification.impl.responseblock.CoreResultResponse;
import com.m800.phoneverification.impl.responseblock.InvokeResponse;
import com.m800.phoneverification.impl.responseblock.NotifyResponse;
import com.m800.phoneverification.impl.responseblock.TwoFactorMethodInvocationResponse;

/**
 * Two Factor Authentication on Mobile Terminated Flow
 *
 */
public abstract class TwoFactorBaseController extends BaseRequestController {

    final static String TAG2 = "MTMO"
            + TwoFactorBaseController.class.getSimpleName();

    /**
     * Null until onTwoFactorMethodInvocation stores a successful challenge; read by
     * notifyTwoFactorReady.
     */
    protected TwoFactorMethodInvocationResponse twoFactorResponse = null;

    public TwoFactorBaseController(VerificationRequest request, DeviceInfo deviceInfo,
                                   ControllerListener2 listener) {
        super(request, deviceInfo, listener);
    }

    /**
     * Subclasses send the verification request here; replies come back through the handler built
     * below.
     */
    abstract void onReadyToVerify();

    /**
     * Passes the code length of the received two-factor challenge to the listener.
     *
     */
    final void notifyTwoFactorReady() {
        ControllerListener2 listener = listenerRef.get();
        if (listener != null) {
            // Must run after twoFactorResponse is stored, as onTwoFactorMethodInvocation does; a
            // challenge with codeLength 6 calls onStep(6).
            listener.onStep(twoFactorResponse.codeLength);
        }
    }

    @Override
    protected void startVerification(String phoneNumber, String smsCode,
                                               String callCode) {
        onReadyToVerify();
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            // Invoke, notify and notify-failure replies are ignored in two-factor flows.
            @Override
            public void onInvoke(InvokeResponse response) {
            }

            @Override
            public void onCoreInvoke(CoreInvokeResponse response) {
                TwoFactorBaseController.super.onCoreInvoke(response);
            }

            @Override
            public void onCoreResult(CoreResultResponse response) {
                TwoFactorBaseController.super.onCoreResult(response);
            }

            @Override
            public void onNotify(NotifyResponse response) {
            }

            @Override
            public void onNotifyFailure(NotifyResponse response) {

            }

            @Override
            public void onTwoFactorMethodInvocation(TwoFactorMethodInvocationResponse response) {
                // Only a true result is stored; a false one leaves any earlier response in place
                // and fails the request.
                if (response.getResult()) {
                    twoFactorResponse = response;
                    notifyTwoFactorReady();
                } else {
                    failWithError(M800VerificationError.FailToSendCodeToDevice);
                }
            }

            @Override
            public void onAccessNumber(AccessNumberResponse response) {
                CommonLog.error(TAG2, "This is MT verification, should not have go to here!");
            }

            @Override
            public void onBody(String result) {
                failWithMessage(result);
            }

            @Override
            public void onError(M800VerificationError error) {
                failWithError(error);
            }

            @Override
            public void onFailure(String message) {
                // Unlike the MO and MT handlers, every failure ends the request through
                // failWithMessage with no retry.
                onBody(message);
            }

        };
    }

    @Override
    public void startTimeout(long timeout) {
        //do nothing
    }

    @Override
    public void startRequest(String deviceId, long lastUpdateTime) {

    }

    @Override
    public void resumeRequest(String deviceId, long lastUpdateTime) {

    }

}
