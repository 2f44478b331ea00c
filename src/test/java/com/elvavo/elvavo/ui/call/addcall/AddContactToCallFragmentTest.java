package com.elvavo.elvavo.ui.call.addcall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvavo.account.ContactSyncAdapter;
import com.elvavo.elvavo.GCMIntentService;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.DeviceContacts;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.call.EndCallDialogFragment;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.m800.msme.jni.MSMECall;
import com.m800.msme.jni.MSMECallState;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddContactToCallFragmentTest {

    private static final String BOB = "+85291234568";
    private static final String CAROL = "+85291234569";

    private StandInServer server;
    private MainActivity main;
    private MSMECall bob;

    /** Bob and Carol are app users in Alice's address book; Alice talks with Bob. */
    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        server.createAccount(BOB, "Bob", "bob-device");
        server.createAccount(CAROL, "Carol", "carol-device");
        DeviceContacts.add("Bob Lee", "+852 9123 4568");
        DeviceContacts.add("Carol Chan", "+852 9123 4569");
        main = CallsSupport.signedInMain(server, "+85291234567", "Alice");
        CallsSupport.awaitCallEngine(server);
        DeviceContacts.performRequestedSync();
        assertTrue(StandIn.waitFor(() -> DeviceContacts.rows(
                ContactSyncAdapter.getProfileMimeType(RuntimeEnvironment.getApplication())).size() == 2, 20_000));

        CallManager.getInstance().startOnNetCallWithActivity(BOB + "@" + server.domain(), "Bob Lee", false);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 20_000));
        bob = CallsSupport.engineCallTo(BOB);
        bob.peerAnswer();
        assertTrue(StandIn.waitFor(() -> bob.state() == MSMECallState.Talking, 20_000));
    }

    @After
    public void tearDown() {
        CallsSupport.endCalls();
        server.stop();
    }

    // Add call lists the contacts; tapping one calls them with the first call held; the
    // calls swap, then merge into one call with both talking
    @Test
    public void addedPersonIsCalledThenSwappedAndMerged() throws Exception {
        CallsSupport.pressCallAction(main, R.string.three_way_add_call);
        assertTrue(main.getCurrentFragment() instanceof AddContactToCallFragment);
        RecyclerView list = main.findViewById(R.id.add_call_recycler_view);
        // The list is rebound as the contacts load: a tap on a row then rebound is lost, and the
        // user taps the row again.
        assertTrue(StandIn.waitFor(() -> {
            View carolRow = MainSupport.rowShowing(list, "Carol Chan");
            if (carolRow != null) {
                MainSupport.tap(carolRow);
            }
            return ShadowDialog.getLatestDialog() != null;
        }, 20_000));
        // Carol is an app user with a phone book number: the user picks the free one (first) and calls.
        MainSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 20_000));
        MSMECall carol = CallsSupport.engineCallTo(CAROL);
        carol.peerAnswer();
        assertTrue(StandIn.waitFor(() -> carol.state() == MSMECallState.Talking && bob.state() == MSMECallState.LocalHold, 20_000));

        CallsSupport.pressCallAction(main, R.string.call_action_swap);
        assertTrue(StandIn.waitFor(() -> bob.state() == MSMECallState.Talking && carol.state() == MSMECallState.LocalHold, 20_000));

        CallsSupport.pressCallAction(main, R.string.call_action_merge);
        // In one conference both talk (a swap holds one of them).
        assertTrue(StandIn.waitFor(() -> bob.state() == MSMECallState.Talking && carol.state() == MSMECallState.Talking, 20_000));

        // Hanging up ends both; the end-of-call summary shows a row for each
        CallsSupport.pressCallAction(main, R.string.hang_up);
        Intent[] opened = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && opened[0].hasExtra("com.elvavo.elvavo.call.report.list"), 20_000));
        MainSupport.newIntent(main, opened[0]);
        View summary = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(EndCallDialogFragment.class.getName()))
                .getDialog().getWindow().getDecorView();
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(summary, "Bob Lee") != null && MainSupport.shown(summary, "Carol Chan") != null, 20_000));
    }

    // A call from Carol while Alice talks with Bob waits; Hold and answer holds Bob and talks with Carol
    @Test
    public void waitingCallIsAnsweredWithTheFirstCallHeld() throws Exception {
        Intent push = new Intent();
        push.putExtra("type", "com.elvavo.notification.incoming.call");
        push.putExtra("c", "call-in-2");
        push.putExtra("f", CAROL + "@" + server.domain());
        push.putExtra("n", "Carol");
        push.putExtra("m", "AUDIO");
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        assertTrue(StandIn.waitFor(() -> {
            try {
                return CallsSupport.engineCallTo(CAROL) != null;
            } catch (Exception | AssertionError e) {
                return false;
            }
        }, 20_000));
        MSMECall carol = CallsSupport.engineCallTo(CAROL);
        // End and answer, Hang up and Hold and answer share their row, each a finger's height
        View row = main.findViewById(R.id.call_lifecycle_actions_layout);
        for (int label : new int[] {R.string.call_action_end_accept, R.string.hang_up, R.string.call_action_hold_accept}) {
            assertTrue(main.getString(label), StandIn.waitFor(() -> {
                View button = MainSupport.shown(row, main.getString(label));
                return button != null && button.getHeight() >= 48 * main.getResources().getDisplayMetrics().density
                        && button.getWidth() >= row.getWidth() / 3 - 1;
            }, 20_000));
        }

        CallsSupport.pressCallAction(main, R.string.call_action_hold_accept);
        assertTrue(StandIn.waitFor(() -> carol.state() == MSMECallState.Talking && bob.state() == MSMECallState.LocalHold, 20_000));
    }
}
