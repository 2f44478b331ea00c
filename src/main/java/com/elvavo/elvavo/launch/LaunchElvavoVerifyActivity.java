/*
 * Runs phone-number verification for an existing account inside a single fragment container.
 * onCreate takes the country, phone number, region code, username and a confirmation flag from the
 * launch extras, or from saved state after the activity is recreated, and then adds the phone
 * verification fragment once. A separate account verification fragment receives a listener whose
 * getters read those activity fields at call time. A successful finish through that listener
 * broadcasts a verified action and moves on to the setup-complete screen.
 */
package com.elvavo.elvavo.launch;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.Log;
import com.elvavo.elvavo.launch.fragments.PhoneVerificationFragment;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.ui.profile.AccountVerificationFragment;
import com.welvetra.wispiapp.R;
import android.content.Intent;

public class LaunchElvavoVerifyActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private static final String TAG = LaunchElvavoVerifyActivity.class.getSimpleName();

    /**
     * Holds the launch extras, or the saved-state bundle after recreation, and is passed unchanged
     * to the phone verification fragment as its arguments.
     */
    public Bundle arguments = null;

    String country;
    String phoneNumber;
    String regionCode;
    String username;
    /**
     * Reaches the fragment through isRestricted and stays false when the extra is absent.
     */
    boolean verifyConfirmed = false;

    /**
     * Receives the event listener, and is replaced by a fragment of the same type if one is found
     * under the verification tag.
     */
    private AccountVerificationFragment verificationFragment;

    private String initialisedKey = "IS_INITIALISED";
    /**
     * Keeps the phone verification fragment from being added twice; it becomes true only when a
     * bundle written by onSaveInstanceState is restored.
     */
    private boolean initialised = false;

    @Override
    public void onClick(View view)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_verify_keypad);
        arguments = getIntent().getExtras();

        if (arguments != null)
        {
            country = arguments.getString(InputParameter.Country.getName());
            phoneNumber = arguments.getString(InputParameter.PhoneNumber.getName());
            regionCode = arguments.getString(InputParameter.RegionCode.getName());
            username = arguments.getString(InputParameter.Username.getName());
            verifyConfirmed = arguments.getBoolean(InputParameter.VerifyConfirmed.getName(), false);
        }

        // Saved state is read after the extras, so restored values replace those from the intent;
        // a key missing here yields null or false rather than keeping the extra's value.
        if (savedInstanceState != null)
        {
            phoneNumber = savedInstanceState.getString("RESTORE_PHONE_NUMBER");
            country = savedInstanceState.getString("RESTORE_COUNTRY");
            regionCode = savedInstanceState.getString("RESTORE_REGION_CODE");
            username = savedInstanceState.getString("RESTORE_USER_NAME");
            verifyConfirmed = savedInstanceState.getBoolean("RESTORE_VERIFY_CONFIRMED");
            initialised = savedInstanceState.getBoolean(initialisedKey);

            // From here on, readers of arguments see the saved bundle, whose keys are the RESTORE_
            // names rather than the InputParameter names.
            arguments = savedInstanceState;
        }

        ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
        if (root != null) {
            root.removeAllViews();
        }

        // onSaveInstanceState always stores true, so a recreated activity skips this step and only
        // a fresh launch adds the fragment.
        if (!initialised)
        {
            showVerificationFragment();
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        savedInstanceState.putString("RESTORE_PHONE_NUMBER", phoneNumber);
        savedInstanceState.putString("RESTORE_COUNTRY", country);
        savedInstanceState.putString("RESTORE_REGION_CODE", regionCode);
        savedInstanceState.putString("RESTORE_USER_NAME", username);
        savedInstanceState.putBoolean("RESTORE_VERIFY_CONFIRMED", verifyConfirmed);
        // Written as true whatever the field holds, to record that the fragment has already been
        // added once.
        savedInstanceState.putBoolean(initialisedKey, true);

        super.onSaveInstanceState(savedInstanceState);
    }

    private void showVerificationFragment()
    {
        // The account verification fragment only gets a title and the listener here; the
        // transaction below adds the phone verification fragment.
        verificationFragment = new AccountVerificationFragment();
        verificationFragment.setTitle(getString(R.string.PHONENUMBER_TITLE));
        attachVerificationListener();

        // Added under the same tag that attachVerificationListener searches for.
        final PhoneVerificationFragment newFragment = new PhoneVerificationFragment();
        newFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().
                add(R.id.root_view, newFragment, "VERIFICATION_FRAGMENT").
                commit();
    }

    public void attachVerificationListener()
    {
        // An account verification fragment already registered under this tag takes the place of
        // the one just created, so the listener goes to the existing instance. The tag usually holds
        // the phone verification fragment shown here, which is left alone.
        Object _verificationFragment = getSupportFragmentManager().findFragmentByTag("VERIFICATION_FRAGMENT");
        if (_verificationFragment instanceof AccountVerificationFragment)
        {
            verificationFragment = (AccountVerificationFragment) _verificationFragment;
        }

        // verificationFragment must be non-null by this point, and showVerificationFragment
        // ensures that by creating it first; each call registers a new listener bound to this
        // activity.
        verificationFragment.setEventListener(new VerificationEventListener(this));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // Action bar home button
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The action bar home button takes the same path as the system back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Intent extra keys that a caller launching this activity must use through getName; the enum
     * constant names are not the keys themselves.
     */
    public enum InputParameter
    {
        Country("country"),
        PhoneNumber("phoneNumber"),
        RegionCode("regionCode"),
        Username("username"),
        VerifyConfirmed("verifyConfirmed");

        private String value = null;

        private InputParameter(String value)
        {
            this.value = value;
        }

        public String getName()
        {
            return value;
        }
    }

    /**
     * Adapts the activity to the fragment's callback interface by holding an explicit activity
     * reference, since the class is static.
     */
    static class VerificationEventListener
      implements AccountVerificationFragment.EventListener
    {

        VerificationEventListener(LaunchElvavoVerifyActivity launchmaaiiverifyactivity)
        {
            activity = launchmaaiiverifyactivity;
        }

        @Override
        public void onFinished(boolean verified)
        {
            // A false result does nothing, so the user stays on this screen.
            if (verified)
            {
                // Announces the verification with an implicit broadcast of this action, then
                // starts the setup-complete activity.
                activity.sendBroadcast((new Intent()).setAction("com.elvavo.elvavo.verified"));
                Intent intent = new Intent(activity, LaunchElvavoSetupCompleteActivity.class);
                intent.addFlags(0x4000000);
                activity.startActivity(intent);
            }
        }


        @Override
        public boolean isNewUserFlow()
        {
            // Always false here, so the fragment is told this is not a new-user flow.
            return false;
        }

        @Override
        public String getOldUsername()
        {
            // The getters read the activity fields at call time, so the fragment sees the values
            // that onCreate restored.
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
            // The fragment's country ISO comes from the region code, while getCountryCode returns
            // the country field.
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
            // Restricted mode follows the VerifyConfirmed extra or its restored value.
            return activity.verifyConfirmed;
        }

        final LaunchElvavoVerifyActivity activity;
    }
}
