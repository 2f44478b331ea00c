package com.elvavo.elvavo.ui.addfriends;

import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference;
import com.elvavo.utils.ElvavoRunnable;

/**
 * Stores the inverse as excludeSearchContacts, commits, and posts the Boolean success as
 * SET_CHECKBOX to the fragment's main-thread handler.
 */
class SuggestedFriendsFragment$SetSearchByRecommendationSettingTask extends ElvavoRunnable {

    final SuggestedFriendsFragment fragment;
    private final boolean enabled;

    SuggestedFriendsFragment$SetSearchByRecommendationSettingTask(final SuggestedFriendsFragment fragment, final Boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        ClientPreference.excludeSearchContacts.setEnabled(!enabled);
        ClientPreference.commit(new ClientPreference.ClientPreferenceCallback() {
            @Override
            public void onResult(final boolean success) {
                fragment.uiHandler.obtainMessage(SuggestedFriendsFragment$UIHandler.SET_CHECKBOX,success).sendToTarget();
            }
        });
    }
}
