/*
 * IQ that carries a last-activity reply: a seconds count, written as the seconds attribute of a
 * jabber:iq:last query element.
 */
package com.elvavo.lastactivity;

import android.util.Xml;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class LastActivityResponse extends ElvavoIQ {
	/**
	 * Stays 0 until setSeconds is called, so an unset reply serializes seconds="0".
	 */
	private long seconds = 0;

	@Override
    public CharSequence getChildElementXML() {
        return toXml();
    }

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

		// If serializing fails, the error is logged at debug level and whatever text was already
		// written, possibly none, is returned.
		try {
			serializer.setOutput(writer);
			serializer.startTag("jabber:iq:last", "query");
	        serializer.attribute("", "seconds", String.valueOf(seconds));
            serializer.endTag("jabber:iq:last", "query");
			serializer.flush();
		} catch (Exception e) {
			Log.debug("ElvavoConnect", e.getMessage(), e);
		}

		return writer.toString();
	}

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }
}
