// Stand-in server (not the app's real servers): one small program for the servers the app talks to.
// XMPP with the app's own IQs (sign-up, login, profiles, roster, messages, groups, channels, store,
// rates), the HTTP file server, the GIF feed and history APIs, the HTTPS sign-up and IVS
// verification APIs and the web APIs that the app names by host (WebApis, through its proxy port). It listens
// on 127.0.0.1 and keeps what it is sent. Start it with main() or new StandInServer(config).start().
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {

    /** Where the server listens and what it hands out. A port of 0 takes a free one; -1 turns the part off. */
    public static final class Config {
        /** The address the server binds to. */
        public String host = "127.0.0.1";
        /** The host the app is given in allocations and URLs (10.0.2.2 for an emulator). */
        public String publicHost = "127.0.0.1";
        public int xmppPort = 5222;
        public int httpPort = 8080;
        public int httpsPort = 9443;
        /** The proxy through which the web API hosts (WebApis.HOSTS) are reached; needs HTTPS. */
        public int proxyPort = 3128;
        /** The XMPP domain, the app's carrier (meta-data com.elvavo.sdk.carrier). */
        public String domain = "standin.local";
        /** The pubsub service of channels (com.elvavo.sdk.channel.domain); default channel.&lt;domain&gt;. */
        public String channelDomain;
        /** Data directory for files and the TLS certificate; default a new temporary directory. */
        public File dataDir;
        /** Where the TLS certificate and its trust store are kept; default the data directory. */
        public File tlsDir;
        /** When set, only this application key (com.elvavo.sdk.application.key) is accepted. */
        public String applicationKey;
        /** The application secret (com.elvavo.sdk.application.secret): key of the HTTPS sign-up's sealed body. */
        public String applicationSecret;
        public String packageName = "com.welvetra.wispiapp";
        /** Base64 X.509 RSA public key that signs store receipts; without it paid items are never claimed. */
        public String playPublicKey;
        /** Country of the call servers (SBC allocations' com.elvavo.resource.country): the rates' origin. */
        public String callServerCountry = "HK";
        /** Catalogue file (JSON): categories, items, resources, chargingRates, exchangeRates, gifs. */
        public File catalog;
        public int pingSeconds = 100;
        public double smsPrice = 0.1;
        /** Settings handed to every device as provisioning attributes (e.g. com.elvavo.user.preferences.cs.enabled, centralized storage). */
        public final Map<String, String> provisioning = new LinkedHashMap<>();
    }

    private final Config config;
    private final Store store;
    private XmppServer xmpp;
    private HttpApi http;

    public StandInServer(Config config) throws IOException {
        this.config = config;
        if (config.dataDir == null) {
            config.dataDir = Files.createTempDirectory("standin-server").toFile();
        }
        config.dataDir.mkdirs();
        this.store = Store.open(config.domain, config.dataDir);
    }

    public synchronized StandInServer start() throws Exception {
        xmpp = new XmppServer(config, store, this);
        http = new HttpApi(config, store, xmpp);
        if (config.httpPort >= 0) {
            config.httpPort = http.startHttp();
        }
        if (config.httpsPort >= 0) {
            config.httpsPort = http.startHttps();
            if (config.proxyPort >= 0) {
                config.proxyPort = http.web.startProxy();
            }
        }
        config.xmppPort = xmpp.start();
        // The rate tables the server holds until a catalogue gives others (data/standin/server/rates.json).
        try (java.io.InputStream rates = StandInServer.class.getResourceAsStream("rates.json")) {
            loadCatalog(new String(rates.readAllBytes(), StandardCharsets.UTF_8), config.dataDir);
        }
        if (config.catalog != null) {
            loadCatalog(new String(Files.readAllBytes(config.catalog.toPath()), StandardCharsets.UTF_8),
                    config.catalog.getParentFile());
        }
        return this;
    }

    public synchronized void stop() {
        if (xmpp != null) {
            xmpp.stop();
        }
        if (http != null) {
            http.stop();
            try {
                http.web.stop();
            } catch (IOException ignored) {
                // already closed
            }
        }
        store.save();
    }

    public int xmppPort() {
        return config.xmppPort;
    }

    public int httpPort() {
        return config.httpPort;
    }

    public int httpsPort() {
        return config.httpsPort;
    }

    /** The HTTP proxy (CONNECT) through which a device reaches the web API hosts this server answers. */
    public int proxyPort() {
        return config.proxyPort;
    }

    /** The host names of the web APIs answered here (through proxyPort). */
    public static java.util.List<String> webHosts() {
        return WebApis.HOSTS;
    }

    public String domain() {
        return config.domain;
    }

    /** The trust store (PKCS12, password "standin") with the HTTPS certificate, for the app's JVM. */
    public File trustStore() {
        return http.trustStore();
    }

    /**
     * The manifest meta-data that points the app here (com.elvavo.sdk.*, copied into the app's
     * settings at start). After sign-up and login the allocations the server hands out take over.
     */
    public Map<String, String> metaData() {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("com.elvavo.sdk.signup.server", config.publicHost);
        s.put("com.elvavo.sdk.signup.server.port", String.valueOf(config.xmppPort));
        s.put("com.elvavo.sdk.signup.server.bk", config.publicHost);
        s.put("com.elvavo.sdk.signup.server.port.bk", String.valueOf(config.xmppPort));
        s.put("com.elvavo.sdk.signup.server.tls.enabled", "false");
        s.put("com.elvavo.sdk.carrier", config.domain);
        s.put("com.elvavo.sdk.channel.domain", xmpp.channels.domain());
        s.put("com.elvavo.sdk.https.signup.server", config.publicHost);
        s.put("com.elvavo.sdk.https.signup.server.port", String.valueOf(config.httpsPort));
        s.put("com.elvavo.sdk.https.signup.server.bk", config.publicHost);
        s.put("com.elvavo.sdk.https.signup.server.port.bk", String.valueOf(config.httpsPort));
        s.put("com.elvavo.sdk.xmpp.slim.enabled", "false");
        return s;
    }

    /**
     * The GIF feed domain (preference com.elvavo.setting.debug.zalnomex.domain); the app also
     * takes it from the ZALNOMEX allocation handed out at login.
     */
    public String gifFeedDomain() {
        return "http://" + config.publicHost + ":" + config.httpPort;
    }

    // ---- for tests and operators ----

    /** The last validation code "sent by SMS" to a number (E.164, with +), or null. */
    public String validationCode(String e164) {
        synchronized (store) {
            String found = null;
            for (Store.Validation v : store.validations.values()) {
                if (v.phone.equals(Store.normalizePhone(e164)) && !v.used
                        && (found == null || v.created >= store.validations.get(found).created)) {
                    found = v.id;
                }
            }
            return found == null ? null : store.validations.get(found).code;
        }
    }

    /**
     * Creates a verified account as a sign-up would and returns {username, password, ssoToken,
     * deviceSecret}; for tests that start from a signed-up state.
     */
    public String[] createAccount(String e164, String displayName, String deviceId) {
        return createAccount(e164, displayName, deviceId, null);
    }

    /**
     * As above, with the country picked at sign-up, which a sign-up stores (numbers of the user's
     * address book saved without a country code are read in it).
     */
    public String[] createAccount(String e164, String displayName, String deviceId, String country) {
        synchronized (store) {
            Store.Account a = store.accountByPhone(e164);
            if (a == null) {
                a = store.createAccount(e164);
            }
            a.verified = true;
            a.deviceId = deviceId;
            a.password = Store.token(16);
            a.ssoToken = Store.token(32);
            a.deviceSecret = Store.token(24);
            if (country != null) {
                a.country = country;
            }
            if (displayName != null) {
                a.profile.put("com.elvavo.user.profile.name", displayName);
            }
            return new String[] {a.username, a.password, a.ssoToken, a.deviceSecret};
        }
    }

    /** Sets a provisioning attribute that devices get at their next sign-up or login. */
    public void provision(String name, String value) {
        config.provisioning.put(name, value);
    }

    /**
     * Keeps a call between two users in the history of both ends, as the call servers report the
     * calls they carry (the history API's calls); the call engine stand-in reaches no server.
     */
    public void addCall(String callerJid, String calleeJid, boolean video, int seconds) {
        synchronized (store) {
            Map<String, Object> call = Json.obj("identifier", "call-" + System.nanoTime(), "sender", callerJid,
                    "recipient", calleeJid, "room", calleeJid, "timestamp", System.currentTimeMillis(),
                    "call", Json.obj("video", video, "duration", seconds));
            store.addHistory(callerJid, call);
            Map<String, Object> mirror = new LinkedHashMap<>(call);
            mirror.put("room", callerJid);
            store.addHistory(calleeJid, mirror);
        }
    }

    /**
     * Bills a paid call the call servers carried from an account to a phone number, as they report
     * it when it ends: each started minute at the number's price in the OFFNET_CALL rate table (its
     * longest matching prefix); the user hears of the new balance, as setCredit tells it.
     */
    public void addPaidCall(String username, String number, int seconds) {
        synchronized (store) {
            setCredit(username, store.account(username).credit
                    - (seconds + 59) / 60 * xmpp.management.rate("OFFNET_CALL", number, 0));
        }
    }

    /** Has the IVS verification API (Verification) check the signature of an application's requests with its secret key. */
    public void addVerificationKeys(String applicationKey, String secretKey) {
        http.verification.addKeys(applicationKey, secretKey);
    }

    /**
     * The caller number of the call the IVS verification API placed to a number (E.164, with +)
     * whose verification is pending, or null: the number the device's incoming call shows.
     */
    public String verificationCaller(String e164) {
        return http.verification.callerOf(e164);
    }

    /** The PIN handed out to the account of a number (its user reads it off the QR code screen), or null. */
    public String pin(String e164) {
        synchronized (store) {
            Store.Account a = store.accountByPhone(e164);
            return a == null ? null : a.pin;
        }
    }

    /**
     * Sets an account's call/SMS credit (the store's credit items add to it when claimed); the user
     * hears of the new balance as a balance-info notification (kept offline until the next login).
     */
    public void setCredit(String username, double credit) {
        synchronized (store) {
            Store.Account a = store.account(username);
            if (a != null) {
                a.credit = credit;
                xmpp.notify(a.jid, "c.m.n.b.i", null, XmppServer.attrs("currentBalance", String.valueOf(credit),
                        "currencyCode", "840", "creditExpirationTimestamp", "0", "accountStatus", "0", "creditStatus", "0"));
            }
        }
    }

    /** The preferences the server keeps for an account (its client's settings copy). */
    public Map<String, String> preferences(String username) {
        synchronized (store) {
            return new LinkedHashMap<>(store.account(username).prefs);
        }
    }

    /** The push token an account's device registered (UpdatePushTokenRequest), or null. */
    public String pushToken(String username) {
        synchronized (store) {
            return store.account(username).pushToken;
        }
    }

    /** The SMS the server sent (validation codes and paid SMS), as "number: text". */
    public List<String> sentSms() {
        synchronized (store) {
            return new ArrayList<>(store.sentSms);
        }
    }

    /** A channel's subscribers with their roles (member, publisher), or null without the channel. */
    public Map<String, String> channelSubscribers(String node) {
        synchronized (store) {
            Store.Channel c = store.channels.get(node);
            return c == null ? null : new LinkedHashMap<>(c.subscribers);
        }
    }

    /** A channel's posts, oldest first, as "id lastAction viewers body" (viewers: [jid, ...]). */
    public List<String> channelPosts(String node) {
        synchronized (store) {
            List<String> posts = new ArrayList<>();
            Store.Channel c = store.channels.get(node);
            for (Store.Post p : c == null ? new ArrayList<Store.Post>() : c.posts) {
                posts.add(p.id + " " + p.lastAction + " " + p.viewers + " " + p.content.childText("body"));
            }
            return posts;
        }
    }

    /**
     * Sets catalogue data from the catalogue file's JSON form (files named relative to baseDir);
     * each part given replaces what the server had of it.
     */
    public void loadCatalog(String json, File baseDir) throws IOException {
        Map<String, Object> c = Json.parseObject(json);
        synchronized (store) {
            if (c.containsKey("chargingRates")) {
                store.chargingRates.clear();
            }
            if (c.containsKey("exchangeRates")) {
                store.exchangeRates.clear();
            }
            if (c.containsKey("gifs")) {
                store.gifs.clear();
            }
            for (Map<String, Object> cat : Json.maps(c, "categories")) {
                store.storeCategories.put(Json.str(cat, "identifier"), cat);
            }
            for (Map<String, Object> item : Json.maps(c, "items")) {
                store.storeItems.put(Json.str(item, "identifier"), item);
            }
            store.chargingRates.addAll(Json.maps(c, "chargingRates"));
            store.exchangeRates.addAll(Json.maps(c, "exchangeRates"));
            Map<String, Object> resources = Json.map(c, "resources");
            if (resources != null) {
                for (Map.Entry<String, Object> r : resources.entrySet()) {
                    File f = new File(baseDir, String.valueOf(r.getValue()));
                    addResource(r.getKey(), f.getName(), Files.readAllBytes(f.toPath()));
                }
            }
            for (Map<String, Object> gif : Json.maps(c, "gifs")) {
                Object file = gif.remove("file");
                if (file != null) {
                    File f = new File(baseDir, String.valueOf(file));
                    addGif(gif, Files.readAllBytes(f.toPath()));
                } else {
                    store.gifs.add(gif);
                }
            }
        }
    }

    /** An asset package (zip) served at /resources/&lt;type&gt;/&lt;id&gt; and as the store download of item id. */
    public void addResource(String typeSlashId, String fileName, byte[] data) throws IOException {
        synchronized (store) {
            Store.FileEntry f = store.saveFile(data, fileName, "application/zip", null);
            int slash = typeSlashId.indexOf('/');
            store.resources.put(typeSlashId.substring(0, slash).toLowerCase(java.util.Locale.ROOT)
                    + typeSlashId.substring(slash), f.id);
        }
    }

    /** A radio station of the social portal, its stream served at /radio/&lt;id&gt;; returns the id. */
    public String addStation(String title, String mime, byte[] stream) throws IOException {
        synchronized (store) {
            Store.FileEntry f = store.saveFile(stream, null, mime, null);
            String id = String.valueOf(store.stations.size() + 1);
            store.stations.put(id, Json.obj("title", title, "file", f.id));
            return id;
        }
    }

    /** A GIF for the feed API: its fields (gfyId, title, tags, userName ...) and the GIF file itself. */
    public void addGif(Map<String, Object> fields, byte[] gif) throws IOException {
        synchronized (store) {
            Store.FileEntry f = store.saveFile(gif, "image.gif", "image/gif", null);
            String url = "http://" + config.publicHost + ":" + config.httpPort + "/files/" + f.id;
            Map<String, Object> g = new LinkedHashMap<>(fields);
            g.putIfAbsent("gfyId", f.id);
            g.putIfAbsent("gfyName", f.id);
            g.put("gifUrl", url);
            g.putIfAbsent("posterUrl", url);
            // The app shares a GIF by its WebP address; the server makes no WebP copy and serves the file itself.
            g.putIfAbsent("webpUrl", url);
            g.putIfAbsent("views", 0L);
            g.putIfAbsent("createDate", String.valueOf(System.currentTimeMillis() / 1000));
            store.gifs.add(g);
        }
    }

    // ---- command line ----

    public static void main(String[] args) throws Exception {
        Config c = new Config();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--port": c.xmppPort = Integer.parseInt(v); break;
                case "--http-port": c.httpPort = Integer.parseInt(v); break;
                case "--https-port": c.httpsPort = Integer.parseInt(v); break;
                case "--proxy-port": c.proxyPort = Integer.parseInt(v); break;
                case "--host": c.host = v; break;
                case "--public-host": c.publicHost = v; break;
                case "--domain": c.domain = v; break;
                case "--channel-domain": c.channelDomain = v; break;
                case "--data": c.dataDir = new File(v); break;
                case "--app-key": c.applicationKey = v; break;
                case "--app-secret": c.applicationSecret = v; break;
                case "--package": c.packageName = v; break;
                case "--play-key": c.playPublicKey = v; break;
                case "--catalog": c.catalog = new File(v); break;
                case "--ping": c.pingSeconds = Integer.parseInt(v); break;
                default:
                    System.err.println("unknown option " + args[i]);
                    System.exit(2);
            }
        }
        StandInServer server = new StandInServer(c).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server: XMPP " + c.host + ":" + server.xmppPort() + ", HTTP " + server.httpPort()
                + ", HTTPS " + server.httpsPort() + ", domain " + c.domain + ", data " + c.dataDir);
        System.out.println("App meta-data:");
        for (Map.Entry<String, String> e : server.metaData().entrySet()) {
            System.out.println("  " + e.getKey() + " = " + e.getValue());
        }
        System.out.println("GIF feed domain (preference com.elvavo.setting.debug.zalnomex.domain): " + server.gifFeedDomain());
        if (c.httpsPort >= 0) {
            System.out.println("HTTPS trust store: " + server.trustStore() + " (PKCS12, password standin)");
            System.out.println("Web API proxy for " + webHosts() + ": " + c.host + ":" + server.proxyPort());
        }
        Thread.currentThread().join();
    }
}
