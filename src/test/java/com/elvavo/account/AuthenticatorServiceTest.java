package com.elvavo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.elvavo.elvavo.launch.LaunchElvavoSignupActivity;
import com.elvavo.elvavo.launch.LaunchElvavoVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {

    // Adding the app's account from Settings with nobody signed up opens sign-up, which carries the account response on.
    @Test
    public void addAccountStartsSignUpWithTheAccountResponse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.setupService(AuthenticatorService.class).onBind(bind));
        Bundle[] result = {null};
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, Authenticator.getAccountType(app), null, null, new Bundle());

        Intent signUp = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LaunchElvavoSignupActivity.class.getName(),
                app.getPackageManager().resolveActivity(signUp, 0).activityInfo.name);
        LaunchElvavoSignupActivity activity = Robolectric.buildActivity(LaunchElvavoSignupActivity.class, signUp).setup().get();
        activity.setUsername("Ann");
        activity.setPhoneNumber("91234567");
        activity.setCountryCode("852");
        activity.setRegionCode("HK");
        activity.submitSignup();
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchElvavoVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertNotNull(verify.getParcelableExtra("com.elvavo.elvavo.ACCOUNT_AUTHENTICATION_RESPONSE"));
    }
}
