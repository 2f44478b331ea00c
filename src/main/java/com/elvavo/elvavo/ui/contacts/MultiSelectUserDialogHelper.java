package com.elvavo.elvavo.ui.contacts;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.elvavo.utils.call.PhoneUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Shows a confirm or multi-choice dialog for a list of users, then fans out one request per chosen
 * user. Results are collected until requestCount of them have arrived.
 */
public abstract class MultiSelectUserDialogHelper {
    private static final String TAG = "MultiSelectUserDialogHelper";

    /**
     * Each helper instance keeps the fragment it was constructed with. The weak reference does not
     * keep a closed fragment alive.
     */
    protected WeakReference<Fragment> fragmentRef;
    protected Stack<Boolean> requestResults;
    protected int requestCount;

    public class Info {
        boolean preselected;
        String userKey;
        String label;

        Info(String userKey, String label, boolean preselected) {
            this.preselected = preselected;
            this.userKey = userKey;
            this.label = label;
        }
    }

    MultiSelectUserDialogHelper(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);

        requestResults = new Stack<>();
        requestCount = 0;
    }

    protected Fragment getFragment() {
        return fragmentRef.get();
    }

    protected Activity getActivity(){
        Fragment fragment = getFragment();
        return fragment == null ? null : fragment.getActivity();
    }

    /**
     * Skips users whose subtitle is rejected by Strings.c and users already added. When the
     * display name is rejected instead, the label falls back to textIfNoDisplayName rather than
     * the formatted phone number.
     */
    protected List<Info> buildInfos(List<UserInfo> userKeys, String textIfNoDisplayName) {
        String userKey;
        Stack<String> userKeyAdded = new Stack<>();
        List<Info> infos = new ArrayList<>();

        for (UserInfo userInfo : userKeys) {
            userKey = userInfo.getSubtitle();

            if (!Strings.isNullOrEmpty(userKey) && !isAlreadyIncluded(userKey, userKeyAdded)) {
                String extractedUserKey;
                if (!Strings.isNullOrEmpty(userInfo.getDisplayName())) {
                    extractedUserKey = this.formatPhone(userKey);
                } else {
                    extractedUserKey = textIfNoDisplayName;
                }

                infos.add(new Info(userKey, extractedUserKey, ManagedObjectFactory.BlockedUser.isBlocked(userKey)));

                // The order of entries in infos matches the dialog rows and checkList indexes.
                userKeyAdded.push(userKey);
            }
        }

        return infos;
    }

    public void selectUsers(List<UserInfo> userKeys, String textIfNoDisplayName, boolean preselect) {
        Activity activity = getActivity();
        if (activity == null) return;

        final List<Info> infos = buildInfos(userKeys, textIfNoDisplayName);

        int infosSize = infos.size();

        // If no more user in the chat room,
        if (infosSize == 0) return;

        // This branches on infosSize, the number of unique users left after filtering.
        if (infosSize == 1) {
            Info info = infos.get(0);
            // Show confirm dialog
            showConfirmDialog(info.userKey, preselect && info.preselected);
        } else {
            String[] buttonNames = new String[infosSize];
            boolean[] checkList = new boolean[infosSize];

            // The array of checked keys for manual update
            for (int i = 0; i < infosSize; i++) {
                Info info = infos.get(i);

                buttonNames[i] = info.label;
                checkList[i] = preselect && info.preselected;
            }

            // Show multi-choice dialog
            showMultiChoiceDialog(infos, buttonNames, checkList);
        }
    }

    protected abstract void showMultiChoiceDialog(List<Info> infos, String[] buttonNames, boolean[] checkList);

    protected abstract void showConfirmDialog(String phoneNumber, boolean preselect);

    protected abstract void onSuccess();

    protected abstract void onFailure();

    /**
     * Record the request result
     *
     * @param successful true if the request was successful, otherwise false
     * @return true if all request are completed
     */
    protected boolean recordResult(boolean successful) {
        if (requestResults != null) {
            requestResults.push(successful);

            // Returns true once the number of recorded results reaches requestCount. For example,
            // with requestCount 3 the third result triggers the dispatch.
            return requestCount <= requestResults.size();
        }

        Log.error(TAG, "mRequestResults should not be null!");
        return false;
    }

    protected void dispatchResults() {
        boolean allSucceeded = true;

        // A single failure makes the whole batch report failure.
        for (boolean result : requestResults) {
            if (!result) {
                allSucceeded = false;
                break;
            }
        }

        if (allSucceeded) {
            onSuccess();
        } else {
            onFailure();
        }
    }

    /**
     * Check the group member redundancy
     *
     * @param targetUserKey The user will be checked
     * @param userKeyAdded  The redundancy list
     * @return the target user is existed or not
     */
    private boolean isAlreadyIncluded(String targetUserKey, Stack<String> userKeyAdded) {
        // This is an exact match. For example, after "123" is added, only "123" counts as
        // already included.
        String compareTo;
        for (int i = 0; i < userKeyAdded.size(); i++) {
            compareTo = userKeyAdded.elementAt(i);

            if (targetUserKey.equals(compareTo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Format phone number
     *
     * @param userKey user's phone number
     * @return the formatted phone number
     */
    private String formatPhone(String userKey) {
        String phoneNumber = ManagedObjectFactory$ElvavoUser.getPhoneFromJid(userKey);
        return PhoneUtil.formatPhoneNumber(phoneNumber, true);
    }

    public class IqErrorCallbackHandler implements ElvavoIQCallback {
        final MultiSelectUserDialogHelper helper;

        public IqErrorCallbackHandler(MultiSelectUserDialogHelper helper){
            this.helper = helper;
        }

        @Override
        public void onResult(String packetID, ElvavoIQ packet) {
            // Success and error are counted the same way, so one dispatch happens when the last
            // outstanding request answers.
            if (helper.recordResult(true)) {
                helper.dispatchResults();
            }
        }

        @Override
        public void onError(ElvavoIQ packet) {
            if (helper.recordResult(false)) {
                helper.dispatchResults();
            }
        }
    }
}
