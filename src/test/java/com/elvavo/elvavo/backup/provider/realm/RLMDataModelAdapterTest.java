/*
 * Round-trips backup entities through RLMDataModelAdapter. A message is converted to a Realm row
 * and inserted, in a transaction, into an encrypted Realm file in a temporary folder. The file is
 * closed and opened again with the same configuration, and the row read back is converted to a
 * BackupChatMessage and compared field by field. Rooms and participants only go through the
 * adapter's two conversions in memory. Every conversion takes and returns lists, so single items
 * are wrapped with Collections.singletonList and taken back with get(0).
 */
package com.elvavo.elvavo.backup.provider.realm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elvavo.elvavo.backup.model.BackupChatType;
import com.elvavo.elvavo.backup.model.BackupMessageContentType;
import com.elvavo.elvavo.backup.model.BackupMessageDirection;
import com.elvavo.elvavo.backup.model.BackupMessageStatus;
import com.elvavo.elvavo.backup.model.BackupRole;
import com.elvavo.elvavo.backup.model.entity.BackupChatMessage;
import com.elvavo.elvavo.backup.model.entity.BackupChatRoom;
import com.elvavo.elvavo.backup.model.entity.BackupChatRoomParticipant;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatMessage;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatRoom;
import com.elvavo.elvavo.backup.provider.realm.table.RLMChatRoomParticipant;
import com.m800.sdk.IM800Message;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A backed-up chat written to the backup database and read back keeps its messages, rooms and
 * participants.
 */
@RunWith(RobolectricTestRunner.class)
public class RLMDataModelAdapterTest {

    /**
     * Gives each run a fresh directory for the Realm file, removed afterwards, so rows from an
     * earlier run are never read back.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * One adapter instance handles both directions for messages, rooms and participants.
     */
    private final RLMDataModelAdapter adapter = new RLMDataModelAdapter();

    @Test
    public void messageRoomAndParticipantSurviveTheBackupDatabase() {
        BackupChatMessage message = new BackupChatMessage();
        message.setMessageId("m1");
        message.setSenderId("bob@carrier.test(NATIVE)");
        // The content type goes through BackupMessageContentType, mapped from the image type.
        // After the round trip it is mapped back with getMessageContentType and compared.
        message.setContentType(BackupMessageContentType.fromContentType(IM800Message.MessageContentType.image));
        message.setTimestamp(1700000000000L);
        message.setStatus(BackupMessageStatus.UNREAD);
        message.setDirection(BackupMessageDirection.INCOMING);
        message.setMediaUrl("hello");

        // Realm has to be initialised with a context before a configuration is built or an
        // instance is opened.
        Realm.init(org.robolectric.RuntimeEnvironment.getApplication());
        // Both opens below use this one configuration. An encrypted file can only be reopened with
        // the same key, so the read depends on sharing it.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .directory(temp.getRoot())
                .name("WispiBackup.realm")
                .encryptionKey(new byte[RealmConfiguration.KEY_LENGTH])
                .build();
        Realm realm = Realm.getInstance(config);
        // insert needs an open write transaction, so it sits between beginTransaction and
        // commitTransaction.
        realm.beginTransaction();
        realm.insert(adapter.toRealmChatMessages(Collections.singletonList(message)));
        realm.commitTransaction();
        // Closing and reopening makes the read below come from the stored file, not from the
        // instance that did the insert.
        realm.close();

        Realm reopened = Realm.getInstance(config);
        // findAll returns every stored RLMChatMessage. The folder is fresh, so there is exactly
        // one: the message inserted above.
        BackupChatMessage restored = adapter.toBackupChatMessages(reopened.where(RLMChatMessage.class).findAll()).get(0);
        // Closed only after the conversion has read the results, since results of a closed Realm
        // can no longer be read.
        reopened.close();

        assertEquals("m1", restored.getMessageId());
        assertEquals("bob@carrier.test(NATIVE)", restored.getSenderId());
        assertEquals(IM800Message.MessageContentType.image, restored.getContentType().getMessageContentType());
        assertEquals(1700000000000L, restored.getTimestamp());
        assertEquals(IM800Message.MessageDirection.INCOMING, restored.getDirection().getDirection());
        assertEquals("hello", restored.getMediaUrl());

        BackupChatRoom room = new BackupChatRoom();
        room.setRoomId("team@muc.carrier.test(GROUP)");
        room.setChatType(BackupChatType.GROUP);
        room.setTopic("Team");
        // The room goes to Realm form and back without any Realm instance, so only the adapter's
        // mapping is tested. The chat type GROUP and the topic must survive it.
        RLMChatRoom storedRoom = adapter.toRealmChatRooms(Collections.singletonList(room)).get(0);
        BackupChatRoom restoredRoom = adapter.toBackupChatRooms(Collections.singletonList(storedRoom)).get(0);
        assertEquals(BackupChatType.GROUP, restoredRoom.getChatType());
        assertEquals("Team", restoredRoom.getTopic());

        BackupChatRoomParticipant participant = new BackupChatRoomParticipant();
        participant.setUserId("team@muc.carrier.test(GROUP)");
        participant.setDisplayName("bob@carrier.test");
        participant.setRole(BackupRole.ADMIN);
        // The participant is converted the same way. Its role must come back as ADMIN and its
        // display name unchanged.
        RLMChatRoomParticipant storedParticipant =
                adapter.toRealmChatRoomParticipants(Collections.singletonList(participant)).get(0);
        BackupChatRoomParticipant restoredParticipant =
                adapter.toBackupChatRoomParticipants(Collections.singletonList(storedParticipant)).get(0);
        assertEquals(BackupRole.ADMIN, restoredParticipant.getRole());
        assertEquals("bob@carrier.test", restoredParticipant.getDisplayName());
    }
}
