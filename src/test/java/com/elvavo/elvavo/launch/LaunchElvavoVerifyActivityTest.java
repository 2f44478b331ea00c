/*
 * End-to-end tests of number verification against a server that StandIn starts before each test
 * and stops after it. startVerification submits sign-up, keeps the intent that sign-up started and
 * builds the verify activity from it. It then waits until the remaining SMS request count drops,
 * which shows that the code request went out. From there the tests type the code the server
 * generated, wait for the call option after its countdown, or type a wrong code. The signup and
 * verifyIntent fields carry state from startVerification to the first test, so that it can hand
 * the verify result back to sign-up.
 */
package com.elvavo.elvavo.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.SettingUtil;
import com.welvetra.wispiapp.R;

import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchElvavoVerifyActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, and tearDown stops it even when the test fails.
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Set by startVerification; the first test uses both fields to deliver the verify result back
     * to sign-up.
     */
    private LaunchElvavoSignupActivity signup;
    private Intent verifyIntent;

    /** Sign-up hands the number to verification; the verify screen asks the server for an SMS code. */
    private Activity startVerification() {
        signup = Robolectric.buildActivity(LaunchElvavoSignupActivity.class).setup().get();
        signup.setUsername("Ann");
        signup.setPhoneNumber("91234567");
        signup.setCountryCode("852");
        signup.setRegionCode("HK");
        signup.submitSignup();
        verifyIntent = shadowOf(signup).getNextStartedActivity();

        // The count is read before the verify activity is built, so that a later drop can be
        // credited to that activity's SMS request.
        int smsLeft = SettingUtil.getRemainingSmsRequests();
        Activity verify = Robolectric.buildActivity(LaunchElvavoVerifyActivity.class, verifyIntent).setup().get();
        // Waiting up to 15000 ms for the drop ensures the request was counted before any test
        // types a code.
        assertTrue(StandIn.waitFor(() -> SettingUtil.getRemainingSmsRequests() < smsLeft, 15000));
        return verify;
    }

    // The SMS code the server sent completes sign-up; the account is stored and sign-up goes on to restore/setup.
    @Test
    public void smsCodeCompletesSignUpAndStoresAccount() {
        // startVerification used the dial code 852 and the number 91234567, so the server's code
        // is looked up for +85291234567.
        Activity verify = startVerification();
        ((EditText) verify.findViewById(R.id.edit_input_code)).setText(server.validationCode("+85291234567"));

        // Only the code is typed, with no submit click, and the activity must then finish with
        // RESULT_OK.
        assertTrue(StandIn.waitFor(verify::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // The stored username joined to the server domain with @ gives the bare address that the
        // logged-in user must have.
        String jid = PrefStore.getStringOrDefault("username", null) + "@" + server.domain();
        // The device logs in as the new user in the same process.
        assertTrue("logged in as " + jid, StandIn.waitFor(() -> StandIn.client().isConnected()
                && jid.equals(StringUtils.parseBareAddress(StandIn.client().getChannel().getCurrentUser())), 20000));
        // receiveResult gives sign-up the RESULT_OK for the very intent it started, and sign-up
        // must then start RestoreChatActivity.
        shadowOf(signup).receiveResult(verifyIntent, Activity.RESULT_OK, null);
        assertEquals(RestoreChatActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
    }

    // After the countdown the user asks for a verification call; confirming sends an IVR validation request.
    @Test
    public void requestCallAfterCountdownSendsIvrValidation() {
        Activity verify = startVerification();
        View requestCall = verify.findViewById(R.id.txt_request_phone_call);
        // The call option starts hidden. Idling 21 seconds of main looper time moves past the
        // countdown without real waiting, after which the option must show its call text.
        assertEquals(View.GONE, requestCall.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, requestCall.getVisibility());
        assertEquals(verify.getString(R.string.VERIFICATION_PHONE_CALL), ((TextView) requestCall).getText().toString());

        // The IVR count is read before the click, so its drop shows that the call request was
        // counted.
        int ivrLeft = SettingUtil.getRemainingIvrRequests();
        requestCall.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the confirm dialog sends the request, and idling runs the work it
        // posts.
        shadowOf(Looper.getMainLooper()).idle();

        // After confirming, the call option hides again.
        assertEquals(View.GONE, requestCall.getVisibility());
        assertTrue(StandIn.waitFor(() -> SettingUtil.getRemainingIvrRequests() < ivrLeft, 15000));
        // The server's sent-SMS list holds two entries by now, one of them from the SMS request
        // that startVerification waited for.
        assertEquals(2, server.sentSms().size());
    }

    // Rule: a wrong code is refused by the server; the user stays on verification and nothing is stored.
    @Test
    public void wrongSmsCodeIsRefusedAndNothingStored() {
        Activity verify = startVerification();
        // Picks 999, or 998 when the server's code happens to be 999, so the typed code always
        // differs from the real one.
        String wrong = "999".equals(server.validationCode("+85291234567")) ? "998" : "999";
        ((EditText) verify.findViewById(R.id.edit_input_code)).setText(wrong);

        // The refusal is seen as a showing dialog; null is checked first because there may be no
        // dialog yet.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        assertFalse(verify.isFinishing());
        // username stays unset in PrefStore, which is the same key the first test reads after a
        // success.
        assertNull(PrefStore.getStringOrDefault("username", null));
    }
}
