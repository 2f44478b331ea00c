/*
 * Privacy policy page built on the shared terms browser base: it loads the URL from the
 * conf_pp_url string, titles the action bar with ss_privacy_policy and logs a screen view on every
 * resume.
 */
package com.elvavo.elvavo.ui.setting;

import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

import proguard.annotation.Keep;

@Keep
public class SettingPrivacyPolicyFragment extends TermsInAppBrowserFragment {
    @Override
    public void onResume() {
        super.onResume();
        String title = "Privacy Policy screen";

        Analytics.logScreen(getActivity(), title, SettingPrivacyPolicyFragment.class.getSimpleName());
    }

    @Override
    public String getUrl() {
        return getString(R.string.conf_pp_url);
    }
    @Override
    protected int getTitleResId() {
        return R.string.ss_privacy_policy;
    }
}
