/*
 * Turns a ping element in urn:xmpp:ping into an ElvavoPingPacket, which takes nothing from the
 * XML. register() adds the shared, lazily built instance to ProviderManager, and parseIQ only
 * moves the parser forward to the closing ping tag or the document end.
 */
package com.elvavo.channel.provider;

import com.elvavo.channel.packet.ElvavoPingPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Provide parsing of ping IQ packets.
 */
public class ElvavoPingProvider implements IQProvider {
    private static ElvavoPingProvider instance = null;

    /**
     * Package-private, so code outside the package gets the instance only through getInstance.
     */
    ElvavoPingProvider() {
    }

    public static void register() {
        ProviderManager.addIQProvider("ping", "urn:xmpp:ping",
                ElvavoPingProvider.getInstance());
    }

    public static ElvavoPingProvider getInstance() {
        if (instance == null) {
            instance = new ElvavoPingProvider();
        }
        return instance;
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ElvavoPingPacket packet = new ElvavoPingPacket();
        boolean done = false;
        // For <ping/> the parser reports a start tag and then an end tag named ping, which ends
        // the loop with the parser left on it.
        while (!done) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:

                    if ("ping".equalsIgnoreCase(parser.getName())) {
                        // a ping element carries no content to read
                    }

                    break;

                case XmlPullParser.END_TAG:

                    if ("ping".equalsIgnoreCase(parser.getName())) {
                        done = true;
                    }

                    break;

                case XmlPullParser.END_DOCUMENT:

                    done = true;
                    break;
            }

            if (!done) parser.next();
        }
        return packet;
    }
}
