/*
 * Maps protobuf interactions from the history service into database rows: chat rooms, chat
 * messages with their media items, geo locations and call log items, and chat participants.
 * Presence is tested throughout with ContentTypeMapper.isNonDefault, so unset submessages and
 * timestamps leave the matching row fields untouched. toMessages builds on toMediaItem,
 * toGeoLocation and toCallLogItem and recurses into referenced interactions. resolveParticipants
 * must run first for the batch so that sender ids can be looked up. resolveParticipants saves the
 * participants it creates in its own context, while the message rows are returned for the caller
 * to attach and save.
 */
package com.elvavo.centralized.converter;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.protobuf.Timestamp;
import com.m800.proto.Centralized;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBCallLogItem;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.DBGeoLocation;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;
import com.elvavo.database.ManagedObjectFactory$ChatParticipant;

/**
 * Contains mapper methods for Database Elements
 */

public class InteractionMapper {

    /** A protobuf timestamp (seconds and nanoseconds since the epoch) in milliseconds. */
    private static long toMillis(Timestamp timestamp) {
        // Integer division drops sub-millisecond parts: 1 s and 1,999,999 ns give 1000 + 1 = 1001
        // ms.
        return timestamp.getSeconds() * 1000 + timestamp.getNanos() / 1_000_000;
    }

    /**
     * Maps only the header: the room id and type (and a one-to-one room's owner), the header
     * timestamp as the last update, and the header identifier as the last message. Contents are
     * not read.
     */
    public static DBChatRoom toChatRoom(Centralized.Interaction interaction) {
        Centralized.Interaction.Header header = interaction.getHeader();
        final DBChatRoom room = ManagedObjectFactory.newChatRoom();
        room.setRoomId(header.getRoom());
        // A one-to-one room is named after the other user, the sender or the recipient.
        room.setType(header.getRoom().equals(header.getSender()) || header.getRoom().equals(header.getRecipient())
                ? ElvavoChatType.NATIVE : ElvavoChatType.GROUP);
        // That user is the room's owner participant, whose name the chat list shows, as in the
        // one-to-one rooms the app opens (ElvavoChatRoom.getOrCreateRoom).
        if (room.getType() == ElvavoChatType.NATIVE) {
            // The owner id is the id of the member row that insertToDatabase returns for the
            // room's user.
            room.setOwner(new ElvavoChatMember(header.getRoom()).insertToDatabase(header.getRoom(), -1L).getId());
        }

        Timestamp updatedAt = header.getTimestamp();
        // An unset timestamp leaves lastUpdate as the factory created it instead of writing 0.
        if (ContentTypeMapper.isNonDefault(updatedAt)) {
            room.setLastUpdate(toMillis(updatedAt));
        }

        // The header identifier doubles as the last message id, tying the room to the interaction
        // it was built from.
        room.setLastMessage(header.getIdentifier());

        return room;
    }

