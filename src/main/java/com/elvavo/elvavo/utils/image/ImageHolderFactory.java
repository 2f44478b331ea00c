/*
 * Builds image holders for avatars and cover pictures, turning a user, group or channel identity
 * into an image Uri plus a placeholder resource and an optional fallback drawable. Avatar and
 * Cover factory methods look URLs up in local stores (the user view, suggested profiles, chat
 * rooms and cached image files) and wrap them in holders. Holder parses the URL into a Uri once,
 * when it is built. Displaying is handed to ImageManager, which receives the holder itself.
 * resolveImageUrl and the lazily cached base URI serve both factories, and Avatar's group URLs
 * come from Cover.createGroupCover.
 */
package com.elvavo.elvavo.utils.image;

import android.text.TextUtils;

import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.type.UserProfile;

import java.net.URI;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBSuggestedProfile;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ElvavoUserView;
import com.elvavo.database.ManagedObjectFactory$SuggestedProfile;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.AdminSettingItem;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;
import android.net.Uri;
import com.facebook.common.util.UriUtil;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.utils.ImageHelper;
import java.io.File;
import com.facebook.drawee.drawable.ScalingUtils;
import com.elvavo.Log;

public class ImageHolderFactory {
    /**
     * Log tag used by Holder.parseUri when a URL cannot be parsed.
     */
    final static String TAG = ImageHolderFactory.class.getSimpleName();

    /**
     * Static cache filled by getBaseUri; a null lookup leaves it null, so the lookup is retried on
     * the next call.
     */
    private static URI baseUri;

    /**
     * Gives no gradient at all, rather than a colorless one, when the color is null or empty.
     */
    static AvatarGradient createGradient(String color, String initials) {
        if (!TextUtils.isEmpty(color)) {
            return new AvatarGradient(color, initials);
        } else {
            return null;
        }
    }

    /**
     * Resolves a given image path into an image url for the given user.
     * A path containing "/" is appended to the profile image base URI, without a leading "/".
     * Any other path is appended to the user's source image url prefix.
     *
     * @param jid  Jabber id.
     * @param path Image path.
     * @return Resolved URL, or <code>null</code> if the path is null or the base URI is not available.
     */
    static String resolveImageUrl(String jid, String path) {
        if (path == null) {
            return null;
        }

        // No separator is inserted between url and path, so the result is exactly the prefix
        // string followed by the path. For example, path "/p/a.jpg" gives base-URI string +
        // "p/a.jpg", while "a.jpg" gives the jid's source prefix + "a.jpg".
        String url;
        if (path.contains("/")) {
            URI baseUri = getBaseUri();
            if (baseUri == null) {
                return null;
            }
            url = baseUri.toString();
            // Only one leading slash is removed, so "//p/a.jpg" still keeps one.
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
        } else {
            // A path with no "/" is taken as a bare file name relative to this user's source-image
            // prefix.
            url = ManagedObjectFactory$UserProfile.getImageUrlPrefix(jid, UserProfile.ProfileImageType.source);
        }

        return url + path;
    }

    private static URI getBaseUri() {
        // Fetched on first use and then reused by every later call, so a base URI changed in the
        // store after that is not seen.
        if (baseUri == null) {
            baseUri = ManagedObjectFactory$UserProfile.getImageBaseUri();
        }
        return baseUri;
    }

    /**
     * Builds avatar holders: the image URL of a user, group or channel avatar and the gradient shown
     * until (or instead of) it, for a destination. Mirrors Cover.
     */
    public static class Avatar {

        private Avatar() {
        }

