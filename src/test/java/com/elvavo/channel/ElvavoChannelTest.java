/*
 * Connects a client to a StandInServer and sends an ElvavoChannelSearchRequest (title "news", max
 * 20) with the channel's sendIQ. It then takes the reply from a ConnectSupport.Answer and checks
 * that it is an ElvavoChannelSearchResponse. The finally block stops the server even when an
 * assertion fails.
 */
package com.elvavo.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvavo.channel.packet.ElvavoChannelSearchResponse;
import com.elvavo.elvavo.testsupport.ConnectSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.type.ElvavoError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElvavoChannelTest {

    // A channel search IQ goes out on the app's XMPP channel and its answer comes back
    // through the channel's packet listener as a search response.
    @Test
    public void searchRequestIsAnsweredOnTheChannel() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.connect(server, "+85291230009", "Kate");
            ElvavoChannelSearchRequest request = new ElvavoChannelSearchRequest.ElvavoChannelSearchBuilder()
                    .setTitle("news").setMax(20).build();
            ConnectSupport.Answer answer = new ConnectSupport.Answer();
            // sendIQ returns an ElvavoError code for the sending step only. NO_ERROR here does not
            // mean an answer arrived; the reply is read from answer afterwards.
            assertEquals(ElvavoError.NO_ERROR.getCode(), StandIn.client().getChannel().sendIQ(request, answer));
            Object reply = answer.take();
            // The message includes the reply, so a failure shows what came back in place of a
            // search response.
            assertTrue("search response, got " + reply, reply instanceof ElvavoChannelSearchResponse);
        } finally {
            server.stop();
        }
    }
}
