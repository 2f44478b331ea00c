// Stand-in server (not the app's real servers): group chats (urn:elvavo:group IQs: create,
// invite, kick, leave, changeroles, properties, membership with RSM paging, group info) and the
// fan-out of group messages sent to multicast.<domain>. Members hear of changes through group
// messages carrying <joined>, <left>, <roles> and <group version>.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Groups {

    static final String NS = "urn:elvavo:group";

    private final XmppServer xmpp;
    private final Store store;

    Groups(XmppServer xmpp) {
        this.xmpp = xmpp;
        this.store = xmpp.store;
    }

    void handle(XmppServer.Session s, Xml.El iq, Xml.El child) {
        String me = s.account.jid;
        String name = child.local();
        if ("create".equals(name)) {
            create(s, iq, child);
            return;
        }
        if ("membership".equals(name)) {
            membership(s, iq, child);
            return;
        }
        Store.Group g = store.groups.get(child.attr("id"));
        if (g == null || !g.members.containsKey(me)) {
            s.send(XmppServer.error(s, iq, "cancel", "item-not-found", 1404, "no such group"));
            return;
        }
        Store.Member self = g.members.get(me);
        boolean manager = me.equals(g.owner) || self.admin;
        switch (name) {
            case "query": {
                Xml.El query = new Xml.El("query", NS).attr("id", g.id).add(groupXml(g, me));
                s.send(XmppServer.result(s, iq).add(query));
                return;
            }
            case "properties": {
                for (Xml.El p : child.all("property")) {
                    String value = p.text().isEmpty() ? p.attr("value") : p.text();
                    if ("user".equals(p.attr("scope"))) {
                        g.userProperties.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(p.attr("name"), value);
                    } else {
                        g.properties.put(p.attr("name"), new String[] {value, Store.iso(System.currentTimeMillis())});
                    }
                }
                s.send(XmppServer.result(s, iq).add(versionXml(g)));
                return;
            }
            case "invite": {
                if (!manager) {
                    s.send(XmppServer.error(s, iq, "auth", "forbidden", 403, "only admins can invite"));
                    return;
                }
                List<String> added = new ArrayList<>();
                Xml.El answer = versionXml(g);
                for (Xml.El m : child.all("member")) {
                    String jid = memberJid(m);
                    int refused = refusal(s.account, jid);
                    if (refused != 0) {
                        answer.add(new Xml.El("member").attr("jid", jid).attr("error", refused));
                    } else if (!g.members.containsKey(jid)) {
                        g.members.put(jid, new Store.Member(jid, false));
                        added.add(jid);
                    }
                }
                if (!added.isEmpty()) {
                    g.version++;
                    answer.attr("version", g.version);
                    Xml.El joined = new Xml.El("joined", NS);
                    for (String jid : added) {
                        joined.add(memberXml(g, g.members.get(jid), "member"));
                    }
                    for (String member : g.members.keySet()) {
                        if (added.contains(member)) {
                            event(g, me, member, new Xml.El("joined", NS).add(groupXml(g, member)));
                        } else {
                            event(g, me, member, joined.copy());
                        }
                    }
                }
                s.send(XmppServer.result(s, iq).add(answer));
                return;
            }
            case "kick": {
                if (!manager) {
                    s.send(XmppServer.error(s, iq, "auth", "forbidden", 403, "only admins can remove members"));
                    return;
                }
                for (Xml.El m : child.all("member")) {
                    String jid = memberJid(m);
                    if (g.members.containsKey(jid) && !jid.equals(g.owner)) {
                        removeMember(g, jid, me);
                    }
                }
                s.send(XmppServer.result(s, iq).add(versionXml(g)));
                return;
            }
            case "leave": {
                removeMember(g, me, me);
                s.send(XmppServer.result(s, iq).add(versionXml(g)));
                return;
            }
            case "changeroles": {
                if (!manager) {
                    s.send(XmppServer.error(s, iq, "auth", "forbidden", 403, "only admins can change roles"));
                    return;
                }
                Xml.El roles = new Xml.El("roles", NS);
                for (Xml.El m : child.all("member")) {
                    Store.Member member = g.members.get(memberJid(m));
                    if (member != null && !member.jid.equals(g.owner)) {
                        member.admin = "1".equals(m.attr("role"));
                        roles.add(memberXml(g, member, "member"));
                    }
                }
                g.version++;
                for (String member : g.members.keySet()) {
                    event(g, me, member, roles.copy());
                }
                s.send(XmppServer.result(s, iq).add(versionXml(g)));
                return;
            }
            default:
                s.send(XmppServer.error(s, iq, "cancel", "feature-not-implemented", 501, null));
        }
    }

    private void create(XmppServer.Session s, Xml.El iq, Xml.El child) {
        Store.Group g = new Store.Group();
        g.id = "g" + Store.token(12);
        g.owner = s.account.jid;
        g.created = System.currentTimeMillis();
        g.subject = child.childText("subject");
        g.members.put(g.owner, new Store.Member(g.owner, true));
        Xml.El answer = new Xml.El("group", "jabber:client").attr("id", g.id).attr("version", 0);
        answer.add(new Xml.El("owner").attr("jid", g.owner));
        answer.add(new Xml.El("member").attr("jid", g.owner));
        for (Xml.El m : child.all("member")) {
            String jid = memberJid(m);
            int refused = refusal(s.account, jid);
            if (refused != 0) {
                answer.add(new Xml.El("member").attr("jid", jid).attr("error", refused));
            } else if (!g.members.containsKey(jid)) {
                g.members.put(jid, new Store.Member(jid, false));
                answer.add(new Xml.El("member").attr("jid", jid));
            }
        }
        store.groups.put(g.id, g);
        s.send(XmppServer.result(s, iq).add(answer));
        for (String member : g.members.keySet()) {
            event(g, g.owner, member, new Xml.El("joined", NS).add(groupXml(g, member)));
        }
    }

    /** The user a member element names: its jid, or the phone number of its identity. */
    private String memberJid(Xml.El member) {
        if (member.attr("jid") != null) {
            return Store.bare(member.attr("jid"));
        }
        Xml.El identity = member.child("identity");
        if (identity != null && identity.attr("id") != null) {
            Store.Account a = store.accountByPhone(identity.attr("id"));
            return a != null ? a.jid : Store.bare(identity.attr("id") + "@" + store.domain);
        }
        return null;
    }

    /** Why a user cannot be put in a group by inviter: 404 unknown, 403 privacy (groups from unknown people). */
    private int refusal(Store.Account inviter, String jid) {
        Store.Account a = store.account(jid);
        if (a == null) {
            return 404;
        }
        if (a.blocked.contains(inviter.jid)
                || a.pref("com.elvavo.privacy.block.unknown.group") && !store.sees(a, inviter)) {
            return 403;
        }
        return 0;
    }

    void removeMember(Store.Group g, String jid, String actor) {
        Store.Member gone = g.members.remove(jid);
        if (gone == null) {
            return;
        }
        g.version++;
        Xml.El left = new Xml.El("left", NS).add(new Xml.El("member").attr("jid", jid));
        event(g, actor, jid, left.copy());
        if (jid.equals(g.owner) && !g.members.isEmpty()) {
            Store.Member next = null;
            for (Store.Member m : g.members.values()) {
                if (m.admin) {
                    next = m;
                    break;
                }
            }
            if (next == null) {
                next = g.members.values().iterator().next();
            }
            g.owner = next.jid;
        }
        for (String member : g.members.keySet()) {
            event(g, actor, member, left.copy());
        }
        if (g.members.isEmpty()) {
            store.groups.remove(g.id);
        }
    }

    /** A group event message to one member: room id, the event and the group's version. */
    private void event(Store.Group g, String actor, String to, Xml.El payload) {
        Xml.El m = new Xml.El("message").attr("type", "groupchat").attr("id", xmpp.newId("grp"))
                .attr("from", actor).attr("to", to);
        m.add(room(g.id));
        m.add(payload);
        m.add(new Xml.El("group", "jabber:client").attr("version", g.version));
        xmpp.deliver(to, m);
    }

    static Xml.El room(String id) {
        Xml.El room = new Xml.El("room", "urn:elvavo:room");
        room.addText("id", id);
        return room;
    }

    Xml.El versionXml(Store.Group g) {
        return new Xml.El("group", "jabber:client").attr("id", g.id).attr("version", g.version);
    }

    /** The whole group as ElvavoChatGroup.parse reads it, with the viewer's own properties. */
    Xml.El groupXml(Store.Group g, String viewer) {
        Xml.El group = new Xml.El("group").attr("id", g.id).attr("version", g.version).attr("createdOn", Store.iso(g.created));
        // The owner is a member too (an admin): the client keeps the owner apart (an inactive creator
        // row) and its own membership from the member list.
        for (Store.Member m : g.members.values()) {
            if (m.jid.equals(g.owner)) {
                group.add(memberXml(g, m, "owner"));
            }
            group.add(memberXml(g, m, "member"));
        }
        if (g.subject != null) {
            group.addText("subject", g.subject);
        }
        for (Map.Entry<String, String[]> p : g.properties.entrySet()) {
            Xml.El prop = group.addNew("property").attr("name", p.getKey()).attr("setOn", p.getValue()[1]);
            String value = p.getValue()[0];
            if (value != null && value.length() > 200) {
                prop.text(value);
            } else {
                prop.attr("value", value);
            }
        }
        Map<String, String> own = g.userProperties.get(viewer);
        if (own != null) {
            for (Map.Entry<String, String> p : own.entrySet()) {
                group.addNew("property").attr("name", p.getKey()).attr("value", p.getValue()).attr("scope", "user");
            }
        }
        return group;
    }

    private Xml.El memberXml(Store.Group g, Store.Member m, String element) {
        Xml.El el = new Xml.El(element).attr("jid", m.jid).attr("joinedOn", Store.iso(m.joined));
        if (m.admin && "member".equals(element)) {
            el.attr("role", "1");
        }
        Store.Account a = store.account(m.jid);
        if (a != null) {
            el.add(store.profileElement(a));
        }
        return el;
    }

    private void membership(XmppServer.Session s, Xml.El iq, Xml.El child) {
        List<Store.Group> mine = store.groupsOf(s.account.jid);
        mine.sort((a, b) -> a.id.compareTo(b.id));
        Xml.El set = child.child("set", "http://jabber.org/protocol/rsm");
        Xml.El answer = new Xml.El("membership", NS);
        int max = mine.size();
        String after = null;
        if (set != null) {
            try {
                max = Integer.parseInt(String.valueOf(set.childText("max")).trim());
            } catch (NumberFormatException ignored) {
            }
            after = set.childText("after");
        }
        List<Store.Group> page = new ArrayList<>();
        for (Store.Group g : mine) {
            if ((after == null || after.isEmpty() || g.id.compareTo(after) > 0) && page.size() < max) {
                page.add(g);
            }
        }
        for (Store.Group g : page) {
            answer.add(groupXml(g, s.account.jid));
        }
        if (set != null) {
            Xml.El rsm = answer.addNew("set", "http://jabber.org/protocol/rsm");
            if (!page.isEmpty()) {
                rsm.addText("first", page.get(0).id);
                rsm.addText("last", page.get(page.size() - 1).id);
            }
            rsm.addText("count", mine.size());
        }
        s.send(XmppServer.result(s, iq).add(answer));
    }

    /** A message to multicast.&lt;domain&gt;: sent on to every other member of its group. */
    void relay(XmppServer.Session s, Xml.El m) {
        Xml.El room = m.child("room", "urn:elvavo:room");
        String id = room == null ? null : room.childText("id");
        Store.Group g = id == null ? null : store.groups.get(id);
        String me = s.account.jid;
        if (g == null || !g.members.containsKey(me)) {
            s.send(s.messageError(m, "cancel", "item-not-found", "no such group"));
            return;
        }
        // Changes carried by the message itself: the subject, and group properties. Each is a new
        // version of the group and goes to every member, its sender too.
        boolean renamed = m.child("subject") != null;
        if (renamed) {
            g.subject = m.childText("subject");
        }
        Xml.El props = m.child("properties", NS);
        boolean changed = renamed || props != null;
        if (changed) {
            g.version++;
            m.add(new Xml.El("group", "jabber:client").attr("version", g.version));
        }
        if (props != null) {
            for (Xml.El p : props.all("property")) {
                String value = p.text().isEmpty() ? p.attr("value") : p.text();
                g.properties.put(p.attr("name"), new String[] {value, Store.iso(System.currentTimeMillis())});
            }
        }
        for (String member : g.members.keySet()) {
            if (changed || !member.equals(me)) {
                Store.Account a = store.account(member);
                if (a != null && a.blocked.contains(me)) {
                    continue;
                }
                xmpp.deliver(member, m.copy().attr("from", s.fullJid).attr("to", member));
            }
        }
        s.serverReceipt(m);
        if (m.child("body") != null) {
            for (String member : g.members.keySet()) {
                Map<String, Object> entry = Json.obj("identifier", m.attr("id"), "sender", me, "room", g.id,
                        "timestamp", System.currentTimeMillis(), "body", m.childText("body"), "type", "groupchat");
                store.addHistory(member, entry);
            }
        }
    }
}
