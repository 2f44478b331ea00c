/*
 * Maps RLMGeoLocation objects onto rows of the class_RLMGeoLocation table. Each getter and setter
 * reads or writes one column of the bound row, using the column index held in
 * RLMGeoLocationColumnInfo. A proxy keeps no field values itself: realm$injectObjectContext must
 * fill columnInfo and proxyState from the thread's object context before any accessor runs. The
 * static a and b methods build the schema description, resolve column indices and copy a plain
 * object into a realm. Their cache map keeps one managed copy per source object. Identity in
 * equals and hashCode comes from the realm path, table name and row index.
 */
package io.realm;

import com.elvavo.elvavo.backup.provider.realm.table.RLMGeoLocation;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RLMGeoLocationRealmProxy extends RLMGeoLocation
    implements RealmObjectProxy, RLMGeoLocationRealmProxyInterface {

    /**
     * Holds the index of each of the seven columns as resolved from the live schema, so accessors
     * never look a column up by name. super(7) matches the seven addColumnDetails calls below, so
     * adding a field means raising that count as well.
     */
    static final class RLMGeoLocationColumnInfo extends ColumnInfo {
        long messageIdIndex;
        long latitudeIndex;
        long longitudeIndex;
        long addressIndex;
        long nameIndex;
        long accuracyIndex;
        long textIndex;

        RLMGeoLocationColumnInfo(OsSchemaInfo schemaInfo) {
            super(7);
            // The lookup uses the bare class name, while b() returns the table name with a class_
            // prefix.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RLMGeoLocation");
            this.messageIdIndex = addColumnDetails("messageId", objectSchemaInfo);
            this.latitudeIndex = addColumnDetails("latitude", objectSchemaInfo);
            this.longitudeIndex = addColumnDetails("longitude", objectSchemaInfo);
            this.addressIndex = addColumnDetails("address", objectSchemaInfo);
            this.nameIndex = addColumnDetails("name", objectSchemaInfo);
            this.accuracyIndex = addColumnDetails("accuracy", objectSchemaInfo);
            this.textIndex = addColumnDetails("text", objectSchemaInfo);
        }

        @Override
        protected final void copy(ColumnInfo src, ColumnInfo dst) {
            // Both casts assume src and dst were built for this same table; any other ColumnInfo
            // subclass throws ClassCastException. Every index field must be copied here, or dst
            // keeps a stale position for the one left out.
            final RLMGeoLocationColumnInfo srcInfo = (RLMGeoLocationColumnInfo) src;
            final RLMGeoLocationColumnInfo dstInfo = (RLMGeoLocationColumnInfo) dst;
            dstInfo.messageIdIndex = srcInfo.messageIdIndex;
            dstInfo.latitudeIndex = srcInfo.latitudeIndex;
            dstInfo.longitudeIndex = srcInfo.longitudeIndex;
            dstInfo.addressIndex = srcInfo.addressIndex;
            dstInfo.nameIndex = srcInfo.nameIndex;
            dstInfo.accuracyIndex = srcInfo.accuracyIndex;
            dstInfo.textIndex = srcInfo.textIndex;
        }
    }

    /**
     * Built once when the class loads and shared by every instance; a() hands out this same object
     * on each call.
     */
    private static final OsObjectSchemaInfo schemaInfo = createSchemaInfo();
    /**
     * Null until realm$injectObjectContext runs; no accessor checks it before dereferencing.
     */
    private RLMGeoLocationColumnInfo columnInfo;
    private ProxyState<RLMGeoLocation> proxyState;
    /**
     * Holds the same names in the same order as createSchemaInfo and the column info constructor,
     * and is wrapped unmodifiable so the shared list cannot be altered.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("messageId");
        fieldNames.add("latitude");
        fieldNames.add("longitude");
        fieldNames.add("address");
        fieldNames.add("name");
        fieldNames.add("accuracy");
        fieldNames.add("text");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    RLMGeoLocationRealmProxy() {
        // proxyState must already be set when this runs, since the field starts null and would
        // otherwise throw NullPointerException. After this call, setters skip the
        // under-construction branch and write straight to the row.
        proxyState.setConstructionFinished();
    }

    // Binds this proxy to the object context of the current thread, once.
    @Override
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }
        // Reads a thread-local, so this must run on the thread that prepared the context for this
        // object. Column info, realm, row and both flags all come from that one snapshot.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (RLMGeoLocationColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<RLMGeoLocation>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public String realmGet$messageId() {
        // checkIfValid runs before the row is touched, so a read on a closed or wrong-thread realm
        // fails here rather than inside the row access.
        proxyState.getRealm$realm().checkIfValid();
        // A stored null comes back as null, since createSchemaInfo declares this column nullable.
        return proxyState.getRow$realm().getString(columnInfo.messageIdIndex);
    }

    public void realmSet$messageId(String value) {
        // In the first branch the row is written only when proxyState.getAcceptDefaultValue$realm() holds; otherwise the
        // value is dropped without error. The second branch makes the same proxyState.getRealm$realm().checkIfValid() call
        // as every getter before touching the row.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    // Writes through the table by row index instead of through the row object,
                    // with a trailing true that records the value as a default.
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

    @SuppressWarnings("cast")
    public double realmGet$latitude() {
        proxyState.getRealm$realm().checkIfValid();
        // The cast to double changes nothing, and there is no null to map because the column is
        // declared required.
        return (double) proxyState.getRow$realm().getDouble(columnInfo.latitudeIndex);
    }

    public void realmSet$latitude(double value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                // No null branch is needed: a primitive double cannot be null and the column is
                // required.
                row.getTable().setDouble(columnInfo.latitudeIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setDouble(columnInfo.latitudeIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public double realmGet$longitude() {
        proxyState.getRealm$realm().checkIfValid();
        return (double) proxyState.getRow$realm().getDouble(columnInfo.longitudeIndex);
    }

    public void realmSet$longitude(double value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setDouble(columnInfo.longitudeIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setDouble(columnInfo.longitudeIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$address() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.addressIndex);
    }

    public void realmSet$address(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.addressIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.addressIndex, row.getIndex(), value, true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.addressIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.addressIndex, value);
            }
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$name() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.nameIndex);
    }

    public void realmSet$name(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.nameIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value, true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.nameIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.nameIndex, value);
            }
        }
    }

    @SuppressWarnings("cast")
    public int realmGet$accuracy() {
        proxyState.getRealm$realm().checkIfValid();
        // The narrowing cast keeps only the low 32 bits, so a stored 4294967303 (2^32 + 7) would
        // come back as 7. Values written through realmSet$accuracy fit, since they start as int.
        return (int) proxyState.getRow$realm().getLong(columnInfo.accuracyIndex);
    }

    public void realmSet$accuracy(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                // The int widens to long for the INTEGER column, so the write loses no bits.
                row.getTable().setLong(columnInfo.accuracyIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.accuracyIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$text() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.textIndex);
    }

    public void realmSet$text(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.textIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.textIndex, row.getIndex(), value, true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.textIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.textIndex, value);
            }
        }
    }

    private static OsObjectSchemaInfo createSchemaInfo() {
        // Each addPersistedProperty takes the name and type, then the primary-key, indexed and
        // required flags. No column is a key or indexed, and only the double and int columns are
        // required, which leaves the four strings nullable.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RLMGeoLocation");
        builder.addPersistedProperty("messageId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("latitude", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedProperty("longitude", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedProperty("address", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("name", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("accuracy", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("text", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    // Schema description of the RLMGeoLocation table.
    public static OsObjectSchemaInfo a() {
        return schemaInfo;
    }

    // Resolves the column indices of the RLMGeoLocation table.
    public static RLMGeoLocationColumnInfo a(OsSchemaInfo schemaInfo) {
        // Builds a fresh RLMGeoLocationColumnInfo on every call; nothing here caches it.
        return new RLMGeoLocationColumnInfo(schemaInfo);
    }

    // Name of the backing table.
    public static String b() {
        return "class_RLMGeoLocation";
    }

    // Returns the object itself if it is already managed by this realm, otherwise a managed copy.
    @SuppressWarnings("cast")
    public static RLMGeoLocation a(Realm realm, RLMGeoLocation object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // A proxy whose realm has a different threadId is rejected. One whose realm's getPath() equals this
        // realm's is returned as is. Anything else falls through to copying, including a proxy
        // with no realm.
        if (object instanceof RealmObjectProxy) {
            BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            // The thread check applies only when the other realm is non-null. A same-thread proxy
            // from a different realm path goes on to copying.
            if (otherRealm != null && otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                        " threads cannot be copied into this Realm instance.");
            }
            // Returning the object unchanged keeps identity when it already lives in a realm at
            // this path, and no cache entry is made.
            if (otherRealm != null && otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache is checked first, so a source object that is copied twice with the same map
        // maps to a single managed row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (RLMGeoLocation) cachedRealmObject;
        } else {
            return b(realm, object, update, cache);
        }
    }

    // Creates a managed object in the realm and copies all fields into it.
    public static RLMGeoLocation b(Realm realm, RLMGeoLocation newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // Repeats the cache lookup because b is public too and may be called without going through
        // a.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (RLMGeoLocation) cachedRealmObject;
        } else {
            RLMGeoLocation realmObject = realm.createObjectInternal(RLMGeoLocation.class, false, Collections.<String>emptyList());
            // Registered before the fields are copied, so any later lookup of newObject in this
            // cache returns this same managed object instead of creating a second row.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            // The source is read through the interface, so RLMGeoLocation itself must implement
            // RLMGeoLocationRealmProxyInterface or this cast throws ClassCastException.
            RLMGeoLocationRealmProxyInterface realmObjectSource = (RLMGeoLocationRealmProxyInterface) newObject;
            RLMGeoLocationRealmProxyInterface realmObjectCopy = (RLMGeoLocationRealmProxyInterface) realmObject;

            // The new object is already managed and finished, so each setter takes its
            // checkIfValid branch and writes straight to the row. All seven fields are copied,
            // nulls included.
            realmObjectCopy.realmSet$messageId(realmObjectSource.realmGet$messageId());
            realmObjectCopy.realmSet$latitude(realmObjectSource.realmGet$latitude());
            realmObjectCopy.realmSet$longitude(realmObjectSource.realmGet$longitude());
            realmObjectCopy.realmSet$address(realmObjectSource.realmGet$address());
            realmObjectCopy.realmSet$name(realmObjectSource.realmGet$name());
            realmObjectCopy.realmSet$accuracy(realmObjectSource.realmGet$accuracy());
            realmObjectCopy.realmSet$text(realmObjectSource.realmGet$text());
            return realmObject;
        }
    }

    @Override
    public String toString() {
        // An invalid object yields a fixed text without any column being read.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces text such as RLMGeoLocation =
        // proxy[{messageId:m1},{latitude:1.5},...,{text:null}], with fields in schema order.
        StringBuilder stringBuilder = new StringBuilder("RLMGeoLocation = proxy[");
        stringBuilder.append("{messageId:");
        // Each string getter runs twice, once for the null test and once for the value, and a null
        // prints as the word null.
        stringBuilder.append(realmGet$messageId() != null ? realmGet$messageId() : "null");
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
        stringBuilder.append("{address:");
        stringBuilder.append(realmGet$address() != null ? realmGet$address() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accuracy:");
        stringBuilder.append(realmGet$accuracy());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{text:");
        stringBuilder.append(realmGet$text() != null ? realmGet$text() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash comes from getRealm$realm().getPath(), the table name and the row index, never from field values.
        // It therefore matches equals, but it stays stable only while the row keeps its index.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        // 17 seeds the hash and 31 mixes in each part; a null path or table name adds 0.
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by xoring its halves. Index 5 gives 5, while index
        // 4294967299 (2^32 + 3) gives 3 ^ 1 = 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass equality instead of instanceof, so only another RLMGeoLocationRealmProxy
        // can match, never a plain RLMGeoLocation with equal fields.
        if (o == null || getClass() != o.getClass()) return false;

        RLMGeoLocationRealmProxy aRLMGeoLocation = (RLMGeoLocationRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRLMGeoLocation.proxyState.getRealm$realm().getPath();
        // Two null paths count as equal, but a null path against a non-null one does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRLMGeoLocation.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Field values are never compared, so two rows holding identical data are still unequal.
        if (proxyState.getRow$realm().getIndex() != aRLMGeoLocation.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
