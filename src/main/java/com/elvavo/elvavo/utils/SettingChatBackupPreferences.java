package com.elvavo.elvavo.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.main.ApplicationClass;
import com.welvetra.wispiapp.R;

import java.io.File;

/**
 * The chat backup settings (automatic backup interval, network, media, Google Drive account) and
 * the state of the last backups, kept in PrefStore.
 */
public class SettingChatBackupPreferences {

    private static final String KEY_AUTO_BACKUP = "com.elvavo.setting.backup.auto";
    private static final String KEY_NETWORK = "com.elvavo.setting.backup.network";
    private static final String KEY_INCLUDE_MEDIA = "com.elvavo.setting.backup.include_media";
    private static final String KEY_LAST_BACKUP_TIME = "com.elvavo.setting.backup.last_time";
    private static final String KEY_LAST_ACCOUNT = "com.elvavo.setting.backup.last_account";
    private static final String KEY_DRIVE_ACCOUNT = "com.elvavo.setting.backup.drive_account";
    private static final String KEY_SCHEDULE = "com.elvavo.setting.backup.schedule";
    private static final String KEY_NEXT_BACKUP_TIME = "com.elvavo.setting.backup.next_time";
    private static final String KEY_RESTORE_CONTACT_SYNC = "com.elvavo.setting.backup.restore_contact_sync";
    private static final String KEY_RESTORE_PENDING = "com.elvavo.setting.backup.restore_pending";

    /** How often backups run by themselves. */
    public enum AutoBackupSetting {
        CHAT_BACKUP_NEVER(R.string.backup_auto_never, 0),
        CHAT_BACKUP_AUTO_ON_TAP(R.string.backup_auto_on_tap, 0),
        CHAT_BACKUP_DAILY(R.string.backup_auto_daily, DateUtils.DAY_IN_MILLIS),
        CHAT_BACKUP_WEEKLY(R.string.backup_auto_weekly, DateUtils.WEEK_IN_MILLIS),
        CHAT_BACKUP_MONTHLY(R.string.backup_auto_monthly, 30 * DateUtils.DAY_IN_MILLIS);

        private final int labelResId;
        private final long interval;

        AutoBackupSetting(int labelResId, long interval) {
            this.labelResId = labelResId;
            this.interval = interval;
        }

        /** Time between two automatic backups in milliseconds (0: none). */
        public long getInterval() {
            return interval;
        }

        public String getString() {
            return ApplicationClass.getInstance().getString(labelResId);
        }

        public void saveToPreferences() {
            PrefStore.putString(KEY_AUTO_BACKUP, name());
        }

        /** The stored setting; never by default. */
        public static AutoBackupSetting getBackupAutoType() {
            return valueOr(AutoBackupSetting.class, PrefStore.getString(KEY_AUTO_BACKUP, null), CHAT_BACKUP_NEVER);
        }

