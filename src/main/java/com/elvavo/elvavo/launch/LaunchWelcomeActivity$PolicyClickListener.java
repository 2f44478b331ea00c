package com.elvavo.elvavo.launch;

import android.content.Intent;
import android.view.View;

/**
 * Same browser activity as the terms button, with "Policy" as the "fragment" extra.
 */
class LaunchWelcomeActivity$PolicyClickListener
    implements View.OnClickListener
{

    LaunchWelcomeActivity$PolicyClickListener(LaunchWelcomeActivity launchwelcomeactivity)
    {
        activity = launchwelcomeactivity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();
        intent.putExtra("fragment", "Policy");
        intent.setClass(activity, TermsAndPolicyBrowserFragmentActivity.class);
        activity.startActivity(intent);
    }

    final LaunchWelcomeActivity activity;
}