    /**
     * Returns the rows derived from one interaction: the chat message, its media items, geo locations and call log
     * items, plus those of referenced interactions through recursion. records must hold every
     * sender in the batch, as built by resolveParticipants.
     */
    public static List<ManagedObject> toMessages(final String currentUserToken, Centralized.Interaction interaction, final Map<String, Long> records) {
        final Centralized.Interaction.Header header = interaction.getHeader();
        // Starts as normal and is overwritten by each media, MUC notification or location content
        // in turn, so with several such contents the last one decides the content type.
        IM800Message.MessageContentType type = IM800Message.MessageContentType.normal;
        DBChatMessage message = ManagedObjectFactory.newChatMessage();
        List<ManagedObject> objects = Lists.newArrayList();

        final Timestamp createdAt = header.getTimestamp();
        // An unset timestamp leaves the date unset rather than 0.
        if (ContentTypeMapper.isNonDefault(createdAt)) {
            message.setDate(toMillis(createdAt));
        }

        message.setMessageId(header.getIdentifier());
        // A sender missing from records gives null here.
        message.setSenderId(records.get(header.getSender()));
        message.setRoomId(header.getRoom());

        // Is edit Interaction
        Centralized.Interaction editReference = interaction.getEditReference();
        // An edit reference marks this interaction as an edit. The edit date comes from updatedAt,
        // and nextVersionId points at the referenced interaction. The referenced interaction's own
        // rows are added by recursion ahead of this message.
        if (ContentTypeMapper.isNonDefault(editReference)) {
            final Timestamp updatedAt = interaction.getUpdatedAt();
            if (ContentTypeMapper.isNonDefault(updatedAt)) {
                message.setEditDate(toMillis(updatedAt));
            }

            message.setNextVersionId(editReference.getHeader().getIdentifier());
            objects.addAll(toMessages(currentUserToken, editReference, records));
        }

        // Is edited Interaction
        Centralized.Interaction edit = interaction.getEditReference();
        if (ContentTypeMapper.isNonDefault(edit) && !edit.equals(editReference)) {
            message.setNextVersionId(edit.getHeader().getIdentifier());
            objects.addAll(toMessages(currentUserToken, edit, records));
        }

        // Is Reply Interaction
        Centralized.Interaction replyReference = interaction.getReplyReference();
        // A reply stores the replied-to identifier and also maps the replied-to interaction, so a
        // message quoted by several replies in one batch is produced once per reply.
        if (ContentTypeMapper.isNonDefault(replyReference)) {
            message.setReplyMessageId(replyReference.getHeader().getIdentifier());
            objects.addAll(toMessages(currentUserToken, replyReference, records));
        }

        // Set Action State
        final Centralized.Interaction.Action action = interaction.getAction();
        // UNRECOGNIZED and None leave the action status unset; every other action is translated by
        // ContentTypeMapper.
        switch (action) {
            case UNRECOGNIZED:
            case None:
                break;
            default:
                message.setActionStatus(ContentTypeMapper.toActionStatus(action));
        }

        // Resolve Contents
        for (final Centralized.Content content : interaction.getContentList()) {
            // toMediaItem returns null when it finds neither an embedded resource nor a MIME type,
            // so such contents add no media row.
            final DBMediaItem mediaItem = toMediaItem(header, content);

            if (mediaItem != null) {
                type = mediaItem.getType();
                objects.add(mediaItem);
            }

            // MUC Notification
            final Centralized.MUCNotification mucNotification = content.getMucNotification();

            if (ContentTypeMapper.isNonDefault(mucNotification)) {
                // A MUC notification only changes the content type; no extra row is added for it.
                type = ContentTypeMapper.toNotificationContentType(mucNotification);
            }

            // Location
            final Centralized.Location location = content.getLocation();

            if (ContentTypeMapper.isNonDefault(location)) {
                DBGeoLocation geoLocation = toGeoLocation(header, location);

                type = IM800Message.MessageContentType.location;
                objects.add(geoLocation);
            }

            // CallLog
            final Centralized.Call call = content.getCall();

            // Call contents add a call log row but leave the content type unchanged.
            if (ContentTypeMapper.isNonDefault(call)) {
                objects.add(toCallLogItem(header, call));
            }

            // Text Message
            final Centralized.Text text = content.getText();

            // With several text contents, the last one's value becomes the message content.
            if (ContentTypeMapper.isNonDefault(text)) {
                message.setContent(text.getValue());
            }
        }

        // Direction comes from comparing the current user's token with the header sender; any
        // other sender counts as incoming.
        message.setDirection(currentUserToken.equals(header.getSender()) ?
                IM800Message.MessageDirection.OUTGOING :
                IM800Message.MessageDirection.INCOMING);
        message.setContentType(type);
        // The message itself is added last, after the rows of referenced interactions and of its
        // contents.
        objects.add(message);
        return objects;
    }

