package com.elvavo.database;

/**
 * State of a logged transaction (DBTransactionLog.status). Each literal is the same text as its
 * constant name.
 */
public enum TransactionStatus {
    PROCESSING("PROCESSING"),
    PROCESSED("PROCESSED"),
    FAILED("FAILED");

    private final String literal;

    TransactionStatus(String literal) {
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }
}
