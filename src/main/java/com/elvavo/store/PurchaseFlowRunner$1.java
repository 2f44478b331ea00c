/*
 * Runnable that finish posts to the runner's handler to call the caller's finish listener with the
 * success flag, the message and the current transaction id, or null when there is no transaction.
 */
package com.elvavo.store;

class PurchaseFlowRunner$1 implements Runnable {
    final String message;
    /**
     * Null when run found the item already claimed, so the listener can receive null as well as
     * true or false.
     */
    final Boolean success;

    final PurchaseFlowRunner runner;

    PurchaseFlowRunner$1(PurchaseFlowRunner runner, Boolean success, String message) {
        this.runner = runner;
        this.success = success;
        this.message = message;
    }

    @Override
    public void run() {
        // mTransaction is read when the handler runs this task, not when finish posted it, so the
        // id reflects any later change to the field.
        runner.mPurchaseFinishedListener.onPurchaseFinished(success, runner.mTransaction == null ? null : runner.mTransaction.getTransactionId(), message);
    }
}
