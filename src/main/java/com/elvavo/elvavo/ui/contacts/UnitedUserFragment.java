package com.elvavo.elvavo.ui.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.database.DBBlockedUser;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.IElvavoUser;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.im.activity.ImageAlbumActivity;
import com.elvavo.elvavo.improve.dto.CallLogItem;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.widget.ProfileInfoSimpleLayout;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared part of the profile screens of a contact (UserInfoFragment) and of a person who may not
 * be a contact (UnknownUserInfoFragment): who is shown (userId, the display name in
 * conversationId, the contact type and numbers), the number rows with their call and chat
 * buttons, the add-friend button and the options menu built from extraActions.
 *
 * Subclasses create their handler in initHandler; it understands 1100 (friend added), 1101 (adding
 * failed) and 1230 (stored profile, in obj), which this class sends.
 */
public abstract class UnitedUserFragment extends ElvavoFragmentBase
        implements UserPhoneNumberAdapter.OnClickPhoneNumberButtonListener {

    private static final String TAG = UnitedUserFragment.class.getSimpleName();

    /** The person's jid. */
    protected String userId;
    /** The name shown for the person. */
    protected String conversationId;
    protected String selectedPhone;
    protected UserContactType contactType;
    protected CallLogItem callLogItem;
    protected DBNativeContact nativeContact;
    protected final Map<String, IElvavoUser> userCache = new HashMap<>();
    protected Handler handler;

    protected RecyclerView phoneNumberList;
    protected ProfileInfoSimpleLayout mainProfileLayout;
    protected View addFriendButton;
    protected boolean isBlocked;
    protected final List<UserInfo> userInfos = new ArrayList<>();
    protected List<ExtraUserControlHelper.Action> extraActions = Collections.emptyList();

    /** The existing one-to-one room with this person, found by loadSharedMediaRooms. */
    private String sharedRoomId;

    /** A tap on a profile row copies nothing; it only closes the keyboard. */
    protected final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                UiUtils.hideKeyboardForActivity(activity);
            }
        }
    };

    /** The stored blocked users change with the server's block and unblock pushes; the state is read again. */
    private final ManagedObjectContext.ManagedObjectListener blockedUsersListener = new ManagedObjectContext.ManagedObjectListener() {
        @Override
        public void onChanged(ManagedObject managedObject) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshUserStates();
                }
            });
        }
    };

    /** A long press on a profile row copies its text. */
    protected final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v instanceof ProfileInfoSimpleLayout) {
                String text = ((ProfileInfoSimpleLayout) v).getMainText();
                if (!TextUtils.isEmpty(text)) {
                    onNameLongClick(text);
                    return true;
                }
            }
            return false;
        }
    };

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** A new id for a screen already shown: the stored state is read again. */
    public void updateUserId(String userId) {
        this.userId = userId;
        sharedRoomId = null;
        userCache.clear();
        if (getView() != null) {
            loadSharedMediaRooms();
            refreshUserStates();
        }
    }

    /**
     * The name shown for the person, stored as conversationId (the unknown-user screen saves and
     * restores it under "DISPLAY_NAME"). An empty name keeps the current one, so a later lookup
     * without a result does not blank a name set before.
     */
    public void setDisplayName(String name) {
        if (!TextUtils.isEmpty(name)) {
            this.conversationId = name;
        }
    }

    /**
     * The number this screen was opened for, e.g. the number of a call log row. It becomes the
     * selected number that calls and messages go to; an empty value keeps the current one.
     */
    public void setPhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            this.selectedPhone = phoneNumber;
        }
    }

    public void setContactType(UserContactType contactType) {
        this.contactType = contactType;
    }

    public void setContactType(ContactType contactType) {
        this.contactType = UserContactType.fromContactType(contactType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addFriendButton = view.findViewById(R.id.btn_add_friend);
        addFriendButton.setVisibility(View.GONE);
        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend();
            }
        });
        ManagedObjectContext.addListener(DBBlockedUser.table, blockedUsersListener);
    }

    @Override
    public void onDestroyView() {
        ManagedObjectContext.removeListener(DBBlockedUser.table, blockedUsersListener);
        super.onDestroyView();
    }

    @Override
    public void onConnected(IElvavoConnect connect) {
        onConnectChanged(connect);
    }

    /** The client (re)connected while the screen is shown. */
    public void onConnectChanged(IElvavoConnect elvavoConnect) {
    }

    /** Creates the handler once. */
    protected abstract void initHandler();

    /** Builds extraActions from the person's current state. */
    abstract void updateExtraControls();

    /**
     * Removes this person from the friends. onFailure runs when the request could not be made
     * or was not answered as expected.
     */
    protected abstract void runWhenMarketReady(Runnable onFailure);

    protected boolean isElvavoContact() {
        return contactType != null && contactType.isElvavoUser();
    }

    protected IElvavoConnect getConnect() {
        return ApplicationClass.getInstance().getElvavoConnect();
    }

    /** True when the person is an app user known locally. */
    protected boolean hasElvavoUser() {
        return !userCache.isEmpty()
                || (!TextUtils.isEmpty(userId) && ManagedObjectFactory$ElvavoUser.findByJid(userId) != null);
    }

    /**
     * True when no video caller id of this person is stored yet, so the default one is shown
     * while theirs is fetched.
     */
    protected boolean hasNoPendingMedia() {
        if (TextUtils.isEmpty(userId)) {
            return true;
        }
        DBUserProfile profile = ManagedObjectFactory$UserProfile.findByJid(userId);
        return profile == null || TextUtils.isEmpty(profile.getVideo());
    }

    /** Shows the number rows from userInfos. */
    protected void updateViews() {
        if (phoneNumberList != null && getContext() != null) {
            phoneNumberList.setAdapter(new UserPhoneNumberAdapter(getContext(), userInfos, this));
        }
    }

    /** Looks up the one-to-one room with this person; the chat action reopens it. */
    protected void loadSharedMediaRooms() {
        final String jid = userId;
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ElvavoChatRoom room = ElvavoChatRoom.getRoomById(jid);
                sharedRoomId = room != null ? room.getRoomId() : null;
            }
        });
    }

    /** Reads the blocked state again and rebuilds the actions and the menu. */
    protected void refreshUserStates() {
        if (!TextUtils.isEmpty(userId)) {
            isBlocked = ManagedObjectFactory.BlockedUser.isBlocked(userId);
        }
        updateExtraControls();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /** Shows the stored profile again (message 1230), used when the server cannot be asked. */
    protected void sendRefreshMessage() {
        final String jid = userId;
        if (handler == null || TextUtils.isEmpty(jid)) {
            return;
        }
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                DBUserProfile profile = ManagedObjectFactory$UserProfile.findByJid(jid);
                if (profile != null) {
                    handler.obtainMessage(1230, profile).sendToTarget();
                }
            }
        });
    }

    protected void openImageAlbum(Uri uri) {
        FragmentActivity activity = getActivity();
        if (activity == null || uri == null) {
            return;
        }
        Intent intent = new Intent(activity, ImageAlbumActivity.class);
        intent.putExtra("image_uri_key", uri);
        startActivity(intent);
    }

    /**
     * A free (or video) call to the app user userJid; without a jid, a paid call to the phone.
     */
    protected void callNumber(String phone, String userJid, boolean videoCall) {
        String name = conversationId != null ? conversationId : phone;
        if (!TextUtils.isEmpty(userJid)) {
            CallManager.getInstance().startOnNetCallWithActivity(userJid, name, false,
                    videoCall ? ICallSession.Media.VIDEO : ICallSession.Media.AUDIO);
        } else if (!TextUtils.isEmpty(phone)) {
            CallManager.getInstance().startOffNetCall(phone, name, false);
        }
    }

    /** Sends a friend request; the handler gets 1100 when accepted by the server, else 1101. */
    protected void addFriend() {
        IElvavoConnect connect = getConnect();
        ElvavoConnectMassMarket market = connect == null ? null : connect.getMassMarket();
        if (market == null || TextUtils.isEmpty(userId)) {
            handler.sendEmptyMessage(1101);
            return;
        }
        addFriendButton.setEnabled(false);
        int result = market.subscribePresence(userId, new IElvavoPacketListener() {
            @Override
            public void onPacketReceived(String from, IElvavoPacket packet) {
                handler.sendEmptyMessage(1100);
            }
        });
        if (result != ElvavoError.NO_ERROR.getCode()) {
            handler.sendEmptyMessage(1101);
        }
    }

    /* number rows */

    @Override
    public void onCallClick(UserInfo info, boolean isPaid, boolean isVideo) {
        String phone = info.getPhoneNumber();
        if (isPaid) {
            callNumber(phone, null, false);
        } else {
            callNumber(phone, jidOf(info), isVideo);
        }
    }

    @Override
    public void onVideoCallClick(UserInfo info) {
        callNumber(info.getPhoneNumber(), jidOf(info), true);
    }

    @Override
    public void onSmsClick(UserInfo info, boolean fChat, boolean elvavoSms) {
        FragmentActivity activity = getActivity();
        if (!fChat && elvavoSms && activity instanceof MainActivity) {
            sendSmsTo(info.getPhoneNumber(), (MainActivity) activity);
            return;
        }
        openChat(jidOf(info));
    }

    @Override
    public void onNameLongClick(String name) {
        UiUtils.copyToClipboard(name, name);
        if (getContext() != null) {
            Toast.makeText(getContext(), name, Toast.LENGTH_SHORT).show();
        }
    }

    /** The jid of the app user behind a number row, else the person's own id. */
    private String jidOf(UserInfo info) {
        String digits = digitsOf(info.getPhoneNumber());
        if (!digits.isEmpty()) {
            for (IElvavoUser user : userCache.values()) {
                if (digits.equals(digitsOf(ManagedObjectFactory$ElvavoUser.getPhoneFromJid(user.getJid())))) {
                    return user.getJid();
                }
            }
        }
        return userId;
    }

    private static String digitsOf(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    /** Opens the paid SMS chat with the number. */
    protected void sendSmsTo(String phoneNumber, MainActivity activity) {
        if (TextUtils.isEmpty(phoneNumber) || activity == null) {
            return;
        }
        String jid = phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber;
        String contactId = nativeContact != null ? String.valueOf(nativeContact.getContactId()) : null;
        ElvavoChatMember member = new ElvavoChatMember(jid, contactId, ElvavoChatType.SMS,
                conversationId != null ? conversationId : phoneNumber);
        activity.openChatRoom(ElvavoChatRoom.getRoomByMember(member));
    }

    private void openChat(String jid) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof MainActivity) || TextUtils.isEmpty(jid)) {
            return;
        }
        ElvavoChatRoom room = sharedRoomId != null ? ElvavoChatRoom.getRoomById(sharedRoomId) : null;
        if (room == null) {
            room = ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(jid));
        }
        ((MainActivity) activity).openChatRoom(room);
    }

    /* options menu */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isCurrentFragment()) {
            return;
        }
        menu.clear();
        // As on the own profile, the header shows the name: no title of the screen before.
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        for (ExtraUserControlHelper.Action action : extraActions) {
            menu.add(Menu.NONE, Menu.FIRST + action.ordinal(), action.ordinal(), titleOf(action));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isCurrentFragment() && menu.size() != extraActions.size()) {
            onCreateOptionsMenu(menu, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int index = item.getItemId() - Menu.FIRST;
        ExtraUserControlHelper.Action[] actions = ExtraUserControlHelper.Action.values();
        if (index < 0 || index >= actions.length || !extraActions.contains(actions[index])) {
            return super.onOptionsItemSelected(item);
        }
        switch (actions[index]) {
            case FREE_CALL:
                callNumber(selectedPhone, userId, false);
                break;
            case VIDEO_CALL:
                callNumber(selectedPhone, userId, true);
                break;
            case CHAT:
                openChat(userId);
                break;
            case BLOCK:
            case UNBLOCK:
                new BlockUserHelper(this).selectUsers(userInfos, conversationId);
                break;
            case REPORT:
                new ReportUserHelper(this).reportUsers(userInfos, conversationId);
                break;
            case REMOVE_FRIEND:
                runWhenMarketReady(new Runnable() {
                    @Override
                    public void run() {
                        Log.warn(TAG, "Could not remove " + userId);
                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.error_generic, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
        return true;
    }

    private int titleOf(ExtraUserControlHelper.Action action) {
        switch (action) {
            case FREE_CALL:
                return R.string.ss_free_call;
            case VIDEO_CALL:
                return R.string.video_call;
            case CHAT:
                return R.string.CONTACT_CREATE_CHAT;
            case BLOCK:
                return R.string.block_user_chatroom;
            case UNBLOCK:
                return R.string.profile_unblock;
            case REPORT:
                return R.string.ss_report;
            default:
                return R.string.remove_friend;
        }
    }
}
