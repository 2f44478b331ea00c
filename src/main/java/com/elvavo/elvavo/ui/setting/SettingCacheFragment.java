/*
 * Shows two storage settings and acts on them. The keep-media choice is stored in PrefStore as one
 * of three strings and shown through a parallel array of labels, and a new choice reschedules the
 * cache cleanup. Clearing asks through a check-box dialog which groups to remove, then hands the
 * matching directories and content type names to ClearCacheHelper. Sizes are summed on a
 * background executor and shown on the main thread, on every resume and after each clear.
 */
package com.elvavo.elvavo.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.cache.ClearCacheHelper;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import proguard.annotation.Keep;

/**
 * Storage settings: how long downloaded media is kept, and clearing the cached photos and videos
 * and/or voice messages and music. Sizes are computed off the main thread.
 */
@Keep
public class SettingCacheFragment extends SettingBaseFragment implements View.OnClickListener {

    /**
     * PrefStore key of the keep-media choice; every read defaults to the forever option when
     * nothing is stored.
     */
    static final String PREF_KEEP_MEDIA = "keepMediaPreferredOption";
    /** Stored values of the keep-media choice, in the order of the dialog rows. */
    static final String[] KEEP_MEDIA_OPTIONS = {"keepMediaOneWeek", "keepMediaOneMonth", "keepMediaForever"};
    /**
     * Must keep the length and order of KEEP_MEDIA_OPTIONS, because a single index is used for
     * both arrays.
     */
    static final int[] KEEP_MEDIA_LABELS = {R.string.setting_keep_one_week, R.string.setting_keep_one_month, R.string.setting_keep_forever};

