package com.elvavo.elvavo.widget.extended;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Reacts to nested scrolls. A consumed downward scroll on a visible button hides it. An upward
 * scroll on a button that is not visible shows it again.
 */
public class ScrollFloatActionButtonBehavior extends FloatingActionButton.Behavior
{
    private FloatingActionButton.OnVisibilityChangedListener visibilityListener = new FloatingActionButton.OnVisibilityChangedListener()
    {
        @Override
        public void onHidden(FloatingActionButton fab)
        {
            super.onHidden(fab);
            // Forces INVISIBLE after super.onHidden, so the checks on View.VISIBLE below treat the button
            // as not visible and the upward branch can run.
            fab.setVisibility(View.INVISIBLE);
        }
    };

    public ScrollFloatActionButtonBehavior()
    {
        super();
    }

    /**
     * CoordinatorLayout uses this constructor for behaviors declared in layout XML. No state is
     * read from the attributes.
     */
    public ScrollFloatActionButtonBehavior(Context context, AttributeSet attributeSet) {}

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes)
    {
        return acceptNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
    {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public boolean acceptNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
                                      final View directTargetChild, final View target, final int nestedScrollAxes)
    {
        // Accepts any purely vertical nested scroll. Other axes are left to the superclass's
        // decision.
        boolean scroll = nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL ||
                super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
        return scroll;
    }

    public void handleNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
                                   View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
    {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Acting only on a visible button keeps repeated scroll steps from hiding it again once
        // the button is INVISIBLE.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE)
        {
            child.hide(visibilityListener);
        }
        else if (child.getVisibility() != View.VISIBLE && (dyConsumed < 0 || (dyConsumed == 0 && dyUnconsumed < 0)))
        {
            resetForSnackbar(coordinatorLayout, child);
        }
    }

    private void resetForSnackbar(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child)
    {
        // Only direct children are checked. When a Snackbar is among them, show is called without
        // touching translationY. Otherwise the Y offset is reset to 0 first.
        for (int i = 0; i < coordinatorLayout.getChildCount(); i++)
        {
            View view = coordinatorLayout.getChildAt(i);
            if (view instanceof Snackbar.SnackbarLayout)
            {
                child.show();
                return;
            }
        }
        child.setTranslationY(0f); // reset
        child.show();
    }
}
