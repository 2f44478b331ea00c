/*
 * Maps an RLMSMSReceipt object onto one row of the class_RLMSMSReceipt table. The table has six
 * columns: an optional string, four ints stored as integer columns, and a double.
 * realm$injectObjectContext fills columnInfo and proxyState from the current
 * BaseRealm.objectContext. After that, each getter runs checkIfValid and then reads the row
 * through the column indexes held in RLMSMSReceiptColumnInfo, while setters branch on
 * isUnderConstruction. copyOrUpdate and copy move an object into a target realm and use the
 * identity cache to reuse earlier copies. equals and hashCode identify a proxy by realm path,
 * table name and row index.
 */
package io.realm;

import com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RLMSMSReceiptRealmProxy extends RLMSMSReceipt
    implements RealmObjectProxy, RLMSMSReceiptRealmProxyInterface {

    /**
     * Holds the column indexes for the six persisted fields, each resolved by name from the
     * RLMSMSReceipt object schema; every accessor takes its index from here instead of a fixed
     * position.
     */
    static final class RLMSMSReceiptColumnInfo extends ColumnInfo {
        long messageIdIndex;
        long isSuccessfulIndex;
        long successCountIndex;
        long failCountIndex;
        long costIndex;
        long errorCodeIndex;

        RLMSMSReceiptColumnInfo(OsSchemaInfo schemaInfo) {
            // The count 6 matches the six addColumnDetails calls below, so adding a field means
            // changing both.
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RLMSMSReceipt");
            this.messageIdIndex = addColumnDetails("messageId", objectSchemaInfo);
            this.isSuccessfulIndex = addColumnDetails("isSuccessful", objectSchemaInfo);
            this.successCountIndex = addColumnDetails("successCount", objectSchemaInfo);
            this.failCountIndex = addColumnDetails("failCount", objectSchemaInfo);
            this.costIndex = addColumnDetails("cost", objectSchemaInfo);
            this.errorCodeIndex = addColumnDetails("errorCode", objectSchemaInfo);
        }

        /**
         * Overwrites each of the six indexes in rawDst with the value from rawSrc; if either
         * argument is another ColumnInfo type, its cast throws ClassCastException.
         */
        @Override
        protected final void copy(final ColumnInfo rawSrc, final ColumnInfo rawDst) {
            final RLMSMSReceiptColumnInfo src = (RLMSMSReceiptColumnInfo) rawSrc;
            final RLMSMSReceiptColumnInfo dst = (RLMSMSReceiptColumnInfo) rawDst;
            dst.messageIdIndex = src.messageIdIndex;
            dst.isSuccessfulIndex = src.isSuccessfulIndex;
            dst.successCountIndex = src.successCountIndex;
            dst.failCountIndex = src.failCountIndex;
            dst.costIndex = src.costIndex;
            dst.errorCodeIndex = src.errorCodeIndex;
        }
    }

    /**
     * Built once when the class loads and handed out unchanged by getSchemaInfo.
     */
    private static final OsObjectSchemaInfo schemaInfo = createSchemaInfo();
    /**
     * Both stay null until realm$injectObjectContext runs, and every accessor dereferences them,
     * so injection must come before any getter or setter.
     */
    private RLMSMSReceiptColumnInfo columnInfo;
    private ProxyState<RLMSMSReceipt> proxyState;
    /**
     * Holds the same six names in the same order as createSchemaInfo and the column info
     * constructor, wrapped so callers cannot change the list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("messageId");
        fieldNames.add("isSuccessful");
        fieldNames.add("successCount");
        fieldNames.add("failCount");
        fieldNames.add("cost");
        fieldNames.add("errorCode");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    RLMSMSReceiptRealmProxy() {
        // proxyState must already be set here, as realm$injectObjectContext does; once
        // construction is marked finished, setters stop using the default-value path and write the
        // row directly after checkIfValid.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // The early return makes injection happen only once, so a later call cannot swap in
        // another row or realm.
        if (this.proxyState != null) {
            return;
        }
        // The realm, row, column info, default-value flag and excluded fields all come from
        // whatever the caller placed in BaseRealm.objectContext, so it must be set before the
        // proxy is built, as the profile proxy's copyOrUpdate does with set and clear.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (RLMSMSReceiptColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<RLMSMSReceipt>(this);
        this.proxyState.setRealm$realm(context.getRealm());
        this.proxyState.setRow$realm(context.getRow());
        this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(context.getExcludeFields());
    }


    @Override
    public String getMessageId() {
        // checkIfValid runs before the read, so a realm that can no longer be used fails here
        // rather than at the row access.
        proxyState.getRealm$realm().checkIfValid();
        // Can return null, because createSchemaInfo declares messageId as not required.
        return proxyState.getRow$realm().getString(columnInfo.messageIdIndex);
    }

    @Override
    public void setMessageId(String value) {
        // There are two write paths. When isUnderConstruction() holds, the value is written through the table only
        // if getAcceptDefaultValue$realm() also holds; otherwise the call writes nothing. When isUnderConstruction() does not hold, getRealm$realm().checkIfValid()
        // runs first and the row is written directly. In both paths null takes its own call
        // instead of the String overload.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.messageIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.messageIdIndex, row.getIndex(), value, true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.messageIdIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.messageIdIndex, value);
            }
        }
    }

    @Override
    public int getIsSuccessful() {
        proxyState.getRealm$realm().checkIfValid();
        // The column is stored as a long and the cast keeps its low 32 bits; values written by
        // setIsSuccessful are ints, so setIsSuccessful(1) stores 1L and reads back as 1.
        return (int) proxyState.getRow$realm().getLong(columnInfo.isSuccessfulIndex);
    }

    @Override
    public void setIsSuccessful(int value) {
        // Follows the same two write paths as setMessageId, but with no null branch because an int
        // cannot be null.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                // The trailing true hands the value to the table as a default for the row being
                // built.
                row.getTable().setLong(columnInfo.isSuccessfulIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.isSuccessfulIndex, value);
        }
    }

    @Override
    public int getSuccessCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.successCountIndex);
    }

    @Override
    public void setSuccessCount(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.successCountIndex, row.getIndex(), value, true);
            }
        } else {
            // Outside construction, a realm that fails checkIfValid throws before the row changes.
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.successCountIndex, value);
        }
    }

    @Override
    public int getFailCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.failCountIndex);
    }

    @Override
    public void setFailCount(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.failCountIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.failCountIndex, value);
        }
    }

    @Override
    public double getCost() {
        proxyState.getRealm$realm().checkIfValid();
        // Read as a double with no conversion, since the column is declared as a required DOUBLE.
        return proxyState.getRow$realm().getDouble(columnInfo.costIndex);
    }

    @Override
    public void setCost(double value) {
        // Follows the same pattern with setDouble, so setCost(0.25) after construction writes 0.25
        // straight to the row.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setDouble(columnInfo.costIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setDouble(columnInfo.costIndex, value);
        }
    }

    @Override
    public int getErrorCode() {
        proxyState.getRealm$realm().checkIfValid();
        // Read like the other int columns: getLong narrowed to int.
        return (int) proxyState.getRow$realm().getLong(columnInfo.errorCodeIndex);
    }

    @Override
    public void setErrorCode(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.errorCodeIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.errorCodeIndex, value);
        }
    }

    /**
     * Declares the stored layout, passing for each field its name, its type, then the primary-key,
     * indexed and required flags. messageId is the only optional field, which is why only its
     * setter has a null branch. No field is a primary key, so copy creates rows without a key
     * value.
     */
    private static OsObjectSchemaInfo createSchemaInfo() {
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RLMSMSReceipt");
        builder.addPersistedProperty("messageId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("isSuccessful", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("successCount", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("failCount", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("cost", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedProperty("errorCode", RealmFieldType.INTEGER, false, false, true);
        return builder.build();
    }

    public static OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    /**
     * Resolves column indexes against the given schema and builds a new RLMSMSReceiptColumnInfo on
     * every call.
     */
    public static RLMSMSReceiptColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RLMSMSReceiptColumnInfo(schemaInfo);
    }

    /**
     * The table name is the schema name RLMSMSReceipt with the class_ prefix.
     */
    public static String getTableName() {
        return "class_RLMSMSReceipt";
    }

    /**
     * Returns object unchanged when its realm reports the same getPath() as the target. Otherwise it
     * returns the cached copy or makes a new one. update does not lead to any lookup of an
     * existing row here.
     */
    public static com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt copyOrUpdate(Realm realm, com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Only a proxy that already has a realm enters this block; any other object goes straight
        // to the cache check and copy.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            // A different threadId on the source realm is rejected with the other-threads message before
            // anything is copied.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
            }
            // A matching path means the object is already in the target file, so no copy is made
            // and the cache is left untouched.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache is keyed by the source object, so lookups use its equals and hashCode. For a
        // proxy source, those compare realm getPath(), table name and row index.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt) cachedRealmObject;
        } else {

            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row in realm and fills it from newObject, unless newObject already maps to a
     * copy in cache. newObject must implement RLMSMSReceiptRealmProxyInterface or the cast below
     * throws. update is not read.
     */
    public static com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt copy(Realm realm, com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt) cachedRealmObject;
        } else {
            // The false argument turns off the default-value path, so setters called while the
            // proxy is built write nothing, and the fields are filled only by the explicit calls
            // below.
            com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt realmObject = realm.createObjectInternal(com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt.class, false, Collections.<String>emptyList());
            // The entry is stored before the fields are copied, so any later lookup of the same
            // source in this cache returns this row instead of creating a second one.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            RLMSMSReceiptRealmProxyInterface realmObjectSource = (RLMSMSReceiptRealmProxyInterface) newObject;
            RLMSMSReceiptRealmProxyInterface realmObjectCopy = (RLMSMSReceiptRealmProxyInterface) realmObject;

            // realmObject has finished construction, so each setter takes the direct path:
            // checkIfValid, then a row write, with a null messageId written through setNull.
            realmObjectCopy.setMessageId(realmObjectSource.getMessageId());
            realmObjectCopy.setIsSuccessful(realmObjectSource.getIsSuccessful());
            realmObjectCopy.setSuccessCount(realmObjectSource.getSuccessCount());
            realmObjectCopy.setFailCount(realmObjectSource.getFailCount());
            realmObjectCopy.setCost(realmObjectSource.getCost());
            realmObjectCopy.setErrorCode(realmObjectSource.getErrorCode());
            return realmObject;
        }
    }

    @SuppressWarnings("all")
    public String toString() {
        // The getters below run only when this check passes.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces output such as RLMSMSReceipt =
        // proxy[{messageId:null},{isSuccessful:1},{successCount:3},{failCount:0},{cost:0.5},{errorCode:0}].
        StringBuilder stringBuilder = new StringBuilder("RLMSMSReceipt = proxy[");
        stringBuilder.append("{messageId:");
        // A null messageId prints as the text null.
        stringBuilder.append(getMessageId() != null ? getMessageId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isSuccessful:");
        stringBuilder.append(getIsSuccessful());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{successCount:");
        stringBuilder.append(getSuccessCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{failCount:");
        stringBuilder.append(getFailCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cost:");
        stringBuilder.append(getCost());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{errorCode:");
        stringBuilder.append(getErrorCode());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Returns the live state object, which is null before realm$injectObjectContext has run.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Identity comes from where the row lives, not from field values, so two proxies over the
        // same row hash the same.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Uses 17/31 mixing, and the row index folds its high half into its low half. Index 5 adds
        // 5, while index 4294967297 (2^32+1) gives 0x100000001 ^ 1 = 0x100000000, which casts to
        // 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so a plain RLMSMSReceipt never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        RLMSMSReceiptRealmProxy aRLMSMSReceipt = (RLMSMSReceiptRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRLMSMSReceipt.proxyState.getRealm$realm().getPath();
        // Two null paths count as equal; a null path on one side only does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRLMSMSReceipt.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equality ends with the row index: same path, same table name and same index mean the
        // same row.
        if (proxyState.getRow$realm().getIndex() != aRLMSMSReceipt.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
