/*
 * A two-factor controller whose onReadyToVerify starts an IVR verification through the connector.
 * It sends the device details, the language, and the smsCode and verificationCode that
 * onCoreInvoke in BaseRequestController stored on the request.
 */
package com.m800.phoneverification.impl.controller;

import com.m800.phoneverification.impl.DeviceInfo;
import com.m800.phoneverification.impl.VerificationRequest;

public class ResultController extends TwoFactorBaseController {
    private static final String TAG3 = "MTMO" + ResultController.class.getSimpleName();

    public ResultController(VerificationRequest request, DeviceInfo deviceInfo, ControllerListener2 listener) {
        super(request, deviceInfo, listener);
    }

    protected void onReadyToVerify() {
        // The request is used without a null check, so it must still be reachable when this runs;
        // otherwise the next call throws NullPointerException.
        VerificationRequest request = requestRef.get();
        connectClient.invokeIvrVerification(
                request.smsCode,
                deviceInfo.getSdkVersion(),
                request.phoneNumber,
                request.countryCode,
                request.callCode,
                request.carrierName,
                responseHandler,
                deviceInfo.getDeviceId(),
                deviceInfo.getHomeMnc(),
                deviceInfo.getHomeMcc(),
                deviceInfo.getCurrentMnc(),
                deviceInfo.getCurrentMcc(),
                deviceInfo.getSubscriberId(),
                deviceInfo.getLanguage(),
                request.verificationCode);
    }
}
