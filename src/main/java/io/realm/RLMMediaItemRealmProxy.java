/*
 * Maps each field of an RLMMediaItem onto one column of the "class_RLMMediaItem" table, reading
 * and writing through the row held in proxyState at column indices cached in
 * RLMMediaItemColumnInfo. createObjectSchemaInfo declares the 19 columns and their types.
 * RLMMediaItemColumnInfo resolves each column's index by name from a live schema, and every
 * realmGet$/realmSet$ pair passes that index to Row or Table calls. copyOrUpdate and copy bring an
 * object into a Realm by creating a new managed row and copying all 19 fields through the
 * interface accessors, using a cache that maps each source object to its copy. equals and hashCode
 * identify a proxy by Realm path, table name and row index, not by field values.
 */
package io.realm;

import com.elvavo.elvavo.backup.provider.realm.table.RLMMediaItem;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Proxy for RLMMediaItem: each persisted field is reached through realmGet$/realmSet$ on
 * proxyState's row, using column indices cached in columnInfo. realm$injectObjectContext() must run before any accessor,
 * since every accessor dereferences proxyState and columnInfo.
 */
public class RLMMediaItemRealmProxy extends RLMMediaItem
    implements RealmObjectProxy, RLMMediaItemRealmProxyInterface {

    /**
     * One long column index per persisted field. The field set must match createObjectSchemaInfo,
     * FIELD_NAMES and the copy loop in copy(ColumnInfo, ColumnInfo).
     */
    static final class RLMMediaItemColumnInfo extends ColumnInfo {
        /**
         * Set by the constructor from the column of the same name and overwritten by
         * copy(ColumnInfo, ColumnInfo); the accessors pass these values unchanged to Row and Table
         * calls as the column argument.
         */
        long messageIdIndex;
        long ephemearlTtlIndex;
        long roomIdIndex;
        long typeIndex;
        long embeddedResourceIndex;
        long embeddedMediaAspectIndex;
        long thumbnailIndex;
        long allowVideoCompressIndex;
        long fileCldIndex;
        long fileExpireDateIndex;
        long fileMimeTypeIndex;
        long fileNameIndex;
        long fileOpDoneIndex;
        long fileSizeIndex;
        long fileURLIndex;
        long mediaDurationStrIndex;
        long titleIndex;
        long subTitleIndex;
        long albumIndex;

        RLMMediaItemColumnInfo(OsSchemaInfo schemaInfo) {
            // 19 equals the number of addColumnDetails calls that follow, one per persisted field.
            super(19);
            // Looks up the object schema by the same class name that createObjectSchemaInfo
            // builds, so renaming the class in one place without the other breaks this lookup.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RLMMediaItem");
            // Each index comes from a lookup by column name, so its value depends on the live
            // schema rather than on the order of these lines.
            this.messageIdIndex = addColumnDetails("messageId", objectSchemaInfo);
            this.ephemearlTtlIndex = addColumnDetails("ephemearlTtl", objectSchemaInfo);
            this.roomIdIndex = addColumnDetails("roomId", objectSchemaInfo);
            this.typeIndex = addColumnDetails("type", objectSchemaInfo);
            this.embeddedResourceIndex = addColumnDetails("embeddedResource", objectSchemaInfo);
            this.embeddedMediaAspectIndex = addColumnDetails("embeddedMediaAspect", objectSchemaInfo);
            this.thumbnailIndex = addColumnDetails("thumbnail", objectSchemaInfo);
            this.allowVideoCompressIndex = addColumnDetails("allowVideoCompress", objectSchemaInfo);
            this.fileCldIndex = addColumnDetails("fileCld", objectSchemaInfo);
            this.fileExpireDateIndex = addColumnDetails("fileExpireDate", objectSchemaInfo);
            this.fileMimeTypeIndex = addColumnDetails("fileMimeType", objectSchemaInfo);
            this.fileNameIndex = addColumnDetails("fileName", objectSchemaInfo);
            this.fileOpDoneIndex = addColumnDetails("fileOpDone", objectSchemaInfo);
            this.fileSizeIndex = addColumnDetails("fileSize", objectSchemaInfo);
            this.fileURLIndex = addColumnDetails("fileURL", objectSchemaInfo);
            this.mediaDurationStrIndex = addColumnDetails("mediaDurationStr", objectSchemaInfo);
            this.titleIndex = addColumnDetails("title", objectSchemaInfo);
            this.subTitleIndex = addColumnDetails("subTitle", objectSchemaInfo);
            this.albumIndex = addColumnDetails("album", objectSchemaInfo);
        }

        @Override
        protected final void copy(ColumnInfo src, ColumnInfo dst) {
            final RLMMediaItemColumnInfo srcInfo = (RLMMediaItemColumnInfo) src;
            final RLMMediaItemColumnInfo dstInfo = (RLMMediaItemColumnInfo) dst;
            dstInfo.messageIdIndex = srcInfo.messageIdIndex;
            dstInfo.ephemearlTtlIndex = srcInfo.ephemearlTtlIndex;
            dstInfo.roomIdIndex = srcInfo.roomIdIndex;
            dstInfo.typeIndex = srcInfo.typeIndex;
            dstInfo.embeddedResourceIndex = srcInfo.embeddedResourceIndex;
            dstInfo.embeddedMediaAspectIndex = srcInfo.embeddedMediaAspectIndex;
            dstInfo.thumbnailIndex = srcInfo.thumbnailIndex;
            dstInfo.allowVideoCompressIndex = srcInfo.allowVideoCompressIndex;
            dstInfo.fileCldIndex = srcInfo.fileCldIndex;
            dstInfo.fileExpireDateIndex = srcInfo.fileExpireDateIndex;
            dstInfo.fileMimeTypeIndex = srcInfo.fileMimeTypeIndex;
            dstInfo.fileNameIndex = srcInfo.fileNameIndex;
            dstInfo.fileOpDoneIndex = srcInfo.fileOpDoneIndex;
            dstInfo.fileSizeIndex = srcInfo.fileSizeIndex;
            dstInfo.fileURLIndex = srcInfo.fileURLIndex;
            dstInfo.mediaDurationStrIndex = srcInfo.mediaDurationStrIndex;
            dstInfo.titleIndex = srcInfo.titleIndex;
            dstInfo.subTitleIndex = srcInfo.subTitleIndex;
            dstInfo.albumIndex = srcInfo.albumIndex;
        }
    }

    /**
     * Built once when the class is initialised; getObjectSchemaInfo hands out this same instance
     * on every call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createObjectSchemaInfo();
    /**
     * Both instance fields stay null until realm$injectObjectContext runs, so any accessor,
     * toString, equals or hashCode called before that throws NullPointerException.
     */
    private RLMMediaItemColumnInfo columnInfo;
    private ProxyState<RLMMediaItem> proxyState;
    /**
     * Holds the same 19 names in the same order as createObjectSchemaInfo, wrapped as unmodifiable
     * so holders of the list cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("messageId");
        fieldNames.add("ephemearlTtl");
        fieldNames.add("roomId");
        fieldNames.add("type");
        fieldNames.add("embeddedResource");
        fieldNames.add("embeddedMediaAspect");
        fieldNames.add("thumbnail");
        fieldNames.add("allowVideoCompress");
        fieldNames.add("fileCld");
        fieldNames.add("fileExpireDate");
        fieldNames.add("fileMimeType");
        fieldNames.add("fileName");
        fieldNames.add("fileOpDone");
        fieldNames.add("fileSize");
        fieldNames.add("fileURL");
        fieldNames.add("mediaDurationStr");
        fieldNames.add("title");
        fieldNames.add("subTitle");
        fieldNames.add("album");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * This body dereferences proxyState, which within this class is assigned only in
     * realm$injectObjectContext, so that method has to have run before the constructor body
     * executes.
     */
    RLMMediaItemRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    @SuppressWarnings("cast")
    public void realm$injectObjectContext() {
        // The null check makes later calls no-ops, so the first context injected stays bound to
        // this object and a second call cannot switch it to another row or Realm.
        if (proxyState != null) {
            return;
        }
        // Realm, row, column info and both flags are taken from the context
        // BaseRealm.objectContext currently holds, so that context must be filled for this object
        // before the call.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context carries this class's column info; any other ColumnInfo
        // subtype throws ClassCastException here, before proxyState is created.
        this.columnInfo = (RLMMediaItemColumnInfo) context.getColumnInfo();
        // The four set...$realm(...) calls that follow all depend on this object being created first.
        this.proxyState = new ProxyState<RLMMediaItem>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * messageId is a nullable STRING column, so a null cell comes back as null; callers such as
     * toString test for it.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$messageId() {
        // Each getter, and each setter outside the isUnderConstruction() branch, first calls proxyState.getRealm$realm().checkIfValid()
        // before touching the row.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.messageIdIndex);
    }

    @Override
    public void realmSet$messageId(String value) {
        // When isUnderConstruction() is true the write goes through the row's table with a trailing true and returns
        // early, so proxyState.getRealm$realm().checkIfValid() is never called on this path.
        if (proxyState.isUnderConstruction()) {
            // While under construction, values are written as defaults through the table
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.messageIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.messageIdIndex, row.getIndex(), value, true);
                }
            }
            // Returns here whether or not getAcceptDefaultValue$realm() held. With isUnderConstruction() true and getAcceptDefaultValue$realm() false, the value is
            // dropped and nothing is written.
            return;
        }

        // Outside construction the write goes to the row itself after the validity check; a null
        // argument clears the cell rather than storing an empty string.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.messageIdIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.messageIdIndex, value);
        }
    }

    /**
     * ephemearlTtl is a required INTEGER column, so there is no null case to handle on read.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$ephemearlTtl() {
        proxyState.getRealm$realm().checkIfValid();
        // The int columns use the same getPath() read as the long columns (fileExpireDate, fileSize) and
        // narrow the result with an (int) cast.
        return (int) proxyState.getRow$realm().getLong(columnInfo.ephemearlTtlIndex);
    }

    /**
     * The int is widened to long for setLong, so any value written here reads back unchanged
     * through realmGet$ephemearlTtl.
     */
    @Override
    public void realmSet$ephemearlTtl(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.ephemearlTtlIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(columnInfo.ephemearlTtlIndex, value);
    }

    /**
     * Reads the nullable roomId column; an absent value comes back as null, not as an empty
     * string.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$roomId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.roomIdIndex);
    }

    /**
     * Same two paths as realmSet$messageId: a table write with the trailing true during
     * construction, otherwise a row write after checkIfValid.
     */
    @Override
    public void realmSet$roomId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.roomIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.roomIdIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // roomId is declared nullable in createObjectSchemaInfo, which is why a null argument maps
        // to setNull instead of being rejected.
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.roomIdIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.roomIdIndex, value);
        }
    }

    /**
     * type is stored as free text; no check limits it to any fixed set of values in this class.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$type() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.typeIndex);
    }

    @Override
    public void realmSet$type(String value) {
        // With getAcceptDefaultValue$realm() false during construction, a type passed here leaves
        // the row's existing cell untouched.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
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
            this.proxyState.getRow$realm().setNull(columnInfo.typeIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.typeIndex, value);
        }
    }

    /**
     * embeddedResource is returned exactly as stored, with no parsing or conversion in this
     * getter.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$embeddedResource() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.embeddedResourceIndex);
    }

    @Override
    public void realmSet$embeddedResource(String value) {
        // The during-construction branch writes through row.getTable() by row index, not through
        // the Row setters used after construction.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.embeddedResourceIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.embeddedResourceIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.embeddedResourceIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.embeddedResourceIndex, value);
        }
    }

    /**
     * A required FLOAT column, so the getter never has to handle a null cell.
     */
    @Override
    @SuppressWarnings("cast")
    public float realmGet$embeddedMediaAspect() {
        proxyState.getRealm$realm().checkIfValid();
        // embeddedMediaAspect is the only FLOAT column. It is read with g() and written through
        // setFloat.
        return (float) proxyState.getRow$realm().getFloat(columnInfo.embeddedMediaAspectIndex);
    }

    /**
     * There is no null branch here because embeddedMediaAspect is a required FLOAT column and a
     * float argument cannot be null.
     */
    @Override
    public void realmSet$embeddedMediaAspect(float value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setFloat(columnInfo.embeddedMediaAspectIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // NaN and infinite values are passed to setFloat as they are; no range check is applied in
        // this setter.
        this.proxyState.getRow$realm().setFloat(columnInfo.embeddedMediaAspectIndex, value);
    }

    /**
     * thumbnail is a nullable STRING column read as-is from the row.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$thumbnail() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.thumbnailIndex);
    }

    @Override
    public void realmSet$thumbnail(String value) {
        // As with the other String setters, a null value during construction goes through the
        // table's setNull with the trailing true.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.thumbnailIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.thumbnailIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.thumbnailIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.thumbnailIndex, value);
        }
    }

    /**
     * The stored long is narrowed by the (int) cast; a cell holding 4294967297 (2^32 + 1) would
     * read back as 1, although realmSet$allowVideoCompress only ever writes int-range values.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$allowVideoCompress() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.allowVideoCompressIndex);
    }

    @Override
    public void realmSet$allowVideoCompress(int value) {
        // Even under construction the int is widened to long for setLong, so the stored value
        // equals the argument.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.allowVideoCompressIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(columnInfo.allowVideoCompressIndex, value);
    }

    /**
     * fileCld is a nullable STRING column read straight from the row.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$fileCld() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.fileCldIndex);
    }

    @Override
    public void realmSet$fileCld(String value) {
        // A null fileCld under construction becomes a column null via the table, matching the
        // nullable flag in the schema.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.fileCldIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.fileCldIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.fileCldIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.fileCldIndex, value);
        }
    }

    /**
     * A long column read without narrowing, so the full 64-bit range written by
     * realmSet$fileExpireDate comes back intact.
     */
    @Override
    @SuppressWarnings("cast")
    public long realmGet$fileExpireDate() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.fileExpireDateIndex);
    }

    /**
     * The value is stored as given; no unit conversion or clamping happens here.
     */
    @Override
    public void realmSet$fileExpireDate(long value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.fileExpireDateIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(columnInfo.fileExpireDateIndex, value);
    }

    /**
     * Nullable STRING; toString prints the text null when this returns null.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$fileMimeType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.fileMimeTypeIndex);
    }

    /**
     * Both branches pick setNull for a null argument and setString otherwise, so the column never
     * receives a null through setString.
     */
    @Override
    public void realmSet$fileMimeType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.fileMimeTypeIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.fileMimeTypeIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.fileMimeTypeIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.fileMimeTypeIndex, value);
        }
    }

    /**
     * fileName is read from the nullable STRING column with no trimming or normalisation.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$fileName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.fileNameIndex);
    }

    @Override
    public void realmSet$fileName(String value) {
        // Like every setter here, this branch runs before checkIfValid, so writes during
        // construction go ahead without the validity check.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.fileNameIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.fileNameIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.fileNameIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.fileNameIndex, value);
        }
    }

    /**
     * Same int narrowing as the other int getters: the long cell is cast to int on every read.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$fileOpDone() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.fileOpDoneIndex);
    }

    /**
     * Stored through setLong as a widened int, so values from Integer.MIN_VALUE to
     * Integer.MAX_VALUE round-trip exactly.
     */
    @Override
    public void realmSet$fileOpDone(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.fileOpDoneIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(columnInfo.fileOpDoneIndex, value);
    }

    /**
     * fileSize is read as a full long, so sizes above Integer.MAX_VALUE, such as 3000000000, are
     * returned unchanged.
     */
    @Override
    @SuppressWarnings("cast")
    public long realmGet$fileSize() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.fileSizeIndex);
    }

    @Override
    public void realmSet$fileSize(long value) {
        // The under-construction write passes the long unchanged to the table with the trailing
        // true.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.fileSizeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(columnInfo.fileSizeIndex, value);
    }

    /**
     * fileURL is returned exactly as stored, as a plain String.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$fileURL() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.fileURLIndex);
    }

    @Override
    public void realmSet$fileURL(String value) {
        // As in the other String setters, the null test comes before the table call so that
        // setString is never given null.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.fileURLIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.fileURLIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.fileURLIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.fileURLIndex, value);
        }
    }

    /**
     * mediaDurationStr is stored as text and returned as text; it is not parsed into a number
     * here.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$mediaDurationStr() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mediaDurationStrIndex);
    }

    @Override
    public void realmSet$mediaDurationStr(String value) {
        // The flow matches the other String setters; only the column index differs.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.mediaDurationStrIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.mediaDurationStrIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.mediaDurationStrIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.mediaDurationStrIndex, value);
        }
    }

    /**
     * Nullable STRING column read straight from the row.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$title() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.titleIndex);
    }

    /**
     * Under construction with getAcceptDefaultValue$realm() true, the title is written by row
     * index through the owning table; otherwise it is discarded.
     */
    @Override
    public void realmSet$title(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.titleIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.titleIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.titleIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.titleIndex, value);
        }
    }

    /**
     * subTitle uses its own column index, separate from titleIndex, so the two values are stored
     * independently.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$subTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.subTitleIndex);
    }

    /**
     * Same construction and validity handling as realmSet$title, applied to subTitleIndex.
     */
    @Override
    public void realmSet$subTitle(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.subTitleIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.subTitleIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.subTitleIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.subTitleIndex, value);
        }
    }

    /**
     * album is the last of the 19 columns; its getter follows the same checkIfValid-then-getString
     * pattern.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$album() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.albumIndex);
    }

    /**
     * A null album clears the cell on both paths, since the column is declared nullable.
     */
    @Override
    public void realmSet$album(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.albumIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.albumIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(columnInfo.albumIndex);
        } else {
            this.proxyState.getRow$realm().setString(columnInfo.albumIndex, value);
        }
    }

    private static OsObjectSchemaInfo createObjectSchemaInfo() {
        // The builder name must match the name RLMMediaItemColumnInfo looks up and, with the
        // class_ prefix, the name getTableName returns.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RLMMediaItem");
        // The three flags after the type are primary key, indexed and required; no column here is
        // a primary key or indexed, STRING columns are nullable and INTEGER and FLOAT columns are
        // required, which is why only the String setters have a null branch.
        builder.addPersistedProperty("messageId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("ephemearlTtl", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("roomId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("type", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("embeddedResource", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("embeddedMediaAspect", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("thumbnail", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("allowVideoCompress", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("fileCld", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("fileExpireDate", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("fileMimeType", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("fileName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("fileOpDone", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("fileSize", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("fileURL", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("mediaDurationStr", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("title", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("subTitle", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("album", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    /**
     * Returns the schema built once in expectedObjectSchemaInfo instead of building a new one on
     * each call.
     */
    public static OsObjectSchemaInfo getObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Each call builds a fresh RLMMediaItemColumnInfo whose indices are resolved against the given
     * schema.
     */
    public static RLMMediaItemColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RLMMediaItemColumnInfo(schemaInfo);
    }

    /**
     * The table name is the class_ prefix followed by the schema class name used in
     * createObjectSchemaInfo.
     */
    public static String getTableName() {
        return "class_RLMMediaItem";
    }

    /**
     * Returns object itself if it is already a proxy of a Realm whose getPath() equals realm.getPath().
     * Otherwise returns the cached copy for object, or a new copy. Non-proxy objects skip the
     * Realm checks and go straight to the cache lookup.
     */
    public static RLMMediaItem copyOrUpdate(Realm realm, RLMMediaItem object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // Only proxies attached to a Realm take part in the checks. A proxy whose realmGet$proxyState().getRealm$realm() is
            // null falls through to the cache lookup like a plain object.
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // Mixing instances whose threadId fields differ is rejected before anything is copied, so
                // the cache is not touched on this path.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }

                // Same thread and same file path mean the object is already managed by this Realm,
                // so it is returned without being copied or added to the cache.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        // objectContext is fetched here, but this method does not read it afterwards.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A hit means this source was already copied during the current operation, so the existing
        // managed copy is reused instead of creating a second row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (RLMMediaItem) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static RLMMediaItem copy(Realm realm, RLMMediaItem newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // Checking the cache again lets copy be called directly as well as through copyOrUpdate
        // without producing duplicate rows.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (RLMMediaItem) cachedRealmObject;
        } else {
            // The managed row is created before any field is set; its values come from the source
            // through the setters that follow.
            RLMMediaItem realmObject = realm.createObjectInternal(RLMMediaItem.class, false, Collections.<String>emptyList());
            // Registering the copy before filling it means any later lookup of newObject in this
            // cache returns this object, even while its fields are still being written.
            cache.put(newObject, (RealmObjectProxy) realmObject);

                // This cast requires newObject's class to implement
                // RLMMediaItemRealmProxyInterface; if it does not, ClassCastException is thrown
                // after the row has already been created and cached.
                RLMMediaItemRealmProxyInterface realmObjectSource = (RLMMediaItemRealmProxyInterface) newObject;
                RLMMediaItemRealmProxyInterface realmObjectCopy = (RLMMediaItemRealmProxyInterface) realmObject;


                // Each of the 19 fields is copied one to one, nulls included; each call writes
                // only its own column, so their order does not change the result.
                realmObjectCopy.realmSet$messageId(realmObjectSource.realmGet$messageId());
                realmObjectCopy.realmSet$ephemearlTtl(realmObjectSource.realmGet$ephemearlTtl());
                realmObjectCopy.realmSet$roomId(realmObjectSource.realmGet$roomId());
                realmObjectCopy.realmSet$type(realmObjectSource.realmGet$type());
                realmObjectCopy.realmSet$embeddedResource(realmObjectSource.realmGet$embeddedResource());
                realmObjectCopy.realmSet$embeddedMediaAspect(realmObjectSource.realmGet$embeddedMediaAspect());
                realmObjectCopy.realmSet$thumbnail(realmObjectSource.realmGet$thumbnail());
                realmObjectCopy.realmSet$allowVideoCompress(realmObjectSource.realmGet$allowVideoCompress());
                realmObjectCopy.realmSet$fileCld(realmObjectSource.realmGet$fileCld());
                realmObjectCopy.realmSet$fileExpireDate(realmObjectSource.realmGet$fileExpireDate());
                realmObjectCopy.realmSet$fileMimeType(realmObjectSource.realmGet$fileMimeType());
                realmObjectCopy.realmSet$fileName(realmObjectSource.realmGet$fileName());
                realmObjectCopy.realmSet$fileOpDone(realmObjectSource.realmGet$fileOpDone());
                realmObjectCopy.realmSet$fileSize(realmObjectSource.realmGet$fileSize());
                realmObjectCopy.realmSet$fileURL(realmObjectSource.realmGet$fileURL());
                realmObjectCopy.realmSet$mediaDurationStr(realmObjectSource.realmGet$mediaDurationStr());
                realmObjectCopy.realmSet$title(realmObjectSource.realmGet$title());
                realmObjectCopy.realmSet$subTitle(realmObjectSource.realmGet$subTitle());
                realmObjectCopy.realmSet$album(realmObjectSource.realmGet$album());

            return realmObject;
        }
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // The validity check comes first so that the getters below, each of which calls
        // checkIfValid, are reached only for an object that RealmObject.isValid accepts.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Output has the form RLMMediaItem =
        // proxy[{messageId:m1},{ephemearlTtl:0},...,{album:null}], with commas between fields and
        // none before the closing bracket.
        StringBuilder stringBuilder = new StringBuilder("RLMMediaItem = proxy[");
        stringBuilder.append("{messageId:");
        // Each String getter is called twice, once for the null test and once for the value, so
        // every String field costs two row reads.
        stringBuilder.append(realmGet$messageId() != null ? realmGet$messageId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ephemearlTtl:");
        // Primitive fields are appended directly, so a zero value prints as 0, never as the text
        // null.
        stringBuilder.append(realmGet$ephemearlTtl());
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
        stringBuilder.append("{embeddedResource:");
        stringBuilder.append(realmGet$embeddedResource() != null ? realmGet$embeddedResource() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{embeddedMediaAspect:");
        // The float is appended in Java's Float.toString form, for example 1.5 or NaN.
        stringBuilder.append(realmGet$embeddedMediaAspect());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{thumbnail:");
        stringBuilder.append(realmGet$thumbnail() != null ? realmGet$thumbnail() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{allowVideoCompress:");
        stringBuilder.append(realmGet$allowVideoCompress());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fileCld:");
        stringBuilder.append(realmGet$fileCld() != null ? realmGet$fileCld() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fileExpireDate:");
        stringBuilder.append(realmGet$fileExpireDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fileMimeType:");
        stringBuilder.append(realmGet$fileMimeType() != null ? realmGet$fileMimeType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fileName:");
        stringBuilder.append(realmGet$fileName() != null ? realmGet$fileName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fileOpDone:");
        stringBuilder.append(realmGet$fileOpDone());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fileSize:");
        stringBuilder.append(realmGet$fileSize());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fileURL:");
        stringBuilder.append(realmGet$fileURL() != null ? realmGet$fileURL() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mediaDurationStr:");
        stringBuilder.append(realmGet$mediaDurationStr() != null ? realmGet$mediaDurationStr() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        stringBuilder.append(realmGet$title() != null ? realmGet$title() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{subTitle:");
        stringBuilder.append(realmGet$subTitle() != null ? realmGet$subTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{album:");
        stringBuilder.append(realmGet$album() != null ? realmGet$album() : "null");
        stringBuilder.append("}");
        // Closes the bracket opened in the StringBuilder constructor; no trailing comma follows
        // the album entry.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Returns null until realm$injectObjectContext has run; copyOrUpdate reads this on other
        // proxies to find the Realm that owns them.
        return proxyState;
    }

    /**
     * Combines the Realm's getPath(), the table name and the row index, which are the same three values
     * equals compares, so equal proxies hash alike. Example: with both names null and rowIndex 5,
     * the result is 31*(31*(31*17)) + 5 = 506447 + 5 = 506452.
     */
    @Override
    public int hashCode() {
        // Nothing is cached: the path, table name and row index are read again on every call.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // XOR-ing with the high half folds a 64-bit index into 32 bits; for rowIndex 4294967297
        // (2^32 + 1), rowIndex >>> 32 is 1, the XOR gives 4294967296, and the int cast contributes
        // 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only if they have the same runtime class, an equal getPath(), an equal
     * table name and the same row index. Field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a plain RLMMediaItem or an instance of any other subclass never
        // equals a proxy, even for the same row.
        if (o == null || getClass() != o.getClass()) return false;

        RLMMediaItemRealmProxy aRLMMediaItem = (RLMMediaItemRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRLMMediaItem.proxyState.getRealm$realm().getPath();
        // Two null paths count as equal; a null path and a non-null path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRLMMediaItem.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Checked last, after the cheaper identity and class tests and the string comparisons have
        // passed.
        if (proxyState.getRow$realm().getIndex() != aRLMMediaItem.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
