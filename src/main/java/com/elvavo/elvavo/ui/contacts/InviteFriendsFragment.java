/*
 * Lets the user pick device contacts and send them an invitation by SMS or email. After the view
 * is built it asks for contact permission if needed. A ContactsLoader task then reads contact rows
 * on a worker thread, turns them into deduplicated Friend objects and hands them to the adapter,
 * which calls back into onContactsLoaded to reset the selection and the buttons. Row taps and the
 * select button change the adapter's selection and keep the button look in step. Next starts the
 * invite intent for a result, and when that result returns the fragment leaves the back stack.
 */
package com.elvavo.elvavo.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.elvavo.Log;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.ContactItemDecoration;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.InviteUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import com.elvavo.elvavo.ui.addfriends.Friend;
import java.util.ArrayList;

public class InviteFriendsFragment extends ElvavoFragmentBase implements View.OnClickListener, InviteFriendsAdapter.OnItemClickListener {
    private final static String TAG = "InviteFriendsFragment";
    /**
     * Package-visible so the static ContactsLoader can log under this fragment's tag.
     */
    static String getLogTag() {
        return TAG;
    }

    /**
     * Read from the "invite_type" argument in onCreate and stays 0 when there are no arguments. A
     * value of 10 makes Next build an SMS intent and 20 makes the loader query email rows; any
     * other value gets the email intent and the phone query.
     */
    private int inviteType;
    ProgressBar progressBar;
    InviteFriendsAdapter adapter;
    private Button selectButton;
    private Button nextButton;
    /**
     * Set just before the invite activity starts, so onActivityResult reacts only to a result this
     * fragment asked for; it is cleared when that result arrives.
     */
    private boolean awaitingResult;

    /**
     * The invite type travels in the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static InviteFriendsFragment newInstance(int inviteType) {
        InviteFriendsFragment fragment = new InviteFriendsFragment();
        Bundle args = new Bundle();
        args.putInt("invite_type", inviteType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called, which is where the toolbar title is set.
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();

        if (arguments != null) {
            inviteType = arguments.getInt("invite_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invite_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity, whose permission helpers and navigation
        // manager are used below.
        final MainActivity activity = (MainActivity) getActivity();

        if (activity == null) {
            Log.debug(TAG, "Fragment has been released from activity");
            return;
        }

        // Must run before setButtonsEnabled, which dereferences the buttons that initViews looks
        // up.
        initViews(view);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.actionbar_toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }

        boolean hasContactPermission = activity.hasAllPermissions(PermissionRequestAction.AccessContact);

        // Below API 23 permissions are granted at install, so contacts load at once; otherwise
        // loading waits for a grant in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && !hasContactPermission) {
            activity.requestPermissionAction(PermissionRequestAction.AccessContact, 100);
        } else {
            loadContacts();
        }

        // Both buttons start disabled while loading; onContactsLoaded enables them only when at
        // least one contact came back.
        setButtonsEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Invite Friends screen", TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pops the screen whatever the result code is, so cancelling in the SMS or email app also
        // leaves this screen.
        if (awaitingResult && requestCode == 69) {
            awaitingResult = false;

            MainActivity activity = (MainActivity) getActivity();
            activity.getNavigationManager().popBackStack();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // When another fragment is on top, the title is left alone so that fragment's title is not
        // overwritten.
        if (!isCurrentFragment())
            return;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.ss_invite_friends);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; a denial or an empty result array leaves the
        // screen instead of loading.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            getActivity().getFragmentManager().popBackStack();
        }
    }

    /* ================================================================================================================
     * Event Handling
     * ================================================================================================================
     */

