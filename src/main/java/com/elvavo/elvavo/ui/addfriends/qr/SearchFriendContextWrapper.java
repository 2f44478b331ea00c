/*
 * Turns friend search outcomes into screens and dialogs. An error shows a no-network or
 * user-not-found dialog, and a found jid opens the contact screen that fits what the local
 * database holds for that user. The fragment is held only weakly. Each UI step first checks that
 * the fragment is still referenced and visible, and otherwise only logs. onError and onNotFound
 * move to the UI thread through the activity, while onUserFound navigates on the calling thread.
 * One dialog at a time is tracked in the dialog field, and a new dialog cancels the previous one.
 */
package com.elvavo.elvavo.ui.addfriends.qr;

import android.app.Dialog;
import android.content.DialogInterface;

import com.elvavo.Log;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.contacts.UnitedUserFragment;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.type.ElvavoError;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;

/**
 * This class is a wrapper for notifying the UI and handling context
 */
class SearchFriendContextWrapper implements SearchFriendDecorator.ISearchFriendListener {
    private static final String TAG = "SearchFriendContextWrapper";
    /**
     * The last dialog shown, cancelled by dismissDialog before a new one replaces it.
     */
    Dialog dialog;
    /**
     * A weak reference does not keep the fragment from being collected while a search is pending.
     */
    private final WeakReference<ElvavoFragmentBase> fragmentRef;

    SearchFriendContextWrapper(ElvavoFragmentBase fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onError(int code) {
        Log.warn(TAG, "Error " + code);
        // The fragment is checked again inside the runnable, because it may be gone by the time
        // the UI thread runs it.
        runOnUiThread(() -> {
            ElvavoFragmentBase fragment = getFragment();
            if (fragment == null || !fragment.isVisible()) {
                Log.warn(TAG, "Context was released");
                return;
            }

            dismissDialog();

            // Only the network-not-available code gets the no-network dialog. Every other code
            // shows the user-not-found dialog.
            if (ElvavoError.NETWORK_NOT_AVAILABLE.getCode() == code) {
                dialog = ElvavoDialogFactory.getInstance().createNoNetworkDialog(fragment.getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popBackStack();
                    }
                });

                dialog.setCancelable(false);
                dialog.show();
            } else {
                showUserNotFoundDialog();
            }
        });
    }

    @Override
    public void onNotFound() {
        Log.warn(TAG, "User not found");
        runOnUiThread(() -> {
            showUserNotFoundDialog();
        });
    }

    @Override
    public void onUserFound(String jid, String displayName) {
        Log.warn(TAG, "User found " + jid + ", " + displayName);
        String contactUid = jid;
        final UnitedUserFragment fragment;
        // A null result from the local lookup means the user is not known locally, so the
        // unknown-user screen opens with the jid and name from the search.
        DBElvavoUser user = ManagedObjectFactory$ElvavoUser.findByJid(jid);

        if (user != null) {
            // Only a user linked to a native contact gets the full contact screen. A known user
            // without one is shown like an unknown user.
            if (user.hasNativeContact()) {
                final UserInfoFragment userInfoFragment = new UserInfoFragment();
                DBNativeContact nativeContact = ManagedObjectFactory$NativeContact.findByContactId(user.getContactId());
                // The user's own number is the one selected on the contact's screen.
                String userPhone = user.getPhone();
                userInfoFragment.setContact(nativeContact, userPhone);
                userInfoFragment.setContactType(ContactType.ELVAVO);
                // The tag starts as the jid and becomes the user's number here. It becomes the
                // native contact's uid when that contact exists.
                contactUid = userPhone;
                fragment = userInfoFragment;

                if (nativeContact != null) {
                    contactUid = nativeContact.getContactUid();
                }
            } else {
                UnknownUserInfoFragment unknownUserInfoFragment = new UnknownUserInfoFragment();
                fragment = unknownUserInfoFragment;
                unknownUserInfoFragment.setDisplayName(displayName);
                unknownUserInfoFragment.setContactType(ContactType.ELVAVO);
                unknownUserInfoFragment.setJid(jid);
            }
        } else {
            UnknownUserInfoFragment unknownUserInfoFragment = new UnknownUserInfoFragment();
            fragment = unknownUserInfoFragment;
            unknownUserInfoFragment.setDisplayName(displayName);
            unknownUserInfoFragment.setContactType(ContactType.ELVAVO);
            unknownUserInfoFragment.setJid(jid);
        }

        // Null when the fragment is gone or not visible, in which case no screen opens.
        final FragmentNavigationManager navigationManager = getNavigationManager();
        if (navigationManager != null) {
            navigationManager.beginTransaction()
                    .replace(fragment)
                    .setTag(contactUid)
                    .commit();
        }
    }

    final void popBackStack() {
        final FragmentNavigationManager navigationManager = getNavigationManager();
        if (navigationManager != null) {
            navigationManager.popBackStack();
        }
    }

    final void showUserNotFoundDialog() {
        final ElvavoFragmentBase fragment = getFragment();
        if (fragment == null || !fragment.isVisible()) {
            Log.warn(TAG, "Context was released");
            return;
        }

        dismissDialog();
        dialog = ElvavoDialogFactory.getInstance().buildFromResIdsWithListener(
                fragment.getContext(),
                R.string.POPUP_WISPI,
                R.string.qr_code_user_not_found,
                (dialog, which) -> popBackStack()
        ).setCancelable(false).show();
    }

    /**
     * Returns true only when a dialog was cancelled and the fragment is still referenced. The
     * callers here ignore the value.
     */
    final boolean dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
            final ElvavoFragmentBase fragment = getFragment();
            if (fragment == null) {
                Log.warn(TAG, "Context was released");
                return false;
            }

            return true;
        }

        return false;
    }

    private FragmentNavigationManager getNavigationManager() {
        ElvavoFragmentBase fragment = getFragment();

        if (fragment == null || !fragment.isVisible()) {
            Log.error(TAG, "Context was released");
            return null;
        }

        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        // The cast assumes the hosting activity is MainActivity.
        return mainActivity.getNavigationManager();
    }

    private void runOnUiThread(Runnable runnable) {
        final ElvavoFragmentBase fragment = getFragment();
        if (fragment == null || !fragment.isVisible()) {
            Log.error(TAG, "Context was released");
            return;
        }

        fragment.getActivity().runOnUiThread(runnable);
    }

    final ElvavoFragmentBase getFragment() {
        return fragmentRef.get();
    }
}
