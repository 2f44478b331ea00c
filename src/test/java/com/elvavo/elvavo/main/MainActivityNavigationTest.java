package com.elvavo.elvavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;

import android.support.design.widget.NavigationView;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.im.fragment.chatRoom.base.RoomFragment;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.NotificationSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.addfriends.AddFriendsFragment;
import com.elvavo.elvavo.widget.ElvavoBottomNavigationView;
import com.elvavo.elvavo.social.SocialFragment;
import com.elvavo.elvavo.ui.calllog.CallLogPagerFragment;
import com.elvavo.elvavo.ui.chatlist.ChatsAndChannelsPagerFragment;
import com.elvavo.elvavo.ui.contacts.ContactsSliderFragment;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNavigationTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MainSupport.signedUp();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    // The bottom tabs, each showing its word, switch the content between chats, calls, contacts and social
    @Test
    public void bottomTabsSwitchContent() throws Exception {
        MainActivity main = MainSupport.launchMain();
        assertTrue(main.getCurrentFragment() instanceof ChatsAndChannelsPagerFragment);
        int[] tabs = {R.id.action_call_history, R.id.action_contacts, R.id.action_social, R.id.action_chats};
        Class<?>[] shown = {CallLogPagerFragment.class, ContactsSliderFragment.class, SocialFragment.class,
                ChatsAndChannelsPagerFragment.class};
        int[] words = {R.string.tab_calls, R.string.tab_contacts, R.string.tab_social, R.string.tab_chats};
        for (int i = 0; i < tabs.length; i++) {
            assertNotNull("word of tab " + i, MainSupport.shown(main.findViewById(tabs[i]), main.getString(words[i])));
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], main.getCurrentFragment().getClass());
        }
    }

    // The drawer rows open profile, find friends, keypad, store, settings and rate table; the
    // balance row follows the credit the server holds
    @Test
    public void drawerRowsOpenDestinationsAndShowBalance() throws Exception {
        // Set before the app asks for it: a change while its credit request is answered could be overwritten by the
        // older answer.
        server.setCredit("+85291234567", 12.5);
        MainActivity main = MainSupport.launchMain();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        assertTrue(StandIn.waitFor(() -> drawer.getMenu().findItem(R.id.balance_row).getTitle().toString().contains("12.50"), 10_000));
        int[] rows = {R.id.profile_row, R.id.add_friends_row, R.id.keypad_row, R.id.store_row, R.id.settings_row,
                R.id.rates_table_row};
        for (int row : rows) {
            main.setDrawerOpen(true);
            drawer.getMenu().performIdentifierAction(row, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SlideMenuManager.fragmentForMenuId(row).getClazz(), main.getCurrentFragment().getClass());
        }
    }

    // A wispiapp:// link opened in the app shows its target (here the contacts tab)
    @Test
    public void deepLinkOpensTarget() throws Exception {
        MainActivity main = MainSupport.launchMain();
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wispiapp://contacts")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContactsSliderFragment.class, main.getCurrentFragment().getClass());
    }

    // A wispiapp://chat/<jid> link to a user with no chat yet opens a new room with that user
    @Test
    public void chatLinkOpensNewRoom() throws Exception {
        MainActivity main = MainSupport.launchMain();
        String bob = server.createAccount("+85291234568", "Bob", "bob-device")[0] + "@" + server.domain();
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wispiapp://chat/" + bob)));
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_edit_field) != null, 5_000));
        assertEquals(RoomFragment.class, main.getCurrentFragment().getClass());
        assertNotNull(ElvavoChatRoom.getRoomById(new ElvavoChatMember(bob).describe()));
    }

    // The launcher's Find friends shortcut (as ShortcutHelper publishes it) opens the find-friends hub
    @Test
    public void findFriendsShortcutOpensHub() throws Exception {
        MainActivity main = MainSupport.launchMain();
        // The app builds the shortcuts at process start once a user exists; the test's process
        // started before the sign-up was stored, so that start step is run here.
        ApplicationClass.getInstance().getShortcutHelper().initializeShortcuts2();
        ShortcutManager shortcuts = main.getSystemService(ShortcutManager.class);
        assertTrue(StandIn.waitFor(() -> find(shortcuts.getDynamicShortcuts(), MainActivity.ACTION_FIND_FRIENDS) != null, 10_000));
        main.onNewIntent(find(shortcuts.getDynamicShortcuts(), MainActivity.ACTION_FIND_FRIENDS).getIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AddFriendsFragment.class, main.getCurrentFragment().getClass());
    }

    // A chat begun after the launcher shortcuts were built gets its own shortcut as the room list follows it
    @Test
    public void newChatGetsShortcut() throws Exception {
        MainSupport.launchMain();
        ApplicationClass.getInstance().getShortcutHelper().initializeShortcuts2();
        ShortcutManager shortcuts = ApplicationClass.getInstance().getSystemService(ShortcutManager.class);
        assertTrue(StandIn.waitFor(() -> find(shortcuts.getDynamicShortcuts(), MainActivity.ACTION_FIND_FRIENDS) != null, 10_000));
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291234569", "Bob")) {
            bob.sendText(ElvavoDatabase$User.currentUser.getString(), "m-1", "Hello");
            assertTrue(StandIn.waitFor(() -> find(shortcuts.getDynamicShortcuts(), "com.elvavo.elvavo.open_room") != null, 10_000));
        }
    }

    private static ShortcutInfo find(List<ShortcutInfo> shortcuts, String action) {
        for (ShortcutInfo shortcut : shortcuts) {
            if (action.equals(shortcut.getIntent().getAction())) {
                return shortcut;
            }
        }
        return null;
    }

    // An intent naming content (the call history, as the missed-call notification asks) shows it
    @Test
    public void openContentExtraShowsCallHistory() throws Exception {
        MainActivity main = MainSupport.launchMain();
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra(MainActivity.EXTRA_OPEN_CONTENT,
                MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CALL_HISTORY.ordinal()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallLogPagerFragment.class, main.getCurrentFragment().getClass());
    }

    // Unread incoming messages show as their count on the chats tab, and the chat list row
    // shows the newest one as it arrives
    @Test
    public void unreadMessagesShowBadgeAndPreview() throws Exception {
        MainActivity main = MainSupport.launchMain();
        try (ChatSupport.Peer bob = ChatSupport.peer(server, "+85291234569", "Bob")) {
            String me = ElvavoDatabase$User.currentUser.getString();
            bob.sendText(me, "m-1", "Hello");
            assertTrue(StandIn.waitFor(() -> ChatSupport.onScreen(main.getWindow().getDecorView(), "Hello"), 10_000));
            bob.sendText(me, "m-2", "Are you there");
            bob.sendText(me, "m-3", "Call me");
            ElvavoBottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
            assertTrue(String.valueOf(tabs.getItemBadge(R.id.action_chats)), StandIn.waitFor(() -> "3".equals(String.valueOf(tabs.getItemBadge(R.id.action_chats))), 10_000));
            assertTrue(StandIn.waitFor(() -> ChatSupport.onScreen(main.getWindow().getDecorView(), "Call me"), 10_000));
            // The launcher badge (the message notification's number, Android 8 and later) counts them too.
            android.app.Notification[] shown = {null};
            assertTrue(StandIn.waitFor(() -> (shown[0] = NotificationSupport.posted("Call me")) != null, 10_000));
            assertEquals(3, shown[0].number);
        }
    }
}
