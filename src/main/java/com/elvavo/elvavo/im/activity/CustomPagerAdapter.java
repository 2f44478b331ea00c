/*
 * Base class for pager adapters. A pager asks it for a page count, has it build and remove page
 * objects, and matches page views to those objects through isViewFromObject. Each ViewGroup
 * callback casts its container to View and forwards to the View overload, so a subclass may
 * override either form. The View forms of instantiateItem and destroyItem throw
 * UnsupportedOperationException unless the subclass overrides one of the two forms.
 */
package com.elvavo.elvavo.im.activity;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class CustomPagerAdapter {
    /**
     * Observers registered through the package-private methods below are held here.
     */
    private DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    public void startUpdate(View container) {

    }

    /**
     * Reached only when a subclass overrides neither overload, because the ViewGroup form forwards
     * here.
     */
    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    /**
     * The defaults below return fixed values for every input and do nothing in the update hooks,
     * so a subclass overrides only what it needs.
     */
    public float getPageWidth(int position) {
        return 1f;
    }

    public int getItemPosition(Object object) {
        return -1;
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public void setPrimaryItem(View container, int position, Object object) {
    }

    public void finishUpdate(View container) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
