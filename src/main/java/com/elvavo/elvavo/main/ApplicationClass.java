/*
 * Application entry point that, at process start, sets up the encrypted database, the messaging
 * client, call handling and many app-wide services. It also holds the client state that the nested
 * listeners and receivers share. attachBaseContext stores the singleton; onCreate then runs
 * initApplication on the main thread and hands initBackground's work to the executor.
 * initApplication opens the database and connects at once when it is encrypted or on first launch.
 * Otherwise it encrypts in the background, and the resulting broadcast reaches
 * ElvavoDataBaseReceiver, which calls initDatabaseAndClient if isDatabaseEncrypted then holds.
 * connectElvavo registers connectListener, builds the client and binds ElvavoService. Connection
 * events then reach connectListeners through ElvavoServiceListener, and outgoing messages reach
 * onOutgoingMessage.
 */
package com.elvavo.elvavo.main;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.m800.sdk.IM800Message;
import com.elvavo.account.ContactSyncAdapter;
import com.elvavo.account.SyncService;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.channel.ChannelConfiguration;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectConfiguration;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.connect.impl.ElvavoConnectWorker;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;
import com.elvavo.database.ElvavoDatabase$Survey;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.service.ElvavoService;
import com.elvavo.json.ElvavoJsonMessage;
import com.elvavo.elvavo.backup.RestoreContactLoader;
import com.elvavo.elvavo.backup.task.restore.RestoreTask;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.balance.BalanceManager;
import com.elvavo.elvavo.debug.Logback;
import com.elvavo.elvavo.debug.ElvavoUncaughtExceptionHandler;
import com.elvavo.elvavo.dialog.ElvavoSurveyUtil;
import com.elvavo.elvavo.im.emoticon.ElvavoEmojiProvider;
import com.elvavo.elvavo.im.share.zalnomex.ZalnomexUtil;
import com.elvavo.elvavo.main.xmppauth.OnXMPPAuthenticatedTaskManager;
import com.elvavo.elvavo.main.xmppauth.SyncAllTask;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.provider.ChannelVideoCompressProvider;
import com.elvavo.elvavo.provider.FileClassificationProvider;
import com.elvavo.elvavo.provider.FileManageProvider;
import com.elvavo.elvavo.provider.MediaCacheProvider;
import com.elvavo.elvavo.provider.MediaThumbnailProvider;
import com.elvavo.elvavo.scheduler.ScheduleManager;
import com.elvavo.elvavo.scheduler.jobs.JobTaskFactory;
import com.elvavo.elvavo.social.GoogleAccountManager;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.PropertiesStore;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.asset.ElvavoRingerUtils;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.image.ImageDownloader;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.elvavo.utils.shortcut.ShortcutHelper;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.provider.ProviderManager;
import com.elvavo.store.ElvavoStorefrontManager;
import com.elvavo.store.StoreType;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vanniktech.emoji.EmojiManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ApplicationClass extends MultiDexApplication {
    static final String TAG = ApplicationClass.class.getSimpleName();

    /**
     * Set in attachBaseContext, before onCreate, so getInstance already works during
     * initApplication.
     */
    private static ApplicationClass instance;

    /**
     * Stays null until initApplication has read the manifest meta-data key senderId.
     */
    private static String senderId; //It comes from manifest file

    public static String getGcmSenderId() {
        return senderId;
    }

    /**
     * The current client. connectElvavo and initConnect write it, and MainPriorityReceiver and
     * ElvavoServiceListener read it. On an unencrypted start that is not the first launch, it
     * stays null until the background encryption has finished and broadcast.
     */
    IElvavoConnect elvavoConnect;
    /**
     * Replaced on every onServiceConnected and null before the first connection;
     * cancelRestoreContact checks for null.
     */
    RestoreContactLoader restoreContactLoader;

    /**
     * IP seen at the last connectivity change. It is null at start and after connectivity is lost,
     * so the next known IP always counts as changed.
     */
    private String lastNetworkIp;

    //Activity State Listener
    private ApplicationClass$ActivityStateListener activityStateListener;

    private ElvavoEmojiProvider emojiProvider;

    private ShortcutHelper shortcutHelper;

    /** Keeps ElvavoService bound while the app runs; its binder is the client the app holds already. */
    private final ServiceConnection elvavoServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private final ApplicationClass$MainPriorityReceiver mainPriorityReceiver = new ApplicationClass$MainPriorityReceiver();
    private final ApplicationClass$ElvavoEventReceiver elvavoEventReceiver = new ApplicationClass$ElvavoEventReceiver();
    /**
     * Holds this application so it can call initDatabaseAndClient when the encryption broadcast
     * arrives.
     */
    private final ApplicationClass$ElvavoDataBaseReceiver dataBaseReceiver = new ApplicationClass$ElvavoDataBaseReceiver(this);

    /**
     * Synchronized wrappers lock each single call, but iteration and check-then-add must hold the
     * list's own monitor, as addConnectListener and the notify loops do.
     */
    final List<ApplicationClass$IElvavoConnectListener> connectListeners = Collections.synchronizedList(new ArrayList<ApplicationClass$IElvavoConnectListener>());
    final List<ApplicationClass$IElvavoDataBaseListener> dataBaseListeners = Collections.synchronizedList(new ArrayList<ApplicationClass$IElvavoDataBaseListener>());

    //Listeners registered from onServiceConnected, kept so a reconnect does not add them again
    private IElvavoConnect pushListenerConnect;
    /**
     * Created and registered on the first onServiceConnected; once it is non-null, later
     * connections do not register it again.
     */
    private ApplicationClass$ChatMessageListener chatMessageListener;

    //Outgoing message counters for the survey
    private int imMessageCount = 0;
    /**
     * Kept only in memory, so both counters start again at zero after a process restart.
     */
    private int smsMessageCount = 0;

    public static boolean initialized = false;
    public static boolean paused = false;

    /**
     * The cast to the caller's type is unchecked. A missing instance is logged and returned as
     * null.
     */
    public static <T extends ApplicationClass> T getInstance() {
        if (instance == null) {
            Log.e(TAG, "Application doesn't work!");
        }
        return (T) instance;
    }

    /** The application as a context, for code that holds no context of its own. */
    public static Context getAppContext() {
        return getInstance();
    }

    public IElvavoConnect getElvavoConnect() {
        return elvavoConnect;
    }

    public ElvavoStorefrontManager getStorefrontManager() {
        return ElvavoStorefrontManager.getInstance();
    }

    /**
     * This is synchronized because it is reached both from connectListener and from the reconnect
     * path in ElvavoServiceListener. Every call replaces the stored connection and, when the store
     * is enabled, initialises the storefront again.
     */
    public synchronized void initConnect(ElvavoConnectImpl connect) {
        elvavoConnect = connect;
        // The file manager of every new connection receives FileUtil.fileBox.
        connect.getFileManager().setFileBox(FileUtil.fileBox);
        ContactSyncAdapter.setElvavoConnect(elvavoConnect);
        if (ConfigUtils.isStoreFragmentEnabled()) {
            configureStorefront(ElvavoStorefrontManager.init(elvavoConnect, this));
            Log.d(TAG, "Elvavo Store is enabled");
        }
        else {
            Log.d(TAG, "Elvavo store is not enabled");
        }
    }

    public ElvavoEmojiProvider getEmojiProvider() {
        return emojiProvider;
    }

    public void cancelRestoreContact() {
        // Does nothing until onServiceConnected has built a loader; after that it calls the
        // loader's start.
        if (restoreContactLoader != null) {
            restoreContactLoader.start();
        }
    }

    /**
     * Protected so a subclass can supply its own store key. initConnect calls it only when the
     * store fragment is enabled, each time with a freshly initialised manager.
     */
    protected void configureStorefront(ElvavoStorefrontManager storefrontManager) {
        Log.d(TAG, "setGooglePlayPublicKey in base ApplicationClass");
        //The third part of the key is stored reversed
        StringBuilder keyBuilder = new StringBuilder()
                .append("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzIolrxgkRx3yfsW3AgISq4xNKSHSI/t1QG")
                .append("XVC+VMjK8cdd56Z6kzP3R6vZy9kq0c/PWXNT6HdhQk44zG1G3NHUciWiWyTTY2UwWsfiHaGkzM6O/f")
                .append(new StringBuilder("hzygawBmL5Nz10kABBCXxbimfeM2P8+rxN1CJcCR+vjlI+UomXebGe/t5Nds+vBsfD1Pez4mu8Xqkz")
                        .reverse()).append("CiuGsvxvp/IgFwtzoebyxjOtbbRVdUVkJbVHvOHjGduLvRCJjJuLHfasYQKt4Q+r9kfDTor3nVLKG1")
                .append("RTESIEvcCcCJu9tDWXZgKQ0c0tLOq81/mNn+AksuosKI+BBwvCyQeGrU7r3PUG5gsn+/vQvUCwIDAQAB");
        storefrontManager.setStoreKey(StoreType.GooglePlay, keyBuilder.toString());
    }

    /**
     * Looks up this app's own package with no flags; on NameNotFoundException it logs and returns
     * null.
     */
    public PackageInfo getPackageInfo2() {
        PackageInfo packageInfo;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            return packageInfo;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Not found local package!", e);
        }
        return null;
    }

    public int getVersionCode() {
        return getPackageInfo2().versionCode;
    }

    public String getVersionName() {
        return getPackageInfo2().versionName;
    }

    /**
     * When false, onCreate stops right after the framework call and skips all setup. This class
     * never sets it to false.
     */
    private static boolean createEnabled = true;

    @Override
    public void onCreate() {

        super.onCreate();

        if (!createEnabled) {
            return;
        }

        // initApplication finishes on the main thread before initBackground queues the rest on the
        // executor.
        initApplication();
        initBackground();

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Assigned before onCreate so that content providers, created between attachBaseContext
        // and onCreate, can already use getInstance.
        instance = this;
    }

    private void initApplication() {

        Log.d(TAG, "Start main Application Create.");

        //Initialization for the encrypted DB.
        SQLiteDatabase.loadLibs(this);
        // SQLCipher's native libraries must be loaded before any encrypted database opens. The key
        // is loaded here for the later open in initDatabaseAndClient or encryptDatabase.
        ElvavoDB.loadDatabaseKey(this);

        // The executor has to exist before encryptDatabase and initBackground submit work to it.
        ElvavoServiceExecutor.init(this);

        //Initialization for SDK
        setServerCertificate();

        //Initialize Call Manager
        CallManager.initialize(this);

        //Initialize Balance
        BalanceManager.getInstance();

        //Register Broadcast Receiver for the onCreate process
        LocalBroadcastManager.getInstance(this).registerReceiver(dataBaseReceiver, dataBaseReceiver.getIntentFilter());

        //Start the Elvavo DB-Client initialization
        boolean encrypted = ApplicationClass.isDatabaseEncrypted();
        boolean isFirstOpen = isFirstTimeLaunch();
        // On first launch both encryption flags are stored as true, so isDatabaseEncrypted holds
        // on later starts; this start connects directly below.
        if (isFirstOpen) {
            PrefStore.putKeepBoolean("com.elvavo.elvavo.pref.database.call.encryption", true);
            PrefStore.putKeepBoolean("com.elvavo.elvavo.pref.database.im.encryption", true);
        }

        // When the database is neither encrypted nor new, the client is not built here.
        // encryptDatabase runs in the background, and its broadcast later reaches
        // dataBaseReceiver, which is registered above for this reason.
        if (encrypted || isFirstOpen) {
            initDatabaseAndClient();
        }
        else {
            encryptDatabase();
        }

        // hasVisibleActivity dereferences this field, and MainPriorityReceiver, which calls it, is
        // registered only further down.
        activityStateListener = new ApplicationClass$ActivityStateListener(this);
        registerActivityLifecycleCallbacks(activityStateListener);

        emojiProvider = new ElvavoEmojiProvider();
        // The same provider instance is kept for getEmojiProvider.
        EmojiManager.install(emojiProvider);

        //Providers for ElvavoSDK
        ProviderManager providerManager = ProviderManager.getInstance();
        providerManager.setMediaCacheProvider(new MediaCacheProvider());
        providerManager.setFileManageProvider(new FileManageProvider());
        providerManager.setMediaThumbnailProvider(new MediaThumbnailProvider());
        providerManager.setChannelVideoCompressProvider(new ChannelVideoCompressProvider(this));
        providerManager.setFileShareClassificationProvider(new FileClassificationProvider());

        //Detect if we are on Debug mode.
        PackageManager pm = getPackageManager();
        ApplicationInfo info = null;
        Bundle metaData = null;
        try {
            info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                metaData = info.metaData;
                senderId = metaData.getString("senderId");
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "How come my package is not existed!");
        }
        boolean debugMode = false;
        if (metaData != null) {
            try {
                // Any debug level other than 100 enables debug mode: 100 turns it off and 3 turns
                // it on. A missing key reads as 0 through Bundle.getInt and so also turns it on.
                debugMode = 100 != metaData.getInt("com.elvavo.sdk.debug.level");
                if (debugMode) {
                    initDebugSettings();
                }
            }
            catch (Exception ex) {
                Log.e(TAG, "App Debug Lvl not correctly set in Manifest!", ex);
            }
        }

        // Installed only on the current thread, which is the main thread in onCreate, and told
        // whether debug mode is on.
        Thread.currentThread().setUncaughtExceptionHandler(ElvavoUncaughtExceptionHandler.create(this, debugMode));

        ElvavoJsonMessage.setElvavoJsonImageCacheHelper(FileUtil.imageCacheHelper);

        //Anonymous user
        ElvavoChatMember.setCurrentUserJid(getString(R.string.ANONYMOUS));
        // Together with the line above, sets the default chat member identities from string
        // resources.
        ElvavoChatMember.setTeamJid(getString(R.string.ADMINBOX_TITLE));

        //Init Notification Store
        PrefStore.putStringSet("previous_selected_items", null);

        NotificationManager.getInstance().initialize(this);

        // Registered as a local receiver, so only a broadcast sent through LocalBroadcastManager
        // reaches it.
        LocalBroadcastManager.getInstance(this).registerReceiver(elvavoEventReceiver, ApplicationClass$ElvavoEventReceiver.getIntentFilter());

        // Registered globally, because connectivity, battery and dreaming actions are system
        // broadcasts.
        registerReceiver(mainPriorityReceiver, ApplicationClass$MainPriorityReceiver.getIntentFilter());

        ImageManager.initialize();
        ImageDownloader.initialize(this);

        // App shortcuts need API 25. The helper is created once, and shortcuts are set up only if
        // a user is already stored.
        if (android.os.Build.VERSION.SDK_INT >= 25) {
            if (shortcutHelper == null) {
                shortcutHelper = new ShortcutHelper(this);
            }

            if (!TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString())) {
                shortcutHelper.initializeShortcuts2();
            }
        }

        ZalnomexUtil.initZalnomex(this);

        String lastAccount = SettingChatBackupPreferences.getLastBackupAccount();
        // The Drive service is prepared for the account of the last chat backup.
        GoogleAccountManager.getInstance().initDriveService(getApplicationContext(), lastAccount);
    }

    private void initBackground() {
        Log.d(TAG, "Start background Application create!");
        // This work runs off the main thread, and nothing in onCreate waits for it, so it may
        // finish after the first activity starts.
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {

                Analytics.initialize(ApplicationClass.this);

                //Init crashlytics
                ApplicationClass.this.initCrashReporting();

                ScheduleManager.getInstance(getApplicationContext())
                        .schedule(JobTaskFactory.create(1), false);

                PropertiesStore.load(ApplicationClass.this);

                //Failed packet sends are not handled
                ChannelConfiguration.setPacketSendFailedListener(new ChannelConfiguration.PacketSendFailedListener() {
                });
            }
        });
    }

    /**
     * Protected so a subclass can replace crash reporting; it runs on the executor thread from
     * initBackground.
     */
    protected void initCrashReporting() {
        Fabric.with(this, new Crashlytics(), new Answers());
    }

    private void initDebugSettings() {
        Log.d(TAG, "Loading debug settings...");

        StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .detectFileUriExposure();

        // Below Android O every VM check is enabled. From O on, only the listed checks plus leaked
        // registrations and activity leaks are enabled, and logging is the only penalty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            vmBuilder.detectAll();
        }

        StrictMode.setVmPolicy(vmBuilder.detectLeakedRegistrationObjects()
                .detectActivityLeaks()
                .penaltyLog()
                .build());

        // File logging and database query tracing are set up only in debug mode, from ConfigUtils
        // and a stored preference.
        if (ConfigUtils.isWriteLogToFile()) {
            Log.d(TAG, "Init writing to log file!");

            Logback.trimLogFilesAsync(this);
            Logback.startFileLogging(this);
            if (PrefStore.getBoolean2("com.elvavo.setting.debug.trace.db.queries", false)) {
                Logback.enableDbTrace();
            }
            else {
                Logback.disableDbTrace();
            }
        }

        // Debug-only import: an app.db in external storage replaces the local database of the same
        // name whenever its modification time differs from the stored one. For example, the stored
        // default of -1, meaning never imported, differs from any real time and triggers a copy.
        String fileName = "app.db";
        String lastDateKey = fileName + "lastModifiedDate";
        File externalBackup = new File(Environment.getExternalStorageDirectory() + "/" + fileName);

        try {
            if (externalBackup.isFile()) {
                long lastModified = externalBackup.lastModified();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if (prefs.getLong(lastDateKey, -1) != lastModified) {
                    //Exported DB has been updated. Fetch the new one.
                    InputStream in = new FileInputStream(externalBackup);
                    OutputStream out = new FileOutputStream(getDatabasePath(fileName));

                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns 0 or -1.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();

                    //Update the stored last modified value
                    prefs.edit().putLong(lastDateKey, lastModified).apply();
                }
            }
        }
        catch (Exception ex) {
            // On any failure the external file is deleted, so the next start does not try the same
            // import again.
            Log.e(TAG, "Cannot load exported Elvavo DB!", ex);
            //JUST TO BE SURE THAT THE FILE IS REMOVED
            if (externalBackup.isFile()) {
                externalBackup.delete();
            }
        }
    }

    /**
     * The certificate is stored base64 encoded and passed to ElvavoConnectImpl as text.
     * initApplication calls this before initDatabaseAndClient creates the client.
     */
    public void setServerCertificate() {
        ElvavoConnectImpl.setCertificate(new String(Base64.decode("LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tCk1JSUR2ekNDQXFlZ0F3SUJBZ0lCQVRBTkJna3Fo\na2lHOXcwQkFRc0ZBREFaTVJjd0ZRWURWUVFEREE1VFJ5QkIKZEd4aGJuUnBZeUJEUVRBZUZ3MHhO\nVEE1TWpZd09EVXpORFJhRncweU5UQTVNak13T0RVek5EUmFNRzB4Q3pBSgpCZ05WQkFZVEFraExN\nUkF3RGdZRFZRUUhEQWRMYjNkc2IyOXVNUlF3RWdZRFZRUUtEQXRUUnlCQmRHeGhiblJwCll6RVdN\nQlFHQTFVRUN3d05TVlFnUkdWd1lYSjBiV1Z1ZERFZU1Cd0dBMVVFQXd3VlUwY2dRWFJzWVc1MGFX\nTWcKUTBFZ1RHRjVaWEl5TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FR\nRUF1STRKQmxKWQpDL3J3MkVUdW93VDRxd1NrVEJRMk93MmhERGtQSDZGT2VTMEZsaEg3VHpYWmNQ\nQVMzdDlZNTBVRFM1QlJEeXBYCmUwVkZXYmdtbUx3RG9KNEkzMmVXTTlrWVIzVW9FY2pDd1Y3TVRU\nby9pZWg5VVBET3lCM1J2TlBSRmtJeEU1aVoKdkRkYlV5ZzhFQURiUktLeE51bkd3bkhnbmJoSWRL\nQTNZMnhpVHovVjVPclRLZkx6aGRERFQrbjRxenA1clUrbgpnNVRsa1NUTFF1anF0b0VEVllyd2tC\nVm8zREtnODNaYXhsQlg5TzdtaU81TXB3bHJXd2tUeWpseFVwTzJNRjZ6CmNtaTF6WjVqNlBxalNQ\nZkFkcnZ6ZEt2WnAwZzUxWUlKMzVtd2V0MFhsc2FQdW1jQXVXQTc0eFpjSE1ncUczeEIKUkIzWVJh\nRUF5OEF4YlFJREFRQUJvNEc5TUlHNk1ETUdBMVVkSHdRc01Db3dLS0Ftb0NTR0ltaDBkSEE2THk5\nagpjbXd1ZDJsemNHbGhjSEF1WTI5dEwzQnJhUzlqWVM1amNtd3dEQVlEVlIwVEJBVXdBd0VCL3pB\nZEJnTlZIUTRFCkZnUVU0TG92SnVOaFVhemZVdHBrZXJpZXEwcmEwM0l3U1FZRFZSMGpCRUl3UUlB\nVW9GUTEzQ3JwM1E5dVdDbkUKUDNHQmpacG9iZ0toSGFRYk1Ca3hGekFWQmdOVkJBTU1EbE5ISUVG\nMGJHRnVkR2xqSUVOQmdna0FpazhjRGdIcgpuTUl3Q3dZRFZSMFBCQVFEQWdFR01BMEdDU3FHU0li\nM0RRRUJDd1VBQTRJQkFRQmNtSUxUdHVVUUxTejRJK1VmCkpCRVhJTWQxVHd0SFc3bDFGRElhbjlR\nQUhlT1NxSW5LRjBnaUVKQzVvN2lITHY5V0c1U2h5KzcrN3VMNGV0TWEKczlKdzB0WGl0WWFBZnZs\nb3REOGZqV3VDZ1hJN2JPcXRibU5VNHhWNHhFRytaczZtbjczUUpvNmE1ZWJVZUNNegp1eHMveXpm\nanZOMTdnKzVuUDhDYTFyYzB2T0o2NmZsU0VCaFZHWWJzUXk5QW4zY1Z0N0FTZ2duTmlBSU5JZ1FB\nCjMvRDQzUDBlZ2VVTncrVEFneHZNbnkzQks5cVZSUFZpc1cvZkJqd2ZqalZlOEpBREZ3WG9KZjZG\nbFVtN0dLcS8KbU81ejRxaVU0Y2NxOXlEaU9HSnJJMEFlSXRIMWMyVTNYSlZsbHZlMTVqWHBJUTRR\nQVkrdHI4Ull1NmJlb0lnaApWT0pOCi0tLS0tRU5EIENFUlRJRklDQVRFLS0tLS0="
                .getBytes(), Base64.DEFAULT), ElvavoStringUtils.UTF8));
    }

    /**
     * Reached from initApplication and, after encryption, from ElvavoDataBaseReceiver. Each call
     * opens the database and builds a new client with its own service listener.
     */
    final void initDatabaseAndClient() {
        Log.d(TAG, "initElvavoDbAndElvavoClient");
        // The database is opened and its config synced before connectElvavo, which writes to the
        // system table at its end.
        ElvavoDB.open(getApplicationContext());
        ElvavoDB.openWritableDatabase();
        ConfigUtils.syncDatabaseConfig();

        //Start ElvavoConnect
        connectElvavo();
    }

    public void connectElvavo() {
        // Added first so the ElvavoServiceListener built below can notify it; addConnectListener
        // ignores a second add of the same listener.
        addConnectListener(connectListener);

        SharedPreferences prefs = getSharedPreferences("ElvavoConfig", Context.MODE_PRIVATE);
        String username = prefs.getString("username", "");
        // A stored username queues provider tasks. With an empty one, the local database is reset
        // and sync accounts are deleted before the client is built.
        if (!TextUtils.isEmpty(username)) {
            ElvavoConnectWorker.getInstance().enqueueProviderTasks();
        }
        else {
            ElvavoDB.resetDatabase(getApplicationContext());
            SyncService.deleteAllSyncAccount(getApplicationContext());
        }

        // Building ElvavoServiceListener immediately notifies every registered listener through
        // onServiceCreated.
        elvavoConnect = new ElvavoConnectMassMarketImpl(new ElvavoConnectConfiguration(this));
        elvavoConnect.addServiceListener(new ApplicationClass$ElvavoServiceListener(this));
        // The background service (keep-alive, address-book sync, restore request) runs with this client.
        bindService(new Intent(this, ElvavoService.class), elvavoServiceConnection, BIND_AUTO_CREATE);

        ElvavoDatabase$System.freshStartup.setBoolean(true);

    }

    /**
     * On the executor it encrypts, reopens, sets the IM encryption flag and broadcasts
     * im.encrypted for dataBaseReceiver. On failure the flag is stored as false and nothing is
     * broadcast, so no client is started on this run.
     */
    private void encryptDatabase() {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ElvavoDB.encryptDatabase(getApplicationContext());
                    ElvavoDB.reopen(getApplicationContext());
                    PrefStore.putKeepBoolean("com.elvavo.elvavo.pref.database.im.encryption", true);

                    //Send Broadcast Intent for being processed further, in this case, inside ApplicationClass
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.elvavo.elvavo.pref.database.im.encrypted"));
                    Log.d(TAG, "DB encrypted. Sending Broadcast!");
                }
                catch (Exception e) {
                    Log.e(TAG, "Error during DB encryption.", e);
                    PrefStore.putKeepBoolean("com.elvavo.elvavo.pref.database.im.encryption", false);
                }
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "app on low memory()");

        // Frees the RAM caches, flushes the disk cache, then drops the memory held by the image
        // loader and image manager.
        MediaCache.getInstance().clearRamCache();
        MediaCache.getInstance().flushDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        ImageManager.getInstance().release();
    }

    /**
     * Logs calls out first, then tells CallManager that the network changed.
     */
    private void resetCalls() {
        CallManager.getInstance().logout();
        CallManager.getInstance().notifyNetworkChange();
    }

    /**
     * Handles a change of the network status.
     */
    void handleNetworkStatus(Intent intent) {
        Log.d(TAG, "onNetworkStatusChanged");

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.wtf(TAG, "extra is null");
            return;
        }

        Log.d(TAG, bundle.toString());

        //Connectivity is lost: only reset the calls
        if (bundle.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            // Clearing the IP makes the first address after reconnection count as a change, which
            // resets calls again.
            lastNetworkIp = null;
            resetCalls();
            return;
        }

        String currentNetworkIp = ElvavoNetworkUtil.getCurrentIpAddress();
        Log.d(TAG, bundle.toString());

        if (currentNetworkIp == null) {
            Log.e(TAG, "Cannot get the current network state!!!");
            resetCalls();
        }
        //IP address changed! Inform CallManager so call could get disconnected
        else if (!currentNetworkIp.equals(lastNetworkIp)) {
            resetCalls();
            Log.d(TAG, "Network IP changed: " + lastNetworkIp + " to " + currentNetworkIp);
        }
        else {
            Log.i(TAG, "onNetworkStatusChanged: Network IP unchanged.");
        }

        lastNetworkIp = currentNetworkIp;
    }

    /**
     * Counts unread messages on the executor, then sends the count as the extra "count" in a local
     * broadcast from the main thread.
     */
    public void refreshMessageCount() {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final int count = ElvavoChatRoom.getUnreadMessageCount();
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.elvavo.elvavo.main.broadcast.update.msg.count.notification");
                        intent.putExtra("count", count);
                        LocalBroadcastManager.getInstance(ApplicationClass.this).sendBroadcast(intent);
                    }
                });
            }
        });
    }

    public boolean hasAudioPermission() {
        return hasPermissions(PermissionRequestAction.UseMicrophone);
    }

    /**
     * True only if every permission of the action is granted; an action with no permissions gives
     * true.
     */
    public boolean hasPermissions(PermissionRequestAction action) {
        String[] permissions = action.getPermissions();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Add a listener for ElvavoConnect status.
     *
     * @param listener listener to be added
     */
    public void addConnectListener(ApplicationClass$IElvavoConnectListener listener) {
        // Holding the list lock makes the contains check and the add one step, so each listener is
        // stored at most once.
        synchronized (connectListeners) {
            if (!connectListeners.contains(listener)) {
                connectListeners.add(listener);
            }
        }
    }

    /**
     * Remove a listener for ElvavoConnect status.
     *
     * @param listener listener to be removed
     */
    public void removeConnectListener(ApplicationClass$IElvavoConnectListener listener) {
        // The wrapper's remove locks the same list, so it waits while a notify loop is iterating.
        connectListeners.remove(listener);
    }

    /**
     * Add a listener for Elvavo Dataabse status.
     *
     * @param listener listener to be added
     */
    public void addDataBaseListener(ApplicationClass$IElvavoDataBaseListener listener) {
        // Same at-most-once rule as addConnectListener.
        synchronized (dataBaseListeners) {
            if (!dataBaseListeners.contains(listener)) {
                dataBaseListeners.add(listener);
            }
        }
    }

    /**
     * Remove a listener for Elvavo DataBase status.
     *
     * @param listener listener to be removed
     */
    public void removeDataBaseListener(ApplicationClass$IElvavoDataBaseListener listener) {
        dataBaseListeners.remove(listener);
    }

    public boolean isServerConnected() {
        try {
            // Any exception from isConnected is logged and reported as not connected.
            return elvavoConnect != null && elvavoConnect.isConnected();
        }
        catch (Exception ex) {
            Log.e(TAG, "isElvavoServerConnected " + ex.toString());
        }
        return false;
    }

    /**
     * onServiceConnected runs on the first connection and again from notifyServiceUp on every
     * reconnect. The ChatMessageListener is registered once, the push listener once per
     * connection, and each run creates a new RestoreContactLoader.
     */
    private final ApplicationClass$IElvavoConnectListener connectListener = new ApplicationClass$IElvavoConnectListener() {

        @Override
        public void onServiceCreated() {
            Log.d(TAG, "onServiceCreated");
        }

        @Override
        public void onServiceConnected(IElvavoConnect connect) {
            Log.d(TAG, "onServiceConnected");
            initConnect((ElvavoConnectImpl) connect);
            // Any part not parsed stays 0. "2.5" gives 2, 5, 0; "2.x.1" stores 2 and then stops at
            // the parse error, giving 2, 0, 0. A null version string gives 0, 0, 0, and a version
            // with more than three parts keeps its first three.
            int appVerArr[] = {0, 0, 0};
            String appKey = ElvavoDatabase$SDKConfiguration.applicationKey.getString();
            String appIdentity = ElvavoDatabase$SDKConfiguration.applicationIdentifier.getString();
            try {
                String appVerStr[] = ElvavoDatabase$SDKConfiguration.applicationVersion.getString().split("[.]");
                for (int i = 0; i < appVerStr.length; i++) {
                    appVerArr[i] = Integer.parseInt(appVerStr[i]);
                }
            }
            catch (Exception e) {
                Log.e(TAG, "Error", e);
            }

            connect.setApplicationVersion(appVerArr[0], appVerArr[1], appVerArr[2], appIdentity, appKey);

            // A push listener is added once per distinct client object, so reconnects on the same
            // client do not stack listeners.
            if (pushListenerConnect != connect) {
                connect.addPushNotificationListener(new ApplicationClass$PushNotificationListener());
                pushListenerConnect = connect;
            }

            //Clear all GCM notification messages
            NotificationManager.getInstance().clearType(NotificationType.GCM);

            //Initialize ChatMessage Listener
            if (chatMessageListener == null) {
                chatMessageListener = new ApplicationClass$ChatMessageListener(ApplicationClass.this);
                ManagedObjectContext.addListener(ElvavoTable.ChatMessage, chatMessageListener);
            }

            ChannelPostManager.getInstance().resendUnsentPosts();

            // The cast requires the connection to be a ElvavoConnectMassMarketImpl.
            restoreContactLoader = new RestoreContactLoader((ElvavoConnectMassMarketImpl) connect);

            //Cancel checking Restore Contact on start up unless restore contact sync is set
            if (!SettingChatBackupPreferences.isRestoreContactSync()) {
                cancelRestoreContact();
            }
        }

        @Override
        public void onServiceDisconnected() {
            Log.d(TAG, "onServiceDisconnected");
        }

    };

    /**
     * Queues a full sync only when no task is pending, then runs every queued task.
     * notifyServiceUp calls it on each successful reconnection.
     */
    protected void onXmppAuthenticated() {
        Log.i(TAG, "onXMPPAuthenticated");

        OnXMPPAuthenticatedTaskManager taskManager = OnXMPPAuthenticatedTaskManager.getInstance();
        if (!taskManager.hasPending()) {
            taskManager.enqueue(new SyncAllTask());
        }

        taskManager.runAll();
    }

    public void refreshZalnomexDomain() {

        // Only the main-priority Zalnomex allocation is used; without one, nothing changes.
        MUMSInstanceAllocation allocation = ElvavoDatabase$System.getAllocation(MUMSInstanceAllocation.Type.ZALNOMEX, MUMSInstanceAllocation.Priority.MAIN);

        if (allocation != null) {
            String serverDomain = allocation.getHost();
            String port = allocation.getPort();
            // Built as "host:port", so host "h" and port "443" give "h:443". Zalnomex is initialised
            // again only when this differs from the stored domain.
            String zalnomexDomain = serverDomain + ":" + port;

            Log.d(TAG, "Received Zalnomex domain, allocation.getHost() " + serverDomain +
                    ", port: " + port +
                    ", protocol: " + allocation.getProtocol() +
                    ", domain" + zalnomexDomain);

            if (!TextUtils.isEmpty(zalnomexDomain) && !PrefStore.getZalnomexDomain().equals(zalnomexDomain)) {
                PrefStore.putString2("com.elvavo.setting.debug.zalnomex.domain", zalnomexDomain);
                ZalnomexUtil.initZalnomex(this);
            }
        }
    }

    /**
     * ChatMessageListener calls this on each status change of an outgoing message. It rings only
     * for a ringable type that reached OUTGOING_SERVER_RECEIVED while no call is in progress. The
     * early returns for disabled sound or busy audio also skip the survey counting below.
     */
    protected void onOutgoingMessage(DBChatMessage message) {
        Log.d(TAG, "Trying to Ring for Outgoing Message!");
        String ringtone = ElvavoChatRoom.readTheme(message.getRoomId());
        // A room without a stored theme rings with the default sound.
        if (ringtone == null) {
            ringtone = "default";
        }
        if (!CallManager.getInstance().hasCallInProgress() && ApplicationClass$ChatMessageListener.isRingable(message.getContentType())
                && message.getStatus() == IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED) {
            // Ringing needs in-chat sound switched on and no restore running.
            if (!(NotificationsPrefStore.isInChatSoundEnabled() && !RestoreTask.isRestoring())) {
                Log.e(TAG, "Application doesn't allow Ringing!");
                return;
            }
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // No ring while music is playing, or when the audio service is unavailable.
            if (audioManager == null || audioManager.isMusicActive()) {
                Log.e(TAG, "AudioManager doesn't allow Ringing!");
                return;
            }
            ElvavoChatRoom room = ElvavoChatRoom.getRoomById(message.getRoomId());
            ElvavoRingerUtils.getInstance().playMessageNotification(getApplicationContext(), ringtone, false, room);
        }
        //Show the survey after enough outgoing messages
        if (ElvavoDatabase$Survey.isSurveyEnabled()) {
            // SMS and non-system IM calls use separate counters against the same frequency,
            // default 20. The 20th counted call opens the survey and resets that counter to 0.
            // Counting is per status change, so one message can count more than once.
            ElvavoSurveyUtil.SurveyType surveyType = null;
            if (message.getContentType() == IM800Message.MessageContentType.sms) {
                if (++smsMessageCount >= ElvavoDatabase$Survey.imSurveyFrequency.getIntOrDefault(20)) {
                    surveyType = ElvavoSurveyUtil.SurveyType.SMS;
                    smsMessageCount = 0;
                }
            }
            else if (!message.getContentType().isSystemType() && ++imMessageCount >= ElvavoDatabase$Survey.imSurveyFrequency.getIntOrDefault(20)) {
                surveyType = ElvavoSurveyUtil.SurveyType.IM;
                imMessageCount = 0;
            }
            if (surveyType != null) {
                final Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("com.elvavo.elvavo.open_slide_menu",
                        MainActivity$SwitchContentOptions.OPEN_SURVEY_DIALOG.ordinal());
                intent.putExtra("com.elvavo.elvavo.open_survey_dialog.type", surveyType.ordinal());
                // The intent brings MainActivity to the top with the survey-dialog option and the
                // survey type as ordinals. The start itself is posted to the main thread.
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Needs both the screen on and this process in the foreground or visible.
     */
    public boolean isUserActive() {
        return isScreenOn3() && isAppRunningForeground();
    }

    /**
     * Based on lifecycle tracking, unlike isUserActive, which asks PowerManager and
     * ActivityManager.
     */
    public boolean hasVisibleActivity() {
        return activityStateListener.hasActiveActivity();
    }

    private boolean isScreenOn3() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    private boolean isAppRunningForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        String myPackage = getPackageName();

        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                // The first process whose name matches the package, ignoring case, decides the
                // result; processes of the app under other names are not checked.
                if (appProcess.processName.equalsIgnoreCase(myPackage)) {
                    int importance = appProcess.importance;
                    return importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                            importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                }
            }
        }
        else {
            Log.d(TAG, "App " + myPackage + " NOT running");
        }

        return false;
    }

    /**
     * Reads key_first_time_launch from the GA preferences: 0 or absent means first launch, and
     * markFirstTimeLaunched stores 1.
     */
    public boolean isFirstTimeLaunch() {
        final int NOT_RUN = 0;
        SharedPreferences pref = getSharedPreferences("GA", Context.MODE_PRIVATE);
        return pref.getInt("key_first_time_launch", NOT_RUN) == NOT_RUN;
    }

    public void markFirstTimeLaunched() {
        final int RUN = 1;
        SharedPreferences.Editor editor = getSharedPreferences("GA", Context.MODE_PRIVATE).edit();
        editor.putInt("key_first_time_launch", RUN);
        editor.apply();
    }

    public ShortcutHelper getShortcutHelper() {
        return shortcutHelper;
    }

    /**
     * True if the general flag is set, or if both the IM and call flags are. For example, IM true
     * and call false gives false, so the im.encrypted broadcast starts the client only when the
     * call flag is already true.
     */
    public static boolean isDatabaseEncrypted() {
        return PrefStore.getKeepBoolean("com.elvavo.elvavo.pref.database.encryption", false) ||
                (PrefStore.getKeepBoolean("com.elvavo.elvavo.pref.database.im.encryption", false) &&
                        PrefStore.getKeepBoolean("com.elvavo.elvavo.pref.database.call.encryption", false));
    }

}
