/*
 * Binds a chat room participant record to a row in a Realm table. Each getter first checks that
 * the owning Realm is still valid, then reads a column by index; each setter writes one. The
 * nested ColumnInfo class resolves the column indexes once per schema from the property names.
 * Each proxy gets those indexes, its Realm and its row from the thread-local object context in
 * realm$injectObjectContext. copyOrUpdate and copy move an outside object into a Realm field by
 * field, with a cache map so each source gets one managed copy. Equality and hashing rest on Realm
 * path, table name and row index, never on field values.
 */
package io.realm;

import com.elvavo.elvavo.backup.provider.realm.table.RLMChatRoomParticipant;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RLMChatRoomParticipantRealmProxy extends RLMChatRoomParticipant
    implements RealmObjectProxy, RLMChatRoomParticipantRealmProxyInterface {

  /**
   * Holds the column index of each of the eight properties, looked up by name in the live schema,
   * so the accessors never hard-code a column position.
   */
  static final class RLMChatRoomParticipantColumnInfo extends ColumnInfo {

    long roomIdIndex;
    long jidIndex;
    long identityIdIndex;
    long identityNameIndex;
    long statusIndex;
    long joinedOnIndex;
    long roleIndex;
    long versionIndex;

    RLMChatRoomParticipantColumnInfo(OsSchemaInfo schemaInfo) {
      // The 8 matches the eight addColumnDetails calls below; adding a property means changing
      // this count and adding a call.
      super(8);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RLMChatRoomParticipant");
      this.roomIdIndex = addColumnDetails("roomId", objectSchemaInfo);
      this.jidIndex = addColumnDetails("jid", objectSchemaInfo);
      this.identityIdIndex = addColumnDetails("identityId", objectSchemaInfo);
      this.identityNameIndex = addColumnDetails("identityName", objectSchemaInfo);
      this.statusIndex = addColumnDetails("status", objectSchemaInfo);
      this.joinedOnIndex = addColumnDetails("joinedOn", objectSchemaInfo);
      this.roleIndex = addColumnDetails("role", objectSchemaInfo);
      this.versionIndex = addColumnDetails("version", objectSchemaInfo);
    }

    /**
     * Overwrites every index in the destination with the source's, so an existing instance can be
     * refreshed in place. Both arguments must be this subclass or the casts throw
     * ClassCastException.
     */
    @Override
    protected final void copy(ColumnInfo rawSrcColumnInfo, ColumnInfo rawDstColumnInfo) {
      final RLMChatRoomParticipantColumnInfo src = (RLMChatRoomParticipantColumnInfo) rawSrcColumnInfo;
      final RLMChatRoomParticipantColumnInfo dst = (RLMChatRoomParticipantColumnInfo) rawDstColumnInfo;
      dst.roomIdIndex = src.roomIdIndex;
      dst.jidIndex = src.jidIndex;
      dst.identityIdIndex = src.identityIdIndex;
      dst.identityNameIndex = src.identityNameIndex;
      dst.statusIndex = src.statusIndex;
      dst.joinedOnIndex = src.joinedOnIndex;
      dst.roleIndex = src.roleIndex;
      dst.versionIndex = src.versionIndex;
    }
  }

  /**
   * Both stay null until realm$injectObjectContext runs, and every accessor dereferences them
   * without a null check.
   */
  private RLMChatRoomParticipantColumnInfo columnInfo;
  private ProxyState<RLMChatRoomParticipant> proxyState;
  /**
   * Property names in schema order, wrapped unmodifiable so the shared static list cannot be
   * altered.
   */
  private static final List<String> FIELD_NAMES;
  static {
    List<String> fieldNames = new ArrayList<>();
    fieldNames.add("roomId");
    fieldNames.add("jid");
    fieldNames.add("identityId");
    fieldNames.add("identityName");
    fieldNames.add("status");
    fieldNames.add("joinedOn");
    fieldNames.add("role");
    fieldNames.add("version");
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  /**
   * proxyState has no initializer, so realm$injectObjectContext must already have set it before
   * this body runs, or this line throws NullPointerException. After this call, setters take the
   * direct-write branch instead of the construction branch.
   */
  RLMChatRoomParticipantRealmProxy() {
    proxyState.setConstructionFinished();
  }

  @Override
  public void realm$injectObjectContext() {
    // The null check makes the method run once: later calls keep the first Realm and row.
    // BaseRealm.objectContext is thread-local, so it must have been filled on the current thread
    // before construction.
    if (proxyState == null) {
      final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
      columnInfo = (RLMChatRoomParticipantColumnInfo) context.getColumnInfo();
      proxyState = new ProxyState<>(this);
      proxyState.setRealm$realm(context.getRealm());
      proxyState.setRow$realm(context.getRow());
      proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
      proxyState.setExcludeFields$realm(context.getExcludeFields());
    }
  }

  /**
   * checkIfValid comes first, so a read on a closed Realm or from the wrong thread fails with an
   * exception instead of touching the row.
   */
  @Override
  public String realmGet$roomId() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.roomIdIndex);
  }

  @Override
  public void realmSet$roomId(String value) {
    // During construction a value is written only when default values are accepted, and the write
    // goes through the Table with the trailing true marking it as a default. Afterwards the write
    // goes through the Row after a validity check. Null is stored with setNull; the column is
    // declared nullable in buildSchemaInfo.
    if (proxyState.isUnderConstruction()) {
      if (proxyState.getAcceptDefaultValue$realm()) {
        final Row row = proxyState.getRow$realm();
        if (value == null) {
          row.getTable().setNull(columnInfo.roomIdIndex, row.getIndex(), true);
        } else {
          row.getTable().setString(columnInfo.roomIdIndex, row.getIndex(), value, true);
        }
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.roomIdIndex);
      } else {
        proxyState.getRow$realm().setString(columnInfo.roomIdIndex, value);
      }
    }
  }

  @Override
  public String realmGet$jid() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.jidIndex);
  }

  @Override
  public void realmSet$jid(String value) {
    // Same construction and default handling as realmSet$roomId, applied to the jid column.
    if (proxyState.isUnderConstruction()) {
      if (proxyState.getAcceptDefaultValue$realm()) {
        final Row row = proxyState.getRow$realm();
        if (value == null) {
          row.getTable().setNull(columnInfo.jidIndex, row.getIndex(), true);
        } else {
          row.getTable().setString(columnInfo.jidIndex, row.getIndex(), value, true);
        }
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.jidIndex);
      } else {
        proxyState.getRow$realm().setString(columnInfo.jidIndex, value);
      }
    }
  }

  @Override
  public String realmGet$identityId() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.identityIdIndex);
  }

  @Override
  public void realmSet$identityId(String value) {
    // Same two-branch write as the other string setters; passing null clears identityId.
    if (proxyState.isUnderConstruction()) {
      if (proxyState.getAcceptDefaultValue$realm()) {
        final Row row = proxyState.getRow$realm();
        if (value == null) {
          row.getTable().setNull(columnInfo.identityIdIndex, row.getIndex(), true);
        } else {
          row.getTable().setString(columnInfo.identityIdIndex, row.getIndex(), value, true);
        }
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.identityIdIndex);
      } else {
        proxyState.getRow$realm().setString(columnInfo.identityIdIndex, value);
      }
    }
  }

  @Override
  public String realmGet$identityName() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.identityNameIndex);
  }

  @Override
  public void realmSet$identityName(String value) {
    // Follows the string-setter pattern; identityName accepts null like the other three string
    // columns.
    if (proxyState.isUnderConstruction()) {
      if (proxyState.getAcceptDefaultValue$realm()) {
        final Row row = proxyState.getRow$realm();
        if (value == null) {
          row.getTable().setNull(columnInfo.identityNameIndex, row.getIndex(), true);
        } else {
          row.getTable().setString(columnInfo.identityNameIndex, row.getIndex(), value, true);
        }
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      if (value == null) {
        proxyState.getRow$realm().setNull(columnInfo.identityNameIndex);
      } else {
        proxyState.getRow$realm().setString(columnInfo.identityNameIndex, value);
      }
    }
  }

  /**
   * The column holds a 64-bit integer, and the cast keeps only the low 32 bits. For example, a
   * stored 4294967297 (2^32 + 1) reads back as 1.
   */
  @Override
  public int realmGet$status() {
    proxyState.getRealm$realm().checkIfValid();
    return (int) proxyState.getRow$realm().getLong(columnInfo.statusIndex);
  }

  /**
   * The int widens to long when stored, so every int value reads back unchanged through
   * realmGet$status. No null branch exists because the column is required.
   */
  @Override
  public void realmSet$status(int value) {
    if (proxyState.isUnderConstruction()) {
      if (proxyState.getAcceptDefaultValue$realm()) {
        final Row row = proxyState.getRow$realm();
        row.getTable().setLong(columnInfo.statusIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      proxyState.getRow$realm().setLong(columnInfo.statusIndex, value);
    }
  }

  /**
   * Read as a full long with no cast, unlike status and role.
   */
  @Override
  public long realmGet$joinedOn() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getLong(columnInfo.joinedOnIndex);
  }

  @Override
  public void realmSet$joinedOn(long value) {
    if (proxyState.isUnderConstruction()) {
      if (proxyState.getAcceptDefaultValue$realm()) {
        final Row row = proxyState.getRow$realm();
        row.getTable().setLong(columnInfo.joinedOnIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      proxyState.getRow$realm().setLong(columnInfo.joinedOnIndex, value);
    }
  }

  /**
   * Same int truncation as realmGet$status applies to role.
   */
  @Override
  public int realmGet$role() {
    proxyState.getRealm$realm().checkIfValid();
    return (int) proxyState.getRow$realm().getLong(columnInfo.roleIndex);
  }

  @Override
  public void realmSet$role(int value) {
    if (proxyState.isUnderConstruction()) {
      if (proxyState.getAcceptDefaultValue$realm()) {
        final Row row = proxyState.getRow$realm();
        row.getTable().setLong(columnInfo.roleIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      proxyState.getRow$realm().setLong(columnInfo.roleIndex, value);
    }
  }

  @Override
  public long realmGet$version() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getLong(columnInfo.versionIndex);
  }

  /**
   * Same construction and default handling as the other integer setters, writing the version
   * column.
   */
  @Override
  public void realmSet$version(long value) {
    if (proxyState.isUnderConstruction()) {
      if (proxyState.getAcceptDefaultValue$realm()) {
        final Row row = proxyState.getRow$realm();
        row.getTable().setLong(columnInfo.versionIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.getRealm$realm().checkIfValid();
      proxyState.getRow$realm().setLong(columnInfo.versionIndex, value);
    }
  }

  /**
   * The flags are primary key, indexed and required. All four strings are nullable and all four
   * integers required, and none is a primary key or indexed. This schema must list the same names
   * as RLMChatRoomParticipantColumnInfo, or addColumnDetails cannot find them.
   */
  private static OsObjectSchemaInfo buildSchemaInfo() {
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RLMChatRoomParticipant");
    builder.addPersistedProperty("roomId",RealmFieldType.STRING,false,false,false);
    builder.addPersistedProperty("jid",RealmFieldType.STRING,false,false,false);
    builder.addPersistedProperty("identityId",RealmFieldType.STRING,false,false,false);
    builder.addPersistedProperty("identityName",RealmFieldType.STRING,false,false,false);
    builder.addPersistedProperty("status",RealmFieldType.INTEGER,false,false,true);
    builder.addPersistedProperty("joinedOn",RealmFieldType.INTEGER,false,false,true);
    builder.addPersistedProperty("role",RealmFieldType.INTEGER,false,false,true);
    builder.addPersistedProperty("version",RealmFieldType.INTEGER,false,false,true);
    return builder.build();
  }

  /**
   * Built once when the class loads and shared by every caller of getSchemaInfo.
   */
  private static final OsObjectSchemaInfo schemaInfo = buildSchemaInfo();

  public static OsObjectSchemaInfo getSchemaInfo() {
    return schemaInfo;
  }

  public static RLMChatRoomParticipantColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new RLMChatRoomParticipantColumnInfo(schemaInfo);
  }

  /**
   * The stored table name is the model name with a class_ prefix.
   */
  public static String getTableName() {
    return "class_RLMChatRoomParticipant";
  }

  /**
   * An object managed by a Realm on another thread causes an IllegalArgumentException. One managed
   * by a Realm at the same path is returned unchanged. Anything else is looked up in cache, and
   * only on a miss is it copied.
   */
  public static RLMChatRoomParticipant copyOrUpdate(Realm realm, RLMChatRoomParticipant object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
    // An object already managed by this same Realm is returned as is.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
      final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
      if (otherRealm.threadId != realm.threadId) {
        throw new IllegalArgumentException("Objects which belong to Realm instances in other"
                + " threads cannot be copied into this Realm instance.");
      }
      if (otherRealm.getPath().equals(realm.getPath())) {
        return object;
      }
    }
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (RLMChatRoomParticipant) cachedRealmObject;
    } else {
      return copy(realm, object, update, cache);
    }
  }

  /**
   * Always creates a new row, since the schema has no primary key to match against; the update
   * argument does not change this. The copy is put in cache before its fields are filled, so later
   * lookups of the same source return it. The setters run with construction finished, so they
   * write through the Row and need the Realm to be in a write transaction.
   */
  public static RLMChatRoomParticipant copy(Realm realm, RLMChatRoomParticipant newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (RLMChatRoomParticipant) cachedRealmObject;
    } else {
      RLMChatRoomParticipant realmObject = realm.createObjectInternal(RLMChatRoomParticipant.class, false, Collections.<String>emptyList());
      cache.put(newObject, (RealmObjectProxy) realmObject);
      RLMChatRoomParticipantRealmProxyInterface realmObjectSource = (RLMChatRoomParticipantRealmProxyInterface) newObject;
      RLMChatRoomParticipantRealmProxyInterface realmObjectCopy = (RLMChatRoomParticipantRealmProxyInterface) realmObject;
      realmObjectCopy.realmSet$roomId(realmObjectSource.realmGet$roomId());
      realmObjectCopy.realmSet$jid(realmObjectSource.realmGet$jid());
      realmObjectCopy.realmSet$identityId(realmObjectSource.realmGet$identityId());
      realmObjectCopy.realmSet$identityName(realmObjectSource.realmGet$identityName());
      realmObjectCopy.realmSet$status(realmObjectSource.realmGet$status());
      realmObjectCopy.realmSet$joinedOn(realmObjectSource.realmGet$joinedOn());
      realmObjectCopy.realmSet$role(realmObjectSource.realmGet$role());
      realmObjectCopy.realmSet$version(realmObjectSource.realmGet$version());
      return realmObject;
    }
  }

  /**
   * Returns null if realm$injectObjectContext has not yet run.
   */
  @Override
  public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  @Override
  public String toString() {
    // A deleted row or closed Realm would make the getters throw, so a fixed string is returned
    // instead.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    // Null strings print as null. A sample result is RLMChatRoomParticipant =
    // proxy[{roomId:r1},{jid:null},...,{version:3}].
    StringBuilder stringBuilder = new StringBuilder("RLMChatRoomParticipant = proxy[");
    stringBuilder.append("{roomId:");
    stringBuilder.append(realmGet$roomId() != null ? realmGet$roomId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{jid:");
    stringBuilder.append(realmGet$jid() != null ? realmGet$jid() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{identityId:");
    stringBuilder.append(realmGet$identityId() != null ? realmGet$identityId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{identityName:");
    stringBuilder.append(realmGet$identityName() != null ? realmGet$identityName() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{status:");
    stringBuilder.append(realmGet$status());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{joinedOn:");
    stringBuilder.append(realmGet$joinedOn());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{role:");
    stringBuilder.append(realmGet$role());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{version:");
    stringBuilder.append(realmGet$version());
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Mixes path, table name and row index with the 17/31 scheme; the row index is folded by XOR of
   * its high and low halves. For example, row 5 adds 5 in the last step. Proxies for the same row
   * hash alike, whatever their field values.
   */
  @Override
  public int hashCode() {
    String realmName = proxyState.getRealm$realm().getPath();
    String tableName = proxyState.getRow$realm().getTable().getName();
    long rowIndex = proxyState.getRow$realm().getIndex();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  /**
   * Requires the exact same proxy class, then compares path and table name, null-safely, and
   * finally row index. Two rows holding identical data are therefore unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RLMChatRoomParticipantRealmProxy aRLMChatRoomParticipant = (RLMChatRoomParticipantRealmProxy)o;

    String path = proxyState.getRealm$realm().getPath();
    String otherPath = aRLMChatRoomParticipant.proxyState.getRealm$realm().getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.getRow$realm().getTable().getName();
    String otherTableName = aRLMChatRoomParticipant.proxyState.getRow$realm().getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.getRow$realm().getIndex() != aRLMChatRoomParticipant.proxyState.getRow$realm().getIndex()) return false;

    return true;
  }
}
