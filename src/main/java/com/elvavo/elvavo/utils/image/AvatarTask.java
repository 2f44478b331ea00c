/*
 * Turns the app's many kinds of items (profiles, chat rooms, contacts, call participants,
 * channels, call logs, the user's own profile) into avatar tasks for the image layer. Each static
 * factory picks a destination category and a lookup key, and wraps them in one of five private
 * subclasses. Every subclass answers two questions: which drawable to show before the image loads
 * (createPlaceholder), and which ImageHolderFactory holder describes what to load (createHolder).
 * Each subclass's equals and hashCode decide which fields make two tasks count as the same
 * request.
 */
package com.elvavo.elvavo.utils.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.common.base.Objects;
import com.m800.sdk.IM800Room;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBSocialContact;
import com.elvavo.database.DBSuggestedProfile;
import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.improve.dto.CallLogItem;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.notification.im.popup.MessagePreview.MessagePreviewItem;
import com.elvavo.elvavo.ui.addfriends.Friend;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.AdminSettingItem;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

/**
 * Subclasses must supply createPlaceholder and createHolder. The static factories below are the
 * only way callers obtain instances, since every concrete subclass is private.
 */
abstract class AvatarTask extends ImageHolderTask {
    /**
     * The second argument fills JidAvatar's display-name slot. That slot feeds both the gradient
     * placeholder and the holder.
     */
    static AvatarTask forProfile(String jid, String uri) {
        return new JidAvatar(ImageHolderFactory.Avatar.Destination.PROFILE, jid, uri);
    }

    /**
     * The etag travels in JidAvatar's extra field, which reaches the holder. Extra is not part of
     * equals or hashCode, so two profile tasks that differ only by etag compare equal.
     */
    static AvatarTask forExtendedProfile(String jid, String uri, String etag) {
        return new JidAvatar(ImageHolderFactory.Avatar.Destination.PROFILE, jid, uri, etag);
    }

    static AvatarTask forCallParticipant(String jid, String uri) {
        return new JidAvatar(ImageHolderFactory.Avatar.Destination.CALL_PARTICIPANT, jid, uri);
    }

    static AvatarTask forGroupChat(String jid, String uri) {
        return new JidAvatar(ImageHolderFactory.Avatar.Destination.GROUP_CHAT_AVATAR, jid, uri);
    }

    /**
     * A channel room is keyed by its room id, with its title as the display name, under the
     * local-channel destination.
     */
    static AvatarTask forChannelRoom(ChannelRoomItem item) {
        return new JidAvatar(ImageHolderFactory.Avatar.Destination.CHANNEL_LOCAL_AVATAR, item.roomId, item.title);
    }

    /**
     * The key depends on the room type. NATIVE and SMS rooms use the normalized room id and GROUP
     * uses the raw room id. Any other type, such as SYSTEM_TEAM, leaves the jid null, while
     * destinationForRoomType maps SYSTEM_TEAM to SYSTEM.
     */
    static AvatarTask forChatRoom(ElvavoChatRoom room) {
        IM800Room.RoomType type = room.getRoomType();
        ImageHolderFactory.Avatar.Destination destination = destinationForRoomType(type);
        String jid = null;
        switch (type) {
            case NATIVE:
            case SMS:
                jid = StringUtil.normalizeJid(room.getRoomId());
                break;
            case GROUP:
                jid = room.getRoomId();
                break;
        }
        return new JidAvatar(destination, jid, room.getDisplayName());
    }

    /**
     * Same key rule as forChatRoom, but driven by the app's ElvavoChatType on a list item instead
     * of the SDK room type.
     */
    static AvatarTask forChatRoomItem(ChatRoomItem item) {
        ImageHolderFactory.Avatar.Destination destination = destinationForChatType(item.chatType);
        String jid = null;
        switch (item.chatType) {
            case NATIVE:
            case SMS:
                jid = StringUtil.normalizeJid(item.roomId);
                break;
            case GROUP:
                jid = item.roomId;
                break;
        }
        return new JidAvatar(destination, jid, item.title);
    }

