/*
 * Callbacks reporting an okhttp call starting, the loaded items, then the saved database objects.
 */
package com.elvavo.centralized.helper;

import com.elvavo.database.ManagedObject;

import java.util.List;

import okhttp3.Call;

public interface IScenarioReaction<T, D extends ManagedObject> {
    void onCallStarted(Call call);
    void onItemsLoaded(List<T> items);
    void onObjectsSaved(List<D> dbObjects);
}
