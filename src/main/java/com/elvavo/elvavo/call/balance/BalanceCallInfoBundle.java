/*
 * Pairs a call's start time in milliseconds with its rate table for BalanceManager's cost
 * estimates.
 */
package com.elvavo.elvavo.call.balance;

public class BalanceCallInfoBundle {

    public final long startTimeMillis;
    public final float[] rateTable;

    public BalanceCallInfoBundle(long startTimeMillis, float[] rateTable) {
        this.startTimeMillis = startTimeMillis;
        this.rateTable = rateTable;
    }
}