        /**
         * The gradient is always built from displayName and jid, but SYSTEM and the native-contact
         * cases drop it. extra is used only for CHANNEL_LOCAL_AVATAR, where it is taken as the
         * image URL. This constructor path leaves gender null.
         */
        static Avatar.AvatarHolder forJid(Avatar.Destination destination, String jid,
                                                            String displayName, String extra) {
            AvatarGradient gradient = new AvatarGradient(displayName, jid);
            Avatar.AvatarHolder holder;
            switch (destination) {
                case SYSTEM:
                    holder = new Avatar.AvatarHolder(Avatar.Type.SYSTEM, null, null);
                    break;
                case GROUP_CHAT_AVATAR:
                    holder = new Avatar.AvatarHolder(Avatar.Type.GROUP, groupImageUrl(jid), gradient);
                    break;
                case CHANNEL_LOCAL_AVATAR:
                    holder = new Avatar.AvatarHolder(Avatar.Type.CHANNEL, extra, gradient);
                    break;
                case NATIVE_CONTACT:
                case BLOCKED_NATIVE_CONTACT:
                    holder = new Avatar.AvatarHolder(Avatar.Type.NATIVE, null, null);
                    break;
                case SOCIAL_CONTACT:
                case BLOCKED_SOCIAL_CONTACT:
                    holder = new Avatar.AvatarHolder(Avatar.Type.SOCIAL, null, gradient);
                    break;
                case SUGGESTED_FRIEND:
                    holder = new Avatar.AvatarHolder(Avatar.Type.ALIEN, suggestedImageUrl(jid), gradient);
                    break;
                // Every destination not listed above, for example FREE_CHAT_AVATAR,
                // CALL_PARTICIPANT, BLOCKED_ELVAVO_CONTACT or ON_HOLD_AVATAR, gets the
                // user-profile lookup chain.
                default:
                    holder = new Avatar.AvatarHolder(Avatar.Type.USER_PROFILE, userImageUrl(jid), gradient);
                    break;
            }
            // The overlay is applied after the holder exists because it depends on the destination
            // and on the blocked-user table, not on the avatar type.
            holder.applyOverlay(destination, jid);
            return holder;
        }

        /** The signed-in user's avatar. */
        static Avatar.AvatarHolder forOwnAvatar() {
            // Built from the stored user name and profile image at thumbnail size. It has no
            // gradient, so getFallbackDrawable returns null for it.
            String url = ManagedObjectFactory$UserProfile.getImageUrl(
                    ElvavoDatabase$User.getUserName(),
                    ElvavoDatabase$User.profileImage.getString(),
                    UserProfile.ProfileImageType.profile_thumbnail);
            return new Avatar.AvatarHolder(Avatar.Type.MY, url, null);
        }

        static Avatar.AvatarHolder forOwnJid(String jid) {
            // Same MY type as forOwnAvatar, but the URL comes from the userImageUrl lookup chain
            // for the given jid instead of the stored own profile.
            return new Avatar.AvatarHolder(Avatar.Type.MY, userImageUrl(jid), null);
        }

        /** A channel's icon; uri is the channel's icon URL (or its id when it has none). */
        static Avatar.AvatarHolder forChannelUri(String uri, String name, String description) {
            // A value without "://" (such as a bare channel id) yields no URL, so only the
            // gradient and the ico_channel placeholder are shown.
            String url = uri != null && uri.contains("://") ? uri : null;
            return new Avatar.AvatarHolder(Avatar.Type.CHANNEL, url, new AvatarGradient(name, description));
        }

        static Avatar.AvatarHolder forGroupUri(String groupUri) {
            return new Avatar.AvatarHolder(Avatar.Type.GROUP, groupUri, new AvatarGradient());
        }

        static Avatar.AvatarHolder forChannelAdmin(AdminSettingItem adminItem) {
            // The admin item's own image URL wins when it is non-empty. Otherwise the avatar is
            // looked up by userId.
            String url = !TextUtils.isEmpty(adminItem.imageUrl) ? adminItem.imageUrl : userImageUrl(adminItem.userId);
            return new Avatar.AvatarHolder(Avatar.Type.USER_PROFILE, url,
                    new AvatarGradient(adminItem.displayName, adminItem.userId));
        }

        /**
         * The avatar thumbnail of an app user: from the user's profile, else from a suggested profile.
         */
        private static String userImageUrl(String jid) {
            // Each step runs only while the URL is still empty: user-view thumbnail, then
            // suggested profile, then default thumbnail URL. For example, a jid with no user view
            // but a suggested profile stops at the second step.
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
            // An empty string becomes null, so callers never receive "" as a URL.
            return TextUtils.isEmpty(url) ? null : url;
        }

        private static String suggestedImageUrl(String jid) {
            if (TextUtils.isEmpty(jid)) {
                return null;
            }
            // A new ManagedObjectContext is created for each lookup.
            DBSuggestedProfile profile = ManagedObjectFactory$SuggestedProfile.findSuggestedProfileByJid(jid, new ManagedObjectContext());
            // The profile's image path goes through resolveImageUrl, so paths containing "/" are
            // joined to the shared base URI and others to the jid's prefix.
            return profile != null ? ImageHolderFactory.resolveImageUrl(jid, profile.getImage()) : null;
        }

