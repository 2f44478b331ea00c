/*
 * Supplies the BackupEntity that FileTransferProvider passes to each importer.
 */
package com.elvavo.elvavo.backup.provider;

import com.elvavo.elvavo.backup.model.entity.BackupEntity;

public interface IExporter extends ICancelable {
    BackupEntity getBackupEntity();
}
