/*
 * Drives the room-list view from model results and user actions. start registers this presenter as
 * the model's data listener, requests the initial rooms and reloads with UPDATE on each
 * RoomChatListEvent from the event bus; model callbacks then replace or append the view's list. A
 * search query goes to the model, and each zipped pair of local and global results is split
 * between the room list and the search-results area. attachView must come before start, since
 * callbacks and actions use the view; destroyView releases the model and subscriptions, and
 * destroy drops the view.
 */
package com.elvavo.elvavo.ui.roomlist;

import android.text.TextUtils;

import com.m800.sdk.IM800Room;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatRoom$Callback;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.RoomChatListEvent;
import com.elvavo.elvavo.events.room.RoomLeftEvent;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.DeleteChannelTask;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.ui.roomlist.base.IRoomListModel;
import com.elvavo.elvavo.ui.roomlist.base.IRoomListPresenter;
import com.elvavo.elvavo.ui.roomlist.base.IRoomListView;
import com.elvavo.type.ElvavoError;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * The RoomList view Presenter.
 */
public class RoomListPresenter
        implements IRoomListPresenter{

    //Model + Subscriptions
    private IRoomListModel model;

    /**
     * roomSubscription lives from start to destroyView; searchSubscription is replaced on each
     * non-empty query.
     */
    private Disposable roomSubscription, searchSubscription;

    IRoomListView view;

    /**
     * Holds whether search mode is on: setSearchActive writes it and isSearchActive returns it.
     */
    private boolean refreshing;

    /**
     * Starts empty and is reset to empty when search is turned off.
     */
    private String searchText = "";

    //Constructor

    public RoomListPresenter(IRoomListModel model) {
        this.model = model;
    }

    /**
     * Sets the view for this presenter.
     */

    @Override
    public void attachView(IRoomListView view) {
        this.view = view;
    }

    /**
     * Initializes the model and requests for the initial set of rooms.
     * Also registers itself for events from the event bus.
     */
    @Override
    public void start() {
        model.setDataListener(this);
        model.loadRooms(ActionLoadType.INITIAL);
        // Every RoomChatListEvent triggers a model reload with UPDATE, which replaces the view's
        // list.
        this.roomSubscription = RxEventBus.getInstance().ofType(RoomChatListEvent.class)
                .hide()
                .subscribe(event -> model.loadRooms(ActionLoadType.UPDATE));

    }

    /**
     * Destroys the model and clears up any subscription made
     */
    @Override
    public void destroyView() {
        // model.reload clears the model's state; a later start calls setDataListener, which builds
        // it again.
        model.reload();
        if (roomSubscription != null) {
            roomSubscription.dispose();
            roomSubscription = null;
        }
        if (searchSubscription != null) {
            searchSubscription.dispose();
            searchSubscription = null;
        }
    }

    @Override
    public void destroy() {
        // Only the view is dropped; callbacks that check for a null view then do nothing.
        view = null;
    }

    @Override
    public void onDataLoaded(List<RoomItem> list, ActionLoadType loadType) {
        if (view == null) {
            return;
        }

        // INITIAL and UPDATE replace the shown list, MORE appends to it, and any other load type
        // is ignored here.
        switch (loadType) {
            case INITIAL:
            case UPDATE:
                view.showRooms(list);
                break;
            case MORE:
                view.appendRooms(list);
                break;
        }
    }

    /**
     * called when loading the data has finished.
     */
    @Override
    public void onLoadFinished() {
        view.showLoading(false);
        // The refreshing indicator is shown when the view's list is empty after the load.
        view.setRefreshing(view.getRoomItems().isEmpty());
    }

    /**
     * Requests for a further set items from the model.
     */
    @Override
    public void onNextPage() {
        // The next page arrives through onDataLoaded as MORE and is appended.
        model.loadRooms(ActionLoadType.MORE);
        view.showLoading(true);
    }


    //View Helpers

    /**
     * Opens the given room in the view.
     */
    @Override
    public void onRoomItemClick(RoomItem roomItem) {
        view.showRoom(roomItem);
    }

    @Override
    public void showRoomOptions(RoomItem roomItem) {
        // Channel items are cast to ChannelRoomItem; other items need a ElvavoChatRoom found by
        // title, and nothing is shown when none exists.
        if (roomItem.chatType == ElvavoChatType.CHANNEL) {
            view.showChannel((ChannelRoomItem) roomItem);
        } else {
            final ElvavoChatRoom chatRoom = model.getChatRoom(roomItem.title);
            if (chatRoom == null) return;
            view.showChatRoomWith((ChatRoomItem) roomItem, chatRoom);
        }
    }

    @Override
    public void openChatRoomAt(ChatRoomItem roomItem, final ElvavoChatRoom chatRoom, int index) {
        // Index 1 opens a group room directly and, for other chat types, first resolves the
        // contact type; 2 updates and 3 hides the room; any other index does nothing.
        switch (index) {
            case 1:
                if (roomItem.chatType == ElvavoChatType.GROUP) {
                    view.showChatRoom(chatRoom);
                    break;
                }
                resolveChatRoomType(roomItem);
                break;
            case 2:
                view.updateChatRoom(chatRoom);
                break;
            case 3:
                view.hideChatRoom(chatRoom);
                break;
        }
    }

    @Override
    public void openChannelAt(final ChannelRoomItem channelRoomItem, final int index) {
        // Index 1 hides and 2 updates the channel; any other index does nothing.
        switch (index) {
            case 1:
                view.hideChannel(channelRoomItem);
                break;
            case 2:
                view.updateChannel(channelRoomItem);
                break;
        }
    }

    @Override
    public void openChatRoom(ElvavoChatRoom chatRoom) {
        // Group rooms go through deleteRoomInternal, which needs a live connection; other rooms
        // are removed locally by leaveRoom.
        if (chatRoom.getRoomType() == IM800Room.RoomType.GROUP) {
            deleteRoomInternal(chatRoom);
        } else {
            leaveRoom(chatRoom);
        }
    }

    @Override
    public void openChannel(final ChannelRoomItem channelRoomItem) {
        // The channel's title is passed as its id. Only onDeleteResult acts, by logging and
        // showing the error.
        model.deleteChannel(channelRoomItem.title, new DeleteChannelTask.Callback() {
            @Override
            public void onDeleteStarted(String channelId) {

            }

            @Override
            public void onDeleteSuccess(String channelId) {

            }

            @Override
            public void onDeleteResult(String channelId, ElvavoError elvavoError, String message) {
                Log.info("DeleteChannel error:" + elvavoError.getCode() + " " + message);
                if (view != null) {
                    view.showError(elvavoError);
                }
            }
        });
    }

    @Override
    public void showChannelOptions(final ChannelRoomItem channelRoomItem) {
        // Leaves the channel named by its title; an error is shown in the view if one is attached.
        model.leaveChannel(channelRoomItem.title, new ElvavoChatRoom$Callback() {
            @Override
            public void onSuccess() {
                Log.info("Leave \u0441hannel " + channelRoomItem.roomId + " succeed.");
            }

            @Override
            public void onError(ElvavoError error, String errorMessage) {
                Log.error("Leave \u0441hannel error:" + error.getCode() + " " + errorMessage);
                if (view != null) {
                    view.showError(error);
                }
            }
        });
    }

    /**
     * Sets the search is active or not.
     */
    @Override
    public void setSearchActive(boolean active) {
        if (!active) {
            // Turning search off clears the stored query.
            searchText = "";
        }
        view.setSearchActive(active);
        refreshing = active;
    }

    /**
     * Checks if a search is already active.
     */
    @Override
    public boolean isSearchActive() {
        return this.refreshing;
    }

    @Override
    public void setSearchQuery(String queryText) {
        searchText = queryText;
        // An empty query changes nothing else: no loading indicator is shown and any earlier
        // search subscription keeps running.
        if (!TextUtils.isEmpty(searchText)) {
            view.showLoading(true);
            // Disposing the earlier subscription keeps results of an older query from reaching the
            // view.
            if (searchSubscription != null && !searchSubscription.isDisposed()) {
                searchSubscription.dispose();
            }
            searchSubscription = model.search(searchText)
                    .subscribe((List<IRoomListModel.SearchResultHolder> holders) -> {
                        // Each emission holds a LOCAL and a GLOBAL holder; local matches update
                        // the room list and channel matches go to the search results.
                        for (IRoomListModel.SearchResultHolder holder : holders) {
                            switch (holder.searchType) {
                                case LOCAL:
                                    view.updateRooms(holder.results);
                                    break;
                                case GLOBAL:
                                    view.showSearchResults(holder.results);
                                    break;
                            }

                        }
                    });
        }
    }

    @Override
    public String getSearchQuery() {
        return searchText;
    }

    //Helpers

    private void deleteRoomInternal(final ElvavoChatRoom room) {

        // true means only that the leave request was sent; RoomLeftEvent is posted later, from
        // onSuccess.
        boolean success = model.tryRemoveChatRoom(room, new ElvavoChatRoom$Callback() {
            @Override
            public void onSuccess() {
                Log.info("Delete chatroom " + room.getDisplayName() + " succeed.");
                RxEventBus.getInstance().post(new RoomLeftEvent(room.getRoomId()));
            }

            @Override
            public void onError(ElvavoError error, String errorMessage) {
                Log.error("Delete chatroom failed, room name " + room.getDisplayName() + " error message : " + errorMessage);
                if (view != null) {
                    view.showMessage(errorMessage);
                }
            }
        });
        if (success) {
            // The list is reloaded as soon as the request is sent, without waiting for the
            // callback.
            model.loadRooms(ActionLoadType.UPDATE);
        } else {
            Log.error("realDeleteRoom failed, no IElvavoConnect!");
            if (view != null)
                view.showMessage(null);
        }
    }

    private void leaveRoom(final ElvavoChatRoom room) {

        // Removal here is immediate and needs no connection; the list reload follows at once.
        ElvavoChatRoom.deleteRoom(room.getChatRoom().getRoomId());
        RxEventBus.getInstance().post(new RoomLeftEvent(room.getRoomId()));

        model.loadRooms(ActionLoadType.UPDATE);
    }

    private void resolveChatRoomType(final ChatRoomItem roomItem) {
        // The model shown here posts either callback on the main thread; the view may be gone by
        // then, hence the null checks.
        this.model.fetchRoomType(roomItem.title, new IRoomListModel.ChatRoomTypeCallback() {
            @Override
            public void onRoomTypeResolved(long contactId, String[] number, String contactName) {
                if (view != null) {
                    view.showRoomType(contactId, number, contactName);
                }
            }

            @Override
            public void onContactTypeResolved(UserContactType contactType, String contactName) {
                if (view != null) {
                    view.showContactRoom(roomItem, contactType, contactName);
                }
            }
        });
    }

    @Override
    public void resume() {
        //nothing
    }

    @Override
    public void pause() {
        //nothing
    }
}
