/*
 * Receives the reply to a rate request sent by UpdateRateTableTask and hands a payload that casts
 * correctly to the task's applyResponse. It counts down the task's latch on every outcome, so the
 * task's one-minute wait ends.
 */
package com.elvavo.utils;

import static com.elvavo.utils.RateTableManager.TAG;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoJsonResponseIQ;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.management.messages.rate.MUMSGetRatesResponse;

class RateUpdateCallback implements ElvavoIQCallback {
    final UpdateRateTableTask owner;

    RateUpdateCallback(UpdateRateTableTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String packetId, ElvavoIQ iq) {
        MUMSGetRatesResponse response = null;
        
        try {
            // A reply of another IQ or payload type throws ClassCastException, which is logged and
            // treated like no response.
            response = (MUMSGetRatesResponse) ((ElvavoJsonResponseIQ) iq).getPayload();
        } catch (Exception e) {
            Log.error(TAG, "error on getting", e);
        }
        
        if (response != null) {
            Log.info(TAG, "Update Response Received");
            owner.applyResponse(response);
        } else {
            Log.info(TAG, "Update Response X");
        }
        
        owner.latch.countDown();
    }

    @Override
    public void onError(ElvavoIQ iq) {
        Log.info(TAG, "error:" + iq.getError());
        Log.info(TAG, "Update Response X");
        owner.latch.countDown();
    }
}
