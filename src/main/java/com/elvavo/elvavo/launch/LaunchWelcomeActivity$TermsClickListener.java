package com.elvavo.elvavo.launch;

import android.content.Intent;
import android.view.View;

/**
 * Opens the terms page. The "fragment" extra tells the browser activity which page to show.
 */
class LaunchWelcomeActivity$TermsClickListener
    implements View.OnClickListener
{

    LaunchWelcomeActivity$TermsClickListener(LaunchWelcomeActivity launchwelcomeactivity)
    {
        activity = launchwelcomeactivity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();
        intent.putExtra("fragment", "Terms");
        intent.setClass(activity, TermsAndPolicyBrowserFragmentActivity.class);
        activity.startActivity(intent);
    }

    final LaunchWelcomeActivity activity;
}
