package com.elvavo.elvavo.push;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoStringUtils;

/**
 * Uploads a push token, retrying with an increasing delay on failure.
 */
class FcmTokenHandler$UploadPushTokenTask implements ElvavoIQCallback {

    private final String token;
    private int retryCount;
    private long backoffMs;
    final FcmTokenHandler handler;

    /**
     * Each task carries its own retry state, so every uploadToken call starts again with zero
     * retries and no delay.
     */
    FcmTokenHandler$UploadPushTokenTask(FcmTokenHandler handler, final String tokenToUpload) {
        this.handler = handler;
        this.token = tokenToUpload;
    }

    final void upload() {

        ElvavoConnectMassMarketImpl connect = null;
        try {
            // A NullPointerException is caught here and handled the same as a null instance.
            connect = (ElvavoConnectMassMarketImpl) ElvavoConnectImpl.getInstance();
        } catch (NullPointerException e) {
            Log.warn(FcmTokenHandler.TAG, "ElvavoConnect is missing!", e);
        }

        if (connect != null) {
            if (connect.isConnected()) {
                connect.updatePushToken(
                        ElvavoDatabase$User.getUserName(),
                        token,
                        this);
            } else {
                // This branch only requests a connection. No upload or callback follows from it,
                // so retries stop here.
                connect.connect();
            }
        } else {
            Log.error(FcmTokenHandler.TAG, "ElvavoConnect is missing!");
        }
    }

    @Override
    public void onResult(String pushName, ElvavoIQ iq) {
        handler.saveToken(token);
    }

    @Override
    public void onError(ElvavoIQ iq) {
        ElvavoError error = iq.getPacketError().getElvavoError();
        Log.error(FcmTokenHandler.TAG, "Update token error: " + error.name() + " " + error.getCode());

        // No retry is made while the network is unavailable.
        if (error == ElvavoError.NETWORK_NOT_AVAILABLE) {
            return;
        }

        // Allows 9 retries, for retryCount 0 to 8. The first goes at once; the later ones wait 1,
        // 2, 4 … up to 128 seconds, about 255 seconds in all.
        if (retryCount <= 8) {
            if (backoffMs > 0) {
                try {
                    // The sleep blocks whatever thread delivers this error callback.
                    Thread.sleep(backoffMs);
                    backoffMs *= 2;
                } catch (InterruptedException e) {
                    Log.error(FcmTokenHandler.TAG, e);
                }
            } else {
                backoffMs = FcmTokenHandler.RETRY_DELAY;
            }
            ++retryCount;
            upload();
        }
    }
}
