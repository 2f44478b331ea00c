/*
 * Drives the account authenticator and the sync adapter through their binder interfaces, as the
 * system would. One test follows addAccount's result intent through the sign-up activity to the
 * verify activity. The other stops the StandInServer, disconnects the client's channel, runs a
 * contact sync and checks the delay asked for. Each test stores callback results in a one-element
 * array, because the anonymous stubs can only capture effectively final locals.
 */
package com.elvavo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;

import com.elvavo.elvavo.launch.LaunchElvavoSignupActivity;
import com.elvavo.elvavo.launch.LaunchElvavoVerifyActivity;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {

    // Adding the app's account from Settings with nobody signed up opens sign-up, which carries the account response on.
    @Test
    public void addAccountStartsSignUpWithTheAccountResponse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        // Stub.asInterface wraps the binder from onBind, so the test calls addAccount the way
        // AccountManager would.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.setupService(AuthenticatorService.class).onBind(bind));
        Bundle[] result = {null};
        // onResult is expected to fire during this call: result[0] is read right after without
        // waiting, and a missing result throws NullPointerException.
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

        // Resolving the KEY_INTENT intent through the package manager checks that it targets
        // LaunchElvavoSignupActivity.
        Intent signUp = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LaunchElvavoSignupActivity.class.getName(),
                app.getPackageManager().resolveActivity(signUp, 0).activityInfo.name);
        LaunchElvavoSignupActivity activity = Robolectric.buildActivity(LaunchElvavoSignupActivity.class, signUp).setup().get();
        activity.setUsername("Ann");
        activity.setPhoneNumber("91234567");
        activity.setCountryCode("852");
        activity.setRegionCode("HK");
        // Submitting sign-up starts the verify activity, which must receive the account response
        // extra carried on from the launching intent.
        activity.submitSignup();
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchElvavoVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertNotNull(verify.getParcelableExtra("com.elvavo.elvavo.ACCOUNT_AUTHENTICATION_RESPONSE"));
    }

    // A contact sync while the server can't be reached fails and asks the sync manager to hold the
    // next one back 15 s: delayUntil is a time in seconds since the epoch.
    @Test
    public void syncWithoutConnectionHoldsTheNextBack15Seconds() throws Exception {
        StandInServer server = StandIn.startServer();
        StandIn.signUp(server, "+85291230131", "Ann", "HK");
        StandIn.launch();
        // The client must be connected before the server stops, so the later disconnect leaves the
        // sync with no connection.
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        server.stop();
        StandIn.client().getChannel().disconnect();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("android.content.SyncAdapter").setClass(app, SyncService.class);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(SyncService.class).onBind(bind));
        SyncResult[] result = {null};
        // startSync runs with the calling uid set to SYSTEM_UID, as when the system's sync manager
        // calls. reset() restores the default caller.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult value) {
                result[0] = value;
            }
        }, ContactsContract.AUTHORITY, AccountManager.get(app).getAccountsByType(Authenticator.getAccountType(app))[0], new Bundle());
        ShadowBinder.reset();
        assertTrue(StandIn.waitFor(() -> result[0] != null, 30_000));
        long now = System.currentTimeMillis() / 1000;
        // With now at 1000 s, delayUntil must lie in 1001..1015, so no delay or one over 15 s
        // fails.
        assertTrue(String.valueOf(result[0].delayUntil), result[0].delayUntil > now && result[0].delayUntil <= now + 15);
    }
}
