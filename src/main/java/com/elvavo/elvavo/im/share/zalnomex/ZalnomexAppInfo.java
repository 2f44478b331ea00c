/*
 * Gives the Zalnomex SDK the app ID and secret, plus an API domain taken from PrefStore, and turns
 * on the SDK's own logging when constructed.
 */
package com.elvavo.elvavo.im.share.zalnomex;

import com.zalnomex.common.utils.Logging;
import com.zalnomex.core.ZalnomexApplicationInfo;
import com.zalnomex.core.ZalnomexCustomDomain;
import com.elvavo.Log;
import com.elvavo.elvavo.utils.PrefStore;

public class ZalnomexAppInfo extends ZalnomexApplicationInfo
        implements ZalnomexCustomDomain {

    private static final String logTag = ZalnomexAppInfo.class.getSimpleName();

    ZalnomexAppInfo(String applicationID, String applicationSecret) {
        super(applicationID, applicationSecret);

        Log.debug(logTag, "ZALNOMEX connecting to " + PrefStore.getZalnomexDomain());
        Logging.setEnabled(true);
    }

    /**
     * Reads the domain from PrefStore on every call instead of once, so a changed preference
     * applies at the SDK's next lookup.
     */
    @Override
    public String getDomain() {
        return PrefStore.getZalnomexDomain();
    }
}
