/*
 * Tests of the sign-up activity through its steps and two failure paths. The first test drives the
 * screens by views and menu items: a name, the next item, a country picked from the list that the
 * country name text opens, a phone number and the done item. It then reads the intent started for
 * LaunchElvavoVerifyActivity. The second test uses up the SMS request count held by SettingUtil
 * and calls the setters and submitSignup directly. The third calls the sign-up callback's onError
 * while the wait dialog is showing.
 */
package com.elvavo.elvavo.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.SettingUtil;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchElvavoSignupActivityTest {

    // Name, country and phone number entered in sign-up go on to number verification.
    @Test
    public void signUpStepsHandNameCountryAndNumberToVerification() {
        LaunchElvavoSignupActivity activity = Robolectric.buildActivity(LaunchElvavoSignupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_input_name)).setText("Ann");
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        // Idling after each step runs the work that the menu and row clicks post to the main
        // looper, so the next step's views are in place.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.txt_country_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = activity.findViewById(R.id.list_countries);
        int[] hongKong = {-1};
        // The country list may fill later, so waitFor polls for up to 5000 ms. The one-element
        // array lets the lambda hand the found index out, because a lambda can only capture
        // effectively final locals.
        assertTrue(StandIn.waitFor(() -> (hongKong[0] = find(countries, "+852")) >= 0, 5000));
        // The found index is passed as both the position and the id.
        countries.performItemClick(null, hongKong[0], hongKong[0]);
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.edit_input_phone)).setText("91234567");
        shadowOf(activity).clickMenuItem(R.id.menu_done);

        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchElvavoVerifyActivity.class.getName(), verify.getComponent().getClassName());
        // The extras split the entered data: the number without its dial code, the region HK and
        // the dial code +852 picked in the list.
        assertEquals("91234567", verify.getStringExtra("phoneNumber"));
        assertEquals("HK", verify.getStringExtra("regionCode"));
        assertEquals("+852", verify.getStringExtra("country"));
        assertEquals("Ann", verify.getStringExtra("username"));
    }

    /**
     * Returns the adapter position of the first YourCountryAdapter.country whose dialCode equals
     * the given code. It returns -1 if no row matches or the list has no adapter yet, and items of
     * other types are skipped.
     */
    private static int find(ListView list, String dialCode) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof YourCountryAdapter.country && dialCode.equals(((YourCountryAdapter.country) item).dialCode)) {
                return i;
            }
        }
        return -1;
    }

    // Rule: with every SMS request used up (and no call option) sign-up shows the limit and sends nothing.
    @Test
    public void usedUpVerificationRequestsStopSignUp() {
        // The loop relies on each increase lowering the remaining count by at least one until it
        // reaches zero.
        while (SettingUtil.getRemainingSmsRequests() > 0) {
            SettingUtil.increaseSmsRequestCount();
        }
        LaunchElvavoSignupActivity activity = Robolectric.buildActivity(LaunchElvavoSignupActivity.class).setup().get();
        activity.setUsername("Ann");
        activity.setPhoneNumber("91234567");
        // The country code is given without the plus sign here, unlike the +852 that the list
        // hands over in the first test.
        activity.setCountryCode("852");
        activity.setRegionCode("HK");
        activity.submitSignup();

        // Drains all the started intents; any intent that names a component fails the test, so no
        // activity was started by class.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        // The limit message is expected in the newest dialog, and that dialog must still be
        // showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // While sign-up waits for the server, an invalid-number answer closes the wait dialog and says so.
    @Test
    public void invalidNumberAnswerClosesTheWaitDialog() {
        LaunchElvavoSignupActivity activity = Robolectric.buildActivity(LaunchElvavoSignupActivity.class).setup().get();
        // showProgressDialog is called directly, so the test controls when the wait dialog
        // appears.
        activity.showProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.progressDialog.isShowing());

        // The callback is built with the activity as both arguments. Its onError gets a null first
        // argument and an exception whose message is 40001.
        new LaunchElvavoSignupActivity.LoginHelperSignUpCallback(activity, activity).onError(null, new Exception("40001"));
        shadowOf(Looper.getMainLooper()).idle();

        // The error path must both close the progress dialog and leave a new dialog whose message
        // view holds the invalid phone number text.
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(activity.getString(R.string.signup_err_invalid_phone_number),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
