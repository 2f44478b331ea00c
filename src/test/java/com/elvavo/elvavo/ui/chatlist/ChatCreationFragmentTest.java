package com.elvavo.elvavo.ui.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatCreationFragmentTest {

    private StandInServer server;
    private ChatSupport.Peer peer;
    private StandIn.Account me;

    @Before
    public void signIn() throws Exception {
        server = StandIn.startServer();
        me = StandIn.signUp(server, "+85261230001", "Alice", "HK");
        peer = ChatSupport.peer(server, "+85261230002", "Bob");
    }

    @After
    public void stop() throws Exception {
        peer.close();
        server.stop();
    }

    // The Chats tab's new-chat button shows its image; the new-chat screen lists the app's contacts; picking one opens its one-to-one room
    @Test
    public void pickingOneContactOpensItsRoom() throws Exception {
        MainActivity main = (MainActivity) StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        ChatSupport.befriend(peer, me.jid);

        assertNotNull("new-chat button image", ((ImageView) main.findViewById(R.id.new_chat_fab)).getDrawable());
        main.findViewById(R.id.new_chat_fab).performClick();
        assertTrue(StandIn.waitFor(() -> list(main) != null && list(main).getAdapter().getItemCount() == 1, 10_000));
        list(main).getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(main).clickMenuItem(R.id.select_menu_done);

        String roomId = new ElvavoChatMember(peer.jid).describe();
        assertTrue(StandIn.waitFor(() -> main.getNavigationManager().hasFragment(FragmentInfo.NEW_CHAT_ROOM, roomId), 10_000));
        assertNotNull(ElvavoChatRoom.getRoomById(roomId));
        // Back at the chat list, the toolbar shows its title without the picker's count.
        main.onBackPressed();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChatsAndChannelsPagerFragment, 10_000));
        assertNull(((Toolbar) main.findViewById(R.id.main_toolbar)).getSubtitle());
    }

    // A long press on delete in the empty search field beside the picked contacts' chips takes every pick back
    @Test
    public void longDeleteInEmptySearchUnpicksAll() throws Exception {
        MainActivity main = (MainActivity) StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        ChatSupport.befriend(peer, me.jid);
        main.findViewById(R.id.new_chat_fab).performClick();
        assertTrue(StandIn.waitFor(() -> list(main) != null && list(main).getAdapter().getItemCount() == 1, 10_000));
        list(main).getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getCurrentFocus().onKeyLongPress(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("0/199", String.valueOf(((Toolbar) main.findViewById(R.id.main_toolbar)).getSubtitle()));
    }

    // Invite friends shows its own toolbar as the only bar; back on the Contacts tab and
    // then in the new-chat picker the main toolbar is the bar again, with their title, count and Done
    @Test
    public void afterInviteFriendsTabAndPickerShowTheirBar() throws Exception {
        MainActivity main = CallsSupport.launchMain();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        ChatSupport.befriend(peer, me.jid);
        Toolbar bar = main.findViewById(R.id.main_toolbar);
        main.findViewById(R.id.action_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View[] row = new View[1];
        assertTrue(StandIn.waitFor(() -> (row[0] = MainSupport.rowShowing(main.findViewById(R.id.tab_list),
                main.getString(R.string.ss_invite_friends))) != null, 20_000));
        MainSupport.tap(row[0]);
        assertFalse(bar.isShown());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.isShown());
        assertEquals(main.getString(R.string.Contacts), String.valueOf(bar.getTitle()));

        main.findViewById(R.id.action_chats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chats' tabs sit right under the bar, with no empty band between them.
        int[] barAt = new int[2], tabsAt = new int[2];
        bar.getLocationInWindow(barAt);
        main.findViewById(R.id.tabs).getLocationInWindow(tabsAt);
        assertEquals(barAt[1] + bar.getHeight(), tabsAt[1]);
        main.findViewById(R.id.new_chat_fab).performClick();
        assertTrue(StandIn.waitFor(() -> list(main) != null && list(main).getAdapter().getItemCount() == 1, 10_000));
        list(main).getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.isShown());
        assertEquals("1/199", String.valueOf(bar.getSubtitle()));
        // Done, on the bar the user sees, starts the chat.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.select_menu_done, 0));
        String roomId = new ElvavoChatMember(peer.jid).describe();
        assertTrue(StandIn.waitFor(() -> main.getNavigationManager().hasFragment(FragmentInfo.NEW_CHAT_ROOM, roomId), 10_000));
    }

    // Picking two contacts leads to the group details; a name and Done create the group on
    // the server, store its room and return to the chat list
    @Test
    public void pickingTwoContactsAndANameCreatesGroup() throws Exception {
        MainActivity main = (MainActivity) StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        try (ChatSupport.Peer carol = ChatSupport.peer(server, "+85261230003", "Carol")) {
            ChatSupport.befriend(peer, me.jid);
            ChatSupport.befriend(carol, me.jid);

            main.findViewById(R.id.new_chat_fab).performClick();
            assertTrue(StandIn.waitFor(() -> list(main) != null && list(main).getAdapter().getItemCount() == 2, 10_000));
            list(main).getLayoutManager().findViewByPosition(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            list(main).getLayoutManager().findViewByPosition(1).performClick();
            Toolbar toolbar = main.findViewById(R.id.main_toolbar);
            assertEquals("2/199", String.valueOf(toolbar.getSubtitle()));
            shadowOf(main).clickMenuItem(R.id.select_menu_done);
            assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.chat_name_et) != null, 10_000));
            // The empty name field asks for the group's name.
            assertEquals("Group name", String.valueOf(((EditText) main.findViewById(R.id.chat_name_et)).getHint()));
            ((EditText) main.findViewById(R.id.chat_name_et)).setText("Trip");
            main.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            // The picker's count stays with the picker: the screens after it show no subtitle.
            assertNull(toolbar.getSubtitle());
            // The name screen covers the picker (opaque, catching touches) and shows the group's 72dp photo.
            View screen = main.getCurrentFragment().getView(), photo = screen.findViewById(R.id.avatar_iv);
            int size = Math.round(72 * main.getResources().getDisplayMetrics().density);
            assertTrue(screen.isOpaque() && screen.isClickable());
            assertEquals(size + "x" + size, photo.getWidth() + "x" + photo.getHeight());
            shadowOf(main).clickMenuItem(R.id.select_menu_done);

            assertTrue(StandIn.waitFor(() -> !main.getNavigationManager().hasFragment(FragmentInfo.CREATE_GROUP_DETAILS)
                    && groupName() != null, 10_000));
            assertEquals("Trip", groupName());
            assertTrue(carol.received(), carol.received().contains("Trip"));
        }
    }

    private static String groupName() {
        Cursor cursor = ElvavoCursorFactory.rawQuery("SELECT roomName FROM ChatRoom WHERE type = ?",
                new String[] {String.valueOf(ElvavoChatType.GROUP.ordinal())});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.select_user_list);
    }
}
