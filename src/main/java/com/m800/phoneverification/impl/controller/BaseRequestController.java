/*
 * Drives one verification request. invoke sends the core invocation through the controller's own
 * VerificationConnector, passing the response handler that a subclass supplies. onCoreInvoke
 * checks a core invocation reply, stores its codes on the request and calls the subclass's
 * startVerification. onCoreResult and the fail methods build an M800VerificationRecord and hand it
 * to the listener. The request and listener are held only weakly, so once either is collected, the
 * methods that need it do nothing or return false.
 */
package com.m800.phoneverification.impl.controller;

import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.api.M800VerificationRecord;
import com.m800.phoneverification.impl.CommonLog;
import com.m800.phoneverification.impl.DeviceInfo;
import com.m800.phoneverification.impl.VerificationRequest;
import com.m800.phoneverification.impl.connect.ResponseHandler;
import com.m800.phoneverification.impl.connect.VerificationConnector;
import com.m800.phoneverification.impl.responseblock.CoreInvokeResponse;
import com.m800.phoneverification.impl.responseblock.CoreResultResponse;

import java.lang.ref.WeakReference;

/**
 * Base controller that proceeds and completes a verification request.
 */
public abstract class BaseRequestController {
	private static String TAG = "MTMO " + BaseRequestController.class.getSimpleName();  		
	protected WeakReference<VerificationRequest> requestRef;
	protected WeakReference<ControllerListener2> listenerRef;
	protected ResponseHandler responseHandler;
	/**
	 * Copied from the request's phoneNumber; in this class it appears in notifyRecord's log line.
	 */
	protected String requestId;
	protected DeviceInfo deviceInfo;
	protected VerificationConnector connectClient;

	/**
	 * Constructor. Creates a new request controller and holds the passed resources.
	 * @param request the verification request
	 * @param deviceInfo the device information
	 * @param listener the listener receiving the result
	 */
	public BaseRequestController(VerificationRequest request, DeviceInfo deviceInfo, ControllerListener2 listener) {
		requestRef = new WeakReference<VerificationRequest>(request);
		listenerRef = new WeakReference<ControllerListener2>(listener);
		// Runs inside this constructor, before any subclass constructor body, so an implementation
		// must not depend on subclass fields being set.
		this.responseHandler = createResponseHandler();
		this.requestId = request.phoneNumber;    
		this.deviceInfo = deviceInfo;
		connectClient = new VerificationConnector();
	}

	/**
	 * Create and populate an invoke procedure http request
	 */
	public void invoke() {
		VerificationRequest request = requestRef.get();
		if (request != null) {        	
			connectClient.invokeCoreVerification(request.flowMode,
					deviceInfo.getSdkVersion(),
					request.phoneNumber,
					request.countryCode,
					request.callCode,
					request.carrierName,
					responseHandler,
					deviceInfo.getDeviceId(),
					deviceInfo.getHomeMnc(),
					deviceInfo.getHomeMcc(),
					deviceInfo.getCurrentMnc(),
					deviceInfo.getCurrentMcc(),
					deviceInfo.getSubscriberId());  
		}
	}

	/**
	 * Cancel this request.
	 */
	public boolean cancel(boolean interrupt) {
		VerificationRequest request = requestRef.get();

		if (request != null) {			
			// Passes interrupt through and returns the connector's answer; returns false if the
			// request is gone.
			return connectClient.abortTasks(interrupt);
		}
		return false;
	}

	/**
	 * Aborts all tasks of this controller.
	 */
	public boolean isAborted() {
		VerificationRequest request = requestRef.get();
		if (request != null) {
			return connectClient.abortAllTasks();
		}
		return false;
	}
	
	/**
	 * Start timeout timer of the request.
	 */
	public abstract void startTimeout(long requestTimeout);

	protected void onCoreInvoke(CoreInvokeResponse response) {
		if (response != null) {
			String requestId = response.getRequestId();
			String dialedNumber = response.getDialedNumber();
			String verificationCode = response.getVerificationCode();

			// A null or empty value in any of request id, dialed number or verification code fails
			// the request with CannotGetAuthToken.
			if (requestId == null || dialedNumber == null || verificationCode == null
					|| requestId.isEmpty() || dialedNumber.isEmpty() || verificationCode.isEmpty()) {
				failWithError(M800VerificationError.CannotGetAuthToken);
			} else {
				VerificationRequest request = requestRef.get();
				// A reply whose request id differs from the current phone number is dropped
				// without notifying the listener.
				if (request != null && request.phoneNumber.equals(requestId)) {
					// The dialed number is stored in smsCode; retry and ResultController later
					// read it from there.
					request.smsCode = dialedNumber;
					request.verificationCode = verificationCode;
					startVerification(requestId, dialedNumber, verificationCode);
				} else {
					// stale, ignore
					CommonLog.error(TAG, "Current Request is null or requestId doesn't match");
				}
			}
		} else {
			failWithError(M800VerificationError.CannotGetAuthToken);
		}
	}
	
	protected void onCoreResult(CoreResultResponse response) {
		// The response must not be null, since getResult is called on it directly.
		boolean bSuccess = response.getResult();
		
		M800VerificationRecord resultRecord = createRecord();
		resultRecord.setSuccess(bSuccess); 
		if (!bSuccess) {
			// On failure, the failure reason is written with setPhoneNumber; a success leaves that
			// field unset.
			resultRecord.setPhoneNumber(response.getFailureReason());
		}
		notifyRecord(resultRecord);
	}
	
	/**
	 * Delivers the record if the listener is still reachable; otherwise the record is dropped
	 * after a debug log.
	 */
	protected void notifyRecord(M800VerificationRecord record) {
		ControllerListener2 listener = listenerRef.get();
		if (listener != null) {
			listener.onResult(record);
		} else {
			CommonLog.debug(TAG, String.format("The M800VerificationRecord no longer exists. Request %s ends here.", requestId));
		}
	}

	/**
	 * Requests the core result using the phone number and the smsCode set in onCoreInvoke; returns
	 * true once the call is made, or false when the request is gone.
	 */
	protected boolean retry() {
		VerificationRequest request = requestRef.get();
		if (request != null) {	
			connectClient.getCoreVerificationResult(request.phoneNumber, request.smsCode, responseHandler);
			return true;
		}
		return false;
	}

	protected void failWithMessage(String message) {
		failWithErrorAndMessage(null, message);
	}

	protected void failWithError(M800VerificationError error) {
		failWithErrorAndMessage(error, null);
	}
	
	/**
	 * Either argument may be null, as failWithMessage passes no error and failWithError no
	 * message; the message goes into the record through setPhoneNumber.
	 */
	protected void failWithErrorAndMessage(M800VerificationError error, String message) {
        M800VerificationRecord record = createRecord();
		record.setSuccess(false);
		record.setError(error);
		record.setPhoneNumber(message);
        notifyRecord(record);
	}

	protected abstract ResponseHandler createResponseHandler();
	protected abstract void startVerification(String requestId, String dialedNumber, String verificationCode);

	/**
	 * The end time is taken now, when the record is built; if the request is gone, the record
	 * keeps only its defaults.
	 */
	protected M800VerificationRecord createRecord() {
		M800VerificationRecord result = new M800VerificationRecord();
		VerificationRequest request = requestRef.get();
		if (request != null) {
			result.setStartTime(request.startTime);
            result.setEndTime(System.currentTimeMillis());
			result.setFlowMode(request.flowMode);
			result.setDescription(request.phoneNumber);
		}
		return result;
	}
	
	public abstract void startRequest(String requestId, long retryInterval);
	public abstract void resumeRequest(String requestId, long retryInterval);
}
