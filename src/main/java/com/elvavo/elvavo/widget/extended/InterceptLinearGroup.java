/*
 * A LinearLayout whose touch interception is decided first by an optional ViewEventInterceptor.
 * When no interceptor is set, or it returns false, LinearLayout's own logic applies. getViewGroup
 * exposes the same instance to callers that hold the InterceptViewGroup interface.
 */
package com.elvavo.elvavo.widget.extended;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class InterceptLinearGroup extends LinearLayout implements InterceptViewGroup
{
    /**
     * Null until set. Each call replaces the previous interceptor.
     */
    private ViewEventInterceptor viewEventInterceptor;

    public InterceptLinearGroup(Context context)
    {
        this(context, null);
    }

    public InterceptLinearGroup(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public InterceptLinearGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setViewEventInterceptor(ViewEventInterceptor interceptor)
    {
        this.viewEventInterceptor = interceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true makes the children receive ACTION_CANCEL. The remaining events of the
        // gesture go to this group's onTouchEvent, which is not overridden here.
        if (viewEventInterceptor == null || !viewEventInterceptor.intercept(ev))
        {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    @Override
    public ViewGroup getViewGroup()
    {
        return this;
    }
}