    /**
     * Builds one media item, keyed by the interaction's identifier and room, from whichever asset
     * or file kinds the content carries. When several remote resource kinds are present, the last
     * one checked sets the embedded resource, in the order asset, remote audio, remote GIF, remote
     * video. File kinds are copied in the order video, image, audio, file.
     */
    public static DBMediaItem toMediaItem(Centralized.Interaction.Header header, Centralized.Content content) {
        final DBMediaItem mediaItem = ManagedObjectFactory.newMediaItem();
        mediaItem.setMessageId(header.getIdentifier());
        mediaItem.setRoomId(header.getRoom());

        // Resolve Resource
        final Centralized.Asset asset = content.getAsset();
        if (ContentTypeMapper.isNonDefault(asset)) {
            mediaItem.setEmbeddedResource(ResourceFactory.fromAsset(asset));
        }

        final Centralized.RemoteAudio remoteAudio = content.getRemoteAudio();
        if (ContentTypeMapper.isNonDefault(remoteAudio)) {
            mediaItem.setEmbeddedResource(ResourceFactory.fromRemoteAudio(remoteAudio));
        }

        final Centralized.RemoteGif remoteGif = content.getRemoteGif();
        if (ContentTypeMapper.isNonDefault(remoteGif)) {
            mediaItem.setEmbeddedResource(ResourceFactory.fromRemoteGif(remoteGif));
        }

        final Centralized.RemoteVideo remoteVideo = content.getRemoteVideo();
        if (ContentTypeMapper.isNonDefault(remoteVideo)) {
            mediaItem.setEmbeddedResource(ResourceFactory.fromRemoteVideo(remoteVideo));
        }

        // Resolve File
        final Centralized.Video video = content.getVideo();
        if (ContentTypeMapper.isNonDefault(video)) {
            MessageElementFactory.EmbeddedFile embeddedFile = ResourceFactory.fromFile(video.getFile());

            Centralized.Thumbnail thumbnail = video.getThumbnail();
            if (ContentTypeMapper.isNonDefault(thumbnail)) {
                mediaItem.setThumbnail(thumbnail.getData().toString());
            }

            // The duration is set on the embedded file before it is passed to copyFrom.
            embeddedFile.setDuration(video.getDuration());
            mediaItem.copyFrom(embeddedFile);
        }

        final Centralized.Image image = content.getImage();
        if (ContentTypeMapper.isNonDefault(image)) {
            mediaItem.copyFrom(ResourceFactory.fromFile(image.getFile()));

            Centralized.Thumbnail thumbnail = image.getThumbnail();
            if (ContentTypeMapper.isNonDefault(thumbnail)) {
                mediaItem.setThumbnail(thumbnail.getData().toString());
            }
        }

        final Centralized.Audio audio = content.getAudio();
        if (ContentTypeMapper.isNonDefault(audio)) {
            MessageElementFactory.EmbeddedFile embeddedFile = ResourceFactory.fromFile(audio.getFile());

            embeddedFile.setDuration(audio.getDuration());
            mediaItem.copyFrom(embeddedFile);
        }

        final Centralized.File file = content.getFile();
        if (ContentTypeMapper.isNonDefault(file)) {
            mediaItem.copyFrom(ResourceFactory.fromFile(file));
        }

        // Set Content Type
        if (mediaItem.getEmbeddedResource() != null) {
            mediaItem.setType(ContentTypeMapper.toContentType(mediaItem.getEmbeddedResource()));
        } else if (mediaItem.getMimeType() != null) {
            mediaItem.setType(ElvavoMessage.mimeToContentType(mediaItem.getMimeType()));
        } else {
            return null;
        }

        return mediaItem;
    }

    /**
     * Maps one call content to a call log row whose id is the interaction identifier, with the
     * sender as caller and the recipient as callee.
     */
    public static DBCallLogItem toCallLogItem(Centralized.Interaction.Header header, Centralized.Call call) {
        final DBCallLogItem callLogItem = ManagedObjectFactory.newCallLogItem();

        callLogItem.setCallId(header.getIdentifier());

        final Timestamp timestamp = header.getTimestamp();
        if (ContentTypeMapper.isNonDefault(timestamp)) {
            callLogItem.setCreated(toMillis(timestamp));
        }

        callLogItem.setCaller(header.getSender());
        callLogItem.setCallee(header.getRecipient());
        callLogItem.setSipCode(call.getSipCode());
        // Type and media enums are stored as text via String.valueOf rather than as numbers.
        callLogItem.setType(String.valueOf(call.getType()));
        callLogItem.setMedia(String.valueOf(call.getMedia()));
        callLogItem.setDuration(call.getDuration());

        return callLogItem;
    }

