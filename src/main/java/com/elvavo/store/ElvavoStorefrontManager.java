package com.elvavo.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.NewLog;
import com.elvavo.asset.ElvavoAssetManager;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.store.GetCategoriesResponse;
import com.elvavo.channel.packet.store.GetItemDetailsResponse;
import com.elvavo.channel.packet.store.GetItemsResponse;
import com.elvavo.channel.packet.store.GetMyApplyingsResponse;
import com.elvavo.channel.packet.store.dto.ServerApplying;
import com.elvavo.channel.packet.store.dto.ServerCategory;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.channel.packet.store.enums.SocialType;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.DBProcessingPurchaseTask;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.utils.IInAppBillingHelper;
import com.elvavo.store.utils.ServerCategoryComparator;
import com.elvavo.store.utils.ServerItemComparator;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoRunnable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.database.DBStoreTransaction$TransactionState;
import com.elvavo.store.utils.IInAppBillingHelper$OnIabSetupFinishedListener;
import com.elvavo.database.ElvavoDatabase$Store;

public class ElvavoStorefrontManager
{
    private static ElvavoStorefrontManager instance;
    private final StoreRequester queryClient;
    private final StoreDownloader downloader;
    private final Context context;

    /**
     * Written from request callbacks and read by query callers, so a concurrent map is used.
     */
    final Map<String, TimedValue> cache = new ConcurrentHashMap<String, TimedValue>();

    IInAppBillingHelper billingHelper = null;
    private PurchaseFlowRunner purchaseRunner = null;
    /**
     * One permit, so only one my-applyings sync runs at a time.
     */
    final Semaphore applyingSemaphore = new Semaphore(1);

    // Initialization
    private ElvavoStorefrontManager(IElvavoConnect connect, Context context)
    {
        queryClient = new StoreRequester(connect);
        downloader = new StoreDownloader(this);
        this.context = context;
    }

    /**
     * Initialize StoreManager
     *
     * @param connect  IElvavoConnect instance for sending XMPP request
     * @param context Android context for setting up the IAB billing helper
     *
     * @return a StoreManager instance
     * */
    public static synchronized ElvavoStorefrontManager init(IElvavoConnect connect, Context context)
    {
        // Each call replaces the shared instance. getInstance returns null until the first call.
        instance = new ElvavoStorefrontManager(connect, context);
        return instance;
    }

    /**
     * Get static instance of StoreManager.
     *
     * @return a StoreManager's instance or null if it is not initialized yet.
     */
    public static ElvavoStorefrontManager getInstance()
    {
        return instance;
    }

    /**
     * Use this method to set Store public key value.
     *
     * @param type StoreType
     * @param key public key value
     */
    public void setStoreKey(StoreType type, String key)
    {
        type.setPublicKey(key);
    }

    /**
     * Use this method to setup init store and must be called before any other method.
     * This method syncs my applyings with the server and then sets up IAB billing.
     *
     * @param type Store type
     * @param listener listener listening on init event
     */
    public synchronized void initStore(final StoreType type, final IInAppBillingHelper$OnIabSetupFinishedListener listener)
    {
        NewLog.debug("method_only");
        // Billing setup starts only after the applyings sync finishes, and it starts whether or
        // not the sync succeeded.
        syncMyApplyings(new OnGetMyApplyingFinishedListener()
        {
            @Override
            public void onApplyingFinished(boolean succeed)
            {
                new ElvavoRunnable()
                {
                    @Override
                    public void run()
                    {
                        setupBillingHelper(type, listener);
                    }
                }.execute2();
            }
        });
    }

