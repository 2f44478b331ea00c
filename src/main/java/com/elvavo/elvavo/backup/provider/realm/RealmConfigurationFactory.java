/*
 * Builds the encrypted Realm configuration shared by the exporter and importer, and upgrades older
 * database files. The configuration points at the backup folder and Realm file name supplied by
 * BackupFolderManager and declares schema version 2. It derives the key by Base64-decoding the
 * password and attaches DatabaseMigration, which Realm runs when it opens a file with a lower
 * version.
 */
package com.elvavo.elvavo.backup.provider.realm;

import android.util.Base64;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.provider.realm.table.RLMMediaItem;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;

import java.util.Locale;

class RealmConfigurationFactory {

    /**
     * Each call builds a new configuration and also replaces Realm's process-wide default with it.
     */
    static RealmConfiguration create(String password, BackupFolderManager folderManager) {
        return buildConfiguration(password, folderManager);
    }

    private static RealmConfiguration buildConfiguration(String password, BackupFolderManager folderManager) {

        // The password text is Base64-decoded into raw key bytes; Realm requires a 64-byte key, or
        // the builder throws.
        final RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .directory(folderManager.getBackupFolder())
                .name(folderManager.getRealmFileName())
                .schemaVersion(2L)
                .encryptionKey(Base64.decode(password.getBytes(), Base64.DEFAULT))
                .migration(new DatabaseMigration())
                .build();

        Realm.setDefaultConfiguration(realmConfiguration);

        return realmConfiguration;
    }

    // Upgrades databases of schema version 1 to version 2
    private static class DatabaseMigration implements RealmMigration {

        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

            Log.debug("Realm migrations, from: " + oldVersion);

            // add new fields
            if (oldVersion == 1) {
                // Trace from version 1 to 2: three String fields are added to the RLMMediaItem
                // schema and the local oldVersion becomes 2, which equals newVersion.
                final RealmObjectSchema rlmMediaItem = realm.getSchema().get(RLMMediaItem.class.getSimpleName());

                rlmMediaItem.addField("title", String.class);
                rlmMediaItem.addField("subTitle", String.class);
                rlmMediaItem.addField("album", String.class);

                oldVersion = 2L;
            }

            // A file at version 0 matches no step, stays below 2 and throws IllegalStateException,
            // so that Realm is not opened.
            if (oldVersion < newVersion) {
                throw new IllegalStateException(String.format(Locale.US,"Migration missing from v%d to v%d", oldVersion, newVersion));
            } else {
                Log.debug("Realm migrations passed, new version: " + oldVersion);
            }
        }
    }
}
