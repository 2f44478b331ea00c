/*
 * Lets the user pick a chat room theme from a looping horizontal pager of preview cards and
 * returns the chosen index as the activity result. createPickerView loads the theme names, sizes
 * the page margin from the screen width and density, and starts the pager deep inside a large
 * virtual page range. GalleryAdapter maps each virtual position back to a theme with a modulo, and
 * the page change listener does the same to update the title. A tap on a card's image finishes the
 * activity with that theme's index under the SELECTED_POSITION extra. The adapter reads
 * screenWidth and density from the activity's fields each time it builds a page.
 */
package com.elvavo.elvavo.im.activity;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.main.LocaleCompatActivity;
import com.elvavo.elvavo.utils.ChatRoomThemeManager;
import com.welvetra.wispiapp.R;

import java.util.List;
import android.app.Activity;
import android.content.Intent;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventFactory;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ThemePickerActivity extends LocaleCompatActivity {

    private static final String TAG = ThemePickerActivity.class.getSimpleName();

    /**
     * Pixel width of the display, set in createPickerView and read by GalleryAdapter to choose
     * card sizes.
     */
    int screenWidth = 0;
    /**
     * Theme index to show first, read from the STARTING_POSITION extra; it stays 0 when there are
     * no extras.
     */
    private int startingPosition;

    private View contentView;
    float density;
    TextView titleTextView;

    /**
     * Number of themes, used by the page change listener to turn a virtual page into a theme
     * index.
     */
    int pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            startingPosition = getIntent().getExtras().getInt("com.elvavo.elvavo.im.fragment.ChatRoomInfo.STARTING_POSITION");
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.THEME_CHOOSER_TITLE);

        contentView = createPickerView();
        setContentView(contentView);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.debug(TAG, "onRestart");
        // Returning to the activity rebuilds the whole pager view, which also puts it back on the
        // starting theme.
        setContentView(createPickerView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "onDestroy");
        contentView = null;
        titleTextView = null;
    }

    protected View createPickerView() {
        // Density is stored first because the adapter's page sizes multiply dp values by it.
        density = getResources().getDisplayMetrics().density;
        View layout = getLayoutInflater().inflate(R.layout.image_picker_layout, null);

        List<String> themeNames = ChatRoomThemeManager.getStyles(this);
        pageCount = themeNames.size();

        RotaryViewPager mViewPager = (RotaryViewPager) layout.findViewById(R.id.imageviewpager);
        titleTextView = (TextView) layout.findViewById(R.id.image_picker_layout_titleTextView);

        GalleryAdapter mGalleryAdapter = new GalleryAdapter(this, this);
        mGalleryAdapter.setThemeNames(themeNames);
        ImagePageChangeListener mPageChangeListener = new ImagePageChangeListener(this);

        mViewPager.setAdapter(mGalleryAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getSize exists from API 13 onward; older versions fall back to getWidth.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else
            screenWidth = display.getWidth();

        // The margin is the wanted gap minus the space beside a card, so it goes negative whenever
        // the screen is wider than a card plus the gap. For example, width 480 at density 1.5
        // gives a 351 px card and a margin of 4 - 129 = -125 px.
        if (screenWidth < 720) {
            int defaultWidth = (int) (234.0f * density);
            mViewPager.setPageMargin(4 - (screenWidth - defaultWidth));

        } else if (screenWidth == 800 && Build.MODEL.equals("GT-N7000")) {
            int defaultWidth = (int) (250.0f * density);
            mViewPager.setPageMargin(12 - (screenWidth - defaultWidth));
        } else {
            int defaultWidth = (int) (234.0f * density);
            mViewPager.setPageMargin(10 - (screenWidth - defaultWidth));
        }
        // Starting far inside the virtual range lets the user scroll both ways. With 5 themes and
        // starting position 2, the pager opens on page 5002, and 5002 % 5 = 2 shows theme 2.
        mViewPager.setCurrentItem(pageCount * 1000 + startingPosition);
        mViewPager.setOffscreenPageLimit(1);

        return layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static class CallBackListener implements View.OnClickListener {
        final ThemePickerActivity activity;

        protected CallBackListener(ThemePickerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The tag is the theme index set on the image in instantiateItem, not the virtual page
            // position. The choice is logged and then returned under the SELECTED_POSITION key
            // with RESULT_OK.
            int position = (Integer) v.getTag();
            Analytics.logEvent(EventFactory.ChatRoom.fromChatRoomStyle(activity, position));

            Intent intent = new Intent(); // prepare data
            intent.putExtra("com.elvavo.elvavo.im.fragment.ChatRoomInfo.SELECTED_POSITION", position);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    public static class GalleryAdapter extends CustomPagerAdapter {
        final ThemePickerActivity activity;
        private final Context context;
        private List<String> themeNames;
        private int padding = 0;

        public GalleryAdapter(ThemePickerActivity activity, Context context) {
            this.activity = activity;
            this.context = context;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Padding around each preview image is 4 scaled pixels; at a scaled density of 2 that
            // is 8 px.
            padding = Math.round(4 * metrics.scaledDensity);
        }

        public void setThemeNames(List<String> themeNames) {
            this.themeNames = themeNames;
        }

        @Override
        public int getCount() {
            // A single theme gets one page so it cannot wrap around; otherwise Integer.MAX_VALUE
            // virtual pages make the pager appear endless.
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
            // Identity comparison: a view belongs to a page only if its tag is the very key object
            // that instantiateItem returned.
            return (view.getTag() == o);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // Maps the virtual page to a theme index, so page 5003 with 5 themes shows theme 3.
            position = position % getThemeCount();

            String themeName = themeNames.get(position);
            int resId = ChatRoomThemeManager.getThemeResourceId(context, themeName, ChatRoomThemeManager.ThemeResourceType.PREVIEW, android.R.color.transparent);
            View newView = activity.getLayoutInflater().inflate(R.layout.theme_picker_page, null);

            int desWidth = 0, desHeight = 0, marginLeft = 0;

            // Card sizes are in dp: narrow screens and the special width-800 model get a card 297
            // dp tall, other screens 284 dp, and every card is 234 dp wide.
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

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(desWidth, desHeight);
            ImageView mimageView = (ImageView) newView.findViewById(R.id.theme_picker_page_image);
            mimageView.setTag(position);
            mimageView.setOnClickListener(new CallBackListener(activity));
            mimageView.setImageResource(resId);
            mimageView.setBackgroundResource(android.R.color.white);
            mimageView.setPadding(padding, padding, padding, padding);

            // The image is inset by twice the margin on each axis. At density 2, a 468 by 594 px
            // card with a 20 px margin holds a 428 by 554 px image.
            FrameLayout.LayoutParams mimageViewParam = new FrameLayout.LayoutParams(desWidth - (marginLeft * 2), desHeight - (marginLeft * 2));
            mimageViewParam.gravity = Gravity.CENTER_HORIZONTAL;
            mimageView.setLayoutParams(mimageViewParam);

            // A fresh String copy gives each page its own key object, so pages that show the same
            // theme after wrapping are still told apart by the identity checks in isViewFromObject
            // and destroyItem.
            String pageKey = new String(themeName);
            newView.setTag(pageKey);
            container.addView(newView, params);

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

    public static class ImagePageChangeListener implements RotaryViewPager.OnPageChangeListener {
        final ThemePickerActivity activity;

        protected ImagePageChangeListener(ThemePickerActivity activity) {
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

            // Reduces the virtual page to a theme index before looking up the display name for the
            // title.
            position = position % activity.pageCount;
            activity.titleTextView.setText(ChatRoomThemeManager.getStyleDisplayName(activity, position));
        }
    }
}
