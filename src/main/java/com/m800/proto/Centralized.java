/*
 * Declares the read-only message types of that history reply as ProtoMessage subclasses, each
 * driven by a static FIELDS table of Field entries that give a wire number and a kind. A getter
 * asks the base class for the value at a position in its table, and in every getter here that
 * position is the field number minus one, so getHeader reads position 0 for field 1. Parsing
 * starts at MessagePacketList.parseFrom, which hands the list's default instance to protobuf lite.
 * Enum fields are read as int32 numbers and turned into constants by each enum's forNumber.
 */
package com.m800.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;

/**
 * The centralized history's message packets (the protobuf body of the history server's replies):
 * a MessagePacketList holds packets, each with one interaction (header, action, edit and reply
 * references, contents). Field numbers follow the order of the fields below, from 1.
 */
public final class Centralized {
    /**
     * Private, so Centralized itself is never instantiated; it only groups the message types.
     */
    private Centralized() {
    }

    /**
     * The outermost message of a reply, with a single repeated field 1 of MessagePacket; it is the
     * only type here with a parseFrom, so decoding starts here.
     */
    public static final class MessagePacketList extends ProtoMessage<MessagePacketList, MessagePacketList.Builder> {
        /**
         * Field.repeated marks field 1 as a list, and the method reference supplies
         * MessagePacket's default instance so elements are typed as MessagePacket.
         */
        private static final Field[] FIELDS = {Field.repeated(1, MessagePacket::getDefaultInstance)};
        /**
         * One shared empty instance: getDefaultInstance and defaultInstance both return it,
         * parseFrom uses it as the prototype to parse into, and every Builder of this class is
         * created over it.
         */
        private static final MessagePacketList DEFAULT_INSTANCE = new MessagePacketList();

        /**
         * Reads position 0 of FIELDS, which is field 1, as the list of packets.
         */
        public java.util.List<MessagePacket> getPacketsList() {
            return list(0);
        }

