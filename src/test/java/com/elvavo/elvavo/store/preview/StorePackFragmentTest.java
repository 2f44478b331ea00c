package com.elvavo.elvavo.store.preview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StorePackFragmentTest {

    // A pack tapped in the store list opens its detail page with the pack's name; back in
    // the store, the list shows all its packs again.
    @Test
    public void packDetailPageShowsPack() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            MainActivity main = (MainActivity) StoreSupport.signedIn(server, StoreSupport.THREE_PACKS, "+85291230111");
            StoreSupport.openStore(main);
            // Each row's Add button takes less than half its row, so a tap on the row opens its page.
            assertTrue(StandIn.waitFor(() -> RoomSupport.views(main, R.id.store_item_add).size() >= 2 && RoomSupport.views(main, R.id.store_item_add)
                    .stream().allMatch(b -> b.isShown() && b.getWidth() < ((View) b.getParent()).getWidth() / 2), 10_000));

            StoreSupport.openPack(main, "Smiling Cats");

            main.onBackPressed();
            assertTrue("all packs listed again", StandIn.waitFor(() -> StoreSupport.listed(main, "Smiling Cats")
                    && StoreSupport.listed(main, "Busy Bees"), 10_000));
            // the last pack is a scroll away
            ((RecyclerView) main.findViewById(R.id.store_category_recycler)).scrollToPosition(2);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(StoreSupport.listed(main, "Happy Dogs"));
        } finally {
            server.stop();
        }
    }
}
