/*
 * Drives the contextual edit mode for the profile's status and email fields. Opening the mode
 * marks the activity and header as editing, shows the keypad spacer, adds a save action and
 * disables the other fields. Save checks only the focused field, then either sends it and closes
 * the mode or keeps the mode open with an error. Closing the mode undoes all of this and, if no
 * save succeeded, reloads the profile to drop unsaved edits.
 */
package com.elvavo.elvavo.ui.profile;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

class AccountFragment$EditModeCallBack implements ActionMode.Callback {
    boolean editing;
    /**
     * True while the shown values may differ from the saved profile. It is set when editing
     * starts, cleared by save and set again when a check fails, so closing the mode reloads only
     * if no save went through.
     */
    boolean dirty;
    View focusedView;
    final AccountFragment fragment;

    AccountFragment$EditModeCallBack(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        setActivityEditMode(true);

        fragment.keypadSpace.setVisibility(View.VISIBLE);

        MenuInflater inflater = mode.getMenuInflater();

        inflater.inflate(R.menu.menu_edit_name, menu);
        mode.setTitle(R.string.EDIT);

        // Locks the other fields; the status or email text stays enabled only if it is the focused
        // view.
        setEditEnabled(false);

        fragment.actionMode = mode;

        editing = true;
        dirty = true;
        fragment.headerCoordinator.setEditing(true);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        int i = menuItem.getItemId();
        if (i == R.id.menu_save) {
            save();
            return true;
        }
        return false;
    }

    final void save() {
        dirty = false; //Does not have to refresh if dirty is never changed to true
        // A status is sent only when its input shows no error and passes isValidLength with 20. A
        // failing length reloads the profile instead, and both paths close the mode.
        if (isFocusedView(fragment.statusLayout)) {
            if (!fragment.statusLayout.getMainInfoEditLayout().isErrorEnabled()) {
                String statusMessage = StringUtil.trimNonBreakingSpaces(fragment.statusLayout.getText());
                if (fragment.isValidLength(statusMessage, 20, true)) {
                    fragment.updateStatus(statusMessage);
                } else {
                    // Status was not changed: refresh the profile
                    fragment.refreshProfileAsync();
                }
                fragment.actionMode.finish();
            } else {
                // The field already shows an error, so the mode stays open, and a later close
                // reverts the edit.
                dirty = true;
            }
        } else if (isFocusedView(fragment.emailLayout)) {
            TextInputLayout editEmail = fragment.emailLayout.getMainInfoEditLayout();
            String email = fragment.emailLayout.getMainInfo();
            // An invalid email shows the error and keeps the mode open; a valid one clears the
            // error before it is sent.
            if (!fragment.isValidEmail(email)) {
                dirty = true;
                editEmail.setError(fragment.getResources().getString(R.string.profile_enter_valid_email));
            } else {
                editEmail.setErrorEnabled(false);
                fragment.updateProfileField(email, "UPDATE_EMAIL");
                fragment.actionMode.finish();
            }
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        setActivityEditMode(false);
        editing = false;
        fragment.actionMode = null;
        // This check is to prevent this call from when the view has been destroyed.
        if (fragment.isVisible()) {
            if (focusedView != null) {
                focusedView.clearFocus();
                focusedView = null;
            }

            if (fragment.keypadSpace != null) {
                fragment.keypadSpace.setVisibility(View.GONE);
            }
            setEditEnabled(true);
            // Set only if no save succeeded, so the reload replaces unsaved text with the stored
            // profile.
            if (dirty) {
                fragment.loadUserProfile();
            }
            fragment.emailLayout.getMainInfoEditLayout().setErrorEnabled(false);
            Activity activity = fragment.getActivity();
            if (null != activity) {
                UiUtils.hideKeyboard(activity, activity.getCurrentFocus());
            }

            fragment.headerCoordinator.setEditing(false);
        }
    }

    public boolean isEditing() {
        return editing;
    }

    public void setFocusedView(View focusedView) {
        this.focusedView = focusedView;
    }

    public boolean isFocusedView(View other) {
        if (focusedView == null || other == null) {
            return false;
        }
        // Fields are matched by view id, not by reference, unlike the checks in setEditEnabled.
        return focusedView.getId() == other.getId();
    }

    public View getFocusedView() {
        return focusedView;
    }

    private void setEditEnabled(boolean value) {
        if (!fragment.isVisible()) {
            return;
        }
        fragment.statusLayout.getMainInfoEditText().setEnabled(value || getFocusedView() == fragment.statusLayout);
        fragment.emailLayout.getMainInfoEditText().setEnabled(value || getFocusedView() == fragment.emailLayout);
        // The gender and birthday buttons follow the value directly, so they are disabled for the
        // whole edit.
        fragment.genderLayout.getEditInfoButton().setEnabled(value);
        fragment.birthdayLayout.getEditInfoButton().setEnabled(value);
    }

    private void setActivityEditMode(boolean value) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        if (activity != null) {
            activity.setEditMode(value);
        }
    }

}
