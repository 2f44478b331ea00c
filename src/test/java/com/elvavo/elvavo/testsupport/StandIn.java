package com.elvavo.elvavo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.elvavo.channel.ChannelConfiguration;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageListener;
import com.elvavo.connect.impl.ElvavoConnectConfiguration;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$UserVerify;
import com.elvavo.database.ManagedObjectFactory$Country;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.notification.ElvavoNotificationFactory;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoSimpleCrypto;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import standin.server.StandInServer;

/**
 * Shared test support for runs against the stand-in server: starts it as the manifest names it,
 * stores a signed-up account in the app as the sign-up path does, starts the app through its
 * launcher intent and waits with the main looper running.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * The stand-in server on the domain the manifest's meta-data name, on free ports; the app's
     * settings that the meta-data fill at start are pointed at those ports.
     */
    public static StandInServer startServer() throws Exception {
        return startServer(0, 0, 0);
    }

    /** The same on the given ports (0 takes a free one); the start command takes the manifest's. */
    public static StandInServer startServer(int xmppPort, int httpPort, int httpsPort) throws Exception {
        StandInServer.Config config = new StandInServer.Config();
        config.domain = "127.0.0.1";
        config.channelDomain = "pubsub.127.0.0.1";
        config.applicationSecret = "wispi-local-app-secret";
        config.xmppPort = xmppPort;
        config.httpPort = httpPort;
        config.httpsPort = httpsPort;
        // The web API proxy takes a free port with the others, else the server's own.
        config.proxyPort = httpsPort == 0 ? 0 : config.proxyPort;
        config.tlsDir = TLS_DIR;
        giveDeviceAnAndroidId();
        // A device plays the media it is given; Robolectric's player is told each source lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StandInServer server = new StandInServer(config).start();
        try {
            startApp(server);
        } catch (Exception | Error failed) {
            // The caller gets no server to stop when the start fails: it stops here, which frees
            // its ports for a rerun.
            server.stop();
            throw failed;
        }
        return server;
    }

    /** Points the app at the server and runs its database-and-client start again on it. */
    private static void startApp(StandInServer server) throws Exception {
        pointWebHostsAt(server);
        Map<String, String> metaData = new LinkedHashMap<>(server.metaData());
        metaData.put(ElvavoDatabase$SDKConfiguration.channelBaseUrl.getKey(), server.gifFeedDomain() + "/");
        // Each new client (connectElvavo runs again on push, notification actions, database
        // encryption) copies the manifest's meta-data over the settings: the package's meta-data
        // name the free ports too.
        Application app = RuntimeEnvironment.getApplication();
        Bundle manifest = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (Map.Entry<String, String> setting : metaData.entrySet()) {
            manifest.putString(setting.getKey(), setting.getValue());
        }
        // Robolectric keeps the app's statics from test to test, so the database the app's start
        // opened may be an earlier test's (ElvavoDB opens once per process), and so may the
        // provision (server allocations), the chat rooms and messages cached from it (a new
        // message under a cached one's id counts as known and is not shown), the message listener
        // bound to its client (whose context delivers the SDK's broadcasts), and the chat an earlier
        // test left open (its messages count as read). The app's own
        // database-and-client start runs again on this test's database with nothing cached, as in
        // a new process; its new client copies the meta-data above into the settings.
        Field provision = ElvavoDatabase$System.class.getDeclaredField("provisionalInformation");
        provision.setAccessible(true);
        provision.set(null, null);
        ElvavoChatRoom.roomCache.clear();
        ElvavoMessage.messageCache.clear();
        // The list publisher (made once a process) watches the call history through the content
        // resolver of the application that made it and holds earlier tests' screens: a new one,
        // bound to this test's application, as in a new process (the launch preloads it).
        Field publisher = com.elvavo.elvavo.improve.LoadObjectsPublisher.class.getDeclaredField("instance");
        publisher.setAccessible(true);
        publisher.set(null, null);
        // The rate tables' lookups are kept per process too (an earlier test's empty answer stays).
        for (String cached : new String[] {"cachedOffnetRateTag", "cachedSmsRateTag", "cachedExchangeRateTag"}) {
            Field tag = com.elvavo.utils.RateTableManager.class.getDeclaredField(cached);
            tag.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicReference<?>) tag.get(null)).set(null);
        }
        Field rates = com.elvavo.utils.RateTableManager.class.getDeclaredField("rateInfoCache");
        rates.setAccessible(true);
        ((Map<?, ?>) rates.get(null)).clear();
        // The list loads' pipelines hand results to the main looper, which Robolectric empties
        // between tests: a delivery dropped there holds its pipeline for good. New pipelines, as
        // in a new process.
        Field loads = com.elvavo.elvavo.improve.LoadObjectsFactory.class.getDeclaredField("instance");
        loads.setAccessible(true);
        if (loads.get(null) != null) {
            java.lang.reflect.Method release = loads.getType().getDeclaredMethod("release");
            release.setAccessible(true);
            release.invoke(loads.get(null));
        }
        Field messages = MessageListener.class.getDeclaredField("instance");
        messages.setAccessible(true);
        messages.set(null, null);
        // The notification factory (made once a process) watches the call history through the
        // content resolver of the application that made it (this test's application is a new
        // one), and hands what it loads to the main looper: a delivery dropped there between
        // tests holds its pipeline for good. A new factory, as in a new process; the old one,
        // without its listener, loads nothing.
        com.elvavo.elvavo.notification.NotificationManager notifications = com.elvavo.elvavo.notification.NotificationManager.getInstance();
        Field factory = notifications.getClass().getDeclaredField("notificationFactory");
        factory.setAccessible(true);
        ((ElvavoNotificationFactory) factory.get(notifications)).setUpdateListener(null);
        ElvavoNotificationFactory newFactory = new ElvavoNotificationFactory();
        newFactory.setUpdateListener(notifications);
        factory.set(notifications, newFactory);
        MainActivity.setCurrentChatRoomId(null);
        waitForAppStartup();
        ElvavoDB.reopen(app);
        ElvavoDB.openWritableDatabase();
        ConfigUtils.syncDatabaseConfig();
        // The new client's bind of the app's background service creates it, as on a device; the
        // bind is no started service (Robolectric lists it among them).
        System.setProperty("robolectric.bindRealServices", "true");
        ApplicationClass.getInstance().connectElvavo();
        shadowOf(app).clearStartedServices();
    }

    /**
     * Waits for the start-up work that the app's start hands its executor (ApplicationClass's
     * initBackground, and encryptDatabase, which reopens the database itself) and that the
     * background service's start does (ElvavoService encrypts and reopens the database): on a busy
     * machine it may still use the database, and a reopen under it leaves a closed database to one side.
     */
    private static void waitForAppStartup() throws InterruptedException {
        java.util.regex.Pattern startupTask = java.util.regex.Pattern.compile("("
                + java.util.regex.Pattern.quote(ApplicationClass.class.getName()) + "|"
                + java.util.regex.Pattern.quote(com.elvavo.service.ElvavoService.class.getName()) + ")\\$\\d+");
        waitWhileAnyThread((thread, stack) -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> startupTask.matcher(frame.getClassName()).matches()
                        && frame.getMethodName().equals("run")));
    }

    /** Waits, up to a minute, while some thread, seen with its stack, is busy. */
    static void waitWhileAnyThread(java.util.function.BiPredicate<Thread, StackTraceElement[]> busy) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && Thread.getAllStackTraces()
                .entrySet().stream().anyMatch(thread -> busy.test(thread.getKey(), thread.getValue())); Thread.sleep(20)) {
        }
    }

    /** One certificate for every server of this process: TLS clients the app keeps stay valid. */
    private static final java.io.File TLS_DIR = new java.io.File(System.getProperty("java.io.tmpdir"),
            "standin-tls-" + ProcessHandle.current().pid());
    private static volatile int webProxyPort;

    /**
     * The web APIs that the app names by host (Places, Foursquare, YouTube, YouKu, iTunes) reach
     * the stand-in server as on a device whose network routes them there: the JVM's proxy
     * selector sends those hosts to the server's proxy (others go direct), and the JVM trusts the
     * server's certificate as it would an installed CA.
     */
    private static void pointWebHostsAt(StandInServer server) throws Exception {
        webProxyPort = server.proxyPort();
        ProxySelector current = ProxySelector.getDefault();
        if (current == null || !current.getClass().getName().equals(WebHostsSelector.class.getName())) {
            ProxySelector.setDefault(new WebHostsSelector(current));
        }
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    private static final class WebHostsSelector extends ProxySelector {
        private final ProxySelector others;

        WebHostsSelector(ProxySelector others) {
            this.others = others;
        }

        @Override
        public List<Proxy> select(URI uri) {
            if (uri.getHost() != null && StandInServer.webHosts().contains(uri.getHost().toLowerCase(java.util.Locale.ROOT))) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", webProxyPort)));
            }
            return others != null ? others.select(uri) : List.of(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            if (others != null) {
                others.connectFailed(uri, address, e);
            }
        }
    }

    /**
     * A device always has an ANDROID_ID, Robolectric none: the app's start then took an empty
     * seed for its stored secrets (ElvavoSimpleCrypto), and every encrypted setting (password,
     * token, device secret) was stored as null. Gives the device an id and the seed a device's
     * start takes from it, and loads the database key from it.
     */
    private static void giveDeviceAnAndroidId() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a17d1e0c0ffee42");
        ElvavoSimpleCrypto.setDefaultSeed("5a17d1e0c0ffee42");
        ElvavoDB.loadDatabaseKey(app);
    }

    /** An account the server created: {username, password, ssoToken, deviceSecret}, and its JID. */
    public static final class Account {
        public final String username;
        public final String password;
        public final String ssoToken;
        public final String jid;
        public final String e164;

        Account(String[] created, String domain, String e164) {
            this.username = created[0];
            this.password = created[1];
            this.ssoToken = created[2];
            this.jid = created[0] + "@" + domain;
            this.e164 = e164;
        }
    }

    /**
     * Has the server create a verified account for this device and stores it in the app as a
     * completed sign-up does (ElvavoConnectMassMarketImpl.sendSignUpRequest's result handling,
     * then LaunchElvavoSignupActivity.saveSignupResponse and SplashScreen's reset on the way to
     * sign-up), so that the next start goes to MainActivity and the client logs in.
     */
    public static Account signUp(StandInServer server, String e164, String name, String regionCode) {
        ApplicationClass app = ApplicationClass.getInstance();
        ElvavoConnectConfiguration configuration = ((ElvavoConnectImpl) app.getElvavoConnect()).getConfiguration();
        String[] created = server.createAccount(e164, name, configuration.getUniqueIdentifier(), regionCode);
        Account account = new Account(created, server.domain(), e164);

        ElvavoDatabase$User.verified.setBoolean(true);
        ElvavoDatabase$User.isoCountryCode.setString(regionCode);
        ElvavoConnectMassMarketImpl.ClientPreference.language.setValue("en");
        UserProfile profile = new UserProfile();
        profile.setName(name);
        ElvavoDatabase$User.saveUserProfile(profile);
        configuration.setServerHost(server.domain());
        configuration.setUserName(account.jid);
        configuration.setUserSecret(account.ssoToken);
        configuration.setUserToken(account.password);
        ElvavoDatabase$UserVerify.setDeviceSecret(created[3]);
        ElvavoDatabase$User.setPhoneNumber(e164);
        ElvavoDatabase$System.freshStartup.setBoolean(true);
        ElvavoDatabase$System.newSignup.setBoolean(true);

        // The sign-up screens load the country list (names, calling codes) into the store.
        ManagedObjectFactory$Country.loadDefaultCountries();
        PrefStore.putString("username", account.username);
        PrefStore.putString("mSelectedCountryCode", regionCode);
        PrefStore.putString("resource", server.domain());
        PrefStore.putInt("com.elvavo.application.lastversion", app.getVersionCode());
        // The next start builds the client's channel from what was stored, and the sign-up's
        // result handling fills a channel already built: one the client of the server's start
        // built before this (any look at its state does) kept no user, and never logged in.
        try {
            Object built = field(app.getElvavoConnect(), ElvavoConnectImpl.class, "channel");
            if (built != null) {
                ChannelConfiguration channel = ((com.elvavo.channel.ElvavoChannel) built).getConfiguration();
                channel.setCarrier(configuration.getServerHost());
                channel.setUserName(configuration.getUserName());
                channel.setUserPassword(configuration.getUserToken());
                channel.setUserToken(configuration.getUserSecret());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return account;
    }

    /**
     * Signs up an account (as signUp does) and connects the app's client with it, without
     * opening a screen: the client is in the foreground, connected and logged in.
     */
    public static Account connect(StandInServer server, String e164, String name) {
        Account account = signUp(server, e164, name, "HK");
        ElvavoConnectMassMarketImpl client = client();
        client.onResume(RuntimeEnvironment.getApplication());
        // Logged in: the login's answer stored its capability grant.
        if (!waitFor(() -> client.isConnected() && ElvavoDatabase$UserVerify.verifyCapsig.getString() != null, 20_000)) {
            throw new AssertionError("the client did not connect and log in to the stand-in server");
        }
        return account;
    }

    /**
     * Starts the app through the manifest's launcher intent and follows the activities it opens;
     * returns the last one. The main screen (MainActivity) ends the start: activities it opens
     * later are the test's to follow.
     */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceContacts.install();
        // As a device does, each bind creates the app's service and hands the binder its own
        // onBind returns (Robolectric hands a null binder unless told to bind real services).
        System.setProperty("robolectric.bindRealServices", "true");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 8; hop++) {
            activity = start(intent);
            // A device lists the app's task, this activity on top, while the app is in front.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = activity.getComponentName();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            if (activity instanceof MainActivity) {
                break;
            }
            Activity current = activity;
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = nextStarted(current)) != null, 10_000);
            intent = next[0];
        }
        return activity;
    }

    /**
     * Hands the intents the app started for a service (Robolectric only records startService) to
     * the instance a bind created, as a device hands them to the running service; returns it.
     * Started intents for other services are dropped.
     */
    public static <T extends Service> T runStarted(Class<T> type) throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        Object bound = field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), ShadowInstrumentation.class,
                "realBoundServices");
        Object record = ((Map<?, ?>) field(bound, bound.getClass(), "records")).get(new ComponentName(app, type));
        T service = type.cast(field(record, record.getClass(), "service"));
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                service.onStartCommand(started, 0, 0);
            }
        }
        return service;
    }

    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The running app's client, as the app created it. */
    public static ElvavoConnectMassMarketImpl client() {
        return ((ElvavoConnectImpl) ApplicationClass.getInstance().getElvavoConnect()).asMassMarket();
    }

    /**
     * Waits for the condition, running the main looper (Robolectric's is paused) and giving the real
     * threads real time: up to three times timeoutMs, a quiet machine's time (CI runs two forks on a
     * busy one).
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
