/*
 * Shows a dialog listing TITLES. Picking row n creates the class at DIALOGS[n] with its
 * no-argument constructor and shows it as a dialog fragment tagged with its simple class name. The
 * two arrays are matched only by index, so a new debug screen needs an entry at the same position
 * in both.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;

/**
 * The debug menu of the settings screen: a list of the debug dialogs, each opened by its row.
 */
public class DebugMenuFragment extends DialogFragment {

    private static final String TAG = DebugMenuFragment.class.getSimpleName();

    /** Row titles and the debug dialog each one opens, in the same order. */
    static final String[] TITLES = {
            "App", "Server", "Connection", "Store", "Voice", "Auto call", "Auto IM", "Chat backup",
            "Media engine", "Video compression", "Create message", "Share message", "GUI", "Social",
            "Generate channel posts"
    };
    /**
     * Each class needs a public no-argument constructor and must extend DialogFragment. Otherwise
     * newInstance or the cast throws, and tapping the row only logs a warning.
     */
    static final Class<?>[] DIALOGS = {
            DebugAppFragment.class, DebugServerFragment.class, DebugElvavoConnectFragment.class,
            DebugStoreFragment.class, DebugVoiceFragment.class, DebugAutoCallFragment.class,
            DebugAutoImFragment.class, DebugChatBackupFragment.class, DebugConfigMsmeFragment.class,
            DebugConfigVideoCompressionFragment.class, DebugCreateMessageFragment.class,
            DebugShareMessageFragment.class, DebugGuiFragment.class, DebugSocialFragment.class,
            DebugGenChannelPostsFragment.class
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ElvavoDialogFactory.getInstance().newBuilder(getActivity())
                .setTitle("Debug")
                .setItems(TITLES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDebugDialog(which);
                    }
                })
                .create();
    }

    final void openDebugDialog(int which) {
        FragmentManager fragmentManager = getFragmentManager();
        // An index outside DIALOGS is ignored, which covers TITLES being longer than DIALOGS.
        // Nothing happens either when the fragment has no fragment manager.
        if (fragmentManager == null || which < 0 || which >= DIALOGS.length) {
            return;
        }
        try {
            DialogFragment dialog = (DialogFragment) DIALOGS[which].newInstance();
            dialog.show(fragmentManager, DIALOGS[which].getSimpleName());
        } catch (Exception e) {
            Log.warn(TAG, "Cannot open debug dialog " + DIALOGS[which].getSimpleName(), e);
        }
    }
}
