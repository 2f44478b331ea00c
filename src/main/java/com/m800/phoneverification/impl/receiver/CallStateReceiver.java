package com.m800.phoneverification.impl.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.m800.phoneverification.impl.CommonLog;
import com.m800.phoneverification.impl.SimInfo;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Phone call state monitor (include both phone & SMS.)
 */
public abstract class CallStateReceiver {
	private final String TAG = "MTMO " + CallStateReceiver.class.getSimpleName();
	private boolean phoneStateListening = false;
	private boolean smsListening = false;
	private PhoneStateReceiver phoneStateReceiver;
	private SmsReceiver smsReceiver;
	private Context context;
	private TelephonyManager telephonyManager;
	private String simMnc = null;
	private String simMcc = null;
	private String networkMnc = null;
	private String networkMcc = null;
	private int lastCallState;

	/**
	 * Constructor for phone state and Sms listener.
	 */
	public CallStateReceiver(Context context) {
		if (context != null) {
			this.context = context;
			this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			readOperatorCodes();
			phoneStateReceiver = new PhoneStateReceiver(this);
			smsReceiver = new SmsReceiver(this);
		}
	}

	protected abstract void onSmsMessage(String smsContent);
	protected abstract void onIncomingCall(String phoneNumber, long startTime);
	protected abstract void onMissedCall(String phoneNumber, long endTime);
	protected abstract void onCallEnded(String phoneNumber, long endTime);
	protected abstract void onOutgoingCall(String phoneNumber, long startTime);

