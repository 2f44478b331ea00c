package com.m800.phoneverification.impl.controller;

import com.m800.phoneverification.impl.DeviceInfo;
import com.m800.phoneverification.impl.VerificationRequest;

/**
 *  Two Factor Authentication on Mobile Terminated Flow
 *
 */
public class TwoFactorMobileTerminatedController extends TwoFactorBaseController {

    private final static String TAG4 = "MTMO"
            + TwoFactorMobileTerminatedController.class.getSimpleName();

    public TwoFactorMobileTerminatedController(VerificationRequest request, DeviceInfo deviceInfo,
                                               ControllerListener2 listener) {
        super(request, deviceInfo, listener);
    }


    /**
     * Enables retry and sends the two-factor verification request.
     *
     */
    @Override
    protected void onReadyToVerify() {
        // Retry is switched on before the request goes out.
        ControllerListener2 listener = listenerRef.get();
        if (listener != null) {
            listener.setRetryEnabled(true);
        }

        VerificationRequest currentRequest = requestRef.get();
        // Unlike the MO and MT requests, this one carries the language and no flow mode (its path selects SMS).
        connectClient.invokeSmsVerification(currentRequest.smsCode, deviceInfo.getSdkVersion(),
                currentRequest.phoneNumber, currentRequest.countryCode, currentRequest.callCode,
                currentRequest.carrierName, responseHandler, deviceInfo.getDeviceId(),
                deviceInfo.getHomeMnc(), deviceInfo.getHomeMcc(), deviceInfo.getCurrentMnc(),
                deviceInfo.getCurrentMcc(), deviceInfo.getSubscriberId(), deviceInfo.getLanguage(),
                currentRequest.verificationCode);
    }


}
