/*
 * Reacts to database object changes that affect the balance. For a new SMS message it passes the
 * message id and cost to BalanceUtils.updateBalance. For the setting whose key equals the user
 * credit balance key it calls BalanceUtils.refreshBalance. Any other object is ignored.
 * BalanceManager registers it for the SmsMessage table.
 */
package com.elvavo.elvavo.call.balance;

import com.elvavo.database.DBSetting;
import com.elvavo.database.DBSmsMessage;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext.ManagedObjectListener;
import com.elvavo.elvavo.utils.BalanceUtils;

class SmsMessageListener implements ManagedObjectListener {
    @Override
    public void onChanged(ManagedObject managedObject) {
        if (managedObject instanceof DBSmsMessage) {
            DBSmsMessage smsMessage = (DBSmsMessage) managedObject;
            final String msgId = smsMessage.getMessageId();
            // Only new messages reach updateBalance, so a change to an existing message does not
            // report its cost again.
            if (smsMessage.isNew()) {
                BalanceUtils.updateBalance(msgId, smsMessage.getSmsCost());
            }
        } else if (managedObject instanceof DBSetting) {
            if (ElvavoDatabase$UserCredit.balance.getKey()
                    .equals(((DBSetting) managedObject).getKey())) {
                BalanceUtils.refreshBalance();
            }
        }
    }
}
