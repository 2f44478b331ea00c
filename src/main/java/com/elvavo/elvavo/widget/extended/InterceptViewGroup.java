/*
 * Lets callers attach a touch interceptor and use the usual click, long-click and
 * intercept-disallow methods without knowing the concrete layout class.
 */
package com.elvavo.elvavo.widget.extended;

import android.view.View;
import android.view.ViewGroup;

public interface InterceptViewGroup
{
    void setViewEventInterceptor(ViewEventInterceptor interceptor);

    ViewGroup getViewGroup();

    void setBackgroundColor(int color);

    void setOnClickListener(View.OnClickListener l);

    boolean performClick();

    void setOnLongClickListener(View.OnLongClickListener l);

    boolean performLongClick();

    void requestDisallowInterceptTouchEvent(boolean disallowIntercept);
}
