/*
 * Holds one list of map keys and, through accepts, says which keys belong in it. IndexerDelegate
 * adds and removes keys as the map changes, and IndexedMap reads keys from it by position.
 */
package com.elvavo.elvavo.utils.indexmap;

import com.elvavo.elvavo.utils.SortedArrayList;

public class Indexer<T extends MapKey> {
    final private SortedArrayList<T> keys;
    boolean sorted = true;

    public Indexer() {
        this.sorted = true;
        this.keys = new SortedArrayList<T>(this.sorted);
    }

    public Indexer(boolean sorted) {
        this.sorted = sorted;
        this.keys = new SortedArrayList<T>(this.sorted);
    }


    /**
     * Inserts at the position returned by the list's findInsertionIndex and reports that position;
     * this method itself does not check whether the key is already present.
     */
    public int addKey(T key) {
        int index = this.keys.findInsertionIndex(key);
        this.keys.add(index, key);
        return index;
    }

    /**
     * Returns the removed key's former position, or -1 from indexOf when the key is absent.
     */
    public int removeKey(T key) {
        int index = this.keys.indexOf(key);
        if (index >= 0) {
            this.keys.remove(index);
        }
        return index;
    }

    public int indexOfKey(T key) {
        return indexOf(key);
    }

    public void clear() {
        keys.clear();
    }

    public T getKeyAt(int index) {
        // An out-of-range position gives null instead of throwing.
        return index>=keys.size() || index < 0 ? null: this.keys.get(index);
    }

    public int indexOf(T key) {
        return this.keys.indexOf(key);
    }

    public int size() {
        return keys.size();
    }

    public SortedArrayList<T> getKeyList() {
        return keys;
    }


    /**
     * The base indexer accepts every key; a subclass can override this to filter keys.
     */
    public boolean accepts(T key) {
        return true;
    }
}
