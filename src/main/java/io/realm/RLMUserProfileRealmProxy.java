/*
 * Maps an RLMUserProfile object onto one row of the class_RLMUserProfile table, whose four
 * optional string columns are keyed by the jid primary key. Once realm$injectObjectContext has
 * taken the realm, row and column indexes from BaseRealm.objectContext, getters read the row.
 * Setters either write defaults during construction or write the row directly, and jid can never
 * be written after construction. copyOrUpdate either reuses an existing row found by jid and
 * overwrites its other fields through copyValues, or falls back to copy, which creates a row with
 * jid as its key. The shared cache maps each source object to its copy so it is copied once.
 */
package io.realm;

import com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile;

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

public class RLMUserProfileRealmProxy extends RLMUserProfile
    implements RealmObjectProxy, RLMUserProfileRealmProxyInterface {

    /**
     * Holds the column indexes for jid and the three other string fields, each resolved by name
     * from the RLMUserProfile schema.
     */
    static final class RLMUserProfileColumnInfo extends ColumnInfo {
        long jidIndex;
        long phoneNumberIndex;
        long sqliteVersionIndex;
        long coreDataVersionIndex;

        RLMUserProfileColumnInfo(OsSchemaInfo schemaInfo) {
            // The count 4 matches the four addColumnDetails calls below.
            super(4);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RLMUserProfile");
            this.jidIndex = addColumnDetails("jid", objectSchemaInfo);
            this.phoneNumberIndex = addColumnDetails("phoneNumber", objectSchemaInfo);
            this.sqliteVersionIndex = addColumnDetails("sqliteVersion", objectSchemaInfo);
            this.coreDataVersionIndex = addColumnDetails("coreDataVersion", objectSchemaInfo);
        }

        @Override
        protected final void copy(final ColumnInfo rawSrc, final ColumnInfo rawDst) {
            final RLMUserProfileColumnInfo src = (RLMUserProfileColumnInfo) rawSrc;
            final RLMUserProfileColumnInfo dst = (RLMUserProfileColumnInfo) rawDst;
            dst.jidIndex = src.jidIndex;
            dst.phoneNumberIndex = src.phoneNumberIndex;
            dst.sqliteVersionIndex = src.sqliteVersionIndex;
            dst.coreDataVersionIndex = src.coreDataVersionIndex;
        }
    }

    private static final OsObjectSchemaInfo schemaInfo = createSchemaInfo();
    /**
     * Filled only by realm$injectObjectContext and null before it runs.
     */
    private RLMUserProfileColumnInfo columnInfo;
    private ProxyState<RLMUserProfile> proxyState;
    /**
     * Lists the field names in schema order, in a list callers cannot change.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("jid");
        fieldNames.add("phoneNumber");
        fieldNames.add("sqliteVersion");
        fieldNames.add("coreDataVersion");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    RLMUserProfileRealmProxy() {
        // Relies on proxyState having been set by realm$injectObjectContext; after this call
        // realmSet$jid throws, and the other setters write directly.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // A second injection is ignored, keeping the first row and realm.
        if (this.proxyState != null) {
            return;
        }
        // copyOrUpdate sets this context just before it constructs a proxy over an existing row
        // and clears it right after.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (RLMUserProfileColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<RLMUserProfile>(this);
        this.proxyState.setRealm$realm(context.getRealm());
        this.proxyState.setRow$realm(context.getRow());
        this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(context.getExcludeFields());
    }


    @Override
    public String realmGet$jid() {
        // jid may come back null, because the key column is not declared as required.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.jidIndex);
    }

    public void realmSet$jid(String value) {
        // While the object is being built, the key is supplied through createObjectInternal's key
        // argument, so this branch writes nothing.
        if (proxyState.isUnderConstruction()) {
            // Primary Key
        } else {
            // The validity check runs first, so an unusable realm reports that failure instead of
            // the key message.
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'jid' cannot be changed after object was created.");
        }
    }

    @Override
    public String realmGet$phoneNumber() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.phoneNumberIndex);
    }

    @Override
    public void realmSet$phoneNumber(String value) {
        // Writes only when the object context accepted default values; otherwise the value is
        // dropped while the object is being built.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    // A null phone number becomes a null cell through setNull, which the optional
                    // column allows.
                    row.getTable().setNull(columnInfo.phoneNumberIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.phoneNumberIndex, row.getIndex(), value, true);
                }
            }
        } else {
            // Direct path: checkIfValid, then a null write or a string write to the row.
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.phoneNumberIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.phoneNumberIndex, value);
            }
        }
    }

    @Override
    public String realmGet$sqliteVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.sqliteVersionIndex);
    }

    /**
     * Uses the same two paths and null handling as realmSet$phoneNumber, on sqliteVersionIndex.
     */
    @Override
    public void realmSet$sqliteVersion(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.sqliteVersionIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.sqliteVersionIndex, row.getIndex(), value, true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.sqliteVersionIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.sqliteVersionIndex, value);
            }
        }
    }

    @Override
    public String realmGet$coreDataVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.coreDataVersionIndex);
    }

    /**
     * Uses the same two paths and null handling as realmSet$phoneNumber, on coreDataVersionIndex.
     */
    @Override
    public void realmSet$coreDataVersion(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.coreDataVersionIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.coreDataVersionIndex, row.getIndex(), value, true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.coreDataVersionIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.coreDataVersionIndex, value);
            }
        }
    }

    /**
     * jid is declared as the primary key and indexed but not required, so a null key is allowed;
     * that is why copyOrUpdate searches with findFirstNull when jid is null. The other three
     * strings are optional plain columns.
     */
    private static OsObjectSchemaInfo createSchemaInfo() {
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RLMUserProfile");
        builder.addPersistedProperty("jid", RealmFieldType.STRING, true, true, false);
        builder.addPersistedProperty("phoneNumber", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("sqliteVersion", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("coreDataVersion", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    public static RLMUserProfileColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RLMUserProfileColumnInfo(schemaInfo);
    }

    /**
     * The table name is the schema name RLMUserProfile with the class_ prefix.
     */
    public static String getTableName() {
        return "class_RLMUserProfile";
    }

    public static com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile copyOrUpdate(Realm realm, com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Only a proxy that already has a realm enters this block; any other object goes on to the
        // cache check and key lookup.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            // Copying across threads is refused before any lookup or write.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
            }
            // An object already in a realm with the same path is returned as is, and update has no
            // effect.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        // This is the shared context that the RLMUserProfileRealmProxy constructor below reads
        // during injection.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile) cachedRealmObject;
        } else {
            com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile realmObject = null;
            // canUpdate starts as update and is switched off when no row has the key, so the last
            // line chooses between overwriting a found row and creating a new one. For example,
            // update=true with jid "x" absent gives rowIndex -1, canUpdate becomes false, and copy
            // runs.
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile.class);
                // A null jid is looked up with table.findFirstNull and any other value with table.findFirstString; both
                // return -1 when no row matches.
                long pkColumnIndex = table.getPrimaryKey();
                String primaryKeyValue = ((RLMUserProfileRealmProxyInterface) object).realmGet$jid();
                // -1 means no row with this primary key exists
                long rowIndex = -1L;
                if (primaryKeyValue == null) {
                    rowIndex = table.findFirstNull(pkColumnIndex);
                } else {
                    rowIndex = table.findFirstString(pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == -1L) {
                    canUpdate = false;
                } else {
                    try {
                        // The proxy must be created between objectContext.set(...) and
                        // objectContext.clear(), because realm$injectObjectContext builds its state from the object
                        // BaseRealm.objectContext.get() returns, which is this objectContext.
                        objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile.class), false, Collections.<String> emptyList());
                        realmObject = new RLMUserProfileRealmProxy();
                        // Cached before values are copied, so any later lookup of the same source
                        // maps to this row.
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        // Clearing in finally keeps this context from reaching later
                        // constructions, even when building the proxy throws.
                        objectContext.clear();
                    }
                }
            }
            // copyValues writes the three non-key fields into the found row, while copy makes a
            // new row keyed by the source's jid.
            return (canUpdate) ? copyValues(realm, realmObject, object, cache) : copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row whose primary key is the source's jid and then copies the other three
     * fields; a cache hit returns the earlier copy instead. update is not read.
     */
    public static com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile copy(Realm realm, com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile) cachedRealmObject;
        } else {
            // jid goes in as the creation key, because realmSet$jid throws once construction has
            // finished.
            com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile realmObject = realm.createObjectInternal(com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile.class, ((RLMUserProfileRealmProxyInterface) newObject).realmGet$jid(), false, Collections.<String>emptyList());
            // Stored in the cache before the field copies, matching the order used in
            // copyOrUpdate.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            RLMUserProfileRealmProxyInterface realmObjectSource = (RLMUserProfileRealmProxyInterface) newObject;
            RLMUserProfileRealmProxyInterface realmObjectCopy = (RLMUserProfileRealmProxyInterface) realmObject;

            realmObjectCopy.realmSet$phoneNumber(realmObjectSource.realmGet$phoneNumber());
            realmObjectCopy.realmSet$sqliteVersion(realmObjectSource.realmGet$sqliteVersion());
            realmObjectCopy.realmSet$coreDataVersion(realmObjectSource.realmGet$coreDataVersion());
            return realmObject;
        }
    }

    /**
     * Overwrites phoneNumber, sqliteVersion and coreDataVersion on the managed target with the
     * source's values, nulls included. jid is left alone, since copyOrUpdate found the target row
     * by that same key. realm and cache are not read.
     */
    static com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile copyValues(Realm realm, com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile realmObject, com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile newObject, Map<RealmModel, RealmObjectProxy> cache) {
        RLMUserProfileRealmProxyInterface realmObjectTarget = (RLMUserProfileRealmProxyInterface) realmObject;
        RLMUserProfileRealmProxyInterface realmObjectSource = (RLMUserProfileRealmProxyInterface) newObject;

        realmObjectTarget.realmSet$phoneNumber(realmObjectSource.realmGet$phoneNumber());
        realmObjectTarget.realmSet$sqliteVersion(realmObjectSource.realmGet$sqliteVersion());
        realmObjectTarget.realmSet$coreDataVersion(realmObjectSource.realmGet$coreDataVersion());
        return realmObject;
    }

    @SuppressWarnings("all")
    public String toString() {
        // The getters below run only when this check passes.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces output such as RLMUserProfile =
        // proxy[{jid:a},{phoneNumber:null},{sqliteVersion:null},{coreDataVersion:null}], with each
        // null field printed as the text null.
        StringBuilder stringBuilder = new StringBuilder("RLMUserProfile = proxy[");
        stringBuilder.append("{jid:");
        stringBuilder.append(realmGet$jid() != null ? realmGet$jid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{phoneNumber:");
        stringBuilder.append(realmGet$phoneNumber() != null ? realmGet$phoneNumber() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sqliteVersion:");
        stringBuilder.append(realmGet$sqliteVersion() != null ? realmGet$sqliteVersion() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{coreDataVersion:");
        stringBuilder.append(realmGet$coreDataVersion() != null ? realmGet$coreDataVersion() : "null");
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
        // Hashes the row's location rather than its contents, so the proxy copyOrUpdate builds
        // over a found row and any other proxy on that row hash the same.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // With 17/31 mixing, row index 4294967297 folds to 0x100000001 ^ 1 = 0x100000000 and adds
        // 0, while index 5 adds 5.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so an RLMUserProfile that is not this proxy class never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        RLMUserProfileRealmProxy aRLMUserProfile = (RLMUserProfileRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRLMUserProfile.proxyState.getRealm$realm().getPath();
        // Two null paths count as equal; a null path on one side only does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRLMUserProfile.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The last test is the row index: the same path, table name and index mean the same row.
        if (proxyState.getRow$realm().getIndex() != aRLMUserProfile.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
