package com.elvavo.elvavo.store.preview;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StorePackFragmentTest {

    // Job 110: a pack tapped in the store list opens its detail page with the pack's name.
    @Test
    public void packDetailPageShowsPack() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            MainActivity main = (MainActivity) StoreSupport.signedIn(server, "{\"categories\":[{\"identifier\":\"sticker\",\"name\":{\"en\":\"Stickers\"}}],"
                    + "\"items\":[{\"identifier\":\"pack.free\",\"name\":{\"en\":\"Smiling Cats\"},\"freeItem\":true,\"categories\":[\"sticker\"]}]}", "+85291230111");
            ServerItem item = StoreSupport.item("pack.free");

            // What the store list's row tap does.
            main.getNavigationManager().beginTransaction().replace(StorePackFragment.newInstance(item)).commit();
            assertTrue("pack page shows the pack", StandIn.waitFor(() -> {
                Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_container);
                return shown instanceof StorePackFragment && StoreSupport.shows(shown.getView(), "Smiling Cats");
            }, 10_000));
        } finally {
            server.stop();
        }
    }
}
