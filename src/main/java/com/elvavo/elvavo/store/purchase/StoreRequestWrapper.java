/*
 * Shares one object across the app that starts store purchases, pack downloads and category
 * queries, and passes their results on to the UI. Purchase and download events from the storefront
 * manager come back to this object, which forwards each one to every registered
 * IStorePurchaseListener. Category queries instead go to the one listener given to the most recent
 * loadCategories call. Before buying, purchaseItem checks that the user is verified and that the
 * credit balance is under the upper limit from provisional information. It then sets up Google
 * Play and starts the purchase, or explains why Play cannot be used.
 */
package com.elvavo.elvavo.store.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.store.dto.ServerCategory;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.ElvavoPopupActivity;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.store.IElvavoStoreQueryFinishedListener;
import com.elvavo.store.ElvavoStorefrontManager;
import com.elvavo.store.StoreType;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.utils.IInAppBillingHelper;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.store.utils.IInAppBillingHelper$OnIabSetupFinishedListener;
import com.elvavo.database.ElvavoDatabase$UserCredit;

public final class StoreRequestWrapper
        implements IStorePurchaseListener, IElvavoStoreQueryFinishedListener<List<ServerCategory>>
{
    private static final String TAG = StoreRequestWrapper.class.getSimpleName();

    // Lazily created singleton instance
    private static StoreRequestWrapper instance;

    /**
     * A set, so registering the same listener twice has no effect and addListener then returns
     * false.
     */
    private final Set<IStorePurchaseListener> listeners = new HashSet<>();

    /**
     * Holds only the most recent category listener; each loadCategories call replaces it.
     */
    private IElvavoStoreQueryFinishedListener<List<ServerCategory>> listener;

    private StoreRequestWrapper()
    {
        // hide constructor for singleton
    }

    /**
     * Creates the shared instance on the first call that finds none and returns it on every call
     * after that.
     */
    public static StoreRequestWrapper getInstance()
    {
        if (instance == null)
        {
            synchronized (StoreRequestWrapper.class)
            {
                instance = new StoreRequestWrapper();
            }
        }
        return instance;
    }

    public static boolean isAlreadyBought(String error)
    {
        // Matches one exact server message, ignoring case; a null error gives false.
        return "The item is already bought for the beneficiary.".equalsIgnoreCase(error);
    }

    public boolean addListener(IStorePurchaseListener listener)
    {
        return listeners.add(listener);
    }

    public boolean removeListener(IStorePurchaseListener listener)
    {
        return listeners.remove(listener);
    }

    @Override
    public void onStart(String filename, long fileLength)
    {
        for (IStorePurchaseListener listener : listeners)
        {
            listener.onStart(filename, fileLength);
        }
    }

    @Override
    public void onProgress(long bytes)
    {
        for (IStorePurchaseListener listener : listeners)
        {
            listener.onProgress(bytes);
        }
    }

    @Override
    public void onComplete(int completeCode, String filename, String localUri, Map<String, String> attributes)
    {
        for (IStorePurchaseListener listener : listeners)
        {
            listener.onComplete(completeCode, filename, localUri, attributes);
        }
    }

    @Override
    public void onError(int errorCode, String reason)
    {
        for (IStorePurchaseListener listener : listeners)
        {
            listener.onError(errorCode, reason);
        }
    }

    /**
     * Runs on the service executor, so it can be called from the UI thread. Progress, completion
     * and errors reach listeners through this object's callbacks.
     */
    public void retryPendingTransactions()
    {
        ElvavoServiceExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                ElvavoStorefrontManager manager = ApplicationClass.getInstance().getStorefrontManager();
                File fileDir = FileUtil.getFile(FileUtil.FileType.Asset, "resources");

                if (manager == null || fileDir == null)
                {
                    // A code of -1 with a null reason tells listeners that nothing could be
                    // retried at all.
                    StoreRequestWrapper.this.onError(-1, null);
                    return;
                }

                List<DBStoreTransaction> incompleteTrxns = ManagedObjectFactory$StoreTransaction.findCollectionTransactions(null);
                int count = 0;
                if (incompleteTrxns.isEmpty())
                {
                    StoreRequestWrapper.this.onPurchasesComplete();
                }
                else
                {
                    for (int i = 0; i < incompleteTrxns.size(); i++)
                    {
                        DBStoreTransaction transaction = incompleteTrxns.get(i);

                        // Ensure each file processed only once
                        if (!transaction.isDownloadAlready()
                                && manager.getDownloadListener(transaction.getTransactionId()) == null)
                        {
                            manager.downloadPackage(transaction.getTransactionId(),
                                    transaction.getItemId(), fileDir, StoreRequestWrapper.this);
                            count++;
                        }
                    }

                    // If no download was started, for example three transactions where two are
                    // already downloaded and one is still in progress, listeners are told straight
                    // away that everything is complete.
                    if (count == 0)
                    {
                        StoreRequestWrapper.this.onPurchasesComplete();
                    }
                }
            }
        });
    }

    public void downloadItem(ServerItem serverItem)
    {
        ElvavoStorefrontManager manager = ApplicationClass.getInstance().getStorefrontManager();
        File fileDir = FileUtil.getFile(FileUtil.FileType.Asset, "resources");

        if (manager == null || fileDir == null)
        {
            // Unlike the retry path, the item's identifier is passed as the reason so listeners
            // can tell which item failed.
            StoreRequestWrapper.this.onError(-1, serverItem.getIdentifier());
            return;
        }

        manager.downloadItem(serverItem, fileDir, this);
    }

    /**
     * An unverified user only gets a popup asking for verification, and no purchase is attempted.
     */
    public void purchaseItem(final ServerItem item, final Activity activity)
    {
        if (!ElvavoDatabase$User.isVerified())
        {
            ElvavoPopupActivity.launchWithMessage(ApplicationClass.getInstance(),
                    activity.getString(R.string.POPUP_CREDIT_VERIFY));
        }
        else
        {
            // -1 means no limit was found, which lets the purchase through below.
            double limitUpper = -1f;
            MUMSApplicationProvisionalInformation provisionalInformation = ElvavoDatabase$System.getProvisionalInformation();
            if (provisionalInformation != null)
            {
                for (MUMSAttribute attribute : provisionalInformation.getAttributes())
                {
                    if ("com.elvavo.application.credit.upperlimit".equals(attribute.getName()))
                    {
                        try
                        {
                            limitUpper = Double.valueOf(attribute.getValue())
                            ;
                            // The loop stops only after a value parses, so an unparseable value is
                            // logged and any later attribute with the same name is still tried.
                            break;
                        }
                        catch (Exception ex)
                        {
                            Log.error(TAG, "Unknown limited balance! - " + attribute.getValue());
                        }
                    }
                }
            }

            double currentBalance = ElvavoDatabase$UserCredit.balance.getDouble();

            // Compare current balance to credit upper limit
            if (limitUpper < 0f || currentBalance < limitUpper || !ElvavoDatabase$UserCredit.isBalanceStateActive())
            {
                launchBilling(item, activity);
            }
            else if (activity != null)
            {
                // The limit is appended as a double, so a limit of 50 reads "$50.0".
                String message = String.format("The user credit is over %s. Cannot validatePurchase more credit.", "$" + limitUpper);
                ElvavoDialogFactory.getInstance().buildFromTexts(activity, null, message).show();
            }
        }
    }

    @Override
    public void onPurchaseFinished(Boolean iabResult, String filename, String reason)
    {
        for (IStorePurchaseListener listener : listeners)
        {
            listener.onPurchaseFinished(iabResult, filename, reason);
        }
    }

    @Override
    public void onItemPurchased(ServerItem item)
    {
        for (IStorePurchaseListener listener : listeners)
        {
            listener.onItemPurchased(item);
        }
    }

    @Override
    public void onPurchasesComplete()
    {
        for (IStorePurchaseListener listener : listeners)
        {
            listener.onPurchasesComplete();
        }
    }

    /**
     * Returns NETWORK_NOT_AVAILABLE's code when there is no storefront manager; otherwise it
     * returns the manager's own result code. Results then arrive through this object's
     * onQueryFinished or onQueryError, which pass them to the given listener.
     */
    public int loadCategories(
            IElvavoStoreQueryFinishedListener<List<ServerCategory>> listener,
            Context context)
    {
        ElvavoStorefrontManager manager = ApplicationClass.getInstance().getStorefrontManager();
        if (manager == null)
        {
            return ElvavoError.NETWORK_NOT_AVAILABLE.getCode();
        }

        this.listener = listener;

        // Load server catalogs, passing the cache period from the manifest
        return manager.getCategories(this, getCachePeriod(context));
    }

    @Override
    public void onQueryFinished(List<ServerCategory> request)
    {
        // No listener is stored until loadCategories has been called, so a result arriving before
        // then is dropped.
        if (listener != null)
        {
            listener.onQueryFinished(request);
        }
    }

    @Override
    public void onQueryError(ElvavoIQ request)
    {
        if (listener != null)
        {
            listener.onQueryError(request);
        }
    }

    /**
     * Reads "storefront.cache.period" from the app's manifest meta-data as a number of hours and
     * returns milliseconds. A value of 2 gives 2 × 3,600,000 = 7,200,000 ms. A null context, a
     * package that cannot be found or a missing key all give 0.
     */
    public long getCachePeriod(Context context)
    {
        if (context != null)
        {
            PackageManager pm = context.getPackageManager();
            int cachePeriod = 0;
            try
            {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                cachePeriod = appInfo.metaData.getInt("storefront.cache.period");
            }
            catch (PackageManager.NameNotFoundException e)
            {
                return 0;
            }

            // hours to milliseconds
            return cachePeriod * 60L * 60 * 1000;
        }
        return 0;
    }

    private void launchBilling(final ServerItem item, final Activity activity)
    {
        final ElvavoStorefrontManager manager = ApplicationClass.getInstance().getStorefrontManager();
        if (manager == null)
        {
            // With no manager, nothing happens and no dialog is shown.
            return;
        }

        // See if we are connected to GooglePlay
        manager.initStore(StoreType.GooglePlay, new IInAppBillingHelper$OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                // The billing setup result decides between buying and explaining why Google Play
                // cannot be used.
                handleSetupResult(result, item, activity);
            }
        });
    }

    private void handleSetupResult(IabResult result, ServerItem item, final Activity activity)
    {
        // The activity may be gone by the time setup finishes; then nothing is shown.
        if (activity == null)
        {
            return;
        }

        if (result.isSuccess())
        {
            ElvavoStorefrontManager manager = ApplicationClass.getInstance().getStorefrontManager();
            if (manager == null)
            {
                return;
            }

            // This object is passed as the purchase listener, so onPurchaseFinished reaches every
            // registered listener.
            manager.purchaseItem(item, activity, this);
        }
        else
        {
            // A launch intent for the Play Store package tells whether it is installed, which
            // picks between the two dialogs below.
            final Intent googlePlay = activity.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (googlePlay == null)
            {
                // not installed
                ElvavoDialogFactory.getInstance().buildFromResIds(activity, 0, R.string.POPUP_NO_GOOGLE_PLAY).show();
            }
            else
            {
                // installed, but the user is not logged in
                ElvavoDialogFactory.getInstance().newBuilder(activity)
                        .setMessage(R.string.POPUP_GOOGLE_PLAY_NOT_LOGIN)
                        .setPositiveButton(R.string.ALERT_POPUP_OK, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Opens the Play Store so the user can sign in before trying
                                // again.
                                activity.startActivity(googlePlay);
                            }
                        })
                        .show();
            }
        }
    }
}
