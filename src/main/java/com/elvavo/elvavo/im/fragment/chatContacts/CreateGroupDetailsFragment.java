/*
 * Collects a name and an optional avatar for a group chat whose members were chosen earlier, then
 * asks ElvavoMUC to create the room. addMembers fills selectedMembers, and onViewCreated copies
 * them into the member list and the count line. A text watcher keeps the done button and the
 * avatar letter in step with the trimmed name. The done item calls createChatRoom, which checks
 * the connection, sends the request with this fragment as callback, and shows a progress dialog
 * that onRoomCreated or onRoomCreationFailed dismisses on the main thread. Avatar picking chains a
 * permission broadcast (codes 301/302) to a PickMediaSession (codes 897/899) and ends in
 * onActivityResult.
 */
package com.elvavo.elvavo.im.fragment.chatContacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBSocialContact;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.ui.SimpleTextWatcher;
import com.elvavo.elvavo.imageeditor.PickMediaSession;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.ChatRoomThemeManager;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.image.AvatarGradient;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.RoundCheckBox;
import com.elvavo.management.messages.enums.SocialNetworkType;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fragment for entering group chat name after selecting members
 */
@Deprecated
public class CreateGroupDetailsFragment extends MemberSelectBase implements ElvavoChatRoom.Callback {
    private final static String logTag = CreateGroupDetailsFragment.class.getSimpleName();

    private static final FileUtil.FileType avatarFileType = FileUtil.FileType.ProfileImage;

    private MenuItem doneMenuItem;
    private ElvavoImageView avatarView;
    private Uri avatarUri;
    /**
     * Package-private so AvatarPickerClickListener can re-set the name text.
     */
    EditText chatNameEdit;
    private ListView membersListView;
    private TextView membersCountView;

    /**
     * Members to invite. Only this list is read by the adapter and count text in onViewCreated and
     * by createChatRoom.
     */
    private ArrayList<ElvavoChatMember> selectedMembers = new ArrayList<ElvavoChatMember>();
    private ElvavoProgressDialog progressDialog;

