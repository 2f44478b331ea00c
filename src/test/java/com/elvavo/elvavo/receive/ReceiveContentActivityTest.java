package com.elvavo.elvavo.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.channel.forward.controller.ForwardMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiveContentActivityTest {

    // Job 128: text shared from another app is sent into the chat picked on the forward screen, which then opens.
    @Test
    public void sharedTextSentToPickedChatAndChatOpened() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.signUp(server, "+85291230031", "Alice", "HK");
            String friend = server.createAccount("+85291230032", "Bob", "bob-device")[0] + "@" + server.domain();
            ElvavoChatRoom room = ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(friend));

            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "Shared from the browser");
            ReceiveContentActivity activity = Robolectric.buildActivity(ReceiveContentActivity.class, share).setup().get();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertTrue("forward screen shown: " + shown, shown instanceof ForwardMainFragment);

            // The user taps the friend's chat in the forward screen's list.
            ((ForwardMainFragment) shown).onRoomSelected(room);
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue("text sent into the chat", StandIn.waitFor(() -> count(room.getRoomId(), "Shared from the browser") == 1, 10_000));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(room.getRoomId(), opened.getStringExtra(MainActivity.EXTRA_OPEN_ROOM));
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    private static int count(String roomId, String body) {
        Cursor c = ElvavoCursorFactory.rawQuery("SELECT _id FROM ChatMessage WHERE roomId=? AND content=?",
                new String[]{roomId, body});
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
