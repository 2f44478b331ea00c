/*
 * Abstract set of callbacks with no state: one method per response type, plus the failure paths.
 * BaseRequestController gets an instance from its subclass's createResponseHandler and passes it
 * to each VerificationConnector call, so the connector's results are delivered here.
 */
package com.m800.phoneverification.impl.connect;

import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.impl.responseblock.AccessNumberResponse;
import com.m800.phoneverification.impl.responseblock.CoreInvokeResponse;
import com.m800.phoneverification.impl.responseblock.CoreResultResponse;
import com.m800.phoneverification.impl.responseblock.InvokeResponse;
import com.m800.phoneverification.impl.responseblock.NotifyResponse;
import com.m800.phoneverification.impl.responseblock.TwoFactorMethodInvocationResponse;

public abstract class ResponseHandler {
	/**
	 * Its name and argument type match BaseRequestController's protected onCoreInvoke; the same
	 * holds for onCoreResult.
	 */
	public abstract void onCoreInvoke(CoreInvokeResponse response);
	public abstract void onCoreResult(CoreResultResponse response);
	
	public abstract void onError(M800VerificationError errorResult);
	public abstract void onInvoke(InvokeResponse response);
	
	public abstract void onNotify(NotifyResponse response);  
	public abstract void onAccessNumber(AccessNumberResponse response);
	
	public abstract void onTwoFactorMethodInvocation(TwoFactorMethodInvocationResponse response);  
	
	public abstract void onFailure(String message);
	public abstract void onNotifyFailure(NotifyResponse response);
	public abstract void onBody(String responseBody);
}