    /**
     * Must run before onViewCreated for the members to show, because the adapter and the count
     * text copy the list only there. createChatRoom still sees members added later.
     */
    public void addMembers(Set<ElvavoChatMember> members) {
        selectedMembers.addAll(members);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no enter animation there is nothing to wait for, so the base class may apply loader
        // cursors at once.
        animationDone = !FragmentInfo.CREATE_GROUP_DETAILS.hasAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");
        return inflater.inflate(R.layout.group_chat_details_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        avatarView = (ElvavoImageView) view.findViewById(R.id.avatar_iv);
        ImageManager.getInstance().setAvatarGradient(avatarView, new AvatarGradient());

        chatNameEdit = (EditText) view.findViewById(R.id.chat_name_et);
        chatNameEdit.requestFocus();
        chatNameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                // The watcher can fire after the view or activity is gone, so it stops there.
                if (avatarView == null || getActivity() == null) return;

                final String name = getChatName();
                // The name is trimmed first, so "  bob " enables the done button and puts "b" on
                // the avatar, while "   " disables it and restores the blank gradient.
                if (name.length() > 0) {
                    updateDoneButton(true);
                    ImageManager.getInstance().setAvatarGradient(avatarView, new AvatarGradient(name.substring(0, 1), null));
                } else {
                    updateDoneButton(false);
                    ImageManager.getInstance().setAvatarGradient(avatarView, new AvatarGradient());
                }
            }
        });

        membersListView = (ListView) view.findViewById(R.id.members_lv);
        // The adapter copies selectedMembers now. Members added after this do not appear in the
        // list.
        membersListView.setAdapter(new ListAdapter(getContext()));

        membersCountView = (TextView) view.findViewById(R.id.members_count_tv);
        // Plural only above one: 1 gives "1 member", 3 gives "3 members", and 0 gives "0 member".
        membersCountView.setText(selectedMembers.size() + " member" + (selectedMembers.size() > 1 ? "s" : ""));

        // Created here so that createChatRoom and the room callbacks can show and dismiss it.
        progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only logs. Nothing is put into outState, so the name, avatar and members are not kept in
        // the bundle.
        Log.debug(logTag, "onSaveInstanceState");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.debug(logTag, "onPrepareOptionsMenu");
        if (getActivity() == null) {
            Log.error(logTag, "Activity is null!!!");
            return;
        }

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.d(false);
            actionBar.c(true);
            actionBar.c(R.drawable.ic_arrow_left_white_24dp);
            actionBar.b(R.string.CONTACT_CREATE_CHAT);
        }

        // Clears what the menu already holds, so repeated prepares leave a single done item.
        menu.clear();

        // The done item is added here. The name watcher also calls updateDoneButton, which reads
        // this field.
        doneMenuItem = menu.add(100, doneItemId, 0, "done").setIcon(R.drawable.ic_check_white_24dp);
        // Matches the button to any name already typed when the menu is rebuilt.
        updateDoneButton(getChatName().length() > 0);
        MenuItemCompat.setShowAsAction(doneMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        doneMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideKeyboard();
                // The room is created only when the host is MainActivity, which onRoomCreated
                // later casts to for navigation.
                if (getActivity() instanceof MainActivity) {
                    createChatRoom();
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard when the view is torn down, because the name field asked for focus in
        // onViewCreated.
        hideKeyboard();
    }

    private void hideKeyboard() {
        final Activity activity = getActivity();
        if (activity != null) {
            final View currentView = activity.getCurrentFocus();
            if (currentView != null) {
                UiUtils.hideKeyboard(activity, currentView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(logTag, "onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 897 and 899 are the gallery and camera codes that permissionResultReceiver
                // passes to PickMediaSession.
                case 897:
                case 899:
                    if (data != null && data.hasExtra("PICK_MEDIA_READY_KEY")) {
                        // The extra holds the path of the picked and cropped image. That file is
                        // shown in avatarView, and its Uri is stored in avatarUri.
                        File imageFile = new File(data.getStringExtra("PICK_MEDIA_READY_KEY"));
                        avatarUri = FileUtil.toUri(getActivity(), imageFile);
                        ImageManager.getInstance().loadImage(avatarView, imageFile.getAbsolutePath());
                    }
                    break;
            }
        }
    }

    @Override
    public void onRoomCreated() {
        Log.debug(logTag, "Room creation complete");
        ElvavoServiceExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    progressDialog.dismissProgress();

                    final MainActivity activity = (MainActivity) getActivity();
                    final FragmentNavigationManager controller = activity.getNavigationManager();
                    // Goes to the chat list, resetting the back stack, unless the chat list is
                    // already showing.
                    if (!controller.isCurrent(FragmentInfo.CHATS)) {
                        controller.newRequest()
                                .fragment(FragmentInfo.CHATS)
                                .backStackStrategy(FragmentInfo.BackStackStrategy.RESET)
                                .navigate();
                    }
                }
            }
        });
    }

    @Override
    public void onRoomCreationFailed(final ElvavoError error, String s) {
        Log.debug(logTag, "Room creation failed");
        ElvavoServiceExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    progressDialog.dismissProgress();

                    ElvavoDialogFactory.getInstance().createErrorDialog(getContext(), error.getCode()).show();
                }
            }
        });
    }

    /**
     * Sends the create request. It stops silently with no members, and with a dialog when the
     * service is missing or offline. On acceptance it shows progress; otherwise it shows an error
     * dialog for the returned code.
     */
    private void createChatRoom() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.error(logTag, "ChatCreateDetailsFragment has been released.");
            return;
        }

        // The room's theme property is the theme name for index 0.
        String chatTheme = ChatRoomThemeManager.getThemeName(activity, 0);
        final Map<String, String> chatProperties = new HashMap<>();

        chatProperties.put("theme", chatTheme);

        // The HashSet drops duplicate members, by ElvavoChatMember equality, before the request is
        // sent.
        final Set<ElvavoChatMember> members = new HashSet<>(selectedMembers);

        // With no members selected, nothing is sent and no dialog is shown.
        if (!members.isEmpty()) {

            IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
            if (connect == null) {
                ElvavoDialogFactory.getInstance().createServiceUnavailableDialog(activity).show();
                return;
            }
            if (!connect.isConnected()) {
                ElvavoDialogFactory.getInstance().createNoNetworkDialog(activity).show();
                return;
            }

            // The int is a ElvavoError code. NO_ERROR means the request was accepted, and the
            // result arrives later through onRoomCreated or onRoomCreationFailed. The progress
            // dialog stays up until then.
            int ret = ElvavoMUC.createChatRoom(members, chatProperties, getChatName(), this);
            Log.debug(logTag, "createChatRoom response code: " + ret);

            if (ElvavoError.fromCode(ret) == ElvavoError.NO_ERROR) {
                progressDialog.showProgress();
            } else {
                ElvavoDialogFactory.getInstance().createErrorDialog(activity, ret).show();
            }
        }
    }

    private void updateDoneButton(boolean enabled) {
        // Alpha runs from 0 to 255: 255 draws the check icon fully opaque, and 80 dims it to about
        // a third.
        final int transparency = enabled ? 255 : 80;
        // mutate() gives this item its own drawable state, so the alpha change does not carry over
        // to other users of the same icon.
        doneMenuItem.getIcon().mutate().setAlpha(transparency);
        doneMenuItem.setEnabled(enabled);
    }

    private String getChatName() {
        // Every length check on the name uses this trimmed value, so names of spaces count as
        // empty.
        return StringUtil.trim(chatNameEdit.getText().toString());
    }

    @Deprecated
    private class ListAdapter extends BaseAdapter {
        private ArrayList<ElvavoChatMember> members = new ArrayList<>();
        private Context context;

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        public ListAdapter(Context context) {
            this.context = context;
            // Snapshot taken at construction, so getCount stays fixed for this adapter.
            members.addAll(selectedMembers);
        }

        @Override
        public int getCount() {
            return members.size();
        }

        public ElvavoChatMember getMember(int pos) {
            return members.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ChatMembersViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_list_item, parent, false);
                holder = new ChatMembersViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChatMembersViewHolder) convertView.getTag();
            }

            holder.loadMemberInfo(getMember(position));

            return convertView;
        }

        /**
         * Holds one row's views. boundUserId records which member the row shows now, so a lookup
         * that finishes after the row is recycled is ignored.
         */
        private class ChatMembersViewHolder {
            private ElvavoImageView avatarImageView;
            private ImageView featuredFriendsIcon;
            private View headerSpaceTop;
            private View headerSpaceBottom;
            private View headerLine;
            private String boundUserId;

            public TextView headerText;
            public TextView nameText;
            public TextView statusText;
            public CheckBox checkBox;

            public void bindViews(View view) {
                headerText = (TextView) view.findViewById(R.id.left_section_header_text);
                headerLine = view.findViewById(R.id.left_section_header_line);
                headerSpaceTop = view.findViewById(R.id.section_header_space_top);
                headerSpaceBottom = view.findViewById(R.id.section_header_space_bottom);
                nameText = (TextView) view.findViewById(R.id.name);
                statusText = (TextView) view.findViewById(R.id.status);
                checkBox = (RoundCheckBox) view.findViewById(R.id.check_multiple_icon);
                checkBox.setVisibility(View.GONE);
                view.findViewById(R.id.featured_friends_icon).setVisibility(View.GONE);
                headerText.setVisibility(View.GONE);
                view.findViewById(R.id.elvavo_flag).setVisibility(View.GONE);
                avatarImageView = (ElvavoImageView) view.findViewById(R.id.avatar_image_view);
                featuredFriendsIcon = (ImageView) view.findViewById(R.id.featured_friends_icon);
            }

            /**
             * Blanks the row at once, so a recycled row never shows the previous member while the
             * database lookup runs in the background.
             */
            private void loadMemberInfo(final ElvavoChatMember member) {
                final String userId = member.getUserId();
                boundUserId = userId;
                nameText.setText("");
                statusText.setVisibility(View.GONE);
                ElvavoServiceExecutor.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Facebook members are looked up as social contacts, all others as Elvavo
                        // users. If no record is found, the name and status stay blank.
                        if (ElvavoChatType.FACEBOOK == member.getChatType()) {
                            DBSocialContact contact = ManagedObjectFactory.SocialContact.find(userId, SocialNetworkType.FACEBOOK);
                            if (null != contact) {
                                bindMember(userId, contact.getDisplayName(), null);
                            }
                        } else {
                            DBElvavoUser user = ManagedObjectFactory.ElvavoUser.find(userId);
                            if (user != null) {
                                bindMember(userId, user.getDisplayName(), user.getStatus());
                            }
                        }
                    }
                });
            }

            private void bindMember(final String userId, final String userName, final String statusMessage) {
                // Runs on the background thread. If the fragment is no longer visible, the result
                // is dropped and the row stays blank.
                if (isVisible()) {
                    ElvavoServiceExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            applyMemberInfo(userId, userName, statusMessage);
                        }
                    });
                }
            }

            private void applyMemberInfo(final String userId, final String userName, final String statusMessage) {
                // Drops results meant for a member this row no longer shows, for example a slow
                // lookup for user A arriving after the row was rebound to user B.
                if (!TextUtils.equals(userId, boundUserId)) return;
                // A null or empty status keeps the status line hidden instead of leaving an empty
                // gap.
                if (!TextUtils.isEmpty(statusMessage)) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(statusMessage);
                } else {
                    statusText.setVisibility(View.GONE);
                }

                nameText.setText(userName == null ? "" : userName);
                featuredFriendsIcon.setVisibility(View.GONE);
                headerLine.setVisibility(View.GONE);
                headerSpaceTop.setVisibility(View.GONE);
                headerSpaceBottom.setVisibility(View.GONE);

                // The avatar is loaded from the user id together with the display name just shown.
                ImageManager.getInstance().loadAvatar(avatarImageView, userId, userName);

            }
        }
    }

    /**
     * Reads the request code (-1 if absent) and the granted flag (false if absent). A grant for
     * 301 opens the gallery picker with result code 897, and a grant for 302 opens the camera with
     * 899. Denials and other codes are ignored.
     */
    private BroadcastReceiver permissionResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
            if (intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false)) {

                switch (requestCode) {
                    case 301:
                        // Pick from gallery
                        PickMediaSession.start(
                                CreateGroupDetailsFragment.this,
                                new PickMediaSession.Builder()
                                        .setImageType(PickMediaSession.ImageType.GROUP_AVATAR)
                                        .setCropEnabled(true)
                                        .setEditEnabled(true),
                                PickMediaSession.Task.GALLERY,
                                897);
                        break;
                    case 302:
                        // Take picture
                        PickMediaSession.start(
                                CreateGroupDetailsFragment.this,
                                new PickMediaSession.Builder()
                                        .setImageType(PickMediaSession.ImageType.GROUP_AVATAR)
                                        .setCropEnabled(true)
                                        .setEditEnabled(true),
                                PickMediaSession.Task.CAMERA,
                                899);
                        break;
                }
            }
        }
    };
}
