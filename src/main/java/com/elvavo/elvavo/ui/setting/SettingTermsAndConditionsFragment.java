/*
 * Terms of service page built on the shared terms browser base: it loads the URL from the
 * conf_tos_url string, titles the action bar with ss_terms_and_conditions and logs a screen view
 * on every resume.
 */
package com.elvavo.elvavo.ui.setting;

import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

import proguard.annotation.Keep;

@Keep
public class SettingTermsAndConditionsFragment extends TermsInAppBrowserFragment {
    @Override
    public void onResume() {
        super.onResume();

        String title = "Terms of Service screen";

        Analytics.logScreen(getActivity(), title, SettingTermsAndConditionsFragment.class.getSimpleName());
    }

    @Override
    public String getUrl() {
        return getString(R.string.conf_tos_url);
    }
    @Override
    protected int getTitleResId() {
        return R.string.ss_terms_and_conditions;
    }
}
