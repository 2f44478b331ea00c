/*
 * Tests of the app's start against a server from StandIn. The first test signs up an account and
 * sets its credit on the server. It then launches and waits for the client to connect and for a
 * capability signature to be stored, then checks the stored balance. The second test connects,
 * drops the channel, waits for the channel to stop connecting and sends a connectivity broadcast,
 * after which the client must reconnect. Each test stops the server in a finally block, so a
 * failed wait does not leave it running.
 */
package com.elvavo.elvavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.database.ElvavoDatabase$UserVerify;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationClassTest {

    // The app's start connects and logs in to the XMPP server, then stores the login's results.
    @Test
    public void startConnectsLogsInAndStoresLoginResults() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.Account account = StandIn.signUp(server, "+85291234567", "Alice", "HK");
            // The credit is set on the server before launch, so after login the stored balance
            // must read 12.5.
            server.setCredit(account.username, 12.5);
            StandIn.launch();
            assertTrue("client authenticated", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
            assertTrue("capability signature stored", StandIn.waitFor(
                    () -> ElvavoDatabase$UserVerify.verifyCapsig.getString() != null, 10_000));
            // The balance is read from the stored credit information and compared with a tolerance
            // of 0.001.
            assertEquals(12.5, ElvavoDatabase$UserCredit.getCreditInformation().getCurrentBalance(), 0.001);
        } finally {
            server.stop();
        }
    }

    // A connectivity change reaches the client, which reconnects the dropped connection.
    @Test
    public void connectivityChangeReconnectsTheClient() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.signUp(server, "+85291234568", "Bob", "HK");
            StandIn.launch();
            assertTrue("connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
            // disconnectChannel drops the connection from the client side, and the next line waits
            // up to 10000 ms for isConnected to turn false.
            StandIn.client().disconnectChannel();
            assertTrue("disconnected", StandIn.waitFor(() -> !StandIn.client().isConnected(), 10_000));
            // The channel keeps its connect lock a moment after a disconnect.
            StandIn.waitFor(() -> !StandIn.client().getChannel().isConnecting(), 5_000);

            // The broadcast carries only the CONNECTIVITY_ACTION, so a reconnect within 20000 ms
            // shows that the client acted on that broadcast.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue("reconnected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        } finally {
            server.stop();
        }
    }
}
