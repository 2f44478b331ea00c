package com.elvavo.database;

import com.elvavo.type.UserProfile;

import java.util.List;

/**
 * Lookups and writes of the profiles (name, pictures, video...) users publish.
 */
public class ManagedObjectFactory$UserProfile
{
    /** The profile of the JID, or null. */
    public static DBUserProfile findByJid(String jid)
    {
        return findByJid(jid, new ManagedObjectContext());
    }

    public static DBUserProfile findByJid(String jid, ManagedObjectContext context)
    {
        if (jid == null)
        {
            return null;
        }
        List<DBUserProfile> profiles = context.query(ElvavoTable.UserProfile, "jid=?", new String[]{jid}, null, "1");
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    /**
     * Writes the profile into the JID's row, creating the row if needed. With a context the row
     * is only attached to it (the caller saves); without one it is saved at once.
     */
    public static DBUserProfile updateUserProfile(String jid, UserProfile profile, ManagedObjectContext context)
    {
        boolean saveNow = context == null;
        if (saveNow)
        {
            context = new ManagedObjectContext();
        }
        DBUserProfile dbProfile = findByJid(jid, context);
        if (dbProfile == null)
        {
            dbProfile = context.create(ElvavoTable.UserProfile);
            dbProfile.setJid(jid);
        }
        dbProfile.setNameAndFeaturedOrder(profile.getName(), null);
        dbProfile.setGender(profile.getSex());
        dbProfile.setBirthday(profile.getBirthday());
        dbProfile.setEmail(profile.getEmail());
        dbProfile.setImage(profile.getImageUrl());
        dbProfile.setImageThumb(profile.getImageThumbnailUrl());
        dbProfile.setCoverImage(profile.getCoverUrl());
        dbProfile.setVideo(profile.getVideoUrl());
        dbProfile.setVideoThumb(profile.getVideoThumbUrl());
        dbProfile.setAppPlatform(profile.getPlatform());
        dbProfile.setAppVersion(profile.getApplicationVersion());
        dbProfile.setLastUpdateDate(System.currentTimeMillis());
        if (saveNow)
        {
            context.save();
        }
        return dbProfile;
    }
}
