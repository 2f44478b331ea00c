/*
 * Keeps one database cursor over gallery media and reads it off the main thread. loadCursorAsync
 * runs the subclass's queryCursor on ElvavoServiceExecutor; then, on the main thread, it closes
 * the old cursor, swaps in the new one and notifies the ready listener. fetchMediaItems later
 * walks positions start to end-1 on a worker thread through the subclass's getMediaItem and
 * delivers the collected list on the main thread. The cursor field is the state shared between
 * these steps, so fetching before any cursor has loaded yields an empty list.
 */
package com.elvavo.elvavo.mediagallery.loader;

import android.database.Cursor;

import com.google.common.collect.Lists;
import com.elvavo.elvavo.mediagallery.adapter.MediaItem;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.List;

public abstract class AbstractMedia {

    /**
     * Null until the first loadCursorAsync finishes; it is assigned only in the main-thread part
     * of that method.
     */
    Cursor cursor;
    abstract Cursor queryCursor(List<String> idList);
    public abstract MediaItem getMediaItem(int pos);
    public abstract void findPosition(OnMediaPositionListener onMediaPositionListener, String mediaItemId);

    public void fetchMediaItems(final OnMediaReceiveListener listener, final int start, final int end) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> items = Lists.newArrayList();
                if (isCursorOpen()) {
                    // end is exclusive. Rows that getMediaItem returns null for are skipped, so
                    // start 0 and end 20 over a 12-row cursor gives a list of 12 items in the
                    // shown subclasses.
                    for (int i = start; i < end; i++) {
                        MediaItem mediaItem = getMediaItem(i);
                        if (mediaItem != null) {
                            items.add(mediaItem);
                        }
                    }
                }

                // The listener is called even when no cursor is open, in which case it receives an
                // empty list.
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMediaReceived(items);
                    }
                });
            }
        });
    }

    public void loadCursorAsync(final OnMediaReadyListener listener, final List<String> idList) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final Cursor newCursor = queryCursor(idList);

                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The previous query's cursor is closed before the swap, so only the
                        // newest result stays open.
                        closeCursor();
                        cursor = newCursor;
                        listener.onMediaReady(AbstractMedia.this);
                    }
                });
            }
        });
    }

    public void closeCursor() {
        if (isCursorOpen()) {
            cursor.close();
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    public boolean hasItems() {
        // False both when no cursor is loaded and when the query matched no rows.
        return isCursorOpen() && cursor.getCount() > 0;
    }

    public boolean isCursorOpen() {
        return cursor != null && !cursor.isClosed();
    }

    public interface OnMediaPositionListener {
            void onPositionFound(int position);
        }

    public interface OnMediaReadyListener {
            void onMediaReady(AbstractMedia sender);
        }

    public interface OnMediaReceiveListener {
            void onMediaReceived(List<MediaItem> items);
        }
}
