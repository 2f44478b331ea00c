package com.elvavo.elvavo.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.elvavo.Log;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference.Notification.NotificationType;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoRunnable;

/**
 * Base of the settings sub-screens. A subclass sets titleRes and iconRes in onCreate; while it is
 * the current fragment the action bar shows that title with that home icon. IqAsyncTask sends one
 * switch of a SettingType to the server as a client preference.
 */
public abstract class SettingBaseFragment extends ElvavoFragmentBase {

    private static final String TAG = SettingBaseFragment.class.getSimpleName();

    /** Title string resource shown in the action bar; 0 leaves the title as it is. */
    protected int titleRes;
    /** Home (up) icon resource shown in the action bar; 0 leaves the icon as it is. */
    protected int iconRes;

    /**
     * The settings a screen can change. Each switch type is stored on the server as a client
     * preference; BlockedList only opens the block list.
     */
    public enum SettingType {
        Recommendation,
        Location,
        PinAndPhone,
        NewJoiner,
        ElvavoUpdates,
        BlockedList,
        LastSeen,
        DisplayedReceipt,
        CallsFromUnknown,
        MessageFromUnknown,
        GroupsByUnknown
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!isCurrentFragment()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            if (iconRes != 0) {
                actionBar.setHomeAsUpIndicator(iconRes);
            }
            if (titleRes != 0) {
                actionBar.setTitle(titleRes);
            }
        }
    }

    /**
     * Called with false while a setting is being sent and with true once it has gone, so the
     * screen can stop further changes meanwhile.
     */
    protected void onSettingToggled(boolean enabled) {
    }

    /**
     * Tells the user a setting could not be saved: without network the no-network dialog, else
     * the generic request error.
     */
    protected void showDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ElvavoDialogFactory factory = ElvavoDialogFactory.getInstance();
        Dialog dialog = ElvavoNetworkUtil.isNetworkConnected()
                ? factory.createRequestErrorDialog(activity, -1)
                : factory.createDefaultNoNetworkDialog(activity);
        dialog.show();
    }

    /**
     * Queues the client preference that stands behind a switch of the given type. The switches
     * show "allowed", while most preferences store an exclude or block flag, so those take the
     * inverse. Returns false for a type that has no preference.
     */
    static boolean queuePreference(SettingType settingType, boolean enabled) {
        switch (settingType) {
            case Recommendation:
                ClientPreference.excludeSearchContacts.setEnabled(!enabled);
                return true;
            case Location:
                ClientPreference.excludeSearchLocation.setEnabled(!enabled);
                return true;
            case PinAndPhone:
                ClientPreference.excludeSearchDirectPin.setEnabled(!enabled);
                ClientPreference.excludeSearchDirectPhone.setEnabled(!enabled);
                return true;
            case NewJoiner:
                ClientPreference.joinerNotification.setType(enabled ? NotificationType.BOTH : NotificationType.DISABLED);
                return true;
            case ElvavoUpdates:
                ClientPreference.promotionalNotification.setType(enabled ? NotificationType.BOTH : NotificationType.DISABLED);
                return true;
            case LastSeen:
                ClientPreference.lastSeenHidden.setEnabled(!enabled);
                return true;
            case DisplayedReceipt:
                ClientPreference.displayedReceiptDisabled.setEnabled(!enabled);
                return true;
            case CallsFromUnknown:
                ClientPreference.blockUnknownCall.setEnabled(!enabled);
                return true;
            case MessageFromUnknown:
                ClientPreference.blockUnknownIm.setEnabled(!enabled);
                return true;
            case GroupsByUnknown:
                ClientPreference.blockUnknownGroup.setEnabled(!enabled);
                return true;
            default:
                return false;
        }
    }

    /**
     * Sends one setting to the server off the main thread. The screen's switches are disabled
     * while it runs. registerCallback starts the commit; the default one shows the error dialog
     * when the server refuses.
     */
    public class IqAsyncTask extends AsyncTask<Void, Void, Boolean> {
        protected final boolean enabled;
        protected final SettingType settingType;

        public IqAsyncTask(boolean enabled, SettingType settingType) {
            this.enabled = enabled;
            this.settingType = settingType;
        }

        @Override
        protected void onPreExecute() {
            onSettingToggled(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!queuePreference(settingType, enabled)) {
                Log.warn(TAG, "No preference behind setting " + settingType);
                return false;
            }
            registerCallback();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            onSettingToggled(true);
        }

        /** Commits the queued preference values. */
        protected void registerCallback() {
            ClientPreference.commit(new ClientPreference.ClientPreferenceCallback() {
                @Override
                public void onResult(final boolean success) {
                    if (!success) {
                        Log.warn(TAG, "Setting " + settingType + " was not saved");
                        new ElvavoRunnable() {
                            @Override
                            public void run() {
                                showDialog();
                            }
                        }.execute2();
                    }
                }
            });
        }
    }
}