        /** One label per value, in declaration order. */
        public static String[] getLabels(Context context) {
            AutoBackupSetting[] values = values();
            String[] labels = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                labels[i] = context.getString(values[i].labelResId);
            }
            return labels;
        }
    }

    /** Which networks backups may be uploaded over. */
    public enum BackupOverNetwork {
        CHAT_BACKUP_NETWORK_WIFI(R.string.backup_network_wifi),
        CHAT_BACKUP_NETWORK_WIFI_OR_CELLULAR(R.string.backup_network_wifi_or_cellular);

        private final int labelResId;

        BackupOverNetwork(int labelResId) {
            this.labelResId = labelResId;
        }

        public String getString() {
            return ApplicationClass.getInstance().getString(labelResId);
        }

        public void saveToPreferences() {
            PrefStore.putString(KEY_NETWORK, name());
        }

        /** The stored setting; Wi-Fi only by default. */
        public static BackupOverNetwork getBackupNetworkType() {
            return valueOr(BackupOverNetwork.class, PrefStore.getString(KEY_NETWORK, null), CHAT_BACKUP_NETWORK_WIFI);
        }

        public static String[] getLabels(Context context) {
            BackupOverNetwork[] values = values();
            String[] labels = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                labels[i] = context.getString(values[i].labelResId);
            }
            return labels;
        }
    }

    private static <E extends Enum<E>> E valueOr(Class<E> type, String name, E fallback) {
        if (name == null) {
            return fallback;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private SettingChatBackupPreferences() {
    }

    /* media */

    public static boolean isBackupIncludeMedia() {
        return PrefStore.getBoolean(KEY_INCLUDE_MEDIA, false);
    }

    public static boolean isMediaBackupEnabled() {
        return isBackupIncludeMedia();
    }

    public static void setBackupIncludeMedia(boolean includeMedia) {
        PrefStore.putBoolean(KEY_INCLUDE_MEDIA, includeMedia);
    }

    /* the local backup file (the user's zip in external storage) */

    private static File localBackupFile() {
        return new BackupFolderManager().getZipFile();
    }

    /** Time the local backup file was written, or -1 when there is none. */
    public static long getBackupFileLastModified() {
        File file = localBackupFile();
        return file.isFile() ? file.lastModified() : -1L;
    }

    /** Size of the local backup file in bytes, or -1 when there is none. */
    public static long getBackupFileSize() {
        File file = localBackupFile();
        return file.isFile() ? file.length() : -1L;
    }

    /* cloud backups */

    /** Time of the last backup uploaded to Google Drive, or -1. */
    public static long getLastBackupTime() {
        return PrefStore.getLong(KEY_LAST_BACKUP_TIME, -1L);
    }

    public static void setLastBackupTime(long time) {
        PrefStore.putLong(KEY_LAST_BACKUP_TIME, time);
    }

    /** The Google account picked for backups last, or null. */
    public static String getLastBackupAccount() {
        return PrefStore.getString(KEY_LAST_ACCOUNT, null);
    }

    public static void setLastBackupAccount(String accountName) {
        PrefStore.putString(KEY_LAST_ACCOUNT, accountName);
    }

    public static void setGoogleDriveAccount(String accountName) {
        PrefStore.putString(KEY_DRIVE_ACCOUNT, accountName);
    }

    public static void clearGoogleDriveAccount() {
        PrefStore.remove(KEY_DRIVE_ACCOUNT);
    }

    /* schedule */

    /** Time of the first scheduled automatic backup, or 0. */
    public static long getBackupSchedule() {
        return PrefStore.getLong(KEY_SCHEDULE, 0L);
    }

    public static void setBackupSchedule(long time) {
        PrefStore.putLong(KEY_SCHEDULE, time);
    }

    public static void setNextBackupTime(long time) {
        PrefStore.putLong(KEY_NEXT_BACKUP_TIME, time);
    }

    /* restore */

    /** Contacts are synced once more after a restore (the restored chats need them). */
    public static boolean isRestoreContactSync() {
        return PrefStore.getBoolean(KEY_RESTORE_CONTACT_SYNC, false);
    }

    public static void setRestoreContactSync(boolean sync) {
        PrefStore.putBoolean(KEY_RESTORE_CONTACT_SYNC, sync);
    }

    public static void setRestorePending(boolean pending) {
        PrefStore.putBoolean(KEY_RESTORE_PENDING, pending);
    }

    /**
     * Forgets the Google account, the automatic backup and the last cloud backup (sign-out or a
     * broken Drive connection).
     */
    public static void resetBackupPreferences() {
        PrefStore.remove(KEY_LAST_ACCOUNT);
        PrefStore.remove(KEY_DRIVE_ACCOUNT);
        PrefStore.remove(KEY_AUTO_BACKUP);
        PrefStore.remove(KEY_SCHEDULE);
        PrefStore.remove(KEY_NEXT_BACKUP_TIME);
        PrefStore.remove(KEY_LAST_BACKUP_TIME);
    }
}
