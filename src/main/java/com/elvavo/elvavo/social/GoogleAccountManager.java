package com.elvavo.elvavo.social;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Holds the Google account used for Drive backup. A new account stays pending until a Drive
 * request succeeds with it, and only then becomes current.
 */
public class GoogleAccountManager {

    static final String TAG = GoogleAccountManager.class.getSimpleName();

    private static GoogleAccountManager instance;

    /**
     * Full Drive access plus the app data folder.
     */
    private static final String[] SCOPES = {
            "https://www.googleapis.com/auth/drive",
            "https://www.googleapis.com/auth/drive.appdata"
    };

    public static GoogleAccountManager getInstance() {
        if (instance == null) {
            synchronized (GoogleAccountManager.class) {
                if (instance == null) {
                    instance = new GoogleAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Back-off parameters for google drive service requests
     */
    private static final int INITIAL_BACKOFF_MILLIS = (int) TimeUnit.SECONDS.toMillis(30);
    /**
     * Both values are in milliseconds, 30,000 and 60,000, stored as ints for the backoff builder.
     */
    private static final int MAX_ELAPSED_MILLIS = (int) TimeUnit.SECONDS.toMillis(60);

    /**
     * Currently signed in account
     */
    private GoogleAccountManager$GoogleAccount currentAccount;
    /**
     * Account being verified; null when there is none.
     */
    private GoogleAccountManager$GoogleAccount pendingAccount;

    /**
     * Not synchronized. The shown notification paths iterate it in runnables posted to the main
     * thread.
     */
    final Set<GoogleAccountManager$GoogleDriveAuthListener> listeners = new HashSet<>();

    /**
     * Built for the pending account while it is verified; commit or reset rebuilds it for the
     * current one.
     */
    Drive drive;

    /**
     * Non-null from verifyDriveService until the posted result clears it.
     */
    Future authTask;

    AccountManagerCallback<Bundle> accountCallback = new GoogleAccountManager$AddAccountCallback(this);

    public void initDriveService(Context context, String account) {
        Log.debug(TAG, "start initializing drive service");

        // An empty name drops any pending account and reports cancellation to listeners.
        if (TextUtils.isEmpty(account)) {
            resetAccount();
            return;
        }
        // The pending account must not change while a check runs, so this request is ignored.
        if (isCheckRunning()) {
            return;
        }
        if (currentAccount != null && TextUtils.equals(currentAccount.accountName, account)) {
            //same account as the current one, no need to init again
            pendingAccount = currentAccount;
            buildDriveService(currentAccount);
            return;
        }

        final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff.Builder().setMaxElapsedTimeMillis(MAX_ELAPSED_MILLIS).setInitialIntervalMillis(INITIAL_BACKOFF_MILLIS).build());
        credential.setSelectedAccountName(account);

        pendingAccount = new GoogleAccountManager$GoogleAccount(this, account, credential);
        // From here getDrive serves the pending account, before it has been verified.
        buildDriveService(pendingAccount);
    }

    private void buildDriveService(GoogleAccountManager$GoogleAccount account) {
        NetHttpTransport transport = new NetHttpTransport();
        JacksonFactory factory = JacksonFactory.getDefaultInstance();
        drive = new Drive.Builder(transport, factory, account.credential).build();
    }

    public Drive getDrive() {
        return drive;
    }

    public void addAuthListener(GoogleAccountManager$GoogleDriveAuthListener listener) {
        listeners.add(listener);
    }

    public void removeAuthListener(GoogleAccountManager$GoogleDriveAuthListener listener) {
        listeners.remove(listener);
    }

    public void verifyDriveService() {
        if (isCheckRunning()) {
            return;
        }

        // The check runs off the main thread, and its outcome is applied on the main thread.
        authTask = ElvavoServiceExecutor.submit(new GoogleAccountManager$DriveCheckTask(this));
    }

    public boolean isCheckRunning() {
        return authTask != null && !authTask.isDone() && !authTask.isCancelled();
    }

    /**
     * Does nothing when no account is pending. It is called after a successful check.
     */
    final void commitPendingAccount() {
        if (pendingAccount == null) {
            return;
        }
        currentAccount = pendingAccount;
        buildDriveService(currentAccount);
        final String accountName = currentAccount.accountName;
        pendingAccount = null;

        // Remembered so the account picker preselects it next time.
        SettingChatBackupPreferences.setLastBackupAccount(accountName);

        ElvavoServiceExecutor.postToMainThread(new GoogleAccountManager$AccountChangedNotifier(this, accountName));
    }

    void notifyRecoveryIntent(final Intent intent) {
        ElvavoServiceExecutor.postToMainThread(new GoogleAccountManager$RecoveryIntentNotifier(this, intent));
    }

    /**
     * Keeps the current account and drops the pending one; listeners then get onAuthCancelled.
     */
    final void resetAccount() {
        pendingAccount = null;
        if (currentAccount != null) {
            buildDriveService(currentAccount);
        }

        ElvavoServiceExecutor.postToMainThread(new GoogleAccountManager$AuthCancelledNotifier(this));
    }

    public void showAccountPicker(Activity activity) {
        final AccountManager manager = AccountManager.get(activity);
        final List<String> accounts = new LinkedList<>();
        final String lastAccount = SettingChatBackupPreferences.getLastBackupAccount();
        // Stays -1 when the last backup account is not on the device, so nothing is preselected.
        int lastIndex = -1;

        for (Account account : manager.getAccounts()) {
            if (account.type.equals("com.google")) {
                accounts.add(account.name);
                if (TextUtils.equals(lastAccount, account.name)) {
                    lastIndex = accounts.size() - 1;
                }
            }
        }
        // This entry must stay last, because the selection listener treats the final index as "add
        // account".
        accounts.add(activity.getString(R.string.choose_account_dialog_add_new));

        ElvavoDialogFactory.showSingleSelectionDialog(
                activity,
                accounts,
                R.string.choose_account_dialog,
                lastIndex,
                new GoogleAccountManager$AccountSelectionListener(this, accounts, manager, activity));
    }

    void notifyAccountPicked(String pickedAccount) {
        for (GoogleAccountManager$GoogleDriveAuthListener listener : listeners) {
            listener.onAccountPicked(pickedAccount);
        }
    }

    /**
     * The flag is passed to onAuthResult. The shown callers pass true on cancellation and false on
     * failure.
     */
    void notifyAuthError(boolean success) {
        for (GoogleAccountManager$GoogleDriveAuthListener listener : listeners) {
            listener.onAuthResult(success);
        }
    }

    /**
     * Sign out current authorized google account and reset backup setting.
     */
    public void signOut() {
        SettingChatBackupPreferences.resetBackupPreferences();

        //reset current auth status, force user to login Google Account on next login
        currentAccount = null;
        // Clearing both first means resetAccount does not rebuild drive.
        pendingAccount = null;
        drive = null;
        resetAccount();
    }
}
