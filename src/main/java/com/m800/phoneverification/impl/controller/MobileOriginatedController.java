/*
 * Runs phone verification by having the device place an outgoing call. startVerification asks the
 * server for an access number, and onAccessNumber stores it in the accessNumber field and sends
 * the verification invoke. A successful onInvoke then dials that stored number through the system
 * dialer after the listener's delay. When the call ends, resumeRequest marks the request connected
 * and reports the call-out once; the connected flag later decides whether a network failure
 * retries or fails the request. Each step reads the request and listener through requestRef and
 * listenerRef, and stops with only a log when one is gone.
 */
package com.m800.phoneverification.impl.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.m800.phoneverification.api.M800FlowMode;
import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.api.M800VerificationProgressCallback;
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

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  Verification by an outgoing (MO) call to an access number.
 *
 */
public class MobileOriginatedController extends BaseRequestController {

    static final String TAG = "MTMO" + MobileOriginatedController.class.getSimpleName();

    /**
     * Set from a non-empty onAccessNumber response and read by onInvoke once the server accepts
     * the invoke, so it must be stored before invokeVerification goes out, which onAccessNumber
     * does.
     */
    String accessNumber = null;

    public MobileOriginatedController(VerificationRequest request, DeviceInfo deviceInfo,
                                      ControllerListener2 listener) {
        super(request, deviceInfo, listener);
    }

    /**
     * Sends the verification request once the access number is known.
     */
    final void notifyAccessNumberReady() {
        VerificationRequest currentRequest = requestRef.get();
        if (currentRequest != null) {
            // The reply goes to onInvoke of this controller's response handler, which dials the
            // stored access number when the server reports the request in process.
            connectClient.invokeVerification(currentRequest.smsCode, currentRequest.flowMode, deviceInfo.getSdkVersion(),
                    currentRequest.phoneNumber, currentRequest.countryCode, currentRequest.callCode,
                    currentRequest.carrierName, responseHandler, deviceInfo.getDeviceId(), deviceInfo.getHomeMnc(),
                    deviceInfo.getHomeMcc(), deviceInfo.getCurrentMnc(), deviceInfo.getCurrentMcc(),
                    deviceInfo.getSubscriberId(), currentRequest.verificationCode);
        } else {
            CommonLog.debug(TAG, "currentRequest no longer exist");
        }
    }

    /**
     * Sends the call status together with the listener's retry setting.
     */
    private void notifyCallEnded() {
        VerificationRequest currentRequest = requestRef.get();
        ControllerListener2 listener = listenerRef.get();
        // The listener is needed as well as the request, because the retry flag sent to the server
        // comes from it.
        if (currentRequest != null && listener != null) {
            boolean retryEnabled = listener.isRetryEnabled();
            // Asks the server for the access number for the country code; the reply arrives in
            // onAccessNumber.
            connectClient.getAccessNumber(currentRequest.countryCode, retryEnabled,
                    currentRequest.verificationCode, responseHandler);
        } else {
            CommonLog.debug(TAG, "currentRequest no longer exist");
        }
    }

