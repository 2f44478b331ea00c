/*
 * Reports one or more chat-room users to the server after the user confirms. reportUsers hands the
 * candidates to the base class, which shows a confirm dialog for a single user or a multi-choice
 * dialog for several. Approving sets requestCount and sends one report per chosen user. Each
 * outcome goes through recordResult, either from the IQ callback or at once on a local failure.
 * When the number of recorded results reaches requestCount, one success or error dialog is shown.
 */
package com.elvavo.elvavo.ui.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.util.List;
import java.util.Stack;

public class ReportUserHelper extends MultiSelectUserDialogHelper {
    private static final String TAG = "ReportUserHelper";

    public ReportUserHelper(Fragment fragment) {
        super(fragment);
    }

    public void reportUsers(List<UserInfo> userKeys, String textIfNoDisplayName) {
        // Passing false means no entry starts ticked, even for users the base class marks as
        // blocked.
        super.selectUsers(userKeys, textIfNoDisplayName, false);
    }

    private void reportSelected(List<Info> infos, boolean[] checkList) {
        Stack<Integer> selected = new Stack<>();

        for (int i = 0; i < infos.size(); i++) {
            if (checkList[i]) selected.push(i);
        }

        // Must be set before any report is sent, because a failure is recorded synchronously
        // inside reportUser. For example, with 3 users selected and the count still 0, the first
        // failure would already satisfy requestCount <= results and dispatch early. With nothing
        // ticked, no request is sent and no dialog follows.
        requestCount = selected.size();

        for (Integer index : selected) {
            reportUser(infos.get(index).userKey);
        }
    }

    private void reportUser(String userKey) {
        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();

        IqErrorCallbackHandler callback = new IqErrorCallbackHandler(this);
        // A missing connection or mass-market channel counts as a failed report, so the batch
        // still completes and ends in the failure dialog.
        ElvavoConnectMassMarket massMarket = elvavoConnect == null ?
                null : elvavoConnect.getMassMarket();

        if (massMarket == null) {
            // Dispatch failure result immediately
            if (recordResult(false)) {
                dispatchResults();
            }
        } else {
            // The user key is split into a country code and the remaining number, which are the
            // two arguments the report call takes.
            String countryCode = ElvavoStringUtils.getCountryCode(userKey);
            String phoneWithoutCode = ElvavoStringUtils.getPhoneWithoutCountryCode(userKey);

            Log.debug(TAG, "ChannelMassMarket.reportUser " + userKey);
            // A return code other than NO_ERROR is recorded as a failure at once; otherwise the
            // outcome arrives through the callback's onResult or onError.
            if (ElvavoError.NO_ERROR.getCode() != massMarket.reportUser(countryCode, phoneWithoutCode, callback)) {
                // Dispatch failure result immediately
                if (recordResult(false)) {
                    dispatchResults();
                }
            }
        }
    }

    @Override
    protected void showConfirmDialog(final String phoneNumber, boolean preselect) {
        Activity activity = getActivity();
        if (activity == null) return;

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        builder.setTitle(activity.getString(R.string.Report_user_chatroom));
        builder.setMessage(activity.getString(R.string.Report_user_confirmation_box));
        builder.setPositiveButton(activity.getString(R.string.PHONENUMBER_APPROVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This batch has one request, so its first recorded result triggers the dispatch.
                requestCount = 1;
                reportUser(phoneNumber);
            }
        });
        // Cancel sends nothing and records no result.
        builder.setNegativeButton(activity.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    protected void showMultiChoiceDialog(final List<Info> infos, String[] buttonNames, final boolean[] checkList) {
        Activity activity = getActivity();
        if (activity == null) return;
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View customTitle = inflater.inflate(R.layout.custom_dialog_title, null);

        TextView title = (TextView) customTitle.findViewById(R.id.title);
        TextView message = (TextView) customTitle.findViewById(R.id.message);

        title.setText(activity.getString(R.string.Report_user_chatroom));
        message.setText(activity.getString(R.string.REPORT_MULTIPLE_NUMBER));

        builder.setCustomTitle(customTitle);
        // The listener writes each tick into the same checkList array, so the approve handler sees
        // the user's final choices.
        builder.setMultiChoiceItems(buttonNames, checkList, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkList[which] = isChecked;
            }
        }).setPositiveButton(getActivity().getString(R.string.PHONENUMBER_APPROVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportSelected(infos, checkList);
            }
        });
        builder.create().show();
    }

    @Override
    protected void onSuccess() {
        final Activity activity = getActivity();
        final Fragment fragment = getFragment();

        // runOnUiThread posts the dialog to the main thread when the result comes on another
        // thread, and runs it at once on the main thread. Nothing is shown if the fragment is no
        // longer added, and a released fragment or activity is only logged.
        if (fragment != null && activity != null) {
            if (fragment.isAdded()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ElvavoDialogFactory.getInstance().buildFromResIds(activity,
                                R.string.Report_user_chatroom,
                                R.string.report_submitted
                        ).show();
                    }
                });
            }
        } else {
            Log.debug(TAG, "The fragment has been released.");
        }
    }

    @Override
    protected void onFailure() {
        final Activity activity = getActivity();
        final Fragment fragment = getFragment();

        if (fragment != null && activity != null) {
            if (fragment.isAdded()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same guards as onSuccess, but this shows the request error dialog.
                        ElvavoDialogFactory.getInstance().createRequestErrorDialog(activity,
                                -1
                        ).show();
                    }
                });
            }
        } else {
            Log.debug(TAG, "The fragment has been released.");
        }
    }
}
