/*
 * Keeps named indexers and applies each map change to all of them. indexKey and updateKey use each
 * indexer's accepts to decide whether a key is added or removed. removeKey and clearAll act on
 * every indexer whatever it accepts.
 */
package com.elvavo.elvavo.utils.indexmap;

import java.util.concurrent.ConcurrentHashMap;

public class IndexerDelegate<T extends MapKey> {
    ConcurrentHashMap<String, Indexer<T>> indexers = new ConcurrentHashMap<String, Indexer<T>>();


    public boolean register(String indexKey, Indexer<T> indexer) {
        // Returns true only when an indexer was already registered under that name and has now
        // been replaced.
        return indexers.put(indexKey, indexer) != null;
    }

    public int indexKey(T key) {
        for (Indexer<T> indexer : indexers.values()) {
            // A rejected key is removed, so an indexer does not keep a key it no longer accepts.
            if (indexer.accepts(key)) {
                indexer.addKey(key);
            } else {
                indexer.removeKey(key);
            }
        }
        // Always returns -1; the positions reported by addKey are not passed on.
        return -1;
    }

    public int removeKey(T key) {
        for (Indexer<T> indexer : indexers.values()) {
            indexer.removeKey(key);
        }
        return -1;
    }

    /**
     * An update removes keys an indexer now rejects. Keys it accepts are left where they are, or added if missing.
     */
    public int updateKey(T key) {
        for (Indexer<T> indexer : indexers.values()) {
            if (indexer.accepts(key)) {
                // This check keeps a key that is already indexed from being added a second time.
                if (indexer.indexOfKey(key) < 0) {
                    indexer.addKey(key);
                }
            } else {
                indexer.removeKey(key);
            }
        }
        return -1;
    }

    public void clearAll() {
        for (Indexer<T> indexer : indexers.values()) {
            indexer.clear();
        }
    }

    public T getKeyAt(int pos, String indexKey) {
        Indexer indexer = indexers.get(indexKey);
        // An unknown index name gives null, the same result as an out-of-range position.
        return indexer != null ? (T) indexer.getKeyAt(pos) : null;
    }

    public Indexer<T> getIndexer(String indexKey) {
        return indexers.get(indexKey);
    }


}
