/*
 * Shows the data-usage settings screen, with one row each for mobile, Wi-Fi and roaming. Each row
 * shows a summary of the media types enabled for that network, read from DataUsageSettingsUtils
 * when the view is created. Tapping a row goes through onClick to createNetworkDialog, which
 * checks one box per enabled media type. On OK the dialog writes the checked set back and
 * refreshes that row's summary. bindViews must assign the three summary labels before onCreateView
 * fills them and before any click passes one to a dialog.
 */
package com.elvavo.elvavo.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils.MediaType;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils.NetworkType;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

public class SettingDataUsageFragment extends ElvavoFragmentBase implements View.OnClickListener {

    /**
     * Summary labels for the three network rows. bindViews assigns them, and the OK handler of a
     * dialog rewrites whichever one it was handed.
     */
    private TextView mobileStateText, wifiStateText, roamingStateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is never called and the action bar keeps the previous
        // screen's title and icon.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.settings_data_usage, container, false);

        // Must run before the setText calls below, which read the label fields this call assigns.
        bindViews(view);

        Context context = getContext();

        mobileStateText.setText(DataUsageSettingsUtils.getNetworkMediaSummary(context, NetworkType.MOBILE));
        wifiStateText.setText(DataUsageSettingsUtils.getNetworkMediaSummary(context, NetworkType.WIFI));
        roamingStateText.setText(DataUsageSettingsUtils.getNetworkMediaSummary(context, NetworkType.ROAMING));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to this screen from another one logs the
        // screen again.
        Analytics.logScreen(getActivity(), "Data Storage Settings screen", SettingDataUsageFragment.class.getSimpleName());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the fragment reported as current rewrites the shared action bar. Clearing the menu
        // drops any items other screens added.
        if (isCurrentFragment()) {
            menu.clear();
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
                actionBar.setTitle(R.string.data_storage);
            }
        }
    }

    /**
     * Builds the dialog for one network type but does not show it. textView is the row summary to
     * refresh after OK, so the caller must pass the label that belongs to networkType.
     */
    public Dialog createNetworkDialog(final Context context, final TextView textView, final NetworkType networkType, final String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppNewAlertDialogStyle);
        builder.setTitle(title);

        View view = View.inflate(context, R.layout.data_usage_settings_dialog, null);
        final CheckBox photosBox = (CheckBox) view.findViewById(R.id.chbx_data_usage_photos);
        final CheckBox voiceBox = (CheckBox) view.findViewById(R.id.chbx_data_usage_voice_messages);
        final CheckBox videoBox = (CheckBox) view.findViewById(R.id.chbx_data_usage_videos);
        final CheckBox filesBox = (CheckBox) view.findViewById(R.id.chbx_data_usage_files);
        final CheckBox musicBox = (CheckBox) view.findViewById(R.id.chbx_data_usage_musics);

        // Boxes keep their layout state unless their type appears in this list. A type listed
        // twice just checks the same box again.
        List<MediaType> mediaTypes = DataUsageSettingsUtils.getEnabledMediaTypes(networkType);

        for (MediaType item : mediaTypes) {
            switch (item) {
                case PHOTOS: {
                    photosBox.setChecked(true);
                    break;
                }
                case VOICE: {
                    voiceBox.setChecked(true);
                    break;
                }
                case VIDEO: {
                    videoBox.setChecked(true);
                    break;
                }
                case FILES: {
                    filesBox.setChecked(true);
                    break;
                }
                case MUSIC: {
                    musicBox.setChecked(true);
                    break;
                }
            }
        }

        builder.setView(view);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rebuilt from the boxes in the fixed order photos, voice, video, files, music.
                // For example, photos and music checked gives [PHOTOS, MUSIC]. With every box
                // cleared, the empty list is still saved.
                List<MediaType> result = new ArrayList<>();
                if (photosBox.isChecked())
                    result.add(MediaType.PHOTOS);
                if (voiceBox.isChecked())
                    result.add(MediaType.VOICE);
                if (videoBox.isChecked())
                    result.add(MediaType.VIDEO);
                if (filesBox.isChecked())
                    result.add(MediaType.FILES);
                if (musicBox.isChecked())
                    result.add(MediaType.MUSIC);

                DataUsageSettingsUtils.setEnabledMediaTypes(networkType, result);

                // The summary is built from the list just saved rather than read back, so the row
                // shows the new choice at once.
                textView.setText(DataUsageSettingsUtils.getMediaSummary(getContext(), result));
            }
        });
        // Cancel has no listener: the dialog just closes and nothing is stored.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    private void bindViews(View view) {
        mobileStateText = (TextView) view.findViewById(R.id.settings_data_usage_mobile_state);
        wifiStateText = (TextView) view.findViewById(R.id.settings_data_usage_wifi_state);
        roamingStateText = (TextView) view.findViewById(R.id.settings_data_usage_roaming_state);

        // All three rows route to this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.settings_data_usage_mobile_item).setOnClickListener(this);
        view.findViewById(R.id.settings_data_usage_wifi_item).setOnClickListener(this);
        view.findViewById(R.id.settings_data_usage_roaming_item).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row id picks its own summary label, network type and title. For example, the Wi-Fi
        // row opens a dialog titled with settings_data_usage_wifi that updates wifiStateText on
        // OK. Any other id does nothing.
        switch (v.getId()) {
            case R.id.settings_data_usage_mobile_item : {
                Dialog dialog = createNetworkDialog(getContext(), mobileStateText, NetworkType.MOBILE, getString(R.string.settings_data_usage_mobile));
                dialog.show();
                break;
            }
            case R.id.settings_data_usage_wifi_item : {
                Dialog dialog = createNetworkDialog(getContext(), wifiStateText, NetworkType.WIFI, getString(R.string.settings_data_usage_wifi));
                dialog.show();
                break;
            }
            case R.id.settings_data_usage_roaming_item : {
                Dialog dialog = createNetworkDialog(getContext(), roamingStateText, NetworkType.ROAMING, getString(R.string.settings_data_usage_roaming));
                dialog.show();
                break;
            }
        }

    }
}
