/*
 * Runs phone verification by waiting for a call to the device. startVerification tells the
 * listener the flow started and sends the verification invoke, and onInvoke records in two static
 * flags whether the server accepted it, or assumes so when the response is null. Those flags gate
 * the later events: startRequest reports the incoming call once, storing the device id and timeout
 * on the request, and startTimeout reports the call end once, reusing those stored values. Because
 * the flags are static, all instances share them and each new controller resets them.
 */
package com.m800.phoneverification.impl.controller;

import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.api.M800VerificationRecord;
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
 *  Verification by an incoming (MT) call.
 *
 */
public class MobileTerminatedController extends BaseRequestController {

    /**
     * Set when onInvoke gets a null response; this or isInvokeSuccess lets startRequest and
     * startTimeout proceed.
     */
    static boolean isAssumingInvokeSuccess;
    /**
     * Holds the invoke response's in-process value.
     */
    static boolean isInvokeSuccess;
    static final String TAG = "MTMO"
            + MobileTerminatedController.class.getSimpleName();

    public MobileTerminatedController(VerificationRequest request, DeviceInfo deviceInfo,
                                      ControllerListener2 listener) {
        super(request, deviceInfo, listener);
        // Since the flags are static, this reset also clears them for any controller created
        // earlier.
        isAssumingInvokeSuccess = false;
        isInvokeSuccess = false;
    }

    /**
     * Sends the verification request for the current request.
     */
    private void notifyIncomingCall() {
        VerificationRequest currentRequest = requestRef.get();
        // With no request, nothing is sent and nothing is logged.
        if(currentRequest != null){
            // The reply arrives in onInvoke, which sets the gate flags.
            connectClient.invokeVerification(currentRequest.smsCode, currentRequest.flowMode,
                    deviceInfo.getSdkVersion(), currentRequest.phoneNumber, currentRequest.countryCode, currentRequest.callCode,
                    currentRequest.carrierName, responseHandler, deviceInfo.getDeviceId(),
                    deviceInfo.getHomeMnc(), deviceInfo.getHomeMcc(), deviceInfo.getCurrentMnc(),
                    deviceInfo.getCurrentMcc(), deviceInfo.getSubscriberId(), currentRequest.verificationCode);
        }
    }

    /**
     * Reports the received incoming call, only once per request.
     *
     * @param timeout The value stored on the request.
     * @param deviceId The device id.
     */
    private void reportIncomingCall(long timeout, String deviceId) {
        VerificationRequest currentRequest = requestRef.get();

        if(currentRequest != null) {
            // A negative timeoutMillis means the incoming call is not yet reported; storing the
            // passed timeout closes the guard, so a second startRequest with timeout 30000 is
            // ignored. A negative passed timeout keeps the guard open.
            if(currentRequest.timeoutMillis < 0) {
                // Kept on the request because reportMTCallEnded sends this id and takes none of
                // its own.
                currentRequest.deviceId = deviceId;
                currentRequest.timeoutMillis = timeout;

                connectClient.notifyCallIncoming(currentRequest.smsCode,
                        currentRequest.phoneNumber, deviceId, currentRequest.callCode,
                        currentRequest.carrierName, responseHandler, currentRequest.verificationCode);
            } else {
                CommonLog.debug(TAG, "The current request has notify the incoming call already. Will do nothing.");
            }
        }
    }

    /**
     * Reports the end of the MT call, only once per request.
     *
     * @param lastUpdateTime The value stored on the request.
     */
    private void reportMTCallEnded(long lastUpdateTime) {
        VerificationRequest currentRequest = requestRef.get();
        if (currentRequest != null) {
            // The same report-once guard, here on lastUpdateTime.
            if (currentRequest.lastUpdateTime < 0) {
                currentRequest.lastUpdateTime = lastUpdateTime;
                // Sends the device id and timeout stored by reportIncomingCall; the lastUpdateTime
                // passed in is stored but not sent. If reportIncomingCall has not run, these
                // fields hold whatever the request started with.
                connectClient.notifyCallEnds(currentRequest.smsCode, currentRequest.phoneNumber,
                        currentRequest.deviceId, currentRequest.callCode, currentRequest.carrierName,
                        currentRequest.timeoutMillis, currentRequest.verificationCode, responseHandler);
            } else {
                CommonLog.debug(TAG, "The current request" +
                        " has notify the end of call already. Will do nothing.");
            }
        } else {
            CommonLog.error(TAG, "No current request for doEndCallVerification");
        }
    }

