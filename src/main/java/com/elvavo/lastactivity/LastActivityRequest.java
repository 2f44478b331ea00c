/*
 * XMPP IQ of type get whose only child is an empty jabber:iq:last query, used to ask for
 * last-activity time.
 */
package com.elvavo.lastactivity;

import com.elvavo.channel.packet.ElvavoIQ;

import org.jivesoftware.smack.packet.IQ;

public class LastActivityRequest extends ElvavoIQ {

    @Override
    public CharSequence getChildElementXML() {
        return toXml();
    }

    public LastActivityRequest() {
        setType(IQ.Type.GET);
    }

    public String toXml() {
        // A fixed element with no attributes, so every request serializes the same way.
        StringBuilder sb = new StringBuilder();
        sb.append("<query xmlns=\"jabber:iq:last\" />");

        return sb.toString();
    }
}
