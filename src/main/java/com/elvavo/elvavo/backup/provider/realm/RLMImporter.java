/*
 * Restores a BackupEntity into a newly created encrypted Realm. importEntity first calls
 * openNewRealm, which deletes the existing Realm file for the same configuration. It then converts
 * every collection and the user profile with RLMDataModelAdapter, writes them all in one
 * transaction and closes the Realm. It reports EXECUTED on success and FAILED_UNKNOWN for any
 * exception once the Realm is open; a missing password throws from openNewRealm instead.
 */
package com.elvavo.elvavo.backup.provider.realm;

import android.text.TextUtils;
import android.util.Log;

import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.model.entity.BackupEntity;
import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.provider.IImporter;
import com.elvavo.elvavo.backup.provider.IPasswordDecorator;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatMessage;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatRoom;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatRoomParticipant;
import com.elvavo.elvavo.backup.provider.realm.table.RLMGeoLocation;
import com.elvavo.elvavo.backup.provider.realm.table.RLMMediaItem;
import com.elvavo.elvavo.backup.provider.realm.table.RLMSMSReceipt;
import com.elvavo.elvavo.backup.provider.realm.table.RLMUserProfile;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.main.ApplicationClass;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;

public class RLMImporter extends AtomicOperation implements IImporter {

    private static final String TAG = RLMImporter.class.getSimpleName();

    private final IPasswordDecorator passwordDecorator;
    private final BackupFolderManager folderManager;

    /**
     * As in the exporter, Realm.init runs here so that the configuration built later can be
     * opened.
     */
    public RLMImporter(BackupFolderManager folderManager, IPasswordDecorator passwordDecorator) {
        this.folderManager = folderManager;
        this.passwordDecorator = passwordDecorator;

        Realm.init(ApplicationClass.getInstance());
    }

    @Override
    public UpdateType getUpdateType() {
        return UpdateType.REALM_DATABASE_IMPORTING;
    }

    @Override
    public OperationResult importEntity(BackupEntity backupEntity) {

        // Once this returns, the previous database file has been deleted, so a failure anywhere
        // below leaves the new file in place without the old data.
        final Realm realm = openNewRealm();

        try {
            Log.d(TAG, "Realm import started");
            //converting back up entity to realm db entities
            final RLMDataModelAdapter rlmDataModelAdapter = new RLMDataModelAdapter();

            // All conversions happen before beginTransaction, so a conversion error, for example a
            // message with a null status, is thrown while no write is in progress.
            final List<RLMChatMessage> rlmChatMessages = rlmDataModelAdapter.toRealmChatMessages(backupEntity.getChatMessages());
            final List<RLMChatRoom> rlmChatRooms = rlmDataModelAdapter.toRealmChatRooms(backupEntity.getChatRooms());
            final List<RLMChatRoomParticipant> rlmChatRoomParticipants = rlmDataModelAdapter.toRealmChatRoomParticipants(backupEntity.getChatParticipants());
            final List<RLMMediaItem> rlmMediaItems = rlmDataModelAdapter.toRealmMediaItems(backupEntity.getMediaItems());
            final List<RLMSMSReceipt> rlmSMSReceipts = rlmDataModelAdapter.toRealmSMSReceipts(backupEntity.getSMSReceipts());
            final List<RLMGeoLocation> rlmGeoLocationList = rlmDataModelAdapter.toRealmGeoLocations(backupEntity.getGeoLocationList());
            final RLMUserProfile rlmUserProfile = rlmDataModelAdapter.toRealmUserProfile(backupEntity.getUserProfile());

            // All seven inserts share one transaction: either the commit stores every table, or
            // nothing from this run is committed.
            realm.beginTransaction();

            // insert copies the unmanaged objects into the Realm without handing back managed
            // copies, which suits a bulk restore that never reads them again.
            realm.insert(rlmChatMessages);
            realm.insert(rlmChatRooms);
            realm.insert(rlmChatRoomParticipants);
            realm.insert(rlmMediaItems);
            realm.insert(rlmSMSReceipts);
            realm.insert(rlmGeoLocationList);
            realm.insert(rlmUserProfile);

            realm.commitTransaction();

            // Closing inside the try lets the catch use isClosed to tell whether it still has to
            // close the Realm.
            realm.close();

            Log.d(TAG, "Realm import finished");
            Log.d(TAG, backupEntity.toString());

        } catch (Exception e) {
            Log.e(TAG, "Realm import failed", e);
            if (!realm.isClosed()) {
                realm.close();
            }

            return OperationResult.FAILED_UNKNOWN;
        }

        return OperationResult.EXECUTED;
    }

    /**
     * Builds the configuration from the password, deletes any database file matching it with
     * Realm.deleteRealm, then opens a new empty one. The delete must come before getInstance,
     * because Realm refuses to delete a file while an instance on it is open.
     */
    private Realm openNewRealm(){
        Log.d(TAG, "Realm create new DB");

        final String password = passwordDecorator.getPassword(true);

        if (TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Encryption key is null");
        }

        final RealmConfiguration config = RealmConfigurationFactory.create(password, folderManager);

        Log.d(TAG, "Realm delete existing DB");
        Realm.deleteRealm(config);

        Log.d(TAG, "Realm new DB created");
        return Realm.getInstance(config);
    }
}
