package com.elvavo.filetransfer;

import com.google.common.collect.Maps;
import com.elvavo.Log;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * ElvavoDownloader provides a queue based download manager and download progress
 * callback support. An instance of ElvavoDownloader can control the number of
 * concurrent tasks by specifying how many resources can be acquired
 * simultaneously. It will hold the callback when a downloading task has
 * resource shortage.
 * 
 * @param <T>
 *            task type, which must implement IElvavoDownloaderTask interface.
 */
public abstract class ElvavoDownloader<T extends IElvavoDownloaderTask> {

	private final static String logTag = ElvavoDownloader.class.getSimpleName();
	
	/**
	 * Wraps a client's listener for one task and forwards every callback to it. The downloader is
	 * held only weakly, so a pending task does not keep it reachable. onComplete and onError each
	 * give back the task's permit, so exactly one of them should fire per task.
	 */
	public static final class ElvavoDownloaderListener<T extends IElvavoDownloaderTask> implements ProgressListener {

		private final WeakReference<ElvavoDownloader<T>> downloaderRef;
		private final T task;
        final ProgressListener listener;

		private Future<?> future = null;

        ElvavoDownloaderListener(ElvavoDownloader<T> downloader, T task, ProgressListener listener) {
			this.downloaderRef = new WeakReference<ElvavoDownloader<T>>(downloader);
			this.task = task;
            this.listener = listener;
		}
		
		public final void setFuture(Future<?> future) {
			this.future = future;
		}
		
		@Override
        public final void onStart(String id, long length) {
			if (listener != null)
			{
				listener.onStart(id, length);
			}
		}

		@Override
        public final void onProgress(long progress) {
            if (listener != null)
            {
            	listener.onProgress(progress);
            }
		}

		@Override
        public final void onComplete(int statusCode, String fileId, String filePath, Map<String, String> fileUrls) {
            future = null;
            // The permit is released before the client's onComplete runs, so the next queued task
            // may start while that callback is still running.
            ElvavoDownloader<T> downloader = downloaderRef.get();
            if (downloader != null)
            {
            	// Hold the task for completionDelay milliseconds before it is removed and its permit released.
            	if (downloader.completionDelay > 0){
	            	try {
		                // This blocks whichever thread reports completion for completionDelay ms.
		                // If the sleep is interrupted, it is logged and the removal still happens.
		                Thread.sleep(downloader.completionDelay);
		            } catch (InterruptedException e) {
			            Log.error("Interrupted", e);
		            }
            	}
                downloader.removeListener(task.getTaskId());
            }
	        if (listener != null)
	        {
		        listener.onComplete(statusCode, fileId, filePath, fileUrls);
	        }
		}

		@Override
        public final void onError(int code, String errorMessage) {
			future = null;
			ElvavoDownloader<T> downloader = downloaderRef.get();
			if (downloader != null)
			{
				downloader.removeListener(task.getTaskId());
			}
            if (listener != null)
            {
            	listener.onError(code, errorMessage);
            }
		}
		
		public T getTask() {
			return task;
		}
	}
	
	/**
	 * Unbounded: enqueue never blocks. Requests wait here until the drain loop gets a permit for
	 * them.
	 */
	final LinkedBlockingQueue<ElvavoDownloaderListener<T>> requestQueue = new LinkedBlockingQueue<ElvavoDownloaderListener<T>>();

	final Semaphore taskSemaphore;
	final int completionDelay;
	
	/**
	 * Keyed by task id. Values are weak, so an entry whose wrapper has been collected counts as
	 * free in enqueue and getListener.
	 */
	private final Map<String, WeakReference<ElvavoDownloaderListener<T>>> listenerMap = Maps.newConcurrentMap();
	
	private Future<?> drainFuture = null;
	/**
	 * Takes a permit before each request, so at most maxConcurrentTasks downloads are in flight.
	 * The permit is returned later through removeListener.
	 */
	private final Runnable drainTask = new Runnable()
	{
		@Override
		public void run() {
			for(;;) {
				try {
					taskSemaphore.acquire();
				} catch (InterruptedException e) {
					Log.warn(logTag, "mDownloadTaskSemaphore.acquire() interrupted: " + e.getMessage());
					return;
				}
				try {
					// If no request arrives within 10 seconds, this loop ends and the next enqueue
					// submits it again.
					ElvavoDownloaderListener<T> request = requestQueue.poll(10, TimeUnit.SECONDS);
					if (request == null)
					{
						// A timeout is reported as an interruption so that a single path returns
						// the unused permit and ends the loop.
						synchronized (ElvavoDownloader.this) {
							request = requestQueue.poll();
							if (request == null) {
								drainFuture = null;
								throw new InterruptedException("No more download request in the queue before timeout.");
							}
						}
					}
					download(request);
				} catch (InterruptedException e) {
					Log.debug(logTag, "mDownloadRequestQueue.poll(): " + e.getMessage());
					taskSemaphore.release();
					return;
				}
			}
		}
	};

