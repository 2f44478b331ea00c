package com.elvavo.elvavo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;

import com.elvavo.elvavo.calllog.ElvavoCallLogProvider$ElvavoCallHistoryColumn;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.m800.msme.api.M800Client$M800ClientState;
import com.m800.msme.jni.MSMECall;
import com.m800.msme.jni.MSMECallState;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {

    private StandInServer server;

    static int loggedCalls(String phone) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ElvavoCallLogProvider$ElvavoCallHistoryColumn.getContentUri(), null,
                ElvavoCallLogProvider$ElvavoCallHistoryColumn.CONTACT_PHONE + "=?", new String[]{phone}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        main = CallsSupport.signedInMain(server, "+85291234567", "Alice");
        CallsSupport.pushSbcAllocation(server);
        StandIn.waitFor(() -> CallManager.getInstance().client != null
                && CallManager.getInstance().client.getState2() == M800Client$M800ClientState.Registered, 5000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Job 67: a free call to an app user shows the call screen, talks when answered, ends on hang-up and is logged
    @Test
    public void onNetCallShowsCallScreenTalksAndIsLoggedAfterHangUp() throws Exception {
        CallManager calls = CallManager.getInstance();
        assertEquals(M800Client$M800ClientState.Registered, calls.client.getState2());

        calls.startOnNetCallWithActivity("+85291234568@" + server.domain(), "Bob", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof VoipCallFragment);
        MSMECall far = CallsSupport.engineCall();
        assertEquals(MSMECallState.Ringing, far.state());

        far.peerAnswer();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MSMECallState.Talking, far.state());

        ViewGroup lifecycle = main.findViewById(R.id.call_lifecycle_actions_layout);
        lifecycle.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.waitFor(() -> !calls.hasCallInProgress(), 5000));
        assertTrue(StandIn.waitFor(() -> loggedCalls("+85291234568") == 1, 5000));
    }
}
