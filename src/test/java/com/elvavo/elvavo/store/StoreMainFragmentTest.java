package com.elvavo.elvavo.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.elvavo.testsupport.StandIn;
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
            server.loadCatalog("{\"categories\":[{\"identifier\":\"sticker\",\"name\":{\"en\":\"Stickers\"},\"display\":1}],"
                    + "\"items\":[{\"identifier\":\"pack.free\",\"name\":{\"en\":\"Smiles\"},\"freeItem\":true,\"categories\":[\"sticker\"]}]}", null);
            StandIn.signUp(server, "+85291230061", "Alice", "HK");
            Activity main = StandIn.launch();
            assertTrue("signed in", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));

            // The user taps the drawer's store row.
            ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.store_row, 0);
            assertTrue("store shown", StandIn.waitFor(() -> current(main) instanceof StoreMainFragment, 5_000));
            String stickers = main.getString(R.string.ss_sharing_stickerLabel);
            assertTrue("tab of the server's sticker category", StandIn.waitFor(() -> shows(current(main).getView(), stickers), 10_000));
        } finally {
            server.stop();
        }
    }

    private static Fragment current(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
