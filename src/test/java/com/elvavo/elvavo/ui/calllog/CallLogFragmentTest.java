package com.elvavo.elvavo.ui.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvavo.elvavo.GCMIntentService;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.m800.msme.jni.MSMECallType;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CallLogFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        main = CallsSupport.signedInMain(server, "+85291234567", "Alice");
        CallsSupport.awaitCallEngine(server);
    }

    @After
    public void tearDown() {
        CallsSupport.endCalls();
        server.stop();
    }

    /** Opens the Calls tab as the user does and returns the caller's row, once the list shows it. */
    private View openCallsTabRow() {
        main.findViewById(R.id.action_call_history).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof CallLogPagerFragment, 20_000));
        View[] row = new View[1];
        // A call row (not the loading row that the list shows first) naming the caller.
        assertTrue(StandIn.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.call_log_list);
            if (list == null || list.getAdapter() == null) {
                return false;
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
                if (name != null && "+85291234568".equals(name.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 20_000));
        return row[0];
    }

    /** The colour the row draws at its top right corner: its background, beyond the padding. */
    private static int backgroundPixel(View row) {
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        return bitmap.getPixel(row.getWidth() - 1, 0);
    }

    // The Calls tab lists the missed call; its row's call button calls the caller back free,
    // on-net at the caller's carrier (not the paid branch)
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void missedCallRowCallsBackFree() throws Exception {
        for (String type : new String[] {"incoming", "missed"}) {
            Intent push = new Intent();
            push.putExtra("type", "com.elvavo.notification." + type + ".call");
            push.putExtra("c", "call-in-8");
            push.putExtra("f", "+85291234568@" + server.domain());
            push.putExtra("n", "Bob");
            push.putExtra("m", "AUDIO");
            Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
            StandIn.waitFor(() -> CallManager.getInstance().hasCallInProgress() == "incoming".equals(type), 20_000);
        }
        assertTrue(StandIn.waitFor(() -> ElvavoCallLogHelper.getMissedCallCount() == 1, 20_000));
        View row = openCallsTabRow();
        assertEquals(main.getString(R.string.ss_missed_call), ((TextView) row.findViewById(R.id.tv_onofftype)).getText().toString());
        // The row shows its name, type and time, not a block
        for (int text : new int[] {R.id.tv_name, R.id.tv_onofftype, R.id.tv_datetime}) {
            assertTrue(row.findViewById(text).getHeight() > 0);
        }
        // Selected for deletion (a long press), the row draws apart from an unselected row; a tap deselects it
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View selected = ((RecyclerView) main.findViewById(R.id.call_log_list)).getChildAt(0);
        assertTrue(selected.isActivated());
        // The selection bar's count reads light on the dark bar
        TextView count = main.findViewById(R.id.title);
        assertEquals("1", count.getText().toString());
        assertTrue(Color.luminance(count.getCurrentTextColor()) > 0.5f);
        int picked = backgroundPixel(selected);
        selected.setActivated(false);
        assertNotEquals(picked, backgroundPixel(selected));
        selected.performClick();
        row = openCallsTabRow();
        row.findViewById(R.id.calllog_more_icon_container).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment, 20_000));
        assertEquals(MSMECallType.Onnet, CallsSupport.engineCall().callType());
        assertEquals(server.domain(), CallsSupport.engineCall().remoteCarrier());
    }
}
