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
 * proxyState's row, using column indices cached in columnInfo. Z_() must run before any accessor,
 * since every accessor dereferences proxyState and columnInfo.
 */
public class RLMMediaItemRealmProxy extends RLMMediaItem
    implements RealmObjectProxy, RLMMediaItemRealmProxyInterface {

    /**
     * One long column index per persisted field. The field set must match createObjectSchemaInfo,
     * FIELD_NAMES and the copy loop in a(ColumnInfo, ColumnInfo).
     */
    static final class RLMMediaItemColumnInfo extends ColumnInfo {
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
            // 19 is the number of index fields below. Change it together with the field list when
            // a column is added or removed.
            super(19);
            // The name must match the builder name in createObjectSchemaInfo and the suffix of
            // getTableName(), or the lookup targets a different object schema.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("RLMMediaItem");
            this.messageIdIndex = a("messageId", objectSchemaInfo);
            this.ephemearlTtlIndex = a("ephemearlTtl", objectSchemaInfo);
            this.roomIdIndex = a("roomId", objectSchemaInfo);
            this.typeIndex = a("type", objectSchemaInfo);
            this.embeddedResourceIndex = a("embeddedResource", objectSchemaInfo);
            this.embeddedMediaAspectIndex = a("embeddedMediaAspect", objectSchemaInfo);
            this.thumbnailIndex = a("thumbnail", objectSchemaInfo);
            this.allowVideoCompressIndex = a("allowVideoCompress", objectSchemaInfo);
            this.fileCldIndex = a("fileCld", objectSchemaInfo);
            this.fileExpireDateIndex = a("fileExpireDate", objectSchemaInfo);
            this.fileMimeTypeIndex = a("fileMimeType", objectSchemaInfo);
            this.fileNameIndex = a("fileName", objectSchemaInfo);
            this.fileOpDoneIndex = a("fileOpDone", objectSchemaInfo);
            this.fileSizeIndex = a("fileSize", objectSchemaInfo);
            this.fileURLIndex = a("fileURL", objectSchemaInfo);
            this.mediaDurationStrIndex = a("mediaDurationStr", objectSchemaInfo);
            this.titleIndex = a("title", objectSchemaInfo);
            this.subTitleIndex = a("subTitle", objectSchemaInfo);
            this.albumIndex = a("album", objectSchemaInfo);
        }

        /**
         * Copies every index from src to dst. A new index field needs a line here as well, or dst
         * keeps its old value for that column. Both arguments must be RLMMediaItemColumnInfo,
         * otherwise the casts throw ClassCastException.
         */
        @Override
        protected final void a(ColumnInfo src, ColumnInfo dst) {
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
     * Static initializers run in textual order, so this is built before the FIELD_NAMES block
     * below. createObjectSchemaInfo must not read FIELD_NAMES, which is still null at that point.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createObjectSchemaInfo();
    private RLMMediaItemColumnInfo columnInfo;
    private ProxyState<RLMMediaItem> proxyState;
    /**
     * Same 19 names in the same order as the schema builder. The list is wrapped unmodifiable, so
     * callers cannot add or remove entries.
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

    RLMMediaItemRealmProxy() {
        proxyState.f();
    }

    /**
     * Sets up the proxy once. A non-null proxyState makes later calls return at once, so repeated
     * calls keep the first context.
     */
    @Override
    @SuppressWarnings("cast")
    public void Z_() {
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.f.get();
        // The context's column info must be an RLMMediaItemColumnInfo, or this cast throws. It is
        // stored before proxyState exists, and every accessor reads its indices.
        this.columnInfo = (RLMMediaItemColumnInfo) context.c();
        // The four a(...) calls that follow all depend on this object being created first.
        this.proxyState = new ProxyState<RLMMediaItem>(this);
        proxyState.a(context.a());
        proxyState.a(context.b());
        proxyState.a(context.d());
        proxyState.a(context.e());
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$messageId() {
        // Each getter, and each setter outside the e() branch, first calls proxyState.a().d()
        // before touching the row.
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.messageIdIndex);
    }

    @Override
    public void realmSet$messageId(String value) {
        // When e() is true the write goes through the row's table with a trailing true and returns
        // early, so proxyState.a().d() is never called on this path.
        if (proxyState.e()) {
            // While under construction, values are written as defaults through the table
            if (proxyState.c()) {
                final Row row = proxyState.b();
                // A null String goes to the three-argument table call without a value. Non-null
                // strings go to the overload that takes the value.
                if (value == null) {
                    row.getTable().a(columnInfo.messageIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.messageIdIndex, row.getIndex(), value, true);
                }
            }
            // Returns here whether or not c() held. With e() true and c() false, the value is
            // dropped and nothing is written.
            return;
        }

        proxyState.a().d();
        // String columns accept null and store it with setNull. The int, long and float setters
        // have no null branch because their Java types cannot hold null.
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.messageIdIndex);
        } else {
            this.proxyState.b().a(columnInfo.messageIdIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$ephemearlTtl() {
        proxyState.a().d();
        // The int columns use the same e() read as the long columns (fileExpireDate, fileSize) and
        // narrow the result with an (int) cast.
        return (int) proxyState.b().e(columnInfo.ephemearlTtlIndex);
    }

    @Override
    public void realmSet$ephemearlTtl(int value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                row.getTable().a(columnInfo.ephemearlTtlIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        this.proxyState.b().a(columnInfo.ephemearlTtlIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$roomId() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.roomIdIndex);
    }

    @Override
    public void realmSet$roomId(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.roomIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.roomIdIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.roomIdIndex);
        } else {
            this.proxyState.b().a(columnInfo.roomIdIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$type() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.typeIndex);
    }

    @Override
    public void realmSet$type(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.typeIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.typeIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.typeIndex);
        } else {
            this.proxyState.b().a(columnInfo.typeIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$embeddedResource() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.embeddedResourceIndex);
    }

    @Override
    public void realmSet$embeddedResource(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.embeddedResourceIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.embeddedResourceIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.embeddedResourceIndex);
        } else {
            this.proxyState.b().a(columnInfo.embeddedResourceIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public float realmGet$embeddedMediaAspect() {
        proxyState.a().d();
        // embeddedMediaAspect is the only FLOAT column. It is read with g() and written through
        // the float overload of a().
        return (float) proxyState.b().g(columnInfo.embeddedMediaAspectIndex);
    }

    @Override
    public void realmSet$embeddedMediaAspect(float value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                row.getTable().a(columnInfo.embeddedMediaAspectIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        this.proxyState.b().a(columnInfo.embeddedMediaAspectIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$thumbnail() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.thumbnailIndex);
    }

    @Override
    public void realmSet$thumbnail(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.thumbnailIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.thumbnailIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.thumbnailIndex);
        } else {
            this.proxyState.b().a(columnInfo.thumbnailIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$allowVideoCompress() {
        proxyState.a().d();
        return (int) proxyState.b().e(columnInfo.allowVideoCompressIndex);
    }

    @Override
    public void realmSet$allowVideoCompress(int value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                row.getTable().a(columnInfo.allowVideoCompressIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        this.proxyState.b().a(columnInfo.allowVideoCompressIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$fileCld() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.fileCldIndex);
    }

    @Override
    public void realmSet$fileCld(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.fileCldIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.fileCldIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.fileCldIndex);
        } else {
            this.proxyState.b().a(columnInfo.fileCldIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$fileExpireDate() {
        proxyState.a().d();
        return (long) proxyState.b().e(columnInfo.fileExpireDateIndex);
    }

    @Override
    public void realmSet$fileExpireDate(long value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                row.getTable().a(columnInfo.fileExpireDateIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        this.proxyState.b().a(columnInfo.fileExpireDateIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$fileMimeType() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.fileMimeTypeIndex);
    }

    @Override
    public void realmSet$fileMimeType(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.fileMimeTypeIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.fileMimeTypeIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.fileMimeTypeIndex);
        } else {
            this.proxyState.b().a(columnInfo.fileMimeTypeIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$fileName() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.fileNameIndex);
    }

    @Override
    public void realmSet$fileName(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.fileNameIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.fileNameIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.fileNameIndex);
        } else {
            this.proxyState.b().a(columnInfo.fileNameIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$fileOpDone() {
        proxyState.a().d();
        return (int) proxyState.b().e(columnInfo.fileOpDoneIndex);
    }

    @Override
    public void realmSet$fileOpDone(int value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                row.getTable().a(columnInfo.fileOpDoneIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        this.proxyState.b().a(columnInfo.fileOpDoneIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$fileSize() {
        proxyState.a().d();
        return (long) proxyState.b().e(columnInfo.fileSizeIndex);
    }

    @Override
    public void realmSet$fileSize(long value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                row.getTable().a(columnInfo.fileSizeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        this.proxyState.b().a(columnInfo.fileSizeIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$fileURL() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.fileURLIndex);
    }

    @Override
    public void realmSet$fileURL(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.fileURLIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.fileURLIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.fileURLIndex);
        } else {
            this.proxyState.b().a(columnInfo.fileURLIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$mediaDurationStr() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.mediaDurationStrIndex);
    }

    @Override
    public void realmSet$mediaDurationStr(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.mediaDurationStrIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.mediaDurationStrIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.mediaDurationStrIndex);
        } else {
            this.proxyState.b().a(columnInfo.mediaDurationStrIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$title() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.titleIndex);
    }

    @Override
    public void realmSet$title(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.titleIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.titleIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.titleIndex);
        } else {
            this.proxyState.b().a(columnInfo.titleIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$subTitle() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.subTitleIndex);
    }

    @Override
    public void realmSet$subTitle(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.subTitleIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.subTitleIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.subTitleIndex);
        } else {
            this.proxyState.b().a(columnInfo.subTitleIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$album() {
        proxyState.a().d();
        return (java.lang.String) proxyState.b().j(columnInfo.albumIndex);
    }

    @Override
    public void realmSet$album(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                final Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.albumIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.albumIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            this.proxyState.b().setNull(columnInfo.albumIndex);
        } else {
            this.proxyState.b().a(columnInfo.albumIndex, value);
        }
    }

    /**
     * Builds the expected schema for class_RLMMediaItem. Every String field passes false as the
     * last flag, and every int, long and float field passes true. This split matches the setters,
     * where only the String setters can write null. The field order matches FIELD_NAMES and the
     * column info constructor.
     */
    private static OsObjectSchemaInfo createObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RLMMediaItem");
        builder.a("messageId", RealmFieldType.STRING, false, false, false);
        builder.a("ephemearlTtl", RealmFieldType.INTEGER, false, false, true);
        builder.a("roomId", RealmFieldType.STRING, false, false, false);
        builder.a("type", RealmFieldType.STRING, false, false, false);
        builder.a("embeddedResource", RealmFieldType.STRING, false, false, false);
        builder.a("embeddedMediaAspect", RealmFieldType.FLOAT, false, false, true);
        builder.a("thumbnail", RealmFieldType.STRING, false, false, false);
        builder.a("allowVideoCompress", RealmFieldType.INTEGER, false, false, true);
        builder.a("fileCld", RealmFieldType.STRING, false, false, false);
        builder.a("fileExpireDate", RealmFieldType.INTEGER, false, false, true);
        builder.a("fileMimeType", RealmFieldType.STRING, false, false, false);
        builder.a("fileName", RealmFieldType.STRING, false, false, false);
        builder.a("fileOpDone", RealmFieldType.INTEGER, false, false, true);
        builder.a("fileSize", RealmFieldType.INTEGER, false, false, true);
        builder.a("fileURL", RealmFieldType.STRING, false, false, false);
        builder.a("mediaDurationStr", RealmFieldType.STRING, false, false, false);
        builder.a("title", RealmFieldType.STRING, false, false, false);
        builder.a("subTitle", RealmFieldType.STRING, false, false, false);
        builder.a("album", RealmFieldType.STRING, false, false, false);
        return builder.a();
    }

    /**
     * Returns the same instance on every call. It is built once when the class is initialized.
     */
    public static OsObjectSchemaInfo getObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static RLMMediaItemColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RLMMediaItemColumnInfo(schemaInfo);
    }

    /**
     * "class_" followed by the schema name "RLMMediaItem" from createObjectSchemaInfo. Rename both
     * together.
     */
    public static String getTableName() {
        return "class_RLMMediaItem";
    }

    /**
     * Returns object itself if it is already a proxy of a Realm whose e() equals realm.e().
     * Otherwise returns the cached copy for object, or a new copy. Non-proxy objects skip the
     * Realm checks and go straight to the cache lookup.
     */
    public static RLMMediaItem copyOrUpdate(Realm realm, RLMMediaItem object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // Only proxies attached to a Realm take part in the checks. A proxy whose aa_().a() is
            // null falls through to the cache lookup like a plain object.
            if (proxy.aa_().a() != null) {
                BaseRealm otherRealm = proxy.aa_().a();
                // Mixing instances whose c fields differ is rejected before anything is copied, so
                // the cache is not touched on this path.
                if (otherRealm.c != realm.c) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }

                if (otherRealm.e().equals(realm.e())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.f.get();
        // A source object already in cache yields the same target, so one source is never copied
        // twice within a single cache.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (RLMMediaItem) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new managed RLMMediaItem and copies all 19 fields from newObject through the proxy
     * interface. newObject must implement RLMMediaItemRealmProxyInterface or the cast below
     * throws.
     */
    public static RLMMediaItem copy(Realm realm, RLMMediaItem newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (RLMMediaItem) cachedRealmObject;
        } else {
            RLMMediaItem realmObject = realm.a(RLMMediaItem.class, false, Collections.<String>emptyList());
            // The cache entry is recorded before any field is copied. A lookup of newObject during
            // the copy already finds this target.
            cache.put(newObject, (RealmObjectProxy) realmObject);

                RLMMediaItemRealmProxyInterface realmObjectSource = (RLMMediaItemRealmProxyInterface) newObject;
                RLMMediaItemRealmProxyInterface realmObjectCopy = (RLMMediaItemRealmProxyInterface) realmObject;


                // Each value goes through the target's realmSet$ methods, so null Strings take the
                // setNull path and primitives are copied as is.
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
        // Checked first because every getter below reads the row. An invalid object prints
        // "Invalid object" without touching it.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RLMMediaItem = proxy[");
        stringBuilder.append("{messageId:");
        // Null Strings print as the text null. Each String getter is called twice, once for the
        // check and once for the value.
        stringBuilder.append(realmGet$messageId() != null ? realmGet$messageId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ephemearlTtl:");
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
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> aa_() {
        return proxyState;
    }

    /**
     * Combines the Realm's e(), the table name and the row index, which are the same three values
     * equals compares, so equal proxies hash alike. Example: with both names null and rowIndex 5,
     * the result is 31*(31*(31*17)) + 5 = 506447 + 5 = 506452.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.a().e();
        String tableName = proxyState.b().getTable().i();
        long rowIndex = proxyState.b().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits. For rowIndex 0x100000001, shifting by 32 gives 1,
        // the xor gives 0x100000000, and the int cast leaves 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only if they have the same runtime class, an equal e() path, an equal
     * table name and the same row index. Field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RLMMediaItemRealmProxy aRLMMediaItem = (RLMMediaItemRealmProxy)o;

        String path = proxyState.a().e();
        String otherPath = aRLMMediaItem.proxyState.a().e();
        // Null-safe: two null paths count as equal, and one null path against a non-null path does
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b().getTable().i();
        String otherTableName = aRLMMediaItem.proxyState.b().getTable().i();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.b().getIndex() != aRLMMediaItem.proxyState.b().getIndex()) return false;

        return true;
    }

}
