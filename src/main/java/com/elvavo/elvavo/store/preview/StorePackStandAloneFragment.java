/*
 * Shows a single store pack looked up by the item id passed in its arguments, fetching that item's
 * details from the storefront before previews can be shown. buildArguments stores the id, and
 * readArguments must then find it, or the fragment refuses to start. loadContent sets up the
 * Google Play store and then asks the storefront for the item. A result reaches the UI only while
 * the fragment is visible. Any failure shows a dialog and backs the host activity out of this
 * screen.
 */
package com.elvavo.elvavo.store.preview;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.store.IElvavoStoreQueryFinishedListener;
import com.elvavo.store.ElvavoStorefrontManager;
import com.elvavo.store.StoreType;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.utils.IInAppBillingHelper;
import com.elvavo.type.ElvavoError;
import com.welvetra.wispiapp.R;

import java.util.Map;
import com.elvavo.store.utils.IInAppBillingHelper$OnIabSetupFinishedListener;

public class StorePackStandAloneFragment extends StorePackBaseFragment
{
    private static final String TAG = StorePackStandAloneFragment.class.getSimpleName();

    String serverItemId;

    /**
     * Build {@link Bundle} to track data during Activity lifecycle
     *
     * @param map queries
     * @return Bundle for {@link #readArguments(android.os.Bundle)}
     */
    public static Bundle buildArguments(Map<String, String> map)
    {
        // If the map has no "itemid" entry, a null is stored, and readArguments later throws for
        // it.
        String itemId = map.get("itemid");
        Bundle bundle = new Bundle();
        bundle.putString("itemid", itemId);
        return bundle;
    }

    @Override
    protected void readArguments(Bundle arguments)
    {
        // Failing here stops the fragment early instead of querying the storefront with a null id.
        serverItemId = arguments.getString("itemid");
        if (serverItemId == null)
        {
            throw new IllegalArgumentException("serverItemId is null");
        }
    }

    @Override
    protected void loadContent()
    {
        final ElvavoStorefrontManager manager = ApplicationClass.getInstance().getStorefrontManager();
        // Without a storefront manager nothing can be looked up, so the screen is closed rather
        // than left empty.
        if (manager == null)
        {
            Log.error(TAG, "ElvavoStore is not available!");
            showErrorAndClose();
            return;
        }

        manager.initStore(StoreType.GooglePlay, new IInAppBillingHelper$OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                // have to query storefront for item details
                int code = manager.getItemDetails(serverItemId, new IElvavoStoreQueryFinishedListener<ServerItem>()
                {
                    @Override
                    public void onQueryFinished(final ServerItem item)
                    {
                        // The reply may come after the user has left the screen, so a hidden
                        // fragment ignores it.
                        if (isVisible())
                        {
                            runIfVisible(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setServerItem(item);
                                    loadPreviews();
                                    // Rebuilds the options menu so any menu state that depends on
                                    // the newly set item is refreshed.
                                    getActivity().invalidateOptionsMenu();
                                }
                            });
                        }
                    }

                    @Override
                    public void onQueryError(ElvavoIQ request)
                    {
                        if (isVisible())
                        {
                            showErrorAndClose();
                        }
                    }
                });

                if (ElvavoError.NO_ERROR.getCode() == code)
                {
                    // will handle the UI in the callback
                }
                else if (ElvavoError.NOT_CONNECTED_SERVER.getCode() == code)
                {
                    // A lost server connection gets the no-network dialog instead of the generic
                    // error.
                    onDownloadClicked();
                }
                else
                {
                    // any other error, force it to close
                    showErrorAndClose();
                }
            }
        });
    }

    /**
     * Does nothing once the fragment has no activity, which can happen when a late storefront
     * callback arrives after it was detached.
     */
    final void showErrorAndClose()
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            ElvavoDialogFactory.getInstance().buildFromResIds(activity, R.string.ERROR, R.string.error_generic).show();
            // Leaves the screen after the dialog is shown, so the user returns to the previous
            // screen.
            activity.onBackPressed();
        }
    }

    final void onDownloadClicked()
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(activity).show();
            activity.onBackPressed();
        }
    }
}
