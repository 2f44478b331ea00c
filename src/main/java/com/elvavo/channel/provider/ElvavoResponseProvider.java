/*
 * Turns an "elvavo-response" IQ in the jabber:iq:elvavo:management namespace into an
 * ElvavoResponse whose body is the element's text. The shared instance is created on first use and
 * registered with ProviderManager by register(), and parseIQ works like the allocations provider,
 * stopping at the first end tag.
 */
package com.elvavo.channel.provider;

import com.elvavo.channel.packet.ElvavoResponse;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Provide parsing management IQ messages from IQ protocol parser.
 */
public class ElvavoResponseProvider implements IQProvider {
    private static ElvavoResponseProvider instance = null;

    public ElvavoResponseProvider() {
        super();
    }

    public static void register() {
        ProviderManager.addIQProvider("elvavo-response", "jabber:iq:elvavo:management", ElvavoResponseProvider
                .getInstance());
    }

    public static ElvavoResponseProvider getInstance() {
        if (instance == null) {
            instance = new ElvavoResponseProvider();
        }
        return instance;
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ElvavoResponse response = new ElvavoResponse();
        boolean done = false;
        while (!done) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    break;
                // Each text event replaces the body, so for <elvavo-response>ok</elvavo-response>
                // the body is "ok".
                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    response.setBody(text);
                    break;
                // Any end tag, including that of a nested child, stops the loop with the parser
                // left on it.
                case XmlPullParser.END_TAG:
                    done = true;
                    break;
            }
            if (!done)
                parser.next();
        }
        return response;
    }
}
