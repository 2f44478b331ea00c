package com.elvavo.elvavo.testsupport;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** Another device of an account already made (StandIn.signUp's), signed in as a plain client. */
    public static Peer device(StandInServer server, StandIn.Account account) throws IOException {
        return new Peer(server, account.username, account.ssoToken);
    }

    /**
     * The app's user adds the peer as a friend (as the add-friends screen does) and the peer
     * accepts; waits until the app lists the peer among its contacts.
     */
    public static void befriend(Peer friend, String myJid) throws IOException {
        StandIn.client().subscribePresence(friend.jid, (code, packet) -> { });
        if (!StandIn.waitFor(() -> friend.received().contains("type=\"subscribe\""), 5_000)) {
            throw new IOException("no friend request reached " + friend.jid);
        }
        friend.send("<presence type='subscribed' to='" + myJid + "'/>");
        if (!StandIn.waitFor(() -> {
            android.database.Cursor c = com.elvavo.database.ElvavoCursorFactory.rawQuery(
                    "SELECT jid FROM " + com.elvavo.database.DBElvavoUserView.table + " WHERE jid=?", new String[] {friend.jid});
            try {
                return c.getCount() > 0;
            } finally {
                c.close();
            }
        }, 10_000)) {
            throw new IOException(friend.jid + " not among the contacts");
        }
    }

    /** A text the user sees: a shown view laid out on the screen and not clipped away. */
    public static boolean onScreen(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown() && view.getGlobalVisibleRect(new Rect());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (onScreen(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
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

        /**
         * Sends a media message as a client does: the file goes to the stand-in file server
         * (file-sharing allocation, then a multipart POST with its token) and the message carries
         * its URL, the feature code, the caption and the thumbnail. Returns the file's URL.
         */
        public String sendMedia(String to, String id, byte[] data, String name, String mime, int feature,
                                String caption, byte[] thumbnail) throws IOException {
            int from = received().length();
            send("<iq type='get' id='alloc-" + id + "'><allocate type='mfs' xmlns='urn:elvavo:filesharing'/></iq>");
            Pattern answer = Pattern.compile("<url>([^<]+)</url><token>([^<]+)</token>");
            Matcher[] m = new Matcher[1];
            if (!StandIn.waitFor(() -> (m[0] = answer.matcher(received().substring(from))).find(), 5_000)) {
                throw new IOException("no file-sharing allocation: " + received().substring(from));
            }
            HttpURLConnection post = (HttpURLConnection) new URL(m[0].group(1) + "files/" + jid).openConnection();
            post.setDoOutput(true);
            post.setRequestProperty("Authorization", " ELVAVO-SSO token=\"" + m[0].group(2) + "\"");
            post.setRequestProperty("Content-Type", "multipart/form-data; boundary=peer-part");
            try (OutputStream body = post.getOutputStream()) {
                body.write(("--peer-part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                        + "\"\r\nContent-Type: " + mime + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(data);
                body.write("\r\n--peer-part--\r\n".getBytes(StandardCharsets.UTF_8));
            }
            String reply = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            Matcher file = Pattern.compile("\"fileId\"\\s*:\\s*\"([^\"]+)").matcher(reply);
            if (!file.find()) {
                throw new IOException("upload refused: " + reply);
            }
            String url = m[0].group(1) + "files/" + file.group(1);
            send("<message type='chat' to='" + to + "' id='" + id + "'>" + (caption == null ? "" : "<body>" + caption + "</body>")
                    + "<file xmlns='urn:elvavo:filesharing' name='" + name + "' mime-type='" + mime + "' size='" + data.length
                    + "' thumbnail_cid='" + file.group(1) + "'><url>" + url + "</url></file><f xmlns='urn:elvavo:feature' req='" + feature + "'/>"
                    + (thumbnail == null ? "" : "<data xmlns='urn:xmpp:bob' cid='" + file.group(1) + "' max-age='86400' type='image/jpeg'>"
                    + Base64.getEncoder().encodeToString(thumbnail) + "</data>") + "</message>");
            return url;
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
