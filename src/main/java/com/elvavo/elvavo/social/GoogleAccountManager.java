/*
 * Keeps the Google account used for Drive backup and the Drive client built for it.
 * initDriveService prepares a pending account with an OAuth credential and builds the client.
 * verifyDriveService then sends a one-item list request on the executor, and the result is applied
 * on the main thread: success makes the pending account current and saves its name, a recoverable
 * auth error passes its intent to listeners, and any other failure drops the pending account.
 * showAccountPicker offers the device's Google accounts plus an add-account entry and reports the
 * choice to listeners.
 */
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
import com.elvavo.elvavo.dialog.OnItemSelectedListener;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import java.io.IOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

public class GoogleAccountManager {

    static final String TAG = GoogleAccountManager.class.getSimpleName();

    private static GoogleAccountManager instance;

    /**
     * OAuth scopes requested by every credential built here: full Drive access and the app data
     * folder.
     */
    private static final String[] SCOPES = {
            "https://www.googleapis.com/auth/drive",
            "https://www.googleapis.com/auth/drive.appdata"
    };

    /**
     * Created lazily on first use; the second null check inside the lock stops two threads that
     * both saw null from creating two instances.
     */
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
     * With these values the credential's back-off waits about 30 s before its first retry and
     * stops retrying once 60 s have elapsed.
     */
    private static final int MAX_ELAPSED_MILLIS = (int) TimeUnit.SECONDS.toMillis(60);

    /**
     * Currently signed in account
     */
    private GoogleAccount currentAccount;
    /**
     * Account being verified; it becomes currentAccount only when a Drive check succeeds, and
     * resetAccount and signOut clear it.
     */
    private GoogleAccount pendingAccount;

    /**
     * A set, so adding the same listener twice registers it once; iteration order is unspecified.
     */
    final Set<GoogleDriveAuthListener> listeners = new HashSet<>();

    /**
     * Client for whichever account was built last, pending or current; null after signOut until
     * initDriveService runs again.
     */
    Drive drive;

    /**
     * Future of the running Drive check; cleared on the main thread when its result is applied.
     */
    Future authTask;

    /**
     * Receives the outcome of the add-account flow started from the account picker.
     */
    AccountManagerCallback<Bundle> accountCallback = new AddAccountCallback(this);

    /**
     * Call before verifyDriveService: this only prepares the pending account and its client and
     * makes no network request.
     */
    public void initDriveService(Context context, String account) {
        Log.debug(TAG, "start initializing drive service");

        if (TextUtils.isEmpty(account)) {
            resetAccount();
            return;
        }
        // While a check is running, the pending account and client are left untouched, so the
        // check's result still matches them.
        if (isCheckRunning()) {
            return;
        }
        if (currentAccount != null && TextUtils.equals(currentAccount.accountName, account)) {
            //same account as the current one, no need to init again
            pendingAccount = currentAccount;
            buildDriveService(currentAccount);
            return;
        }

        // A new credential with the Drive scopes and the back-off above, bound to the given
        // account name.
        final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff.Builder().setMaxElapsedTimeMillis(MAX_ELAPSED_MILLIS).setInitialIntervalMillis(INITIAL_BACKOFF_MILLIS).build());
        credential.setSelectedAccountName(account);

