/*
 * Drives the chat backup settings screen: it shows the stored backup account, network, auto-backup
 * and media choices, starts or cancels a backup, and mirrors backup progress on screen. A bound
 * BackupService is held from onViewCreated until onDestroyView. While it is connected, this
 * fragment is registered as its progress listener, so state and finish callbacks arrive through
 * onStateChanged and onTransferFinished, are posted to the main thread and end up in applyUpdate.
 * Google account events are received only between onStart and onStop, while the fragment is
 * registered with the shared GoogleAccountManager. Displayed values are read back from
 * SettingChatBackupPreferences by refreshSettings, which runs on start, after account changes,
 * after a Drive failure and when an update returns to NONE.
 */
package com.elvavo.elvavo.ui.setting;

import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvavo.elvavo.backup.BackupService;
import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.IUserPermissionDecorator;
import com.elvavo.elvavo.backup.provider.permission.TrackedActivityUserPermissionDecorator;
import com.elvavo.elvavo.backup.utils.ScheduleBackupUtils;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.elvavo.elvavo.social.GoogleAccountManager;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;
import com.elvavo.elvavo.utils.SnackbarUtils;
import com.elvavo.elvavo.utils.ToastUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

/**
 * Implements ServiceConnection so it can pass itself to bindService and unbindService. The same
 * instance handles clicks on the save button, the cancel control and the drive, account and
 * network rows.
 */
