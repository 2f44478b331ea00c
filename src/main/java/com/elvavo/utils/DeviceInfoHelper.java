/*
 * Collects device, network, SIM, hardware and app-configuration details from Android system
 * services, Build fields and the SDK configuration store, and assembles them into MUMSMobileDevice
 * and MUMSApplication messages through buildMobileDevice and buildApplication. The device ID comes
 * from four sources tried in a fixed order. The index of the last accepted source is kept in a
 * static field that every instance shares, guarded by the class lock. Permission-dependent lookups
 * check READ_PHONE_STATE first and fall back to null or an empty string, and the hardware probes
 * return 0 on failure.
 */
package com.elvavo.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.elvavo.Log;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;
import com.elvavo.management.messages.dto.MUMSApplication;
import com.elvavo.management.messages.dto.MUMSMobileDevice;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

public class DeviceInfoHelper {

    private Context context;

    // index of the next way to try when looking for a usable device ID
    private static int deviceIdMethod = 0;

    public DeviceInfoHelper(Context context) {
        this.context = context;
    }

    /**
     * Get the mobile country code of the current network operator.
     *
     * @return network mobile country code, or null if unavailable.
     */
    public String getNetworkMcc() {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String mnc = tel.getNetworkOperator();

        Log.debug("DeviceInfo", "Network Operator is:" + mnc);
        // The operator string is the MCC followed by the MNC, so "310260" gives "310" here and
        // "260" from getNetworkMnc.
        if (mnc != null && mnc.length() >= 3) {
            return mnc.substring(0, 3);
        }

        return null;
    }

    /**
     * Get the mobile network code of the current network operator.
     *
     * @return network mobile network code, or null if unavailable.
     */
    public String getNetworkMnc() {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String mnc = tel.getNetworkOperator();

        // A string of exactly three characters passes this check and yields an empty MNC rather
        // than null.
        if (mnc != null && mnc.length() >= 3) {
            return mnc.substring(3);
        }

        return null;
    }

    /**
     * Get the SIM mobile country code.
     *
     * @return SIM mobile country code. (NULL if SIMless)
     */
    public String getSimMcc() {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Applies the same MCC-then-MNC split as the network getters, but to the SIM operator.
        String mnc = tel.getSimOperator();

        if (mnc != null && mnc.length() >= 3) {
            return mnc.substring(0, 3);
        }

        return null;
    }

    /**
     * Get the SIM mobile network code.
     *
     * @return SIM mobile network code. (NULL if SIMless)
     */
    public String getSimMnc() {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mnc = tel.getSimOperator();

        if (mnc != null && mnc.length() >= 3) {
            return mnc.substring(3);
        }

        return null;
    }

    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. For manufacturer "Maker", model "Maker Z1" is returned as
        // is, while model "Z1" becomes "Maker Z1".
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Tries sources in the order 0 ANDROID_ID, 1 Build.SERIAL, 2 IMEI, 3 SIM serial, starting from
     * the source that last succeeded. It accepts the first trimmed value longer than one character
     * that ElvavoSimpleCrypto.verifySeed passes. On success the shared index stays on that source,
     * so later calls from any instance try it first. If every remaining source fails, the index
     * ends at 4 and the last value tried, possibly empty, is returned.
     */
    public String getDeviceId() {

        String deviceId = "";

        synchronized (DeviceInfoHelper.class) {
            // An index left at 4 by a fully failed search is reset, so the next call scans all
            // four sources again.
            if (deviceIdMethod >= 4) {
                deviceIdMethod = 0;
            }

            while (deviceIdMethod < 4) {
                switch (deviceIdMethod) {
                    case 0:
                        deviceId = getAndroidId(context);
                        break;

                    case 1:
                        deviceId = getSerial();
                        break;

                    case 2:
                        deviceId = getImei(context);
                        break;

                    case 3:
                        deviceId = getSimSerial(context);
                        break;

                    default:
                        Log.wtf("Not defined way to get device ID! : " + deviceIdMethod);
                        break;
                }

                // Each source helper returns "" instead of null, so trim has a value to work on
                // here.
                deviceId = deviceId.trim();
                if (deviceId.length() > 1 && ElvavoSimpleCrypto.verifySeed(deviceId)) {
                    // After verification, do not change return value
                    break;
                } else {
                    deviceIdMethod++;
                    Log.debug("Retry to look for correct device ID : " + deviceIdMethod);
                }
            }
        }

        Log.debug("Device ID :" + deviceId);

        return deviceId;
    }

    /**
     * Reads only ANDROID_ID with no verification and leaves the shared source index untouched.
     */
    public String getAndroidDeviceId() {

        String deviceId;

        synchronized (DeviceInfoHelper.class) {
            deviceId = getAndroidId(context).trim();
        }

        Log.debug("Device ID :" + deviceId);

        return deviceId;
    }

    /**
     * Calls getDeviceId, so building a device can move the shared source index. The timezone is
     * the ID of the JVM default zone.
     */
    public MUMSMobileDevice buildMobileDevice() {
        // data
        MUMSMobileDevice deviceInfo = new MUMSMobileDevice();

        deviceInfo.setHardwareIdentifier(getDeviceModel());
        deviceInfo.setOsIdentifier(getOsVersion());
        deviceInfo.setUniqueIdentifier(getDeviceId());
        deviceInfo.setPlatformIdentifier(getPlatformId());

        deviceInfo.setCurrentMCC(getNetworkMcc());
        deviceInfo.setCurrentMNC(getNetworkMnc());
        deviceInfo.setHomeMCC(getSimMcc());
        deviceInfo.setHomeMNC(getSimMnc());
        deviceInfo.setMsisdn(getMsisdn());

        deviceInfo.setResolution(getResolution());
        deviceInfo.setCpuClock(getCpuClock());
        deviceInfo.setRamSize(getRamSize());
        deviceInfo.setApplication(buildApplication());
        deviceInfo.setLanguage(getLanguage3());

        TimeZone tz = TimeZone.getDefault();
        deviceInfo.setTimezone(tz.getID());

        return deviceInfo;
    }

