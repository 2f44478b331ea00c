package com.elvavo.elvavo.mediaplayer.provider.datatask;

/**
 * Receives the item and room-name updates that a RoomTask pushes.
 */
public interface RoomTask$DataListener {
    void onItemUpdated(TaskData$Item item);

    void onNameUpdated(String name);
}
