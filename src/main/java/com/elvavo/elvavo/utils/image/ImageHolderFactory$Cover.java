package com.elvavo.elvavo.utils.image;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBSuggestedProfile;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ElvavoUserView;
import com.elvavo.database.ManagedObjectFactory$SuggestedProfile;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.ImageHelper;

import java.io.File;

public class ImageHolderFactory$Cover {
    /**
     * Builds the cover from the current user's name and the stored profile cover value.
     */
    public static ImageHolderFactory$Cover$CoverHolder createUserCover() {
        String coverUrl = ManagedObjectFactory$UserProfile.getImageUrl(
                ElvavoDatabase$User.getUserName(),
                ElvavoDatabase$User.profileCover.getString(),
                UserProfile.ProfileImageType.profile_cover);
        return createMyCover(coverUrl);
    }

    static ImageHolderFactory$Cover$CoverHolder createMyCover(String coverUrl) {
        return new ImageHolderFactory$Cover$CoverHolder(ImageHolderFactory$Cover$Type.MY, coverUrl);
    }

    /**
     * Generates cover image holder for a contact, trying the Elvavo user, the suggested profile
     * and the user profile fall-back in turn.
     *
     * @param jid User id to be resolved
     * @return Holder of cover image of the user
     */
    static ImageHolderFactory$Cover$CoverHolder createForContact(UserContactType type, String jid) {
        ImageHolderFactory$Cover$CoverHolder holder;

        switch (type) {
            case ELVAVO_NATIVE:
                holder = new ImageHolderFactory$Cover$CoverHolder(ImageHolderFactory$Cover$Type.NATIVE, null);
                break;
            default:
                holder = createElvavoCover(jid);
                if (holder == null) {
                    holder = createSuggestedCover(jid);
                }
                if (holder == null) {
                    holder = createFallbackCover(jid);
                }
                if (holder == null) {
                    // Treat unknown as Elvavo user
                    holder = new ImageHolderFactory$Cover$CoverHolder(ImageHolderFactory$Cover$Type.ELVAVO, null);
                }
                break;
        }
        return holder;
    }

    /**
     * Returns null when the room is unknown. Only a locally cached full-size file is used. If it
     * is missing, the holder has a null uri and shows no image.
     */
    static ImageHolderFactory$Cover$CoverHolder createGroupCover(String groupId) {
        ElvavoChatRoom group = ElvavoChatRoom.getRoomById(groupId);
        if (group == null) {
            return null;
        }
        File cached = ImageHelper.getCachedFile(group.getGroupImageToken(), ImageHelper.ImageCacheType.FULL);
        Uri coverUri = cached == null ? null : UriUtil.getUriForFile(cached);
        return new ImageHolderFactory$Cover$CoverHolder(ImageHolderFactory$Cover$Type.GROUP,
                coverUri == null ? null : coverUri.toString());
    }

    private static ImageHolderFactory$Cover$CoverHolder createElvavoCover(String jidOrUserName) {
        DBElvavoUserView user = ManagedObjectFactory$ElvavoUserView.getByJid(jidOrUserName);
        String coverUrl = null;
        if (user != null) {
            coverUrl = ManagedObjectFactory$UserProfile.getImageUrl(
                    jidOrUserName,
                    user.getCoverImage(),
                    UserProfile.ProfileImageType.profile_cover);
        }
        // An empty or missing URL returns null so createForContact moves on to the next source.
        if (TextUtils.isEmpty(coverUrl)) {
            return null;
        }
        return new ImageHolderFactory$Cover$CoverHolder(ImageHolderFactory$Cover$Type.ELVAVO, coverUrl);
    }

    private static ImageHolderFactory$Cover$CoverHolder createSuggestedCover(String jidOrPhone) {
        // Each lookup uses a fresh ManagedObjectContext.
        DBSuggestedProfile profile = ManagedObjectFactory$SuggestedProfile.findSuggestedProfileByJid(
                jidOrPhone, new ManagedObjectContext());
        String coverUrl = null;
        if (profile != null) {
            // resolveImageUrl returns null for a null path or a missing base URI. Both fall
            // through to null below.
            coverUrl = ImageHolderFactory.resolveImageUrl(jidOrPhone, profile.getCoverImage());
        }
        if (TextUtils.isEmpty(coverUrl)) {
            return null;
        }
        return new ImageHolderFactory$Cover$CoverHolder(ImageHolderFactory$Cover$Type.SUGGESTED_PROFILE, coverUrl);
    }

    /**
     * Fall-back attempt to resolve the cover image URL from the user profile.
     *
     * @param jid User jid
     * @return Holder of image url or null.
     */
    private static ImageHolderFactory$Cover$CoverHolder createFallbackCover(String jid) {
        // A null jid skips the profile lookup entirely.
        if (jid == null) {
            return null;
        }
        String coverUrl = ManagedObjectFactory$UserProfile.getDefaultImageUrl(jid, UserProfile.ProfileImageType.profile_cover);
        if (TextUtils.isEmpty(coverUrl)) {
            return null;
        }
        return new ImageHolderFactory$Cover$CoverHolder(ImageHolderFactory$Cover$Type.ELVAVO, coverUrl);
    }
}
