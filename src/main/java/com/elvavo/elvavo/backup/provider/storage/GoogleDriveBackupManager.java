/*
 * Keeps one Drive API client per app, used to store a single zip backup in the app data space and
 * to report the authorization outcome to registered listeners. initDriveService binds the client
 * to an account, or, when given null, clears the stored account and cancels scheduled backups.
 * authorize must come after it: it probes the client with a one-item list request on a worker
 * thread while a second thread waits up to five seconds and reports ready, recoverable or failed.
 * uploadBackup and downloadBackup locate the backup by name, prune duplicates, and map each kind
 * of failure to an OperationResult. The shared authorized flag is cleared whenever a recoverable
 * auth error is seen.
 */
package com.elvavo.elvavo.backup.provider.storage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.elvavo.Log;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.schedule.ScheduleBackupUtils;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;
import com.elvavo.utils.ElvavoNetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleDriveBackupManager extends AtomicOperation {

    private static final String TAG = GoogleDriveBackupManager.class.getSimpleName();
    /**
     * OAuth2 scopes requested together when the credential is built in initDriveService.
     */
    private static final String[] SCOPES = {
            "https://www.googleapis.com/auth/drive",
            "https://www.googleapis.com/auth/drive.appdata"
    };

    /**
     * Created lazily inside the class-locked getInstance, so concurrent first calls still share
     * one object.
     */
    private static GoogleDriveBackupManager instance;

    /**
     * The account the current client was built for; initDriveService compares new names against
     * it, so a repeated call with the same name keeps the client and its authorization state.
     */
    private String accountName;
    private Drive drive;
    /**
     * The most recent probe; isAuthInProgress inspects it so a second authorize call does not
     * start an overlapping probe.
     */
    private FutureTask<GoogleAuthResult> authTask;

    /**
     * Set from the probe result and cleared on an account change, a timeout or a recoverable auth
     * error; while it is true, authorize reports ready without any network call.
     */
    private final AtomicBoolean authorized = new AtomicBoolean(false);
    /**
     * Copy-on-write, so the notify loops can run on worker threads while listeners are being added
     * or removed.
     */
    private final Set<GoogleDriveAuthListener> authListeners = new CopyOnWriteArraySet<>();

    private GoogleDriveBackupManager() {
    }

    public synchronized static GoogleDriveBackupManager getInstance() {
        if (instance == null) {
            instance = new GoogleDriveBackupManager();
        }
        return instance;
    }

    public void addAuthListener(GoogleDriveAuthListener googleDriveAuthListener) {
        // Null listeners are dropped, and because the collection is a set, adding the same listener
        // twice keeps one entry.
        if (googleDriveAuthListener != null) {
            authListeners.add(googleDriveAuthListener);
        }
    }

    public void removeAuthListener(GoogleDriveAuthListener googleDriveAuthListener) {
        authListeners.remove(googleDriveAuthListener);
    }

    /**
     * Makes no network call. A null name resets everything and notifies failure; a new name drops
     * the old authorization and builds a fresh client; the same name leaves everything as it was.
     */
    public void initDriveService(Context context, String googleDriveAccName) {
        Log.info(TAG, "start initializing drive service");
        if (googleDriveAccName == null) {
            accountName = null;
            authorized.set(false);
            SettingChatBackupPreferences.clearGoogleDriveAccount();
            ScheduleBackupUtils.cancelScheduledBackup(context);
            notifyAuthFailed();
        } else if (!TextUtils.equals(accountName, googleDriveAccName)) {
            authorized.set(false);
            accountName = googleDriveAccName;
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
            credential.setSelectedAccountName(accountName);
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            drive = new Drive.Builder(transport, jsonFactory, credential).build();
        }
    }

    /**
     * A cancelled FutureTask also reports isDone as true, so only a probe that is still running
     * counts as in progress.
     */
    private boolean isAuthInProgress() {
        return authTask != null && !authTask.isDone() && !authTask.isCancelled();
    }

    /**
     * While a probe is running this returns with no callback; listeners hear the outcome when that
     * probe finishes.
     */
    public void authorize() {
        if (isAuthInProgress()) {
            return;
        }

        if (authorized.get()) {
            notifyAccountReady();
        } else {
            // If the client was never built, the list call throws NullPointerException, which is
            // caught below and reported as a plain failure.
            authTask = new FutureTask<>(new Callable() {
                @Override
                public Object call() throws Exception {
                    return runAuth();
                }

                public GoogleAuthResult runAuth() throws Exception {
                    GoogleAuthResult result;
                    try {
                        // A one-result list is the smallest request that forces a token fetch; a
                        // UserRecoverableAuthIOException carries the intent the user must complete
                        // to grant access.
                        drive.files().list()
                                .setMaxResults(1)
                                .execute();
                        Log.info(TAG, "drive service initialized");
                        result = new GoogleAuthResult(true, null);
                    } catch (UserRecoverableAuthIOException e) {
                        Log.error(TAG, "drive service initialization failed: " + e.getLocalizedMessage());
                        result = new GoogleAuthResult(false, e.getIntent());
                    } catch (IOException | NullPointerException e) {
                        Log.error(TAG, "drive service initialization failed: " + e.getLocalizedMessage());
                        result = new GoogleAuthResult(false, null);
                    }
                    return result;
                }
            });
            // The probe runs on one thread, and the waiter on a second thread gives it five
            // seconds. For example, a probe that needs seven seconds is reported as failed at five
            // and then cancelled with an interrupt, and its late result is discarded.
            new Thread(authTask).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GoogleAuthResult result = authTask.get(5, TimeUnit.SECONDS);
                        // The flag is updated before listeners run, so a listener that calls
                        // authorize again gets the ready path.
                        authorized.set(result.authorized);
                        if (result.authorized) {
                            notifyAccountReady();
                        } else if (result.recoveryIntent != null) {
                            notifyAuthRecoverable(result.recoveryIntent);
                        } else {
                            notifyAuthFailed();
                        }
                    } catch (InterruptedException | ExecutionException | TimeoutException e) {
                        authorized.set(false);
                        notifyAuthFailed();
                        authTask.cancel(true);
                    }
                }
            }).start();
        }
    }

    private void notifyAccountReady() {
        // Stores the account name before the callbacks, so it is already saved when a listener
        // reacts.
        SettingChatBackupPreferences.setGoogleDriveAccount(accountName);
        for (GoogleDriveAuthListener authListener : authListeners) {
            authListener.onAccountReady(accountName);
        }
    }

    private void notifyAuthRecoverable(Intent intent) {
        // Clears both the stored account and the flag, so the next authorize runs a new probe once
        // the user has completed the intent.
        SettingChatBackupPreferences.clearGoogleDriveAccount();
        authorized.set(false);
        for (GoogleDriveAuthListener authListener : authListeners) {
            authListener.onAuthRecoverable(intent);
        }
    }

    private void notifyAuthFailed() {
        for (GoogleDriveAuthListener authListener : authListeners) {
            authListener.onAuthFailed();
        }
    }

    /**
     * Needs a file, auto backup not set to never, and either a network setting other than
     * Wi-Fi-only or a live Wi-Fi connection; for example, Wi-Fi-only on a mobile connection
     * returns false.
     */
    public boolean isUploadAvailable(File backupFile) {
        SettingChatBackupPreferences.AutoBackupSetting backupAutoEnabled = SettingChatBackupPreferences.AutoBackupSetting.getBackupAutoType();
        SettingChatBackupPreferences.BackupOverNetwork backupNetwork = SettingChatBackupPreferences.BackupOverNetwork.getBackupNetworkType();
        boolean uploadAvailable = backupFile != null
                && backupAutoEnabled != SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_NEVER
                && (backupNetwork != SettingChatBackupPreferences.BackupOverNetwork.CHAT_BACKUP_NETWORK_WIFI || ElvavoNetworkUtil.isWifiConnected());
        Log.info(TAG, "Drive upload available: " + uploadAvailable);
        return uploadAvailable;
    }

    public OperationResult uploadBackup(File backupFile, BackupFolderManager backupFolder) {
        OperationResult result;
        try {
            Log.info(TAG, "start uploading");

            String googleDriveFileId = findBackupFileId(backupFolder);
            com.google.api.services.drive.model.File fileData = buildFileMetadata(googleDriveFileId, backupFolder.getBackupFileName());
            FileContent fileContent = new FileContent("application/zip", backupFile);
            DriveRequest driveRequest;
            // With no existing file a new one is inserted; otherwise the existing one is
            // overwritten, so the folder keeps one backup.
            if (googleDriveFileId == null) {
                driveRequest = drive.files().insert(fileData, fileContent);
            } else {
                driveRequest = drive.files().update(googleDriveFileId, fileData, fileContent);
            }
            // Checked on every progress callback; throwing InterruptedIOException aborts the
            // transfer and is mapped to CANCELED below.
            driveRequest.getMediaHttpUploader().setProgressListener(new MediaHttpUploaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpUploader mediaHttpUploader) throws IOException {
                    if (isCanceled()) {
                        throw new InterruptedIOException();
                    }
                }
            });
            driveRequest.execute();
            Log.info(TAG, "upload successful");
            result = OperationResult.EXECUTED;
        } catch (SocketTimeoutException e) {
            Log.error(TAG, "drive upload failed: " + e.getLocalizedMessage());
            result = OperationResult.FAILED_NO_CONNECTION;
        } catch (InterruptedIOException e) {
            Log.info(TAG, e.getLocalizedMessage());
            result = OperationResult.CANCELED;
        } catch (UserRecoverableAuthIOException e) {
            Log.error(TAG, "drive service initialization failed: " + e.getLocalizedMessage());
            SettingChatBackupPreferences.clearGoogleDriveAccount();
            authorized.set(false);
            result = OperationResult.FAILED_CLOUD_SYNC;
        } catch (SocketException e) {
            Log.error(TAG, "drive upload failed: " + e.getLocalizedMessage());
            result = OperationResult.FAILED_NO_CONNECTION;
        } catch (IOException e) {
            Log.error(TAG, "drive upload failed: " + e.getLocalizedMessage());
            try {
                if (backupFile.length() > getAvailableQuota()) {
                    result = OperationResult.FAILED_NOT_ENOUGH_CLOUD_SPACE;
                    Log.info(TAG, result.getMessage());
                } else {
                    result = OperationResult.FAILED_UNKNOWN;
                }
            } catch (IOException innerEx) {
                result = OperationResult.FAILED_UNKNOWN;
            }
        }
        return result;
    }

    private long getAvailableQuota() throws IOException {
        About about = drive.about().get().execute();
        // The difference of two values from the About response; it throws if that request fails.
        return about.a() - about.e();
    }

    /**
     * Passes the backup name and the current time to the metadata setters; one timestamp is set
     * only when no file id exists yet, the other on every call.
     */
    private com.google.api.services.drive.model.File buildFileMetadata(String googleDriveFileId, String fileName) {
        com.google.api.services.drive.model.File meta = new com.google.api.services.drive.model.File();
        meta.a(fileName);
        if (googleDriveFileId == null) {
            meta.a(new DateTime(System.currentTimeMillis()));
        }
        meta.b(new DateTime(System.currentTimeMillis()));
        ParentReference parentReference = new ParentReference();
        parentReference.a("appDataFolder");
        // The appDataFolder parent puts the file in the same space that listBackupFiles searches.
        meta.setParents(Collections.singletonList(parentReference));
        Log.info(TAG, "Google Drive File Data created");
        return meta;
    }

    public OperationResult downloadBackup(BackupFolderManager backupFolder) {
        OperationResult result;
        // Starts at -1 so that a failure before the size is known can never match the low-space
        // check in the catch.
        long fileSize = -1;
        try {
            Log.info(TAG, "start downloading");
            String googleDriveFileId = findBackupFileId(backupFolder);
            if (googleDriveFileId == null) {
                result = OperationResult.FAILED_UNKNOWN;
            } else {
                Drive.Files.Get driveRequest = drive.files().get(googleDriveFileId);
                // The size comes from a metadata request and is checked against free internal
                // storage before any content is written.
                fileSize = driveRequest.execute().e();
                if (fileSize > DeviceInfoUtil.getAvailableInternalStorage()) {
                    result = OperationResult.FAILED_NOT_ENOUGH_LOCAL_SPACE;
                    Log.info(TAG, result.getMessage());
                } else {
                    // A false write result is reported as CANCELED, and so is a cancel seen after
                    // the write.
                    boolean success = FileUtil.writeToFile(driveRequest.j(), backupFolder.getLocalBackupFile());
                    Log.info(TAG, "download finished: " + success);
                    if (success && !isCanceled()) {
                        result = OperationResult.EXECUTED;
                    } else {
                        result = OperationResult.CANCELED;
                    }
                }
            }
        } catch (SocketException e) {
            Log.error(TAG, "drive upload failed: " + e.getLocalizedMessage());
            result = OperationResult.FAILED_NO_CONNECTION;
        } catch (UserRecoverableAuthIOException e) {
            Log.error(TAG, "drive service initialization failed: " + e.getLocalizedMessage());
            SettingChatBackupPreferences.clearGoogleDriveAccount();
            authorized.set(false);
            result = OperationResult.FAILED_CLOUD_SYNC;
        } catch (IOException e) {
            Log.error(TAG, "drive upload failed: " + e.getLocalizedMessage());
            try {
                if (fileSize > DeviceInfoUtil.getAvailableInternalStorage()) {
                    result = OperationResult.FAILED_NOT_ENOUGH_LOCAL_SPACE;
                    Log.info(TAG, result.getMessage());
                } else {
                    result = OperationResult.FAILED_UNKNOWN;
                }
            } catch (Exception innerEx) {
                result = OperationResult.FAILED_UNKNOWN;
            }
        }
        return result;
    }

    /**
     * No match gives null, so upload inserts; one match gives its id; with several, the newest is
     * kept and the rest are deleted. Any IOException, from listing or deleting, also yields null.
     */
    private String findBackupFileId(BackupFolderManager backupFolder) {
        String googleDriveFileId;
        try {
            List<com.google.api.services.drive.model.File> result = listBackupFiles(backupFolder);
            int resultSize = result.size();
            if (resultSize == 0) {
                googleDriveFileId = null;
            } else if (resultSize == 1) {
                googleDriveFileId = result.get(0).f();
            } else {
                com.google.api.services.drive.model.File newestFile = findNewestFile(result);
                // findNewestFile sorted this list in place; removing the newest entry keeps it out
                // of deleteFiles. For example, with three matches the other two are deleted.
                result.remove(newestFile);
                deleteFiles(result);
                googleDriveFileId = newestFile.f();
            }
        } catch (IOException e) {
            Log.error(TAG, e.getLocalizedMessage());
            googleDriveFileId = null;
        }
        Log.info(TAG, "file id on Google Drive: " + googleDriveFileId);
        return googleDriveFileId;
    }

    private List<com.google.api.services.drive.model.File> listBackupFiles(BackupFolderManager backupFolder) throws IOException {
        String theBackupName = backupFolder.getBackupFileName();
        // The query matches on containment, so any title that includes the backup name is counted
        // as a backup.
        String filter = String.format(Locale.US, "title contains '%s'", theBackupName);
        FileList result = drive.files().list()
                .setQ(filter)
                .setSpaces("appDataFolder")
                .execute();
        return result.getItems();
    }

    private com.google.api.services.drive.model.File findNewestFile(List<com.google.api.services.drive.model.File> fileList) {
        // Sorts the caller's list in place, descending by the compared value, and returns the first
        // element.
        Collections.sort(fileList, new Comparator<com.google.api.services.drive.model.File>() {
            public int compare(com.google.api.services.drive.model.File file1, com.google.api.services.drive.model.File file2) {
                return Long.compare(file2.a().getValue(), file1.a().getValue());
            }
        });
        return fileList.get(0);
    }

    /**
     * One delete request per file; the first failure throws, the remaining files stay, and
     * findBackupFileId returns null.
     */
    private void deleteFiles(List<com.google.api.services.drive.model.File> fileList) throws IOException {
        for (com.google.api.services.drive.model.File file : fileList) {
            drive.files().a(file.f()).execute();
        }
    }

    /**
     * Callbacks can run on authorize's waiter thread or on the calling thread (already authorized,
     * or initDriveService given null), so implementations must not assume the main thread.
     */
    public interface GoogleDriveAuthListener {
        void onAuthFailed();

        void onAuthRecoverable(Intent intent);

        void onAccountReady(String googleDriveAccName);
    }

    /**
     * recoveryIntent is non-null only when the probe failed with UserRecoverableAuthIOException.
     */
    private class GoogleAuthResult {

        boolean authorized;
        Intent recoveryIntent;

        public GoogleAuthResult(boolean authorized, Intent recoveryIntent) {
            this.authorized = authorized;
            this.recoveryIntent = recoveryIntent;
        }

    }

}
