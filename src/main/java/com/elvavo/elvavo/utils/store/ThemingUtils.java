package com.elvavo.elvavo.utils.store;

import android.os.Build;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.elvavo.Log;
import com.welvetra.wispiapp.R;

import java.lang.reflect.Field;

/**
 * Small theming helpers for views whose inner parts have no public styling API.
 */
public class ThemingUtils {

    private static final String TAG = ThemingUtils.class.getSimpleName();

    /**
     * Gives the query field of a search view the cursor drawable cursorRes. Before Android 10 the
     * field has no setter, so the TextView's private mCursorDrawableRes is set; if that fails the
     * default cursor stays.
     */
    public static void setSearchViewCursor(SearchView searchView, int cursorRes) {
        if (searchView == null) {
            return;
        }
        TextView queryText = (TextView) searchView.findViewById(R.id.search_src_text);
        if (queryText == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            queryText.setTextCursorDrawable(cursorRes);
            return;
        }
        try {
            Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorField.setAccessible(true);
            cursorField.setInt(queryText, cursorRes);
        } catch (Exception e) {
            Log.warn(TAG, "Cannot set the search cursor: " + e);
        }
    }

    /**
     * The same as {@link #setSearchViewCursor(SearchView, int)}.
     */
    public static void setCursorDrawable(SearchView searchView, int cursorRes) {
        setSearchViewCursor(searchView, cursorRes);
    }
}
