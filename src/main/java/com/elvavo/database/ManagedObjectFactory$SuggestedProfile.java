package com.elvavo.database;

import java.util.List;

/**
 * Static helpers for suggested profile rows keyed by jid.
 */
public class ManagedObjectFactory$SuggestedProfile {
    /**
     * Delete all suggested profiles in the DB
     *
     * @return number of suggested profiles deleted
     */
    public static int deleteAllSuggestedProfiles() {
        // No selection is passed, so no row filter is applied.
        return ManagedObjectContext.delete(ElvavoTable.SuggestedProfile, null, null);
    }

    /**
     * Delete the suggested profiles that have the supplied jid assigned
     *
     * @param jid the jid that belongs to the suggested profile
     * @return the number of suggested profiles deleted
     */
    public static int deleteSuggestedProfilesByJid(String jid) {
        return ManagedObjectContext.delete(ElvavoTable.SuggestedProfile, "jid=?", new String[]{jid});
    }

    /**
     * Find managed object of suggested profile by given JID.
     *
     * @param jid the JID to be found
     * @param context ManagedObjectContext
     * @return DBSuggestedProfile object if found, otherwise null is returned
     */
    public static DBSuggestedProfile findSuggestedProfileByJid(String jid, ManagedObjectContext context) {
        DBSuggestedProfile profile = null;
        String selection = "jid=?";
        String[] selectionArgs = new String[]{jid};
        List<DBSuggestedProfile> resultList = context.query(ElvavoTable.SuggestedProfile, selection, selectionArgs);

        // When several profiles share the jid, only the first is returned.
        if (!resultList.isEmpty()) {
            profile = resultList.get(0);
        }

        return profile;
    }

}
