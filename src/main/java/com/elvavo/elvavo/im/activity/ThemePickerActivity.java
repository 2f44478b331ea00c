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

public class ThemePickerActivity extends LocaleCompatActivity {

    private static final String TAG = ThemePickerActivity.class.getSimpleName();

    /**
     * screenWidth and density are read by the gallery adapter when it sizes each page.
     */
    int screenWidth = 0;
    private int startingPosition;

    private View contentView;
    float density;
    TextView titleTextView;

    int pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            // Without extras, the start position is 0.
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
        // Rebuilt on every restart, which creates a new adapter and jumps back to the initial
        // position.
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
        density = getResources().getDisplayMetrics().density;
        View layout = getLayoutInflater().inflate(R.layout.image_picker_layout, null);

        List<String> themeNames = ChatRoomThemeManager.getStyles(this);
        pageCount = themeNames.size();

        RotaryViewPager mViewPager = (RotaryViewPager) layout.findViewById(R.id.imageviewpager);
        titleTextView = (TextView) layout.findViewById(R.id.image_picker_layout_titleTextView);

        ThemePickerActivity$GalleryAdapter mGalleryAdapter = new ThemePickerActivity$GalleryAdapter(this, this);
        mGalleryAdapter.setThemeNames(themeNames);
        ThemePickerActivity$ImagePageChangeListener mPageChangeListener = new ThemePickerActivity$ImagePageChangeListener(this);

        mViewPager.setAdapter(mGalleryAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getSize exists from API 13; older devices use getWidth.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else
            screenWidth = display.getWidth();

        // The margin is negative, so neighbours overlap into view. For example, at width 480 and
        // density 1.5, defaultWidth is 351 and the margin is 4 - 129 = -125.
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
        // Starts deep inside the near-endless range so the user can swipe both ways. With 5 themes
        // and start 2, item 5002 maps back to theme 2 by modulo.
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

}
