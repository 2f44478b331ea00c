package com.elvavo.elvavo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

/**
 * Host stand-in for another app on the device that shares a file: its content provider names the
 * file (display name) and hands out its bytes, as a gallery or file manager does.
 */
public class OtherApp extends ContentProvider {

    private static Object registeredIn;

    /** A content URI of the other app for a file of that name and content. */
    public static Uri share(String name, byte[] data) {
        if (registeredIn != RuntimeEnvironment.getApplication()) {
            Robolectric.setupContentProvider(OtherApp.class, "other.app");
            registeredIn = RuntimeEnvironment.getApplication();
        }
        Uri uri = Uri.parse("content://other.app/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(data));
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, "title"});
        cursor.addRow(new Object[] {uri.getLastPathSegment(), uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
