package com.elvavo.elvavo.launch;

import android.content.Intent;

import com.elvavo.elvavo.ui.profile.AccountVerificationFragment$EventListener;

/**
 * Supplies the activity's verification fields to the fragment and reacts to its result.
 */
class LaunchElvavoVerifyActivity$VerificationEventListener
  implements AccountVerificationFragment$EventListener
{

    LaunchElvavoVerifyActivity$VerificationEventListener(LaunchElvavoVerifyActivity launchmaaiiverifyactivity)
    {
        activity = launchmaaiiverifyactivity;
    }

    @Override
    public void onFinished(boolean verified)
    {
        // An unverified result does nothing here, so the user stays on the verification screen.
        if (verified)
        {
            // The broadcast goes out before the setup-complete screen starts.
            activity.sendBroadcast((new Intent()).setAction("com.elvavo.elvavo.verified"));
            Intent intent = new Intent(activity, LaunchElvavoSetupCompleteActivity.class);
            intent.addFlags(0x4000000);
            activity.startActivity(intent);
        }
    }


    @Override
    public boolean isNewUserFlow()
    {
        // Always false, so this flow is never the new-user flow.
        return false;
    }

    @Override
    public String getOldUsername()
    {
        return activity.username;
    }

    @Override
    public String getCountryCode()
    {
        return activity.country;
    }

    @Override
    public String getCountryIso()
    {
        return activity.regionCode;
    }

    @Override
    public String getPhoneNumber()
    {
        return activity.phoneNumber;
    }

    @Override
    public boolean isRestricted()
    {
        // verifyConfirmed is reported as the restricted state.
        return activity.verifyConfirmed;
    }

    final LaunchElvavoVerifyActivity activity;
}
