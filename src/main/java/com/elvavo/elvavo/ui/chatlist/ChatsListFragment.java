/*
 * Shows the user's chat rooms in a paged RecyclerView, with text search, a long-press action menu,
 * and navigation to a room or to contact or room info. Every load goes through the shared
 * LoadObjectsPublisher. The fragment registers for CHAT_ROOM in onViewCreated and unregisters in
 * onDestroyView. Results come back through the LoadEventListener callbacks, which replace or
 * append adapter items, restart scroll observation and switch the empty views. Room-list events
 * from the RxEventBus, room deletions and reloadChats() all request an UPDATE load. Search mode
 * turns off scroll paging and sends a SEARCH load with a title-or-preview filter. Leaving search
 * reloads the full list from an INITIAL load.
 */
package com.elvavo.elvavo.ui.chatlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Predicate;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.RoomChatListEvent;
import com.elvavo.elvavo.events.room.RoomLeftEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.ChatRoomInfoFragment;
import com.elvavo.elvavo.im.ui.bottomsheet.BottomSheetMenu;
import com.elvavo.elvavo.im.ui.bottomsheet.ItemAdapter;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.LoadParameters;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import com.elvavo.chat.ElvavoChatRoom$Callback;

public class ChatsListFragment extends ChatOrChannelListFragment implements LoadEventListener<ChatRoomItem>, OnPageScrollHandler.OnPageScrollListener,
        AbsRecyclerViewAdapter.OnItemClickListener, AbsRecyclerViewAdapter.OnItemLongClickListener {

    private static final String TAG = ChatsListFragment.class.getSimpleName();

    private ChatListAdapter adapter;
    private LoadObjectsPublisher loadPublisher;
    private OnPageScrollHandler scrollHandler;
    /**
     * Held so onDestroyView can dispose the RoomChatListEvent subscription made in onViewCreated.
     */
    private Disposable roomEventSubscription;

    @BindView(R.id.chat_list)
    protected RecyclerView mChatList;
    @BindView(R.id.no_chats_dialog)
    protected View mNoResultsLayout;
    @BindView(R.id.search_result_empty)
    protected TextView mSearchResultEmpty;

    /**
     * Last query handled by onSearchQuery. It starts empty, so an empty query before any search
     * sends no load. setSearchMode(false) resets it.
     */
    private String searchQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.chat_list_fragment, container, false);
        // Must run before mChatList is used below, because it fills the @BindView fields.
        ButterKnife.bind(this, layout);

        adapter = new ChatListAdapter(getContext());
        adapter.setOnItemClickListener((AbsRecyclerViewAdapter.OnItemClickListener) this);
        adapter.setOnItemLongClickListener((AbsRecyclerViewAdapter.OnItemLongClickListener) this);
        adapter.setPagingEnabled(true);

        mChatList.setLayoutManager(new LinearLayoutManager(getContext()));
        mChatList.setAdapter(adapter);

        // The scroll handler calls onNextPage() when the list scrolls near its end; it is switched
        // off during search.
        scrollHandler = new OnPageScrollHandler(mChatList, this);
        scrollHandler.setEnabled(true);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration here is paired with unregister in onDestroyView, so each view creation adds
        // exactly one registration.
        loadPublisher = LoadObjectsPublisher.getInstance();
        loadPublisher.register(this, LoadObjectType.CHAT_ROOM);
        loadPublisher.load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.INITIAL)
                .setObjectType(LoadObjectType.CHAT_ROOM)
                .build());

        // Subscribes after loadPublisher is set, because each event ends in reloadChats(), which
        // loads through it.
        subscribeRoomEvents();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null if onViewCreated never ran for this view.
        if (roomEventSubscription != null){
            roomEventSubscription.dispose();
        }
        loadPublisher.unregister(this, LoadObjectType.CHAT_ROOM);
    }

    @Override
    public void onNextPage() {
        loadPublisher.load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.MORE)
                .setObjectType(LoadObjectType.CHAT_ROOM)
                .build());

        adapter.setLoading(true);
    }

    @Override
    public void onSearchQuery(final String query) {
        // TextUtils.equals also accepts null, so a repeated identical query (e.g. "ab" delivered
        // twice) sends only one search.
        if (!TextUtils.equals(query, searchQuery)) {
            adapter.setSearchMode(isSearchActive(), query);
            searchQuery = query;

            adapter.setLoading(true);

            loadPublisher.load(new LoadParameters.Builder()
                    .setListener(this)
                    .setActionType(ActionLoadType.SEARCH)
                    .setObjectType(LoadObjectType.CHAT_ROOM)
                    .setFilter(new Predicate<ChatRoomItem>() {
                        @Override
                        public boolean apply(ChatRoomItem chatRoomItem) {
                            if (chatRoomItem != null) {
                                String title = chatRoomItem.getTitle();
                                if (!TextUtils.isEmpty(title) && StringUtil.containsIgnoreCase(title, query)) {
                                    return true;
                                }

                                String lastMessage = chatRoomItem.preview;
                                if (!TextUtils.isEmpty(lastMessage) && StringUtil.containsIgnoreCase(lastMessage, query)) {
                                    return true;
                                }
                            }

                            return false;
                        }
                    })
                    .build());
        }
    }

    @Override
    public void setSearchMode(final boolean mode) {
        // adapter and scrollHandler are both created in onCreateView, so this check also covers
        // scrollHandler before the view exists.
        if (adapter != null) {
            // Scroll paging stops while searching and resumes when search ends.
            scrollHandler.setEnabled(!mode);

            adapter.setSearchMode(mode, searchQuery);

            // Ending search clears the query and reloads from the first page, so the unfiltered
            // list replaces the search results.
            if (!mode) {
                searchQuery = "";
                loadPublisher.load(new LoadParameters.Builder()
                        .setListener(this)
                        .setActionType(ActionLoadType.INITIAL)
                        .setObjectType(LoadObjectType.CHAT_ROOM)
                        .build());
            }
        }
    }

    @Override
    public void onLoadFailed(final List<ChatRoomItem> objects) {
        Log.debug(TAG, "onObjectsLoaded: " + objects.size());

        adapter.setItems(objects);
        if (!objects.isEmpty()) {
            scrollHandler.startObserving();
        }

        updateEmptyView();
    }

    @Override
    public void onSearchLoaded(final List<ChatRoomItem> objects) {
        Log.debug(TAG, "onObjectsSearch: " + objects.size());

        if (isVisible()) {
            adapter.setItems(objects);
            updateEmptyView();
        }
    }

    @Override
    public void onLoadStarted(final List<ChatRoomItem> objects) {
        if (isVisible() && !isSearchActive()) {
            Log.debug(TAG, "onObjectsUpdate: " + objects.size());

            adapter.setItems(objects);
            if (!objects.isEmpty()){
                scrollHandler.startObserving();
            }

            updateEmptyView();
        }
    }

    @Override
    public void onLoadFinished(final List<ChatRoomItem> objects) {
        if (isVisible() && !isSearchActive()) {
            Log.debug(TAG, "onObjectsLoadedMore: " + objects.size());

            if (!objects.isEmpty()) {
                adapter.addItems(objects);
                scrollHandler.startObserving();
            }

            updateEmptyView();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        openChatRoom(adapter.getItem(position));
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        if (!isSearchActive()) {
            // Keeps the parent from taking over the touch stream while the menu opens.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            showItemMenu(adapter.getItem(position));
            return true;
        } else {
            // During search a long press is not consumed, so no menu appears.
            return false;
        }
    }

    @Override
    protected boolean isListEmpty() {
        RecyclerView.Adapter adapter = mChatList == null ? null : mChatList.getAdapter();
        return adapter == null || adapter.getItemCount() == 0;
    }

    private void updateEmptyView() {
        // Every result callback ends here, which clears the loading state set by onNextPage or
        // onSearchQuery.
        adapter.setLoading(false);

        boolean isEmpty = adapter.getItemCount() <= 0;
        int emptyViewVisibility = isEmpty ? View.VISIBLE : View.GONE;
        // Only one empty view is ever shown. A search with zero results shows mSearchResultEmpty
        // and hides mNoResultsLayout. An empty list outside search does the reverse.
        if (isSearchActive()) {
            mNoResultsLayout.setVisibility(View.GONE);
            mSearchResultEmpty.setVisibility(emptyViewVisibility);
        } else {
            mSearchResultEmpty.setVisibility(View.GONE);
            mNoResultsLayout.setVisibility(emptyViewVisibility);
        }
    }

    private void openChatRoom(ChatRoomItem chatRoomItem) {
        MainActivity main = (MainActivity) getActivity();
        main.openRoomFragment(chatRoomItem.roomId, chatRoomItem.roomId, chatRoomItem.chatType, chatRoomItem.getTitle(), null);
    }

    private void showItemMenu(final ChatRoomItem roomItem) {
        // The menu actions need a live room object. If none exists for the id, the long press
        // shows nothing.
        final ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomItem.roomId);
        if (room == null) {
            return;
        }

        ElvavoChatType type = roomItem.chatType;
        final boolean isGroup = type == ElvavoChatType.GROUP;

        List<ItemAdapter.Item> items = new ArrayList<>();

        // SYSTEM_TEAM rooms get no Info entry, so their menu holds only clear history and delete.
        if (ElvavoChatType.SYSTEM_TEAM != type) {
            items.add(new BottomSheetMenu.ItemImpl(Action.INFO, getString(R.string.ss_info), R.drawable.chats_info));
        }

        items.add(new BottomSheetMenu.ItemImpl(Action.CHAT_HISTORY, getString(R.string.clear_chat_history), R.drawable.chats_broom));
        // Only GROUP rooms get the delete-and-exit label.
        items.add(new BottomSheetMenu.ItemImpl(Action.DELETE, isGroup ? getString(R.string.delete_and_exit) : getString(R.string.DELETE), R.drawable.chats_deleteexit));

        BottomSheetMenu.showMenu(getActivity(), items, new ItemAdapter.ItemListener<ItemAdapter.Item>() {
            @Override
            public void onItemSelected(ItemAdapter.Item item) {
                switch (((BottomSheetMenu.ItemImpl) item).getId()) {
                    case Action.DELETE:

                        // Groups confirm through the leave-group dialog and then call deleteRoom,
                        // which leaves through the connection. Other rooms go through
                        // confirmDeleteRoom, which deletes by room id.
                        if (isGroup) {
                            ElvavoDialogFactory.getInstance().createLeaveGroupDialog(getContext(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteRoom(room);
                                        }
                                    }).show();
                        } else {
                            confirmDeleteRoom(room);
                        }
                        break;
                    case Action.CHAT_HISTORY:
                        ChatRoomUtil.showClearRoomDialog(getContext(), room);
                        break;

                    case Action.INFO:
                        // The Handler posts to the looper of the thread that creates it, and runs
                        // the action 200 ms after the menu choice.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isGroup) {
                                    // Archived groups open no info screen.
                                    if (!roomItem.archived) {
                                        showChatRoomInfo((MainActivity) getActivity(), room);
                                    }
                                } else {
                                    openContactInfo(roomItem);
                                }
                            }
                        }, 200);
                        break;
                    default:
                        break;
                }
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private void openContactInfo(final ChatRoomItem item) {
        // Contact lookups run on the service executor; navigation goes back to the main thread.
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The room id with its email domain stripped is used as the phone number for the
                // native contact lookup.
                String inputId = StringUtil.stripEmailDomain(item.roomId);
                final String rawPhoneNumber = inputId;

                // A native contact matched by phone number wins; otherwise the user is ELVAVO if a
                // Elvavo user exists for the id, else ELVAVO_UNKNOWN.
                final DBNativeContact contact = ManagedObjectFactory$NativeContact.findByPhone(rawPhoneNumber);

                // type stays null when a native contact is found, because only the unknown-user
                // branch reads it.
                final UserContactType type = contact != null ? null
                        : (ManagedObjectFactory$ElvavoUser.findByJid(item.roomId) != null ?
                        UserContactType.ELVAVO : UserContactType.ELVAVO_UNKNOWN);

                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity main = (MainActivity) getActivity();
                        // The fragment may have detached while the lookup ran, so navigation is
                        // skipped then.
                        if (main == null || !isAdded()) {
                            return;
                        }
                        if (contact != null) {
                            showUserInfo(main, contact, rawPhoneNumber);
                        } else {
                            showUnknownUserInfo(main, item.getTitle(), item.roomId, type, rawPhoneNumber);
                        }
                    }
                });
            }
        });
    }

    private void showChatRoomInfo(MainActivity main, final ElvavoChatRoom room) {
        // Tags the info screen with the room id. The processor hands over the room once the
        // fragment is in place.
        main.getNavigationManager().beginTransaction().replace(FragmentInfo.CHAT_ROOM_INFO)
                .setTag(room.getRoomId())
                .setFragmentProcessor(new FragmentNavigationManager.FragmentProcessor() {
                    @Override
                    public void onFragmentChanged(Fragment fragment, FragmentInfo info) {
                        ((ChatRoomInfoFragment) fragment).bindChatRoom(room);
                    }
                })
                .commit();
    }

    private void showUserInfo(MainActivity main, final DBNativeContact contact, final String rawPhoneNumber) {
        // Tagged with the native contact id and added to the back stack, so back returns to this
        // list.
        main.getNavigationManager().beginTransaction().replace(FragmentInfo.USER_INFO)
                .setTag(String.valueOf(contact.getContactId()))
                .setFragmentProcessor(new FragmentNavigationManager.FragmentProcessor() {
                    @Override
                    public void onFragmentChanged(Fragment fragment, FragmentInfo info) {
                        UserInfoFragment userInfo = (UserInfoFragment) fragment;
                        userInfo.setContactType(UserContactType.ELVAVO_NATIVE);
                        userInfo.setContact(contact, rawPhoneNumber);
                    }
                })
                .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                .commit();
    }

    private void showUnknownUserInfo(final MainActivity main, final String displayName, final String contactId, final UserContactType type, final String rawNumber) {
        main.getNavigationManager().beginTransaction().replace(FragmentInfo.UNKNOWN_USER_INFO)
                .setTag(contactId)
                .setFragmentProcessor(new FragmentNavigationManager.FragmentProcessor() {
                    @Override
                    public void onFragmentChanged(Fragment fragment, FragmentInfo info) {
                        UnknownUserInfoFragment unknownUser = (UnknownUserInfoFragment) fragment;

                        unknownUser.setDisplayName(displayName);
                        unknownUser.setContactType(type);
                        // Strips the domain the same way openContactInfo does, so the user id
                        // matches rawPhoneNumber.
                        unknownUser.setUserId(StringUtil.stripEmailDomain(contactId));
                    }
                })
                .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                .commit();
    }

    /**
     * Needs a live connection; without one only a generic error (null description) is shown. The
     * cast means only ElvavoMUC rooms can be passed.
     */
    public void deleteRoom(final ElvavoChatRoom room) {

        // A missing or disconnected connection stops the leave before any request is sent.
        IElvavoConnect mElvavoConnect =  ApplicationClass.getInstance().getElvavoConnect();

        if (mElvavoConnect == null || !mElvavoConnect.isConnected()) {
            Log.error(TAG, "realDeleteRoom failed, no IElvavoConnect!");
            showError(null);
        } else {
            ((ElvavoMUC) room).leaveRoom(new ElvavoChatRoom$Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(ElvavoError elvavoError, String errorDesc) {
                    Log.error(TAG, "delete chatroom failed, room name " + room.getDisplayName() + " error message : " + errorDesc);
                    showError(errorDesc);
                }
            });

            // The left-room event and the UPDATE reload are sent right after the leave is
            // requested, without waiting for onSuccess. A later error only shows a dialog.
            RxEventBus.getInstance().post(new RoomLeftEvent(room.getRoomId()));

            loadPublisher.load(new LoadParameters.Builder()
                    .setListener(this)
                    .setActionType(ActionLoadType.UPDATE)
                    .setObjectType(LoadObjectType.CHAT_ROOM)
                    .build());
        }
    }

    /**
     * Deletes by room id without checking the connection. The leave-group path in deleteRoom does
     * check it.
     */
    public void confirmDeleteRoom(final ElvavoChatRoom room) {
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(getContext());
        builder.setTitle(R.string.POPUP_WISPI);
        builder.setMessage(R.string.DELETE_CHAT_MESSAGE);
        builder.setCancelable(true);

        builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.ALERT_POPUP_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String roomJid = room.getRoomId();

                // The id is read once and reused for the delete, the event and, through the
                // reload, the list refresh.
                ElvavoChatRoom.deleteRoom(roomJid);

                RxEventBus.getInstance().post(new RoomLeftEvent(roomJid));

                loadPublisher.load(new LoadParameters.Builder()
                        .setListener(ChatsListFragment.this)
                        .setActionType(ActionLoadType.UPDATE)
                        .setObjectType(LoadObjectType.CHAT_ROOM)
                        .build());
            }
        });

        builder.create().show();
    }

    private void subscribeRoomEvents() {
        // Every RoomChatListEvent on the bus triggers one UPDATE load through reloadChats().
        // hide() hides the identity of the bus source from this subscriber.
        roomEventSubscription = RxEventBus.getInstance().ofType(RoomChatListEvent.class)
                .hide()
                .subscribe(new Consumer<RoomChatListEvent>() {
                    @Override
                    public void accept(RoomChatListEvent coreEvents) throws Exception {
                        onChatListEvent(coreEvents);
                    }
                });
    }

    private void onChatListEvent(RoomChatListEvent chatListEvent) throws Exception {
        reloadChats();
    }

    @Override
    public void reloadChats() {
        // Null until onViewCreated, so reloads asked for earlier are dropped.
        if (loadPublisher != null) {
            loadPublisher.load(new LoadParameters.Builder()
                    .setListener(this)
                    .setActionType(ActionLoadType.UPDATE)
                    .setObjectType(LoadObjectType.CHAT_ROOM)
                    .build());
        }
    }

    /**
     * Shows an error dialog with the given message.
     */
    private void showError(String desc){
        // Skips the dialog if the fragment is detached, e.g. when a leave error arrives after
        // leaving the screen.
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            // desc may be null, as on the no-connection path of deleteRoom, with the generic error
            // as the title.
            AlertDialog.Builder  builder = ElvavoDialogFactory.getInstance().buildFromTexts(activity, getResources().getString(R.string.error_generic),  desc);
            builder.show();
        }
    }

    /**
     * Ids given to menu items and matched in the onItemSelected switch. They must stay distinct.
     */
    private static class Action {
        public static final int DELETE = 2;
        public static final int INFO = 1;
        public static final int CHAT_HISTORY = 3;
    }
}
