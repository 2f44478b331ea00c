/*
 * Listens for changes to rows of the ChatRoom, NativeContact and Attribute tables through
 * ManagedObjectContext and turns relevant field changes into full-load requests. start and stop
 * call the parent first, then register or unregister this listener for each watched table.
 * onChanged checks the object's type and its changed fields and calls emitFullLoad from
 * ChangeListener, which takes its batch window from getBatchWindowMillis.
 */
package com.elvavo.elvavo.improve.listeners;

import com.elvavo.database.DBAttribute;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.improve.base.OnObjectsChangeListener;
import com.elvavo.elvavo.improve.type.LoadObjectType;

import java.util.concurrent.TimeUnit;

@Deprecated
public class ShortcutRoomListener extends ChangeListener implements ManagedObjectContext.ManagedObjectListener {

    /**
     * A chat room change triggers a reload only when one of these fields changed.
     */
    private static final String[] roomFieldNames = {"lastMessage", "roomName", "lastReadMsgIdLocal", "version"};
    /**
     * An attribute triggers a reload only when one of these fields changed.
     */
    private static final String[] attributeFieldNames = {"value", "room_property"};
    /**
     * start and stop loop over this same array, so each registration has a
     * matching removal.
     */
    private static final ElvavoTable[] watchedTables = {
            ElvavoTable.ChatRoom,
            ElvavoTable.NativeContact,
            ElvavoTable.Attribute,
    };

    public ShortcutRoomListener(OnObjectsChangeListener onChangeListener) {
        super(onChangeListener);
    }

    @Override
    public void start() {
        super.start();

        for (ElvavoTable table : watchedTables) {
            ManagedObjectContext.addManagedObjectListener(table, this);
        }
    }

    @Override
    public void stop() {
        super.stop();

        for (ElvavoTable table : watchedTables) {
            ManagedObjectContext.removeManagedObjectListener(table, this);
        }
    }

    @Override
    long getBatchWindowMillis() {
        // A three-second window, 3000 ms.
        return TimeUnit.SECONDS.toMillis(3);
    }

    @Override
    public void onChanged(ManagedObject managedObject) {

        if (managedObject instanceof DBChatRoom) {
            for (String watchedField : roomFieldNames) {
                if (managedObject.hasChange(watchedField)) {
                    emitFullLoad(LoadObjectType.CHAT_ROOM);
                    // Returns after the first matching field, so a room with several changed
                    // fields asks for one load, not several.
                    return;
                }
            }
            return;
        } else if (managedObject instanceof DBAttribute) {
            for (String watchedField : attributeFieldNames) {
                if (managedObject.hasChange(watchedField)) {
                    // Attribute changes reload both channels and chat rooms.
                    emitFullLoad(LoadObjectType.CHANNEL);
                    emitFullLoad(LoadObjectType.CHAT_ROOM);
                    return;
                }
            }
            return;
        }
    }
}
