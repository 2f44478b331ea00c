package com.elvavo.elvavo.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class UserInfoSmsTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private MainActivity openSmsRoom(double credit, boolean verified) throws Exception {
        MainActivity main = openProfile(credit, verified);
        MainSupport.tap(main.findViewById(R.id.send_sms));
        return main;
    }

    private MainActivity openProfile(double credit, boolean verified) throws Exception {
        server = StandIn.startServer();
        server.setCredit(StandIn.signUp(server, "+85261230001", "Alice", "HK").username, credit);
        ElvavoDatabase$User.verified.setBoolean(verified);
        MainActivity main = (MainActivity) StandIn.launch();
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        main.getNavigationManager().beginTransaction().replace(FragmentInfo.USER_INFO).setTag("+85291110000")
                .setFragmentProcessor((fragment, info) -> {
                    UserInfoFragment user = (UserInfoFragment) fragment;
                    user.setContactType(UserContactType.ELVAVO_NATIVE);
                    user.setDisplayName("Carol");
                    user.setPhoneNumber("+85291110000");
                }).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // The SMS action of a contact's profile opens the SMS room; a typed SMS is delivered by
    // the server, charged from the credit, and the room shows the new balance
    @Test
    public void smsSentChargedAndBalanceShown() throws Exception {
        MainActivity main = openSmsRoom(5.0, true);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_send_action) != null, 5_000));
        EditText input = main.findViewById(R.id.input_edit_field);
        input.setText("hello carol");
        StandIn.waitFor(() -> main.findViewById(R.id.input_send_action).isShown(), 5_000);
        MainSupport.tap(main.findViewById(R.id.input_send_action));
        assertTrue(server.sentSms().toString(), StandIn.waitFor(() -> server.sentSms().toString().contains("hello carol"), 10_000));
        // The next SMS being typed shows the balance less the first one's price (the rate table's 0.2 to Hong Kong).
        TextView balance = main.findViewById(R.id.input_balance_text);
        assertTrue(StandIn.waitFor(() -> {
            input.setText("again");
            return balance.isShown() && balance.getText().toString().contains("4.8");
        }, 10_000));
    }

    // The SMS entry under a number's rates opens the SMS room too, and the typed SMS is
    // delivered by the server
    @Test
    public void smsFromNumberRowSent() throws Exception {
        MainActivity main = openProfile(5.0, true);
        main.findViewById(R.id.sms_container).performClick();
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_send_action) != null, 5_000));
        EditText input = main.findViewById(R.id.input_edit_field);
        input.setText("hello from the row");
        StandIn.waitFor(() -> main.findViewById(R.id.input_send_action).isShown(), 5_000);
        MainSupport.tap(main.findViewById(R.id.input_send_action));
        assertTrue(server.sentSms().toString(), StandIn.waitFor(() -> server.sentSms().toString().contains("hello from the row"), 10_000));
    }

    // With less credit than the SMS costs, the server refuses it and the bubble says so
    @Test
    public void smsWithTooLittleCreditNotSent() throws Exception {
        MainActivity main = openSmsRoom(0.15, true);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_send_action) != null, 5_000));
        ((EditText) main.findViewById(R.id.input_edit_field)).setText("no money");
        MainSupport.tap(main.findViewById(R.id.input_send_action));
        String noCredit = main.getString(R.string.SMS_NOTSENT_NO_CREDIT);
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(main.getWindow().getDecorView(), noCredit) != null, 10_000));
        assertTrue(server.sentSms().isEmpty());
    }

    // An unverified account gets the verify popup instead of the SMS room
    @Test
    public void unverifiedAccountAskedToVerify() throws Exception {
        MainActivity main = openSmsRoom(5.0, false);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.VERIFICATION_ACCOUNT_POPUP_MESSAGE), message.getText().toString());
        assertNull(main.findViewById(R.id.input_send_action));
    }
}