    @Override
    public void onClick(View view) {
        // Handle click
        switch (view.getId()) {
            // Next acts only when something is selected; its half-transparent look marks the empty
            // state, but the button itself stays enabled.
            case R.id.next_btn:
                // Check if any contact is selected
                if (adapter.hasSelection()) {
                    Set<String> selectedContacts = adapter.getSelectedPhoneNumbers();

                    // Go to the invite screen
                    awaitingResult = true;
                    // Type 10 builds an SMS intent and any other type an email intent; request
                    // code 69 is the code onActivityResult matches.
                    Intent intent = (inviteType == 10 ?
                                    InviteUtils.createSmsIntent(getActivity(), selectedContacts) :
                                    InviteUtils.createEmailIntent(getActivity(), selectedContacts)
                    );
                    startActivityForResult(intent, 69);
                }
                break;
            case R.id.select_btn:
                // Check if all contacts are selected
                if (!adapter.isAllSelected()) {
                    adapter.selectAll(true);

                    nextButton.setAlpha(1.0f);

                    updateSelectButton(false);
                } else {
                    adapter.selectAll(false);

                    nextButton.setAlpha(0.5f);

                    updateSelectButton(true);
                }

                // selectAll changes only the adapter's selection state, so a full rebind is needed
                // to redraw every checkbox.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The row's checkbox is taken as the current state. Selecting may complete the set, which
     * flips the button to deselect-all. Any deselection means not everything is selected, so the
     * button flips back to select-all, and Next is dimmed only when the last selection goes.
     */
    @Override
    public void onItemClick(InviteFriendsAdapter.FriendsViewHolder viewHolder) {
        // Toggle selection & button state according to the selection
        if (!viewHolder.checkBox.isChecked()) {
            // Add to selected
            adapter.selectPhoneNumber(viewHolder.phoneNumber);

            // Update UI
            viewHolder.checkBox.setChecked(true);

            // Check if all selected
            if (adapter.isAllSelected()) {
                updateSelectButton(false);
            }

            nextButton.setAlpha(1.0f);
        } else {
            // Remove from selected
            adapter.deselectPhoneNumber(viewHolder.phoneNumber);

            // Update UI
            viewHolder.checkBox.setChecked(false);

            updateSelectButton(true);

            // Check if nothing is selected
            if (!adapter.hasSelection()) {
                nextButton.setAlpha(0.5f);
            }
        }
    }

    /* ================================================================================================================
     * Other Methods
     * ================================================================================================================
     */

    private void updateSelectButton(boolean selectAll) {
        // The flag names the action the button will perform next: true shows the blue select-all
        // button, false the red deselect-all one.
        int selectButtonBackgroundID;
        int selectButtonText;

        if (selectAll) {
            selectButtonBackgroundID = R.drawable.invite_button_blue_background;
            selectButtonText = R.string.INVITE_SELECT_ALL;
        } else {
            selectButtonBackgroundID = R.drawable.invite_button_red_background;
            selectButtonText = R.string.INVITE_DESELECT_ALL;
        }

        selectButton.setBackgroundResource(selectButtonBackgroundID);
        selectButton.setText(selectButtonText);
    }

    /**
     * This method should be called once all Contacts have been loaded
     * and the {@link #adapter} has been initialized.
     * @param contactsCount number of loaded contacts
     */
    void onContactsLoaded(int contactsCount) {
        // Zero contacts keep both buttons disabled. For 3 contacts both are enabled at full
        // opacity, and then Next is dimmed again because nothing is selected yet.
        setButtonsEnabled(contactsCount > 0);

        // Each load starts with an empty selection and a redraw of the new list.
        adapter.selectAll(false);
        adapter.notifyDataSetChanged();

        updateSelectButton(true);
        nextButton.setAlpha(0.5f);
    }

    private void loadContacts() {
        // The thread-pool executor runs the query in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor. Showing the progress bar after starting the
        // task is fine because onPostExecute is posted to the main thread, which is busy running
        // this method.
        new ContactsLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inviteType);

        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void initViews(View view) {
        Context context = getContext();
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The adapter gets the same invite type as the query, so its rows match the loaded data
        // kind.
        adapter = new InviteFriendsAdapter(context, inviteType);
        // Setup adapter to handle item's user events
        adapter.setOnItemClickListener(this);

        // Setup recycler view
        RecyclerView recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // Declares that adapter changes do not change the RecyclerView's own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Setup list divider
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.invite_contacts_list_divider);
        recyclerView.addItemDecoration(new ContactItemDecoration(context, 0, drawable));

        recyclerView.setAdapter(adapter);

        selectButton = (Button) view.findViewById(R.id.select_btn);
        selectButton.setOnClickListener(this);

        nextButton = (Button) view.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
    }

    /**
     * Called from ContactsLoader.doInBackground, so both the local user query and the contact
     * query run off the main thread; the email and phone variants differ only in the data MIME
     * type, and both sort by display name.
     */
    final Cursor queryEmails() {
        Set<Long> contactIDs = getElvavoUserIds();

        return ElvavoCursorFactory.queryNativeContactData(
                new String[]{ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
                ContactsContract.Contacts.DISPLAY_NAME,
                contactIDs);
    }

    final Cursor queryPhones() {
        Set<Long> contactIDs = getElvavoUserIds();

        return ElvavoCursorFactory.queryNativeContactData(
                new String[]{ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                ContactsContract.Contacts.DISPLAY_NAME,
                contactIDs);
    }

    /**
     * Collects the native contact IDs linked to ElvavoUser rows; these are handed to the contact
     * query. The result is empty when there are no such users.
     */
    private Set<Long> getElvavoUserIds() {
        // Reads every ElvavoUser row. The set is presized to the user count, which is an upper
        // bound because users without a native contact are skipped.
        ManagedObjectContext moc = new ManagedObjectContext();
        List users = moc.query(ElvavoTable.ElvavoUser, null, null);

        Set<Long> contactIDs = new HashSet<>(users.size());

        DBElvavoUser user;
        for (Object object : users) {
            user = (DBElvavoUser) object;

            if (user.hasNativeContact()) {
                contactIDs.add(user.getContactId());
            }
        }

        return contactIDs;
    }

    private void setButtonsEnabled(boolean enabled) {
        // Half opacity is the disabled look used throughout this class.
        float alpha = (enabled ? 1.0f : 0.5f);

        selectButton.setAlpha(alpha);
        selectButton.setEnabled(enabled);

        nextButton.setAlpha(alpha);
        nextButton.setEnabled(enabled);
    }

    /**
     * Load all Contacts
     */
    static class ContactsLoader extends AsyncTask<Integer, Void, List<Friend>> {
         /**
          * Both the background queries and the UI update afterwards go through this fragment.
          */
         final InviteFriendsFragment fragment;

        ContactsLoader(InviteFriendsFragment fragment){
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

            // params[0] is the invite type passed by loadContacts: 20 selects email rows, and
            // anything else selects phone rows.
            if (params[0] == 20) {
                contacts = fragment.queryEmails();
            } else { // phone numbers
                contacts = fragment.queryPhones();
            }

            List<Friend> contactList = new ArrayList<>();

            if (contacts != null) {
                // The Phone column constants are used for both kinds of rows; Phone.NUMBER is the
                // generic DATA1 column, which holds the address in email rows.
                final int contactNameColumnIndex = contacts.getColumnIndex(Phone.DISPLAY_NAME);
                final int contactNumberColumnIndex = contacts.getColumnIndex(Phone.NUMBER);
                final int contactIDColumnIndex = contacts.getColumnIndex(Phone.CONTACT_ID);

                while (contacts.moveToNext()) {
                    long contactID = contacts.getLong(contactIDColumnIndex);
                    String phoneNumber = contacts.getString(contactNumberColumnIndex);
                    String contactName = contacts.getString(contactNameColumnIndex);

                    Friend friend = new Friend(contactID, phoneNumber, contactName);
                    // contains depends on Friend equality and scans the whole list, so
                    // deduplication grows quadratically with the row count; the first match in
                    // display-name order is kept.
                    if (!contactList.contains(friend)) contactList.add(friend);
                }

                // A null cursor skips this block and yields an empty list, which ends with both
                // buttons disabled.
                contacts.close();
            }

            return contactList;
        }

        protected void showFriends(List<Friend> friends) {
            super.onPostExecute(friends);

            // Hide progress bar
            if (fragment.progressBar != null)
                fragment.progressBar.setVisibility(View.GONE);

            // Set data to adapter
            if (fragment.adapter == null) {
                // The adapter is created only in initViews, so a null adapter means the view setup
                // never ran, and the loaded list is dropped.
                Log.debug(InviteFriendsFragment.getLogTag(), "InviteFriendsFragment has been released!");
                return;
            }

            fragment.adapter.setFriends(friends);
            // The count decides whether onContactsLoaded enables the buttons.
            fragment.onContactsLoaded(friends.size());
        }
    }
}
