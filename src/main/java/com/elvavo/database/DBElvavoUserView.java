package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBElvavoUserView extends ManagedObject {
	public static final ElvavoTable table = ElvavoTable.ElvavoUserView;
	public static final String tableName = table.getTableName();
	/**
	 * Computed once per instance. Later changes to the blocked list are not picked up.
	 */
	private Boolean cachedBlocked = null;

	public DBElvavoUserView() {
		super(true);
	}

	@Override
	public ElvavoTable getTable() {
		return table;
	}

	protected static void createView(final SQLiteDatabase db) {
		// The first part lists every Elvavo user, flagged blocked when a blocked row has the same
		// jid. The UNION ALL part adds blocked jids that have no Elvavo user row, with _id -1,
		// contactId 0, empty status and phone, and blocked 1. Native contacts then join by
		// contactId and profiles by jid. The display name prefers the native contact's name, then
		// the profile name, then ''. A missing pinYinName becomes '~' (ASCII 126), which sorts
		// after 'z' (122).
		final String createSQL =
			"CREATE VIEW IF NOT EXISTS " + tableName + " AS " +
				"SELECT " +
					"A12._id _id," +
					"A12.contactId contactId," +
					"A12.jid jid," +
					"A12.status status," +
					"A12.blocked blocked," +
					"A12.phone phone," +
					"B1.gender gender," +
					"B1.appPlatform appPlatform," +
					"B1.appVersion appVersion," +
					"B1.coverImage coverImage," +
					"B1.video video," +
					"B1.birthday birthday," +
					"B1.image image," +
					"B1.email email," +
					"B1.lastUpdateDate lastUpdateDate," +
					"B1.featuredOrder featuredOrder," +
					"B1.name elvavoName," +
					"COALESCE( " +
						"A12.displayName , " +
						"B1.name , " +
						"'" + "'" +
					" ) displayName," +
					"LOWER( COALESCE( " +
						"A12.pinYinName, " +
						"B1.pinYinName, " +
						"'~" + "' ) ) pinYinName " +
				"FROM " +
					"( " +
						"SELECT * FROM " +
						"( " +
							"SELECT " +
								DBElvavoUser.tableName + "._id," +
								DBElvavoUser.tableName + ".contactId," +
								DBElvavoUser.tableName + ".jid," +
								DBElvavoUser.tableName + ".status," +
								DBElvavoUser.tableName + ".phone," +
								"(" + DBBlockedUser.tableName + "._id IS NOT NULL) blocked " +
							"FROM " +
								DBElvavoUser.tableName + " " +
							"LEFT JOIN " +
								DBBlockedUser.tableName + " " +
							"USING " +
								"(jid) " +
								"UNION ALL SELECT " +
									"-1 _id, " +
									"0 contactId," +
									DBBlockedUser.tableName + ".jid jid, " +
									"'' status, " +
									"'' phone, " +
									"1 blocked " +
									"FROM " +
									DBBlockedUser.tableName + " " +
								"LEFT JOIN " +
									DBElvavoUser.tableName + " " +
								"USING " +
									"(jid) " +
							" WHERE " +
							DBElvavoUser.tableName + ".jid" + " IS NULL " +
							"ORDER BY contactId " +
						") A1 " +
						"LEFT JOIN " +
							DBNativeContact.tableName + " A2 " +
						"USING ( contactId ) " +
					" ) A12 " +

				"LEFT JOIN " + DBUserProfile.TABLE_NAME + " B1 " + "USING (jid) " ;
		try {

			db.execSQL( createSQL );
		} catch (Exception e) {
			Log.error( "Error on create DBElvavoUserView", e );
		}
	}

	protected static void dropView(final SQLiteDatabase db) {
		try {
			// CREATE VIEW IF NOT EXISTS keeps an old definition, so the view must be dropped
			// before it can be redefined.
			db.execSQL( "DROP VIEW IF EXISTS " + tableName );
		} catch(Exception e) {
			Log.error( "Small problem on recreate DBElvavoUserView", e );
		}
	}

	public static void recreateView(final SQLiteDatabase db) {
		dropView(db);
		createView(db);
	}

	public String getStatus() {
		return getString("status");
	}

	public String getJid() {
		return getString("jid");
	}

	public long getContactId() {
		final String contactId = getString("contactId");
		return contactId != null ? Long.parseLong(contactId) : 0;
	}

	public String getDisplayName() {
		return getString("displayName");
	}

	/**
	 * Lower-cased sort name; '~' when the user has none, so such users sort last.
	 */
	public String getPinYinName() {
		return getString("pinYinName");
	}

	/**
	 * The name from the user's own profile.
	 */
	public String getElvavoName() {
		return getString("elvavoName");
	}

	// A native contact counts as blocked only if all of its Elvavo users are blocked
	public boolean isBlocked() {
		if (cachedBlocked != null)
			return cachedBlocked;

		final Integer blockedValue = getInteger("blocked");

		boolean hasNativeContact = hasNativeContact();

		if (hasNativeContact) {

			final long contactId = getContactId();
			final DBElvavoUser[] users = ManagedObjectFactory$ElvavoUser.findByContactId(contactId);

			// Returns false at the first unblocked user. An empty result therefore counts as
			// blocked.
			for (DBElvavoUser user : users) {
				if (!ManagedObjectFactory.BlockedUser.isBlocked(user.getJid())) {
					cachedBlocked = false;
					return cachedBlocked;
				}
			}

			cachedBlocked = true;
			return cachedBlocked;
		}
		else {
			// Without a native contact, the view's blocked flag decides. Null counts as not
			// blocked.
			cachedBlocked = blockedValue != null && blockedValue != 0;
			return cachedBlocked;
		}
	}

	public Integer getGender() {
		return getInteger("gender");
	}

	public String getImage() {
		return getString("image");
	}

	public String getCoverImage() {
		return getString("coverImage");
	}

	public String getVideo() {
		return getString("video");
	}

	public String getEmail() {
		return getString("email");
	}

	public String getPhone() {
		return getString("phone");
	}

	public boolean hasNativeContact() {
		final long contactId = getContactId();
		// Blocked-only rows have contactId 0, so they never look up a native contact.
		DBNativeContact nativeContact = contactId > 0 ? ManagedObjectFactory$NativeContact.findByContactId( contactId ) : null;
		return nativeContact != null;
	}


}
