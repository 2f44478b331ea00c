/*
 * Records the time points of one call. Creation is kept in both wall-clock and elapsed time;
 * ringing, start and end use only SystemClock.elapsedRealtime, which is unaffected by wall-clock
 * changes. Unset points hold -1, and each mark method records only its first call, so repeated
 * events keep the earliest time. It is Parcelable, with read order matching write order.
 */
package com.elvavo.elvavo.call;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

class CallTimeInfo implements Parcelable {

    private long startTime = -1;
    private long endTime = -1;
    private final long createElapsedTime;
    private final long createSystemTime;
    private long ringingStartTime = -1;

    public static final Creator<CallTimeInfo> CREATOR = new Creator<CallTimeInfo>() {
        public CallTimeInfo createFromParcel(Parcel in) {
            return new CallTimeInfo(in);
        }

        public CallTimeInfo[] newArray(int size) {
            return new CallTimeInfo[size];
        }
    };

    CallTimeInfo() {
        createSystemTime = System.currentTimeMillis();
        createElapsedTime = SystemClock.elapsedRealtime();
    }

    /**
     * Must read the five longs in the same order writeToParcel writes them.
     */
    CallTimeInfo(Parcel in) {
        createSystemTime = in.readLong();
        createElapsedTime = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        ringingStartTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createSystemTime);
        dest.writeLong(createElapsedTime);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(ringingStartTime);
    }

    void markStart() {
        if (startTime == -1)
            startTime = SystemClock.elapsedRealtime();
    }

    void markRinging() {
        if (ringingStartTime == -1)
            ringingStartTime = SystemClock.elapsedRealtime();
    }

    void markEnd() {
        if (endTime == -1)
            endTime = SystemClock.elapsedRealtime();
    }

    /**
     * A call that never started lasts 0, and one still running is measured against now. For
     * example, start 5,000 and end 65,000 give 60,000 ms.
     */
    long getDuration() {
        if (startTime == -1)
            return 0;

        if (endTime == -1)
            return SystemClock.elapsedRealtime() - startTime;

        return endTime - startTime;
    }

    public long getCreateElapsedTime() {
        return createElapsedTime;
    }

    public long getCreateSystemTime() {
        return createSystemTime;
    }

    /**
     * Returns -1 while the call has not ended; the value is elapsed time, not wall clock.
     */
    public long getEndTime() {
        return endTime;
    }

    public long getRingingStartTime() {
        return ringingStartTime;
    }

    @Override
    public String toString() {
        return "CallTimeInfo{" +
                "mCallCreateSystemTime=" + createSystemTime +
                ", mCallCreateTime=" + createElapsedTime +
                ", mCallStartTime=" + startTime +
                ", mCallEndTime=" + endTime +
                ", mCallStartRingingTime=" + ringingStartTime +
                '}';
    }
}
