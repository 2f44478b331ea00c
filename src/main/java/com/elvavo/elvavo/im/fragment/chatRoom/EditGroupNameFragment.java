package com.elvavo.elvavo.im.fragment.chatRoom;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.ui.profile.EditNameFragment;
import com.elvavo.type.ElvavoError;
import com.welvetra.wispiapp.R;

/**
 * Renames a group. The new name goes to the group's members as the room subject; the screen
 * closes once the request is out, and the info screen shows the name when the subject change comes
 * back.
 */
public class EditGroupNameFragment extends EditNameFragment {

    private static final String TAG = EditGroupNameFragment.class.getSimpleName();
    private static final String KEY_ROOM_ID = "room_id";

    /**
     * The "current_name" key is the one EditNameFragment reads.
     */
    public static EditGroupNameFragment newInstance(String currentName, String roomId) {
        EditGroupNameFragment fragment = new EditGroupNameFragment();
        Bundle args = new Bundle();
        args.putString("current_name", currentName);
        args.putString(KEY_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getMaxLength() {
        return getContext().getResources().getInteger(R.integer.name_max_length);
    }

    @Override
    protected void saveName(String name) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.error(TAG, "Activity was released!");
            return;
        }
        ElvavoChatRoom room = ElvavoChatRoom.getRoomById(getArguments().getString(KEY_ROOM_ID));
        if (!(room instanceof ElvavoMUC)) {
            Log.error(TAG, "Not a group room: " + getArguments().getString(KEY_ROOM_ID));
            return;
        }
        int code = ((ElvavoMUC) room).checkMessageStatus(name);
        if (code != ElvavoError.NO_ERROR.getCode()) {
            Log.error(TAG, "Group rename not sent: " + code);
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(activity).show();
            return;
        }
        activity.onBackPressed();
    }
}
