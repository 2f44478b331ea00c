/*
 * A debug page for editing the social URL and a "do not override" flag. Both are loaded once the
 * view is created and written back to PrefStore whenever the view is destroyed.
 */
package com.elvavo.elvavo.ui.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elvavo.elvavo.social.SocialAlertManager;
import com.elvavo.elvavo.utils.PrefStore;
import com.welvetra.wispiapp.R;

public class DebugSocialFragment extends ElvavoDebugDialogFragment {

    private EditText socialEditText;
    private CheckBox socialCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, inflate returns the inflated layout itself and does not add it
        // to container.
        View view = inflater.inflate(R.layout.debug_social_page, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        socialEditText = (EditText) view.findViewById(R.id.socialEditText);
        socialCheckBox = (CheckBox) view.findViewById(R.id.socialCheckBox);

        loadSettings();
    }

    private void loadSettings() {
        socialCheckBox.setChecked(PrefStore.getBoolean2("com.elvavo.setting.social.donot.override", false));
        String socialUrl = SocialAlertManager.getSocialUrl();
        // The stored preference is shown when the box is checked or the manager's URL is empty.
        // Otherwise the manager's URL is shown. For example, with the box unchecked and
        // getSocialUrl returning "u", the field shows "u", and closing the page writes "u" into
        // the preference.
        if (socialCheckBox.isChecked() || TextUtils.isEmpty(socialUrl)) {
            socialEditText.setText(PrefStore.getStringOrDefault("com.elvavo.setting.social.url", ""));
        } else {
            socialEditText.setText(socialUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both values are written on every destroy, even if nothing changed. The field references
        // still work after super.onDestroyView because they are plain member fields.
        PrefStore.putString2("com.elvavo.setting.social.url", socialEditText.getText().toString());
        PrefStore.putBoolean("com.elvavo.setting.social.donot.override", socialCheckBox.isChecked());
    }

    @Override
    protected void handleAction(int buttonId) {

    }
}
