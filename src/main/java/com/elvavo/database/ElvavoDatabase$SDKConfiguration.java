/*
 * Names the SDK's settings-store keys: application credentials, signup servers with backup hosts
 * and ports, TLS and certificate flags, keep-alive timings, channel values and developer
 * capability values. The field handles are read and written through ElvavoSettingStore.
 * setSdkSetting instead writes by raw key string, checking the key's prefix before handing the
 * value to DBSetting.saveSetting.
 */
package com.elvavo.database;

/**
 * Most keys here begin with "com.elvavo.sdk.", which is the prefix setSdkSetting requires.
 */
public class ElvavoDatabase$SDKConfiguration {
    /**
     * The application key, secret, identifier and version share the com.elvavo.sdk.application
     * prefix, so setSdkSetting accepts each of them.
     */
    public static final ElvavoSettingStore applicationKey = new ElvavoSettingStore("com.elvavo.sdk.application.key");
    public static final ElvavoSettingStore applicationSecret = new ElvavoSettingStore("com.elvavo.sdk.application.secret");
    public static final ElvavoSettingStore applicationIdentifier = new ElvavoSettingStore("com.elvavo.sdk.application.identifier");
    public static final ElvavoSettingStore applicationVersion = new ElvavoSettingStore("com.elvavo.sdk.application.version");
    /**
     * This SDK carrier key is separate from ElvavoDatabase$User.carrier. That key sits under
     * com.elvavo.user, so setSdkSetting refuses it.
     */
    public static final ElvavoSettingStore carrier = new ElvavoSettingStore("com.elvavo.sdk.carrier");
    /**
     * Names the default (unregistered) user the app connects as before sign-up: "unreg+" followed
     * by this id.
     */
    public static final ElvavoSettingStore anonymousId = new ElvavoSettingStore("com.elvavo.sdk.anonymous.id");

    public static final ElvavoSettingStore developerKey = new ElvavoSettingStore("com.elvavo.sdk.developer.key");
    public static final ElvavoSettingStore developerSecret = new ElvavoSettingStore("com.elvavo.sdk.developer.secret");

    /**
     * Each primary host or port key has a backup twin whose key adds a .bk suffix, e.g.
     * com.elvavo.sdk.signup.server and com.elvavo.sdk.signup.server.bk.
     */
    public static final ElvavoSettingStore signupServer = new ElvavoSettingStore("com.elvavo.sdk.signup.server");
    public static final ElvavoSettingStore signupServerPort = new ElvavoSettingStore("com.elvavo.sdk.signup.server.port");
    public static final ElvavoSettingStore signupServerBackup = new ElvavoSettingStore("com.elvavo.sdk.signup.server.bk");
    public static final ElvavoSettingStore signupServerPortBackup = new ElvavoSettingStore("com.elvavo.sdk.signup.server.port.bk");
    public static final ElvavoSettingStore signupServerTlsEnabled = new ElvavoSettingStore("com.elvavo.sdk.signup.server.tls.enabled");
    public static final ElvavoSettingStore verifyCertificates = new ElvavoSettingStore("com.elvavo.sdk.connection.verify.certificates");

    public static final ElvavoSettingStore channelConnectionEnabled = new ElvavoSettingStore("com.elvavo.sdk.channel.connection.enabled");

    /**
     * The HTTPS signup keys mirror the plain signup set above, with the same primary and .bk
     * backup pattern for host and port.
     */
    public static final ElvavoSettingStore httpsSignupServer = new ElvavoSettingStore("com.elvavo.sdk.https.signup.server");
    public static final ElvavoSettingStore httpsSignupServerPort = new ElvavoSettingStore("com.elvavo.sdk.https.signup.server.port");
    public static final ElvavoSettingStore httpsSignupServerBackup = new ElvavoSettingStore("com.elvavo.sdk.https.signup.server.bk");
    public static final ElvavoSettingStore httpsSignupServerPortBackup = new ElvavoSettingStore("com.elvavo.sdk.https.signup.server.port.bk");

    /**
     * These hosts feed the fallback SBC and SBC_PUSH allocations that
     * ElvavoDatabase$System.getAllocations2 builds when none is stored.
     */
    public static final ElvavoSettingStore sbcBackup = new ElvavoSettingStore("com.elvavo.sdk.sbc.bk");
    /**
     * getAllocations2 pairs this host with the fixed port 443 and protocol sips for the SBC_PUSH
     * fallback; sbcBackup gets the same port and protocol for SBC.
     */
    public static final ElvavoSettingStore sbcPushBackup = new ElvavoSettingStore("com.elvavo.sdk.sbcpush.bk");

    public static final ElvavoSettingStore backgroundKeepAliveSeconds = new ElvavoSettingStore("com.elvavo.sdk.background.keep.alive.seconds");
    public static final ElvavoSettingStore backgroundKeepOnlineSeconds = new ElvavoSettingStore("com.elvavo.sdk.background.keep.online.seconds");

    public static final ElvavoSettingStore debugLevel = new ElvavoSettingStore("com.elvavo.sdk.debug.level");
    public static final ElvavoSettingStore nativeContactIntegrationEnabled = new ElvavoSettingStore("com.elvavo.sdk.enable_native_contact_integration");
    public static final ElvavoSettingStore channelDomain = new ElvavoSettingStore("com.elvavo.sdk.channel.domain");
    public static final ElvavoSettingStore channelBaseUrl = new ElvavoSettingStore("com.elvavo.sdk.channel.base.url");

    public static final ElvavoSettingStore developerCapabilities = new ElvavoSettingStore("com.elvavo.sdk.developer.capabilities");
    public static final ElvavoSettingStore developerExpires = new ElvavoSettingStore("com.elvavo.sdk.developer.expires");
    public static final ElvavoSettingStore developerCapsig = new ElvavoSettingStore("com.elvavo.sdk.developer.capsig");
    public static final ElvavoSettingStore developerProduction = new ElvavoSettingStore("com.elvavo.sdk.developer.production");
    public static final ElvavoSettingStore developerSyncAddressBookEnabled = new ElvavoSettingStore("com.elvavo.sdk.developer.enable.syncaddressbook");
    public static final ElvavoSettingStore developerCustomersApp = new ElvavoSettingStore("com.elvavo.sdk.developer.customersapp");

    /**
     * Only keys under "com.elvavo.sdk." are saved; a null key or any other prefix is silently
     * ignored. The prefix also admits keys declared in other classes, such as
     * ElvavoDatabase$System.xmppSlimEnabled and ElvavoDatabase$Survey.sdkSurveyEnabled.
     */
    public static void setSdkSetting(String key, Object value) {
        // startsWith is case-sensitive and needs the trailing dot. For example,
        // com.elvavo.sdk.debug.level is saved, but com.elvavo.sdk and com.Elvavo.sdk.debug.level
        // are dropped.
        if (key != null && key.startsWith("com.elvavo.sdk.")) {
            // The value goes to DBSetting.saveSetting as given, with no type check here.
            DBSetting.saveSetting(key, value);
        }
    }
}