public class SettingChatBackupFragment extends SettingBaseFragment implements ServiceConnection, View.OnClickListener, IFileTransferProgressListener,
    GoogleAccountManager.GoogleDriveAuthListener {

    private static final String TAG = SettingChatBackupFragment.class.getSimpleName();

    /**
     * Kept so later updates and onDestroyView can dismiss it; null until SCHEDULE_FAILING first
     * builds one, and replaced by a new instance on each later SCHEDULE_FAILING.
     */
    private Snackbar scheduleSnackbar;
    /**
     * Null until DRIVE_FAILED first builds one; each DRIVE_FAILED replaces it with a new snackbar
     * that carries a Retry action.
     */
    private Snackbar driveSnackbar;

    private TextView progressBarText;

    private View accountHolder;
    private TextView accountValue;

    private View networkHolder;
    TextView networkValue;
    TextView autoBackupValue;

    private TextView localLastValue;
    /**
     * Its height is animated between zero and the keyline_18 dimension, and its visibility is
     * switched by the two listeners below; updateLocalSize decides the direction.
     */
    View localSizeHolder;
    private TextView localSizeValue;

    private TextView driveLastValue;
    private SwitchCompat mediaSwitch;

    private View buttonHolder;
    private View saveProgressBar;
    private View progressCancel;
    private ElvavoProgressDialog progressDialog;
    private View driveHolder;

    /**
     * Non-null only from onServiceConnected until onServiceDisconnected or unbindBackupService;
     * startBackup and cancelBackup return early while it is null.
     */
    private BackupService backupService;

    /**
     * Shared instance; this fragment is registered as its auth listener only from onStart to
     * onStop.
     */
    GoogleAccountManager accountManager = GoogleAccountManager.getInstance();

    /**
     * Makes the holder visible as soon as an expand starts, so the height growing from zero can be
     * seen.
     */
    private AnimatorListenerAdapter expandListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            localSizeHolder.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Hides the holder only after a collapse ends, so the shrinking height stays visible until it
     * reaches zero.
     */
    private AnimatorListenerAdapter collapseListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            localSizeHolder.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        titleRes = R.string.back_up;
        // Built once per fragment instance, before any view exists; STARTED shows it and the later
        // states close it through dismissProgressDialog.
        createProgressDialog();
    }

    private void createProgressDialog() {
        progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());
        progressDialog.setTitleRes(R.string.local_back_up_progress_title);
        progressDialog.setMessageResId(R.string.local_back_up_progress_text);
        // Back presses do not close it; only the state updates that call dismissProgressDialog do.
        progressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_chat_backup, container, false);
        rootView.findViewById(R.id.setting_backup_save).setOnClickListener(this);

        buttonHolder = rootView.findViewById(R.id.setting_backup_button_holder);
        saveProgressBar = rootView.findViewById(R.id.setting_backup_save_progress_bar);

        progressBarText = (TextView) rootView.findViewById(R.id.setting_backup_progress_bar_text);

        localSizeHolder = rootView.findViewById(R.id.setting_backup_local_size_holder);
        localSizeValue = (TextView) rootView.findViewById(R.id.setting_backup_local_size_value);

        progressCancel = rootView.findViewById(R.id.setting_backup_progress_cancel);
        progressCancel.setOnClickListener(this);

        //Backup location rows
        driveLastValue = (TextView) rootView.findViewById(R.id.setting_backup_gd_last_value);
        localLastValue = (TextView) rootView.findViewById(R.id.setting_backup_local_last_value);
        driveHolder = rootView.findViewById(R.id.setting_backup_to_gd_holder);
        driveHolder.setOnClickListener(this);
        autoBackupValue = (TextView) rootView.findViewById(R.id.setting_backup_to_gd_value);
        accountHolder = rootView.findViewById(R.id.setting_backup_account_holder);
        accountHolder.setOnClickListener(this);
        accountValue = (TextView) rootView.findViewById(R.id.setting_backup_account_value);
        networkHolder = rootView.findViewById(R.id.setting_backup_network_holder);
        networkHolder.setOnClickListener(this);
        networkValue = (TextView) rootView.findViewById(R.id.setting_backup_network_value);
        mediaSwitch = (SwitchCompat) rootView.findViewById(R.id.setting_backup_media_value);
        // Every change is written straight to preferences, including changes made in code by
        // refreshAccountSettings and refreshBackupSettings, because setChecked also fires this
        // listener when the checked state changes.
        mediaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingChatBackupPreferences.setBackupIncludeMedia(isChecked);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the unbind in onDestroyView. The service reference arrives later in
        // onServiceConnected, so a save tap before that does nothing.
        bindBackupService();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads preferences each time the screen starts, so values changed while it was stopped
        // are shown.
        refreshSettings();
        accountManager.addAuthListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Backup Settings screen", TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
        accountManager.removeAuthListener(this);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Both snackbars are dismissed before unbinding; showOrDismissSnackbar returns early when
        // the view or a snackbar is null.
        showOrDismissSnackbar(scheduleSnackbar, view, false);
        showOrDismissSnackbar(driveSnackbar, view, false);

        unbindBackupService();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // account picker result
            case 1000:
                // A cancelled picker, missing extras or a missing account name leave the current
                // account untouched; otherwise the same two steps as onAccountPicked run.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        accountManager.initDriveService(getContext(), accountName);
                        accountManager.verifyDriveService();
                    }
                }
                break;
            // Drive authorization recovery result
            case 2000:
                // A successful recovery retries verification; any other result only shows a toast.
                if (resultCode == Activity.RESULT_OK) {
                    accountManager.verifyDriveService();
                } else {
                    ToastUtil.showToast(getContext(), "Can't connect to Google Drive");
                }
                break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "onServiceConnected");
        // The cast requires the binder to be a BackupService.BackupServiceBinder. Adding the
        // listener is what routes state and finish callbacks to this fragment.
        backupService = ((BackupService.BackupServiceBinder) service).getService();
        backupService.addListener(this);
    }

    /**
     * After this, startBackup and cancelBackup do nothing until
     * onServiceConnected runs again.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected " + name.getClassName());
        if (backupService != null) {
            backupService.removeListener(this);
        }
        backupService = null;
    }

    private void bindBackupService() {
        Context context = getContext();
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while this
        // binding exists.
        context.bindService(new Intent(context, BackupService.class), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Removes the listener while a connected service reference is held, then always unbinds.
     */
    private void unbindBackupService() {
        if (backupService != null) {
            backupService.removeListener(this);
            backupService = null;
        }
        getContext().unbindService(this);
    }

    @Override
    public void onAccountPicked(String accountName) {
        // Sets up the Drive service for the chosen name, then verifies it.
        accountManager.initDriveService(getContext(), accountName);
        accountManager.verifyDriveService();
    }

    @Override
    public void onAuthResult(boolean authSuccess) {
        // A failed authorisation signs the account out; a successful one changes nothing here.
        if (!authSuccess) {
            accountManager.signOut();
        }
    }

    @Override
    public void onAccountChanged(String accountName) {
        refreshSettings();
    }

    @Override
    public void onRecoveryIntent(Intent intent) {
        // Request code 2000 sends the result of this recovery screen to the second case of
        // onActivityResult.
        startActivityForResult(intent, 2000);
    }

    @Override
    public void onAuthCancelled() {
        // getView is null once the view is destroyed, so the snackbar is skipped then, while
        // refreshSettings still runs.
        if (getView() != null) {
            SnackbarUtils.createSnackbar(getView(), R.string.google_drive_account_error, Snackbar.LENGTH_SHORT, Snackbar.LENGTH_SHORT).show();
        }
        refreshSettings();
    }

    @Override
    public void onStateChanged(final UpdateType updateType) {
        // The UI work is posted to the main thread. getView is read when the runnable runs, not
        // when the callback arrives, so a view destroyed in between makes applyUpdate return
        // early.
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                applyUpdate(getView(), updateType);
            }
        });
    }

    /**
     * UI changes on back up events.
     */
    @Override
    public void onTransferFinished(final OperationResult transferResult) {
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                applyUpdate(getView(), UpdateType.NONE);
                // Every result first resets the screen through NONE. Only the listed failures add
                // a toast; any other result adds nothing.
                switch (transferResult) {
                    case FAILED_CLOUD_SYNC:
                    case FAILED_NO_CONNECTION:
                    case FAILED_UNKNOWN:
                        ToastUtil.showToastRes(getContext(), R.string.error_generic);
                        break;
                    case FAILED_NOT_ENOUGH_LOCAL_SPACE:
                        ToastUtil.showToastRes(getContext(), R.string.backup_error_no_space);
                        break;
                }
            }
        });
    }

    private void applyUpdate(View view, UpdateType updateType) {
        // Updates that arrive after the view is gone, or while the fragment is not visible, are
        // dropped. This keeps late callbacks from showing dialogs or changing views on a screen
        // the user cannot see.
        if (view == null || !isVisible()) {
            return;
        }

        // Runs before the switch, so the state branches below can rely on input already being
        // blocked or re-enabled.
        setControlsEnabled(updateType);

        switch (updateType) {
            case STARTED:
                showOrDismissSnackbar(scheduleSnackbar, view, false);
                showOrDismissSnackbar(driveSnackbar, view, false);

                // While the modal dialog is up, the inline bar, text and cancel control are
                // hidden; the save button holder is left as it was.
                saveProgressBar.setVisibility(View.INVISIBLE);
                progressBarText.setVisibility(View.INVISIBLE);
                progressCancel.setVisibility(View.INVISIBLE);

                if (progressDialog != null) progressDialog.showDialog();
                break;
            case ARCHIVING:
                saveProgressBar.setVisibility(View.VISIBLE);
                progressBarText.setVisibility(View.VISIBLE);
                progressCancel.setVisibility(View.INVISIBLE);

                progressBarText.setText(R.string.back_up_progress_archiving);
                buttonHolder.setVisibility(View.INVISIBLE);
                break;
            case DRIVE_EXPORTING:
                // The modal dialog closes and the backup times are re-read. Then the inline upload
                // progress appears with its cancel control, and the save button is hidden.
                dismissProgressDialog();
                showOrDismissSnackbar(driveSnackbar, view, false);
                showOrDismissSnackbar(scheduleSnackbar, view, false);
                refreshBackupTimes();

                saveProgressBar.setVisibility(View.VISIBLE);
                progressBarText.setVisibility(View.VISIBLE);
                progressCancel.setVisibility(View.VISIBLE);

                progressBarText.setText(R.string.back_up_google_drive_upload);
                buttonHolder.setVisibility(View.INVISIBLE);
                break;
            case MEDIA_IMPORTING:
                dismissProgressDialog();
                // Like DRIVE_EXPORTING but with the media text, and without touching snackbars or
                // backup times.
                saveProgressBar.setVisibility(View.VISIBLE);
                progressBarText.setVisibility(View.VISIBLE);
                progressCancel.setVisibility(View.VISIBLE);

                progressBarText.setText(R.string.back_up_progress_media);
                buttonHolder.setVisibility(View.INVISIBLE);
                break;
            case DRIVE_WIFI_FAILED:
                // Only a dialog is shown. The inline views keep whatever the previous state set,
                // while setControlsEnabled has already re-enabled input through its default
                // branch.
                showCellularWarningDialog();
                break;
            case DRIVE_FAILED:
                // A new snackbar with a Retry action is built each time and shown with an
                // indefinite duration; settings are then re-read.
                driveSnackbar = createDriveErrorSnackbar(view);
                showOrDismissSnackbar(driveSnackbar, view, true);
                refreshSettings();
                break;
            case SCHEDULE_FAILING:
                dismissProgressDialog();
                // Shows the bar and cancel control without text and keeps the save button hidden,
                // next to an indefinite schedule error snackbar.
                saveProgressBar.setVisibility(View.VISIBLE);
                progressCancel.setVisibility(View.VISIBLE);
                progressBarText.setVisibility(View.INVISIBLE);

                buttonHolder.setVisibility(View.INVISIBLE);

                scheduleSnackbar = SnackbarUtils.createSnackbar(view, R.string.schedule_backup_error, Snackbar.LENGTH_SHORT, Snackbar.LENGTH_INDEFINITE);
                showOrDismissSnackbar(scheduleSnackbar, view, true);
                break;
            case NONE:
                // The idle state closes the dialog and the schedule snackbar, re-reads all
                // settings and restores the save button. The drive snackbar is not touched here,
                // so a Retry shown earlier stays on screen.
                showOrDismissSnackbar(scheduleSnackbar, view, false);
                dismissProgressDialog();
                refreshSettings();
                saveProgressBar.setVisibility(View.INVISIBLE);
                progressBarText.setVisibility(View.INVISIBLE);
                progressCancel.setVisibility(View.INVISIBLE);
                buttonHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

    private Snackbar createDriveErrorSnackbar(View view) {
        Snackbar snackbar = SnackbarUtils.createSnackbar(view, R.string.back_google_drive_error, Snackbar.LENGTH_SHORT, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.Retry, retryClickListener);
        return snackbar;
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A stored -1 sends the tap through startBackup, with its service and permission
            // checks. Any other value starts the forced backup with false, the same call the
            // cellular dialog makes with true.
            if (SettingChatBackupPreferences.getBackupFileLastModified() == -1L) {
                //local backup was not prepared, retry the whole backup
                startBackup();
            } else {
                BackupService.startForcedBackup(getContext(), false);
            }
        }
    };

    /**
     * Choosing to back up calls startForcedBackup with true. Cancel does nothing, so no backup
     * starts from this dialog.
     */
    private void showCellularWarningDialog() {
        Context context = getContext();
        ElvavoDialogFactory.getInstance().buildTwoButtons(context,
            context.getString(R.string.error_backup_cellular_dialog_title),
            context.getString(R.string.error_backup_cellular_dialog_message),
            context.getString(R.string.back_up),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BackupService.startForcedBackup(getContext(), true);
                }
            },
            context.getString(R.string.CANCEL),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // nothing
                }
            }).show();
    }

    private void setControlsEnabled(final UpdateType updateType) {
        // Input is blocked for the four in-progress states; every other state, failures and NONE
        // included, re-enables all four controls. In NONE, refreshSettings runs afterwards and
        // disables the media switch again when no account is stored.
        switch (updateType) {
            case STARTED:
            case ARCHIVING:
            case DRIVE_EXPORTING:
            case MEDIA_IMPORTING:
                //block input
                mediaSwitch.setEnabled(false);
                driveHolder.setEnabled(false);
                accountHolder.setEnabled(false);
                networkHolder.setEnabled(false);
                break;
            default:
                //enable input
                mediaSwitch.setEnabled(true);
                driveHolder.setEnabled(true);
                accountHolder.setEnabled(true);
                networkHolder.setEnabled(true);
        }
    }

    /**
     * The dialog held in the field is dismissed, and then ElvavoProgressDialog is asked to dismiss
     * through the fragment manager as well.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ElvavoProgressDialog.forceDismiss(getFragmentManager());
    }

    private void refreshSettings() {
        // Order matters: with no stored account, refreshAccountSettings unchecks the switch, and
        // its listener stores false. refreshBackupSettings then reads that false back, so the
        // switch stays off.
        refreshAccountSettings();
        refreshBackupSettings();
        refreshBackupTimes();
    }

    private void refreshAccountSettings() {
        String accountName = SettingChatBackupPreferences.getLastBackupAccount();
        // A null stored account means none is chosen. The switch is then unchecked, which also
        // stores false through its listener, and disabled.
        if (accountName != null) {
            accountValue.setText(accountName);
            mediaSwitch.setEnabled(true);
        } else {
            accountValue.setText(R.string.none_selected);
            mediaSwitch.setChecked(false);
            mediaSwitch.setEnabled(false);
        }
    }

    private void refreshBackupSettings() {
        // Each label comes from the enum value currently stored in preferences.
        networkValue.setText(SettingChatBackupPreferences.BackupOverNetwork.getBackupNetworkType().getString());
        autoBackupValue.setText(SettingChatBackupPreferences.AutoBackupSetting.getBackupAutoType().getString());
        mediaSwitch.setChecked(SettingChatBackupPreferences.isBackupIncludeMedia());
    }

    private void refreshBackupTimes() {
        Context context = getContext();
        long localTime = SettingChatBackupPreferences.getBackupFileLastModified();
        // Both dates go through the same formatter; the stored local size then drives the size
        // row's animation.
        localLastValue.setText(DateUtil.formatDateOrNever(context, localTime));

        long localSize = SettingChatBackupPreferences.getBackupFileSize();
        updateLocalSize(localSize);

        long cloudTime = SettingChatBackupPreferences.getLastBackupTime();
        driveLastValue.setText(DateUtil.formatDateOrNever(context, cloudTime));
    }

    private void updateLocalSize(long localSize) {
        // A size of zero or below collapses the row and leaves the old size text in place; a
        // positive size expands the row and writes the formatted size.
        if (localSize <= 0) {
            animateLocalSizeHolder(false);
        } else {
            animateLocalSizeHolder(true);
            localSizeValue.setText(Utils.formatFileSize(localSize));
        }
    }

    private void animateLocalSizeHolder(boolean showLocalSize) {
        int visibility = localSizeHolder.getVisibility();
        // Animates only when the requested state differs from the current visibility. Showing
        // while already VISIBLE, or hiding while GONE or INVISIBLE, does nothing, so repeated
        // refreshes do not restart the animation.
        if ((showLocalSize && visibility != View.VISIBLE) || (!showLocalSize && visibility == View.VISIBLE)) {
            final int margin = (int) getResources().getDimension(R.dimen.keyline_18);
            // Expanding runs the height from 0 to the dimension in pixels, and collapsing runs it
            // back to 0. With a 72px dimension, an expand animates 0 to 72 over 250 ms.
            ValueAnimator animator = ValueAnimator.ofInt(showLocalSize ? 0 : margin, showLocalSize ? margin : 0);

            animator.setDuration(250);
            animator.setInterpolator(new FastOutSlowInInterpolator());
            animator.addListener(showLocalSize ? expandListener : collapseListener);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams params = localSizeHolder.getLayoutParams();
                    // Each frame writes the animated value into the layout height and sets the
                    // params again, so the holder is laid out anew.
                    params.height = (Integer) animation.getAnimatedValue();
                    localSizeHolder.setLayoutParams(params);
                }
            });
            animator.start();
        }
    }

    private void showOrDismissSnackbar(Snackbar snackbar, View view, boolean show) {
        // Returns early when the view or the snackbar is null.
        if (view == null || snackbar == null) {
            return;
        }
        if (show && !snackbar.isShown()) {
            snackbar.show();
        } else if (snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    //region View.OnclickListener
    @Override
    public void onClick(View v) {
        // The stored account is read once up front. The drive and network rows fall back to the
        // account request while none is stored; the account row always goes there.
        String accountName = SettingChatBackupPreferences.getLastBackupAccount();
        switch (v.getId()) {
            case R.id.setting_backup_save:
                startBackup();
                break;
            case R.id.setting_backup_progress_cancel:
                // The cancel control is hidden right away, before the service reacts; later state
                // updates set its visibility again.
                progressCancel.setVisibility(View.INVISIBLE);
                cancelBackup();
                break;
            case R.id.setting_backup_to_gd_holder:
                if (accountName == null) {
                    requestAccountAccess();
                } else {
                    showAutoBackupDialog();
                }
                break;
            case R.id.setting_backup_account_holder:
                requestAccountAccess();
                break;
            case R.id.setting_backup_network_holder:
                if (accountName == null) {
                    requestAccountAccess();
                } else {
                    showNetworkDialog();
                }
                break;
        }
    }
    //endregion

    //region BackupService actions
    final void startBackup() {
        // Nothing happens until the service connection exists, so taps made before
        // onServiceConnected are lost.
        if (backupService == null) {
            return;
        }
        // The cast requires the host activity to be a MainActivity.
        TrackedActivityUserPermissionDecorator permissionDecorator = new TrackedActivityUserPermissionDecorator((MainActivity) getActivity());

        // With write permission the backup action starts at once. Otherwise it starts only if the
        // permission request is granted; a denial does nothing.
        if (permissionDecorator.hasPermission(PermissionRequestAction.WriteExternal)) {
            BackupService.startAction(getContext(), "com.elvavo.elvavo.backup");
        } else {
            permissionDecorator.requestPermission(PermissionRequestAction.WriteExternal, new IUserPermissionDecorator.PermissionResultListener() {
                @Override
                public void onPermissionResult(boolean permissionGranted) {
                    if (permissionGranted) {
                        BackupService.startAction(getContext(), "com.elvavo.elvavo.backup");
                    }
                }
            });
        }
    }

    private void cancelBackup() {
        if (backupService != null) {
            backupService.cancelTask();
        }
    }

    private void requestAccountAccess() {
        final FragmentActivity activity = getActivity();
        final TrackedActivityUserPermissionDecorator permissionDecorator = new TrackedActivityUserPermissionDecorator((MainActivity) activity);

        // With account permission the picker opens at once; otherwise it opens after the
        // permission request returns.
        if (permissionDecorator.hasPermission(PermissionRequestAction.AccessAccount)) {
            accountManager.showAccountPicker(activity);
        } else {
            permissionDecorator.requestPermission(PermissionRequestAction.AccessAccount,
                new IUserPermissionDecorator.PermissionResultListener() {
                    @Override
                    public void onPermissionResult(boolean permissionGranted) {
                        accountManager.showAccountPicker(activity);
                    }
                });
        }
    }

    private void showNetworkDialog() {
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(getContext());
        builder.setTitle(R.string.back_up_over);
        // The tapped position indexes both the labels array and the enum values, so getLabels must
        // return labels in the enum's declaration order.
        final String[] ss = SettingChatBackupPreferences.BackupOverNetwork.getLabels(getContext());
        builder.setItems(ss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is saved first, then the row text is set to the tapped label; nothing
                // is rescheduled for a network change.
                SettingChatBackupPreferences.BackupOverNetwork.values()[which].saveToPreferences();
                networkValue.setText(ss[which]);
            }
        });
        builder.show();
    }

    private void showAutoBackupDialog() {
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(getContext());
        builder.setTitle(R.string.backup_to_google_drive);
        final String[] ss = SettingChatBackupPreferences.AutoBackupSetting.getLabels(getContext());
        builder.setItems(ss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same index rule as the network dialog. The choice is saved, the backup schedule
                // is updated for it, and then the row text changes.
                SettingChatBackupPreferences.AutoBackupSetting autoBackupSetting = SettingChatBackupPreferences.AutoBackupSetting.values()[which];
                autoBackupSetting.saveToPreferences();
                scheduleAutoBackup(autoBackupSetting);
                autoBackupValue.setText(ss[which]);
            }
        });
        builder.show();
    }

    private void scheduleAutoBackup(SettingChatBackupPreferences.AutoBackupSetting autoBackupSetting) {
        // Rescheduling goes through ScheduleBackupUtils with the application context of this
        // fragment; the setting itself was already saved by the caller.
        ScheduleBackupUtils.scheduleBackup(getContext(), autoBackupSetting);
    }
    //endregion
}
