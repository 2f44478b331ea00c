package com.elvavo.utils;

/**
 * The room id must be non-empty to enqueue. patchTime is fixed at construction, and -1 marks an
 * unset sequence or version.
 */
public class ChatRoomUpdateManager$UpdatePatch {
    private String patchName = ChatRoomUpdateManager$UpdatePatch.class.getSimpleName();
    private String roomId = null;
    private String patchInfo = null;
    private long patchTime = System.currentTimeMillis();
    private long patchSequence = -1L;
    private long patchVersion = -1L;
    private boolean pending = false;

    private ChatRoomUpdateManager$UpdatePatchCallback completionCallback = null;

    public String getPatchName() {
        return this.patchName;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getPatchInfo() {
        return this.patchInfo;
    }

    public void setPatchInfo(String info) {
        this.patchInfo = info;
    }

    public long getPatchTime() {
        return this.patchTime;
    }

    public long getPatchSequence() {
        return this.patchSequence;
    }

    public void setPatchSequence(long sequence) {
        this.patchSequence = sequence;
    }

    public long getPatchVersion() {
        return this.patchVersion;
    }

    public void setPatchVersion(long version) {
        this.patchVersion = version;
    }

    public boolean isPending() {
        return this.pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public ChatRoomUpdateManager$UpdatePatchCallback getCompletionCallback() {
        return this.completionCallback;
    }

    public void setCompletionCallback(ChatRoomUpdateManager$UpdatePatchCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    /**
     * As written this returns false, and the worker passes that result to the completion callback.
     */
    public boolean applyPatch() {
        boolean success = false;
        return success;
    }
}
