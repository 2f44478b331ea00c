/*
 * Drives a channel list by combining pages from a shared publisher with a two-part search: a local
 * pass over channels already loaded and a remote channel search for longer queries. attach
 * registers with both sources and requests the first page, and detach undoes that. The load and
 * search methods need attach to have run first, since the publisher is set there. Search matches
 * are narrowed on an io thread and handed to the listener on the main thread, tagged LOCAL or
 * GLOBAL. Two pending flags track the outstanding passes, and onIdle fires whenever both are clear
 * after a result or a list load.
 */
package com.elvavo.elvavo.ui.chatlist;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.elvavo.chat.ElvavoChannelSearch;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.LoadParameters;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.dto.DataItem;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.type.ElvavoError;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class ChannelDataController implements ElvavoChannelSearch.OnChannelSearchListener,
        LoadEventListener<ChannelRoomItem> {

    public interface ChannelListener {
        void onItemsLoaded(List<ChannelRoomItem> items, ActionLoadType actionLoadType);

        void onSearchResult(List<ChannelRoomItem> items, SearchType searchType);

        void onSearchError(ElvavoChannelSearch.SearchParameters searchParameters, ElvavoError elvavoError);

        void onIdle();
    }

    public enum SearchType {
        LOCAL, GLOBAL
    }

    private ChannelListener listener;
    private ElvavoChannelSearch channelSearch;
    private CompositeDisposable disposables;
    private LoadObjectsPublisher publisher;

    /**
     * The query currently in force. It is compared with the parameters that come back with remote
     * results, and both background reducers read it when they run, so they use the latest query
     * rather than the one current when they were built.
     */
    private ElvavoChannelSearch.SearchParameters searchParameters;

    /** Empty until the local pass answers; the server's answer may come first. */
    private List<ChannelRoomItem> localItems = Collections.emptyList();

    /**
     * Each flag is set when its pass starts and cleared when that pass is delivered; notifyIfIdle
     * reports idle only when both are false.
     */
    private boolean localSearchPending = false;
    private boolean globalSearchPending = false;

    /**
     * Must run before loadInitial, loadMore or search, which use the publisher set here. It ends
     * by requesting the first page, which comes back through onLoadFailed as INITIAL.
     */
    public void attach(ChannelListener listener) {
        this.listener = listener;
        this.disposables = new CompositeDisposable();

        channelSearch = new ElvavoChannelSearch();
        channelSearch.addListener(this);

        publisher = LoadObjectsPublisher.getInstance();
        publisher.register(this, LoadObjectType.CHANNEL);

        loadInitial(); // load initial channels
    }

    /**
     * Disposing the subscriptions stops queued search results from reaching the listener after it
     * is cleared. channelSearch and disposables are left null, so attach must run again before
     * further use.
     */
    public void detach() {
        channelSearch.removeListener(this);

        publisher.unregister(this, LoadObjectType.CHANNEL);

        channelSearch = null;

        if (disposables != null) {
            disposables.dispose();
        }

        disposables = null;

        listener = null;
    }

    public void loadInitial() {
        publisher.load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.INITIAL)
                .setObjectType(LoadObjectType.CHANNEL)
                .build());
    }

    public void search(String searchText) {
        String username = null;
        String id;

        if (ChatRoomSearchUtils.startsWithAt(searchText)) {
            id = searchText.replace("@", ""); // remove '@'
            username = id;
        } else {
            id = searchText;
        }
        if (username != null) {
            searchParameters = new ElvavoChannelSearch.SearchParameters(null, null, username);
        } else {
            searchParameters = new ElvavoChannelSearch.SearchParameters(searchText, searchText, id);
        }

        // The remote pass starts before the local one. For a short query, runSearch delivers an
        // empty remote result at once, and onChannelSearchResult acts on it only if a remote pass
        // from an earlier query is still marked pending.
        runSearch();
        startLocalSearch();
    }

    private void startLocalSearch() {
        // The filter passes every item, so the publisher returns all loaded channels, and
        // narrowing to the query happens in filterLocalItems once onSearchLoaded receives them.
        publisher.load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.SEARCH)
                .setObjectType(LoadObjectType.CHANNEL)
                .setFilter(new Predicate<DataItem>() {
                    @Override
                    public boolean apply(DataItem item) {
                        return true;
                    }
                })
                .build());

        localSearchPending = true;
    }

    private void runSearch() {
        // Only queries whose username is longer than four characters go to the remote search;
        // shorter ones never set globalSearchPending.
        if (isLongQuery()) {
            globalSearchPending = true;
            channelSearch.search(searchParameters);
        } else {
            onChannelSearchResult(searchParameters, Collections.<ElvavoChatChannel>emptyList());
        }
    }

    public void loadMore() {
        publisher.load(new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.MORE)
                .setObjectType(LoadObjectType.CHANNEL)
                .build());
    }

    @Override
    public void onChannelSearchResult(ElvavoChannelSearch.SearchParameters searchParameters, List<ElvavoChatChannel> list) {
        // Ignores results that arrive while no global search is pending, or that belong to an
        // older query.
        if (globalSearchPending == false || !searchParameters.equals(this.searchParameters)) {
            return;
        }

        // The matches are reduced off the main thread. The check inside runs again on delivery
        // because a newer search may have replaced searchParameters while the work ran, and in
        // that case the flag stays set for the newer pass.
        disposables.add(searchGlobalItems(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChannelRoomItem>>() {
                    @Override
                    public void accept(List<ChannelRoomItem> channelRoomItems) throws Exception {
                        if (!searchParameters.equals(ChannelDataController.this.searchParameters)) {
                            return;
                        }
                        listener.onSearchResult(channelRoomItems, SearchType.GLOBAL);

                        globalSearchPending = false;
                        notifyIfIdle();
                    }
                }));
    }

    @Override
    public void onChannelSearchError(ElvavoChannelSearch.SearchParameters searchParameters, ElvavoError elvavoError) {
        // ITEM_NOT_FOUND is shown as an empty GLOBAL result rather than as an error. The pending
        // flag is cleared whichever query the error belongs to.
        if (elvavoError == ElvavoError.ITEM_NOT_FOUND) {
            listener.onSearchResult(Collections.<ChannelRoomItem>emptyList(), SearchType.GLOBAL);
        } else {
            listener.onSearchError(searchParameters, elvavoError);
        }

        globalSearchPending = false;
        notifyIfIdle();
    }

    // publisher calls these: onLoadFailed carries the INITIAL list, onLoadStarted an UPDATE,
    // onLoadFinished the next page (MORE), onSearchLoaded the SEARCH result

    @Override
    public void onLoadFailed(List<ChannelRoomItem> items) {
        // initial load
        if (listener != null) {
            listener.onItemsLoaded(items, ActionLoadType.INITIAL);
            notifyIfIdle();
        }
    }

    @Override
    public void onSearchLoaded(List<ChannelRoomItem> items) {
        // After detach the listener is null and nothing is done; otherwise the loaded channels are
        // narrowed to the current query off the main thread.
        if (listener == null) {
            return;
        }

        disposables.add(filterLocalItems(items)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLocalSearchResult));
    }

    /**
     * Stores the matches as localItems, which notLocalMatch then uses to drop the same channels
     * from later remote results.
     */
    final void onLocalSearchResult(List<ChannelRoomItem> items) throws Exception {
        this.localSearchPending = false;
        this.localItems = items;
        listener.onSearchResult(items, SearchType.LOCAL);

        notifyIfIdle();
    }

    @Override
    public void onLoadStarted(List<ChannelRoomItem> items) {
        if (listener != null) {
            listener.onItemsLoaded(items, ActionLoadType.UPDATE);
            notifyIfIdle();
        }
    }

    @Override
    public void onLoadFinished(List<ChannelRoomItem> items) {
        if (listener != null) {
            listener.onItemsLoaded(items, ActionLoadType.MORE);
            notifyIfIdle();
        }
    }

    // helpers

    private Observable<List<ChannelRoomItem>> filterLocalItems(final List<ChannelRoomItem> items) {
        return Observable.fromCallable(new Callable<List<ChannelRoomItem>>() {
            @Override
            public List<ChannelRoomItem> call() throws Exception {
                // Runs on an io thread and reads searchParameters at that moment. For a long
                // query, more than four matches are cut to the first four (7 matches give 4);
                // short queries keep all their matches.
                List<ChannelRoomItem> filtered =
                        ChatRoomSearchUtils.search(items, searchParameters);

                if (isLongQuery() && filtered.size() > 4) {
                    List<ChannelRoomItem> subList = filtered.subList(0, 4);
                    filtered = subList;
                }
                return filtered;
            }
        });
    }

    private Observable<List<ChannelRoomItem>> searchGlobalItems(final List<ElvavoChatChannel> list) {
        return Observable.fromCallable(new Callable<List<ChannelRoomItem>>() {
            @Override
            public List<ChannelRoomItem> call() throws Exception {
                // Remote channels are converted, those equal to an entry of localItems are dropped
                // so a channel already in the LOCAL list is not repeated, and the rest are matched
                // against the current query.
                List<ChannelRoomItem> filtered =
                        ChatRoomSearchUtils.search(
                                Lists.newArrayList(
                                        Collections2.filter(
                                                toRoomItems(list),
                                                notLocalMatch)), // no duplicate items
                                searchParameters);
                return filtered;
            }
        });
    }

    private boolean isLongQuery() {
        // A null searchParameters means no search has run yet, and the query counts as short. A
        // username of five characters is long; one of four is not.
        return searchParameters != null && searchParameters.getUsername().length() > 4;
    }

    /**
     * Called after each search result and each list load, so onIdle also fires after plain page
     * loads whenever no search pass is outstanding.
     */
    private void notifyIfIdle() {
        if (!globalSearchPending && !localSearchPending) {
            // notify listeners if no search is being performed
            if (listener != null) {
                listener.onIdle();
            }
        }
    }

    private List<ChannelRoomItem> toRoomItems(List<ElvavoChatChannel> channels) {
        List<ChannelRoomItem> items = new ArrayList<>(channels.size());
        for (ElvavoChatChannel channel : channels) {
            items.add(ChannelRoomItem.fromChannel(channel));
        }

        return items;
    }

    /**
     * Reads localItems on each call, so it filters against the latest local matches at the moment
     * searchGlobalItems runs.
     */
    private final Predicate<ChannelRoomItem> notLocalMatch = new Predicate<ChannelRoomItem>() {
        @Override
        public boolean apply(ChannelRoomItem item) {
            return !localItems.contains(item);
        }
    };
}
