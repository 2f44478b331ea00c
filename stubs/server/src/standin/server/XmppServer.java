// Stand-in server (not the app's real servers): the XMPP side. Stream with the SSO answer in the
// server's stream header and the DIGEST-MD5 fallback, presence, roster, one-to-one messages with
// server receipts and offline storage, block list, last activity, pings both ways and the
// file-sharing allocation; management, groups and channels are handed to their own classes.
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;

final class XmppServer {

    static final String MANAGEMENT_JID = "admin.service.example";
    static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String NS_MGMT = "jabber:iq:elvavo:management";

    final StandInServer.Config config;
    final Store store;
    final String domain;
    final Management management;
    final Groups groups;
    final Channels channels;

    /** Bare JID to its signed-in sessions. Guarded by the store's lock. */
    final Map<String, List<Session>> online = new HashMap<>();
    /** Subscription requests waiting for their target to come online: target bare JID to requests. */
    final Map<String, List<Xml.El>> pendingSubscribes = new HashMap<>();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicLong ids = new AtomicLong();
    private ServerSocket serverSocket;
    private ScheduledExecutorService timer;
    private volatile boolean running;

    XmppServer(StandInServer.Config config, Store store, StandInServer server) {
        this.config = config;
        this.store = store;
        this.domain = store.domain;
        this.management = new Management(this, server);
        this.groups = new Groups(this);
        this.channels = new Channels(this);
    }