        /** A group's picture, when its file is in the image cache. */
        private static String groupImageUrl(String groupId) {
            // The room is checked here first so that a null or unknown groupId never reaches
            // createGroupCover, which does its own room lookup again.
            ElvavoChatRoom group = groupId != null ? ElvavoChatRoom.getRoomById(groupId) : null;
            if (group == null) {
                return null;
            }
            Cover.CoverHolder cover = Cover.createGroupCover(groupId);
            // The URL is the cached file's Uri, so a group whose image is not in the FULL cache
            // gets no URL and falls back to the gradient.
            return cover != null && cover.uri != null ? cover.uri.toString() : null;
        }

        /**
         * Image holder for avatar image, with the gradient serving as the fall-back drawable.
         */
        static class AvatarHolder extends Holder {
            private final Avatar.Type type;
            private final AvatarGradient gradient;
            /**
             * Overlay set only by applyOverlay. It stays null when no overlay case matches.
             */
            private Drawable drawable;
            /**
             * Read by applyOverlay for SUGGESTED_FRIEND. Only the private four-argument
             * constructor sets it.
             */
            private Integer gender; // User gender

            AvatarHolder(Avatar.Type type, String avatarUrl, AvatarGradient gradient) {
                super(avatarUrl);
                this.type = type;
                this.gradient = gradient;
            }

            private AvatarHolder(
                    Avatar.Type type,
                    String avatarUrl,
                    AvatarGradient fallback,
                    Integer gender
            ) {
                this(type, avatarUrl, fallback);
                this.gender = gender;
            }

            /**
             * CHANNEL and SYSTEM get their own icons, and every other type shares the default
             * contact icon.
             */
            public int getPlaceholderResId() {
                switch (type) {
                    case CHANNEL:
                        return R.drawable.ico_channel;
                    case SYSTEM:
                        return R.drawable.conf_system_chatroom_icon;
                    default:
                        return R.drawable.ic_contact_default;
                }
            }

            void applyOverlay(Avatar.Destination destination, String peerJid) {
                ApplicationClass instance = ApplicationClass.getInstance();
                // The blocked overlay wins over every other overlay, but only when the destination
                // is not already a blocked variant. The peer jid goes through withDomain before
                // the blocked-user lookup.
                if (!isBlocked(destination) && peerJid != null &&
                        ManagedObjectFactory.BlockedUser.isBlocked(ElvavoCallLogHelper.withDomain(peerJid))) {
                    drawable = ContextCompat.getDrawable(instance, R.drawable.ic_profile_blocked);
                } else
                    switch (destination) {
                        case SUGGESTED_FRIEND:
                            // The gender overlay depends on the gender field, which is null unless
                            // the four-argument constructor was used.
                            switch (Gender.fromIndex(gender)) {
                                case MALE:
                                    drawable = ContextCompat.getDrawable(instance, R.drawable.gender_user_overlay_male);
                                    break;
                                case FEMALE:
                                    drawable = ContextCompat.getDrawable(instance, R.drawable.gender_user_overlay_female);
                                    break;
                                default:
                                    // No overlay
                                    break;
                            }
                            break;
                        case FREE_HIGHLIGHTED_CALL:
                            drawable = ContextCompat.getDrawable(instance, R.drawable.blue_circle);
                            break;
                        case ON_HOLD_AVATAR:
                            drawable = ContextCompat.getDrawable(instance, R.drawable.on_hold_user_black_circle);
                            break;
                        default:
                            // No overlay
                            break;
                    }
            }

            Drawable getDrawable() {
                return drawable;
            }

            @Override
            Drawable getFallbackDrawable() {
                // Null for holders built without a gradient (SYSTEM, native contacts, MY).
                return gradient;
            }

            @Override
            public void display(ElvavoImageView imgView) {
                // The whole holder is passed, so ImageManager can use its uri, placeholder,
                // fallback gradient and overlay drawable.
                ImageManager.getInstance().showAvatarHolder(imgView, this);
            }

            /**
             * Decides only from the destination value, with no database lookup. applyOverlay uses
             * it to avoid re-checking peers already shown as blocked.
             */
            private boolean isBlocked(Avatar.Destination destination) {
                switch (destination) {
                    case BLOCKED_ELVAVO_CONTACT:
                    case BLOCKED_SOCIAL_CONTACT:
                    case BLOCKED_NATIVE_CONTACT:
                        return true;
                    default:
                        return false;
                }
            }
        }

