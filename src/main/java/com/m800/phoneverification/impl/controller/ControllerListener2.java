package com.m800.phoneverification.impl.controller;

import com.m800.phoneverification.api.M800VerificationRecord;

/**
 * Callbacks from a request controller to the verification core.
 */
public interface ControllerListener2 {
	/**
	 * Notify controller that it starts working
	 */
	public void onStart();

	/**
	 * Delivers the verification record of a request.
	 * @param result
	 */
	public void onResult(M800VerificationRecord result);

	/**
	 * Set the task canceled
	 * @param b
	 */
	public void setCancelled(boolean b);

	/**
	 * Notify verification core that current step has been executed.
	 * @param step the executed step
	 */
	public void onStep(int step);
	
	/**
	 * Retry switch and timeout that the core exposes to its controllers.
	 */
	public boolean isRetryEnabled();
	
	public void setRetryEnabled(boolean enabled);
	
	public long getTimeout();
}
