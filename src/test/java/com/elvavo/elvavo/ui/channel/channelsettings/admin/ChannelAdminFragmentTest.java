package com.elvavo.elvavo.ui.channel.channelsettings.admin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdminFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        main = CallsSupport.mainWithOwnChannel(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Job 64: the channel's admin screen lists its administrators, the creator among them
    @Test
    public void adminScreenListsCreator() {
        main.getNavigationManager().beginTransaction().add(FragmentInfo.CHANNEL_ADMINS)
                .setFragmentProcessor((fragment, info) -> {
                    Bundle arguments = new Bundle();
                    arguments.putString("CHANNEL_ID", "alice_news");
                    fragment.setArguments(arguments);
                }).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof ChannelAdminFragment);
        RecyclerView admins = main.findViewById(R.id.channel_admin_list);
        assertTrue(StandIn.waitFor(() -> {
            admins.measure(0, 0);
            admins.layout(0, 0, 1080, 1920);
            for (int i = 0; i < admins.getChildCount(); i++) {
                TextView name = admins.getChildAt(i).findViewById(R.id.channel_admin_name);
                if (name != null && name.getText().toString().contains("Alice")) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }
}
