package com.elvavo.database;

import java.util.List;

/**
 * Lookups of the SMS receipts of chat messages, one row per message.
 */
public class ManagedObjectFactory$SmsMessage
{
    /**
     * The receipt row of the message, loaded into the context, or, with create true, a new row
     * for it attached to the context (saved with it). Null otherwise.
     */
    public static DBSmsMessage findOrCreateSmsMessage(String messageId, boolean create, ManagedObjectContext context)
    {
        if (messageId == null)
        {
            return null;
        }
        List<DBSmsMessage> receipts = context.query(ElvavoTable.SmsMessage, "messageId=?", new String[]{messageId}, null, "1");
        if (!receipts.isEmpty())
        {
            return receipts.get(0);
        }
        if (!create)
        {
            return null;
        }
        DBSmsMessage receipt = context.create(ElvavoTable.SmsMessage);
        receipt.setMessageId(messageId);
        return receipt;
    }

    public static DBSmsMessage findOrCreateSmsMessage(DBChatMessage message, boolean create, ManagedObjectContext context)
    {
        return findOrCreateSmsMessage(message.getMessageId(), create, context);
    }

    /** Deletes the matching receipt rows directly; returns how many went. */
    public static int deleteSmsMessages(String where, String[] whereArgs)
    {
        return ManagedObjectContext.delete(ElvavoTable.SmsMessage, where, whereArgs);
    }
}
