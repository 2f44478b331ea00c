/*
 * Runs a backup, a restore, or a lone file export or import by calling pluggable components in a
 * fixed order and turning their outcomes into one OperationResult. The Builder wires in an
 * exporter, importers, an archive and an optional file exporter and importer, registering each in
 * cancelables so one cancel() reaches all of them. A backup passes the exporter's BackupEntity
 * through the importers in the order they were added, then archives; a restore unarchives first,
 * then runs the same importer chain.
 */
package com.elvavo.elvavo.backup.provider;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.model.entity.BackupEntity;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.utils.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileTransferProvider extends AtomicOperation {
    private static final String TAG = FileTransferProvider.class.getSimpleName();

    IFileTransferProgressListener progressListener;
    IExporter exporter;
    IFileExporter fileExporter;
    IArchive archive;

    /**
     * Kept in addImporter call order, which is the order both runBackup and runRestore use.
     */
    final List<IImporter> importers = new LinkedList<>();
    final List<ICancelable> cancelables = new ArrayList<>();

    IFileImporter fileImporter;

    FileTransferProvider() {
    }

    @Override
    public void cancel() {
        // Only the first call forwards cancellation; later calls return at once because the flag
        // is already set.
        if (isCancelled()) {
            return;
        }

        super.cancel();
        for (ICancelable cancelable : cancelables) {
            cancelable.cancel();
        }

        cancelables.clear();
    }

    /**
     * Free space is checked before the exporter builds the entity, then cancellation and space
     * again before every importer. The first importer result that OperationResult.isExecuted
     * rejects ends the run and is returned as is; only after all importers pass is the archive
     * built, and its result is returned unchanged.
     */
    public OperationResult runBackup() {
        notifyProgress(UpdateType.STARTED);

        notifyProgress(UpdateType.MAII_DATABASE_IMPORTING);

        if (isLocalSpaceLow()) {
            return OperationResult.FAILED_NOT_ENOUGH_LOCAL_SPACE;
        }

        BackupEntity backupEntity = exporter.getBackupEntity();
        // Checked before the null test, so a cancel during export reports CANCELED rather than a
        // failure.
        if (isCancelled()) {
            return OperationResult.CANCELED;
        }

        if (backupEntity == null) {
            Log.error(TAG, "backup failed, backupEntity is null");
            return OperationResult.FAILED_UNKNOWN;
        }

        for (IImporter importer : importers) {
            notifyProgress(importer.getUpdateType());
            if (isCancelled()) {
                return OperationResult.CANCELED;
            }
            if (isLocalSpaceLow()) {
                return OperationResult.FAILED_NOT_ENOUGH_LOCAL_SPACE;
            }
            OperationResult importResult = importer.importEntity(backupEntity);
            if (!OperationResult.isExecuted(importResult)) {
                Log.debug(TAG, "backup import aborted: " + importResult);
                return importResult;
            }
        }

        notifyProgress(UpdateType.ARCHIVING);
        OperationResult result = this.archive.archive();
        Log.debug(TAG, "backup transferFinished, result: " + result.getMessage());

        return result;
    }

    /**
     * The Builder does not require a file exporter or importer; hasFileExporter lets callers ask
     * whether one was set before running a file transfer.
     */
    public OperationResult runFileExport() {
        notifyProgress(fileExporter.getUpdateType());
        return fileExporter.export();
    }

    public OperationResult runFileImport() {
        notifyProgress(fileImporter.getUpdateType());
        return fileImporter.download();
    }

    // Less than 50 MB of free local storage
    private boolean isLocalSpaceLow() {
        // 5.24288E7 is 50 × 1024 × 1024 = 52,428,800 bytes; 40,000,000 free bytes counts as low,
        // 60,000,000 does not.
        return DeviceInfoUtil.getFreeStorageBytes() < 5.24288E7;
    }

    private void notifyProgress(UpdateType type) {
        if (progressListener != null) {
            progressListener.onStateChanged(type);
        }
    }

    /**
     * Unarchives first, so the exporter is asked for its entity only after that succeeds. An
     * unarchive failure counts as low space only when under 50 MB is free. There is no ARCHIVING
     * stage.
     */
    public OperationResult runRestore() {
        notifyProgress(UpdateType.STARTED);

        boolean result = this.archive.unarchive();
        Log.debug(TAG, "restore unarchive, result: " + result);
        if (!result) {
            return isLocalSpaceLow() ? OperationResult.FAILED_NOT_ENOUGH_LOCAL_SPACE : OperationResult.FAILED_UNKNOWN;
        }

        BackupEntity backupEntity = exporter.getBackupEntity();
        if (backupEntity == null) {
            Log.error(TAG, "backup failed, backupEntity is null");
            return OperationResult.FAILED_UNKNOWN;
        }

        Log.info(TAG, "backupEntity exported");

        for (IImporter importer : importers) {
            notifyProgress(importer.getUpdateType());
            if (isCancelled()) {
                return OperationResult.CANCELED;
            }
            if (isLocalSpaceLow()) {
                return OperationResult.FAILED_NOT_ENOUGH_LOCAL_SPACE;
            }
            OperationResult importResult = importer.importEntity(backupEntity);
            if (!OperationResult.isExecuted(importResult)) {
                Log.debug(TAG, "backup import failed");
                return importResult;
            }
        }

        Log.debug(TAG, "backupEntity imported");
        return OperationResult.EXECUTED;
    }

    public boolean hasFileExporter() {
        return fileExporter != null;
    }

    /**
     * Fills one provider in place, and build() hands out that same instance. Each setter also adds
     * its argument to cancelables, so calling a setter twice leaves both objects registered for
     * cancellation.
     */
    public static class Builder {
        private final FileTransferProvider provider = new FileTransferProvider();

        public Builder addImporter(IImporter importer) {
            this.provider.importers.add(importer);
            this.provider.cancelables.add(importer);
            return this;
        }

        public Builder setExporter(IExporter exporter) {
            this.provider.exporter = exporter;
            this.provider.cancelables.add(exporter);
            return this;
        }

        public Builder setFileExporter(IFileExporter exporter) {
            this.provider.fileExporter = exporter;
            this.provider.cancelables.add(exporter);
            return this;
        }

        public Builder setFileImporter(IFileImporter importer) {
            this.provider.fileImporter = importer;
            this.provider.cancelables.add(importer);
            return this;
        }

        public Builder setArchive(IArchive archive) {
            this.provider.archive = archive;
            this.provider.cancelables.add(archive);
            return this;
        }

        public Builder setProgressListener(IFileTransferProgressListener progressListener) {
            this.provider.progressListener = progressListener;
            return this;
        }

        public FileTransferProvider build() {
            validate();
            return this.provider;
        }

        /**
         * Importers, exporter and archive are required because runBackup and runRestore use them
         * directly; notifyProgress already tolerates a missing listener.
         */
        private void validate()
                throws IllegalArgumentException {
            if (this.provider.importers.isEmpty()) {
                throw new IllegalArgumentException("IImporter list cannot be empty");
            }
            if (this.provider.exporter == null) {
                throw new IllegalArgumentException("IExporter cannot be null");
            }
            if (this.provider.archive == null) {
                throw new IllegalArgumentException("IArchive cannot be null");
            }
        }
    }

    static class ConstructorAccessTag {}
}