    /**
     * Call this method before exit connection service and app itself.
     * This method will not destroy the billing helper if a purchase is running. It is to keep
     * purchase flow still functional and aware.
     */
    public synchronized void disposeBilling()
    {
        // While a paid purchase is running, the helper is kept so the purchase flow can still
        // complete.
        if (purchaseRunner != null && purchaseRunner.isRunning())
        {
            Log.warn("A purchase for payment is running. exitPaymentService do nothing.");
            return;
        }

        if (billingHelper != null)
        {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    protected void syncMyApplyings(final OnGetMyApplyingFinishedListener listener)
    {
        syncMyApplyings(listener, false);
    }

    protected void syncMyApplyings(final OnGetMyApplyingFinishedListener listener, final boolean forceSync)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                fetchMyApplyings(listener, forceSync);
            }
        });
        thread.start();
    }

    /**
     * Runs on the thread started by syncMyApplyings, because acquire() blocks until any sync
     * already in progress has released the single permit. Every path below releases that permit
     * exactly once and reports to the listener exactly once.
     */
    private void fetchMyApplyings(final OnGetMyApplyingFinishedListener listener, final boolean forceSync)
    {
        try
        {
            applyingSemaphore.acquire();
        }
        catch (InterruptedException e)
        {
            Log.error("Get my applying sync with interruption!");
            if (listener != null) listener.onApplyingFinished(false);
            return;
        }

        // A forced sync clears the stored flag so the server is queried even if an earlier sync
        // completed.
        if (forceSync)
        {
            ElvavoDatabase$Store.getMyApplyingSynced.setBoolean(false);
        }

        // The flag lives in the database, so a sync completed in an earlier session is skipped
        // here and reported as success.
        if (ElvavoDatabase$Store.getMyApplyingSynced.getBooleanOrDefault(false))
        {
            Log.debug("Get my applying synced before.");
            applyingSemaphore.release();
            if (listener != null) listener.onApplyingFinished(true);

            return;
        }

        int ret = queryClient.getMyApplyings(new ResponseCallback<GetMyApplyingsResponse>()
        {
            @Override
            public void onResponse(GetMyApplyingsResponse response)
            {
                NewLog.debug("response: " + response);

                List<ServerApplying> applyings = response.getApplyings();

                ManagedObjectContext ctx = null;

                // With a null list, ctx stays null and the synced flag is not set, so the next
                // call queries the server again. The listener is still told the sync succeeded.
                if (applyings != null)
                {
                    ctx = new ManagedObjectContext();

                    // Skip repeated applyings.
                    Set<String> skipSet = Sets.newHashSet();

                    // Consumable applyings are always applied, so each one adds a record. A
                    // non-consumable item is applied at most once per response, and not at all if
                    // a transaction with that item id is already stored.
                    for (ServerApplying sa : applyings)
                    {
                        // For one-time purchase, one application is enough.
                        if (!sa.isConsumable())
                        {
                            String itemId = sa.getItem();
                            if (skipSet.contains(itemId))
                            {
                                // Skip this.
                                continue;
                            }
                            else
                            {
                                skipSet.add(itemId);
                                // The lookup uses the item id as the transaction id, in a separate
                                // context from ctx, so it only sees rows already saved.
                                DBStoreTransaction t = ManagedObjectFactory$StoreTransaction.findTransactionById(itemId, new ManagedObjectContext());
                                if (t != null)
                                {
                                    // Skip this for existence in table already
                                    continue;
                                }
                            }
                        }

                        ManagedObjectFactory$StoreTransaction.applyServerApplyingInContext(sa, null, ctx, true);
                    }
                }

                // The flag is set only when the save succeeds, so a failed save leaves the next
                // call to retry the whole sync.
                if (ctx != null && ctx.save())
                {
                    ElvavoDatabase$Store.getMyApplyingSynced.setBoolean(true);
                }

                applyingSemaphore.release();

                if (listener != null) listener.onApplyingFinished(true);
            }

            @Override
            public void onError(ElvavoIQ errorResp)
            {
                NewLog.error(errorResp.toString());

                applyingSemaphore.release();
                if (listener != null) listener.onApplyingFinished(false);
            }
        });

        // Request is failed.
        if (ret != ElvavoError.NO_ERROR.getCode())
        {
            if (listener != null) listener.onApplyingFinished(false);
            applyingSemaphore.release();
        }
    }

    /**
     * Get store categories
     *
     * @param listener callback for API request
     * @param expiredInMillis how long the local cache should be kept
     * @return a result code other than NO_ERROR means the request is not sent
     */
    public int getCategories(final IElvavoStoreQueryFinishedListener<List<ServerCategory>> listener, final long expiredInMillis)
    {
        final String cacheKey = buildCacheKey(RequestType.GetCategory, null);
        List<ServerCategory> cached = (List<ServerCategory>) getCached(cacheKey, expiredInMillis);
        if (cached != null)
        {
            listener.onQueryFinished(cached);
            return ElvavoError.NO_ERROR.getCode();
        }

        return queryClient.getCategories(new ResponseCallback<GetCategoriesResponse>()
        {
            @Override
            public void onResponse(GetCategoriesResponse response)
            {
                NewLog.debug("response: " + response);
                List<ServerCategory> categories = response.getCategories();
                Collections.sort(categories, new ServerCategoryComparator());
                cache.put(cacheKey, new TimedValue(categories));
                listener.onQueryFinished(categories);
            }

            @Override
            public void onError(ElvavoIQ errorResp)
            {
                listener.onQueryError(errorResp);
            }
        });
    }

    /**
     * Get item detail from server by item id.
     *
     * @param itemId product ID
     * @param listener callback for API request
     * @return a result code other than NO_ERROR means the request is not sent
     */
    public int getItemDetails(final String itemId, final IElvavoStoreQueryFinishedListener<ServerItem> listener)
    {
        return this.getItemDetails(itemId, listener, 0L);
    }

    /**
     * Get item detail from server by item id.
     *
     * @param itemId product ID
     * @param listener callback for API request
     * @param expiredInMillis how long the local cache should be kept
     * @return a result code other than NO_ERROR means the request is not sent
     */
    public int getItemDetails(final String itemId, final IElvavoStoreQueryFinishedListener<ServerItem> listener, long expiredInMillis)
    {
        final String cacheKey = buildCacheKey(RequestType.GetItemDetails, itemId);
        ServerItem cached = (ServerItem) getCached(cacheKey, expiredInMillis);
        if (cached != null)
        {
            listener.onQueryFinished(cached);
            return ElvavoError.NO_ERROR.getCode();
        }

        return queryClient.getItemDetails(itemId, new ResponseCallback<GetItemDetailsResponse>()
        {
            @Override
            public void onResponse(GetItemDetailsResponse response)
            {
                ServerItem item = response.getItem();
                Log.debug("before price: " + item.getIdentifier() + "-" + item.getPrice());

                // The store price, when the billing helper returns one, replaces the server price.
                // The item is cached either way.
                if (billingHelper != null)
                {
                    if (!item.isFreeItem())
                    {
                        List<String> list = Lists.newArrayList();
                        list.add(item.getIdentifier());
                        Map<String, String> itemPrices = billingHelper.querySkuPrices(list);
                        String realPrice = itemPrices.get(item.getIdentifier());
                        if (realPrice != null) item.setPrice(realPrice);

                        Log.debug("after price: " + item.getIdentifier() + "-" + item.getPrice());
                    }
                }
                else
                {
                    Log.error("mIabHelper is null!!!");
                }

                cache.put(cacheKey, new TimedValue(item));
                listener.onQueryFinished(item);
            }

            @Override
            public void onError(ElvavoIQ errorResp)
            {
                listener.onQueryError(errorResp);
            }
        });
    }

    /**
     * Get items under specific category ID.
     *
     * @param categoryId Category ID of items to be queried.
     * @param from start of the item range
     * @param to end of the item range
     * @param listener  callback for API request
     * @param expiredInMillis how long the local cache should be kept
     * @return a result code other than NO_ERROR means the request is not sent
     */
    public int getItems(final String categoryId, final int from, final int to, final IElvavoStoreQueryFinishedListener<List<ServerItem>> listener, long expiredInMillis)
    {
        // The key joins category id, ":", from, ":" and to. For example, category "c1" with range
        // 0 to 10 gives "GetItemsc1:0:10".
        final String cacheKey = buildCacheKey(RequestType.GetItems, categoryId + ":" + from + ":" + to);
        List<ServerItem> cached = (List<ServerItem>) getCached(cacheKey, expiredInMillis);
        if (cached != null)
        {
            listener.onQueryFinished(cached);
            return ElvavoError.NO_ERROR.getCode();
        }

        return queryClient.getItems(categoryId, from, to, new ResponseCallback<GetItemsResponse>()
        {
            @Override
            public void onResponse(GetItemsResponse response)
            {
                List<ServerItem> items = response.getItems();
                List<String> list = Lists.newArrayList();
                for (ServerItem item : items)
                {
                    // Each item is also cached under its own details key, so a later
                    // getItemDetails for that id can be answered from the cache.
                    cache.put(
                        buildCacheKey(RequestType.GetItemDetails, item.getIdentifier()),
                        new TimedValue(item)
                    );

                    Log.debug("before price: " + item.getIdentifier() + "-" + item.getPrice());

                    // Free items are never sent to the billing helper for pricing.
                    if (!item.isFreeItem()) list.add(item.getIdentifier());
                }

                // Without a billing helper, items keep the server price and are still sorted,
                // cached and returned.
                if (billingHelper != null)
                {
                    // Prices are queried in windows of 20 ids. For example, 45 paid ids are
                    // queried as [0,20), [20,40) and [40,45), with the last window clamped to the
                    // list size.
                    int from = 0;
                    // Query only 20 items at a time.
                    int to = 20;

                    while (from < list.size())
                    {
                        if (to > list.size())
                        {
                            to = list.size();
                        }

                        Log.debug("Query item prices for " + from + "-" + to);
                        Map<String, String> itemPrices = billingHelper.querySkuPrices(list.subList(from, to));

                        // Every item is checked against each window's result, but only ids present
                        // in that window get a price, so the others keep their current price.
                        for (ServerItem item : items)
                        {
                            String realPrice = itemPrices.get(item.getIdentifier());
                            if (realPrice != null) item.setPrice(realPrice);

                            Log.debug("after price: " + item.getIdentifier() + "-" + item.getPrice());
                        }

                        from = to;
                        to += 20;
                    }
                }
                else
                {
                    Log.error("mIabHelper is null!!!");
                }

                // Sorting happens after prices are filled in, so the cached and returned list
                // share the same order.
                Collections.sort(items, new ServerItemComparator());
                cache.put(cacheKey, new TimedValue(items));
                listener.onQueryFinished(items);
            }

            @Override
            public void onError(ElvavoIQ errorResp)
            {
                listener.onQueryError(errorResp);
            }
        });
    }

    /**
     * Use this method when start an in-app purchase for specific Elvavo friend.
     *
     * Call this method AFTER {@link StoreType} is set and {@link #initStore(StoreType, IInAppBillingHelper$OnIabSetupFinishedListener)}
     * is done with callback {@link IInAppBillingHelper$OnIabSetupFinishedListener#onIabSetupFinished(IabResult)} post.
     *
     * @param elvavoJid public Elvavo ID of beneficiary
     * @param purchaseItem instance of item to be purchased
     * @param activity Android Activity holder
     * @param listener payment result callback
     */
    public void purchaseForElvavoFriend(String elvavoJid, ServerItem purchaseItem, Activity activity, final OnPurchaseFinishedListener listener)
    {
        purchaseForElvavoFriend(elvavoJid, purchaseItem, activity, true, listener);
    }

    /**
     * Use this method when start an in-app purchase for specific Elvavo friend.
     *
     * Call this method AFTER {@link StoreType} is set and {@link #initStore(StoreType, IInAppBillingHelper$OnIabSetupFinishedListener)}
     * is done with callback {@link IInAppBillingHelper$OnIabSetupFinishedListener#onIabSetupFinished(IabResult)} post.
     *
     * @param elvavoJid public Elvavo ID of beneficiary
     * @param purchaseItem instance of item to be purchased
     * @param activity Android Activity host
     * @param asyncServerVerify whether do async server verification
     * @param listener payment result callback
     */
    public void purchaseForElvavoFriend(String elvavoJid, ServerItem purchaseItem, Activity activity, boolean asyncServerVerify, final OnPurchaseFinishedListener listener)
    {
        if (elvavoJid == null || purchaseItem == null)
        {
            Log.error("purchaseItemForElvavoFriend() missing needed parameters");

            listener.onPurchaseFinished(false, null, "Some parameters is not provided!");
            return;
        }

        PurchaseFlowRunner r = preparePurchaseFlowRunner2(purchaseItem, activity, listener);
        if (r != null)
        {
            r.setElvavoJid(elvavoJid);
            r.setEnabled(asyncServerVerify);
            r.run();
        }
        // else the failure has already been reported by preparePurchaseFlowRunner2.
    }

    /**
     * Use this method when start an in-app purchase for specific SNS friend.
     *
     * Call this method AFTER {@link StoreType} is set and {@link #initStore(StoreType, IInAppBillingHelper$OnIabSetupFinishedListener)}
     * is done with callback {@link IInAppBillingHelper$OnIabSetupFinishedListener#onIabSetupFinished(IabResult)} post.
     *
     * @param socialId SNS ID
     * @param socialName SNS full name, which is for presentation purpose
     * @param socialType {@link SocialType}
     * @param purchaseItem instance of item to be purchased
     * @param activity Android Activity host
     * @param asyncServerVerify whether do async server verification
     * @param listener payment result callback
     */
    public void purchaseForSocialFriend(String socialId, String socialName, SocialType socialType, ServerItem purchaseItem, Activity activity, boolean asyncServerVerify, final OnPurchaseFinishedListener listener)
    {
        if (socialId == null || socialName == null || purchaseItem == null)
        {
            Log.error("purchaseItemForSocialFriend() missing needed parameters");

            listener.onPurchaseFinished(false, null, "Some parameters is not provided!");
            return;
        }

        PurchaseFlowRunner r = preparePurchaseFlowRunner2(purchaseItem, activity, listener);
        if (r != null)
        {
            r.setSocialInfo(socialId, socialName, socialType);
            r.setEnabled(asyncServerVerify);
            r.run();
        }
        // else the failure has already been reported by preparePurchaseFlowRunner2.
    }

    /**
     * Use this method when start an in-app purchase for myself.
     *
     * Call this method AFTER {@link StoreType} is set and {@link #initStore(StoreType, IInAppBillingHelper$OnIabSetupFinishedListener)}
     * is done with callback {@link IInAppBillingHelper$OnIabSetupFinishedListener#onIabSetupFinished(IabResult)} post.
     *
     * @param purchaseItem instance of item to be purchased
     * @param activity Android Activity host
     * @param listener payment result callback
     */
    public void purchaseItem(ServerItem purchaseItem, final Activity activity, final OnPurchaseFinishedListener listener)
    {
        purchaseItem(purchaseItem, activity, true, listener);
    }

    /**
     * Use this method when start an in-app purchase for myself.
     *
     * Call this method AFTER {@link StoreType} is set and {@link #initStore(StoreType, IInAppBillingHelper$OnIabSetupFinishedListener)}
     * is done with callback {@link IInAppBillingHelper$OnIabSetupFinishedListener#onIabSetupFinished(IabResult)} post.
     *
     * @param purchaseItem instance of item to be purchased
     * @param activity Android Activity host
     * @param asyncServerVerify whether do async server verification
     * @param listener payment result callback
     */
    public void purchaseItem(ServerItem purchaseItem, final Activity activity, boolean asyncServerVerify, final OnPurchaseFinishedListener listener)
    {
        NewLog.debug("method_only");

        PurchaseFlowRunner r = preparePurchaseFlowRunner2(purchaseItem, activity, listener);
        if (r != null)
        {
            r.setEnabled(asyncServerVerify);
            r.run();
        }
        // else the failure has already been reported by preparePurchaseFlowRunner2.
    }

    /**
     * Returns null after reporting the failure to the listener, so callers only run a non-null
     * runner.
     */
    private PurchaseFlowRunner preparePurchaseFlowRunner2(ServerItem purchaseItem, Activity activity, OnPurchaseFinishedListener listener)
    {
        PurchaseFlowRunner r = null;

        if (purchaseItem == null)
        {
            Log.error("preparePurchaseFlowRunner() purchaseItem is null");

            if (listener != null)
                listener.onPurchaseFinished(false, null, "purchaseItem is null!");
        }
        // Free item purchase does not need to go through IAB process.
        else if (purchaseItem.isFreeItem())
        {
            r = new PurchaseFlowRunner(purchaseItem, this, listener);
            r.attachActivityAndHelper(null, null);
        }
        else if (purchaseRunner != null && !purchaseRunner.isFinished())
        {
            Log.error("preparePurchaseFlowRunner() Another purchase is under progress!");

            if (listener != null)
                listener.onPurchaseFinished(false, null, "Another purchase is under progress!");
        }
        else
        {
            r = new PurchaseFlowRunner(purchaseItem, this, listener);
            r.attachActivityAndHelper(activity, billingHelper);
            // Only paid runners are tracked. This is what disposeBilling and the next paid
            // purchase check.
            purchaseRunner = r;
        }

        return r;
    }

    /**
     * Download item from server into specific folder.
     *
     * @param item instance of item to be downloaded
     * @param targetDir download destination
     * @param listener progress listener
     */
    public void downloadItem(ServerItem item, File targetDir, ProgressListener listener)
    {
        NewLog.debug("method_only");

        downloader.startDownload(item, targetDir, listener);
    }

    /**
     * Download package specified by a {@link DBStoreTransaction} in database.
     *
     * @param transactionId transaction ID
     * @param metaLocation unused
     * @param targetDir download destination
     * @param listener progress listener
     */
    public void downloadPackage(String transactionId, String metaLocation, File targetDir, ProgressListener listener)
    {
        DBStoreTransaction transaction = ManagedObjectFactory$StoreTransaction.findOrCreateTransaction(transactionId, new ManagedObjectContext(), false);
        downloader.resumeDownload(transaction, targetDir, listener);
    }

    /**
     * Import default asset package into database.
     *
     * @param packageId package ID
     * @param packageLocation where to find built-in package.
     * @param storage folder for storing imported packages.
     * @return true if succeed
     */
    public static boolean importDefaultPackage(String packageId, File packageLocation, File storage)
    {
        boolean succeed = false;
        if (packageId == null || packageLocation == null || storage == null)
        {
            Log.error("importDefaultPackage failed as there is something not given!");
            return false;
        }

        // Create transaction in database
        ManagedObjectContext ctx = new ManagedObjectContext();

        // Passing true lets a missing transaction be created. A null result aborts the import.
        DBStoreTransaction t = ManagedObjectFactory$StoreTransaction.findOrCreateTransaction(packageId, ctx, true);
        if (t == null)
        {
            return false;
        }

        // A new record is marked DownloadAlready so it can later be claimed through
        // claimTransaction.
        if (t.isNew())
        {
            t.setItemId(packageId);
            // Do not care whether it is consumable or not.
            t.setConsumable(false);
            // Give a fake state by "DownloadAlready"
            t.setTransactionState(DBStoreTransaction$TransactionState.DownloadAlready);
        }

        IAssetPackage appliedPackage = null;
        // The package is installed into a folder named after the package id inside storage.
        if (ElvavoAssetManager.getInstance().installPackage(packageId, packageLocation, new File(storage, packageId), true, null, null))
        {
            appliedPackage = ElvavoAssetManager.getInstance().getAssetPackage(packageId);
        }

        // Transfer asset package info to DB record
        if (appliedPackage != null)
        {
            t.setNames(appliedPackage.getNames());

            // The transaction's categories are replaced by a single one: the package's asset type.
            Set<String> categories = Sets.newHashSet();
            categories.add(appliedPackage.getType());

            ManagedObjectFactory$StoreTransaction.saveTransactionCategories(packageId, categories, ctx);
        }

        try
        {
            ctx.save();
            // Success requires the saved state to be DownloadAlready. An existing transaction in
            // any other state, such as Claimed, returns false even when the package was installed.
            succeed = (t.getTransactionState() == DBStoreTransaction$TransactionState.DownloadAlready);
        }
        catch (SQLException e)
        {
            Log.error("importDefaultPackage fail to save context:" + e.getMessage());
        }

        return succeed;
    }

    /**
     * Claim package specified by a {@link DBStoreTransaction} in database.
     *
     * @param transactionId transaction ID
     * @return true if it is claimed
     */
    public static boolean claimPackage(String transactionId)
    {
        DBStoreTransaction transaction = ManagedObjectFactory$StoreTransaction.findOrCreateTransaction(transactionId, new ManagedObjectContext(), false);
        return claimTransaction(transaction);
    }

    /**
     * Use this method to claim a transaction. It will update the transaction state into "claimed"
     * and delete its asset package
     *
     * @param transactionId transaction ID
     * @return true if succeeded
     */
    public static boolean claimNewPackage(String transactionId)
    {
        ManagedObjectContext moc = new ManagedObjectContext();
        DBStoreTransaction transaction = ManagedObjectFactory$StoreTransaction.findTransactionById(transactionId, moc);
        return claimTransaction(transaction);
    }

    /**
     * A null transaction or any state other than DownloadAlready returns false and changes
     * nothing.
     */
    private static boolean claimTransaction(DBStoreTransaction transaction)
    {
        boolean succeed = false;
        if (transaction != null)
        {
            switch (transaction.getTransactionState())
            {
                case DownloadAlready:
                    ManagedObjectContext ctx = new ManagedObjectContext();
                    transaction.setTransactionState(DBStoreTransaction$TransactionState.Claimed);
                    // The transaction is attached to a fresh context so that only this state
                    // change is saved.
                    ctx.attach(transaction);
                    succeed = ctx.save();
                    break;
                // Only a transaction in "DownloadAlready" state can be claimed and cleaned.
                default:
                    succeed = false;
                    break;
            }
        }

        // The asset package is deleted only after the Claimed state has been saved.
        if (succeed)
        {
            ElvavoAssetManager.getInstance().deletePackage(transaction.getItemId());
        }

        return succeed;
    }

    /**
     * Get download listener for listening progress event.
     *
     * @param transactionId transaction ID
     *
     * @return download listener if transactionID exists.
     */
    public ProgressListener getDownloadListener(String transactionId)
    {
        if (transactionId == null)
        {
            return null;
        }

        return downloader.getListener(transactionId);
    }

    /**
     * Call in Android Activity's onActivityResult to forward the result to IAB billing helper.
     *
     * @param requestCode Android Activity's request code point to this call
     * @param resultCode result code
     * @param data result data
     * @return true if it is handled by IAB process
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returns false without touching the result when no billing helper exists.
        return isBillingReady() && billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * @return true if the IAB helper is available
     */
    public boolean isBillingReady()
    {
        return billingHelper != null;
    }

    /**
     * Clear local cache
     */
    public void clearCache()
    {
        cache.clear();
    }

    protected StoreRequester getQueryClient()
    {
        return queryClient;
    }

    private synchronized void setupBillingHelper(final StoreType type, final IInAppBillingHelper$OnIabSetupFinishedListener listener)
    {
        NewLog.debug("method_only");

        if (type == null)
        {
            Log.error("No specified any store type. Cannot setup IabHelper.");
            return;
        }

        // An existing helper whose setup is not done gets the listener through setupOnce, instead
        // of a second helper being created.
        if (billingHelper != null && !billingHelper.isSetupDone())
        {
            Log.debug("IabHelper setup already.");

            if (listener != null)
            {
                billingHelper.setupOnce(listener);
            }

            return;
        }

        billingHelper = InAppBillingHelperFactory.create(type, context);
        billingHelper.startSetup(new IInAppBillingHelper$OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                // On failure the helper is dropped, so isBillingReady becomes false and the next
                // initStore creates a fresh one. Errors from dispose are caught so the listener is
                // still notified.
                if (result.isFailure())
                {
                    if (billingHelper != null)
                    {
                        try
                        {
                            billingHelper.dispose();
                        }
                        catch (Exception e)
                        {
                            Log.error("Exception on dispose IAB helper", e);
                        }
                        billingHelper = null;
                    }
                }

                if (listener != null)
                {
                    listener.onIabSetupFinished(result);
                }
            }
        });
    }

    /**
     * An entry older than expiredInMillis is removed on read, so it is fetched again next time.
     */
    private Object getCached(String item, long expiredInMillis)
    {
        TimedValue cache = this.cache.get(item);
        if (cache != null)
        {
            if (cache.isWithinMillis(expiredInMillis))
            {
                return cache.value;
            }
            else
            {
                this.cache.remove(item);
            }
        }
        return null;
    }

    /**
     * A null or empty suffix yields just the type name, so the category list is cached under
     * "GetCategory".
     */
    private static String buildCacheKey(RequestType type, String suffix)
    {
        return type.name() + (Strings.isNullOrEmpty(suffix) ? "" : suffix);
    }

    /**
     * Only the first pending task is resumed. PendingPurchaseHandler calls this method again when
     * that purchase finishes, so the tasks are worked through one at a time.
     */
    public static void resumePendingPurchases(Activity currentActivity)
    {
        // Resume to complete in-app purchase process.
        DBProcessingPurchaseTask purchaseTask;

        // Only tasks that have both an item id and a store type are picked up.
        List<DBProcessingPurchaseTask> tasks = new ManagedObjectContext().query(
                ElvavoTable.ProcessingPurchaseTask,
                "serverItemId IS NOT NULL AND storeType IS NOT NULL",
                new String[0]
        );

        if (tasks.size() > 0)
        {
            purchaseTask = tasks.get(0);
            StoreType storeType = StoreType.valueOf(purchaseTask.getStoreType());
            if (storeType != null)
            {
                // Finish and redo for in-app purchase.
                ElvavoStorefrontManager storeManager = ElvavoStorefrontManager.getInstance();
                if (storeManager != null)
                    storeManager.initStore(storeType, new PendingPurchaseHandler(currentActivity, purchaseTask));
            }
        }
    }

    public interface OnGetMyApplyingFinishedListener
    {
        void onApplyingFinished(boolean succeed);
    }

    public interface OnPurchaseFinishedListener
    {
        /**
         * Call when an in-app payment process finished.
         *
         * @param itemId digital content product id
         * @param message error message if any error occurs
         * @param success purchase result
         */
        public void onPurchaseFinished(Boolean success, String itemId, String message);
    }

    enum RequestType {
        GetCategory,
        GetItems,
        GetItemDetails
    }

    /**
     * Holds the Activity weakly, so a pending-purchase chain does not keep it alive. The chain
     * stops once the Activity is gone.
     */
    static class PendingPurchaseHandler implements OnPurchaseFinishedListener, IInAppBillingHelper$OnIabSetupFinishedListener
    {
        private WeakReference<Activity> activityRef;
        private DBProcessingPurchaseTask purchaseTask;

        public PendingPurchaseHandler(Activity activity, DBProcessingPurchaseTask task)
        {
            purchaseTask = task;
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onIabSetupFinished(IabResult result)
        {
            // A failed billing setup ends the chain for this Activity, because no purchase runs
            // and the next task is never requested.
            if (result.isSuccess())
            {
                ServerItem purchaseItem = new ServerItem();
                // If the stored item data cannot be loaded, the task is not resumed and the chain
                // stops here.
                if (purchaseItem.loadData(purchaseTask.getServerItemData()))
                {
                    Activity activity = activityRef.get();
                    if (activity != null)
                    {
                        ElvavoStorefrontManager storeManager = ElvavoStorefrontManager.getInstance();
                        if (storeManager != null)
                        {
                            // The beneficiary is chosen in this order: Elvavo ID first, then social
                            // ID, and otherwise the purchase is for the user. Resumed purchases
                            // pass false for asyncServerVerify.
                            if (!TextUtils.isEmpty(purchaseTask.getBeneficiaryJid()))
                            {
                                storeManager.purchaseForElvavoFriend(
                                    purchaseTask.getBeneficiaryJid(),
                                    purchaseItem,
                                    activity,
                                    false,
                                    this
                                );
                            }
                            else if (!TextUtils.isEmpty(purchaseTask.getBeneficiarySocialId()))
                            {
                                SocialType socialType = SocialType.valueOf(purchaseTask.getBeneficiarySocialType());

                                storeManager.purchaseForSocialFriend(
                                    purchaseTask.getBeneficiarySocialId(),
                                    purchaseTask.getBeneficiarySocialName(),
                                    socialType,
                                    purchaseItem,
                                    activity,
                                    false,
                                    this
                                );
                            }
                            else
                            {
                                storeManager.purchaseItem(purchaseItem, activity, false, this);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onPurchaseFinished(Boolean success, String itemId, String message)
        {
            // Called whatever the result, so the next pending task is looked up after each
            // purchase.
            resumePurchase();
        }

        public void resumePurchase()
        {
            Activity activity = activityRef.get();
            if (activity != null)
                resumePendingPurchases(activity);
        }
    }

}
