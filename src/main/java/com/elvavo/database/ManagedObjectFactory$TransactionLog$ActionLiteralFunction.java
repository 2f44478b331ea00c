/*
 * Maps a TransactionAction to its literal, for building SQL IN lists with Iterables.transform.
 */
package com.elvavo.database;

import com.google.common.base.Function;

final class ManagedObjectFactory$TransactionLog$ActionLiteralFunction implements Function {

    @Override
    public Object apply(Object input) {
        // This is a raw Function, so any input that is not a TransactionAction throws
        // ClassCastException.
        return actionLiteral((TransactionAction) input);
    }

    public String actionLiteral(TransactionAction action) {
        return action.getLiteral();
    }

}
