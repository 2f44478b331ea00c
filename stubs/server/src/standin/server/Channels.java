// Stand-in server (not the app's real servers): channels over pubsub. Create, configure, delete,
// subscribe, roles (subscriptions and affiliations), preferences (options), publish, edit and
// retract posts, fetch posts (items, or disco#items with RSM, answered with a <pubsub> child as
// the client reads it), view counts, unread counts (elvavo:iq:search), search (jabber:iq:search)
// and reports. Subscribers hear of posts through JSON notifications (c.m.n.c.*).
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class Channels {

    static final String PUBSUB = "http://jabber.org/protocol/pubsub";
    static final String OWNER = "http://jabber.org/protocol/pubsub#owner";
    static final String RSM = "http://jabber.org/protocol/rsm";
    static final String DATA = "jabber:x:data";
    static final Pattern NODE = Pattern.compile("^(?!.*__.*)[a-zA-Z][a-zA-Z0-9_]{3,30}[a-zA-Z0-9]$");
    /** How long a post stays editable. */
    static final long EDITABLE_MS = 24 * 3600 * 1000L;

    private final XmppServer xmpp;
    private final Store store;

    Channels(XmppServer xmpp) {
        this.xmpp = xmpp;
        this.store = xmpp.store;
    }

    String domain() {
        return xmpp.config.channelDomain != null ? xmpp.config.channelDomain : "channel." + store.domain;
    }

    boolean handles(String ns) {
        return PUBSUB.equals(ns) || OWNER.equals(ns) || "http://jabber.org/protocol/disco#info".equals(ns)
                || "http://jabber.org/protocol/disco#items".equals(ns) || "jabber:iq:search".equals(ns)
                || "elvavo:iq:search".equals(ns) || "jabber:iq:elvavo:channel".equals(ns);
    }

    void handle(XmppServer.Session s, Xml.El iq, Xml.El child) {
        String ns = child.ns();
        String me = s.account.jid;
        try {
            Xml.El answer;
            switch (ns) {
                case "http://jabber.org/protocol/disco#info":
                    // A disco#info query without a node finds no channel here and is refused with
                    // item-not-found, unlike a standard XMPP disco#info query, where leaving out
                    // the node asks about the service itself.
                    answer = info(me, channel(child.attr("node"), me, false));
                    break;
                case "http://jabber.org/protocol/disco#items":
                    answer = page(me, channel(child.attr("node"), me, false), child.child("set", RSM));
                    break;
                case "jabber:iq:search":
                    // The search runs the same way whatever the iq type. A standard
                    // jabber:iq:search service instead answers a get with the search form and
                    // searches only on a set.
                    answer = search(child);
                    break;
                case "elvavo:iq:search":
                    answer = unread(me, child);
                    break;
                case "jabber:iq:elvavo:channel":
                    store.reports.add(Json.obj("reporter", me, "channel", child.text(), "time", System.currentTimeMillis()));
                    answer = null;
                    break;
                case OWNER:
                    answer = owner(me, child);
                    break;
                default:
                    answer = pubsub(me, iq.attr("type"), child);
            }
            Xml.El result = XmppServer.result(s, iq);
            if (answer != null) {
                result.add(answer);
            }
            s.send(result);
        } catch (Management.Refused r) {
            s.send(XmppServer.error(s, iq, r.httpCode == 409 ? "cancel" : "auth", r.condition, r.code, r.getMessage()));
        }
    }

    /** A channel the user may see: public ones, and private ones it belongs to (manage: owner or admin). */
    private Store.Channel channel(String node, String me, boolean manage) throws Management.Refused {
        Store.Channel c = node == null ? null : store.channels.get(node.toLowerCase(Locale.ROOT));
        if (c == null) {
            throw new Management.Refused(404, 404, "item-not-found", "no such channel");
        }
        boolean member = c.subscribers.containsKey(me);
        if (manage && !"publisher".equals(c.subscribers.get(me))) {
            throw new Management.Refused(403, 403, "forbidden", "not an administrator of " + node);
        }
        if (!member && "PRIVATE".equalsIgnoreCase(c.field("pubsub#x-type"))) {
            throw new Management.Refused(403, 403, "forbidden", "private channel");
        }
        return c;
    }

    private Xml.El pubsub(String me, String type, Xml.El pubsub) throws Management.Refused {
        Xml.El op = pubsub.first();
        if (op == null) {
            throw new Management.Refused(400, 400, "bad-request", "empty pubsub");
        }
        String node = op.attr("node");
        switch (op.local()) {
            case "create": {
                if (node == null || !NODE.matcher(node).matches()) {
                    throw new Management.Refused(400, 400, "bad-request", "invalid channel id");
                }
                node = node.toLowerCase(Locale.ROOT);
                if (store.channels.containsKey(node)) {
                    throw new Management.Refused(409, 409, "conflict", "channel exists");
                }
                Store.Channel c = new Store.Channel();
                c.node = node;
                c.owner = me;
                c.updated = System.currentTimeMillis();
                c.fields.put("pubsub#x-type", new ArrayList<>(List.of("PUBLIC")));
                Xml.El configure = pubsub.child("configure");
                if (configure != null && configure.child("x", DATA) != null) {
                    readForm(configure.child("x", DATA), c);
                }
                c.subscribers.put(me, "publisher");
                store.channels.put(node, c);
                return new Xml.El("pubsub", PUBSUB).add(new Xml.El("create").attr("node", node));
            }
            case "subscriptions": {
                Xml.El subs = new Xml.El("subscriptions");
                for (Store.Channel c : store.channels.values()) {
                    String role = c.subscribers.get(me);
                    if (role != null) {
                        subs.addNew("subscription").attr("node", c.node).attr("jid", me).attr("subscription", role)
                                .add(form(c, "result"));
                    }
                }
                return new Xml.El("pubsub", PUBSUB).add(subs);
            }
            case "subscribe":
            case "unsubscribe": {
                Store.Channel c = store.channels.get(String.valueOf(node).toLowerCase(Locale.ROOT));
                if (c == null) {
                    throw new Management.Refused(404, 404, "item-not-found", "no such channel");
                }
                String jid = op.attr("jid") == null ? me : Store.bare(op.attr("jid"));
                if (!jid.equals(me)) {
                    throw new Management.Refused(403, 403, "forbidden", "only for oneself");
                }
                if ("subscribe".equals(op.local())) {
                    if ("PRIVATE".equalsIgnoreCase(c.field("pubsub#x-type")) && !c.subscribers.containsKey(me)) {
                        throw new Management.Refused(403, 403, "forbidden", "private channel");
                    }
                    c.subscribers.putIfAbsent(me, "member");
                } else {
                    if (me.equals(c.owner)) {
                        throw new Management.Refused(403, 403, "forbidden", "the owner cannot leave; delete the channel");
                    }
                    c.subscribers.remove(me);
                }
                String role = c.subscribers.getOrDefault(me, "none");
                return new Xml.El("pubsub", PUBSUB).add(new Xml.El("subscription").attr("node", c.node).attr("jid", me)
                        .attr("subscription", role));
            }
            case "options": {
                Store.Channel c = channel(node, me, false);
                Xml.El x = op.child("x", DATA);
                if (x != null) {
                    Map<String, String> prefs = c.preferences.computeIfAbsent(me, k -> new LinkedHashMap<>());
                    for (Xml.El field : x.all("field")) {
                        prefs.put(field.attr("var"), field.childText("value"));
                    }
                }
                return null;
            }
            case "publish": {
                Store.Channel c = channel(node, me, true);
                Xml.El item = op.child("item");
                Xml.El post = item == null ? null : item.child("post");
                if (post == null) {
                    throw new Management.Refused(400, 400, "bad-request", "no post");
                }
                Store.Post p = item.attr("id") == null ? null : find(c, item.attr("id"));
                long now = System.currentTimeMillis();
                boolean edit = p != null;
                if (edit) {
                    if (now > p.editableUntil) {
                        throw new Management.Refused(403, 403, "forbidden", "the post can no longer be edited");
                    }
                    p.lastAction = "EDIT";
                } else {
                    p = new Store.Post();
                    p.id = "p" + Store.token(12);
                    p.publisher = me;
                    p.ts = now;
                    p.localId = post.attr("localId");
                    p.prevId = c.posts.isEmpty() ? null : c.posts.get(c.posts.size() - 1).id;
                    p.editableUntil = now + EDITABLE_MS;
                    c.posts.add(p);
                }
                Xml.El content = new Xml.El("post");
                for (Xml.El e : post.elements()) {
                    content.add(e.copy());
                }
                p.content = content;
                p.lastActionTs = now;
                p.lastActionBy = me;
                c.updated = now;
                notifySubscribers(c, me, edit ? "c.m.n.c.p.e" : postType(content), preview(content), p.id);
                Xml.El publish = new Xml.El("publish").attr("node", c.node).add(itemXml(c, p));
                return new Xml.El("pubsub", PUBSUB).add(publish);
            }
            case "retract": {
                Store.Channel c = channel(node, me, true);
                List<String> ids = new ArrayList<>();
                long now = System.currentTimeMillis();
                for (Xml.El item : op.all("item")) {
                    Store.Post p = find(c, item.attr("id"));
                    if (p != null && !"DELETE".equals(p.lastAction)) {
                        p.lastAction = "DELETE";
                        p.lastActionTs = now;
                        p.lastActionBy = me;
                        p.content = new Xml.El("post");
                        ids.add(p.id);
                    }
                }
                if (!ids.isEmpty()) {
                    c.updated = now;
                    notifySubscribers(c, me, "c.m.n.c.p.d", String.join(",", ids), null);
                }
                return null;
            }
            case "items": {
                Store.Channel c = channel(node, me, false);
                Xml.El x = op.child("x", DATA);
                boolean views = x != null;
                Xml.El items = new Xml.El("items").attr("node", c.node);
                for (Xml.El item : op.all("item")) {
                    Store.Post p = find(c, item.attr("id"));
                    if (p == null) {
                        continue;
                    }
                    if (views && "set".equals(type)) {
                        p.viewers.add(me);
                    } else if (views) {
                        items.add(new Xml.El("item").attr("id", p.id).addText("views", p.viewers.size()));
                    } else {
                        items.add(itemXml(c, p));
                    }
                }
                return views && "set".equals(type) ? null : new Xml.El("pubsub", PUBSUB).add(items);
            }
            default:
                throw new Management.Refused(501, 501, "feature-not-implemented", op.local());
        }
    }

    private Xml.El owner(String me, Xml.El pubsub) throws Management.Refused {
        Xml.El op = pubsub.first();
        if (op == null) {
            throw new Management.Refused(400, 400, "bad-request", "empty pubsub");
        }
        Store.Channel c = channel(op.attr("node"), me, true);
        switch (op.local()) {
            case "delete":
                if (!me.equals(c.owner)) {
                    throw new Management.Refused(403, 403, "forbidden", "only the owner deletes a channel");
                }
                store.channels.remove(c.node);
                return null;
            case "configure": {
                Xml.El x = op.child("x", DATA);
                if (x != null) {
                    readForm(x, c);
                }
                c.updated = System.currentTimeMillis();
                return null;
            }
            case "subscriptions": {
                for (Xml.El sub : op.all("subscription")) {
                    String jid = Store.bare(sub.attr("jid"));
                    String role = sub.attr("subscription");
                    Store.Account a = store.account(jid);
                    if (a == null || jid.equals(c.owner)) {
                        continue;
                    }
                    if (role == null || "none".equals(role)) {
                        c.subscribers.remove(jid);
                    } else {
                        boolean isNew = !c.subscribers.containsKey(jid);
                        c.subscribers.put(jid, "publisher".equals(role) ? "publisher" : "member");
                        if (isNew && me.equals(c.owner)) {
                            c.addedByCreator++;
                        }
                        xmpp.notify(jid, "publisher".equals(role) ? "c.m.n.c.i.a" : "c.m.n.c.i", c.field("pubsub#title"),
                                XmppServer.attrs("c", c.node, "j", me, "p", c.field("pubsub#title"),
                                        "ts", String.valueOf(System.currentTimeMillis())));
                    }
                }
                return null;
            }
            case "affiliations": {
                for (Xml.El aff : op.all("affiliation")) {
                    String jid = Store.bare(aff.attr("jid"));
                    if (c.subscribers.containsKey(jid) && !jid.equals(c.owner)) {
                        c.subscribers.put(jid, "publisher".equals(aff.attr("affiliation")) ? "publisher" : "member");
                    }
                }
                return null;
            }
            default:
                throw new Management.Refused(501, 501, "feature-not-implemented", op.local());
        }
    }

    private void readForm(Xml.El x, Store.Channel c) {
        for (Xml.El field : x.all("field")) {
            String var = field.attr("var");
            if (var == null || "FORM_TYPE".equals(var)) {
                continue;
            }
            List<String> values = new ArrayList<>();
            for (Xml.El v : field.all("value")) {
                values.add(v.text());
            }
            c.fields.put(var, values);
        }
    }

    /** The channel's data form with the fields the client reads (ElvavoChatChannel.Field). */
    private Xml.El form(Store.Channel c, String type) {
        Map<String, List<String>> f = new LinkedHashMap<>(c.fields);
        f.put("pubsub#node", List.of(c.node));
        f.put("pubsub#x-status", List.of("ACTIVE"));
        f.put("pubsub#x-totalSubscribers", List.of(String.valueOf(c.subscribers.size())));
        f.put("pubsub#x-subscribersAddedByCreator", List.of(String.valueOf(c.addedByCreator)));
        f.put("pubsub#x-owner", List.of(named(c.owner)));
        List<String> admins = new ArrayList<>();
        for (Map.Entry<String, String> e : c.subscribers.entrySet()) {
            if ("publisher".equals(e.getValue()) && !e.getKey().equals(c.owner)) {
                admins.add(named(e.getKey()));
            }
        }
        f.put("pubsub#x-administrators", admins);
        f.putIfAbsent("pubsub#x-isPromoted", List.of("false"));
        f.put("pubsub#lastUpdatedTimestamp", List.of(Store.iso(c.updated)));
        Store.Post last = lastPost(c);
        if (last != null) {
            f.put("pubsub#lastPostContent", List.of(postXml(c, last).toString()));
        }
        Xml.El x = new Xml.El("x", DATA).attr("type", type);
        for (Map.Entry<String, List<String>> e : f.entrySet()) {
            Xml.El field = x.addNew("field").attr("var", e.getKey());
            if ("pubsub#x-administrators".equals(e.getKey())) {
                field.attr("type", "list-multi");
            }
            for (String v : e.getValue()) {
                field.addText("value", v);
            }
        }
        return x;
    }

    private String named(String jid) {
        Store.Account a = store.account(jid);
        String name = a == null ? "" : a.profile.getOrDefault("com.elvavo.user.profile.name", "");
        return "\"" + name + "\" <" + jid + ">";
    }

    private Xml.El info(String me, Store.Channel c) {
        Xml.El query = new Xml.El("query", "http://jabber.org/protocol/disco#info").attr("node", c.node);
        query.add(new Xml.El("identity").attr("category", "pubsub").attr("type", "leaf"));
        Xml.El x = form(c, "result");
        Xml.El formType = new Xml.El("field").attr("var", "FORM_TYPE").attr("type", "hidden");
        formType.addText("value", "http://jabber.org/protocol/pubsub#meta-data");
        x.kids.add(0, formType);
        formType.parent = x;
        query.add(x);
        return query;
    }

    private Store.Post find(Store.Channel c, String id) {
        for (Store.Post p : c.posts) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private Store.Post lastPost(Store.Channel c) {
        for (int i = c.posts.size() - 1; i >= 0; i--) {
            if (!"DELETE".equals(c.posts.get(i).lastAction)) {
                return c.posts.get(i);
            }
        }
        return null;
    }

    private Xml.El postXml(Store.Channel c, Store.Post p) {
        Xml.El post = new Xml.El("post").attr("ts", Store.iso(p.ts)).attr("prevId", p.prevId).attr("localId", p.localId)
                .attr("sender", p.publisher).attr("editableUntil", Store.iso(p.editableUntil))
                .attr("lastAction", p.lastAction).attr("lastActionTimestamp", Store.iso(p.lastActionTs))
                .attr("lastActionBy", p.lastActionBy);
        for (Xml.El e : p.content.elements()) {
            post.add(e.copy());
        }
        return post;
    }

    private Xml.El itemXml(Store.Channel c, Store.Post p) {
        return new Xml.El("item").attr("id", p.id).attr("publisher", p.publisher).add(postXml(c, p));
    }

    /**
     * Posts in RSM order, newest first: no anchor gives the newest; before X the ones newer than X,
     * after X the older ones. updates-before/after give edited or deleted posts the same way.
     */
    private Xml.El page(String me, Store.Channel c, Xml.El set) {
        int max = 10;
        String before = null;
        String after = null;
        boolean updates = false;
        if (set != null) {
            try {
                max = Integer.parseInt(String.valueOf(set.childText("max")).trim());
            } catch (NumberFormatException ignored) {
            }
            before = set.childText("before");
            after = set.childText("after");
            if (set.child("updates-before") != null) {
                before = set.childText("updates-before");
                updates = true;
            }
            if (set.child("updates-after") != null) {
                after = set.childText("updates-after");
                updates = true;
            }
        }
        List<Store.Post> ordered = new ArrayList<>(c.posts);
        Collections.reverse(ordered);
        int from = 0;
        int to = ordered.size();
        Store.Post anchor = find(c, before != null ? before : after);
        if (anchor != null) {
            int at = ordered.indexOf(anchor);
            if (before != null) {
                to = at;
                from = Math.max(0, at - max);
            } else {
                from = at + 1;
            }
        }
        Xml.El items = new Xml.El("items").attr("node", c.node);
        int count = 0;
        for (int i = from; i < to && count < max; i++) {
            Store.Post p = ordered.get(i);
            if (updates && "CREATE".equals(p.lastAction)) {
                continue;
            }
            items.add(itemXml(c, p));
            count++;
        }
        return new Xml.El("pubsub", PUBSUB).add(items);
    }

    private Xml.El unread(String me, Xml.El query) {
        Xml.El answer = new Xml.El("query", "elvavo:iq:search");
        for (Xml.El item : query.all("item")) {
            Store.Channel c = store.channels.get(String.valueOf(item.childText("node")).toLowerCase(Locale.ROOT));
            if (c == null || !c.subscribers.containsKey(me)) {
                continue;
            }
            long lastViewed = 0;
            try {
                lastViewed = Long.parseLong(String.valueOf(item.childText("last-viewed")).trim());
            } catch (NumberFormatException ignored) {
            }
            int unread = 0;
            for (Store.Post p : c.posts) {
                if (!"DELETE".equals(p.lastAction) && p.ts > lastViewed && !p.publisher.equals(me)) {
                    unread++;
                }
            }
            Xml.El entry = answer.addNew("item");
            entry.addText("node", c.node);
            entry.addText("unread-cnt", unread);
            Store.Post last = lastPost(c);
            if (last != null) {
                entry.add(new Xml.El("last-message").attr("id", last.id).add(postXml(c, last)));
            }
        }
        return answer;
    }

    /** Public channels whose title, description or id contain the words asked for. */
    private Xml.El search(Xml.El query) {
        Map<String, String> wanted = new LinkedHashMap<>();
        Xml.El x = query.child("x", DATA);
        if (x != null) {
            for (Xml.El field : x.all("field")) {
                String v = field.childText("value");
                if (field.attr("var") != null && !"FORM_TYPE".equals(field.attr("var")) && v != null && !v.isEmpty()) {
                    wanted.put(field.attr("var"), v.toLowerCase(Locale.ROOT));
                }
            }
        }
        int max = 20;
        Xml.El set = query.child("set", RSM);
        if (set != null && set.childText("max") != null) {
            try {
                max = Integer.parseInt(set.childText("max").trim());
            } catch (NumberFormatException ignored) {
            }
        }
        Xml.El result = new Xml.El("x", DATA).attr("type", "result");
        Xml.El reported = result.addNew("reported");
        for (String var : new String[] {"pubsub#node", "pubsub#title", "pubsub#description"}) {
            reported.add(new Xml.El("field").attr("var", var));
        }
        int count = 0;
        for (Store.Channel c : store.channels.values()) {
            if ("PRIVATE".equalsIgnoreCase(c.field("pubsub#x-type")) || count >= max) {
                continue;
            }
            boolean match = wanted.isEmpty();
            for (Map.Entry<String, String> w : wanted.entrySet()) {
                String have = "pubsub#node".equals(w.getKey()) ? c.node : c.field(w.getKey());
                if (have != null && have.toLowerCase(Locale.ROOT).contains(w.getValue())) {
                    match = true;
                }
            }
            if (match) {
                Xml.El item = new Xml.El("item");
                for (Xml.El field : form(c, "item").elements()) {
                    item.add(field);
                }
                result.add(item);
                count++;
            }
        }
        Xml.El answer = new Xml.El("query", "jabber:iq:search").add(result);
        // The count sent is the number of channels returned in this answer, at most max. In result
        // set management, count is the size of the whole result set, and neither first nor last is
        // sent here, so a client cannot page beyond these channels.
        answer.addNew("set", RSM).addText("count", count);
        return answer;
    }

    /** The notification type for a new post, from what it carries. */
    private static String postType(Xml.El content) {
        Xml.El file = content.child("file");
        if (file != null) {
            String mime = String.valueOf(file.attr("mime-type"));
            if (mime.startsWith("image")) {
                return "c.m.n.c.i.f";
            }
            if (mime.startsWith("audio")) {
                return "c.m.n.c.a.f";
            }
            if (mime.startsWith("video")) {
                return "c.m.n.c.v.f";
            }
            return "c.m.n.c.f";
        }
        Xml.El resource = content.child("resource");
        if (resource != null) {
            String type = String.valueOf(resource.attr("type"));
            switch (type) {
                case "sticker": return "c.m.n.c.s";
                case "voice_sticker": return "c.m.n.c.v";
                case "animation": return "c.m.n.c.a";
                default: return "c.m.n.c.o.v";
            }
        }
        return "c.m.n.c.m";
    }

    private static String preview(Xml.El content) {
        String body = content.childText("body");
        return body == null ? "" : body.length() > 100 ? body.substring(0, 100) : body;
    }

    private void notifySubscribers(Store.Channel c, String publisher, String type, String preview, String postId) {
        for (Map.Entry<String, String> sub : c.subscribers.entrySet()) {
            if (sub.getKey().equals(publisher)) {
                continue;
            }
            Map<String, String> prefs = c.preferences.get(sub.getKey());
            // A data form's boolean is "0" or "false" (the app's mute sends "0").
            String deliver = prefs == null ? null : prefs.get("pubsub#deliver");
            if ("false".equalsIgnoreCase(deliver) || "0".equals(deliver)) {
                continue;
            }
            xmpp.notify(sub.getKey(), type, preview, XmppServer.attrs("c", c.node, "j", publisher, "p", preview,
                    "ts", String.valueOf(System.currentTimeMillis()), "i", postId));
        }
    }
}