        /**
         * Protobuf lite reads the stream to its end into a new MessagePacketList made from
         * DEFAULT_INSTANCE; bytes that do not form a valid message raise
         * InvalidProtocolBufferException, a subclass of IOException, so one catch of IOException
         * covers both read errors and bad bodies.
         */
        public static MessagePacketList parseFrom(java.io.InputStream input) throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static MessagePacketList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * The four package-private hooks below are how ProtoMessage reaches each concrete type:
         * its field table, a fresh empty instance, a fresh Builder and the shared default. Every
         * class in this file implements them the same way.
         */
        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        MessagePacketList newInstance() {
            return new MessagePacketList();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        MessagePacketList defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * The constructor is private, so only code inside Centralized, through newBuilder, creates
         * a builder, and it always starts from DEFAULT_INSTANCE.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<MessagePacketList, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * A wrapper holding exactly one message field, the Interaction at field 1.
     */
    public static final class MessagePacket extends ProtoMessage<MessagePacket, MessagePacket.Builder> {
        private static final Field[] FIELDS = {Field.message(1, Interaction::getDefaultInstance)};
        private static final MessagePacket DEFAULT_INSTANCE = new MessagePacket();

        /**
         * Position 0 of FIELDS, which is field 1.
         */
        public Interaction getInteraction() {
            return message(0);
        }

        public static MessagePacket getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        MessagePacket newInstance() {
            return new MessagePacket();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        MessagePacket defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<MessagePacket, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * One history item. Its six fields are the header, the action as an enum number, the update
     * Timestamp, two nested Interactions used as edit and reply references, and a repeated list of
     * Content.
     */
    public static final class Interaction extends ProtoMessage<Interaction, Interaction.Builder> {
        /**
         * Message defaults are passed as method references, not values: FIELDS is set before
         * DEFAULT_INSTANCE, so Interaction's own default is still null while this table is built,
         * and the reference defers the lookup to a later call. Fields 4 and 5 point back to
         * Interaction itself.
         */
        private static final Field[] FIELDS = {Field.message(1, Interaction.Header::getDefaultInstance), Field.of(2, Kind.ENUM), Field.message(3, com.google.protobuf.Timestamp::getDefaultInstance), Field.message(4, Interaction::getDefaultInstance), Field.message(5, Interaction::getDefaultInstance), Field.repeated(6, Content::getDefaultInstance)};
        private static final Interaction DEFAULT_INSTANCE = new Interaction();

        /**
         * Known wire numbers are 0 to 2; UNRECOGNIZED carries -1 and is only ever returned by the
         * fallback in forNumber, never by a match.
         */
        public enum Action implements Internal.EnumLite {
            None(0),
            Update(1),
            RemoveLocally(2),
            UNRECOGNIZED(-1);

            private final int value;

            Action(int value) {
                this.value = value;
            }

            @Override
            public int getNumber() {
                return value;
            }

            /**
             * A number this client does not know reads as UNRECOGNIZED.
             */
            public static Action forNumber(int value) {
                // Scans the four constants in declaration order. Skipping UNRECOGNIZED means a -1
                // read off the wire takes the same path as any other unknown number. Example: 1
                // gives Update, 2 gives RemoveLocally, 3 gives UNRECOGNIZED.
                for (Action constant : values()) {
                    if (constant.value == value && constant != UNRECOGNIZED) {
                        return constant;
                    }
                }
                return UNRECOGNIZED;
            }
        }
        /**
         * Addressing data of an interaction: identifier, room, sender and recipient as strings at
         * fields 1 to 4, and a Timestamp at field 5.
         */
        public static final class Header extends ProtoMessage<Header, Header.Builder> {
            private static final Field[] FIELDS = {Field.of(1, Kind.STRING), Field.of(2, Kind.STRING), Field.of(3, Kind.STRING), Field.of(4, Kind.STRING), Field.message(5, com.google.protobuf.Timestamp::getDefaultInstance)};
            private static final Header DEFAULT_INSTANCE = new Header();

            /**
             * Positions 0 to 3 read the four strings in the order of FIELDS; swapping two entries
             * there would swap what these getters return.
             */
            public String getIdentifier() {
                return string(0);
            }

            public String getRoom() {
                return string(1);
            }

            public String getSender() {
                return string(2);
            }

            public String getRecipient() {
                return string(3);
            }

            /**
             * Position 4, field 5; a protobuf well-known Timestamp, seconds and nanoseconds since
             * the Unix epoch.
             */
            public com.google.protobuf.Timestamp getTimestamp() {
                return message(4);
            }

            public static Header getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }

            @Override
            Field[] fields() {
                return FIELDS;
            }

            @Override
            Header newInstance() {
                return new Header();
            }

            @Override
            Builder newBuilder() {
                return new Builder();
            }

            @Override
            Header defaultInstance() {
                return DEFAULT_INSTANCE;
            }

            public static final class Builder extends GeneratedMessageLite.Builder<Header, Builder> {
                private Builder() {
                    super(DEFAULT_INSTANCE);
                }
            }
        }


        /**
         * Position 0, field 1: the Header above.
         */
        public Interaction.Header getHeader() {
            return message(0);
        }

        /**
         * Field 2 is declared Kind.ENUM but read with int32(1), the raw enum number; forNumber
         * then maps it, so a number this client lacks, say 7, becomes UNRECOGNIZED instead of an
         * exception.
         */
        public Interaction.Action getAction() {
            return Interaction.Action.forNumber(int32(1));
        }

        /**
         * Position 2, field 3, a well-known Timestamp.
         */
        public com.google.protobuf.Timestamp getUpdatedAt() {
            return message(2);
        }

        /**
         * Field 4 holds a complete nested Interaction with its own header, action and contents,
         * not just an identifier; its own references can nest further.
         */
        public Interaction getEditReference() {
            return message(3);
        }

        /**
         * Field 5, the same nested type, used as the reply reference.
         */
        public Interaction getReplyReference() {
            return message(4);
        }

        /**
         * Position 5, field 6, the repeated Content entries of this interaction.
         */
        public java.util.List<Content> getContentList() {
            return list(5);
        }

        public static Interaction getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        Interaction newInstance() {
            return new Interaction();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        Interaction defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Interaction, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * One piece of an interaction's content, with twelve message fields, one per kind, from Text
     * at 1 to MUCNotification at 12; each getter reads its own position independently of the
     * others.
     */
    public static final class Content extends ProtoMessage<Content, Content.Builder> {
        private static final Field[] FIELDS = {Field.message(1, Text::getDefaultInstance), Field.message(2, Image::getDefaultInstance), Field.message(3, Video::getDefaultInstance), Field.message(4, Audio::getDefaultInstance), Field.message(5, File::getDefaultInstance), Field.message(6, Location::getDefaultInstance), Field.message(7, Asset::getDefaultInstance), Field.message(8, RemoteAudio::getDefaultInstance), Field.message(9, RemoteVideo::getDefaultInstance), Field.message(10, RemoteGif::getDefaultInstance), Field.message(11, Call::getDefaultInstance), Field.message(12, MUCNotification::getDefaultInstance)};
        private static final Content DEFAULT_INSTANCE = new Content();

        /**
         * Position 0, field 1, the Text kind.
         */
        public Text getText() {
            return message(0);
        }

        public Image getImage() {
            return message(1);
        }

        public Video getVideo() {
            return message(2);
        }

        public Audio getAudio() {
            return message(3);
        }

        /**
         * Position 4, field 5: a bare File, the same type that Image, Video and Audio wrap.
         */
        public File getFile() {
            return message(4);
        }

        public Location getLocation() {
            return message(5);
        }

        public Asset getAsset() {
            return message(6);
        }

        public RemoteAudio getRemoteAudio() {
            return message(7);
        }

        public RemoteVideo getRemoteVideo() {
            return message(8);
        }

        public RemoteGif getRemoteGif() {
            return message(9);
        }

        /**
         * Example of the index rule: Call is the eleventh entry of FIELDS, so it is position 10
         * for field 11.
         */
        public Call getCall() {
            return message(10);
        }

        /**
         * Position 11, the last entry of FIELDS, field 12.
         */
        public MUCNotification getMucNotification() {
            return message(11);
        }

        public static Content getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        Content newInstance() {
            return new Content();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        Content defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Content, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * A text body: one string at field 1.
     */
    public static final class Text extends ProtoMessage<Text, Text.Builder> {
        private static final Field[] FIELDS = {Field.of(1, Kind.STRING)};
        private static final Text DEFAULT_INSTANCE = new Text();

        public String getValue() {
            return string(0);
        }

        public static Text getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        Text newInstance() {
            return new Text();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        Text defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Text, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * Thumbnail data as a single string at field 1; Image and Video embed it at their field 2.
     */
    public static final class Thumbnail extends ProtoMessage<Thumbnail, Thumbnail.Builder> {
        private static final Field[] FIELDS = {Field.of(1, Kind.STRING)};
        private static final Thumbnail DEFAULT_INSTANCE = new Thumbnail();

        public String getData() {
            return string(0);
        }

        public static Thumbnail getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        Thumbnail newInstance() {
            return new Thumbnail();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        Thumbnail defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Thumbnail, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * Metadata of a stored file: URL, file name and MIME type as strings at fields 1 to 3, size as
     * int64 at field 4 and an expiry Timestamp at field 5. Image, Video and Audio carry it at
     * their field 1.
     */
    public static final class File extends ProtoMessage<File, File.Builder> {
        private static final Field[] FIELDS = {Field.of(1, Kind.STRING), Field.of(2, Kind.STRING), Field.of(3, Kind.STRING), Field.of(4, Kind.INT64), Field.message(5, com.google.protobuf.Timestamp::getDefaultInstance)};
        private static final File DEFAULT_INSTANCE = new File();

        public String getUrl() {
            return string(0);
        }

        public String getFileName() {
            return string(1);
        }

        public String getMimeType() {
            return string(2);
        }

        /**
         * Read as int64, so a size beyond 2147483647, the int limit, is kept whole.
         */
        public long getSize() {
            return int64(3);
        }

        /**
         * Position 4, field 5, a well-known Timestamp.
         */
        public com.google.protobuf.Timestamp getExpires() {
            return message(4);
        }

        public static File getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        File newInstance() {
            return new File();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        File defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<File, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * An image as its File at field 1 and a Thumbnail at field 2.
     */
    public static final class Image extends ProtoMessage<Image, Image.Builder> {
        private static final Field[] FIELDS = {Field.message(1, File::getDefaultInstance), Field.message(2, Thumbnail::getDefaultInstance)};
        private static final Image DEFAULT_INSTANCE = new Image();

        public File getFile() {
            return message(0);
        }

        public Thumbnail getThumbnail() {
            return message(1);
        }

        public static Image getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        Image newInstance() {
            return new Image();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        Image defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Image, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * Same File and Thumbnail layout as Image, plus a float duration at field 3.
     */
    public static final class Video extends ProtoMessage<Video, Video.Builder> {
        private static final Field[] FIELDS = {Field.message(1, File::getDefaultInstance), Field.message(2, Thumbnail::getDefaultInstance), Field.of(3, Kind.FLOAT)};
        private static final Video DEFAULT_INSTANCE = new Video();

        public File getFile() {
            return message(0);
        }

        public Thumbnail getThumbnail() {
            return message(1);
        }

        /**
         * Position 2, field 3, read as a 32-bit float; Audio stores its duration the same way,
         * while RemoteVideo and Call use integers.
         */
        public float getDuration() {
            return float32(2);
        }

        public static Video getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        Video newInstance() {
            return new Video();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        Video defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Video, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * Audio content: its File at field 1 and a float duration at field 2, with no thumbnail.
     */
    public static final class Audio extends ProtoMessage<Audio, Audio.Builder> {
        private static final Field[] FIELDS = {Field.message(1, File::getDefaultInstance), Field.of(2, Kind.FLOAT)};
        private static final Audio DEFAULT_INSTANCE = new Audio();

        public File getFile() {
            return message(0);
        }

        public float getDuration() {
            return float32(1);
        }

        public static Audio getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        Audio newInstance() {
            return new Audio();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        Audio defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Audio, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * A location: latitude, longitude and accuracy as doubles at fields 1 to 3, then name and
     * address strings at fields 4 and 5.
     */
    public static final class Location extends ProtoMessage<Location, Location.Builder> {
        private static final Field[] FIELDS = {Field.of(1, Kind.DOUBLE), Field.of(2, Kind.DOUBLE), Field.of(3, Kind.DOUBLE), Field.of(4, Kind.STRING), Field.of(5, Kind.STRING)};
        private static final Location DEFAULT_INSTANCE = new Location();

        /**
         * Positions 0 to 2 are read with float64; positions 3 and 4 with string.
         */
        public double getLatitude() {
            return float64(0);
        }

        public double getLongitude() {
            return float64(1);
        }

        public double getAccuracy() {
            return float64(2);
        }

        public String getName() {
            return string(3);
        }

        public String getAddress() {
            return string(4);
        }

        public static Location getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        Location newInstance() {
            return new Location();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        Location defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Location, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * An asset, named by an identifier string at field 1 and typed by the enum at field 2.
     */
    public static final class Asset extends ProtoMessage<Asset, Asset.Builder> {
        private static final Field[] FIELDS = {Field.of(1, Kind.STRING), Field.of(2, Kind.ENUM)};
        private static final Asset DEFAULT_INSTANCE = new Asset();

        /**
         * Wire numbers 0 to 2; UNRECOGNIZED, -1, is the fallback of forNumber.
         */
        public enum Type implements Internal.EnumLite {
            Sticker(0),
            Animation(1),
            SoundEffect(2),
            UNRECOGNIZED(-1);

            private final int value;

            Type(int value) {
                this.value = value;
            }

            @Override
            public int getNumber() {
                return value;
            }

            /**
             * A number this client does not know reads as UNRECOGNIZED.
             */
            public static Type forNumber(int value) {
                // Same scan as the other enums here: 0 gives Sticker, 2 gives SoundEffect, 4 gives
                // UNRECOGNIZED.
                for (Type constant : values()) {
                    if (constant.value == value && constant != UNRECOGNIZED) {
                        return constant;
                    }
                }
                return UNRECOGNIZED;
            }
        }

        public String getIdentifier() {
            return string(0);
        }

        /**
         * Reads field 2's raw enum number with int32(1) and maps it through forNumber.
         */
        public Asset.Type getType() {
            return Asset.Type.forNumber(int32(1));
        }

        public static Asset getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        Asset newInstance() {
            return new Asset();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        Asset defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Asset, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * A track named by a network string: six strings at fields 1 to 6, network, track id, track
     * name, artist name, artwork URL and preview URL, with no numbers.
     */
    public static final class RemoteAudio extends ProtoMessage<RemoteAudio, RemoteAudio.Builder> {
        private static final Field[] FIELDS = {Field.of(1, Kind.STRING), Field.of(2, Kind.STRING), Field.of(3, Kind.STRING), Field.of(4, Kind.STRING), Field.of(5, Kind.STRING), Field.of(6, Kind.STRING)};
        private static final RemoteAudio DEFAULT_INSTANCE = new RemoteAudio();

        public String getNetwork() {
            return string(0);
        }

        public String getTrackId() {
            return string(1);
        }

        public String getTrackName() {
            return string(2);
        }

        public String getArtistName() {
            return string(3);
        }

        public String getArtworkUrl() {
            return string(4);
        }

        public String getPreviewUrl() {
            return string(5);
        }

        public static RemoteAudio getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        RemoteAudio newInstance() {
            return new RemoteAudio();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        RemoteAudio defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RemoteAudio, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * A video named by a network string: network, identifier, name and thumbnail URL as strings at
     * fields 1 to 4, then duration and view count as int64 at fields 5 and 6.
     */
    public static final class RemoteVideo extends ProtoMessage<RemoteVideo, RemoteVideo.Builder> {
        private static final Field[] FIELDS = {Field.of(1, Kind.STRING), Field.of(2, Kind.STRING), Field.of(3, Kind.STRING), Field.of(4, Kind.STRING), Field.of(5, Kind.INT64), Field.of(6, Kind.INT64)};
        private static final RemoteVideo DEFAULT_INSTANCE = new RemoteVideo();

        public String getNetwork() {
            return string(0);
        }

        public String getIdentifier() {
            return string(1);
        }

        public String getName() {
            return string(2);
        }

        public String getThumbnailUrl() {
            return string(3);
        }

        /**
         * Position 4, field 5, an int64, unlike the float durations of Video and Audio.
         */
        public long getDuration() {
            return int64(4);
        }

        public long getViewCount() {
            return int64(5);
        }

        public static RemoteVideo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        RemoteVideo newInstance() {
            return new RemoteVideo();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        RemoteVideo defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RemoteVideo, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * Width and height as int32 at fields 1 and 2; RemoteGif embeds it at field 4.
     */
    public static final class Dimensions extends ProtoMessage<Dimensions, Dimensions.Builder> {
        private static final Field[] FIELDS = {Field.of(1, Kind.INT32), Field.of(2, Kind.INT32)};
        private static final Dimensions DEFAULT_INSTANCE = new Dimensions();

        public int getWidth() {
            return int32(0);
        }

        public int getHeight() {
            return int32(1);
        }

        public static Dimensions getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        Dimensions newInstance() {
            return new Dimensions();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        Dimensions defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Dimensions, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * A GIF named by a network string: network, identifier and URL strings at fields 1 to 3 and
     * its Dimensions at field 4.
     */
    public static final class RemoteGif extends ProtoMessage<RemoteGif, RemoteGif.Builder> {
        private static final Field[] FIELDS = {Field.of(1, Kind.STRING), Field.of(2, Kind.STRING), Field.of(3, Kind.STRING), Field.message(4, Dimensions::getDefaultInstance)};
        private static final RemoteGif DEFAULT_INSTANCE = new RemoteGif();

        public String getNetwork() {
            return string(0);
        }

        public String getIdentifier() {
            return string(1);
        }

        public String getUrl() {
            return string(2);
        }

        public Dimensions getDimensions() {
            return message(3);
        }

        public static RemoteGif getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        RemoteGif newInstance() {
            return new RemoteGif();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        RemoteGif defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RemoteGif, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * A call record: its Type and Media enums at fields 1 and 2, an int32 duration at field 3 and
     * a SIP code string at field 4; each enum is read as a raw number and mapped.
     */
    public static final class Call extends ProtoMessage<Call, Call.Builder> {
        private static final Field[] FIELDS = {Field.of(1, Kind.ENUM), Field.of(2, Kind.ENUM), Field.of(3, Kind.INT32), Field.of(4, Kind.STRING)};
        private static final Call DEFAULT_INSTANCE = new Call();

        /**
         * Wire numbers 0 and 1; other numbers map to UNRECOGNIZED.
         */
        public enum Type implements Internal.EnumLite {
            ONNET(0),
            OFFNET(1),
            UNRECOGNIZED(-1);

            private final int value;

            Type(int value) {
                this.value = value;
            }

            @Override
            public int getNumber() {
                return value;
            }

            /**
             * A number this client does not know reads as UNRECOGNIZED.
             */
            public static Type forNumber(int value) {
                // Example: 1 gives OFFNET, 2 gives UNRECOGNIZED.
                for (Type constant : values()) {
                    if (constant.value == value && constant != UNRECOGNIZED) {
                        return constant;
                    }
                }
                return UNRECOGNIZED;
            }
        }
        public enum Media implements Internal.EnumLite {
            AUDIO(0),
            VIDEO(1),
            UNRECOGNIZED(-1);

            private final int value;

            Media(int value) {
                this.value = value;
            }

            @Override
            public int getNumber() {
                return value;
            }

            /**
             * A number this client does not know reads as UNRECOGNIZED.
             */
            public static Media forNumber(int value) {
                // Example: 0 gives AUDIO, 1 gives VIDEO, -1 gives UNRECOGNIZED through the
                // fallback.
                for (Media constant : values()) {
                    if (constant.value == value && constant != UNRECOGNIZED) {
                        return constant;
                    }
                }
                return UNRECOGNIZED;
            }
        }

        /**
         * Position 0, field 1, mapped from its enum number; getMedia does the same at position 1.
         */
        public Call.Type getType() {
            return Call.Type.forNumber(int32(0));
        }

        public Call.Media getMedia() {
            return Call.Media.forNumber(int32(1));
        }

        public int getDuration() {
            return int32(2);
        }

        /**
         * Position 3, field 4, read with string, so the code comes back as text exactly as sent,
         * not as a number.
         */
        public String getSipCode() {
            return string(3);
        }

        public static Call getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        Call newInstance() {
            return new Call();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        Call defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Call, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * A MUC notice with only one field, the Type enum at field 1.
     */
    public static final class MUCNotification extends ProtoMessage<MUCNotification, MUCNotification.Builder> {
        private static final Field[] FIELDS = {Field.of(1, Kind.ENUM)};
        private static final MUCNotification DEFAULT_INSTANCE = new MUCNotification();

        /**
         * Wire numbers 0 to 6 in the order listed; UNRECOGNIZED, -1, covers the rest.
         */
        public enum Type implements Internal.EnumLite {
            Created(0),
            CreatedSocial(1),
            MemberLeft(2),
            MemberKicked(3),
            SubjectChanged(4),
            PropertiesChanged(5),
            MemberPermissionsUpdated(6),
            UNRECOGNIZED(-1);

            private final int value;

            Type(int value) {
                this.value = value;
            }

            @Override
            public int getNumber() {
                return value;
            }

            /**
             * A number this client does not know reads as UNRECOGNIZED.
             */
            public static Type forNumber(int value) {
                // Example: 4 gives SubjectChanged, 6 gives MemberPermissionsUpdated, 9 gives
                // UNRECOGNIZED.
                for (Type constant : values()) {
                    if (constant.value == value && constant != UNRECOGNIZED) {
                        return constant;
                    }
                }
                return UNRECOGNIZED;
            }
        }

        /**
         * Reads field 1's raw number with int32(0) and maps it.
         */
        public MUCNotification.Type getType() {
            return MUCNotification.Type.forNumber(int32(0));
        }

        public static MUCNotification getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        Field[] fields() {
            return FIELDS;
        }

        @Override
        MUCNotification newInstance() {
            return new MUCNotification();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        @Override
        MUCNotification defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * As with every builder here, the private constructor ties it to this class's
         * DEFAULT_INSTANCE.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<MUCNotification, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }
}
