/*
 * Encrypts the call-log database and stores the outcome in a kept boolean preference: true on
 * success, false when encryption throws any exception. Either way, it then sends a local broadcast
 * so that in-process listeners can react and read the stored flag.
 */
package com.elvavo.elvavo.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvavo.Log;
import com.elvavo.elvavo.calllog.ElvavoCallLogProvider;
import com.elvavo.elvavo.utils.PrefStore;

public class EncryptDatabaseManager {
	 private static final String logTag = EncryptDatabaseManager.class.getSimpleName();
	public static void enableCallLogEncryption( Context context)
    {
    	   
	    try {
            ElvavoCallLogProvider.encryptCallLogDatabase(ApplicationClass.getInstance());
            PrefStore.putKeepBoolean("com.elvavo.elvavo.pref.database.call.encryption", true);
        } catch ( Exception e){
            PrefStore.putKeepBoolean("com.elvavo.elvavo.pref.database.call.encryption", false);
        }
	    	
		// The broadcast goes out after the preference is written, whichever branch ran.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.elvavo.elvavo.pref.database.call.encrypted"));
		Log.debug(logTag, "sendBroadcast " + " BROADCAST_DATABASE_CALL_ENCRYPTION");
	}
}
