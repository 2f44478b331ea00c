/*
 * Wraps the SDK's stored connection, user and application settings in getters and setters that
 * read and write ElvavoDatabase entries. The constructor opens the database, rewrites the
 * background keep-alive values, copies every manifest meta-data entry into the SDK settings and
 * sets the log level. Every other method runs after that setup. Several values fall back in
 * layers: the server host goes from the user's override to the SDK default, and the language from
 * the client preference to the device locale. createMobileDevice gathers device facts from
 * DeviceInfoHelper and nests the record built by createApplication.
 */
package com.elvavo.connect.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.elvavo.Log;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.management.messages.dto.MUMSApplication;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.management.messages.dto.MUMSMobileDevice;
import com.elvavo.utils.DeviceInfoHelper;
import com.elvavo.utils.ElvavoDeveloperTool;
import com.elvavo.utils.ElvavoStringUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.util.StringUtils;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;

/**
 * Reads and writes connection settings kept in ElvavoDatabase. Most getters return null when
 * nothing is stored.
 */
public class ElvavoConnectConfiguration {
    private final Context context;
    private int retryLimit = 200;
    private boolean enabled = true;
    private final Bundle settings = new Bundle();

    public ElvavoConnectConfiguration(Context context) {
        // Keeps the application context rather than the one passed in, so the instance can outlive
        // an activity.
        this.context = context.getApplicationContext();

        ElvavoDB.open(getContext());

        // Written on every construction, replacing values stored by an earlier run before the
        // manifest meta-data is copied.
        ElvavoDatabase$SDKConfiguration.backgroundKeepAliveSeconds.setInt(300);
        ElvavoDatabase$SDKConfiguration.backgroundKeepOnlineSeconds.setInt(10);

        try {
            PackageManager pm = this.context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // Each manifest meta-data entry is stored under its own key, so the application
                // key and identifier can come from the manifest and are read back just below.
                for (String key : appInfo.metaData.keySet()) {
                    ElvavoDatabase$SDKConfiguration.setSdkSetting(key, appInfo.metaData.get(key));
                }
            }

            String appKey = ElvavoDatabase$SDKConfiguration.applicationKey.getString();
            String id = ElvavoDatabase$SDKConfiguration.applicationIdentifier.getString();

            // Runs only when both are present. setApplicationIdentity passes a null version, so
            // any stored version is left unchanged.
            if (appKey != null && id != null) {
                setApplicationIdentity(id, appKey);
            }

            // Falls back to level 100 when no debug level is stored. On NameNotFoundException this
            // step is skipped and the log level stays as it was.
            Log.setLogLevel(ElvavoDatabase$SDKConfiguration.debugLevel.getIntOrDefault(100));
        } catch (PackageManager.NameNotFoundException e) {
            Log.error("Failed to read meta-data", e);
        }
    }

    /**
     * String concatenation turns a missing anonymous id into the text null after the prefix
     * instead of throwing.
     */
    public String getUnregisteredId() {
        return "unreg+" + ElvavoDatabase$SDKConfiguration.anonymousId.getString();
    }

    /**
     * Signs the anonymous id using the id itself as the key, and returns null when the key or
     * algorithm is rejected.
     */
    public String getSignature() {
        String signature = null;
        try {
            String key = ElvavoDatabase$SDKConfiguration.anonymousId.getString();
            signature = ElvavoDeveloperTool.sign(key, key);
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            Log.error("ElvavoConnect", e.getMessage(), e);
        }
        return signature;
    }

    public String getUserName() {
        String userName = ElvavoDatabase$User.currentUser.getString();
        return ElvavoStringUtils.unescapeNode(userName);
    }

    public void setUserName(String userName) {
        // Smack's parseBareAddress drops any resource part, so "user@host/phone" is stored as
        // "user@host".
        String escaped = StringUtils.parseBareAddress(userName);
        ElvavoDatabase$User.currentUser.setString(escaped);
    }

    /**
     * The token goes into the password slot and the secret into the token slot. The matching
     * getters read the same slots, so each pair returns what was stored.
     */
    public void setUserToken(String token) {
        ElvavoDatabase$User.setPassword(token);
    }

    public String getUserToken() {
        return ElvavoDatabase$User.getPassword();
    }

    public void setUserSecret(String secret) {
        ElvavoDatabase$User.setToken(secret);
    }

    public String getUserSecret() {
        return ElvavoDatabase$User.getToken();
    }

    /**
     * Prefers the client's language preference and otherwise uses the default locale's language
     * code, such as "en".
     */
    public String getLanguage2() {
        String lang = ClientPreference.language.getValue();
        return lang == null ? Locale.getDefault().getLanguage() : lang;
    }

    public MUMSApplication createApplication() {
        MUMSApplication app = new MUMSApplication();

        app.setApplicationKey(ElvavoDatabase$SDKConfiguration.applicationKey.getString());
        app.setIdentifier(ElvavoDatabase$SDKConfiguration.applicationIdentifier.getString());

        String version = ElvavoDatabase$SDKConfiguration.applicationVersion.getString();
        // Parts the version string lacks stay 0, so "2.5" yields 2.5.0.
        int ver[] = {0, 0, 0};

        try {
            String verStr[] = version.split("[.]");
            for (int i = 0; i < verStr.length; i++)
                ver[i] = Integer.parseInt(verStr[i]);

            app.setVersionMajor(ver[0]);
            app.setVersionMinor(ver[1]);
            app.setVersionPatch(ver[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return app;
    }

    public void setApplicationVersion(int major, int minor, int patch, String appId, String appKey) {
        // For example, (2, 5, 1) becomes "2.5.1", the form createApplication splits back apart.
        String version = major + "." + minor + "." + patch;
        setApplicationInfo(version, appId, appKey);
    }

    private void setApplicationIdentity(String appId, String appKey) {
        setApplicationInfo(null, appId, appKey);
    }

    public void setApplicationInfo(String version, String appId, String appKey) {
        // Both checks throw NullPointerException before anything is written, so a rejected call
        // stores nothing.
        Preconditions.checkNotNull(appId, "Application identifier cannot be null!");
        Preconditions.checkNotNull(appKey, "Application key cannot be null");

        ElvavoDatabase$SDKConfiguration.applicationIdentifier.setString(appId);
        ElvavoDatabase$SDKConfiguration.applicationKey.setString(appKey);
        // A null version keeps whatever version is already stored.
        if (version != null)
            ElvavoDatabase$SDKConfiguration.applicationVersion.setString(version);
    }

    public void setServerHost(String host) {
        // Stores a per-user host that getServerHost prefers over the SDK default.
        ElvavoDatabase$User.carrier.setString(host);
    }

    public String getServerHost() {
        String host = ElvavoDatabase$User.carrier.getString();
        // Falls back to the SDK-configured host only when no user host is stored, so the result
        // can still be null.
        if (host == null) {
            host = ElvavoDatabase$SDKConfiguration.carrier.getString();
        }

        return host;
    }

    public String getUniqueIdentifier() {
        DeviceInfoHelper helper = new DeviceInfoHelper(context);
        return helper.getDeviceId();
    }

    public String getApplicationKey() {
        return ElvavoDatabase$SDKConfiguration.applicationKey.getString();
    }


    public List<MUMSInstanceAllocation> getInstanceAllocations() {
        try {
            // Only IM allocations are requested. Any failure is logged and turned into an empty
            // list, so this path never throws.
            return ElvavoDatabase$System.getAllocations2(MUMSInstanceAllocation.Type.IM);
        } catch (Exception e) {
            Log.error("Cannot get any servers");

            return Collections.emptyList();
        }
    }

    public int getKeepAliveInterval() {
        // 60 seconds is used only when nothing is stored. A stored value that is not an integer
        // makes parseInt throw NumberFormatException to the caller.
        int interval = 60;
        String v = ElvavoDatabase$SDKConfiguration.backgroundKeepAliveSeconds.getString();
        if (v != null) {
            interval = Integer.parseInt(v);
        }

        return interval;
    }

    public MUMSMobileDevice createMobileDevice() {
        MUMSMobileDevice device = new MUMSMobileDevice();

        DeviceInfoHelper helper = new DeviceInfoHelper(context);

        device.setHardwareIdentifier(helper.getDeviceModel());
        device.setOsIdentifier(DeviceInfoHelper.getOsVersion());
        device.setUniqueIdentifier(helper.getDeviceId());
        device.setPlatformIdentifier(DeviceInfoHelper.getPlatformId());

        device.setCurrentMCC(helper.getNetworkMcc());
        device.setCurrentMNC(helper.getNetworkMnc());
        device.setHomeMCC(helper.getSimMcc());
        device.setHomeMNC(helper.getSimMnc());

        device.setMsisdn(helper.getMsisdn());

        device.setResolution(helper.getResolution());
        device.setCpuClock(DeviceInfoHelper.getCpuClock());
        device.setRamSize(helper.getRamSize());

        // A version-parsing failure inside createApplication only leaves the nested version fields
        // unset and does not fail this call.
        device.setApplication(createApplication());
        device.setLanguage(getLanguage2());
        /** set the timezone from the device's default timezone **/
        String nativeTimeZone = TimeZone.getDefault().getID();
        Log.debug("Current device timezone:" + nativeTimeZone);
        device.setTimezone(nativeTimeZone);
        return device;
    }

    /**
     * Returns connectionTimeoutBackdoor when it is stored, otherwise connectionTimeout, otherwise
     * 10000.
     */
    public int generateRandomId() {
        int id = ElvavoDatabase$System.connectionTimeout.getIntOrDefault(10000);

        return ElvavoDatabase$System.connectionTimeoutBackdoor.getIntOrDefault(id);
    }

    public String getServerUrl() {
        return ElvavoDatabase$SDKConfiguration.signupServer.getString();
    }

    public String getSocketUrl() {
        return ElvavoDatabase$SDKConfiguration.signupServerPort.getString();
    }

    public String getFileUrl() {
        return ElvavoDatabase$SDKConfiguration.signupServerBackup.getString();
    }

    public String getMediaUrl() {
        return ElvavoDatabase$SDKConfiguration.signupServerPortBackup.getString();
    }

    /**
     * Each boolean setting falls back to the default given here when unset: false for this one and
     * true for the next two.
     */
    public boolean isSecureConnection() {
        return ElvavoDatabase$SDKConfiguration.signupServerTlsEnabled.getBooleanOrDefault(false);
    }

    public boolean isAutoReconnect() {
        return ElvavoDatabase$SDKConfiguration.verifyCertificates.getBooleanOrDefault(true);
    }

    public boolean isCompressionEnabled() {
        return ElvavoDatabase$SDKConfiguration.channelConnectionEnabled.getBooleanOrDefault(true);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reads the flag from this instance's settings bundle, and returns false when the key is
     * absent.
     */
    public boolean isRosterDisabled() {
        return settings.getBoolean("com.elvavo.connect.configuration.roster.disabled", false);
    }
}
