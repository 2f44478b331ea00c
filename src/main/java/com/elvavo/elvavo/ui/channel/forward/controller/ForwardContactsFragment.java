/*
 * Shows the contacts the user can forward to, loaded as ELVAVO_CONTACT objects through
 * LoadObjectsPublisher while the view exists. onLoadStarted and onLoadFailed rebuild the adapter,
 * and onLoadFinished adds contacts to it. A loading view is shown from the first request until one
 * of the first two callbacks hides it. A search sends a SEARCH load carrying the query and a
 * ContactUtils match predicate, and closing search reloads every contact. A click turns the
 * contact's jid into a chat room and passes it to the listener from the base class.
 */
package com.elvavo.elvavo.ui.channel.forward.controller;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.google.common.base.Predicate;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.LoadParameters;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.ui.contacts.ForwardContactsListAdapter;
import com.elvavo.elvavo.utils.ContactUtils;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.util.List;

public class ForwardContactsFragment extends ForwardBaseContentFragment implements
        LoadEventListener<ContactItem>,
        AbsRecyclerViewAdapter.OnItemClickListener
{

    protected ForwardContactsListAdapter contactsAdapter;

    private View searchEmptyView;
    private View loadingView;
    private ViewStub noContactStub;
    /**
     * Stays null until the stub is first inflated. A ViewStub can be inflated only once, so the
     * inflated view is kept and reused.
     */
    private View noContactView;
    /**
     * Starts as an empty string so an empty first query counts as unchanged.
     */
    private String searchQuery;

    public ForwardContactsFragment() {
        searchQuery = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forward_contacts, container, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.forward_contact_contacts_recycler);
        noContactStub = (ViewStub) root.findViewById(R.id.forward_contact_no_contact_dialog_stub);
        searchEmptyView = root.findViewById(R.id.forward_contact_search_result_empty);
        loadingView = root.findViewById(R.id.forward_contact_loading);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        contactsAdapter = new ForwardContactsListAdapter(getContext());
        contactsAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(contactsAdapter);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoadObjectsPublisher.getInstance().register(this, LoadObjectType.ELVAVO_CONTACT);
        loadInitialContacts();
        // The loading view is hidden again by onLoadStarted or onLoadFailed.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoadObjectsPublisher.getInstance().unregister(this, LoadObjectType.ELVAVO_CONTACT);
    }

    @Override
    public void onLoadFailed(List<ContactItem> list) {
        loadingView.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        // An empty failed result shows the no-contact placeholder instead of the search-empty
        // text. A non-empty one still fills the list.
        if (list.isEmpty()) {
            showNoContactView();
        } else {
            contactsAdapter.rebuildItems(list, false);
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadStarted(List<ContactItem> list) {
        loadingView.setVisibility(View.GONE);
        contactsAdapter.rebuildItems(list, false);
        // An empty result shows the search-empty view whether or not search is open.
        if (list.isEmpty()) {
            searchEmptyView.setVisibility(View.VISIBLE);
        } else {
            searchEmptyView.setVisibility(View.GONE);
        }
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(List<ContactItem> list) {
        contactsAdapter.addContacts(list);
    }

    @Override
    public void onItemClick(View v, int position) {
        // The jid of the clicked row is the only data used to pick the room.
        String jid = contactsAdapter.getContactItem(position).jid;

        ElvavoChatRoom room = findOrCreateRoom(jid);
        roomSelectedListener.onRoomSelected(room);
    }

    @Override
    protected void onSearchQueryChanged(final String query) {
        // Repeating the same query sends no new load.
        if (TextUtils.equals(query, searchQuery)) {
            return;
        }
        searchQuery = query;
        // searchQuery is updated first, so setQuery below receives the new query. The predicate
        // captures the final parameter.
        contactsAdapter.setEmptyState(isSearchActive(), query);
        LoadParameters parameters = new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.SEARCH)
                .setObjectType(LoadObjectType.ELVAVO_CONTACT)
                .setFilter(new Predicate<ContactItem>() {
                    @Override
                    public boolean apply(ContactItem o) {
                        return ContactUtils.matchesSearch(o, query);
                    }
                })
                .setQuery(searchQuery)
                .build();
        LoadObjectsPublisher.getInstance().load(parameters);
        // Hides the empty text left from an earlier result until the new result arrives.
        searchEmptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onSearchStateChanged(boolean searchOpen) {
        if (!searchOpen) {
            // Clears the adapter's search empty state and reloads the unfiltered list. Resetting
            // the query lets the same text start a new search later.
            contactsAdapter.setEmptyState(false, null);
            loadInitialContacts();
            searchQuery = "";
        }
    }

    /**
     * Looks up a room using member.describe() as the id, and falls back to getRoomByMember when no
     * room has that id.
     */
    private ElvavoChatRoom findOrCreateRoom(String jid) {
        final ElvavoChatMember member = new ElvavoChatMember(jid);
        ElvavoChatRoom room = ElvavoChatRoom.getRoomById(member.describe());
        if (room == null) {
            room = ElvavoChatRoom.getRoomByMember(member);
        }
        return room;
    }

    /**
     * The initial load has no filter or query, so every contact the publisher returns is listed.
     */
    private void loadInitialContacts() {
        LoadObjectsPublisher.getInstance().load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.INITIAL)
                .setObjectType(LoadObjectType.ELVAVO_CONTACT)
                .build());
    }

    /**
     * Inflates the stub on first use, then only makes the view visible.
     */
    private void showNoContactView() {
        if (noContactView == null) {
            noContactView = noContactStub.inflate();
        }
        noContactView.setVisibility(View.VISIBLE);
    }

}
