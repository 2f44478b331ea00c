package com.elvavo.elvavo.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the bottom tab bar of the share panels (stickers, emoticons, media ...) to the screen:
 * the back button is narrow, a tab takes a seventh of the screen width, and a bar of n tabs splits
 * the width left of the back button evenly. No size goes below a 48dp touch target.
 */
public class ResponsiveUiHelper {

    private static final int TABS_PER_SCREEN = 7;
    private static final int BACK_BUTTONS_PER_SCREEN = 9;
    private static final int MIN_TOUCH_DP = 48;

    public static void resizeBackButton(View backButton) {
        setWidth(backButton, screenWidth(backButton) / BACK_BUTTONS_PER_SCREEN);
    }

    public static void resizeTabView(View tabView) {
        setWidth(tabView, screenWidth(tabView) / TABS_PER_SCREEN);
    }

    /**
     * Splits the width beside the back button among tabCount tabs (one tab when tabCount is not
     * positive).
     */
    public static void resizeTabViewForCount(View tabView, int tabCount) {
        int available = screenWidth(tabView) - screenWidth(tabView) / BACK_BUTTONS_PER_SCREEN;
        setWidth(tabView, available / Math.max(1, tabCount));
    }

    public static void resizeTabViewToWidth(View tabView, int widthPx) {
        setWidth(tabView, widthPx);
    }

    private static int screenWidth(View view) {
        return view.getResources().getDisplayMetrics().widthPixels;
    }

    private static void setWidth(View view, int widthPx) {
        if (view == null) {
            return;
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_TOUCH_DP, metrics);
        int width = Math.max(minWidth, widthPx);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = width;
        }
        view.setLayoutParams(params);
    }
}
