/*
 * Archive step: archive() gives an OperationResult, unarchive() only success.
 */
package com.elvavo.elvavo.backup.provider;

import com.elvavo.elvavo.backup.OperationResult;

public interface IArchive extends ICancelable {
    OperationResult archive();

    boolean unarchive();
}
