/*
 * Runs a six-page intro pager whose page changes cross-fade a full-screen image behind it and move
 * a row of dot indicators, then leads to sign-up. onCreate builds the views, registers a local
 * broadcast receiver, and wipes some app state. The start button either opens sign-up at once when
 * the phone-state permission is already held, or requests it with code 701. The receiver opens
 * sign-up only when a result broadcast for 701 reports success. The two image views and the dot
 * array are shared between onCreate, the page listener and crossFade.
 */
package com.elvavo.elvavo.launch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvavo.account.SyncService;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.ScreenNameFactory;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

public class SplashScreen extends BaseFragmentActivity {

    /**
     * Sizes the dot array, the off-screen limit and every loop here, so it must equal the length
     * of slideImageIds and of the adapter's fragment array, both six.
     */
    private final int pageCount = 6;

    /**
     * Two stacked image views that swap roles on each page change; whichever is VISIBLE holds the
     * current slide.
     */
    ImageView fadeInImage, fadeOutImage;
    private LinearLayout dotsLayout;
    /**
     * Created with the activity so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final PermissionBroadcastReceiver permissionReceiver = new PermissionBroadcastReceiver(this);

    /**
     * Filled by setupDots; onPageSelected indexes it directly, so all six entries must exist
     * before the first page change.
     */
    final ImageView[] dotViews = new ImageView[pageCount];
    /**
     * Indexed by page position in onPageSelected, so the order must follow pages 0 to 5.
     */
    int[] slideImageIds = {
            R.drawable.signup_wispi,
            R.drawable.signup_powerful,
            R.drawable.signup_call_sms,
            R.drawable.signup_fun,
            R.drawable.signup_find_friends,
            R.drawable.signup_secure
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.setting_white));

        setContentView(R.layout.splash_screen_container);

        fadeInImage = (ImageView)findViewById(R.id.iv_fade_in);
        fadeOutImage = (ImageView)findViewById(R.id.iv_fade_out);
        dotsLayout = (LinearLayout)findViewById(R.id.view_pager_dots_layout);

        findViewById(R.id.start_chatting_btn).setOnClickListener(startClickListener);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        SplashPagerAdapter pagerAdapter = new SplashPagerAdapter(this, getSupportFragmentManager());

        // A limit equal to the page count keeps every page's fragment alive instead of letting the
        // pager destroy distant ones.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.setAdapter(pagerAdapter);

        // Only intents whose action equals this string reach the receiver; it stays registered
        // until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(permissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int nextPosition) {
                // Clear every dot before marking the new one, since the previously selected index
                // is not tracked.
                for (int i = 0; i < pageCount; i++) {
                    dotViews[i].setImageDrawable(ContextCompat.getDrawable(SplashScreen.this, R.drawable.square_not_selected_item));
                }
                //Set current item.
                dotViews[nextPosition].setImageDrawable(ContextCompat.getDrawable(SplashScreen.this, R.drawable.square_selected_item));

                ImageView nextImageView, currentImageView;
                // Example: on the first change fadeOutImage is still VISIBLE, so fadeInImage gets
                // the new slide and fadeOutImage fades out; on the next change the roles are
                // reversed.
                if(fadeOutImage.getVisibility() == View.VISIBLE){
                    nextImageView = fadeInImage;
                    currentImageView = fadeOutImage;
                }else{
                    nextImageView = fadeOutImage;
                    currentImageView = fadeInImage;
                }
                nextImageView.setImageResource(slideImageIds[nextPosition]);

                crossFade(currentImageView, nextImageView);
                // Each page is logged as its own analytics screen, named from its position.
                Analytics.logScreen(SplashScreen.this,
                        ScreenNameFactory.Splash.fromSplashPage(nextPosition), SplashScreen.class.getSimpleName());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Safe after the listener is attached because the listener runs only on a page change, and
        // page 0 is marked here.
        setupDots();
        // Runs on every onCreate, including when the activity is recreated.
        resetAppState();
    }

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.start_chatting_btn) {
                checkPermissionAndProceed();
            }
        }
    };

    private void checkPermissionAndProceed() {
        // With the permission held, sign-up opens at once; otherwise the flow continues only when
        // the receiver sees a granted result for code 701.
        if (hasAllPermissions(PermissionRequestAction.ReadPhoneState)) {
            openSignup();
        } else {
            requestPermissionAction(PermissionRequestAction.ReadPhoneState, 701);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the receiver does not outlive this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver);
    }

    /**
     * Removes all sync accounts, saves the current version code under the last-version key, and
     * empties the in-memory media cache.
     */
    private void resetAppState() {
        SyncService.deleteAllSyncAccount(this);
        PrefStore.putInt("com.elvavo.application.lastversion", ApplicationClass.getInstance().getVersionCode());
        MediaCache.getInstance().clearRamCache();
    }

    private void setupDots() {
        // Clearing first lets this run again without adding duplicate dots; existing ImageViews
        // are reused through the null check below.
        dotsLayout.removeAllViews();

        Resources resources = getResources();
        DisplayMetrics dMetric = resources.getDisplayMetrics();

        // A 4 dp margin on each side, converted with the screen density, so adjacent dots sit 8 dp
        // apart.
        int dotMargin = UiUtils.dpToPixels(4, dMetric.density);

        // One unselected drawable is shared by all dots here, while onPageSelected fetches a new
        // drawable for each dot.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.square_not_selected_item);
        for(int i= 0; i < pageCount; i++) {
            if (dotViews[i] == null) {
                dotViews[i] = new ImageView(this);
            }
            dotViews[i].setImageDrawable(drawable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dotMargin,0,dotMargin,0);

            dotsLayout.addView(dotViews[i], params);
        }
        //Set current item.
        dotViews[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.square_selected_item));
    }

    /**
     * Runs both 200 ms alpha animations in parallel: the incoming view is made visible at alpha 0
     * and raised to 1, and the outgoing view drops to 0 and becomes GONE when its animation ends.
     */
    private void crossFade(final View fadeOut, View fadeIn) {
        fadeIn.setAlpha(0f);
        fadeIn.setVisibility(View.VISIBLE);
        fadeIn.animate()
                .alpha(1f)
                .setDuration(200)
                .setListener(null);
        fadeOut.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeOut.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Open Sign up UI.
     */
    final void openSignup() {
        // Reached from both the start button and the permission receiver; finish removes the
        // splash screen from the back stack.
        startActivity(new Intent(this, LaunchElvavoSignupActivity.class));
        overridePendingTransition(R.anim.transition_left_slide_enter, R.anim.transition_left_slide_exit);
        finish();
    }

    /**
     * Builds all six page fragments up front and hands back the same instances from getItem.
     */
    static class SplashPagerAdapter extends FragmentStatePagerAdapter {

        private Fragment[] fragments = new Fragment[6];

        final SplashScreen screen;

        SplashPagerAdapter(SplashScreen screen, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.screen = screen;

            // Each fragment gets its page index, matching the order of slideImageIds.
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = SplashFragment.newInstance(i);
            }
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * Acts only on request code 701 with a true result; a missing code reads as -1 and a missing
     * result as false, so such intents do nothing.
     */
    static class PermissionBroadcastReceiver extends BroadcastReceiver {

        final SplashScreen activity;

        PermissionBroadcastReceiver(SplashScreen activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
            switch (requestCode) {
                case 701:
                    if (intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false)) {
                        activity.openSignup();
                    }
                    break;
            }
        }
    }
}
