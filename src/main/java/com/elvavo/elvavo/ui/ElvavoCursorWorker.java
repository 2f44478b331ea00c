package com.elvavo.elvavo.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader whose result is a database cursor made by the subclass in loadInBackground. Like a
 * CursorLoader it keeps the last cursor, hands it out again on restart, and closes cursors that
 * are replaced, cancelled or reset.
 */
public abstract class ElvavoCursorWorker extends AsyncTaskLoader<Cursor> {

    private Cursor cursor;

    protected ElvavoCursorWorker(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            closeCursor(data);
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data) {
            closeCursor(old);
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        closeCursor(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        closeCursor(cursor);
        cursor = null;
    }

    private static void closeCursor(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }
}
