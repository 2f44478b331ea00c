/*
 * Binds the RLMChatMessage model to a Realm table row. Each of its 25 persisted fields is read and
 * written through a column index that RLMChatMessageColumnInfo looks up by name, so the proxy
 * holds no field values itself: it keeps only a ProxyState with the realm, the row and the
 * construction flags. Copying a message in starts at a(Realm, ...). That method either finds an
 * existing row by messageId and overwrites its other fields through the four-argument a, or
 * creates a new row through b(Realm, ...). The schema description is built once by buildSchemaInfo
 * and handed out by a(). In equals and hashCode, identity is the realm path, table name and row
 * index, never the field contents.
 */
package io.realm;

import com.elvavo.elvavo.backup.provider.realm.table.RLMChatMessage;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Extends the model class and implements its accessor interface, so the casts to
 * RLMChatMessageRealmProxyInterface in b and in the four-argument a land on the row-backed getters
 * and setters below.
 */
public class RLMChatMessageRealmProxy extends RLMChatMessage
        implements RealmObjectProxy, RLMChatMessageRealmProxyInterface {

    /**
     * Holds one column index per persisted field, each found by its property name in the schema's
     * object info for RLMChatMessage; every accessor reaches the row only through these values.
     */
    static final class RLMChatMessageColumnInfo extends ColumnInfo {
        long messageIdIndex;
        long roomIdIndex;
        long typeIndex;
        long messageTypeIndex;
        long directionIndex;
        long dateIndex;
        long statusIndex;
        long senderJidIndex;
        long contentIndex;
        long latitudeIndex;
        long longitudeIndex;
        long tagsIndex;
        long versionIndex;
        long expectedReadCountIndex;
        long readJidSetIndex;
        long removedIndex;
        long sendFailureCountIndex;
        long allowAutoResendIndex;
        long lastJoinerJidIndex;
        long recordIdIndex;
        long replyMessageIdIndex;
        long nextVersionIdIndex;
        long editDateIndex;
        long previousRecordIdIndex;
        long isDeletedRemotelyIndex;

        /**
         * The 25 passed to super equals the number of addColumnDetails calls below, the number of
         * index fields, the lines in copy, the entries in FIELD_NAMES and the properties in
         * buildSchemaInfo; these six must stay in step when a field is added or removed.
         */
        RLMChatMessageColumnInfo(OsSchemaInfo schemaInfo) {
            super(25);
            // The lookup uses the model name RLMChatMessage, not the table name returned by b().
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RLMChatMessage");
            this.messageIdIndex = addColumnDetails("messageId", objectSchemaInfo);
            this.roomIdIndex = addColumnDetails("roomId", objectSchemaInfo);
            this.typeIndex = addColumnDetails("type", objectSchemaInfo);
            this.messageTypeIndex = addColumnDetails("messageType", objectSchemaInfo);
            this.directionIndex = addColumnDetails("direction", objectSchemaInfo);
            this.dateIndex = addColumnDetails("date", objectSchemaInfo);
            this.statusIndex = addColumnDetails("status", objectSchemaInfo);
            this.senderJidIndex = addColumnDetails("senderJid", objectSchemaInfo);
            this.contentIndex = addColumnDetails("content", objectSchemaInfo);
            this.latitudeIndex = addColumnDetails("latitude", objectSchemaInfo);
            this.longitudeIndex = addColumnDetails("longitude", objectSchemaInfo);
            this.tagsIndex = addColumnDetails("tags", objectSchemaInfo);
            this.versionIndex = addColumnDetails("version", objectSchemaInfo);
            this.expectedReadCountIndex = addColumnDetails("expectedReadCount", objectSchemaInfo);
            this.readJidSetIndex = addColumnDetails("readJidSet", objectSchemaInfo);
            this.removedIndex = addColumnDetails("removed", objectSchemaInfo);
            this.sendFailureCountIndex = addColumnDetails("sendFailureCount", objectSchemaInfo);
            this.allowAutoResendIndex = addColumnDetails("allowAutoResend", objectSchemaInfo);
            this.lastJoinerJidIndex = addColumnDetails("lastJoinerJid", objectSchemaInfo);
            this.recordIdIndex = addColumnDetails("recordId", objectSchemaInfo);
            this.replyMessageIdIndex = addColumnDetails("replyMessageId", objectSchemaInfo);
            this.nextVersionIdIndex = addColumnDetails("nextVersionId", objectSchemaInfo);
            this.editDateIndex = addColumnDetails("editDate", objectSchemaInfo);
            this.previousRecordIdIndex = addColumnDetails("previousRecordId", objectSchemaInfo);
            this.isDeletedRemotelyIndex = addColumnDetails("isDeletedRemotely", objectSchemaInfo);
        }

        /**
         * Copies each of the 25 indexes from src to dst one by one. Both arguments must be
         * RLMChatMessageColumnInfo or the casts throw ClassCastException. A field left out here
         * would keep its old index in dst.
         */
        @Override
        protected final void copy(ColumnInfo src, ColumnInfo dst) {
            final RLMChatMessageColumnInfo srcInfo = (RLMChatMessageColumnInfo) src;
            final RLMChatMessageColumnInfo dstInfo = (RLMChatMessageColumnInfo) dst;
            dstInfo.messageIdIndex = srcInfo.messageIdIndex;
            dstInfo.roomIdIndex = srcInfo.roomIdIndex;
            dstInfo.typeIndex = srcInfo.typeIndex;
            dstInfo.messageTypeIndex = srcInfo.messageTypeIndex;
            dstInfo.directionIndex = srcInfo.directionIndex;
            dstInfo.dateIndex = srcInfo.dateIndex;
            dstInfo.statusIndex = srcInfo.statusIndex;
            dstInfo.senderJidIndex = srcInfo.senderJidIndex;
            dstInfo.contentIndex = srcInfo.contentIndex;
            dstInfo.latitudeIndex = srcInfo.latitudeIndex;
            dstInfo.longitudeIndex = srcInfo.longitudeIndex;
            dstInfo.tagsIndex = srcInfo.tagsIndex;
            dstInfo.versionIndex = srcInfo.versionIndex;
            dstInfo.expectedReadCountIndex = srcInfo.expectedReadCountIndex;
            dstInfo.readJidSetIndex = srcInfo.readJidSetIndex;
            dstInfo.removedIndex = srcInfo.removedIndex;
            dstInfo.sendFailureCountIndex = srcInfo.sendFailureCountIndex;
            dstInfo.allowAutoResendIndex = srcInfo.allowAutoResendIndex;
            dstInfo.lastJoinerJidIndex = srcInfo.lastJoinerJidIndex;
            dstInfo.recordIdIndex = srcInfo.recordIdIndex;
            dstInfo.replyMessageIdIndex = srcInfo.replyMessageIdIndex;
            dstInfo.nextVersionIdIndex = srcInfo.nextVersionIdIndex;
            dstInfo.editDateIndex = srcInfo.editDateIndex;
            dstInfo.previousRecordIdIndex = srcInfo.previousRecordIdIndex;
            dstInfo.isDeletedRemotelyIndex = srcInfo.isDeletedRemotelyIndex;
        }
    }

    /**
     * Lists the field names in the same order as the index fields and the schema properties. The
     * list is wrapped unmodifiable, so the shared static list cannot be changed through this
     * reference.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("messageId");
        fieldNames.add("roomId");
        fieldNames.add("type");
        fieldNames.add("messageType");
        fieldNames.add("direction");
        fieldNames.add("date");
        fieldNames.add("status");
        fieldNames.add("senderJid");
        fieldNames.add("content");
        fieldNames.add("latitude");
        fieldNames.add("longitude");
        fieldNames.add("tags");
        fieldNames.add("version");
        fieldNames.add("expectedReadCount");
        fieldNames.add("readJidSet");
        fieldNames.add("removed");
        fieldNames.add("sendFailureCount");
        fieldNames.add("allowAutoResend");
        fieldNames.add("lastJoinerJid");
        fieldNames.add("recordId");
        fieldNames.add("replyMessageId");
        fieldNames.add("nextVersionId");
        fieldNames.add("editDate");
        fieldNames.add("previousRecordId");
        fieldNames.add("isDeletedRemotely");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Both fields are assigned only in realm$injectObjectContext. Every accessor, toString, hashCode and equals
     * dereferences them.
     */
    private RLMChatMessageColumnInfo columnInfo;
    private ProxyState<RLMChatMessage> proxyState;

    /**
     * Package-private; the update path of a(Realm, ...) builds it directly, and only after
     * BaseRealm.objectContext has been set. The line below dereferences proxyState, so that field
     * must already be in place when this body runs.
     */
    RLMChatMessageRealmProxy() {
        // Once construction is marked finished, the setters skip their construction branch and
        // write straight to the row. From then on, realmSet$messageId throws.
        proxyState.setConstructionFinished();
    }

    /**
     * The null check makes repeated calls harmless: a second call keeps the realm and row bound by
     * the first, even if BaseRealm.objectContext now holds a different row.
     */
    @Override
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }

        // The column info and the four values handed to the new ProxyState all come from the
        // context held in BaseRealm.objectContext. That context must be filled before realm$injectObjectContext runs, as the update
        // path in a(Realm, ...) does.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context carries column info built for this class. The update path
        // in a(Realm, ...) passes realm.getSchema().getColumnInfo(RLMChatMessage.class), which
        // meets that.
        columnInfo = (RLMChatMessageColumnInfo) context.getColumnInfo();
        // The ProxyState is tied to this proxy first; the realm, row, default-value flag and
        // excluded fields are then copied into it from the same context.
        proxyState = new ProxyState<RLMChatMessage>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * messageId is built with the required flag off in buildSchemaInfo, so this getter can return
     * null, for example for a row created with a null key.
     */
    @Override
    public String realmGet$messageId() {
        // Every accessor runs getRealm$realm().checkIfValid() before it touches the row. Setters outside the isUnderConstruction() phase run
        // it before writing, and the primary key setter runs it before throwing.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.messageIdIndex);
    }

    /**
     * messageId is written only when the row is created (see b). While isUnderConstruction() is true, a value passed
     * here is silently ignored. Otherwise the call always throws, even when the value is
     * unchanged.
     */
    @Override
    public void realmSet$messageId(String value) {
        // Primary Key
        if (!proxyState.isUnderConstruction()) {
            // checkIfValid runs before the throw, so a realm that fails its validity check raises
            // that error instead of the primary-key message.
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'messageId' cannot be changed after object was created.");
        }
    }

    /**
     * roomId is a non-required STRING column, so this returns null when the row holds null;
     * toString prints the text null in that case.
     */
    @Override
    public String realmGet$roomId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.roomIdIndex);
    }

    /**
     * Example: under construction with getAcceptDefaultValue$realm() false, realmSet$roomId("r1")
     * writes nothing, and the row keeps the value it was created with. After construction, the
     * same call writes r1 at once.
     */
    @Override
    public void realmSet$roomId(String value) {
        // Two write paths. While isUnderConstruction() is true, the value goes to the row's table with a trailing
        // true, and only if getAcceptDefaultValue$realm() also holds; otherwise nothing is written. Outside that phase,
        // getRealm$realm().checkIfValid() runs first and then the row is written directly. Null is routed to the null-only
        // overload or to setNull, never to the String overload.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.roomIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.roomIdIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.roomIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.roomIdIndex, value);
        }
    }

    /**
     * Reads the nullable STRING column at typeIndex straight from the bound row.
     */
    @Override
    public String realmGet$type() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.typeIndex);
    }

    /**
     * Uses the same two-phase scheme as realmSet$roomId. The null branch is valid only because
     * type is declared non-required in buildSchemaInfo.
     */
    @Override
    public void realmSet$type(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.typeIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.typeIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.typeIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.typeIndex, value);
        }
    }

    /**
     * The column stores a 64-bit value and the cast keeps only its low 32 bits: a stored
     * 4294967297 reads back as 1. Any value written through the int setter round-trips unchanged.
     */
    @Override
    public int realmGet$messageType() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.messageTypeIndex);
    }

    /**
     * The int is widened to long for setLong, so -1 is stored as -1. There is no null branch
     * because messageType is a required INTEGER column.
     */
    @Override
    public void realmSet$messageType(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.messageTypeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.messageTypeIndex, value);
    }

    /**
     * Uses the same narrowing cast as realmGet$messageType, so a stored value outside int range
     * wraps instead of failing.
     */
    @Override
    public int realmGet$direction() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.directionIndex);
    }

    /**
     * direction is a required column, so both write paths store a number and none of them calls
     * setNull.
     */
    @Override
    public void realmSet$direction(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.directionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.directionIndex, value);
    }

    /**
     * Returns the stored long with no cast, so the full 64-bit range survives, unlike the
     * int-typed columns.
     */
    @Override
    public long realmGet$date() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.dateIndex);
    }

    /**
     * The parameter is already a long, so both paths store it exactly as passed.
     */
    @Override
    public void realmSet$date(long value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.dateIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.dateIndex, value);
    }

    /**
     * Narrowed to int like the other int-typed columns; a stored value above Integer.MAX_VALUE
     * comes back wrapped.
     */
    @Override
    public int realmGet$status() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.statusIndex);
    }

    /**
     * The value reaches the row only if construction has finished or the default-value flag is on;
     * otherwise the call is a no-op.
     */
    @Override
    public void realmSet$status(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.statusIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.statusIndex, value);
    }

    /**
     * Nullable STRING column; null in the row comes back as null, not as an empty string.
     */
    @Override
    public String realmGet$senderJid() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.senderJidIndex);
    }

    /**
     * Both null and non-null reach the row. Null goes to setNull, which this non-required STRING
     * column accepts.
     */
    @Override
    public void realmSet$senderJid(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.senderJidIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.senderJidIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.senderJidIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.senderJidIndex, value);
        }
    }

    /**
     * Returns the whole stored text; nothing here trims or limits its length.
     */
    @Override
    public String realmGet$content() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.contentIndex);
    }

    /**
     * Same scheme as the other string setters: while under construction with the default-value
     * flag off, the value is dropped.
     */
    @Override
    public void realmSet$content(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.contentIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.contentIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.contentIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.contentIndex, value);
        }
    }

    /**
     * latitude is a required DOUBLE column, so a row always yields a number here, returned exactly
     * as stored.
     */
    @Override
    public double realmGet$latitude() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getDouble(columnInfo.latitudeIndex);
    }

    /**
     * The double goes to setDouble unchanged on both paths. There is no null path because the
     * column is required.
     */
    @Override
    public void realmSet$latitude(double value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setDouble(columnInfo.latitudeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setDouble(columnInfo.latitudeIndex, value);
    }

    /**
     * Read independently of latitude; no code in this class checks or relates the two values.
     */
    @Override
    public double realmGet$longitude() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getDouble(columnInfo.longitudeIndex);
    }

    @Override
    public void realmSet$longitude(double value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setDouble(columnInfo.longitudeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setDouble(columnInfo.longitudeIndex, value);
    }

    /**
     * tags is one nullable STRING column; any structure inside the text is not parsed here.
     */
    @Override
    public String realmGet$tags() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.tagsIndex);
    }

    @Override
    public void realmSet$tags(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.tagsIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.tagsIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tagsIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.tagsIndex, value);
        }
    }

    /**
     * Read as a full long, with no narrowing.
     */
    @Override
    public long realmGet$version() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.versionIndex);
    }

    /**
     * Nothing here compares with the stored version: any long, including a smaller one, overwrites
     * the current value.
     */
    @Override
    public void realmSet$version(long value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.versionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.versionIndex, value);
    }

    /**
     * Narrowed to int from the stored long, like messageType.
     */
    @Override
    public int realmGet$expectedReadCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.expectedReadCountIndex);
    }

    /**
     * There is no range check, so a negative count is stored as given.
     */
    @Override
    public void realmSet$expectedReadCount(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.expectedReadCountIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.expectedReadCountIndex, value);
    }

    /**
     * Returns the raw string stored in the row; this class does no splitting or set handling on
     * it.
     */
    @Override
    public String realmGet$readJidSet() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.readJidSetIndex);
    }

    /**
     * A null value clears the column through setNull, because readJidSet is declared non-required.
     */
    @Override
    public void realmSet$readJidSet(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.readJidSetIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.readJidSetIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.readJidSetIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.readJidSetIndex, value);
        }
    }

    /**
     * Stored as INTEGER and exposed as an int, not a boolean; any value, including values other
     * than 0 and 1, passes through unchanged.
     */
    @Override
    public int realmGet$removed() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.removedIndex);
    }

    /**
     * Writes the int as given; nothing here limits it to 0 or 1.
     */
    @Override
    public void realmSet$removed(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.removedIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.removedIndex, value);
    }

    /**
     * Returns the stored count narrowed to int.
     */
    @Override
    public int realmGet$sendFailureCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.sendFailureCountIndex);
    }

    /**
     * Stores exactly the value passed. Raising the count takes a read through
     * realmGet$sendFailureCount followed by a write here.
     */
    @Override
    public void realmSet$sendFailureCount(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.sendFailureCountIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.sendFailureCountIndex, value);
    }

    /**
     * int-typed like removed: the proxy stores and returns the number without mapping it to true
     * or false.
     */
    @Override
    public int realmGet$allowAutoResend() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.allowAutoResendIndex);
    }

    @Override
    public void realmSet$allowAutoResend(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.allowAutoResendIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.allowAutoResendIndex, value);
    }

    /**
     * Nullable STRING column, read straight from the row.
     */
    @Override
    public String realmGet$lastJoinerJid() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.lastJoinerJidIndex);
    }

    @Override
    public void realmSet$lastJoinerJid(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.lastJoinerJidIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.lastJoinerJidIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.lastJoinerJidIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.lastJoinerJidIndex, value);
        }
    }

    /**
     * recordId is an ordinary nullable, unindexed column, separate from the messageId primary key;
     * the lookup in a(Realm, ...) never uses it.
     */
    @Override
    public String realmGet$recordId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.recordIdIndex);
    }

    /**
     * Unlike realmSet$messageId, this setter writes freely after construction, so recordId can
     * change on a live object.
     */
    @Override
    public void realmSet$recordId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.recordIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.recordIdIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.recordIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.recordIdIndex, value);
        }
    }

    /**
     * Stored as plain text; nothing here checks that it matches the messageId of another row.
     */
    @Override
    public String realmGet$replyMessageId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.replyMessageIdIndex);
    }

    @Override
    public void realmSet$replyMessageId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.replyMessageIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.replyMessageIdIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.replyMessageIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.replyMessageIdIndex, value);
        }
    }

    /**
     * Another nullable text column read directly from the row, with no link to any other object.
     */
    @Override
    public String realmGet$nextVersionId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.nextVersionIdIndex);
    }

    @Override
    public void realmSet$nextVersionId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.nextVersionIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.nextVersionIdIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nextVersionIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.nextVersionIdIndex, value);
        }
    }

    /**
     * Returns the full stored long, with no narrowing cast.
     */
    @Override
    public long realmGet$editDate() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.editDateIndex);
    }

    /**
     * Takes a long, so the value is stored unchanged on both paths.
     */
    @Override
    public void realmSet$editDate(long value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.editDateIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.editDateIndex, value);
    }

    /**
     * Nullable STRING column; returns null when the row holds null.
     */
    @Override
    public String realmGet$previousRecordId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.previousRecordIdIndex);
    }

    @Override
    public void realmSet$previousRecordId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.previousRecordIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.previousRecordIdIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.previousRecordIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.previousRecordIdIndex, value);
        }
    }

    /**
     * The column is INTEGER, not boolean, and reads through the same int narrowing as the other
     * int-typed columns.
     */
    @Override
    public int realmGet$isDeletedRemotely() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.isDeletedRemotelyIndex);
    }

    /**
     * Stores the int as given, with no mapping to a boolean.
     */
    @Override
    public void realmSet$isDeletedRemotely(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.isDeletedRemotelyIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.isDeletedRemotelyIndex, value);
    }

    /**
     * Built once when the class initialises and shared by every caller of a(). It describes the
     * properties the schema should hold for RLMChatMessage, without reference to any open realm.
     */
    private static final OsObjectSchemaInfo expectedSchemaInfo = buildSchemaInfo();

    /**
     * The three flags on each property are primary key, indexed and required, in that order. Only
     * messageId is primary key and indexed. STRING properties are non-required, so they may hold
     * null, while the INTEGER and DOUBLE ones are required.
     */
    private static OsObjectSchemaInfo buildSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RLMChatMessage");
        // messageId is primary key and indexed yet not required, which is why the lookup in
        // a(Realm, ...) has a separate branch for a null key.
        builder.addPersistedProperty("messageId", RealmFieldType.STRING, true, true, false);
        builder.addPersistedProperty("roomId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("type", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("messageType", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("direction", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("date", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("status", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("senderJid", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("content", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("latitude", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedProperty("longitude", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedProperty("tags", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("version", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("expectedReadCount", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("readJidSet", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("removed", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("sendFailureCount", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("allowAutoResend", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("lastJoinerJid", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("recordId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("replyMessageId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("nextVersionId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("editDate", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("previousRecordId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("isDeletedRemotely", RealmFieldType.INTEGER, false, false, true);
        return builder.build();
    }

    /**
     * Returns the same shared instance on every call instead of building a new one.
     */
    public static OsObjectSchemaInfo a() {
        return expectedSchemaInfo;
    }

    /**
     * Builds fresh column info on each call, resolving every index against the schema passed in.
     */
    public static RLMChatMessageColumnInfo a(OsSchemaInfo schemaInfo) {
        return new RLMChatMessageColumnInfo(schemaInfo);
    }

    /**
     * Table name for this model: the prefix class_ followed by RLMChatMessage, the name used in
     * buildSchemaInfo.
     */
    public static String b() {
        return "class_RLMChatMessage";
    }

    /**
     * Copy-or-update entry point. Example: with update true and a row whose messageId is m7, that
     * row is wrapped in a new proxy and overwritten field by field. With no match, or with update
     * false, b inserts a new row instead.
     */
    public static RLMChatMessage a(Realm realm, RLMChatMessage object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Only a source that is a proxy with a bound realm takes these checks; a plain
        // RLMChatMessage goes straight to the cache lookup.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            BaseRealm prevRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            // A source bound to a realm with a different threadId is rejected outright, never copied.
            if (prevRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // When both realms have equal getPath(), the source is returned as is, with no copy and no
            // update.
            if (prevRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        // Fetched before the cache check, but only filled and cleared inside the update branch
        // below.
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // cache maps each source object to the proxy already made for it during this copy, so a
        // source met twice yields one row and one proxy.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (RLMChatMessage) cachedRealmObject;
        }

        RLMChatMessage realmObject = null;
        // canUpdate starts as the caller's update flag and drops to false when no row matches,
        // which turns the update into an insert.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RLMChatMessage.class);
            // The primary key column is messageId, the only property built with the primary-key
            // flag.
            long pkColumnIndex = table.getPrimaryKey();
            String value = ((RLMChatMessageRealmProxyInterface) object).realmGet$messageId();
            long rowIndex = -1L;
            if (value == null) {
                // A null messageId is looked up through l(); a non-null one through
                // findFirstString(pkColumnIndex, value).
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            // -1 means the search found no row with this key.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The context is filled for the found row before the proxy is created, and realm$injectObjectContext
                    // reads from that same context. The finally block clears it even if creating
                    // the proxy throws, so the next object does not pick up this row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(RLMChatMessage.class), false, Collections.<String> emptyList());
                    realmObject = new RLMChatMessageRealmProxy();
                    // The proxy is cached before its fields are overwritten, so a later lookup of
                    // the same source during this copy returns this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // Example: update true and no row for m7 leaves canUpdate false, so b runs and inserts.
        // The original update flag is passed to b unchanged.
        return (canUpdate) ? a(realm, realmObject, object, cache) : b(realm, object, update, cache);
    }

    /**
     * Inserts a new row keyed by the source's messageId, then copies the other 24 fields across. A
     * source already in cache returns its earlier proxy, and no new row is made.
     */
    public static RLMChatMessage b(Realm realm, RLMChatMessage newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (RLMChatMessage) cachedRealmObject;
        }

        // messageId enters only here, as the key argument with acceptDefaultValue false and no
        // excluded fields. It is absent from the setter list below because realmSet$messageId
        // throws once construction has finished.
        RLMChatMessage realmObject = realm.createObjectInternal(RLMChatMessage.class, ((RLMChatMessageRealmProxyInterface) newObject).realmGet$messageId(), false, Collections.<String> emptyList());
        // Cached before the field copy, as in the update path, so the mapping exists even while
        // the setters below run.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        RLMChatMessageRealmProxyInterface realmObjectSource = (RLMChatMessageRealmProxyInterface) newObject;
        RLMChatMessageRealmProxyInterface realmObjectCopy = (RLMChatMessageRealmProxyInterface) realmObject;

        // Each value is read through the source's own interface getter, so a managed source on
        // another path is read from its own row.
        realmObjectCopy.realmSet$roomId(realmObjectSource.realmGet$roomId());
        realmObjectCopy.realmSet$type(realmObjectSource.realmGet$type());
        realmObjectCopy.realmSet$messageType(realmObjectSource.realmGet$messageType());
        realmObjectCopy.realmSet$direction(realmObjectSource.realmGet$direction());
        realmObjectCopy.realmSet$date(realmObjectSource.realmGet$date());
        realmObjectCopy.realmSet$status(realmObjectSource.realmGet$status());
        realmObjectCopy.realmSet$senderJid(realmObjectSource.realmGet$senderJid());
        realmObjectCopy.realmSet$content(realmObjectSource.realmGet$content());
        realmObjectCopy.realmSet$latitude(realmObjectSource.realmGet$latitude());
        realmObjectCopy.realmSet$longitude(realmObjectSource.realmGet$longitude());
        realmObjectCopy.realmSet$tags(realmObjectSource.realmGet$tags());
        realmObjectCopy.realmSet$version(realmObjectSource.realmGet$version());
        realmObjectCopy.realmSet$expectedReadCount(realmObjectSource.realmGet$expectedReadCount());
        realmObjectCopy.realmSet$readJidSet(realmObjectSource.realmGet$readJidSet());
        realmObjectCopy.realmSet$removed(realmObjectSource.realmGet$removed());
        realmObjectCopy.realmSet$sendFailureCount(realmObjectSource.realmGet$sendFailureCount());
        realmObjectCopy.realmSet$allowAutoResend(realmObjectSource.realmGet$allowAutoResend());
        realmObjectCopy.realmSet$lastJoinerJid(realmObjectSource.realmGet$lastJoinerJid());
        realmObjectCopy.realmSet$recordId(realmObjectSource.realmGet$recordId());
        realmObjectCopy.realmSet$replyMessageId(realmObjectSource.realmGet$replyMessageId());
        realmObjectCopy.realmSet$nextVersionId(realmObjectSource.realmGet$nextVersionId());
        realmObjectCopy.realmSet$editDate(realmObjectSource.realmGet$editDate());
        realmObjectCopy.realmSet$previousRecordId(realmObjectSource.realmGet$previousRecordId());
        realmObjectCopy.realmSet$isDeletedRemotely(realmObjectSource.realmGet$isDeletedRemotely());
        return realmObject;
    }

    /**
     * Overwrites all 24 non-key fields of an existing row with the source's values. messageId is
     * left as is, since the row was found by that key, and a null string in the source becomes
     * null in the row.
     */
    static RLMChatMessage a(Realm realm, RLMChatMessage realmObject, RLMChatMessage newObject, Map<RealmModel, RealmObjectProxy> cache) {
        RLMChatMessageRealmProxyInterface realmObjectTarget = (RLMChatMessageRealmProxyInterface) realmObject;
        RLMChatMessageRealmProxyInterface realmObjectSource = (RLMChatMessageRealmProxyInterface) newObject;
        realmObjectTarget.realmSet$roomId(realmObjectSource.realmGet$roomId());
        realmObjectTarget.realmSet$type(realmObjectSource.realmGet$type());
        realmObjectTarget.realmSet$messageType(realmObjectSource.realmGet$messageType());
        realmObjectTarget.realmSet$direction(realmObjectSource.realmGet$direction());
        realmObjectTarget.realmSet$date(realmObjectSource.realmGet$date());
        realmObjectTarget.realmSet$status(realmObjectSource.realmGet$status());
        realmObjectTarget.realmSet$senderJid(realmObjectSource.realmGet$senderJid());
        realmObjectTarget.realmSet$content(realmObjectSource.realmGet$content());
        realmObjectTarget.realmSet$latitude(realmObjectSource.realmGet$latitude());
        realmObjectTarget.realmSet$longitude(realmObjectSource.realmGet$longitude());
        realmObjectTarget.realmSet$tags(realmObjectSource.realmGet$tags());
        realmObjectTarget.realmSet$version(realmObjectSource.realmGet$version());
        realmObjectTarget.realmSet$expectedReadCount(realmObjectSource.realmGet$expectedReadCount());
        realmObjectTarget.realmSet$readJidSet(realmObjectSource.realmGet$readJidSet());
        realmObjectTarget.realmSet$removed(realmObjectSource.realmGet$removed());
        realmObjectTarget.realmSet$sendFailureCount(realmObjectSource.realmGet$sendFailureCount());
        realmObjectTarget.realmSet$allowAutoResend(realmObjectSource.realmGet$allowAutoResend());
        realmObjectTarget.realmSet$lastJoinerJid(realmObjectSource.realmGet$lastJoinerJid());
        realmObjectTarget.realmSet$recordId(realmObjectSource.realmGet$recordId());
        realmObjectTarget.realmSet$replyMessageId(realmObjectSource.realmGet$replyMessageId());
        realmObjectTarget.realmSet$nextVersionId(realmObjectSource.realmGet$nextVersionId());
        realmObjectTarget.realmSet$editDate(realmObjectSource.realmGet$editDate());
        realmObjectTarget.realmSet$previousRecordId(realmObjectSource.realmGet$previousRecordId());
        realmObjectTarget.realmSet$isDeletedRemotely(realmObjectSource.realmGet$isDeletedRemotely());
        return realmObject;
    }

    /**
     * Returns Invalid object for a proxy that fails RealmObject.isValid. Otherwise it gives one
     * {name:value} block per field, in schema order, comma-separated inside proxy[ ]. Example: a
     * null roomId prints {roomId:null} and a latitude of 1.5 prints {latitude:1.5}.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RLMChatMessage = proxy[");
            stringBuilder.append("{messageId:");
            // Each nullable string getter is called twice, once for the null test and once to
            // append, and both calls repeat the validity check.
            stringBuilder.append(realmGet$messageId() != null ? realmGet$messageId() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{roomId:");
            stringBuilder.append(realmGet$roomId() != null ? realmGet$roomId() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{type:");
            stringBuilder.append(realmGet$type() != null ? realmGet$type() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{messageType:");
            stringBuilder.append(realmGet$messageType());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{direction:");
            stringBuilder.append(realmGet$direction());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{date:");
            stringBuilder.append(realmGet$date());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{status:");
            stringBuilder.append(realmGet$status());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{senderJid:");
            stringBuilder.append(realmGet$senderJid() != null ? realmGet$senderJid() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{content:");
            stringBuilder.append(realmGet$content() != null ? realmGet$content() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{latitude:");
            stringBuilder.append(realmGet$latitude());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{longitude:");
            stringBuilder.append(realmGet$longitude());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{tags:");
            stringBuilder.append(realmGet$tags() != null ? realmGet$tags() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{version:");
            stringBuilder.append(realmGet$version());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{expectedReadCount:");
            stringBuilder.append(realmGet$expectedReadCount());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{readJidSet:");
            stringBuilder.append(realmGet$readJidSet() != null ? realmGet$readJidSet() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{removed:");
            stringBuilder.append(realmGet$removed());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{sendFailureCount:");
            stringBuilder.append(realmGet$sendFailureCount());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{allowAutoResend:");
            stringBuilder.append(realmGet$allowAutoResend());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{lastJoinerJid:");
            stringBuilder.append(realmGet$lastJoinerJid() != null ? realmGet$lastJoinerJid() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{recordId:");
            stringBuilder.append(realmGet$recordId() != null ? realmGet$recordId() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{replyMessageId:");
            stringBuilder.append(realmGet$replyMessageId() != null ? realmGet$replyMessageId() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{nextVersionId:");
            stringBuilder.append(realmGet$nextVersionId() != null ? realmGet$nextVersionId() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{editDate:");
            stringBuilder.append(realmGet$editDate());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{previousRecordId:");
            stringBuilder.append(realmGet$previousRecordId() != null ? realmGet$previousRecordId() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{isDeletedRemotely:");
            stringBuilder.append(realmGet$isDeletedRemotely());
            stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Returns the field as is, which stays null until realm$injectObjectContext has run.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the realm's getPath(), the table name and the row index, the same three values equals
     * compares, so equal proxies hash alike. The contents of the row's fields play no part.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Example: with a null path and a null table name, the first two steps give 31*17 = 527
        // and 31*527 = 16337. A row index of 4294967297 folds to (int)(4294967297 ^ 1) = 0, so the
        // result is 31*16337 = 506447.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The high and low 32 bits are XORed before the cast, so row indexes above int range still
        // change the hash.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass() must match exactly, an unmanaged RLMChatMessage or any subclass is
        // never equal to a proxy, even with the same field values.
        if (o == null || getClass() != o.getClass()) return false;

        RLMChatMessageRealmProxy aRLMChatMessage = (RLMChatMessageRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRLMChatMessage.proxyState.getRealm$realm().getPath();
        // Null-safe comparison: two null paths count as equal, while a null and a non-null do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRLMChatMessage.proxyState.getRow$realm().getTable().getName();
        // The table name check uses the same null-safe rule as the path check above.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Rows match only when the realm getPath(), the table name and the row index all agree.
        if (proxyState.getRow$realm().getIndex() != aRLMChatMessage.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
