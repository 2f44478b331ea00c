package com.elvavo.elvavo.call.balance;

/**
 * Counts of remaining calls, from estimateRemainingCalls. updateThresholds relies on the order 15
 * > 10 > 5.
 */
enum BalanceManager$TopUpThreshold {
    TO_SHOW_REMINDER(15),
    TO_WARN(10),
    TO_TERMINATE(5);

    private final int threshold;

    BalanceManager$TopUpThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }
}
