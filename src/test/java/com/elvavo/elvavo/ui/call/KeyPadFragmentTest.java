package com.elvavo.elvavo.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.calllog.ElvavoCallLogProvider;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.m800.msme.jni.MSMECall;
import com.m800.msme.jni.MSMECallType;
import com.welvetra.wispiapp.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KeyPadFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.Account alice = StandIn.signUp(server, "+85291234567", "Alice", "HK");
        server.setCredit(alice.username, 5.0);
        main = CallsSupport.launchMain();
        CallsSupport.awaitCallEngine(server);
    }

    @After
    public void tearDown() {
        CallsSupport.endCalls();
        server.stop();
    }

    /** Opens the keypad from the drawer; it has loaded when it shows the balance and a country. */
    private KeyPadFragment openKeypad() {
        Fragment shown = MainSupport.openFromDrawer(main, R.id.keypad_row);
        assertTrue("shown: " + shown, shown instanceof KeyPadFragment);
        assertTrue(StandIn.waitFor(() -> "US$ 5.00".equals(shown(R.id.tv_balance))
                && main.findViewById(R.id.rates_container).getVisibility() == View.VISIBLE, 10000));
        return (KeyPadFragment) shown;
    }

    private String shown(int id) {
        View view = main.findViewById(id);
        return String.valueOf(((TextView) (view instanceof TextSwitcher ? ((TextSwitcher) view).getCurrentView() : view)).getText());
    }

    // Numbers dialled on the keypad show their country and the rate from the server's
    // rate table; the paid call goes through the engine, the call log row carries its charge, and
    // after each call the drawer and the end-of-call summary show the balance the server billed
    @Test
    public void dialledNumbersShowRatesAndPaidCallIsLoggedWithItsCharge() throws Exception {
        openKeypad();
        CallsSupport.dial(main, "+442071234567");
        assertTrue(StandIn.waitFor(() -> "US 3 \u00A2/min".equals(shown(R.id.tv_rate_switcher)), 10000));
        assertEquals("UNITED KINGDOM", shown(R.id.tv_country_name));
        assertEquals(main.getString(R.string.DELETE), shown(R.id.keyPad_back));
        TextView rate = (TextView) ((TextSwitcher) main.findViewById(R.id.tv_rate_switcher)).getCurrentView();
        assertTrue("rate text size", rate.getTextSize() >= 14 * main.getResources().getDisplayMetrics().density);
        main.findViewById(R.id.keyPad_back).performLongClick();
        CallsSupport.dial(main, "+85221234567");
        assertTrue(StandIn.waitFor(() -> "US 2 \u00A2/min".equals(shown(R.id.tv_rate_switcher)), 10000));
        assertEquals("HONG KONG SAR CHINA", shown(R.id.tv_country_name));

        MainSupport.tap(main.findViewById(R.id.keyPad_call));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 10000));
        MSMECall far = CallsSupport.engineCall();
        assertEquals(MSMECallType.Offnet, far.callType());
        talkAndHangUp(far);
        // One started minute at US$ 0.02 a minute.
        assertTrue("charge logged", StandIn.waitFor(() -> callCost("+85221234567") > 0, 20000));
        assertEquals(0.02, callCost("+85221234567"), 1e-6);
        assertBalanceAfterCall("$4.98", "US$ 4.98");

        // Back on the keypad with the last number, the user clears it and types another; the call
        // tapped right after the last digit goes to the number shown.
        assertTrue(StandIn.waitFor(() -> "+85221234567".equals(shown(R.id.dialer_number)), 10000));
        main.findViewById(R.id.keyPad_back).performLongClick();
        CallsSupport.dial(main, "+44207123456");
        assertTrue(StandIn.waitFor(() -> "US 3 \u00A2/min".equals(shown(R.id.tv_rate_switcher)), 10000));
        CallsSupport.dial(main, "7");
        assertEquals("+442071234567", shown(R.id.dialer_number));
        MainSupport.tap(main.findViewById(R.id.keyPad_call));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 10000));
        assertEquals("+442071234567", CallsSupport.engineCall().remoteUsername());
        talkAndHangUp(CallsSupport.engineCall());
        assertBalanceAfterCall("$4.95", "US$ 4.95");
    }

    /**
     * The far end answers the paid call and hangs up after over a second (its first minute is
     * charged); the call servers bill the call as it ends.
     */
    private void talkAndHangUp(MSMECall far) {
        far.peerAnswer();
        long answered = System.currentTimeMillis();
        StandIn.waitFor(() -> System.currentTimeMillis() - answered > 1500, 5000);
        far.peerHangup();
        server.addPaidCall("+85291234567", far.remoteUsername(), (int) (System.currentTimeMillis() - answered) / 1000);
    }

    /**
     * The drawer's balance row shows the balance the server sent, then so does the end-of-call
     * summary the app opened (closed after).
     */
    private void assertBalanceAfterCall(String drawer, String summary) {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        assertTrue(StandIn.waitFor(() -> drawer.contentEquals(menu.findItem(R.id.balance_row).getTitle()), 20000));
        Intent[] opened = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && opened[0].hasExtra("com.elvavo.elvavo.call.report.list"), 10000));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, opened[0]);
        EndCallDialogFragment[] shown = new EndCallDialogFragment[1];
        assertTrue(StandIn.waitFor(() -> (shown[0] = (EndCallDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(EndCallDialogFragment.class.getName())) != null, 10000));
        assertEquals(summary, ((TextView) shown[0].getDialog().findViewById(R.id.tv_balance)).getText().toString());
        View close = shown[0].getDialog().findViewById(R.id.btn_close);
        assertTrue("close button shown", StandIn.waitFor(() -> close.getHeight() > 0, 5000));
        MainSupport.tap(close);
        ShadowDialog.getLatestDialog().dismiss();
    }

    // An unverified account is stopped at the verification prompt, and no call is placed
    @Test
    public void unverifiedAccountIsAskedToVerifyInsteadOfCalling() throws Exception {
        ElvavoDatabase$User.verified.setBoolean(false);
        openKeypad();
        CallsSupport.dial(main, "+85221234567");
        assertTrue(StandIn.waitFor(() -> !shown(R.id.tv_rate_switcher).isEmpty(), 10000));
        MainSupport.tap(main.findViewById(R.id.keyPad_call));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.VERIFICATION_ACCOUNT_POPUP_MESSAGE), message.getText().toString());
        assertFalse(CallManager.getInstance().hasCallInProgress());
    }

    // The call button shows its image; a number too short to dial leaves it off
    @Test
    public void tooShortNumberCannotBeCalled() throws Exception {
        KeyPadFragment keypad = openKeypad();
        assertNotNull("call button image", keypad.callButton.getDrawable());
        CallsSupport.dial(main, "+852123");
        assertTrue(StandIn.waitFor(() -> "HONG KONG SAR CHINA".equals(shown(R.id.tv_country_name)), 10000));
        assertFalse(keypad.callButton.isEnabled());
    }

    // A paid call with little credit left warns of the low balance; Buy credits opens the
    // buy-credit page in a browser tab
    @Test
    public void lowBalanceOnPaidCallOffersBuyCredits() throws Exception {
        server.setCredit("+85291234567", 0.1);
        assertTrue(StandIn.waitFor(() -> ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .findItem(R.id.balance_row).getTitle().toString().contains("0.10"), 20000));
        MainSupport.openFromDrawer(main, R.id.keypad_row);
        CallsSupport.dial(main, "+85221234567");
        assertTrue(StandIn.waitFor(() -> "US 2 \u00A2/min".equals(shown(R.id.tv_rate_switcher)), 10000));
        MainSupport.tap(main.findViewById(R.id.keyPad_call));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 10000));
        CallsSupport.engineCall().peerAnswer();

        // US$ 0.10 at US$ 0.02 a minute: five minutes left.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.low_balance_dialog_message),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        MainSupport.tap(warning.getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(main.getString(R.string.conf_buy_credit_url), tab.getDataString());
    }

    static double callCost(String phone) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ElvavoCallLogProvider.ElvavoCallHistoryColumn.getContentUri(), null,
                ElvavoCallLogProvider.ElvavoCallHistoryColumn.CONTACT_PHONE + "=?", new String[]{phone}, null)) {
            return c != null && c.moveToFirst() ? c.getDouble(c.getColumnIndex("callCost")) : -1;
        }
    }
}
