package com.elvavo.elvavo.mediaplayer.provider.datatask;

/**
 * Picks the task for a room by player type. Type 0 gives a music task and 1 a voice audio task.
 * Any other value throws IllegalStateException.
 */
public class RoomTask$Factory {
    private final String roomId;

    public RoomTask$Factory(String roomId) {
        this.roomId = roomId;
    }

    public RoomTask createChatTask(int playerType) {
        switch (playerType) {
            case 0:
                return new ChatRoomMusicTask(this.roomId);
            case 1:
                return new ChatVoiceAudioTask(this.roomId);
            default:
                throw new IllegalStateException("Wrong Media PlayerType");
        }
    }

    public RoomTask createChannelTask(int playerType) {
        switch (playerType) {
            case 0:
                return new ChannelRoomMusicTask(this.roomId);
            case 1:
                return new ChannelVoiceAudioTask(this.roomId);
            default:
                throw new IllegalStateException("Wrong Media PlayerType");
        }
    }
}
