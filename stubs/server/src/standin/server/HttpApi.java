// Stand-in server (not the app's real servers): the HTTP side. The file server (multipart upload,
// download, profile media, ElvavoMe preference, asset packages, store downloads), the GIF feed
// API, the survey pages and their post, the history API, the social portal page and its radio streams and the web
// pages the app opens (pages/: FAQ, terms, privacy policy, buy credit, company) on plain HTTP; the
// sign-up and number-validation API on HTTPS with a certificate made at start (same handlers
// otherwise); requests to the web API hosts (WebApis, reached through its proxy) go to WebApis.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class HttpApi {

    static final String TRUST_PASSWORD = "standin";

    /** The web pages the app's settings (conf_*_url) address, by name: title and text. */
    private static final Map<String, String[]> PAGES = Map.of(
            "faq", new String[] {"Frequently asked questions", "How do I find friends? Search by phone number or PIN,"
                    + " scan a QR code or look nearby. Are calls between Wispi users free? Yes."},
            "terms", new String[] {"Terms of Service", "By using Wispi you agree to use it lawfully and to respect"
                    + " other users."},
            "privacy", new String[] {"Privacy Policy", "Wispi keeps your account, profile and messages to run the"
                    + " service and does not sell them."},
            "buy-credit", new String[] {"Buy credit", "Credit pays for calls and SMS to phone numbers. Buy it in"
                    + " the app's store."},
            "company", new String[] {"Wispi", "Free chats and calls. Get the app and sign up with your phone"
                    + " number."});

    private final StandInServer.Config config;
    private final Store store;
    private final XmppServer xmpp;
    final WebApis web;
    final Verification verification;
    private HttpServer http;
    private HttpsServer https;

    HttpApi(StandInServer.Config config, Store store, XmppServer xmpp) throws IOException {
        this.config = config;
        this.store = store;
        this.xmpp = xmpp;
        this.web = new WebApis(config);
        this.verification = new Verification(config);
    }

    int startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(config.host), config.httpPort), 0);
        http.createContext("/", ex -> serve(ex, false));
        http.setExecutor(Executors.newCachedThreadPool(daemon("standin-http")));
        http.start();
        return http.getAddress().getPort();
    }

    int startHttps() throws Exception {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(config.host), config.httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        https.createContext("/", ex -> serve(ex, true));
        https.setExecutor(Executors.newCachedThreadPool(daemon("standin-https")));
        https.start();
        return https.getAddress().getPort();
    }

    void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    /** The trust store holding this server's certificate (PKCS12, password "standin"). */
    File trustStore() {
        return new File(config.tlsDir != null ? config.tlsDir : config.dataDir, "standin-trust.p12");
    }

    /**
     * A self-signed certificate for the public host and the web API hosts (made once per TLS
     * directory with keytool).
     */
    private SSLContext tlsContext() throws Exception {
        File dir = config.tlsDir != null ? config.tlsDir : config.dataDir;
        dir.mkdirs();
        File keys = new File(dir, "standin-tls.p12");
        File cert = new File(dir, "standin.crt");
        if (!keys.exists()) {
            String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
            String san = "SAN=dns:localhost,ip:127.0.0.1"
                    + (config.publicHost.matches("[0-9.]+") ? ",ip:" + config.publicHost : ",dns:" + config.publicHost)
                    + ",dns:" + String.join(",dns:", WebApis.HOSTS);
            run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + config.publicHost, "-ext", san, "-keystore", keys.getPath(), "-storetype", "PKCS12",
                    "-storepass", TRUST_PASSWORD, "-keypass", TRUST_PASSWORD);
            run(keytool, "-exportcert", "-alias", "standin", "-rfc", "-keystore", keys.getPath(), "-storepass",
                    TRUST_PASSWORD, "-file", cert.getPath());
            run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore",
                    trustStore().getPath(), "-storetype", "PKCS12", "-storepass", TRUST_PASSWORD);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, TRUST_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, TRUST_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, new SecureRandom());
        return context;
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex, boolean secure) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String[] parts = path.replaceAll("^/+", "").split("/");
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            if (WebApis.HOSTS.contains(host)) {
                web.serve(ex, host);
                return;
            } else if ("web".equals(parts[0])) {
                web.media(ex, parts);
                return;
            }
            // The body is read before taking the store's lock, so a slow upload holds nobody up.
            byte[] data = body(ex);
            if (secure && path.startsWith("/v1.0/verification-")) {
                verification.serve(ex, path, data);
                return;
            }
            if ("radio".equals(parts[0]) && parts.length >= 2) {
                radio(ex, parts[1]);
                return;
            }
            synchronized (store) {
                if (secure && path.startsWith("/v1.0/ElvavoUserManagement/validation")) {
                    validation(ex, data);
                } else if (secure && path.startsWith("/v1.1/ElvavoUserManagement/signup")) {
                    signup(ex, data);
                } else if ("v1".equals(parts[0]) && parts.length > 1 && ("feeds".equals(parts[1]) || "items".equals(parts[1]))) {
                    gifs(ex, parts);
                } else if ("survey".equals(parts[0]) && "POST".equals(method)) {
                    Map<String, Object> survey = Json.parseObject(new String(data, StandardCharsets.UTF_8));
                    survey.put("kind", parts.length > 1 ? parts[1] : "");
                    store.surveys.add(survey);
                    reply(ex, 200, "application/json", "{}");
                } else if ("survey".equals(parts[0]) && parts.length == 2) {
                    // The survey page the app opens at a provisioned survey address: a rating, posted back
                    // here with the page's query (the user's and the call's details) and stored as above.
                    String about = parts[1].startsWith("call") ? "call" : "chat";
                    StringBuilder page = new StringBuilder("<html><head><title>How was your " + about + "?</title></head><body><h1>How was your "
                            + about + "?</h1>");
                    for (int rating = 1; rating <= 5; rating++) {
                        page.append("<button onclick=\"fetch(location.pathname,{method:'POST',body:JSON.stringify({rating:")
                                .append(rating).append(",query:location.search})})\">").append(rating).append("</button>");
                    }
                    reply(ex, 200, "text/html; charset=utf-8", page + "</body></html>");
                } else if ("social".equals(parts[0])) {
                    social(ex);
                } else if ("history".equals(parts[0])) {
                    history(ex, parts);
                } else if ("pages".equals(parts[0]) && parts.length == 2 && PAGES.containsKey(parts[1])) {
                    String[] page = PAGES.get(parts[1]);
                    reply(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + page[0] + "</title></head><body><h1>"
                            + page[0] + "</h1><p>" + page[1] + "</p></body></html>");
                } else if ("POST".equals(method)) {
                    upload(ex, parts, data);
                } else if ("DELETE".equals(method) && "profile".equals(parts[0])) {
                    deleteProfileMedia(ex, parts);
                } else if ("preferences".equals(parts[0])) {
                    preference(ex, parts);
                } else if ("resources".equals(parts[0]) && parts.length >= 3) {
                    String id = store.resources.get(parts[1].toLowerCase(Locale.ROOT) + "/" + parts[2]);
                    sendFile(ex, id == null ? null : store.files.get(id));
                } else if ("store".equals(parts[0]) && parts.length >= 3 && "download".equals(parts[1])) {
                    storeDownload(ex, parts);
                } else if ("files".equals(parts[0]) && parts.length >= 2) {
                    Store.FileEntry f = store.files.get(parts[1]);
                    if (f != null && parts.length >= 3 && "thumb".equals(parts[2]) && f.thumbId != null) {
                        f = store.files.get(f.thumbId);
                    }
                    sendFile(ex, f);
                } else {
                    reply(ex, 404, "text/plain", "not found");
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 400, "application/json", Json.write(error(40008, String.valueOf(e.getMessage()))));
        } finally {
            ex.close();
        }
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        reply(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static Map<String, Object> error(int code, String message) {
        return Json.obj("error", Json.obj("code", (long) code, "message", message));
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("[&;]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /**
     * The user of an ELVAVO-SSO authorization, or null: a token from the file-sharing allocation,
     * or the user's own sso token (FileUpload.uploadItem sends it for channel files).
     */
    private String ssoUser(HttpExchange ex) {
        String token = ssoToken(ex);
        String user = token == null ? null : store.uploadTokens.get(token);
        for (Store.Account a : store.accounts.values()) {
            if (user == null && token != null && !a.deactivated && token.equals(a.ssoToken)) {
                user = a.jid;
            }
        }
        return user;
    }

    private static String ssoToken(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return null;
        }
        Matcher m = Pattern.compile("token=\"([^\"]*)\"").matcher(auth);
        return m.find() ? m.group(1) : null;
    }

    // ---- file server ----

    private void upload(HttpExchange ex, String[] parts, byte[] data) throws IOException {
        String user = ssoUser(ex);
        if (user == null) {
            reply(ex, 401, "application/json", Json.write(error(401, "no valid upload token")));
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Part part = multipart(data, type, "file");
        if (part == null) {
            reply(ex, 400, "application/json", Json.write(error(400, "no file part")));
            return;
        }
        Store.FileEntry f = store.saveFile(part.data, part.filename, part.contentType, user);
        Map<String, Object> answer = Json.obj("fileUrl", "files/" + f.id, "fileId", f.id);
        byte[] thumb = thumbnail(part.data);
        if (thumb != null) {
            Store.FileEntry t = store.saveFile(thumb, "thumb.jpg", "image/jpeg", user);
            f.thumbId = t.id;
            answer.put("thumbUrl", "files/" + t.id);
        }
        if ("profile".equals(parts[0]) && parts.length >= 2) {
            // A channel's photo (profile/channels/<node>@<domain>) is its owner's or an admin's to set.
            boolean channel = "channels".equals(parts[1]) && parts.length >= 3;
            String jid = channel ? "channels/" + Store.bare(parts[2]) : Store.bare(parts[1]);
            Store.Channel c = channel ? store.channels.get(jid.substring(9).split("@")[0].toLowerCase(Locale.ROOT)) : null;
            if (channel ? c == null || !"publisher".equals(c.subscribers.get(user)) : !jid.equals(user)) {
                reply(ex, 403, "application/json", Json.write(error(403, "not your profile")));
                return;
            }
            String kind = parts.length >= 3 && !channel ? parts[2] : "profile";
            String old = store.profileMedia.put(jid + "|" + kind, f.id);
            deleteFile(old);
            if (!channel) {
                setProfileMedia(jid, kind, "files/" + f.id, f.thumbId == null ? null : "files/" + f.thumbId);
            }
        }
        reply(ex, 200, "application/json", Json.write(answer));
    }

    private void deleteProfileMedia(HttpExchange ex, String[] parts) throws IOException {
        String user = ssoUser(ex);
        String jid = parts.length >= 2 ? Store.bare(parts[1]) : null;
        if (user == null || !user.equals(jid)) {
            reply(ex, 401, "application/json", Json.write(error(401, "not allowed")));
            return;
        }
        String kind = parts.length >= 3 ? parts[2] : "profile";
        String id = store.profileMedia.remove(jid + "|" + kind);
        deleteFile(id);
        setProfileMedia(jid, kind, null, null);
        reply(ex, id == null ? 404 : 200, "application/json", "{}");
    }

    /** The profile attributes that name the user's photo, cover or video (UserProfile's keys), as the others see them. */
    private void setProfileMedia(String jid, String kind, String url, String thumbUrl) {
        Store.Account a = store.account(jid);
        String key = "com.elvavo.user.profile." + ("profile".equals(kind) ? "image" : kind);
        String[][] values = "cover".equals(kind) ? new String[][] {{key, url}}
                : new String[][] {{key, url}, {key + ".thumb.url", thumbUrl}};
        for (String[] v : values) {
            if (v[1] == null) {
                a.profile.remove(v[0]);
            } else {
                a.profile.put(v[0], v[1]);
            }
        }
        xmpp.profileChanged(a);
    }

    private void deleteFile(String id) {
        Store.FileEntry f = id == null ? null : store.files.remove(id);
        if (f != null) {
            f.path.delete();
            deleteFile(f.thumbId);
        }
    }

    /** GET preferences/&lt;jid&gt;/get, or /set?pref.elvavoMeEnabled=true|false. */
    private void preference(HttpExchange ex, String[] parts) throws IOException {
        String user = ssoUser(ex);
        String jid = parts.length >= 3 ? Store.bare(parts[1]) : null;
        if (user == null || !user.equals(jid)) {
            reply(ex, 401, "application/json", Json.write(error(401, "not allowed")));
            return;
        }
        if ("set".equals(parts[2])) {
            String value = query(ex).get("pref.elvavoMeEnabled");
            if (value != null) {
                store.elvavoMeEnabled.put(jid, Boolean.parseBoolean(value));
            }
        }
        boolean enabled = store.elvavoMeEnabled.getOrDefault(jid, true);
        reply(ex, 200, "application/json", Json.write(Json.obj("elvavoMeEnabled", String.valueOf(enabled))));
    }

    private void storeDownload(HttpExchange ex, String[] parts) throws IOException {
        Store.Transaction t = store.transactions.get(parts[2]);
        String token = ssoToken(ex);
        if (t == null || t.downloadToken == null || !t.downloadToken.equals(token)) {
            reply(ex, 401, "application/json", Json.write(error(401, "not allowed")));
            return;
        }
        Map<String, Object> item = store.storeItems.get(t.item);
        String product = item == null ? "" : String.valueOf(item.get("product"));
        String id = store.resources.get(product.toLowerCase(Locale.ROOT) + "/" + t.item);
        sendFile(ex, id == null ? null : store.files.get(id));
    }

    private void sendFile(HttpExchange ex, Store.FileEntry f) throws IOException {
        if (f == null || !f.path.exists()) {
            reply(ex, 404, "text/plain", "not found");
            return;
        }
        if (f.name != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.name.replace("\"", "") + "\"");
        }
        reply(ex, 200, f.mime, Files.readAllBytes(f.path.toPath()));
    }

    private static byte[] thumbnail(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                return null;
            }
            double scale = Math.min(1.0, 200.0 / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, (int) (image.getWidth() * scale));
            int h = Math.max(1, (int) (image.getHeight() * scale));
            BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            thumb.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "jpg", out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static final class Part {
        String filename;
        String contentType;
        byte[] data;
    }

    /** The named part of a multipart/form-data body. */
    static Part multipart(byte[] body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (n.find() && name.equals(n.group(1))) {
                Part part = new Part();
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                part.filename = f.find() ? f.group(1) : null;
                Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                part.contentType = t.find() ? t.group(1).trim() : null;
                int start = headerEnd + 4;
                int end = next - 2;
                part.data = java.util.Arrays.copyOfRange(body, start, Math.max(start, end));
                return part;
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- sign-up API (HTTPS) ----

    private void validation(HttpExchange ex, byte[] data) throws IOException {
        try {
            Map<String, Object> req = Json.parseObject(new String(data, StandardCharsets.UTF_8));
            checkAppKey(ex);
            Map<String, Object> answer = xmpp.management.validation(req);
            reply(ex, 200, "application/json", Json.write(answer));
        } catch (Management.Refused r) {
            reply(ex, r.httpCode / 100, "application/json", Json.write(error(r.httpCode, r.getMessage())));
        }
    }

    /** The sign-up body and answer are AES/GCM sealed with the key the app derives (RequestCipher). */
    private void signup(HttpExchange ex, byte[] data) throws IOException {
        if (config.applicationSecret == null) {
            reply(ex, 503, "application/json", Json.write(error(50301, "no application secret configured")));
            return;
        }
        byte[] key = sha256((config.applicationSecret + config.packageName).getBytes(StandardCharsets.UTF_8));
        String plain;
        try {
            plain = crypt(Cipher.DECRYPT_MODE, key, new String(data, StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            reply(ex, 400, "application/json", Json.write(error(40008, "cannot decrypt the request")));
            return;
        }
        try {
            checkAppKey(ex);
            Map<String, Object> answer = xmpp.management.signup(Json.parseObject(plain));
            reply(ex, 200, "application/json", crypt(Cipher.ENCRYPT_MODE, key, Json.write(answer)));
        } catch (Management.Refused r) {
            reply(ex, r.httpCode / 100, "application/json", Json.write(error(r.httpCode, r.getMessage())));
        } catch (Exception e) {
            reply(ex, 500, "application/json", Json.write(error(50001, e.toString())));
        }
    }

    /** The application key is the user part of the Basic authorization. */
    private void checkAppKey(HttpExchange ex) throws Management.Refused {
        if (config.applicationKey == null) {
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = null;
        if (auth != null && auth.startsWith("Basic ")) {
            String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            user = decoded.contains(":") ? decoded.substring(0, decoded.indexOf(':')) : decoded;
        }
        if (!config.applicationKey.equals(user)) {
            throw new Management.Refused(403, 40300, "forbidden", "unknown application");
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of a 12-byte IV and the AES/GCM ciphertext, as the app's RequestCipher writes it. */
    static String crypt(int mode, byte[] key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[12];
            Store.RANDOM.nextBytes(iv);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[12 + sealed.length];
            System.arraycopy(iv, 0, out, 0, 12);
            System.arraycopy(sealed, 0, out, 12, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        }
        byte[] in = Base64.getMimeDecoder().decode(text);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    // ---- GIF feed API ----

    private void gifs(HttpExchange ex, String[] parts) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            reply(ex, 401, "application/json", Json.write(Json.obj("errorMessage", Json.obj("code", "401", "description", "authorization required"))));
            return;
        }
        String client = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":")[0];
        if ("items".equals(parts[1])) {
            Map<String, Object> gif = parts.length > 2 ? gif(parts[2]) : null;
            if (gif == null) {
                reply(ex, 404, "application/json", Json.write(Json.obj("errorMessage", Json.obj("code", "404", "description", "no such item"))));
            } else {
                gif.put("views", ((Number) gif.getOrDefault("views", 0L)).longValue() + 1);
                reply(ex, 200, "application/json", Json.write(Json.obj("gfyItem", gif)));
            }
            return;
        }
        Map<String, String> q = query(ex);
        String feed = parts.length > 2 ? parts[2] : "";
        String arg = parts.length > 3 ? URLDecoder.decode(parts[3], StandardCharsets.UTF_8).toLowerCase(Locale.ROOT) : "";
        List<Map<String, Object>> matches = new ArrayList<>();
        for (Map<String, Object> gif : store.gifs) {
            List<Object> tags = Json.list(gif, "tags");
            String words = (Json.str(gif, "title") + " " + Json.str(gif, "description") + " " + tags).toLowerCase(Locale.ROOT);
            boolean take;
            switch (feed) {
                case "trending": take = true; break;
                case "search": take = words.contains(String.valueOf(q.get("search_text")).toLowerCase(Locale.ROOT)); break;
                case "tags":
                case "reactions": take = tags.stream().anyMatch(t -> String.valueOf(t).equalsIgnoreCase(arg)); break;
                case "users": take = arg.equalsIgnoreCase(Json.str(gif, "userName")); break;
                case "me": take = client.equalsIgnoreCase(Json.str(gif, "userName")); break;
                default:
                    reply(ex, 404, "application/json", "{}");
                    return;
            }
            if (take) {
                matches.add(gif);
            }
        }
        if ("trending".equals(feed)) {
            matches.sort((a, b) -> Long.compare(((Number) b.getOrDefault("views", 0L)).longValue(),
                    ((Number) a.getOrDefault("views", 0L)).longValue()));
        }
        int start = 0;
        try {
            start = q.get("cursor") == null ? 0 : Integer.parseInt(q.get("cursor"));
        } catch (NumberFormatException ignored) {
        }
        int count = q.get("count") == null ? 20 : Integer.parseInt(q.get("count"));
        int end = Math.min(matches.size(), start + count);
        List<Object> page = new ArrayList<>(matches.subList(Math.min(start, end), end));
        reply(ex, 200, "application/json", Json.write(Json.obj("gfycats", page,
                "cursor", end < matches.size() ? String.valueOf(end) : "")));
    }

    private Map<String, Object> gif(String id) {
        for (Map<String, Object> gif : store.gifs) {
            if (id.equals(Json.str(gif, "gfyId")) || id.equalsIgnoreCase(Json.str(gif, "gfyName"))) {
                return gif;
            }
        }
        return null;
    }

    // ---- social portal ----

    /**
     * The social portal page for the user of the sso token (query t): a button for each radio
     * station, whose script hands its command to the app's bridge (Android.Command), and the
     * functions the app calls back as the radio plays, pauses or stops.
     */
    private void social(HttpExchange ex) throws IOException {
        String token = query(ex).get("t");
        Store.Account user = null;
        for (Store.Account a : store.accounts.values()) {
            if (!a.deactivated && a.ssoToken != null && a.ssoToken.equals(token)) {
                user = a;
            }
        }
        if (user == null) {
            reply(ex, 401, "text/html", "<html><body>Sign in to the app again.</body></html>");
            return;
        }
        StringBuilder page = new StringBuilder("<html><head><script>\n"
                + "function send(command) { document.getElementById('state').textContent = Android.Command(command); }\n"
                + "function OnExternalRadioPlayerPlayed() { document.getElementById('state').textContent = 'playing'; }\n"
                + "function OnExternalRadioPlayerPaused() { document.getElementById('state').textContent = 'paused'; }\n"
                + "function OnExternalRadioPlayerStopped() { document.getElementById('state').textContent = 'stopped'; }\n"
                + "function OnExternalRadioPlayerError() { document.getElementById('state').textContent = 'error'; }\n"
                + "</script></head><body><h1>" + Xml.esc(String.valueOf(user.profile.getOrDefault("com.elvavo.user.profile.name", user.username)))
                + "</h1>\n");
        String base = "http://" + config.publicHost + ":" + config.httpPort + "/radio/";
        for (Map.Entry<String, Map<String, Object>> station : store.stations.entrySet()) {
            String title = Json.str(station.getValue(), "title");
            button(page, Json.obj("Command", "PlayRadio", "Params", Json.obj("AudioUrl", base + station.getKey(),
                    "Title", title, "Id", station.getKey())), title);
        }
        button(page, Json.obj("Command", "StopRadio"), "Stop");
        page.append("<p id=\"state\"></p></body></html>");
        reply(ex, 200, "text/html; charset=utf-8", page.toString());
    }

    /**
     * A station's live stream: its audio sent over and over, as a radio station broadcasts, until
     * the listener hangs up. Sent outside the store's lock, which it would otherwise hold as long.
     */
    private void radio(HttpExchange ex, String id) throws IOException {
        Store.FileEntry f;
        synchronized (store) {
            Map<String, Object> station = store.stations.get(id);
            f = station == null ? null : store.files.get(Json.str(station, "file"));
        }
        if (f == null) {
            reply(ex, 404, "text/plain", "no such station");
            return;
        }
        byte[] audio = Files.readAllBytes(f.path.toPath());
        ex.getResponseHeaders().set("Content-Type", f.mime);
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            while (true) {
                out.write(audio);
                out.flush();
            }
        } catch (IOException hungUp) {
            // The listener stopped the radio.
        }
    }

    private static void button(StringBuilder page, Map<String, Object> command, String label) {
        page.append("<button data-command=\"").append(Xml.esc(Json.write(command)))
                .append("\" onclick=\"send(this.dataset.command)\">").append(Xml.esc(label)).append("</button>\n");
    }

    // ---- history API ----

    /**
     * GET history/v1/{chatrooms,records,calls}: the history kept for the user of the sso token, as
     * a protobuf MessagePacketList (one packet per entry). chatrooms lists each room's last entry
     * after the room given as the anchor; records the entries of the room (messageId, else room);
     * calls the calls. offset is the page size the app asks for.
     */
    private void history(HttpExchange ex, String[] parts) throws IOException {
        String token = ex.getRequestHeaders().getFirst("sso");
        Store.Account user = null;
        for (Store.Account a : store.accounts.values()) {
            if (!a.deactivated && a.ssoToken != null && a.ssoToken.equals(token)) {
                user = a;
            }
        }
        if (user == null) {
            reply(ex, 401, "application/json", Json.write(error(401, "unknown sso token")));
            return;
        }
        Map<String, String> q = query(ex);
        List<Map<String, Object>> all = store.history.getOrDefault(user.jid, new ArrayList<>());
        String kind = parts.length > 2 ? parts[2] : "";
        List<Map<String, Object>> entries = new ArrayList<>();
        if ("chatrooms".equals(kind)) {
            Map<String, Map<String, Object>> lastPerRoom = new LinkedHashMap<>();
            for (Map<String, Object> m : all) {
                if (m.get("call") == null) {
                    lastPerRoom.put(Json.str(m, "room"), m);
                }
            }
            List<String> rooms = new ArrayList<>(lastPerRoom.keySet());
            for (String room : rooms.subList(rooms.indexOf(q.get("room")) + 1, rooms.size())) {
                entries.add(lastPerRoom.get(room));
            }
        } else if ("records".equals(kind) || "calls".equals(kind)) {
            String room = q.getOrDefault("messageId", q.get("room"));
            for (Map<String, Object> m : all) {
                if ((m.get("call") != null) == "calls".equals(kind) && (room == null || room.equals(Json.str(m, "room")))) {
                    entries.add(m);
                }
            }
        }
        int size = q.get("offset") == null ? entries.size() : Math.min(entries.size(), Integer.parseInt(q.get("offset")));
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        for (Map<String, Object> m : entries.subList(0, size)) {
            proto(list, 1, packet(m));
        }
        reply(ex, 200, "application/x-protobuf", list.toByteArray());
    }

    /** A MessagePacket: its interaction (header; a text or call content). */
    private static byte[] packet(Map<String, Object> m) {
        long at = ((Number) m.get("timestamp")).longValue();
        ByteArrayOutputStream timestamp = new ByteArrayOutputStream();
        proto(timestamp, 1, at / 1000);
        proto(timestamp, 2, at % 1000 * 1_000_000);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int field = 1;
        for (String name : new String[] {"identifier", "room", "sender", "recipient"}) {
            proto(header, field++, Json.str(m, name).getBytes(StandardCharsets.UTF_8));
        }
        proto(header, 5, timestamp.toByteArray());
        ByteArrayOutputStream interaction = new ByteArrayOutputStream();
        proto(interaction, 1, header.toByteArray());
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        if (m.get("body") != null) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            proto(text, 1, Json.str(m, "body").getBytes(StandardCharsets.UTF_8));
            proto(content, 1, text.toByteArray());
        } else if (m.get("call") != null) {
            Map<String, Object> c = Json.map(m, "call");
            ByteArrayOutputStream call = new ByteArrayOutputStream();
            proto(call, 2, Boolean.TRUE.equals(c.get("video")) ? 1 : 0);
            proto(call, 3, ((Number) c.get("duration")).longValue());
            proto(call, 4, "200".getBytes(StandardCharsets.UTF_8));
            proto(content, 11, call.toByteArray());
        }
        proto(interaction, 6, content.toByteArray());
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        proto(packet, 1, interaction.toByteArray());
        return packet.toByteArray();
    }

    /** Protobuf wire format: a length-delimited field. */
    private static void proto(ByteArrayOutputStream out, int number, byte[] bytes) {
        varint(out, number << 3 | 2);
        varint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** Protobuf wire format: a varint field, left out when 0 as proto3 does. */
    private static void proto(ByteArrayOutputStream out, int number, long value) {
        if (value != 0) {
            varint(out, number << 3);
            varint(out, value);
        }
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        for (; (value & ~0x7FL) != 0; value >>>= 7) {
            out.write((int) (value & 0x7F) | 0x80);
        }
        out.write((int) value);
    }
}
