/*
 * Sends the backup file out, plus the progress state reported beforehand.
 */
package com.elvavo.elvavo.backup.provider;

import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.utils.UpdateType;

public interface IFileExporter extends ICancelable {
    OperationResult export();

    UpdateType getUpdateType();
}
