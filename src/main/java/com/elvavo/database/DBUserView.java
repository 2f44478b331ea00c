/*
 * Defines an SQL view over every user profile. It LEFT JOINs the stored user by jid and that
 * user's native contact by contactId, so profiles with no match still appear, with NULLs in those
 * columns. GROUP BY P.jid keeps one row per profile, and the computed userType records how the
 * user is known. COLUMNS lists the view's column names in a fixed order and is returned by
 * getInsertColumns.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBUserView extends ManagedObject {
	
	public static String userTypeColumn = "userType"; 
	public static ElvavoTable TABLE = ElvavoTable.UserView;
	public static String VIEW_NAME = TABLE.name();
	
	private static final String[] COLUMNS = new String[] { 
		userTypeColumn, // 0 (2: has native contact name, 1: has phone, 0: neither)
		"birthday", // 1
		"email", // 2
		"image", // 3
		"imageThumb", // 4
		"jid", // 5
		"name", // 6
		"gender", // 7
		"coverImage", // 8
		"video", // 9
		"videoThumb", // 10
		"contactId", // 11
		"phone", // 12
		"status", // 13
		"displayName" // 14
	};
	
	protected static void createView(SQLiteDatabase database) {
		StringBuilder query = new StringBuilder();
		
		// IF NOT EXISTS makes a repeated call a no-op instead of an error.
		query.append("CREATE VIEW IF NOT EXISTS " + VIEW_NAME + " AS SELECT ");
		
		query.append(
				" P.birthday, P.email, P.image, P.imageThumb, P.jid, P.name, P.gender, P.coverImage, P.video, P.videoThumb, "
						+ "M.jid, M.contactId, M.phone, M.status, "
						+ "N.contactId, N.displayName,");
		
		// The contact name takes precedence: a user with both a contact name and a phone gets 2,
		// phone only gets 1, and neither gets 0.
		query.append(" CASE WHEN N.displayName IS NOT NULL THEN 2 "
						+ "WHEN M.phone IS NOT NULL THEN 1 ELSE 0 END " + userTypeColumn);
		
		query.append(" FROM " + DBUserProfile.TABLE.getTableName() + " AS P "
				+ " LEFT JOIN " + DBElvavoUser.table.getTableName() + " AS M ON "
				+ " P.jid = M.jid "
				+ "LEFT JOIN " + DBNativeContact.table.getTableName() + " AS N ON "
				+ " M.contactId = N.contactId");
		
		query.append(" GROUP BY P.jid");
		
		try {
			database.execSQL(query.toString());
		} catch (Exception ex) {
			Log.error("Error on creating DBChatMessageView", ex);
		}
	}
	
	@Override
	public ElvavoTable getTable() {
		return TABLE;
	}
	
	@Override
	public String[] getInsertColumns() {
		return COLUMNS;
	}
}
