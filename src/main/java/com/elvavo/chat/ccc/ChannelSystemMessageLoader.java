/*
 * Keeps a newest-first, size-capped list of one channel's system message ids and reports changes
 * to registered callbacks on the main thread. A load runner turns database reads into add tasks.
 * Live messages from ChannelSystemMessageManager and removal notices also become tasks for a
 * second runner, which applies them in batches to messagesByLocalId and sortedIds, trims to the
 * page size and posts a snapshot. Each runner is submitted only when its future is null or done,
 * and it exits when a five-minute poll finds its queue empty. Callers use setListening,
 * addCallback and loadFromDatabase.
 */
package com.elvavo.chat.ccc;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.utils.ChannelSystemMessageManager;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.Comparator;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import java.util.concurrent.TimeUnit;

public class ChannelSystemMessageLoader implements ChannelSystemMessageManager.Listener {

    static String tag = ChannelSystemMessageLoader.class.getSimpleName();

    String channelId;
    /**
     * Replaced on the main thread by each CallbackNotifier with a copy of sortedIds; readers get
     * an array copy through getLoadedIds.
     */
    List<String> loadedIds;

    /**
     * Keys are callback hash codes as strings; the queue keeps registration order and callbackRefs
     * holds weak references, so the loader does not keep a registered callback reachable.
     */
    private Queue<String> callbackKeys;
    private Map<String, WeakReference<Callback>> callbackRefs;

    /**
     * sortedIds compares through this map, so an id's data must be here before the id goes into
     * sortedIds.
     */
    Hashtable<String, ChannelSystemMessageData> messagesByLocalId;
    /**
     * Ids ordered by newest creation date first, with ties broken by local id; only the task
     * runner thread changes it.
     */
    TreeSet<String> sortedIds;

    /**
     * Pending database loads, drained one at a time by loadRunner; locking on this queue guards
     * loadFuture.
     */
    final LinkedBlockingDeque<LoadTask> loadQueue =
            new LinkedBlockingDeque<LoadTask>();

    Future<?> loadFuture = null;
    private final Runnable loadRunner = new LoadQueueRunner(this);

    /**
     * Pending add and remove tasks, drained in batches by taskRunner; locking on this queue guards
     * taskFuture.
     */
    final LinkedBlockingDeque<LoaderTask> taskQueue =
            new LinkedBlockingDeque<LoaderTask>();

    Future<?> taskFuture = null;
    private final Runnable taskRunner = new TaskRunner(this);

    private boolean listening = false;

    public ChannelSystemMessageLoader(String channelId) {

        this.channelId = channelId;
        this.loadedIds = new ArrayList<String>();

        messagesByLocalId = new Hashtable<String, ChannelSystemMessageData>();
        sortedIds = new TreeSet<String>(new CreationDateComparator(this));

        callbackKeys = new ConcurrentLinkedQueue<String>();
        callbackRefs = new ConcurrentHashMap<String, WeakReference<Callback>>();

    }

    /**
     * Calls addListener or removeListener on the ChannelSystemMessageManager singleton only when
     * the state really changes, so repeated calls with the same value do nothing.
     */
    public void setListening(boolean listening) {

        if (this.listening == listening) {

            // Do nothing, already in the desire state.

        } else {

            if (listening) {

                ChannelSystemMessageManager.getInstance().addListener(this);

            } else {

                ChannelSystemMessageManager.getInstance().removeListener(this);

            }

            this.listening = listening;

        }
    }

    public String[] getLoadedIds() {
        return loadedIds.toArray(new String[loadedIds.size()]);
    }

    /**
     * Returns null for a null or empty id or one never added; ids dropped by a RemoveTask or by
     * page trimming still resolve here, because only sortedIds is cut.
     */
    public ChannelSystemMessageData getMessageData(String localId) {
        return hasMessage(localId) ? messagesByLocalId.get(localId) : null;
    }

    public boolean hasMessage(String localId) {

        return !TextUtils.isEmpty(localId)
                && messagesByLocalId.containsKey(localId);
    }

    /**
     * Rows from this read go through an AddTask without forced update, so they cause a callback
     * only if an id is new or another task in the same batch forces one.
     */
    public void loadFromDatabase() {

        enqueueLoad(new DatabaseLoadTask(this));
    }

