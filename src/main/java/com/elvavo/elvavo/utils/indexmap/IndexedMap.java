/*
 * A HashMap whose keys are also kept in named indexes, so cells can be read by position. Every
 * mutating call goes through onChanged, which turns the change into an IndexerDelegate call and
 * then forwards it to the optional change listener. A cell's isActive decides whether its key is
 * indexed: inactive cells are still stored in the map but cannot be reached by position.
 */
package com.elvavo.elvavo.utils.indexmap;

import com.elvavo.elvavo.ui.channel.postload.ChangeListener;
import com.elvavo.elvavo.ui.channel.postload.PostChangeActionType;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexedMap<U extends MapKey,T extends IMapCell> extends HashMap<U,T> implements ChangeListener<U,T> {
    private ChangeListener<U,T> changeListener;

    /**
     * Registered under DEFAULT_INDEX_KEY by the no-argument constructor; it accepts every key and
     * is created with sorted set to false.
     */
    Indexer defaultIndexer = new Indexer<U>(false) {
        @Override
        public boolean accepts(MapKey key) {
            return true;
        }
    };
    public  static final String DEFAULT_INDEX_KEY = "DEFAULT_INDEX_KEY";

    private final IndexerDelegate<U> indexerDelegate = new IndexerDelegate<U>();
    public IndexedMap(){
        indexerDelegate.register(DEFAULT_INDEX_KEY, defaultIndexer);
    }
    /**
     * The given indexer takes the place of the built-in one as the default index.
     */
    public IndexedMap(Indexer defaultIndexer){
        indexerDelegate.register(DEFAULT_INDEX_KEY, defaultIndexer);
    }

    public T putCell(U key,T cell){
        T prevValue = super.put(key, cell);
        // An inactive new cell is stored but fires no event, so it is never indexed.
        if (prevValue == null) {
            if (cell.isActive()) {
                //new entry
                onChanged(key, cell, PostChangeActionType.ADD);
            }
        } else {

            if (cell.isActive()) {// still active cell

                // isSameAs compares the new cell with the one it replaced; an equal cell fires no
                // event.
                if (!cell.isSameAs(prevValue))
                    //cell data updated
                    onChanged(key, cell, PostChangeActionType.UPDATE);
            } else {//cell no longer active
                // Replacing a cell with an inactive one keeps the entry in the map but drops its
                // key from every index and fires REMOVE.
                onChanged(key, cell, PostChangeActionType.REMOVE);
            }
        }
        return prevValue;
    }

    public T putIfAbsentCell(U key,T cell){
        T prevValue = get(key);
        // Goes through putCell so that a newly added cell is indexed; an existing value is
        // returned untouched.
        return prevValue==null?putCell(key,cell):prevValue;
    }
    @Override
    public T put(U key,T value) {
        return putCell(key, value);
    }

    @Override
    public T putIfAbsent(U key, T value) {
        return putIfAbsentCell(key, value);
    }

    @Override
    public boolean remove(Object key, Object value) {
        boolean removed = super.remove(key, value);
        if(removed){
            onChanged((U)key,(T)value,PostChangeActionType.REMOVE);
        }
        return removed;
    }

    @Override
    public T remove(Object key) {
        return removeKey(key);
    }

    public T removeKey(Object key) {
        T deleted = super.remove(key);
        if(deleted!=null) {
            onChanged((U) key,deleted, PostChangeActionType.REMOVE);
        }
        return deleted;
    }

    @Override
    public void clear() {
        super.clear();
        // CLEAR passes a null key and a null record to the listener.
        onChanged(null,null, PostChangeActionType.CLEAR);
    }

    @Override
    public void onChanged(U key, T record, PostChangeActionType action) {
        // The indexes are updated before the listener runs, so a listener that reads by position
        // already sees the change.
        switch (action){
            case ADD:
                this.indexerDelegate.indexKey(key);
                break;
            case UPDATE:
                this.indexerDelegate.updateKey(key);
                break;
            case REMOVE:
                this.indexerDelegate.removeKey(key);
                break;
            case CLEAR:
                this.indexerDelegate.clearAll();
                break;
        }
        if(this.changeListener!=null){
            this.changeListener.onChanged(key,record, action);
        }
    }

    public T getCellAt(int pos) {
        return getCellAt(pos,DEFAULT_INDEX_KEY);
    }
    public T getCellAt(int pos, String indexKey) {
        U key= keyAt(pos,indexKey);
        return key==null?null:get(key);
    }

    public U keyAt(int pos, String indexKey) {
        return indexerDelegate.getKeyAt(pos,indexKey);
    }

    /**
     * Counts only the keys in the default index, so a map that holds only inactive cells reports
     * empty while size() is nonzero.
     */
    public boolean isEmpty(){
        return this.indexerDelegate.getIndexer(DEFAULT_INDEX_KEY).size()==0;
    }


    public ArrayList<U> getKeys(){
        return getKeysOf(DEFAULT_INDEX_KEY);
    }
    /**
     * Returns the indexer's own list, not a copy, so later puts and removes show through it; a
     * null or unknown index key gives a new empty list.
     */
    public ArrayList<U> getKeysOf(String indexKey){
        if(indexKey==null)
            return new ArrayList<U>();
        Indexer<U> indexer=this.indexerDelegate.getIndexer(indexKey);
        return indexer!=null?indexer.getKeyList():new ArrayList<U>();
    }

    public ChangeListener<U, T> getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(ChangeListener<U, T> changeListener) {
        this.changeListener = changeListener;
    }
}
