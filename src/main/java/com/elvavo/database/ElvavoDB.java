/*
 * Manages the app's single SQLCipher SQLite database through one shared helper instance. open or
 * reopen builds it, first moving a file under the legacy name into place. openWritableDatabase and
 * openReadableDatabase hand out connections keyed with databaseKey, which loadDatabaseKey may
 * replace and so must run before a connection is first opened. A new file gets the full schema
 * from onCreate; an older file is brought forward by applyUpgrades, a fall-through switch that
 * runs each patch from the stored version up to the newest. encryptDatabase rewrites an existing
 * file as a keyed copy, and resetDatabase deletes the file and clears the app's SharedPreferences.
 */
package com.elvavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.m800.sdk.IM800Message.MessageStatus;
import com.elvavo.Log;
import com.elvavo.utils.ElvavoSimpleCrypto;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Deprecation warnings are silenced for PreferenceManager, which clearSharedPreferences still
 * uses.
 */
@SuppressWarnings("deprecation")
public class ElvavoDB extends SQLiteOpenHelper {
    /**
     * Null until open or reopen runs; the static accessors dereference it, so open has to come
     * first.
     */
    private static ElvavoDB instance = null;
    /**
     * Kept so resetDatabase and clearSharedPreferences can reach the database path and the default
     * preferences without a caller-supplied context.
     */
    private final Context context;

    /**
     * Passphrase given to every getWritableDatabase and getReadableDatabase call and used to key
     * the export in encryptDatabase; loadDatabaseKey overwrites it, so it must run before the
     * first connection is opened for its value to be the one applied.
     */
    public static String databaseKey = "maaiidb";

    private static final String TAG = "ElvavoDB";
    private static final String DATABASE_NAME = "app.db";
    private static final String LEGACY_DATABASE_NAME = "maaiiconnect.db";
    /**
     * Version stamped into the file; onUpgrade receives the stored value as oldVersion when it is
     * lower, e.g. a file at 140 is patched by patchVersion140 through patchVersion145.
     */
    private static final int DATABASE_VERSION = 146;
    /**
     * PATCH_n values are the stored versions that applyUpgrades matches: PATCH_1 is 100 and each
     * next one adds 1, so PATCH_17 is 116 and PATCH_17 + 29 is 145.
     */
    private static final int PATCH_1 = 100;
    private static final int PATCH_2 = 101;
    private static final int PATCH_3 = 102;
    private static final int PATCH_4 = 103;
    private static final int PATCH_5 = 104;
    private static final int PATCH_6 = 105;
    private static final int PATCH_7 = 106;
    private static final int PATCH_8 = 107;
    private static final int PATCH_9 = 108;
    private static final int PATCH_10 = 109;
    private static final int PATCH_11 = 110;
    private static final int PATCH_12 = 111;
    private static final int PATCH_13 = 112;
    private static final int PATCH_14 = 113;
    private static final int PATCH_15 = 114;
    private static final int PATCH_16 = 115;
    private static final int PATCH_17 = 116;

    /**
     * Protected so that instances come from open, reopen and resetDatabase; the null cursor
     * factory leaves the helper's default in place.
     */
    protected ElvavoDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

