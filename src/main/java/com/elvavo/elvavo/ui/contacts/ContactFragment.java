/*
 * Shows the contact list inside a pager tab, with a search filter, paging and pull-to-refresh.
 * While its view exists it is registered with LoadObjectsPublisher for ENTIRE_CONTACT loads. It
 * requests INITIAL loads on start and refresh, MORE loads when the scroll handler reaches the end,
 * and SEARCH loads with a filter predicate. Results come back through the LoadEventListener
 * callbacks, which rebuild or extend the adapter and then call updateViews. updateViews sets the
 * refresh spinner, progress row and empty view. Without contact permission a permission view with
 * a settings button replaces the list, and returning from settings retries the load.
 * Pull-to-refresh depends on the parent ContactsSliderFragment starting an account sync.
 */
package com.elvavo.elvavo.ui.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.LoadParameters;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.search.InsidePagerSearchableFragment;
import com.elvavo.elvavo.utils.ContactUtils;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class ContactFragment extends InsidePagerSearchableFragment implements SwipeRefreshLayout.OnRefreshListener, LoadEventListener<ContactItem>, OnPageScrollHandler.OnPageScrollListener, AbsRecyclerViewAdapter.OnItemClickListener {
    private static final String TAG = ContactFragment.class.getSimpleName();

    /**
     * Starts empty and is cleared back to empty when search ends. It can hold null after search
     * begins with no text, because onSearchStateChanged passes emptyToNull of it.
     */
    private String searchQuery = "";

    ContactRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private OnPageScrollHandler scrollHandler;

    /**
     * The permission and empty views come from ViewStubs and are inflated only the first time they
     * are needed.
     */
    private View noPermissionView;
    private ViewStub noPermissionStub;
    private View emptyListView;
    private ViewStub emptyListStub;
    private TextView noContactsText;

    private Disposable subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_tab_content_fragment, container, false);

        Log.debug(TAG, "onCreateView");

        initViews(view);
        setupAdapter();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with the unregister in onDestroyView, so load callbacks arrive only while the
        // view hierarchy exists.
        LoadObjectsPublisher.getInstance().register(this, LoadObjectType.ENTIRE_CONTACT);

        // Without contact permission nothing is loaded here and the permission view shows instead;
        // onActivityResult retries after the settings screen returns.
        if (hasContactPermission()) {
            loadContacts();
        } else {
            setNoPermissionVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        LoadObjectsPublisher.getInstance().unregister(this, LoadObjectType.ENTIRE_CONTACT);

        if (subscription != null) {
            subscription.dispose();
        }

        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once if there is no parent slider or the sync fails to start.
        // Otherwise it keeps spinning until updateViews sees the slider no longer syncing.
        ContactsSliderFragment sliderFragment = (ContactsSliderFragment) getParentPager();
        boolean startAccountSyncSuccess = sliderFragment != null && sliderFragment.startAccountSync();

        if (!startAccountSyncSuccess) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.debug(TAG, "Click in position: " + position);

        // Header rows come first in the adapter, so a position is checked as a header before it is
        // looked up as a contact.
        ContactRecyclerAdapter.ContactHeader headerType = adapter.isTitlePosition(position);

        if (headerType != null) {
            openHeaderAction(headerType);
        } else {
            ContactItem contactItem = adapter.getContactItem(position);

            if (contactItem != null) {
                openProfile(contactItem);
            }
        }
    }

    /**
     * Ignored while searching. Otherwise the delivered list replaces the adapter contents with
     * headers included, and paging is re-armed only when that list is non-empty.
     */
    @Override
    public void onLoadFailed(List<ContactItem> data) {
        // Do nothing during search
        if (isSearchActive()) {
            return;
        }

        Log.debug(TAG, "onObjectsLoaded: " + data.size());

        adapter.rebuildItems(data, true);

        if (!data.isEmpty()) {
            scrollHandler.startObserving();
        }

        updateViews();
    }

    @Override
    public void onLoadStarted(List<ContactItem> data) {
        // Ignores results once detached or when permission has been revoked, so a late result
        // cannot replace the permission view.
        if (!isAdded() || !hasContactPermission()) {
            return;
        }

        Log.debug(TAG, "onObjectsLoaded: " + data.size());

        // Header rows are included only when there is no search text; an empty or null query
        // counts as none.
        adapter.rebuildItems(data, TextUtils.isEmpty(searchQuery));

        updateViews();
    }

    @Override
    public void onLoadFinished(List<ContactItem> moreResults) {
        // Appends a further page. An empty page leaves paging un-armed, so no further page is
        // requested.
        if (!isAdded()) {
            return;
        }

        Log.debug(TAG, "onObjectsLoadedMore: " + moreResults.size());

        if (!moreResults.isEmpty()) {
            adapter.addContacts(moreResults);

            scrollHandler.startObserving();
        }

        updateViews();
    }

    @Override
    public void onNextPage() {
        // The progress row stays visible until the next result reaches updateViews.
        adapter.setShowProgress(true);

        LoadParameters parameters = new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.MORE)
                .setObjectType(LoadObjectType.ENTIRE_CONTACT)
                .build();

        LoadObjectsPublisher.getInstance().load(parameters);
    }

    @Override
    public void onSearchQueryChanged(final String query) {
        if (!hasContactPermission()) {
            return;
        }

        // TextUtils.equals treats null and the empty string as different. Entering search with an
        // empty query (null) while searchQuery is "" therefore still starts a SEARCH load.
        if (TextUtils.equals(query, searchQuery)) {
            return;
        }

        searchQuery = query;

        // The adapter's empty state and progress row are set before the load, so the list shows
        // the search state while results are pending.
        adapter.setEmptyState(isSearchActive(), query);
        adapter.setShowProgress(true);
        adapter.notifyDataSetChanged();

        LoadParameters parameters = new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.SEARCH)
                .setObjectType(LoadObjectType.ENTIRE_CONTACT)
                .setFilter(new Predicate<ContactItem>() {
                    @Override
                    public boolean apply(ContactItem input) {
                        // The predicate captures the query argument of this call, not the field,
                        // so each SEARCH load filters by the text it was started with.
                        return ContactUtils.matchesSearch(input, query);
                    }
                })
                .setQuery(searchQuery)
                .build();

        LoadObjectsPublisher.getInstance().load(parameters);
    }

    public boolean hasContactPermission() {
        // The host must be a MainActivity; a detached fragment reports no permission.
        MainActivity activity = (MainActivity) getActivity();
        return activity != null && activity.hasAllPermissions(PermissionRequestAction.AccessContact);
    }

    /**
     * Runs after every load result, hides the permission view and refreshes the contact counts.
     */
    public void updateViews() {
        if (!isAdded()) return;

        setNoPermissionVisible(false);

        loadContactCount();

        boolean isShowingSlider = isSliderShowing();
        // The spinner stays on only while the parent slider is syncing and no search is active.
        boolean isRefreshing = isShowingSlider && !isSearchActive();

        refreshLayout.setRefreshing(isRefreshing);

        adapter.setShowProgress(false);
        // The empty view appears only when the list is empty and a search is active or a sync is
        // running. For example, an empty list with no search and no sync shows neither the empty
        // view nor a spinner.
        showNoContactsView(adapter.isEmpty() && (isSearchActive() || isShowingSlider));
        adapter.notifyDataSetChanged();
    }

    private void loadContactCount() {
        // The counts arrive through a callback and go straight into the adapter. They appear on
        // screen at the adapter's next refresh.
        ContactUtils.loadContactCounts(new ContactUtils.ContactCountCallback() {
            @Override
            public void onContactCountsLoaded(int wispiCount, int otherCount) {
                adapter.setContactCounts(wispiCount, otherCount);
            }
        });
    }

    /**
     * Starts a fresh INITIAL load. While the slider syncs, the refresh spinner signals progress,
     * so the in-list progress row is used only when it is not syncing.
     */
    public void loadContacts() {
        if (!isAdded()) return;

        setNoPermissionVisible(false);

        boolean isShowingSlider = isSliderShowing();

        if (isShowingSlider && !isSearchActive()) {
            showRefreshing();
        }

        adapter.setShowProgress(!isShowingSlider);

        LoadParameters parameters = new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.INITIAL)
                .setObjectType(LoadObjectType.ENTIRE_CONTACT)
                .build();

        LoadObjectsPublisher.getInstance().load(parameters);
    }

    public void showRefreshing() {
        // Skips the call when the spinner is already running or the view is not built yet.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
    }

    public void setNoPermissionVisible(boolean show) {
        if (!isAdded()) return;

        if (show) {
            // A running refresh spinner is stopped so it does not keep spinning behind the
            // permission view.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            if (noPermissionView == null) {
                noPermissionView = noPermissionStub.inflate();
            }
            noPermissionView.setVisibility(View.VISIBLE);

            // The description and settings button are looked up from the fragment's root, so they
            // are wired again each time the view is shown.
            View root = getView();
            if (root != null) {
                TextView contactsPermissionDescription = (TextView) root.findViewById(R.id.contacts_permission_description);
                // The message is one format string filled with three resource strings: the
                // contacts group label, the app name and the contacts group description.
                contactsPermissionDescription.setText(getString(R.string.permission_request_message, getString(R.string.permission_group_label_contacts), getString(R.string.wispi), getString(R.string.permission_group_description_contacts)));

                Button openSettingsButton = (Button) root.findViewById(R.id.settings);
                openSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAppSettings();
                    }
                });
            }
        } else if (noPermissionView != null) {
            noPermissionView.setVisibility(View.GONE);
        }
    }

    void setEmptyText(TextView contactsEmptyView) {
        contactsEmptyView.setText(getString(R.string.TABLE_EMPTY_CONTACTS_NATIVE));
    }

    void setNoResultText(TextView contactsEmptyView) {
        contactsEmptyView.setText(getString(R.string.No_result));
    }

    /**
     * Search changes are ignored without permission, so the permission view stays in place.
     */
    @Override
    protected void onSearchStateChanged(boolean isSearching) {
        if (!isAdded()) return;

        if (!hasContactPermission()) {
            return;
        }

        Log.debug(TAG, "onSearchStateChanged: " + isSearching);

        scrollHandler.setEnabled(!isSearching);

        adapter.setEmptyState(isSearching, searchQuery);

        if (isSearching) {
            // Pull-to-refresh is fully disabled while searching: the listener is removed, the
            // layout is disabled and any running spinner is stopped.
            refreshLayout.setOnRefreshListener(null);
            refreshLayout.setEnabled(false);
            refreshLayout.setRefreshing(false);

            // Re-runs the current query as a search; an empty query becomes null, which still
            // differs from "" and so triggers a load.
            onSearchQueryChanged(Strings.emptyToNull(searchQuery));
        } else {
            // Leaving search clears the query, restores pull-to-refresh and reloads the full list
            // with headers.
            searchQuery = "";

            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setEnabled(true);
            loadContacts();
        }

        adapter.notifyDataSetChanged();
    }

    private void openHeaderAction(ContactRecyclerAdapter.ContactHeader headerOption) {
        final MainActivity mainActivity = (MainActivity)getActivity();

        if(mainActivity == null) {
            return;
        }

        FragmentNavigationManager manager = mainActivity.getNavigationManager();
        switch(headerOption) {
            case FIND_FRIENDS:
                // Find Friends replaces the current screen, while the invite screen is added on
                // top of it.
                manager.beginTransaction().replace(FragmentInfo.FIND_FRIENDS).commit();
                break;
            case CONTACT_INVITE_FRIENDS:
                manager.beginTransaction().add(FragmentInfo.CONTACT_INVITE_FRIENDS).commit();
                break;
            default:
                break;
        }
    }

    private void openProfile(ContactItem contactItem) {
        Log.debug(TAG, "openProfile.. ");
        ContactUtils.openProfile((MainActivity)getActivity(), contactItem);
        // Search focus is cleared after opening a profile.
        clearSearchFocus();
    }

    private void showNoContactsView(boolean isVisible) {
        Log.debug(TAG, "showNoContactsFound: " + isVisible);

        // The empty view is inflated on first use; noContactsText is set at the same time.
        if(emptyListView == null) {
            inflateEmptyView();
        }
        emptyListView.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        // The text is chosen only when the view is shown: no-result text during search, the
        // empty-contacts text otherwise.
        if(isVisible) {
            if(isSearchActive()) {
                setNoResultText(noContactsText);
            } else {
                setEmptyText(noContactsText);
            }
        }
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.tab_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        scrollHandler = new OnPageScrollHandler(recyclerView, this);
        scrollHandler.setEnabled(true);

        emptyListStub = (ViewStub)view.findViewById(R.id.tab_empty_list);
        emptyListStub.setLayoutResource(R.layout.no_contact_dialog);

        noPermissionStub = (ViewStub)view.findViewById(R.id.no_permission_stub);
        // A new view tree has an uninflated stub, so the reference from any earlier view is
        // dropped here.
        noPermissionView = null;

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.tab_swipe_to_refresh);
        refreshLayout.setColorSchemeResources(R.color.elvavo_blue, R.color.elvavo_green, R.color.elvavo_amber, R.color.elvavo_grey);
        refreshLayout.setOnRefreshListener(this);
    }

    private void setupAdapter() {
        adapter = new ContactRecyclerAdapter(getContext());
        adapter.setOnItemClickListener(this);
        // Stable ids let the RecyclerView match rows across the full notifyDataSetChanged calls
        // this fragment makes.
        adapter.setHasStableIds(true);

        recyclerView.setAdapter(adapter);

        loadContactCount();
    }

    private void inflateEmptyView() {
        emptyListView = emptyListStub.inflate();
        noContactsText = (TextView)emptyListView.findViewById(R.id.contacts_empty);
    }

    final void openAppSettings() {
        // Opens the system app-details screen for this package, where the user can grant the
        // contacts permission.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches openAppSettings; the list loads only if permission was granted
        // in settings.
        if (requestCode == 100 && hasContactPermission()) {
            loadContacts();
        }
    }

    private boolean isSliderShowing() {
        // True only while the parent slider fragment exists and reports that it is syncing.
        ContactsSliderFragment sliderFragment = (ContactsSliderFragment) getParentPager();
        return sliderFragment != null && sliderFragment.isSyncing();
    }
}
