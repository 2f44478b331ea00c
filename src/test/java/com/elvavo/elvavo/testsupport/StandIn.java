package com.elvavo.elvavo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserServiceCompat;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.MessageListener;
import com.elvavo.connect.impl.ElvavoConnectConfiguration;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$UserVerify;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediaplayer.MediaPlaybackService;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoSimpleCrypto;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
        giveDeviceAnAndroidId();
        StandInServer server = new StandInServer(config).start();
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
        // provision (server allocations), the chat rooms cached from it and the message listener
        // bound to its client (whose context delivers the SDK's broadcasts), and the chat an earlier
        // test left open (its messages count as read). The app's own
        // database-and-client start runs again on this test's database with nothing cached, as in
        // a new process; its new client copies the meta-data above into the settings.
        Field provision = ElvavoDatabase$System.class.getDeclaredField("provisionalInformation");
        provision.setAccessible(true);
        provision.set(null, null);
        ElvavoChatRoom.roomCache.clear();
        Field messages = MessageListener.class.getDeclaredField("instance");
        messages.setAccessible(true);
        messages.set(null, null);
        MainActivity.setCurrentChatRoomId(null);
        ElvavoDB.reopen(app);
        ElvavoDB.openWritableDatabase();
        ConfigUtils.syncDatabaseConfig();
        ApplicationClass.getInstance().connectElvavo();
        return server;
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
        String[] created = server.createAccount(e164, name, configuration.getUniqueIdentifier());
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

        PrefStore.putString("username", account.username);
        PrefStore.putString("mSelectedCountryCode", regionCode);
        PrefStore.putString("resource", server.domain());
        PrefStore.putInt("com.elvavo.application.lastversion", app.getVersionCode());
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
        // A device hands the media browser the bound service's binder; Robolectric hands null
        // unless it is given one.
        ComponentName media = new ComponentName(app, MediaPlaybackService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(media);
        shadowOf(app).setComponentNameAndServiceForBindService(media,
                Robolectric.buildService(MediaPlaybackService.class, bind).create().get().onBind(bind));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 8; hop++) {
            activity = start(intent);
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
     * Waits up to timeoutMs for the condition, running the main looper (Robolectric's is paused)
     * and giving the real threads real time.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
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
