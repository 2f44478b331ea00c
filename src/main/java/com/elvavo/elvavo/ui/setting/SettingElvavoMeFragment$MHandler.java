package com.elvavo.elvavo.ui.setting;

import android.os.Handler;
import android.os.Message;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.PrefStore;

import java.lang.ref.WeakReference;

/**
 * Applies listener results on the thread that created the fragment. The weak reference keeps a
 * pending message from holding a closed fragment.
 */
class SettingElvavoMeFragment$MHandler extends Handler {
    private WeakReference<SettingElvavoMeFragment> fragmentRef;

    public SettingElvavoMeFragment$MHandler(SettingElvavoMeFragment parent) {
        fragmentRef = new WeakReference<SettingElvavoMeFragment>(parent);
    }

    @Override
    public void handleMessage(Message msg) {
        SettingElvavoMeFragment parent = fragmentRef.get();

        if (parent == null) {
            return;
        }

        // Check if parent's View is already destroyed and make sure we are not currently saving state
        boolean validContext = parent.getView() != null && parent.getActivity() != null && !((MainActivity) parent.getActivity()).isSavingState();
        // msg.what must be an MHandlerEnum ordinal. Any other value throws here.
        SettingElvavoMeFragment$MHandlerEnum value = SettingElvavoMeFragment$MHandlerEnum.values()[msg.what];

        switch (value) {
            case SUCCESS:
                if (validContext) {
                    parent.onSettingToggled(true);
                }
                break;
            case FAILURE:
                // On failure, controls are re-enabled only when a display mode was cached before.
                // With -1 they stay disabled.
                if (PrefStore.getIntOrDefault("c.m.m.maaiime.dm", -1) != -1) {
                    if (validContext) {
                        parent.onSettingToggled(true);
                    }
                }
                break;
        }
    }
}
