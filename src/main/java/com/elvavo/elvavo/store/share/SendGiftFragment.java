/*
 * Lets the user pick contacts and buys the store item passed in the arguments as a gift for each
 * of them, then sends one result on to StoreRequestWrapper. createArguments packs the item and
 * onCreate reads it back, failing at once if it is missing. Pressing Done records how many
 * contacts are selected, starts a countdown and leaves the screen. A background task then looks up
 * each contact in the database and starts a purchase for that contact on the main thread, with
 * this fragment as the listener. Each purchase callback counts down, and only the last one
 * forwards a result.
 */
package com.elvavo.elvavo.store.share;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.store.purchase.StoreRequestWrapper;
import com.elvavo.elvavo.ui.select.MultiSelectUserFragment;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.store.ElvavoStorefrontManager;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SendGiftFragment extends MultiSelectUserFragment implements ElvavoStorefrontManager.OnPurchaseFinishedListener {
    /**
     * Item being gifted; read from the arguments in onCreate and passed unchanged to every
     * purchase.
     */
    ServerItem serverItem;

    /**
     * Purchases still waiting for a result: created with the selection size when Done is pressed
     * and decremented atomically by each purchase callback.
     */
    private AtomicInteger pendingCount;
    /**
     * Number of recipients chosen at Done; used only to decide which success value the final
     * report carries.
     */
    private int selectedCount;

    /**
     * The "server_item" key must match the one onCreate reads, or onCreate throws.
     */
    public static Bundle createArguments(ServerItem serverItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("server_item", serverItem);
        return bundle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select_menu_done:
                // Both values are set before showResults starts any purchase, because each
                // purchase callback decrements pendingCount.
                selectedCount = getSelectedContacts().size();
                pendingCount = new AtomicInteger(selectedCount);
                showResults(getSelectedContacts());

                MainActivity mainActivity = (MainActivity) getActivity();
                // The screen closes at once while the gifts are still being sent in the
                // background.
                mainActivity.getNavigationManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("bundle is null");
        }
        // A missing bundle or item fails here instead of during a later purchase.
        serverItem = (ServerItem) bundle.getSerializable("server_item");
        if (serverItem == null) {
            throw new IllegalArgumentException("server_item is null");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The cast assumes the host activity is an AppCompatActivity.
        final ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            supportActionBar.setDisplayShowCustomEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(getString(R.string.GIFT_TITLE));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // spansContainer comes from MultiSelectUserFragment.
        spansContainer.setEditTextHint(R.string.hint_type_user);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreen(getActivity(), "Send Gift screen", SendGiftFragment.class.getSimpleName());
    }

    @Override
    public void onPurchaseFinished(Boolean success, String message, String receiptId) {
        // Report only once, after the purchases for all selected recipients have finished
        if (pendingCount.decrementAndGet() > 0) {
            // Example with 3 recipients: the first two callbacks bring the counter to 2 and 1 and
            // return here; the third brings it to 0 and goes on.
            return;
        }
        // With more than one recipient the report is sent as a success. It carries the message and
        // receipt of the last callback only. With one recipient, that purchase's own success value
        // is passed through.
        if (selectedCount > 1) {
            success = true;
        }

        // Only the callback that brings the counter to zero gets here.
        StoreRequestWrapper.getInstance().onPurchaseFinished(success, message, receiptId);
    }

    private void showResults(final List<ContactItem> list) {
        // Read now, while the fragment is still attached, because the loop runs after the fragment
        // has been popped off the back stack.
        final FragmentActivity activity = getActivity();
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                for (ContactItem item : list) {
                    // The database lookup runs on the executor thread, not on the main thread.
                    DBElvavoUser elvavoUser = ManagedObjectFactory$ElvavoUser.findByJid(item.jid);
                    sendGiftToUser(elvavoUser, activity);
                }
            }
        });
    }

    private void sendGiftToUser(final DBElvavoUser user, final FragmentActivity activity) {
        // When there is no storefront manager, no purchase starts for this user and nothing
        // decrements pendingCount for them.
        final ElvavoStorefrontManager manager = ApplicationClass.getInstance().getStorefrontManager();
        if (manager != null) {
            // The purchase is started back on the main thread because this method is called from
            // the executor task.
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    manager.purchaseForElvavoFriend(user.getJid(), serverItem, activity, SendGiftFragment.this);
                }
            });
        }
    }
}
