/*
 * Asks the server to deactivate the current user and reports the outcome through
 * DeactivationResult. deactivate sends the request with a callback. On success it wipes local
 * data, then on the main thread restarts the app and finishes the caller's activity. A server
 * error, or a nonzero send status, reaches onError as an integer code.
 */
package com.elvavo.elvavo.utils;

import android.app.Activity;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

public class AccountDeactivationTask {

    final ApplicationClass app;
    final DeactivationResult result;

    public AccountDeactivationTask(DeactivationResult result) {
        this.result = result;
        this.app = ApplicationClass.getInstance();
    }

    public void deactivate() {
        // ret is the immediate status of the send, while the server's answer arrives later through
        // the callback below.
        int ret = sendDeactivationRequest(new ElvavoIQCallback() {
            @Override
            public void onResult(String packetId, ElvavoIQ result) {
                SystemTools.clearAllLocalData();

                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SystemTools.restartApp(app);

                        // Finish current Activity
                        finishActivity();
                    }
                });
            }

            @Override
            public void onError(ElvavoIQ result) {
                // Callback on error
                Log.error("Failed to deactivate account: " + result.getPacketError().getDescription());
                // The callback's own parameter named result hides the field, so the qualified
                // outer reference is needed to reach the listener.
                AccountDeactivationTask.this.result.onError(result.getPacketError().getCode());
            }
        });

        // Any status other than NO_ERROR, such as NOT_CONNECTED_SERVER when the mass-market
        // connection is missing, goes straight to the listener.
        if (ElvavoError.NO_ERROR.getCode() != ret) {
            this.result.onError(ret);
        }
    }

    private int sendDeactivationRequest(ElvavoIQCallback callback) {
        IElvavoConnect connect = app.getElvavoConnect();
        // Uses the current user's token, so ElvavoDatabase$User.currentUser must be set.
        String token = ElvavoDatabase$User.currentUser.getString();
        ElvavoConnectMassMarket massMarketConnect = connect.getMassMarket();

        if (massMarketConnect == null) {
            Log.error("ElvavoConnectMassMarket is null, cannot do user Deactiviation");
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }

        return massMarketConnect.deactivateUser(token, callback);
    }

    final void finishActivity() {
        Activity activity = result.getActivity();

        // Skips a null activity or one already finishing, so finish is not called on it again.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public interface DeactivationResult {
        Activity getActivity();

        void onError(int errorCode);
    }
}
