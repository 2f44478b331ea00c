/*
 * Decides where backup data lives on external storage and carries that choice between components
 * as a Parcelable. A staging folder at a fixed root holds the unpacked backup, with media sorted
 * into per-type subfolders. The zip archive sits at the storage root under a per-instance name.
 * clearBackupFolder removes leftovers from the staging folder and prepareZipFile removes an old
 * archive, so each run starts from empty locations.
 */
package com.elvavo.elvavo.backup.provider.storage;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.backup.model.BackupMessageContentType;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.utils.MD5;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import com.elvavo.database.ElvavoDatabase$User;

public class BackupFolderManager implements Parcelable {
    private static final String logTag = BackupFolderManager.class.getSimpleName();

    private static final String storageRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    private static final String backupRootPath = storageRootPath + "WispiBackup";
    private String folderName;
    private String defaultFolderName;

    /**
     * Use default folder name
     */
    public BackupFolderManager() {
        this((String) null);
    }

    public BackupFolderManager(String folderName) {
        // The default name is "WispiBackup_" plus the MD5 hash of the current user's string, so
        // each user gets a distinct archive name. It is computed even when a custom folderName is
        // given. A null folderName falls back to it, while "WispiBackupSchedule" gives a zip at
        // the storage root named WispiBackupSchedule.zip.
        this.defaultFolderName = "WispiBackup_" + MD5.hash(ElvavoDatabase$User.currentUser.getString());
        this.folderName = folderName != null ? folderName : defaultFolderName;
    }

    public File getEmptyBackupFolder() {
        // Deletes the whole staging folder and returns its path without recreating it;
        // getBackupMediaFolder creates subfolders on demand.
        clearBackupFolder();
        return getBackupFolder();
    }

    public void clearBackupFolder() {
        try {
            // Commons IO deletes recursively and returns quietly when the directory doesn't exist;
            // an I/O failure is rethrown unchecked so callers need not declare it.
            FileUtils.deleteDirectory(getBackupFolder());
        } catch (IOException e) {
            throw new IllegalStateException("Could not clear backup folder " + getBackupFolderPath(), e);
        }
    }

    public String getBackupFolderPath() {
        // The shared root, independent of folderName; only the zip path varies by instance.
        return backupRootPath;
    }

    public File prepareZipFile() {
        File file = getZipFile();
        // Removes a previous archive so the returned path starts empty; the file itself is not
        // created here.
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    public File getZipFile() {
        return new File(getZipFilePath());
    }

    public boolean deleteZipFile() {
        return getZipFile().delete();
    }

    public String getZipFilePath() {
        return storageRootPath + folderName + ".zip";
    }

    public String getDefaultZipFileName() {
        // Built from the per-user default name even when this instance uses a custom folder name.
        return defaultFolderName + ".zip";
    }

    public File getBackupMediaFolder(BackupMessageContentType type) {
        File file;
        // Each supported media type maps to its own subfolder of the staging root; other types are
        // logged and give null, so callers must check for it.
        switch (type) {
            case VIDEO:
                file = new File(getBackupFolderPath(), "Videos");
                break;
            case IMAGE:
                file = new File(getBackupFolderPath(), "Pictures");
                break;
            case AUDIO:
                file = new File(getBackupFolderPath(), "VoiceMessages");
                break;
            case FILE:
                file = new File(getBackupFolderPath(), "Files");
                break;
            default:
                Log.warn(logTag, "Don't save media for type " + type);
                return null;
        }
        if (!file.exists()) {
            file.mkdirs();
        }

        // If a non-directory occupies the path, mkdirs cannot create the folder, so that entry is
        // deleted and the folder made again.
        if (!file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
        return file;
    }

    public File getMediaFolder(BackupMessageContentType type) {
        switch (type) {
            case VIDEO:
                return FileUtil.getVideoStorage();
            case IMAGE:
                return FileUtil.getImageStorage();
            case AUDIO:
                return FileUtil.getDirectory(FileUtil.FileType.Audio);
            case FILE:
                return FileUtil.getFileStorage();
            default:
                Log.warn(logTag, "Don't save media for type " + type);
                return null;
        }
    }

    public File getBackupFolder() {
        return new File(getBackupFolderPath());
    }

    public String getRealmFileName() {
        return "WispiBackup" + ".realm";
    }

    private BackupFolderManager(Parcel in) {
        // Read in the same order writeToParcel writes; changing one order without the other swaps
        // the two names.
        folderName = in.readString();
        defaultFolderName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderName);
        dest.writeString(defaultFolderName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BackupFolderManager> CREATOR = new Creator<BackupFolderManager>() {
        @Override
        public BackupFolderManager createFromParcel(Parcel in) {
            return new BackupFolderManager(in);
        }

        @Override
        public BackupFolderManager[] newArray(int size) {
            return new BackupFolderManager[size];
        }
    };
}
