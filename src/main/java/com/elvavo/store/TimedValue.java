/*
 * Pairs a value with its creation time on the monotonic since-boot clock. Created at 1000 and
 * checked at 1400, isWithinMillis(500) is true and isWithinMillis(400) is false.
 */
package com.elvavo.store;

import android.os.SystemClock;

class TimedValue {
    public final long createdAt;
    public final Object value;
    
    public TimedValue(Object value) {
        this.createdAt = SystemClock.elapsedRealtime();
        this.value = value;
    }
    
    public boolean isWithinMillis(long millis) {
        return SystemClock.elapsedRealtime() - createdAt < millis;
    }
}
