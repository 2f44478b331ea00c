package com.elvavo.database;

import java.util.List;

/**
 * Lookups in the view joining users with their profiles and contacts.
 */
public class ManagedObjectFactory$ElvavoUserView
{
    /** The view row of the JID, or null. */
    public static DBElvavoUserView getByJid(String jid)
    {
        if (jid == null)
        {
            return null;
        }
        List<DBElvavoUserView> users = new ManagedObjectContext().query(ElvavoTable.ElvavoUserView, "jid=?",
                new String[]{jid}, "contactId ASC", "1");
        return users.isEmpty() ? null : users.get(0);
    }
}
