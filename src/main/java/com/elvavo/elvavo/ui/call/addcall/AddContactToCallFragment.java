/*
 * Shows a pageable, searchable list of contacts and, when one is tapped, starts a call to it and
 * returns to the previous screen. Contacts arrive through LoadObjectsPublisher: the fragment asks
 * for an INITIAL load, a MORE load when the scroll handler calls onNextPage, and a filtered SEARCH
 * load when the debounced search text changes. The three load callbacks rebuild or extend the
 * adapter, then refreshListState updates the spinner, empty view and list. The first load waits
 * until pendingInitialLoad is true, the fragment is added and contacts exist. The floating button
 * replaces this screen with the keypad.
 */
package com.elvavo.elvavo.ui.call.addcall;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.jakewharton.rxbinding2.support.v7.widget.SearchViewQueryTextEvent;
import com.elvavo.Log;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.LoadParameters;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler.OnPageScrollListener;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.call.BaseCallImpl;
import com.elvavo.elvavo.ui.call.KeyPadFragment;
import com.elvavo.elvavo.ui.search.InsidePagerSearchableFragment;
import com.elvavo.elvavo.utils.ContactUtils;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.OnItemClickListener;
import com.welvetra.wispiapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddContactToCallFragment extends InsidePagerSearchableFragment implements LoadEventListener<ContactItem>, OnPageScrollListener, BaseCallImpl {
    private final static String TAG = "AddContactToCallFragment";
    /**
     * Used by the item click listener to tag its log line when a contact has neither jid nor phone
     * number.
     */
    static String getLogTag() {
        return TAG;
    }

    private FloatingActionButton fab;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View noUserView;
    SearchView searchView;

    private OnPageScrollHandler scrollHandler;

    /**
     * Package-private and read by the anonymous listeners, so it must be assigned in setupAdapter
     * before any load callback or click can arrive.
     */
    AddContactToCallAdapter adapter;
    /**
     * Starts as "" so the first equal query is skipped; an empty query makes onLoadStarted pass
     * true to rebuildItems.
     */
    private String searchQuery = "";

    /**
     * True from construction when the transition has no animation info; otherwise
     * onAnimationFinished sets it, so the first load never competes with the enter animation.
     */
    private boolean pendingInitialLoad = !FragmentInfo.ADD_CONTACT_CALL.hasAnimationInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is never called and the search item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_call_fragment, container, false);
        recyclerView = view.findViewById(R.id.add_call_recycler_view);
        progressBar = view.findViewById(R.id.add_call_progressbar);
        noUserView = view.findViewById(R.id.add_call_no_user_textview);

        // setupAdapter must run before setupRecyclerView, which attaches the adapter field;
        // reversing them would attach null.
        setupAdapter();
        setupRecyclerView();

        fab = view.findViewById(R.id.new_chat_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).getNavigationManager().beginTransaction().replace(KeyPadFragment.newInstance()).commit();
            }
        });

        // Runs after every view field is assigned, because loadInitialIfReady touches progressBar
        // and recyclerView.
        loadInitialIfReady();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreen(getActivity(), "Add Contact To Call screen", TAG);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.debug(TAG, "onPrepareOptionsMenu");
        // When isCurrentFragment() is false, the action bar and menu are left untouched.
        if (!isCurrentFragment()) {
            return;
        }

        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(false);

        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
        supportActionBar.setTitle(R.string.three_way_add_call);

        // The menu only holds the search item
        menu.clear();
        MenuItem searchMenuItem = menu.add(10000, 1301, 1, R.string.ss_placeholder_search_media)
                .setIcon(R.drawable.ic_magnify_white_24dp);
        // 10 is SHOW_AS_ACTION_ALWAYS (2) plus SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW (8): the icon
        // always shows and expands into its action view, which is what fires the listener below.
        MenuItemCompat.setShowAsAction(searchMenuItem, 10);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (searchView != null) {
                    searchView.onActionViewExpanded();
                }
                // Each expansion calls bindSearchView, which makes a new query subscription on the
                // same SearchView.
                attachSearch(true, searchView);
                bindSearchView();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (searchView != null) {
                    searchView.onActionViewCollapsed();
                }
                onFragmentReady();
                attachSearch(false, searchView);
                return true;
            }
        });

        // The SearchView is inflated once and reused across menu rebuilds; an unlimited max width
        // lets it fill the toolbar.
        if (searchMenuItem.getActionView() == null) {
            if (searchView == null) {
                searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.search_view, null, false);
                searchView.setMaxWidth(Integer.MAX_VALUE);
            }
            MenuItemCompat.setActionView(searchMenuItem, searchView);
        }
    }

    @Override
    public void onStop() {
        // Hides the keyboard before stopping so it does not stay open over the next screen.
        hideKeyboard();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the register call in initScrollAndLoad; it runs even when no contacts existed
        // and registration never happened.
        LoadObjectsPublisher.getInstance().unregister(this, LoadObjectType.ENTIRE_CONTACT);
    }

    @Override
    public void onLoadStarted(final List<ContactItem> objects) {
        // Ignores results while the fragment is not visible; the second rebuildItems argument is
        // true only when searchQuery is empty.
        if (!isVisible()) {
            return;
        }

        Log.debug(TAG, "onObjectsSearch: "+objects.size());

        adapter.rebuildItems(objects, TextUtils.isEmpty(searchQuery));
        adapter.setShowProgress(false);
        refreshListState();
    }

    @Override
    public void onLoadFailed(final List<ContactItem> objects) {
        // Skipped while search is active; a non-empty list re-arms paging, and the rebuild flag is
        // simply whether the list has items.
        if (isSearchActive()) {
            return;
        }

        if (!objects.isEmpty()) {
            scrollHandler.startObserving();
        }

        Log.debug(TAG, "onObjectsLoaded: "+objects.size());

        adapter.rebuildItems(objects, !objects.isEmpty());

        adapter.setShowProgress(false);

        refreshListState();
    }

    @Override
    public void onLoadFinished(final List<ContactItem> objects) {
        if (!isVisible()) {
            return;
        }

        // Appends the page; an empty page does not call startObserving, so no further MORE load is
        // armed by it.
        if (!objects.isEmpty()) {
            scrollHandler.startObserving();

            adapter.addContacts(objects);
        }

        adapter.setShowProgress(false);

        Log.debug(TAG, "onObjectsLoadedMore: "+objects.size());

        refreshListState();
    }

    @Override
    public void onNextPage() {
        // The progress row shown here is cleared by the onLoadStarted, onLoadFailed or onLoadFinished handlers.
        adapter.setShowProgress(true);
        // Asks for the next page of the same object type; the result arrives in one of the
        // callbacks above.
        LoadObjectsPublisher.getInstance().load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.MORE)
                .setObjectType(LoadObjectType.ENTIRE_CONTACT)
                .build()
        );
    }

    /**
     * Shared end step of every callback: hides the first-load spinner, swaps the empty view and
     * list by adapter.isEmpty(), then redraws all rows.
     */
    private void refreshListState() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        showEmptyState(adapter.isEmpty());

        adapter.notifyDataSetChanged();
    }


    @SuppressLint("CheckResult")
    final void bindSearchView() {
        // Debounce emits only after 300 ms without a change, so typing "ann" quickly sends one
        // query; observeOn moves it back to the main thread because debounce emits on a background
        // scheduler. Trimming makes "ann " equal "ann", which onSearchQueryChanged then skips.
        RxSearchView.queryTextChangeEvents(searchView)
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchViewQueryTextEvent>() {
                @Override
                public void accept(SearchViewQueryTextEvent event) throws Exception {
                    if (isVisible()) {
                        onSearchQueryChanged(event.queryText().toString().trim());
                    }
                }
        });
    }

    @Override
    public boolean onAnimationFinished(Animation animation, int transit) {
        // Marks the animation as done and retries the first load; isAdded inside
        // loadInitialIfReady covers a finish after detach.
        pendingInitialLoad = true;
        loadInitialIfReady();

        return super.onAnimationFinished(animation, transit);
    }

    @Override
    protected void onSearchQueryChanged(final String query) {
        // Duplicate queries, including ones that differ only by trimmed spaces, issue no new load.
        if (TextUtils.equals(query, searchQuery)) {
            return;
        }

        searchQuery = query;
        // The adapter shows a search-specific empty state and a progress row until results arrive
        // in onLoadStarted.
        adapter.setEmptyState(isSearchActive(), searchQuery);
        adapter.setShowProgress(true);

        LoadObjectsPublisher.getInstance().load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.SEARCH)
                .setObjectType(LoadObjectType.ENTIRE_CONTACT)
                .setFilter(new Predicate<ContactItem>() {
                    @Override
                    public boolean apply(ContactItem input) {
                        return ContactUtils.matchesSearch(input, query);
                    }
                })
                .setQuery(searchQuery)
                .build()
        );
    }

    @Override
    protected void onSearchStateChanged(boolean searchMode) {
        Log.debug(TAG, "onSearchStateChanged: "+searchMode);

        if (!isVisible()) {
            return;
        }

        // Paging is disabled during search so scrolling does not append unfiltered pages;
        // scrollHandler stays null when contacts never loaded.
        if (scrollHandler != null) {
            scrollHandler.setEnabled(!searchMode);
        }
        adapter.setEmptyState(searchMode, searchQuery);

        if (searchMode) {
            // With searchQuery "" the call below passes null, which TextUtils.equals treats as
            // different, so a search runs and searchQuery becomes null; with "ann" the call is
            // skipped.
            progressBar.setVisibility(View.GONE);
            // onSearchQueryChanged skips a value equal to searchQuery, so this issues a search only when
            // the passed value differs.
            onSearchQueryChanged(Strings.emptyToNull(searchQuery));
        } else {
            // Leaving search shows the spinner and hides the list until the INITIAL load's
            // callback runs refreshListState and restores it.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            requestInitialLoad();
        }
        // Redraws every row so the changed empty state shows at once.
        adapter.notifyDataSetChanged();
    }

    private void setupAdapter() {
        adapter = new AddContactToCallAdapter(getContext());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                hideKeyboard();

                // position is an adapter position, resolved to the tapped contact.
                final ContactItem item = adapter.getContactItem(position);
                FragmentActivity activity = getActivity();

                List<Pair<String, String>> contactPairs = ContactUtils.getContactPairs(item);
                // Several contact pairs open a picker; its click handler closes this screen, and
                // the call itself is left to that dialog.
                if (contactPairs.size() > 1) {
                    ElvavoDialogFactory.showPhoneSelectDialog(activity, contactPairs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().onBackPressed();
                        }
                    });
                } else {
                    String jid = item.jid;
                    // With one pair its first element is used as the number; with none there is no
                    // number.
                    String phoneNumber = contactPairs.isEmpty() ? null : contactPairs.get(0).first;

                    // A jid wins over a phone number, so a contact that has both gets an on-net
                    // call.
                    if (!TextUtils.isEmpty(jid)) {
                        CallManager.getInstance().startOnNetCall(jid, false);

                    } else if (!TextUtils.isEmpty(phoneNumber)) {
                        // Normalize phone number before place a call
                        String numberE164 = PhoneUtil.normalizePhoneNumberWithIdd(phoneNumber, PhoneUtil.getUserRegionCode());
                        // The off-net call gets the number normalized with the user's region code,
                        // for example a local number turned into international form.
                        CallManager.getInstance().placeOffNetCall(numberE164, null, false);
                    } else {
                        // Neither jid nor number: no call is placed, yet the screen still closes
                        // below.
                        Log.debug(getLogTag(), "not provided jid or phone number to start call for " + item);
                    }

                    getActivity().onBackPressed();
                }
            }
        });
    }

    final void hideKeyboard() {
        if (searchView != null) {
            UiUtils.hideKeyboard(getContext(), searchView);
        }
    }


    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Change animations are turned off below; the cast relies on the default item animator
        // being a SimpleItemAnimator.
        recyclerView.setAdapter(adapter);

        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Exactly one of the empty view and the list is visible after each call.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            noUserView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noUserView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void loadInitialIfReady() {
        // All three must hold; with no contacts nothing loads, scrollHandler stays null and the
        // fragment is never registered.
        if (pendingInitialLoad && ContactUtils.hasContacts() && isAdded()) {
            // The spinner stays until the first load callback calls refreshListState.
            progressBar.setVisibility(View.VISIBLE);

            // Sets up the scroll handler and publisher registration before the first request, so
            // paging and results have somewhere to go.
            initScrollAndLoad(recyclerView, adapter);
            requestInitialLoad();
        }
    }

    private void requestInitialLoad() {
        LoadObjectsPublisher.getInstance().load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.INITIAL)
                .setObjectType(LoadObjectType.ENTIRE_CONTACT)
                .build());
    }

    /**
     * The scroll handler calls onNextPage when the list scrolls toward its end; contact counts
     * load separately and reach the adapter only while the fragment is visible.
     */
    private void initScrollAndLoad(RecyclerView recyclerView, AddContactToCallAdapter searchAdapter) {
        scrollHandler = new OnPageScrollHandler(recyclerView, this);
        adapter = searchAdapter;

        ContactUtils.loadContactCounts(new ContactUtils.ContactCountCallback() {
            @Override
            public void onContactCountsLoaded(final int contactCount, final int normalizableCount) {
                if (isVisible() && adapter != null) {
                    adapter.setContactCounts(contactCount, normalizableCount);
                }
            }
        });

        // Registration is undone in onDestroy.
        LoadObjectsPublisher.getInstance().register(this, LoadObjectType.ENTIRE_CONTACT);
    }
}