    @Override
    protected void startVerification(String phoneNumber, String countryCode,
                                               String callCode) {
        ControllerListener2 listener = listenerRef.get();
        if (listener != null) {
            // The listener hears onStart before the invoke is sent; a missing listener skips only
            // this notice.
            listener.onStart();
        }

        notifyIncomingCall();
    }

    @Override
    public void startRequest(String deviceId, long timeout) {
        // Needs a device id and an accepted or assumed invoke; a call arriving before onInvoke has
        // run, with both flags false, is logged and dropped, not reported later.
        if (deviceId != null && (isInvokeSuccess || isAssumingInvokeSuccess)) {
            CommonLog.debug(TAG, "onUserReceiveIncomingCall");
            reportIncomingCall(timeout, deviceId);
        } else {
            CommonLog.error(TAG, "onUserReceiveIncomingCall but we cannot get the call number " +
                    "or mIsInvokeSuccess||mIsAssumingInvokeSuccess = false ");
        }
    }

    @Override
    public void startTimeout(long lastUpdateTime) {
        // No device-id check here; the end report relies on reportIncomingCall having stored it.
        if (isInvokeSuccess || isAssumingInvokeSuccess) {
            reportMTCallEnded(lastUpdateTime);
        } else {
            CommonLog.error(TAG, "mIsInvokeSuccess||mIsAssumingInvokeSuccess = false! " +
                    "onMTCallEnded will not be handled.");
        }
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onInvoke(InvokeResponse response) {
                // A null response is treated as acceptance so call events can still be reported;
                // isInvokeSuccess is left unchanged.
                if (response == null){
                    CommonLog.debug(TAG, "Having a null InvokeResponse, set mIsAssumingInvokeSuccess = true");
                    isAssumingInvokeSuccess = true;
                    return;
                }
                // A false value fails the request below and also closes the gate for later call
                // events, unless a null response already set the assume flag.
                isInvokeSuccess = response.getRequestInProcess();
                if (!isInvokeSuccess) {
                    M800VerificationRecord record = createRecord();
                    record.setSuccess(false);
                    record.setPhoneNumber(response.getFailureReason());
                    notifyRecord(record);
                }
            }

            @Override
            public void onCoreInvoke(CoreInvokeResponse response) {
                MobileTerminatedController.super.onCoreInvoke(response);
            }

            @Override
            public void onCoreResult(CoreResultResponse response) {
                MobileTerminatedController.super.onCoreResult(response);
            }

            @Override
            public void onNotify(NotifyResponse response) {
            }

            @Override
            public void onNotifyFailure(NotifyResponse response) {
                retry();
            }

            @Override
            public void onTwoFactorMethodInvocation(TwoFactorMethodInvocationResponse response) {
            }

            @Override
            public void onAccessNumber(AccessNumberResponse response) {
                CommonLog.error(TAG, "This is MT verification, should not have go to here!");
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
                VerificationRequest currentRequest = requestRef.get();
                if (currentRequest != null) {
                    // Retries only when the request's moCall flag is set; otherwise the failure is
                    // logged and the request is left as it is.
                    if (currentRequest.moCall) {
                        retry();
                    } else {
                        CommonLog.error(TAG, "Connection error isNotify2Done = false");
                    }
                }
            }
        };
    }

    @Override
    public void resumeRequest(String deviceId, long lastUpdateTime) {

    }
}
