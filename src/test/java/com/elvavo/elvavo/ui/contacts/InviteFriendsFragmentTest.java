package com.elvavo.elvavo.ui.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.DeviceContacts;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsFragmentTest {

    private StandInServer server;
    private MainActivity main;
    private String inviteText;

    /**
     * Dave, in the address book with a phone number and an e-mail address, is not an app user;
     * Carol, saved without the country code, is.
     */
    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        server.createAccount("+85291234570", "Carol", "carol-device");
        DeviceContacts.add("Carol Chan", "9123 4570");
        long dave = DeviceContacts.add("Dave Wong", "+852 2111 0000");
        ContentValues email = new ContentValues();
        email.put(ContactsContract.Data.RAW_CONTACT_ID, dave);
        email.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        email.put(Email.ADDRESS, "dave@example.com");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, email);
        main = CallsSupport.signedInMain(server, "+85291234567", "Alice");
        inviteText = main.getString(R.string.ss_hi_i_am, main.getString(R.string.conf_company_mobile_url));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The Contacts tab's Invite friends row lists the phone contacts but the app user
    // Carol, whom the contact sync linked; the picked ones get the invite text in the SMS app
    @Test
    public void invitePhoneContactsBySms() throws Exception {
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        DeviceContacts.performRequestedSync();
        main.findViewById(R.id.action_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tab = main.findViewById(R.id.tab_list);
        View[] row = new View[1];
        assertTrue(StandIn.waitFor(() -> (row[0] = MainSupport.rowShowing(tab, main.getString(R.string.ss_invite_friends))) != null, 20_000));
        MainSupport.tap(row[0]);
        assertTrue(main.getCurrentFragment() instanceof InviteContactFriendsFragment);
        // The screen covers the Contacts tab (opaque, catching touches)
        assertTrue(main.getCurrentFragment().getView().isOpaque() && main.getCurrentFragment().getView().isClickable());

        Intent sms = pickAllAndSend();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+852 2111 0000", sms.getDataString());
        assertEquals(inviteText, sms.getStringExtra("sms_body"));
    }

    // The Find Friends hub's Invite tab offers the e-mail method, which lists the contacts'
    // addresses; the picked ones are put in the e-mail with the invite text
    @Test
    public void inviteContactsByEmail() {
        Fragment hub = MainSupport.openFromDrawer(main, R.id.add_friends_row);
        ((TabLayout) hub.getView().findViewById(R.id.add_friends_tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView methods = hub.getView().findViewById(R.id.add_friends_method_list);
        // Each method shows its icon as a 40dp square.
        int icon = Math.round(40 * main.getResources().getDisplayMetrics().density);
        View email = methods.getChildAt(1).findViewById(R.id.invite_method_icon);
        assertEquals(icon + "x" + icon, email.getWidth() + "x" + email.getHeight());
        shadowOf(methods).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        Intent mail = pickAllAndSend();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[] {"dave@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        assertEquals(inviteText, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Waits for the contacts, selects all, taps Next and returns the intent to the SMS or e-mail app. */
    private Intent pickAllAndSend() {
        RecyclerView list = main.findViewById(android.R.id.list);
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 20_000));
        MainSupport.tap(main.findViewById(R.id.select_btn));
        MainSupport.tap(main.findViewById(R.id.next_btn));
        return shadowOf(main).getNextStartedActivity();
    }
}
