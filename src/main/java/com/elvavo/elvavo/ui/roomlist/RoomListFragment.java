/*
 * Shows the user's chats and channels in a RecyclerView and acts as the view for a room-list
 * presenter, which decides what to load, search and open. One RecyclerView holds one of two
 * adapters: the paged room list, driven by an OnPageScrollHandler, or a search adapter swapped in
 * while search is on. Most callbacks pick the adapter by asking presenter.isSearchActive(). Search
 * text travels from the toolbar SearchView through a debounced Rx chain into the presenter, which
 * answers through updateRooms, showSearchResults and setRefreshing. Taps and long presses go to
 * the presenter, which calls back into show, hide and update methods that open bottom-sheet menus,
 * dialogs or new screens.
 */
package com.elvavo.elvavo.ui.roomlist;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.m800.sdk.IM800Room;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.ChatRoomInfoFragment;
import com.elvavo.elvavo.im.ui.bottomsheet.BottomSheetMenu;
import com.elvavo.elvavo.im.ui.bottomsheet.ItemAdapter;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.base.BasePresenterFragment;
import com.elvavo.elvavo.main.base.PresenterFactory;
import com.elvavo.elvavo.ui.channel.ChannelNavigationHelper;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.ui.roomlist.base.IRoomListPresenter;
import com.elvavo.elvavo.ui.roomlist.base.IRoomListView;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.welvetra.wispiapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the view contract and both adapter listener interfaces, so setupRecyclerView
 * registers this one instance as the click and long-click listener on both adapters.
 */
