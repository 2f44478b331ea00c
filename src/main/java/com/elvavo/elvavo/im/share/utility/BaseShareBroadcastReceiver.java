package com.elvavo.elvavo.im.share.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base class for a broadcast  receivers that can be registered in LocalBroadcastManager and will only receive local broadcasts.
 *
 */
public abstract class BaseShareBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Registration method for BroadCast Receiver.
	 */
	public void registerForAction(Context activity,
								  String intentFilterString)
	{

		// The filter matches only this one action, and only broadcasts sent through
		// LocalBroadcastManager will reach this receiver.
		IntentFilter intentFilter = new IntentFilter(intentFilterString);
		LocalBroadcastManager.getInstance(activity).registerReceiver(this,intentFilter);
	}
}
