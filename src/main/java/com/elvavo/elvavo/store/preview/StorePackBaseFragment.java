/*
 * Shows one store pack and drives its buy, download and gift actions through the
 * StoreRequestWrapper singleton. onCreate reads the arguments and registers the fragment as a
 * store listener, and onDestroy removes it. onCreateView builds the layout in code. onViewCreated
 * either binds an item that readArguments already set, or calls loadContent, which later hands the
 * item to setServerItem. Store callbacks rebind or refresh the view through runIfVisible, so views
 * are only touched on the main thread while the fragment is shown.
 */
package com.elvavo.elvavo.store.preview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.store.purchase.IStorePurchaseListener;
import com.elvavo.elvavo.store.purchase.StoreRequestWrapper;
import com.elvavo.elvavo.store.share.SendGiftFragment;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.store.ServerItemUtils;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.Map;

/**
 * Detail page of one store pack: icon, name, price and preview, with a button that buys (or, for
 * a free or bought pack, downloads) it and one that sends it as a gift. Subclasses say where the
 * item comes from: readArguments reads the arguments, loadContent fetches the item when the
 * arguments do not carry it.
 */
public abstract class StorePackBaseFragment extends ElvavoFragmentBase implements IStorePurchaseListener {

    /**
     * Null until readArguments or setServerItem supplies it; the click handlers and refreshState
     * return early while it is null.
     */
    private ServerItem serverItem;

    private ElvavoImageView iconView;
    private ElvavoImageView previewView;
    private TextView nameView;
    private TextView priceView;
    private TextView stateView;
    private Button actionButton;
    private Button giftButton;

    protected abstract void readArguments(Bundle arguments);