        pendingAccount = new GoogleAccount(this, account, credential);
        buildDriveService(pendingAccount);
    }

    /**
     * Replaces drive with a client built from a fresh transport and the account's credential.
     */
    private void buildDriveService(GoogleAccount account) {
        NetHttpTransport transport = new NetHttpTransport();
        JacksonFactory factory = JacksonFactory.getDefaultInstance();
        drive = new Drive.Builder(transport, factory, account.credential).build();
    }

    public Drive getDrive() {
        return drive;
    }

    public void addAuthListener(GoogleDriveAuthListener listener) {
        listeners.add(listener);
    }

    public void removeAuthListener(GoogleDriveAuthListener listener) {
        listeners.remove(listener);
    }

    public void verifyDriveService() {
        if (isCheckRunning()) {
            return;
        }

        // Runs DriveCheckTask on the executor; CheckResultApplier later applies its result on the
        // main thread.
        authTask = ElvavoServiceExecutor.submit(new DriveCheckTask(this));
    }

    public boolean isCheckRunning() {
        // False when no check was started, and false once the submitted runnable has finished,
        // even before its posted result is applied.
        return authTask != null && !authTask.isDone() && !authTask.isCancelled();
    }

    /**
     * Does nothing when no account is pending. It is called after a successful check.
     */
    final void commitPendingAccount() {
        if (pendingAccount == null) {
            return;
        }
        // The client is rebuilt for the committed account, and its name is read before
        // pendingAccount is cleared.
        currentAccount = pendingAccount;
        buildDriveService(currentAccount);
        final String accountName = currentAccount.accountName;
        pendingAccount = null;

        // The saved name is what showAccountPicker preselects next time.
        SettingChatBackupPreferences.setLastBackupAccount(accountName);

        ElvavoServiceExecutor.postToMainThread(new AccountChangedNotifier(this, accountName));
    }

    void notifyRecoveryIntent(final Intent intent) {
        ElvavoServiceExecutor.postToMainThread(new RecoveryIntentNotifier(this, intent));
    }

    final void resetAccount() {
        // Dropping the pending account returns drive to the current account's client; with no
        // current account, drive keeps whatever it held.
        pendingAccount = null;
        if (currentAccount != null) {
            buildDriveService(currentAccount);
        }

        // Listeners learn of the reset through onAuthCancelled on the main thread.
        ElvavoServiceExecutor.postToMainThread(new AuthCancelledNotifier(this));
    }

    public void showAccountPicker(Activity activity) {
        final AccountManager manager = AccountManager.get(activity);
        final List<String> accounts = new LinkedList<>();
        final String lastAccount = SettingChatBackupPreferences.getLastBackupAccount();
        int lastIndex = -1;

        // Example: accounts Google a, a non-Google one and Google b, with b saved last, give the
        // list a, b, add-new and lastIndex 1; if the saved name is absent, lastIndex stays -1.
        for (Account account : manager.getAccounts()) {
            if (account.type.equals("com.google")) {
                accounts.add(account.name);
                if (TextUtils.equals(lastAccount, account.name)) {
                    lastIndex = accounts.size() - 1;
                }
            }
        }
        // The add-new entry is always last, which AccountSelectionListener relies on to tell it
        // from a real account.
        accounts.add(activity.getString(R.string.choose_account_dialog_add_new));

        ElvavoDialogFactory.showSingleSelectionDialog(
                activity,
                accounts,
                R.string.choose_account_dialog,
                lastIndex,
                new AccountSelectionListener(this, accounts, manager, activity));
    }

    /**
     * Called directly on the caller's thread; background paths reach it through posted runnables.
     */
    void notifyAccountPicked(String pickedAccount) {
        for (GoogleDriveAuthListener listener : listeners) {
            listener.onAccountPicked(pickedAccount);
        }
    }

    /**
     * The argument is true when the user cancels and false when the account operation fails.
     */
    void notifyAuthError(boolean success) {
        for (GoogleDriveAuthListener listener : listeners) {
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
        pendingAccount = null;
        drive = null;
        // With both accounts and drive already null, this only posts onAuthCancelled to the
        // listeners.
        resetAccount();
    }

    /**
     * Posted by commitPendingAccount; gives each listener the committed account name on the main
     * thread.
     */
    static class AccountChangedNotifier implements Runnable {
        final String accountName;
        final GoogleAccountManager manager;

        AccountChangedNotifier(GoogleAccountManager manager, String accountName) {
            this.manager = manager;
            this.accountName = accountName;
        }

        @Override
        public void run() {
            for (GoogleDriveAuthListener listener : this.manager.listeners) {
                listener.onAccountChanged(this.accountName);
            }
        }
    }

    /**
     * Handles the picker choice against the list built by showAccountPicker, whose last entry is
     * the add-account item.
     */
    static class AccountSelectionListener implements OnItemSelectedListener {
        final List accounts;
        final Activity activity;
        final AccountManager accountManager;
        final GoogleAccountManager manager;

        AccountSelectionListener(GoogleAccountManager manager, List accounts, AccountManager accountManager, Activity activity) {
            this.manager = manager;
            this.accounts = accounts;
            this.accountManager = accountManager;
            this.activity = activity;
        }

        @Override
        public void onItemSelected(int choice) {
            // -1 means no account was chosen and is reported as a cancel; with the list a, b,
            // add-new, choice 2 starts the add flow and choice 0 reports a.
            if (choice == -1) {
                this.manager.notifyAuthError(true);
            } else if (choice == this.accounts.size() - 1) {
                // Starts the system add-account flow for Google accounts from the activity; its
                // result arrives in accountCallback.
                this.accountManager.addAccount("com.google", "my_auth_token", null, null, this.activity, this.manager.accountCallback, null);
            } else {
                this.manager.notifyAccountPicked((String) this.accounts.get(choice));
            }
        }
    }

    /**
     * Moves reading the add-account result off the callback's thread, because getResult blocks
     * until the flow ends.
     */
    static class AddAccountCallback implements AccountManagerCallback<Bundle> {
        final GoogleAccountManager manager;

        AddAccountCallback(GoogleAccountManager manager) {
            this.manager = manager;
        }

        @Override
        public void run(final AccountManagerFuture<Bundle> future) {
            ElvavoServiceExecutor.submit(new AddAccountCallback.ResultReader(this, future));
        }

        static class ResultReader implements java.lang.Runnable {
            final AccountManagerFuture future;
            final com.elvavo.elvavo.social.GoogleAccountManager.AddAccountCallback callback;

            ResultReader(com.elvavo.elvavo.social.GoogleAccountManager.AddAccountCallback callback, AccountManagerFuture future) {
                this.callback = callback;
                this.future = future;
            }

            @Override
            public void run() {
                try {
                    Log.debug(GoogleAccountManager.TAG, "Try to get result from account callback");
                    // Blocks this executor thread for up to five minutes while waiting for the
                    // flow to finish.
                    Bundle bundle = (Bundle) this.future.getResult(5, TimeUnit.MINUTES);
                    final String pickedAccount = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                    // A missing or empty account name notifies no listener.
                    if (!TextUtils.isEmpty(pickedAccount)) {
                        Log.debug(GoogleAccountManager.TAG, "account picked: " + pickedAccount);
                        ElvavoServiceExecutor.postToMainThread(new AddAccountCallback.ResultReader.AccountPickedNotifier(this, pickedAccount));
                    }
                } catch (OperationCanceledException e) {
                    Log.error(GoogleAccountManager.TAG, "Account operation canceled");
                    notifyAuthError(true);
                } catch (IOException | AuthenticatorException e) {
                    Log.error(GoogleAccountManager.TAG, "Account operation failed");
                    notifyAuthError(false);
                }
            }

            private void notifyAuthError(final boolean success) {
                ElvavoServiceExecutor.postToMainThread(new AddAccountCallback.ResultReader.AuthErrorNotifier(this, success));
            }

            /**
             * Delivers the added account to listeners on the main thread through the
             * ResultReader's callback.
             */
            static class AccountPickedNotifier implements java.lang.Runnable {
                final com.elvavo.elvavo.social.GoogleAccountManager.AddAccountCallback.ResultReader task;
                final String pickedAccount;

                AccountPickedNotifier(com.elvavo.elvavo.social.GoogleAccountManager.AddAccountCallback.ResultReader task, String pickedAccount) {
                    this.task = task;
                    this.pickedAccount = pickedAccount;
                }

                @Override
                public void run() {
                    this.task.callback.manager.notifyAccountPicked(this.pickedAccount);
                }
            }

            /**
             * Delivers the cancel or failure flag to listeners on the main thread.
             */
            static class AuthErrorNotifier implements java.lang.Runnable {
                final boolean success;
                final com.elvavo.elvavo.social.GoogleAccountManager.AddAccountCallback.ResultReader task;

                AuthErrorNotifier(com.elvavo.elvavo.social.GoogleAccountManager.AddAccountCallback.ResultReader task, boolean success) {
                    this.task = task;
                    this.success = success;
                }

                @Override
                public void run() {
                    this.task.callback.manager.notifyAuthError(this.success);
                }
            }
        }
    }

    /**
     * Posted by resetAccount; calls onAuthCancelled on each listener.
     */
    static class AuthCancelledNotifier implements Runnable {
        final GoogleAccountManager manager;

        AuthCancelledNotifier(GoogleAccountManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            for (GoogleDriveAuthListener listener : this.manager.listeners) {
                listener.onAuthCancelled();
            }
        }
    }

    /**
     * Background check of the client currently in drive, whatever account it was built for.
     */
    static class DriveCheckTask implements Runnable {
        final GoogleAccountManager manager;

        DriveCheckTask(GoogleAccountManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            try {
                // minimal request to check that the drive service is usable
                this.manager.drive.files().list().setMaxResults(1).execute();
                Log.debug(GoogleAccountManager.TAG, "drive service initialized");
                postResult(new GoogleAuthResult(this.manager, true, null));
            } catch (UserRecoverableAuthIOException e) {
                Log.error(GoogleAccountManager.TAG, "drive service initialization failed: " + e.getLocalizedMessage());
                postResult(new GoogleAuthResult(this.manager, false, e.getIntent()));
            } catch (IOException | NullPointerException e) {
                Log.error(GoogleAccountManager.TAG, "drive service initialization failed: " + e.getLocalizedMessage());
                postResult(new GoogleAuthResult(this.manager, false, null));
            }
        }

        /**
         * Results are applied on the main thread, so the account fields and listeners are updated
         * there.
         */
        private void postResult(final GoogleAuthResult result) {
            ElvavoServiceExecutor.postToMainThread(new DriveCheckTask.CheckResultApplier(this, result));
        }

        static class CheckResultApplier implements java.lang.Runnable {
            final com.elvavo.elvavo.social.GoogleAccountManager.GoogleAuthResult result;
            final com.elvavo.elvavo.social.GoogleAccountManager.DriveCheckTask task;

            CheckResultApplier(com.elvavo.elvavo.social.GoogleAccountManager.DriveCheckTask task, com.elvavo.elvavo.social.GoogleAccountManager.GoogleAuthResult result) {
                this.task = task;
                this.result = result;
            }

            @Override
            public void run() {
                // Clearing authTask first leaves isCheckRunning false for any call the outcome
                // triggers.
                this.task.manager.authTask = null;
                // Success commits the pending account, a recovery intent goes to the listeners
                // with the pending account kept, and any other failure resets to the current
                // account.
                if (this.result.success) {
                    this.task.manager.commitPendingAccount();
                } else if (this.result.recoveryIntent != null) {
                    this.task.manager.notifyRecoveryIntent(this.result.recoveryIntent);
                } else {
                    this.task.manager.resetAccount();
                }
            }
        }
    }

    /**
     * Pairs an account name with the credential built for it; initDriveService reuses the current
     * one when the same name is passed again.
     */
    static class GoogleAccount {
        final GoogleAccountManager manager;

        final String accountName;

        final GoogleAccountCredential credential;

        GoogleAccount(GoogleAccountManager manager, String accountName, GoogleAccountCredential credential) {
            this.manager = manager;
            this.accountName = accountName;
            this.credential = credential;
        }
    }

    /**
     * Outcome of one DriveCheckTask run; recoveryIntent is set only for a recoverable auth error.
     */
    static class GoogleAuthResult {
        final GoogleAccountManager manager;

        Intent recoveryIntent;

        boolean success;

        GoogleAuthResult(GoogleAccountManager manager, boolean success, Intent intent) {
            this.manager = manager;
            this.success = success;
            this.recoveryIntent = intent;
        }
    }

    /**
     * Callbacks for account and auth events; those sent by posted runnables arrive on the main
     * thread.
     */
    public interface GoogleDriveAuthListener {
        void onAccountChanged(String account);

        void onAccountPicked(String account);

        void onAuthCancelled();

        void onAuthResult(boolean success);

        void onRecoveryIntent(Intent recoveryIntent);
    }

    /**
     * Posted by notifyRecoveryIntent; hands the recovery intent to each listener.
     */
    static class RecoveryIntentNotifier implements Runnable {
        final Intent intent;
        final GoogleAccountManager manager;

        RecoveryIntentNotifier(GoogleAccountManager manager, Intent intent) {
            this.manager = manager;
            this.intent = intent;
        }

        @Override
        public void run() {
            for (GoogleDriveAuthListener listener : this.manager.listeners) {
                listener.onRecoveryIntent(this.intent);
            }
        }
    }
}
