package com.elvavo.elvavo.utils.cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A size-bounded cache of files in one directory. Each key has valueCount values, stored as the
 * files "key.0", "key.1" ...; a value being written goes to "key.N.tmp" and replaces the old one
 * on commit. Reading a value marks it as recently used (its modification time); after a commit the
 * least recently used entries are deleted until the directory is within maxSize bytes. Keys must
 * be file-name safe (MediaCache hashes them).
 */
public final class DiskLruCache implements Closeable {

    private static final String TEMP_SUFFIX = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private boolean closed;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens (creating if needed) the cache in directory. appVersion is accepted for callers that
     * version their caches; entries are not tied to it.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (valueCount <= 0 || maxSize <= 0) {
            throw new IllegalArgumentException("valueCount and maxSize must be positive");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        // Writes interrupted by a previous process are dropped.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(TEMP_SUFFIX)) {
                    file.delete();
                }
            }
        }
        return cache;
    }

    public File getDirectory() {
        return directory;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * The file holding value index of key (it may not exist).
     */
    public File getFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    /**
     * The values of key, or null when any of them is missing.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                File file = getFile(key, i);
                ins[i] = new FileInputStream(file);
                file.setLastModified(System.currentTimeMillis());
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        return new Snapshot(ins);
    }

    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        return new Editor(key);
    }

    /**
     * Deletes the values of key; false when there were none.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            File file = getFile(key, i);
            if (file.exists()) {
                if (!file.delete()) {
                    throw new IOException("Cannot delete " + file);
                }
                removed = true;
            }
        }
        return removed;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    /**
     * Closes the cache and deletes every file in it.
     */
    public synchronized void delete() throws IOException {
        close();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    throw new IOException("Cannot delete " + file);
                }
            }
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /** Deletes the least recently used files until the directory fits maxSize. */
    synchronized void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        List<File> entries = new ArrayList<>(Arrays.asList(files));
        long size = 0;
        for (File file : entries) {
            size += file.length();
        }
        if (size <= maxSize) {
            return;
        }
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : entries) {
            if (size <= maxSize) {
                break;
            }
            if (file.getName().endsWith(TEMP_SUFFIX)) {
                continue;
            }
            long length = file.length();
            if (file.delete()) {
                size -= length;
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The values of one entry, open for reading. */
    public final class Snapshot implements Closeable {
        private final InputStream[] ins;

        Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    /** Writes new values of one entry; commit makes them visible, abort drops them. */
    public final class Editor {
        private final String key;

        Editor(String key) {
            this.key = key;
        }

        private File tempFile(int index) {
            return new File(directory, key + "." + index + TEMP_SUFFIX);
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(tempFile(index));
        }

        public void commit() throws IOException {
            for (int i = 0; i < valueCount; i++) {
                File temp = tempFile(i);
                if (temp.exists()) {
                    File target = getFile(key, i);
                    target.delete();
                    if (!temp.renameTo(target)) {
                        throw new IOException("Cannot commit " + target);
                    }
                }
            }
            trimToSize();
        }

        public void abort() {
            for (int i = 0; i < valueCount; i++) {
                tempFile(i).delete();
            }
        }
    }
}
