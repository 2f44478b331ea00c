package com.elvavo.elvavo.im.activity;

import com.elvavo.elvavo.utils.ChatRoomThemeManager;

public class ThemePickerActivity$ImagePageChangeListener implements RotaryViewPager$OnPageChangeListener {
    final ThemePickerActivity activity;

    protected ThemePickerActivity$ImagePageChangeListener(ThemePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Maps the virtual position back to a theme index before looking up its name; pageCount
        // must be non-zero.
        position = position % activity.pageCount;
        activity.titleTextView.setText(ChatRoomThemeManager.getStyleDisplayName(activity, position));
    }
}
