/*
 * Fluent builder: the constructor creates a transaction log and sets its action, chained
 * with-calls set further fields, and build() returns that log.
 */
package com.elvavo.database;

public class ManagedObjectFactory$TransactionLog$Builder {

    /**
     * Every call shares this one object, and build() returns this same instance, so later
     * with-calls still change the returned log.
     */
    private final DBTransactionLog transactionLog;

    public ManagedObjectFactory$TransactionLog$Builder(TransactionAction action) {
        this.transactionLog = ManagedObjectFactory.newTransactionLog();
        transactionLog.setAction(action);
    }

    public ManagedObjectFactory$TransactionLog$Builder withObjectId(String objId) {
        transactionLog.setObjectId(objId);
        return this;
    }

    public ManagedObjectFactory$TransactionLog$Builder withStatus(TransactionStatus status) {
        transactionLog.setStatus(status);
        return this;
    }

    public ManagedObjectFactory$TransactionLog$Builder withErrorCode(int errCode) {
        transactionLog.setErrorCode(errCode);
        return this;
    }

    public ManagedObjectFactory$TransactionLog$Builder withMessage(String msg) {
        // The message is stored in the log's extras field.
        transactionLog.setExtras(msg);
        return this;
    }

    public DBTransactionLog build() {
        return transactionLog;
    }

}
