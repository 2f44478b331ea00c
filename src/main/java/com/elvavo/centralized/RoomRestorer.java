/*
 * Pages through chat rooms fifty at a time and collects their ids for the message stage. Each save
 * appends the page's ids to roomIds. A full page calls start() again, and that request uses the
 * last collected id as its anchor. A shorter page ends the loop, resets the contact-restore state
 * and hands the whole list to onRoomsRestored.
 */
package com.elvavo.centralized;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.m800.proto.Centralized;
import com.elvavo.Log;
import com.elvavo.centralized.callback.ChatRoomCallback;
import com.elvavo.centralized.callback.ReactionCallback;
import com.elvavo.centralized.helper.IScenarioReaction;
import com.elvavo.database.DBChatRoom;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.List;

public abstract class RoomRestorer extends PagedLoadTask<Centralized.MessagePacket, DBChatRoom>
        implements IScenarioReaction<Centralized.MessagePacket, DBChatRoom> {

    /**
     * Collects ids across all pages and also serves as the paging cursor, through its last
     * element.
     */
    final List<String> roomIds = Lists.newArrayList();

    @Override
    protected void startLoading() {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // the last room loaded so far is the anchor of the next page
                final String startRoomId = roomIds.isEmpty() ?
                        null : roomIds.get(roomIds.size() - 1);
                RequestFactory.loadRooms(RoomRestorer.this, startRoomId, 50);
            }
        });
    }

    @Override
    ReactionCallback<Centralized.MessagePacket, DBChatRoom> createCallback() {
        return new ChatRoomCallback(this);
    }

    @Override
    public void onObjectsSaved(List<DBChatRoom> objects) {
        // Lists.transform returns a lazy view. addAll copies its ids at once, and a null room
        // becomes a null entry.
        roomIds.addAll(
                Lists.transform(objects, new Function<DBChatRoom, String>() {
                    @Override
                    public String apply(DBChatRoom obj) {
                        return toRoomId(obj);
                    }

                    public String toRoomId(DBChatRoom chatRoom) {
                        if (chatRoom == null) return null;
                        return chatRoom.getRoomId();
                    }
                })
        );

        // With 120 rooms, pages of 50, 50 and 20 arrive. The first two pages restart and the 20
        // ends the loop. With exactly 100 rooms, the loop ends only after a further request
        // returns fewer than 50.
        if (objects.size() >= 50) {
            Log.debug("Loading next Room page Done!");
            start();
        } else {
            Log.debug("Recursive loading Room Done!");
            // The rooms' parties without a profile are asked for theirs, as after a local restore.
            ApplicationClass.getInstance().cancelRestoreContact();
            SettingChatBackupPreferences.setRestoreContactSync(false);
            onRoomsRestored(roomIds);
        }
    }

    public abstract void onRoomsRestored(List<String> roomIds);

}
