/*
 * Maps a TransactionStatus to its literal; findTransactionLogs uses it to build its status IN
 * list.
 */
package com.elvavo.database;

import com.google.common.base.Function;

final class ManagedObjectFactory$TransactionLog$QueryStatusLiteralFunction implements Function {

    @Override
    public Object apply(Object input) {
        // Input that is not a TransactionStatus throws ClassCastException.
        return statusLiteral((TransactionStatus) input);
    }

    public String statusLiteral(TransactionStatus status) {
        return status.getLiteral();
    }

}
