/*
 * Abstract share receiver that adds only a private log tag, built from the class's simple name, to
 * BaseShareBroadcastReceiver.
 */
package com.elvavo.elvavo.im.share.zalnomex;

import com.elvavo.elvavo.im.share.utility.BaseShareBroadcastReceiver;

public abstract class ZalnomexShareBroadcastReceiver extends BaseShareBroadcastReceiver {
	
    private final static String logTag = ZalnomexShareBroadcastReceiver.class
            .getSimpleName();

}
