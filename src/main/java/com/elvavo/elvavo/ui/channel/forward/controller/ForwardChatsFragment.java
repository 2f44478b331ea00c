/*
 * Shows the chat rooms the user can forward into, loaded through the shared LoadObjectsPublisher.
 * The fragment registers for CHAT_ROOM events in onViewCreated and unregisters in onDestroyView,
 * and each load request passes the fragment itself as listener along with a filter predicate.
 * onLoadStarted and onLoadFailed replace the adapter's items, while onLoadFinished appends a page,
 * which the onNextPage scroll callback requests while search is closed. A search swaps in a filter
 * that also matches the title or subtitle, and closing search reloads the initial list. A click
 * resolves the room by id and passes it to the listener held by the base class.
 */
package com.elvavo.elvavo.ui.channel.forward.controller;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.LoadParameters;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.ui.chatlist.ChatListAdapter;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.util.List;

public class ForwardChatsFragment extends ForwardBaseContentFragment
        implements LoadEventListener<ChatRoomItem>,
        OnPageScrollHandler.OnPageScrollListener,
        AbsRecyclerViewAdapter.OnItemClickListener {

    protected RecyclerView recyclerView;
    protected View noChatsView;
    protected TextView searchEmptyView;

    private ChatListAdapter chatListAdapter;

    private OnPageScrollHandler pageScrollHandler;
    private String searchQuery;
    /**
     * Read from the "has_media_messages" argument. When true, SMS rooms are hidden by both the
     * initial filter and the search filter.
     */
    private boolean hasMediaMessages;

    public ForwardChatsFragment() {
        // Starts as an empty string rather than null, so an empty first query counts as unchanged
        // and starts no search.
        searchQuery = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // Missing arguments leave this false, so SMS rooms stay listed.
        hasMediaMessages = args != null && args.getBoolean("has_media_messages");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.forward_chat_list_fragment, container, false);
        searchEmptyView = (TextView) root.findViewById(R.id.forward_chat_search_result_empty);
        noChatsView = root.findViewById(R.id.forward_chat_no_chats_dialog);
        recyclerView = (RecyclerView) root.findViewById(R.id.forward_chat_chat_list);

        chatListAdapter = new ChatListAdapter(getContext());
        chatListAdapter.setOnItemClickListener(this);
        // Stable ids are turned on before the adapter is attached below, because RecyclerView
        // rejects this change once the adapter has observers.
        chatListAdapter.setHasStableIds(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(chatListAdapter);

        // Paging does not start here; startObserving is called only after a load returns a
        // non-empty list.
        pageScrollHandler = new OnPageScrollHandler(recyclerView, this);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lasts for the life of this view and is undone in onDestroyView. It happens
        // before the first load is issued.
        LoadObjectsPublisher.getInstance().register(this, LoadObjectType.CHAT_ROOM);
        loadInitialRooms();
        // The progress row stays visible until a load callback clears it.
        chatListAdapter.setShowProgress(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoadObjectsPublisher.getInstance().unregister(this, LoadObjectType.CHAT_ROOM);
    }

    @Override
    public void onNextPage() {
        // A MORE load uses the same non-search filter as the initial load, so rooms loaded by
        // paging follow the same rules.
        LoadObjectsPublisher.getInstance().load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.MORE)
                .setObjectType(LoadObjectType.CHAT_ROOM)
                .setFilter(createRoomFilter())
                .build());
        chatListAdapter.setShowProgress(true);
    }

    @Override
    protected void onSearchQueryChanged(final String query) {
        // Repeating the same query does nothing, so no duplicate search request is sent.
        if (TextUtils.equals(query, searchQuery)) {
            return;
        }

        chatListAdapter.setShowProgress(true);
        // The empty state gets the new query before searchQuery is overwritten.
        chatListAdapter.setEmptyState(isSearchActive(), query);

        searchQuery = query;
        LoadParameters loadParams = new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.SEARCH)
                .setObjectType(LoadObjectType.CHAT_ROOM)
                .setFilter(new Predicate<ChatRoomItem>() {
                    @Override
                    public boolean apply(ChatRoomItem o) {
                        ElvavoChatType type;

                        // Search filter. It drops nulls, system team rooms, SMS rooms when
                        // hasMediaMessages is set, and archived rooms. It keeps a room whose
                        // display name or subtitle contains the query.
                        if (o == null) return false;
                        type = o.chatType;
                        if (type == ElvavoChatType.SYSTEM_TEAM || (type == ElvavoChatType.SMS
                                && hasMediaMessages)) {
                            return false;
                        }

                        if (o.archived) return false;

                        // Matching ignores case and tries the title first, then the subtitle, and
                        // skips empty fields. Example: title "Team Alpha" with query "alpha" is
                        // kept, and so is an empty title whose subtitle contains "alpha".
                        if (!TextUtils.isEmpty(o.title)
                                && StringUtil.containsIgnoreCase((CharSequence) o.title, (CharSequence) query)) return true;
                        if (!TextUtils.isEmpty(o.subtitle)
                                && StringUtil.containsIgnoreCase((CharSequence) o.subtitle, (CharSequence) query)) return true;

                        return false;
                    }
                })
                .build();
        // Search results come back through the listener callbacks. onLoadFinished ignores them
        // while search is active, so only onLoadStarted or onLoadFailed place them in the list.
        LoadObjectsPublisher.getInstance().load(loadParams);
    }

    @Override
    protected void onSearchStateChanged(boolean searchOpen) {
        // Paging is disabled while searching.
        pageScrollHandler.setEnabled(!searchOpen);
        // The empty state keeps the last query while search stays open.
        chatListAdapter.setEmptyState(searchOpen, searchQuery);
        chatListAdapter.setShowProgress(false);

        // Reset on search closed.
        if (!searchOpen) {
            // Cleared before the reload, so reopening search and typing the same query again runs
            // a new search instead of being skipped as unchanged.
            searchQuery = "";
            loadInitialRooms();
        }
    }

    /**
     * Issues an INITIAL load with the non-search filter and forceRefresh set to false.
     */
    private void loadInitialRooms() {
        LoadObjectsPublisher.getInstance().load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.INITIAL)
                .setObjectType(LoadObjectType.CHAT_ROOM)
                .setFilter(createRoomFilter())
                .setForceRefresh(false)
                .build());
    }

    /**
     * Used for initial and paged loads. It drops nulls, archived rooms and system team rooms, and
     * drops SMS rooms when hasMediaMessages is set. Unlike the search filter it does no text
     * matching, and it reads hasMediaMessages each time it is applied.
     */
    private Predicate<ChatRoomItem> createRoomFilter() {
        return new Predicate<ChatRoomItem>() {
            @Override
            public boolean apply(ChatRoomItem input) {
                ElvavoChatType roomType;

                if (input == null) return false;

                if (input.archived) return false;

                roomType = input.chatType;
                return !(roomType == ElvavoChatType.SYSTEM_TEAM ||
                        (roomType == ElvavoChatType.SMS && hasMediaMessages));
            }
        };
    }

    /**
     * Handled like onLoadStarted, except that it runs even when the fragment is not visible. The
     * returned list replaces the adapter's items.
     */
    @Override
    public void onLoadFailed(List<ChatRoomItem> list) {
        chatListAdapter.setItems(list);
        chatListAdapter.setShowProgress(false);
        // The scroll handler is started only when there is something to scroll.
        if (!list.isEmpty()) pageScrollHandler.startObserving();
        updateEmptyState();
    }

    @Override
    public void onLoadStarted(List<ChatRoomItem> list) {
        // A load that starts while the page is hidden is dropped, so the list keeps its old items
        // until the next load.
        if (!isVisible()) return;
        chatListAdapter.setItems(list);
        chatListAdapter.setShowProgress(false);
        if (!list.isEmpty()) pageScrollHandler.startObserving();
        updateEmptyState();
    }

    @Override
    public void onLoadFinished(List<ChatRoomItem> list) {
        // Pages arriving while search is active are ignored, so search results are never extended
        // by paging.
        if (!isVisible() || isSearchActive()) return;

        chatListAdapter.setShowProgress(false);
        if (!list.isEmpty()) {
            chatListAdapter.appendItems(list);
            pageScrollHandler.startObserving();
        }
        updateEmptyState();
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position is mapped to a ChatRoomItem, whose roomId is used to look up the room. This
        // relies on setRoomSelectedListener having been called before the page takes clicks.
        ChatRoomItem item = chatListAdapter.getRoomItem(position);
        ElvavoChatRoom room = ElvavoChatRoom.getRoomById(item.roomId);

        roomSelectedListener.onRoomSelected(room);
    }

    private void updateEmptyState() {
        final boolean isChatsEmpty = chatListAdapter.getItemCount() <= 0;
        final int targetIndex = isChatsEmpty? View.VISIBLE : View.GONE;

        // At most one empty view shows at a time: the search-empty text during search and the
        // no-chats view otherwise. Both are hidden once the adapter has items.
        if (isSearchActive()) {
            noChatsView.setVisibility(View.GONE);
            searchEmptyView.setVisibility(targetIndex);
        } else {
            searchEmptyView.setVisibility(View.GONE);
            noChatsView.setVisibility(targetIndex);
        }
    }
}
