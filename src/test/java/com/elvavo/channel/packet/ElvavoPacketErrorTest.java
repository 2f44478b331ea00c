package com.elvavo.channel.packet;

import static org.junit.Assert.assertEquals;


import com.elvavo.channel.provider.ManagementErrorProvider;
import com.elvavo.type.ElvavoError;

import java.io.StringReader;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * The error path of a request: the code of the management-error carried in an IQ error comes back
 * as the same ElvavoError once the IQ is parsed and handed to a listener as an ElvavoIQ.
 */
@RunWith(RobolectricTestRunner.class)
public class ElvavoPacketErrorTest {

    @Test
    public void managementErrorCodeSurvivesTheWire() throws Exception {
        ManagementErrorProvider.register();
        ElvavoIQ sent = ElvavoIQ.newIQError(ElvavoError.FORBIDDEN);
        sent.setPacketID("q1");

        XmlPullParser parser = PacketParserUtils.newXmppParser();
        parser.setInput(new StringReader(sent.toXML().toString()));
        parser.next();
        IQ received = PacketParserUtils.parseIQ(parser, null);

        ElvavoPacketError error = new ElvavoIQ(received).getPacketError();
        assertEquals(IQ.Type.ERROR, received.getType());
        assertEquals(ElvavoError.FORBIDDEN, error.getError());
        assertEquals(ElvavoError.FORBIDDEN.getDescription(), error.getMessage());
    }
}
