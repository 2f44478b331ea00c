/*
 * Collects change events per load type and decides, for each batch, whether to send incremental
 * changes or ask for a full reload. Subclasses call emitChange or emitFullLoad. start subscribes a
 * pipeline that buffers events into 500 ms windows, groups them by type, and for each type calls
 * either onObjectsLoaded or onObjectsChanged with a de-duplicated set. start must run before
 * events are emitted, and stop ends the pipeline.
 */
package com.elvavo.elvavo.improve.listeners;

import android.util.Pair;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.elvavo.improve.base.IChangeAction;
import com.elvavo.elvavo.improve.base.OnObjectsChangeListener;
import com.elvavo.elvavo.improve.dto.DataItem;
import com.elvavo.elvavo.improve.type.LoadObjectType;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class ChangeListener {

    /**
     * This field is created only in start, so stop needs start to have run first.
     */
    private CompositeDisposable disposables;
    private final OnObjectsChangeListener listener;
    private final PublishSubject<Pair<LoadObjectType, IChangeAction<? extends DataItem>>> changeSubject;

    ChangeListener(OnObjectsChangeListener listener) {
        this.listener = listener;
        changeSubject = PublishSubject.create();
    }

    public void start() {

        disposables = new CompositeDisposable();

        // The timed buffer emits a list every window, even when it is empty; empty lists are
        // filtered out before grouping.
        disposables.add(changeSubject
                .buffer(getBatchWindowMillis(), TimeUnit.MILLISECONDS)
                .filter((Predicate<List<Pair<LoadObjectType, IChangeAction<? extends DataItem>>>>) pairs -> !pairs.isEmpty())
                .map(pairs -> {
                    // Groups actions by load type and keeps their arrival order within each type.
                    Map<LoadObjectType, List<IChangeAction<? extends DataItem>>> result = Maps.newHashMap();
                    for (Pair<LoadObjectType, IChangeAction<? extends DataItem>> pair : pairs) {
                        List<IChangeAction<? extends DataItem>> existActions = result.get(pair.first);
                        if (existActions == null) {
                            existActions = Lists.newArrayList();
                            result.put(pair.first, existActions);
                        }
                        existActions.add(pair.second);
                    }
                    return result;
                })
                .flatMap(objectListMap -> Observable.fromIterable(objectListMap.entrySet()))
                .filter((Predicate<Map.Entry<LoadObjectType, List<IChangeAction<? extends DataItem>>>>) entry -> {
                    // A single null action in a type's list, coming from emitFullLoad, turns the
                    // whole batch for that type into one full reload. For example, [a, null, b]
                    // gives only onObjectsLoaded.
                    if (entry.getValue() != null && !entry.getValue().contains(null)) {
                        return true; //Reload is not required.
                    } //At least one wrapper object with the null reference!

                    //We does not know what was changed in collection so we should reload collection.
                    Log.error("Load Changes was started with Completer Reload!");
                    listener.onObjectsLoaded(entry.getKey());

                    return false;
                })
                .map(entry -> new AbstractMap.SimpleEntry<LoadObjectType, Set<IChangeAction<? extends DataItem>>>(entry.getKey(), Sets.newHashSet(entry.getValue())))
                .filter((Predicate<Map.Entry<LoadObjectType, Set<IChangeAction<? extends DataItem>>>>) entry -> {
                    // The count is taken after de-duplication. With a threshold of 4, four
                    // distinct actions cause a full reload, while three go out as changes.
                    if(entry.getValue().size() >= getReloadThreshold()){

                        Log.error("Load Changes was started with Completer Reload!");
                        listener.onObjectsLoaded(entry.getKey());

                        return false;
                    }
                    return true;
                })
                .subscribe(entry -> listener.onObjectsChanged(entry.getKey(), entry.getValue())));
    }

    public void stop() {
        disposables.dispose();
    }

    /**
     * Package-private, so a subclass in this package can override the window.
     */
    long getBatchWindowMillis() {
        return TimeUnit.MILLISECONDS.toMillis(500L);
    }

    void emitChange(LoadObjectType type, IChangeAction<? extends DataItem> changedObject) {
        Log.debug(String.format("START New Event for Type: %s Wrapper Key: %s", type, changedObject != null ? changedObject.getKey() : "-"));
        changeSubject.onNext(new Pair(type, changedObject));
    }

    void emitFullLoad(LoadObjectType type) {
        Log.error(String.format("START New Event for Type: %s With full load!", type));
        // A null action is the marker that the filter above turns into a full reload.
        emitChange(type, null);
    }

    /**
     * Reload threshold - limit of event - after this limit collection should be fully reload.
     */
    int getReloadThreshold() {
        return 4;
    }
}