    int start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(config.host), config.xmppPort));
        running = true;
        Thread accept = new Thread(() -> {
            while (running) {
                try {
                    Socket socket = serverSocket.accept();
                    Session session = new Session(socket);
                    sessions.add(session);
                    Thread t = new Thread(session, "standin-xmpp-" + socket.getPort());
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    if (running) {
                        log("accept failed: " + e);
                    }
                }
            }
        }, "standin-xmpp-accept");
        accept.setDaemon(true);
        accept.start();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-xmpp-ping");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(this::pingAll, config.pingSeconds, config.pingSeconds, TimeUnit.SECONDS);
        return serverSocket.getLocalPort();
    }

    void stop() {
        running = false;
        if (timer != null) {
            timer.shutdownNow();
        }
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        for (Session s : new ArrayList<>(sessions)) {
            s.close();
        }
    }

    static void log(String text) {
        System.out.println("[standin-xmpp] " + text);
    }

    String newId(String prefix) {
        return prefix + "-" + ids.incrementAndGet();
    }

    /** Sends a server ping to every signed-in session and drops those silent for three periods. */
    private void pingAll() {
        long now = System.currentTimeMillis();
        for (Session s : new ArrayList<>(sessions)) {
            if (!s.authenticated) {
                continue;
            }
            if (now - s.lastRead > 3000L * config.pingSeconds) {
                log("closing silent session " + s.fullJid);
                s.close();
                continue;
            }
            String id = newId("ping");
            s.pendingPings.add(id);
            s.send(new Xml.El("iq").attr("type", "get").attr("id", id).attr("from", domain).attr("to", s.fullJid)
                    .add(new Xml.El("ping", "urn:xmpp:ping")));
        }
    }

    // ---- delivery ----

    List<Session> sessionsOf(String bareJid) {
        List<Session> list = online.get(Store.bare(bareJid));
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    boolean isOnline(String bareJid) {
        return !sessionsOf(bareJid).isEmpty();
    }

    /** Sends a stanza to every session of a user; a message with content is kept offline if none is online. */
    void deliver(String bareJid, Xml.El stanza) {
        List<Session> targets = sessionsOf(bareJid);
        if (!targets.isEmpty()) {
            for (Session s : targets) {
                s.send(stanza);
            }
        } else if ("message".equals(stanza.name) && storable(stanza)) {
            store.addOffline(Store.bare(bareJid), stanza);
        }
    }

    /** Chat states alone are not kept for later. */
    static boolean storable(Xml.El message) {
        for (Xml.El child : message.elements()) {
            if (!"http://jabber.org/protocol/chatstates".equals(child.ns())) {
                return true;
            }
        }
        return false;
    }

    /** A system notification as the client reads it: a JSON body and the notification tag. */
    void notify(String bareJid, String type, String body, Map<String, String> attributes) {
        notify(null, bareJid, type, body, attributes);
    }

    /** A notification about another user (a store gift): a chat message from that user, kept in the chat with them. */
    void notify(String fromUser, String bareJid, String type, String body, Map<String, String> attributes) {
        List<Object> attrs = new ArrayList<>();
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            attrs.add(Json.obj("name", e.getKey(), "value", e.getValue()));
        }
        String json = Json.write(Json.obj("type", type, "body", body == null ? "" : body, "attributes", attrs));
        Xml.El message = new Xml.El("message").attr("type", fromUser == null ? "normal" : "chat").attr("id", newId("n"))
                .attr("from", fromUser == null ? domain : fromUser).attr("to", bareJid);
        message.addText("body", json);
        message.add(new Xml.El("tags", "urn:elvavo").text("notification"));
        deliver(bareJid, message);
    }

    static Map<String, String> attrs(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put(pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    /** Sends a roster push (type set, no version) with the given items to every session of a user. */
    void rosterPush(Store.Account account, List<Xml.El> items) {
        for (Session s : sessionsOf(account.jid)) {
            Xml.El query = new Xml.El("query", "jabber:iq:roster").attr("source", "native");
            for (Xml.El item : items) {
                query.add(item.copy());
            }
            s.send(new Xml.El("iq").attr("type", "set").attr("id", newId("roster")).attr("to", s.fullJid).add(query));
        }
    }

    /** Tells the users who see this account, and its own sessions (PEP), that its profile changed (pubsub event, as the client reads it). */
    void profileChanged(Store.Account account) {
        List<Store.Account> told = new ArrayList<>(store.watchers(account));
        told.add(account);
        for (Store.Account watcher : told) {
            Xml.El event = new Xml.El("event", "http://jabber.org/protocol/pubsub#event");
            event.addNew("items").attr("node", "urn:elvavo:user:profile").addNew("item").add(store.profileElement(account));
            deliver(watcher.jid, new Xml.El("message").attr("type", "normal").attr("id", newId("profile"))
                    .attr("from", account.jid).attr("to", watcher.jid).add(event));
        }
    }

    // ---- IQ answers ----

    static Xml.El result(Session s, Xml.El iq) {
        return new Xml.El("iq").attr("type", "result").attr("id", iq.attr("id"))
                .attr("from", iq.attr("to")).attr("to", s.fullJid);
    }

    /** An error answer; mgmtCode is the ElvavoError code carried in the management-error element. */
    static Xml.El error(Session s, Xml.El iq, String type, String condition, int mgmtCode, String text) {
        Xml.El answer = new Xml.El("iq").attr("type", "error").attr("id", iq.attr("id"))
                .attr("from", iq.attr("to")).attr("to", s.fullJid);
        Xml.El err = answer.addNew("error").attr("type", type);
        err.add(new Xml.El(condition, NS_STANZAS));
        if (text != null) {
            err.add(new Xml.El("text", NS_STANZAS).text(text));
        }
        if (mgmtCode > 0) {
            err.add(new Xml.El("management-error", NS_MGMT).attr("code", mgmtCode).attr("name", condition));
        }
        return answer;
    }

    // ---- the stream ----

    final class Session implements Runnable {
        final Socket socket;
        private final LinkedBlockingQueue<String> outbox = new LinkedBlockingQueue<>();
        private Writer out;
        final Set<String> pendingPings = ConcurrentHashMap.newKeySet();
        volatile long lastRead = System.currentTimeMillis();
        volatile boolean authenticated;
        volatile boolean closed;
        boolean anonymous;
        boolean available;
        boolean offlineFlushed;
        String streamTo;
        String headerFrom;
        String fullJid;
        String bareJid;
        Store.Account account;
        private boolean headerAnswered;
        private SaslServer sasl;
        private boolean saslAwaitingAck;
        /** Signed in by SASL: the restarted stream's header answers with the SSO result. */
        private boolean ssoAfterSasl;

        Session(Socket socket) {
            this.socket = socket;
        }

        void send(Xml.El stanza) {
            send(stanza.toString());
        }

        void send(String text) {
            if (!closed) {
                outbox.add(text);
            }
        }

        void close() {
            if (closed) {
                return;
            }
            closed = true;
            outbox.add("");
            // The reader stops here; the writer sends what was queued, then closes the socket.
            try {
                socket.shutdownInput();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                socket.setTcpNoDelay(true);
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                Thread writer = new Thread(this::writeLoop, "standin-xmpp-writer");
                writer.setDaemon(true);
                writer.start();
                Xml.StreamReader in = new Xml.StreamReader(
                        new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)), true);
                Xml.Event event;
                while ((event = in.next()) != null) {
                    lastRead = System.currentTimeMillis();
                    if (event.kind == Xml.Event.Kind.OPEN) {
                        open(event.element);
                    } else if (event.kind == Xml.Event.Kind.CLOSE) {
                        send("</stream:stream>");
                        break;
                    } else {
                        stanza(event.element);
                    }
                }
            } catch (IOException e) {
                if (!closed) {
                    log("session " + fullJid + " ended: " + e.getMessage());
                }
            } catch (RuntimeException e) {
                log("session " + fullJid + " failed: " + e);
                e.printStackTrace();
            } finally {
                ended();
            }
        }

        private void writeLoop() {
            try {
                while (true) {
                    String text = outbox.take();
                    if (text.isEmpty() && closed) {
                        out.flush();
                        break;
                    }
                    out.write(text);
                    if (outbox.isEmpty()) {
                        out.flush();
                    }
                }
            } catch (IOException | InterruptedException e) {
                close();
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void ended() {
            close();
            sessions.remove(this);
            synchronized (store) {
                if (bareJid != null) {
                    List<Session> list = online.get(bareJid);
                    if (list != null) {
                        list.remove(this);
                        if (list.isEmpty()) {
                            online.remove(bareJid);
                        }
                    }
                    if (account != null && available) {
                        available = false;
                        account.lastSeen = System.currentTimeMillis();
                        broadcastPresence(new Xml.El("presence").attr("type", "unavailable"));
                    }
                }
            }
        }

        /** A stream header: the first one carries the SSO data and is answered with the SSO result. */
        private void open(Xml.El header) {
            streamTo = header.attr("to") != null ? header.attr("to") : domain;
            String sid = newId("s");
            String lead = "<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" "
                    + "xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + Xml.esc(streamTo) + "\" id=\"" + sid
                    + "\" xml:lang=\"en\"";
            if (ssoAfterSasl) {
                // The stream restarted after the DIGEST-MD5 fallback: its answer carries the SSO
                // result of that sign-in, with the token for the next connect.
                ssoAfterSasl = false;
                send(lead + " version=\"1.0.SSO\" result=\"success\" token=\"" + Xml.esc(account.ssoToken)
                        + "\" time=\"" + Store.iso(System.currentTimeMillis()) + "\"><stream:features/>");
                return;
            }
            if (headerAnswered || authenticated) {
                // Features stay empty after sign-in, and no resource binding is offered. The
                // resource is taken from the first header's from attribute in bind. In RFC 6120,
                // the server offers the bind feature after SASL, and the client requests its
                // resource there.
                send(lead + " version=\"1.0\"><stream:features/>");
                return;
            }
            headerAnswered = true;
            headerFrom = header.attr("from");
            String token = header.attr("token");
            if (token == null || headerFrom == null) {
                send(lead + " version=\"1.0\">" + mechanisms());
                return;
            }
            String result;
            String newToken = null;
            String errorText = null;
            synchronized (store) {
                String user = node(headerFrom);
                Store.Account a = store.account(user);
                boolean appKeyOk = config.applicationKey == null || header.attr("appkey") == null
                        || config.applicationKey.equals(header.attr("appkey"));
                if (!appKeyOk) {
                    result = "error";
                    errorText = "unknown application";
                } else if (user.toLowerCase().startsWith("unreg+")) {
                    // The anonymous user the app signs up with: a session for sign-up requests only.
                    result = "success";
                    newToken = token;
                    anonymous = true;
                } else if (a != null && token.equals(a.ssoToken)) {
                    result = "success";
                    newToken = a.ssoToken;
                    account = a;
                } else {
                    result = "auth_required";
                    errorText = a != null && a.deviceId != null && !a.deviceId.equals(resourceOf(headerFrom))
                            ? "account is signed in on another device" : "token expired";
                }
                if ("success".equals(result)) {
                    bind(user);
                }
            }
            StringBuilder sb = new StringBuilder(lead).append(" version=\"1.0.SSO\" result=\"").append(result).append('"');
            if (newToken != null) {
                sb.append(" token=\"").append(Xml.esc(newToken)).append('"');
                sb.append(" time=\"").append(Store.iso(System.currentTimeMillis())).append('"');
            }
            if (errorText != null) {
                sb.append(" errormsg=\"").append(Xml.esc(errorText)).append('"');
            }
            sb.append('>');
            sb.append("success".equals(result) ? "<stream:features/>" : mechanisms());
            send(sb.toString());
        }

        private String mechanisms() {
            return "<stream:features><mechanisms xmlns=\"" + NS_SASL + "\"><mechanism>DIGEST-MD5</mechanism>"
                    + "</mechanisms></stream:features>";
        }

        /** Marks the session signed in as user@domain/resource (the resource from the first header). */
        private void bind(String user) {
            String resource = resourceOf(headerFrom);
            if (resource == null || resource.isEmpty()) {
                resource = newId("r");
            }
            bareJid = Store.bare(user + "@" + domain);
            fullJid = (account != null ? account.jid : user + "@" + domain) + "/" + resource;
            for (Session other : sessionsOf(bareJid)) {
                if (fullJid.equals(other.fullJid)) {
                    other.send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>");
                    other.close();
                }
            }
            online.computeIfAbsent(bareJid, k -> new ArrayList<>()).add(this);
            authenticated = true;
            log("signed in " + fullJid + (anonymous ? " (anonymous)" : ""));
        }

        private void stanza(Xml.El el) {
            if (NS_SASL.equals(el.ns())) {
                sasl(el);
                return;
            }
            if (!authenticated) {
                send("<stream:error><not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>");
                close();
                return;
            }
            synchronized (store) {
                if (account != null && account.deactivated) {
                    close();
                    return;
                }
                switch (el.name) {
                    case "iq":
                        iq(el);
                        break;
                    case "message":
                        message(el);
                        break;
                    case "presence":
                        presence(el);
                        break;
                    default:
                        log("ignored " + el.name);
                }
            }
        }

        // ---- SASL DIGEST-MD5 ----

        private void sasl(Xml.El el) {
            try {
                if ("auth".equals(el.name)) {
                    Map<String, String> props = new HashMap<>();
                    props.put(Sasl.QOP, "auth");
                    sasl = Sasl.createSaslServer("DIGEST-MD5", "xmpp", streamTo, props, this::saslCallbacks);
                    byte[] challenge = sasl.evaluateResponse(decode(el.text()));
                    send(new Xml.El("challenge", NS_SASL).text(Base64.getEncoder().encodeToString(challenge)));
                } else if ("response".equals(el.name) && sasl != null) {
                    if (saslAwaitingAck) {
                        saslSucceeded();
                        return;
                    }
                    byte[] challenge = sasl.evaluateResponse(decode(el.text()));
                    if (sasl.isComplete()) {
                        if (challenge != null && challenge.length > 0) {
                            saslAwaitingAck = true;
                            send(new Xml.El("challenge", NS_SASL).text(Base64.getEncoder().encodeToString(challenge)));
                        } else {
                            saslSucceeded();
                        }
                    } else {
                        send(new Xml.El("challenge", NS_SASL).text(Base64.getEncoder().encodeToString(challenge)));
                    }
                }
            } catch (SaslException | RuntimeException e) {
                log("SASL failed: " + e.getMessage());
                sasl = null;
                send(new Xml.El("failure", NS_SASL).add(new Xml.El("not-authorized")));
            }
        }

        private void saslSucceeded() {
            String user = sasl.getAuthorizationID();
            synchronized (store) {
                account = store.account(user);
                if (account == null) {
                    send(new Xml.El("failure", NS_SASL).add(new Xml.El("not-authorized")));
                    return;
                }
                bind(account.username);
            }
            sasl = null;
            ssoAfterSasl = true;
            send(new Xml.El("success", NS_SASL));
        }

        private void saslCallbacks(Callback[] callbacks) throws UnsupportedCallbackException {
            String name = null;
            for (Callback cb : callbacks) {
                if (cb instanceof NameCallback) {
                    name = ((NameCallback) cb).getDefaultName();
                    ((NameCallback) cb).setName(name);
                } else if (cb instanceof RealmCallback) {
                    ((RealmCallback) cb).setText(((RealmCallback) cb).getDefaultText());
                } else if (cb instanceof PasswordCallback) {
                    Store.Account a;
                    synchronized (store) {
                        a = store.account(name);
                    }
                    if (a == null || a.password == null) {
                        throw new IllegalStateException("unknown user " + name);
                    }
                    ((PasswordCallback) cb).setPassword(a.password.toCharArray());
                } else if (cb instanceof AuthorizeCallback) {
                    AuthorizeCallback ac = (AuthorizeCallback) cb;
                    ac.setAuthorized(ac.getAuthorizationID() == null
                            || ac.getAuthorizationID().equalsIgnoreCase(ac.getAuthenticationID()));
                    if (ac.isAuthorized()) {
                        ac.setAuthorizedID(ac.getAuthenticationID());
                    }
                } else {
                    throw new UnsupportedCallbackException(cb);
                }
            }
        }

        private byte[] decode(String text) {
            String t = text == null ? "" : text.trim();
            return t.isEmpty() || "=".equals(t) ? new byte[0] : Base64.getMimeDecoder().decode(t);
        }

        // ---- IQ ----

        private void iq(Xml.El iq) {
            String type = iq.attr("type");
            String id = iq.attr("id");
            // Results and errors are only checked against the pending server pings and are never
            // passed on. A get or set addressed to another user's JID is also answered here by
            // namespace rather than delivered to that user. In RFC 6120, a server delivers an iq
            // addressed to a connected full JID.
            if ("result".equals(type) || "error".equals(type)) {
                pendingPings.remove(id);
                return;
            }
            Xml.El child = iq.first();
            if (child == null) {
                send(error(this, iq, "modify", "bad-request", 400, null));
                return;
            }
            String ns = child.ns();
            String name = child.local();
            if ("ping".equals(name) && "urn:xmpp:ping".equals(ns)) {
                send(result(this, iq));
                return;
            }
            if ("elvavo-request".equals(name) && NS_MGMT.equals(ns)) {
                management.request(this, iq, child);
                return;
            }
            if (anonymous) {
                send(error(this, iq, "auth", "not-authorized", 403, "sign up first"));
                return;
            }
            if ("query".equals(name) && "urn:elvavo:rpc".equals(ns)) {
                management.rpc(this, iq, child);
            } else if ("query".equals(name) && "jabber:iq:roster".equals(ns)) {
                roster(iq, child);
            } else if ("urn:xmpp:blocking".equals(ns)) {
                blocking(iq, child);
            } else if ("offline".equals(name) && "http://jabber.org/protocol/offline".equals(ns)) {
                flushOffline();
                send(result(this, iq));
            } else if ("query".equals(name) && "jabber:iq:last".equals(ns)) {
                lastActivity(iq);
            } else if ("allocate".equals(name) && "urn:elvavo:filesharing".equals(ns)) {
                allocate(iq, child);
            } else if ("urn:elvavo:group".equals(ns)) {
                groups.handle(this, iq, child);
            } else if (channels.handles(ns)) {
                channels.handle(this, iq, child);
            } else {
                send(error(this, iq, "cancel", "feature-not-implemented", 501, null));
            }
        }

        private void roster(Xml.El iq, Xml.El query) {
            // Only subscription="remove" items are acted on. An item that adds or renames a
            // contact changes nothing and still gets a result, unlike an RFC 6121 roster set,
            // which stores the item. The removal sends the contact no unsubscribe or unsubscribed
            // presence and no roster push, while RFC 6121 has the server send both presences.
            if ("set".equals(iq.attr("type"))) {
                // Removing a contact: <item jid=".." subscription="remove"/>.
                for (Xml.El item : query.all("item")) {
                    Store.Account contact = store.account(item.attr("jid"));
                    if (contact != null && "remove".equals(item.attr("subscription"))) {
                        account.subscriptions.remove(contact.jid);
                        String back = contact.subscriptions.get(account.jid);
                        if ("both".equals(back)) {
                            contact.subscriptions.put(account.jid, "to");
                        } else if ("from".equals(back)) {
                            contact.subscriptions.remove(account.jid);
                        }
                        rosterPush(account, List.of(store.rosterItem(account, contact, "remove")));
                    }
                }
                send(result(this, iq));
                return;
            }
            String version = store.rosterVersion(account);
            Xml.El answer = new Xml.El("query", "jabber:iq:roster").attr("ver", version)
                    .attr("source", query.attr("source") == null ? "native" : query.attr("source"));
            if (!version.equals(query.attr("ver"))) {
                // The own item carries the own status in its name.
                answer.add(new Xml.El("item").attr("jid", account.jid).attr("name", account.status));
                for (Xml.El item : store.rosterItems(account)) {
                    answer.add(item);
                }
            }
            send(result(this, iq).add(answer));
        }

        private void blocking(Xml.El iq, Xml.El child) {
            String name = child.local();
            if ("blocklist".equals(name)) {
                Xml.El list = new Xml.El("blocklist", "urn:xmpp:blocking");
                for (String jid : account.blocked) {
                    list.addNew("item").attr("jid", jid);
                }
                send(result(this, iq).add(list));
                return;
            }
            List<Xml.El> items = child.all("item");
            if ("unblock".equals(name) && items.isEmpty()) {
                account.blocked.clear();
            }
            for (Xml.El item : items) {
                String jid = Store.bare(item.attr("jid"));
                if ("block".equals(name)) {
                    account.blocked.add(jid);
                    // A blocked contact no longer sees this user online.
                    Store.Account other = store.account(jid);
                    if (other != null && available) {
                        deliver(other.jid, new Xml.El("presence").attr("type", "unavailable").attr("from", fullJid)
                                .attr("to", other.jid));
                    }
                } else if ("unblock".equals(name)) {
                    account.blocked.remove(jid);
                }
            }
            send(result(this, iq));
            // Every session of the user, the requesting one too, learns the change as a push (XEP-0191).
            for (Session s : sessionsOf(bareJid)) {
                s.send(new Xml.El("iq").attr("type", "set").attr("id", newId("block")).attr("to", s.fullJid)
                        .add(child.copy()));
            }
        }

        private void lastActivity(Xml.El iq) {
            Store.Account target = store.account(iq.attr("to"));
            if (target == null) {
                send(error(this, iq, "cancel", "item-not-found", 404, null));
                return;
            }
            if (target.pref("com.elvavo.privacy.lastseen.hidden") || target.blocked.contains(account.jid)) {
                send(error(this, iq, "auth", "forbidden", 403, null));
                return;
            }
            long seconds;
            if (sessionsOf(target.jid).stream().anyMatch(s -> s.available)) {
                seconds = 0;
            } else if (target.lastSeen < 0) {
                seconds = -1;
            } else {
                seconds = Math.max(1, (System.currentTimeMillis() - target.lastSeen) / 1000);
            }
            send(result(this, iq).add(new Xml.El("query", "jabber:iq:last").attr("seconds", seconds)));
        }

        /** The file-sharing allocation: the HTTP file server's URL and an upload token for this user. */
        private void allocate(Xml.El iq, Xml.El child) {
            String token = Store.token(24);
            store.uploadTokens.put(token, bareJid);
            Xml.El answer = new Xml.El("allocate", "urn:elvavo:filesharing").attr("type", "mfs");
            answer.addText("url", "http://" + config.publicHost + ":" + config.httpPort + "/");
            answer.addText("token", token);
            send(result(this, iq).add(answer));
        }

        void flushOffline() {
            Deque<Xml.El> queue = store.offline.remove(bareJid);
            if (queue != null) {
                for (Xml.El m : queue) {
                    m.attr("to", fullJid);
                    send(m);
                }
            }
            offlineFlushed = true;
        }

        // ---- presence ----

        private void presence(Xml.El p) {
            String type = p.attr("type");
            String to = p.attr("to");
            if (anonymous) {
                send(p.copy().attr("from", fullJid).attr("to", fullJid));
                return;
            }
            if (to == null || Store.bare(to).equals(domain) || Store.bare(to).equals(bareJid)) {
                if (type == null || "available".equals(type)) {
                    boolean first = !available;
                    available = true;
                    String status = p.childText("status");
                    if (status != null) {
                        account.status = status;
                    }
                    if (p.attr("id") != null) {
                        send(new Xml.El("presence").attr("id", p.attr("id")).attr("from", fullJid).attr("to", fullJid));
                    }
                    Xml.El feature = p.child("f", "urn:elvavo:feature");
                    if (feature != null && feature.child("allocations", NS_MGMT) != null) {
                        send(new Xml.El("iq").attr("type", "set").attr("id", newId("alloc")).attr("from", MANAGEMENT_JID)
                                .attr("to", fullJid).add(new Xml.El("allocations", NS_MGMT)
                                        .text(Json.write(Json.obj("allocations", management.allocations())))));
                    }
                    Xml.El broadcast = new Xml.El("presence");
                    if (account.status != null) {
                        broadcast.addText("status", account.status);
                    }
                    broadcastPresence(broadcast);
                    if (first) {
                        sendContactsPresence();
                        List<Xml.El> requests = pendingSubscribes.remove(bareJid);
                        if (requests != null) {
                            for (Xml.El r : requests) {
                                send(r);
                            }
                        }
                        if (!offlineFlushed) {
                            flushOffline();
                        }
                    }
                } else if ("unavailable".equals(type)) {
                    available = false;
                    account.lastSeen = System.currentTimeMillis();
                    if (p.attr("id") != null) {
                        send(new Xml.El("presence").attr("id", p.attr("id")).attr("type", "unavailable")
                                .attr("from", fullJid).attr("to", fullJid));
                    }
                    broadcastPresence(new Xml.El("presence").attr("type", "unavailable"));
                }
                return;
            }
            Store.Account contact = store.account(to);
            if (type != null && type.endsWith("subscribe") || "subscribed".equals(type) || "unsubscribed".equals(type)) {
                subscription(p, type, contact);
                return;
            }
            // A directed presence is held back only when the contact blocked this user, not when
            // this user blocked the contact. In XEP-0191, the server also stops outbound stanzas
            // to a blocked contact.
            if (contact != null && !contact.blocked.contains(account.jid)) {
                deliver(contact.jid, p.copy().attr("from", fullJid));
            }
        }

        /** Sends this session's presence to the users who see this account (and are not blocked). */
        void broadcastPresence(Xml.El presence) {
            for (Store.Account watcher : store.watchers(account)) {
                if (account.blocked.contains(watcher.jid)) {
                    continue;
                }
                for (Session s : sessionsOf(watcher.jid)) {
                    s.send(presence.copy().attr("from", fullJid).attr("to", s.fullJid));
                }
            }
        }

        /** Sends this session the presence of each contact it sees that is online. */
        private void sendContactsPresence() {
            for (Store.Account contact : store.accounts.values()) {
                if (contact.deactivated || !store.sees(account, contact) || contact.blocked.contains(account.jid)) {
                    continue;
                }
                for (Session s : sessionsOf(contact.jid)) {
                    if (s.available) {
                        Xml.El p = new Xml.El("presence").attr("from", s.fullJid).attr("to", fullJid);
                        if (contact.status != null) {
                            p.addText("status", contact.status);
                        }
                        send(p);
                    }
                }
            }
        }

        /** Friend requests and answers (RFC 6121 subscription states, kept on both accounts). */
        private void subscription(Xml.El p, String type, Store.Account contact) {
            String id = p.attr("id");
            if (contact == null) {
                Xml.El err = new Xml.El("presence").attr("type", "error").attr("id", id).attr("from", p.attr("to"))
                        .attr("to", fullJid);
                err.addNew("error").attr("type", "cancel").add(new Xml.El("item-not-found", NS_STANZAS));
                send(err);
                return;
            }
            Xml.El forward = new Xml.El("presence").attr("type", type).attr("id", id).attr("from", account.jid)
                    .attr("to", contact.jid);
            switch (type) {
                case "subscribe":
                    if (contact.blocked.contains(account.jid)) {
                        ack(id, contact, "unsubscribed");
                        return;
                    }
                    if (isOnline(contact.jid)) {
                        deliver(contact.jid, forward);
                    } else {
                        pendingSubscribes.computeIfAbsent(contact.jid, k -> new ArrayList<>()).add(forward);
                    }
                    // This answers the sender at once with a subscribed presence from the contact,
                    // before the contact has approved anything, and only when the request carries
                    // an id. In RFC 6121, subscribed reaches the requester only after the contact
                    // approves. The real subscription states change only in the subscribed case
                    // below.
                    ack(id, contact, "subscribed");
                    return;
                case "subscribed":
                    // This user lets the contact see it: contact to, this user from.
                    setSub(contact, account, true, true);
                    setSub(account, contact, false, true);
                    break;
                case "unsubscribe":
                    setSub(account, contact, true, false);
                    setSub(contact, account, false, false);
                    ack(id, contact, "unsubscribed");
                    break;
                case "unsubscribed":
                    setSub(contact, account, true, false);
                    setSub(account, contact, false, false);
                    break;
                default:
                    return;
            }
            deliver(contact.jid, forward);
            rosterPush(account, List.of(store.rosterItem(account, contact, account.subscriptions.getOrDefault(contact.jid, "none"))));
            rosterPush(contact, List.of(store.rosterItem(contact, account, contact.subscriptions.getOrDefault(account.jid, "none"))));
            if ("subscribed".equals(type) && available) {
                for (Session s : sessionsOf(contact.jid)) {
                    s.send(new Xml.El("presence").attr("from", fullJid).attr("to", s.fullJid));
                }
            }
        }

        private void ack(String id, Store.Account contact, String type) {
            if (id != null) {
                send(new Xml.El("presence").attr("type", type).attr("id", id).attr("from", contact.jid).attr("to", fullJid));
            }
        }

        /** Sets or clears the "to" (toSide) or "from" part of owner's subscription to other. */
        private void setSub(Store.Account owner, Store.Account other, boolean toSide, boolean on) {
            String s = owner.subscriptions.getOrDefault(other.jid, "none");
            boolean to = "to".equals(s) || "both".equals(s);
            boolean from = "from".equals(s) || "both".equals(s);
            if (toSide) {
                to = on;
            } else {
                from = on;
            }
            String value = to ? (from ? "both" : "to") : (from ? "from" : "none");
            if ("none".equals(value)) {
                owner.subscriptions.remove(other.jid);
            } else {
                owner.subscriptions.put(other.jid, value);
            }
        }

        // ---- messages ----

        private void message(Xml.El m) {
            String to = m.attr("to");
            if (to == null || anonymous) {
                return;
            }
            String toBare = Store.bare(to);
            if (toBare.equals("multicast." + domain)) {
                groups.relay(this, m);
                return;
            }
            if (toBare.equals(domain) || toBare.equals(channels.domain()) || !toBare.contains("@")) {
                return;
            }
            if (toBare.endsWith("@sms." + domain)) {
                management.sms(this, m, toBare);
                return;
            }
            Store.Account target = store.account(toBare);
            if (target == null) {
                send(messageError(m, "cancel", "item-not-found", null));
                return;
            }
            // Only the target's block list is checked. The sender's own block list is not, so a
            // user can still message someone they blocked. In XEP-0191, the server does not
            // deliver such a stanza and answers with not-acceptable and a blocked element.
            if (target.blocked.contains(account.jid)) {
                send(messageError(m, "cancel", "service-unavailable", null));
                return;
            }
            boolean hasBody = m.child("body") != null;
            if (hasBody && target.pref("com.elvavo.privacy.block.unknown.im") && !store.sees(target, account)) {
                send(messageError(m, "auth", "forbidden", "the user only takes messages from contacts"));
                return;
            }
            Xml.El copy = m.copy().attr("from", fullJid).attr("to", toBare);
            deliver(target.jid, copy);
            serverReceipt(m);
            if (hasBody) {
                record(account.jid, target.jid, m);
            }
        }

        /** The server receipt the client asks for with &lt;request xmlns="urn:elvavo:receipts:server"/&gt;. */
        void serverReceipt(Xml.El m) {
            if (m.child("request", "urn:elvavo:receipts:server") != null && m.attr("id") != null) {
                send(new Xml.El("message").attr("type", "normal").attr("id", newId("sr")).attr("from", domain)
                        .attr("to", fullJid).add(new Xml.El("received", "urn:elvavo:receipts:server").attr("id", m.attr("id"))));
            }
        }

        Xml.El messageError(Xml.El m, String type, String condition, String text) {
            Xml.El err = new Xml.El("message").attr("type", "error").attr("id", m.attr("id")).attr("from", m.attr("to"))
                    .attr("to", fullJid);
            Xml.El e = err.addNew("error").attr("type", type).add(new Xml.El(condition, NS_STANZAS));
            if (text != null) {
                e.add(new Xml.El("text", NS_STANZAS).text(text));
            }
            return err;
        }
    }

    /** Keeps a message in the history of both ends (the centralized-history API reads it). */
    void record(String fromJid, String room, Xml.El m) {
        Map<String, Object> entry = Json.obj("identifier", m.attr("id"), "sender", fromJid, "recipient", room,
                "room", room, "timestamp", System.currentTimeMillis(), "body", m.childText("body"),
                "type", m.attr("type"));
        store.addHistory(fromJid, entry);
        if (!room.equals(fromJid)) {
            Map<String, Object> mirror = new LinkedHashMap<>(entry);
            mirror.put("room", fromJid);
            store.addHistory(room, mirror);
        }
    }

    static String node(String jid) {
        String bare = Store.bare(jid);
        int at = bare.indexOf('@');
        return at < 0 ? bare : bare.substring(0, at);
    }

    static String resourceOf(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? null : jid.substring(slash + 1);
    }
}
