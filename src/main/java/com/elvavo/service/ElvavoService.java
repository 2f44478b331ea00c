package com.elvavo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvavo.account.ContactSyncAdapter;
import com.elvavo.account.SyncService;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.connect.IContactSyncListener;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ApplicationDaemon;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.connect.impl.ElvavoConnectWorker;
import com.elvavo.database.DBSetting;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$MultiDevice;

/**
 * Opens the database, starts the session and the sync listeners, and sends heartbeat broadcasts.
 * Binding waits until startup has finished.
 */
public class ElvavoService extends Service
{
    // Log cat TAG
    private static final String TAG = ElvavoService.class.getSimpleName();

    private static final long HEARTBEAT_INTERVAL_MS = TimeUnit.MINUTES.toMillis(2);
    private static final Intent GTALK_HEARTBEAT_INTENT = new Intent(
            "com.google.android.intent.action.GTALK_HEARTBEAT");
    private static final Intent MCS_HEARTBEAT_INTENT = new Intent(
            "com.google.android.intent.action.MCS_HEARTBEAT");

    private SyncReceiver syncReceiver;
    private SettingListener settingListener;
    private ContactObserver contactObserver;
    private PendingIntent keepAlivePendingIntent;
    /**
     * Set only inside scheduleKeepAlive, which is the last setup step of startServices. onBind,
     * onDestroy and onStartCommand use it to tell whether startup has completed.
     */
    private AtomicBoolean serviceReady = new AtomicBoolean(false);

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate");
        boolean encrypted = ensureDatabaseReady();
        // False means the background task will call startServices itself. Calling it here as well
        // would register everything twice.
        if (encrypted) startServices();
        else
            Log.e(TAG, "Loading DB Storage Encryption!");
    }

    /**
     * Checks whether the database can be used right away. When the encryption flag is set in the preferences,
     * the database is processed in the background and startServices is called once that is done; in that case
     * false is returned. Otherwise true is returned for the service to continue its creation process.
     *
     * @return true if the service can be started immediately
     */
    private boolean ensureDatabaseReady()
    {
        boolean encrypted = true;

        // Both flags are cleared before any startup work, so onBind blocks until startServices
        // finishes.
        ElvavoDatabase$System.startupFlag.setBoolean(false);
        serviceReady.set(false);

        boolean isRegularDB = isDatabaseEncrypted();
        if (isRegularDB)
        {
            // Encryption and reload run off the main thread. If either throws, the preference and
            // broadcast are skipped, but startServices is still called so serviceReady gets set.
            ElvavoServiceExecutor.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        ElvavoDB.encryptDatabase(getApplicationContext());
                        ElvavoDB.reopen(ElvavoService.this);
                    } catch (Exception ex)
                    {
                        Log.e(TAG, "Error during DB encryption.", ex);
                        startServices();
                        return;
                    }

                    // Update Preference for storage encryption
                    SharedPreferences sharedPref = getSharedPreferences("KeepConfig", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("com.elvavo.elvavo.pref.database.encryption", true);
                    editor.apply();

                    Log.d(TAG, "DB encrypted. Sending Broadcast!");
                    // The broadcast goes out before startServices runs, so receivers can run
                    // before the service is ready.
                    LocalBroadcastManager.getInstance(ElvavoService.this).sendBroadcast(new Intent("com.elvavo.elvavo.pref.database.im.encrypted"));
                    startServices();
                }
            });
        } else
        {
            return encrypted;
        }

        return !encrypted;
    }

    private void startServices()
    {
        connectIfLoggedIn(); // Connect if a username exists in SharedPreferences
        initConnectAndSync(); // 1. init database. 2. Take the app's ElvavoConnect. 3. Create the contact sync account
        registerSyncListeners(); // Register the common listeners for ElvavoService
        // serviceReady is set in here. That means binding is released only after the connect
        // object is taken and the listeners are registered.
        scheduleKeepAlive(); // GCM heartbeat
        ElvavoDatabase$System.startupFlag.setBoolean(true);
        ContactSyncAdapter.setAccountSyncType(IContactSyncListener.AccountSyncType.FRESH_START); //Effectively the very first Start

    }

    private void connectIfLoggedIn()
    {
        // A missing or empty username means no session is started.
        SharedPreferences sharedPref = getSharedPreferences("ElvavoConfig", Context.MODE_PRIVATE);
        String username = sharedPref.getString("username", "");
        if (!TextUtils.isEmpty(username))
        {
            ElvavoConnectWorker.getInstance().startSession();
        }
    }

    /**
     * 1. Initialize Common database
     * 2. Take the app's ElvavoConnect (a new one would dispose it)
     * 3. Init contact sync
     */
    private void initConnectAndSync()
    {
        //Initialize Database
        ElvavoDB.open(getApplicationContext());

        Log.d(TAG, "Newly created Service. Create Binder. Start Account Sync!");
        ElvavoConnectMassMarketImpl connect = ElvavoConnectImpl.getInstance().asMassMarket();
        SyncService.createContactSyncAccount(getApplicationContext());
        ContactSyncAdapter.setElvavoConnect(connect);
    }

    private void registerSyncListeners()
    {
        Log.d(TAG, "Create and register Contact Sync Receiver.");
        syncReceiver = new SyncReceiver();
        IntentFilter elvavoBroadcastFilter = new IntentFilter();
        elvavoBroadcastFilter.addAction(ElvavoPushNotificationType.SyncAddressBook.getAlias());
        // Registered on the service context. unregisterListeners removes it in onDestroy.
        registerReceiver(syncReceiver, elvavoBroadcastFilter);

        settingListener = new SettingListener();
        ManagedObjectContext.addListener(DBSetting.table, settingListener);

        Log.d(TAG, "Create and register ContactContentObserver.");
        // onChange is delivered on the main thread, through the executor's main handler.
        contactObserver = new ContactObserver(ElvavoServiceExecutor.getMainHandler());
        // notifyForDescendants is false, so only changes notified for this exact URI are seen.
        getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, false, contactObserver);
    }

    /**
     * Synchronized with cancelKeepAlive, so the pending intent is never created and cleared at the
     * same time. Every KEEP_ALIVE_TASKS start command runs this again.
     */
    private synchronized void scheduleKeepAlive()
    {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        HeartbeatTask heartbeatTask = new HeartbeatTask();

        // Setting this releases any onBind call that is waiting in its sleep loop.
        serviceReady.set(true);
        if (keepAlivePendingIntent == null)
        {
            Intent alarmIntent = new Intent(this, ElvavoService.class);
            alarmIntent.putExtra("ORIGIN", "KEEP_ALIVE_TASKS");
            // Targets this service with ORIGIN set to KEEP_ALIVE_TASKS, which onStartCommand
            // routes back to scheduleKeepAlive. The intent is created once and then reused.
            keepAlivePendingIntent = PendingIntent.getService(this, 0, alarmIntent, 0);
        }

        long interval = heartbeatTask.getInterval() > 0 ? heartbeatTask.getInterval() : HEARTBEAT_INTERVAL_MS;
        // The alarm wakes the service after the interval, and this runs again.
        if (alarmMgr != null) alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, keepAlivePendingIntent);
        // A heartbeat is sent on every call, not only the first one.
        heartbeatTask.sendHeartbeat();
    }

    private void unregisterListeners()
    {
        ElvavoConnectImpl.getInstance().shutdownChannel();
        try
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // that is ignored here.
            unregisterReceiver(syncReceiver);
        } catch (IllegalArgumentException e)
        {
            //already being un-registered
        }
        ManagedObjectContext.removeListener(settingListener);
        this.getContentResolver().unregisterContentObserver(contactObserver);
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "OnDestroy");
        // The listeners are registered before serviceReady is set, so cleanup runs only when
        // startup has completed.
        if (serviceReady.get())
        {
            cancelKeepAlive();
            unregisterListeners();
            ElvavoConnectImpl.destroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        String action = intent.getAction();
        Log.d(TAG, "ElvavoService onBind Action: " + action);

        //Lock the method before binding for IElvavoConnect
        try
        {
            // Blocks the binding thread in 500 ms steps until startup sets serviceReady. An
            // interrupt ends the wait, and the instance is returned anyway.
            while (!serviceReady.get())
            {
                Log.e(TAG, "Locking service BIND for Elvavo Connect!");
                Thread.sleep(500);
            }
        } catch (InterruptedException ex)
        {
            Log.e(TAG, "onBind Interrupted!", ex);
        }
        return ElvavoConnectImpl.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // While the encryption flag is set (ensureDatabaseReady processes the database in the
        // background), start commands do nothing except keep the service sticky.
        if (!isDatabaseEncrypted())
        {
            // A start command that arrives before startup has finished runs startServices here
            // directly.
            if (!serviceReady.get())
            {
                Log.e(TAG, "Working Service is missing! Create Service!");
                startServices();
            }

            // A null intent, as on a sticky restart, or a missing ORIGIN extra falls through to
            // the default branch.
            String action = "";
            if (intent != null)
            {
                String intentAction = intent.getStringExtra("ORIGIN");
                action = (intentAction == null) ? "" : intentAction;
            }

            Log.d(TAG, String.format("onStartCommand for: %s ", action));
            switch (action)
            {
                case "KEEP_ALIVE_TASKS":
                    scheduleKeepAlive();
                    break;
                case "CONNECTIVITY_CHANGED":
                    handleNetworkChange();
                    break;
                default:
                    Log.e(TAG, "Missing action for Service!");
            }
        }

        // The system recreates the service after it is killed and passes a null intent.
        return START_STICKY;
    }

    /**
     * True only when a daemon exists and reports needsConnection or needsBackgroundConnection.
     */
    private static boolean isConnectionRequired()
    {
        boolean isRequired = true;
        ApplicationDaemon daemon = ElvavoConnectImpl.getInstance().getDaemon();
        if (daemon != null && (daemon.needsConnection() || daemon.needsBackgroundConnection()))
        {
            // Connection is required
        } else
        {
            Log.e(TAG, "Application doesn't require Elvavo Connection.");
            isRequired = false;
        }
        return isRequired;
    }

    /**
     * Perform Reconnection if the application needs Elvavo connection
     */
    private void handleNetworkChange()
    {
        if(!isConnectionRequired()) return;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        if(connectivityManager != null)
        {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }

        // Reconnects only when the active network is connected. A null connectivity manager or no
        // active network counts as disconnected.
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
        {
            IElvavoConnect connect = ElvavoConnectImpl.getInstance();
            ElvavoChannel channel = connect.getChannel();
            // Only a channel that is open but not ready is closed before reconnecting. A ready
            // channel or a closed one is left as it is.
            if(channel != null && (!channel.isAuthenticated() && channel.isConnected())) channel.disconnect();

            Log.d(TAG, "Start reconnection based on Network changes");
            connect.getDaemon().startReconnection();
        }
        else
        {
            Log.e(TAG, "Network state disconnected");
        }
    }

    /**
     * Cancel alarm with the keep alive pending intent
     */
    private synchronized void cancelKeepAlive()
    {
        // The field is cleared, so a second call does nothing.
        if (keepAlivePendingIntent != null)
        {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null) alarmMgr.cancel(keepAlivePendingIntent);
            keepAlivePendingIntent = null;
        }
    }


    /**
     * Reads the storage encryption flag from the preferences
     */
    private boolean isDatabaseEncrypted()
    {
        SharedPreferences sharedPref = getSharedPreferences("KeepConfig", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("com.elvavo.elvavo.pref.database.encryption", false);
    }

    /**
     * Listener to listen to DBSetting change for Centralized Storage.
     */
    private static class SettingListener implements ManagedObjectContext.ManagedObjectListener
    {
        @Override
        public void onChanged(ManagedObject managedObject)
        {
            if (managedObject instanceof DBSetting)
            {
                DBSetting dbSetting = (DBSetting) managedObject;
                // Only the centralized storage setting resets the restore state. Other DBSetting
                // changes are ignored.
                if (ElvavoDatabase$System.isCentralizedStorage(dbSetting))
                {
                    Log.d(TAG, String.format("Centralized Storage setting changed to: %s", dbSetting.getValue()));
                    //Reset for safety
                    ElvavoDatabase$MultiDevice.restoreSetting.setInt(0);
                    sendRestoreBroadcast(dbSetting);
                }
            }
        }

        /**
         * Sends BROADCAST_REQUIRED_RESTORE when the DBSetting value is true and the application requires
         * the Elvavo connection. If the value is false, no broadcast is made.
         *
         * @param dbSetting
         */
        private void sendRestoreBroadcast(DBSetting dbSetting)
        {
            // Boolean.valueOf gives false for null or for any text other than "true" in any case.
            if (Boolean.valueOf(dbSetting.getValue()) && isConnectionRequired())
            {
                Context context = ElvavoDB.getContext();
                if(context != null)
                    context.sendBroadcast(new Intent("BROADCAST_REQUIRED_RESTORE"));
                else
                    Log.e(TAG, "Missing Context for starting Restore!");
            }
        }
    }

    /**
     * Content Observer to listen for Contact changes.
     */
    private class ContactObserver extends ContentObserver
    {
        private ContactObserver(Handler handler)
        {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            Log.d(TAG, "onChange. SelfChange = " + selfChange);
            if (!selfChange)
            {
                Log.d(TAG, "Contact changed, observer is: " + this.toString());
                // Contact observer changes always request a partial sync. Only the server push can
                // ask for a full one.
                SyncReceiver.syncAddressBook(false);
            }
        }
    }


    /**
     * BroadcastReceiver for the address book sync push from the server.
     */
    private static class SyncReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle extras = intent.getExtras();
            String full = (extras == null) ? null : extras.getString("full");
            // Only the text "true", in any case, in the "full" extra requests a full sync. A
            // missing, empty or other value means a partial sync.
            boolean fullSync = !TextUtils.isEmpty(full) && Boolean.valueOf(full);
            Log.d(TAG, "Calling syncAddressBook from Server PUSH. Complete Sync: " + fullSync);
            SyncReceiver.syncAddressBook(fullSync);
        }

        private static void syncAddressBook(boolean fullSync)
        {
            // The sync type is set even when no connection is required and no sync follows.
            ContactSyncAdapter.setAccountSyncType(IContactSyncListener.AccountSyncType.OBSERVER_CHANGE);
            if (isConnectionRequired())
            {
                //Perform Sync
                ElvavoConnectMassMarketImpl connectMassMarket = ElvavoConnectImpl.getInstance().asMassMarket();
                if (connectMassMarket != null)
                    connectMassMarket.syncAddressBookWithFlags(false, fullSync, fullSync);
            }
        }
    }

    /**
     * HeartbeatTask. Sends the GCM heartbeat broadcasts based on the configured interval.
     */
    private class HeartbeatTask
    {
        private long interval;

        private HeartbeatTask()
        {
            // Stored in seconds. For example, 300 becomes 300000 ms. Zero or a negative value is
            // kept unchanged.
            long gcmInterval = ElvavoDatabase$System.gcmHeartbeatIntervalSeconds.getIntOrDefault(0); //in seconds
            this.interval = (gcmInterval > 0) ? TimeUnit.SECONDS.toMillis(ElvavoDatabase$System.gcmHeartbeatIntervalSeconds.getIntOrDefault(0)) : gcmInterval;
            Log.d(TAG, "GCM Interval to send Heartbeat: " + interval);
        }

        private long getInterval()
        {
            return interval;
        }

        private void sendHeartbeat()
        {
            // Only a negative interval stops the broadcasts. Zero still sends both of them.
            if(interval < 0) Log.e(TAG, "GCM Interval disabled!");
            else
            {
                sendBroadcast(GTALK_HEARTBEAT_INTENT);
                sendBroadcast(MCS_HEARTBEAT_INTENT);
            }
        }
    }
}
