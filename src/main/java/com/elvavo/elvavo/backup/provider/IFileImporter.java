/*
 * Fetches a backup file in, plus the progress state reported beforehand.
 */
package com.elvavo.elvavo.backup.provider;

import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.utils.UpdateType;

public interface IFileImporter extends ICancelable {
    OperationResult download();

    UpdateType getUpdateType();
}
