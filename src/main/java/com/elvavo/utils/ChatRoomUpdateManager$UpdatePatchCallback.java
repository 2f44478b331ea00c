package com.elvavo.utils;

/**
 * Called on the worker thread once for each dequeued patch. Exceptions it throws are caught and
 * logged.
 */
public interface ChatRoomUpdateManager$UpdatePatchCallback {
    void onPatchResult(boolean patchApplied, ChatRoomUpdateManager$UpdatePatch updatePatch);
}
