/*
 * Shows a debug dialog for three integer video compression preferences in PrefStore: bitrate,
 * frame rate and I-frame interval. Loading shows each stored value, or -1 when none is stored. OK
 * parses all three and stores them. Reset writes -1 to each key. Since -1 is both the reset value
 * and the load fallback, a reset key and a never-set key look the same.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.PrefStore;
import com.welvetra.wispiapp.R;

public class DebugConfigVideoCompressionFragment extends ElvavoDebugDialogFragment implements View.OnClickListener {
    private static final String logTag = DebugConfigVideoCompressionFragment.class.getSimpleName();

    @Override
    protected void handleAction(final int actionId) {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");
        return inflater.inflate(R.layout.debug_config_video_compression_layout, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Log.debug(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        loadSettings(view);

        view.findViewById(R.id.msme_ok_but).setOnClickListener(this);
        view.findViewById(R.id.msme_reset_but).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

		// Both buttons dismiss the dialog, including when saving stops early on bad input.
		if(id == R.id.msme_ok_but) {
			saveSettings(getView());
			dismiss();

        } else if (id == R.id.msme_reset_but) {
            resetSettings();
            // The fields are reloaded after the reset, so each shows -1 before the dialog closes.
            loadSettings(getView());
            dismiss();
        }
    }

    /**
     * Each field must parse as an integer. All three are parsed before any key is written, so a
     * field that does not parse leaves every key as it was.
     */
    private void saveSettings(final View view) {
        if(view == null) {
            Log.warn(logTag, "Fragment released!");
            return;
        }

        final int bitrate;
        final int framerate;
        final int iframeInterval;
        try {
            bitrate = Integer.valueOf(((EditText)
                    view.findViewById(R.id.video_compression_bitrate)).getText().toString());
            framerate = Integer.valueOf(((EditText)
                    view.findViewById(R.id.video_compression_framerate)).getText().toString());
            iframeInterval = Integer.valueOf(((EditText)
                    view.findViewById(R.id.compression_iframe_interval)).getText().toString());
        } catch (NumberFormatException e) {
            // On a parse failure nothing is written and nothing is logged; the caller still
            // dismisses.
            return;
        }

        PrefStore.putInt("pref_store_developer_options_video_compression_bitrate", bitrate);

        PrefStore.putInt("pref_store_developer_options_video_compression_framerate", framerate);

        PrefStore.putInt("pref_store_developer_options_video_compression_iframe_interval", iframeInterval);

    }

    private void resetSettings() {
        // -1 is the same fallback loadSettings uses, so after a reset the fields read -1.
        PrefStore.putInt("pref_store_developer_options_video_compression_bitrate", -1);
        PrefStore.putInt("pref_store_developer_options_video_compression_framerate", -1);
        PrefStore.putInt("pref_store_developer_options_video_compression_iframe_interval", -1);
    }

    /**
     * With a null view this only logs a warning; otherwise each field shows its key's value or -1.
     */
    private void loadSettings(final View view) {
        if(view == null) {
            Log.warn(logTag, "Fragment released!");
            return;
        }

        ((EditText)view.findViewById(R.id.video_compression_bitrate))
                .setText(String.valueOf(PrefStore.getIntOrDefault("pref_store_developer_options_video_compression_bitrate", -1)));

        ((EditText)view.findViewById(R.id.video_compression_framerate))
					.setText(String.valueOf(PrefStore.getIntOrDefault("pref_store_developer_options_video_compression_framerate", -1)));

        ((EditText)view.findViewById(R.id.compression_iframe_interval))
					.setText(String.valueOf(PrefStore.getIntOrDefault("pref_store_developer_options_video_compression_iframe_interval", -1)));
    }
}
