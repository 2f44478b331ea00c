/*
 * Turns a tap in the avatar dialog into an action. Item 0 asks the hosting MainActivity for
 * external-write permission with code 301, item 1 asks for camera permission with code 302, and
 * item 2 acts only when hasChatName is true.
 */
package com.elvavo.elvavo.im.fragment.chatContacts;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

class AvatarPickerClickListener implements DialogInterface.OnClickListener {

    boolean hasChatName;
    CreateGroupDetailsFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // fragment must be set before a click. If the fragment has no activity, neither instanceof
        // check passes and items 0 and 1 do nothing.
        final FragmentActivity activity = fragment.getActivity();

        if (which == 0) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).requestPermission(PermissionRequestAction.WriteExternal, 301);
            }
        } else if (which == 1) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).requestPermission(PermissionRequestAction.UseCamera, 302);
            }
        } else if (which == 2 && hasChatName) {
            // Setting the text to itself fires the fragment's text watcher, which refreshes the
            // done button and the avatar letter.
            fragment.chatNameEdit.setText(fragment.chatNameEdit.getText());
        }
    }
}
