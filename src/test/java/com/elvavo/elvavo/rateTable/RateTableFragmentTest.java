/*
 * Tests the rate table on a signed-in MainActivity, with a fresh server for each test. The first
 * test opens the table from the navigation drawer and reads each row's rate straight from its
 * adapter. The second test hooks the client's XMPP connection to capture outgoing GetRatesIQ
 * packets, then checks their XML for the home country code.
 */
package com.elvavo.elvavo.rateTable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavo.channel.ElvavoChannel;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.management.messages.GetRatesIQ;
import com.elvavo.utils.RateTableManager;
import com.welvetra.wispiapp.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RateTableFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        main = CallsSupport.signedInMain(server, "+85291234567", "Alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The drawer's Rates row opens the rate table, which shows each country's rate from
    // the rate table the server hands out
    @Test
    public void ratesRowOpensRateTableWithTheServersRates() throws Exception {
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the menu item's handler as a tap would. Idling the main
        // looper lets the fragment transaction commit before the current fragment is checked.
        drawer.getMenu().performIdentifierAction(R.id.rates_table_row, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof RateTableFragment);

        ListView countries = main.findViewById(android.R.id.list);
        assertTrue(countries.getAdapter() instanceof RateTableAdapter);
        RateTableAdapter rates = (RateTableAdapter) countries.getAdapter();
        // The adapter fills asynchronously, so the test waits for its ready flag before reading
        // rows.
        assertTrue(StandIn.waitFor(() -> rates.ready, 10000));
        // rateOf returns null until the "+852" row exists, and equals(null) is false, so the poll
        // keeps going. The expected text is "US 2 ¢/" followed by the app's per-minute string.
        assertTrue(StandIn.waitFor(() -> ("US 2 \u00A2/" + main.getString(R.string.ss_min)).equals(rateOf(rates, countries, "+852")), 10000));
    }

    // A rate update names the user's home country (HK, as sign-up stored it), not the phone number
    @Test
    public void rateUpdateSendsTheHomeCountry() throws Exception {
        // The connection field is private, so reflection is used to reach the XMPPConnection the
        // listener is added to.
        Field connection = ElvavoChannel.class.getDeclaredField("connection");
        connection.setAccessible(true);
        // The listener runs on the connection's thread while the test thread reads the list, which
        // is why a copy-on-write list is used.
        List<String> sent = new CopyOnWriteArrayList<>();
        ((XMPPConnection) connection.get(StandIn.client().getChannel())).addPacketSendingListener(
                packet -> sent.add(packet.toXML().toString()), packet -> packet instanceof GetRatesIQ);
        RateTableManager.startUpdateTask(main, true);
        assertTrue(StandIn.waitFor(() -> !sent.isEmpty(), 10000));
        // The packet XML is passed as the assertion message, so a failure prints what was actually
        // sent.
        assertTrue(sent.get(0), sent.get(0).contains("\"homeCountryCode\":\"HK\""));
    }

    /** The first rate the row of the country with this calling code shows. */
    private static String rateOf(RateTableAdapter rates, ListView countries, String callingCode) {
        // A fresh row is built for each position, because a null convertView is passed.
        // contentEquals compares against the row's CharSequence without converting it. The first
        // matching row wins; the result is null if no row matches or if the matching row has no
        // R.id.text view.
        for (int i = 0; i < rates.getCount(); i++) {
            View row = rates.getView(i, null, countries);
            if (callingCode.contentEquals(((TextView) row.findViewById(R.id.country_code)).getText())) {
                TextView rate = row.findViewById(R.id.text);
                return rate == null ? null : rate.getText().toString();
            }
        }
        return null;
    }
}
