package com.elvavo.elvavo.call;

import android.os.Bundle;
import android.os.SystemClock;

import com.elvavo.Log;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class holds the pending call's push bundle and a static cache of recently seen push call
 * ids. The cache is shared across instances and lasts as long as the process.
 */
class PushCallContainer {

    private final static String logTag = PushCallContainer.class.getSimpleName();
    /**
     * Minimum time gap between two push requests with the same ID. If the two push requests are
     * separated by more than this value they may be processed.
     */
    private static final long recentPushWindowMs = TimeUnit.HOURS.toMillis(1);
    /**
     * Time window passed to the call log lookup.
     */
    private static final long callLogWindowMs = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    /**
     * Stores recent push call IDs with the time they were cached. The oldest entry is dropped
     * once 16 entries are stored.
     */
    private static final Map<String, Long> recentPushCalls =
            new LinkedHashMap<String, Long>(16);

    private Bundle pendingBundle;

    boolean shouldHandlePush(final String pushCallId, final CallInfo callInfo) {
        final Long pushTime = recentPushCalls.get(pushCallId);
        // A push is handled when its id is unseen or was cached over an hour ago; otherwise it is
        // handled only if the call log lookup with a one-day window reports the call. For example,
        // an id cached at elapsedRealtime 10,000 ms passes the time check again only after
        // 3,610,000 ms. elapsedRealtime restarts at boot.
        return (pushTime == null || pushTime + recentPushWindowMs < SystemClock.elapsedRealtime()) ||
                ElvavoCallLogHelper.isCallLogged(pushCallId, callInfo.getPhoneNumber(), callInfo.getDomain(), callLogWindowMs);
    }

    boolean hasPendingBundle() {
        return pendingBundle != null;
    }

    Bundle getPendingBundle() {
        return pendingBundle;
    }

    void setPendingBundle(final Bundle bundle) {
        pendingBundle = bundle;
    }

    void cachePushCallId(final String pushCallId) {
        // LinkedHashMap iterates in insertion order, so the first key is the oldest one and is
        // evicted at 16 entries. Re-putting an existing id updates its time but keeps its original
        // position.
        if (recentPushCalls.size() >= 16) {
            Log.debug(logTag, "stackPushCallIdCache: push call cache capacity reached");
            final Set<String> callIds = recentPushCalls.keySet();
            final String pendingCallId = callIds.iterator().next();
            recentPushCalls.remove(pendingCallId);
        }
        recentPushCalls.put(pushCallId, SystemClock.elapsedRealtime());
    }
}
