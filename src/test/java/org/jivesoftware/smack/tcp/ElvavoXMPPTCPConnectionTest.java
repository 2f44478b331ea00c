package org.jivesoftware.smack.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MaaiiConnectionConfiguration;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SSO sign-in of the channel connection against a small XMPP peer on the loopback address:
 * the SSO data goes on the client's stream header, the server's "1.0.SSO" header answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class ElvavoXMPPTCPConnectionTest {

    private static final String SERVER_HEADER = "<stream:stream xmlns=\"jabber:client\" "
            + "xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"carrier.test\" id=\"s1\" version=\"1.0.SSO\" ";

    private ServerSocket server;
    private ElvavoXMPPTCPConnection connection;
    private final BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);
    private final BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(10);

    @After
    public void tearDown() throws Exception {
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
        server.close();
    }

    /** Serves one client: answers its stream header with answer, and a SASL auth with failure. */
    private void serve(final String answer) throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(10000);
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    StringBuilder text = new StringBuilder();
                    byte[] buffer = new byte[4096];
                    boolean headerAnswered = false;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        text.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                        int start = text.indexOf("<stream:stream");
                        if (!headerAnswered && start >= 0 && text.indexOf(">", start) > 0) {
                            headerAnswered = true;
                            received.add(text.substring(start, text.indexOf(">", start) + 1));
                            out.write(answer.getBytes(StandardCharsets.UTF_8));
                        } else if (text.indexOf("<auth") >= 0) {
                            received.add(text.substring(text.indexOf("<auth")));
                            out.write("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>"
                                    .getBytes(StandardCharsets.UTF_8));
                            text.setLength(0);
                        }
                        out.flush();
                    }
                } catch (Exception e) {
                    // the client has gone
                }
            }
        });
        thread.setDaemon(true);
        thread.start();

        MaaiiConnectionConfiguration config = new MaaiiConnectionConfiguration("127.0.0.1", server.getLocalPort());
        config.setServiceName("carrier.test");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        config.setReconnectionAllowed(false);
        config.setConnectTimeout(5000);
        config.setLoginInfo("alice", "secret", "dev1");
        config.setSsoToken("OLD-TOKEN");
        config.setSignature("SIG");
        connection = new ElvavoXMPPTCPConnection(config);
        connection.setSsoAuthenticated(true);
        connection.setConnectionListener(new ElvavoXMPPTCPConnection$ElvavoXMPPTCPConnectionListener() {
            public void onConnectionError(ElvavoXMPPTCPConnection c, Exception e) {
                events.add(e);
            }

            public void onSsoSuccess(ElvavoXMPPTCPConnection c, String newToken, String time) {
                events.add(newToken + "|" + time);
            }
        });
        connection.connect();
    }

    @Test
    public void acceptedSsoTokenSignsInWithoutSasl() throws Exception {
        serve(SERVER_HEADER + "result=\"success\" token=\"NEW-TOKEN\" time=\"2017-11-13T15:23:48.777Z\">"
                + "<stream:features/>");

        String clientHeader = received.poll(10, TimeUnit.SECONDS);
        assertTrue(clientHeader, clientHeader.contains("from='alice@carrier.test/dev1'"));
        assertTrue(clientHeader, clientHeader.contains("token='OLD-TOKEN'"));
        assertTrue(clientHeader, clientHeader.contains("signature='SIG'"));

        assertEquals("NEW-TOKEN|1510586628777", events.poll(10, TimeUnit.SECONDS));
        assertTrue(connection.isAuthenticated());
    }

    @Test
    public void authRequiredFallsBackToDigestMd5() throws Exception {
        serve(SERVER_HEADER + "result=\"auth_required\" errormsg=\"token expired\">"
                + "<stream:features><mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\">"
                + "<mechanism>DIGEST-MD5</mechanism></mechanisms></stream:features>");

        received.poll(10, TimeUnit.SECONDS);
        String auth = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no SASL auth was sent", auth);
        assertTrue(auth, auth.contains("mechanism=\"DIGEST-MD5\""));

        Object error = events.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(error), error instanceof SASLErrorException);
        assertEquals("not-authorized", ((SASLErrorException) error).getSASLFailure().getSASLErrorString());
    }
}
