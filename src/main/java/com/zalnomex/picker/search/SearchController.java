package com.zalnomex.picker.search;

/**
 * The picker's search bar, supplied by the app (ZalnomexPickerFragment.onCreateSearchView).
 */
public interface SearchController {
    void setSearchQuery(String query);

    String getSearchQuery();

    void setSearchControllerListener(SearchControllerListener listener);

    boolean isSearchViewVisible();

    void setSearchViewVisible(boolean visible);

    int getSearchHeight();

    void setAccentTintColor(int color);
}
