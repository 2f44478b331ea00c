/*
 * Feeds a MobileTerminatedController two hand-made core invoke replies through its
 * responseHandler, parsed from JSON by Gson, and records what reaches the listener. The listener
 * does nothing but collect records in onResult; retry is off and the timeout is zero. A reply
 * whose requestId differs from the request's must produce no result, and one with the matching id
 * but no verificationCode field must end the verification with CannotGetAuthToken.
 */
package com.m800.phoneverification.impl.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.m800.phoneverification.api.M800FlowMode;
import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.api.M800VerificationRecord;
import com.m800.phoneverification.impl.DeviceInfo;
import com.m800.phoneverification.impl.VerificationRequest;
import com.m800.phoneverification.impl.responseblock.CoreInvokeResponse;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobileTerminatedControllerTest {

    /**
     * The core invoke reply must answer this request and carry the token and flow URL; a reply
     * for another request is dropped, an incomplete one fails the verification.
     */
    @Test
    public void coreInvokeReplyIsCheckedBeforeTheFlowGoesOn() {
        final List<M800VerificationRecord> results = new ArrayList<>();
        ControllerListener2 listener = new ControllerListener2() {
            public void onStart() { }
            public void onResult(M800VerificationRecord result) { results.add(result); }
            public void setCancelled(boolean b) { }
            public void onStep(int step) { }
            public boolean isRetryEnabled() { return false; }
            public void setRetryEnabled(boolean enabled) { }
            public long getTimeout() { return 0; }
        };
        // The second argument, "1700000000000", is the value the accepted reply's requestId
        // repeats.
        VerificationRequest request = new VerificationRequest(M800FlowMode.MobileTerminated, "1700000000000", "HK",
                "+852", "91234567", 0, null);
        MobileTerminatedController controller = new MobileTerminatedController(request, new DeviceInfo(), listener);
        Gson gson = new Gson();

        // requestId "1699999999999" is one less than the request's, so this otherwise complete
        // reply is dropped and nothing is reported.
        controller.responseHandler.onCoreInvoke(gson.fromJson(
                "{\"requestId\":\"1699999999999\",\"dialedNumber\":\"token\",\"verificationCode\":\"https://ivs.test\"}",
                CoreInvokeResponse.class));
        assertTrue(results.isEmpty());

        // The matching id is accepted, but verificationCode is absent, which ends the
        // verification.
        controller.responseHandler.onCoreInvoke(gson.fromJson(
                "{\"requestId\":\"1700000000000\",\"dialedNumber\":\"token\"}", CoreInvokeResponse.class));
        // Exactly one record: the dropped reply added nothing.
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
        assertEquals(M800VerificationError.CannotGetAuthToken, results.get(0).getError());
    }
}
