/*
 * Drives restoring a chat backup from a local backup folder, a Google Drive account or a file the
 * user picks, then hands the work to a bound BackupService. The Restore button opens a chooser,
 * and each branch first clears its runtime permission or account step before startRestore builds
 * the request from a RestoreHolder. Drive sign-in results come back through the
 * GoogleDriveAuthListener callbacks, and picked files come back through onActivityResult. Progress
 * and completion come back through IFileTransferProgressListener and are posted to the main
 * thread. Failures reset the screen and show either a no-network dialog or a retry dialog.
 */
package com.elvavo.elvavo.launch;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.elvavo.elvavo.backup.BackupService;
import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.RestoreOption;
import com.elvavo.elvavo.backup.provider.IUserPermissionDecorator;
import com.elvavo.elvavo.backup.provider.permission.TrackedActivityUserPermissionDecorator;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.utils.RestoreHolder;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.elvavo.elvavo.social.GoogleAccountManager;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.IntentManager;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Acts as its own service connection, click handler, transfer progress listener and Drive auth
 * listener, so every callback updates the same view fields and restoreHolder.
 */
public class RestoreChatActivity extends BaseFragmentActivity implements ServiceConnection, View.OnClickListener,
        IFileTransferProgressListener, GoogleAccountManager.GoogleDriveAuthListener {
    private static final String TAG = RestoreChatActivity.class.getSimpleName();
    private static final String BUNDLE_EXTRA_RESTORE_HOLDER = "RestoreHolder";
    /**
     * Request code for the recovery intent that the Drive account manager hands back through
     * onRecoveryIntent; onActivityResult uses it to re-verify the Drive service.
     */
    private static final int REQUEST_AUTHORISATION_GOOGLE_DRIVE = 2000;
    /**
     * Request code for the system content picker started by pickLocalFile.
     */
    private static final int REQUEST_AUTHORISATION_LOCAL_BACKUP = 3000;

    private TextView foundTimeText;
    private TextView foundSizeText;
    private TextView foundTitleText;
    private TextView descriptionText;
    View progressBar;
    View buttonHolder;

    private View sizeHolder;
    private View accountHolder;
    private TextView accountText;
    private View foundHolder;
    private View searchingBar;

    /**
     * Describes the restore in progress: its source option, backup folder manager and, for picked
     * files, the content Uri. Each chooser branch replaces it, and it is kept across recreation
     * through the saved instance state.
     */
    RestoreHolder restoreHolder;
    private BackupService backupService;

    AlertDialog drivePermissionDialog;
    AlertDialog retryDialog;

    /**
     * Cleared while a restore phase is running and set again when the transfer finishes;
     * onBackPressed ignores Back while it is false, so the user cannot leave mid-restore.
     */
    boolean backEnabled = true;

    /**
     * Formats the backup file's last-modified time, using the locale that LanguageUtil reports
     * rather than the device default.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM/dd/yyyy hh:mm", LanguageUtil.getCurrentLocale().getLocale());
    private GoogleAccountManager accountManager = GoogleAccountManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_chat_backup_restore);

        searchingBar = findViewById(R.id.backup_restore_searching_bar);

        foundTitleText = (TextView) findViewById(R.id.backup_restore_found_title);
        foundTimeText = (TextView) findViewById(R.id.backup_restore_found_time);
        foundSizeText = (TextView) findViewById(R.id.backup_restore_found_size);
        descriptionText = (TextView) findViewById(R.id.backup_restore_description);

        sizeHolder = findViewById(R.id.backup_restore_size_holder);
        accountHolder = findViewById(R.id.backup_restore_found_account_holder);
        accountText = (TextView) findViewById(R.id.backup_restore_found_account);
        progressBar = findViewById(R.id.backup_restore_found_progress_bar);
        buttonHolder = findViewById(R.id.backup_restore_found_button_holder);
        foundHolder = findViewById(R.id.backup_restore_found_holder);

        findViewById(R.id.backup_restore_found_skip).setOnClickListener(this);
        findViewById(R.id.backup_restore_found_restore).setOnClickListener(this);

        accountHolder.setVisibility(View.GONE);

        showInitialView();
        // Binding in onCreate and unbinding in onDestroy keeps the progress listener attached for
        // the whole life of the activity, not only while it is visible.
        bindBackupService();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The auth listener is added here and removed in onStop, so Drive sign-in callbacks are
        // only delivered while the activity is started.
        accountManager.addAuthListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen(this, "Restore Backup screen", TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (restoreHolder != null) {
            // Only a non-null holder is saved; after recreation before any choice is made,
            // onRestoreInstanceState reads back null.
            outState.putParcelable(BUNDLE_EXTRA_RESTORE_HOLDER, restoreHolder);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        restoreHolder = savedInstanceState.getParcelable(BUNDLE_EXTRA_RESTORE_HOLDER);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        accountManager.removeAuthListener(this);
        // Open dialogs are dismissed on stop so they are not left attached to a window that is
        // going away; both calls tolerate dialogs that were never shown.
        dismissDialog(drivePermissionDialog);
        dismissDialog(retryDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindBackupService();
    }

    /**
     * Resets the screen to its idle state: the restore title, description and Skip/Restore
     * buttons, with both spinners hidden. Failure paths and cancelled pickers all return here.
     */
    final void showInitialView() {
        foundHolder.setVisibility(View.VISIBLE);
        foundTitleText.setVisibility(View.VISIBLE);
        foundTitleText.setText(R.string.restore_backup);
        descriptionText.setVisibility(View.VISIBLE);
        buttonHolder.setVisibility(View.VISIBLE);
        searchingBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void bindBackupService() {
        Intent intent = new Intent(this, BackupService.class);
        // The action string lets the service tell a restore bind apart from other binds.
        intent.setAction("com.elvavo.elvavo.backup.restore");
        bindService(intent, this, BIND_AUTO_CREATE);
    }

    private void unbindBackupService() {
        // Unbinding only happens once onServiceConnected has set backupService; if the connection
        // was already lost, onServiceDisconnected has cleared it and nothing is unbound.
        if (backupService != null) {
            backupService.removeListener(this);
            try {
                // Any exception from unbindService, such as one for a connection that is no longer
                // registered, is swallowed so that onDestroy always completes.
                unbindService(this);
            } catch (Exception e) {
                //Do nothing
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup_restore_found_skip:
                // Skip also finishes with RESULT_OK, so the caller sees the same result as a
                // successful restore.
                finishOk();
                break;
            case R.id.backup_restore_found_restore:
                showRestoreChooser();
                break;
        }
    }

    final void finishOk() {
        setResult(RESULT_OK);
        finish();
    }

    final void showRestoreChooser() {
        ElvavoDialogFactory dialogFactory = ElvavoDialogFactory.getInstance();

        AlertDialog.Builder builder = dialogFactory.buildFromResIdsWithIcon(this,
                R.string.restore, 0, 0);
        // The item order fixes the indices handled below: 0 is the local backup folder, 1 is
        // Google Drive and 2 is a file chosen through the system picker.
        builder.setItems(new String[]{
                        getString(R.string.restore_from_local),
                        getString(R.string.restore_google_drive),
                        getString(R.string.restore_other)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int option) {
                        switch (option) {
                            case 0:
                                // The default BackupFolderManager points the holder at the local
                                // backup folder. The restore starts only when hasLocalBackup finds
                                // a non-zero length there; otherwise the retry dialog appears.
                                restoreHolder = new RestoreHolder(RestoreOption.LOCAL, new BackupFolderManager());
                                if (hasLocalBackup()) {
                                    showFoundBackup(restoreHolder.getBackupFolder());
                                    startRestore(restoreHolder);
                                } else {
                                    showFailure(OperationResult.FAILED_UNKNOWN);
                                }
                                break;
                            case 1:
                                showDriveDialog();
                                break;
                            case 2:
                                checkBackupPermission();
                                break;
                        }
                    }
                });

        builder.show();
    }

    /**
     * File.length() returns 0 when the path does not exist, so a missing folder and an empty one
     * both count as no backup.
     */
    final boolean hasLocalBackup() {
        return restoreHolder.getBackupFolder().length() > 0L;
    }

    private void showFoundBackup(File f) {
        foundHolder.setVisibility(View.VISIBLE);
        foundTitleText.setVisibility(View.VISIBLE);
        foundTitleText.setText(R.string.backup_found_title);
        sizeHolder.setVisibility(View.VISIBLE);

        // The time and size shown come from the backup folder's own file metadata, not from the
        // backup's contents.
        foundTimeText.setText(dateFormat.format(f.lastModified()));
        foundSizeText.setText(Utils.formatFileSize(f.length()));

        accountHolder.setVisibility(View.GONE);

        buttonHolder.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        searchingBar.setVisibility(View.GONE);
    }

    private void startRestore(final RestoreHolder holder) {
        final RestoreOption option = holder.getOption();
        final TrackedActivityUserPermissionDecorator permissionDecorator = new TrackedActivityUserPermissionDecorator(this);

        // Each RestoreOption names the permission it needs. If that permission is already held,
        // the restore starts at once; if not, it starts only after the user grants it.
        if (permissionDecorator.hasPermission(option.getRequestAction())) {
            BackupService.startRestore(this, holder);
        } else {
            permissionDecorator.requestPermission(option.getRequestAction(), new IUserPermissionDecorator.PermissionResultListener() {
                @Override
                public void onPermissionResult(boolean granted) {
                    // The isFinishing checks stop a late permission answer from starting a restore
                    // or touching views after the activity has begun closing; a denial returns to
                    // the idle screen.
                    if (granted && !isFinishing()) {
                        BackupService.startRestore(RestoreChatActivity.this, holder);
                    } else if (!isFinishing()) {
                        showInitialView();
                    }
                }
            });
        }
    }

    private void showRetryDialog() {
        // Any earlier retry dialog is dismissed first, so repeated failures never stack dialogs
        // and retryDialog always refers to the visible one.
        dismissDialog(retryDialog);

        ElvavoDialogFactory dialogFactory = ElvavoDialogFactory.getInstance();
        AlertDialog.Builder builder = dialogFactory.buildTwoButtons(
                this,
                getString(R.string.POPUP_WISPI),
                getString(R.string.restore_retry_text),
                getString(R.string.Retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryDialog.dismiss();
                        // Retry sends the user back through the whole chooser, so a different
                        // source can be picked.
                        showRestoreChooser();
                    }
                },
                getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryDialog.dismiss();
                    }
                });

        retryDialog = builder.show();
    }

    private void showSearching() {
        foundHolder.setVisibility(View.GONE);
        searchingBar.setVisibility(View.VISIBLE);
    }

    final void showDriveDialog() {
        dismissDialog(drivePermissionDialog);

        ElvavoDialogFactory dialogFactory = ElvavoDialogFactory.getInstance();
        AlertDialog.Builder builder = dialogFactory.buildTwoButtons(
                this,
                getString(R.string.POPUP_WISPI),
                getString(R.string.get_backup_from_drive),
                getString(R.string.give_permission),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button leads to the account-permission check and then the
                        // account picker. The reply to that picker arrives through
                        // onAccountPicked.
                        checkAccountPermission();
                    }
                },
                getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        drivePermissionDialog.dismiss();
                    }
                });

        drivePermissionDialog = builder.show();
    }

    final void checkAccountPermission() {
        TrackedActivityUserPermissionDecorator decorator = new TrackedActivityUserPermissionDecorator(this);
        if (decorator.hasPermission(PermissionRequestAction.AccessAccount)) {
            pickGoogleAccount();
        } else {
            decorator.requestPermission(PermissionRequestAction.AccessAccount, new IUserPermissionDecorator.PermissionResultListener() {
                @Override
                public void onPermissionResult(boolean granted) {
                    // When access is denied nothing further happens, and the Drive dialog and
                    // screen stay as they were.
                    if (granted) {
                        pickGoogleAccount();
                    }
                }
            });
        }
    }

    final void pickGoogleAccount() {
        // The searching bar stays up until an auth callback or onActivityResult replaces it with
        // another view state.
        showSearching();
        accountManager.showAccountPicker(this);
    }

    final void checkBackupPermission() {
        TrackedActivityUserPermissionDecorator decorator = new TrackedActivityUserPermissionDecorator(this);
        if (decorator.hasPermission(PermissionRequestAction.BackupRestore)) {
            pickLocalFile();
        } else {
            decorator.requestPermission(PermissionRequestAction.BackupRestore, new IUserPermissionDecorator.PermissionResultListener() {
                @Override
                public void onPermissionResult(boolean granted) {
                    // Picking only goes ahead while the activity is still alive; a denial leaves
                    // the screen unchanged.
                    if (granted && !isFinishing()) {
                        pickLocalFile();
                    }
                }
            });
        }
    }

    final void pickLocalFile() {
        showSearching();
        Intent intent = IntentManager.createGetContentIntent(IntentManager.Type.ANY);
        // CATEGORY_OPENABLE limits the picker to documents whose content can be opened as a
        // stream, which the restore reads through the returned Uri.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_AUTHORISATION_LOCAL_BACKUP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel from either request returns to the idle screen with no failure dialog. This
        // also applies to the Drive recovery intent, so the else branches below only see result
        // codes other than OK and CANCELED.
        if (resultCode == RESULT_CANCELED) {
            showInitialView();
            return;
        }

        switch (requestCode) {
            case REQUEST_AUTHORISATION_GOOGLE_DRIVE:
                if (resultCode == RESULT_OK) {
                    // After the user resolves the Drive recovery intent, the service is verified
                    // again; the outcome comes back through the auth listener callbacks.
                    accountManager.verifyDriveService();
                } else {
                    onAuthCancelled();
                }
                break;

            case REQUEST_AUTHORISATION_LOCAL_BACKUP:
                showInitialView();
                if (resultCode == RESULT_OK) {
                    Uri uri = FileUtil.getIntentUri(data);

                    Log.d(TAG, "File picked: " + uri);

                    // A picked file is restored through its own external backup folder manager,
                    // with the Uri carried in the holder for BackupService to read.
                    restoreHolder = new RestoreHolder(RestoreOption.EXTERNAL_FILE,
                            new BackupFolderManager("WispiBackupExternal"), uri);
                    startRestore(restoreHolder);
                } else {
                    showFailure(OperationResult.FAILED_UNKNOWN);
                }
                break;
        }
    }

    /**
     * Shows which Drive account is in use and hides the buttons, size and time while the restore
     * starts for that account.
     */
    final void showAccountFound(String accountId) {
        foundTitleText.setVisibility(View.VISIBLE);
        foundHolder.setVisibility(View.VISIBLE);
        accountHolder.setVisibility(View.VISIBLE);

        accountText.setText(accountId);

        progressBar.setVisibility(View.VISIBLE);
        buttonHolder.setVisibility(View.GONE);
        sizeHolder.setVisibility(View.GONE);
        foundTimeText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        searchingBar.setVisibility(View.GONE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "onServiceConnected");
        // The returned binder is cast directly to BackupServiceBinder, which only works when the
        // service runs in the same process as this activity.
        backupService = ((BackupService.BackupServiceBinder) service).getService();
        backupService.addListener(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected " + name.getClassName());
        if (backupService != null) {
            backupService.addListenerSilently(this);
        }
        backupService = null;
    }

    @Override
    public void onStateChanged(final UpdateType type) {
        // Progress callbacks may arrive off the main thread, so view changes are posted to it.
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    // NONE brings the buttons back. Every import or export phase listed below
                    // disables Back and shows the progress bar. Values not listed leave the UI
                    // unchanged.
                    case NONE:
                        buttonHolder.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case STARTED:
                    case MAII_DATABASE_IMPORTING:
                    case REALM_DATABASE_EXPORTING:
                    case LOCAL_IMPORTING:
                    case DRIVE_IMPORTING:
                    case MEDIA_IMPORTING:
                        restoreHolder.getBackupFolder();
                        backEnabled = false;
                        buttonHolder.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    public void onAccountPicked(String accountId) {
        // The chosen account is set up first and then verified. Verification reports through
        // onAuthResult or onAccountChanged, or through onRecoveryIntent when user consent is
        // required.
        accountManager.initDriveService(this, accountId);
        accountManager.verifyDriveService();
    }

    @Override
    public void onAuthResult(boolean success) {
        if (success) {
            // A successful check on its own only returns to the idle screen; the restore is
            // started from onAccountChanged.
            showInitialView();
        } else {
            onAuthCancelled();
        }
    }

    @Override
    public void onAccountChanged(final String accountId) {
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                showAccountFound(accountId);

                // Posted to the main thread because it changes views. Drive restores use their own
                // folder manager, and startRestore still checks the Drive option's permission
                // before calling the service.
                restoreHolder = new RestoreHolder(RestoreOption.GOOGLE_DRIVE,
                        new BackupFolderManager("WispiBackupDrive"));
                startRestore(restoreHolder);
            }
        });
    }

    @Override
    public void onRecoveryIntent(Intent intent) {
        // The recovery intent is started with the Drive request code, so onActivityResult can
        // re-verify the service once the user has answered.
        startActivityForResult(intent, REQUEST_AUTHORISATION_GOOGLE_DRIVE);
    }

    @Override
    public void onAuthCancelled() {
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                showInitialView();
                // Network state decides the message: with no connection the no-network dialog
                // appears, otherwise the retry dialog.
                showFailure(ElvavoNetworkUtil.isNetworkConnected() ? OperationResult.FAILED_UNKNOWN : OperationResult.FAILED_NO_CONNECTION);
            }
        });
    }

    private void showFailure(OperationResult result) {
        // Only FAILED_NO_CONNECTION gets the no-network dialog; every other result, including
        // FAILED_UNKNOWN, offers a retry.
        if (result == OperationResult.FAILED_NO_CONNECTION) {
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(this).show();
        } else {
            showRetryDialog();
        }
    }

    @Override
    public void onTransferFinished(final OperationResult result) {
        // Resets the buttons and progress bar through the same main-thread path as the other state
        // updates before the outcome is handled.
        onStateChanged(UpdateType.NONE);

        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                backEnabled = true;
                // An executed result ends the activity with RESULT_OK. Any other result puts the
                // idle screen back under the failure dialog, so the user can try again.
                if (OperationResult.isExecuted(result)) {
                    finishOk();
                } else {
                    showInitialView();
                    showFailure(result);
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The title is set each time the menu is prepared, so it survives anything else that
        // changes the action bar.
        setActionBarTitle(R.string.restore_backup);
        return super.onPrepareOptionsMenu(menu);
    }

    private void dismissDialog(AlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void setActionBarTitle(int resourceId) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(resourceId);
        }
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }
}
