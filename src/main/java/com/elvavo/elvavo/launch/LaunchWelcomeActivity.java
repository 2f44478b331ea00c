/*
 * Shows the welcome screen, which links to the terms and policy pages and starts registration. The
 * register button's tag names the sign-up activity class. On Android 6.0 and later, tapping that
 * button first asks for any phone-state permissions not yet granted and then waits for the result.
 * The sign-up activity opens at once when nothing is missing, or after the result unless a
 * permission was refused and the device reports no device id; opening it finishes this screen.
 */
package com.elvavo.elvavo.launch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.elvavo.Log;
import com.elvavo.elvavo.ui.ElvavoConnectActivity;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.utils.DeviceInfoHelper;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

public class LaunchWelcomeActivity extends ElvavoConnectActivity {
    private static final String TAG = LaunchWelcomeActivity.class.getSimpleName();

    /**
     * Read once in onCreate from the register button's tag and resolved only when the sign-up
     * screen opens.
     */
    private String registerActivityClassName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_welcome);
        Button buttonTerms = (Button) findViewById(R.id.btn_terms);

        // The terms and policy listeners differ only in the "fragment" extra, Terms or Policy,
        // that they send to the same browser activity.
        buttonTerms.setOnClickListener(new TermsClickListener(this));

        Button buttonPolicy = (Button) findViewById(R.id.btn_policy);

        buttonPolicy.setOnClickListener(new PolicyClickListener(this));

        View buttonLStart = findViewById(R.id.btn_register);
        registerActivityClassName = (String)buttonLStart.getTag();
        buttonLStart.setOnClickListener(new RegisterClickListener(this));
    }

    /**
     * Get missing permissions
     * @return The missing permissions
     */
    final List<String> getMissingPermissions()
    {
        List<String> permissionsToRequest = new ArrayList<>();
        // Runtime permissions apply only from API 23, so older devices report nothing missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return permissionsToRequest;
        }

        // Only the permissions of the ReadPhoneState action are checked, and each one not granted
        // is added in order.
        for(String permission: PermissionRequestAction.ReadPhoneState.getPermissions())
        {
            if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                permissionsToRequest.add(permission);
            }
        }

        return permissionsToRequest;
    }

    final void requestMissingPermissions(String[] permissionsToRequest)
    {
        // Request code 0 is never checked in onRequestPermissionsResult, which treats any result
        // as the reply to this request.
        requestPermissions(permissionsToRequest, 0);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        // An empty grantResults, as when the request is interrupted, skips the loop and opens
        // sign-up. Example: results [GRANTED, DENIED] with an empty device id return on the second
        // entry, while the same results with a non-empty id open sign-up.
        for(int grantResult: grantResults)
        {
            // Stop if a permission was denied and no device number is available
            if(grantResult != PackageManager.PERMISSION_GRANTED
                    && !hasDevicePhoneNumber())
            {
                return;
            }
        }

        openSignupActivity();
    }

    /**
     * Check if the device has phone number
     * @return {@code true} if the device has phone number
     */
    private boolean hasDevicePhoneNumber()
    {
        DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(this);
        // Reads the device id from DeviceInfoHelper; it counts as present when it is neither null
        // nor empty.
        String deviceNumber = deviceInfoHelper.getDeviceId();

        return !TextUtils.isEmpty(deviceNumber);
    }

    /**
     * Open Signup activity
     */
    final void openSignupActivity()
    {
        Class signupActivityClass;

        try {
            // A missing or unloadable class name, including a null tag, falls back to
            // LaunchElvavoSignupActivity.
            signupActivityClass = Class.forName(registerActivityClassName);
        }catch(Exception e){
            Log.error(TAG, "Error on load class", e);

            Log.wtf(TAG, "Error on getting signup Activity by XML Tag! Pls check!");
            signupActivityClass = LaunchElvavoSignupActivity.class;
        }

        // The finish below removes the welcome screen, so pressing back on sign-up does not return
        // here.
        final Intent intent = new Intent(this, signupActivityClass);
        startActivity(intent);
        finish();
    }

    static class PolicyClickListener
        implements View.OnClickListener
    {

        PolicyClickListener(LaunchWelcomeActivity launchwelcomeactivity)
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

    static class RegisterClickListener
        implements View.OnClickListener
    {

        RegisterClickListener(LaunchWelcomeActivity launchwelcomeactivity)
        {
            activity = launchwelcomeactivity;
        }

        @Override
        public void onClick(View v)
        {
            // Uses the same API 23 test as getMissingPermissions; below that level sign-up opens
            // without any request.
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
                    // Only the missing permissions are requested, and sign-up then waits for
                    // onRequestPermissionsResult.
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

    static class TermsClickListener
        implements View.OnClickListener
    {

        TermsClickListener(LaunchWelcomeActivity launchwelcomeactivity)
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
}
