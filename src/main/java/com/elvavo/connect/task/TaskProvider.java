/*
 * Base for providers that fill a shared task queue. A load runs at once on the caller's thread, or
 * after a growing delay on a background thread. retryIndex picks the delay from retryDelays:
 * nextRetryDelay advances it, and resetRetry returns the provider to immediate loading. The
 * loading flag stops a second delayed load from starting while one is sleeping or running.
 */
package com.elvavo.connect.task;

import com.elvavo.Log;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class TaskProvider {

	// Variables that used for indicate loading thread is loading
	private final AtomicBoolean loadingFlag = new AtomicBoolean(false);

	// Index into retryDelays; -1 means tasks are loaded at once without delay
	protected static int[] retryDelays = new int[]{3000, 5000, 10000, 30000, 60000, 180000, 600000}; // in millisecond(ms)
	private int retryIndex = -1;

	/**
	 * With no retry pending, the load runs synchronously while this lock is held. Otherwise the
	 * index is copied before the thread starts, so later nextRetryDelay calls cannot change that
	 * thread's delay.
	 */
	public final void startLoading(final Queue<ElvavoChannelTask> queueToPut) {
		synchronized (this) {
			if (retryIndex == -1) {
				setLoading(true);
				try {
					loadTasks(queueToPut);
				} finally {
					setLoading(false);
				}
			} else if (!isLoading()) {
				final int index = retryIndex;
				final Thread loadResendTaskThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							try {
								int delayTime = retryDelays[index];
								Log.debug("Delay for " + delayTime +" before load failed tasks");
								Thread.sleep(delayTime);
							} catch (Exception ex) {
								// An interrupted sleep is logged, and loading then goes ahead at
								// once.
								Log.error("Who interrupt me?!", ex);
							}

							loadTasks(queueToPut);
						} finally {
							setLoading(false);
						}
					}
				});
				// The flag is set before start, so a call that arrives while the thread sleeps
				// sees a load in progress.
				setLoading(true);
				loadResendTaskThread.start();
			} else {
				Log.debug("A provider thread is loading already. - " + this.getClass());
			}
		}
	}

	protected abstract void loadTasks(Queue<ElvavoChannelTask> queueToPut);

	/**
	 * Advances and returns the delay, holding at the last entry. From -1, the first call gives
	 * 3000; the seventh and every later call give 600000.
	 */
	public int nextRetryDelay() {
		synchronized (this) {
			if (retryIndex + 1 < retryDelays.length) {
				retryIndex++;
			}

			return retryDelays[retryIndex];
		}
	}

	public int currentRetryDelay() {
		synchronized (this) {
			if (retryIndex >= 0) {
				return retryDelays[retryIndex];
			} else {
				// 0 means no retry is pending.
				return 0;
			}
		}
	}

	public void resetRetry() {
		synchronized (this) {
			retryIndex = -1;
		}
	}

	public boolean isLoading() {
		synchronized (loadingFlag) {
			return loadingFlag.get();
		}
	}

	private void setLoading(boolean flag) {
		synchronized (loadingFlag) {
			loadingFlag.set(flag);
		}
	}
}
