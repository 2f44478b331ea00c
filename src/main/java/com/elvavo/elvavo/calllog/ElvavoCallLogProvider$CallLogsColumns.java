package com.elvavo.elvavo.calllog;

import android.provider.BaseColumns;

import com.elvavo.Log;

/**
 * Decodes the call type codes 0 to 7 of the old oem_calllogs table during migration.
 */
public class ElvavoCallLogProvider$CallLogsColumns implements BaseColumns {
	// Maps a call type code of the old call log table to a CallResult.
	public static CallResult toCallResult(int callResultType) {

		CallResult result;
		switch(callResultType) {
		case 0:
		case 1:
		case 2:
		case 5:
			result = CallResult.Normal;
			break;
		case 3:
			result = CallResult.Missed;
			break;
		case 4:
		case 7:
			result = CallResult.Rejected;
			break;
		case 6:
			result = CallResult.Canceled;
			break;
		// Unknown codes are logged and counted as normal calls, so the migration does not stop.
		default:
			Log.error(ElvavoCallLogProvider.logTag, "Cannot resolve callResultType : " + callResultType);
			result = CallResult.Normal;
			break;
		}
		return result;
	}

	// Tells whether a call type code of the old call log table stands for an incoming call.
	public static boolean isIncomingCall(int callResultType) {
		boolean result;
		// Only codes 1 and 3 are incoming. Code 3 is also the only code that maps to Missed.
		switch(callResultType) {
		case 1:
		case 3:
			result = true;
			break;
		case 0:
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
			result = false;
			break;
		// Unknown codes are logged and treated as outgoing.
		default:
			Log.error(ElvavoCallLogProvider.logTag, "Cannot resolve callResultType : " + callResultType);
			result = false;
			break;
		}
		return result;
	}
}
