package com.elvavo.elvavo.store.preview;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.store.ElvavoStorefrontManager;
import com.elvavo.store.IElvavoStoreQueryFinishedListener;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StorePackFragmentTest {

    // Job 110: a pack tapped in the store list opens its detail page with the pack's name.
    @Test
    public void packDetailPageShowsPack() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            server.loadCatalog("{\"categories\":[{\"identifier\":\"sticker\",\"names\":{\"en\":\"Stickers\"}}],"
                    + "\"items\":[{\"identifier\":\"pack.free\",\"name\":{\"en\":\"Smiling Cats\"},\"freeItem\":true,\"categories\":[\"sticker\"]}]}", null);
            StandIn.signUp(server, "+85291230111", "Alice", "HK");
            MainActivity main = (MainActivity) StandIn.launch();
            assertTrue("signed in", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
            AtomicReference<ServerItem> item = new AtomicReference<>();
            ElvavoStorefrontManager.getInstance().getItemDetails("pack.free", new IElvavoStoreQueryFinishedListener<ServerItem>() {
                @Override
                public void onQueryFinished(ServerItem result) {
                    item.set(result);
                }

                @Override
                public void onQueryError(ElvavoIQ error) {
                    throw new AssertionError("store error: " + error);
                }
            }, 0);
            assertTrue(StandIn.waitFor(() -> item.get() != null, 10_000));

            // What the store list's row tap does.
            main.getNavigationManager().beginTransaction().replace(StorePackFragment.newInstance(item.get())).commit();
            assertTrue("pack page shows the pack", StandIn.waitFor(() -> {
                Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_container);
                return shown instanceof StorePackFragment && shows(shown.getView(), "Smiling Cats");
            }, 10_000));
        } finally {
            server.stop();
        }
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
