// Stand-in server (not the app's real servers): everything the server keeps. Accounts, rosters,
// address books, offline messages, history, groups, channels and posts, files, the store's
// catalogue and purchases, rates, GIF items, surveys and reports. Kept in memory; file contents
// go to the data directory. Callers lock on the Store instance.
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class Store implements Serializable {

    private static final long serialVersionUID = 1L;

    static final SecureRandom RANDOM = new SecureRandom();

    final String domain;
    final File dataDir;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Validation> validations = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Deque<Xml.El>> offline = new HashMap<>();
    final Map<String, List<Map<String, Object>>> history = new HashMap<>();
    final Map<String, FileEntry> files = new HashMap<>();
    /** "jid|kind" (kind: profile, cover, video) to file id. */
    final Map<String, String> profileMedia = new HashMap<>();
    final Map<String, Boolean> elvavoMeEnabled = new HashMap<>();
    /** Upload token handed out by the file-sharing allocation, to the bare JID it was given to. */
    final Map<String, String> uploadTokens = new HashMap<>();
    final Map<String, Map<String, Object>> storeCategories = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> storeItems = new LinkedHashMap<>();
    final Map<String, Transaction> transactions = new LinkedHashMap<>();
    /** "type/id" of an asset (lower-case type) to the file id of its package. */
    final Map<String, String> resources = new HashMap<>();
    final List<Map<String, Object>> chargingRates = new ArrayList<>();
    final List<Map<String, Object>> exchangeRates = new ArrayList<>();
    final List<Map<String, Object>> gifs = new ArrayList<>();
    /** Radio stations the social portal offers: id to title and the file id of its stream. */
    final Map<String, Map<String, Object>> stations = new LinkedHashMap<>();
    final List<Map<String, Object>> surveys = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<String> sentSms = new ArrayList<>();

    Store(String domain, File dataDir) {
        this.domain = domain;
        this.dataDir = dataDir;
        new File(dataDir, "files").mkdirs();
    }

    /** The store saved in the data directory by an earlier run, or a new one. */
    static Store open(String domain, File dataDir) {
        File saved = new File(dataDir, "store.ser");
        if (saved.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
                Store store = (Store) in.readObject();
                if (store.domain.equals(domain)) {
                    return store;
                }
            } catch (IOException | ClassNotFoundException e) {
                System.out.println("[standin] cannot read " + saved + ": " + e);
            }
        }
        return new Store(domain, dataDir);
    }

    /** Keeps everything in the data directory for the next run. */
    synchronized void save() {
        File saved = new File(dataDir, "store.ser");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved))) {
            out.writeObject(this);
        } catch (IOException e) {
            System.out.println("[standin] cannot save " + saved + ": " + e);
        }
    }

    // ---- accounts ----

    static final class Account implements Serializable {
        final String username;
        final String phone;
        String password;
        String ssoToken;
        String deviceId;
        String deviceSecret;
        String elvavoId;
        /** The user's PIN, handed out in the login's provisional information (com.elvavo.user.pin). */
        String pin;
        String pushToken;
        String country;
        String language;
        boolean verified;
        boolean deactivated;
        double credit;
        long lastSeen = -1;
        String status;
        Double latitude;
        Double longitude;
        Map<String, Object> deviceInformation;
        final Map<String, String> profile = new LinkedHashMap<>();
        final Map<String, String> prefs = new LinkedHashMap<>();
        final Map<String, AbContact> addressBook = new LinkedHashMap<>();
        /** Contact bare JID to none, to, from or both (RFC 6121 terms, seen from this account). */
        final Map<String, String> subscriptions = new LinkedHashMap<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> dismissedRecommendations = new LinkedHashSet<>();
        final String jid;

        Account(String username, String phone, String domain) {
            this.username = username;
            this.phone = phone;
            this.jid = username + "@" + domain;
        }

        boolean pref(String key) {
            return "true".equalsIgnoreCase(prefs.get(key));
        }
    }

    static final class AbContact implements Serializable {
        String uid;
        String name;
        /** Each entry: {phoneNumber as written, normalized number}. */
        final List<String[]> phones = new ArrayList<>();
    }

    static final class Validation implements Serializable {
        String id;
        String phone;
        String code;
        long created;
        boolean used;
    }

    Account account(String usernameOrJid) {
        if (usernameOrJid == null) {
            return null;
        }
        String bare = bare(usernameOrJid);
        String user = bare.contains("@") ? bare.substring(0, bare.indexOf('@')) : bare;
        Account a = accounts.get(user.toLowerCase(Locale.ROOT));
        return a == null || a.deactivated ? null : a;
    }

    Account accountByPhone(String phone) {
        String normalized = normalizePhone(phone);
        for (Account a : accounts.values()) {
            if (!a.deactivated && a.phone.equals(normalized)) {
                return a;
            }
        }
        return null;
    }

    Account createAccount(String phone) {
        String normalized = normalizePhone(phone);
        Account a = new Account(normalized, normalized, domain);
        a.elvavoId = token(8).toUpperCase(Locale.ROOT);
        a.pin = token(8).toUpperCase(Locale.ROOT);
        accounts.put(a.username.toLowerCase(Locale.ROOT), a);
        return a;
    }

    /** Digits with a leading '+'; the number is taken to carry its country calling code. */
    static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("+");
        for (char c : phone.toCharArray()) {
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Whether a's roster shows b (a gets b's presence): an explicit to/both or b in a's address book. */
    boolean sees(Account a, Account b) {
        if (a == null || b == null || a == b) {
            return false;
        }
        String sub = a.subscriptions.get(b.jid);
        if ("to".equals(sub) || "both".equals(sub)) {
            return true;
        }
        return linkedContact(a, b) != null;
    }

    /** The address-book entry of a that holds b's number, if any. */
    AbContact linkedContact(Account a, Account b) {
        for (AbContact c : a.addressBook.values()) {
            for (String[] p : c.phones) {
                if (b.phone.equals(p[1])) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The accounts whose rosters show a (who get a's presence and profile changes). */
    List<Account> watchers(Account a) {
        List<Account> out = new ArrayList<>();
        for (Account other : accounts.values()) {
            if (!other.deactivated && sees(other, a)) {
                out.add(other);
            }
        }
        return out;
    }

    /** The roster items of an account, one per contact it sees. */
    List<Xml.El> rosterItems(Account a) {
        List<Xml.El> items = new ArrayList<>();
        for (Account b : accounts.values()) {
            if (!b.deactivated && sees(a, b)) {
                items.add(rosterItem(a, b, a.subscriptions.getOrDefault(b.jid, "none")));
            }
        }
        return items;
    }

    /** One roster item of a for contact b; a subscription of none/from is written as "to" when b is linked. */
    Xml.El rosterItem(Account a, Account b, String sub) {
        Xml.El item = new Xml.El("item").attr("jid", b.jid).attr("verified", b.verified);
        AbContact linked = linkedContact(a, b);
        if ("remove".equals(sub)) {
            item.attr("subscription", "remove");
            return item;
        }
        boolean to = "to".equals(sub) || "both".equals(sub) || linked != null;
        boolean from = "from".equals(sub) || "both".equals(sub);
        item.attr("subscription", to ? (from ? "both" : "to") : (from ? "from" : "none"));
        item.addText("isAdditional", "false");
        if (linked != null) {
            Xml.El contact = item.addNew("nativeContact").attr("uid", linked.uid);
            String raw = b.phone;
            for (String[] p : linked.phones) {
                if (b.phone.equals(p[1]) && p[0] != null) {
                    raw = p[0];
                }
            }
            contact.addText("phoneNumber", raw);
            contact.addText("normalizedPhoneNumber", b.phone.substring(1));
        } else {
            Xml.El elvavo = item.addNew("elvavoContact");
            elvavo.addText("phoneNumber", b.phone);
            elvavo.addText("normalizedPhoneNumber", b.phone.substring(1));
        }
        item.add(profileElement(b));
        return item;
    }

    Xml.El profileElement(Account b) {
        Xml.El profile = new Xml.El("profile");
        for (Map.Entry<String, String> e : b.profile.entrySet()) {
            profile.addNew("attribute").attr("name", e.getKey()).text(e.getValue());
        }
        return profile;
    }

    /** The roster version: it changes whenever the roster's content does. */
    String rosterVersion(Account a) {
        StringBuilder sb = new StringBuilder();
        for (Xml.El item : rosterItems(a)) {
            sb.append(item);
        }
        return Integer.toHexString(sb.toString().hashCode());
    }

    // ---- groups ----

    static final class Member implements Serializable {
        final String jid;
        boolean admin;
        final long joined;

        Member(String jid, boolean admin) {
            this.jid = jid;
            this.admin = admin;
            this.joined = System.currentTimeMillis();
        }
    }

    static final class Group implements Serializable {
        String id;
        long version;
        String subject;
        String owner;
        long created;
        final Map<String, Member> members = new LinkedHashMap<>();
        /** Property name to {value, setOn}. */
        final Map<String, String[]> properties = new LinkedHashMap<>();
        /** Member JID to its own properties (muteNotification, smart-notification). */
        final Map<String, Map<String, String>> userProperties = new HashMap<>();
    }

    List<Group> groupsOf(String bareJid) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(bareJid)) {
                out.add(g);
            }
        }
        return out;
    }

    // ---- channels ----

    static final class Post implements Serializable {
        String id;
        String localId;
        String prevId;
        String publisher;
        long ts;
        Xml.El content;
        String lastAction = "CREATE";
        long lastActionTs;
        String lastActionBy;
        long editableUntil;
        final Set<String> viewers = new LinkedHashSet<>();
    }

    static final class Channel implements Serializable {
        String node;
        String owner;
        long updated;
        int addedByCreator;
        /** Form field (pubsub#title ...) to its values. */
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        /** Subscriber JID to its role: member or publisher. */
        final Map<String, String> subscribers = new LinkedHashMap<>();
        final Map<String, Map<String, String>> preferences = new HashMap<>();
        final List<Post> posts = new ArrayList<>();

        String field(String name) {
            List<String> v = fields.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }
    }

    // ---- files ----

    static final class FileEntry implements Serializable {
        String id;
        String name;
        String mime;
        String owner;
        File path;
        String thumbId;
    }

    FileEntry saveFile(byte[] data, String name, String mime, String owner) throws IOException {
        FileEntry f = new FileEntry();
        f.id = token(16);
        f.name = name;
        f.mime = mime == null ? "application/octet-stream" : mime;
        f.owner = owner;
        f.path = new File(new File(dataDir, "files"), f.id);
        Files.write(f.path.toPath(), data);
        files.put(f.id, f);
        return f;
    }

    // ---- store ----

    static final class Transaction implements Serializable {
        String id;
        String buyer;
        String beneficiary;
        String item;
        String paymentType;
        String state = "CHECKED_OUT";
        long created;
        String downloadToken;
    }

    // ---- helpers ----

    static String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String bare(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return (slash < 0 ? jid : jid.substring(0, slash)).toLowerCase(Locale.ROOT);
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    void addOffline(String bareJid, Xml.El stanza) {
        Xml.El copy = stanza.copy();
        copy.add(new Xml.El("delay", "urn:xmpp:delay").attr("stamp", iso(System.currentTimeMillis())));
        offline.computeIfAbsent(bareJid, k -> new ArrayDeque<>()).add(copy);
    }

    void addHistory(String bareJid, Map<String, Object> record) {
        history.computeIfAbsent(bareJid, k -> new ArrayList<>()).add(record);
    }
}
