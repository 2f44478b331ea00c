package com.elvavo.elvavo.utils.image;

import android.text.TextUtils;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBSuggestedProfile;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ElvavoUserView;
import com.elvavo.database.ManagedObjectFactory$SuggestedProfile;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.AdminSettingItem;
import com.elvavo.type.UserProfile;

/**
 * Builds avatar holders: the image URL of a user, group or channel avatar and the gradient shown
 * until (or instead of) it, for a destination. Mirrors ImageHolderFactory$Cover.
 */
public class ImageHolderFactory$Avatar {

    private ImageHolderFactory$Avatar() {
    }

    static ImageHolderFactory$Avatar$AvatarHolder forJid(ImageHolderFactory$Avatar$Destination destination, String jid,
                                                        String displayName, String extra) {
        AvatarGradient gradient = new AvatarGradient(displayName, jid);
        ImageHolderFactory$Avatar$AvatarHolder holder;
        switch (destination) {
            case SYSTEM:
                holder = new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.SYSTEM, null, null);
                break;
            case GROUP_CHAT_AVATAR:
                holder = new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.GROUP, groupImageUrl(jid), gradient);
                break;
            case CHANNEL_LOCAL_AVATAR:
                holder = new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.CHANNEL, extra, gradient);
                break;
            case NATIVE_CONTACT:
            case BLOCKED_NATIVE_CONTACT:
                holder = new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.NATIVE, null, null);
                break;
            case SOCIAL_CONTACT:
            case BLOCKED_SOCIAL_CONTACT:
                holder = new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.SOCIAL, null, gradient);
                break;
            case SUGGESTED_FRIEND:
                holder = new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.ALIEN, suggestedImageUrl(jid), gradient);
                break;
            default:
                holder = new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.USER_PROFILE, userImageUrl(jid), gradient);
                break;
        }
        holder.applyOverlay(destination, jid);
        return holder;
    }

    /** The signed-in user's avatar. */
    static ImageHolderFactory$Avatar$AvatarHolder forOwnAvatar() {
        String url = ManagedObjectFactory$UserProfile.getImageUrl(
                ElvavoDatabase$User.getUserName(),
                ElvavoDatabase$User.profileImage.getString(),
                UserProfile.ProfileImageType.profile_thumbnail);
        return new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.MY, url, null);
    }

    static ImageHolderFactory$Avatar$AvatarHolder forOwnJid(String jid) {
        return new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.MY, userImageUrl(jid), null);
    }

    /** A channel's icon; uri is the channel's icon URL (or its id when it has none). */
    static ImageHolderFactory$Avatar$AvatarHolder forChannelUri(String uri, String name, String description) {
        String url = uri != null && uri.contains("://") ? uri : null;
        return new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.CHANNEL, url, new AvatarGradient(name, description));
    }

    static ImageHolderFactory$Avatar$AvatarHolder forGroupUri(String groupUri) {
        return new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.GROUP, groupUri, new AvatarGradient());
    }

    static ImageHolderFactory$Avatar$AvatarHolder forChannelAdmin(AdminSettingItem adminItem) {
        String url = !TextUtils.isEmpty(adminItem.imageUrl) ? adminItem.imageUrl : userImageUrl(adminItem.userId);
        return new ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type.USER_PROFILE, url,
                new AvatarGradient(adminItem.displayName, adminItem.userId));
    }

    /**
     * The avatar thumbnail of an app user: from the user's profile, else from a suggested profile.
     */
    private static String userImageUrl(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return null;
        }
        DBElvavoUserView user = ManagedObjectFactory$ElvavoUserView.getByJid(jid);
        String url = null;
        if (user != null) {
            url = ManagedObjectFactory$UserProfile.getImageUrl(jid, user.getImage(), UserProfile.ProfileImageType.profile_thumbnail);
        }
        if (TextUtils.isEmpty(url)) {
            url = suggestedImageUrl(jid);
        }
        if (TextUtils.isEmpty(url)) {
            url = ManagedObjectFactory$UserProfile.getDefaultImageUrl(jid, UserProfile.ProfileImageType.profile_thumbnail);
        }
        return TextUtils.isEmpty(url) ? null : url;
    }

    private static String suggestedImageUrl(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return null;
        }
        DBSuggestedProfile profile = ManagedObjectFactory$SuggestedProfile.findSuggestedProfileByJid(jid, new ManagedObjectContext());
        return profile != null ? ImageHolderFactory.resolveImageUrl(jid, profile.getImage()) : null;
    }

    /** A group's picture, when its file is in the image cache. */
    private static String groupImageUrl(String groupId) {
        ElvavoChatRoom group = groupId != null ? ElvavoChatRoom.getRoomById(groupId) : null;
        if (group == null) {
            return null;
        }
        ImageHolderFactory$Cover$CoverHolder cover = ImageHolderFactory$Cover.createGroupCover(groupId);
        return cover != null && cover.uri != null ? cover.uri.toString() : null;
    }
}
