package com.elvavo.elvavo.ui.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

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

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class UserInfoSmsTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private MainActivity openSmsRoom() throws Exception {
        server = StandIn.startServer();
        server.setCredit(StandIn.signUp(server, "+85261230001", "Alice", "HK").username, 5.0);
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
        MainSupport.tap(main.findViewById(R.id.send_sms));
        return main;
    }

    // Job 49: the SMS action of a contact's profile opens the SMS room; a typed SMS is delivered by
    // the server, charged from the credit, and the room shows the new balance
    @Test
    public void smsSentChargedAndBalanceShown() throws Exception {
        MainActivity main = openSmsRoom();
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_send_action) != null, 5_000));
        EditText input = main.findViewById(R.id.input_edit_field);
        input.setText("hello carol");
        StandIn.waitFor(() -> main.findViewById(R.id.input_send_action).isShown(), 5_000);
        MainSupport.tap(main.findViewById(R.id.input_send_action));
        assertTrue(server.sentSms().toString(), StandIn.waitFor(() -> server.sentSms().toString().contains("hello carol"), 10_000));
        // The next SMS being typed shows the balance less the first one's price (0.1).
        TextView balance = main.findViewById(R.id.input_balance_text);
        assertTrue(StandIn.waitFor(() -> {
            input.setText("again");
            return balance.isShown() && balance.getText().toString().contains("4.9");
        }, 10_000));
    }
}
