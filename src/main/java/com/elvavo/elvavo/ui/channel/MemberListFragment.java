/*
 * Shows the contacts of one contact type in a selectable RecyclerView list and keeps its loading
 * and empty views in step with the results. onViewCreated reads the arguments, builds the
 * MemberAdapter with any listeners stored earlier, and starts a cursor loader for the chosen type.
 * Each finished cursor goes to loadMembers, which reads and filters the items on a background
 * executor and then hands them to the adapter on the main thread. The adapter reports counts back
 * through MyResultUpdateListener and passes ambiguous matches to a handler that opens a
 * phone-number picker dialog.
 */
package com.elvavo.elvavo.ui.channel;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatContacts.GroupChatMembersHolder;
import com.elvavo.elvavo.social.FacebookHelper;
import com.elvavo.elvavo.ui.contacts.ChatContactsCursorWorker;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own loader callback, so the loader it starts delivers cursors straight back into
 * loadMembers.
 */
public class MemberListFragment extends ElvavoFragmentBase implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = MemberListFragment.class.getSimpleName();

    /**
     * Each constant's name() is the Bundle key callers must use, so renaming a constant changes
     * the expected argument key.
     */
    public enum Argument {
        CONTACT_TYPE,
        QUERY_TEXT,
        SELECTED_ITEM_IDS,
        UNSELECTABLE_ITEM_JIDS
    }

    private View loadingLayout;
    private View emptyLayout;
    private TextView emptyTextView;
    private RecyclerView recyclerView;

    private MemberAdapter adapter;
    /**
     * Stays null until the arguments are read, and any missing or unknown value ends up as ELVAVO.
     */
    private ContactType contactType = null;
    /**
     * Listener and handler are kept here so they can be set before the adapter exists and applied
     * to it in onViewCreated.
     */
    private MemberAdapter.OnSelectionChangeListener selectionChangeListener;
    private MemberAdapter.SelectionHandler selectionHandler;
    private AlertDialog dialog = null;
    private MemberAdapter.OnResultUpdateListener resultUpdateListener = new MyResultUpdateListener();
    private FacebookHelper facebookHelper;
    private MemberSelectionController memberSelectionController = new MyMemberSelectionController();
    private MemberAdapter.MultiplePhoneNumberFoundInSingleSelectionHandler multiplePhoneNumberHandler = new MyMultiplePhoneNumberFoundInSingleSelectionHandler();
    private ArrayList<String> unselectableItemJids;
    /**
     * Stays false until the first filtered items are posted to the adapter; until then result
     * updates show the loading layout instead of an empty message.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_subscriber_listview, container, false);

        loadingLayout = view.findViewById(R.id.listLoadingLayout);
        emptyLayout = view.findViewById(R.id.listEmptyLayout);
        emptyTextView = (TextView) view.findViewById(R.id.listEmptyTextView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
            Load arguments
         */
        Bundle args = getArguments();
        String queryText = null;
        String[] selectedItemIds = null;
        if (args != null) {
            if (args.containsKey(Argument.CONTACT_TYPE.name())) {
                // A null value falls back to ELVAVO, and a name that is not a ContactType throws,
                // so it is reset to null and then defaulted below.
                try {
                    contactType = ContactType.valueOf(args.getString(Argument.CONTACT_TYPE.name(), ContactType.ELVAVO.name()));
                } catch (Exception e) {
                    // Invalid contact type
                    contactType = null;
                }
            }
            if (args.containsKey(Argument.QUERY_TEXT.name())) {
                // A key present with a null value yields an empty query rather than null.
                queryText = args.getString(Argument.QUERY_TEXT.name(), "");
            }
            if (args.containsKey(Argument.SELECTED_ITEM_IDS.name())) {
                selectedItemIds = args.getStringArray(Argument.SELECTED_ITEM_IDS.name());
            }
            if (args.containsKey(Argument.UNSELECTABLE_ITEM_JIDS.name())) {
                //noinspection unchecked
                unselectableItemJids = (ArrayList<String>) args.getSerializable(Argument.UNSELECTABLE_ITEM_JIDS.name());
            }
        }

        // Covers both an absent key and a name that failed to parse.
        if (contactType == null) {
            contactType = ContactType.ELVAVO;
        }

        // The Facebook helper is only needed for the SOCIAL empty message; calling isConnected
        // inside the try means a helper that throws here is dropped, and the disconnected message
        // is shown later.
        if (contactType == ContactType.SOCIAL && ConfigUtils.isFacebookEnabled()) {
            try {
                facebookHelper = FacebookHelper.getInstance(getContext());
                facebookHelper.isConnected();
            } catch (Exception e) {
                facebookHelper = null;
            }
        }

        adapter = new MemberAdapter(getContext(), contactType, queryText, selectedItemIds, unselectableItemJids);
        adapter.setMultiplePhoneNumberHandler(multiplePhoneNumberHandler);
        if (selectionChangeListener != null) {
            adapter.setSelectionChangeListener(selectionChangeListener);
        }
        if (selectionHandler != null) {
            adapter.setSelectionHandler(selectionHandler);
        }
        if (resultUpdateListener != null) {
            adapter.setResultUpdateListener(resultUpdateListener);
        }

        recyclerView.setAdapter(adapter);

        // The loader id is the contact type's ordinal, and restartLoader replaces any existing
        // loader with that id, so a fresh cursor is loaded each time the view is created.
        getLoaderManager().restartLoader(contactType.ordinal(), null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onElvavoServiceResume(IElvavoConnect mService) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Log.debug(TAG, "onCreateLoader");
        ArrayList<GroupChatMembersHolder> oldMembers = new ArrayList<>();
        // contactType is never null here, because the loader is only started from onViewCreated
        // after the type has been defaulted.
        return new ChatContactsCursorWorker(getActivity(), contactType, oldMembers, null, null, false);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.debug(TAG, "onLoaderFinished");
        // May run again with a new cursor; each call re-reads and re-filters the whole item list.
        loadMembers(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.debug(TAG, "onLoaderReset");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.debug(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.debug(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        Log.debug(TAG, "onDestroyView");
        super.onDestroyView();
        // Closes the phone-number picker so it does not outlive the view it was opened from.
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void loadMembers(final Cursor cursor) {
        // Reading the cursor and filtering run off the main thread; only the final posted step
        // touches the adapter state and the loaded flag.
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final List<MemberAdapter.MemberItem> items = adapter.readItems(cursor);

                if (unselectableItemJids != null) {
                    Iterator<MemberAdapter.MemberItem> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        MemberAdapter.MemberItem item = iterator.next();

                        // Only ELVAVO and SOCIAL items can be removed; other types always stay.
                        switch (item.getContactType()) {
                            case ELVAVO: {
                                    // A ELVAVO contact is removed only when every one of its user
                                    // ids is unselectable, so one still-selectable id keeps it in
                                    // the list.
                                    MemberAdapter.ElvavoContactItem contactItem = (MemberAdapter.ElvavoContactItem) item;
                                    // For example, ids [a, b] with unselectable [a] stay, while
                                    // unselectable [a, b] removes the item; an item with no user
                                    // ids is always removed, since containsAll on an empty list is
                                    // true.
                                    if (unselectableItemJids.containsAll(contactItem.getUserIds())) {
                                        iterator.remove();
                                    }
                                }
                                break;
                            case SOCIAL:
                                // SOCIAL items have a single user id, so one match removes them.
                                if (unselectableItemJids.contains(item.getUserId())) {
                                    iterator.remove();
                                }
                                break;
                        }
                    }
                }

                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // loaded is set before setItems, so result updates reported from here on
                        // show the result or empty state instead of the loading layout.
                        loaded = true;
                        adapter.setItems(items);
                    }
                });
            }
        });
    }

    public void filterMembers(CharSequence queryText) {
        // adapter is created in onViewCreated, so this can only be called after the view exists; a
        // null filter leaves the list unchanged.
        Filter filter = adapter.getFilter();

        if (filter != null) {
            filter.filter(queryText);
        }
    }

    /**
     * Stored for an adapter built later, and forwarded at once if the adapter already exists.
     */
    public void setSelectionChangeListener(MemberAdapter.OnSelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;

        if (adapter != null) {
            adapter.setSelectionChangeListener(selectionChangeListener);
        }
    }

    public void setSelectionHandler(MemberAdapter.SelectionHandler handler) {
        this.selectionHandler = handler;

        if (adapter != null) {
            adapter.setSelectionHandler(handler);
        }
    }

    /**
     * Returns the same controller instance on every call.
     */
    public MemberSelectionController getMemberSelectionController() {
        return memberSelectionController;
    }

    /**
     * Keeps only ELVAVO items with a non-empty phone number, in their original order, so dialog
     * rows line up with list positions.
     */
    private List<MemberAdapter.ElvavoContactItem> filterElvavoContacts(List<MemberAdapter.MemberItem> items) {
        List<MemberAdapter.ElvavoContactItem> ret = new ArrayList<>();

        for (MemberAdapter.MemberItem item : items) {
            if (item.getContactType() == ContactType.ELVAVO) {
                MemberAdapter.ElvavoContactItem elvavoContactItem = (MemberAdapter.ElvavoContactItem) item;

                if (!TextUtils.isEmpty(elvavoContactItem.getPhoneNumber())) {
                    ret.add(elvavoContactItem);
                }
            }
        }
        return ret;
    }

    /**
     * Example: two contacts with numbers p1 and p2 give rows [select all, p1, p2]; picking row 2
     * selects items.get(1), the contact with p2.
     */
    private void showSelectionDialog(final List<MemberAdapter.ElvavoContactItem> items) {
        // Any earlier picker is closed first, so at most one is tracked in the dialog field.
        dismissDialog();

        if (items.size() > 0) {
            List<String> arrayList = new ArrayList<>();
            for (MemberAdapter.ElvavoContactItem item : items) {
                arrayList.add(item.getPhoneNumber());
            }

            if (!arrayList.isEmpty()) {
                // Prepending the select-all row shifts every phone row down by one, which
                // onMemberSelected undoes with index - 1.
                arrayList.add(0, getString(R.string.CONTACT_SELECT_ALL));
                final AlertDialog.Builder alertBuilder = ElvavoDialogFactory.getInstance().buildFromResIdsWithIcon(getContext(), R.string.SELECT_ACTION, 0, 0);
                alertBuilder.setCancelable(true);
                alertBuilder.setItems(arrayList.toArray(new String[arrayList.size()]), (dialog, index) -> onMemberSelected(items, dialog, index));
                // Kept so dismissDialog can close it when the view is destroyed or a new picker
                // opens.
                dialog = alertBuilder.show();
            }
        }
    }

    final void onMemberSelected(final List<MemberAdapter.ElvavoContactItem> items, final DialogInterface dialog, final int index) {
        // The first entry selects every listed member
        if (index == 0) {
            for (MemberAdapter.MemberItem item : items) {
                toggleMember(item);
            }
        } else {
            toggleMember(items.get(index - 1));
        }

        // The picker closes after a single choice, whether select-all or one contact.
        dialog.dismiss();
    }

    /**
     * Only selects: an item that is already selected stays selected, and nothing happens before
     * the adapter exists.
     */
    private void toggleMember(MemberAdapter.MemberItem item) {
        if (adapter != null && !adapter.isSelectedItem(item)) {
            adapter.selectItem(item);
        }
    }

    private class MyResultUpdateListener implements MemberAdapter.OnResultUpdateListener {

        @Override
        public void onResultUpdated(ContactType contactType, int totalCount, int filteredCount) {
            // Does nothing unless all three views have been bound in onCreateView.
            if (emptyLayout != null && emptyTextView != null && loadingLayout != null) {
                if (loaded) {
                    if (totalCount > 0) {
                        if (filteredCount > 0) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyTextView.setText(R.string.No_result);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (contactType == ContactType.SOCIAL) {
                            // Connection state is checked on every update, so the message follows
                            // the current Facebook connection.
                            if (facebookHelper != null && facebookHelper.isConnected()) {
                                emptyTextView.setText(R.string.TABLE_EMPTY_CONTACTS_FACEBOOK_CONNECTED);
                            } else {
                                emptyTextView.setText(R.string.TABLE_EMPTY_CONTACTS_FACEBOOK_DISCONNECTED);
                            }
                        } else {
                            emptyTextView.setText(R.string.TABLE_EMPTY_CONTACTS_NATIVE);
                        }
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * When one selection matches several entries, lets the user pick among ELVAVO contacts that
     * have a phone number.
     */
    private class MyMultiplePhoneNumberFoundInSingleSelectionHandler implements MemberAdapter.MultiplePhoneNumberFoundInSingleSelectionHandler {

        @Override
        public void onMultipleMatches(List<MemberAdapter.MemberItem> items) {
            // The filtered list may be empty, in which case showSelectionDialog only closes any
            // open picker and shows nothing.
            List<MemberAdapter.ElvavoContactItem> elvavoContacts = filterElvavoContacts(items);

            showSelectionDialog(elvavoContacts);
        }
    }

    private class MyMemberSelectionController implements MemberSelectionController {

        @Override
        public void select(String userId) {
            // Calls made before onViewCreated has built the adapter are ignored.
            if (adapter != null) {
                adapter.deselectKey(userId);
            }
        }
    }
}
