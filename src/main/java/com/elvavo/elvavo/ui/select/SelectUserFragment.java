/*
 * Builds the list screen and drives its loading. onViewCreated registers with LoadObjectsPublisher
 * for contacts and requests an initial load, and onDestroyView unregisters. Each load carries a
 * predicate that calls matchesFilter with that load's query. Results arriving through the listener
 * are filtered again against the current searchQuery before they reach the adapter. onLoadFailed
 * replaces the adapter's rows, onLoadFinished appends to them, and both refresh the empty view.
 */
package com.elvavo.elvavo.ui.select;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Predicate;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.LoadParameters;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.ContactUtils;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the app users to pick from, loaded through LoadObjectsPublisher (ELVAVO_CONTACT) and
 * narrowed by searchContacts. Subclasses decide what a tap on a user does (onItemClick) and may
 * leave users out (matchesFilter).
 */
public abstract class SelectUserFragment extends ElvavoFragmentBase
        implements LoadEventListener<ContactItem>, AbsRecyclerViewAdapter.OnItemClickListener {

    /**
     * Created in onCreateView through createAdapter, so a subclass can supply its own adapter, for
     * example one built with excluded jids.
     */
    protected SelectUserAdapter adapter;
    private RecyclerView list;
    private View emptyView;
    /**
     * Query of the latest search, or null after a reset; filtered uses this value, not the query a
     * load was started with.
     */
    private String searchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the subclasses set up the action bar in onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_user, container, false);
        list = (RecyclerView) view.findViewById(R.id.select_user_list);
        emptyView = view.findViewById(R.id.select_user_empty);
        adapter = createAdapter();
        adapter.setOnItemClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoadObjectsPublisher.getInstance().register(this, LoadObjectType.ELVAVO_CONTACT);
        // The initial load has no query, so its predicate keeps each contact that matchesFilter
        // accepts with an empty query.
        load(ActionLoadType.INITIAL, null);
    }

    @Override
    public void onDestroyView() {
        LoadObjectsPublisher.getInstance().unregister(this, LoadObjectType.ELVAVO_CONTACT);
        super.onDestroyView();
    }

    protected SelectUserAdapter createAdapter() {
        return new SelectUserAdapter();
    }

    /** Whether the screen may put its menu in the action bar now. */
    protected boolean canShowOptionsMenu() {
        return shouldDisplayOptionsMenu();
    }

    /** Lists the users matching the query. */
    protected void searchContacts(String query) {
        searchQuery = query;
        // A null or empty query counts as a reset: searchQuery becomes null and every user is
        // loaded again instead of searched.
        if (TextUtils.isEmpty(query)) {
            resetSearch();
        } else {
            load(ActionLoadType.SEARCH, query);
        }
    }

    /** Lists all users again. */
    protected void resetSearch() {
        searchQuery = null;
        load(ActionLoadType.INITIAL, null);
    }

    /** Whether a user is offered for the query (null or empty: every user). */
    protected boolean matchesFilter(ContactItem contact, String query) {
        return contact != null && (TextUtils.isEmpty(query) || ContactUtils.matchesSearch(contact, query));
    }

    private void load(ActionLoadType type, final String query) {
        LoadParameters.Builder builder = new LoadParameters.Builder()
                .setListener(this)
                .setActionType(type)
                .setObjectType(LoadObjectType.ELVAVO_CONTACT)
                .setFilter(new Predicate<ContactItem>() {
                    @Override
                    public boolean apply(ContactItem contact) {
                        // The query is captured per load, so the predicate keeps the query it was
                        // built with even after searchQuery changes.
                        return matchesFilter(contact, query);
                    }
                });
        // The initial load passes null and so sets no query.
        if (query != null) {
            builder.setQuery(query);
        }
        LoadObjectsPublisher.getInstance().load(builder.build());
    }

    private List<ContactItem> filtered(List<ContactItem> contacts) {
        List<ContactItem> result = new ArrayList<>();
        for (ContactItem contact : contacts) {
            // Goes through matchesFilter, so subclass exclusions apply to results as well as to
            // the load predicate.
            if (matchesFilter(contact, searchQuery)) {
                result.add(contact);
            }
        }
        return result;
    }

    /* LoadEventListener: the whole list (first load or reload), then further pages */

    @Override
    public void onLoadFailed(List<ContactItem> list) {
        // Results are ignored until onCreateView has built the adapter.
        if (adapter != null) {
            adapter.setItems(filtered(list));
            updateEmptyView();
        }
    }

    @Override
    public void onLoadFinished(List<ContactItem> nextPage) {
        if (adapter != null) {
            adapter.addItems(filtered(nextPage));
            updateEmptyView();
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // Visible only when no rows remain after filtering, including when a whole page was
            // dropped.
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
