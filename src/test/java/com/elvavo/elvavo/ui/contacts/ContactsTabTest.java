package com.elvavo.elvavo.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvavo.account.ContactSyncAdapter;
import com.elvavo.account.ContactSyncExecutor;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.connect.IContactLinkingListener;
import com.elvavo.elvavo.im.fragment.chatRoom.base.RoomFragment;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.DeviceContacts;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.elvavo.elvavo.widget.ProfileInfoSimpleLayout;
import com.m800.msme.jni.EMsmeMediaType;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    private StandInServer server;
    private MainActivity main;
    private String bob;
    private String carol;
    private Account account;

    /**
     * Two app users (Bob, Carol, saved without the country code) and two phone contacts in the
     * device's address book; Alice signs up in Hong Kong and the device's sync manager runs the
     * contact sync the app asked for at login.
     */
    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        bob = server.createAccount("+85291234568", "Bob", "bob-device")[0] + "@" + server.domain();
        carol = server.createAccount("+85291234569", "Carol", "carol-device")[0] + "@" + server.domain();
        DeviceContacts.add("Bob Lee", "+852 9123 4568");
        DeviceContacts.add("Carol Chan", "9123 4569");
        DeviceContacts.add("Dave Wong", "+852 2111 0000");
        DeviceContacts.add("Erin Ho", "+852 2111 0001");
        main = CallsSupport.signedInMain(server, "+85291234567", "Alice");
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        account = DeviceContacts.performRequestedSync();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue("app rows: " + DeviceContacts.rows(ContactSyncAdapter.getCallMimeType(app)).size(),
                StandIn.waitFor(() -> DeviceContacts.rows(ContactSyncAdapter.getProfileMimeType(app)).size() == 2, 20_000));
    }

    @After
    public void tearDown() {
        CallsSupport.endCalls();
        server.stop();
    }

    // The sync sends the address book to the server, and the app writes a raw contact for
    // each linked app user with its call, message and profile rows (the user's JID in data1)
    @Test
    public void syncLinksAppUsersWithTheirRawContactRows() {
        Context app = RuntimeEnvironment.getApplication();
        for (String mime : new String[] {ContactSyncAdapter.getCallMimeType(app), ContactSyncAdapter.getMessageMimeType(app),
                ContactSyncAdapter.getProfileMimeType(app)}) {
            List<String> jids = new ArrayList<>();
            for (String[] row : DeviceContacts.rows(mime)) {
                assertEquals("com.welvetra.wispiapp", row[0]);
                jids.add(row[1]);
            }
            jids.sort(null);
            assertEquals(mime, Arrays.asList(bob, carol), jids);
        }
    }

    // Bob's rows in the phone's Contacts app start a free call to him, open his chat and
    // open his profile
    @Test
    public void contactsAppRowsStartCallChatAndProfile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CallsSupport.awaitCallEngine(server);
        MainSupport.newIntent(main, DeviceContacts.tap(ContactSyncAdapter.getCallMimeType(app), bob));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 20_000));
        assertFalse(CallsSupport.engineCallTo("+85291234568").isMediaEnabled(EMsmeMediaType.eMSME_MEDIA_VIDEO));
        CallsSupport.endCalls();

        MainSupport.newIntent(main, DeviceContacts.tap(ContactSyncAdapter.getMessageMimeType(app), bob));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof RoomFragment, 10_000));
        assertTrue(main.getNavigationManager().hasFragment(FragmentInfo.NEW_CHAT_ROOM,
                ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(bob)).getRoomId()));

        MainSupport.newIntent(main, DeviceContacts.tap(ContactSyncAdapter.getProfileMimeType(app), bob));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof UserInfoFragment
                && bob.equals(((UserInfoFragment) main.getCurrentFragment()).userId) && "Bob".equals(
                ((ProfileInfoSimpleLayout) main.getCurrentFragment().getView().findViewById(R.id.user_name_container)).getMainText()), 10_000));
    }

    // The Contacts tab lists the app users and the phone contacts, and search finds them
    // (or shows the empty view); a touch below the contacts does nothing, and a pull starts the sync
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void contactsTabListsAppUsersAndPhoneContactsAndSearchFinds() throws Exception {
        RecyclerView list = openContactsTab();
        // The app users first, then the phone book's contacts.
        assertTrue("shown: " + names(list), StandIn.waitFor(() -> names(list).equals(Arrays.asList(
                "ELVAVO_NATIVE Bob Lee", "ELVAVO_NATIVE Carol Chan",
                "UNKNOWN Bob Lee", "UNKNOWN Carol Chan", "UNKNOWN Dave Wong", "UNKNOWN Erin Ho")), 10_000));
        // The Find friends header is one row: the first contact shows below it on the screen.
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(list, main.getString(R.string.add_friends_title)) != null
                && MainSupport.shown(list, "Bob Lee") != null, 10_000));
        // A finger on the tab's empty part below the last contact does nothing.
        View last = list.getChildAt(list.getChildCount() - 1);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + last.getHeight() + 20, 0));
        }
        // Pulled down, the list starts the contact sync; the spinner shows until the sync ends.
        SwipeRefreshLayout pull = main.findViewById(R.id.tab_swipe_to_refresh);
        int requests = ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests;
        assertTrue(MainSupport.pullToRefresh(main, list));
        assertTrue(pull.isRefreshing() && ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests == requests + 1);
        DeviceContacts.performRequestedSync();
        assertTrue(StandIn.waitFor(() -> !pull.isRefreshing(), 10_000));

        search("dav");
        assertTrue("shown: " + names(list), StandIn.waitFor(() -> names(list).equals(Arrays.asList("UNKNOWN Dave Wong")), 10_000));

        // A search that matches nobody says so.
        search("zzz");
        assertTrue("shown: " + names(list), StandIn.waitFor(() -> names(list).isEmpty()
                && MainSupport.shown(main.findViewById(R.id.content_pager), main.getString(R.string.No_result)) != null, 10_000));
    }

    // An app user kept in the address book with an email address as well is linked like the
    // others and listed among the phone contacts too
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void linkedContactWithEmailIsListedLikeTheOthers() throws Exception {
        server.createAccount("+85291234570", "Frank", "frank-device");
        DeviceContacts.addEmail(DeviceContacts.add("Frank Yu", "+852 9123 4570"), "frank@example.com");
        DeviceContacts.performRequestedSync();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(StandIn.waitFor(() -> DeviceContacts.rows(ContactSyncAdapter.getProfileMimeType(app)).size() == 3
                && ContactSyncExecutor.getState() == IContactLinkingListener.ContactLinkingState.FINISHED, 20_000));
        RecyclerView list = openContactsTab();
        assertTrue("shown: " + names(list), StandIn.waitFor(() -> names(list).contains("UNKNOWN Frank Yu"), 10_000));
    }

    // Rule: without the contacts permission the tab says why it needs it and offers the
    // app's settings
    @Test
    public void contactsTabWithoutPermissionOffersSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        openContactsTab();
        // A contact sync that ends while the tab shows, and the list's update it brings, leave the text.
        DeviceContacts.add("Frank Yu", "+852 2111 0002");
        DeviceContacts.performRequestedSync();
        assertTrue(StandIn.waitFor(() -> LoadObjectsPublisher.getInstance().getCache().getOrDefault(LoadObjectType.ENTIRE_CONTACT,
                List.of()).stream().anyMatch(contact -> "Frank Yu".equals(((ContactItem) contact).displayName)), 10_000));
        View page = main.findViewById(R.id.content_pager);
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(page,
                "Allow access to Contacts so that Wispi can find your friends who use the app.") != null, 10_000));
        MainSupport.shown(page, main.getString(R.string.Settings)).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    private RecyclerView openContactsTab() {
        main.findViewById(R.id.action_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof ContactsSliderFragment);
        return main.findViewById(R.id.tab_list);
    }

    /** The user opens the search field in the toolbar and types. */
    private void search(String text) {
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(Menu.FIRST + 1300);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, false);
    }

    /** The contacts the list shows, top to bottom, each as its kind and the name its row shows. */
    private static List<String> names(RecyclerView list) {
        ContactRecyclerAdapter adapter = (ContactRecyclerAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getContactItem(i) != null) {
                RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                names.add(adapter.getContactItem(i).contactType + " " + ((TextView) row.itemView.findViewById(R.id.name)).getText());
            }
        }
        return names;
    }
}
