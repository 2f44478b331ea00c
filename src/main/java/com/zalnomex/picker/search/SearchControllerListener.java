package com.zalnomex.picker.search;

/**
 * Told of each change of the search text.
 */
public interface SearchControllerListener {
    void onQueryTextChange(String query);
}
