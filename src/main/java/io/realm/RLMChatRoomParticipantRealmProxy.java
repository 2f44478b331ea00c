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
   * Holds one column index per persisted field. The count passed to super must equal the number of
   * indexes looked up.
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
      // The value 8 matches the eight lookups below, so adding a field means raising this and
      // adding a lookup.
      super(8);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("RLMChatRoomParticipant");
      this.roomIdIndex = a("roomId", objectSchemaInfo);
      this.jidIndex = a("jid", objectSchemaInfo);
      this.identityIdIndex = a("identityId", objectSchemaInfo);
      this.identityNameIndex = a("identityName", objectSchemaInfo);
      this.statusIndex = a("status", objectSchemaInfo);
      this.joinedOnIndex = a("joinedOn", objectSchemaInfo);
      this.roleIndex = a("role", objectSchemaInfo);
      this.versionIndex = a("version", objectSchemaInfo);
    }

    @Override
    protected final void a(ColumnInfo rawSrcColumnInfo, ColumnInfo rawDstColumnInfo) {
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

  private RLMChatRoomParticipantColumnInfo columnInfo;
  private ProxyState<RLMChatRoomParticipant> proxyState;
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
    // Wrapped as unmodifiable so callers cannot add to or reorder the shared list.
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  RLMChatRoomParticipantRealmProxy() {
    proxyState.f();
  }

  @Override
  public void Z_() {
    if (proxyState == null) {
      final BaseRealm.RealmObjectContext context = BaseRealm.f.get();
      columnInfo = (RLMChatRoomParticipantColumnInfo) context.c();
      proxyState = new ProxyState<>(this);
      proxyState.a(context.a());
      proxyState.a(context.b());
      proxyState.a(context.d());
      proxyState.a(context.e());
    }
  }

  @Override
  public String realmGet$roomId() {
    proxyState.a().d();
    return proxyState.b().j(columnInfo.roomIdIndex);
  }

  @Override
  public void realmSet$roomId(String value) {
    if (proxyState.e()) {
      if (proxyState.c()) {
        final Row row = proxyState.b();
        // A null string goes through the separate null call rather than the value call. The other
        // string setters follow the same split.
        if (value == null) {
          row.getTable().a(columnInfo.roomIdIndex, row.getIndex(), true);
        } else {
          row.getTable().a(columnInfo.roomIdIndex, row.getIndex(), value, true);
        }
      }
    } else {
      proxyState.a().d();
      if (value == null) {
        proxyState.b().setNull(columnInfo.roomIdIndex);
      } else {
        proxyState.b().a(columnInfo.roomIdIndex, value);
      }
    }
  }

  @Override
  public String realmGet$jid() {
    proxyState.a().d();
    return proxyState.b().j(columnInfo.jidIndex);
  }

  @Override
  public void realmSet$jid(String value) {
    if (proxyState.e()) {
      if (proxyState.c()) {
        final Row row = proxyState.b();
        if (value == null) {
          row.getTable().a(columnInfo.jidIndex, row.getIndex(), true);
        } else {
          row.getTable().a(columnInfo.jidIndex, row.getIndex(), value, true);
        }
      }
    } else {
      proxyState.a().d();
      if (value == null) {
        proxyState.b().setNull(columnInfo.jidIndex);
      } else {
        proxyState.b().a(columnInfo.jidIndex, value);
      }
    }
  }

  @Override
  public String realmGet$identityId() {
    proxyState.a().d();
    return proxyState.b().j(columnInfo.identityIdIndex);
  }

  @Override
  public void realmSet$identityId(String value) {
    if (proxyState.e()) {
      if (proxyState.c()) {
        final Row row = proxyState.b();
        if (value == null) {
          row.getTable().a(columnInfo.identityIdIndex, row.getIndex(), true);
        } else {
          row.getTable().a(columnInfo.identityIdIndex, row.getIndex(), value, true);
        }
      }
    } else {
      proxyState.a().d();
      if (value == null) {
        proxyState.b().setNull(columnInfo.identityIdIndex);
      } else {
        proxyState.b().a(columnInfo.identityIdIndex, value);
      }
    }
  }

  @Override
  public String realmGet$identityName() {
    proxyState.a().d();
    return proxyState.b().j(columnInfo.identityNameIndex);
  }

  @Override
  public void realmSet$identityName(String value) {
    if (proxyState.e()) {
      if (proxyState.c()) {
        final Row row = proxyState.b();
        if (value == null) {
          row.getTable().a(columnInfo.identityNameIndex, row.getIndex(), true);
        } else {
          row.getTable().a(columnInfo.identityNameIndex, row.getIndex(), value, true);
        }
      }
    } else {
      proxyState.a().d();
      if (value == null) {
        proxyState.b().setNull(columnInfo.identityNameIndex);
      } else {
        proxyState.b().a(columnInfo.identityNameIndex, value);
      }
    }
  }

  @Override
  public int realmGet$status() {
    proxyState.a().d();
    // The column is read as a long and cast to int, so values outside the int range wrap. For
    // example, a stored 4294967297 reads back as 1.
    return (int) proxyState.b().e(columnInfo.statusIndex);
  }

  @Override
  public void realmSet$status(int value) {
    if (proxyState.e()) {
      if (proxyState.c()) {
        final Row row = proxyState.b();
        row.getTable().a(columnInfo.statusIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.a().d();
      proxyState.b().a(columnInfo.statusIndex, value);
    }
  }

  @Override
  public long realmGet$joinedOn() {
    proxyState.a().d();
    return proxyState.b().e(columnInfo.joinedOnIndex);
  }

  @Override
  public void realmSet$joinedOn(long value) {
    if (proxyState.e()) {
      if (proxyState.c()) {
        final Row row = proxyState.b();
        row.getTable().a(columnInfo.joinedOnIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.a().d();
      proxyState.b().a(columnInfo.joinedOnIndex, value);
    }
  }

  @Override
  public String realmGet$role() {
    proxyState.a().d();
    return proxyState.b().j(columnInfo.roleIndex);
  }

  @Override
  public void realmSet$role(String value) {
    if (proxyState.e()) {
      if (proxyState.c()) {
        final Row row = proxyState.b();
        if (value == null) {
          row.getTable().a(columnInfo.roleIndex, row.getIndex(), true);
        } else {
          row.getTable().a(columnInfo.roleIndex, row.getIndex(), value, true);
        }
      }
    } else {
      proxyState.a().d();
      if (value == null) {
        proxyState.b().setNull(columnInfo.roleIndex);
      } else {
        proxyState.b().a(columnInfo.roleIndex, value);
      }
    }
  }

  @Override
  public long realmGet$version() {
    proxyState.a().d();
    return proxyState.b().e(columnInfo.versionIndex);
  }

  @Override
  public void realmSet$version(long value) {
    if (proxyState.e()) {
      if (proxyState.c()) {
        final Row row = proxyState.b();
        row.getTable().a(columnInfo.versionIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.a().d();
      proxyState.b().a(columnInfo.versionIndex, value);
    }
  }

  private static OsObjectSchemaInfo buildSchemaInfo() {
    // The same class name is used for the column lookup and, with the "class_" prefix, by
    // getTableName. All three must stay in step.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RLMChatRoomParticipant");
    builder.a("roomId",RealmFieldType.STRING,false,false,false);
    builder.a("jid",RealmFieldType.STRING,false,false,false);
    builder.a("identityId",RealmFieldType.STRING,false,false,false);
    builder.a("identityName",RealmFieldType.STRING,false,false,false);
    builder.a("status",RealmFieldType.INTEGER,false,false,true);
    builder.a("joinedOn",RealmFieldType.INTEGER,false,false,true);
    builder.a("role",RealmFieldType.STRING,false,false,false);
    builder.a("version",RealmFieldType.INTEGER,false,false,true);
    return builder.a();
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

  public static String getTableName() {
    return "class_RLMChatRoomParticipant";
  }

  public static RLMChatRoomParticipant copyOrUpdate(Realm realm, RLMChatRoomParticipant object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
    // An object already managed by this same Realm is returned as is.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).aa_().a() != null) {
      // Copying across threads is refused with IllegalArgumentException before any cache lookup or
      // write.
      final BaseRealm otherRealm = ((RealmObjectProxy)object).aa_().a();
      if (otherRealm.c != realm.c) {
        throw new IllegalArgumentException("Objects which belong to Realm instances in other"
                + " threads cannot be copied into this Realm instance.");
      }
      if (otherRealm.e().equals(realm.e())) {
        return object;
      }
    }
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.f.get();
    // A source already copied during this operation returns its earlier copy, so each source gets
    // only one new row.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (RLMChatRoomParticipant) cachedRealmObject;
    } else {
      return copy(realm, object, update, cache);
    }
  }

  public static RLMChatRoomParticipant copy(Realm realm, RLMChatRoomParticipant newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (RLMChatRoomParticipant) cachedRealmObject;
    } else {
      RLMChatRoomParticipant realmObject = realm.a(RLMChatRoomParticipant.class, false, Collections.<String>emptyList());
      // The object is registered before its fields are set, so a lookup of the same source during
      // the copy finds this object rather than creating a second row.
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

  @Override
  public ProxyState<?> aa_() {
    return proxyState;
  }

  @Override
  public String toString() {
    // An invalid object returns early, before any getter touches its row.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("RLMChatRoomParticipant = proxy[");
    stringBuilder.append("{roomId:");
    // Null strings print as the text "null". The numeric fields are never null.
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
    stringBuilder.append(realmGet$role() != null ? realmGet$role() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{version:");
    stringBuilder.append(realmGet$version());
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  @Override
  public int hashCode() {
    // The hash depends only on the two names and the row index, not on field contents, so editing
    // fields never changes it. For example, with both names null and row index 5: 17 becomes 527,
    // then 16337, then 506447, then 506452.
    String realmName = proxyState.a().e();
    String tableName = proxyState.b().getTable().i();
    long rowIndex = proxyState.b().getIndex();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // This folds the high and low halves of the long index into an int, the same way Long.hashCode
    // does.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // An exact class match is required, so a plain model object never equals a proxy, even if its
    // fields match.
    if (o == null || getClass() != o.getClass()) return false;

    RLMChatRoomParticipantRealmProxy aRLMChatRoomParticipant = (RLMChatRoomParticipantRealmProxy)o;

    String path = proxyState.a().e();
    String otherPath = aRLMChatRoomParticipant.proxyState.a().e();
    // Two null names count as equal. Field values are never compared, which keeps equals
    // consistent with hashCode.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.b().getTable().i();
    String otherTableName = aRLMChatRoomParticipant.proxyState.b().getTable().i();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.b().getIndex() != aRLMChatRoomParticipant.proxyState.b().getIndex()) return false;

    return true;
  }
}
