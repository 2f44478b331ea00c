package com.elvavo.elvavo.ui.addfriends;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the fragment weakly and drops messages once the fragment is gone or its activity is
 * missing or finishing.
 */
class SuggestedFriendsFragment$UIHandler
        extends Handler {

    /**
     * Message code for the preference commit result; obj carries the Boolean success.
     */
    static final int SET_CHECKBOX = 101;

    private final WeakReference<SuggestedFriendsFragment> fragmentRef;

    SuggestedFriendsFragment$UIHandler(final SuggestedFriendsFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(final Message msg) {
        SuggestedFriendsFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null
                || fragment.getActivity().isFinishing())
        {
            return;
        }

        fragment.handleUiMessage(msg);
    }
}
