/*
 * Runs Loader.load(param) off the main thread and hands the result to every attached Listener in
 * onPostExecute. A Listener points to at most one task: addListener moves it off its previous
 * task, and removeListener or clearListeners set its task to null. A null result, whether the
 * loader threw or just returned null, goes to onError with the stored exception, which is null in
 * the second case. On finishing, the task first drops out of its manager and then notifies
 * listeners whose task is still this one.
 */
package com.elvavo.elvavo.utils.asynctask;

import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Set;

public class ManagedAsyncTask<Param, Result> extends AsyncTask<Void, Void, Result>
{
	private Set<Listener> listeners;
	private Param param;
	private Loader<Param, Result> loader;
	private Exception exception;
	private AsyncTaskManager manager;
		
	public ManagedAsyncTask(Param param, Loader<Param, Result> loader, Listener<Param, Result> listener)
	{
		this.listeners = new HashSet<Listener>();
		init(param, loader, listener);
	}
	
	private void init(Param param, Loader<Param, Result> loader, Listener listener)
	{
		this.param = param;
		this.loader = loader;
		addListener(listener);
	}	
	
	public void setManager(AsyncTaskManager manager)
	{
		this.manager = manager;
	}
	
	public void addListener(Listener<Param, Result> listener)
	{
		if (listener.getTask() != null)
		{
			listener.getTask().removeListener(listener);
		}
		this.listeners.add(listener);
		listener.setTask(this);
	}
	
	public void removeListener(Listener<Param, Result> listener)
	{
		this.listeners.remove(listener);
		listener.setTask(null);
	}
	
	public void clearListeners()
	{
		for (Listener listener : this.listeners)
		{
			listener.setTask(null);
		}
		
		listeners = new HashSet<Listener>();
	}
	
	@Override
	protected Result doInBackground(Void... params)
	{
		Result result;
		try
		{
			// Thrown inside the try so a missing key ends up as the stored exception and reaches
			// listeners through onError.
			if (param == null)
				throw new MissingParamException();
				
			result = this.loader.load(param);
		}
		catch (Exception e)
		{
			result = null;
			this.exception = e;
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Result result)
	{
		super.onPostExecute(result);
		
		// Remove from manager before notifying listeners
		if (this.manager != null)
			this.manager.removeTask(this.param);
		
		// Iterates over a copy because callbacks may add or remove listeners; the getTask() check
		// skips listeners that were moved to another task or cleared.
		for (Listener<Param,Result> listener : new HashSet<Listener>(this.listeners))
		{
			if (listener.getTask() == this)
			{
				if (result != null)
					listener.onSuccess(this.param, result);
				else
					listener.onError(this.exception, this.param);
			}
		}
	}

	public static abstract class Listener<Param, Result>
	{
		private ManagedAsyncTask<Param, Result> task;
		
		public void setTask(ManagedAsyncTask<Param, Result> task)
		{
			this.task = task;
		}
		
		public ManagedAsyncTask<Param, Result> getTask()
		{
			return this.task;
		}
		
		public abstract void onError(Exception ex, Param param);
		public abstract void onSuccess(Param param, Result result);
	}

	public static abstract class Loader<Param, Result>
	{
		public abstract Result load(Param param);
		
		/**
		 * With this default no result is ever cached, so AsyncTaskManager.load() joins an existing
		 * task or starts a new one.
		 */
		public Result getCached(Param param)
		{
			return null;
		}
	}

	public static class MissingParamException extends IllegalStateException
	{
		private static final long serialVersionUID = -8786460650580751439L;	
	}
}
