/*
 * The two toggles write their preference as soon as they change and show a toast. The domain text
 * is written only when the view is destroyed. The radio buttons set the location search type
 * through DebugUtils on each click. setupViews must run before onDestroyView, because
 * saveZalnomexDomain reads the edit text field that setupViews assigns.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvavo.elvavo.debug.DebugUtils;
import com.elvavo.elvavo.im.share.zalnomex.ZalnomexUtil;
import com.elvavo.elvavo.im.share.location.SearchLocationType;
import com.elvavo.elvavo.utils.PrefStore;
import com.welvetra.wispiapp.R;

/**
 * Debug dialog for share settings: the Zalnomex switches, the Zalnomex domain and the location search
 * provider.
 */
public class DebugShareMessageFragment extends ElvavoDebugDialogFragment implements View.OnClickListener {

    /**
     * This field is assigned in setupViews and read only in saveZalnomexDomain when the view is
     * destroyed.
     */
    private EditText zalnomexEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_share_message, container);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);

    }

    @Override
    public void onDestroyView() {
        // The domain is saved before super.onDestroyView, while the edit text still holds what the
        // user typed.
        saveZalnomexDomain();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Each radio button writes its search type straight away. Any other id falls through to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.debug_4square_search:
                DebugUtils.setSearchLocationType(SearchLocationType.FOUR_SQUARE);
                return;
            case R.id.debug_places_search:
                DebugUtils.setSearchLocationType(SearchLocationType.GOOGLE_PLACE);
                return;
            default:
        }
    }

    @Override
    protected void handleAction(int buttonId) {

    }

    private void saveZalnomexDomain() {
        String domain = zalnomexEditText.getText().toString();
        // Writes and re-initialises Zalnomex only when the domain changed, so closing without edits
        // skips the re-init.
        if (!PrefStore.getZalnomexDomain().equals(domain)) {
            // The typed text is stored under the debug domain key. An empty field is stored as it
            // is.
            PrefStore.putString2("com.elvavo.setting.debug.zalnomex.domain", domain);
            ZalnomexUtil.initZalnomex(getContext());
        }
    }

    private void setupViews(View view) {
        ToggleButton zalnomexToggle = (ToggleButton) view.findViewById(R.id.zalnomex_toggle);
        zalnomexToggle.setChecked(PrefStore.isZalnomexEnabled());
        // The listener is attached after setChecked, so setting the initial state neither writes
        // the preference nor shows a toast. The same order holds for the message URL toggle below.
        zalnomexToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefStore.putBoolean("com.elvavo.setting.debug.zalnomex.enabled", isChecked);
            Toast.makeText(getActivity(), "Zalnomex is " + (isChecked ? "enabled" : "disabled"), Toast.LENGTH_SHORT).show();
        });
        ToggleButton zalnomexMsgUrlToggle = (ToggleButton) view.findViewById(R.id.zalnomex_msg_url_toggle);
        // The message URL option reads as off when no value is stored yet.
        zalnomexMsgUrlToggle.setChecked(PrefStore.getBoolean2("com.elvavo.setting.debug.zalnomex.msg_url_enabled", false));
        zalnomexMsgUrlToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefStore.putBoolean("com.elvavo.setting.debug.zalnomex.msg_url_enabled", isChecked);
            Toast.makeText(getActivity(), "Zalnomex message url option is " + (isChecked ? "enabled" : "disabled"), Toast.LENGTH_SHORT).show();
        });

        zalnomexEditText = (EditText) view.findViewById(R.id.zalnomex_et);
        String domain = PrefStore.getZalnomexDomain();
        zalnomexEditText.setText(domain);
        // The cursor goes to the end of the prefilled domain, ready for appending or deleting.
        zalnomexEditText.setSelection(domain.length());

        RadioButton four_square = (RadioButton) view.findViewById(R.id.debug_4square_search);
        four_square.setOnClickListener(this);
        RadioButton google_places = (RadioButton) view.findViewById(R.id.debug_places_search);
        google_places.setOnClickListener(this);
        // Any search type other than FOUR_SQUARE checks the Places button. setChecked does not
        // trigger the click listener, so no type is written here.
        if (DebugUtils.getSearchLocationType() == SearchLocationType.FOUR_SQUARE)
            four_square.setChecked(true);
        else
            google_places.setChecked(true);
    }
}
