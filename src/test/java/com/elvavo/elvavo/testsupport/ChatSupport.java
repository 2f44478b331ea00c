package com.elvavo.elvavo.testsupport;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import standin.server.StandInServer;

/**
 * Chat test support: a second account on the stand-in server, signed in as a plain XMPP client
 * over its own socket (SSO token in the stream header), that sends raw stanzas and keeps all it
 * receives as text.
 */
public final class ChatSupport {

    private ChatSupport() {
    }

    /** Creates an account on the server and signs it in; the app's own account is StandIn.signUp's. */
    public static Peer peer(StandInServer server, String e164, String name) throws IOException {
        String[] created = server.createAccount(e164, name, "peer-device");
        return new Peer(server, created[0], created[2]);
    }

    /** The app's user adds the peer as a friend (as the add-friends screen does), the peer accepts, and the app then stores `contacts` contacts. */
    public static void befriend(Peer friend, int contacts) throws IOException {
        StandIn.client().subscribePresence(friend.jid, (code, packet) -> { });
        if (!StandIn.waitFor(() -> friend.received().contains("type=\"subscribe\""), 5_000)) {
            throw new IOException("no friend request: " + friend.received());
        }
        String me = ((com.elvavo.connect.impl.ElvavoConnectImpl) com.elvavo.elvavo.main.ApplicationClass.getInstance()
                .getElvavoConnect()).getConfiguration().getUserName();
        friend.send("<presence type='subscribed' to='" + me + "'/>");
        if (!StandIn.waitFor(() -> {
            android.database.Cursor cursor = com.elvavo.database.ElvavoCursorFactory.rawQuery(
                    "SELECT COUNT(*) FROM " + com.elvavo.database.DBElvavoUserView.table, null);
            try {
                return cursor.moveToFirst() && cursor.getInt(0) == contacts;
            } finally {
                cursor.close();
            }
        }, 10_000)) {
            throw new IOException("friend not stored");
        }
    }

    public static final class Peer implements Closeable {
        public final String jid;
        private final Socket socket;
        private final Writer out;
        private final StringBuffer received = new StringBuffer();

        Peer(StandInServer server, String username, String ssoToken) throws IOException {
            jid = username + "@" + server.domain();
            socket = new Socket("127.0.0.1", server.xmppPort());
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            Thread reader = new Thread(() -> {
                char[] buffer = new char[4096];
                try {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        received.append(buffer, 0, n);
                    }
                } catch (IOException ignored) {
                    // closed
                }
            }, "chat-peer");
            reader.setDaemon(true);
            reader.start();
            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                    + " to='" + server.domain() + "' from='" + jid + "/peer' token='" + ssoToken + "' version='1.0'>");
            if (!StandIn.waitFor(() -> received().contains("result=\"success\""), 5_000)) {
                throw new IOException("peer not signed in: " + received());
            }
            send("<presence/>");
        }

        public void send(String xml) throws IOException {
            out.write(xml);
            out.flush();
        }

        /** A chat message to a JID as a plain client sends it. */
        public void sendText(String to, String id, String body) throws IOException {
            send("<message type='chat' to='" + to + "' id='" + id + "'><body>" + body + "</body></message>");
        }

        /**
         * Creates a public channel that this user owns and publishes the text posts in it, as a
         * client does over pubsub; waits for the server's answers.
         */
        public void createChannel(String node, String title, String... posts) throws IOException {
            String pubsub = "<iq type='set' to='pubsub.127.0.0.1' id='" + node + "-";
            send(pubsub + "c'><pubsub xmlns='http://jabber.org/protocol/pubsub'><create node='" + node + "'/><configure>"
                    + "<x xmlns='jabber:x:data' type='submit'><field var='pubsub#title'><value>" + title + "</value></field>"
                    + "</x></configure></pubsub></iq>");
            for (int i = 0; i < posts.length; i++) {
                send(pubsub + i + "'><pubsub xmlns='http://jabber.org/protocol/pubsub'><publish node='" + node + "'><item><post><body>"
                        + posts[i] + "</body></post></item></publish></pubsub></iq>");
            }
            String last = "id=\"" + node + "-" + (posts.length == 0 ? "c" : String.valueOf(posts.length - 1)) + "\"";
            if (!StandIn.waitFor(() -> received().contains(last), 5_000)) {
                throw new IOException("channel not created: " + received());
            }
        }

        /** As the channel's owner, adds a subscriber (the server tells the user it was invited). */
        public void invite(String node, String jid) throws IOException {
            send("<iq type='set' to='pubsub.127.0.0.1' id='" + node + "-i'><pubsub xmlns='http://jabber.org/protocol/pubsub#owner'>"
                    + "<subscriptions node='" + node + "'><subscription jid='" + jid + "' subscription='member'/></subscriptions></pubsub></iq>");
        }

        /** The id of the received message stanza that carries this text, or null. */
        public String idOf(String text) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                    "<message[^>]*?\\sid=[\"']([^\"']+)[\"'][^>]*>((?!</message>).)*" + java.util.regex.Pattern.quote(text),
                    java.util.regex.Pattern.DOTALL).matcher(received());
            return m.find() ? m.group(1) : null;
        }

        public String received() {
            return received.toString();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
