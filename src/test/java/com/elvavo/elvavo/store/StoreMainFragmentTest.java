package com.elvavo.elvavo.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StoreMainFragmentTest {

    // Job 109: the drawer's store row opens the store, which shows a tab per category the store server lists.
    @Test
    public void drawerStoreRowShowsServerCategories() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            Activity main = StoreSupport.signedIn(server, "{\"categories\":[{\"identifier\":\"sticker\",\"name\":{\"en\":\"Stickers\"},\"display\":1}],"
                    + "\"items\":[{\"identifier\":\"pack.free\",\"name\":{\"en\":\"Smiles\"},\"freeItem\":true,\"categories\":[\"sticker\"]}]}", "+85291230061");

            // The user taps the drawer's store row.
            ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.store_row, 0);
            assertTrue("store shown", StandIn.waitFor(() -> current(main) instanceof StoreMainFragment, 5_000));
            String stickers = main.getString(R.string.ss_sharing_stickerLabel);
            assertTrue("tab of the server's sticker category", StandIn.waitFor(() -> StoreSupport.shows(current(main).getView(), stickers), 10_000));
        } finally {
            server.stop();
        }
    }

    private static Fragment current(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_container);
    }
}
