/*
 * Tests the group info screen against a StandInServer, with Bob connected as a peer. In the first
 * test the user creates a group with Bob. The test then covers the Up arrow, the member list and
 * member options, making Bob an admin, a member Bob invites, renaming through the Edit name screen
 * (whose rendering and touch blocking are checked), and the Add participants screen. In the second
 * test Bob creates the group and the user leaves it. The helpers send finger-like touches to a
 * member row and read the dialog's options, find the toolbar's Up button, and find the other
 * member's row.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.elvavo.im.fragment.chatContacts.InviteChatRoomFragment;
import com.welvetra.wispiapp.R;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomInfoFragmentTest {

    // The user creates a group with a contact; on its info screen the creator, its
    // admin, has the photo button and the remove and admin options on the member, makes him an
    // admin, sees a member he invites join the open screen, and renames the group: the member is
    // told, and the creator's room and info screen take the new name; the Edit name screen covers the
    // info screen (opaque, catching touches)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void creatorManagesAndRenamesGroup() throws Exception {
        // Each test starts its own server and stops it in finally.
        StandInServer server = StandIn.startServer();
        try (ChatSupport.Peer peer = ChatSupport.peer(server, "+85261230002", "Bob")) {
            StandIn.signUp(server, "+85261230001", "Alice", "HK");
            MainActivity main = (MainActivity) StandIn.launch();
            assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
            // The group is created with Bob as the only other member. The room and its two members
            // then arrive through sync, which the waits below poll.
            ElvavoMUC.createGroup(Collections.singleton(new ElvavoChatMember(peer.jid)), null, "Trip", null);
            String[] roomId = new String[1];
            assertTrue(StandIn.waitFor(() -> (roomId[0] = RoomSupport.groupColumn("roomId")) != null, 20_000));
            ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId[0]);
            assertTrue(StandIn.waitFor(() -> room.getLocalMember() != null && room.getMembers().size() == 2, 10_000));
            main.openChatRoom(room);
            assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.title_text) != null, 10_000));
            // The room fragment instance is kept so the test can check that Up returns to this
            // same fragment.
            Object roomScreen = main.getCurrentFragment();
            main.findViewById(R.id.title_text).performClick();
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChatRoomInfoFragment, 10_000));
            // The bar shows an Up arrow (it had none), and tapping it goes back to the room
            View up = upArrow(main.getCurrentFragment().getView().findViewById(R.id.actionbar_toolbar));
            // A positive width and height show that the arrow has been laid out and can be tapped.
            assertTrue(String.valueOf(up), up != null && up.isShown() && up.getWidth() > 0 && up.getHeight() > 0);
            MainSupport.tap(up);
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() == roomScreen && main.findViewById(R.id.title_text).isShown(), 10_000));
            main.findViewById(R.id.title_text).performClick();
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChatRoomInfoFragment, 10_000));
            // The info fragment is kept so the test can later check, by identity, that saving a
            // name returns to it.
            ChatRoomInfoFragment info = (ChatRoomInfoFragment) main.getCurrentFragment();

            RecyclerView list = main.findViewById(R.id.chat_room_settings_members);
            // memberRow may scroll the list while it searches, so it is polled until the other
            // member's row is bound.
            assertTrue(StandIn.waitFor(() -> memberRow(list) != null, 10_000));
            // The member list leaves room for the group's name, its participant count and the photo button.
            assertTrue("name, count, photo button", StandIn.waitFor(() -> MainSupport.shown(info.getView(), "Trip") != null
                    && MainSupport.shown(info.getView(), main.getString(R.string.N_PARTICIPANTS, 2)) != null
                    && main.findViewById(R.id.chat_room_settings_take_photo).isShown()
                    && main.findViewById(R.id.chat_room_settings_take_photo).getHeight() > 0, 10_000));
            // The bar is the screen's own toolbar, with its title (it read the app's name).
            android.support.v7.widget.Toolbar bar = info.getView().findViewById(R.id.actionbar_toolbar);
            // The info screen's own toolbar must be shown while the main activity's toolbar is
            // hidden.
            assertTrue(String.valueOf(bar.getTitle()), bar.isShown() && !main.findViewById(R.id.main_toolbar).isShown()
                    && main.getString(R.string.group_info_title).contentEquals(bar.getTitle()));
            // memberOptions leaves its dialog open, and that dialog is used right after this.
            List<String> offered = memberOptions(list);
            assertTrue(offered.toString(), offered.contains(main.getString(R.string.group_member_option_remove))
                    && offered.contains(main.getString(R.string.group_member_option_make_admin)));

            // Make admin: once the server agrees, Bob's row shows him an admin, no longer dimmed, and opens his options
            RoomSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), main.getString(R.string.group_member_option_make_admin));
            // The row is fetched again on every poll because the list may rebind it. An alpha of 1
            // means the row is fully opaque.
            assertTrue(StandIn.waitFor(() -> memberRow(list) != null && memberRow(list).getAlpha() == 1f
                    && MainSupport.shown(memberRow(list), main.getString(R.string.channel_administrator)) != null, 10_000));
            // After the change, the options must offer removing the admin role. That dialog is
            // dismissed so that later dialog lookups find fresh ones.
            assertTrue(memberOptions(list).contains(main.getString(R.string.group_member_option_remove_admin)));
            ShadowDialog.getLatestDialog().dismiss();

            // Bob, now an admin, invites Carol: the open info screen lists and counts her
            String carol = server.createAccount("+85261230003", "Carol", "carol-device")[0] + "@" + server.domain();
            peer.send("<iq type='set' id='g-2' to='127.0.0.1'><invite xmlns='urn:elvavo:group' id='" + roomId[0] + "'>"
                    + "<member jid='" + carol + "'/></invite></iq>");
            TextView count = main.findViewById(R.id.chat_room_settings_participants_number);
            // Bob's received traffic is the failure message, so a timeout shows what the server
            // sent him. The count must now read 3.
            assertTrue(peer.received(), StandIn.waitFor(() -> MainSupport.rowShowing(list, "Carol") != null
                    && main.getString(R.string.N_PARTICIPANTS, 3).contentEquals(count.getText()), 10_000));

            // Scrolling back to the top undoes any scrolling done by the member row lookups.
            list.scrollToPosition(0);
            // The menu item reaches the fragment's handler directly as a RoboMenuItem, without a
            // visible menu.
            info.onOptionsItemSelected(new RoboMenuItem(R.id.group_chat_settings_menu_edit_name));
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof EditGroupNameFragment, 5_000));
            ((EditText) main.getCurrentFragment().getView().findViewById(R.id.edit_name)).setText("Beach");
            // Edit name covers the info screen: below its field it is drawn in the background colour, and a finger
            // there, over the info screen's Mute switch, changes nothing
            View edit = main.getCurrentFragment().getView(), decor = main.getWindow().getDecorView();
            // The info screen's Mute switch stays in the view tree underneath Edit name. It must
            // be laid out so that a touch at its centre means something.
            CompoundButton mute = info.getView().findViewById(R.id.chat_room_settings_mute);
            assertTrue(StandIn.waitFor(() -> mute.isShown() && mute.getHeight() > 0, 5_000));
            Bitmap drawn = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(drawn));
            TypedValue background = new TypedValue();
            // The theme's colorBackground is resolved with references followed, so background.data
            // holds the colour value that each pixel is compared with.
            main.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
            int[] at = new int[2];
            edit.getLocationInWindow(at);
            // The checked band starts at the name field layout's bottom, taken relative to its
            // parent and added to the screen's top in the window, and ends at the screen's bottom.
            // With the screen at 100, the field's bottom at 300 and a height of 1200, rows 400 to
            // 1299 are checked.
            int top = at[1] + edit.findViewById(R.id.input_layout_name).getBottom(), bottom = at[1] + edit.getHeight();
            // Each pass reads one row as wide as the edit screen, starting at its left edge in the
            // window.
            int[] row = new int[edit.getWidth()];
            for (int y = top; y < bottom; y++) {
                drawn.getPixels(row, 0, row.length, at[0], y, row.length, 1);
                assertTrue("row " + y, Arrays.stream(row).allMatch(colour -> colour == background.data));
            }
            mute.getLocationInWindow(at);
            // The switch's state is recorded first, so the test can show the touch left it
            // unchanged.
            boolean muted = mute.isChecked();
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // Down and up are sent at the switch's centre through the decor view, so the touch
                // goes to whichever view is drawn on top.
                decor.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + mute.getWidth() / 2f, at[1] + mute.getHeight() / 2f, 0));
            }
            shadowOf(Looper.getMainLooper()).idle();
            // at[1] >= top proves the switch lies inside the checked band, so the touch landed
            // where Edit name covers the info screen.
            assertTrue(at[1] >= top && mute.isChecked() == muted);
            main.getCurrentFragment().onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
            assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("<subject>Beach</subject>"), 10_000));
            // After saving, the current fragment must be the same info instance, and both storage
            // and the name label must read Beach.
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() == info && "Beach".equals(RoomSupport.groupColumn("roomName"))
                    && "Beach".contentEquals(((TextView) info.getView().findViewById(R.id.chat_room_settings_name)).getText()), 10_000));
            // Add participants covers the info screen (opaque, catching touches)
            list.scrollToPosition(0);
            assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.chat_room_settings_add_participants_text) != null, 5_000));
            MainSupport.tap(main.findViewById(R.id.chat_room_settings_add_participants_text));
            assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof InviteChatRoomFragment, 5_000));
            // The Add participants screen's root view must be opaque and clickable.
            assertTrue(main.getCurrentFragment().getView().isOpaque() && main.getCurrentFragment().getView().isClickable());
        } finally {
            server.stop();
        }
    }

    /** Taps the other member's row as a finger does; returns the options the dialog it opens offers. */
    private static List<String> memberOptions(RecyclerView list) {
        // getLeft and getTop are relative to the list, which is the row's parent, so x and y are
        // the row's centre in the coordinates that dispatchTouchEvent on the list expects.
        View row = memberRow(list);
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down after 50 ms, within a tap. Idling the looper then lets the click open
        // its dialog.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> offered = new ArrayList<>();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Each item is turned into text with String.valueOf, so the options are compared as
            // displayed strings.
            offered.add(String.valueOf(items.getItem(i)));
        }
        return offered;
    }

    /** The bar's navigation button showing its navigation icon, or null. */
    private static View upArrow(android.support.v7.widget.Toolbar bar) {
        // The loop condition ends at once when there is no navigation icon, which returns null. A
        // child matches only when its drawable is the same object as the navigation icon.
        for (int i = 0; bar.getNavigationIcon() != null && i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton && ((ImageButton) bar.getChildAt(i)).getDrawable() == bar.getNavigationIcon()) {
                return bar.getChildAt(i);
            }
        }
        return null;
    }

    /** The member list's row of the other member, once listed. */
    private static View memberRow(RecyclerView list) {
        ChatRoomInfoAdapter adapter = (ChatRoomInfoAdapter) list.getAdapter();
        // Position 0 is skipped. If the adapter is not set yet, the loop does not run and null is
        // returned.
        for (int position = 1; adapter != null && position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            if (row == null) {
                // An unbound position is scrolled into view and passed over, so a later poll can
                // find its row.
                list.scrollToPosition(position);
            } else if (!((ChatRoomInfoFragment.MemberInfo) adapter.getItem(position)).isSelf) {
                return row.itemView;
            }
        }
        return null;
    }

    // Leaving a group from its info screen leaves it on the server and returns to the chats
    @Test
    public void leaveGroupLeavesOnServerAndOpensChats() throws Exception {
        StandInServer server = StandIn.startServer();
        try (ChatSupport.Peer peer = ChatSupport.peer(server, "+85261230002", "Bob")) {
            StandIn.Account me = StandIn.signUp(server, "+85261230001", "Alice", "HK");
            // Bob creates the group with the user as its only member, and his receipt of the reply
            // with id g-1 is awaited.
            peer.send("<iq type='set' id='g-1' to='127.0.0.1'><create xmlns='urn:elvavo:group'><subject>Trip</subject>"
                    + "<member jid='" + me.jid + "'/></create></iq>");
            assertTrue(StandIn.waitFor(() -> peer.received().contains("id=\"g-1\""), 5_000));
            MainActivity main = (MainActivity) StandIn.launch();
            String[] roomId = new String[1];
            assertTrue(StandIn.waitFor(() -> (roomId[0] = RoomSupport.groupColumn("roomId")) != null, 20_000));
            ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId[0]);
            // A group room is expected to be an ElvavoMUC.
            assertTrue(room instanceof ElvavoMUC);
            // The group's members are synced after its room (the user's own membership with them).
            assertTrue(StandIn.waitFor(() -> room.getLocalMember() != null, 10_000));

            // The info screen is opened directly through the navigation manager and tagged with
            // the room id. The fragment processor binds the room to the new fragment.
            main.getNavigationManager().beginTransaction().replace(FragmentInfo.CHAT_ROOM_INFO).setTag(roomId[0])
                    .setFragmentProcessor((fragment, info) -> ((ChatRoomInfoFragment) fragment).bindChatRoom(room))
                    .commit();
            shadowOf(Looper.getMainLooper()).idle();
            ChatRoomInfoFragment info = (ChatRoomInfoFragment) main.getCurrentFragment();
            // The delete-and-leave item opens a confirmation dialog, and its positive button
            // confirms the leave.
            info.onOptionsItemSelected(new RoboMenuItem(R.id.group_chat_settings_menu_delete_and_leave));
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The current fragment's class must be exactly the class registered for the CHATS
            // entry.
            assertTrue(peer.received(), StandIn.waitFor(() -> main.getCurrentFragment() != null
                    && main.getCurrentFragment().getClass() == FragmentInfo.CHATS.getClazz(), 10_000));
            // Bob's received traffic must contain a left element, which shows that the leave went
            // through the server.
            assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("<left"), 5_000));
        } finally {
            server.stop();
        }
    }
}
