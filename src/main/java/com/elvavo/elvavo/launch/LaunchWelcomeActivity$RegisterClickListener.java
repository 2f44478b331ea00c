package com.elvavo.elvavo.launch;

import android.os.Build;
import android.view.View;

import java.util.List;

/**
 * Opens signup directly below API 23 or when nothing is missing. Otherwise it requests permissions
 * and leaves signup to onRequestPermissionsResult.
 */
class LaunchWelcomeActivity$RegisterClickListener
    implements View.OnClickListener
{

    LaunchWelcomeActivity$RegisterClickListener(LaunchWelcomeActivity launchwelcomeactivity)
    {
        activity = launchwelcomeactivity;
    }

    @Override
    public void onClick(View v)
    {
        if (Build.VERSION.SDK_INT < 23)
        {
            activity.openSignupActivity();
            return;
        } else
        {
            List permissionsToRequest = activity.getMissingPermissions();
            int totalPermission = permissionsToRequest.size();
            if (totalPermission > 0)
            {
                // The array is sized to the list, so toArray fills it in place.
                activity.requestMissingPermissions((String[])permissionsToRequest.toArray(new String[totalPermission]));
                return;
            } else
            {
                activity.openSignupActivity();
                return;
            }
        }
    }

    final LaunchWelcomeActivity activity;
}
