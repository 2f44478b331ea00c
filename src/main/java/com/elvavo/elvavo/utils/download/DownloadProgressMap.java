/*
 * Keeps DownloadProgress entries keyed by a string, with every method synchronized on the map so
 * several threads can use it. The manager adds an entry when a download starts and removes it when
 * the download ends. Listeners get a second instance of this class as a snapshot and can walk it
 * in insertion-slot order through the iterator.
 */
package com.elvavo.elvavo.utils.download;

import android.support.v4.util.ArrayMap;

import java.util.Iterator;

public class DownloadProgressMap implements Iterable<DownloadProgress> {
    ArrayMap<String, DownloadProgress> entries;

    public DownloadProgressMap() {
        this.entries = new ArrayMap<>();
    }

    /**
     * Adding a key that is already present replaces the old entry, so each key holds at most one
     * progress.
     */
    synchronized public void putProgress(String localPath, DownloadProgress progress) {
        if (entries.containsKey(localPath))
            removeProgress(localPath);

        entries.put(localPath, progress);
    }

    synchronized public DownloadProgress getProgress(String localPath) {
        return entries.get(localPath);
    }

    synchronized public void removeProgress(String localPath) {
        entries.remove(localPath);
    }

    synchronized public int getCount() {
        return entries.size();
    }

    /**
     * Returns the backing map itself rather than a copy. ProgressObserver relies on this when it
     * clears the snapshot directly.
     */
    synchronized public ArrayMap<String, DownloadProgress> getEntries() {
        return entries;
    }

    @Override
    public Iterator<DownloadProgress> iterator() {
        return new ProgressIterator(this);
    }

    private static class ProgressIterator implements Iterator {
        final DownloadProgressMap map;
        int index;

        ProgressIterator(DownloadProgressMap map) {
            this.map = map;
            index = 0;
        }

        @Override
        public boolean hasNext() {
            // The iterator walks by position, so it sees the current size on every call instead of
            // a count fixed at creation.
            return map.entries.size() > index;
        }

        /**
         * Moves to the next slot, then resolves the key at the old slot to its value. Calling it
         * when hasNext is false goes past the end of the map.
         */
        public DownloadProgress nextProgress() {
            int i = index;
            index = i + 1;
            return map.entries.get(map.entries.keyAt(i));
        }

        @Override
        public Object next() {
            return nextProgress();
        }

        @Override
        public void remove() {
        }
    }
}
