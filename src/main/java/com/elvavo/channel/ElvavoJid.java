/*
 * Holds an XMPP address split into user, host and optional resource. It is either parsed from
 * user@host/resource text or given as user and host, and it can be rebuilt as full or bare text.
 */
package com.elvavo.channel;

import com.google.common.base.Preconditions;
import com.elvavo.Log;

public class ElvavoJid {

    private String user = null;
    private String host = null;
    private String resource = null;

    public ElvavoJid(String jid) {
        Preconditions.checkNotNull(jid);
        jid = jid.trim();
        int idx = jid.indexOf('@');

        if (-1 == idx) {
            return;
        } else if (0 == idx || (idx == jid.length() - 1)) {
            Log.error("ElvavoJid", "XMPP Address should have username and carrier at least");
            return;
        }
        user = jid.substring(0, idx);
        jid = jid.substring(idx + 1);

        idx = jid.indexOf('/');
        if (-1 == idx) {
            host = jid;
            return;
        }
        host = jid.substring(0, idx);
        if (idx == jid.length() - 1) {
            return;
        }
        resource = jid.substring(idx +1);
    }

    public ElvavoJid(String user, String host) {
        this.user = user;
        this.host = host;
    }

    public static ElvavoJid parse(String jid) {
        return new ElvavoJid(jid);
    }

    @Override
    public String toString() {
        // Parts are appended only when non-null, so a failed parse gives the empty string and a
        // null user with a host gives "@host".
        String jid = "";
        if (null != user) {
            jid = jid.concat(user);
        }
        if (null != host) {
            jid = jid.concat("@" + host);
        }
        if (null != resource) {
            jid = jid.concat("/" + resource);
        }
        return jid;
    }

    public String toBareJid() {
        String jid = "";
        if (null != user) {
            jid = jid.concat(user);
        }
        if (null != host) {
            jid = jid.concat("@" + host);
        }
        return jid;
    }

    public String getUser() {
        return user;
    }

    public void setResource(String res) {
        resource = res;
    }

    public String getHost() {
        return host;
    }
}
