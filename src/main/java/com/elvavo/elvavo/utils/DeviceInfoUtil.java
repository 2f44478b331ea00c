package com.elvavo.elvavo.utils;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.elvavo.elvavo.main.ApplicationClass;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the device the app runs on: Android version, storage, screen, headsets and sensors.
 */
public class DeviceInfoUtil {

    /**
     * Models whose proximity sensor reports wrong values; the call screen and voice playback do not
     * switch on it there.
     */
    private static final List<String> PROXIMITY_UNSUPPORTED_MODELS = Arrays.asList("GT-I9000", "GT-P1000", "SGH-T959");

    private DeviceInfoUtil() {
    }

    private static Context context() {
        return ApplicationClass.getInstance();
    }

    /* Android versions */

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Android 7.0 or later on an app that is not installed as a system app: bundled per-room
     * notifications work there.
     */
    public static boolean isNougatPlusNonSystem() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        ApplicationInfo info = context().getApplicationInfo();
        return info == null || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    public static boolean isMessagingStyleSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * From Oreo on, group chats and one-to-one chats have their own notification channels, so their
     * alerts are set separately.
     */
    public static boolean hasSeparateNotificationAlerts() {
        return isOreoOrLater();
    }

    /**
     * From Oreo on, alerts are set in the system's channel settings, not in the app.
     */
    public static boolean isAlertSettingHidden() {
        return isOreoOrLater();
    }

    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context()).areNotificationsEnabled();
    }

    public static boolean isGooglePlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context()) == ConnectionResult.SUCCESS;
    }

    /* Hardware */

    public static boolean isArmV6Cpu() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null || abis.length == 0) {
            return false;
        }
        // armeabi (without -v7a) is the ARMv5/v6 ABI.
        return "armeabi".equals(abis[0]);
    }

    public static boolean isTablet() {
        Configuration configuration = context().getResources().getConfiguration();
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isDeviceModel(String manufacturer, String model) {
        return manufacturer != null && manufacturer.equalsIgnoreCase(Build.MANUFACTURER)
                && model != null && model.equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isProximitySensorSupported(String model) {
        return TextUtils.isEmpty(model) || !PROXIMITY_UNSUPPORTED_MODELS.contains(model.toUpperCase(Locale.US));
    }

    public static boolean isProximitySensorUnsupported() {
        return !isProximitySensorSupported(Build.MODEL);
    }

    /**
     * Switching the screen off by the proximity sensor needs PROXIMITY_SCREEN_OFF_WAKE_LOCK.
     */
    public static boolean isProximitySwitchingUnsupported() {
        PowerManager powerManager = (PowerManager) context().getSystemService(Context.POWER_SERVICE);
        return isProximitySensorUnsupported() || powerManager == null
                || !powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK);
    }

    public static int getProximityWakeLockFlag() {
        return PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
    }

    public static Vibrator getVibrator() {
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator() ? vibrator : null;
    }

    /* Screen and lock */

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public static boolean isDeviceLockedOrAsleep(Context context) {
        return isDeviceLocked(context) || !isScreenOn(context);
    }

    /* Audio routes */

    public static boolean isWiredHeadsetConnected() {
        AudioManager audioManager = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBluetoothHeadsetConnected() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // BLUETOOTH_CONNECT not granted
            return false;
        }
    }

    /* Storage */

    private static long getFreeBytes(File path) {
        if (path == null) {
            return 0;
        }
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBytes();
    }

    /**
     * Free bytes on the storage that holds the app's media (external storage when mounted).
     */
    public static long getFreeStorageBytes() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return getFreeBytes(Environment.getExternalStorageDirectory());
        }
        return getAvailableInternalStorage();
    }

    public static long getAvailableInternalStorage() {
        return getFreeBytes(Environment.getDataDirectory());
    }

    /**
     * The phone's ringer mode (AudioManager): normal, vibrate or silent. Without an audio service
     * the phone counts as in normal mode.
     */
    public static class RingerMode {

        private static int current() {
            AudioManager audioManager = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
            return audioManager != null ? audioManager.getRingerMode() : AudioManager.RINGER_MODE_NORMAL;
        }

        public static boolean isNormalMode() {
            return current() == AudioManager.RINGER_MODE_NORMAL;
        }

        /**
         * Silent means the ringer is off: either vibrate-only or fully silent.
         */
        public static boolean isSilentMode() {
            return current() != AudioManager.RINGER_MODE_NORMAL;
        }
    }
}
