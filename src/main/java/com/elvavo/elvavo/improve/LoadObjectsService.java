/*
 * Android bound service that tracks load listeners and cached data per object type in static maps,
 * shared by all instances. On create it starts change listeners for call logs, contacts and rooms,
 * then preloads four object types. Change and invalidation callbacks become UPDATE requests to
 * restoreData. restoreData hands cached items to the request's listener for INITIAL and SEARCH
 * requests, then passes the request to LoadObjectsFactory. Binding cancels a pending stop;
 * unbinding schedules stopSelf two minutes later, and onDestroy releases the factory and clears
 * the static state.
 */
package com.elvavo.elvavo.improve;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.facebook.common.internal.Sets;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elvavo.Log;
import com.elvavo.elvavo.improve.base.IChanges;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.base.OnObjectsChangeListener;
import com.elvavo.elvavo.improve.dto.DataItem;
import com.elvavo.elvavo.improve.listeners.CallLogListener;
import com.elvavo.elvavo.improve.listeners.ChangeListener;
import com.elvavo.elvavo.improve.listeners.ContactListener;
import com.elvavo.elvavo.improve.listeners.RoomListener;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoadObjectsService extends Service
    implements OnObjectsChangeListener {

    /**
     * Returns the set held in the static map, or null when no listener was ever added for the
     * type.
     */
    public static Set<LoadEventListener<? extends DataItem>> getLoadEventListeners(LoadObjectType type) {
        return loadEventListeners.get(type);
    }

    /**
     * Hands out the shared map itself, the same one restoreData reads.
     */
    public static Map<LoadObjectType, List<? extends DataItem>> getLoadedData() {
        return loadedDataCache;
    }

    private final Set<ChangeListener> changeListeners = Sets.newHashSet();
    private final IBinder binder = new DataLoadBinder();

    private static final Map<LoadObjectType, List<? extends DataItem>> loadedDataCache = Maps.newHashMap();
    /**
     * Records types that had an INITIAL request served from a non-empty cache; releaseResources
     * does not clear it.
     */
    private static final Set<LoadObjectType> initialLoadedTypes = Sets.newHashSet();
    private static final Map<LoadObjectType, Set<LoadEventListener<? extends DataItem>>> loadEventListeners = Maps.newHashMap();

    private static final String logTag = LoadObjectsService.class.getSimpleName();

    /**
     * 2 minutes, that is 120000 ms, between the last unbind and stopSelf.
     */
    private static final long stopDelayMillis = TimeUnit.MINUTES.toMillis(2);
    private Runnable pendingStopTask;

    @Override
    public void onCreate() {
        super.onCreate();

        startListeningChanges();
        restoreInitialData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseResources();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind arriving within the delay removes the scheduled stop, so the service keeps
        // running.
        if (pendingStopTask != null) {
            ElvavoServiceExecutor.getMainHandler().removeCallbacks(pendingStopTask);
            pendingStopTask = null;
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Each unbind schedules a fresh stop task on the main thread, stored so onBind can cancel
        // it.
        pendingStopTask = () -> stopSelf();
        ElvavoServiceExecutor.postToMainThreadDelayed(pendingStopTask, stopDelayMillis);
        return super.onUnbind(intent);
    }

    /**
     * Creates the set for a type on first use; adding the same listener twice keeps one entry.
     */
    public synchronized void addLoadEventListener(LoadEventListener<? extends DataItem> loadEventListener, LoadObjectType type) {
        Set<LoadEventListener<? extends DataItem>> listenerSet = loadEventListeners.get(type);

        if (listenerSet != null) {
            listenerSet.add(loadEventListener);
        } else {
            Set<LoadEventListener<? extends DataItem>> itemList = Sets.newHashSet();
            itemList.add(loadEventListener);
            loadEventListeners.put(type, itemList);
        }
    }

    public synchronized void removeLoadEventListener(LoadEventListener<? extends DataItem> loadEventListener, LoadObjectType type) {

        if (loadEventListeners.containsKey(type)) {

            Set<LoadEventListener<? extends DataItem>> itemList = loadEventListeners.get(type);
            itemList.remove(loadEventListener);

            // Runs whenever the type has an entry, even if other listeners for that type remain or
            // the listener was not in the set.
            LoadObjectsFactory.getInstance().cancelLoading(type);
        }
    }

    @Override
    public void onObjectsInvalidated(LoadObjectType objType) {
        Log.debug(logTag, "Notify changes for : " + objType);
        // An invalidation is handled as a change with null changes, which still triggers an UPDATE
        // load.
        onObjectsChanged(objType, null);
    }

    @Override
    public void onObjectsChanged(LoadObjectType objType,
                                        List<IChanges<? extends DataItem>> changes) {
        Log.debug(logTag, "Notify changes for : " + objType + " Changes: " + changes);

        restoreData(new LoadParameters.Builder()
            .setActionLoadType(ActionLoadType.UPDATE)
            .setChanges(changes)
            .setObjectType(objType)
            .build());
    }

    public void restoreData(LoadParameters action) {

        Log.debug(logTag, "StartRestoreData: " + action.getObjectType() + " ActionLoadType: " + action.getActionLoadType());

        List<? extends DataItem> dataCache = loadedDataCache.get(action.getObjectType());
        // A missing or empty cache skips delivery and goes straight to the factory load.
        if (dataCache != null && !dataCache.isEmpty()) {
            LoadObjectType objType = action.getObjectType();

            Log.debug(logTag, "Found Bundle. Restore Items for:" + action.getActionLoadType());
            Predicate<DataItem> predicate = action.getPredicate();

            // PRELOAD and UPDATE reach default, so they only trigger the factory load below.
            switch (action.getActionLoadType()) {
                case INITIAL:
                    // Items are delivered before the check, so a repeated CHAT_ROOM INITIAL still
                    // gets cached items but returns without asking the factory to load again.
                    // Example: the first such request delivers, marks CHAT_ROOM and loads; the
                    // second delivers and returns.
                    action.getLoadListener().onInitialItemsLoaded(filterItems(dataCache, predicate));
                    // Chat rooms are only restored once from the cache
                    if (objType == LoadObjectType.CHAT_ROOM && initialLoadedTypes.contains(LoadObjectType.CHAT_ROOM)) {
                        Log.debug("Loading items abort for this Type. We should have working Object!");
                        return;
                    }

                    initialLoadedTypes.add(objType);
                    break;
                case SEARCH:
                    action.getLoadListener().onSearchItemsLoaded(filterItems(dataCache, predicate));
                    break;
                default:
                    break;
            }
        }

        LoadObjectsFactory.getInstance().load(action);
    }

    private ArrayList filterItems(List<? extends DataItem> dataCache,
                                  Predicate<DataItem> predicate) {
        if (predicate != null) {
            // Always returns a new list, so listeners never receive the cached list itself; a null
            // predicate copies every item.
            return Lists.newArrayList(Iterables.filter(dataCache, predicate));
        } else {
            return Lists.newArrayList(dataCache);
        }
    }

    private synchronized void startListeningChanges() {
        Log.debug(logTag, "Start listening changes...");

        ChangeListener changeListener;

        // Each listener gets this service as its OnObjectsChangeListener and starts at once, so
        // notifications can arrive before onCreate finishes.
        changeListener = new CallLogListener(this);
        changeListeners.add(changeListener);
        changeListener.start();

        changeListener = new ContactListener(this);
        changeListeners.add(changeListener);
        changeListener.start();

        changeListener = new RoomListener(this);
        changeListeners.add(changeListener);
        changeListener.start();
    }

    private synchronized void releaseResources() {
        // Listeners are stopped before the set is cleared; clearing first would lose the
        // references and leave them running.
        LoadObjectsFactory.getInstance().release();

        stopChangeListeners();
        changeListeners.clear();
        loadEventListeners.clear();
        loadedDataCache.clear();
    }

    private void stopChangeListeners() {
        for (ChangeListener listener : changeListeners) {
            listener.stop();
        }
    }

    private void restoreInitialData() {
        Log.debug(logTag, "Restore initial data...");

        // Each of these types gets a PRELOAD request, which never delivers cached items and only
        // starts a factory load.
        List<LoadObjectType> objTypeList = Lists.newArrayList(LoadObjectType.CHAT_ROOM,
                LoadObjectType.CALL_LOG,
                LoadObjectType.ENTIRE_CONTACT,
                LoadObjectType.ELVAVO_CONTACT);

        for (LoadObjectType objType : objTypeList) {
            restoreData(new LoadParameters.Builder()
                .setActionLoadType(ActionLoadType.PRELOAD)
                .setObjectType(objType)
                .build());
        }
    }

    /**
     * Clients bound in the same process cast the binder to this class and call getService for
     * direct access to the service.
     */
    class DataLoadBinder extends Binder {

        public LoadObjectsService getService() {
            return LoadObjectsService.this;
        }
    }
}
