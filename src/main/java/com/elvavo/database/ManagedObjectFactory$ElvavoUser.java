package com.elvavo.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups of the app's users (DBElvavoUser rows; one user may appear under several native
 * contacts, one row per contact id).
 */
public class ManagedObjectFactory$ElvavoUser
{
    /** The user row of the JID with the lowest contact id, or null. */
    public static DBElvavoUser findByJid(String jid)
    {
        return findByJid(jid, new ManagedObjectContext());
    }

    public static DBElvavoUser findByJid(String jid, ManagedObjectContext context)
    {
        if (jid == null)
        {
            return null;
        }
        List<DBElvavoUser> users = context.query(ElvavoTable.ElvavoUser, "jid=?", new String[]{jid}, "contactId ASC", "1");
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Those of the JIDs that belong to users the app knows (holds a profile of), each once, in table
     * order. Suggested friends keep these and then leave out the friends (the ElvavoUser rows).
     */
    public static List<String> findExistingJids(List<String> jids)
    {
        List<String> found = new ArrayList<>();
        if (jids == null || jids.isEmpty())
        {
            return found;
        }
        StringBuilder selection = new StringBuilder("jid IN (");
        for (int i = 0; i < jids.size(); i++)
        {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        for (String jid : new ManagedObjectContext().queryColumn(ElvavoTable.UserProfile, "jid", selection.toString(),
                jids.toArray(new String[0])))
        {
            if (!found.contains(jid))
            {
                found.add(jid);
            }
        }
        return found;
    }

    /** The users linked to the native contact. */
    public static DBElvavoUser[] findByContactId(long contactId)
    {
        List<DBElvavoUser> users = new ManagedObjectContext().query(ElvavoTable.ElvavoUser, "contactId=?",
                new String[]{String.valueOf(contactId)});
        return users.toArray(new DBElvavoUser[0]);
    }

    /** The user rows linked to the native contact or carrying the JID (a null JID matches by contact only). */
    public static List<DBElvavoUser> findUsers(long contactId, String jid)
    {
        if (jid == null)
        {
            return new ManagedObjectContext().query(ElvavoTable.ElvavoUser, "contactId=?",
                    new String[]{String.valueOf(contactId)}, "contactId ASC", null);
        }
        return new ManagedObjectContext().query(ElvavoTable.ElvavoUser, "contactId=? OR jid=?",
                new String[]{String.valueOf(contactId), jid}, "contactId ASC", null);
    }

    /** The user a social contact of this social id is linked to (through its JID), or null. */
    public static DBElvavoUser findBySocialId(String socialId)
    {
        if (socialId == null)
        {
            return null;
        }
        List<String> jids = new ManagedObjectContext().queryColumn(ElvavoTable.SocialContact, "jid",
                "socialId=? AND jid IS NOT NULL", new String[]{socialId});
        return jids.isEmpty() ? null : findByJid(jids.get(0));
    }

    /** A user row with this phone number, or null. */
    public static DBElvavoUser findByPhoneNumber(String phone)
    {
        if (phone == null)
        {
            return null;
        }
        List<DBElvavoUser> users = new ManagedObjectContext().query(ElvavoTable.ElvavoUser, "phone=?", new String[]{phone},
                "contactId ASC", "1");
        return users.isEmpty() ? null : users.get(0);
    }

    /** The status text of the user, or null when the user is unknown. */
    public static String getUserStatus(String jid)
    {
        DBElvavoUser user = findByJid(jid);
        return user == null ? null : user.getStatus();
    }

    /** Sets the status on every row of the JID; returns whether the change was saved. */
    public static boolean updateUserStatus(String jid, String status)
    {
        ManagedObjectContext context = new ManagedObjectContext();
        List<DBElvavoUser> users = context.query(ElvavoTable.ElvavoUser, "jid=?", new String[]{jid});
        for (DBElvavoUser user : users)
        {
            user.setStatus(status);
        }
        return context.save();
    }

    /** The user part of a JID ("85291234567@carrier/res" gives "85291234567"). */
    public static String getPhoneFromJid(String jid)
    {
        if (jid == null)
        {
            return null;
        }
        int at = jid.indexOf('@');
        return at >= 0 ? jid.substring(0, at) : jid;
    }

    public static int deleteAll()
    {
        return ManagedObjectContext.delete(ElvavoTable.ElvavoUser, null, null);
    }
}
