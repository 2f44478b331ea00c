/*
 * Tracks whether the device is connected and notifies listeners when that changes. A connectivity
 * broadcast that disagrees with the stored flag schedules a delayed recheck, and listeners hear
 * only if the state still differs then.
 */
package com.elvavo.elvavo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.elvavo.utils.ElvavoNetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public class NetworkStateManager {

    private static NetworkStateManager instance;

    /**
     * Lazily creates the one instance without synchronization; the first caller's context
     * registers a receiver that this class never unregisters.
     */
    public static NetworkStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStateManager(context);
        }
        return instance;
    }

    /**
     * new Handler() binds to the constructing thread's Looper, so the first getInstance call must
     * run on a Looper thread; rechecks and listener calls run there.
     */
    final Handler handler = new Handler();
    final Runnable connectionCheckTask = new Runnable() {
        @Override
        public void run() {
            boolean currentConnected = ElvavoNetworkUtil.isNetworkConnected();
            if (connected != currentConnected) {
                connected = currentConnected;
                for (IConnectionChangedListener listener : listeners) {
                    listener.onConnectionChanged(connected);
                }
            }
        }
    };

    public interface IConnectionChangedListener {

        void onConnectionChanged(boolean connected);
    }

    /**
     * Copy-on-write so listeners can be added or removed during a notification loop.
     */
    List<IConnectionChangedListener> listeners = new CopyOnWriteArrayList<>();
    boolean connected;

    private NetworkStateManager(Context context) {
        connected = ElvavoNetworkUtil.isNetworkConnected();
        context.registerReceiver(new InternetReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addListener(IConnectionChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IConnectionChangedListener listener) {
        listeners.remove(listener);
    }

    class InternetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean currentConnected = ElvavoNetworkUtil.isNetworkConnected();
            // E.g. a drop at 0 s schedules a check at 3 s; a reconnect at 1 s matches the stored
            // flag, so that check finds no change and notifies nobody.
            if (currentConnected != connected) {
                // Re-check after a delay so that rapid successive changes are coalesced.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(connectionCheckTask, 3000);
            }
        }
    }
}
