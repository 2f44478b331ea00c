package com.elvavo.elvavo.ui.setting;

import android.os.Message;

import com.elvavo.Log;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.elvavo.utils.PrefStore;

import java.lang.ref.WeakReference;

/**
 * Handles both set and retrieve replies for the show-to-friends preference. It forwards them to
 * the current fragment's handler for UI work.
 */
class SettingElvavoMeFragment$MToggleUserElvavoMeListener implements ElvavoConnectImpl.AccessElvavoMeSettingListener {
    private WeakReference<SettingElvavoMeFragment> fragmentRef;

    public void setFragment(SettingElvavoMeFragment fragment) {
        fragmentRef = new WeakReference<SettingElvavoMeFragment>(fragment);
    }

    @Override
    public void onResult(boolean displayMode) {
        Log.debug(SettingElvavoMeFragment.TAG, "Show to friends. Set/Retrieve userElvavoMeDisplayPreference SUCCESS. Current value: " + displayMode);
        // Cached before the fragment check, so the value is kept even when the screen is gone.
        PrefStore.putInt("c.m.m.maaiime.dm", displayMode ? 1 : 0);

        SettingElvavoMeFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }

        Message msg = fragment.handler.obtainMessage(SettingElvavoMeFragment$MHandlerEnum.SUCCESS.ordinal());
        msg.obj = displayMode;
        fragment.handler.sendMessage(msg);
    }

    @Override
    public void onError(int responseCode) {
        Log.error(SettingElvavoMeFragment.TAG, "Show to friends. Set/Retrieve userElvavoMeDisplayPreference FAILED");

        SettingElvavoMeFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }

        // Nothing is cached on error. MHandler decides from the value already stored.
        fragment.handler.sendEmptyMessage(SettingElvavoMeFragment$MHandlerEnum.FAILURE.ordinal());
    }
}
