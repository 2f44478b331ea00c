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

/**
 * A search bar that is always shown. It forwards text changes to the picker's listener, and focus
 * changes and taps to an OnSearchViewFocusChangeListener.
 */
public class ZalnomexSearchController extends RelativeLayout implements SearchController {

    private final static String logTag = ZalnomexSearchController.class.getSimpleName();

    private int collapsedPadding, expandedPadding;
    private ImageButton closeButton;
    EditText searchText;
    SearchControllerListener searchListener;
    ZalnomexSearchController$OnSearchViewFocusChangeListener focusChangeListener;

    public ZalnomexSearchController(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is attached to this view, so the findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.zalnomex_search_controller, this, true);

        searchText = findViewById(R.id.zalnomex_search_text);
        closeButton = findViewById(R.id.zalnomex_search_close_btn);

        collapsedPadding = getResources().getDimensionPixelOffset(R.dimen.keyline_16);
        expandedPadding = getResources().getDimensionPixelOffset(R.dimen.keyline_16);

        closeButton.setOnClickListener(new ZalnomexSearchController$ClearButtonClickListener(this));

        // The focus and click handlers call focusChangeListener without a null check.
        // setOnTouchSearchViewListener must run before the user can touch the field.
        searchText.setOnFocusChangeListener(new ZalnomexSearchController$SearchTextFocusListener(this));

        searchText.setOnClickListener(new ZalnomexSearchController$SearchTextClickListener(this));

        searchText.addTextChangedListener(new ZalnomexSearchController$SearchTextWatcher(this));

        // Starts with the clear button hidden, matching the empty text.
        setClearButtonVisible(false);
    }

    /**
     * Only the left padding changes with the clear button; the top, right and bottom padding are
     * kept.
     */
    void setClearButtonVisible(boolean visible) {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        searchText.setPadding(visible ? expandedPadding : collapsedPadding,
                searchText.getPaddingTop(), searchText.getPaddingRight(),
                searchText.getPaddingBottom());
    }

    @Override
    public void setSearchQuery(String query) {
        // setText runs the text watcher, so the listener gets the new query and the clear button
        // updates.
        searchText.setText(query);
        searchText.setSelection(searchText.getText().length());
        // Dropping focus also reports hasFocus=false to the focus listener.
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

    @Override
    public void setAccentTintColor(int color) {
        // The tint applies to the close button's icon only; SRC_IN keeps the icon's shape and
        // replaces its colours.
        Drawable background = closeButton.getDrawable();
        background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private SearchControllerListener wrapListener(SearchControllerListener l) {
        // A null listener becomes a no-op listener, so the text watcher can call searchListener
        // without a check.
        if (l == null) l = new NoSearchControllerListener();
        return l;
    }

    public void setOnTouchSearchViewListener(ZalnomexSearchController$OnSearchViewFocusChangeListener listener) {
        focusChangeListener = listener;
    }
}
