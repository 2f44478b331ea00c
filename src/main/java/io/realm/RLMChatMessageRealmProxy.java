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

public class RLMChatMessageRealmProxy extends RLMChatMessage
        implements RealmObjectProxy, RLMChatMessageRealmProxyInterface {

    /**
     * Holds the column index of every RLMChatMessage field. Each index is looked up by field name
     * in the "RLMChatMessage" object schema, so a field must carry the same name here, in
     * FIELD_NAMES and in buildSchemaInfo.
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

        RLMChatMessageColumnInfo(OsSchemaInfo schemaInfo) {
            // 25 is the number of index fields below; a field added or removed must change this
            // count as well.
            super(25);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("RLMChatMessage");
            this.messageIdIndex = a("messageId", objectSchemaInfo);
            this.roomIdIndex = a("roomId", objectSchemaInfo);
            this.typeIndex = a("type", objectSchemaInfo);
            this.messageTypeIndex = a("messageType", objectSchemaInfo);
            this.directionIndex = a("direction", objectSchemaInfo);
            this.dateIndex = a("date", objectSchemaInfo);
            this.statusIndex = a("status", objectSchemaInfo);
            this.senderJidIndex = a("senderJid", objectSchemaInfo);
            this.contentIndex = a("content", objectSchemaInfo);
            this.latitudeIndex = a("latitude", objectSchemaInfo);
            this.longitudeIndex = a("longitude", objectSchemaInfo);
            this.tagsIndex = a("tags", objectSchemaInfo);
            this.versionIndex = a("version", objectSchemaInfo);
            this.expectedReadCountIndex = a("expectedReadCount", objectSchemaInfo);
            this.readJidSetIndex = a("readJidSet", objectSchemaInfo);
            this.removedIndex = a("removed", objectSchemaInfo);
            this.sendFailureCountIndex = a("sendFailureCount", objectSchemaInfo);
            this.allowAutoResendIndex = a("allowAutoResend", objectSchemaInfo);
            this.lastJoinerJidIndex = a("lastJoinerJid", objectSchemaInfo);
            this.recordIdIndex = a("recordId", objectSchemaInfo);
            this.replyMessageIdIndex = a("replyMessageId", objectSchemaInfo);
            this.nextVersionIdIndex = a("nextVersionId", objectSchemaInfo);
            this.editDateIndex = a("editDate", objectSchemaInfo);
            this.previousRecordIdIndex = a("previousRecordId", objectSchemaInfo);
            this.isDeletedRemotelyIndex = a("isDeletedRemotely", objectSchemaInfo);
        }

        /**
         * Copies every index from src to dst. A field left out here keeps its old index in dst,
         * and dst would then read or write the wrong column for it.
         */
        @Override
        protected final void a(ColumnInfo src, ColumnInfo dst) {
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
     * Same names in the same order as buildSchemaInfo and the column info constructor. The list is
     * wrapped unmodifiable, so callers cannot change it.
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
     * Both fields are assigned only in Z_. Every accessor, toString, hashCode and equals
     * dereferences them.
     */
    private RLMChatMessageColumnInfo columnInfo;
    private ProxyState<RLMChatMessage> proxyState;

    RLMChatMessageRealmProxy() {
        proxyState.f();
    }

    @Override
    public void Z_() {
        // Runs once. A second call keeps the state and column info from the first call.
        if (proxyState != null) {
            return;
        }

        // The column info and the four values handed to the new ProxyState all come from the
        // context held in BaseRealm.f. That context must be filled before Z_ runs, as the update
        // path in a(Realm, ...) does.
        final BaseRealm.RealmObjectContext context = BaseRealm.f.get();
        columnInfo = (RLMChatMessageColumnInfo) context.c();
        proxyState = new ProxyState<RLMChatMessage>(this);
        proxyState.a(context.a());
        proxyState.a(context.b());
        proxyState.a(context.d());
        proxyState.a(context.e());
    }

    @Override
    public String realmGet$messageId() {
        // Every accessor runs a().d() before it touches the row. Setters outside the e() phase run
        // it before writing, and the primary key setter runs it before throwing.
        proxyState.a().d();
        return proxyState.b().j(columnInfo.messageIdIndex);
    }

    /**
     * messageId is written only when the row is created (see b). While e() is true, a value passed
     * here is silently ignored. Otherwise the call always throws, even when the value is
     * unchanged.
     */
    @Override
    public void realmSet$messageId(String value) {
        // Primary Key
        if (!proxyState.e()) {
            proxyState.a().d();
            throw new RealmException("Primary key field 'messageId' cannot be changed after object was created.");
        }
    }

    @Override
    public String realmGet$roomId() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.roomIdIndex);
    }

    @Override
    public void realmSet$roomId(String value) {
        // Two write paths. While e() is true, the value goes to the row's table with a trailing
        // true, and only if c() also holds; otherwise nothing is written. Outside that phase,
        // a().d() runs first and then the row is written directly. Null is routed to the null-only
        // overload or to setNull, never to the String overload.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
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
            proxyState.b().setNull(columnInfo.roomIdIndex);
        } else {
            proxyState.b().a(columnInfo.roomIdIndex, value);
        }
    }

    @Override
    public String realmGet$type() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.typeIndex);
    }

    @Override
    public void realmSet$type(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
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
            proxyState.b().setNull(columnInfo.typeIndex);
        } else {
            proxyState.b().a(columnInfo.typeIndex, value);
        }
    }

    @Override
    public String realmGet$messageType() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.messageTypeIndex);
    }

    @Override
    public void realmSet$messageType(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.messageTypeIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.messageTypeIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            proxyState.b().setNull(columnInfo.messageTypeIndex);
        } else {
            proxyState.b().a(columnInfo.messageTypeIndex, value);
        }
    }

    @Override
    public int realmGet$direction() {
        proxyState.a().d();
        // The stored value is read as a long and narrowed to int. A stored 4294967297 (2^32 + 1)
        // comes back as 1. The other int getters narrow the same way.
        return (int) proxyState.b().e(columnInfo.directionIndex);
    }

    @Override
    public void realmSet$direction(int value) {
        // Same two-path write as realmSet$roomId, without a null branch because the value is a
        // primitive. The int widens to long without loss.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                row.getTable().a(columnInfo.directionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        proxyState.b().a(columnInfo.directionIndex, value);
    }

    @Override
    public long realmGet$date() {
        proxyState.a().d();
        return proxyState.b().e(columnInfo.dateIndex);
    }

    @Override
    public void realmSet$date(long value) {
        // Same two-path write as realmSet$direction.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                row.getTable().a(columnInfo.dateIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        proxyState.b().a(columnInfo.dateIndex, value);
    }

    @Override
    public String realmGet$status() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.statusIndex);
    }

    @Override
    public void realmSet$status(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.statusIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.statusIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            proxyState.b().setNull(columnInfo.statusIndex);
        } else {
            proxyState.b().a(columnInfo.statusIndex, value);
        }
    }

    @Override
    public String realmGet$senderJid() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.senderJidIndex);
    }

    @Override
    public void realmSet$senderJid(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.senderJidIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.senderJidIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            proxyState.b().setNull(columnInfo.senderJidIndex);
        } else {
            proxyState.b().a(columnInfo.senderJidIndex, value);
        }
    }

    @Override
    public String realmGet$content() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.contentIndex);
    }

    @Override
    public void realmSet$content(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.contentIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.contentIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            proxyState.b().setNull(columnInfo.contentIndex);
        } else {
            proxyState.b().a(columnInfo.contentIndex, value);
        }
    }

    @Override
    public double realmGet$latitude() {
        proxyState.a().d();
        return proxyState.b().h(columnInfo.latitudeIndex);
    }

    @Override
    public void realmSet$latitude(double value) {
        // Same two-path write as realmSet$direction, using the double overloads.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                row.getTable().a(columnInfo.latitudeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        proxyState.b().a(columnInfo.latitudeIndex, value);
    }

    @Override
    public double realmGet$longitude() {
        proxyState.a().d();
        return proxyState.b().h(columnInfo.longitudeIndex);
    }

    @Override
    public void realmSet$longitude(double value) {
        // Same two-path write as realmSet$latitude.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                row.getTable().a(columnInfo.longitudeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        proxyState.b().a(columnInfo.longitudeIndex, value);
    }

    @Override
    public String realmGet$tags() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.tagsIndex);
    }

    @Override
    public void realmSet$tags(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.tagsIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.tagsIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            proxyState.b().setNull(columnInfo.tagsIndex);
        } else {
            proxyState.b().a(columnInfo.tagsIndex, value);
        }
    }

    @Override
    public long realmGet$version() {
        proxyState.a().d();
        return proxyState.b().e(columnInfo.versionIndex);
    }

    @Override
    public void realmSet$version(long value) {
        // Same two-path write as realmSet$direction.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                row.getTable().a(columnInfo.versionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        proxyState.b().a(columnInfo.versionIndex, value);
    }

    @Override
    public int realmGet$expectedReadCount() {
        proxyState.a().d();
        // Narrowed from long, as in realmGet$direction.
        return (int) proxyState.b().e(columnInfo.expectedReadCountIndex);
    }

    @Override
    public void realmSet$expectedReadCount(int value) {
        // Same two-path write as realmSet$direction.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                row.getTable().a(columnInfo.expectedReadCountIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        proxyState.b().a(columnInfo.expectedReadCountIndex, value);
    }

    @Override
    public String realmGet$readJidSet() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.readJidSetIndex);
    }

    @Override
    public void realmSet$readJidSet(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.readJidSetIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.readJidSetIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            proxyState.b().setNull(columnInfo.readJidSetIndex);
        } else {
            proxyState.b().a(columnInfo.readJidSetIndex, value);
        }
    }

    @Override
    public int realmGet$removed() {
        proxyState.a().d();
        return (int) proxyState.b().e(columnInfo.removedIndex);
    }

    @Override
    public void realmSet$removed(int value) {
        // Same two-path write as realmSet$direction.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                row.getTable().a(columnInfo.removedIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        proxyState.b().a(columnInfo.removedIndex, value);
    }

    @Override
    public int realmGet$sendFailureCount() {
        proxyState.a().d();
        return (int) proxyState.b().e(columnInfo.sendFailureCountIndex);
    }

    @Override
    public void realmSet$sendFailureCount(int value) {
        // Same two-path write as realmSet$direction.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                row.getTable().a(columnInfo.sendFailureCountIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        proxyState.b().a(columnInfo.sendFailureCountIndex, value);
    }

    @Override
    public int realmGet$allowAutoResend() {
        proxyState.a().d();
        return (int) proxyState.b().e(columnInfo.allowAutoResendIndex);
    }

    @Override
    public void realmSet$allowAutoResend(int value) {
        // Same two-path write as realmSet$direction.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                row.getTable().a(columnInfo.allowAutoResendIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        proxyState.b().a(columnInfo.allowAutoResendIndex, value);
    }

    @Override
    public String realmGet$lastJoinerJid() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.lastJoinerJidIndex);
    }

    @Override
    public void realmSet$lastJoinerJid(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.lastJoinerJidIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.lastJoinerJidIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            proxyState.b().setNull(columnInfo.lastJoinerJidIndex);
        } else {
            proxyState.b().a(columnInfo.lastJoinerJidIndex, value);
        }
    }

    @Override
    public String realmGet$recordId() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.recordIdIndex);
    }

    @Override
    public void realmSet$recordId(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.recordIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.recordIdIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            proxyState.b().setNull(columnInfo.recordIdIndex);
        } else {
            proxyState.b().a(columnInfo.recordIdIndex, value);
        }
    }

    @Override
    public String realmGet$replyMessageId() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.replyMessageIdIndex);
    }

    @Override
    public void realmSet$replyMessageId(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.replyMessageIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.replyMessageIdIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            proxyState.b().setNull(columnInfo.replyMessageIdIndex);
        } else {
            proxyState.b().a(columnInfo.replyMessageIdIndex, value);
        }
    }

    @Override
    public String realmGet$nextVersionId() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.nextVersionIdIndex);
    }

    @Override
    public void realmSet$nextVersionId(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.nextVersionIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.nextVersionIdIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            proxyState.b().setNull(columnInfo.nextVersionIdIndex);
        } else {
            proxyState.b().a(columnInfo.nextVersionIdIndex, value);
        }
    }

    @Override
    public long realmGet$editDate() {
        proxyState.a().d();
        return proxyState.b().e(columnInfo.editDateIndex);
    }

    @Override
    public void realmSet$editDate(long value) {
        // Same two-path write as realmSet$direction.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                row.getTable().a(columnInfo.editDateIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        proxyState.b().a(columnInfo.editDateIndex, value);
    }

    @Override
    public String realmGet$previousRecordId() {
        proxyState.a().d();
        return proxyState.b().j(columnInfo.previousRecordIdIndex);
    }

    @Override
    public void realmSet$previousRecordId(String value) {
        // Same two-path write as realmSet$roomId.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.getTable().a(columnInfo.previousRecordIdIndex, row.getIndex(), true);
                } else {
                    row.getTable().a(columnInfo.previousRecordIdIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.a().d();
        if (value == null) {
            proxyState.b().setNull(columnInfo.previousRecordIdIndex);
        } else {
            proxyState.b().a(columnInfo.previousRecordIdIndex, value);
        }
    }

    @Override
    public int realmGet$isDeletedRemotely() {
        proxyState.a().d();
        return (int) proxyState.b().e(columnInfo.isDeletedRemotelyIndex);
    }

    @Override
    public void realmSet$isDeletedRemotely(int value) {
        // Same two-path write as realmSet$direction.
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                row.getTable().a(columnInfo.isDeletedRemotelyIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.a().d();
        proxyState.b().a(columnInfo.isDeletedRemotelyIndex, value);
    }

    /**
     * Built once when the class is initialised. a() always returns this same instance.
     */
    private static final OsObjectSchemaInfo expectedSchemaInfo = buildSchemaInfo();

    /**
     * One entry per field, in FIELD_NAMES order. String fields map to STRING, int and long to
     * INTEGER, and double to DOUBLE. The last flag is true exactly for the primitive fields and
     * false for the String fields. The first two flags are true only for messageId, whose setter
     * rejects changes as a primary key.
     */
    private static OsObjectSchemaInfo buildSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RLMChatMessage");
        builder.a("messageId", RealmFieldType.STRING, true, true, false);
        builder.a("roomId", RealmFieldType.STRING, false, false, false);
        builder.a("type", RealmFieldType.STRING, false, false, false);
        builder.a("messageType", RealmFieldType.STRING, false, false, false);
        builder.a("direction", RealmFieldType.INTEGER, false, false, true);
        builder.a("date", RealmFieldType.INTEGER, false, false, true);
        builder.a("status", RealmFieldType.STRING, false, false, false);
        builder.a("senderJid", RealmFieldType.STRING, false, false, false);
        builder.a("content", RealmFieldType.STRING, false, false, false);
        builder.a("latitude", RealmFieldType.DOUBLE, false, false, true);
        builder.a("longitude", RealmFieldType.DOUBLE, false, false, true);
        builder.a("tags", RealmFieldType.STRING, false, false, false);
        builder.a("version", RealmFieldType.INTEGER, false, false, true);
        builder.a("expectedReadCount", RealmFieldType.INTEGER, false, false, true);
        builder.a("readJidSet", RealmFieldType.STRING, false, false, false);
        builder.a("removed", RealmFieldType.INTEGER, false, false, true);
        builder.a("sendFailureCount", RealmFieldType.INTEGER, false, false, true);
        builder.a("allowAutoResend", RealmFieldType.INTEGER, false, false, true);
        builder.a("lastJoinerJid", RealmFieldType.STRING, false, false, false);
        builder.a("recordId", RealmFieldType.STRING, false, false, false);
        builder.a("replyMessageId", RealmFieldType.STRING, false, false, false);
        builder.a("nextVersionId", RealmFieldType.STRING, false, false, false);
        builder.a("editDate", RealmFieldType.INTEGER, false, false, true);
        builder.a("previousRecordId", RealmFieldType.STRING, false, false, false);
        builder.a("isDeletedRemotely", RealmFieldType.INTEGER, false, false, true);
        return builder.a();
    }

    public static OsObjectSchemaInfo a() {
        return expectedSchemaInfo;
    }

    public static RLMChatMessageColumnInfo a(OsSchemaInfo schemaInfo) {
        return new RLMChatMessageColumnInfo(schemaInfo);
    }

    /**
     * The schema class name with a "class_" prefix.
     */
    public static String b() {
        return "class_RLMChatMessage";
    }

    /**
     * Copies a source object into realm, or, when update is true and a row with the same messageId
     * exists, overwrites that row. Returns the managed object.
     */
    public static RLMChatMessage a(Realm realm, RLMChatMessage object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A source already bound to a realm is checked before anything is copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).aa_().a() != null) {
            BaseRealm prevRealm = ((RealmObjectProxy) object).aa_().a();
            // A source bound to a realm with a different c is rejected outright, never copied.
            if (prevRealm.c != realm.c) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // When both realms have equal e(), the source is returned as is, with no copy and no
            // update.
            if (prevRealm.e().equals(realm.e())) {
                return object;
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.f.get();
        // Within one call tree, a source object maps to a single managed object. A repeated source
        // returns that object instead of writing a second row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (RLMChatMessage) cachedRealmObject;
        }

        RLMChatMessage realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.b(RLMChatMessage.class);
            long pkColumnIndex = table.c();
            String value = ((RLMChatMessageRealmProxyInterface) object).realmGet$messageId();
            // -1 means no row holds this messageId.
            long rowIndex = -1L;
            if (value == null) {
                // A null messageId is looked up through l(); a non-null one through
                // a(pkColumnIndex, value).
                rowIndex = table.l(pkColumnIndex);
            } else {
                rowIndex = table.a(pkColumnIndex, value);
            }
            if (rowIndex == -1L) {
                // No matching row, so the call falls through to b(), which creates one even though
                // update was requested.
                canUpdate = false;
            } else {
                try {
                    // The context is filled for the found row before the proxy is created, and Z_
                    // reads from that same context. The finally block clears it even if creating
                    // the proxy throws, so the next object does not pick up this row.
                    objectContext.a(realm, table.f(rowIndex), realm.i().c(RLMChatMessage.class), false, Collections.<String> emptyList());
                    realmObject = new RLMChatMessageRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.f();
                }
            }
        }

        // A found row is overwritten in place. Otherwise a new row is created.
        return (canUpdate) ? a(realm, realmObject, object, cache) : b(realm, object, update, cache);
    }

    /**
     * Creates a new row keyed by the source's messageId and copies every other field into it.
     */
    public static RLMChatMessage b(Realm realm, RLMChatMessage newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (RLMChatMessage) cachedRealmObject;
        }

        // messageId is passed at creation because realmSet$messageId cannot set it later.
        RLMChatMessage realmObject = realm.a(RLMChatMessage.class, ((RLMChatMessageRealmProxyInterface) newObject).realmGet$messageId(), false, Collections.<String> emptyList());
        // Cached before the fields are copied, so a lookup of the same source during the copy
        // returns this object rather than creating another row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        RLMChatMessageRealmProxyInterface realmObjectSource = (RLMChatMessageRealmProxyInterface) newObject;
        RLMChatMessageRealmProxyInterface realmObjectCopy = (RLMChatMessageRealmProxyInterface) realmObject;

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
     * Overwrites every field of realmObject with the source's values, nulls included. messageId is
     * skipped: it is the key the row was matched on, and its setter rejects changes. The cache is
     * not read or written here.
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

    @Override
    public String toString() {
        // An invalid object is never read; this returns a fixed text instead.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RLMChatMessage = proxy[");
            stringBuilder.append("{messageId:");
            // Null String fields print as the text "null". A non-null value is read twice, once
            // for the check and once to append.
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
            stringBuilder.append(realmGet$messageType() != null ? realmGet$messageType() : "null");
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
            stringBuilder.append(realmGet$status() != null ? realmGet$status() : "null");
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

    @Override
    public ProxyState<?> aa_() {
        return proxyState;
    }

    /**
     * Hashes the realm's e(), the table name and the row index, the same three values equals
     * compares, so equal proxies hash alike. The contents of the row's fields play no part.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.a().e();
        String tableName = proxyState.b().getTable().i();
        long rowIndex = proxyState.b().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XOR-ing its high and low halves. 0x100000002 gives
        // 1 ^ 2 = 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an object of another class never equals this proxy,
        // even a subclass.
        if (o == null || getClass() != o.getClass()) return false;

        RLMChatMessageRealmProxy aRLMChatMessage = (RLMChatMessageRealmProxy)o;

        String path = proxyState.a().e();
        String otherPath = aRLMChatMessage.proxyState.a().e();
        // Null-safe comparison: two null values count as equal, and one null against a non-null
        // value does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b().getTable().i();
        String otherTableName = aRLMChatMessage.proxyState.b().getTable().i();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Rows match only when the realm e(), the table name and the row index all agree.
        if (proxyState.b().getIndex() != aRLMChatMessage.proxyState.b().getIndex()) return false;

        return true;
    }
}
