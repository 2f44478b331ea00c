/*
 * Main settings screen reached from the navigation drawer. onCreateView inflates it and hides
 * unavailable rows. onDrawerClosed, also called from onResume, fills the video-quality label from
 * PrefStore and makes this fragment the click listener of every tagged row. onClick either
 * instantiates the fragment class named in a row's tag, or handles the language, debug and
 * video-quality rows by id. New screens replace this one through the MainActivity navigation
 * manager, and the video-quality dialog writes the chosen BitRate to the same preference key the
 * label reads.
 */
package com.elvavo.elvavo.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.camera.BitRate;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.debug.DebugMenuFragment;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentDelegate;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

import proguard.annotation.Keep;

@Keep
public class SettingFragment extends ElvavoFragmentBase implements View.OnClickListener, ElvavoFragmentDelegate.IDrawerAnimationCallbacks {

    private static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Assigned in onDrawerClosed. Row listeners are attached in that same call, so the
     * video-quality dialog can only open once this is set.
     */
    TextView videoCompressionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings, container, false);
        hideUnavailableItems(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Main Settings screen", TAG);
        // Back from a settings screen the view is made again with no drawer closing over it.
        onDrawerClosed();
    }

    /**
     * Reads the stored compression rate and attaches row listeners once the drawer has closed, and
     * on each resume. Nothing happens if the view is already gone.
     */
    @Override
    public void onDrawerClosed() {

        View view = getView();

        if (view == null) {
            return;
        }

        // With no stored value, MEDIUM is used. A stored value equal to BitRate.LOW.toString()
        // shows the low label, one equal to HIGH's shows the high label, and any other string
        // shows medium.
        String compressionRate = PrefStore.getStringOrDefault("pref_store_video_compression_rate", BitRate.MEDIUM.toString());
        String compressionRateText = BitRate.LOW.toString().equals(compressionRate) ? getString(R.string.settings_video_quality_low) :
                BitRate.HIGH.toString().equals(compressionRate) ? getString(R.string.settings_video_quality_high) : getString(R.string.settings_video_quality_medium);

        videoCompressionText = (TextView) view.findViewById(R.id.video_compression_text);
        // Set, not appended, so closing the drawer again does not repeat the rate.
        videoCompressionText.setText(getString(R.string.settings_video_quality) + " " + compressionRateText);

        //Assign onClick listeners to menu items
        ViewGroup layout = (ViewGroup) view.findViewById(R.id.setting_menu_items_view);
        // Only children with a tag get a listener. Running this again on each resume replaces the
        // listener rather than adding another.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View itemView = layout.getChildAt(i);
            if (itemView.getTag() != null) {
                itemView.setOnClickListener(this);
            }
        }
    }

    /**
     * Nothing to prepare before the drawer closes; the work is done in onDrawerClosed.
     */
    @Override
    public void prepareDrawerClose() {

    }

    /**
     * Rows are hidden with GONE, so they take no space and cannot be tapped.
     */
    private void hideUnavailableItems(View view) {
        //Hide the privacy item when its fragment is disabled
        if (!ConfigUtils.isFragmentEnabled(FragmentInfo.FIND_FRIENDS)) {
            view.findViewById(R.id.setting_privacy).setVisibility(View.GONE);
        }

        view.findViewById(R.id.setting_debug).setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        //Also update the action bar while the start drawer is open
        MainActivity activity = (MainActivity)getActivity();
        // Unlike the other settings screens, the menu is not cleared here. The cast assumes the
        // host activity is MainActivity.
        if (isCurrentFragment() || activity.isDrawerOpen(Gravity.START)) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_burger);
                actionBar.setTitle(R.string.Settings);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.debug(TAG, "onClick");
        // The tag must be a String, or this cast throws. A class-name tag (one with a dot) is
        // instantiated through its no-argument constructor; a plain word tag (language, video
        // quality, debug) is handled by the row's id below.
        String classPath = (String)v.getTag();
        Class<Fragment> fragmentClass = null;
        // indexOf greater than zero needs a dot after the first character, as in a full class
        // name. A tag such as a single word has none and falls through to the id switch.
        if (classPath != null && classPath.indexOf('.') > 0) {
            try {
                fragmentClass = (Class<Fragment>)Class.forName(classPath);
            } catch (ClassNotFoundException e) {
                Log.error(TAG, "Cannot find class: " + classPath);
            }
        }
        if (fragmentClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor. Any failure here is
                // only logged, and the screen stays as it is.
                switchFragment(fragmentClass.newInstance());
            } catch (Exception e) {
                Log.warn(TAG, "Error on switching fragment!!!", e);
            }
        } else {
            switch (v.getId()) {
                case R.id.settinglanguage: {
                    switchFragment(new SettingLanguageFragment());
                    break;
                }
                case R.id.setting_debug: {
                    showDebugMenu();
                    break;
                }
                case R.id.setting_video_compression: {
                    showVideoQualityDialog();
                    break;
                }
                default:
                    Log.error(TAG, "Unknown click options...");
            }
        }
    }

    private void showDebugMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Looking the dialog up by tag first keeps a second tap from stacking another debug
            // dialog.
            DebugMenuFragment debugFragment = (DebugMenuFragment) activity.getSupportFragmentManager().findFragmentByTag(DebugMenuFragment.class.getSimpleName());
            if (debugFragment == null) {
                DebugMenuFragment fragment = new DebugMenuFragment();
                fragment.show(activity.getSupportFragmentManager(), DebugMenuFragment.class.getSimpleName());
            }
        } else {
            Log.error(TAG, "Setting fragment is not held by any activity any more.");
        }
    }

    private void showVideoQualityDialog() {
        // Order matters: the listener maps index 0 to LOW and index 2 to HIGH, so reordering this
        // array changes what gets stored.
        final String[] videoQualityOptions = {getString(R.string.settings_video_quality_low),
                getString(R.string.settings_video_quality_medium),
                getString(R.string.settings_video_quality_high)};

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(getContext());

        builder.setTitle(R.string.settings_video_quality_alert_dialog_title);

        builder.setItems(videoQualityOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BitRate selectedRate;
                String rateText;
                // Any index other than 0 or 2 becomes MEDIUM. For example, tapping the third
                // option gives which 2: BitRate.HIGH.toString() is stored and the label reads the
                // quality text, a space, then the high text.
                if (which == 0) {
                    selectedRate = BitRate.LOW;
                    rateText = getString(R.string.settings_video_quality_low);
                } else if (which == 2) {
                    selectedRate = BitRate.HIGH;
                    rateText = getString(R.string.settings_video_quality_high);
                } else {
                    selectedRate = BitRate.MEDIUM;
                    rateText = getString(R.string.settings_video_quality_medium);
                }

                // Same key and format that onDrawerClosed reads, so the choice still shows after
                // leaving and returning to the screen.
                PrefStore.putString("pref_store_video_compression_rate", selectedRate.toString());
                videoCompressionText.setText(getString(R.string.settings_video_quality) + " " + rateText);
            }
        });

        builder.show();
    }

    private void switchFragment(Fragment fragment) {
        MainActivity activity = (MainActivity)getActivity();

        // Replaces the content with the new fragment under the ADD back-stack strategy. When this
        // screen resumes again, onResume re-runs onDrawerClosed to restore its label and row
        // listeners.
        activity.getNavigationManager()
                .beginTransaction()
                .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                .replace(fragment)
                .commit();
    }
}
