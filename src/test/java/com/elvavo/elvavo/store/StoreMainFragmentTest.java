package com.elvavo.elvavo.store;

import static org.junit.Assert.assertTrue;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StoreMainFragmentTest {

    // Job 109: the drawer's store row opens the store: a tab per category the store server lists,
    // and the category's packs listed on screen.
    @Test
    public void drawerStoreRowShowsServerCategories() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            MainActivity main = (MainActivity) StoreSupport.signedIn(server, StoreSupport.THREE_PACKS, "+85291230061");
            StoreSupport.openStore(main);
            assertTrue(main.getCurrentFragment() instanceof StoreMainFragment);
            assertTrue("tab of the server's sticker category", StoreSupport.listed(main, main.getString(R.string.ss_sharing_stickerLabel)));
            assertTrue(StoreSupport.listed(main, "Happy Dogs") && StoreSupport.listed(main, "Busy Bees"));
        } finally {
            server.stop();
        }
    }
}
