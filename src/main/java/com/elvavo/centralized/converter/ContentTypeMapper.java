/*
 * Static translations from centralized protobuf values and embedded resources into the SDK's
 * content types and action statuses, and into the app's resource types. Unlisted values mostly
 * fall back to unsupport or IDLE. toResourceType instead throws for any asset type other than the
 * three it maps. isNonDefault lets callers tell whether an optional sub-message was present.
 */
package com.elvavo.centralized.converter;

import android.text.TextUtils;

import com.google.protobuf.GeneratedMessageLite;
import com.m800.proto.Centralized;
import com.m800.sdk.IM800Message;
import com.elvavo.chat.EmbeddedResource;

public class ContentTypeMapper {

    public static IM800Message.ActionStatus toActionStatus(Centralized.Interaction.Action action) {
        // Only Update and RemoveLocally map to a status. Every other action yields IDLE. A null
        // action throws NullPointerException from the switch.
        switch (action) {
            case Update:
                return IM800Message.ActionStatus.EDIT;
            case RemoveLocally:
                return IM800Message.ActionStatus.DELETE;
        }
        return IM800Message.ActionStatus.IDLE;
    }

    public static IM800Message.MessageContentType toContentType(final EmbeddedResource resource) {
        final EmbeddedResource.ResourceType type = resource.getType();
        // Checked first because a switch on a null enum would throw NullPointerException.
        if (type == null) {
            return IM800Message.MessageContentType.unsupport;
        }

        switch (type) {
            case remote:
                final String network = resource.getNetwork();
                // A remote resource is itunes or youtube only through its exact, case-sensitive
                // network string. Any other or empty network breaks out to unsupport.
                if (!TextUtils.isEmpty(network)) {
                    switch (network) {
                        case "itunes":
                            return IM800Message.MessageContentType.itunes;
                        case "youtube":
                            return IM800Message.MessageContentType.youtube;
                    }
                }
                break;
            case sticker:
                return IM800Message.MessageContentType.sticker;
            case voice_sticker:
                return IM800Message.MessageContentType.voice_sticker;
            case animation:
                return IM800Message.MessageContentType.animation;
            case zalnomex:
                return IM800Message.MessageContentType.zalnomex;
        }
        return IM800Message.MessageContentType.unsupport;
    }

    public static IM800Message.MessageContentType toNotificationContentType(final Centralized.MUCNotification notification) {
        // Property and permission changes share one type, kicked and left both count as leaving,
        // and both kinds of creation count as joining. Any other value gives unsupport.
        switch (notification.getType()) {
            case PropertiesChanged:
            case MemberPermissionsUpdated:
                return IM800Message.MessageContentType.groupchat_property;

            case MemberKicked:
            case MemberLeft:
                return IM800Message.MessageContentType.groupchat_left;

            case Created:
            case CreatedSocial:
                return IM800Message.MessageContentType.groupchat_joined;

            case SubjectChanged:
                return IM800Message.MessageContentType.groupchat_subject;
            default:
                return IM800Message.MessageContentType.unsupport;
        }
    }

    public static EmbeddedResource.ResourceType toResourceType(Centralized.Asset.Type type) {
        switch (type) {
            case Sticker:
                return EmbeddedResource.ResourceType.sticker;
            case Animation:
                return EmbeddedResource.ResourceType.animation;
            case SoundEffect:
                return EmbeddedResource.ResourceType.voice_sticker;
            default:
                // Unlike the other mappers, this throws, so ResourceFactory.fromAsset passes the
                // exception on for other asset types.
                throw new UnsupportedOperationException("For unknown type: " + type);
        }
    }

    public static <T extends GeneratedMessageLite> boolean isNonDefault(T message) {
        // Protobuf getters return the shared default instance for an unset sub-message, so
        // comparing by identity tells whether the field was present. Null also counts as absent.
        return message != null && message != message.getDefaultInstanceForType();
    }
}
