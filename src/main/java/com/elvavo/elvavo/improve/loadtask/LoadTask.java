/*
 * Keeps the already loaded items and the page size, which subclasses turn into query offsets.
 * countPages rounds the held count up to whole pages, and computeOffset multiplies that back by
 * the page size. Example: 45 items at page size 20 give 3 pages and offset 60. Null or empty items
 * give 1 page and offset 20.
 */
package com.elvavo.elvavo.improve.loadtask;

import com.elvavo.elvavo.improve.dto.DataItem;

import java.util.List;

/**
 * Loads data items page by page, continuing from the items that are already loaded.
 *
 * @param <E> type of the loaded items
 */
public abstract class LoadTask<E extends DataItem> {
    private final List<E> items;
    private final int pageSize;

    public LoadTask(List<E> items, int pageSize) {
        this.items = items;
        this.pageSize = pageSize;
    }

    public abstract List<E> loadPrevious() throws Exception;

    public abstract List<E> loadNext() throws Exception;

    public abstract List<E> loadAll() throws Exception;

    /**
     * Only subclasses that override this support search; EntireContactTask is one of them.
     */
    public List<E> search(String term) throws Exception {
        throw new UnsupportedOperationException();
    }

    public int countPages() {
        List<E> items = getItems();
        int pages;
        if (items != null && !items.isEmpty()) {
            pages = (int) (Math.ceil((float) items.size() / getPageSize()));
        } else {
            pages = 1;
        }
        return pages;
    }

    public int computeOffset() {
        int size = this.getPageSize();
        int pages = this.countPages();
        return size * pages;
    }

    public List<E> getItems() {
        return items;
    }

    public int getPageSize() {
        return pageSize;
    }
}
