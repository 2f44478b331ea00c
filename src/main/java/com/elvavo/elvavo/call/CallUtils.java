package com.elvavo.elvavo.call;

import android.content.Context;
import android.content.DialogInterface;

import com.elvavo.elvavo.calllog.CallResult;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.improve.dto.CallLogItem;
import com.welvetra.wispiapp.R;

import java.util.List;

public class CallUtils {

    /**
     * Determines if there is an ongoing call
     *
     * @return true if there is an ongoing call; false otherwise
     */
    public static boolean isCallActive() {
        // Counts active call sessions and native calls alike. Passing a null context means no
        // dialog is shown.
        return restrictIfCallActive(null);
    }

    /**
     * Determines if there is an ongoing call
     *
     * @return true if there is an ongoing call; false otherwise
     */
    public static boolean isInCall() {
        // Reflects only CallManager.isVideoCallActive(), so it can differ from isCallActive.
        return CallManager.getInstance().isVideoCallActive();
    }

    /**
     * Checks and prompts the user if there is an ongoing call, if either native or MSME calls
     *
     * @param context nullable Context; if sufficient context is passed, the method will inform the user
     *                via dialog
     * @return true if there is an ongoing call; false otherwise
     */
    public static boolean restrictIfCallActive(Context context) {
        final CallManager callManager = CallManager.getInstance();

        // Either an active session or a native call blocks. The dialog appears only when a context
        // is given, and true is returned either way.
        if (callManager.hasActiveCallSession() ||
                callManager.isNativeCallActive()) {
            if (context != null) {
                ElvavoDialogFactory.getInstance().buildFromTextsWithListener(
                        context, (String) null, context.getString(R.string.CALL_ACTIVE_RESTRICTION),
                        (DialogInterface.OnClickListener) null).show();
            }

            return true;
        }

        return false;
    }

    /**
     * Mutates both lists. When the last old entry and the first new entry are the same session,
     * the old entry becomes a group and the new one is removed before appending.
     */
    public static void mergeCallLogs(List<CallLogItem> logs, List<CallLogItem> newLogs) {
        if (!logs.isEmpty() && !newLogs.isEmpty()) {
            // Check for the same call session in the first and last entry
            final CallLogItem item1 = logs.get(logs.size() - 1);
            final CallLogItem item2 = newLogs.get(0);

            if (isSameCallSession(item2, item1)) {
                // First entry from newLogs is a sub item to the last entry of logs
                // Get subitems, including the first entry
                if (item1.getSubItemCount() == 0) {
                    // The group's own entry goes in first, so its sub items list the whole
                    // session.
                    item1.addSubItem(item1);
                }

                if (item2.getSubItemCount() > 0) {
                    item1.addSubItems(item2.getSubItems());
                } else {
                    item1.addSubItem(item2);
                }

                // Remove the first entry
                newLogs.remove(0);
            }
        }

        // Append additional call logs
        logs.addAll(newLogs);
    }

    /**
     * Same session when location, onnet flag and media match, and either both entries are
     * audio-only or both have video with the same normal/non-normal result. Audio-only and video
     * entries never match.
     */
    public static boolean isSameCallSession(CallLogItem callLogItem1, CallLogItem callLogItem2) {
        CallResult callResult1 = callLogItem1.getResult();
        CallResult callResult2 = callLogItem2.getResult();

        boolean isCallResultNormal1 = (callResult1 == CallResult.Normal);
        boolean isCallResultNormal2 = (callResult2 == CallResult.Normal);

        boolean isVidedDisabled1 = !callLogItem1.getVideo();
        boolean isVidedDisabled2 = !callLogItem2.getVideo();

        boolean isAudioOnly = (isVidedDisabled1 && isVidedDisabled2);
        boolean isBothCallVideoEnabled = (!isVidedDisabled1 && !isVidedDisabled2);

        if (callLogItem1.getLocation().equals(callLogItem2.getLocation()) &&
                (isAudioOnly || (isBothCallVideoEnabled && (isCallResultNormal1 == isCallResultNormal2))) &&
                (callLogItem1.isOnnet() == callLogItem2.isOnnet()) &&
                (callLogItem1.getMedia() == callLogItem2.getMedia())) {
            return true;
        } else {
            return false;
        }
    }
}
