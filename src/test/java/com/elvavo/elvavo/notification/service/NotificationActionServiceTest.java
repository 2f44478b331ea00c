/*
 * Tests that the inline reply and the quick reply on a message notification are delivered to the
 * chat. A message is delivered to the signed-up account, and the test waits for its notification.
 * It then fires one of the notification's action PendingIntents the way the system UI would, and
 * runs NotificationActionService with the intent that was started. Each step is checked by
 * counting outgoing ChatMessage rows with that text. The server is stopped in the finally block,
 * so a failed assertion never leaves it running.
 */
package com.elvavo.elvavo.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.RemoteInput;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.testsupport.NotificationSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.m800.sdk.IM800Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionServiceTest {

    // The inline reply typed on a message notification is sent to that chat and the notification goes away;
    // the thumbs-up quick reply sends the emoji.
    @Test
    public void inlineReplyFromNotificationSentToChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandIn.startServer();
        try {
            StandIn.Account me = StandIn.signUp(server, "+85291230021", "Alice", "HK");
            // The friend's JID is the first element createAccount returns, joined with "@" and the
            // server's domain.
            String friend = server.createAccount("+85291230022", "Bob", "bob-device")[0] + "@" + server.domain();
            NotificationSupport.receive(me.jid, friend, "msg-121", "Are you coming?");
            // The notification is posted asynchronously after the message arrives, so the test
            // polls for up to ten seconds.
            assertTrue(StandIn.waitFor(() -> NotificationSupport.posted("Are you coming?") != null, 10_000));

            // The user types a reply on the notification's first action; the host fills in the text and starts its service.
            Notification.Action reply = NotificationSupport.posted("Are you coming?").actions[0];
            Intent fillIn = new Intent();
            Bundle typed = new Bundle();
            typed.putCharSequence("KEY_INLINE_REPLY", "On my way");
            // addResultsToIntent copies only the results stored under the result keys of the
            // RemoteInputs it is given. The bundle key therefore has to be the action's input key,
            // or the service receives no text.
            RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, typed);
            // The fill-in extras are merged into the PendingIntent's intent. Robolectric records
            // the service start instead of running the service.
            reply.actionIntent.send(app, 0, fillIn);
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
            // create() runs the service's onCreate. The test then calls onHandleIntent itself, on
            // the test thread.
            NotificationActionService service = Robolectric.buildService(NotificationActionService.class, started).create().get();
            service.onHandleIntent(started);

            // Requiring exactly one row also catches a reply that was stored twice.
            assertTrue("reply stored in the chat", StandIn.waitFor(() -> outgoing("On my way") == 1, 10_000));
            // posted returns null once the notification for that text is gone.
            assertNull(NotificationSupport.posted("Are you coming?"));

            // The quick reply on the next message's notification sends the thumbs-up emoji it shows.
            NotificationSupport.receive(me.jid, friend, "msg-121b", "Dinner at eight?");
            assertTrue(StandIn.waitFor(() -> NotificationSupport.posted("Dinner at eight?") != null, 10_000));
            Notification.Action thumbsUp = NotificationSupport.posted("Dinner at eight?").actions[1];
            assertEquals("\uD83D\uDC4D", thumbsUp.title.toString());
            // The quick reply carries no typed text, so it is sent without a fill-in intent.
            thumbsUp.actionIntent.send();
            started = shadowOf(app).getNextStartedService();
            // The service instance built for the first reply is reused; only the new intent is
            // handed to it.
            service.onHandleIntent(started);
            assertTrue("thumbs-up stored in the chat", StandIn.waitFor(() -> outgoing("\uD83D\uDC4D") == 1, 10_000));
        } finally {
            server.stop();
        }
    }

    /**
     * Counts rows by exact content and by the ordinal of OUTGOING, so an incoming message with the
     * same text is not counted. The cursor is closed in finally even if getCount throws.
     */
    private static int outgoing(String body) {
        Cursor c = ElvavoCursorFactory.rawQuery("SELECT _id FROM ChatMessage WHERE content=? AND direction=?",
                new String[]{body, String.valueOf(IM800Message.MessageDirection.OUTGOING.ordinal())});
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
