/*
 * Loads lists of DataItem per LoadObjectType in the background, keeps them in the cache held by
 * LoadObjectsPublisher, and delivers them on the main thread. One pipeline per type is subscribed
 * to a shared request subject. load() marks the type active and posts a LoadParameters, which that
 * type's pipeline turns into a LoadTask and runs through ExecuteTask on its own worker thread
 * before handing the result to the listener by action type. stopLoadTasks clears the mark so
 * queued and finished results are dropped, UPDATE results go to the publisher's registered
 * holders, and release tears everything down and clears the singleton.
 */
package com.elvavo.elvavo.improve;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.elvavo.improve.base.IChangeAction;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.DataItem;
import com.elvavo.elvavo.improve.loadtask.BlockedContactTask;
import com.elvavo.elvavo.improve.loadtask.CallLogTask;
import com.elvavo.elvavo.improve.loadtask.ChannelRoomTask;
import com.elvavo.elvavo.improve.loadtask.ChatRoomTask;
import com.elvavo.elvavo.improve.loadtask.EntireContactTask;
import com.elvavo.elvavo.improve.loadtask.LoadTask;
import com.elvavo.elvavo.improve.loadtask.ElvavoContactTask;
import com.elvavo.elvavo.improve.loadtask.NativeContactTask;
import com.elvavo.elvavo.improve.loadtask.RoomTask;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LoadObjectsFactory {
    final static String TAG = "LoadObjectsFactory";

    /**
     * volatile so the unlocked first check in getInstance sees a fully constructed factory
     * published by another thread.
     */
    private static volatile LoadObjectsFactory instance;

    /**
     * Types whose results may still be delivered; it is read on worker and main threads and
     * changed by load and stopLoadTasks from callers, so it is a concurrent set.
     */
    final Set<LoadObjectType> activeTypes = Sets.newConcurrentHashSet();

    /**
     * One entry per LoadObjectType, kept so release can shut them down.
     */
    private final List<Scheduler> schedulers = Lists.newArrayList();

    private final List<ExecutorService> executors = Lists.newArrayList();

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Every request goes through this one subject, and each pipeline keeps only its own type. It is
     * serialized: screens post from the main thread and the change listeners from their timer.
     * Pipelines are subscribed in the constructor, before any load can post.
     */
    private final Subject<LoadParameters> requests = PublishSubject.<LoadParameters>create().toSerialized();

    private LoadObjectsFactory() {
        setupPipelines();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads that both saw null from building two factories.
     */
    static LoadObjectsFactory getInstance() {
        if (instance == null) synchronized (LoadObjectsFactory.class) {
            if (instance == null) {
                instance = new LoadObjectsFactory();
            }
        }
        return instance;
    }

    private void setupPipelines() {
        for (LoadObjectType type : LoadObjectType.values()) {
            // What Scheduler should be used for the current pipeline
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executors.add(executor);
            // A single-thread executor per type means requests of one type run one at a time in
            // post order, while different types load in parallel.
            final Scheduler scheduler = Schedulers.from(executor);
            // Keep track of all the Schedulers being used
            schedulers.add(scheduler);

            // Setup a pipeline for data load task for current type we are looping over
            final Disposable disposable = requests
                    // Emits only when the events come for current type
                    .filter((Predicate<LoadParameters>) input -> input.objectType == type)
                    // Execute below chain on the worker Scheduler
                    .observeOn(scheduler)
                    // If the task was cancelled after emitting the request Holder and before it can be executed
                    .filter((Predicate<LoadParameters>) input -> activeTypes.contains(input.objectType))
                    // Execute the task
                    .map(input -> new ExecuteTask(input, createLoadTask(input)).execute())
                    // Drop the result if the type was stopped meanwhile or nothing was loaded
                    .filter(new Predicate<ExecuteHolder>() {
                        @Override
                        public boolean test(ExecuteHolder executeHolder) {
                            // items is null when the task threw, since execute leaves result null
                            // in its catch; such results, and any for a type stopped while the
                            // task ran, never reach the main thread.
                            return activeTypes.contains(executeHolder.parameters.objectType) && executeHolder.items != null;
                        }
                    })
                    // From here, use android scheduler for UI operation
                    .observeOn(AndroidSchedulers.mainThread())
                    // Here, drop or process the message with respect to the listeners
                    .filter(new Predicate<ExecuteHolder>() {
                        @Override
                        public boolean test(ExecuteHolder input) {
                            // Updates go straight to the registered listeners and are never passed on
                            if (input.parameters.actionType == ActionLoadType.UPDATE) {
                                // Holders come from LoadObjectsPublisher rather than from the
                                // request, so the request's own listener is not called for an
                                // UPDATE.
                                final Set<LoadObjectsPublisher.ListenerHolder> holders =
                                        LoadObjectsPublisher.getInstance().getListenerHolders(input.parameters.objectType);

                                if (holders != null && !holders.isEmpty()) {
                                    for (LoadObjectsPublisher.ListenerHolder holder : holders) {
                                        // responses is non-null only when changes were applied;
                                        // after a full reload with no changes, or for a holder
                                        // without a change listener, the whole list goes through
                                        // onLoadStarted instead.
                                        if (holder.changeListener != null && input.responses != null) {
                                            // Only pass the applied changes when the holder listens for them
                                            holder.changeListener.onItemsChanged(input.responses);
                                        } else {
                                            holder.listener.onLoadStarted(input.items);
                                        }
                                    }
                                }

                                // Returning false ends the UPDATE here, which is why the switch
                                // below never sees it.
                                return false;
                            }

                            return true;
                        }
                    })
                    // Deliver the result to the requesting listener
                    .subscribe(new Consumer<ExecuteHolder>() {

                        @Override
                        public void accept(ExecuteHolder executeHolder) {
                            final LoadEventListener listener = executeHolder.parameters.listener;

                            // PRELOAD results reach this switch but only fill the cache, so their
                            // listener is not called.
                            switch (executeHolder.parameters.actionType) {
                                case INITIAL:
                                    listener.onLoadFailed(executeHolder.items);
                                    break;
                                case MORE:
                                    listener.onLoadFinished(executeHolder.items);
                                    break;
                                case SEARCH:
                                    listener.onSearchLoaded(executeHolder.items);
                                    break;
                                case UPDATE:
                                case PRELOAD:
                                default:
                                    break;
                            }
                        }
                    });

            // Keep track of all disposables. So that all of them can be disposed when Factory is not required
            // to be used anymore
            disposables.add(disposable);
        }
    }

    /**
     * Disposes the subscriptions first so no further request is scheduled, then shuts down the
     * schedulers and their executors; clearing instance makes the next getInstance build fresh
     * pipelines. A reference held past this point still accepts load calls, but nothing receives
     * them.
     */
    synchronized void release() {
        disposables.dispose();

        for (Scheduler item : schedulers) {
            item.shutdown();
        }

        for (ExecutorService executor : executors) {
            executor.shutdown();
        }

        synchronized (LoadObjectsFactory.class) {
            instance = null;
        }
    }

    /**
     * Post request for processing data which would be dispatched with result on calling listener
     *
     * @param request action required to process
     */
    void load(LoadParameters request) {
        // Must happen before onNext: the pipeline checks activeTypes after switching to the
        // worker, and a request for an unmarked type would be dropped there.
        activeTypes.add(request.objectType);
        requests.onNext(request);
    }

    void stopLoadTasks(LoadObjectType type) {
        Log.info(TAG, "stopLoadTasks.. for: " + type);
        // A running task is not interrupted; its result is discarded by the check after execute.
        // Since load re-adds the type, requests still queued for it run normally if another load
        // follows before they are reached.
        activeTypes.remove(type);
    }

    private LoadTask createLoadTask(LoadParameters parameters) {
        final LoadObjectType type = parameters.objectType;
        final int pageSize;

        // -1 means no page size was given: PRELOAD uses 15 and every other action 50, so a MORE
        // with pageSize -1 builds a task paging by 50.
        if (parameters.pageSize == -1) {
            if (parameters.actionType != ActionLoadType.PRELOAD) {
                pageSize = 50;
            } else {
                pageSize = 15;
            }
        } else {
            pageSize = parameters.pageSize;
        }

        // The task gets the cached list for this type, which may be null before the first load.
        // Raw, because each task holds the cached list under its own item type.
        final List items = LoadObjectsPublisher.getInstance().getCache().get(type);

        switch (type) {
            case ENTIRE_CONTACT:
                return new EntireContactTask(items, pageSize);
            case ELVAVO_CONTACT:
                return new ElvavoContactTask(items, pageSize);
            case NATIVE_CONTACT:
                return new NativeContactTask(items, pageSize);
            case BLOCKED_CONTACT:
                return new BlockedContactTask(items, pageSize);
            case CALL_LOG:
                return new CallLogTask(items, pageSize);
            case CHAT_ROOM:
                return new ChatRoomTask(items, pageSize);
            case ROOM:
                return new RoomTask(items, pageSize);
            case CHANNEL:
                return new ChannelRoomTask(items, pageSize);
            default:
                // Thrown inside the pipeline's map step, this ends that type's subscription, so no
                // later request of the type is processed.
                throw new UnsupportedOperationException("Cannot create Load task for " + type);
        }
    }

    /**
     * What one task run produced: items is the list to deliver, possibly filtered or only the new
     * page for MORE, and responses lists the applied changes, null unless changes were applied.
     */
    static class ExecuteHolder {
        final LoadParameters parameters;
        final List<DataItem> items;

        final List<Object> responses;

        ExecuteHolder(LoadParameters parameters, List<DataItem> items, List<Object> responses) {
            this.parameters = parameters;
            this.items = items;
            this.responses = responses;
        }
    }

    /**
     * One applied change: the resulting item, null for a removal, and the change code 3, 4 or 5.
     */
    static class ResponseHolder {
        private final DataItem item;
        private final int type;

        ResponseHolder(DataItem item, int changeType) {
            this.item = item;
            this.type = changeType;
        }
    }

    static class ExecuteTask {
        private final LoadParameters parameters;
        private final LoadTask<DataItem> loadTask;

        ExecuteTask(LoadParameters parameters, LoadTask<DataItem> loadTask) {
            this.parameters = parameters;
            this.loadTask = loadTask;
        }

        /**
         * Runs the task for the request's action type on the pipeline's worker thread; a result
         * left null by an exception is returned as is and dropped by the pipeline.
         */
        public ExecuteHolder execute() {
            LoadObjectType type = parameters.objectType;
            final Map<LoadObjectType, List<DataItem>> items = LoadObjectsPublisher.getInstance().getCache();

            List<DataItem> result;
            List<Object> responses;

            // These three share one path: with no changes the task reloads through loadPrevious,
            // and with changes the cached list is edited in place.
            switch (parameters.actionType) {
                case INITIAL:
                case PRELOAD:
                case UPDATE:
                    responses = null;
                    result = null;

                    try {
                        final Set<IChangeAction<? extends DataItem>> changes = parameters.changes;

                        if (changes == null || changes.isEmpty()) {
                            result = loadTask.loadPrevious();
                        } else {
                            // result is the cached list itself, not a copy, so applyChanges edits
                            // the cache directly; with no cache yet for the type, the lookup in
                            // indexOfItem throws, the catch leaves result null and nothing is
                            // delivered.
                            result = items.get(type);
                            responses = Lists.newArrayList();
                            applyChanges(result, changes, responses);
                        }

                        Log.info(TAG, "Finish loading update! Size: " + result.size() + " Class: " + type);
                    } catch (Exception e) {
                        Log.error(TAG, "Error loading update items!", e);
                    }

                    // The cache gets a fresh copy, so the list handed on below is a different
                    // object from the one MORE later appends to; a filter narrows only the
                    // delivered list, never the cache.
                    if (result != null) {
                        // Update cache
                        items.put(type, Lists.newArrayList(result));

                        final com.google.common.base.Predicate<DataItem> filter = parameters.filter;
                        if (filter != null) {
                            return new ExecuteHolder(parameters, Lists.newArrayList(Iterables.filter(result, filter)), responses);
                        }
                    }

                    return new ExecuteHolder(parameters, result, responses);
                case MORE:
                    responses = null;
                    result = null;

                    try {
                        // Load the next part
                        result = loadTask.loadNext();
                        Log.info(TAG, "Finish loading more! Size: " + result.size() + " Class: " + type);
                    } catch (Exception e) {
                        Log.error(TAG, "Error loading items!", e);
                    }

                    // MORE needs an existing cache for the type from an earlier INITIAL, PRELOAD
                    // or UPDATE; checkNotNull sits outside the try, so a missing cache throws out
                    // of execute.
                    if (result != null) {
                        // Get cached copy
                        final List<DataItem> cached = items.get(type);
                        // Append result to the end
                        Preconditions.checkNotNull(cached).addAll(result);
                        // Update cache
                        items.put(type, cached);
                    }

                    // Return only new items in the result
                    return new ExecuteHolder(parameters, result, responses);
                // SEARCH reads through the task only and leaves the cache untouched.
                case SEARCH:
                    responses = null;
                    result = null;

                    try {
                        // Search by keyword, or load everything when there is none
                        final String keyword = parameters.keyword;
                        if (!TextUtils.isEmpty(keyword)) {
                            result = loadTask.search(keyword);
                        } else {
                            result = loadTask.loadAll();
                        }

                        final com.google.common.base.Predicate<DataItem> filter = parameters.filter;
                        if (filter != null) {
                            result = Lists.newArrayList(Iterables.filter(result, filter));
                        }
                        // A search without paging returns one page at most.
                        if (!parameters.paging && parameters.pageSize > 0 && result.size() > parameters.pageSize) {
                            // The raw pageSize is used here, so the -1 default never cuts; with
                            // paging false and pageSize 20, 35 matches become the first 20.
                            result = Lists.newArrayList(result.subList(0, parameters.pageSize));
                        }

                        Log.info(TAG, "Finish Search more! Size: " + result.size() + " Class: " + type);
                    } catch (Exception e) {
                        Log.error(TAG, "Error Search loading items!", e);
                    }

                    return new ExecuteHolder(parameters, result, responses);
            }

            // Reached only for an action type with no case above.
            throw new UnsupportedOperationException("Unknown type: " + type);
        }

        /**
         * Codes 3 and 4 update the item with a matching key or add a new one, and 5 removes it;
         * each change that takes effect adds one ResponseHolder, in the set's iteration order.
         */
        private void applyChanges(List<DataItem> target, Set<IChangeAction<? extends DataItem>> changes,
                                  List<Object> responses) {
            for (IChangeAction action : changes) {
                int changeType = action.getChangeType();
                int position = indexOfItem(target, action.getKey());

                switch (changeType) {
                    // Add or replace the item
                    case 3:
                    case 4:
                        // Get the existing item and pass to update
                        if (position >= 0 && position < target.size()) {
                            final DataItem oldItem = target.get(position);
                            final DataItem newItem = action.apply(oldItem);

                            // A null from apply skips the change and adds no response.
                            if (newItem != null) {

                                target.set(position, newItem);
                                responses.add(new ResponseHolder(newItem, changeType));

                                // Keep the cache ordered
                                Collections.sort(target);
                            }
                        } else {
                            // No item has this key, so apply receives null and its result, if any,
                            // is added and the list re-sorted.
                            final DataItem newItem = action.apply(null);

                            if (newItem != null) {
                                target.add(newItem);
                                responses.add(new ResponseHolder(newItem, changeType));

                                // Keep the cache ordered
                                Collections.sort(target);
                            }
                        }

                        break;
                    // Remove the item
                    case 5:
                        if (position >= 0 && position < target.size()) {
                            target.remove(position);

                            responses.add(new ResponseHolder(null, changeType));

                            break;
                        }

                        // Reached when the key is not found (position -1); the removal is logged
                        // and skipped without a response.
                        Log.error("Cannot remove item! Invalid position!\n" +
                                "position - " + position + ", cache size - " + target.size()
                        );

                        break;
                    default:
                        // An unknown code throws out to execute's catch; changes applied before it
                        // remain in the cached list and are still cached and delivered.
                        throw new UnsupportedOperationException();
                }
            }
        }

        /**
         * Finds the first non-null item with an equal key, where a null key matches items whose
         * key is null, and returns indexOf for it; indexOf uses equals, so an earlier element
         * equal to it would give that position. Returns -1 when no item matches.
         */
        private int indexOfItem(List<DataItem> target, final String key) {
            final DataItem dto = Iterables.tryFind(target, input -> input != null && Objects.equals(key, input.getKey())).orNull();

            if (dto == null) return -1;

            return target.indexOf(dto);
        }
    }
}
