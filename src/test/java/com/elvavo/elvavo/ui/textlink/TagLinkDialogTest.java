/*
 * Checks under Robolectric that tapping a web link in a received chat message brings up a dialog
 * whose Open entry starts a custom-tab view intent for that link. The test starts a StandInServer,
 * a peer that sends the message and a signed-up account of its own. It then launches MainActivity
 * and opens the room with the peer. It finds the text view showing the link, works out the
 * on-screen point of the link from the view's text layout and dispatches a down and up touch pair
 * there. The peer is closed by try-with-resources and the server is stopped in finally.
 */
package com.elvavo.elvavo.ui.textlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * A fixed screen size makes the message text lay out the same way on every run, so the touch point
 * worked out below hits the link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TagLinkDialogTest {

    // A tap on a web link in a received message offers it in TagLinkDialog; Open opens it
    // in a custom tab
    @Test
    public void webLinkInMessageOpensInCustomTab() throws Exception {
        StandInServer server = StandIn.startServer();
        try (ChatSupport.Peer peer = ChatSupport.peer(server, "+85261230002", "Bob")) {
            StandIn.Account me = StandIn.signUp(server, "+85261230001", "Alice", "HK");
            MainActivity main = (MainActivity) StandIn.launch();
            // The message is sent only once the client reports connected, with up to 20 seconds
            // allowed for login.
            assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
            peer.sendText(me.jid, "m-54", "see https://example.com/page");
            main.openChatRoom(ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid)));
            // An array holder lets the polling lambda keep the text view it finds.
            TextView[] body = new TextView[1];
            // Waits until the link text is shown and laid out; getLayout returns null before
            // layout, and the touch coordinates below need it.
            assertTrue(StandIn.waitFor(() -> (body[0] = MainSupport.shown(main.getWindow().getDecorView(),
                    "https://example.com/page")) != null && body[0].getLayout() != null, 10_000));

            Layout layout = body[0].getLayout();
            // Aiming at "example" puts the point inside the link rather than on the word before
            // it.
            int offset = body[0].getText().toString().indexOf("example");
            // Layout positions are relative to the text area, so adding the total left padding
            // converts them to view coordinates.
            float x = layout.getPrimaryHorizontal(offset) + body[0].getTotalPaddingLeft();
            // The top of the link's line plus the top padding gives its view y; the extra 2 pixels
            // move the point just inside the line instead of onto its edge.
            float y = layout.getLineTop(layout.getLineForOffset(offset)) + body[0].getTotalPaddingTop() + 2;
            long now = SystemClock.uptimeMillis();
            body[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // The up event comes 50 ms after the down, well under the platform's long-press
            // timeout, so the view takes it as a tap.
            body[0].dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            TextView[] open = new TextView[1];
            // Polls up to 5 seconds for the latest dialog to show the MESSAGE_POPUP_OPEN label,
            // keeping that label's view.
            assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && (open[0] = MainSupport.shown(
                    ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.MESSAGE_POPUP_OPEN))) != null, 5_000));
            // Taps the label's parent, the clickable entry row, rather than the text itself.
            MainSupport.tap((View) open[0].getParent());
            Intent tab = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals("https://example.com/page", tab.getDataString());
            // The session extra is what marks the view intent as a custom tab rather than a plain
            // browser intent.
            assertTrue("a custom tab", tab.hasExtra("android.support.customtabs.extra.SESSION"));
        } finally {
            // Runs after the peer has been closed and even when an assertion failed, so no server
            // outlives the test.
            server.stop();
        }
    }
}
