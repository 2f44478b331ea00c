/*
 * Binds SearchPagerFragment's view fields to the views with matching ids in the inflated layout,
 * and returns an Unbinder that nulls them again. Each lookup uses findRequiredView, which fails
 * with an error naming the field when the id is absent. The Unbinder holds the target until the
 * first unbind and refuses a second one.
 */
package com.elvavo.elvavo.ui.search;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.elvavo.elvavo.widget.extended.NonSwipeableViewPager;
import com.welvetra.wispiapp.R;

public class SearchPagerFragment$$ViewBinder<T extends SearchPagerFragment> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // createUnbinder is protected, so a subclass binder can return its own InnerUnbinder
        // subtype.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.mAppBarLayout = finder.castView(finder.findRequiredView(source, R.id.appbar, "field 'mAppBarLayout'"), R.id.appbar, "field 'mAppBarLayout'");
        target.mTabs = finder.castView(finder.findRequiredView(source, R.id.tabs, "field 'mTabs'"), R.id.tabs, "field 'mTabs'");
        target.mContentPager = finder.castView(finder.findRequiredView(source, R.id.content_pager, "field 'mContentPager'"), R.id.content_pager, "field 'mContentPager'");
        target.mFloatActionButton = finder.castView(finder.findRequiredView(source, R.id.new_chat_fab, "field 'mFloatActionButton'"), R.id.new_chat_fab, "field 'mFloatActionButton'");
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.actionbar_toolbar, "field 'toolbar'"), R.id.actionbar_toolbar, "field 'toolbar'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends SearchPagerFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Because target is cleared after the views are released, a second unbind throws
            // IllegalStateException instead of touching the fragment again.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            releaseViews(target);
            target = null;
        }

        /**
         * Lists the same five fields that bind sets; any field added to bind needs a matching null
         * here.
         */
        protected void releaseViews(T target) {
            target.mAppBarLayout = null;
            target.mTabs = null;
            target.mContentPager = null;
            target.mFloatActionButton = null;
            target.toolbar = null;
        }
    }
}