    /**
     * Unlike the room factories, this one starts from a caller-supplied jid. It keeps that jid for
     * GROUP and clears it for any type other than NATIVE, SMS or GROUP. For example, SYSTEM_TEAM
     * with jid "x" yields destination SYSTEM and jid null.
     */
    static AvatarTask forChatType(ElvavoChatType type, String jid, String uri) {
        ImageHolderFactory.Avatar.Destination destination = destinationForChatType(type);
        switch (type) {
            case NATIVE:
            case SMS:
                jid = StringUtil.normalizeJid(jid);
                break;
            case GROUP:
                break;
            default:
                jid = null;
        }
        return new JidAvatar(destination, jid, uri);
    }

    static AvatarTask forFreeChat(String jid, String uri) {
        return new JidAvatar(ImageHolderFactory.Avatar.Destination.FREE_CHAT_AVATAR, jid, uri);
    }

    static AvatarTask forFreeCallParticipant(ICallParticipant callParticipant) {
        // A participant without a chat member falls back to its phone number as the key. jidOf is
        // evaluated twice, once for the test and once for the value.
        String jid = jidOf(callParticipant) == null ? callParticipant.getPhoneNumber() : jidOf(callParticipant);
        return new JidAvatar(ImageHolderFactory.Avatar.Destination.FREE_HIGHLIGHTED_CALL, jid, callParticipant.getName());
    }

    /**
     * The participant's jid comes from its chat member; a participant known only by number has
     * none.
     */
    private static String jidOf(ICallParticipant callParticipant) {
        ElvavoChatMember member = callParticipant.getChatMember();
        return member != null ? member.getJid() : null;
    }

    /**
     * Uses the same jid-or-phone-number key as forFreeCallParticipant, but goes through
     * forCallParticipant, so the destination is CALL_PARTICIPANT rather than
     * FREE_HIGHLIGHTED_CALL.
     */
    static AvatarTask forParticipant(ICallParticipant callParticipant) {
        String jid = jidOf(callParticipant) == null ? callParticipant.getPhoneNumber() : jidOf(callParticipant);
        return forCallParticipant(jid, callParticipant.getName());
    }

    static AvatarTask forContact(ContactItem contactItem) {
        String jid = contactItem.getJid();
        ImageHolderFactory.Avatar.Destination destination = null;
        // ELVAVO keeps the contact's jid even when it is empty. ELVAVO_NATIVE falls back to the
        // contact id only when the jid is empty.
        switch (contactItem.getContactType()) {
            case ELVAVO:
                destination = ImageHolderFactory.Avatar.Destination.ELVAVO_CONTACT;
                break;
            case ELVAVO_NATIVE:
                // Without a jid the contact is shown as a native one, keyed by its contact id
                boolean isNative = TextUtils.isEmpty(jid);
                destination = isNative ? ImageHolderFactory.Avatar.Destination.NATIVE_CONTACT : ImageHolderFactory.Avatar.Destination.ELVAVO_CONTACT;
                if (isNative) {
                    jid = String.valueOf(contactItem.getContactId());
                }
                break;
            // Social contacts keep the value of getJid as the key. forSocialContact instead keys
            // them by their social id.
            case ELVAVO_SOCIAL:
                destination = ImageHolderFactory.Avatar.Destination.SOCIAL_CONTACT;
                break;
            default:
                // Any other contact type ignores the jid and keys the avatar by the numeric
                // contact id in string form, so id 42 becomes "42" under NATIVE_CONTACT.
                jid = String.valueOf(contactItem.getContactId());
                destination = ImageHolderFactory.Avatar.Destination.NATIVE_CONTACT;
                break;
        }

        return new JidAvatar(destination, jid, contactItem.getDisplayName());
    }

    /**
     * The channel id is stored as the task's uri and is the only field used for equality.
     */
    static AvatarTask forChannelUri(String channelId, String name, String description) {
        return new ChannelUriAvatar(channelId, name, description);
    }

    static AvatarTask forGroupUri(String groupUri) {
        return new GroupUriAvatar(groupUri);
    }

    static AvatarTask forChannelAdmin(AdminSettingItem adminItem) {
        return new ChannelAdminAvatar(adminItem);
    }

    static AvatarTask forCallLog(CallLogItem callLog) {
        // The call log's number becomes the key. The result matches forParticipant's for a
        // participant with no chat member and the same number and name.
        return forCallParticipant(callLog.getNumber(), callLog.getName());
    }

    static AvatarTask forSuggestedProfile(DBSuggestedProfile profile) {
        return new JidAvatar(ImageHolderFactory.Avatar.Destination.SUGGESTED_FRIEND, profile.getJid(), profile.getName());
    }

