/*
 * Checks the Chats tab of the main screen's chats and channels pager. Rooms are written straight
 * into the local store by receive before the app launches, so the list loads them on start. find
 * digs the pager out of the activity's fragments and the chats list out of the pager's child
 * fragments. One test narrows the list with the toolbar search; the other deletes a room through
 * the long-press sheet and its confirmation, then checks the store and the empty state.
 */
package com.elvavo.elvavo.ui.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.support.v7.app.AppCompatActivity;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.m800.sdk.IM800Message;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatsAndChannelsPagerFragmentTest {

    private StandInServer server;
    private StandIn.Account me;

    @Before
    public void start() throws Exception {
        server = StandIn.startServer();
        // The signed-up account's jid is the recipient of every message receive stores.
        me = StandIn.signUp(server, "+85261230001", "Alice", "HK");
    }

    @After
    public void stop() {
        server.stop();
    }

    // The Chats tab lists the stored rooms, and its search narrows them
    @Test
    public void chatsTabListsStoredRoomsAndSearchFilters() throws Exception {
        // Two rooms are stored before launch, so the list must show exactly two before the search
        // is tried.
        receive("bob@127.0.0.1", "lunch at noon?");
        receive("carol@127.0.0.1", "the report is ready");
        AppCompatActivity main = (AppCompatActivity) StandIn.launch();

        ChatsAndChannelsPagerFragment pager = find(main.getSupportFragmentManager().getFragments(), ChatsAndChannelsPagerFragment.class);
        ChatsListFragment chats = find(pager.getChildFragmentManager().getFragments(), ChatsListFragment.class);
        assertTrue(StandIn.waitFor(() -> chats.mChatList.getAdapter().getItemCount() == 2, 10_000));

        // The user opens the search field in the toolbar and types.
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(Menu.FIRST + 1300);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("noon", false);
        ChatListAdapter adapter = (ChatListAdapter) chats.mChatList.getAdapter();
        // Of the two previews only bob's contains "noon", so the filtered list holds that one
        // alone.
        assertTrue(StandIn.waitFor(() -> shown(adapter).equals(Collections.singletonList("lunch at noon?")), 10_000));
    }

    // A chat deleted from the Chats tab's long-press menu (confirmed) is removed from the
    // store and the list
    @Test
    public void longPressDeleteRemovesChat() throws Exception {
        String roomId = receive("bob@127.0.0.1", "lunch at noon?");
        AppCompatActivity main = (AppCompatActivity) StandIn.launch();
        ChatsAndChannelsPagerFragment pager = find(main.getSupportFragmentManager().getFragments(), ChatsAndChannelsPagerFragment.class);
        ChatsListFragment chats = find(pager.getChildFragmentManager().getFragments(), ChatsListFragment.class);
        // A laid-out child row is awaited, because the long press below needs that row's view.
        assertTrue(StandIn.waitFor(() -> chats.mChatList.getChildCount() == 1, 10_000));
        assertNull("no empty state over the list", MainSupport.shown(chats.getView(), "No chats yet"));

        // The fragment's long-press handler is called directly with the row view and position 0.
        chats.onItemLongClick(chats.mChatList.getChildAt(0), 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        RecyclerView.Adapter rows = sheet.getAdapter();
        // One holder is created and bound to the last position, which makes it the sheet's delete
        // row without laying the sheet out.
        RecyclerView.ViewHolder delete = rows.createViewHolder(sheet, 0); // the last row: delete
        rows.bindViewHolder(delete, rows.getItemCount() - 1);
        delete.itemView.performClick();
        // The delete tap's confirmation dialog appears only after the looper runs, and its
        // positive button confirms.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(StandIn.waitFor(() -> chats.mChatList.getAdapter().getItemCount() == 0, 10_000));
        // The room must be gone from the store too, not just from the list.
        assertNull(ElvavoChatRoom.getRoomById(roomId));
        assertTrue("empty state shown", StandIn.waitFor(() -> MainSupport.shown(chats.getView(), "No chats yet") != null, 10_000));
    }

    private static List<String> shown(ChatListAdapter adapter) {
        List<String> previews = new ArrayList<>();
        // The loop stops at the first null item, so it relies on the adapter answering null past
        // its end rather than throwing.
        for (int i = 0; adapter.getItem(i) != null; i++) {
            previews.add(adapter.getItem(i).preview);
        }
        return previews;
    }

    /** An incoming text stored in its one-to-one room, as the message listener stores it. */
    private String receive(String fromJid, String body) {
        ElvavoChatRoom room = ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(fromJid));
        // The message is made with the outgoing factory and then turned into an unread incoming
        // one by setting direction and status.
        ElvavoMessage message = ElvavoMessage.createOutgoing(room.getRoomId(), IM800Message.MessageType.chat);
        message.setFrom(fromJid);
        message.setTo(me.jid);
        message.getChatMessage().setDirection(IM800Message.MessageDirection.INCOMING);
        message.updateStatus(IM800Message.MessageStatus.INCOMING_UNREAD);
        message.setContentType(IM800Message.MessageContentType.normal);
        message.setBody(body);
        // Inserted straight into the room, so no server round trip is needed before the list reads
        // it.
        room.insertMessage(message, null, false);
        return room.getRoomId();
    }

    private static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // The message lists the fragments that were present, which shows what the screen held
        // instead.
        throw new AssertionError(type.getSimpleName() + " not shown in " + fragments);
    }
}