        Log.info(TAG, "ElvavoDB Constructor");
    }

    /**
     * Builds the helper only on the first call; later calls do nothing whatever context they pass.
     * The legacy rename runs first so that a connection later opened under DATABASE_NAME finds the
     * old data instead of starting empty.
     */
    public static synchronized void open(Context context) {
        if (instance == null) {
            renameLegacyDatabase(context);
            instance = new ElvavoDB(context);
        }
    }

    public static synchronized void migrateDatabaseFile(Context context) {
        // Return value is ignored.
        renameLegacyDatabase(context);
    }

    /**
     * Derives the passphrase by passing a fixed string through ElvavoSimpleCrypto with the
     * context; a null or empty result leaves databaseKey as it was.
     */
    public static synchronized void loadDatabaseKey(Context context) {
        final String key = ElvavoSimpleCrypto.encryptWithContext(context, "maaiidb");
        if (!TextUtils.isEmpty(key)) {
            databaseKey = key;
        }
    }

    /**
     * Unlike open, this always replaces the helper, even when one exists, and skips the legacy
     * rename; a failing close is swallowed so a new helper is still built.
     */
    public static synchronized void reopen(Context context) {
        if (instance != null) {
            try {
                instance.close();
            } catch (Exception e) {
                /* Ignore */
            }
        }

        instance = new ElvavoDB(context);
    }

    /**
     * Runs the patch cascade from the given version outside onUpgrade, without updating the file's
     * stored version. It is not synchronized, and it throws NullPointerException before open
     * because openWritableDatabase does.
     */
    public static void upgradeFrom(int version) {
        instance.applyUpgrades(ElvavoDB.openWritableDatabase(), version);
    }

    /**
     * Throws NullPointerException before open. On an SQLiteException from the first attempt it
     * closes the helper's cached connection and tries exactly once more; a second failure reaches
     * the caller.
     */
    public static synchronized SQLiteDatabase openWritableDatabase() {
        if (instance == null) {
            Log.error(TAG, "DATABASE NOT OPENED");
            throw new NullPointerException("Database is null");
        }

        try {
            return instance.getWritableDatabase(databaseKey);
        } catch (SQLiteException e) {
            instance.close();
            return instance.getWritableDatabase(databaseKey);
        }
    }

    /**
     * No retry here, unlike openWritableDatabase; any SQLiteException goes straight to the caller.
     */
    public static synchronized SQLiteDatabase openReadableDatabase() {
        if (instance == null) {
            Log.error(TAG, "DATABASE NOT OPENED");
            throw new NullPointerException("Database is null");
        }

        return instance.getReadableDatabase(databaseKey);
    }

    /**
     * Lays down the whole current schema in one pass for a new file, and also runs after the reset
     * in applyUpgrades' default case. Tables that patches later drop, DBSocialContact,
     * DBSocialNetwork and DBChatMessageCache, are not created here, so anything a new patch adds
     * has to be added to this list as well.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        DBSetting.createTable(db);
        DBElvavoUser.createTable(db);
        DBNativeContact.createTable(db);
        DBChatRoom.createTable(db);
        DBChatMessage.createTable(db);
        DBChatParticipant.createTable(db);
        DBAttribute.createTable(db);
        DBRelationship.createTable(db);

        DBUserProfile.createTable(db);
        DBMediaItem.create(db);
        DBBlockedUser.createTable(db);
        DBYouTubeHistory.createTable(db);
        DBiTunesHistory.createTable(db);
        DBYouKuHistory.createTable(db);
        DBSuggestedProfile.createTable(db);

        DBStoreItemAsset.createTable(db);
        DBStoreItemPackage.createTable(db);
        DBStorePackageAssetRelationship.createTable(db);
        DBStoreTransaction.createTable(db);
        DBStoreTransactionCategory.createTable(db);
        DBElvavoUserView.createView(db);
        DBStorePackageAssetView.createView(db);
        StoreTransactionViewSchema.createIndexes(db);

        DBBroadcastMessage.createTable(db);
        DBBroadcastOwningMessageRelationship.createTable(db);
        DBBroadcastRecipientRelationship.createTable(db);

        DBElvavoRateTable.createTable(db);
        DBCountry.createTable(db);

        DBSmsMessage.createTable(db);

        DBAdditionalIdentity.createTable(db);

        DBSocialAlert.createTable(db);
        DBRateTable.createTable(db);
        DBChargingRate.createTable(db);
        DBExchangeRate.createTable(db);
        DBChargingRateInfo.createTable(db);
        DBExchangeRateInfo.createTable(db);

        DBProcessingPurchaseTask.createTable(db);
        DBChatParticipantView.createView(db);
        DBChatRoomView.createView(db);

        DBChannelChatRoom.createTable(db);
        DBChannelPost.create(db);
        DBChannelSystemMessage.createTable(db);
        DBGeoLocation.createTable(db);

        DBCallLogItem.createTable(db);
        DBChatMessageView.createView(db);

        DBTransactionLog.createTable(db);
        DBChannelPostMediaItem.createTable(db);
        DBChannelPostView.createView(db);

        // DBRoomView and DBUserView come last, matching their addition in patchVersion143 and
        // patchVersion144.
        DBRoomView.createView(db);

        DBUserView.createView(db);
    }

    /**
     * Enables foreign key support and write-ahead logging
     * on writable connections.
     *
     * @param db The database.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
            // Support multi-thread read & write
            db.rawExecSQL("PRAGMA journal_mode=WAL;");
        }
    }

    /**
     * Rename the database from its legacy name to DATABASE_NAME.
     *
     * @param context A Context instance.
     * @return true if the legacy database was moved to
     * its new location; false otherwise.
     */
    private static boolean renameLegacyDatabase(Context context) {
        final File dbFile = context.getDatabasePath(DATABASE_NAME);
        final File legacyDbFile = context.getDatabasePath(LEGACY_DATABASE_NAME);
        boolean exists;

        // Only a regular file under the legacy name starts the move; no file, or a directory,
        // returns false with nothing touched.
        exists = legacyDbFile.exists() && legacyDbFile.isFile();

        if (exists) {
            // If deleting the current file fails, exists becomes false, yet the rename below is
            // still attempted because &= always evaluates its right side; the method then returns
            // false whatever the rename does.
            if (dbFile.exists()) {
                // Clear out what's currently at the destination path
                exists = dbFile.delete();
            }

            exists &= legacyDbFile.renameTo(dbFile);
        }

        return exists;
    }

    /**
     * Encrypts the database file in place.
     *
     * @param context the {@code Context} instance for accessing the
     *                database to be encrypted.
     */
    public static void encryptDatabase(Context context) throws IOException {
        final File dbFile = context.getDatabasePath(DATABASE_NAME);

        if (!dbFile.exists()) {
            // Nothing to encrypt...
            return;
        }

        // The file is exported to a temporary copy in the cache directory, and that copy then
        // replaces the original. Any exception is passed to the caller as an IOException, which
        // leaves the original file in place and may leave the temporary file behind.
        File cacheDirectory = context.getCacheDir();
        SQLiteDatabase unencryptedDb = null;
        SQLiteDatabase encryptedDb = null;

        try {
            // The keyed copy is written to a temp file in the cache directory, so the original is
            // untouched until the export has finished.
            final File tempDbFile = File.createTempFile("sqlcipherutils", "tmp", cacheDirectory);
            unencryptedDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

            // Attach the encrypted database and copy the contents from
            // the decrypted database
            // Note that the user_version pragma value does not travel with
            // sqlcipher_export(); that is why it is saved before-hand
            // and then afterwards manually set on the exported database.
            unencryptedDb.rawExecSQL(String.format(
                    "ATTACH DATABASE '%s' AS encrypted KEY '%s';",
                    tempDbFile.getAbsolutePath(),
                    databaseKey));
            // sqlcipher_export copies the schema and rows of the main database into the attached,
            // keyed one.
            unencryptedDb.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            unencryptedDb.rawExecSQL("DETACH DATABASE encrypted;");
            // Copy the user version to the encrypted db
            int userVersion = unencryptedDb.getVersion();
            unencryptedDb.close();
            // Reopened with databaseKey only to write the saved version, so the helper sees the
            // same version after the swap and does not treat the file as new or outdated.
            encryptedDb = SQLiteDatabase.openDatabase(tempDbFile.getAbsolutePath(), databaseKey, null, SQLiteDatabase.OPEN_READWRITE);
            encryptedDb.setVersion(userVersion);
            encryptedDb.close();
            // Set to null after closing so the finally block does not close them a second time.
            unencryptedDb = null;
            encryptedDb = null;

            // The original is removed only after the keyed copy has been completed and closed.
            dbFile.delete();
            tempDbFile.renameTo(dbFile);

        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            if (unencryptedDb != null)
                unencryptedDb.close();
            if (encryptedDb != null)
                encryptedDb.close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.info(TAG,"opUpgrade " + oldVersion + " to " + newVersion);
        // Only forward moves run the cascade; the base class handles anything else.
        if (oldVersion < newVersion) {
            applyUpgrades(db, oldVersion);
        }
    }

    private void applyUpgrades(SQLiteDatabase db, int oldVersion) {
        // Cases have no break, so execution enters at the stored version and falls through every
        // later patch in order, stopping at the break after patchVersion145. E.g. oldVersion 143
        // runs patchVersion143, 144 and 145. A version not listed, such as 99, takes the default
        // branch, which wipes the file and rebuilds the schema instead.
        switch (oldVersion) {
            case PATCH_1: {
                patchVersion100(db);
            }
            case PATCH_2: {
                patchVersion101(db);
            }
            case PATCH_3: {
                patchVersion102(db);
            }
            case PATCH_4: {
                patchVersion103(db);
            }
            case PATCH_5: {
                patchVersion104(db);
            }
            case PATCH_6: {
                patchVersion105(db);
            }
            case PATCH_7: {
                patchVersion106(db);
            }
            case PATCH_8: {
                patchVersion107(db);
            }
            case PATCH_9: {
                patchVersion108(db);
            }
            case PATCH_10: {
                patchVersion109(db);
            }
            case PATCH_11: {
                patchVersion110(db);
            }
            case PATCH_12: {
                patchVersion111(db);
            }
            case PATCH_13: {
                patchVersion112(db);
            }
            case PATCH_14: {
                patchVersion113(db);
            }
            case PATCH_15: {
                patchVersion114(db);
            }
            case PATCH_16: {
                patchVersion115(db);
            }
            // Stored versions 116 and 117 both enter at patchVersion116.
            case PATCH_17:
            case PATCH_17 + 1: {
                patchVersion116(db);
            }
            // Versions 118 through 125 share one entry, and the unchanged oldVersion is passed on
            // so patchVersions119To125 can choose its steps; a cascade that started lower passes
            // its lower oldVersion, which lands in that method's default branch.
            case PATCH_17 + 2:
            case PATCH_17 + 3:
            case PATCH_17 + 4:
            case PATCH_17 + 5:
            case PATCH_17 + 6:
            case PATCH_17 + 7:
            case PATCH_17 + 8:
            case PATCH_17 + 9: {
                patchVersions119To125(db, oldVersion);
            }
            case PATCH_17 + 10: {
                patchVersion126(db);
            }
            case PATCH_17 + 11: {
                patchVersion127(db);
            }
            case PATCH_17 + 12: {
                patchVersion128(db);
            }
            case PATCH_17 + 13: {
                patchVersion129(db);
            }
            case PATCH_17 + 14: {
                patchVersion130(db);
            }
            case PATCH_17 + 15: {
                patchVersion131(db);
            }
            case PATCH_17 + 16: {
                patchVersion132(db);
            }
            case PATCH_17 + 17: {
                patchVersion133(db);
            }
            case PATCH_17 + 18: {
                patchVersion134(db);
            }
            case PATCH_17 + 19: {
                patchVersion135(db);
            }
            case PATCH_17 + 20: {
                patchVersion136(db);
            }
            case PATCH_17 + 21: {
                patchVersion137(db);
            }
            case PATCH_17 + 22: {
                patchVersion138(db);
            }
            case PATCH_17 + 23: {
                patchVersion139(db);
            }
            case PATCH_17 + 24: {
                patchVersion140(db);
            }
            case PATCH_17 + 25: {
                patchVersion141(db);
            }
            case PATCH_17 + 26: {
                patchVersion142(db);
            }
            case PATCH_17 + 27: {
                patchVersion143(db);
            }
            case PATCH_17 + 28: {
                patchVersion144(db);
            }
            case PATCH_17 + 29: {
                patchVersion145(db);
            }
            // This single break ends the cascade after the newest patch so it cannot fall into
            // default.
            break;

            // Reached for any version outside 100 to 145: resetDatabase deletes the file and
            // builds a new helper, then onCreate lays the schema onto the db passed in.
            default: {
                resetDatabase(context);
                onCreate(db);
            }
            break;
        }
    }

    private void patchVersion100(SQLiteDatabase db) {
        DBSocialContact.recreateTable(db);
    }

    private void patchVersion101(SQLiteDatabase db) {
        DBMediaItem.create(db);
        DBBlockedUser.createTable(db);
        DBSuggestedProfile.createTable(db);
        DBiTunesHistory.createTable(db);
        DBYouKuHistory.createTable(db);
        DBYouTubeHistory.createTable(db);
        DBUserProfile.updateTable102(db);
        DBChatMessage.upgradeVersion102(db);
        DBSocialContact.addCoverUrlColumn(db);
        DBElvavoUserView.dropView(db);
        DBElvavoUserView.createView(db);
        DBSocialContactView.createIndexes(db);
    }

    private void patchVersion102(SQLiteDatabase db) {
        DBStoreItemAsset.createTable(db);
        DBStoreItemPackage.createTable(db);
        DBStorePackageAssetRelationship.createTable(db);
        DBStoreTransaction.createTable(db);
        DBStoreTransactionCategory.createTable(db);
        DBBroadcastMessage.createTable(db);
        DBBroadcastOwningMessageRelationship.createTable(db);
        DBBroadcastRecipientRelationship.createTable(db);
        DBStorePackageAssetView.createView(db);
        StoreTransactionViewSchema.createIndexes(db);
        DBSocialContactView.dropView(db);
        DBSocialContactView.createIndexes(db);
        DBElvavoUserView.dropView(db);
        DBElvavoUserView.createView(db);
        DBSocialAlert.createTable(db);
    }

    private void patchVersion103(SQLiteDatabase db) {
        DBElvavoUser.addAddressBookIntegrationColumn(db);
        DBMediaItem.addEmbeddedMediaAspectColumn(db);
    }

    /**
     * Repeats the column changes from patchVersion101 and patchVersion103, then drops and rebuilds
     * the user, social contact, store asset and store transaction views.
     */
    private void patchVersion104(SQLiteDatabase db) {
        Log.debug("No DB patch 101");

        Log.debug("Apply DB patch 102");
        DBUserProfile.updateTable102(db);
        DBChatMessage.upgradeVersion102(db);
        DBSocialContact.addCoverUrlColumn(db);

        Log.debug("No DB patch 103");

        Log.debug("Apply DB patch 104");
        DBElvavoUser.addAddressBookIntegrationColumn(db);
        DBMediaItem.addEmbeddedMediaAspectColumn(db);

        Log.debug("Recreate all DB View");
        DBElvavoUserView.dropView(db);
        DBElvavoUserView.createView(db);
        DBSocialContactView.dropView(db);
        DBSocialContactView.createIndexes(db);
        DBStorePackageAssetView.dropView(db);
        DBStorePackageAssetView.createView(db);
        StoreTransactionViewSchema.dropView(db);
        StoreTransactionViewSchema.createIndexes(db);

        Log.debug("DB version " + PATCH_6 + " patches all applied!");
    }

    private void patchVersion105(SQLiteDatabase db) {
        DBStoreTransaction.recreateTable(db);
        DBStoreTransactionCategory.recreateTable(db);
        ContentValues values = new ContentValues();
        // Sets the GetMyApplyingSynced setting to 0; CONFLICT_REPLACE overwrites a conflicting row
        // instead of failing, and the returned row id is only logged.
        values.put("key", ElvavoDatabase$Store.getMyApplyingSynced.getKey());
        values.put("value", 0);
        long ret = db.insertWithOnConflict(DBSetting.table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Log.debug("Updated GetMyApplyingSynced : " + ret);
    }

    private void patchVersion106(SQLiteDatabase db) {
        DBElvavoRateTable.createTable(db);
        DBCountry.createTable(db);
        DBSmsMessage.createTable(db);
        DBMediaItem.addMessageIdIndex(db);
        DBUserProfile.updateTable107(db);
        DBSuggestedProfile.addThumbnailColumns(db);

        DBElvavoUserView.recreateView(db);
    }

    private void patchVersion107(SQLiteDatabase db) {
        // Messages still failed or delivering are marked invalid
        ContentValues values = new ContentValues();
        // Both outgoing states are matched through the two placeholders, e.g. a message left in
        // OUTGOING_DELIVERING becomes INVALID; the affected row count is only logged.
        values.put("status", MessageStatus.INVALID.name());
        String[] args = new String[]{
                MessageStatus.OUTGOING_DELIVERY_FAILED.name(), MessageStatus.OUTGOING_DELIVERING.name()
        };
        String where = "status=? OR status=?";
        int ret = db.update(ElvavoTable.ChatMessage.getTableName(), values, where, args);
        Log.debug("Failed messages in <= Elvavo 2.4.0 canceled resend : " + ret);
    }

    private void patchVersion108(SQLiteDatabase db) {
        DBAdditionalIdentity.createTable(db);
    }

    private void patchVersion109(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("key", ElvavoDatabase$Store.getMyApplyingSynced.getKey());
        values.put("value", 0);
        long ret = db.insertWithOnConflict(DBSetting.table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Log.debug("Updated GetMyApplyingSynced : " + ret);

        DBAdditionalIdentity.dropIndexes(db);
        DBAdditionalIdentity.createTable(db);
    }

    private void patchVersion110(SQLiteDatabase db) {
        DBNativeContact.updateTable111(db);
    }

    /**
     * Database patches for module:
     * DBSocialAlert
     * DBRateTable
     * DBChargingRate
     * DBExchangeRate
     * DBChargingRateInfo
     * DBExchangeRateInfo
     */
    private void patchVersion111(SQLiteDatabase db) {
        DBSocialAlert.createTable(db);
        DBRateTable.createTable(db);
        DBChargingRate.createTable(db);
        DBExchangeRate.createTable(db);
        DBChargingRateInfo.createTable(db);
        DBExchangeRateInfo.createTable(db);
    }

    private void patchVersion112(SQLiteDatabase db) {
        // A file stored at 111 runs these six createTable calls twice, once for each of 111 and
        // 112, as the cascade passes through.
        patchVersion111(db);
    }

    private void patchVersion113(SQLiteDatabase db) {
        // ALTER TABLE and both settings writes share one try block, so if the ALTER throws, for
        // example because role already exists, the two settings rows are not written either.
        String sql = "ALTER TABLE " + DBChatParticipant.table.getTableName() + " ADD COLUMN role INTEGER";
        try {
            db.execSQL(sql);
            ContentValues values = new ContentValues();
            values.put("key", ElvavoDatabase$User.membershipSynced.getKey());
            // The membership sync flag is stored as false and its sync time as 0L, overwriting any
            // existing rows with those keys.
            values.put("value", false);
            long ret = db.insertWithOnConflict(DBSetting.table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            Log.debug("Updated UserMembershipSynced : " + ret);

            ContentValues valuesN = new ContentValues();
            valuesN.put("key", ElvavoDatabase$User.membershipSyncTime.getKey());
            valuesN.put("value", 0L);
            long retT = db.insertWithOnConflict(DBSetting.table.getTableName(), null, valuesN, SQLiteDatabase.CONFLICT_REPLACE);
            Log.debug("Updated UserMembershipLastSyncTime : " + retT);
        } catch (Exception ex) {
            Log.warn("dbUpdate114", "already has that column?", ex);
        }
    }

    private void patchVersion114(SQLiteDatabase db) {
        String addVersionSql = "ALTER TABLE " + DBChatRoom.table.getTableName() + " ADD COLUMN version INTEGER";
        String addSmartNotificationStatusSql = "ALTER TABLE " + DBChatRoom.table.getTableName() + " ADD COLUMN smartNotificationStatus INTEGER";
        try {
            // Both statements sit in one try, so if the first throws, the second does not run.
            db.execSQL(addVersionSql);
            db.execSQL(addSmartNotificationStatusSql);
        } catch (Exception ex) {
            Log.warn("dbUpdate115", "already has that column?", ex);
        }
    }

    private void patchVersion115(SQLiteDatabase db) {
        DBProcessingPurchaseTask.createTable(db);
    }

    private void patchVersion116(SQLiteDatabase db) {
        // A failure, such as a column that already exists, is logged and the cascade carries on.
        String sql = "ALTER TABLE " + DBChatRoom.table.getTableName() + " ADD COLUMN location INTEGER";
        try {
            db.execSQL(sql);
        } catch (Exception ex) {
            Log.warn("dbUpdate118", "already has that column?", ex);
        }
    }

    private void patchVersions119To125(SQLiteDatabase db, int oldVersion) {
        // Steps are chosen by the version the cascade started from: 119 falls through the
        // thumbnail, owner and participant-version steps, 120 runs the last two, and 121 only the
        // last. 122 and 123 skip all four. Every other value, including 118, 124, 125 and any
        // start below 118, runs the full set plus addNameColumn.
        switch (oldVersion) {
            case PATCH_17 + 3: // 119
                DBMediaItem.addThumbnailColumn(db);
            case PATCH_17 + 4: // 120
                DBChatRoom.migrateOwner(db);
            case PATCH_17 + 5: // 121
                DBChatParticipant.addVersionColumn(db);
                break;

            case PATCH_17 + 6: // 122
            case PATCH_17 + 7: // 123
                break;

            default:
                DBSocialContact.addNameColumn(db);
                DBMediaItem.addThumbnailColumn(db);
                DBChatRoom.migrateOwner(db);
                DBChatParticipant.addVersionColumn(db);
        }

        // These steps run for every version that reaches this method, whichever branch was taken
        // above.
        DBChatMessage.upgradeVersion126(db);
        DBChatRoom.addReadMsgIdColumns(db);
        DBAttribute.rebuildTable(db);
        DBChatParticipantView.recreateView(db);
        DBChatMessageView.recreateView(db);
        DBChatRoomView.recreateView(db);
    }

    private void patchVersion126(SQLiteDatabase db) {
        // Each patch that changes DBChatMessage recreates DBChatMessageView afterwards so the view
        // reflects the new table.
        DBChatMessage.upgradeVersion127(db);
        DBChatMessageView.recreateView(db);
    }

    private void patchVersion127(SQLiteDatabase db) {
        DBMediaItem.addAllowVideoCompressColumn(db);
        DBChatMessageView.recreateView(db);
    }

    private void patchVersion128(SQLiteDatabase db) {
        DBMediaItem.rebuildTable(db);
        DBSmsMessage.migrateTable(db);
        DBChatMessage.rebuildTableWithLocation(db);
        DBChatMessageView.recreateView(db);
    }

    private void patchVersion129(SQLiteDatabase db) {
        DBChannelChatRoom.createTable(db);
        DBChannelPost.create(db);
        DBChannelSystemMessage.createTable(db);

        DBStoreItemAsset.addSizeColumns(db);
    }

    private void patchVersion130(SQLiteDatabase db) {
        DBChatMessage.upgradeNewJoinerJid(db);
        DBChatMessageView.recreateView(db);
    }

    private void patchVersion131(SQLiteDatabase db) {
        DBChatRoomView.recreateView(db);
    }

    private void patchVersion132(SQLiteDatabase db) {
        DBChatRoom.updateLastMessage(db);
    }

    private void patchVersion133(SQLiteDatabase db) {
        DBRateTable.dropTable(db);
        DBRateTable.createTable(db);
    }

    private void patchVersion134(SQLiteDatabase db) {
        DBChatMessage.upgradeRecordIds(db);
        DBChatMessageView.recreateView(db);
        DBChatMessageCache.createTable(db);
    }

    private void patchVersion135(SQLiteDatabase db) {
        DBNativeContact.updateTable136(db);
    }

    private void patchVersion136(SQLiteDatabase db) {
        DBNativeContact.updateTable137(db);
    }

    private void patchVersion137(SQLiteDatabase db) {
        DBChatMessage.rebuildTableWithoutLocation(db);
        DBChatMessageView.recreateView(db);
        // DBChatMessageCache, created in patchVersion134, is dropped again here.
        DBChatMessageCache.dropTable(db);
    }
    private void patchVersion138(SQLiteDatabase db) {
        DBGeoLocation.createTable(db);
        DBChatMessage.moveLocationToGeoTable(db);
        DBChatMessageView.recreateView(db);
    }

    private void patchVersion139(SQLiteDatabase db) {
        DBRateTable.updateTable140(db);
        DBChannelChatRoom.removeDuplicateRooms(db);
        DBChannelPost.lowercaseChannelIds(db);
        DBChatParticipant.lowerCaseChannelRoomIds(db);
    }

    private void patchVersion140(SQLiteDatabase db) {
        DBChannelPost.upgradeTable141(db);
        DBChannelChatRoom.addIsVerifiedColumn(db);
    }

    private void patchVersion141(SQLiteDatabase db) {
        DBCallLogItem.createTable(db);
        DBChatMessage.upgradeDisplayedStatus(db);
        DBNativeContact.updateTable142(db);
        DBGeoLocation.addRoomIdColumn(db);
        DBMediaItem.migrateEmbeddedFiles(db);
        DBChatMessageView.recreateView(db);
        DBChannelPostMediaItem.createTable(db);

        DBChannelPost.upgradeTable142(db);
        DBChannelPostView.createView(db);

        DBTransactionLog.createTable(db);

        DBElvavoUserView.recreateView(db);
        DBChatRoomView.recreateView(db);

        DBStorePackageAssetView.createIndexes(db);
    }

    private void patchVersion142(SQLiteDatabase db) {
        DBChannelPostMediaItem.upgradeTable(db);
        DBChannelPostView.recreateView(db);
    }

    private void patchVersion143(SQLiteDatabase db) {
        DBChatRoomView.recreateView(db);
        DBRoomView.createView(db);
        // DBSocialContact, its view and DBSocialNetwork are removed here, which is why onCreate
        // does not create them.
        DBSocialContact.dropTable(db);
        DBSocialContactView.dropView(db);
        DBSocialNetwork.dropTable(db);
        DBChatParticipantView.recreateView(db);
    }

    private void patchVersion144(SQLiteDatabase db) {
        DBChatRoomView.recreateView(db);
        DBRoomView.recreateView(db);
        DBUserView.createView(db);
    }

    private void patchVersion145(SQLiteDatabase db) {
        DBChatRoomView.recreateView(db);
    }

    /**
     * <p>
     * Used to define an SQLite index for the specified table and column.
     * </p><p><br/>
     * E.g. an index for table "foo" and column "bar" will be named
     * "IDX_FOO_BAR".
     * </p>
     *
     * @param table  The name of the table.
     * @param column The name of the column.
     * @return a String sufficient for creating the specified SQLite index.
     */
    public static String createIndexSql(String table, String column) {
        // Example: table "chat" and column "id" give CREATE INDEX IDX_CHAT_ID on chat(id). There
        // is no IF NOT EXISTS, so running the statement fails if an index with that name already
        // exists.
        String indexName = "IDX_" + table.toUpperCase() + "_" + column.toUpperCase();

        return "CREATE INDEX " + indexName + " on " + table + "(" + column + ")";
    }

    /**
     * <p>
     * Used to define an SQLite index for the specified table and columns.
     * </p><p><br/>
     * E.g. an index for table "foo" and columns {"bar", "baz"} will be
     * named "IDX_FOO_BAR_BAZ".
     * </p>
     *
     * @param table   The name of the table.
     * @param columns The names of the columns referenced by the index.
     * @return a String sufficient for creating the specified SQLite index.
     * @see #createIndexSql(String, String)
     */
    public static String createIndexSql(String table, String... columns) {
        // Columns are joined twice, with _ for the index name and with commas for the column list,
        // so table "t" with {"a","b"} yields CREATE INDEX IDX_T_A_B on t(a,b).
        final String columnsPart = TextUtils.join("_", columns);
        final String columnsSql = TextUtils.join(",", columns);
        String indexName = "IDX_" + table.toUpperCase() + "_" + columnsPart.toUpperCase();

        return "CREATE INDEX " + indexName + " on " + table + "(" + columnsSql + ")";
    }

    /**
     * <p>
     * Used to drop an SQLite index for the specified table and column.
     * </p><p><br/>
     * The index name is presumed to be constructed via the same rules
     * used when defining the index, e.g. an index for table "foo" and
     * column "bar" is expected to be named "IDX_FOO_BAR".
     * </p>
     *
     * @param table  The name of the table.
     * @param column The name of the column.
     * @return a String sufficient for dropping the specified SQLite index.
     */
    public static String dropIndexSql(String table, String column) {
        // Follows the naming rule of createIndexSql, so the same arguments name the same index; IF
        // EXISTS makes the statement a no-op when no such index exists.
        String indexName = "IDX_" + table.toUpperCase() + "_" + column.toUpperCase();

        return "DROP INDEX IF EXISTS " + indexName;
    }

    /**
     * <p>
     * Used to drop an SQLite index for the specified table and columns.
     * </p><p><br/>
     * The index name is presumed to be constructed via the same rules
     * used when defining the index, e.g. an index for table "foo" and
     * columns {"bar", "baz"} is expected to be named "IDX_FOO_BAR_BAZ".
     * </p>
     *
     * @param table   The name of the table.
     * @param columns The names of the columns referenced by the index.
     * @return a String sufficient for dropping the specified SQLite index.
     * @see #dropIndexSql(String, String)
     */
    protected static String dropIndexSql(String table, String... columns) {
        final String columnsPart = TextUtils.join("_", columns);
        // Produces the same name as the varargs createIndexSql for the same table and columns.
        String indexName = "IDX_" + table.toUpperCase() + "_" + columnsPart.toUpperCase();

        return "DROP INDEX IF EXISTS " + indexName;
    }

    /**
     * <p>
     * Used to drop an SQLite table.
     * </p>
     *
     * @param table  The name of the table.
     * @return a String sufficient for dropping the specified SQLite table.
     */
    public static String dropTableSql(String table) {

        // There is no IF EXISTS, so running this for a table that does not exist raises an error.
        return "DROP TABLE " + table;
    }

    /**
     * Requires an open helper. SharedPreferences are cleared first, even if the file step then
     * fails. The file is deleted, an empty file is created in its place, and a new helper is built
     * and opened once. If delete or createNewFile returns false, the current helper is kept; any
     * exception is logged and not rethrown.
     */
    public static void resetDatabase(Context context) {
        if (instance == null) {
            Log.error(TAG, "DATABASE NOT OPENED");
            throw new NullPointerException("Database is null");
        }

        try {
            clearSharedPreferences(context);

            Log.debug(TAG, "(delete): " + instance.context.getDatabasePath(DATABASE_NAME).toString());
            if (instance.context.getDatabasePath(DATABASE_NAME).delete()
                    && instance.context.getDatabasePath(DATABASE_NAME).createNewFile()) {
                Log.warn(TAG, "The whole DB is cleared.");
                instance.close();
                // The argument instance.context is read from the old helper before the field is
                // reassigned, so the new helper keeps the same context.
                instance = new ElvavoDB(instance.context);
                openReadableDatabase().close(); // force to make new DB to become physical
                Log.warn(TAG, "A new empty DB is created.");
            }
        } catch (Exception ex) {
            Log.error("error on deleting DB", ex);
        }
    }

    /**
     * Clears the app's SharedPreferences, keeping only the last username.
     *
     * @param context A Context instance.
     */
    public static void clearSharedPreferences(Context context) {
        if (context == null) {
            Log.warn("Cannot clear shared preferences with null context.");

            return;
        }

        // The username is captured first so it survives the clear below. It is taken from
        // signup_proferences (decrypted) or, failing that, from ElvavoConfig username or
        // oldmaaiiusername.
        String username;
        SharedPreferences pref = context.getSharedPreferences("signup_proferences", 0);
        username = pref.getString("userName", "");
        // backup username
        if (username.length() > 0) {
            try {
                // If decryption throws, username keeps the stored encrypted text, and that text is
                // what gets saved back below.
                username = ElvavoSimpleCrypto.decryptWithRandomKey(username);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            pref = context.getSharedPreferences("ElvavoConfig", 0);
            username = pref.getString("username", "");
            if (username.length() == 0) {
                username = pref.getString("oldmaaiiusername", "");
            }
        }

        // This uses instance.context, so ElvavoDB must already be open even though the context
        // argument was checked.
        PreferenceManager.getDefaultSharedPreferences(instance.context).edit().clear().apply();
        // Only these four named files and the default file are cleared; any other preference file
        // keeps its contents.
        context.getSharedPreferences("ElvavoConfig", 0).edit().clear().apply();
        context.getSharedPreferences("ContactDBStatus", 0).edit().clear().apply();
        context.getSharedPreferences("signup_proferences", 0).edit().clear().apply();
        context.getSharedPreferences("ContactUpLoadNodeStatus", 0).edit().clear().apply();

        // only preserve old username
        if (username.length() > 0) {
            Log.info("Save oldElvavoUsername as current username. [" + username + "]");
            // Saved under the old-username key of ElvavoConfig after the clears, so the next call
            // reads it back from there when signup_proferences holds no userName.
            context.getSharedPreferences("ElvavoConfig", 0).edit().putString("oldmaaiiusername", username).apply();
        }

        Log.warn(TAG, "The whole SharedPreferences are cleared.");
    }

    public static Context getContext() {
        // Returns null before open, so callers have to handle that case.
        return instance == null ? null : instance.context;
    }
}