    static AvatarTask forFriend(Friend friend) {
        // A friend is keyed by its contact id with no display name. Under NATIVE_CONTACT the
        // placeholder is the fixed default contact drawable, so the null name never reaches a
        // gradient.
        return new JidAvatar(ImageHolderFactory.Avatar.Destination.NATIVE_CONTACT, String.valueOf(friend.getContactId()), null);
    }

    /**
     * Uses the same key and destination rules as forChatRoomItem. This factory is public and is
     * declared to return the wider ImageHolderTask type.
     */
    public static ImageHolderTask forMessagePreview(MessagePreviewItem item) {
        ImageHolderFactory.Avatar.Destination destination = destinationForChatType(item.getChatType());
        String jid = null;
        switch (item.getChatType()) {
            case NATIVE:
            case SMS:
                jid = StringUtil.normalizeJid(item.getRoomId());
                break;
            case GROUP:
                jid = item.getRoomId();
                break;
        }
        return new JidAvatar(destination, jid, item.getDisplayName());
    }

    static AvatarTask forSocialContact(DBSocialContact socialContact) {
        return new JidAvatar(ImageHolderFactory.Avatar.Destination.SOCIAL_CONTACT, socialContact.getSocialId(), socialContact.getDisplayName());
    }

    static AvatarTask forOnHold(String jid, String uri) {
        return new JidAvatar(ImageHolderFactory.Avatar.Destination.ON_HOLD_AVATAR, jid, uri);
    }

    /**
     * A null jid selects the holder for the user's own avatar instead of a jid-specific one; see
     * MyAvatar.createHolder.
     */
    static AvatarTask forSelf(String jid) {
        return new MyAvatar(jid);
    }

    /**
     * Only SYSTEM_TEAM and GROUP get their own destinations. Every other chat type, including
     * NATIVE and SMS, maps to FREE_CHAT_AVATAR.
     */
    private static ImageHolderFactory.Avatar.Destination destinationForChatType(ElvavoChatType type) {
        switch (type) {
            case SYSTEM_TEAM:
                return ImageHolderFactory.Avatar.Destination.SYSTEM;
            case GROUP:
                return ImageHolderFactory.Avatar.Destination.GROUP_CHAT_AVATAR;
            default:
                return ImageHolderFactory.Avatar.Destination.FREE_CHAT_AVATAR;
        }
    }

    /**
     * Mirrors destinationForChatType for the SDK's room type enum, so the room and item factories
     * classify types the same way.
     */
    private static ImageHolderFactory.Avatar.Destination destinationForRoomType(IM800Room.RoomType type) {
        switch (type) {
            case SYSTEM_TEAM:
                return ImageHolderFactory.Avatar.Destination.SYSTEM;
            case GROUP:
                return ImageHolderFactory.Avatar.Destination.GROUP_CHAT_AVATAR;
            default:
                return ImageHolderFactory.Avatar.Destination.FREE_CHAT_AVATAR;
        }
    }

    /**
     * Covers every destination keyed by a jid-like string. That string may be a normalized jid, a
     * raw room id, a phone number, a contact id or a social id, and may be null.
     */
    private static class JidAvatar extends AvatarTask {
        private final ImageHolderFactory.Avatar.Destination destination;
        private String jid, displayName, extra;

        private JidAvatar(ImageHolderFactory.Avatar.Destination destination, String jid, String displayName) {
            this.destination = destination;
            this.jid = jid;
            this.displayName = displayName;
        }

        private JidAvatar(ImageHolderFactory.Avatar.Destination destination, String jid, String displayName, String extra) {
            this(destination, jid, displayName);
            this.extra = extra;
        }

        @Override
        protected Drawable createPlaceholder(Context packageContext) {
            Drawable result;
            // NATIVE_CONTACT and SYSTEM use fixed drawables. Every other destination gets a
            // gradient built from the display name and the key.
            if (destination == ImageHolderFactory.Avatar.Destination.NATIVE_CONTACT) {
                result = ContextCompat.getDrawable(packageContext, R.drawable.ic_contact_default);
            } else if (destination == ImageHolderFactory.Avatar.Destination.SYSTEM) {
                result = ContextCompat.getDrawable(packageContext, R.drawable.conf_system_chatroom_icon);
            } else {
                result = new AvatarGradient(displayName, jid);
            }
            return result;
        }

