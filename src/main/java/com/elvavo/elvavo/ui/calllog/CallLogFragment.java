/*
 * Shows the call history as a paged list that can be searched, multi-selected for deletion, and
 * tapped to call back or open the contact's profile. Data arrives through the shared
 * LoadObjectsPublisher: the fragment registers for CALL_LOG objects and asks for initial,
 * next-page or filtered search loads, and the publisher's callbacks replace or append the
 * adapter's rows and then reset selection and the empty-state views. Item taps go into a
 * PublishSubject whose throttled subscription runs on the main thread and either places a call or
 * opens a profile screen. ActionModeHandler owns the contextual selection bar; it hides the call
 * action bar, toggles the parent pager's search mode and deletes the selected rows through a
 * background content-provider batch, after which the list is reloaded.
 */
package com.elvavo.elvavo.ui.calllog;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Predicate;
import com.elvavo.Log;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.calllog.ElvavoCallLogProvider;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.LoadParameters;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.CallLogItem;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler.OnPageScrollListener;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager.FragmentProcessor;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.ui.search.InsidePagerSearchableFragment;
import com.elvavo.elvavo.utils.ContactUtils;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import com.google.common.collect.Lists;
import com.elvavo.elvavo.ui.call.CallActionBar;
import com.elvavo.elvavo.ui.search.SearchPagerFragment;

/**
 * Adapter clicks and selection changes come back through CallLogListener, load results through
 * LoadEventListener, page-end events through OnPageScrollListener, and navigation changes through
 * FragmentProcessor while the fragment is resumed.
 */
