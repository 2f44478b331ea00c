/*
 * Keeps one chat room's messages in an in-memory list, newest at index 0, and reports each change
 * of that list to an attached adapter listener. Database change events and page requests from the
 * screen become LoadTaskHolder tasks on taskSubject. Tasks of fetch type 1 run at once on the
 * shared loader scheduler, while tasks of fetch type 0 are first gathered for 200 ms and
 * de-duplicated by key. The tasks change the list and call back into the listener methods here,
 * which post the matching adapter calls through runnableSubject to the main thread. Calls go init,
 * then attach and start; stop ends both subscriptions and empties the list, and destroy releases
 * the handler and listeners.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import android.os.Handler;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.common.collect.EvictingQueue;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBGeoLocation;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.database.ManagedObjectFactory$MediaItem;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomMediaInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.UnreadMessageInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll.IScrollStrategy;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll.ScrollStrategyFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.task.FetchLocalMessageTask;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.task.FetchOneDBMessageTask;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.task.FetchReplyContentTask;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.task.FetchUnreadDbMessageTask;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.task.FirstLoadFetchDBMessageTask;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.task.IFetchMessageTask;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.task.LoadMoreFetchDBMessageTask;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.task.LoadToFetchDBMessageTask;
import com.elvavo.elvavo.utils.ChatRoomUtil;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Acts both as the listener the fetch tasks report to and as the forwarder to the real adapter:
 * each IAdapterChangeListener method here either updates loader state or posts the same call to
 * adapterListener.
 */
public class RoomDataLoader implements IAdapterChangeListener, IDBMessageFetchListener, MessageListener.IMessageListener {

    /**
     * Static, so every loader in the process shares this one thread; high-priority tasks and the
     * delayed highlight clear are scheduled on it.
     */
    private static final Scheduler loadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    /**
     * 3000 ms that a jumped-to message stays highlighted before clearHighlight runs.
     */
    private static final long highlightDelayMillis = TimeUnit.SECONDS.toMillis(3);

    /**
     * Carries every fetch, update and remove request, and subscribeTasks splits it by priority.
     * Being a PublishSubject, it drops requests sent while no subscription exists, such as between
     * stop and the next init.
     */
    private final PublishSubject<LoadTaskHolder> taskSubject = PublishSubject.create();
    /**
     * Adapter calls waiting for the main thread. They are lost if posted before start subscribes,
     * because a PublishSubject does not replay.
     */
    private final PublishSubject<Runnable> runnableSubject = PublishSubject.create();
    /**
     * Holds both task subscriptions. stop clears it, so a later init can add new ones; destroy
     * disposes it, after which any subscription added to it is disposed at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The loader's view of the room. Whole-list adapter updates receive copies of it, while item
     * updates receive the listed objects themselves.
     */
    private final ArrayList<RoomStateMessage> messages = new ArrayList<>();
    /**
     * Ids removed lately, kept so that fetch or add events arriving after a removal do not bring
     * the message back. Only the last 200 are kept: adding a 201st id evicts the oldest.
     */
    private final Queue<String> removedIds = EvictingQueue.create(200);

    /**
     * Made by start; isSubscriptionActive checks it before each posted call runs.
     */
    private Disposable queueDisposable;
    private IAdapterChangeListener adapterListener;
    private IUnreadMessagesInfoListener unreadListener;
    /**
     * Set by detach. Adapter callbacks posted while detached are dropped, so the next attach sends
     * the whole list again.
     */
    private boolean detached;
    /**
     * Created by init for the room, subscribed with this loader by start and unsubscribed by stop.
     */
    private MessageListener messageListener;

    private String roomId;
    /**
     * Id and list index of the highlighted message, or null. The index is tried first, and the id
     * is the fallback once the list has shifted.
     */
    private Pair<String, Integer> highlightedMessage;
    /**
     * The reference itself, not its value, goes to FirstLoadFetchDBMessageTask, so the task reads
     * whatever onUnreadInfoFetched stored last at the time it runs.
     */
    private AtomicReference<UnreadMessageInfo> unreadInfo = new AtomicReference<>();
    /**
     * Bound to the looper of the thread that constructs the loader; used only to time and cancel
     * the highlight clear.
     */
    private Handler handler = new Handler();

    /**
     * Set by onFetchStarted and reset only by stop; while it is true, loadNextPage queues nothing.
     */
    private boolean allLoaded;
    /**
     * Last empty state sent to the adapter, so setEmptyState posts only on a change; stop does not
     * reset it.
     */
    private boolean empty;

    /**
     * Subscribes the task pipeline before anything can be queued. The message listener is only
     * created here, and its events begin to flow after start.
     */
    public void init(String roomId, IUnreadMessagesInfoListener unreadListener) {
        Log.debug("create");
        this.roomId = roomId;
        this.unreadListener = unreadListener;
        subscribeTasks();

        messageListener = new MessageListener(this.roomId);
    }

