package com.elvavo.elvavo.backup.provider;

import com.elvavo.elvavo.backup.IFileTransferProgressListener;

/**
 * Every part set here is also registered for cancellation, so cancelling the provider cancels that
 * part.
 */
public class FileTransferProvider$Builder {
    private final FileTransferProvider provider = new FileTransferProvider();

    public FileTransferProvider$Builder addImporter(IImporter importer) {
        this.provider.importers.add(importer);
        this.provider.cancelables.add(importer);
        return this;
    }

    /**
     * Calling a setter twice replaces the field, but both instances stay in the cancel list.
     */
    public FileTransferProvider$Builder setExporter(IExporter exporter) {
        this.provider.exporter = exporter;
        this.provider.cancelables.add(exporter);
        return this;
    }

    public FileTransferProvider$Builder setFileExporter(IFileExporter exporter) {
        this.provider.fileExporter = exporter;
        this.provider.cancelables.add(exporter);
        return this;
    }

    public FileTransferProvider$Builder setFileImporter(IFileImporter importer) {
        this.provider.fileImporter = importer;
        this.provider.cancelables.add(importer);
        return this;
    }

    public FileTransferProvider$Builder setArchive(IArchive archive) {
        this.provider.archive = archive;
        this.provider.cancelables.add(archive);
        return this;
    }

    public FileTransferProvider$Builder setProgressListener(IFileTransferProgressListener progressListener) {
        this.provider.progressListener = progressListener;
        return this;
    }

    /**
     * Returns the same provider instance on every call.
     */
    public FileTransferProvider build() {
        validate();
        return this.provider;
    }

    /**
     * Only importers, exporter and archive are required. The file exporter, file importer and
     * progress listener are optional.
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