        @Override
        protected ImageHolderFactory.Holder createHolder() {
            // Extra is null for every factory except forExtendedProfile.
            return ImageHolderFactory.Avatar.forJid(destination, jid, displayName, extra);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof JidAvatar)) return false;
            JidAvatar jidAvatar = (JidAvatar) o;
            // Equality covers destination, key and display name. The same jid under two
            // destinations therefore counts as two different tasks.
            return destination == jidAvatar.destination &&
                    Objects.equal(jid, jidAvatar.jid) &&
                    Objects.equal(displayName, jidAvatar.displayName);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(destination, jid, displayName);
        }
    }

    /**
     * MyAvatar stands for the current user; its jid may be null.
     */
    private static class MyAvatar extends AvatarTask {
        private String jid;

        MyAvatar(String jid) {
            this.jid = jid;
        }

        @Override
        protected Drawable createPlaceholder(Context packageContext) {
            // The placeholder is always the default contact drawable, whatever the jid.
            return ContextCompat.getDrawable(packageContext, R.drawable.ic_contact_default);
        }

        @Override
        protected ImageHolderFactory.Holder createHolder() {
            // With no jid the holder targets the own avatar in general; otherwise it is tied to
            // the given jid.
            return jid == null ? ImageHolderFactory.Avatar.forOwnAvatar() : ImageHolderFactory.Avatar.forOwnJid(jid);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MyAvatar)) return false;
            MyAvatar myAvatar = (MyAvatar) o;
            return Objects.equal(jid, myAvatar.jid);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(jid);
        }
    }

    /**
     * Despite its field name, uri holds the channel id passed to forChannelUri.
     */
    private static class ChannelUriAvatar extends AvatarTask {
        private String uri, name, description;

        private ChannelUriAvatar(String uri, String name, String description) {
            this.uri = uri;
            this.name = name;
            this.description = description;
        }

        @Override
        protected Drawable createPlaceholder(Context packageContext) {
            // The gradient is built from the name and description, not from the channel id.
            return new AvatarGradient(name, description);
        }

        @Override
        protected ImageHolderFactory.Holder createHolder() {
            return ImageHolderFactory.Avatar.forChannelUri(uri, name, description);
        }

        // Identity is the uri alone; name and description only affect the placeholder
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ChannelUriAvatar)) return false;
            ChannelUriAvatar that = (ChannelUriAvatar) o;
            return Objects.equal(uri, that.uri);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(uri);
        }
    }

    /**
     * GroupUriAvatar uses only the uri; the placeholder ignores it.
     */
    private static class GroupUriAvatar extends AvatarTask {
        private String uri;

        private GroupUriAvatar(String uri) {
            this.uri = uri;
        }

        @Override
        protected Drawable createPlaceholder(Context packageContext) {
            // A no-argument gradient, since there is no name or key to derive it from.
            return new AvatarGradient();
        }

        @Override
        protected ImageHolderFactory.Holder createHolder() {
            return ImageHolderFactory.Avatar.forGroupUri(uri);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof GroupUriAvatar)) return false;
            GroupUriAvatar that = (GroupUriAvatar) o;
            return Objects.equal(uri, that.uri);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(uri);
        }
    }

    /**
     * ChannelAdminAvatar keeps the whole admin item and passes it unchanged to the holder.
     */
    private static class ChannelAdminAvatar extends AvatarTask {
        private AdminSettingItem adminItem;

        private ChannelAdminAvatar(AdminSettingItem adminItem) {
            this.adminItem = adminItem;
        }

        @Override
        protected Drawable createPlaceholder(Context packageContext) {
            // The gradient comes from the admin's display name and user id fields.
            return new AvatarGradient(adminItem.displayName, adminItem.userId);
        }

        @Override
        protected ImageHolderFactory.Holder createHolder() {
            return ImageHolderFactory.Avatar.forChannelAdmin(adminItem);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ChannelAdminAvatar)) return false;
            ChannelAdminAvatar that = (ChannelAdminAvatar) o;
            // Equality and hashing defer to AdminSettingItem's own equals and hashCode, so two
            // tasks match only as far as that class defines.
            return Objects.equal(adminItem, that.adminItem);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(adminItem);
        }
    }
}
