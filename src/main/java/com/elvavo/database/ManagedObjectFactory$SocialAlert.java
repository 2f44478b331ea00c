/*
 * Keeps social alert parameters as name/value rows. getAll reads every row and clear deletes them
 * all. save only adds rows, so older rows stay unless clear runs first.
 */
package com.elvavo.database;

import java.util.List;
import java.util.Map;

/**
 * The parameters of the latest social alert.
 */
public class ManagedObjectFactory$SocialAlert
{
    public static List<DBSocialAlert> getAll()
    {
        return new ManagedObjectContext().query(ElvavoTable.SocialAlert, null, null);
    }

    public static int clear()
    {
        return ManagedObjectContext.delete(ElvavoTable.SocialAlert, null, null);
    }

    /** Stores one row per parameter; returns whether they were saved. */
    public static boolean save(Map<String, String> params)
    {
        // A null or empty map writes nothing and reports success.
        if (params == null || params.isEmpty())
        {
            return true;
        }
        // One context holds all the new rows, so the single save below writes them together.
        ManagedObjectContext context = new ManagedObjectContext();
        for (Map.Entry<String, String> param : params.entrySet())
        {
            DBSocialAlert alert = context.create(ElvavoTable.SocialAlert);
            alert.setParamName(param.getKey());
            alert.setParamValue(param.getValue());
        }
        return context.save();
    }
}