    /**
     * The version string is split on dots into up to three integers, and missing parts stay 0, so
     * "2.5" gives 2, 5, 0.
     */
    public MUMSApplication buildApplication() {
        MUMSApplication application = new MUMSApplication();
        application.setApplicationKey(ElvavoDatabase$SDKConfiguration.applicationKey.getString());
        application.setIdentifier(ElvavoDatabase$SDKConfiguration.applicationIdentifier.getString());

        String version = ElvavoDatabase$SDKConfiguration.applicationVersion.getString();
        int versionArr[] = {0, 0, 0};
        try {
            String[] parts = version.split("[.]");
            for (int i = 0; i < parts.length; i++) {
                versionArr[i] = Integer.parseInt(parts[i]);
            }
            application.setVersionMajor(versionArr[0]);
            application.setVersionMinor(versionArr[1]);
            application.setVersionPatch(versionArr[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return application;
    }

    /**
     * A language stored in the client preferences wins; otherwise the language code of the default
     * locale is used.
     */
    public String getLanguage3() {
        String language = null;
        String langObj = ClientPreference.language.getValue();
        if (langObj != null) {
            language = langObj;
        } else {
            Locale loc = Locale.getDefault();
            language = loc.getLanguage();
        }

        return language;
    }

    public String getMsisdn() {
        // Without READ_PHONE_STATE the number is not requested and null is returned. With it, the
        // telephony service can still report null.
        if ((PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE))) {
            TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tMgr != null ? tMgr.getLine1Number() : null;
        } else {
            //Getting here means permission is not granted.
            return null;
        }
    }

    /**
     * Calls Display.getSize by reflection and, if that throws for any reason, falls back to
     * getWidth and getHeight. The result reads like "1080x1920".
     */
    public String getResolution() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        Method getSize = null;
        try {
            getSize = Display.class.getMethod("getSize", Class.forName("android.graphics.Point"));
            getSize.invoke(display, size);
        } catch (Exception e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        return (size.x + "x" + size.y);
    }

    /**
     * Returns the integer read from the cpuinfo_max_freq file of cpu0 as a float, or 0 if reading
     * or parsing fails.
     */
    public static float getCpuClock() {
        try {
            int clockSpeed = readIntFromFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            return clockSpeed;
        } catch (Exception e) {
            Log.error("get CPU Clock error", e);
            return 0.0f;
        }
    }

    /**
     * Reports memInfo.availMem, the memory currently available, not the total; any failure gives
     * 0.
     */
    public float getRamSize() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            return memInfo.availMem;
        } catch (Exception e) {
            Log.error("get Ram Size error", e);
            return 0.0f;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Runs cat on the path instead of opening the file directly, joins the output lines and parses
     * them as one int. Any failure, including a NumberFormatException, is rethrown wrapped in a
     * plain Exception.
     */
    private static int readIntFromFile(String filePath) throws Exception {
        try {
            ProcessBuilder cmd;
            cmd = new ProcessBuilder("/system/bin/cat", filePath);

            Process process = cmd.start();
            try {
                InputStream cpuInfoReader = process.getInputStream();
                String result = readStreamToString(cpuInfoReader);
                return Integer.parseInt(result);
            } finally {
                // The process is destroyed and its error stream closed whether or not parsing
                // succeeds.
                process.destroy();
                process.getErrorStream().close();
            }
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    /**
     * Lines are joined with no separator, so output lines "12" and "34" become "1234". Closing the
     * Scanner also closes the given stream.
     */
    private static String readStreamToString(InputStream is) throws IOException {
        StringBuilder sbString = new StringBuilder();
        Scanner reader = new Scanner(is);
        while (reader.hasNextLine()) {
            sbString.append(reader.nextLine());
        }
        reader.close();
        return sbString.toString();
    }

    // return ANDROID ID
    protected static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        id = TextUtils.isEmpty(id) ? "" : id;
        return id;
    }

    /**
     * Like the other ID helpers, this maps null or empty to "", so getDeviceId can trim and
     * measure the result without a null check.
     */
    protected static String getSerial() {
        String serial = Build.SERIAL;
        serial = TextUtils.isEmpty(serial) ? "" : serial;
        return serial;
    }

    /**
     * Reads the IMEI only when READ_PHONE_STATE is granted; otherwise it returns "".
     */
    protected static String getImei(Context context) {
        String id = "";
        if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tlm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tlm != null) {
                id = tlm.getDeviceId();
            }
        }

        id = TextUtils.isEmpty(id) ? "" : id;
        return id;
    }

    /**
     * Uses the same permission gate as getImei and returns "" when the permission or the SIM
     * serial is missing.
     */
    protected static String getSimSerial(Context context) {
        String id = "";
        if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tlm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tlm != null) {
                id = tlm.getSimSerialNumber();
            }
        }

        id = TextUtils.isEmpty(id) ? "" : id;
        return id;
    }

    /**
     * A constant platform tag that buildMobileDevice writes into every MUMSMobileDevice.
     */
    public static String getPlatformId() {
        return "com.elvavo.platform.android";
    }
}
