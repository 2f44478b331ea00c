package com.elvavo.database;

import android.text.TextUtils;

import com.elvavo.filetransfer.FileServer;
import com.elvavo.type.UserProfile;
import com.elvavo.type.UserProfile.ProfileImageType;
import com.elvavo.utils.ElvavoUriUtil;

import java.net.URI;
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

    /** Whether a profile row is stored for the JID. */
    public static boolean exists(String jid)
    {
        return findByJid(jid) != null;
    }

    /** The file server root that profile media paths are relative to, or null without an FS allocation. */
    public static URI getImageBaseUri()
    {
        return ElvavoUriUtil.getFileServerUri();
    }

    /**
     * The folder of the user's media of this type on the file server, ending with "/" (the upload
     * path of FileServer.Store: profile/&lt;jid&gt;/, profile/&lt;jid&gt;/cover/, profile/&lt;jid&gt;/video/).
     * Null without a JID or a file server.
     */
    public static String getImageUrlPrefix(String jid, ProfileImageType type)
    {
        URI base = getImageBaseUri();
        if (base == null || TextUtils.isEmpty(jid))
        {
            return null;
        }
        String path = storeOf(type).buildPath(jid);
        return base.resolve(path.endsWith("/") ? path : path + "/").toString();
    }

    /** The base URL that getImageUrlAppendix (or a pending "_xxx_" key) is appended to; one per user and type. */
    public static String getImageBaseUrl(String jid, ProfileImageType type)
    {
        return getImageUrlPrefix(jid, type);
    }

    /**
     * The URL of a stored profile media value: an absolute URL as it is, a path with "/" (as the
     * file server's upload reply gives it) under the server root, a bare name under the user's
     * folder. Null for an empty value or when it cannot be resolved.
     */
    public static String getImageUrl(String jid, String value, ProfileImageType type)
    {
        if (TextUtils.isEmpty(value))
        {
            return null;
        }
        if (value.contains("://"))
        {
            return value;
        }
        if (value.contains("/"))
        {
            URI base = getImageBaseUri();
            return base == null ? null : base.toString() + (value.startsWith("/") ? value.substring(1) : value);
        }
        String prefix = getImageUrlPrefix(jid, type);
        return prefix == null ? null : prefix + value;
    }

    /** The URL of the media of this type the JID's stored profile carries, or null when it has none. */
    public static String getProfileImageUrl(String jid, ProfileImageType type)
    {
        DBUserProfile profile = findByJid(jid);
        return profile == null ? null : getImageUrl(jid, storedValue(profile, type), type);
    }

    /** The image shown when the caller has no value of its own: the one of the stored profile. */
    public static String getDefaultImageUrl(String jid, ProfileImageType type)
    {
        return getProfileImageUrl(jid, type);
    }

    /** The key of media chosen but not yet on the profile; callers add their own suffix. */
    public static String getPendingProfileImageUrl(String jid, ProfileImageType type)
    {
        return getImageBaseUrl(jid, type);
    }

    /** The URL the media is cached under: the stored profile's, or the pending key while there is none. */
    public static String getCachedProfileImageUrl(String jid, ProfileImageType type)
    {
        String url = getProfileImageUrl(jid, type);
        return url != null ? url : getPendingProfileImageUrl(jid, type);
    }

    /**
     * What getImageBaseUrl needs appended to give the stored profile's URL; null when the profile
     * has none or its URL lies outside the user's folder.
     */
    public static String getImageUrlAppendix(String jid, ProfileImageType type)
    {
        String url = getProfileImageUrl(jid, type);
        String base = getImageBaseUrl(jid, type);
        return url != null && base != null && url.startsWith(base) ? url.substring(base.length()) : null;
    }

    private static String storedValue(DBUserProfile profile, ProfileImageType type)
    {
        switch (type)
        {
            case profile_thumbnail:
                return TextUtils.isEmpty(profile.getImageThumb()) ? profile.getImage() : profile.getImageThumb();
            case profile_cover:
                return profile.getCoverImage();
            case maaiime_thumbnail:
                return profile.getVideoThumb();
            case maaiime_video:
                return profile.getVideo();
            default:
                return profile.getImage();
        }
    }

    private static FileServer.Store storeOf(ProfileImageType type)
    {
        switch (type)
        {
            case profile_cover:
                return FileServer.Store.cover;
            case maaiime_thumbnail:
            case maaiime_video:
                return FileServer.Store.maaiime;
            default:
                return FileServer.Store.profile;
        }
    }
}
