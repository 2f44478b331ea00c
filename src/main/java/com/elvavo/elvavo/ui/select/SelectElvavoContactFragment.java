/*
 * Narrows the shared user picker to a single choice. Its matchesFilter check runs before the base
 * query match, so the exclusions apply both to the load predicate and to the results the base
 * filters again. A tap passes the tapped contact to the callback before the screen closes.
 */
package com.elvavo.elvavo.ui.select;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.main.MainActivity;
import com.welvetra.wispiapp.R;

import proguard.annotation.Keep;

/**
 * Picks one app user (FragmentInfo.SELECT_ELVAVO_USER), for example the next user to block. The
 * user is handed to the callback and the screen closes. Blocked users and the own account are
 * not offered.
 */
@Keep
public class SelectElvavoContactFragment extends SelectUserFragment {

    /**
     * Receives the one contact picked, before the screen is popped.
     */
    public interface ElvavoContactSelectCallback {
        void onContactSelected(ContactItem contactItem);
    }

    /**
     * Null until setCallback is called; a tap without a callback still closes the screen.
     */
    private ElvavoContactSelectCallback callback;

    public void setCallback(ElvavoContactSelectCallback callback) {
        this.callback = callback;
    }

    @Override
    protected boolean matchesFilter(ContactItem contact, String query) {
        // Exclusions are checked before the query match, so a blocked contact or the own jid is
        // dropped even for an empty query; a contact with a null jid goes on to the base check.
        if (contact == null || contact.blocked
                || (contact.jid != null && contact.jid.equals(ElvavoDatabase$User.currentUser.getString()))) {
            return false;
        }
        return super.matchesFilter(contact, query);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The action bar is only touched while the base lets this screen own the menu.
        if (!canShowOptionsMenu()) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.select_contact_sentence_case);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        ContactItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (callback != null) {
            callback.onContactSelected(item);
        }
        FragmentActivity activity = getActivity();
        // The back stack is popped only when the host is MainActivity; in any other host the
        // screen stays open after the callback.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getNavigationManager().popBackStack();
        }
    }
}