    private void enqueueLoad(LoadTask loadTask) {

        if (loadTask != null) {

            // contains uses equals, which LoadTask does not override, so only the very same task
            // instance is skipped.
            if (!loadQueue.contains(loadTask)) {

                loadQueue.offerLast(loadTask);

                // The start check takes the same lock the runner holds when it decides to exit, so
                // a task offered while the runner is quitting is either seen by that runner or
                // starts a new one.
                synchronized (loadQueue) {
                    if (loadFuture == null || loadFuture.isDone())
                        loadFuture = ElvavoServiceExecutor.submit(loadRunner);
                }

            } else {

                Log.debug(tag, "This task is already added into the queue.");

            }
        }
    }

    /**
     * A null or empty id array creates no task.
     */
    private void enqueueRemove(String[] localIds) {

        if (localIds != null && localIds.length > 0) {

            RemoveTask removeTask = new RemoveTask(this, localIds);

            enqueueTask(removeTask);
        }
    }

    private void enqueueAdd(DBChannelSystemMessage systemMessage, boolean forceUpdate) {

        if (systemMessage != null) {

            AddTask addTask = new AddTask(this, systemMessage, forceUpdate);

            enqueueTask(addTask);

        }
    }

    void enqueueAdd(List<DBChannelSystemMessage> systemMessages, boolean forceUpdate) {

        if (systemMessages != null && systemMessages.size() > 0) {

            AddTask addTask = new AddTask(this, systemMessages, forceUpdate);

            enqueueTask(addTask);

        }
    }

    private void enqueueTask(LoaderTask task) {

        if (task != null) {

            // Tasks don't override equals, so this only avoids re-offering the same instance; the
            // runner start check below runs either way.
            if (!taskQueue.contains(task)) {

                taskQueue.offerLast(task);

            }

            synchronized (taskQueue) {
                if (taskFuture == null || taskFuture.isDone()) {

                    taskFuture = ElvavoServiceExecutor.submit(taskRunner);

                }
            }
        }
    }

    @Override
    public boolean isInterestedIn(String channelId) {

        return !TextUtils.isEmpty(this.channelId)
                && this.channelId.equals(channelId);
    }

    /**
     * forceUpdate is true, so a pushed message triggers callbacks even when its id is already
     * listed.
     */
    @Override
    public void onMessageReceived(DBChannelSystemMessage systemMessage) {

        enqueueAdd(systemMessage, true);
    }

    /**
     * The channelId argument is not used here; each listed id that is in sortedIds is dropped from
     * the list.
     */
    @Override
    public void onMessagesUpdated(String channelId, String[] localIds) {

        enqueueRemove(localIds);
    }

    @Override
    public void onUnreadCountChanged(String channelId) {
        // Nothing to do
    }

    /**
     * Callbacks are keyed by hashCode, so two distinct callbacks with equal hash codes share one
     * slot and the later one replaces the earlier reference.
     */
    public void addCallback(Callback callback) {

        if (callback != null) {

            String key = String.valueOf(callback.hashCode());

            if (!callbackKeys.contains(key)) {

                callbackKeys.add(key);

            }

            callbackRefs.put(key, new WeakReference<Callback>(callback));
        }
    }

    /**
     * Walks the keys in registration order and skips any whose reference the garbage collector has
     * cleared; those keys stay in place.
     */
    final Callback[] getCallbacks() {

        List<Callback> list = new ArrayList<Callback>();

        for (String key : callbackKeys) {

            WeakReference<Callback> ref = callbackRefs.get(key);

            if (ref != null) {

                Callback callback = ref.get();

                if (callback != null) {

                    list.add(callback);

                }
            }
        }

        return list.toArray(new Callback[list.size()]);
    }

    public void removeCallback(Callback callback) {

        if (callback != null) {

            String key = String.valueOf(callback.hashCode());

            if (callbackKeys.contains(key)) {

                callbackKeys.remove(key);

            }

            if (callbackRefs.containsKey(key)) {

                callbackRefs.remove(key);

            }
        }
    }

    /**
     * Called on the main thread with the whole current id list, newest first, and the ids that the
     * batch added, updated, removed or trimmed.
     */
    public interface Callback {

