package com.elvavo.elvavo.ui.contacts;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.elvavo.ui.addfriends.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * Load all Contacts
 */
class InviteFriendsFragment$ContactsLoader extends AsyncTask<Integer, Void, List<Friend>> {
     /**
      * A strong reference, so the fragment is kept until the task finishes.
      */
     final InviteFriendsFragment fragment;

    InviteFriendsFragment$ContactsLoader(InviteFriendsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    protected List<Friend> doInBackground(Integer... params) {
        return loadFriends(params);
    }

    @Override
    protected void onPostExecute(List<Friend> friends) {
        showFriends(friends);
    }

    protected List<Friend> loadFriends(Integer... params) {
        Cursor contacts;

        // 20 selects email rows; every other type reads phone rows.
        if (params[0] == 20) {
            contacts = fragment.queryEmails();
        } else { // phone numbers
            contacts = fragment.queryPhones();
        }

        List<Friend> contactList = new ArrayList<>();

        if (contacts != null) {
            final int contactNameColumnIndex = contacts.getColumnIndex(Phone.DISPLAY_NAME);
            // Phone.NUMBER and Email.ADDRESS both name the DATA1 column, so this index also reads
            // email addresses.
            final int contactNumberColumnIndex = contacts.getColumnIndex(Phone.NUMBER);
            final int contactIDColumnIndex = contacts.getColumnIndex(Phone.CONTACT_ID);

            while (contacts.moveToNext()) {
                long contactID = contacts.getLong(contactIDColumnIndex);
                String phoneNumber = contacts.getString(contactNumberColumnIndex);
                String contactName = contacts.getString(contactNameColumnIndex);

                Friend friend = new Friend(contactID, phoneNumber, contactName);
                // Duplicates are judged by Friend.equals. The linear contains scan makes loading
                // quadratic in the number of rows.
                if (!contactList.contains(friend)) contactList.add(friend);
            }

            contacts.close();
        }

        return contactList;
    }

    /**
     * Runs on the UI thread.
     */
    protected void showFriends(List<Friend> friends) {
        super.onPostExecute(friends);

        // Hide progress bar
        if (fragment.progressBar != null)
            fragment.progressBar.setVisibility(View.GONE);

        // Set data to adapter
        if (fragment.adapter == null) {
            Log.debug(InviteFriendsFragment.getLogTag(), "InviteFriendsFragment has been released!");
            return;
        }

        fragment.adapter.setFriends(friends);
        fragment.onContactsLoaded(friends.size());
    }
}
