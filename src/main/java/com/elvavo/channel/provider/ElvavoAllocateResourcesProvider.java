/*
 * Turns an "allocations" IQ in the jabber:iq:elvavo:management namespace into an
 * ElvavoAllocateResources packet whose allocations JSON is the element's text. register() hands
 * the shared instance to Smack's ProviderManager, which then calls parseIQ with the parser on that
 * element's start tag.
 */
package com.elvavo.channel.provider;

import com.elvavo.channel.packet.ElvavoAllocateResources;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Provide parsing management IQ messages from IQ protocol parser.
 */
public class ElvavoAllocateResourcesProvider implements IQProvider {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ElvavoAllocateResourcesProvider instance = null;

    public ElvavoAllocateResourcesProvider() {
        super();
    }

    public static void register() {
        ProviderManager.addIQProvider("allocations", "jabber:iq:elvavo:management", ElvavoAllocateResourcesProvider
                .getInstance());
    }

    public static ElvavoAllocateResourcesProvider getInstance() {
        if (instance == null) {
            instance = new ElvavoAllocateResourcesProvider();
        }
        return instance;
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ElvavoAllocateResources response = new ElvavoAllocateResources();
        boolean done = false;
        // Walks events until the first end tag; for <allocations>{...}</allocations> the text
        // event sets the JSON and the closing tag ends the loop, so the last text seen before any
        // end tag is what is kept.
        while (!done) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    break;
                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    response.setAllocationsJson(text);
                    break;
                case XmlPullParser.END_TAG:
                    done = true;
                    break;
            }
            // The parser is left on the end tag, not moved past it.
            if (!done)
                parser.next();
        }
        return response;
    }
}