        /**
         * Where an avatar is shown. forJid and applyOverlay give special handling to only some of
         * these values, and every other value takes the default branches.
         */
        enum Destination {
            FREE_CHAT_AVATAR,
            GROUP_CHAT_AVATAR,
            CHANNEL_LOCAL_AVATAR,
            CALL_PARTICIPANT,
            FREE_HIGHLIGHTED_CALL,
            ELVAVO_CONTACT,
            BLOCKED_ELVAVO_CONTACT,
            @Deprecated SOCIAL_CONTACT,
            @Deprecated BLOCKED_SOCIAL_CONTACT,
            NATIVE_CONTACT,
            BLOCKED_NATIVE_CONTACT,
            CHAT_MEMBER_AVATAR,
            CHANNEL_MEMBER_AVATAR,
            GROUP_MEMBER_AVATAR,
            SYSTEM,
            SUGGESTED_FRIEND, // Suggested profiles
            PROFILE,
            ON_HOLD_AVATAR
        }

        public enum Type {
            MY,
            USER_PROFILE,
            NATIVE, // User from local contact
            SOCIAL,
            GROUP,
            CHANNEL,
            SYSTEM, // Avatar image for system accounts
            ALIEN
            ;
        }
    }

    /**
     * Builds cover-image holders for the current user, contacts and groups. Avatar.groupImageUrl
     * also reuses createGroupCover for a group's avatar URL.
     */
    public static class Cover {
        public static Cover.CoverHolder createUserCover() {
            String coverUrl = ManagedObjectFactory$UserProfile.getImageUrl(
                    ElvavoDatabase$User.getUserName(),
                    ElvavoDatabase$User.profileCover.getString(),
                    UserProfile.ProfileImageType.profile_cover);
            // Uses the stored own user name and cover image at profile_cover size.
            return createMyCover(coverUrl);
        }

        static Cover.CoverHolder createMyCover(String coverUrl) {
            return new Cover.CoverHolder(Cover.Type.MY, coverUrl);
        }

        /**
         * Generates cover image holder for a contact, trying the Elvavo user, the suggested profile
         * and the user profile fall-back in turn.
         *
         * @param jid User id to be resolved
         * @return Holder of cover image of the user
         */
        static Cover.CoverHolder createForContact(UserContactType type, String jid) {
            Cover.CoverHolder holder;

            // ELVAVO_NATIVE contacts never get a URL. For every other type, each step returns null
            // when its URL is empty, so the next step is tried, and the last resort means this
            // method never returns null.
            switch (type) {
                case ELVAVO_NATIVE:
                    holder = new Cover.CoverHolder(Cover.Type.NATIVE, null);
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
                        holder = new Cover.CoverHolder(Cover.Type.ELVAVO, null);
                    }
                    break;
            }
            return holder;
        }

        static Cover.CoverHolder createGroupCover(String groupId) {
            // Returns null when no room matches, so callers must handle a null holder.
            ElvavoChatRoom group = ElvavoChatRoom.getRoomById(groupId);
            if (group == null) {
                return null;
            }
            // Only an already cached FULL-size file is used. Nothing is downloaded here, and a
            // missing file gives a GROUP holder with no URL.
            File cached = ImageHelper.getCachedFile(group.getGroupImageToken(), ImageHelper.ImageCacheType.FULL);
            Uri coverUri = cached == null ? null : UriUtil.getUriForFile(cached);
            return new Cover.CoverHolder(Cover.Type.GROUP,
                    coverUri == null ? null : coverUri.toString());
        }

        private static Cover.CoverHolder createElvavoCover(String jidOrUserName) {
            // The cover URL needs a user-view row. A missing row or an empty cover URL returns
            // null so createForContact moves to the next source.
            DBElvavoUserView user = ManagedObjectFactory$ElvavoUserView.getByJid(jidOrUserName);
            String coverUrl = null;
            if (user != null) {
                coverUrl = ManagedObjectFactory$UserProfile.getImageUrl(
                        jidOrUserName,
                        user.getCoverImage(),
                        UserProfile.ProfileImageType.profile_cover);
            }
            if (TextUtils.isEmpty(coverUrl)) {
                return null;
            }
            return new Cover.CoverHolder(Cover.Type.ELVAVO, coverUrl);
        }

