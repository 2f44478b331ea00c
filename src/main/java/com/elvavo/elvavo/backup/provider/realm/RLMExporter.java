/*
 * Reads the whole encrypted backup Realm and returns it as one BackupEntity. The constructor
 * initialises Realm with the application context. getBackupEntity then opens the database through
 * openRealm, queries every row of six tables plus the first user profile, converts each result
 * with RLMDataModelAdapter, closes the Realm and returns the filled entity. Any exception during
 * the queries or conversion is logged, the Realm is closed if still open, and null is returned; a
 * missing password instead throws from openRealm before the try block.
 */
package com.elvavo.elvavo.backup.provider.realm;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.model.entity.BackupEntity;
import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.provider.IExporter;
import com.elvavo.elvavo.backup.provider.IPasswordDecorator;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatMessage;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatRoom;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatRoomParticipant;
import com.elvavo.elvavo.backup.provider.realm.table.RLMGeoLocation;
import com.elvavo.elvavo.backup.provider.realm.table.RLMMediaItem;
import com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt;
import com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.main.ApplicationClass;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

public class RLMExporter extends AtomicOperation implements IExporter {

    private final static String TAG = "RLMExporter";

    private final IPasswordDecorator passwordDecorator;
    private final BackupFolderManager folderManager;

    /**
     * Realm.init must run before a Realm configuration is built, so each exporter calls it with
     * the application context when constructed.
     */
    public RLMExporter(BackupFolderManager folderManager, IPasswordDecorator passwordDecorator) {
        this.folderManager = folderManager;
        this.passwordDecorator =  passwordDecorator;

        Realm.init(ApplicationClass.getInstance());
    }

    @Override
    public BackupEntity getBackupEntity() {

        // Opened outside the try, so an IllegalArgumentException for an empty password reaches the
        // caller instead of turning into a null result.
        final Realm realm = openRealm();

        try {
            //converting realm db entities to back up entity
            final RLMDataModelAdapter rlmDataModelAdapter = new RLMDataModelAdapter();

            // findAll results are live views of the open database and are only read while the
            // adapter converts them, which must all happen before the close below.
            final RealmResults<RLMChatMessage> rlmChatMessages = realm.where(RLMChatMessage.class).findAll();
            final RealmResults<RLMChatRoomParticipant> rlmChatRoomParticipants = realm.where(RLMChatRoomParticipant.class).findAll();
            final RealmResults<RLMChatRoom> rlmChatRooms = realm.where(RLMChatRoom.class).findAll();
            final RealmResults<RLMMediaItem> rlmMediaItems = realm.where(RLMMediaItem.class).findAll();
            final RealmResults<RLMSMSReceipt> rlmSMSReceipts = realm.where(RLMSMSReceipt.class).findAll();
            final RealmResults<RLMGeoLocation> rlmGeoLocationList = realm.where(RLMGeoLocation.class).findAll();
            // findFirst yields null when the table is empty; toBackupUserProfile then throws and
            // the whole export returns null.
            final RLMUserProfile rlmUserProfile = realm.where(RLMUserProfile.class).findFirst();

            final BackupEntity backupEntity = new BackupEntity();

            backupEntity.setChatMessages(rlmDataModelAdapter.toBackupChatMessages(rlmChatMessages));
            Log.debug("Realm rlmChatMessages exported");

            backupEntity.setChatParticipants(rlmDataModelAdapter.toBackupChatRoomParticipants(rlmChatRoomParticipants));
            Log.debug("Realm rlmChatRoomParticipants exported");

            backupEntity.setChatRooms(rlmDataModelAdapter.toBackupChatRooms(rlmChatRooms));
            Log.debug("Realm rlmChatRooms exported");

            backupEntity.setMediaItems(rlmDataModelAdapter.toBackupMediaItems(rlmMediaItems));
            Log.debug("Realm rlmMediaItems exported");

            backupEntity.setSMSReceipts(rlmDataModelAdapter.toBackupSMSReceipts(rlmSMSReceipts));
            Log.debug("Realm rlmMediaItems exported");

            backupEntity.setGeoLocationList(rlmDataModelAdapter.toBackupGeoLocations(rlmGeoLocationList));
            Log.debug("Realm rlmGeoLocationList exported");

            backupEntity.setUserProfile(rlmDataModelAdapter.toBackupUserProfile(rlmUserProfile));
            Log.debug("Realm rlmUserProfile exported");

            // Closed only after every adapter call has finished, because Realm objects cannot be
            // read once their Realm is closed; the backup objects built by the adapter stay
            // usable.
            realm.close();

            Log.debug(backupEntity.toString());

            return backupEntity;
        } catch (Exception e) {
            Log.error(e.getLocalizedMessage());
            // The Realm may already be closed if the exception came after the close above, so
            // isClosed guards against a second close.
            if (!realm.isClosed()) {
                realm.close();
            }
            return null;
        }
    }

    /**
     * Fetches the password, rejects null or empty with IllegalArgumentException, and opens the
     * Realm that RealmConfigurationFactory describes; building that configuration also makes it
     * Realm's default.
     */
    private Realm openRealm() {
        Log.debug("Realm export, open DB");

        final String password = passwordDecorator.getPassword(true);

        if (TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Encryption key is null");
        }

        final RealmConfiguration config = RealmConfigurationFactory.create(password, folderManager);

        //get realm instance
        return Realm.getInstance(config);
    }
}