public class CallLogFragment extends InsidePagerSearchableFragment
        implements LoadEventListener<CallLogItem>, OnPageScrollListener,
        FragmentProcessor, MainActivity$IOnBackPressedInterceptor,
        CallLogAdapter.CallLogListener {

    static final String TAG = "CallLogFragment";
    /**
     * Converting milliseconds to milliseconds leaves the value at 200; it is the throttle window
     * for item taps, not for search input.
     */
    private static final long SEARCH_DEBOUNCE_MILLIS = TimeUnit.MILLISECONDS.toMillis(200);

    /**
     * Starts empty, so onSearchQueryChanged skips an empty query until a non-empty one has been
     * applied; onSearchStateChanged resets it to empty when search ends.
     */
    private String searchQuery = "";

    private RecyclerView recyclerView;

    private View emptyView;
    private ViewStub emptyStub;
    private TextView emptyTitleView;
    private TextView emptyDescriptionView;
    private TextView searchEmptyView;

    CallLogAdapter adapter;

    private OnPageScrollHandler pageScrollHandler;
    /**
     * Created with the fragment and kept across view recreation; every finish() call is a no-op
     * when no action mode is running, so lifecycle methods call it freely.
     */
    private ActionModeHandler actionModeHandler = new ActionModeHandler(this);
    /**
     * Set when navigation moves to another fragment; tells onDestroyActionMode not to switch the
     * parent's search mode off, and cleared again when an action mode is created or destroyed.
     */
    boolean fragmentChanged;

    /**
     * Carries an event code with the tapped item; created once per fragment instance, while its
     * subscription is rebuilt with each view.
     */
    private PublishSubject<Pair<Integer, CallLogItem>> clickSubject;
    private Disposable searchDisposable;

    /**
     * Event codes compared only in the click subscriber's switch; any other code makes it throw
     * IllegalArgumentException.
     */
    static final int EVENT_MAKE_VOICE_CALL = 802;
    static final int EVENT_SHOW_USERINFO = 801;

    /*******************************************************************************************
     * Lifecycle Methods
     *******************************************************************************************/

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Must exist before onCreateView, which subscribes to it.
        clickSubject = PublishSubject.create();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        Log.debug(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.call_log_list_fragment, container, false);

        // The stub is inflated straight away, so emptyView and its two text views are set for the
        // whole life of the view.
        emptyStub = (ViewStub) view.findViewById(R.id.stub);
        initEmptyViews();

        searchEmptyView = (TextView) view.findViewById(R.id.search_result_empty);

        recyclerView = (RecyclerView) view.findViewById(R.id.call_log_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        pageScrollHandler = new OnPageScrollHandler(recyclerView, this);

        // Subscribed here and disposed in onDestroyView, so taps are only handled while the view
        // exists.
        searchDisposable = createSearchDisposable();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG, "onViewCreated");
        // Set up adapter
        adapter = new CallLogAdapter(getContext());
        adapter.setListener(this);
        // Stable ids depend on the adapter returning a consistent id per row.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        LoadObjectsPublisher publisher = LoadObjectsPublisher.getInstance();
        // Registration lasts until onDestroy, beyond onDestroyView, so load callbacks can arrive
        // while no view exists; the isVisible checks in the callbacks guard some of them.
        publisher.register(this, LoadObjectType.CALL_LOG);
        // Multi-select mode stays on while a load is pending; refreshAfterChange turns it off once
        // results arrive. onSearchQueryChanged and onNextPage follow the same pattern.
        adapter.setMultiSelectMode(true);
        publisher.load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.INITIAL)
                .setObjectType(LoadObjectType.CALL_LOG)
                .build());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.debug(TAG, "onStart");

        // Passes CALL_LOG to the notification manager each time the screen starts.
        NotificationManager.getInstance().update(NotificationType.CALL_LOG);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug(TAG, "onResume");

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.syncFragmentSelection(FragmentInfo.CALLS);
            // Added on every resume and removed in onPause, so onFragmentChanged only fires while
            // this fragment is resumed.
            activity.getNavigationManager().addFragmentProcessor(this);
        }

        Analytics.logScreen(getActivity(), "Call History screen", TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.debug(TAG, "onPause");

        // Leaving the screen ends any selection; the action mode's destroy callback then clears
        // the selection and restores the action bar.
        actionModeHandler.finish();

        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.getNavigationManager().removeFragmentProcessor(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.debug(TAG, "onStop");
        actionModeHandler.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (searchDisposable != null) {
            searchDisposable.dispose();
        }

        searchDisposable = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "onDestroy");

        LoadObjectsPublisher publisher = LoadObjectsPublisher.getInstance();
        publisher.unregister(this, LoadObjectType.CALL_LOG);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to close selection mode: returning true stops further back
        // handling, false lets the activity handle it.
        if (actionModeHandler.isActive()) {
            actionModeHandler.finish();
            return true;
        }

        return false;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Paging away from this tab ends selection mode so the contextual bar does not stay over
        // another page.
        if (!isVisibleToUser) {
            actionModeHandler.finish();
        }
    }

    @Override
    protected void onSearchQueryChanged(final String query) {
        // Repeated notifications with the same text start no new load.
        if (TextUtils.equals(query, searchQuery))
            return;

        // The empty state is set from the new query before the load so a no-result search shows
        // the search-specific message.
        adapter.setEmptyState(isSearchActive(), query);
        adapter.setMultiSelectMode(true);
        searchQuery = query;

        LoadObjectsPublisher publisher = LoadObjectsPublisher.getInstance();
        publisher.load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.SEARCH)
                .setObjectType(LoadObjectType.CALL_LOG)
                .setFilter(new Predicate<CallLogItem>() {
                    @Override
                    public boolean apply(CallLogItem input) {
                        if (input == null)
                            return false;

                        String name = input.getName();
                        name = name.toLowerCase();
                        String finalQuery = query.toLowerCase();
                        return (name.contains(finalQuery));
                    }
                })
                .build());
    }

    @Override
    public void onLoadFailed(final List<CallLogItem> objects) {
        // Results are ignored while searching so they cannot replace search results on screen.
        if (isSearchActive()) {
            return;
        }

        Log.debug(TAG, "onObjectsLoaded: " + objects.size());

        // Replaces all rows; paging observation restarts only when something was loaded, so an
        // empty first page does not request more.
        adapter.setItems(objects);

        if (!objects.isEmpty()) {
            pageScrollHandler.startObserving();
        }

        refreshAfterChange();
    }

    @Override
    public void onLoadStarted(List<CallLogItem> objects) {
        // Unlike onLoadFailed, this path is not blocked during search; it only needs the fragment
        // to be visible.
        if (!isVisible()) {
            return;
        }

        Log.debug(TAG, "onObjectsUpdate: " + objects.size());

        adapter.setItems(objects);

        refreshAfterChange();
    }

    @Override
    public void onLoadFinished(final List<CallLogItem> objects) {
        // Pages are appended only outside search; an empty page leaves observation off, so
        // scrolling to the end does not trigger another MORE load.
        if (!isVisible() || isSearchActive()) {
            return;
        }

        Log.debug(TAG, "onObjectsLoadedMore: " + objects.size());

        if (!objects.isEmpty()) {
            adapter.addItems(objects);
            pageScrollHandler.startObserving();
        }

        refreshAfterChange();
    }

    /*******************************************************************************************
     * On Actions
     *******************************************************************************************/

    @Override
    public void onNextPage() {
        // Reached from the scroll handler at the list end; the MORE load's result comes back
        // through one of the load callbacks above.
        adapter.setMultiSelectMode(true);

        LoadObjectsPublisher publisher = LoadObjectsPublisher.getInstance();
        publisher.load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.MORE)
                .setObjectType(LoadObjectType.CALL_LOG)
                .build());
    }

    @Override
    public void onMoreClick(CallLogItem calllog) {
        // Outside selection mode the tap becomes a throttled call event; inside it the tap only
        // refreshes the selection count.
        if (!actionModeHandler.isActive()) {
            clickSubject.onNext(new Pair<>(EVENT_MAKE_VOICE_CALL, calllog));
        } else {
            actionModeHandler.onItemsChanged();
        }
    }

    @Override
    public boolean onSelectionChanged(CallLogItem item) {
        // Returning false tells the adapter that the selection change was not handled because no
        // action mode is active.
        if (!actionModeHandler.isActive()) {
            return false;
        }

        actionModeHandler.onItemsChanged();
        return true;
    }

    /**
     * The adapter calls this to ask whether selection may begin; it doubles as a toggle that
     * starts action mode when none is running and ends it otherwise, and refuses selection during
     * search.
     */
    @Override
    public boolean canSelect(CallLogItem item) {
        if (isSearchActive()) {
            return false;
        }

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (!actionModeHandler.isActive()) {
            actionModeHandler.start(activity);
        } else {
            actionModeHandler.finish();
        }

        return true;
    }

    /**
     * Make call
     */
    public void makeCall(CallLogItem item) {
        //Analytics
        if (getActivity() != null) {
            // Logged whenever the fragment is attached, before the number check, so the event is
            // counted even when no call is placed.
            Analytics.logEvent(EventCategories.VoiceCall.Single.recentCallCount);
        }

        // The location holds either a phone number or a JID; an empty or null value ends the
        // attempt with only a log entry.
        final String numberOrJid = item.getLocation();
        Log.debug(TAG, "makeCall numberOrJid: " + numberOrJid);
        if (TextUtils.isEmpty(numberOrJid)) {
            Log.error(TAG, "Call number or JID is null!!!");
            return;
        }

        final CallManager callMgr = CallManager.getInstance();
        // On-net calls use the raw location plus the item's remark and media types; off-net calls
        // pass the location with any email domain stripped as the number, and the raw location as
        // the second argument.
        if (item.isOnnet()) {
            callMgr.startOnNetCallWithActivity(
                    numberOrJid,
                    item.getRemark(),
                    false,
                    item.getMedia().getMediaTypes()
            );
        } else {
            callMgr.startOffNetCall(StringUtil.stripEmailDomain(numberOrJid),
                    item.getLocation(), false);
        }
    }

    @Override
    public void onItemClick(CallLogItem item) {
        // In selection mode a tap only updates the selection count and title; otherwise it opens
        // the profile through the throttled click stream.
        if (actionModeHandler.isActive()) {
            actionModeHandler.onItemsChanged();
        } else {
            clickSubject.onNext(new Pair<>(EVENT_SHOW_USERINFO, item));
        }
    }

    /**
     * Set empty view texts
     */
    void setEmptyTexts(TextView title, TextView description) {
        title.setText(R.string.call_history_empty);
        description.setText(R.string.TABLE_EMPTY_CALL_HISTORY);
    }

    @Override
    protected void onSearchStateChanged(boolean searching) {
        // Ignored while the view is not visible; in that case the search state and pager remain as
        // they were.
        if (!isVisible()) {
            return;
        }

        // Paging is disabled during search so scroll events do not request MORE pages.
        pageScrollHandler.setEnabled(!searching);
        adapter.setEmptyState(searching, searchQuery);

        if (!searching) {
            // Leaving search clears the stored query and reloads the first page of the full
            // history, replacing the search results.
            searchQuery = "";

            LoadObjectsPublisher publisher = LoadObjectsPublisher.getInstance();
            publisher.load(new LoadParameters.Builder()
                    .setListener(this)
                    .setActionType(ActionLoadType.INITIAL)
                    .setObjectType(LoadObjectType.CALL_LOG)
                    .build());
        }
    }

    /**
     * Loads the call log again from its first page, e.g. after rows were deleted. A search in
     * progress is left alone; its results are refreshed when the search ends.
     */
    private void reload() {
        if (isSearchActive()) {
            return;
        }
        LoadObjectsPublisher.getInstance().load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.INITIAL)
                .setObjectType(LoadObjectType.CALL_LOG)
                .build());
    }

    /**
     * Refresh views after items changed
     */
    private void refreshAfterChange() {
        // Every replace or append ends with no rows selected and multi-select mode off; the title
        // update does nothing when no action mode is running.
        adapter.clearSelection();
        adapter.setMultiSelectMode(false);

        // Update action bar title
        actionModeHandler.updateTitle();

        // Update empty state
        updateEmptyState();
    }

    /**
     * Initiate empty views for empty states
     */
    private void initEmptyViews() {
        emptyView = emptyStub.inflate();
        emptyTitleView = (TextView) emptyView.findViewById(R.id.call_history_empty_title);
        emptyDescriptionView = (TextView) emptyView.findViewById(R.id.call_history_empty_description);
    }

    /**
     * Update view state if there is nothing to show
     */
    private void updateEmptyState() {
        // Three states in order: any rows show the list; no rows during search shows the
        // search-empty text; no rows otherwise shows the call-history empty view with its texts.
        if (adapter.getItemCount() > 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            searchEmptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (isSearchActive()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.GONE);
            searchEmptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            searchEmptyView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            setEmptyTexts(emptyTitleView, emptyDescriptionView);
        }
    }

    /**
     * Show user information screen
     */
    final void showUserInfo(final CallLogItem item) {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            Log.error(TAG, "CallLogFragment has been dismissed.");
            return;
        }

        // Native, unknown-type and off-net items open the full profile screen; every other item
        // opens the unknown-user screen keyed by its location.
        UserContactType type = item.getContactType();
        boolean identified =
                type == UserContactType.ELVAVO_NATIVE
                        || type == UserContactType.UNKNOWN
                        || item.isOffnet();

        if (identified) {

            // Contact lookup runs on the service executor, and navigation is posted back to the
            // main thread afterwards.
            ElvavoServiceExecutor.submit(
                    new Runnable() {
                        @Override
                        public void run() {

                            // The item's start time is used as the contact id; labels are looked
                            // up only when it is positive and the item has no tags of its own.
                            long id = item.getStartTime();
                            String[] tags = item.getTags();

                            if (id > 0 && (tags == null || tags.length == 0)) {
                                Set<?> keys = ContactUtils.getPhoneLabels(id).keySet();
                                // The label map's keys become the tag array; an empty map gives an
                                // empty array.
                                tags = keys.toArray(new String[keys.size()]);
                            }

                            final long finalId = id;
                            final String[] finalTags = tags;

                            ElvavoServiceExecutor.postToMainThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The lookup may finish after the user has left;
                                            // navigation only happens if this fragment is still
                                            // visible.
                                            if (CallLogFragment.this.isVisible()) {
                                                activity.getNavigationManager()
                                                        .beginTransaction()
                                                        .replace(FragmentInfo.USER_INFO)
                                                        .setTag(String.valueOf(item.getStartTime()))
                                                        .setFragmentProcessor(new FragmentProcessor() {
                                                            @Override
                                                            public void onFragmentChanged(Fragment fragment,
                                                                                          FragmentInfo fragmentInfo) {
                                                                UserInfoFragment userInfoFragment = (UserInfoFragment) fragment;
                                                                userInfoFragment.setContactType(item.getContactType());
                                                                userInfoFragment.setCallLogItem(item);
                                                                userInfoFragment.setContactById(finalId, finalTags);
                                                                userInfoFragment.setPhoneNumber(StringUtil.stripEmailDomain(item.getLocation()));
                                                            }
                                                        })
                                                        .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                                                        .commit();
                                            }

                                        }
                                    }
                            );
                        }
                    }
            );
        } else {
            activity.getNavigationManager()
                    .beginTransaction()
                    .replace(FragmentInfo.UNKNOWN_USER_INFO)
                    .setTag(item.getLocation())
                    .setFragmentProcessor(new FragmentProcessor() {
                               @Override
                               public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
                                   UnknownUserInfoFragment userInfoFragment = (UnknownUserInfoFragment) fragment;
                                   userInfoFragment.setDisplayName(item.getName());
                                   userInfoFragment.setContactType(item.getContactType());
                                   userInfoFragment.setJid(item.getLocation());
                                   userInfoFragment.setCallLogItem(item);
                                   userInfoFragment.setPhoneNumber(StringUtil.stripEmailDomain(item.getLocation()));
                               }
                           }
                    )
                    .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                    .commit();
        }
    }

    /**
     * Delete selected call logs
     */
    void deleteCallLogs(final List<String> selection) {
        Log.debug(TAG, "Items to Delete: " + selection);

        // Deletion runs on the service executor so the content-provider batch stays off the main
        // thread.
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

                // Counts the operations built; the selection is filtered by "_id", so three
                // selected ids become three single-row deletes in one batch.
                int count = 0;
                try { // Build delete operations
                    for (String id : selection) {
                        operationList.add(
                                ContentProviderOperation
                                        .newDelete(ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri())
                                        .withSelection("_id=?", new String[]{id}).build()
                        );
                        count++;
                    }
                } catch (Exception e) {
                    Log.warn(TAG, "Error deleting Call Logs...", e);
                }

                try { // Apply deletions
                    // If the fragment has detached, no batch is applied, but count stays above
                    // zero and a main-thread refresh is still posted, which then returns at its
                    // own activity check.
                    Activity ctx = getActivity();
                    if (ctx != null) {
                        ContentResolver cr = ctx.getContentResolver();
                        cr.applyBatch(ElvavoCallLogProvider.ElvavoCallHistoryColumn.getAuthority(), operationList);
                    }
                } catch (Exception e) {
                    Log.warn(TAG, "Error deleting Call Logs...", e);
                    // A failed batch resets the count so neither the toast nor a reload follows.
                    count = 0;
                }

                if (count > 0) {
                    // Flush view
                    ElvavoServiceExecutor.postToMainThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }

                                    Toast.makeText(activity,
                                            activity.getResources()
                                                    .getString(R.string.calllog_deleted),
                                            Toast.LENGTH_LONG).show();

                                    // The reload restores the list from its first page so deleted
                                    // rows disappear; during search it does nothing.
                                    reload();
                                }
                            }
                    );
                }

            }
        });

    }

    @Override
    public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
        // Only changes to other fragments count; the flag stops onDestroyActionMode from switching
        // the parent search mode off.
        if (fragment == this)
            return;
        fragmentChanged = true;
        if (actionModeHandler.isActive())
            actionModeHandler.finish();
    }

    /**
     * Processes item click events.
     */
    private Disposable createSearchDisposable() {

        // The first tap acts at once; taps within SEARCH_DEBOUNCE_MILLIS after it are dropped, so a
        // double tap does not place two calls or open the profile twice.
        return clickSubject
                .throttleFirst(SEARCH_DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<Integer, CallLogItem>>() {
                    @Override
                    public void accept(Pair<Integer, CallLogItem> pair) throws Exception {

                        int event = pair.first;
                        CallLogItem item = pair.second;

                        switch (event) {

                            case CallLogFragment.EVENT_MAKE_VOICE_CALL:

                                //Check if there is active call session or not.
                                //Only allows to make a call if there are no active sessions.
                                final CallManager callMgr = CallManager.getInstance();
                                // The getInstance result is checked for null before asking about
                                // an active session.
                                if (callMgr != null && callMgr.hasActiveCallSession()) {
                                    ElvavoDialogFactory dialogFactory = ElvavoDialogFactory.getInstance();
                                    dialogFactory.createAnotherCallDialog(getActivity()).show();
                                } else {
                                    makeCall(item);
                                }

                                break;
                            case CallLogFragment.EVENT_SHOW_USERINFO:

                                showUserInfo(item);
                                break;

                            default:
                                throw new IllegalArgumentException(
                                        "Illegal option, use only the one that defined.");
                        }

                    }
                });

    }

    void setMainActivityVisible(boolean visible) {
        // Passes the flag to the activity's setDrawerOpen; action mode passes true on create and
        // false on destroy.
        final MainActivity activity = (MainActivity) getActivity();
        activity.setDrawerOpen(visible);
    }

    /**
     * Callback for the support contextual action bar; actionMode is non-null exactly while
     * selection mode runs, and titleView lives only as long as that mode.
     */
    static class ActionModeHandler implements ActionMode.Callback {
        final CallLogFragment owner;
        private TextView titleView = null;
        private ActionMode actionMode;

        public ActionModeHandler(CallLogFragment fragment) {
            this.owner = fragment;
        }

        /**
         * Called by startSupportActionMode; the menu and custom title view are built only when no
         * mode is stored yet, so a repeat call only refreshes the owner's flags.
         */
        @Override
        public boolean onCreateActionMode(final ActionMode selectMode, final Menu menu) {
            if (this.actionMode == null) {
                this.actionMode = selectMode;

                android.view.MenuInflater inflater = this.actionMode.getMenuInflater();
                inflater.inflate(R.menu.call_log_action_mode_menu, menu);

                final Context ctx = owner.getContext();
                View view = LayoutInflater.from(ctx).inflate(R.layout.view_call_history_action_mode, null, false);
                titleView = (TextView) view.findViewById(R.id.title);

                this.actionMode.setCustomView(view);

                updateTitle();
            }

            owner.fragmentChanged = false;
            owner.setMainActivityVisible(true);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returns false because the menu is never changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    // The selected ids are copied into a new list before finish(), because the
                    // destroy callback clears the adapter's selection.
                    owner.deleteCallLogs(Lists.newArrayList(owner.adapter.getSelectedIds()));
                    finish();
                    return true;
                // After selecting every row the count in the title is refreshed immediately.
                case R.id.select_all:
                    owner.adapter.selectAll();
                    updateTitle();
                    return true;
                default:
                    return false;

            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleanup runs only if a mode was recorded; the call action bar hidden in start() is
            // shown again.
            if (actionMode != null) {
                owner.adapter.clearSelection();
                actionMode = null;
                titleView = null;
                CallActionBar.setActionBarVisible(true);
            }

            // After a navigation change the parent's search mode is left alone; otherwise
            // selection mode ending also ends the search mode turned on by start().
            if (!owner.fragmentChanged)
                setParentSearchMode(false);

            owner.fragmentChanged = false;
            owner.setMainActivityVisible(false);
        }

        public boolean isActive() {
            return actionMode != null;
        }

        public void start(AppCompatActivity activity) {
            if (actionMode == null) {
                // The callback's onCreateActionMode stores the mode, so actionMode becomes
                // non-null through that callback rather than here.
                activity.startSupportActionMode(this);
                CallActionBar.setActionBarVisible(false);
            }

            // The parent pager's search mode is turned on each time, even when a mode was already
            // running.
            setParentSearchMode(true);
        }

        public void finish() {
            if (actionMode != null) {
                actionMode.finish();
            }
        }

        public void onItemsChanged() {
            if (actionMode == null) {
                return;
            }

            // Deselecting the last row ends the mode; otherwise the new count is shown in the
            // title.
            int count = owner.adapter.getSelectedCount();
            if (count == 0) {
                finish();
            } else {
                updateTitle();
            }
        }

        public void updateTitle() {
            if (actionMode == null || titleView == null) {
                return;
            }

            int count = owner.adapter.getSelectedCount();
            // Shows the selected count, so three selected rows show "3".
            String title = (count > 0 ? String.valueOf(count) : "1");
            titleView.setText(title);
        }

        private void setParentSearchMode(boolean search) {
            final SearchPagerFragment parentFragment =
                    (SearchPagerFragment) owner.getParentFragment();

            // Only switches the parent when the fragment's current search state differs, so
            // repeated calls do not toggle it back and forth.
            if (parentFragment != null && owner.isSearchActive() != search) {
                parentFragment.setSearchActive(search);
            }
        }
    }
}