        private static Cover.CoverHolder createSuggestedCover(String jidOrPhone) {
            DBSuggestedProfile profile = ManagedObjectFactory$SuggestedProfile.findSuggestedProfileByJid(
                    jidOrPhone, new ManagedObjectContext());
            String coverUrl = null;
            if (profile != null) {
                // The cover path is resolved the same way as suggested-profile avatars, through
                // resolveImageUrl.
                coverUrl = ImageHolderFactory.resolveImageUrl(jidOrPhone, profile.getCoverImage());
            }
            if (TextUtils.isEmpty(coverUrl)) {
                return null;
            }
            return new Cover.CoverHolder(Cover.Type.SUGGESTED_PROFILE, coverUrl);
        }

        /**
         * Fall-back attempt to resolve the cover image URL from the user profile.
         *
         * @param jid User jid
         * @return Holder of image url or null.
         */
        private static Cover.CoverHolder createFallbackCover(String jid) {
            // Only null is rejected. An empty jid is still passed on to getDefaultImageUrl.
            if (jid == null) {
                return null;
            }
            String coverUrl = ManagedObjectFactory$UserProfile.getDefaultImageUrl(jid, UserProfile.ProfileImageType.profile_cover);
            if (TextUtils.isEmpty(coverUrl)) {
                return null;
            }
            return new Cover.CoverHolder(Cover.Type.ELVAVO, coverUrl);
        }

        /**
         * Wraps a CoverHolder. The copy constructor shares its Uri, and display draws it through
         * ImageManager with the shared blur options.
         */
        static class BlurCoverHolder extends Holder {
            private static final ImageOptions blurOptions;

            private final Cover.CoverHolder coverHolder;

            static {
                // Built once for all instances: radius 3 and 4 passes, as stored by the Blur
                // constructor.
                blurOptions = new ImageOptions();
                blurOptions.blur = ImageOptions.createBlur(3, 4);
            }

            BlurCoverHolder(Cover.CoverHolder coverHolder) {
                super(coverHolder);
                this.coverHolder = coverHolder;
            }

            @Override
            public void display(ElvavoImageView imageView) {
                ImageManager.getInstance().showCoverHolderWithOptions(imageView, coverHolder, blurOptions);
            }
        }

        static class CoverHolder extends Holder {

            /**
             * Chooses both the placeholder resource and how display draws the image.
             */
            private final Cover.Type type;

            CoverHolder(Cover.Type type, String coverUrl) {
                super(coverUrl);
                this.type = type;
            }

            /**
             * MY, ELVAVO and SUGGESTED_PROFILE use the Elvavo cover. SOCIAL, NATIVE and GROUP use the
             * phonebook cover.
             */
            public int getPlaceholderResId() {
                switch (type) {
                    case MY:
                    case ELVAVO:
                    case SUGGESTED_PROFILE:
                        return R.drawable.cover_elvavo;
                    default:
                        return R.drawable.cover_phonebook;
                }
            }

            @Override
            public void display(ElvavoImageView imgView) {
                // GROUP covers are drawn straight from the Uri, center-cropped, without this
                // holder's placeholder. Other types pass the whole holder to showCoverHolder.
                switch (type) {
                    case GROUP:
                        ImageManager.getInstance().displayScaledImage(imgView, uri, ScalingUtils.ScaleType.CENTER_CROP);
                        break;
                    default:
                        ImageManager.getInstance().showCoverHolder(imgView, this);
                        break;
                }
            }
        }

        public enum Type {
            MY, // Current user's cover
            ELVAVO, // Elvavo user
            SOCIAL,
            NATIVE, // User from local contact, has no cover
            SUGGESTED_PROFILE, // From profile suggestion
            GROUP // For group chat-room cover
            ;
        }
    }

    public static abstract class Holder {
        /**
         * Null when the URL was null, empty or failed to parse, and copied unchanged by the copy
         * constructor.
         */
        public final Uri uri;

        Holder(String imgUrl) {
            this.uri = parseUri(imgUrl);
        }

        Holder(Holder source) {
            this.uri = source.uri;
        }

        private static Uri parseUri(String url) {
            Uri result = null;
            if (!TextUtils.isEmpty(url)) {
                // A parse exception is logged and leaves the Uri null instead of failing the
                // holder's construction.
                try {
                    result = Uri.parse(url);
                } catch (Exception e) {
                    Log.error(ImageHolderFactory.TAG, "Failed to parse uri: " + url);
                }
            }
            return result;
        }

        /**
         * Default of no fallback. AvatarHolder overrides this with its gradient.
         */
        Drawable getFallbackDrawable() {
            return null;
        }

        public abstract void display(ElvavoImageView imgView);
    }
}
