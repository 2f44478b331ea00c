package com.elvavo.elvavo.improve;

import com.elvavo.Log;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.improve.base.IChangeAction;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.base.OnObjectsChangeListener;
import com.elvavo.elvavo.improve.dto.DataItem;
import com.elvavo.elvavo.improve.listeners.CallLogListener;
import com.elvavo.elvavo.improve.listeners.ContactListener;
import com.elvavo.elvavo.improve.listeners.RoomListener;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Front of the list-loading machinery: screens register for a LoadObjectType, post LoadParameters,
 * and hear results through their LoadEventListener. The loaded lists are cached per type
 * (getCache), so a screen opened later starts from the cached list, and a change reported with
 * notifyChanged reloads the type for every registered screen.
 */
public final class LoadObjectsPublisher implements OnObjectsChangeListener {
    private static final String TAG = LoadObjectsPublisher.class.getSimpleName();

    /**
     * A listener that wants the individual changes of an update (as LoadObjectsFactory records
     * them) rather than the whole reloaded list.
     */
    public interface ItemsChangeListener {
        void onItemsChanged(List<Object> changes);
    }

    /**
     * One registration: the listener and, when it also takes change lists, the same object as
     * changeListener.
     */
    public static final class ListenerHolder {
        public final LoadEventListener listener;
        public final ItemsChangeListener changeListener;

        ListenerHolder(LoadEventListener listener) {
            this.listener = listener;
            this.changeListener = listener instanceof ItemsChangeListener ? (ItemsChangeListener) listener : null;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ListenerHolder && ((ListenerHolder) o).listener == listener;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener);
        }
    }

    /** Types loaded in the background at start, so the first screens open with data. */
    private static final LoadObjectType[] PRELOAD_TYPES = {
            LoadObjectType.CHAT_ROOM, LoadObjectType.ROOM, LoadObjectType.CALL_LOG, LoadObjectType.ENTIRE_CONTACT};

    private static volatile LoadObjectsPublisher instance;

    private final Map<LoadObjectType, List<DataItem>> cache = new ConcurrentHashMap<>();
    private final Map<LoadObjectType, Set<ListenerHolder>> holders = new EnumMap<>(LoadObjectType.class);

    public static LoadObjectsPublisher getInstance() {
        if (instance == null) {
            synchronized (LoadObjectsPublisher.class) {
                if (instance == null) {
                    instance = new LoadObjectsPublisher();
                }
            }
        }
        return instance;
    }

    private LoadObjectsPublisher() {
        // The channel list follows its rows: a channel joined, left or changed reloads it.
        ManagedObjectContext.addListener(ElvavoTable.ChannelChatRoom, room -> notifyChanged(LoadObjectType.CHANNEL));
        // The block list follows its rows: a user blocked or unblocked reloads it.
        ManagedObjectContext.addListener(ElvavoTable.BlockedUser, user -> notifyChanged(LoadObjectType.BLOCKED_CONTACT));
        // The rooms, contacts and call log follow their rows through the change listeners.
        new CallLogListener(this).start();
        new ContactListener(this).start();
        new RoomListener(this).start();
    }

    /** The change listeners' batched changes are applied to the cached list of the type. */
    @Override
    public void onObjectsChanged(LoadObjectType type, Set<IChangeAction<? extends DataItem>> changes) {
        load(new LoadParameters.Builder()
                .setObjectType(type)
                .setActionType(ActionLoadType.UPDATE)
                .setChanges(changes)
                .build());
    }

    /** The change listeners could not tell what changed: the type is loaded again. */
    @Override
    public void onObjectsLoaded(LoadObjectType type) {
        notifyChanged(type);
    }

    /**
     * The loaded lists by type. LoadObjectsFactory reads and replaces the entries.
     */
    public Map<LoadObjectType, List<DataItem>> getCache() {
        return cache;
    }

    public void register(LoadEventListener<? extends DataItem> listener, LoadObjectType type) {
        synchronized (holders) {
            Set<ListenerHolder> set = holders.get(type);
            if (set == null) {
                set = new LinkedHashSet<>();
                holders.put(type, set);
            }
            set.add(new ListenerHolder(listener));
        }
    }

    /**
     * Removes the registration. When nobody listens to the type any more, loads still running for it
     * are dropped.
     */
    public void unregister(LoadEventListener<? extends DataItem> listener, LoadObjectType type) {
        boolean empty;
        synchronized (holders) {
            Set<ListenerHolder> set = holders.get(type);
            if (set == null) {
                return;
            }
            set.remove(new ListenerHolder(listener));
            empty = set.isEmpty();
            if (empty) {
                holders.remove(type);
            }
        }
        if (empty) {
            LoadObjectsFactory.getInstance().stopLoadTasks(type);
        }
    }

    /**
     * A copy of the registrations for a type (empty when none).
     */
    public Set<ListenerHolder> getListenerHolders(LoadObjectType type) {
        synchronized (holders) {
            Set<ListenerHolder> set = holders.get(type);
            return set == null ? Collections.<ListenerHolder>emptySet() : new LinkedHashSet<>(set);
        }
    }

    /**
     * Posts a load. An INITIAL load that allows the cache (setForceRefresh(false)) is answered from
     * the cached list when it holds items.
     */
    public void load(LoadParameters parameters) {
        if (parameters.actionType == ActionLoadType.INITIAL && !parameters.forceRefresh && parameters.listener != null) {
            List<DataItem> cached = cache.get(parameters.objectType);
            if (cached != null && !cached.isEmpty()) {
                List<DataItem> items = new ArrayList<>();
                for (DataItem item : cached) {
                    if (parameters.filter == null || parameters.filter.apply(item)) {
                        items.add(item);
                    }
                }
                // Posted to the main thread, as a factory load answers, so the caller's own setup
                // after load() (a progress row) comes first.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> parameters.listener.onLoadFailed(items));
                return;
            }
        }
        Log.debug(TAG, "load " + parameters);
        LoadObjectsFactory.getInstance().load(parameters);
    }

    /**
     * The objects behind a type changed: reload the type for its registered listeners, or just drop
     * the cached list when nobody listens.
     */
    public void notifyChanged(LoadObjectType type) {
        if (getListenerHolders(type).isEmpty()) {
            cache.remove(type);
            return;
        }
        load(new LoadParameters.Builder()
                .setObjectType(type)
                .setActionType(ActionLoadType.UPDATE)
                .build());
    }

    /**
     * Loads the main lists in the background at app start.
     */
    public void loadObjects() {
        for (LoadObjectType type : PRELOAD_TYPES) {
            load(new LoadParameters.Builder()
                    .setObjectType(type)
                    .setActionType(ActionLoadType.PRELOAD)
                    .build());
        }
    }
}
