/*
 * Second step of group creation: collects a group name, shows the members handed in through
 * addMembers, and sends the create request. Typing toggles the done item and redraws the gradient
 * avatar from the name's first character. Tapping done checks the connection and calls
 * ElvavoMUC.createGroup with this fragment as the callback, showing a progress dialog while the
 * request is pending. onResponse and onError post to the main thread, dismiss that dialog, and
 * either return to the chats screen or show an error. The members list is read by position through
 * MembersAdapter and MemberHolder.
 */
package com.elvavo.elvavo.im.fragment.create;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.groupchat.GroupVersionResponse;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.imageeditor.PickMediaSession;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.image.AvatarGradient;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Create group name and avatar from member list
 */
public class CreateGroupNameFragment extends ElvavoFragmentBase implements ElvavoMUC.GroupCreateCallback {

    static final String logTag = "CreateGroupNameFragment";

    // Permission request codes delivered by the permissions broadcast
    private static final int REQUEST_PERMISSION_GALLERY = 301;
    private static final int REQUEST_PERMISSION_CAMERA = 302;

    // Request codes for the media pick results
    private static final int REQUEST_PICK_FROM_GALLERY = 897;
    private static final int REQUEST_PICK_FROM_CAMERA = 899;

    /**
     * Filled only through addMembers. MembersAdapter takes its item count from this list and
     * MemberHolder binds rows by index into it, so the list order is the display order.
     */
    final ArrayList<ElvavoChatMember> members = new ArrayList<>();

    private EditText nameInput;
    ElvavoImageView avatarView;

    private RecyclerView.Adapter membersAdapter;
    private RecyclerView membersView;

    private MenuItem doneItem;
    /**
     * Set in onActivityResult from the picked image file.
     */
    private Uri avatarUri;

    /**
     * Created once per view in onViewCreated. It is shown when createGroup's request is accepted
     * and dismissed in onResponse or onError.
     */
    private ElvavoProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_chat_details_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        avatarView = (ElvavoImageView) view.findViewById(R.id.avatar_iv);
        // Before any name is typed, the avatar is a gradient with no letter.
        ImageManager.getInstance().loadGradientAvatar(avatarView, new AvatarGradient());

        nameInput = (EditText) view.findViewById(R.id.chat_name_et);
        nameInput.requestFocus();
        nameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher can fire after the view or activity is gone, so it returns without
                // touching the avatar.
                if (avatarView == null || getActivity() == null) {
                    return;
                }

