package com.elvavo.database;

/**
 * Kind of a logged transaction (DBTransactionLog.action). Each literal is the same text as its
 * constant name.
 */
public enum TransactionAction {
    MARK_CHANNEL_POST_VIEWED("MARK_CHANNEL_POST_VIEWED");

    private final String literal;

    TransactionAction(String literal) {
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }
}