    /**
     * Builds a geo location row for the interaction's room and identifier; coordinates are stored
     * as strings and accuracy is narrowed to int by a cast.
     */
    public static DBGeoLocation toGeoLocation(Centralized.Interaction.Header header, Centralized.Location location) {
        final DBGeoLocation geoLocation = ManagedObjectFactory.newGeoLocation();

        geoLocation.setRoomId(header.getRoom());
        geoLocation.setMessageId(header.getIdentifier());

        geoLocation.setLatitude(String.valueOf(location.getLatitude()));
        geoLocation.setLongitude(String.valueOf(location.getLongitude()));
        geoLocation.setAccuracy((int) location.getAccuracy());
        // The location's name is stored as the area and its address as the description.
        geoLocation.setArea(location.getName());
        geoLocation.setDescription(location.getAddress());

        return geoLocation;
    }

    /**
     * Returns a jid-to-participant-id map for every distinct sender in the batch. Existing
     * participants are read from the first packet's room, and rows are created and saved for the
     * rest. A failed save is logged and thrown as NullPointerException, and an empty list throws
     * IllegalArgumentException.
     */
    public static Map<String, Long> resolveParticipants(List<Centralized.MessagePacket> packetList) throws NullPointerException {
        // The set removes duplicate senders. Sets.newHashSet walks the lazy transformed view at
        // once, and a packet failing isNonDefault contributes null.
        final Set<String> participantJids = Sets.newHashSet(Lists.transform(packetList, new Function<Centralized.MessagePacket, String>() {
            @Override
            public String apply(Centralized.MessagePacket input) {
                return extractSender(input);
            }

            private String extractSender(Centralized.MessagePacket input) {
                return ContentTypeMapper.isNonDefault(input) ? input.getInteraction().getHeader().getSender() : null;
            }
        }));

        Preconditions.checkArgument(!packetList.isEmpty());
        // The room is taken from the first packet only, so new participants for every sender are
        // created under that room.
        String roomId = packetList.get(0).getInteraction().getHeader().getRoom();


        Map<String, Long> resultMap = Maps.newHashMap();

        // Existing participants fill the map first, and only jids still missing get new rows
        // below; for senders a and b with only a stored, one row is created for b.
        List<DBChatParticipant> chatParticipants = ManagedObjectFactory$ChatParticipant.getParticipantsByJids(participantJids, roomId);
        for (DBChatParticipant participant : chatParticipants) {
            resultMap.put(participant.getJid(), participant.getId());
        }

        final ManagedObjectContext objectContext = new ManagedObjectContext();
        List<ManagedObject> managedObjects = Lists.newArrayList();
        for (String participantJid : participantJids) {
            if (!resultMap.containsKey(participantJid)) {
                final DBChatParticipant participant = (DBChatParticipant) objectContext.create(ElvavoTable.ChatParticipant);

                participant.setRoomId(roomId);
                participant.setJid(participantJid);
                managedObjects.add(participant);
            }
        }

        // The context is saved only when at least one participant was created, so a batch of known
        // senders writes nothing.
        if (!managedObjects.isEmpty()) {
            boolean result = objectContext.save();
            if (!result) {
                Log.error("Error saving Participants!");
                throw new NullPointerException();
            }

            // Ids of the new rows are read only after a successful save.
            for (DBChatParticipant participant : (List<DBChatParticipant>) (List<?>) managedObjects) {
                resultMap.put(participant.getJid(), participant.getId());
            }
        }

        return resultMap;
    }

}
