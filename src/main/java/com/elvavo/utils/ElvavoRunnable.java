/*
 * Base for tasks that dispatch themselves through ElvavoServiceExecutor: postToMainThread, submit
 * or submitIo, the last two returning a Future.
 */
package com.elvavo.utils;

import java.util.concurrent.Future;

public abstract class ElvavoRunnable implements Runnable {

	@Override
	public abstract void run();
	
	public void execute2() {
		ElvavoServiceExecutor.postToMainThread(this);
	};
	
	public Future<?> submit() {
		return ElvavoServiceExecutor.submit(this);
	}
	
	public Future<?> submitQueued() {
		return ElvavoServiceExecutor.submitIo(this);
	}

}
