/*
 * Implements SearchControllerListener with a method that does nothing.
 */
package com.zalnomex.picker.search;

/**
 * Ignores every change.
 */
public class NoSearchControllerListener implements SearchControllerListener {
    @Override
    public void onQueryTextChange(String query) {
    }
}