        void onMessagesLoaded(String[] _loadedIds, String[] _changedIds);
    }

    /**
     * Copies each message into messagesByLocalId and inserts its id into sortedIds; it reports a
     * change only when an id is new to sortedIds, or always when forceUpdate is set.
     */
    static class AddTask extends LoaderTask {

            private List<DBChannelSystemMessage> messages;
            private List<String> ids = new ArrayList<String>();
            private boolean forceUpdate = false;
            private boolean changed = false;

            final ChannelSystemMessageLoader loader;

            public AddTask(ChannelSystemMessageLoader loader, DBChannelSystemMessage message, boolean forceUpdate) {

                super(loader);

                this.loader = loader;

                messages = new ArrayList<DBChannelSystemMessage>();

                if (message != null) {

                    messages.add(message);

                }

                this.forceUpdate = forceUpdate;
            }

            public AddTask(ChannelSystemMessageLoader loader, List messages, boolean forceUpdate) {

                super(loader);

                this.loader = loader;

                if (messages != null) {

                    this.messages = messages;

                } else {

                    this.messages = new ArrayList<DBChannelSystemMessage>();

                }

                this.forceUpdate = forceUpdate;
            }

            @Override
            public void prepare() {

                if (messages.size() > 0) {

                    for (DBChannelSystemMessage systemMessage : messages) {

                        final String localId = systemMessage.getLocalId();

                        // Rows without a local id are skipped entirely and are not reported in
                        // getIds.
                        if (!TextUtils.isEmpty(localId)) {

                            ids.add(localId);

                            if (loader.messagesByLocalId.contains(localId)) {

                                ChannelSystemMessageData localData =
                                        loader.messagesByLocalId.get(localId);

                                localData.update(systemMessage);

                            } else {

                                ChannelSystemMessageData localData =
                                        new ChannelSystemMessageData(systemMessage);

                                loader.messagesByLocalId.put(localId, localData);
                            }

                            // Prepare to sort the view list
                            if (!loader.sortedIds.contains(localId)) {

                                // Data for this id was put in messagesByLocalId just above, which
                                // the comparator needs in order to read its creation date during
                                // insertion.
                                changed = true;
                                loader.sortedIds.add(localId); // Comparator applies here

                            } else {

                                if (systemMessage.hasChange("date")) {

                                    // Date changed, re-insert so the sorted list picks up the new position
                                    loader.sortedIds.remove(localId);
                                    loader.sortedIds.add(localId);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public boolean hasChanges() {
                return (forceUpdate || changed);
            }

            @Override
            public String[] getIds() {

                return ids.toArray(new String[ids.size()]);
            }
        }

    /**
     * Orders ids newest first: dates 200 and 100 give -1, so the id dated 200 comes first; equal
     * dates fall back to ascending local id, so two distinct ids that both have data never compare
     * equal.
     */
    static class CreationDateComparator implements Comparator {

            final ChannelSystemMessageLoader loader;

            CreationDateComparator(ChannelSystemMessageLoader loader) {

                this.loader = loader;
            }

            @Override
            public int compare(Object lhs, Object rhs) {

                return compareByCreationDate((String) lhs, (String) rhs);
            }

            public int compareByCreationDate(String lhsLocalId, String rhsLocalId) {

                if (loader.messagesByLocalId != null) {

                    ChannelSystemMessageData lhs = loader.messagesByLocalId.get(lhsLocalId);

                    ChannelSystemMessageData rhs = loader.messagesByLocalId.get(rhsLocalId);

                    if (lhs != null && rhs != null) {

                        long lhsDate = lhs.getCreationDate();
                        long rhsDate = rhs.getCreationDate();

                        if (lhsDate > rhsDate) {

                            return -1;

                        } else if (lhsDate < rhsDate) {

                            return 1;

                        }

                        return lhsLocalId.compareTo(rhsLocalId);
                    }
                }

                return 0;
            }
        }

    /**
     * Reads at most getMinPageSize rows of this channel from the ChannelSystemMessage table,
     * newest first; an empty channel id yields null, which the load runner ignores.
     */
    static class DatabaseLoadTask extends LoadTask {

            private String tag = DatabaseLoadTask.class.getSimpleName();

            final ChannelSystemMessageLoader loader;

            DatabaseLoadTask(ChannelSystemMessageLoader loader) {

                super(loader);

                this.loader = loader;
            }

            @Override
            public List<DBChannelSystemMessage> load() {

                List<DBChannelSystemMessage> result = null;

                if (!TextUtils.isEmpty(loader.channelId)) {

                    int maxSize = ElvavoCCC.getMinPageSize();

                    ManagedObjectContext moc = new ManagedObjectContext();
                    String conditions = "channelId=?";
                    String[] selectionArgs = new String[]{loader.channelId};
                    String sortOrder = "date DESC";
                    String limitClause = String.valueOf(maxSize);

                    result = moc.queryOrderedLimited(ElvavoTable.ChannelSystemMessage,
                            conditions, selectionArgs, sortOrder, limitClause);
                }

                return result;
            }
        }

    /**
     * Runs load tasks one at a time and hands each non-null result to a non-forced AddTask, so
     * database rows go through the same batching as live messages.
     */
    static class LoadQueueRunner implements Runnable {

            final ChannelSystemMessageLoader loader;

            LoadQueueRunner(ChannelSystemMessageLoader loader) {

                this.loader = loader;
            }

            @Override
            public void run() {

                while (true) {

                    LoadTask task = null;

                    try {

                        // Waits up to five minutes for work; an interrupt is logged and then
                        // treated like a timeout.
                        task = loader.loadQueue.pollFirst(5, TimeUnit.MINUTES);

                    } catch (InterruptedException e) {

                        Log.error(ChannelSystemMessageLoader.tag, e.toString(), e);

                    }

                    if (task != null) {

                        List<DBChannelSystemMessage> list = task.load();

                        if (list != null) {

                            loader.enqueueAdd(list, false);

                        }

                    } else {

                        // If no more task, terminate this runner.
                        synchronized (loader.loadQueue) {
                            // Clearing loadFuture and leaving happen under the lock enqueueLoad
                            // uses for its start check, and only after confirming the queue is
                            // still empty.
                            if (loader.loadQueue.isEmpty()) {
                                loader.loadFuture = null;
                                break;
                            }
                        }
                    }
                }
            }
        }

    /**
     * Base load task whose load returns null, which the runner skips; DatabaseLoadTask supplies
     * the actual query.
     */
    static class LoadTask {

            final ChannelSystemMessageLoader loader;

            private String tag = LoadTask.class.getSimpleName();

            LoadTask(ChannelSystemMessageLoader loader) {

                this.loader = loader;
            }


            public List<DBChannelSystemMessage> load() {
                return null;
            }
        }

    /**
     * Contract for batched work: prepare updates the loader's map and sorted set on the task
     * runner thread, then getIds and hasChanges report what it touched.
     */
    static abstract class LoaderTask {

            final ChannelSystemMessageLoader loader;

            LoaderTask(ChannelSystemMessageLoader loader) {

                this.loader = loader;
            }

            public abstract void prepare();

            public abstract boolean hasChanges();

            public abstract String[] getIds();
        }

    /**
     * Drops the listed ids from sortedIds only; empty ids and ids not in the list are ignored and
     * count as no change.
     */
    static class RemoveTask extends LoaderTask {

            final ChannelSystemMessageLoader loader;

            private List<String> removedIds = new ArrayList<String>();
            private boolean changed = false;
            private String[] ids;

            public RemoveTask(ChannelSystemMessageLoader loader, String[] localIds) {
                super(loader);

                this.loader = loader;
                this.ids = localIds;
            }

            @Override
            public void prepare() {

                if (ids != null) {

                    for (String localId : ids) {

                        if (!TextUtils.isEmpty(localId)
                                && loader.sortedIds.contains(localId)) {

                            removedIds.add(localId);

                            loader.sortedIds.remove(localId);

                            changed = true;
                        }
                    }
                }
            }

            @Override
            public boolean hasChanges() {
                return changed;
            }

            @Override
            public String[] getIds() {

                return removedIds.toArray(new String[removedIds.size()]);
            }
        }

    /**
     * Collects tasks into a batch, pausing 100 ms whenever the queue empties so a burst of
     * messages ends in one callback, then applies the batch in queue order.
     */
    static class TaskRunner implements Runnable {

            final ChannelSystemMessageLoader loader;

            private List<LoaderTask> batch = null;

            TaskRunner(ChannelSystemMessageLoader loader) {

                this.loader = loader;
            }

            @Override
            public void run() {

                batch = new ArrayList<LoaderTask>();

                while (true) {

                    LoaderTask task = null;

                    try {

                        task = loader.taskQueue.pollFirst(5, TimeUnit.MINUTES);

                    } catch (InterruptedException e) {

                        Log.error(ChannelSystemMessageLoader.tag, e.toString(), e);

                    }

                    if (task != null) {

                        if (!batch.contains(task)) {

                            batch.add(task);

                        }

                        // If more tasks arrive during the pause, the loop goes back to collect
                        // them before processing anything.
                        if (loader.taskQueue.size() == 0) {

                            try {

                                Thread.sleep(100L);

                            } catch (Exception e) {

                                Log.error(ChannelSystemMessageLoader.tag, e.toString(), e);

                            }
                        }

                        if (loader.taskQueue.size() > 0) {

                            continue;
                        }
                    }

                    // A poll that returns nothing normally finds the batch already cleared, which
                    // leads to the exit check below.
                    if (batch.size() > 0) {

                        List<String> ids = new ArrayList<String>();

                        boolean hasChanges = false;

                        // Prepare needed info before sorting the view list.
                        for (LoaderTask t : batch) {

                            t.prepare();

                            for (String id : t.getIds()) {

                                if (!ids.contains(id)) {

                                    ids.add(id);
                                }
                            }

                            // prepare runs on every task, and hasChanges ends true if any one of
                            // them reports a change.
                            if (!hasChanges) {

                                hasChanges = t.hasChanges();
                            }
                        }

                        // Keeps only the newest maxSize ids: with maxSize 20 and 23 ids, the three
                        // oldest at positions 20 to 22 are removed and added to the changed ids,
                        // but trimming alone does not trigger a callback.
                        int maxSize = ElvavoCCC.getMinPageSize();

                        if (loader.sortedIds.size() > maxSize) {

                            List<String> firstTaskList = new ArrayList<String>(loader.sortedIds);

                            for (int i = maxSize; i < firstTaskList.size(); ++i) {

                                final String localId = firstTaskList.get(i);
                                loader.sortedIds.remove(localId);
                                ids.add(localId);
                            }
                        }

                        if (hasChanges) {

                            // The list and callbacks are copied here, on the runner thread, so the
                            // main thread sees this batch's state and not later changes.
                            final List loadedList = new ArrayList(loader.sortedIds);

                            final ChannelSystemMessageLoader.Callback[] callbacks = loader.getCallbacks();

                            final String[] idArray = ids.toArray(new String[ids.size()]);

                            ElvavoServiceExecutor.postToMainThread(new CallbackNotifier(this, loadedList, callbacks, idArray));
                        }

                        batch.clear();

                    } else {

                        // If no more task, terminate this runner.
                        synchronized (loader.taskQueue) {
                            // Same exit rule as the load runner: taskFuture is cleared under the
                            // queue lock only when the queue is still empty.
                            if (loader.taskQueue.isEmpty()) {
                                loader.taskFuture = null;
                                break;
                            }
                        }
                    }
                }
            }

        /**
         * Runs on the main thread and sets the snapshot as loadedIds before calling any callback,
         * so getLoadedIds inside a callback matches the list the callback receives.
         */
        static class CallbackNotifier implements Runnable {

                    final TaskRunner runner;
                    final ChannelSystemMessageLoader.Callback[] callbacks;
                    final List loadedList;
                    final String[] ids;

                    CallbackNotifier(TaskRunner runner,
                                     List loadedList,
                                     ChannelSystemMessageLoader.Callback[] callbacks,
                                     String[] ids) {

                        this.runner = runner;
                        this.loadedList = loadedList;
                        this.callbacks = callbacks;
                        this.ids = ids;
                    }

                    @Override
                    public void run() {

                        runner.loader.loadedIds = loadedList;

                        for (ChannelSystemMessageLoader.Callback callback : callbacks) {

                            if (callback != null) {

                                callback.onMessagesLoaded(runner.loader.getLoadedIds(), ids);

                            }
                        }
                    }
                }
    }
}
