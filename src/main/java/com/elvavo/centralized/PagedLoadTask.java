/*
 * Base for the restore stages. It holds the future that cancels a stage and the count of failures
 * in a row. start() aborts a cancelled task or delegates to startLoading. onItemsLoaded resets the
 * count. onCallStarted receives the failed call and either re-enqueues a clone with a new callback
 * from createCallback or aborts.
 */
package com.elvavo.centralized;

import com.elvavo.Log;
import com.elvavo.centralized.callback.ReactionCallback;
import com.elvavo.centralized.helper.IScenarioReaction;
import com.elvavo.centralized.helper.ScenarioFuture;
import com.elvavo.database.ManagedObject;

import java.util.List;
import java.util.concurrent.Future;

import okhttp3.Call;

public abstract class PagedLoadTask<T, E extends ManagedObject> implements IScenarioReaction<T, E> {

    /**
     * Failures in a row. Any successful load sets it back to zero.
     */
    private int failureCount;
    /**
     * The same future is returned from every start() call, so cancelling it affects later pages
     * too: the next start or failure aborts.
     */
    private Future<Void> future = new ScenarioFuture();

    abstract ReactionCallback<T, E> createCallback();

    abstract void startLoading();

    public Future<Void> start() {
        if (future.isCancelled()) {
            Log.error("Task was canceled before !");
            onAbort();
        } else {
            startLoading();
        }

        return future;
    }

    @Override
    public void onItemsLoaded(List<T> objects) {
        failureCount = 0;
    }

    @Override
    public void onObjectsSaved(List<E> objects) {

    }

    @Override
    public void onCallStarted(Call call) {
        Log.error("Encountered Failure in Restore!");
        if (future.isCancelled()) {
            Log.error("Task was canceled");
            onAbort();
        } else {
            // retry the failed call, at most twice in succession
            if (++failureCount <= 2) {
                Log.debug("Restarting Request Call...");
                // Cloned because an OkHttp Call can be executed only once.
                call.clone().enqueue(createCallback());
            } else {
                Log.error("Encountered Max Failure in Succession! Abort Restore!");

                onAbort();
            }
        }
    }

    public abstract void onAbort();

}