                String name = getGroupName();
                if (!TextUtils.isEmpty(name)) {
                    setDoneEnabled(true);
                    // The branch guarantees a non-empty name, so substring(0, 1) is safe; the name
                    // "Team" draws the letter "T".
                    ImageManager.getInstance().loadGradientAvatar(avatarView, new AvatarGradient(name.substring(0, 1), null));
                } else {
                    setDoneEnabled(false);
                    ImageManager.getInstance().loadGradientAvatar(avatarView, new AvatarGradient());
                }
            }
        });

        final Context context = getContext();

        membersAdapter = new MembersAdapter(this);

        membersView = (RecyclerView) view.findViewById(R.id.members_lv);
        membersView.setLayoutManager(new LinearLayoutManager(context));
        membersView.setAdapter(membersAdapter);

        // One dialog instance per view, reused across create attempts.
        progressDialog = ElvavoDialogFactory.createProgressDialog(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreen(getActivity(), "Group New screen", logTag);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isCurrentFragment()) {
            return;
        }

        // Clearing first means items from a previously shown menu do not remain next to the select
        // menu.
        menu.clear();
        inflater.inflate(R.menu.menu_select, menu);

        // Cached for setDoneEnabled, which does nothing until this is set. Name changes typed
        // before the menu exists are applied later by onPrepareOptionsMenu.
        doneItem = menu.findItem(R.id.select_menu_done);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.new_chat);
            // Both screens use the same activity action bar, so the count subtitle set on the
            // selection screen is cleared here.
            actionBar.setSubtitle(null);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!isCurrentFragment()) {
            return;
        }

        // Enable or disable 'done' item based on group name
        setDoneEnabled(!TextUtils.isEmpty(getGroupName()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the done item is handled; any other item, including the home button, returns false
        // so other handlers can take it.
        if (doneItem != null && item.getItemId() == doneItem.getItemId()) {
            // The tap is consumed even when the fragment is not visible, but no request is sent in
            // that case.
            if (isVisible()) {
                createGroup();
            }
            return true;
        } else {
            return false;
        }
    }

    private void setDoneEnabled(boolean enable) {
        if (doneItem == null) {
            return;
        }
        // Drawable alpha runs from 0 to 255: 255 draws the icon fully opaque and 80 dims it to
        // signal the disabled state.
        int alpha = enable ? 255 : 80;
        doneItem.getIcon().setAlpha(alpha);
        doneItem.setEnabled(enable);
    }

    /**
     * The same trimmed value drives the done toggle, the avatar letter and the name sent with the
     * create request.
     */
    final String getGroupName() {
        return StringUtil.trimNonBreakingSpaces(nameInput.getText().toString());
    }

    public void addMembers(Set<ElvavoChatMember> selectedContacts) {
        // Appends without clearing, so calling this twice adds the members twice. It does not
        // notify the adapter, so it should run before the list is laid out.
        this.members.addAll(selectedContacts);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final FragmentActivity activity = getActivity();
        // Cancelled picks and results arriving after the fragment has detached are ignored.
        if (resultCode != Activity.RESULT_OK || null == activity) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_FROM_GALLERY:
            case REQUEST_PICK_FROM_CAMERA:
                // The result carries the path of the prepared image file. The path becomes the Uri
                // kept in avatarUri and is also loaded straight into the avatar view.
                if (null != data && data.hasExtra("PICK_MEDIA_READY_KEY")) {
                    File file = new File(data.getStringExtra("PICK_MEDIA_READY_KEY"));
                    avatarUri = FileUtil.getFileUri(activity, file);
                    ImageManager.getInstance().loadAvatar(avatarView, file.getAbsolutePath());
                }
                break;
        }
    }

    /**************************************
     * Private Methods
     **************************************/

    private void createGroup() {
        if (!isVisible()) {
            return;
        }

        final FragmentActivity activity = getActivity();
        // The members are copied into a set for the request, leaving the displayed list untouched.
        final Set<ElvavoChatMember> groupMembers = new HashSet<>(this.members);

        // With no members, nothing is sent and no dialog is shown.
        if (!groupMembers.isEmpty()) {
            IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
            // A missing connection object and a disconnected one get different dialogs; both abort
            // before any request is made.
            if (null == elvavoConnect) {
                ElvavoDialogFactory.getInstance().createServicesUnavailableDialog(activity).show();
                return;
            }

            if (!elvavoConnect.isConnected()) {
                ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(activity).show();
                return;
            }

            // createGroup returns a code right away. NO_ERROR means the request was sent and the
            // result comes through onResponse or onError. Any other code is shown in an error
            // dialog and no progress dialog is opened.
            int createGroupResponse = ElvavoMUC.createGroup(groupMembers, null, getGroupName(), this);
            Log.debug(logTag, "createChatRoom response code: " + createGroupResponse);
            if (ElvavoError.fromCode(createGroupResponse) == ElvavoError.NO_ERROR) {
                progressDialog.showDialog();
            } else {
                ElvavoDialogFactory.getInstance().createRequestErrorDialog(activity, createGroupResponse).show();
            }
        }
    }

    @Override
    public void onResponse(ElvavoIQ elvavoIQ) {
        Log.debug(logTag, "Group creation complete");

        // The flag is a mutable holder that the posted lambda can capture.
        final AtomicBoolean isForbidden = new AtomicBoolean();
        if (null != elvavoIQ) {
            // The cast assumes the reply is a GroupVersionResponse. A null reply counts as no
            // forbidden members.
            GroupVersionResponse response = (GroupVersionResponse) elvavoIQ;
            for (GroupVersionResponse.Member member : response.getMembers()) {
                // The first member whose error is FORBIDDEN sets the flag and stops the scan. With
                // members [ok, FORBIDDEN, ok], the loop stops at the second member.
                if (ElvavoError.FORBIDDEN.equals(member.getError())) {
                    isForbidden.set(true);
                    break;
                }
            }
        }

        ElvavoServiceExecutor.postToMainThread(() -> {
            if (!isVisible()) {
                return;
            }

            progressDialog.dismiss();

            // The privacy error is shown on top, but navigation back to the chats screen still
            // happens below.
            if (isForbidden.get()) {
                ElvavoDialogFactory.getInstance()
                        .buildFromResIds(getActivity(), R.string.error, R.string.privacy_group_error)
                        .create().show();
            }

            // Navigate back to rooms
            FragmentNavigationManager navigationManager = ((MainActivity) getActivity()).getNavigationManager();
            // If CHATS is not on the back stack, popBackStackTo returns false and the chats screen
            // replaces the current one with a RESET back stack strategy.
            if (!navigationManager.popBackStackTo(FragmentInfo.CHATS)) {
                navigationManager.beginTransaction()
                        .replace(FragmentInfo.CHATS)
                        .setBackStackStrategy(FragmentInfo.BackStackStrategy.RESET)
                        .commit();
            }
        });
    }

    @Override
    public void onError(ElvavoError error, String errorString) {
        // The error is dereferenced here, so callers must pass a non-null error.
        Log.debug(logTag, "Group creation failed: " + error.getDescription());

        ElvavoServiceExecutor.postToMainThread(() -> {
            if (!isVisible()) {
                return;
            }

            progressDialog.dismiss();
            // The error dialog is built from the callback's error code, the same route createGroup
            // uses for a rejected synchronous code.
            ElvavoDialogFactory.getInstance()
                    .createRequestErrorDialog(getContext(), error.getCode())
                    .show();
        });
    }

    /**************************************
     * Inner Classes
     **************************************/

    private final BroadcastReceiver pickMediaReceiver = new BroadcastReceiver() {
        // Reads the request code (default -1) and the permission result (default false). Only a
        // granted result goes further, and a request code matching neither permission constant is
        // ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
            boolean permissionsGranted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);
            if (!permissionsGranted) {
                return;
            }

            switch (requestCode) {
                // A gallery permission grant starts a cropping group-avatar pick under
                // REQUEST_PICK_FROM_GALLERY, and a camera grant uses REQUEST_PICK_FROM_CAMERA.
                // onActivityResult handles both codes the same way.
                case REQUEST_PERMISSION_GALLERY:
                    PickMediaSession.start(CreateGroupNameFragment.this, new PickMediaSession.Builder()
                            .setImageType(PickMediaSession.ImageType.GROUP_AVATAR)
                            .setCropEnabled(true), PickMediaSession.Task.GALLERY, REQUEST_PICK_FROM_GALLERY);
                    break;
                case REQUEST_PERMISSION_CAMERA:
                    PickMediaSession.start(CreateGroupNameFragment.this, new PickMediaSession.Builder()
                            .setImageType(PickMediaSession.ImageType.GROUP_AVATAR)
                            .setCropEnabled(true), PickMediaSession.Task.CAMERA, REQUEST_PICK_FROM_CAMERA);
                    break;
            }
        }
    };


}