    /**
     * Make MO call to {@code accessNumber} number after the listener's delay.
     * @param accessNumber The phone number to call.
     */
    final void makeMOCall(String accessNumber) {
        VerificationRequest currentRequest = requestRef.get();
        ControllerListener2 listener = listenerRef.get();
        if (listener == null) {
            CommonLog.debug(TAG, "listener no longer exist");
            return;
        }
        // This runs before any validation, so the listener is marked even when the method then
        // fails below.
        listener.setCancelled(true);
        // Rejects null, empty and the literal text "null"; for example, an access number of "null"
        // ends in CannotGetAccessNumber below rather than in a call to that text.
        if (currentRequest != null && accessNumber != null && !accessNumber.equals("null")
                && !accessNumber.isEmpty()) {
            // Stored on the request so the tel: URI below is built from it.
            currentRequest.accessNumber = accessNumber;
            final M800VerificationProgressCallback callback = currentRequest.callbackRef.get();
            final Context context = callback != null ? callback.getContext() : null;
            // The context comes from the progress callback; without one no call can be started,
            // and the else branch fails with FailedToMakeMOOutgoingCall.
            if (context != null) {
                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // check phone can make call
                if (telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                    CommonLog.error(TAG, "Cannot make call on this device."
                            + M800VerificationError.NoSIMCard.getDescription());
                    failWithError(M800VerificationError.NoSIMCard);
                    return;
                }
                final Intent intent = new Intent(Intent.ACTION_CALL);
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity, which the callback's context may be.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + currentRequest.accessNumber));
                // with several call apps, the system dialer has to be picked explicitly
                PackageManager manager = context.getPackageManager();
                List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
                // The dialer is pinned only when more than one activity handles ACTION_CALL; with
                // a single handler the intent stays implicit and the system resolves it.
                if (list.size() > 1) {
                    for (ResolveInfo resolveInfo : list) {
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        String packageName = activityInfo.applicationInfo.packageName;
                        ComponentName componentName = new ComponentName(packageName, activityInfo.name);

                        // com.android.phone is compared ignoring case and
                        // com.android.server.telecom exactly; the first match in the list wins.
                        if ("com.android.phone".equalsIgnoreCase(packageName) ||
                                "com.android.server.telecom".equals(packageName)) {
                            intent.setComponent(componentName);
                            break;
                        }
                    }
                    // When several handlers exist but none is a system phone package, the request
                    // fails instead of letting the system or user choose.
                    if (intent.getComponent() == null) {
                        CommonLog.error(TAG, M800VerificationError.FailedToMakeMOOutgoingCall.getDescription());
                        failWithError(M800VerificationError.FailedToMakeMOOutgoingCall);
                        return;
                    }
                }
                // A fresh Timer per call runs the task on its own background thread.
                final Timer timer = new Timer("DelayMakeMOCall");
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run () {
                        // Cancelling inside the task lets the timer thread end after this single
                        // run.
                        timer.cancel();
                        // Checked again when the delay expires, since the request may be gone by
                        // then; in that case no call is placed and no error reaches the caller.
                        if (requestRef.get() != null) {
                            context.startActivity(intent); // 实际拨打电话的代码
                        }
                        else {
                            CommonLog.error(TAG, "Won't make any outgoing call and no error message would be delivered, the request is no longer exist.");
                        }
                    }
                };
                // The delay is the listener's timeout in milliseconds, read at scheduling time; a
                // value of 3000 dials three seconds later.
                timer.schedule(timerTask, listener.getTimeout());
                CommonLog.debug(TAG, "Start Call with delay : " + listener.getTimeout());
            } else {
                CommonLog.error(TAG, "Cannot get start making MO outgoing call");
                failWithError(M800VerificationError.FailedToMakeMOOutgoingCall);
            }
        } else {
            String number = accessNumber == null ? "null" : accessNumber;
            CommonLog.error(TAG, "accessNumber " + number);
            // Reached for a missing request as well as for a rejected number.
            failWithError(M800VerificationError.CannotGetAccessNumber);
        }
    }

    /**
     * Reports the end of the MO call, only once per request.
     *
     * @param lastUpdateTime The time stored on the request.
     * @param deviceId The device id.
     */
    private void reportMOCallEnded(long lastUpdateTime, String deviceId) {
        VerificationRequest currentRequest = requestRef.get();
        if (currentRequest != null) {
            // A negative lastUpdateTime means the call end is not yet reported; storing the passed
            // time closes the guard, so -1 followed by 1700 reports once and ignores later calls.
            // A negative passed value leaves the guard open.
            if (currentRequest.lastUpdateTime < 0) {
                currentRequest.lastUpdateTime = lastUpdateTime;
                // A network failure on this report reaches onFailure with connected already true,
                // so it retries instead of failing.
                connectClient.notifyCallOut(currentRequest.smsCode, currentRequest.phoneNumber, deviceId,
                        currentRequest.callCode, currentRequest.carrierName, currentRequest.lastUpdateTime,
                        currentRequest.verificationCode, responseHandler);
            } else {
                CommonLog.debug(TAG, "The current request" +
                        " has notify the end of outgoing call already. Will do nothing.");
            }
        } else {
            CommonLog.debug(TAG, "currentRequest no longer exist");
        }
    }

    @Override
    protected void startVerification(String normalizedNumber, String smsCode,
                                               String callCode) {
        // The MO flow begins by fetching the access number; the number, SMS code and call code
        // parameters are not used here.
        notifyCallEnded();
    }

    @Override
    public void resumeRequest(String deviceId, long lastUpdateTime) {
        CommonLog.debug(TAG, "onMOCallEnded");

        VerificationRequest currentRequest = requestRef.get();
        if (currentRequest != null) {
            // Set before reporting so that a later onFailure retries instead of failing the
            // request.
            currentRequest.connected = true;
            reportMOCallEnded(lastUpdateTime, deviceId);
        } else {
            CommonLog.debug(TAG, "currentRequest no longer exist");
        }
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onInvoke(InvokeResponse response) {
                // A refused invoke ends the request with a failed record, whose phone number field
                // carries the server's failure reason.
                if (!response.getRequestInProcess()) {
                    CommonLog.error(TAG, "isInProgress = false");
                    M800VerificationRecord record = createRecord();
                    record.setSuccess(false);
                    record.setPhoneNumber(response.getFailureReason());
                    notifyRecord(record);
                } else {
                    // Dials the number stored by onAccessNumber, not one taken from this response.
                    makeMOCall(accessNumber);
                }
            }

            @Override
            public void onCoreInvoke(CoreInvokeResponse response) {
                MobileOriginatedController.super.onCoreInvoke(response);
            }

            @Override
            public void onCoreResult(CoreResultResponse response) {
                MobileOriginatedController.super.onCoreResult(response);
            }

            @Override
            public void onNotify(NotifyResponse response) {
                // Notify replies are not expected in the MO flow and are only logged.
                CommonLog.error(TAG, "Should not have go to here: onNotifiedIncomingCall");
            }

            @Override
            public void onTwoFactorMethodInvocation(TwoFactorMethodInvocationResponse response) {
            }

            @Override
            public void onNotifyFailure(NotifyResponse response) {
                retry();
            }

            @Override
            public void onAccessNumber(AccessNumberResponse response) {

                String accessNumber = response.getAccessNumber();

                // A null or empty number is ignored with no error, so nothing further is sent from
                // here.
                if (accessNumber != null && !accessNumber.isEmpty()) {
                    // The qualified name is needed because the local variable shadows the field.
                    MobileOriginatedController.this.accessNumber = accessNumber;
                    notifyAccessNumberReady();
                }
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
                    // Only MobileOriginated requests are handled; any other flow mode is logged
                    // and dropped.
                    if (currentRequest.flowMode == M800FlowMode.MobileOriginated) {
                        // After the call has ended (connected set by resumeRequest) a failure is
                        // retried; before that it fails the request with the message through
                        // onBody.
                        if (currentRequest.connected) {
                            retry();
                        } else {
                            onBody(message);
                        }
                    } else {
                        CommonLog.error(TAG, "Not MO call?!");
                    }
                }
            }
        };
    }

    @Override
    public void startTimeout(long timeout) {
        //do nothing
    }

    @Override
    public void startRequest(String phoneNumber, long lastUpdateTime) {

    }
}
