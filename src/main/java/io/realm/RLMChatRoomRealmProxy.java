/*
 * Maps a chat-room model onto a Realm table: each instance is a managed view of one row of
 * class_RLMChatRoom. It reads and writes that row's 13 columns through a ProxyState and cached
 * column indices. The schema builder, the column info and fieldNames list the same 13 properties
 * in the same order, and the accessors rely on that match. realm$injectObjectContext must fill
 * columnInfo and proxyState before any accessor runs. a() either binds a proxy to the row whose
 * roomId matches and hands it to update, or creates a row through b; both copy the other 12 fields
 * by setter, and the cache maps each source to its managed result.
 */
package io.realm;

import com.elvavo.elvavo.backup.provider.realm.table.RLMChatRoom;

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
 * Every getter and setter works on the bound row by column index; none of them keeps a field value
 * in the Java object itself.
 */
public class RLMChatRoomRealmProxy extends RLMChatRoom
    implements RealmObjectProxy, RLMChatRoomRealmProxyInterface {

    /**
     * Holds the column index of each property, looked up by name once so the accessors can address
     * cells by number instead of by name on every call.
     */
    static final class RLMChatRoomColumnInfo extends ColumnInfo {
        long roomIdIndex;
        long creationDateIndex;
        long lastUpdateIndex;
        long readOnlyIndex;
        long typeIndex;
        long ownerIndex;
        long roomNameIndex;
        long versionIndex;
        long smartNotificationStatusIndex;
        long locationIndex;
        long lastReadMsgIdLocalIndex;
        long lastReadMsgIdServerIndex;
        long themeIdIndex;

        /**
         * super(13) sizes the info for exactly the 13 addColumnDetails calls below, so adding a
         * property means raising this count as well. Each call looks up the named property in the
         * object schema and returns its column index, so these names must match the ones given in
         * createExpectedObjectSchemaInfo.
         */
        RLMChatRoomColumnInfo(OsSchemaInfo schemaInfo) {
            super(13);
            // The schema is looked up by the name RLMChatRoom, the same name the builder in
            // createExpectedObjectSchemaInfo uses.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RLMChatRoom");
            this.roomIdIndex = addColumnDetails("roomId", objectSchemaInfo);
            this.creationDateIndex = addColumnDetails("creationDate", objectSchemaInfo);
            this.lastUpdateIndex = addColumnDetails("lastUpdate", objectSchemaInfo);
            this.readOnlyIndex = addColumnDetails("readOnly", objectSchemaInfo);
            this.typeIndex = addColumnDetails("type", objectSchemaInfo);
            this.ownerIndex = addColumnDetails("owner", objectSchemaInfo);
            this.roomNameIndex = addColumnDetails("roomName", objectSchemaInfo);
            this.versionIndex = addColumnDetails("version", objectSchemaInfo);
            this.smartNotificationStatusIndex = addColumnDetails("smartNotificationStatus", objectSchemaInfo);
            this.locationIndex = addColumnDetails("location", objectSchemaInfo);
            this.lastReadMsgIdLocalIndex = addColumnDetails("lastReadMsgIdLocal", objectSchemaInfo);
            this.lastReadMsgIdServerIndex = addColumnDetails("lastReadMsgIdServer", objectSchemaInfo);
            this.themeIdIndex = addColumnDetails("themeId", objectSchemaInfo);
        }

        @Override
        protected final void copy(ColumnInfo src, ColumnInfo dst) {
            final RLMChatRoomColumnInfo srcInfo = (RLMChatRoomColumnInfo) src;
            final RLMChatRoomColumnInfo dstInfo = (RLMChatRoomColumnInfo) dst;
            dstInfo.roomIdIndex = srcInfo.roomIdIndex;
            dstInfo.creationDateIndex = srcInfo.creationDateIndex;
            dstInfo.lastUpdateIndex = srcInfo.lastUpdateIndex;
            dstInfo.readOnlyIndex = srcInfo.readOnlyIndex;
            dstInfo.typeIndex = srcInfo.typeIndex;
            dstInfo.ownerIndex = srcInfo.ownerIndex;
            dstInfo.roomNameIndex = srcInfo.roomNameIndex;
            dstInfo.versionIndex = srcInfo.versionIndex;
            dstInfo.smartNotificationStatusIndex = srcInfo.smartNotificationStatusIndex;
            dstInfo.locationIndex = srcInfo.locationIndex;
            dstInfo.lastReadMsgIdLocalIndex = srcInfo.lastReadMsgIdLocalIndex;
            dstInfo.lastReadMsgIdServerIndex = srcInfo.lastReadMsgIdServerIndex;
            dstInfo.themeIdIndex = srcInfo.themeIdIndex;
        }
    }

    /**
     * Built once when the class is initialised and shared by every caller of a(); it describes the
     * columns the table is expected to have.
     */
    private static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();

    /**
     * columnInfo and proxyState both stay null until realm$injectObjectContext runs, and every
     * accessor dereferences them without a null check.
     */
    private RLMChatRoomColumnInfo columnInfo;
    private ProxyState<RLMChatRoom> proxyState;
    /**
     * The 13 property names in the same order as the column info and the schema builder, wrapped
     * unmodifiable so callers cannot change the list.
     */
    private static final List<String> fieldNames;
    static {
        List<String> fieldNameList = new ArrayList<>();
        fieldNameList.add("roomId");
        fieldNameList.add("creationDate");
        fieldNameList.add("lastUpdate");
        fieldNameList.add("readOnly");
        fieldNameList.add("type");
        fieldNameList.add("owner");
        fieldNameList.add("roomName");
        fieldNameList.add("version");
        fieldNameList.add("smartNotificationStatus");
        fieldNameList.add("location");
        fieldNameList.add("lastReadMsgIdLocal");
        fieldNameList.add("lastReadMsgIdServer");
        fieldNameList.add("themeId");
        fieldNames = Collections.unmodifiableList(fieldNameList);
    }

    RLMChatRoomRealmProxy() {
        // proxyState must already be set by realm$injectObjectContext when this line runs, or it
        // throws NullPointerException. The call marks the end of construction in proxyState, which
        // every setter checks through isUnderConstruction() to pick its branch.
        this.proxyState.setConstructionFinished();
    }

    /**
     * Setup runs only once; later calls find proxyState set and change nothing. Column info and
     * state come from the context in BaseRealm.objectContext, so this must run while that context holds them.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState == null) {
            BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
            // The cast needs the context to carry an RLMChatRoomColumnInfo; column info for any
            // other class throws ClassCastException here.
            this.columnInfo = (RLMChatRoomColumnInfo) context.getColumnInfo();
            this.proxyState = new ProxyState<>(this);
            // Realm, row, default-value flag and excluded fields all come from the same context
            // object, so together they describe one object.
            this.proxyState.setRealm$realm(context.getRealm());
            this.proxyState.setRow$realm(context.getRow());
            this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
            this.proxyState.setExcludeFields$realm(context.getExcludeFields());
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$roomId() {
        // Each getter checks the Realm first, then reads the cell at the cached column index.
        this.proxyState.getRealm$realm().checkIfValid();
        // roomId is nullable in the schema, so this getter can return null.
        return (String) this.proxyState.getRow$realm().getString(this.columnInfo.roomIdIndex);
    }

    /**
     * The value is never stored. When proxyState.isUnderConstruction() is false this throws; when it is true the
     * call returns with no effect. roomId can only be given when the row is created.
     */
    @Override
    public void realmSet$roomId(String value) {
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            // checkIfValid runs before the throw, so an unusable Realm reports that problem in
            // place of the key-change message.
            throw new RealmException("Primary key field 'roomId' cannot be changed after object was created.");
        } else {
            return;
        }
    }

    @Override
    public long realmGet$creationDate() {
        this.proxyState.getRealm$realm().checkIfValid();
        // Integer columns are marked required in the schema, so the long and int getters have no
        // null case.
        return this.proxyState.getRow$realm().getLong(this.columnInfo.creationDateIndex);
    }

    /**
     * Write pattern shared by all setters below. If proxyState.isUnderConstruction() holds, the value goes through
     * the row's table only when proxyState.getAcceptDefaultValue$realm() also holds, and is otherwise dropped without error.
     * If not, proxyState.getRealm$realm().checkIfValid() runs before the row is written.
     */
    @Override
    public void realmSet$creationDate(long value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                row.getTable().setLong(this.columnInfo.creationDateIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.creationDateIndex, value);
        }
    }

    @Override
    public long realmGet$lastUpdate() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getLong(this.columnInfo.lastUpdateIndex);
    }

    @Override
    public void realmSet$lastUpdate(long value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                row.getTable().setLong(this.columnInfo.lastUpdateIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.lastUpdateIndex, value);
        }
    }

    @Override
    public int realmGet$readOnly() {
        this.proxyState.getRealm$realm().checkIfValid();
        // The column stores a long, and the (int) cast keeps only its low 32 bits: a stored
        // 4294967297 reads back as 1.
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.readOnlyIndex);
    }

    @Override
    public void realmSet$readOnly(int value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                // The int is widened to long for storage, so any int written here reads back
                // unchanged through the getter.
                row.getTable().setLong(this.columnInfo.readOnlyIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.readOnlyIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$type() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (String) this.proxyState.getRow$realm().getString(this.columnInfo.typeIndex);
    }

    @Override
    public void realmSet$type(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                // type is a nullable string column, so null goes through setNull rather than
                // setString. The same split recurs in both branches and in every string setter
                // below.
                if (value == null) {
                    row.getTable().setNull(this.columnInfo.typeIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(this.columnInfo.typeIndex, row.getIndex(), value, true);
                }
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.typeIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.typeIndex, value);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$owner() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (String) this.proxyState.getRow$realm().getString(this.columnInfo.ownerIndex);
    }

    @Override
    public void realmSet$owner(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(this.columnInfo.ownerIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(this.columnInfo.ownerIndex, row.getIndex(), value, true);
                }
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.ownerIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.ownerIndex, value);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$roomName() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (String) this.proxyState.getRow$realm().getString(this.columnInfo.roomNameIndex);
    }

    @Override
    public void realmSet$roomName(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(this.columnInfo.roomNameIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(this.columnInfo.roomNameIndex, row.getIndex(), value, true);
                }
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.roomNameIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.roomNameIndex, value);
            }
        }
    }

    @Override
    public long realmGet$version() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getLong(this.columnInfo.versionIndex);
    }

    @Override
    public void realmSet$version(long value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                row.getTable().setLong(this.columnInfo.versionIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.versionIndex, value);
        }
    }

    @Override
    public int realmGet$smartNotificationStatus() {
        this.proxyState.getRealm$realm().checkIfValid();
        // Same narrowing as readOnly: only the low 32 bits of the stored long survive the cast.
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.smartNotificationStatusIndex);
    }

    @Override
    public void realmSet$smartNotificationStatus(int value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                row.getTable().setLong(this.columnInfo.smartNotificationStatusIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.smartNotificationStatusIndex, value);
        }
    }

    @Override
    public int realmGet$location() {
        this.proxyState.getRealm$realm().checkIfValid();
        // Same narrowing to int as readOnly and smartNotificationStatus.
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.locationIndex);
    }

    @Override
    public void realmSet$location(int value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                row.getTable().setLong(this.columnInfo.locationIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.locationIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$lastReadMsgIdLocal() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (String) this.proxyState.getRow$realm().getString(this.columnInfo.lastReadMsgIdLocalIndex);
    }

    @Override
    public void realmSet$lastReadMsgIdLocal(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(this.columnInfo.lastReadMsgIdLocalIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(this.columnInfo.lastReadMsgIdLocalIndex, row.getIndex(), value, true);
                }
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.lastReadMsgIdLocalIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.lastReadMsgIdLocalIndex, value);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$lastReadMsgIdServer() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (String) this.proxyState.getRow$realm().getString(this.columnInfo.lastReadMsgIdServerIndex);
    }

    @Override
    public void realmSet$lastReadMsgIdServer(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(this.columnInfo.lastReadMsgIdServerIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(this.columnInfo.lastReadMsgIdServerIndex, row.getIndex(), value, true);
                }
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.lastReadMsgIdServerIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.lastReadMsgIdServerIndex, value);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$themeId() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (String) this.proxyState.getRow$realm().getString(this.columnInfo.themeIdIndex);
    }

    @Override
    public void realmSet$themeId(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(this.columnInfo.themeIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(this.columnInfo.themeIdIndex, row.getIndex(), value, true);
                }
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.themeIdIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.themeIdIndex, value);
            }
        }
    }

    @SuppressWarnings("cast")
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The three flags after the type mark, in order, primary key, indexed and required. roomId
        // is the only primary key and the only indexed column, and it is nullable; every INTEGER
        // column is required and every other STRING column is nullable. The call order matches the
        // column info and fieldNames.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RLMChatRoom");
        builder.addPersistedProperty("roomId", RealmFieldType.STRING, true, true, false);
        builder.addPersistedProperty("creationDate", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("lastUpdate", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("readOnly", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("type", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("owner", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("roomName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("version", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("smartNotificationStatus", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("location", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("lastReadMsgIdLocal", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("lastReadMsgIdServer", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("themeId", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    /**
     * Returns the shared description built at class initialisation, not a new one per call.
     */
    public static OsObjectSchemaInfo a() {
        return schemaInfo;
    }

    /**
     * Builds a new RLMChatRoomColumnInfo on each call from the given schemaInfo, which must
     * describe RLMChatRoom for the name lookups to work.
     */
    public static RLMChatRoomColumnInfo a(OsSchemaInfo schemaInfo) {
        return new RLMChatRoomColumnInfo(schemaInfo);
    }

    /**
     * The table name is the schema name RLMChatRoom with the class_ prefix.
     */
    public static String b() {
        return "class_RLMChatRoom";
    }

    /**
     * Returns a managed RLMChatRoom for object. The result is one of four: object itself when it
     * already belongs to this Realm's file, a result cached earlier for it, an existing row
     * overwritten from object when update finds its roomId, or a new row from b.
     */
    public static RLMChatRoom a(Realm realm,
                                RLMChatRoom object,
                                boolean update,
                                Map<RealmModel, RealmObjectProxy> cache)
    {
        // Objects already held by a Realm are checked first. A differing threadId against this realm's
        // raises IllegalArgumentException. One whose getPath() equals this realm's getPath() is returned as
        // is, with no copy and no cache entry.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A cache hit returns the result stored for this source earlier, without touching the
        // table.
        Object realmObject = cache.get(object);
        if (realmObject != null) {
            return (RLMChatRoom) realmObject;
        }

        RLMChatRoom realmObject$1 = null;
        // canUpdate starts as update and is cleared when no row matches, which picks the branch at
        // the end.
        boolean canUpdate = update;
        // With update set, the row is looked up by roomId. A null key goes through table.findFirstNull, and a
        // missing row (-1) falls back to plain creation in b.
        if (canUpdate) {
            // The table is read only on the update path; a plain copy never searches it.
            Table table = realm.getTable(RLMChatRoom.class);
            // getPrimaryKey gives the index of the roomId column, which both lookups below search.
            long pkColumnIndex = table.getPrimaryKey();
            String primaryKeyValue = ((RLMChatRoomRealmProxyInterface) object).realmGet$roomId();
            long rowIndex;
            if (primaryKeyValue == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, primaryKeyValue);
            }
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                // The proxy must be built after objectContext.set(...) and before objectContext.clear(),
                // because realm$injectObjectContext takes its column info and proxy state from the context in
                // BaseRealm.objectContext. The finally runs clear() even if building the proxy throws.
                try {
                    // acceptDefaultValue is false and the exclude list is empty, so the proxy
                    // binds to the found row with no fields excluded.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex),
                            realm.getSchema().getColumnInfo(RLMChatRoom.class), false, Collections.<String> emptyList());
                    realmObject$1 = new RLMChatRoomRealmProxy();
                    // The entry is stored before update runs, so the cache already maps object to
                    // this proxy while its fields are copied.
                    cache.put(object, (RealmObjectProxy) realmObject$1);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // Exactly one of update or b writes the non-key fields, and both return the managed
        // object.
        return (canUpdate) ? update(realm, realmObject$1, object, cache) : b(realm, object, update, cache);
    }

    /**
     * Creates a new row keyed by newObject's roomId and copies every other field into it. A cache
     * hit returns the earlier result without creating a row.
     */
    public static RLMChatRoom b(Realm realm, RLMChatRoom newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        Object realmObject = cache.get(newObject);
        if (realmObject != null) {
            return (RLMChatRoom) realmObject;
        }

        // roomId goes in at creation because realmSet$roomId throws once the proxy is no longer
        // under construction, which is also why the copy list below leaves it out.
        RLMChatRoom realmObject$1 = realm.createObjectInternal(RLMChatRoom.class, ((RLMChatRoomRealmProxyInterface) newObject).realmGet$roomId(), false, Collections.<String> emptyList());
        // Cached before the field copies, so the mapping stays in place even if a later setter
        // throws.
        cache.put(newObject, (RealmObjectProxy) realmObject$1);
        RLMChatRoomRealmProxyInterface realmObjectSource = (RLMChatRoomRealmProxyInterface) newObject;
        RLMChatRoomRealmProxyInterface realmObjectCopy = (RLMChatRoomRealmProxyInterface) realmObject$1;

        // Values are read through the source's getters and written through the copy's setters, one
        // field at a time in schema order.
        realmObjectCopy.realmSet$creationDate(realmObjectSource.realmGet$creationDate());
        realmObjectCopy.realmSet$lastUpdate(realmObjectSource.realmGet$lastUpdate());
        realmObjectCopy.realmSet$readOnly(realmObjectSource.realmGet$readOnly());
        realmObjectCopy.realmSet$type(realmObjectSource.realmGet$type());
        realmObjectCopy.realmSet$owner(realmObjectSource.realmGet$owner());
        realmObjectCopy.realmSet$roomName(realmObjectSource.realmGet$roomName());
        realmObjectCopy.realmSet$version(realmObjectSource.realmGet$version());
        realmObjectCopy.realmSet$smartNotificationStatus(realmObjectSource.realmGet$smartNotificationStatus());
        realmObjectCopy.realmSet$location(realmObjectSource.realmGet$location());
        realmObjectCopy.realmSet$lastReadMsgIdLocal(realmObjectSource.realmGet$lastReadMsgIdLocal());
        realmObjectCopy.realmSet$lastReadMsgIdServer(realmObjectSource.realmGet$lastReadMsgIdServer());
        realmObjectCopy.realmSet$themeId(realmObjectSource.realmGet$themeId());
        return realmObject$1;
    }

    /**
     * Overwrites the 12 non-key fields of realmObject with newObject's values and returns
     * realmObject. roomId is left as it is because the row was found by that key, and cache is
     * neither read nor written here.
     */
    static RLMChatRoom update(Realm realm, RLMChatRoom realmObject, RLMChatRoom newObject, Map<RealmModel, RealmObjectProxy> cache) {
        RLMChatRoomRealmProxyInterface realmObjectTarget = (RLMChatRoomRealmProxyInterface) realmObject;
        RLMChatRoomRealmProxyInterface realmObjectSource = (RLMChatRoomRealmProxyInterface) newObject;

        realmObjectTarget.realmSet$creationDate(realmObjectSource.realmGet$creationDate());
        realmObjectTarget.realmSet$lastUpdate(realmObjectSource.realmGet$lastUpdate());
        realmObjectTarget.realmSet$readOnly(realmObjectSource.realmGet$readOnly());
        realmObjectTarget.realmSet$type(realmObjectSource.realmGet$type());
        realmObjectTarget.realmSet$owner(realmObjectSource.realmGet$owner());
        realmObjectTarget.realmSet$roomName(realmObjectSource.realmGet$roomName());
        realmObjectTarget.realmSet$version(realmObjectSource.realmGet$version());
        realmObjectTarget.realmSet$smartNotificationStatus(realmObjectSource.realmGet$smartNotificationStatus());
        realmObjectTarget.realmSet$location(realmObjectSource.realmGet$location());
        realmObjectTarget.realmSet$lastReadMsgIdLocal(realmObjectSource.realmGet$lastReadMsgIdLocal());
        realmObjectTarget.realmSet$lastReadMsgIdServer(realmObjectSource.realmGet$lastReadMsgIdServer());
        realmObjectTarget.realmSet$themeId(realmObjectSource.realmGet$themeId());
        return realmObject;
    }

    @SuppressWarnings("cast")
    @Override
    public String toString() {
        // An invalid object returns early because each getter below starts with checkIfValid. A
        // valid row prints like RLMChatRoom =
        // proxy[{roomId:r1},{creationDate:0},...,{themeId:null}].
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RLMChatRoom = proxy[");
        stringBuilder.append("{roomId:");
        // A null string column prints as the text null.
        stringBuilder.append(realmGet$roomId() != null ? realmGet$roomId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{creationDate:");
        stringBuilder.append(realmGet$creationDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastUpdate:");
        stringBuilder.append(realmGet$lastUpdate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{readOnly:");
        stringBuilder.append(realmGet$readOnly());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type() != null ? realmGet$type() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{owner:");
        stringBuilder.append(realmGet$owner() != null ? realmGet$owner() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{roomName:");
        stringBuilder.append(realmGet$roomName() != null ? realmGet$roomName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{version:");
        stringBuilder.append(realmGet$version());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{smartNotificationStatus:");
        stringBuilder.append(realmGet$smartNotificationStatus());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{location:");
        stringBuilder.append(realmGet$location());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastReadMsgIdLocal:");
        stringBuilder.append(realmGet$lastReadMsgIdLocal() != null ? realmGet$lastReadMsgIdLocal() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastReadMsgIdServer:");
        stringBuilder.append(realmGet$lastReadMsgIdServer() != null ? realmGet$lastReadMsgIdServer() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{themeId:");
        stringBuilder.append(realmGet$themeId() != null ? realmGet$themeId() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Returns the state set by realm$injectObjectContext; a() reads its Realm to decide
        // whether an object is already managed.
        return this.proxyState;
    }

    /**
     * The hash comes from the getRealm$realm().getPath() value, the table name and the row index, never from field
     * values, which keeps it consistent with equals. The long row index is folded into an int: 5
     * gives 5, and 4294967296 (2^32) gives 1.
     */
    @Override
    public int hashCode() {
        // Two separate proxy instances on the same row of the same file hash alike.
        String realmName = this.proxyState.getRealm$realm().getPath();
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        long rowIndex = this.proxyState.getRow$realm().getIndex();

        int result = 17;
        // A null path or table name adds 0. The 17 and 31 pattern combines the three parts in
        // order, so swapping two of them changes the hash.
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they share the getRealm$realm().getPath() value, table name and row index. getClass
     * is compared, so a plain RLMChatRoom never equals a proxy.
     */
    @Override
    public boolean equals(Object o) {
        // The same instance returns true before any Realm or row access.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // The getClass check above guarantees this cast succeeds.
        RLMChatRoomRealmProxy aRLMChatRoom = (RLMChatRoomRealmProxy)o;

        String path = this.proxyState.getRealm$realm().getPath();
        String otherPath = aRLMChatRoom.proxyState.getRealm$realm().getPath();
        // Two null paths count as equal, and one null with one non-null does not; the table name
        // check below follows the same rule.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = this.proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRLMChatRoom.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, so the same path and table with different rows are
        // different objects.
        return this.proxyState.getRow$realm().getIndex() == aRLMChatRoom.proxyState.getRow$realm().getIndex();

    }
}
