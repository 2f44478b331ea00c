package com.elvavo.elvavo.widget;

import android.view.View;

/**
 * Layout-change callback of InterceptFrameLayout, with the same arguments as
 * View.OnLayoutChangeListener plus whether the bounds actually changed.
 */
public interface CompatOnLayoutChangeListener {
    void onLayoutChange(View view, boolean changed, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom);
}
