package com.elvavo.elvavo.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

    // Job 109: the drawer's store row opens the store, which lists the store server's categories.
    @Test
    public void drawerStoreRowShowsServerCategories() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            server.loadCatalog("{\"categories\":[{\"identifier\":\"stickers\",\"names\":{\"en\":\"Funny Stickers\"},\"display\":1}],"
                    + "\"items\":[{\"identifier\":\"pack.free\",\"names\":{\"en\":\"Smiles\"},\"freeItem\":true,\"categories\":[\"stickers\"]}]}", null);
            StandIn.signUp(server, "+85291230061", "Alice", "HK");
            Activity main = StandIn.launch();
            assertTrue("signed in", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));

            main.findViewById(R.id.store_row).performClick();
            assertTrue("store shown", StandIn.waitFor(() -> current(main) instanceof StoreMainFragment, 5_000));
            assertTrue("server's category listed", StandIn.waitFor(() -> shows(current(main).getView(), "Funny Stickers"), 10_000));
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
