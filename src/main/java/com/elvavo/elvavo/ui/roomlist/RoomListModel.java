/*
 * Supplies room-list data and search results to a listener by combining locally loaded rooms with
 * a remote channel search. Room loads go through the shared LoadObjectsPublisher, which calls back
 * onLoadFailed, onLoadFinished or onSearchLoaded; each forwards to the DataListener and then
 * signals onLoadFinished. A search fires a local room query and, for long enough queries, a
 * channel search. Local results feed one subject; channel results, filtered against the stored
 * local rooms and sorted, feed the other, and the two are zipped pairwise for the caller.
 * setDataListener builds all this state and must come before other calls; reload clears it again.
 */
package com.elvavo.elvavo.ui.roomlist;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChannelSearch;
import com.elvavo.chat.ElvavoChannelSearch;
import com.elvavo.chat.ElvavoChannelSearch;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatRoom$Callback;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.LoadParameters;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.DeleteChannelTask;
import com.elvavo.elvavo.ui.chatlist.RoomSearchUtils;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.ui.roomlist.base.IRoomListModel;
import com.elvavo.elvavo.utils.ContactUtils;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RoomListModel implements
        ElvavoChannelSearch.OnChannelSearchListener, LoadEventListener<RoomItem>, IRoomListModel {

    /**
     * Queries longer than this many characters also go to the channel search: a four-letter query
     * such as "cafe" gets an empty channel result instead, while "cafes" is searched.
     */
    private static final int QUERY_LENGTH_LOCAL_THRESHOLD = 4;

    /**
     * Null before setDataListener and after reload; every load callback returns early while it is
     * null, so late results are dropped.
     */
    private IRoomListModel.DataListener dataListener;

    //Observables
    private PublishSubject<IRoomListModel.SearchResultHolder> localResults, globalResults;
    /**
     * The in-flight build of channel result items; it is replaced on each accepted channel result,
     * so only one build is live at a time.
     */
    private Disposable searchDisposable;

    private LoadObjectsPublisher loadPublisher;

    //Searching
    private ElvavoChannelSearch.SearchParameters searchParameters;
    private ElvavoChannelSearch channelSearch;

    /**
     * Must run before loadRooms or search, which use the publisher, subjects and channel search
     * created here. Calling it again creates new subjects, so observables returned by earlier
     * search calls get no further items.
     */
    @Override
    public void setDataListener(IRoomListModel.DataListener dataListener) {
        this.dataListener = dataListener;
        localResults = PublishSubject.create();
        globalResults = PublishSubject.create();
        channelSearch = new ElvavoChannelSearch();
        channelSearch.addListener(this);

        loadPublisher = LoadObjectsPublisher.getInstance();
        loadPublisher.register(this, LoadObjectType.ROOM);
    }

    /**
     * Undoes setDataListener: it detaches both callback sources, cancels any channel-item build
     * and clears every field. setDataListener must be called again before any further use.
     */
    @Override
    public void reload() {
        channelSearch.removeListener(this);
        loadPublisher.unregister(this, LoadObjectType.ROOM);

        if (searchDisposable != null) {
            searchDisposable.dispose();
        }

        searchDisposable = null;

        localResults = null;
        globalResults = null;
        channelSearch = null;
        dataListener = null;
        loadPublisher = null;
    }

    @Override
    public void loadRooms(ActionLoadType loadType) {
        // Results arrive asynchronously through this object's LoadEventListener callbacks rather
        // than as a return value.
        loadPublisher.load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(loadType)
                .setObjectType(LoadObjectType.ROOM)
                .build());
    }

    @Override
    public ElvavoChatRoom getChatRoom(String title) {
        // The title is used as the room id for the lookup.
        return ElvavoChatRoom.getRoomById(title);
    }

    @Override
    public boolean tryRemoveChatRoom(ElvavoChatRoom room, ElvavoChatRoom$Callback callback) {
        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        // Removal is tried only while connected. A false return means nothing was sent and the
        // callback will not run. The room must be a ElvavoMUC for the cast below.
        if (elvavoConnect != null && elvavoConnect.isConnected()) {
            ((ElvavoMUC) room).leaveRoom(callback);
            return true;
        }

        return false;
    }

    @Override
    public void leaveChannel(String groupId, ElvavoChatRoom$Callback callback) {
        ElvavoCCC.unsubscribeChannel(groupId, callback);
    }

    @Override
    public void deleteChannel(String groupId, DeleteChannelTask.Callback callback) {
        ElvavoCCC.deleteChannel(groupId, callback);
    }

    @Override
    public Observable<List<IRoomListModel.SearchResultHolder>> search(String query) {
        // An input judged a channel id has every '@' removed and sets only the third search
        // parameter; any other input sets all three to the same text.
        if (RoomSearchUtils.isChannelIdQuery(query)) {
            String channelQuery = query.replace("@", "");
            searchParameters = new ElvavoChannelSearch.SearchParameters(null, null, channelQuery);
        } else {
            searchParameters = new ElvavoChannelSearch.SearchParameters(query, query, query);
        }
        // Both requests complete asynchronously; the channel filter uses whatever local rooms
        // onSearchLoaded has stored by the time the channel items are built.
        requestSearch();
        runSearch();
        // zip pairs the n-th local emission with the n-th global one, so the caller gets a
        // two-element list [LOCAL, GLOBAL] only once each side has produced. The subjects are hot,
        // so items sent before subscription are not seen.
        return Observable.zip(localResults, globalResults, Lists::newArrayList);
    }

    private void requestSearch() {
        // The local search has no paging and a limit of 8 rooms. Its results come back through
        // onSearchLoaded.
        LoadObjectsPublisher.getInstance().load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.SEARCH)
                .setObjectType(LoadObjectType.ROOM)
                .setPaging(false)
                .setQuery(searchParameters.getQuery())
                .setPageSize(8)
                .build());
    }

    private void runSearch() {
        // For a short keyword the channel path still runs with an empty list, so globalResults
        // gets an item and the zip can emit.
        if (isLongKeyword()) {
            channelSearch.search(searchParameters);
        } else {
            onChannelSearchResult(searchParameters, Collections.emptyList());
        }
    }

    @Override
    public void fetchRoomType(String title, IRoomListModel.ChatRoomTypeCallback callback) {
        ElvavoServiceExecutor.submit(() -> {
            // The room title is the peer's jid; its local part is the phone number.
            String phoneNumber = StringUtil.stripEmailDomain(title);

            DBNativeContact nativeContact = ManagedObjectFactory$NativeContact.findByPhone(phoneNumber);
            // The address-book name when there is one, else the number itself.
            String contactName = nativeContact != null && !TextUtils.isEmpty(nativeContact.getDisplayName())
                    ? nativeContact.getDisplayName() : phoneNumber;
            // -1 marks a missing contact; the check below also sends a zero id down the
            // non-contact branch.
            long nContactId = nativeContact != null ? nativeContact.getContactId() : -1;

            if (nContactId > 0) {
                // Known native contact: pass its phone numbers
                final Set<String> phoneSet = ContactUtils.getPhoneNumbers(nContactId);
                // The phone set is read on the executor thread; only the callback runs on the main
                // thread.
                ElvavoServiceExecutor.postToMainThread(() ->
                        callback.onRoomTypeResolved(nContactId, phoneSet.toArray(new String[phoneSet.size()]), contactName));
            } else {
                // Numbers with no native contact resolve to ELVAVO when a user record exists, and
                // to ELVAVO_UNKNOWN otherwise.
                UserContactType type = ManagedObjectFactory$ElvavoUser.findByPhoneNumber(phoneNumber) != null ?
                        UserContactType.ELVAVO
                        : UserContactType.ELVAVO_UNKNOWN;
                ElvavoServiceExecutor.postToMainThread(() -> callback.onContactTypeResolved(type, contactName));
            }
        });
    }

    @Override
    public void onLoadFailed(List<RoomItem> roomItems) {
        if (dataListener == null) {
            return;
        }
        // On failure the given items still reach the listener, as an INITIAL load that replaces
        // the list.
        dataListener.onDataLoaded(roomItems, ActionLoadType.INITIAL);
        notifyDataChanged();
    }

    @Override
    public void onSearchLoaded(List<RoomItem> roomItems) {
        if (dataListener == null) {
            return;
        }
        // Kept so that later channel results can drop any channel whose title matches one of these
        // rooms.
        this.roomItems = roomItems;
        localResults.onNext(new IRoomListModel.SearchResultHolder(roomItems, IRoomListModel.SearchType.LOCAL));
        notifyDataChanged();
    }

    @Override
    public void onLoadFinished(List<RoomItem> items) {
        if (dataListener == null) {
            return;
        }
        // A finished load is delivered as MORE here, so the listener appends these items.
        dataListener.onDataLoaded(items, ActionLoadType.MORE);
        notifyDataChanged();
    }

    //Channel Search Callbacks

    @Override
    public void onChannelSearchResult(ElvavoChannelSearch.SearchParameters query, List<ElvavoChatChannel> channels) {
        // Only the newest channel result is built. A build still in progress for an earlier result
        // is disposed, and results for an earlier query are ignored.
        if (!TextUtils.equals(query.getQuery(), searchParameters.getQuery())) {
            return;
        }
        // Captured by reference. If search runs again before the build finishes, searchParameters
        // points to a new object and the stale items are dropped below, even when the text is the
        // same.
        final ElvavoChannelSearch.SearchParameters current = searchParameters;
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // Items are built on the computation scheduler and delivered on the main thread.
        searchDisposable = this.buildChannelRooms(channels)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // globalResults is null once reload has run.
                    if (current != searchParameters || globalResults == null) {
                        return;
                    }
                    globalResults.onNext(new IRoomListModel.SearchResultHolder(items, IRoomListModel.SearchType.GLOBAL));
                    notifyDataChanged();
                });
    }

    @Override
    public void onChannelSearchError(ElvavoChannelSearch.SearchParameters query, ElvavoError elvavoError) {
        Log.error("Error for query - " + query.getQuery() + "\nElvavoError - " + elvavoError.name());
        if (!TextUtils.equals(query.getQuery(), searchParameters.getQuery())) {
            return;
        }
        // A failed channel search for the current query still emits an empty GLOBAL holder, so the
        // zipped search result can emit.
        globalResults.onNext(
                new IRoomListModel.SearchResultHolder(Collections.emptyList(), IRoomListModel.SearchType.GLOBAL));
        notifyDataChanged();
    }

    //Room List CHanges


    private List<RoomItem> roomItems = Collections.emptyList();

    /**
     * True when no stored local room shares the channel item's title; a null item or an empty
     * roomItems also gives true. It reads roomItems when the build runs, on the computation
     * thread.
     */
    private final Predicate<ChannelRoomItem> notInCurrentRooms = item -> {
        for (RoomItem roomItem : roomItems) {
            if (item != null && roomItem.title.equals(item.title)) {
                return false;
            }
        }
        return true;
    };

    private Observable<List<RoomItem>> buildChannelRooms(List<ElvavoChatChannel> channels) {
        // fromCallable defers the work until subscription, so it runs on the scheduler chosen by
        // the caller.
        return Observable.fromCallable(() -> {
            // Lists.newArrayList copies the lazy transformed and filtered views at once, so
            // sorting works on a real list.
            final List<RoomItem> channelRoomItems =
                    Lists.newArrayList(Collections2.filter(
                            Collections2.transform(channels, ChannelRoomItem::fromChannel),
                            notInCurrentRooms));
            // Uses searchParameters as it stands at build time, not the parameters captured by the
            // caller.
            RoomSearchUtils.markMatches(channelRoomItems, searchParameters.getQuery());
            // Ascending by sort order: items with orders 3, 1, 2 come out as 1, 2, 3.
            Collections.sort(channelRoomItems, (roomItem1, roomItem2) -> roomItem1.getSortOrder() - roomItem2.getSortOrder());
            return channelRoomItems;
        });
    }

    //Helpers
    private void notifyDataChanged() {
        if (dataListener != null) {
            // Runs after every delivered result, including each search emission.
            dataListener.onLoadFinished();
        }
    }

    private boolean isLongKeyword() {
        // A null searchParameters counts as a short keyword.
        return searchParameters != null && searchParameters.getQuery().length() > QUERY_LENGTH_LOCAL_THRESHOLD;
    }

}
