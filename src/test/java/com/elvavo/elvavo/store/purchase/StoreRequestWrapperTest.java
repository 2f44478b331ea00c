/*
 * End-to-end test that a free pack is fetched from the local store server and installed when its
 * page's add button is pressed. The pack's zip is registered before sign-in, the page is reached
 * through the store list, and buttons are found by their text, since only the label tells the add
 * state from the downloaded state.
 */
package com.elvavo.elvavo.store.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvavo.asset.ElvavoAssetManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StoreRequestWrapperTest {

    // A free sticker pack's page offers to add it; its button gets the pack from the store
    // server and installs it, and the page then reads downloaded.
    @Test
    public void freePackDownloadedAndInstalled() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            // Registered under the path the download asks for, before any click, so the fetch
            // finds the zip.
            server.addResource("sticker/pack.cats", "pack.cats.zip", StoreSupport.packZip("pack.cats", "sticker", "smile1"));
            MainActivity main = (MainActivity) StoreSupport.signedIn(server, StoreSupport.THREE_PACKS, "+85291230091");
            StoreSupport.openStore(main);
            View page = StoreSupport.openPack(main, "Smiling Cats");
            String add = main.getString(R.string.profile_add);
            String downloaded = main.getString(R.string.store_item_downloaded);
            // Polled because the page's button can appear after the page opens.
            assertTrue("offers to add before any download", StandIn.waitFor(() -> button(page, add) != null, 5_000));
            assertFalse(StoreSupport.shows(page, downloaded));

            button(page, add).performClick();
            // Installation is read from the asset manager, and its type must be the sticker type
            // the zip was built with.
            assertTrue("pack installed", StandIn.waitFor(
                    () -> ElvavoAssetManager.getInstance().getAssetPackage("pack.cats") != null, 20_000));
            assertEquals("sticker", ElvavoAssetManager.getInstance().getAssetPackage("pack.cats").getType());
            // The page counts as finished only when the downloaded button shows and the
            // please-wait text is gone.
            assertTrue("page reads downloaded", StandIn.waitFor(() -> button(page, downloaded) != null
                    && !StoreSupport.shows(page, main.getString(R.string.PLEASE_WAIT)), 10_000));
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first search that returns the first Button whose text equals text, or null when none
     * does; contentEquals compares the button's CharSequence with the String.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
