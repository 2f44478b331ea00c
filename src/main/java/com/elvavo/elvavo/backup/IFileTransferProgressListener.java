/*
 * Callbacks a transfer reports to: state changes while it runs, and its OperationResult.
 */
package com.elvavo.elvavo.backup;

import com.elvavo.elvavo.backup.utils.UpdateType;

public interface IFileTransferProgressListener {

    void onStateChanged(UpdateType updateType);

    void onTransferFinished(OperationResult operationResult);

}