    /**
     * Sets the adapter that receives the list changes. After a detach the whole list is sent again.
     */
    public void attach(IAdapterChangeListener adapterListener) {
        Log.debug("attach");
        this.adapterListener = adapterListener;
        if (detached) {
            detached = false;
            onItemsRangeInserted(2, messages);
        }
    }

    /**
     * From now on, posted calls are dropped by isSubscriptionActive, but queued tasks keep running
     * and keep changing the list.
     */
    public void detach() {
        Log.debug("detach");
        detached = true;
        adapterListener = null;
    }

    /**
     * Returns the live list, not a copy, so callers see later changes made by tasks.
     */
    public List<RoomStateMessage> getMessages() {
        return messages;
    }

    /**
     * Must follow init, because it subscribes the message listener that init creates.
     */
    public void start() {
        Log.debug("subscribe");
        subscribeToRunnables();
        messageListener.subscribe(this);
    }

    private void subscribeToRunnables() {
        queueDisposable = runnableSubject
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::isSubscriptionActive)
                .subscribe(Runnable::run);
    }

    /**
     * Checked on the main thread as each runnable is delivered, so a detach or stop between
     * posting and delivery drops the call.
     */
    private boolean isSubscriptionActive(Runnable r) throws Exception {
        return queueDisposable != null && !queueDisposable.isDisposed() && adapterListener != null;
    }

    /**
     * Each task with priority 0 or 1 passes exactly one of the two filters. A task of any other
     * fetch type passes neither and never runs. The 200 ms buffer also emits empty lists when
     * nothing arrived, and these expand to nothing.
     */
    private void subscribeTasks() {
        Consumer consumer = (Consumer<LoadTaskHolder>) RoomDataLoader::executeTask;
        // normal-priority tasks are buffered and de-duplicated before they run
        Disposable disposable = taskSubject
                .observeOn(loadScheduler)
                .filter(RoomDataLoader::isNormalPriority)
                .buffer(200L, TimeUnit.MILLISECONDS)
                .map(RoomDataLoader::distinct)
                .flatMap((List s) -> Observable.fromIterable((Iterable) s))
                .subscribe(consumer);
        disposables.add(disposable);

        disposable = taskSubject
                .observeOn(loadScheduler)
                .filter(RoomDataLoader::isHighPriority)
                .subscribe(consumer);
        disposables.add(disposable);
    }

    /**
     * execute2 fetches first, then applies the holder's scroll strategy and highlight.
     */
    static void executeTask(LoadTaskHolder t) throws Exception {
        Log.debug("Tasks in buffer: execute(); Key: " + t.getKey() + "; Priority: " + t.getPriority());
        t.execute2();
    }

    private static boolean isNormalPriority(LoadTaskHolder s) throws Exception {
        Log.debug("Tasks in NORMAL priority buffer: " + s.getPriority());
        return s.getPriority() == 0;
    }

    /**
     * Keeps the first holder of each key in arrival order, using LoadTaskHolder.equals and
     * hashCode. Example: holders keyed m1, m2, m1 in one window become [m1, m2], and the second m1
     * task is dropped.
     */
    private static List distinct(List list) throws Exception {
        return new ArrayList(new LinkedHashSet(list));
    }

    private static boolean isHighPriority(LoadTaskHolder s) throws Exception {
        Log.debug("Tasks in HIGH priority buffer: " + s.getPriority());
        return 1 == s.getPriority();
    }

    /**
     * Clearing the list and allLoaded makes the next loadMessages start with a first load. The
     * task subscriptions end here too: the next init (the view attached again) subscribes them anew.
     */
    public void stop() {
        Log.debug("unSubscribe");
        // Drops a pending highlight clear, so it cannot touch the list after the list is emptied.
        handler.removeCallbacksAndMessages(null);
        messageListener.unsubscribe();
        queueDisposable.dispose();
        disposables.clear();
        // The removal memory goes together with the list, so after a restart a fetch of a formerly
        // removed id is no longer blocked.
        removedIds.clear();
        allLoaded = false;
        messages.clear();
    }

    /**
     * After this, highlightMessage returns early because the handler is null.
     */
    public void destroy() {
        Log.debug("destroy");
        disposables.dispose();
        this.handler = null;
        this.messageListener = null;
        this.adapterListener = null;
    }

    /**
     * Newer messages go in at the head, and the adapter gets a copy of the batch. refreshItem
     * receives the index of the last new message, which now sits right above the old head.
     * Example: 3 new messages on a list of 10 put the batch at 0 to 2, and index 2 is compared
     * with the old head, now at index 3.
     */
    @Override
    public void onMessagesFetched(ArrayList<RoomStateMessage> messages) {
        Log.debug("Add to begin messages, count " + messages.size());
        final boolean empty = messages.isEmpty();
        if (!empty) {
            this.onItemsRangeInserted(0, messages);
            this.messages.addAll(0, messages);
            this.refreshItem(messages.size() - 1);
        }
        setEmptyState(this.messages.isEmpty());
    }

    /**
     * Older messages are appended, and refreshItem(start - 1) recomputes the former last item
     * against the first appended one: 5 added to a list of 10 refreshes index 9 against index 10.
     * On a list that was empty the index is -1, which updateLinkingElements rejects, so nothing is
     * posted.
     */
    @Override
    public void onOlderMessagesFetched(ArrayList<RoomStateMessage> messages) {
        Log.debug("Add messages, count " + messages.size());
        if (!messages.isEmpty()) {
            this.onItemsRangeInserted(1, messages);
            final int start = this.messages.size();
            this.messages.addAll(messages);
            this.refreshItem(start - 1);
        }
        setEmptyState(this.messages.isEmpty());
    }

    /**
     * The first page, newest first, goes in at the head in one batch; the strategy finds its scroll
     * target in it, and the list jumps there without animation, so applyScroll does not scroll
     * again.
     */
    @Override
    public void onMessagesFetchedWithStrategy(ArrayList<RoomStateMessage> messages, IScrollStrategy scrollStrategy, boolean allLoaded) {
        // Unlike onMessagesFetched, no header or footer flags are recomputed here, and the adapter
        // receives a copy of only this batch.
        Log.debug("Add first messages, count " + messages.size());
        this.messages.addAll(0, messages);
        scrollStrategy.onMessagesLoaded(this.messages);
        scrollStrategy.setAutoScroll(true);
        addMessages(new ArrayList<>(messages), scrollStrategy.getScrollPosition(), allLoaded);
        setEmptyState(this.messages.isEmpty());
    }

    /**
     * Goes through post, so the adapter receives it on the main thread in order with the other
     * posted calls.
     */
    @Override
    public void addMessages(final List<RoomStateMessage> messages, final int scrollPosition, final boolean allLoaded) {
        this.post(() -> notifyMessagesAdded(messages, scrollPosition, allLoaded));
    }

    final void notifyMessagesAdded(List<RoomStateMessage> messages, int scrollPosition, boolean allLoaded) {
        adapterListener.addMessages(messages, scrollPosition, allLoaded);
    }

    @Override
    public void onFetchError(String what) {
        Log.error("Failed to load message: " + what);
    }

    /**
     * Posts a type-5 update only when updateLinkingElements reports a change, so untouched
     * neighbours cost no adapter call.
     */
    private void refreshItem(int position) {
        if (updateLinkingElements(position)) {
            this.onItemUpdated(5, messages.get(position), position);
        }
    }

    /**
     * The posted call reads the field when it runs, so if the state flips twice before delivery,
     * both calls report the latest value.
     */
    public void setEmptyState(boolean empty) {
        if (this.empty != empty) {
            this.empty = empty;
            this.post(this::notifyEmptyState);
        }
    }

    /**
     * An empty list has nothing to scroll.
     */
    final void notifyEmptyState() {
        adapterListener.setScrollLocked(empty);
    }

    /**
     * Entry point from the adapter side: locking scrolling is treated the same as marking the list
     * empty.
     */
    @Override
    public void setScrollLocked(boolean locked) {
        setEmptyState(locked);
    }

    /**
     * Sets the expanded and hidden flags of one item from its older neighbour at position + 1 and
     * returns whether either flag changed. Expanded means the neighbour is a group chat event or
     * has a different sender; hidden means the two fall on different calendar days. The last item
     * of a list with more than one entry has no neighbour, so it is left untouched and false is
     * returned.
     */
    private boolean updateLinkingElements(final int position) {
        boolean changed = true;
        // A lone message is always both expanded and hidden, and this branch reports a change even
        // when both flags were already set.
        if (messages.size() == 1 && position == 0) {
            RoomStateMessage message = messages.get(0);
            message.setExpanded(true);
            message.setHidden(true);

            // The position value is not part of the change result, so setting it alone posts
            // nothing.
            if (IM800Message.MessageStatus.INCOMING_UNREAD == message.status) {
                message.setPosition(1);
            }
        } else if (position >= 0 && messages.size() > position + 1) {
            RoomStateMessage currentMessage = messages.get(position);
            RoomStateMessage prevMessage = messages.get(position + 1);

            boolean oldHeaderVisible = currentMessage.isExpanded();
            boolean oldFooterVisible = currentMessage.isHidden();

            String currentSenderId = currentMessage.senderId;
            String prevSenderId = prevMessage.senderId;
            // A null current sender never counts as a change of sender.
            if (ChatRoomUtil.isGroupChatEvent(prevMessage.contentType) || (currentSenderId != null && !currentSenderId.equals(prevSenderId))) {
                currentMessage.setExpanded(true);
            } else {
                currentMessage.setExpanded(false);
            }

            if (IM800Message.MessageStatus.INCOMING_UNREAD == prevMessage.status) {
                currentMessage.setPosition(0);
            }

            // Both calendars use the default time zone. Each day key is year * 1000 + day of year,
            // so days 40 and 41 of one year differ by 1, and day 40 of consecutive years differs
            // by 1000.
            Calendar calendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            int day = currentCalendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(currentMessage.date);
            int currentDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(prevMessage.date);
            int prevDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            //set new state
            if ((day - currentDay) != (day - prevDay)) {
                currentMessage.setHidden(true);
            } else {
                currentMessage.setHidden(false);
            }
            changed = oldHeaderVisible != currentMessage.isExpanded() || oldFooterVisible != currentMessage.isHidden();
        } else {
            Log.debug("updateLinkingElements with wrong index: " + position);
            changed = false;
        }
        return changed;
    }

    /**
     * Passes allLoaded on as the page-loaded flag, with whatever value onFetchStarted left in it
     * before this call.
     */
    @Override
    public void onMessageIdFetched(String targetMessageId) {
        Log.debug("onPageLoaded, targetMessageId: " + targetMessageId);
        this.setLoadingEnabled(allLoaded);
    }

    @Override
    public void onFetchStarted() {
        Log.debug("allMessageLoaded");
        allLoaded = true;
    }

    /**
     * Stores the info where the first-load task reads it, then notifies the screen; prepare
     * announced the loading state before queueing this read.
     */
    @Override
    public void onUnreadInfoFetched(UnreadMessageInfo info) {
        Log.debug("setUnreadMessageInfo");
        unreadInfo.set(info);
        unreadListener.onUnreadInfoChanged(info);
    }

    /**
     * Reads the room's unread info, which the first page load needs; it runs at high priority, so
     * before any page that is still buffered.
     */
    public void prepare() {
        unreadListener.onUnreadInfoLoading();
        taskSubject.onNext(new LoadTaskHolder(new FetchUnreadDbMessageTask(roomId, this)));
    }

    /**
     * Picks the request from the list state. It queues nothing once everything is loaded, a first
     * load with strategy 14 when the list is empty, and otherwise a load that starts from the id
     * of the last, oldest item.
     */
    public void loadNextPage() {
        if (allLoaded) {
            Log.debug("Already loaded all data: " + messages.size());
        } else if (messages.isEmpty()) {
            Log.debug("First load");
            taskSubject.onNext(new LoadTaskHolder(
                    new FirstLoadFetchDBMessageTask(roomId, this, unreadInfo),
                    ScrollStrategyFactory.createStrategy(14)
            ));
        } else {
            String lastMessageId = this.messages.get(this.messages.size() - 1).messageId;
            Log.debug("Load more " + lastMessageId);
            taskSubject.onNext(new LoadTaskHolder(new LoadMoreFetchDBMessageTask(roomId, this, lastMessageId)));
        }
    }

    /**
     * The request carries the current oldest id (null on an empty list) and the target. After the
     * fetch, applyHighlightById highlights the target if it is in the list by then.
     */
    public void jumpToMessage(String targetMessageId) {
        Log.debug("load, targetMessageId: " + targetMessageId);
        String lastMessageId = this.messages.isEmpty() ? null : this.messages.get(this.messages.size() - 1).messageId;
        LoadTaskHolder holder = new LoadTaskHolder(
                new LoadToFetchDBMessageTask(roomId, this, lastMessageId, targetMessageId),
                ScrollStrategyFactory.createStrategyForType(16, targetMessageId),
                targetMessageId
        );
        taskSubject.onNext(holder);
    }

    /**
     * Modify list
     */
    @Override
    public void onMessageFetched(final RoomStateMessage message) {
        Log.debug("Replace message: " + message.messageId);
        // Removal wins: a fetch that completes after the message was removed is ignored.
        if (removedIds.contains(message.messageId)) {
            Log.debug("Message already removed: " + message.messageId);
            return;
        }

        // indexOf finds the entry through RoomStateMessage.equals.
        int messageIndex = this.messages.indexOf(message);
        if (messageIndex < 0) {
            // A new incoming message that is still unread counts as one more unread message.
            if (IM800Message.MessageStatus.INCOMING_UNREAD == message.status) {
                unreadListener.onUnreadMessageRead(message.messageId);
            }
            boolean inserted = false;
            // Inserts the message before the first item it compares greater than, then recomputes
            // its flags against the item now below it at i + 1.
            for (int i = 0; i < this.messages.size(); ++i) {
                if (message.compareWith(this.messages.get(i)) > 0) {
                    this.messages.add(i, message);
                    this.onItemUpdated(4, message, i);
                    setEmptyState(false);
                    refreshItem(i);
                    inserted = true;
                    Log.debug("Message inserted index: " + i);
                    break;
                }
            }
            // No item compared lower, so the message goes to the end and the former last item is
            // recomputed against it. A message that is now the only one is refreshed at index 0
            // through the lone-message branch.
            if (!inserted) {
                this.messages.add(message);
                int position = this.messages.size() - 1;
                this.onItemUpdated(4, message, position);
                setEmptyState(false);
                refreshItem(position > 0 ? position - 1 : position);
                Log.debug("Message added to the end");
            }
        } else {
            // A known message is replaced at its current index, and its flags are recomputed
            // against its neighbour.
            this.messages.set(messageIndex, message);
            this.onItemUpdated(5, message, messageIndex);
            refreshItem(messageIndex);
            Log.debug("Message replaced at index: " + messageIndex);
        }
    }

    /**
     * Replaces entries already in the list and ignores unknown ones, then resends the whole list
     * with type 2 instead of sending one update per item.
     */
    @Override
    public void onMessagesListFetched(List<RoomStateMessage> messages) {
        for (RoomStateMessage message : messages) {
            int messageIndex = this.messages.indexOf(message);
            if (messageIndex >= 0) {
                this.messages.set(messageIndex, message);
            }
        }
        this.onItemsRangeInserted(2, this.messages);
    }

    /**
     * The ids are recorded at once, before the task runs, so fetch and add events for them are
     * ignored from now on. A single id gives a fetch type 0 task, which waits in the 200 ms
     * buffer; several ids run at once.
     */
    public void removeMessages(List<String> ids) {
        Log.debug("remove " + ids);
        taskSubject.onNext(new LoadTaskHolder(new RemoveMessageTask(ids)));
        this.removedIds.addAll(ids);
    }

    /**
     * Empties only the list; removedIds, allLoaded and the subscriptions stay as they are.
     */
    public void clear() {
        Log.debug("clear");
        this.messages.clear();
        this.onItemsRangeInserted(2, this.messages);
        setEmptyState(true);
    }

    @Override
    public void onItemsRangeInserted(final int type, final List<RoomStateMessage> messages) {
        Log.debug("onDataSetChanged type: " + type);
        // A copy is posted, so the main thread never reads a list that the loader thread changes.
        final List<RoomStateMessage> copy = new ArrayList<>(messages);
        this.post(() -> notifyDataSetChanged(type, copy));
    }

    final void notifyDataSetChanged(int type, List list) {
        adapterListener.onItemsRangeInserted(type, list);
    }

    /**
     * The message object itself is posted, not a copy.
     */
    @Override
    public void onItemUpdated(final int changeType, final RoomStateMessage message, final int position) {
        Log.debug("onDataSetChanged type: " + changeType);
        this.post(() -> notifyItemChanged(changeType, message, position));
    }

    final void notifyItemChanged(int changeType, RoomStateMessage message, int position) {
        adapterListener.onItemUpdated(changeType, message, position);
    }

    /**
     * Queues a one-message fetch with a new-message scroll strategy chosen by direction; ids
     * removed lately are skipped.
     */
    @Override
    public void onMessageAdded(DBChatMessage message) {
        Log.debug("Message changed, loadMessage: " + message.getMessageId());
        String messageId = message.getMessageId();
        if (removedIds.contains(messageId)) {
            Log.debug("Message is already deleted: " + messageId);
            return;
        }
        Log.debug("Message changed, loadMessage" + messageId);
        taskSubject.onNext(new LoadTaskHolder(
                new FetchOneDBMessageTask(roomId, this, messageId), ScrollStrategyFactory.createNewMessageStrategy(15, message.getDirection())
        ));
        if (needsReplyContent(message)) {
            taskSubject.onNext(new LoadTaskHolder(new FetchReplyContentTask(roomId, this, message)));
        }
    }

    /**
     * A reply fetch is queued only for a message that is not outgoing and is dated before the
     * newest listed message. On an empty list none is queued.
     */
    private boolean needsReplyContent(DBChatMessage message) {
        return message.getDirection() != IM800Message.MessageDirection.OUTGOING && !this.messages.isEmpty() && message.getDate() < this.messages.get(0).date;
    }

    /**
     * The task key is the message id plus the class name, so it collides only with another update
     * of the same message.
     */
    @Override
    public void onMessageUpdated(DBChatMessage message) {
        Log.debug("Message changed, updateMessage" + message.getMessageId());
        taskSubject.onNext(new LoadTaskHolder(new UpdateMessageTask(message)));
    }

    /**
     * Goes through removeMessages, so a single removal is a fetch type 0 task and waits in the
     * buffer.
     */
    @Override
    public void onMessageRemoved(DBChatMessage message) {
        Log.debug("Message changed, removeMessage" + message.getMessageId());
        removeMessages(Collections.singletonList(message.getMessageId()));
    }

    /**
     * Only logs; no task is queued.
     */
    @Override
    public void onPlayableMessageChanged(DBChatMessage message) {
        Log.debug("Message changed, playAsset" + message.getMessageId());
    }

    @Override
    public void onMediaChanged(DBMediaItem mediaItem) {
        Log.debug("Message changed, updateMedia" + mediaItem.getMessageId());
        taskSubject.onNext(new LoadTaskHolder(new UpdateMediaTask(mediaItem)));
    }

    @Override
    public void onLocationChanged(DBGeoLocation geoLocation) {
        Log.debug("Message changed, updateLocation" + geoLocation.getMessageId());
        taskSubject.onNext(new LoadTaskHolder(new UpdateLocationTask(geoLocation)));
    }

    /**
     * Runs after applyHighlightById has already flagged the item. It cancels any pending clear,
     * unhighlights the previous message, records and applies the new one, and schedules the clear
     * 3 s later. The handler only times the clear, which then runs on the loader scheduler.
     */
    private void highlightMessage(String itemId, int position) {
        Log.debug("onHighlightedMessage messageId: " + position);
        if (handler == null) {
            Log.debug("Handler is already released");
            return;
        }
        handler.removeCallbacksAndMessages(null);
        refreshHighlight();
        highlightedMessage = Pair.create(itemId, position);
        applyHighlight();
        handler.postDelayed(() -> loadScheduler.scheduleDirect(this::clearHighlight), highlightDelayMillis);
    }

    /**
     * Unhighlights by the stored index or, failing that, by id, and then forgets the highlight.
     */
    final void clearHighlight() {
        refreshHighlight();
        highlightedMessage = null;
    }

    /**
     * Uses the stored index directly, without searching by id.
     */
    private void applyHighlight() {
        if (highlightedMessage != null) {
            int index = highlightedMessage.second;
            RoomStateMessage message = messages.get(index);
            if (!message.isHighlighted()) {
                message.setHighlighted(true);
                this.onItemUpdated(5, message, index);
            }
        }
    }

    /**
     * Example: m7 was highlighted at index 4, then two messages were inserted at the head. Index 4
     * now holds another id, so the search by id finds m7 at 6.
     */
    private void refreshHighlight() {
        if (highlightedMessage != null) {
            if (!unhighlightAt(highlightedMessage.second)) {
                //message has changed, try to search it
                unhighlightAt(indexOfMessage(highlightedMessage.first));
            }
        }
    }

    /**
     * Clears the flag only when the item at the index has the highlighted id and is still
     * highlighted. Out-of-range indexes, including -1, return false.
     */
    private boolean unhighlightAt(int index) {
        if (index >= 0 && index < messages.size()) {
            RoomStateMessage message = messages.get(index);
            if (message.messageId.equals(highlightedMessage.first) && message.isHighlighted()) {
                message.setHighlighted(false);
                this.onItemUpdated(5, message, index);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setLoadingEnabled(boolean isLastList) {
        Log.debug("onPageLoaded");
        post(() -> dispatchPageLoaded(isLastList));
    }

    private void dispatchPageLoaded(boolean isLastList) {
        adapterListener.setLoadingEnabled(isLastList);
    }

    @Override
    public void setScrollStrategy(IScrollStrategy raw) {
        Log.debug("onScrollToPosition " + raw);
        post(() -> dispatchScroll(raw));
    }

    private void dispatchScroll(IScrollStrategy scrollStrategy) {
        adapterListener.setScrollStrategy(scrollStrategy);
    }

    /**
     * The single path from the loader to the adapter: runnables run on the main thread in the
     * order posted, unless isSubscriptionActive filters them out.
     */
    private void post(Runnable runnable) {
        runnableSubject.onNext(runnable);
    }

    /**
     * Matches either the message id or the record id, returning the first hit from the head, or -1
     * when there is none. A null argument throws.
     */
    private int indexOfMessage(String messageId) {
        for (int i = 0; i < this.messages.size(); ++i) {
            RoomStateMessage message = this.messages.get(i);
            if (messageId.equals(message.messageId) || messageId.equals(message.recordId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sender details, media (location included), reply and forward info come from the old entry;
     * content, date, type, direction and status come from the database row. Header, footer, unread and highlight state
     * are not copied.
     */
    private RoomStateMessage mergeMessage(RoomStateMessage oldMessage, DBChatMessage message) {
        RoomStateMessage newMessage = new RoomStateMessage(
                message.getRoomId(),
                message.getMessageId(),
                message.getRecordId(),
                oldMessage.senderId,
                oldMessage.senderName,
                message.getContent(),
                message.getDate(),
                oldMessage.chatType,
                message.getActionStatus(),
                message.getContentType(),
                message.getDirection(),
                message.getStatus());
        newMessage.setMediaInfo(oldMessage.getMediaInfo());
        newMessage.setReplyInfo(oldMessage.getReplyInfo());
        newMessage.setForwardInfo(oldMessage.getForwardInfo());
        return newMessage;
    }

    /**
     * Copies the stored media row's fields into the media model kept on the list entry.
     */
    private RoomMediaInfo toMediaInfo(DBMediaItem mediaItem) {
        return new RoomMediaInfo(
                mediaItem.getMimeType(),
                mediaItem.getFileLocalPath(),
                mediaItem.getName(),
                mediaItem.getSize(),
                mediaItem.getEmbeddedResource(),
                mediaItem.getDuration(),
                mediaItem.getEmbeddedMediaAspect(),
                mediaItem.getThumbnail(),
                mediaItem.getUrl(),
                mediaItem.getTitle(),
                mediaItem.getSubTitle(),
                mediaItem.getEphemearlTtl());
    }

    /**
     * Wraps a task together with an optional scroll strategy and highlight id. Equality and
     * hashing use getKey alone, which is what lets distinct drop duplicates; the strategy and
     * highlight id play no part in it.
     */
    final class LoadTaskHolder implements IFetchMessageTask.IScrollExecutor {
        private final IFetchMessageTask task;
        private final IScrollStrategy scrollStrategy;
        private final String highlightId;

        private LoadTaskHolder(IFetchMessageTask task, IScrollStrategy scrollStrategy, String highlightId) {
            this.task = task;
            this.scrollStrategy = scrollStrategy;
            this.highlightId = highlightId;

        }

        private LoadTaskHolder(IFetchMessageTask task, IScrollStrategy scrollStrategy) {
            this(task, scrollStrategy, null);
        }

        private LoadTaskHolder(IFetchMessageTask task) {
            this(task, null, null);
        }

        /**
         * The end message id (empty when null) plus the task's class name, so id m1 with
         * UpdateMessageTask gives m1UpdateMessageTask. Two tasks of one class with no end id share
         * a key.
         */
        public String getKey() {
            return Strings.nullToEmpty(task.getEndMessageId()) + task.getClass().getSimpleName();
        }

        /**
         * The task's fetch type doubles as the priority: 0 is buffered and 1 runs at once.
         */
        public int getPriority() {
            return task.getFetchType();
        }

        @Override
        public IScrollStrategy getScrollStrategy() {
            return scrollStrategy;
        }

        /**
         * A first-load task may already have applied the strategy it took from the executor
         * (marking it with the auto-scroll flag), which makes this call after execute a no-op, so
         * each strategy scrolls at most once.
         */
        public void applyScroll() {
            if (scrollStrategy != null) {
                if (scrollStrategy.isAutoScroll()) return;
                scrollStrategy.onMessagesLoaded(messages);
                scrollStrategy.setAutoScroll(true);
                setScrollStrategy(scrollStrategy);
                Log.debug("LoadTaskHolder; scrollStrategy: " + scrollStrategy.getScrollPosition());
            }
        }

        /**
         * The order matters: the task gets this holder as its scroll executor and the current list
         * before fetch, and scrolling and highlighting run only after fetch has changed the list.
         */
        private void execute2() {
            Log.debug("LoadTaskHolder; execute: " + task.getEndMessageId());
            task.setScrollExecutor(this);
            task.onMessagesLoaded(messages);
            task.fetch();
            applyScroll();
            applyHighlightById();
        }

        /**
         * Sets the flag and posts the update itself before calling highlightMessage, which then
         * schedules the clear.
         */
        private void applyHighlightById() {
            if (!TextUtils.isEmpty(highlightId)) {
                Log.debug("LoadTaskHolder; onHighlightedMessage: " + highlightId);
                int position = indexOfMessage(highlightId);
                if (position < 0) {
                    Log.debug("LoadTaskHolder; onHighlightedMessage, invalid index " + position);
                } else {
                    RoomStateMessage message = messages.get(position);
                    message.setHighlighted(true);
                    onItemUpdated(5, message, position);
                    highlightMessage(highlightId, position);
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null
                    && obj instanceof LoadTaskHolder
                    && getKey().equals(((LoadTaskHolder)obj).getKey());
        }

        @Override
        public int hashCode() {
            return getKey().hashCode();
        }
    }

    /**
     * Reports the message as changed so the adapter redraws it; the list entry itself is not
     * modified.
     */
    private final class UpdateLocationTask extends FetchLocalMessageTask {
        private final DBGeoLocation location;

        private UpdateLocationTask(DBGeoLocation location) {
            this.location = location;
        }

        @Override
        public void fetch() {
            int position = indexOfMessage(location.getMessageId());
            if (position >= 0 && position < messages.size()) {
                onItemUpdated(5, messages.get(position), position);
            } else {
                Log.error("UpdateLocationTask, message with id was not found " + location.getMessageId());
            }
        }

        @Override
        public String getEndMessageId() {
            return location.getMessageId();
        }
    }

    private final class UpdateMediaTask extends FetchLocalMessageTask {
        private final DBMediaItem media;

        private UpdateMediaTask(DBMediaItem media) {
            this.media = media;
        }

        @Override
        public void fetch() {
            // The media as stored now, as UpdateMessageTask reads its message: later changes in
            // this batch (the sent file's name) were dropped as duplicates of this task.
            DBMediaItem stored = ManagedObjectFactory$MediaItem.findByMessageId(media.getMessageId(), new ManagedObjectContext());
            // A missing stored row is treated the same as a message not in the list.
            int position = stored == null ? -1 : indexOfMessage(media.getMessageId());
            if (position >= 0 && position < messages.size()) {
                messages.get(position).setMediaInfo(toMediaInfo(stored));
                onItemUpdated(5, messages.get(position), position);
            } else {
                Log.error("UpdateMediaTask, message with id was not found " + media.getMessageId());
            }
        }

        @Override
        public String getEndMessageId() {
            return media.getMessageId();
        }
    }

    /**
     * When the date changed, the merged message moves to its new sorted place; otherwise it is
     * replaced in place.
     */
    private final class UpdateMessageTask extends FetchLocalMessageTask {
        private final DBChatMessage message;

        private UpdateMessageTask(DBChatMessage message) {
            this.message = message;
        }

        @Override
        public void fetch() {
            // The row as stored now: later changes of the message in this batch were dropped as
            // duplicates of this task, and its own change event may carry an older copy.
            DBChatMessage stored = ManagedObjectFactory$ChatMessage.findOrCreateMessage(message.getMessageId(), false, false, new ManagedObjectContext());
            int position = stored == null ? -1 : indexOfMessage(message.getMessageId());
            if (position >= 0 && position < messages.size()) {
                RoomStateMessage newMessage = mergeMessage(messages.get(position), stored);
                messages.set(position, newMessage);
                // The change flag is read from the event object, not from the stored row.
                if (message.hasChange("date")) {
                    //order is changed, seek new position
                    int newPosition = messages.size();
                    for (int i = 0; i < messages.size(); ++i) {
                        if (i != position && newMessage.compareWith(messages.get(i)) >= 0) {
                            newPosition = i;
                            break;
                        }
                    }
                    // Removing at position shifts later items down by one. In a list of 5, moving
                    // index 1 before the item at 4 gives 4, which becomes 3 once index 1 is
                    // removed; a result of size becomes size - 1.
                    if (newPosition > position) {
                        --newPosition;
                    }
                    // A move posts a removal (6) and an insert (4), and refreshes both the item
                    // above the old place and the moved item. From position 0 the first refresh
                    // gets -1 and does nothing.
                    if (newPosition != position) {
                        messages.remove(position);
                        onItemUpdated(6, newMessage, position);
                        refreshItem(position - 1);
                        messages.add(newPosition, newMessage);
                        onItemUpdated(4, newMessage, newPosition);
                        setEmptyState(false);
                        refreshItem(newPosition);
                        Log.debug("Message inserted in new index: " + newPosition);
                    } else {
                        onItemUpdated(5, messages.get(position), position);
                    }
                } else {
                    onItemUpdated(5, messages.get(position), position);
                    refreshItem(position);
                }
            } else {
                Log.error("UpdateMessageTask, message with id was not found " + message.getMessageId());
            }
        }

        @Override
        public String getEndMessageId() {
            return message.getMessageId();
        }
    }

    /**
     * Removes by id and skips ids that are not in the list.
     */
    private final class RemoveMessageTask extends FetchLocalMessageTask {
        private final List<String> ids;

        private RemoveMessageTask(List<String> ids) {
            this.ids = ids;
        }

        @Override
        public void fetch() {
            List<Integer> indexes = new ArrayList<>(ids.size());
            for (String id : ids) {
                int position = indexOfMessage(id);
                if (position < 0) {
                    Log.debug("RemoveMessageTask, message with id was not found " + ids);
                } else {
                    indexes.add(position);
                }
            }
            // One hit gives a single removal update and a refresh of the item above the gap.
            if (indexes.size() == 1) {
                int position = indexes.get(0);
                RoomStateMessage message = messages.remove(position);
                onItemUpdated(6, message, position);
                refreshItem(position - 1);
            } else {
                // Zero or several hits: items are removed from the highest index down, so lower
                // indexes stay valid; hits at 2 and 5 remove 5 first, then 2. Flags are recomputed
                // without posting, since the whole list is resent afterwards, even when nothing
                // was found.
                Collections.sort(indexes);
                for (int i = indexes.size() - 1; i >= 0; --i) {
                    int position = indexes.get(i);
                    messages.remove(position);
                    // At index 0 the new head is recomputed instead, since nothing sits above it.
                    updateLinkingElements(position == 0 ? 0 : position - 1);
                }
                onItemsRangeInserted(2, messages);
            }
            setEmptyState(messages.isEmpty());
        }

        @Override
        public String getEndMessageId() {
            // The key contains the whole id list, so only removals of the same ids in the same
            // order count as duplicates.
            return ids.toString();
        }

        /**
         * An empty or single-id removal is buffered; a removal of more ids runs at once.
         */
        @Override
        public int getFetchType() {
            return ids.size() <= 1 ? 0 : 1;
        }
    }
}
