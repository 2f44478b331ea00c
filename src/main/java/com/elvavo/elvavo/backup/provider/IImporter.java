/*
 * One step of a backup or restore: consumes the shared BackupEntity and names the progress state
 * announced before it runs.
 */
package com.elvavo.elvavo.backup.provider;

import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.model.entity.BackupEntity;
import com.elvavo.elvavo.backup.utils.UpdateType;

public interface IImporter extends ICancelable {
    OperationResult importEntity(BackupEntity backupEntity);

    UpdateType getUpdateType();
}
