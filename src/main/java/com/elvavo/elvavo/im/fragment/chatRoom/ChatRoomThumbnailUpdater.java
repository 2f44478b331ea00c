/*
 * Keeps one ElvavoImageView showing a chat room's thumbnail: the group image, the system team
 * image, or the first other member's user image. In SMS rooms that image is keyed by phone number,
 * otherwise by jid. Each refresh unregisters everything, loads the image and re-registers only
 * what the room type needs. That is a room listener for group thumbnail changes and a database
 * listener on the user profile and blocked-user tables. These listeners call refresh back on the
 * main thread, so the image follows later changes. onPause and onResume stop and restart this
 * cycle; setChatRoom and refresh assert that they run on the main thread.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.text.TextUtils;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBBlockedUser;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.utils.MainThreadHandler;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Date;
import java.util.List;

@Deprecated
/**
 * Helper class to update thumbnail for a specific room
 */
final class ChatRoomThumbnailUpdater {

    /**
     * While true, setChatRoom only stores the room and refresh does nothing; onResume clears it
     * and applies the stored room again.
     */
    private boolean paused;
    private final ElvavoImageView imageView;
    private ElvavoChatRoom chatRoom = null;
    /**
     * Id matched against changed DBUserProfile jids, and the flag unregisterProfileListener checks
     * to know the database listener is attached; for group rooms it holds the room id.
     */
    private String profileUserId = null;
    /**
     * Room id the room listener is registered under, or null when none is.
     */
    private String roomId = null;
    /**
     * Refreshes on a profile change only when its jid equals profileUserId, but on any
     * blocked-user change. The refresh is moved to the main thread because refresh asserts it runs
     * there.
     */
    private ManagedObjectContext.ManagedObjectListener dbListener = new ManagedObjectContext.ManagedObjectListener() {
        @Override
        public void onManagedObjectChanged(ManagedObject object) {
            boolean refresh = false;

            if (object instanceof DBUserProfile) {
                DBUserProfile profile = (DBUserProfile) object;

                if (profile.getJid() != null && profile.getJid().equals(profileUserId)) {
                    refresh = true;
                }
            } else if (object instanceof DBBlockedUser) {
                refresh = true;
            }

            if (refresh) {
                ElvavoServiceExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    };

    /**
     * Only thumbnail changes trigger a refresh; all other room events are ignored.
     */
    private IChatRoomListener roomListener = new IChatRoomListener() {
        @Override
        public void onRoomCreated(String roomId) {
        }

        @Override
        public void onRoomRemoved(String roomId) {
        }

        @Override
        public void onRoomDateChanged(String roomId, Date date) {
        }

        @Override
        public void onRoomSubjectChanged(String roomId, String value) {
        }

        @Override
        public void onRoomThumbnailChanged(String roomId) {
            ElvavoServiceExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }

        @Override
        public void onRoomPropertyChanged(String roomId, String value) {
        }

        @Override
        public void onRoomStateChanged(String roomId, boolean value) {
        }

        @Override
        public void onParticipantAdded(String roomId, DBChatParticipant dbChatParticipant) {
        }

        @Override
        public void onParticipantRemoved(String roomId, DBChatParticipant dbChatParticipant) {
        }

        @Override
        public void onParticipantUpdated(String roomId, DBChatParticipant dbChatParticipant) {
        }

        @Override
        public void onRoomUpdated(String roomId) {
        }
    };

    ChatRoomThumbnailUpdater(ElvavoImageView iv) {
        this.imageView = iv;
    }

    /**
     * Re-applies the stored room. refresh reads chatRoom.getData() without a null check, so a room
     * must already be set.
     */
    public void onResume() {
        paused = false;
        setChatRoom(chatRoom);
    }

    /**
     * Marks paused before unregistering, so listener callbacks already queued for the main thread
     * find paused set and do nothing.
     */
    public void onPause() {
        paused = true;
        recycle();
        unregisterAll();
    }

    public void setChatRoom(ElvavoChatRoom room) {
        MainThreadHandler.assertMainThread();

        this.chatRoom = room;

        if (!paused) {
            unregisterAll();
            refresh();
        }
    }

    /**
     * Drops any earlier registration first, so the listener is held under at most one room id; an
     * empty id leaves none.
     */
    private void registerRoomListener(String id) {
        unregisterRoomListener();
        if (!TextUtils.isEmpty(id)) {
            ElvavoChatRoom.addChatRoomListener(id, roomListener);
            roomId = id;
        }
    }

    private void unregisterRoomListener() {
        if (roomId != null) {
            ElvavoChatRoom.removeChatRoomListener(roomId, roomListener);
            roomId = null;
        }
    }

    /**
     * Both tables get the same listener; an empty id registers nothing and leaves profileUserId
     * null.
     */
    private void registerProfileListener(String id) {
        unregisterProfileListener();
        if (!TextUtils.isEmpty(id)) {
            ManagedObjectContext.addManagedObjectListener(ElvavoTable.UserProfile, dbListener);
            ManagedObjectContext.addManagedObjectListener(ElvavoTable.BlockedUser, dbListener);

            profileUserId = id;
        }
    }

    /**
     * A single remove call by listener undoes both table registrations made in
     * registerProfileListener.
     */
    private void unregisterProfileListener() {
        if (profileUserId != null) {
            profileUserId = null;
            ManagedObjectContext.removeManagedObjectListener(dbListener);
        }
    }

    private void unregisterAll() {
        unregisterProfileListener();
        unregisterRoomListener();
    }

    /**
     * Unregisters everything before choosing the thumbnail, so each pass ends with only the
     * listeners the current type needs; system team rooms keep none.
     */
    private void refresh() {
        MainThreadHandler.assertMainThread();

        if (!paused) {
            recycle();
            unregisterAll();

            ElvavoChatType chatType = chatRoom.getData().getType();

            switch (chatType) {
                case GROUP:
                    updateGroupThumbnail(chatRoom);
                    break;
                case SYSTEM_TEAM:
                    showSystemThumbnail();
                    break;
                default:
                    updateOneToOneThumbnail(chatRoom);
                    break;
            }
        }
    }

    private void recycle() {
    }

    private void updateGroupThumbnail(final ElvavoChatRoom room) {
        ImageManager.getInstance().loadGroupImage(imageView, room.getRoomId(), room.getRoomName());
        registerProfileListener(room.getRoomId());
        registerRoomListener(room.getRoomId());
    }

    private void showSystemThumbnail() {
        ImageManager.getInstance().loadSystemTeamImage(imageView);
    }

    /**
     * With no other members nothing loads or registers. The profile listener always uses the jid,
     * even in SMS rooms where the image is keyed by phone number.
     */
    private void updateOneToOneThumbnail(ElvavoChatRoom room) {
        List<ElvavoChatMember> chatMembers = room.getOtherMembers();
        if (!chatMembers.isEmpty()) {
            ElvavoChatMember otherPerson = chatMembers.get(0);
            switch (room.getRoomType()) {
                case SMS:
                    ImageManager.getInstance().loadUserImage(imageView, otherPerson.getPhoneNumber(), otherPerson.getDisplayName());
                    break;
                default:
                    ImageManager.getInstance().loadUserImage(imageView, otherPerson.getJid(), otherPerson.getDisplayName());
                    break;
            }
            registerProfileListener(otherPerson.getJid());
        }
    }
}
