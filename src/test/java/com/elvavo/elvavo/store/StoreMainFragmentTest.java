package com.elvavo.elvavo.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.RoomSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StoreMainFragmentTest {

    // The drawer's store row opens the store: a tab per category the store server lists,
    // and the category's packs listed on screen.
    @Test
    public void drawerStoreRowShowsServerCategories() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            MainActivity main = (MainActivity) StoreSupport.signedIn(server, StoreSupport.THREE_PACKS, "+85291230061");
            StoreSupport.openStore(main);
            assertTrue(main.getCurrentFragment() instanceof StoreMainFragment);
            assertTrue("tab of the server's sticker category", StoreSupport.listed(main, main.getString(R.string.ss_sharing_stickerLabel)));
            assertTrue(StoreSupport.listed(main, "Busy Bees"));
            // The pack's picture shows at a size one sees (it was 1 px high); the last pack is a scroll away
            RecyclerView list = main.findViewById(R.id.store_category_recycler);
            View row = (View) RoomSupport.find(list, "Smiling Cats").getParent();
            View picture = row.findViewById(R.id.store_item_image);
            assertTrue(picture.getWidth() + "x" + picture.getHeight(), picture.isShown() && picture.getHeight() >= 48 * main.getResources().getDisplayMetrics().density);
            View icon = main.findViewById(R.id.store_category_icon);
            assertTrue("tab icon " + icon.getWidth() + "x" + icon.getHeight(), icon.isShown() && icon.getHeight() >= 24 * main.getResources().getDisplayMetrics().density);
            list.scrollToPosition(2);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(StoreSupport.listed(main, "Happy Dogs"));
            // Add on a pack's row downloads it, and the row then says so
            server.addResource("sticker/pack.cats", "pack.cats.zip", StoreSupport.packZip("pack.cats", "sticker", "cat1"));
            MainSupport.tap(row.findViewById(R.id.store_item_add));
            assertTrue(StandIn.waitFor(() -> MainSupport.shown(main.getWindow().getDecorView(), main.getString(R.string.store_item_downloaded)) != null, 20_000));
        } finally {
            server.stop();
        }
    }
}
