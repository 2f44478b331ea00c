/*
 * Loads results for keys of type Param while avoiding duplicate work for the same key. load()
 * first asks the Loader for a cached result; otherwise it attaches the listener to a task already
 * running for an equal key, or starts a new ManagedAsyncTask on the thread pool and records it in
 * taskMap. Each task removes its own entry through removeTask() when it finishes, so a later
 * load() for that key starts fresh. cancel() and cancelAll() detach listeners before cancelling,
 * so cancelled tasks report to nobody.
 */
package com.elvavo.elvavo.utils.asynctask;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;

import com.elvavo.Log;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class AsyncTaskManager<Param, Result>
{
	private static final String tag = AsyncTaskManager.class.getSimpleName();
	
	private ManagedAsyncTask.Loader<Param, Result> loader;
	private Executor executor;
	/**
	 * Holds at most one task per key, matched by the key's equals/hashCode; entries leave the map
	 * on completion or on cancel.
	 */
	private ArrayMap<Param, ManagedAsyncTask<Param, Result>> taskMap = new ArrayMap<Param, ManagedAsyncTask<Param,Result>>();
	
	public AsyncTaskManager(ManagedAsyncTask.Loader<Param, Result> loader)
	{
		this.executor = AsyncTask.THREAD_POOL_EXECUTOR;
		this.loader = loader;
	}
	
	public void load(Param param, final ManagedAsyncTask.Listener<Param, Result> listener)
	{
		if (param == null)
		{
			Log.error(tag, "param must not be null.");
			return;
		}
			
		if (param != null)
		{		
			// Check result from cache first
			Result result = this.loader.getCached(param);
			// A cached result is delivered synchronously on the calling thread, and no task is
			// created.
			if (result != null)
			{
				listener.onSuccess(param, result);
			}
			else
			{
				// Check if task is existing for this param
				if (taskMap.containsKey(param))
				{
					// A second caller for the same key joins the running task; addListener also
					// detaches the listener from any task it was on before.
					ManagedAsyncTask<Param, Result> task = taskMap.get(param);
					task.addListener(listener);
				}
				else
				{
					// Create task to perform work
					ManagedAsyncTask<Param, Result> task = new ManagedAsyncTask<Param, Result>(param, loader, listener);
					// The back-reference lets the finished task call removeTask() before it
					// notifies its listeners.
					task.setManager(AsyncTaskManager.this);
					this.taskMap.put(param, task);
					task.executeOnExecutor(this.executor);
				}
			}
		}
		else
		{
			listener.onError(new ManagedAsyncTask.MissingParamException(), null);
		}
	}
	
	public void removeTask(Param param)
	{
		this.taskMap.remove(param);
	}
	
	public void cancel(Param param)
	{
		if (this.taskMap.keySet().contains(param))
		{
			ManagedAsyncTask<Param,Result> task = this.taskMap.get(param);
			// Listeners are detached first so that a task which still reaches onPostExecute finds
			// none that point back to it.
			task.clearListeners();
			if (!task.isCancelled())
			{
				task.cancel(true);
			}
			taskMap.remove(param);
		}
	}
	
	public void cancelAll()
	{
		// Iterate over a copy, as cancel() removes entries from the map
		for (Param param : new ArrayList<Param>(this.taskMap.keySet()))
		{
			cancel(param);
		}
		this.taskMap = new ArrayMap<Param, ManagedAsyncTask<Param,Result>>();
	}
}
