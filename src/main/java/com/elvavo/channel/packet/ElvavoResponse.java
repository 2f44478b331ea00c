/*
 * Carries a management response as a RESULT IQ whose elvavo-response child holds a text body;
 * readAs turns that body from JSON into a given class using the shared non-null object mapper.
 */
package com.elvavo.channel.packet;

import com.elvavo.Log;
import com.elvavo.json.ElvavoJson;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;

public class ElvavoResponse extends ElvavoIQ {

    protected String body;

    @Override
    public CharSequence getChildElementXML() {
        return buildChildXml();
    }

    public ElvavoResponse() {
        //we always create a new Response with target to the management server.
        this.setTo("admin.service.example");
        setType(IQ.Type.RESULT);
    }

    public void setBody(String _body) {
        this.body = _body;
    }

    /**
     * A body that cannot be read as the requested type is logged and yields null instead of
     * throwing.
     */
    public <T> T readAs(Class<T> _type) {
        try {
            return ElvavoJson.objectMapperWithNonNull().readValue(body, _type);
        } catch (IOException e) {
            Log.error("ElvavoConnect", e.getMessage(), e);
            return null;
        }
    }

    /**
     * The body is inserted as escaped text; an unset body yields an empty element.
     */
    public String buildChildXml() {
        StringBuilder xmlStingBuilder = new StringBuilder();
        xmlStingBuilder.append("<elvavo-response xmlns=\"jabber:iq:elvavo:management\">");
        xmlStingBuilder.append(this.body == null ? "" : escapeXml(this.body));
        xmlStingBuilder.append("</elvavo-response>");

        return xmlStingBuilder.toString();
    }

    private static String escapeXml(String _text) {
        // Ampersands are replaced first; otherwise the & in &lt; would be escaped again. Example:
        // a<b&c becomes a&lt;b&amp;c.
        return _text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
