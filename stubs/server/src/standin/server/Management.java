// Stand-in server (not the app's real servers): the management service (JSON in
// <elvavo-request xmlns="jabber:iq:elvavo:management"> IQs to admin.service.example: number
// validation, sign-up, login, profiles, push token, preferences, address book, deactivation) and
// the urn:elvavo:rpc queries (store, rate, muss), plus the SMS relay.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Management {

    /** What a signed-up device may do (the client sends "SGINUP_V15" before it has a grant). */
    static final String CAPABILITIES = "USER_V15";

    /** A refused request: the ElvavoError code for XMPP and the API error code for HTTP. */
    static final class Refused extends Exception {
        final int code;
        final int httpCode;
        final String condition;

        Refused(int code, int httpCode, String condition, String message) {
            super(message);
            this.code = code;
            this.httpCode = httpCode;
            this.condition = condition;
        }
    }

    private final XmppServer xmpp;
    private final StandInServer server;
    private final Store store;

    Management(XmppServer xmpp, StandInServer server) {
        this.xmpp = xmpp;
        this.server = server;
        this.store = xmpp.store;
    }

    /** The servers handed to the app: this XMPP server, this file server and the GIF feed on it. */
    List<Object> allocations() {
        StandInServer.Config c = xmpp.config;
        List<Object> list = new ArrayList<>();
        list.add(allocation("IM", c.publicHost, c.xmppPort, "xmpp"));
        list.add(allocation("FS", c.publicHost, c.httpPort, "http"));
        // The call servers (SIP over TLS, as the app's fallback allocations name them) with their
        // country, from which the app asks for its rate tables; the call engine stand-in registers
        // with what it is handed and calls through no network.
        for (String type : new String[] {"SBC", "SBC_PUSH"}) {
            Map<String, Object> sbc = allocation(type, c.publicHost, 5061, "sips");
            Json.list(sbc, "attributes").add(Json.obj("name", "com.elvavo.resource.country", "value", c.callServerCountry));
            list.add(sbc);
        }
        // ApplicationClass.refreshZalnomexDomain joins host and port; a host with a scheme is used as written.
        list.add(allocation("ZALNOMEX", "http://" + c.publicHost, c.httpPort, "http"));
        return list;
    }

    private static Map<String, Object> allocation(String type, String host, int port, String protocol) {
        List<Object> attributes = new ArrayList<>();
        attributes.add(Json.obj("name", "com.elvavo.resource.priority", "value", "MAIN"));
        return Json.obj("type", type, "host", host, "port", String.valueOf(port), "protocol", protocol,
                "attributes", attributes);
    }

    Map<String, Object> provisionalInformation(Store.Account a) {
        StandInServer.Config c = xmpp.config;
        String base = "http://" + c.publicHost + ":" + c.httpPort + "/survey/";
        List<Object> attributes = new ArrayList<>();
        for (String kind : new String[] {"im", "sms", "log", "call.onnet", "call.offnet"}) {
            attributes.add(Json.obj("name", "com.elvavo.system.user.survey.url." + kind, "value", base + kind));
        }
        // Surveys on, as an operator with surveys provisions them (the app asks both switches).
        for (String scope : new String[] {"sdk", "system"}) {
            attributes.add(Json.obj("name", "com.elvavo." + scope + ".user.survey.enabled", "value", "true"));
        }
        attributes.add(Json.obj("name", "com.elvavo.external.page.url",
                "value", "http://" + c.publicHost + ":" + c.httpPort + "/social"));
        // GIFs are on: their feed (the ZALNOMEX allocation) is served here.
        attributes.add(Json.obj("name", "com.elvavo.resource.zalnomex.enable", "value", "true"));
        for (Map.Entry<String, String> e : c.provisioning.entrySet()) {
            attributes.add(Json.obj("name", e.getKey(), "value", e.getValue()));
        }
        if (a != null && a.pin != null) {
            attributes.add(Json.obj("name", "com.elvavo.user.pin", "value", a.pin));
        }
        return VersionUpgrade.addTo(Json.obj("allocations", allocations(), "attributes", attributes));
    }

    // ---- the elvavo-request envelope ----

    void request(XmppServer.Session s, Xml.El iq, Xml.El child) {
        Map<String, Object> req;
        try {
            req = Json.parseObject(child.text());
        } catch (RuntimeException e) {
            s.send(XmppServer.error(s, iq, "modify", "bad-request", 400, "unreadable JSON"));
            return;
        }
        String type = Json.str(req, "@type");
        try {
            if (s.anonymous && !"NumberValidationRequest".equals(type) && !"UserSignupRequest".equals(type)
                    && !"UpdateVerifiedStateRequest".equals(type) && !"UserLoginRequest".equals(type)) {
                throw new Refused(403, 403, "not-authorized", "sign up first");
            }
            Map<String, Object> answer;
            switch (String.valueOf(type)) {
                case "NumberValidationRequest": answer = validation(req); break;
                case "UserSignupRequest": answer = signup(req); break;
                case "UpdateVerifiedStateRequest": answer = verify(req); break;
                case "UserLoginRequest": answer = login(s, req); break;
                case "UpdatePushTokenRequest":
                    s.account.pushToken = Json.str(req, "pushToken");
                    answer = Json.obj("@type", "UpdatePushTokenResponse", "pushToken", s.account.pushToken);
                    break;
                case "UserPreferencesRequest": answer = preferences(s.account, req); break;
                case "GetUserProfileRequest": answer = profiles(req); break;
                case "UpdateUserProfileRequest": answer = updateProfile(s.account, req); break;
                case "SyncAddressBookRequest": answer = addressBook(s.account, req); break;
                case "UserDeactivationRequest": answer = deactivate(s.account); break;
                case "GetCreditRequest":
                    answer = Json.obj("@type", "GetCreditResponse", "creditInformation", credit(s.account));
                    break;
                default:
                    throw new Refused(501, 501, "feature-not-implemented", "no such request: " + type);
            }
            answer.put("requestId", Json.str(req, "requestId"));
            s.send(XmppServer.result(s, iq).add(new Xml.El("elvavo-response", XmppServer.NS_MGMT)
                    .text(Json.write(answer))));
            if ("UserDeactivationRequest".equals(type)) {
                for (XmppServer.Session other : xmpp.sessionsOf(s.bareJid)) {
                    other.close();
                }
            }
        } catch (Refused r) {
            s.send(XmppServer.error(s, iq, "cancel", r.condition, r.code, r.getMessage()));
        }
    }

    // ---- sign-up ----

    Map<String, Object> validation(Map<String, Object> req) throws Refused {
        String phone = e164(Json.str(req, "phoneNumber"), Json.str(req, "country"));
        if (phone == null || phone.length() < 6) {
            throw new Refused(400, 40001, "bad-request", "invalid phone number");
        }
        Store.Validation v = new Store.Validation();
        v.id = Store.token(20);
        v.phone = phone;
        v.code = String.valueOf(100 + Store.RANDOM.nextInt(900)); // the app reads three-digit codes
        v.created = System.currentTimeMillis();
        store.validations.put(v.id, v);
        // No SMS gateway here: the code goes to the server's outbox (StandInServer.validationCode).
        store.sentSms.add(phone + ": " + v.code);
        XmppServer.log("validation code for " + phone + ": " + v.code);
        return Json.obj("@type", "NumberValidationResponse", "validationRequestId", v.id, "attributes", new ArrayList<>());
    }

    Map<String, Object> signup(Map<String, Object> req) throws Refused {
        String country = Json.str(req, "countryCode");
        String phone = e164(Json.str(req, "phoneNumber"), country);
        if (phone == null || phone.length() < 6) {
            throw new Refused(400, 40001, "bad-request", "invalid phone number");
        }
        boolean nonVerified = Json.bool(req, "nonVerifiedMode");
        boolean verified = false;
        String code = Json.str(req, "smsValidationCode");
        if (code != null && !code.isEmpty()) {
            checkCode(Json.str(req, "validationRequestId"), phone, code);
            verified = true;
        } else if (!nonVerified) {
            // Passive validation needs the verification service's word, which this server has not got.
            throw new Refused(403, 40003, "not-authorized", "verification required");
        }
        Store.Account a = store.accountByPhone(phone);
        String result;
        String deviceId = Json.str(req, "deviceId");
        if (a == null) {
            a = store.createAccount(phone);
            result = "NEW_USER";
        } else {
            result = deviceId != null && deviceId.equals(a.deviceId) ? "EXISTING_USER_SAME_DEVICE" : "EXISTING_USER_NEW_DEVICE";
            if (!verified && a.verified && !"EXISTING_USER_SAME_DEVICE".equals(result)) {
                // Taking over a verified number needs the code.
                throw new Refused(403, 40003, "not-authorized", "verification required");
            }
        }
        boolean isNew = "NEW_USER".equals(result);
        a.verified = a.verified || verified;
        a.country = country;
        a.language = Json.str(req, "language");
        if (!"EXISTING_USER_SAME_DEVICE".equals(result)) {
            // A new device gets new credentials; sessions of the old one end.
            for (XmppServer.Session old : xmpp.sessionsOf(a.jid)) {
                old.close();
            }
            a.password = Store.token(16);
            a.ssoToken = Store.token(32);
            a.deviceSecret = Store.token(24);
        }
        a.deviceId = deviceId;
        a.deviceInformation = Json.map(req, "deviceInformation");
        for (Map<String, Object> attr : Json.maps(req, "userProfile")) {
            String name = Json.str(attr, "name");
            String value = Json.str(attr, "value");
            if (name != null && value != null && !(value.isEmpty() && a.profile.containsKey(name))) {
                a.profile.put(name, value);
            }
        }
        if (isNew) {
            announceJoiner(a);
        }
        Map<String, Object> answer = Json.obj("@type", "UserSignupResponse", "username", a.username, "carrierName", store.domain,
                "password", a.password, "ssoToken", a.ssoToken, "verified", a.verified,
                "e164PhoneNumber", a.phone, "elvavoId", a.elvavoId, "signupResult", result,
                "deviceSecret", a.deviceSecret, "provisionalInformation", provisionalInformation(a),
                "creditInfo", credit(a), "userProfile", attributes(a.profile), "preferences", attributes(a.prefs));
        grantCapabilities(answer, "capabilities", a);
        return answer;
    }

    Map<String, Object> verify(Map<String, Object> req) throws Refused {
        String phone = e164(Json.str(req, "phoneNumber"), Json.str(req, "countryCode"));
        checkCode(Json.str(req, "validationRequestId"), phone, Json.str(req, "smsValidationCode"));
        Store.Account a = store.accountByPhone(phone);
        if (a == null) {
            throw new Refused(404, 40001, "item-not-found", "no account for " + phone);
        }
        a.verified = true;
        return Json.obj("@type", "UpdateVerifiedStateResponse");
    }

    private void checkCode(String validationId, String phone, String code) throws Refused {
        Store.Validation v = validationId == null ? null : store.validations.get(validationId);
        if (v == null || v.used || !v.phone.equals(phone) || code == null || !v.code.equals(code.trim())
                || System.currentTimeMillis() - v.created > 30 * 60 * 1000L) {
            throw new Refused(400, 40002, "not-acceptable", "invalid validation code");
        }
        v.used = true;
    }

    /** Users who have the new number in their address book hear of the joiner and get a roster push. */
    private void announceJoiner(Store.Account joiner) {
        for (Store.Account other : store.accounts.values()) {
            if (other == joiner || other.deactivated || store.linkedContact(other, joiner) == null) {
                continue;
            }
            xmpp.rosterPush(other, List.of(store.rosterItem(other, joiner, other.subscriptions.getOrDefault(joiner.jid, "none"))));
            if (!"false".equalsIgnoreCase(other.prefs.get("com.elvavo.privacy.notification.joiner.setting"))) {
                xmpp.notify(other.jid, "c.m.n.n.j", joiner.profile.getOrDefault("com.elvavo.user.profile.name", joiner.phone),
                        XmppServer.attrs("username", joiner.username, "carrierIdentifier", store.domain));
            }
        }
    }

    /** Login: the provisioning (allocations pointing here); for a signed-up user also token and credit. */
    private Map<String, Object> login(XmppServer.Session s, Map<String, Object> req) {
        Store.Account a = s.account;
        if (a == null) {
            return Json.obj("@type", "UserLoginResponse", "provisionalInformation", provisionalInformation(null));
        }
        a.deviceInformation = Json.map(req, "deviceInformation");
        Map<String, Object> answer = Json.obj("@type", "UserLoginResponse", "provisionalInformation", provisionalInformation(a),
                "ssoToken", a.ssoToken, "creditInfo", credit(a));
        grantCapabilities(answer, "capabilites", a);
        if (!store.chargingRates.isEmpty()) {
            answer.put("chargingRateEtag", etag(store.chargingRates));
        }
        if (!store.exchangeRates.isEmpty()) {
            answer.put("exchangeRateEtag", etag(store.exchangeRates));
        }
        return answer;
    }

    /**
     * The capability grant a signed-up device connects with (its stream's capabilities, expires
     * and capsig): the capabilities, the expiry in seconds, and the signature over both with the
     * device secret (HMAC-SHA256, Base64), as the client itself signs them. The login response
     * names the capabilities "capabilites" (the client's MUMSUserLoginResponse), sign-up's not.
     */
    static void grantCapabilities(Map<String, Object> answer, String capabilitiesKey, Store.Account a) {
        if (a.deviceSecret == null) {
            return;
        }
        long expires = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(a.deviceSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((CAPABILITIES + expires).getBytes(StandardCharsets.UTF_8));
            answer.put(capabilitiesKey, CAPABILITIES);
            answer.put("expires", expires);
            answer.put("capsig", Base64.getEncoder().encodeToString(sig));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> credit(Store.Account a) {
        return Json.obj("currentBalance", a.credit, "creditExpirationTimestamp", 0L, "currencyCode", 840L,
                "accountStatus", 0L, "creditStatus", 0L);
    }

    static List<Object> attributes(Map<String, String> map) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            list.add(Json.obj("name", e.getKey(), "value", e.getValue()));
        }
        return list;
    }

    private Map<String, Object> preferences(Store.Account a, Map<String, Object> req) {
        for (Map<String, Object> attr : Json.maps(req, "attributes")) {
            String name = Json.str(attr, "name");
            if (name == null) {
                continue;
            }
            if ("REMOVE".equals(Json.str(attr, "action"))) {
                a.prefs.remove(name);
            } else {
                a.prefs.put(name, Json.str(attr, "value"));
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : a.prefs.entrySet()) {
            list.add(Json.obj("name", e.getKey(), "value", e.getValue(), "action", "SET"));
        }
        return Json.obj("@type", "UserPreferencesResponse", "attributes", list);
    }

    private Map<String, Object> profiles(Map<String, Object> req) {
        List<Object> responses = new ArrayList<>();
        for (Map<String, Object> q : Json.maps(req, "targetProfileQuery")) {
            Store.Account target = store.account(Json.str(q, "username"));
            if (target == null) {
                continue;
            }
            Map<String, String> attrs = new LinkedHashMap<>(target.profile);
            List<Object> wanted = Json.list(q, "requestedAttributes");
            if (!Json.bool(q, "allAttributes") && !wanted.isEmpty()) {
                attrs.keySet().retainAll(wanted);
            }
            responses.add(Json.obj("username", target.username, "carrierName", store.domain,
                    "attributes", attributes(attrs), "verified", target.verified));
        }
        return Json.obj("@type", "GetUserProfileResponse", "queryResponses", responses);
    }

    private Map<String, Object> updateProfile(Store.Account a, Map<String, Object> req) {
        for (Map<String, Object> attr : Json.maps(req, "userProfile")) {
            String name = Json.str(attr, "name");
            String value = Json.str(attr, "value");
            if (name == null) {
                continue;
            }
            if (value == null) {
                a.profile.remove(name);
            } else {
                a.profile.put(name, value);
            }
        }
        xmpp.profileChanged(a);
        return Json.obj("@type", "UpdateUserProfileResponse");
    }

    private Map<String, Object> addressBook(Store.Account a, Map<String, Object> req) {
        if (Json.bool(req, "clearPreviousData")) {
            a.addressBook.clear();
        }
        for (Object uid : Json.list(req, "deletedEntries")) {
            a.addressBook.remove(String.valueOf(uid));
        }
        for (Map<String, Object> entry : Json.maps(req, "updatedEntries")) {
            Store.AbContact c = new Store.AbContact();
            c.uid = Json.str(entry, "uid");
            c.name = (String.valueOf(Json.str(entry, "firstName")) + " " + String.valueOf(Json.str(entry, "lastName")))
                    .replace("null", "").trim();
            for (Map<String, Object> p : Json.maps(entry, "phoneNumbers")) {
                String raw = Json.str(p, "phoneNumber");
                String normalized = Json.str(p, "normalizedNumber");
                String e164 = e164(normalized != null ? normalized : raw, a.country);
                if (e164 != null) {
                    c.phones.add(new String[] {raw, e164});
                }
            }
            if (c.uid != null) {
                a.addressBook.put(c.uid, c);
            }
        }
        List<Object> users = new ArrayList<>();
        for (Store.Account other : store.accounts.values()) {
            Store.AbContact linked = other == a || other.deactivated ? null : store.linkedContact(a, other);
            if (linked != null) {
                List<Object> contacts = new ArrayList<>();
                contacts.add(Json.obj("uid", linked.uid, "phoneNumber", other.phone));
                List<Object> carriers = new ArrayList<>();
                carriers.add(store.domain);
                users.add(Json.obj("@type", "MUMSABUser", "phoneNumber", other.phone, "contactsInAddressBook", contacts,
                        "carriers", carriers));
            }
        }
        return Json.obj("@type", "SyncAddressBookResponse", "applicationUsers", users);
    }

    /** Ends the account: its rosters, group places and channel subscriptions go with it. */
    private Map<String, Object> deactivate(Store.Account a) {
        a.deactivated = true;
        for (Store.Account other : store.accounts.values()) {
            if (other.subscriptions.remove(a.jid) != null) {
                xmpp.rosterPush(other, List.of(store.rosterItem(other, a, "remove")));
            }
        }
        for (Store.Group g : store.groupsOf(a.jid)) {
            xmpp.groups.removeMember(g, a.jid, a.jid);
        }
        for (Store.Channel c : store.channels.values()) {
            c.subscribers.remove(a.jid);
        }
        return Json.obj("@type", "UserDeactivationResponse");
    }

    // ---- urn:elvavo:rpc ----

    void rpc(XmppServer.Session s, Xml.El iq, Xml.El query) {
        Map<String, Object> req;
        try {
            req = Json.parseObject(query.text());
        } catch (RuntimeException e) {
            s.send(XmppServer.error(s, iq, "modify", "bad-request", 400, "unreadable JSON"));
            return;
        }
        try {
            Map<String, Object> answer;
            String node = String.valueOf(query.attr("node"));
            switch (node) {
                case "store": answer = new StoreRpc(this, store, xmpp).handle(s.account, req); break;
                case "rate": answer = rates(req); break;
                case "muss": answer = muss(s.account, req); break;
                default: throw new Refused(501, 501, "feature-not-implemented", "no such node: " + node);
            }
            answer.put("requestId", Json.str(req, "requestId"));
            s.send(XmppServer.result(s, iq).add(new Xml.El("query", "urn:elvavo:rpc").text(Json.write(answer))));
        } catch (Refused r) {
            s.send(XmppServer.error(s, iq, "cancel", r.condition, r.code, r.getMessage()));
        }
    }

    static String etag(List<Map<String, Object>> rates) {
        return Integer.toHexString(Json.write(rates).hashCode());
    }

    /** Rate tables: the whole table when the client's etag is not the current one, else only the etag. */
    private Map<String, Object> rates(Map<String, Object> req) {
        Map<String, Object> answer = Json.obj("@type", "GetRatesResponse");
        String charging = etag(store.chargingRates);
        String exchange = etag(store.exchangeRates);
        answer.put("chargingRateEtag", store.chargingRates.isEmpty() ? "" : charging);
        answer.put("exchangeRateEtag", store.exchangeRates.isEmpty() ? "" : exchange);
        if (!charging.equals(Json.str(req, "chargingRateEtag"))) {
            answer.put("chargingRates", new ArrayList<>(store.chargingRates));
        }
        if (!exchange.equals(Json.str(req, "exchangeRateEtag"))) {
            answer.put("exchangeRates", new ArrayList<>(store.exchangeRates));
        }
        return answer;
    }

    /** The user search service: recommendations, search by number, PIN or place, reports. */
    private Map<String, Object> muss(Store.Account me, Map<String, Object> req) throws Refused {
        String type = String.valueOf(Json.str(req, "@type"));
        switch (type) {
            case "GetRecommendationsRequest": {
                List<Object> list = new ArrayList<>();
                Set<Store.Account> seen = new LinkedHashSet<>();
                // People who have me in their address book, and friends of my contacts.
                for (Store.Account other : store.accounts.values()) {
                    if (other != me && !other.deactivated && store.linkedContact(other, me) != null
                            && !other.pref("com.elvavo.privacy.exclude.search.contacts")) {
                        addRecommendation(list, seen, me, other, "ADDRESS_BOOK");
                    }
                }
                for (Store.Account contact : new ArrayList<>(store.accounts.values())) {
                    if (!store.sees(me, contact)) {
                        continue;
                    }
                    for (Store.Account friend : store.accounts.values()) {
                        if (friend != me && store.sees(contact, friend)) {
                            addRecommendation(list, seen, me, friend, "MUTUAL_FRIENDS");
                        }
                    }
                }
                return Json.obj("@type", "GetRecommendationsResponse", "recommendations", list);
            }
            case "RemoveRecommendationRequest": {
                Store.Account target = store.account(Json.str(req, "targetUsername"));
                if (target != null) {
                    me.dismissedRecommendations.add(target.jid);
                }
                return Json.obj("@type", "RemoveRecommendationResponse");
            }
            case "FindSingleUserRequest": {
                String value = Json.str(req, "attributeValue");
                boolean byPin = "PIN".equals(Json.str(req, "attributeType"));
                Store.Account found = null;
                for (Store.Account other : store.accounts.values()) {
                    if (other.deactivated) {
                        continue;
                    }
                    boolean match = byPin
                            ? other.pin != null && other.pin.equalsIgnoreCase(String.valueOf(value))
                                    && !other.pref("com.elvavo.privacy.exclude.search.direct.pin")
                            : other.phone.equals(e164(value, me.country))
                                    && !other.pref("com.elvavo.privacy.exclude.search.direct.phone");
                    if (match) {
                        found = other;
                    }
                }
                // No such user: a response without a result, which the app shows as not found.
                return found == null ? Json.obj("@type", "FindSingleUserResponse")
                        : Json.obj("@type", "FindSingleUserResponse", "result", details(found));
            }
            case "FindUsersByLocationRequest": {
                double lat = Json.num(req, "currentLatitude", 0);
                double lon = Json.num(req, "currentLongitude", 0);
                double radius = Json.num(req, "requiredRadius", 1000);
                me.latitude = lat;
                me.longitude = lon;
                List<Object> list = new ArrayList<>();
                for (Store.Account other : store.accounts.values()) {
                    if (other == me || other.deactivated || other.latitude == null
                            || other.pref("com.elvavo.privacy.exclude.search.location")) {
                        continue;
                    }
                    double d = distance(lat, lon, other.latitude, other.longitude);
                    if (d <= radius) {
                        Map<String, Object> entry = details(other);
                        entry.put("distance", d);
                        list.add(entry);
                    }
                }
                return Json.obj("@type", "FindUsersByLocationResponse", "recommendations", list);
            }
            case "ReportUserRequest": {
                store.reports.add(Json.obj("reporter", me.jid, "target", Json.str(req, "targetUsername"),
                        "time", System.currentTimeMillis()));
                return Json.obj("@type", "ReportUserResponse");
            }
            default:
                throw new Refused(501, 501, "feature-not-implemented", "no such request: " + type);
        }
    }

    private void addRecommendation(List<Object> list, Set<Store.Account> seen, Store.Account me, Store.Account other,
                                   String reason) {
        if (other == me || other.deactivated || store.sees(me, other) || me.dismissedRecommendations.contains(other.jid)
                || !seen.add(other)) {
            return;
        }
        Map<String, Object> entry = details(other);
        entry.put("reason", reason);
        entry.put("verified", other.verified);
        entry.put("promoted", false);
        list.add(entry);
    }

    private Map<String, Object> details(Store.Account a) {
        return Json.obj("username", a.username, "carrierName", store.domain, "attributes", attributes(a.profile));
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    // ---- paid SMS ----

    /** An SMS to a phone number: charged from the sender's credit, then kept in the outbox. */
    void sms(XmppServer.Session s, Xml.El m, String toBare) {
        String body = m.childText("body");
        int segments = body == null ? 1 : Math.max(1, (body.length() + 159) / 160);
        double cost = segments * rate("SMS", XmppServer.node(toBare), xmpp.config.smsPrice);
        if (s.account.credit < cost) {
            Xml.El err = s.messageError(m, "cancel", "not-acceptable", "in-sufficient money");
            err.child("error").add(new Xml.El("receipt", "urn:elvavo:sms").attr("status", "failed")
                    .attr("count", segments).attr("failed", segments));
            s.send(err);
            return;
        }
        s.account.credit -= cost;
        store.sentSms.add(XmppServer.node(toBare) + ": " + body);
        // The sender hears of the new balance, as after any change of credit (StandInServer.setCredit).
        xmpp.notify(s.account.jid, "c.m.n.b.i", null, XmppServer.attrs("currentBalance", String.valueOf(s.account.credit),
                "currencyCode", "840", "creditExpirationTimestamp", "0", "accountStatus", "0", "creditStatus", "0"));
        s.send(new Xml.El("message").attr("type", "normal").attr("id", m.attr("id")).attr("from", toBare)
                .attr("to", s.fullJid).add(new Xml.El("receipt", "urn:elvavo:sms").attr("status", "success")
                        .attr("count", segments).attr("failed", 0).attr("cost", cost)));
    }

    /** The price for the number in the rate tables of the type (its longest matching prefix), else the given price. */
    double rate(String type, String number, double price) {
        double rate = price;
        int matched = 0;
        for (Map<String, Object> table : store.chargingRates) {
            if (!type.equals(Json.str(table, "type"))) {
                continue;
            }
            for (Map<String, Object> row : Json.maps(table, "rates")) {
                for (Object prefix : (List<?>) row.get("destinationPrefixes")) {
                    if (number.startsWith(String.valueOf(prefix)) && String.valueOf(prefix).length() > matched) {
                        matched = String.valueOf(prefix).length();
                        rate = Double.parseDouble(Json.str(row, "rate"));
                    }
                }
            }
        }
        return rate;
    }

    // ---- purchase receipts ----

    /** Checks a store receipt's signature (SHA1withRSA, the Play store's form) with the configured key. */
    boolean receiptValid(String receipt, String signature) {
        String key = xmpp.config.playPublicKey;
        if (key == null || receipt == null || signature == null) {
            return false;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(receipt.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getMimeDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    // ---- phone numbers ----

    /**
     * The E.164 form (+digits) of a number: kept as it is with a leading + or 00, else the region's
     * calling code (ISO region, or a calling code given as digits) goes in front, without a leading 0.
     */
    static String e164(String number, String region) {
        if (number == null) {
            return null;
        }
        String trimmed = number.trim();
        StringBuilder digits = new StringBuilder();
        for (char c : trimmed.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        if (digits.length() == 0) {
            return null;
        }
        if (trimmed.startsWith("+")) {
            return "+" + digits;
        }
        if (digits.indexOf("00") == 0) {
            return "+" + digits.substring(2);
        }
        String code = callingCode(region);
        if (code == null) {
            return "+" + digits;
        }
        String national = digits.toString();
        if (national.startsWith(code) && national.length() > code.length() + 6) {
            return "+" + national;
        }
        while (national.startsWith("0")) {
            national = national.substring(1);
        }
        return "+" + code + national;
    }

    private static final String CODES = "AD376 AE971 AF93 AG1 AI1 AL355 AM374 AO244 AR54 AS1 AT43 AU61 AW297 AZ994 BA387 "
            + "BB1 BD880 BE32 BF226 BG359 BH973 BI257 BJ229 BM1 BN673 BO591 BR55 BS1 BT975 BW267 BY375 BZ501 CA1 "
            + "CD243 CF236 CG242 CH41 CI225 CK682 CL56 CM237 CN86 CO57 CR506 CU53 CV238 CY357 CZ420 DE49 DJ253 DK45 "
            + "DM1 DO1 DZ213 EC593 EE372 EG20 ER291 ES34 ET251 FI358 FJ679 FM691 FO298 FR33 GA241 GB44 GD1 GE995 "
            + "GF594 GH233 GI350 GL299 GM220 GN224 GP590 GQ240 GR30 GT502 GU1 GW245 GY592 HK852 HN504 HR385 HT509 "
            + "HU36 ID62 IE353 IL972 IN91 IQ964 IR98 IS354 IT39 JM1 JO962 JP81 KE254 KG996 KH855 KI686 KM269 KN1 "
            + "KP850 KR82 KW965 KY1 KZ7 LA856 LB961 LC1 LI423 LK94 LR231 LS266 LT370 LU352 LV371 LY218 MA212 MC377 "
            + "MD373 ME382 MG261 MH692 MK389 ML223 MM95 MN976 MO853 MP1 MQ596 MR222 MS1 MT356 MU230 MV960 MW265 "
            + "MX52 MY60 MZ258 NA264 NC687 NE227 NG234 NI505 NL31 NO47 NP977 NR674 NZ64 OM968 PA507 PE51 PF689 "
            + "PG675 PH63 PK92 PL48 PR1 PS970 PT351 PW680 PY595 QA974 RE262 RO40 RS381 RU7 RW250 SA966 SB677 SC248 "
            + "SD249 SE46 SG65 SI386 SK421 SL232 SM378 SN221 SO252 SR597 SS211 ST239 SV503 SY963 SZ268 TC1 TD235 "
            + "TG228 TH66 TJ992 TL670 TM993 TN216 TO676 TR90 TT1 TV688 TW886 TZ255 UA380 UG256 US1 UY598 UZ998 "
            + "VA39 VC1 VE58 VG1 VI1 VN84 VU678 WS685 YE967 ZA27 ZM260 ZW263";

    static String callingCode(String region) {
        if (region == null || region.isEmpty()) {
            return null;
        }
        String r = region.trim().toUpperCase(Locale.ROOT);
        if (r.chars().allMatch(Character::isDigit)) {
            return r;
        }
        for (String entry : CODES.split(" ")) {
            if (entry.startsWith(r) && r.length() == 2) {
                return entry.substring(2);
            }
        }
        return null;
    }
}
