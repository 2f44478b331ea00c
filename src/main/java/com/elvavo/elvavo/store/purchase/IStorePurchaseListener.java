package com.elvavo.elvavo.store.purchase;

import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.store.ElvavoStorefrontManager;

/**
* This interface declare all methods required to notify UI layer of purchasing events
*/
public interface IStorePurchaseListener extends ProgressListener, ElvavoStorefrontManager.OnPurchaseFinishedListener
{
    /**
     * All purchases are download completed
     */
    void onPurchasesComplete();

    /**
     * Item was purchased
     */
    void onItemPurchased(ServerItem item);
}