    protected abstract void loadContent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Every instance must be created with setArguments, or this throws before any view
            // exists.
            throw new IllegalArgumentException("bundle is null");
        }
        readArguments(arguments);
        // Registered for the whole fragment life, not the view's, so callbacks can arrive when no
        // view is shown; this is why they go through runIfVisible.
        StoreRequestWrapper.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StoreRequestWrapper.getInstance().removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16 dp in pixels: at density 2.0 this gives 32 px padding, a 160 px square icon and a 480
        // px tall preview.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        int iconSize = padding * 5;
        iconView = new ElvavoImageView(getContext());
        root.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        nameView = new TextView(getContext());
        nameView.setTextSize(20);
        root.addView(nameView);
        priceView = new TextView(getContext());
        root.addView(priceView);
        stateView = new TextView(getContext());
        root.addView(stateView);

        actionButton = new Button(getContext());
        actionButton.setOnClickListener(v -> onActionClicked());
        root.addView(actionButton);
        giftButton = new Button(getContext());
        giftButton.setText(R.string.GIFT_TITLE);
        giftButton.setOnClickListener(v -> onGiftClicked());
        root.addView(giftButton);

        previewView = new ElvavoImageView(getContext());
        root.addView(previewView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, iconSize * 3));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preview is loaded only on this path; when the item comes later through
        // setServerItem, only bindItem runs.
        if (serverItem != null) {
            bindItem();
            loadPreviews();
        } else {
            loadContent();
        }
    }

    /**
     * Binds at once only when the views exist (nameView is set in onCreateView); before that,
     * onViewCreated does the binding.
     */
    void setServerItem(ServerItem item) {
        serverItem = item;
        if (nameView != null) {
            bindItem();
        }
    }

    /**
     * Shows the pack's preview picture, when the item names one.
     */
    void loadPreviews() {
        if (serverItem != null && previewView != null && !TextUtils.isEmpty(serverItem.getPreview())) {
            previewView.setImageURI(Uri.parse(serverItem.getPreview()));
        }
    }

    /**
     * Runs on the main thread, and only while the fragment is still on screen.
     */
    void runIfVisible(final Runnable runnable) {
        // isVisible is checked when the posted task runs, not when it is posted, so an update for
        // a fragment that left the screen in between is dropped.
        ElvavoServiceExecutor.postToMainThread(() -> {
            if (isVisible()) {
                runnable.run();
            }
        });
    }

    private void bindItem() {
        if (!TextUtils.isEmpty(serverItem.getIcon())) {
            iconView.setImageURI(Uri.parse(serverItem.getIcon()));
        }
        nameView.setText(serverItem.getName());
        if (serverItem.isFreeItem()) {
            priceView.setText(R.string.FREE);
        } else {
            priceView.setText(serverItem.getPrice());
        }
        // An owned or free pack shows the add label and any other pack shows the purchase label;
        // refreshState may then replace it with the downloaded label.
        boolean owned = StoreRequestWrapper.isAlreadyBought(serverItem.getIdentifier());
        actionButton.setText(owned || serverItem.isFreeItem() ? R.string.profile_add : R.string.purchase);
        refreshState();
    }

    /**
     * Asks to wait while the pack downloads; an installed pack (isBusy) reads as downloaded. The
     * button is off in both states.
     */
    private void refreshState() {
        // Copied into a local so the background task checks the item that was current at submit
        // time, even if setServerItem replaces the field meanwhile.
        final ServerItem item = serverItem;
        if (item == null) {
            return;
        }
        // The status checks run on the executor, off the main thread, and their result is applied
        // back on the main thread.
        ElvavoServiceExecutor.submit(() -> {
            final boolean installed = ServerItemUtils.isBusy(item);
            final boolean downloading = ServerItemUtils.isDownloading(item);
            runIfVisible(() -> {
                // For example, installed and not downloading gives a disabled button reading
                // downloaded and an empty state line; downloading gives a disabled button and the
                // please-wait text.
                actionButton.setEnabled(!installed && !downloading);
                if (installed) {
                    actionButton.setText(R.string.store_item_downloaded);
                }
                stateView.setText(downloading ? getString(R.string.PLEASE_WAIT) : "");
            });
        });
    }

    private void onActionClicked() {
        if (serverItem == null) {
            return;
        }
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(getActivity()).show();
            return;
        }
        // Disabled before the request goes out; it is enabled again only when a later callback
        // reaches refreshState, directly or through bindItem.
        actionButton.setEnabled(false);
        // A free or already bought pack is only downloaded; any other pack starts the purchase
        // flow, which needs the activity.
        if (serverItem.isFreeItem() || StoreRequestWrapper.isAlreadyBought(serverItem.getIdentifier())) {
            StoreRequestWrapper.getInstance().downloadItem(serverItem);
        } else {
            StoreRequestWrapper.getInstance().purchaseItem(serverItem, getActivity());
        }
    }

    private void onGiftClicked() {
        // The gift page is opened through MainActivity's navigation manager, so in any other
        // activity the click does nothing.
        if (serverItem == null || !(getActivity() instanceof MainActivity)) {
            return;
        }
        SendGiftFragment fragment = new SendGiftFragment();
        fragment.setArguments(SendGiftFragment.createArguments(serverItem));
        ((MainActivity) getActivity()).getNavigationManager().beginTransaction().replace(fragment).commit();
    }

    private boolean isThisItem(String identifier) {
        // Null-safe on both sides: no item or no identifier counts as no match.
        return serverItem != null && identifier != null && identifier.equals(serverItem.getIdentifier());
    }

    @Override
    public void onStart(String identifier, long size) {
        // The identifier is not compared, so a download start for any item refreshes this page.
        refreshState();
    }

    @Override
    public void onProgress(long progress) {
    }

    @Override
    public void onComplete(int code, String fileId, String filePath, Map<String, String> extras) {
        // Not filtered by item: any completed download rebinds this page, which also refreshes the
        // button state.
        runIfVisible(this::bindItem);
    }

    @Override
    public void onError(int code, String identifier) {
        runIfVisible(() -> {
            // Re-enables the button unless the pack reads as installed or downloading, then
            // reports the error.
            refreshState();
            ElvavoDialogFactory.getInstance().buildFromResIds(getActivity(), R.string.ERROR, R.string.error_generic).show();
        });
    }

    @Override
    public void onPurchaseFinished(Boolean success, String message, String identifier) {
        runIfVisible(this::bindItem);
    }

    @Override
    public void onItemPurchased(ServerItem item) {
        // Unlike the other callbacks, only a purchase of this page's own item triggers a rebind.
        if (item != null && isThisItem(item.getIdentifier())) {
            runIfVisible(this::bindItem);
        }
    }

    @Override
    public void onPurchasesComplete() {
    }
}