	/**
	 * Return the Logcat logging tag of this class.
	 * 
	 * @return Logcat logging tag
	 */
	static String getTag() {
		return logTag;
	}
	
	/**
	 * Constructs a ElvavoDownloader instance with a specified number of maximum
	 * concurrent downloading tasks. It will hold download request when the all
	 * resources have been acquired by ongoing tasks.
	 * 
	 * @param maxConcurrentTasks
	 *            Maximum number of concurrent ongoing tasks.
	 * @param completionDelay
	 *            Milliseconds to wait after a task completes before it is removed
	 */
	protected ElvavoDownloader(int maxConcurrentTasks, int completionDelay) {
		// One permit per allowed concurrent task. Only the drain loop acquires them.
		taskSemaphore = new Semaphore(maxConcurrentTasks, true);
		this.completionDelay = completionDelay;
	}

    /**
	 * Enqueue a task and its progress listener. This method will not be
	 * blocked. The task with progress listener will be stored in a drain queue,
	 * which a background task drains. Each task needs a permit before it is
	 * executed.
	 * 
	 * @param task
	 *            Task for downloading.
	 * @param listener
	 *            Progress listener.
	 */
	public synchronized void enqueue(T task, ProgressListener listener) {		
		// Synchronized, so two calls cannot both register the same task id. A duplicate whose
		// listener is still reachable is rejected with DownloadInProgress and is not queued.
		String taskId = task.getTaskId();
		WeakReference<ElvavoDownloaderListener<T>> existingListener = listenerMap.get(taskId);
		if (existingListener != null) {
			if(existingListener.get() != null) {
				// The task is in the download queue, treat it as an error.
				if (listener != null) listener.onError(FileDownload.DownloadError.DownloadInProgress.getCode(), null);
				return;
			} else {
				// The listener has been garbage-collected; clear up the stale entry before adding the new listener.
				listenerMap.remove(taskId);
			}
		}
		ElvavoDownloaderListener<T> downloaderListener = new ElvavoDownloaderListener<T>(this, task, listener);
		listenerMap.put(taskId, new WeakReference<ElvavoDownloader.ElvavoDownloaderListener<T>>(downloaderListener));
		requestQueue.add(downloaderListener);
		// Starts the drain loop only if none is running, or if the previous one has exited after
		// its poll timeout.
		if (drainFuture == null || drainFuture.isDone())
		{
			drainFuture = ElvavoServiceExecutor.submit(drainTask);
		}
	}

	/**
	 * Get a progress listener by a specified Uri key.
	 * 
	 * @param uri
	 *            Key to match a progress listener added in enqueue() method
	 * @return listener if found
	 */
	public ProgressListener getListener(String uri) {
		// Looks up by task id and returns the client's listener, not the wrapper. A collected
		// entry is dropped as a side effect.
		WeakReference<ElvavoDownloaderListener<T>> listenerRef = listenerMap.get(uri);
		ElvavoDownloaderListener<T> listener = listenerRef == null ? null : listenerRef.get();
		if (listener == null) {
			listenerMap.remove(uri);
		}
		return listener == null ? null : listener.listener;
	}

	/**
	 * Release a task permit and remove a listener by a specified uri
	 * 
	 * @param uri uri of the listener
	 * @return the WeakReference of the listener deleted
	 */
	final WeakReference<ElvavoDownloaderListener<T>> removeListener(String uri) {
		// Releases a permit even when uri has no entry, so each call must match exactly one
		// acquired permit.
		taskSemaphore.release();
		return listenerMap.remove(uri);
	}
	
	/**
	 * A method to be implemented by the subclass. It will be called to execute
	 * a downloading task in a background thread.
	 * 
	 * The request's onComplete() or onError() must be called when the download
	 * task is completed/failed, so that its permit is released.
	 * 
	 * @param request
	 *            A request to be executed.
	 */
	protected abstract void download(ElvavoDownloaderListener<T> request);
	
}