public class RoomListFragment extends BasePresenterFragment<IRoomListPresenter, IRoomListView> implements
        IRoomListView,
        AbsRecyclerViewAdapter.OnItemClickListener, AbsRecyclerViewAdapter.OnItemLongClickListener {

    private RecyclerView recyclerView;
    /**
     * Empty-state layout shown instead of the list; setRefreshing switches mainImage, mainText and
     * emptyItemsText inside it between a welcome look and a no-result look.
     */
    private View noResultLayout;
    private ImageView mainImage;
    private TextView mainText;
    private TextView emptyItemsText;

    /**
     * Opens the create-room screen; it is hidden on downward scroll and made invisible while
     * search is active.
     */
    FloatingActionButton createRoomFab;
    /**
     * Inflated lazily in setupSearchMenuItem, reused when the menu is prepared again, and dropped
     * in onDestroyView.
     */
    SearchView searchView;

    /**
     * Normal paged room list; its items also seed the search adapter whenever the search query is
     * empty.
     */
    private RoomListAdapter roomListAdapter;
    /**
     * Attached to the RecyclerView only while search is active, and cleared when search ends.
     */
    private SearchRoomListAdapter searchRoomListAdapter;
    /**
     * Created in onPresenterReady and null before that, which refreshScrollHandler checks; it is
     * disabled during search so paging stays off for the search list.
     */
    private OnPageScrollHandler pageScrollHandler;

    private FragmentNavigationManager navigationManager;

    /**
     * Non-null means the query-text Rx chain already exists for the current view, so
     * setupSearchMenuItem must not build a second one.
     */
    private Disposable searchDisposable;

    /**
     * Assigned in onPresenterReady; the view callbacks below call it without null checks.
     */
    IRoomListPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called and the
        // search item is never set up.
        setHasOptionsMenu(true);
        // The host is cast to MainActivity, so this fragment can only live in that activity; the
        // cached manager serves the navigation methods and is released in onDestroy.
        navigationManager = ((MainActivity) getActivity()).getNavigationManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_room_list, container, false);
        // Get the RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Parts of the empty-state layout that setRefreshing configures.
        noResultLayout = view.findViewById(R.id.no_result_layout);
        mainImage = (ImageView) view.findViewById(R.id.image);
        mainText = (TextView) view.findViewById(R.id.main_text);
        emptyItemsText = (TextView) view.findViewById(R.id.empty_items_text);
        createRoomFab = (FloatingActionButton) view.findViewById(R.id.room_list_fab);

        // The FAB click fetches the navigation manager from the activity again and replaces the
        // current screen with the create-room screen.
        final MainActivity activity = (MainActivity) getActivity();
        createRoomFab.setOnClickListener(button -> {
            activity.getNavigationManager()
                    .beginTransaction()
                    .replace(FragmentInfo.CREATE_ROOM)
                    .commit();
        });

        // Both adapters must exist before the presenter delivers rooms or any item click arrives.
        setupRecyclerView();

        // The listener is removed again in onDestroyView, so each view instance gets exactly one
        // registration.
        recyclerView.addOnScrollListener(scrollListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Chats and Channels screen", RoomListFragment.class.getSimpleName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When isCurrentFragment() returns false, the title, the burger icon and the search item
        // are all left untouched.
        if (!isCurrentFragment()) {
            return;
        }

        final ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // getSupportActionBar can return null when the activity has no action bar.
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.Message);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_burger);
        }

        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!isCurrentFragment()) {
            return;
        }

        // Runs on every menu preparation; setupSearchMenuItem itself avoids rebuilding the search
        // view when one is already attached.
        setupSearchMenuItem(menu);
    }

    @Override
    public void onDestroyView() {
        // The query subscription is disposed with the view so it stops calling into a destroyed
        // view; the search view is dropped with it, so the next menu builds both again.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        searchView = null;

        // Pairs with the addOnScrollListener call in onCreateView.
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // After this the navigation methods (showChatRoom, showRoomType, showContactRoom,
        // hideChannel) cannot navigate.
        this.navigationManager = null;
        super.onDestroy();
    }

    @Override
    public void showRooms(List<? extends RoomItem> roomItems) {
        // Replaces the whole list; paging observation restarts only when the batch is non-empty.
        roomListAdapter.setItems(roomItems);
        refreshScrollHandler(roomItems);
    }

    @Override
    public void appendRooms(List<? extends RoomItem> roomItems) {
        // Adds one page to the end; an empty page does not restart paging observation.
        roomListAdapter.appendItems(roomItems);
        refreshScrollHandler(roomItems);
    }

    @Override
    public void updateRooms(List<? extends RoomItem> roomItems) {
        // Ignored once search is off, so late search data never reaches the hidden adapter; this
        // call replaces the search items, while showSearchResults appends to them.
        if (!presenter.isSearchActive())
            return;

        searchRoomListAdapter.setItems(roomItems);
    }

    @Override
    public void showSearchResults(final List<? extends RoomItem> result) {
        if (!presenter.isSearchActive())
            return;

        searchRoomListAdapter.appendItems(result);
    }

    @Override
    public void showLoading(final boolean show) {
        // The progress row goes to whichever adapter is currently attached.
        if (presenter.isSearchActive()) {
            searchRoomListAdapter.setShowProgress(show);
        } else {
            roomListAdapter.setShowProgress(show);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The empty-state views belong to the fragment view, so nothing is changed while the
        // fragment is detached.
        if (!isAdded())
            return;

        // true shows the empty-state layout and false hides it. With search active, the image and
        // hint are GONE and the text reads No_result. Without search, the welcome image, title and
        // hint all show.
        if (refreshing) {
            final boolean isSearchActive = presenter.isSearchActive();
            mainImage.setVisibility(isSearchActive ? View.GONE : View.VISIBLE);
            mainText.setText(isSearchActive ? R.string.No_result : R.string.empty_chat_welcome_title);
            emptyItemsText.setVisibility(isSearchActive ? View.GONE : View.VISIBLE);
            noResultLayout.setVisibility(View.VISIBLE);
        } else {
            noResultLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        // Error dialogs are shown only while the fragment is visible.
        if (!isVisible())
            return;

        ElvavoDialogFactory.getInstance()
                .buildFromTexts(getContext(),
                        getResources().getString(R.string.error_generic),
                        message)
                .show();
    }

    @Override
    public void showError(ElvavoError error) {
        if (!isVisible())
            return;

        // A missing network gets its own dialog; any other error shows a request-error dialog
        // built from the error's code.
        if (error == ElvavoError.NETWORK_NOT_AVAILABLE) {
            ElvavoDialogFactory.getInstance()
                    .createDefaultNoNetworkDialog(getActivity())
                    .show();
        } else {
            ElvavoDialogFactory.getInstance()
                    .createRequestErrorDialog(getContext(),
                            error.getCode())
                    .show();
        }
    }

    @Override
    public void showChatRoomWith(ChatRoomItem item, ElvavoChatRoom chatRoom) {
        // Menu ids are 1 info, 3 clear history and 2 delete. SYSTEM_TEAM rooms get no info entry,
        // so their menu holds only ids 3 and 2. Group chats label id 2 as delete-and-exit.
        final ElvavoChatType chatType = item.chatType;
        final boolean isGroup = (chatType == ElvavoChatType.GROUP);
        final List<ItemAdapter.Item> menuItems = new ArrayList<>();

        if (ElvavoChatType.SYSTEM_TEAM != chatType) {
            menuItems.add(new BottomSheetMenu.ItemImpl(1, getString(R.string.ss_info), R.drawable.chats_info));
        }
        menuItems.add(new BottomSheetMenu.ItemImpl(3, getString(R.string.clear_chat_history), R.drawable.chats_broom));
        menuItems.add(new BottomSheetMenu.ItemImpl(2, isGroup ? getString(R.string.delete_and_exit) : getString(R.string.DELETE), R.drawable.chats_deleteexit));

        BottomSheetMenu.showMenu(getActivity(), menuItems, new ItemAdapter.ItemListener<ItemAdapter.Item>() {
            @Override
            public void onItemSelected(final ItemAdapter.Item selectedItem) {
                // Every entry above is an ItemImpl, so the cast holds; the id, not the list
                // position, is what tells openChatRoomAt which action was picked.
                final BottomSheetMenu.ItemImpl menuItem = (BottomSheetMenu.ItemImpl) selectedItem;
                presenter.openChatRoomAt(item, chatRoom, menuItem.getId());
            }
        }, null);
    }

    @Override
    public void showChannel(ChannelRoomItem item) {
        // The channel menu always has id 1 for info and id 2 for delete when owned or leave when
        // not, so openChannelAt receives 2 in both cases.
        final boolean isChannelOwner = item.owned;

        final List<ItemAdapter.Item> menuItems = new ArrayList<>();
        menuItems.add(new BottomSheetMenu.ItemImpl(1, getString(R.string.ss_info), R.drawable.chats_info));
        menuItems.add(new BottomSheetMenu.ItemImpl(2, isChannelOwner ? getString(R.string.channel_delete) : getString(R.string.leave_channel), R.drawable.chats_deleteexit));

        BottomSheetMenu.showMenu(getActivity(), menuItems, new ItemAdapter.ItemListener<ItemAdapter.Item>() {
            @Override
            public void onItemSelected(ItemAdapter.Item selectedItem) {
                BottomSheetMenu.ItemImpl menuItem = (BottomSheetMenu.ItemImpl) selectedItem;
                presenter.openChannelAt(item, menuItem.getId());
            }
        }, null);
    }

    @Override
    public void showChatRoom(final ElvavoChatRoom room) {
        // Opens chat room info tagged with the room id; the processor hands the room to the new
        // ChatRoomInfoFragment once it has been created.
        navigationManager.beginTransaction()
                .replace(FragmentInfo.CHAT_ROOM_INFO)
                .setTag(room.getRoomId())
                .setFragmentProcessor((fragment, info) -> {
                    ((ChatRoomInfoFragment) fragment).bindChatRoom(room);
                })
                .commit();
    }

    @Override
    public void showRoomType(long userId, String[] excludeExtensions, String contactName) {
        // Pushes user info tagged with the user id as a string, using the ADD back-stack strategy;
        // the processor passes contact type, id, excluded extensions and name.
        navigationManager.beginTransaction()
                .replace(FragmentInfo.USER_INFO)
                .setTag(String.valueOf(userId))
                .setFragmentProcessor((fragment, info) -> {
                    UserInfoFragment userInfoFragment = (UserInfoFragment) fragment;
                    userInfoFragment.setContactType(UserContactType.ELVAVO_NATIVE);
                    userInfoFragment.setContactById(userId, excludeExtensions);
                    userInfoFragment.setDisplayName(contactName);
                })
                .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                .commit();
    }

    @Override
    public void showContactRoom(ChatRoomItem item, UserContactType userContactType, String contactName) {
        // Opens unknown-user info tagged with the item title; the JID is derived from the title by
        // applying stripParenthetical twice.
        navigationManager.beginTransaction()
                .replace(FragmentInfo.UNKNOWN_USER_INFO)
                .setTag(item.title)
                .setFragmentProcessor((fragment, info) -> {
                    UnknownUserInfoFragment unknownUserInfoFragment = (UnknownUserInfoFragment) fragment;
                    unknownUserInfoFragment.setDisplayName(item.roomId);
                    unknownUserInfoFragment.setContactType(userContactType);
                    unknownUserInfoFragment.setJid(StringUtil.stripParenthetical(StringUtil.stripParenthetical(item.title)));
                    unknownUserInfoFragment.setDisplayName(contactName);
                })
                .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                .commit();
    }

    @Override
    public void hideChannel(ChannelRoomItem item) {
        // The item title serves as the channel id, both as the transaction tag and as the
        // CHANNEL_ID argument of the channel settings screen.
        final String channelId = item.title;
        navigationManager.beginTransaction()
                .replace(FragmentInfo.CHANNEL_SETTINGS)
                .setTag(channelId)
                .setFragmentProcessor((fragment, info) -> {
                    final Bundle bundle = new Bundle();
                    bundle.putString("CHANNEL_ID", channelId);
                    fragment.setArguments(bundle);
                })
                .commit();
    }

    @Override
    public void showRoom(RoomItem item) {
        final MainActivity activity = (MainActivity) getActivity();
        // Channels open through ChannelNavigationHelper by title; every other chat type opens by
        // JID (the title), room id and chat type.
        if (item.chatType == ElvavoChatType.CHANNEL) {
            ChannelNavigationHelper.openChannelChatRoom(activity, item.title);
        } else {
            activity.openChatRoomByJid(item.title, item.roomId, item.chatType);
        }
    }

    @Override
    public void hideChatRoom(ElvavoChatRoom room) {
        // Delegates to the shared clear-room confirmation dialog.
        ChatRoomUtil.showClearRoomDialog(getActivity(), room);
    }

    @Override
    public void updateChatRoom(ElvavoChatRoom room) {
        // Group rooms get the leave-group dialog; other rooms get a cancelable delete
        // confirmation. In both, confirming calls presenter.openChatRoom(room), and cancel only
        // dismisses.
        if (room.getRoomType() == IM800Room.RoomType.GROUP) {
            ElvavoDialogFactory.getInstance()
                    .createLeaveGroupDialog(getContext(),
                            (dialog, which) -> presenter.openChatRoom(room))
                    .show();
        } else {
            ElvavoDialogFactory.getInstance()
                    .newBuilder(getContext())
                    .setTitle(R.string.POPUP_WISPI)
                    .setMessage(R.string.DELETE_CHAT_MESSAGE)
                    .setCancelable(true)
                    .setNegativeButton(R.string.CANCEL, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.ALERT_POPUP_OK, (dialog, which) -> presenter.openChatRoom(room))
                    .create()
                    .show();
        }
    }

    @Override
    public void updateChannel(ChannelRoomItem item) {
        // Offline, only the no-network dialog appears, and no confirmation is offered.
        boolean isNetworkConnected = ElvavoNetworkUtil.isNetworkConnected();

        if (!isNetworkConnected) {
            ElvavoDialogFactory.getInstance()
                    .createDefaultNoNetworkDialog(getActivity())
                    .show();
            return;
        }

        // Owners confirm a delete warning that calls presenter.openChannel; non-owners confirm a
        // leave message that calls presenter.showChannelOptions.
        if (item.owned) {
            ElvavoDialogFactory.getInstance()
                    .buildWithOkCancel(
                            getActivity(),
                            getString(R.string.POPUP_WISPI),
                            getString(R.string.channel_delete_warning),
                            (dialog, which) -> presenter.openChannel(item),
                            null)
                    .setCancelable(true)
                    .show();
        } else {
            ElvavoDialogFactory.getInstance()
                    .buildWithOkCancel(
                            getActivity(),
                            getString(R.string.POPUP_WISPI),
                            getString(R.string.leave_channel_dialog_message),
                            (dialog, which) -> presenter.showChannelOptions(item),
                            null)
                    .setCancelable(true)
                    .show();
        }
    }

    @Override
    public List<? extends RoomItem> getRoomItems() {
        // Returns the items of whichever adapter the RecyclerView is currently showing.
        return presenter.isSearchActive() ?
                searchRoomListAdapter.getItems() :
                roomListAdapter.getItems();
    }

    @Override
    public void setSearchActive(final boolean isSearching) {
        // The swap runs only while presenter.isSearchActive() still differs from isSearching, so a
        // repeated call with the same value does nothing.
        if (!isAdded() || presenter.isSearchActive() == isSearching)
            return;

        // Turns paging off and hides the bottom navigation for as long as search lasts.
        pageScrollHandler.setEnabled(!isSearching);

        ((MainActivity) getActivity()).setBottomNavigationVisible(!isSearching);

        if (isSearching) {
            // With an empty query the search list starts as a copy of the current rooms rather
            // than blank; with a query the presenter fills it instead.
            if (TextUtils.isEmpty(presenter.getSearchQuery())) {
                searchRoomListAdapter.setItems(roomListAdapter.getItems());
            }
            createRoomFab.setVisibility(View.INVISIBLE);
            recyclerView.setAdapter(searchRoomListAdapter);
        } else {
            // Leaving search clears the results and the empty-state layout, brings back the FAB
            // and reattaches the main adapter.
            searchRoomListAdapter.clear();
            noResultLayout.setVisibility(View.GONE);
            createRoomFab.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(roomListAdapter);
        }
    }

    @Override
    public boolean isSearchActive() {
        // The presenter can still be null before onPresenterReady, so this returns false instead of
        // failing. The other presenter calls in this class have no such guard.
        return presenter != null && presenter.isSearchActive();
    }

    @Override
    public void setSearchQuery(String searchQuery) {
        // The query is stored in the presenter, which the Rx filter reads back to detect changes.
        presenter.setSearchQuery(searchQuery);
    }

    @Override
    public String getSearchQuery() {
        return presenter.getSearchQuery();
    }

    @Override
    protected PresenterFactory<IRoomListPresenter> createPresenterFactory() {
        // Each new presenter gets a fresh RoomListModel.
        return () -> new RoomListPresenter(new RoomListModel());
    }

    @Override
    protected void onPresenterReady(IRoomListPresenter presenter) {
        this.presenter = presenter;
        // The handler needs recyclerView, so this relies on onCreateView having run; it pages the
        // main list through the presenter.
        pageScrollHandler = new OnPageScrollHandler(recyclerView, this.presenter);
        pageScrollHandler.setEnabled(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is looked up in the adapter currently shown, so the same index maps to
        // different rooms in search mode.
        presenter.onRoomItemClick(presenter.isSearchActive() ?
                searchRoomListAdapter.getRoomItem(position) :
                roomListAdapter.getRoomItem(position));
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        presenter.showRoomOptions(presenter.isSearchActive() ?
                searchRoomListAdapter.getRoomItem(position) :
                roomListAdapter.getRoomItem(position));

        // Reports the long press as handled.
        return true;
    }

    /**
     * After the hide animation the FAB is set INVISIBLE explicitly, so the scroll listener sees it
     * as not VISIBLE and can show it again.
     */
    final FloatingActionButton.OnVisibilityChangedListener fabVisibilityListener = new FloatingActionButton.OnVisibilityChangedListener() {
        @Override
        public void onHidden(FloatingActionButton fab) {
            fab.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Shows or hides the FAB by scroll direction while the main list is displayed.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // During search the FAB stays invisible, so scroll events are ignored.
            if (presenter.isSearchActive())
                return;

            // Example: dy=12 with the FAB visible hides it; dy=-5 or 0 with it invisible resets
            // its translation and shows it; anything else changes nothing.
            if (dy > 0 && createRoomFab.getVisibility() == View.VISIBLE) { // scroll down
                createRoomFab.hide(fabVisibilityListener);
            } else if (createRoomFab.getVisibility() != View.VISIBLE && (dy < 0 || dy == 0)) { // scroll up or idle
                // Translation is reset before showing so the FAB reappears at its resting place.
                createRoomFab.setTranslationY(0f);
                createRoomFab.show();
            }
        }
    };

    private void setupRecyclerView() {
        final Context context = getContext();

        // Both adapters share this layout manager and animator, since only one is attached at a
        // time.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Create adapter
        roomListAdapter = new RoomListAdapter(context);
        roomListAdapter.setOnItemClickListener((AbsRecyclerViewAdapter.OnItemClickListener) this);
        roomListAdapter.setOnItemLongClickListener((AbsRecyclerViewAdapter.OnItemLongClickListener) this);

        searchRoomListAdapter = new SearchRoomListAdapter(context);
        searchRoomListAdapter.setOnItemClickListener((AbsRecyclerViewAdapter.OnItemClickListener) this);
        searchRoomListAdapter.setOnItemLongClickListener((AbsRecyclerViewAdapter.OnItemLongClickListener) this);

        // The main list is displayed first; setSearchActive swaps adapters from here on.
        recyclerView.setAdapter(roomListAdapter);
    }

    private void setupSearchMenuItem(Menu menu) {
        final MenuItem searchItem = menu.findItem(R.id.search);
        MenuItemCompat.setShowAsAction(searchItem, 10);

        // Expanding the search item turns search on in the presenter; collapsing calls
        // onFragmentReady and then turns search off. Both return true so the expand or collapse
        // goes ahead.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (searchView != null)
                    searchView.onActionViewExpanded();
                presenter.setSearchActive(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (searchView != null)
                    searchView.onActionViewCollapsed();
                onFragmentReady();
                presenter.setSearchActive(false);
                return true;
            }
        });

        // The search view and its subscription are built once per view and reused. When the menu
        // is prepared again, the expanded state and the query are restored from the presenter.
        if (searchItem.getActionView() == null) {
            // A search view kept from an earlier preparation is reused; only a newly inflated one
            // gets its Rx subscription.
            if (searchView == null) {
                searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.search_view, null, false);
                // Lifts the default width cap so the search field can span the toolbar.
                searchView.setMaxWidth(Integer.MAX_VALUE);

                if (searchDisposable == null) {
                    // Text changes are debounced by 300 ms, moved to the main thread and stripped
                    // of non-breaking spaces. The filter passes only changed queries while search
                    // is on. Example: stored "ab" and new "" passes, since 2 > 0, which clears the
                    // search; stored "" and new "" is dropped as unchanged; "abc" passes.
                    searchDisposable = RxSearchView.queryTextChangeEvents(searchView)
                            .debounce(300, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(event -> StringUtil.trimNonBreakingSpaces(event.queryText().toString()))
                            .filter((Predicate<String>) query -> presenter.isSearchActive() &&
                                    !query.equals(presenter.getSearchQuery()) && /* query is different */
                                    (!TextUtils.isEmpty(query) ||
                                            presenter.getSearchQuery().length() > query.length())) /* query is not empty or we had/have text */
                            .subscribe(query -> {
                                // An empty query restores the full room list into the search
                                // adapter and hides the empty-state layout before the query
                                // reaches the presenter.
                                if (TextUtils.isEmpty(query)) {
                                    searchRoomListAdapter.setItems(roomListAdapter.getItems());
                                    setRefreshing(false);
                                }
                                setSearchQuery(query);
                            });
                }
            }

            MenuItemCompat.setActionView(searchItem, searchView);

            // Syncs the item with the presenter: in search mode it expands and restores the stored
            // query without submitting it; otherwise an expanded item is collapsed.
            if (presenter.isSearchActive()
                    && !searchItem.isActionViewExpanded()) {
                searchItem.expandActionView();
                searchView.setQuery(presenter.getSearchQuery(), false);
            } else if (searchItem.isActionViewExpanded()) {
                searchItem.collapseActionView();
            }
        }

        // Set input length
        final EditText searchTextView = (EditText) this.searchView.findViewById(R.id.search_src_text);
        // The inner text field may not be found by this id, so the 100-character limit is applied
        // only when it exists.
        if (searchTextView != null) {
            searchTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        }
    }

    private void refreshScrollHandler(List<? extends RoomItem> items) {
        // Start page scrolling only if there are usable items
        if (!items.isEmpty() && pageScrollHandler != null) {
            pageScrollHandler.startObserving();
        }
    }
}
