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

/**
 * Keeps a per-channel, date-sorted view of system messages, built on worker threads and reported
 * to callbacks on the main thread.
 */
public class ChannelSystemMessageLoader implements ChannelSystemMessageManager.Listener {

    static String tag = ChannelSystemMessageLoader.class.getSimpleName();

    String channelId;
    List<String> loadedIds;

    private Queue<String> callbackKeys;
    private Map<String, WeakReference<Callback>> callbackRefs;

    /**
     * Every id added to sortedIds must have an entry here first, since the comparator reads
     * creation dates from this map.
     */
    Hashtable<String, ChannelSystemMessageData> messagesByLocalId;
    TreeSet<String> sortedIds;

    final LinkedBlockingDeque<LoadTask2> loadQueue =
            new LinkedBlockingDeque<LoadTask2>();

    Future<?> loadFuture = null;
    private final Runnable loadRunner = new LoadQueueRunner(this);

    final LinkedBlockingDeque<LoaderTask> taskQueue =
            new LinkedBlockingDeque<LoaderTask>();

    Future<?> taskFuture = null;
    private final Runnable taskRunner = new TaskRunner(this);

    private boolean listening = false;

    public ChannelSystemMessageLoader(String channelId) {

        this.channelId = channelId;
        this.loadedIds = new ArrayList<String>();

        messagesByLocalId = new Hashtable<String, ChannelSystemMessageData>();
        // The comparator orders ids newest first by looking them up in messagesByLocalId.
        sortedIds = new TreeSet<String>(new CreationDateComparator(this));

        callbackKeys = new ConcurrentLinkedQueue<String>();
        // Callbacks are held weakly, so the caller must keep its own reference or it stops being
        // notified.
        callbackRefs = new ConcurrentHashMap<String, WeakReference<Callback>>();

    }

    public void setListening(boolean listening) {

        // The manager is only called on a state change, so repeated calls never register this
        // loader twice.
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
        // Returns a copy, so callers never see the list swapped by CallbackNotifier.
        return loadedIds.toArray(new String[loadedIds.size()]);
    }

    public ChannelSystemMessageData getMessageData(String localId) {
        return hasMessage(localId) ? messagesByLocalId.get(localId) : null;
    }

    public boolean hasMessage(String localId) {

        // A null or empty id is never reported as present.
        return !TextUtils.isEmpty(localId)
                && messagesByLocalId.containsKey(localId);
    }

    public void loadFromDatabase() {

        enqueueLoad(new DatabaseLoadTask(this));
    }

    private void enqueueLoad(LoadTask2 loadTask) {

        if (loadTask != null) {

            // contains uses equals, which LoadTask2 does not override, so only the very same task
            // instance is skipped.
            if (!loadQueue.contains(loadTask)) {

                loadQueue.offerLast(loadTask);

                // A runner is started only when none is active, so one thread drains the queue at
                // a time.
                synchronized (loadQueue) {
                    if (loadFuture == null || loadFuture.isDone())
                        loadFuture = ElvavoServiceExecutor.submit(loadRunner);
                }

            } else {

                Log.debug(tag, "This task is already added into the queue.");

            }
        }
    }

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

            // A task equal to a queued one is not added again, but the runner check still runs.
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

        // A loader with a null or empty channel id is interested in no channel.
        return !TextUtils.isEmpty(this.channelId)
                && this.channelId.equals(channelId);
    }

    @Override
    public void onMessageReceived(DBChannelSystemMessage systemMessage) {

        // forceUpdate makes callbacks fire even when the message is already in the sorted view.
        enqueueAdd(systemMessage, true);
    }

    @Override
    public void onMessagesUpdated(String channelId, String[] localIds) {

        // An update is handled as removal of the listed ids from the sorted view.
        enqueueRemove(localIds);
    }

    @Override
    public void onUnreadCountChanged(String channelId) {
        // Nothing to do
    }

    public void addCallback(Callback callback) {

        if (callback != null) {

            // Keys come from hashCode, so two callbacks with equal hash codes share one slot and
            // the later replaces the earlier.
            String key = String.valueOf(callback.hashCode());

            if (!callbackKeys.contains(key)) {

                callbackKeys.add(key);

            }

            callbackRefs.put(key, new WeakReference<Callback>(callback));
        }
    }

    final Callback[] getCallbacks() {

        List<Callback> list = new ArrayList<Callback>();

        // callbackKeys keeps registration order; entries whose callback was collected are skipped.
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

    public interface Callback {

        void onMessagesLoaded(String[] _loadedIds, String[] _changedIds);
    }
}
