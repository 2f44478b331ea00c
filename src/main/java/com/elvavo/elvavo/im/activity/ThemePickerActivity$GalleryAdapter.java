package com.elvavo.elvavo.im.activity;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvavo.elvavo.utils.ChatRoomThemeManager;
import com.elvavo.elvavo.utils.ChatRoomThemeManager$ThemeResourceType;
import com.welvetra.wispiapp.R;

import java.util.List;

/**
 * Shows theme previews as an endless loop: it reports a huge count and maps each position back to
 * a theme by modulo.
 */
public class ThemePickerActivity$GalleryAdapter extends CustomPagerAdapter {
    final ThemePickerActivity activity;
    private final Context context;
    private List<String> themeNames;
    private int padding = 0;

    public ThemePickerActivity$GalleryAdapter(ThemePickerActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 4 scaled pixels of padding, e.g. 8px at scaledDensity 2.0.
        padding = Math.round(4 * metrics.scaledDensity);
    }

    public void setThemeNames(List<String> themeNames) {
        this.themeNames = themeNames;
    }

    @Override
    public int getCount() {
        // A single theme is shown once rather than repeated.
        if (getThemeCount() == 1) {
            return 1;
        }

        // Infinite theme
        return Integer.MAX_VALUE;
    }

    public int getThemeCount() {
        return themeNames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity holds because the page view's tag is the same String instance that
        // instantiateItem returns.
        return (view.getTag() == o);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // Position 5002 with 5 themes becomes index 2.
        position = position % getThemeCount();

        String themeName = themeNames.get(position);
        int resId = ChatRoomThemeManager.getThemeResourceId(context, themeName, ChatRoomThemeManager$ThemeResourceType.PREVIEW, android.R.color.transparent);
        View newView = activity.getLayoutInflater().inflate(R.layout.theme_picker_page, null);

        int desWidth = 0, desHeight = 0, marginLeft = 0;

        if (activity.screenWidth < 720) {
            desWidth = (int) (234.0f * activity.density);
            desHeight = (int) (297.0f * activity.density);
            marginLeft = (int) (10.0f * activity.density);

        } else if (activity.screenWidth == 800 && Build.MODEL.equals("GT-N7000")) {
            desWidth = (int) (234.0f * activity.density);
            desHeight = (int) (297.0f * activity.density);
            marginLeft = (int) (12.0f * activity.density);
        } else {
            desWidth = (int) (234.0f * activity.density);
            desHeight = (int) (284.0f * activity.density);
            marginLeft = (int) (10.0f * activity.density);
        }

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(desWidth, desHeight);
        ImageView mimageView = (ImageView) newView.findViewById(R.id.theme_picker_page_image);
        mimageView.setTag(position);
        mimageView.setOnClickListener(new ThemePickerActivity$CallBackListener(activity));
        mimageView.setImageResource(resId);
        mimageView.setBackgroundResource(android.R.color.white);
        mimageView.setPadding(padding, padding, padding, padding);

        // The image is inset by marginLeft on each side. At density 2.0, 468 x 594 becomes 428 x
        // 554.
        FrameLayout.LayoutParams mimageViewParam = new FrameLayout.LayoutParams(desWidth - (marginLeft * 2), desHeight - (marginLeft * 2));
        mimageViewParam.gravity = Gravity.CENTER_HORIZONTAL;
        mimageView.setLayoutParams(mimageViewParam);

        // destroyItem finds the page by this tag.
        String pageKey = new String(themeName);
        newView.setTag(pageKey);
        container.addView(newView, params1);

        return pageKey;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        // The tag is compared by identity, so only the view of this page is removed.
        for (int i = 0; i < container.getChildCount(); i++) {
            View viewToRemove = container.getChildAt(i);
            if (viewToRemove.getTag() == obj) {
                container.removeView(viewToRemove);
                break;
            }
        }
    }
}