    /**
     * Built in onCreate from the application context and shared by the size, cleanup and clear
     * steps.
     */
    private ClearCacheHelper cacheHelper;
    private TextView keepMediaState;
    private TextView cacheSizeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read by the base class when it sets up the action bar.
        titleRes = R.string.setting_cache;
        iconRes = R.drawable.ic_arrow_left_white_24dp;
        cacheHelper = new ClearCacheHelper(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_cache, container, false);
        keepMediaState = (TextView) view.findViewById(R.id.setting_keep_media_state);
        cacheSizeText = (TextView) view.findViewById(R.id.setting_clear_cache_size);
        view.findViewById(R.id.setting_keep_media).setOnClickListener(this);
        view.findViewById(R.id.setting_cache_clear_cache).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Storage Settings screen", SettingCacheFragment.class.getSimpleName());
        // Both are refreshed on every resume, so values changed while the screen was away are
        // shown.
        showKeepMediaState();
        refreshSizes(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_keep_media:
                showKeepMediaDialog();
                break;
            case R.id.setting_cache_clear_cache:
                showClearCacheDialog();
                break;
        }
    }

    /** Index of the stored keep-media option; forever when none or an unknown one is stored. */
    static int keepMediaIndex(String option) {
        for (int i = 0; i < KEEP_MEDIA_OPTIONS.length; i++) {
            // Example: "keepMediaOneMonth" gives 1, while null or any unknown string matches no
            // entry and falls through to the last index, 2.
            if (KEEP_MEDIA_OPTIONS[i].equals(option)) {
                return i;
            }
        }
        return KEEP_MEDIA_OPTIONS.length - 1;
    }

    private void showKeepMediaState() {
        int index = keepMediaIndex(PrefStore.getStringOrDefault(PREF_KEEP_MEDIA, KEEP_MEDIA_OPTIONS[2]));
        keepMediaState.setText(KEEP_MEDIA_LABELS[index]);
    }

    private void showKeepMediaDialog() {
        String[] labels = new String[KEEP_MEDIA_LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(KEEP_MEDIA_LABELS[i]);
        }
        // Pre-selects the stored choice, so the dialog opens on the current setting.
        int checked = keepMediaIndex(PrefStore.getStringOrDefault(PREF_KEEP_MEDIA, KEEP_MEDIA_OPTIONS[2]));
        ElvavoDialogFactory.getInstance().newBuilder(getActivity())
                .setTitle(R.string.setting_keep_media)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index of the chosen row maps straight to a stored string, for
                        // example row 0 to the one-week option.
                        PrefStore.putString(PREF_KEEP_MEDIA, KEEP_MEDIA_OPTIONS[which]);
                        // The cleanup uses the new keep time at once.
                        cacheHelper.scheduleCacheCleanup();
                        showKeepMediaState();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showClearCacheDialog() {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.setting_cache_items, null);
        final CheckBox mediaBox = (CheckBox) content.findViewById(R.id.setting_cache_media_checkBox);
        final CheckBox musicBox = (CheckBox) content.findViewById(R.id.setting_cache_music_checkBox);
        // Passing the dialog view lets the background size pass fill in each group's size once
        // known; until then the dialog shows without them.
        refreshSizes(content);
        ElvavoDialogFactory.getInstance().newBuilder(getActivity())
                .setTitle(R.string.setting_clear_cache)
                .setView(content)
                .setNegativeButton(R.string.CANCEL, null)
                .setPositiveButton(R.string.ALERT_POPUP_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The check boxes are read only on OK; Cancel clears nothing.
                        clearCache(mediaBox.isChecked(), musicBox.isChecked());
                    }
                })
                .show();
    }

    private void clearCache(boolean media, boolean music) {
        List<File> dirs = new ArrayList<>();
        List<String> types = new ArrayList<>();
        if (media) {
            // Photos and videos share the cache directories and are cleared together under the
            // image and video content types.
            dirs.addAll(cacheHelper.getCacheDirectories());
            types.add(IM800Message.MessageContentType.image.name());
            types.add(IM800Message.MessageContentType.video.name());
        }
        if (music) {
            dirs.add(cacheHelper.getAudioDirectory());
            types.add(IM800Message.MessageContentType.audio.name());
        }
        // With neither box checked nothing is collected and the helper is not called.
        if (dirs.isEmpty()) {
            return;
        }
        // Null directories returned by the helper are dropped before the list is handed over.
        dirs.removeAll(Collections.singleton(null));
        cacheHelper.clearFiles(dirs, types, new ClearCacheHelper.ICacheCleared() {
            @Override
            public void onCacheCleared() {
                // The callback can arrive after the fragment has left, so sizes are refreshed only
                // while it is still added.
                if (isAdded()) {
                    refreshSizes(null);
                }
            }
        });
    }

    /**
     * Computes the media and audio sizes in the background and shows the total on the screen, and
     * each part in the clear-cache dialog when it is given.
     */
    private void refreshSizes(final View dialogContent) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                long mediaSize = 0;
                // The media size is the sum over all cache directories; music is the single audio
                // directory.
                for (File dir : cacheHelper.getCacheDirectories()) {
                    mediaSize += cacheHelper.getDirectorySize(dir);
                }
                final long media = mediaSize;
                final long music = cacheHelper.getDirectorySize(cacheHelper.getAudioDirectory());
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after the file walk, when the fragment may be detached and
                        // getActivity may return null.
                        if (!isAdded()) {
                            return;
                        }
                        // The screen shows the total, so 3 MB of media plus 1 MB of music shows as
                        // about 4 MB; the dialog gets each part on its own.
                        cacheSizeText.setText(Formatter.formatFileSize(getActivity(), media + music));
                        if (dialogContent != null) {
                            ((TextView) dialogContent.findViewById(R.id.setting_cache_image_size))
                                    .setText(Formatter.formatFileSize(getActivity(), media));
                            ((TextView) dialogContent.findViewById(R.id.setting_cache_music_size))
                                    .setText(Formatter.formatFileSize(getActivity(), music));
                        }
                    }
                });
            }
        });
    }
}
