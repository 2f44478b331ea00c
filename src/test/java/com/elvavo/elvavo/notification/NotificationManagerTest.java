package com.elvavo.elvavo.notification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import com.elvavo.chat.MessageListener;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.testsupport.StandIn;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    // Job 120: an incoming chat message stored by the client's message listener is shown as a message notification.
    @Test
    public void incomingMessageShownAsNotification() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.Account me = StandIn.signUp(server, "+85291230011", "Alice", "HK");
            String friend = server.createAccount("+85291230012", "Bob", "bob-device")[0] + "@" + server.domain();

            Message message = new Message(me.jid, Message.Type.chat);
            message.setFrom(friend + "/phone");
            message.setPacketID("msg-120");
            message.setBody("See you at noon");
            // As the XMPP connection hands a received message to the client's listener.
            MessageListener.getInstance((ElvavoConnectImpl) ApplicationClass.getInstance().getElvavoConnect())
                    .processPacket(message);

            android.app.NotificationManager system = (android.app.NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue("message notification posted", StandIn.waitFor(() -> shows(
                    shadowOf(system).getAllNotifications(), "See you at noon"), 10_000));
        } finally {
            server.stop();
        }
    }

    static boolean shows(List<Notification> posted, String text) {
        return posted.stream().anyMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)
                || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains(text));
    }
}
