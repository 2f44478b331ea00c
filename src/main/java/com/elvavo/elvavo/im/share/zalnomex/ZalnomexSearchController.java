/*
 * Provides the picker's search bar from an inflated layout. Typed text goes to the picker's
 * SearchControllerListener, and a clear button shows only while the field has text. Focus changes
 * and taps on the field go to an OnSearchViewFocusChangeListener. The nested listener classes hold
 * the controller and read its package-private fields directly. Both listeners must be set before
 * the user types or taps, because the callbacks use them without a null check.
 */
package com.elvavo.elvavo.im.share.zalnomex;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalnomex.picker.search.NoSearchControllerListener;
import com.zalnomex.picker.search.SearchController;
import com.zalnomex.picker.search.SearchControllerListener;
import com.welvetra.wispiapp.R;
import android.text.Editable;
import android.text.TextWatcher;

public class ZalnomexSearchController extends RelativeLayout implements SearchController {

    private final static String logTag = ZalnomexSearchController.class.getSimpleName();

    /**
     * Left padding of the text field while the clear button is hidden or shown; both are read once
     * in initViews.
     */
    private int collapsedPadding, expandedPadding;
    private ImageButton closeButton;
    EditText searchText;
    /**
     * Set through setSearchControllerListener, which replaces a null argument with a
     * NoSearchControllerListener.
     */
    SearchControllerListener searchListener;
    OnSearchViewFocusChangeListener focusChangeListener;

    public ZalnomexSearchController(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zalnomex_search_controller, this, true);

        searchText = findViewById(R.id.zalnomex_search_text);
        closeButton = findViewById(R.id.zalnomex_search_close_btn);

        collapsedPadding = getResources().getDimensionPixelOffset(R.dimen.keyline_16);
        expandedPadding = getResources().getDimensionPixelOffset(R.dimen.keyline_16);

        closeButton.setOnClickListener(new ClearButtonClickListener(this));

        searchText.setOnFocusChangeListener(new SearchTextFocusListener(this));

        searchText.setOnClickListener(new SearchTextClickListener(this));

        searchText.addTextChangedListener(new SearchTextWatcher(this));

        // Starts hidden to match the empty field.
        setClearButtonVisible(false);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button gives up its space. Only the left padding
     * changes; the other three sides keep their current values.
     */
    void setClearButtonVisible(boolean visible) {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        searchText.setPadding(visible ? expandedPadding : collapsedPadding,
                searchText.getPaddingTop(), searchText.getPaddingRight(),
                searchText.getPaddingBottom());
    }

    @Override
    public void setSearchQuery(String query) {
        // setText fires SearchTextWatcher, so the query also reaches searchListener and updates
        // the clear button. The cursor then moves to the end and focus is dropped, which reports
        // false to the focus listener if the field had focus.
        searchText.setText(query);
        searchText.setSelection(searchText.getText().length());
        searchText.clearFocus();
    }

    @Override
    public String getSearchQuery() {
        return searchText.getText().toString();
    }

    @Override
    public void setSearchControllerListener(SearchControllerListener l) {
        searchListener = wrapListener(l);
    }

    @Override
    public boolean isSearchViewVisible() {
        return true;
    }

    @Override
    public void setSearchViewVisible(boolean visible) {
        // Visibility changes are ignored; the search view always stays visible.
    }

    @Override
    public int getSearchHeight() {
        return getResources().getDimensionPixelOffset(R.dimen.zalnomex_default_search_view_height);
    }

    /**
     * SRC_IN keeps the icon's shape and fills it with the given colour, so only the close button
     * glyph is tinted.
     */
    @Override
    public void setAccentTintColor(int color) {
        Drawable background = closeButton.getDrawable();
        background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Substitutes a NoSearchControllerListener for null, so searchListener is never null after a
     * set.
     */
    private SearchControllerListener wrapListener(SearchControllerListener l) {
        if (l == null) l = new NoSearchControllerListener();
        return l;
    }

    public void setOnTouchSearchViewListener(OnSearchViewFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    static class ClearButtonClickListener implements View.OnClickListener {
        final ZalnomexSearchController searchController;

        ClearButtonClickListener(ZalnomexSearchController controller) {
            searchController = controller;
        }

        /**
         * Clearing the field triggers onTextChanged with an empty query, which sends "" to
         * searchListener and hides the button.
         */
        public void onClick(View view) {
            searchController.searchText.setText("");
        }
    }

    interface OnSearchViewFocusChangeListener {
        void onSearchViewFocusChanged(boolean hasFocus);
    }

    static class SearchTextClickListener implements View.OnClickListener {
        final ZalnomexSearchController searchController;

        SearchTextClickListener(ZalnomexSearchController controller) {
            searchController = controller;
        }

        /**
         * Reports the field's current focus on each tap. A tap on a field that already has focus
         * still sends a notification, which the focus listener alone would not do.
         */
        public void onClick(View view) {
            searchController.focusChangeListener.onSearchViewFocusChanged(searchController.searchText.hasFocus());
        }
    }

    static class SearchTextFocusListener implements View.OnFocusChangeListener {
        final ZalnomexSearchController searchController;

        SearchTextFocusListener(ZalnomexSearchController controller) {
            searchController = controller;
        }

        public void onFocusChange(View view, boolean hasFocus) {
            searchController.focusChangeListener.onSearchViewFocusChanged(hasFocus);
        }
    }

    static class SearchTextWatcher implements TextWatcher {
        final ZalnomexSearchController searchController;

        SearchTextWatcher(ZalnomexSearchController controller) {
            searchController = controller;
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        /**
         * Only this callback acts. Each edit, including a programmatic setText, sends the full
         * text to searchListener and shows the clear button while the text is non-empty.
         */
        public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
            searchController.searchListener.onQueryTextChange(charsequence.toString());
            searchController.setClearButtonVisible(charsequence.length() != 0);
        }
    }
}
