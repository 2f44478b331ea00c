/*
 * A debug dialog for the messaging connection: it forces a contact resync, clears the stored push
 * token, clears the names of group chat rooms, and holds a checkbox that overrides the slim XMPP
 * setting. Each of the three buttons sends its view id to the inherited showConfirmDialog, and
 * handleAction maps that id to the matching action. The checkbox writes its override as soon as it
 * is toggled, and the dialog it shows says the change only applies after the IM connection
 * restarts.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.m800.sdk.IM800Room;
import com.elvavo.Log;
import com.elvavo.account.Authenticator;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import com.elvavo.database.ElvavoDatabase$System;

public class DebugElvavoConnectFragment extends ElvavoDebugDialogFragment implements View.OnClickListener {
    private static final String logTag = "DebugElvavoConnectFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");

        // The two-argument inflate attaches the layout to container when container is non-null and
        // then returns container, not the inflated root.
        View view = inflater.inflate(R.layout.debug_maaiiconnect_layout, container);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature has to run before the dialog's content is set, so the title bar is
        // removed here, right after the base dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.debug(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.force_contact_sync_button).setOnClickListener(this);
        view.findViewById(R.id.clear_local_gcm_token_button).setOnClickListener(this);
        view.findViewById(R.id.clear_muc_name_button).setOnClickListener(this);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.debug_xmpp_slim_enable_checkbox);
        // The real flag is read only to serve as the default: the checkbox shows the backdoor
        // value when one is stored, and otherwise shows the real setting.
        final boolean xmppSlimEnabled = ElvavoDatabase$System.xmppSlimEnabled.getBoolean();
        checkBox.setChecked(ElvavoDatabase$System.xmppSlimEnabledBackdoor.getBooleanOrDefault(xmppSlimEnabled));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Only the backdoor override is written. The real xmppSlimEnabled value is left
                // untouched.
                ElvavoDatabase$System.xmppSlimEnabledBackdoor.setBoolean(isChecked);
                AlertDialog.Builder dialogBuilder = ElvavoDialogFactory.getInstance().buildFromResIdsWithIcon(getActivity(), 0, 0, 0);
                // The notice is shown as a single list item with a null listener, so tapping it
                // runs no action of this class.
                dialogBuilder.setItems(new String[]{"You need to restart the IM connection to apply the change. Restart the app can restart IM connection."}, null);
                dialogBuilder.create().show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // None of the buttons acts at once. Each passes its id to the base class confirmation,
        // which leads to handleAction.
        showConfirmDialog(v.getId());
    }

    @Override
    protected void handleAction(int buttonId) {
        if (buttonId == R.id.force_contact_sync_button) {
            FragmentActivity activity = getActivity();
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // The caller_is_syncadapter query parameter makes the contacts provider treat this
            // delete as coming from the sync adapter itself.
            Uri rawContactUri = ContactsContract.Data.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
            // The selection removes every contact data row whose account_type matches this app's
            // account type. Rows from other accounts are not touched.
            ops.add(ContentProviderOperation.newDelete(rawContactUri)
                .withSelection("account_type= ?", new String[] { Authenticator.getAccountType(activity) })
                .build());
            // A failed batch is only logged. The address book sync below still runs.
            try {
                getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                Log.error(logTag, e);
            }

            ApplicationClass.getInstance().getElvavoConnect().getMassMarket().syncAddressBook(true);
        } else if (buttonId == R.id.clear_local_gcm_token_button) {
            ElvavoDatabase$System.gcmPushToken.setString("");
        } else if (buttonId == R.id.clear_muc_name_button) {
            // If the query returns null, the method returns early and no toast is shown.
            Cursor cursor = ElvavoCursorFactory.queryActiveChatRooms();
            if (cursor == null) {
                return;
            }
            try {
                if (cursor.moveToFirst()) {
                    // One context collects all changed rooms, and it is saved once after the loop
                    // rather than once per row.
                    ManagedObjectContext context = new ManagedObjectContext();
                    do {
                        ElvavoChatRoom elvavoChatRoom = ElvavoChatRoom.fromCursor(cursor);
                        // Only group rooms lose their name. Other room types pass through
                        // unchanged.
                        if (elvavoChatRoom.getRoomType() == IM800Room.RoomType.GROUP) {
                            DBChatRoom dbChatRoom = (DBChatRoom)elvavoChatRoom.getChatRoom();
                            dbChatRoom.clearRoomName();
                            context.attach(dbChatRoom);
                        }
                    } while (cursor.moveToNext());
                    // The save is reached only when the cursor had at least one row.
                    context.save();
                }
            } finally {
                // The cursor is closed in finally, so it is released even if loading or saving a
                // room throws.
                cursor.close();
            }
            // The toast appears whenever the cursor was non-null, even when it held no group
            // rooms.
            Toast.makeText(getActivity(), "Cleared all MUC room name.", Toast.LENGTH_SHORT).show();
        }
    }
}
