/*
 * Turns service events from the client into the application's own connect-listener notifications.
 * onServiceDisconnected and onServiceWarning run notifyServiceUp, which refreshes the stored
 * client and runs the authenticated tasks. It then calls onServiceConnected on every registered
 * listener. onServiceConnected and onServiceMessage run notifyServiceDown, which calls
 * onServiceDisconnected on them. onServiceReset refreshes the Zalnomex domain and starts
 * CallManager when allowed. Each listener loop holds the lock of
 * ApplicationClass.connectListeners, the same lock addConnectListener takes.
 */
package com.elvavo.elvavo.main;

import android.util.Log;

import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.IElvavoServiceListener;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.type.ElvavoError;

class ApplicationClass$ElvavoServiceListener implements IElvavoServiceListener {
    final ApplicationClass app;

    ApplicationClass$ElvavoServiceListener(ApplicationClass app) {
        this.app = app;
        // Runs inside connectElvavo after connectListener was added, so it always receives
        // onServiceCreated.
        notifyListenersCreated();
    }

    /**
     * Only logged; the code takes no other effect.
     */
    public void onServiceCode(int code) {
        Log.i(ApplicationClass.TAG, "reconnectingIn: " + code);
    }

    public void onServiceNotice(String message) {
        Log.i(ApplicationClass.TAG, "reconnectionFailed: " + message);
    }

    /**
     * This callback is handled as a successful reconnection, as its log label says, and runs
     * notifyServiceUp.
     */
    public void onServiceDisconnected() {
        Log.i(ApplicationClass.TAG, "reconnectionSuccessful");
        notifyServiceUp();
    }

    public void onServiceWarning(String message) {
        Log.i(ApplicationClass.TAG, "serviceCreated: " + message);
        notifyServiceUp();
    }

    /**
     * Only logged; no connect listener is told of the failure.
     */
    public void onServiceFailed(ElvavoError error, String message) {
        Log.i(ApplicationClass.TAG, "serviceCreationFailed: " + error + " Msg: " + message);
    }

    /**
     * This callback is handled as a disconnection: notifyServiceDown passes onServiceDisconnected
     * to every listener.
     */
    public void onServiceConnected() {
        Log.i(ApplicationClass.TAG, "serviceDisconnected");
        notifyServiceDown();
    }

    public void onServiceMessage(String message) {
        Log.i(ApplicationClass.TAG, "serviceDisconnectedOnError: " + message);
        notifyServiceDown();
    }

    /**
     * CallManager starts only for a signed-in user with microphone permission. Otherwise nothing
     * starts and a line is logged. The GIF feeds follow the new allocations (the first login's
     * reply brings them after the authenticated tasks ran).
     */
    public void onServiceReset() {
        Log.i(ApplicationClass.TAG, "channelAllocationUpdated");
        // The refresh runs before the sign-in check, so the Zalnomex domain follows new
        // allocations even when no user is signed in.
        this.app.refreshZalnomexDomain();
        if (ElvavoDatabase$User.currentUser.getString() != null) {
            if (ApplicationClass.getInstance().hasAudioPermission()) {
                CallManager.getInstance().start();
            } else {
                Log.e(ApplicationClass.TAG, "No audio permission, cannot start CallManager!");
            }
        } else {
            Log.w(ApplicationClass.TAG, "User is not yet signed in not going to start call manager.");
        }
    }

    private void notifyServiceUp() {
        // The reconnection event is recorded with the no-error code.
        Analytics.logEventWithValue(EventCategories.IM.reconnection, ElvavoError.NO_ERROR.getCode());

        NotificationsPrefStore.resetIfPending();

        ElvavoConnectImpl connect = ElvavoConnectImpl.getInstance();
        // With a null or disconnected client, nothing is re-initialised and no listener is called.
        // Only the error at the end is logged.
        if ((connect != null) && (connect.isConnected())) {
            Log.d(ApplicationClass.TAG, "Updating ElvavoConnect instance.");
            // initConnect stores the client in app.elvavoConnect, and the loop below passes that
            // field to each listener. onXmppAuthenticated runs in between, so its task run starts
            // before any listener hears of the connection.
            this.app.initConnect(connect);

            this.app.onXmppAuthenticated();
            synchronized (this.app.connectListeners) {
                for (ApplicationClass$IElvavoConnectListener listener : this.app.connectListeners) {
                    listener.onServiceConnected(this.app.elvavoConnect);
                }
                // Returning inside the synchronized block skips the error log below; the lock is
                // released on return.
                return;
            }
        }
        Log.e(ApplicationClass.TAG, "Reconnection done! But missing IElvavoConnect! ");
    }

    private void notifyServiceDown() {
        Analytics.logEventWithValue(EventCategories.IM.connectionFailover, ElvavoError.UNKNOWN.getCode());
        // Iteration holds the list's own monitor, because the list is a synchronized wrapper that
        // does not lock across a whole loop.
        synchronized (this.app.connectListeners) {
            for (ApplicationClass$IElvavoConnectListener listener : this.app.connectListeners) {
                listener.onServiceDisconnected();
            }
            return;
        }
    }

    /**
     * Called only from the constructor, so only listeners registered before this object is built
     * receive onServiceCreated; one added later never does.
     */
    private void notifyListenersCreated() {
        synchronized (this.app.connectListeners) {
            for (ApplicationClass$IElvavoConnectListener listener : this.app.connectListeners) {
                listener.onServiceCreated();
            }
        }
    }
}