	// ------------------------------------------------------------------------------------------------------------------------
	// Phone state event handling
	// ------------------------------------------------------------------------------------------------------------------------
	/**
	 * Call back with the phone state change.
	 */
	public void onCallStateChanged(int state, String phoneNumber) {
		if (phoneStateListening) {
			CommonLog.debug(TAG, "onCallStateChanged " + lastCallState + " -> " + state);

			long currentTime = (new java.util.Date()).getTime();

			// Parse the call state and notify the proper event
			if (state == TelephonyManager.CALL_STATE_RINGING 
					&& lastCallState == TelephonyManager.CALL_STATE_IDLE) {
				onIncomingCall(phoneNumber, currentTime);
			} 
			else if (state == TelephonyManager.CALL_STATE_IDLE 
					&& lastCallState == TelephonyManager.CALL_STATE_RINGING) {
				onMissedCall(phoneNumber, currentTime);
				lastCallState = TelephonyManager.CALL_STATE_IDLE;
			} 
			else if (state == TelephonyManager.CALL_STATE_IDLE
					&& lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
				onCallEnded(phoneNumber, currentTime);
			} 
			else if (state == TelephonyManager.CALL_STATE_OFFHOOK 
					&& lastCallState != TelephonyManager.CALL_STATE_RINGING) {
				onOutgoingCall(phoneNumber, currentTime);
			}

			// Maintain last state mechanism
			if (lastCallState != TelephonyManager.CALL_STATE_RINGING) {
				lastCallState = state;
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------
	// SMS event handling
	// ------------------------------------------------------------------------------------------------------------------------
	/**
	 * Call back with incoming Sms.
	 */
	public void onSmsReceived(String smsContent) {
		if (smsListening) {
			onSmsMessage(smsContent);
		}
	}
	
	/**
	 * Check if network roam or not
	 */
	public boolean isNetworkRoaming()
	{
		CommonLog.debug(TAG, "mTelephonyManager.isNetworkRoaming() " + this.telephonyManager.isNetworkRoaming());
		return this.telephonyManager.isNetworkRoaming();
	}


	/**
	 * Get phone number of current active SIM card.
	 */
	public String getLine1Number() {
		return this.telephonyManager.getLine1Number();
	}

	/**
	 * Get device id.
	 */
	public String getDeviceId() {
		return this.telephonyManager.getDeviceId();
	}

	/**
	 * Get SIM network MNC of current active SIM card.
	 */
	public String getSimMnc() {
		return this.simMnc;
	}
	
	/**
	 * Get SIM network MCC of current active SIM card.
	 */
	public String getSimMcc() {
		return this.simMcc;
	}

	/**
	 * Get SIM network MNC if current operator does exist.
	 * 
	 * @return null if current operator does NOT exist.
	 */
	public String getNetworkMnc() {
		return this.networkMnc;
	}
	
	/**
	 * Get SIM network MCC if current operator does exist.
	 * 
	 * @return null if current operator does NOT exist.
	 */
	public String getNetworkMcc() {
		return this.networkMcc;
	}

	/**
	 * Check if it has enough SIM cards for verification
	 */
	public boolean canVerifyPhone(Context context) {
		SimInfo simInfo = SimInfo.getInstance(context);
		return 	simInfo.hasSecondDeviceId() && simInfo.isSecondSimReady() && simInfo.isSimReady();
	}

	/**
	 * Check if verification is possible with at least 1 SIM card
	 */
	public boolean hasVerificationSupport(Context context){
		SimInfo simInfo = SimInfo.getInstance(context);
		return simInfo.isSecondSimReady() || simInfo.isSimReady();
	}

	/**
	 * Check if there exists an operator represented for current SIM card.
	 */
	public boolean hasNetworkOperator() {
		String operator = this.telephonyManager.getNetworkOperator();
		return (operator != null) && (!operator.isEmpty());
	}

	/**
	 * Check if it has an ongoing call.
	 */
	public boolean isInCall() {
		return (this.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
	}

	/**
	 * Set the flag for phone state listening.
	 */
	public void setPhoneStateListening(boolean listening) {
		if (listening != this.phoneStateListening) {
			if (listening) {
				this.context.registerReceiver(this.phoneStateReceiver,
						new IntentFilter("android.intent.action.PHONE_STATE"));
			} else {
				this.context.unregisterReceiver(this.phoneStateReceiver);
			}
		}

		this.phoneStateListening = listening;
	}

	/**
	 * Set the flag for Sms listening.
	 */
	public void setSmsListening(boolean listening) {
		if (listening != this.smsListening) {
			if (listening) {
				if (Build.VERSION.SDK_INT >= 19)
				{
					
				}
				this.context.registerReceiver(this.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
			} else {
				this.context.unregisterReceiver(this.smsReceiver);
			}
		}

		this.smsListening = listening;
	}

	/**
	 * Ends the current call through the hidden ITelephony interface.
	 */
	public boolean endCall() {
		boolean result;

		try {
			Class<?> classTelephony = Class.forName(this.telephonyManager
					.getClass().getName());

			Method methodGetITelephony = classTelephony
					.getDeclaredMethod("getITelephony");

			// Make getITelephony accessible
			methodGetITelephony.setAccessible(true);

			// Invoke of getITelephony
			Object telephonyService = methodGetITelephony
					.invoke(this.telephonyManager);
			Class<?> classTelephonyService = Class
					.forName(telephonyService.getClass().getName());
			Method methodEndCall = classTelephonyService
					.getDeclaredMethod("endCall");

			// Invoke the endCall method
			methodEndCall.invoke(telephonyService);
			
			result = true;

		} catch (Exception e) {
			CommonLog.debug(TAG, "PhoneStateReceiver **" + e.toString());
			result = false;
		} 
		
		return result;
	}


	public void deleteCallLog(final String phoneNumber) 
	{
		CommonLog.debug(TAG, "deleteCallLog " + phoneNumber);
		new Thread() {
			public void run() {
				clearCallLog(phoneNumber);
			}
		}.start();
	}

	final void clearCallLog(final String phoneNumber)
	{
		CommonLog.debug(TAG, "clearCallLog " + phoneNumber);
		Cursor callLogCursor = null;
		try {
			callLogCursor = this.context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, null, null,
					CallLog.Calls.DATE + " DESC LIMIT 5");

			if (null != callLogCursor)
			{

				int dateIndex = callLogCursor.getColumnIndex(CallLog.Calls.DATE);
				int numberIndex = callLogCursor.getColumnIndex(CallLog.Calls.NUMBER);
				int pollId = callLogCursor.getColumnIndex(CallLog.Calls._ID);

				CommonLog.debug(TAG, "Calllog found: "+callLogCursor.getCount());
				this.context.getContentResolver().cancelSync(CallLog.Calls.CONTENT_URI);
				if(callLogCursor.moveToFirst())
				{
					do
					{
						String deletePollId= callLogCursor.getString(pollId);
						long callDate=callLogCursor.getLong(dateIndex);
						String callNumber = callLogCursor.getString(numberIndex);
						if(callNumber.equals(phoneNumber)) {
							Date dateFromLong=new Date(callDate);
							 SimpleDateFormat sdf;
							 sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
							 

							String returnDate = sdf.format(dateFromLong);
							 int affectRows=this.context.getContentResolver().delete(
						        		CallLog.Calls.CONTENT_URI ,CallLog.Calls._ID+"="+deletePollId, null);

							 CommonLog.debug(TAG, "Delete call log "+ affectRows + ": " + phoneNumber + " @" + returnDate);
						}
					}while(callLogCursor.moveToNext());
				}
				else {
					CommonLog.error(TAG, "No call record is found.");
				}
			}
			else {
				CommonLog.error(TAG, "Cannot get call log cursor.");
			}

		} catch (Exception e) {
			System.out.print("Exception here "+ e);
		} finally {
			if (callLogCursor != null) {
				callLogCursor.close();
			}
		}
	}


	
	/**
	 *  Extract MCC/MNC from the network and SIM operator codes.
	 */
	private void readOperatorCodes()
	{
        // Get the operator code of the current network
        String simOperator = this.telephonyManager.getNetworkOperator();

        if (simOperator != null && simOperator.length() >= 5) {
        	this.networkMcc = simOperator.substring(0, 3);
        	this.networkMnc = simOperator.substring(3);
        }
        
        simOperator = this.telephonyManager.getSimOperator();
        if (simOperator != null && simOperator.length() >= 5) {
        	this.simMcc = simOperator.substring(0, 3);
        	this.simMnc = simOperator.substring(3);
        }        
	}
}
