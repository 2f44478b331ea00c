/*
 * Defines a SQL view that combines each ChatParticipant row with its block state, profile names
 * and images, a nickname attribute and native contact data. An instance wraps one row of that
 * view. recreateView drops and rebuilds the view, fromCursor loads the current cursor row, and the
 * getters read its aliased columns. getDisplayName chooses among the name columns according to the
 * participant's chat type.
 */
package com.elvavo.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatType;

import net.sqlcipher.database.SQLiteDatabase;

public class DBChatParticipantView extends ManagedObject {
    public static final ElvavoTable table = ElvavoTable.ChatParticipantView;

    private static final String tableName = table.getTableName();
    /**
     * The aliases produced by the SELECT in createView, together with _id. getInsertColumns
     * returns these names.
     */
    public static final String[] columns = new String[]{"_id",
            "chatParticipantId",
            "chatParticipantRoomId",
            "chatParticipantIsActive",
            "chatParticipantRole",
            "chatParticipantType",
            "block",
            "elvavoStatus",
            "nativeContactId",
            "elvavoProfileUrl",
            "elvavoGender",
            "nativeContactName",
            "elvavoName",
            "nickName"};

    protected DBChatParticipantView() {
        super();
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    @Override
    public String[] getInsertColumns() {
        return columns;
    }

    /**
     * Built as one CREATE VIEW IF NOT EXISTS statement, so an existing view keeps its old
     * definition until recreateView drops it. Every join keeps participants that have no match.
     * For example, a participant with neither a UserProfile row nor a SuggestedProfile row gets
     * null elvavoName and elvavoProfileUrl. chatParticipantIsActive and chatParticipantType carry
     * the raw status integer and the raw enum name.
     */
    protected static void createView(SQLiteDatabase db) {
        final String chatParticipantTableName = DBChatParticipant.table.name();
        final String elvavoUserTableName = DBElvavoUser.table.name();
        final String nativeContactTableName = DBNativeContact.table.name();
        final String userProfileTableName = DBUserProfile.TABLE.name();
        final String suggestedProfileTableName = DBSuggestedProfile.table.name();
        final String attributeTableName = DBAttribute.table.name();
        final String blockedUserTableName = DBBlockedUser.table.name();

        // One row per ChatParticipant. block is 1 when a BlockedUser row has the same jid, else 0.
        // elvavoName and elvavoProfileUrl prefer UserProfile over SuggestedProfile: a null profile
        // name with suggested name "Ann" gives "Ann". nickName comes from the Attribute row of
        // type 'nickname' whose name equals the jid. Subquery B matches ElvavoUser by jid or by
        // phone and is grouped by participant jid, so it yields at most one row per jid. Native
        // contact fields are reached only through B's contactId.
        StringBuilder sqlBuilder = new StringBuilder()
                .append("CREATE VIEW IF NOT EXISTS ").append(tableName)
                .append(" AS SELECT ")
                .append(chatParticipantTableName).append('.').append("_id").append(" AS _id")
                .append(',').append(chatParticipantTableName).append('.').append("jid").append(" AS chatParticipantId")
                .append(',').append(chatParticipantTableName).append('.').append("roomId").append(" AS chatParticipantRoomId")
                .append(',').append(chatParticipantTableName).append('.').append("identity_type").append(" AS chatParticipantType")
                .append(',').append(chatParticipantTableName).append('.').append("status").append(" AS chatParticipantIsActive")
                .append(',').append(chatParticipantTableName).append('.').append("role").append(" AS chatParticipantRole")
                .append(',').append("(").append(blockedUserTableName).append('.').append("_id").append(" IS NOT NULL)").append(" AS block")
                .append(',').append("B.status").append(" AS elvavoStatus")
                .append(',').append(nativeContactTableName).append('.').append("displayName").append(" AS nativeContactName")
                .append(',').append("COALESCE (").append(userProfileTableName).append('.').append("name").append(',').append(suggestedProfileTableName).append('.').append("name").append(") AS elvavoName")
                .append(',').append(attributeTableName).append('.').append("value").append(" AS nickName")
                .append(',').append(nativeContactTableName).append('.').append("contactId").append(" AS nativeContactId")
                .append(',').append("COALESCE (").append(userProfileTableName).append('.').append("image").append(',').append(suggestedProfileTableName).append('.').append("image").append(") AS elvavoProfileUrl")
                .append(',').append(userProfileTableName).append('.').append("gender").append(" AS elvavoGender")
                .append(" FROM ").append(chatParticipantTableName)
                .append(" LEFT JOIN ").append(blockedUserTableName)
                .append(" ON ").append(chatParticipantTableName).append('.').append("jid").append(" = ").append(blockedUserTableName).append('.').append("jid")
                .append(" LEFT JOIN ").append(userProfileTableName)
                .append(" ON ").append(chatParticipantTableName).append('.').append("jid").append(" = ").append(userProfileTableName).append('.').append("jid")
                .append(" LEFT JOIN ").append(suggestedProfileTableName)
                .append(" ON ").append(chatParticipantTableName).append('.').append("jid").append(" = ").append(suggestedProfileTableName).append('.').append("jid")
                .append(" LEFT JOIN ").append(attributeTableName)
                .append(" ON ").append(chatParticipantTableName).append('.').append("jid").append(" = ").append(attributeTableName).append('.').append("name").append(" AND ").append(attributeTableName).append('.').append("type=").append("'nickname'")
                .append(" LEFT JOIN ")
                .append("(")
                .append("SELECT ").append(elvavoUserTableName).append('.').append("contactId").append(" AS contactId")
                .append(',').append(elvavoUserTableName).append('.').append("status").append(" AS status")
                .append(',').append(chatParticipantTableName).append('.').append("jid").append(" AS jid")
                .append(" FROM ").append(elvavoUserTableName).append(',').append(chatParticipantTableName)
                .append(" WHERE ").append(elvavoUserTableName).append('.').append("jid").append(" = ").append(chatParticipantTableName).append('.').append("jid")
                .append(" OR ").append(elvavoUserTableName).append('.').append("phone").append(" = ").append(chatParticipantTableName).append('.').append("jid")
                .append(" GROUP BY ").append(chatParticipantTableName).append('.').append("jid")
                .append(") AS B")
                .append(" ON ").append(chatParticipantTableName).append('.').append("jid").append(" = ").append("B").append('.').append("jid")
                .append(" LEFT JOIN ").append(nativeContactTableName)
                .append(" ON ").append("B").append('.').append("contactId").append(" = ").append(nativeContactTableName).append('.').append("contactId");

        // Errors are written to both the app log and the Android log, and they are not rethrown.
        try {
            db.execSQL(sqlBuilder.toString());
        } catch (Exception e) {
            Log.error("Error on create DBChatParticipantView", e);
            android.util.Log.e("db", "", e);
        }
    }

    protected static void dropView(SQLiteDatabase db) {
        try {
            db.execSQL("DROP VIEW IF EXISTS " + tableName);
        } catch (Exception e) {
            Log.error("Error on drop DBChatParticipantView", e);
        }
    }

    /**
     * No try is needed here, since dropView and createView each catch and log their own errors. If
     * the drop fails, the create still runs but does nothing while the old view exists.
     */
    public static void recreateView(SQLiteDatabase db) {
        DBChatParticipantView.dropView(db);
        DBChatParticipantView.createView(db);
    }

    /**
     * Loads whichever row the cursor is positioned on.
     */
    public static DBChatParticipantView fromCursor(Cursor cursor) {
        DBChatParticipantView dbChatParticipantView = new DBChatParticipantView();
        dbChatParticipantView.loadFromCursor(cursor);
        return dbChatParticipantView;
    }

    public String getChatParticipantId() {
        return getString("chatParticipantId");
    }

    /**
     * A null type is ignored, so the stored value stays as it was.
     */
    public void setChatParticipantType(ElvavoChatType chatType) {
        if (chatType != null) {
            setValue("chatParticipantType", chatType.name());
        }
    }

    /**
     * valueOf throws on a stored name that is not an ElvavoChatType constant.
     */
    public ElvavoChatType getChatParticipantType() {
        String value = getString("chatParticipantType");
        return value == null ? null : ElvavoChatType.valueOf(value);
    }

    /**
     * A null role column reads as 0 before fromOrigin converts it.
     */
    public ElvavoChatMember.Role getRole() {
        return ElvavoChatMember.Role.fromOrigin(getInt("chatParticipantRole", 0));
    }

    /**
     * Comes from B.status, the matched ElvavoUser status. It is null when no ElvavoUser matched
     * the jid by jid or by phone.
     */
    public String getElvavoStatus() {
        return getString("elvavoStatus");
    }

    /**
     * A null type gives null. SMS uses the native contact name, else the jid. NATIVE tries the
     * native contact name, then elvavoName, then nickName. Every other type skips the native name
     * and tries elvavoName, then nickName. The result can still be null or empty.
     */
    public String getDisplayName() {
        ElvavoChatType participantType = getChatParticipantType();
        if (participantType == null) {
            return null;
        }
        // For example, an SMS participant with jid "j1" and no native contact name returns "j1".
        if (participantType == ElvavoChatType.SMS) {
            String nativeContactName = getNativeContactName();
            return TextUtils.isEmpty(nativeContactName) ? getParticipantJid() : nativeContactName;
        }
        String nativeContactName;
        // Starting every non-NATIVE type from null means elvavoName is the first name tried for
        // those types.
        if (participantType == ElvavoChatType.NATIVE) {
            nativeContactName = getNativeContactName();
        } else {
            nativeContactName = null;
        }
        // For a CHANNEL participant with an empty elvavoName and nickName "Bo", both checks fall
        // through and "Bo" is returned.
        if (TextUtils.isEmpty(nativeContactName)) {
            nativeContactName = getElvavoName();
        }
        return TextUtils.isEmpty(nativeContactName) ? getNickName() : nativeContactName;
    }

    /**
     * Reads the same column as getChatParticipantId, which holds the participant's jid.
     */
    private String getParticipantJid() {
        return getString("chatParticipantId");
    }

    private String getNativeContactName() {
        return getString("nativeContactName");
    }

    private String getElvavoName() {
        return getString("elvavoName");
    }

    private String getNickName() {
        return getString("nickName");
    }
}
