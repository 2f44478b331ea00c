/*
 * Keeps a protobuf-lite message's field values in an Object array, one slot per entry of the table
 * that subclasses return from fields(), with each slot's index being its position in that table.
 * The constructor fills each slot with its kind's proto3 default, and typed accessors cast slots
 * back. The runtime calls dynamicMethod, which routes parsing to mergeFrom and merging or
 * comparing to visitFields, and hands out builders, default instances and one parser cached on the
 * default instance. writeTo and getSerializedSize walk the same table and apply the same
 * skip-if-default tests, so the two must change together.
 */
package com.m800.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.List;

/**
 * A proto3 message on protobuf-lite 3.0.1, described by a table of its fields instead of generated
 * code: the table drives parsing, writing, merging and comparing. Values sit in one slot per field;
 * an unset message field reads as that message's default instance, so callers can tell "absent"
 * by identity with getDefaultInstanceForType().
 */
abstract class ProtoMessage<M extends ProtoMessage<M, B>, B extends GeneratedMessageLite.Builder<M, B>>
        extends GeneratedMessageLite<M, B> {

    /**
     * Chooses a slot's boxed type and default, its wire type and its codec calls: STRING holds
     * String, INT32 and ENUM hold Integer, INT64 Long, FLOAT Float, DOUBLE Double, MESSAGE a
     * MessageLite or null, REPEATED_MESSAGE a ProtobufList.
     */
    enum Kind {
        STRING, INT32, INT64, FLOAT, DOUBLE, ENUM, MESSAGE, REPEATED_MESSAGE
    }

    /**
     * Yields the default instance of a message-typed field's type; mergeFrom takes the parser from
     * it, and message() returns it for an unset field.
     */
    interface DefaultMessage {
        MessageLite get();
    }

    /**
     * One row of the field table. slotOf returns the first row with a matching number, so a
     * repeated number would leave later rows unreachable when parsing.
     */
    static final class Field {
        final int number;
        final Kind kind;
        final DefaultMessage messageDefault;

        private Field(int number, Kind kind, DefaultMessage messageDefault) {
            this.number = number;
            this.kind = kind;
            this.messageDefault = messageDefault;
        }

        /**
         * For string and numeric kinds only, since messageDefault stays null and message() and
         * mergeFrom call messageDefault.get() for message kinds.
         */
        static Field of(int number, Kind kind) {
            return new Field(number, kind, null);
        }

        static Field message(int number, DefaultMessage messageDefault) {
            return new Field(number, Kind.MESSAGE, messageDefault);
        }

        static Field repeated(int number, DefaultMessage messageDefault) {
            return new Field(number, Kind.REPEATED_MESSAGE, messageDefault);
        }
    }

    /**
     * Slot i holds the boxed value of fields()[i]; MESSAGE slots stay null until a value is read
     * or visited in.
     */
    private final Object[] values;
    /**
     * Only the default instance's copy is filled, by GET_PARSER; volatile lets other threads see
     * the parser once it has been published.
     */
    private volatile Parser<M> parser;

    /**
     * fields() runs here, inside the superclass constructor and before any subclass field
     * initializers, so it must not depend on subclass instance fields.
     */
    ProtoMessage() {
        Field[] fields = fields();
        values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = initialValue(fields[i].kind);
        }
    }

    /**
     * Called again on every parse, write, size and unset-message read; the row order fixes the
     * slot numbers that the accessors take.
     */
    abstract Field[] fields();

    abstract M newInstance();

    abstract B newBuilder();

    abstract M defaultInstance();

    /**
     * MESSAGE gets null so that writeTo and getSerializedSize can skip unset messages with a null
     * test. REPEATED_MESSAGE gets the shared empty list, which mergeFrom replaces with a mutable
     * copy before the first add.
     */
    private static Object initialValue(Kind kind) {
        switch (kind) {
            case STRING:
                return "";
            case INT32:
            case ENUM:
                return 0;
            case INT64:
                return 0L;
            case FLOAT:
                return 0f;
            case DOUBLE:
                return 0d;
            case REPEATED_MESSAGE:
                return emptyProtobufList();
            default:
                return null;
        }
    }

    /**
     * Accessors take a slot index, not a field number: with a table {Field.of(3, STRING),
     * Field.of(1, INT32)}, string(0) reads field 3 and int32(1) reads field 1. Reading a slot
     * through the wrong accessor throws ClassCastException.
     */
    final String string(int slot) {
        return (String) values[slot];
    }

    /**
     * Serves ENUM slots as well, which hold the raw enum number.
     */
    final int int32(int slot) {
        return (Integer) values[slot];
    }

    final long int64(int slot) {
        return (Long) values[slot];
    }

    final float float32(int slot) {
        return (Float) values[slot];
    }

    final double float64(int slot) {
        return (Double) values[slot];
    }

    @SuppressWarnings("unchecked")
    final <T extends MessageLite> T message(int slot) {
        Object value = values[slot];
        // An unset message yields the nested type's default instance rather than null.
        return (T) (value != null ? value : fields()[slot].messageDefault.get());
    }

    @SuppressWarnings("unchecked")
    final <T> List<T> list(int slot) {
        return (List<T>) values[slot];
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return newInstance();
            case IS_INITIALIZED:
                return defaultInstance();
            // Freezes each repeated list, so a later mergeFrom on this instance copies a list
            // before adding to it.
            case MAKE_IMMUTABLE:
                for (Object value : values) {
                    if (value instanceof Internal.ProtobufList) {
                        ((Internal.ProtobufList<?>) value).makeImmutable();
                    }
                }
                return null;
            case NEW_BUILDER:
                return newBuilder();
            // arg0 is the visitor and arg1 the other message of the same type; the visitor's
            // results overwrite this instance's slots.
            case VISIT:
                visitFields((Visitor) arg0, (M) arg1);
                return this;
            // Parse errors leave as RuntimeException wrapping an InvalidProtocolBufferException
            // that carries this partly filled message; a plain IOException is first converted so
            // the unfinished message can be attached.
            case MERGE_FROM_STREAM:
                try {
                    mergeFrom((CodedInputStream) arg0, (ExtensionRegistryLite) arg1);
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                return defaultInstance();
            case GET_DEFAULT_INSTANCE:
                return defaultInstance();
            case GET_PARSER:
                // The parser lives on the default instance, so every instance of one type shares a
                // single parser; the second null check under the lock stops two threads from each
                // creating one.
                ProtoMessage<M, B> owner = defaultInstance();
                if (owner.parser == null) {
                    synchronized (owner) {
                        if (owner.parser == null) {
                            owner.parser = new DefaultInstanceBasedParser<M>(defaultInstance());
                        }
                    }
                }
                return owner.parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @SuppressWarnings("unchecked")
    private void visitFields(Visitor visitor, M other) {
        Field[] fields = fields();
        for (int i = 0; i < fields.length; i++) {
            Object mine = values[i];
            Object theirs = ((ProtoMessage<?, ?>) other).values[i];
            switch (fields[i].kind) {
                case STRING:
                    values[i] = visitor.visitString(!((String) mine).isEmpty(), (String) mine,
                            !((String) theirs).isEmpty(), (String) theirs);
                    break;
                case INT32:
                case ENUM:
                    values[i] = visitor.visitInt((Integer) mine != 0, (Integer) mine, (Integer) theirs != 0, (Integer) theirs);
                    break;
                case INT64:
                    values[i] = visitor.visitLong((Long) mine != 0L, (Long) mine, (Long) theirs != 0L, (Long) theirs);
                    break;
                case FLOAT:
                    values[i] = visitor.visitFloat((Float) mine != 0f, (Float) mine, (Float) theirs != 0f, (Float) theirs);
                    break;
                case DOUBLE:
                    values[i] = visitor.visitDouble((Double) mine != 0d, (Double) mine, (Double) theirs != 0d, (Double) theirs);
                    break;
                case MESSAGE:
                    values[i] = visitor.visitMessage((MessageLite) mine, (MessageLite) theirs);
                    break;
                case REPEATED_MESSAGE:
                    values[i] = visitor.visitList((Internal.ProtobufList<Object>) mine, (Internal.ProtobufList<Object>) theirs);
                    break;
            }
        }
        // Unknown fields are visited after the known slots, through the same visitor.
        unknownFields = visitor.visitUnknownFields(unknownFields, ((ProtoMessage<?, ?>) other).unknownFields);
    }

    /**
     * Reads fields until the end of the input; unknown fields and fields sent with another wire
     * type are skipped. A repeated message field adds each occurrence, any other field keeps the
     * last one read.
     */
    @SuppressWarnings("unchecked")
    private void mergeFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
        Field[] fields = fields();
        while (true) {
            // readTag returns 0 at the end of the input, which ends the merge normally.
            int tag = input.readTag();
            if (tag == 0) {
                return;
            }
            // A linear scan of the table on each tag.
            int slot = slotOf(fields, WireFormat.getTagFieldNumber(tag));
            // A field declared INT32 (varint) that arrives length-delimited is skipped, not
            // misread. skipField returns false on an end-group tag, which also stops reading.
            if (slot < 0 || WireFormat.getTagWireType(tag) != wireType(fields[slot].kind)) {
                if (!input.skipField(tag)) {
                    return;
                }
                continue;
            }
            Field field = fields[slot];
            switch (field.kind) {
                case STRING:
                    // Invalid UTF-8 makes this throw, and the error leaves through
                    // MERGE_FROM_STREAM.
                    values[slot] = input.readStringRequireUtf8();
                    break;
                case INT32:
                    values[slot] = input.readInt32();
                    break;
                case ENUM:
                    values[slot] = input.readEnum();
                    break;
                case INT64:
                    values[slot] = input.readInt64();
                    break;
                case FLOAT:
                    values[slot] = input.readFloat();
                    break;
                case DOUBLE:
                    values[slot] = input.readDouble();
                    break;
                case MESSAGE:
                    // The nested message is parsed with its own type's parser, taken from the
                    // default instance that the field row supplies.
                    values[slot] = input.readMessage(field.messageDefault.get().getParserForType(), registry);
                    break;
                case REPEATED_MESSAGE:
                    Internal.ProtobufList<Object> list = (Internal.ProtobufList<Object>) values[slot];
                    // The slot may still hold the shared empty list or a list frozen by
                    // MAKE_IMMUTABLE, and neither may be added to.
                    if (!list.isModifiable()) {
                        list = mutableCopy(list);
                        values[slot] = list;
                    }
                    list.add(input.readMessage(field.messageDefault.get().getParserForType(), registry));
                    break;
            }
        }
    }

    private static int slotOf(Field[] fields, int number) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].number == number) {
                return i;
            }
        }
        return -1;
    }

    /**
     * STRING, MESSAGE and REPEATED_MESSAGE all reach the default case and are length-delimited.
     */
    private static int wireType(Kind kind) {
        switch (kind) {
            case INT32:
            case INT64:
            case ENUM:
                return WireFormat.WIRETYPE_VARINT;
            case FLOAT:
                return WireFormat.WIRETYPE_FIXED32;
            case DOUBLE:
                return WireFormat.WIRETYPE_FIXED64;
            default:
                return WireFormat.WIRETYPE_LENGTH_DELIMITED;
        }
    }

    /**
     * Writes every field that differs from its default, in field order.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        Field[] fields = fields();
        for (int i = 0; i < fields.length; i++) {
            Object value = values[i];
            int number = fields[i].number;
            switch (fields[i].kind) {
                case STRING:
                    if (!((String) value).isEmpty()) {
                        output.writeString(number, (String) value);
                    }
                    break;
                case INT32:
                    if ((Integer) value != 0) {
                        output.writeInt32(number, (Integer) value);
                    }
                    break;
                case ENUM:
                    if ((Integer) value != 0) {
                        output.writeEnum(number, (Integer) value);
                    }
                    break;
                case INT64:
                    if ((Long) value != 0L) {
                        output.writeInt64(number, (Long) value);
                    }
                    break;
                case FLOAT:
                    // Java's != treats -0f as equal to 0f, so negative zero is not written, while
                    // NaN differs from 0f and is written.
                    if ((Float) value != 0f) {
                        output.writeFloat(number, (Float) value);
                    }
                    break;
                case DOUBLE:
                    if ((Double) value != 0d) {
                        output.writeDouble(number, (Double) value);
                    }
                    break;
                case MESSAGE:
                    if (value != null) {
                        output.writeMessage(number, (MessageLite) value);
                    }
                    break;
                case REPEATED_MESSAGE:
                    // Each element is written as its own tagged message under the same field
                    // number, in list order.
                    for (Object item : (List<?>) value) {
                        output.writeMessage(number, (MessageLite) item);
                    }
                    break;
            }
        }
        // Unknown fields kept from parsing are written after all known fields.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 marks a size not yet computed; the first result is cached in the base-class field.
        if (memoizedSerializedSize != -1) {
            return memoizedSerializedSize;
        }
        int size = 0;
        Field[] fields = fields();
        for (int i = 0; i < fields.length; i++) {
            Object value = values[i];
            int number = fields[i].number;
            switch (fields[i].kind) {
                case STRING:
                    // Mirrors writeTo's skip test for each kind, so the size matches the bytes
                    // written; computeStringSize(1, "abc") is 1 tag byte, 1 length byte and 3 data
                    // bytes, 5 in all.
                    size += ((String) value).isEmpty() ? 0 : CodedOutputStream.computeStringSize(number, (String) value);
                    break;
                case INT32:
                    // A negative int32 is sign-extended to a 10-byte varint, so
                    // computeInt32Size(2, -1) is 1 tag byte plus 10, 11 in all.
                    size += (Integer) value == 0 ? 0 : CodedOutputStream.computeInt32Size(number, (Integer) value);
                    break;
                case ENUM:
                    size += (Integer) value == 0 ? 0 : CodedOutputStream.computeEnumSize(number, (Integer) value);
                    break;
                case INT64:
                    size += (Long) value == 0L ? 0 : CodedOutputStream.computeInt64Size(number, (Long) value);
                    break;
                case FLOAT:
                    size += (Float) value == 0f ? 0 : CodedOutputStream.computeFloatSize(number, (Float) value);
                    break;
                case DOUBLE:
                    size += (Double) value == 0d ? 0 : CodedOutputStream.computeDoubleSize(number, (Double) value);
                    break;
                case MESSAGE:
                    size += value == null ? 0 : CodedOutputStream.computeMessageSize(number, (MessageLite) value);
                    break;
                case REPEATED_MESSAGE:
                    // Each element adds its own tag, length prefix and body, matching the per-item
                    // writeMessage calls in writeTo.
                    for (Object item : (List<?>) value) {
                        size += CodedOutputStream.computeMessageSize(number, (MessageLite) item);
                    }
                    break;
            }
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }
}
