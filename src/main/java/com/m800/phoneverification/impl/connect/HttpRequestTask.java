/*
 * Runs one HTTP request on a new thread and reports the outcome through four abstract callbacks
 * that subclasses implement. The GET constructor targets url plus path and signs only when nonce
 * and xDate are set; the POST constructor sends a JSON entity that doPost signs with
 * ConnectConfig.secretKey. start launches the worker thread and a one-shot timer, and both share
 * postRequest, getRequest and the timer field. The timer aborts the request if it is still pending
 * when time runs out. The aborted, cancelled and idle flags, together with statusCode, decide
 * whether abortRequest, cancel and cancelRetry may abort.
 */
package com.m800.phoneverification.impl.connect;

import com.m800.phoneverification.impl.CommonLog;
import com.m800.phoneverification.impl.RequestSigner;

import java.io.IOException;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class HttpRequestTask {
	private static final String TAG = "MTMO " + HttpRequestTask.class.getSimpleName();
	static String getTag(){return TAG;} 
	/**
	 * Used only by doGet, where it is joined to url with a slash.
	 */
	String path;
	String url;
	ResponseHandler listener;
	String responseBody;
	/**
	 * Created at the start of doPost or doGet on the worker thread; both stay null until then, and
	 * the timeout and abort methods check for that.
	 */
	HttpPost postRequest;
	HttpGet getRequest;
	StringEntity entity;
	String contentType;
	String signature = null;
	
	// for post method
	String contentMd5 = null;
	String xDate = null;
	/**
	 * Sent as the nonce both to RequestSigner and in the Authorization header; the POST
	 * constructor and setAuthentication store their signature argument here.
	 */
	String nonce = null;
	boolean isPost;
	/**
	 * 0 until a response arrives; once it is 200, the abort methods do nothing.
	 */
	int statusCode = 0;
	
	boolean aborted = false;
	boolean retry = false;
	/**
	 * cancel and cancelRetry abort only while this is false; abortRequest sets it to true.
	 */
	boolean idle = true;
	/*update cancel flag while canceled instead of aborted, cancel true ==> canceled */
	boolean cancelled = false;
	Timer timer;
	
	/**
	 * Constructor, for HTTP GET
	 * */
	public HttpRequestTask(String url, String path, ResponseHandler listener) {
		this.url = url;
		this.listener = listener;
		this.path = path;        
		// nonce and xDate start null, so a GET is sent unsigned unless setAuthentication is called
		// before start.
		this.isPost = false;
		this.timer = null;
		this.nonce = null;
		this.xDate = null;
	}
	
	/**
	 * Constructor, for HTTP POST
	 * */
	public HttpRequestTask(String url, StringEntity entity, String signature, 
			String contentType, String contentMd5, String xDate, ResponseHandler listener) {
		this.url = url;
		this.entity = entity;
		this.listener = listener;
		this.contentType = contentType;
		this.contentMd5 = contentMd5;
		this.xDate = xDate;
		this.nonce = signature;
		this.isPost = true;
		this.timer = null;
	}
	
	protected void start(long timeoutInMs) {
		Thread t = new Thread() 
		{
			public void run() { 
				if(isPost) {
					doPost();
				} else {
					doGet();
				}
			}
		};
		t.start();
		
		// The timeout counts from after the worker thread has been started.
		scheduleTimeout(timeoutInMs);
	}
	
	private void scheduleTimeout(long timeoutInMs) {
		/*
		* Add TimerTask support for timeout
		*/
	    TimerTask timerTask = new TimerTask() 
	    {
	        public void run() {
                // If the worker has not yet created its request, the timer does nothing.
                if (postRequest != null || getRequest != null) {
                    CommonLog.error(getTag(), "ConnectionTimeout: "
                            + (postRequest != null ? postRequest.getURI() : getRequest.getURI()));
                    abortRequest();
                    // Cancelling ends the Timer's background thread.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
	        }
	     };
	    
	    timer = new java.util.Timer();
	    timer.schedule(timerTask, timeoutInMs);
	}
	
	public void setAuthentication(String signature, String xDate) {
		this.nonce = signature;
		this.xDate = xDate;
	}
	
	/**
	 * The first argument is used as the nonce and the second as the signature: with key k, nonce n
	 * and signature s, the header reads M800IVS key="k", nonce="n", signature="s".
	 */
	private String buildAuthorization(String signature, String signedMessage) {
		String signFormat = "%s key=\"%s\", nonce=\"%s\", signature=\"%s\"";
		return String.format(signFormat, "M800IVS", ConnectConfig.applicationKey, signature, signedMessage);
	}
	
	final void doPost()
	{       
		postRequest = new HttpPost(url);
		URI uri = postRequest.getURI();
		if (uri != null)
		{

			String absolutePath = postRequest.getURI().getPath();
			RequestSigner signer = new RequestSigner();
			// The signed content type, MD5, date and nonce are the same values sent in the headers
			// below.
			signature = signer.sign (ConnectConfig.secretKey, "POST", absolutePath, contentMd5, "application/json",
					xDate, nonce);        
			HttpClient httpClient = null;
			try{
				postRequest.setHeader("Accept", "application/json");
				postRequest.setHeader("Content-Type", "application/json");
				String authorization = buildAuthorization(nonce, signature);
				postRequest.setHeader("Authorization", authorization);
				postRequest.setHeader("Content-Md5", contentMd5);
				postRequest.setHeader("X-M-Date", xDate);
				postRequest.setHeader("Connection", "Keep-Alive");
				postRequest.setHeader("User-Agent", "Java/1.7.0_05");

				// Gives the entity the same JSON type as the signed Content-Type header.
				entity.setContentType("application/json");
				postRequest.setEntity(entity);

				httpClient = new DefaultHttpClient();				
				CommonLog.debug(TAG, "do post " + uri.toString());

				// Blocks until the response arrives; an abort from the timer or a cancel makes
				// execute throw an IOException, which ends in onError.
				HttpResponse response = httpClient.execute(postRequest);
				statusCode = response.getStatusLine().getStatusCode(); 
				// Success needs status 200 and a Content-Type of exactly application/json; a value
				// such as application/json; charset=UTF-8 goes to onUnexpectedResponse with the
				// body.
				if (statusCode == 200)
				{
					CommonLog.debug(TAG, url + " : " + statusCode);
					Header type = response.getFirstHeader("Content-Type");
					responseBody = EntityUtils.toString(response.getEntity());
					CommonLog.debug(TAG, responseBody);

					if (type != null && type.getValue().equals("application/json"))
						onSuccess(responseBody);
					else
						onUnexpectedResponse(responseBody);
				}
				else
					onUnexpectedResponse(response.getStatusLine().getStatusCode()
							+ " " + response.getStatusLine().getReasonPhrase()); 
			} catch (IllegalArgumentException e) {
				String errorMsg = url + " : " + e.getMessage();
				CommonLog.errorWithThrowable(TAG, url, e);
				onError (errorMsg);
			} catch (SSLException e) {													
				String errorMsg = url + " : " + e.getMessage();
				CommonLog.errorWithThrowable(TAG, url, e);
				onSslError (e);
			} catch (IOException e) { 
				String errorMsg = url + " : " + e.getMessage();					
				CommonLog.errorWithThrowable(TAG, url, e);
				onError (errorMsg);
			} finally {
				// Shuts down the client's connection manager whether the call returned or threw.
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
		} else
			onError ("url is null!");

		// Cancels the pending timeout once this request has finished.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	final void doGet() {  
		getRequest = new HttpGet(url + "/" + path);
		HttpClient httpClient = null;
		try { 
			getRequest.setHeader("Accept", "application/json");
			getRequest.setHeader("Content-Type", "application/json"); 
			getRequest.setHeader("User-Agent", "Java/1.7.0_05");

			String absolutePath = getRequest.getURI().getPath();			
			if (nonce != null && xDate != null) {

				RequestSigner signer = new RequestSigner();
				// A GET is signed with an empty MD5 and an empty content type.
				signature = signer.sign (ConnectConfig.secretKey, "GET", absolutePath, "", "",
						xDate, nonce);
				String authorization = buildAuthorization(nonce, signature);
				CommonLog.debug(TAG, "Authorization " + authorization);
				getRequest.setHeader("Authorization", authorization);
			}
 
			httpClient = new DefaultHttpClient();
			CommonLog.debug(TAG, "do get " + getRequest.getURI());

			HttpResponse response = httpClient.execute(getRequest);
			statusCode = response.getStatusLine().getStatusCode(); 
			if (statusCode == 200)
			{
				CommonLog.debug(TAG, url + " : " + statusCode);
				Header type = response.getFirstHeader("Content-Type");
				responseBody = EntityUtils.toString(response.getEntity());
				CommonLog.debug(TAG, responseBody);

				if (type != null && type.getValue().equals("application/json"))
					onSuccess(responseBody);
				else
					onUnexpectedResponse(responseBody);
			}
			else
				onUnexpectedResponse(response.getStatusLine().getStatusCode()
						+ " " + response.getStatusLine().getReasonPhrase());
		} catch (IllegalArgumentException e) {
			String errorMsg = url + " : " + e.getMessage();
			CommonLog.errorWithThrowable(TAG, url, e);
			onError (errorMsg);
		} catch (IOException e) {
			String errorMsg = url + " : " + e.getMessage();
			CommonLog.errorWithThrowable(TAG, url, e);
			onError (errorMsg);
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Used by the timeout; returns true only when it calls abort. It sets idle to true, so any
	 * later cancel or cancelRetry call returns false.
	 */
	final boolean abortRequest() { 
		idle = true;
		if(postRequest != null && !aborted && !cancelled && statusCode != HttpStatus.SC_OK) {
			CommonLog.debug(TAG, "aborting the post: " + url);
			postRequest.abort();
			return true;
		} else if(getRequest != null && !aborted && !cancelled && statusCode != HttpStatus.SC_OK) {
			CommonLog.debug(TAG, "aborting the get: " + url);
			getRequest.abort();
			return true;
		}
		return false;
	}
	
	/**
	 * Stores retry, then aborts and sets aborted, so any later abortRequest, cancel or cancelRetry
	 * call returns false.
	 */
	public boolean cancelRetry(boolean retry) {
		this.retry = retry;
		if(postRequest != null && !aborted  && !cancelled && statusCode != HttpStatus.SC_OK && !idle) {
			aborted = true;
			CommonLog.debug(TAG, "aborting the post: " + url);
			postRequest.abort();
			return true;
		} else if(getRequest != null && !aborted  && !cancelled && statusCode != HttpStatus.SC_OK && !idle) {
			aborted = true;
			CommonLog.debug(TAG, "aborting the get: " + url);
			getRequest.abort();
			return true;
		}
		return false;
	}
	
	/**
	 * Same checks as cancelRetry, but it records cancelled instead of aborted; returns true only
	 * when it aborted a request.
	 */
	public boolean cancel(){
		if(postRequest != null && !aborted  && !cancelled && statusCode != HttpStatus.SC_OK && !idle) {
			cancelled = true;
			CommonLog.debug(TAG, "aborting the post: " + url);
			postRequest.abort();
			return true;
		} else if(getRequest != null && !aborted  && !cancelled && statusCode != HttpStatus.SC_OK && !idle) {
			cancelled = true;
			CommonLog.debug(TAG, "aborting the get: " + url);
			getRequest.abort();
			return true;
		}
		return false;
	}

	/**
	 * These callbacks run on the worker thread, not on the thread that called start.
	 */
	abstract void onError(String errorMsg);
	abstract void onSslError(SSLException e);
	abstract void onSuccess(String response);
	abstract void onUnexpectedResponse(String response); 
}
