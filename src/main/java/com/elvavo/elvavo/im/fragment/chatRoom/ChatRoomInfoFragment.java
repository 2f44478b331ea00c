/*
 * Runs the settings screen of a group chat room: a header with name, avatar, participant count,
 * notification switches and theme button, above a list of members that each offer call, chat,
 * info, kick, promote or demote actions. Group settings come from LoadGroupInfoTask through
 * onGroupInfoPrepared, and members come from LoadGroupMemberInfoTask through onMembersLoaded; both
 * callbacks post to the main thread before touching views. Room events, database changes and
 * network callbacks are turned into numbered messages on uiHandler, and handleMessage then
 * schedules a reload or updates the UI. onCreateView reads chatRoom directly, so the room must be
 * set by bindChatRoom or restored from the saved id in onCreate first. Listeners registered in
 * onCreateView are removed in onDestroyView, and the per-room member service runs from onCreate
 * until onDestroy.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import com.elvavo.database.DBChatRoom;
import com.elvavo.database.ManagedObjectFactory$ElvavoUserView;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m800.sdk.IM800Room;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBBlockedUser;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBSocialContact;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.RoomLeftEvent;
import com.elvavo.elvavo.im.activity.ImageAlbumActivity;
import com.elvavo.elvavo.im.activity.ThemePickerActivity;
import com.elvavo.elvavo.im.fragment.chatContacts.InviteChatRoomFragment;
import com.elvavo.elvavo.imageeditor.PickMediaSession;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.contacts.UnitedUserFragment;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.utils.ChatRoomThemeManager;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.image.ImageDownloader;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.image.MemberType;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.elvavo.utils.shortcut.LauncherShortcutHelper;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.MarqueeTextView;
import com.elvavo.elvavo.widget.recycleview.OnItemClickListener;
import com.elvavo.elvavo.widget.recycleview.RecyclerItemClickListener;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.UserProfileManager;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jivesoftware.smack.packet.XMPPError;
import com.elvavo.chat.ElvavoChatRoom$Callback;
import com.elvavo.database.ManagedObjectFactory$ChatParticipant;
import com.elvavo.database.ElvavoDatabase$Social;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

/**
 * Besides the fragment lifecycle, the class serves as the callback for the member options dialog
 * (onCall, onChat, onInfo, onRemove, onMakeAdmin, onRemoveAdmin), as the listener and data source
 * for both loading tasks, and as MainActivity's back-press interceptor so that the exit animation
 * can run before the fragment is popped.
 */
public class ChatRoomInfoFragment extends ThemeFragment
        implements IChatRoomListener,
                   ChatRoomInfoDialogBuilder.Callback,
                   LoadGroupInfoTask.GroupInfoPreparedListener,
                   LoadGroupMemberInfoTask.Callback,
                   LoadGroupMemberInfoTask.InformationProvider,
                   MainActivity$IOnBackPressedInterceptor {

    /**
     * Package-private and static so the nested UiHandler and ProfileListener can log with it; it
     * is also the prefix of roomTag.
     */
    static final String logTag = "ChatRoomInfoFragment";

    private static final String CHATROOM_ID_KEY = "CHATROOM_ID_KEY";
    /**
     * Key for tempUri's string form in the saved Bundle; onCreate parses it back only when it is
     * non-empty.
     */
    private static final String FDSF = "FDSF";
    /**
     * Saves only cropCacheUri's path, not the whole Uri string; onCreate turns that path back into
     * a Uri with Uri.parse.
     */
    private static final String CROP_CACHE_KEY = "CROP_CACHE_KEY";
    /**
     * The three file-name keys are written on every onSaveInstanceState and read back on every
     * restore, whether or not the room id also had to be restored.
     */
    private static final String CAMERA_FILE_NAME_KEY = "com.elvavo.elvavo.im.fragment.ChatRoomInfoFragment.CAMERA_FILE_NAME_KEY";
    private static final String CROP_FILE_NAME_KEY = "com.elvavo.elvavo.im.fragment.ChatRoomInfoFragment.CROP_FILE_NAME_KEY";
    private static final String EDIT_FILE_NAME_KEY = "com.elvavo.elvavo.im.fragment.ChatRoomInfoFragment.EDIT_FILE_NAME_KEY";

    // Media pick
    private static final int REQUEST_PICK_GALLERY = 10100;
    /**
     * Both pick codes are handed to PickMediaSession.start by permissionReceiver and share one
     * branch in onActivityResult, so gallery and camera results are processed the same way.
     */
    private static final int REQUEST_PICK_CAMERA = 10133;

    //apply theme
    private static final int REQUEST_APPLY_THEME = 10200;

    // Permission requests before picking media
    private static final int REQUEST_PERMISSION_GALLERY = 301;
    /**
     * Sent with MainActivity.requestPermissionAction and matched in permissionReceiver against the
     * request-code extra of the permission broadcast; any other code is ignored.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 302;

    /**
     * Extra read from the ThemePickerActivity result; when it is missing, position 0 is used.
     */
    public static final String SELECTED_POSITION= "com.elvavo.elvavo.im.fragment.ChatRoomInfo.SELECTED_POSITION";

    /**
     * Only saved and restored in this class; nothing shown here assigns it.
     */
    private String cameraFileName;
    /**
     * Each new instance gets names ending in the creation time in milliseconds, e.g. "muc_crop"
     * followed by that count and ".jpg"; after a restore the saved values replace them.
     */
    private String cropFileName = "muc_crop" + System.currentTimeMillis() + ".jpg";
    private String editFileName = "muc_edit" + System.currentTimeMillis() + ".jpg";

    /**
     * View fields are filled by bindViews and are meant for use only after onCreateView has run.
     */
    MarqueeTextView nameText;
    ElvavoImageView groupIcon;
    TextView participantsText;
    FloatingActionButton takePhotoButton;
    private RecyclerView membersList;
    FrameLayout infoContainer;
    /**
     * Its left padding is animated by the enter and exit animators.
     */
    LinearLayout animationHelper;

    /**
     * Header row of the adapter that holds the three notification switches, the theme button and
     * the add-participants text; captured once in onCreateView and used by applyGroupSettings,
     * updateAdminControls and handleMessage.
     */
    private ChatRoomInfoAdapter.HeaderViewHolder headerHolder;

    /**
     * Set in onCreate and, if still null, again in onResume; used to build dialogs and read
     * strings.
     */
    private AppCompatActivity activity;
    /**
     * Volatile because it is read inside the runWhenConnected task; set from groupInfo, the theme
     * picker result or a theme-change event, and set to "default" when no groupInfo exists yet.
     */
    volatile String themeName;
    String chatRoomId;
    ElvavoChatRoom chatRoom;
    /**
     * The local user's membership in the room; its role decides the admin menu, the photo button,
     * the invite entry and the admin check on picked images. Null when the user is not found in
     * the room, in which case every admin check is false.
     */
    private ElvavoChatMember currentMember;

    ChatRoomInfoAdapter adapter;

    private Uri tempUri;
    private Uri cropCacheUri;
    private ProfileListener profileListener;
    /**
     * Last sorted member list from a MemberChanged or ProfileChanged load, written on the task's
     * thread and read on the main thread. Null until the first such load, which makes
     * loadChatRoomData schedule a load and keeps the add-participants entry hidden.
     */
    private volatile List<MemberInfo> members;
    /**
     * Null until LoadGroupInfoTask reports; assigned on the main thread in onGroupInfoPrepared and
     * then edited locally by the notification and theme handlers.
     */
    GroupInfo groupInfo;

    /**
     * Log tag plus room id, e.g. "ChatRoomInfoFragment" with id "r1" gives
     * "ChatRoomInfoFragmentr1". It names the member-loading service started in onCreate and
     * stopped in onDestroy, and every scheduleLoad goes to that service.
     */
    private String roomTag;
    private ImageDownloader imageDownloader;

    private Toolbar toolbar;
    /**
     * 200 holds only until onCreate replaces it with groupInfo.maxMembers or
     * ChatRoomUtil.getMaxGroupParticipants(); inviteMembers compares it with the adapter's item
     * count.
     */
    private int maxParticipants = 200;

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * fragment, so every numbered message is handled on that thread.
     */
    Handler uiHandler = new UiHandler(this);
    /**
     * When true, the header grows with the enter animation on the first draw, and a back press
     * plays the exit animation before popping.
     */
    private boolean infoVisible = false;
    View rootView;

    /**
     * Checked means sounds are on. The room is updated locally with no server round trip, and
     * groupInfo.soundOff stores the inverse, so unchecking gives soundOff = true.
     */
    private CompoundButton.OnCheckedChangeListener soundListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.info(logTag, "SoundNotificationSwitch: " + isChecked);
            chatRoom.setNotification(isChecked);
            groupInfo.soundOff = !isChecked;
        }
    };

    /**
     * groupInfo.muted is updated only after the server confirms, through case 117. On any failure
     * case 118 reverts the switch. Rooms that are not a ElvavoMUC get no update at all.
     */
    private CompoundButton.OnCheckedChangeListener muteListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            Log.info(logTag, "MuteNotificationSwitch: " + isChecked);
            if (chatRoom instanceof ElvavoMUC) {
                // The switch means muted, while the server setting means notifications on, hence
                // the inverse: checking mute sends false.
                int rc = ((ElvavoMUC) chatRoom).setRoomNotification(!isChecked, new ElvavoChatRoom$Callback() {
                    @Override
                    public void onSuccess() {
                        // Runs on the callback's thread, so only the room object is changed here;
                        // the UI and groupInfo are updated in message 117, which carries the new
                        // state as a Boolean.
                        chatRoom.setMuteNotification(isChecked);
                        Message.obtain(uiHandler, 117, Boolean.valueOf(isChecked)).sendToTarget();
                    }

                    @Override
                    public void onError(ElvavoError error, String message) {
                        uiHandler.sendEmptyMessage(118);
                    }
                });
                // A non-zero return code means the request never went out; handleErrorCode shows a
                // dialog and message 118 puts the switch back.
                if (handleErrorCode(rc)) {
                    uiHandler.sendEmptyMessage(118);
                }
            }
        }
    };

    /**
     * Unlike mute, a successful change writes the database row, saves the room and updates
     * groupInfo.smartNotification directly in the callback; any failure, immediate or reported
     * later, sends 119 to restore the switch.
     */
    private CompoundButton.OnCheckedChangeListener smartListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            Log.info(logTag, "SmartNotificationSwitch: " + isChecked);
            if (chatRoom instanceof ElvavoMUC) {
                int rc = ((ElvavoMUC) chatRoom).setSmartNotification(isChecked, new ElvavoChatRoom$Callback() {
                    @Override
                    public void onSuccess() {
                        ((DBChatRoom) chatRoom.getChatRoom()).setSmartNotificationStatus(isChecked);
                        chatRoom.saveRoom();
                        groupInfo.smartNotification = isChecked;
                    }

                    @Override
                    public void onError(ElvavoError error, String message) {
                        uiHandler.sendEmptyMessage(119);
                    }
                });
                if (handleErrorCode(rc)) {
                    uiHandler.sendEmptyMessage(119);
                }
            }
        }
    };

    // Starts picking media once the requested permission has been granted
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 stands in for a missing request code and falls to the default branch, which does
            // nothing.
            int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
            // Only granted results start a pick session; denied or missing results are ignored, so
            // the user's tap has no further effect.
            if (intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false)) {
                switch (requestCode) {
                    case REQUEST_PERMISSION_GALLERY:
                        PickMediaSession.start(ChatRoomInfoFragment.this, createPickMediaSession(), PickMediaSession.Task.GALLERY, REQUEST_PICK_GALLERY);
                        break;
                    case REQUEST_PERMISSION_CAMERA:
                        PickMediaSession.start(ChatRoomInfoFragment.this, createPickMediaSession(), PickMediaSession.Task.CAMERA, REQUEST_PICK_CAMERA);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Read in onCreateView and onBackPressed, so it has to be set before the view is created for
     * the enter animation to run.
     */
    public void setInfoVisible(boolean infoVisible) {
        this.infoVisible = infoVisible;
    }

    /**
     * Caches the room, its id, the tag for the member service and the local member. A missing
     * local member is only logged; the fragment carries on with every admin check false.
     */
    public void bindChatRoom(ElvavoChatRoom chatRoom) {
        this.chatRoom = chatRoom;
        this.chatRoomId = chatRoom.getChatRoom().getRoomId();
        this.roomTag = logTag + chatRoomId;
        this.currentMember = chatRoom.getLocalMember();
        if (currentMember == null) {
            Log.error(logTag, "ERROR Invalid State: User does not belong in chatroom");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug(logTag, "onCreate: " + chatRoomId);
        super.onCreate(savedInstanceState);
        // Menu callbacks are needed, although onCreateOptionsMenu inflates into the toolbar rather
        // than the passed menu.
        setHasOptionsMenu(true);
        activity = (AppCompatActivity) getActivity();

        // File names are restored on every recreation, but the room and URIs only when chatRoomId
        // is still null, meaning bindChatRoom was not called on this new instance.
        if (savedInstanceState != null) {
            cameraFileName = savedInstanceState.getString(CAMERA_FILE_NAME_KEY);
            cropFileName = savedInstanceState.getString(CROP_FILE_NAME_KEY);
            editFileName = savedInstanceState.getString(EDIT_FILE_NAME_KEY);
            if (chatRoomId == null) {
                chatRoomId = savedInstanceState.getString(CHATROOM_ID_KEY);
                // The room is looked up by its saved id and may stay null if it no longer exists,
                // in which case currentMember also stays null.
                chatRoom = ElvavoMUC.getRoomById(chatRoomId);
                roomTag = logTag + chatRoomId;
                if (chatRoom != null) {
                    currentMember = chatRoom.getLocalMember();
                }

                String temp = savedInstanceState.getString(FDSF);
                // An empty saved string is treated like a missing one, so tempUri stays null.
                if (temp != null && !temp.equals("")) {
                    tempUri = Uri.parse(temp);
                }

                temp = savedInstanceState.getString(CROP_CACHE_KEY);
                if (temp != null) {
                    cropCacheUri = Uri.parse(temp);
                }
            }
        }

        // Query missing member profiles early with high priority
        if (chatRoom != null && chatRoom.getRoomType() == IM800Room.RoomType.GROUP) {
            // Runs only for group rooms; the null callback means nothing here waits for the
            // result.
            chatRoom.queryMissingUserProfiles(true, UserProfileManager.Priority.HIGH, null);
        }

        // On a fresh instance groupInfo is still null, so the limit normally comes from
        // ChatRoomUtil.
        if (groupInfo != null) {
            maxParticipants = groupInfo.maxMembers;
        } else {
            maxParticipants = ChatRoomUtil.getMaxGroupParticipants();
        }

        // Started before any scheduleLoad on roomTag is made from onCreateView onward, and stopped
        // in onDestroy instead of onDestroyView, so it survives view recreation.
        LoadGroupMemberInfoTask.startService(roomTag);
        profileListener = new ProfileListener(this);
        imageDownloader = ImageDownloader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each registration here is matched by a removal in onDestroyView, so a view lifetime
        // registers once. The four database tables all report to the same ProfileListener, which
        // sorts changes by object type.
        registerListener(chatRoomId);
        ElvavoChatRoom.addRoomListener(chatRoomId, this);
        ManagedObjectContext.addListener(DBUserProfile.TABLE, profileListener);
        ManagedObjectContext.addListener(DBElvavoUser.table, profileListener);
        ManagedObjectContext.addListener(DBBlockedUser.table, profileListener);
        ManagedObjectContext.addListener(DBChatMessage.table, profileListener);

        View view = inflater.inflate(R.layout.chat_room_settings, container, false);
        // Must run before anything below touches a view field.
        bindViews(view);
        this.rootView = view;

        // The toolbar's up arrow goes through the activity's back handling, which reaches this
        // fragment's onBackPressed through the interceptor interface it implements.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // First values come straight from the room; loadChatRoomData later replaces them with the
        // loaded group info and member list.
        String groupName = chatRoom.getDisplayName();
        nameText.setText(groupName);

        participantsText.setText(getString(R.string.N_PARTICIPANTS, chatRoom.getMembers().size()));

        membersList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Clicks are handled by createItemClickListener, which treats position 0 as the header.
        membersList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), membersList, createItemClickListener()));

        adapter = new ChatRoomInfoAdapter(activity, chatRoomId);
        membersList.setAdapter(adapter);
        // The header holder is taken right after the adapter is built, because applyGroupSettings
        // and the message handlers reach the switches through it.
        headerHolder = adapter.getHeaderViewHolder();
        // The picker's result returns through onActivityResult under REQUEST_APPLY_THEME.
        headerHolder.themeButton.setOnClickListener(v -> startActivityForResult(new Intent(activity, ThemePickerActivity.class), REQUEST_APPLY_THEME));

        // The enter animation waits for a pre-draw pass because it slides membersList by its
        // measured width, which is 0 before layout.
        if (infoVisible) {
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    // Returning false cancels each drawing pass the listener sees; it removes
                    // itself only after chatRoom is set and the animation has started, so the
                    // views are redrawn from the next pass onward.
                    if (chatRoom != null) {
                        if (!TextUtils.isEmpty(chatRoom.getDisplayName())) {
                            nameText.setText(chatRoom.getDisplayName());
                        }

                        ImageManager.getInstance().loadRoomAvatar(groupIcon, chatRoomId, chatRoom.getDisplayName());
                        participantsText.setText(getString(R.string.N_PARTICIPANTS, chatRoom.getMembers().size()));
                        takePhotoButton.show();
                        createEnterAnimator(300).start();
                        rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    return false;
                }
            });
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // isCurrentFragment comes from the superclass. Admins get the admin menu; everyone else,
        // including a null currentMember, gets the user menu.
        if (isCurrentFragment()) {
            if (currentMember != null && currentMember.getRole() == ElvavoChatMember.Role.Admin) {
                toolbar.inflateMenu(R.menu.group_chat_settings_menu_admin);
            } else {
                toolbar.inflateMenu(R.menu.group_chat_settings_menu_user);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.group_chat_settings_menu_add_shortcut:
                new LauncherShortcutHelper(ChatRoomInfoFragment.this).addShortcut(chatRoom);
                return true;
            case R.id.group_chat_settings_menu_delete_and_leave:
                confirmLeaveGroup();
                return true;
            // ADD keeps this fragment underneath, so the user returns here after editing and
            // onResume reloads the group info.
            case R.id.group_chat_settings_menu_edit_name:
                ((MainActivity) getActivity()).getNavigationManager().beginTransaction()
                        .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                        .add(EditGroupNameFragment.newInstance(chatRoom.getDisplayName(), chatRoomId))
                        .commit();
                return true;
            case R.id.group_chat_settings_menu_set_admins:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void bindViews(View view) {
        groupIcon = (ElvavoImageView)view.findViewById(R.id.chat_room_settings_group_icon);
        nameText = (MarqueeTextView)view.findViewById(R.id.chat_room_settings_name);
        participantsText = (TextView)view.findViewById(R.id.chat_room_settings_participants_number);
        membersList = (RecyclerView) view.findViewById(R.id.chat_room_settings_members);
        takePhotoButton = (FloatingActionButton) view.findViewById(R.id.chat_room_settings_take_photo);
        toolbar = (Toolbar)view.findViewById(R.id.actionbar_toolbar);
        infoContainer = (FrameLayout) view.findViewById(R.id.chat_room_toolbar_info_container);
        animationHelper = (LinearLayout) view.findViewById(R.id.chat_room_toolbar_info_animation_helper);
    }

    /**
     * Grows the header from toolbar height to full size. Example: with a 200 px container and a 56
     * px action bar, groupInfoHeight is 144; the top margin runs from -56 to 0, and the height is
     * 56 plus (margin + 144) whenever that sum is positive, so it is 144 at the start and 200 at
     * the end.
     */
    private Animator createEnterAnimator(long duration) {
        TypedValue tv = new TypedValue();
        final int actionBarHeight;

        // Uses the theme's action bar height when the attribute resolves, otherwise a fixed
        // dimension.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        else
            actionBarHeight = (int) getActivity().getResources().getDimension(R.dimen.group_info_toolbar_info_animation_start_margin);

        final int groupInfoHeight = (int) getActivity().getResources().getDimension(R.dimen.group_info_toolbar_info_container_height) - actionBarHeight;

        // Starting one action-bar height above its place, the container slides down into position
        // while its height grows.
        ValueAnimator vaMarginBottom = ValueAnimator.ofInt(0 - actionBarHeight, 0);
        vaMarginBottom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (infoContainer == null) {
                    return;
                }

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) infoContainer.getLayoutParams();
                layoutParams.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                layoutParams.height = actionBarHeight + (((Integer) animation.getAnimatedValue() + groupInfoHeight) > 0 ? groupInfoHeight + (Integer) animation.getAnimatedValue() : 0);
                infoContainer.setLayoutParams(layoutParams);
            }
        });

        // The icon stays square because width and height take the same animated value.
        ValueAnimator vaIconSize = ValueAnimator.ofInt((int) getActivity().getResources().getDimension(R.dimen.group_info_icon_init_size), (int) getActivity().getResources().getDimension(R.dimen.group_info_icon_final_size));
        vaIconSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (groupIcon == null) {
                    return;
                }

                ViewGroup.LayoutParams layoutParams = groupIcon.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                layoutParams.width = (Integer) animation.getAnimatedValue();
                groupIcon.setLayoutParams(layoutParams);
            }
        });

        // Shifts the title block by animating the helper's left padding between two dimensions.
        ValueAnimator vaMarginAnimation = ValueAnimator.ofInt((int) getActivity().getResources().getDimension(R.dimen.group_info_animation_helper_start_padding), (int) getActivity().getResources().getDimension(R.dimen.group_info_animation_helper_final_padding));
        vaMarginAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animationHelper != null) {
                    animationHelper.setPadding((Integer) animation.getAnimatedValue(), 0, 0, 0);
                }
            }
        });

        // Read when the animator is built, which is why this is called from the pre-draw listener
        // after layout.
        float memberListWidth = membersList.getWidth();

        // The member list slides in from the right by its own width, while the photo button scales
        // up from 0 to 1.
        ObjectAnimator membersListAnim = ObjectAnimator.ofFloat(membersList, "translationX", memberListWidth, 0);
        ObjectAnimator photoButtonScaleXAnim = ObjectAnimator.ofFloat(takePhotoButton, "scaleX", 0, 1);
        ObjectAnimator photoButtonScaleYAnim = ObjectAnimator.ofFloat(takePhotoButton, "scaleY", 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        // All parts share one duration and one decelerate curve, so they finish together; both
        // callers pass 300 ms.
        animatorSet.playTogether(vaMarginBottom, vaIconSize, vaMarginAnimation, membersListAnim, photoButtonScaleXAnim, photoButtonScaleYAnim);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(duration);
        return animatorSet;
    }

    /**
     * Reverses the enter animation, but with a separate height animator that runs from the full
     * container height down to the action bar height, e.g. 200 to 56, while the top margin goes
     * from 0 to -56.
     */
    private Animator createExitAnimator(long duration) {
        TypedValue tv = new TypedValue();
        final int actionBarHeight;

        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        else
            actionBarHeight = (int) getActivity().getResources().getDimension(R.dimen.group_info_toolbar_info_animation_start_margin);

        // Here the full container height is used, not the container height minus the bar as in the
        // enter animator, because vaHeight animates the height on its own.
        final int groupInfoHeight = (int) getActivity().getResources().getDimension(R.dimen.group_info_toolbar_info_container_height);

        ValueAnimator vaMarginBottom = ValueAnimator.ofInt(0, 0 - actionBarHeight);
        vaMarginBottom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (infoContainer == null) {
                    return;
                }

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) infoContainer.getLayoutParams();
                layoutParams.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                infoContainer.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator vaHeight = ValueAnimator.ofInt(groupInfoHeight, actionBarHeight);
        vaHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (infoContainer == null) {
                    return;
                }

                ViewGroup.LayoutParams layoutParams = infoContainer.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                infoContainer.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator vaIconSize = ValueAnimator.ofInt((int) getActivity().getResources().getDimension(R.dimen.group_info_icon_final_size), (int) getActivity().getResources().getDimension(R.dimen.group_info_icon_init_size));
        vaIconSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (groupIcon == null) {
                    return;
                }

                ViewGroup.LayoutParams layoutParams = groupIcon.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                layoutParams.width = (Integer) animation.getAnimatedValue();
                groupIcon.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator vaMarginAnimation = ValueAnimator.ofInt((int) getActivity().getResources().getDimension(R.dimen.group_info_animation_helper_final_padding), (int) getActivity().getResources().getDimension(R.dimen.group_info_animation_helper_start_padding));
        vaMarginAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animationHelper != null) {
                    animationHelper.setPadding((Integer) animation.getAnimatedValue(), 0, 0, 0);
                }
            }
        });

        float memberListWidth = membersList.getWidth();

        // The list slides out to the right and the photo button shrinks to nothing while the
        // header collapses.
        ObjectAnimator membersListAnim = ObjectAnimator.ofFloat(membersList, "translationX", 0, memberListWidth);
        ObjectAnimator photoButtonScaleXAnim = ObjectAnimator.ofFloat(takePhotoButton, "scaleX", 1, 0);
        ObjectAnimator photoButtonScaleYAnim = ObjectAnimator.ofFloat(takePhotoButton, "scaleY", 1, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(vaMarginBottom, vaHeight, vaIconSize, vaMarginAnimation, membersListAnim, photoButtonScaleXAnim, photoButtonScaleYAnim);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(duration);
        return animatorSet;
    }

    @Override
    public void onStart() {
        Log.debug(logTag, "onStart: " + chatRoomId);
        super.onStart();
        // Any keyboard left open by the previous screen is closed when this screen starts.
        View currentFocusedView = getActivity().getCurrentFocus();

        if (currentFocusedView != null) {
            UiUtils.hideKeyboard(getActivity(), currentFocusedView);
        }

        // Registered here and unregistered in onStop, so permission results that arrive while the
        // fragment is stopped never start a pick session.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(permissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(permissionReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(logTag, "onActivityResult");
        // Runs for every result, including cancelled ones, before the result code is checked.
        IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();

        if (connect != null) {
            connect.setKeepConnectionInBackground(false);
        }

        // Cancelled or failed results end here, so the branches below can assume a result from a
        // finished picker.
        if (Activity.RESULT_OK != resultCode) {
            Log.error(logTag, "result code != Activity.RESULT_OK");
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_GALLERY:
            case REQUEST_PICK_CAMERA:
                // Admin rights are checked again at result time because role-change message 106
                // can update currentMember while the picker is open.
                boolean isAdmin = currentMember != null && currentMember.getRole() == ElvavoChatMember.Role.Admin;
                if (!isAdmin) {
                    ElvavoDialogFactory.getInstance()
                            .buildFromResIds(getContext(), R.string.wispi, R.string.not_a_group_owner)
                            .show();
                    return;
                }
                if (null != data && data.hasExtra("PICK_MEDIA_READY_KEY")) {
                    // The PICK_MEDIA_READY_KEY extra carries the path of the prepared image file.
                    File file = new File(data.getStringExtra("PICK_MEDIA_READY_KEY"));
                    // The file is decoded into a circular bitmap before upload; a decode failure
                    // leaves bm_ null and only logs.
                    Bitmap bm_ = imageDownloader.decodeCircle(file.getAbsolutePath(), null, true);

                    Log.debug(logTag, "MUC.setRoomImage");
                    if (bm_ != null && chatRoom != null) {
                        // The bitmap is recycled as soon as setGroupImage returns, so it must be
                        // finished with by then; a non-zero code from that call brings up the
                        // error dialog.
                        handleErrorCode(((ElvavoMUC) chatRoom).setGroupImage(bm_));
                        bm_.recycle();
                    } else {
                        Log.error(logTag, "MUC.setRoomImage bm_ is null!!!");
                    }
                }
                break;

            case REQUEST_APPLY_THEME:
                // A missing extra selects position 0.
                int selectedPosition = data.getIntExtra(SELECTED_POSITION, 0);

                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    // themeName changes only when hosted in MainActivity. Otherwise the previous
                    // themeName is stored and sent.
                    themeName = ChatRoomThemeManager.getStyle(activity, selectedPosition);
                }

                // groupInfo takes the new theme locally before the server confirms, and the
                // failure path below only logs.
                if (null != groupInfo) {
                    groupInfo.theme = this.themeName;
                }

                // runWhenConnected belongs to the superclass; the theme request is sent from
                // inside it, and a non-zero result both shows the error dialog and logs a warning.
                runWhenConnected(new Runnable() {
                    @Override
                    public void run() {
                        if (chatRoom instanceof ElvavoMUC) {
                            int rc = ((ElvavoMUC) chatRoom).setTheme2(themeName);
                            if (handleErrorCode(rc)) {
                                Log.warn(logTag, String.format(Locale.ENGLISH, "Failed to change theme with result code %d", rc));
                            }
                        }
                    }
                });

                // The new background is loaded at once, whatever the server later says; an empty
                // name skips loading.
                if (!TextUtils.isEmpty(themeName)) {
                    loadThemeInBackground(themeName, chatRoomId);
                }

                break;
        }
    }

    /**
     * A new LoadGroupInfoTask starts on every resume, so returning from edit-name or the pickers
     * reloads settings; its result arrives in onGroupInfoPrepared.
     */
    @Override
    public void onResume() {
        Log.debug(logTag, "onResume: " + this.chatRoomId + this);
        super.onResume();
        if (null == this.activity) {
            this.activity = (AppCompatActivity) getActivity();
        }
        if (null != adapter) {
            // Refreshes the header row, the same refresh message 120 triggers when a message in
            // this room changes.
            adapter.getHeaderViewHolder().refresh();
        }

        new LoadGroupInfoTask(this, chatRoom).start();

        Analytics.logScreen(getActivity(), "Room Chat Info screen", logTag);
    }

    /**
     * On connection the switches are set again from groupInfo, or from the defaults if it has not
     * loaded yet.
     */
    @Override
    public void onConnected(IElvavoConnect elvavoConnect) {
        Log.debug(logTag, "onElvavoServiceResume: " + chatRoomId);
        applyGroupSettings();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.debug(logTag, "onSaveInstanceState");
        // The room id is what lets onCreate find the room again after recreation, because
        // bindChatRoom is not called on the new instance.
        outState.putString(CHATROOM_ID_KEY, chatRoomId);
        if (null != tempUri) {
            outState.putString(FDSF, tempUri.toString());
        }
        if (null != cropCacheUri) {
            // Only the path is stored; see CROP_CACHE_KEY.
            outState.putString(CROP_CACHE_KEY, cropCacheUri.getPath());
        }

        outState.putString(CAMERA_FILE_NAME_KEY, cameraFileName);
        outState.putString(CROP_FILE_NAME_KEY, cropFileName);
        outState.putString(EDIT_FILE_NAME_KEY, editFileName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.debug(logTag, "onDestroyView: " + chatRoomId);

        // Mirrors the registrations in onCreateView so that events are not delivered for a
        // destroyed view.
        ElvavoChatRoom.removeRoomListener(chatRoomId, this);
        unregisterListener(chatRoomId);

        ManagedObjectContext.removeListener(DBUserProfile.TABLE, profileListener);
        ManagedObjectContext.removeListener(DBElvavoUser.table, profileListener);
        ManagedObjectContext.removeListener(DBBlockedUser.table, profileListener);
        ManagedObjectContext.removeListener(DBChatMessage.table, profileListener);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(logTag, "onDestroy: " + chatRoomId);
        // Stops the per-room member service started in onCreate; loads scheduled after this do not
        // use it.
        LoadGroupMemberInfoTask.stopService(roomTag);
    }

    /**
     * Sets the three switches from groupInfo, or from the defaults (not muted, sounds on, smart
     * on, theme "default") while it is null, and then attaches the listeners. CompoundButton calls
     * a listener only when one is attached and the checked state changes, so on the first call
     * these setChecked calls send nothing to the server. Called in this class from onConnected and
     * onGroupInfoPrepared.
     */
    final void applyGroupSettings() {
        if (null != groupInfo) {
            themeName = groupInfo.theme;
            headerHolder.muteSwitch.setChecked(groupInfo.muted);
            // The sounds switch shows the inverse of soundOff, matching soundListener.
            headerHolder.alertSoundsSwitch.setChecked(!groupInfo.soundOff);
            headerHolder.smartNotificationSwitch.setChecked(groupInfo.smartNotification);
        } else {
            this.themeName = "default";
            headerHolder.muteSwitch.setChecked(false);
            headerHolder.alertSoundsSwitch.setChecked(true);
            headerHolder.smartNotificationSwitch.setChecked(true);
        }

        // disable the other 2 switches if mute is set
        if (headerHolder.muteSwitch.isChecked()) {
            headerHolder.alertSoundsSwitch.setEnabled(false);
            headerHolder.smartNotificationSwitch.setEnabled(false);
        }

        headerHolder.muteSwitch.setOnCheckedChangeListener(muteListener);
        headerHolder.alertSoundsSwitch.setOnCheckedChangeListener(soundListener);
        headerHolder.smartNotificationSwitch.setOnCheckedChangeListener(smartListener);
    }

    /**
     * Superclass hook called when the theme changes; draws the room background into the theme
     * button with rounded corners.
     */
    @Override
    public void onThemeUpdated() {
        RoundedBitmapDisplayer roundedBitmapDisplayer = new RoundedBitmapDisplayer((int) getActivity().getResources().getDimension(R.dimen.group_info_theme_icon_corner_radius));
        displayChatRoomBackground(headerHolder.themeButton, roundedBitmapDisplayer);
    }

    /**
     * Fills views from the loaded data: theme background, avatar and name when groupInfo exists,
     * then either the cached member list or a scheduled member load, and finally the admin
     * controls. Called after applyGroupSettings, which has already set themeName.
     */
    final void loadChatRoomData() {
        if (null == chatRoom) {
            Log.warn(logTag, "initDataOrEvent chat room is null!");
            return;
        }

        if (null != groupInfo) {
            if (!TextUtils.isEmpty(themeName)) {
                loadThemeInBackground(themeName, chatRoomId);
            }

            // The group name is passed along with the avatar request and is used when no image
            // exists.
            ImageManager.getInstance().loadRoomAvatar(groupIcon, chatRoomId, groupInfo.name);

            if (groupInfo.name != null) {
                nameText.setText(groupInfo.name);
            }
        }

        nameText.setEnabled(true);

        if (null != members) {
            adapter.setMembers(members);
            participantsText.setText(getString(R.string.N_PARTICIPANTS, members.size()));
        } else {
            // The result comes back through onMembersLoaded, which caches it and updates the
            // adapter on the main thread.
            new LoadGroupMemberInfoTask(this, chatRoomId, currentMember).scheduleLoad(roomTag);
        }

        updateAdminControls();
    }

    /**
     * Only admins see the photo button. The add-participants entry needs a loaded member list and
     * either an open invite policy or admin rights; e.g. with isOnlyAdminCanInvite true and a
     * non-admin user, it is hidden and its click listener removed.
     */
    private void updateAdminControls() {
        boolean admin = currentMember != null && currentMember.getRole() == ElvavoChatMember.Role.Admin;
        if (admin) {
            takePhotoButton.setVisibility(View.VISIBLE);
            takePhotoButton.setOnClickListener(createTakePhotoListener());
        } else {
            takePhotoButton.setOnClickListener(null);
            takePhotoButton.setVisibility(View.GONE);
        }

        if (null != members && (!ConfigUtils.isOnlyAdminCanInvite() || admin)) {
            headerHolder.addParticipantsText.setVisibility(View.VISIBLE);
            headerHolder.addParticipantsText.setOnClickListener(createInviteListener());
        } else {
            headerHolder.addParticipantsText.setVisibility(View.GONE);
            headerHolder.addParticipantsText.setOnClickListener(null);
        }
    }

    // region CONFIG UI EVENTS
    void confirmLeaveGroup() {
        Analytics.logEvent(EventCategories.Navigation.Single.leaveAndDelete);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                if (chatRoom instanceof ElvavoMUC) {
                    int rc = ((ElvavoMUC) chatRoom).leaveRoom(new ElvavoChatRoom$Callback() {
                        @Override
                        public void onSuccess() {
                            new LauncherShortcutHelper(ChatRoomInfoFragment.this).removeShortcut(chatRoom);
                            RxEventBus.getInstance().post(new RoomLeftEvent(chatRoomId));
                            uiHandler.obtainMessage(107).sendToTarget();
                        }

                        @Override
                        public void onError(ElvavoError error, String message) {
                            Log.error(logTag, "operationFailed");
                            uiHandler.sendEmptyMessage(108);
                        }
                    });

                    // A non-zero code means the request was not sent: the error dialog appears and
                    // the user stays on this screen.
                    if (handleErrorCode(rc)) {
                        Log.error(logTag, "leave room failed!");
                    }
                }
            }
        };

        AlertDialog.Builder alert = ElvavoDialogFactory.getInstance()
                .buildWithOkCancel(activity, getString(R.string.LEAVE_GROUP), getString(R.string.LEAVE_GROUP_MESSAGE), listener, null);

        // The dialog is shown only while the fragment is attached, since it is built with the
        // cached activity.
        if (isAdded()) {
            alert.show();
        }
    }

    /**
     * Blocks the invite screen once the adapter's item count reaches maxParticipants and shows the
     * maximum-participants dialog instead. Otherwise it opens InviteChatRoomFragment with the
     * current members' jids and tags the transaction with the room id.
     */
    void inviteMembers() {
        if (maxParticipants <= adapter.getItemCount()) {
            AlertDialog.Builder builder = ElvavoDialogFactory.getInstance()
                    .buildFromResIds(getActivity(), R.string.ss_invite_friends, R.string.CHAT_MUC_MAX_PARTICIPANTS);
            if (builder != null) {
                builder.create().show();
            }
            return;
        }

        ArrayList<String> selectedIds = new ArrayList<>();
        // The jids come from the adapter's list, which can include rows added locally before the
        // next reload.
        for (MemberInfo memberInfo : adapter.getMembers()) {
            selectedIds.add(memberInfo.member.getJid());
        }

        ((MainActivity) getActivity()).getNavigationManager().beginTransaction()
                .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                .add(InviteChatRoomFragment.newInstance(chatRoomId, selectedIds))
                .setTag(chatRoomId)
                .commit();
    }

    /**
     * Every pick from this screen is a chat avatar with cropping enabled; permissionReceiver
     * builds a fresh builder for each pick.
     */
    public PickMediaSession.Builder createPickMediaSession() {
        return new PickMediaSession.Builder()
                .setImageType(PickMediaSession.ImageType.CHAT_AVATAR)
                .setCropEnabled(true);
    }

    View.OnClickListener createTakePhotoListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoChoices();
            }
        };
    }

    /**
     * Admins get gallery and camera, plus a third entry that opens the album when the group has a
     * photoPath. Non-admins go straight to the album when a photo exists and otherwise get
     * nothing.
     */
    void showPhotoChoices() {
        final boolean hasUrl = groupInfo != null && !TextUtils.isEmpty(groupInfo.photoPath);
        boolean isAdmin = currentMember != null && currentMember.getRole() == ElvavoChatMember.Role.Admin;
        if (isAdmin) {
            String[] choices;
            if (hasUrl) {
                choices = new String[]{getString(R.string.from_gallery), getString(R.string.from_camera), getString(R.string.Launch)};
            } else {
                choices = new String[]{getString(R.string.from_gallery), getString(R.string.from_camera)};
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppNewAlertDialogStyle);

            builder.setItems(choices, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    FragmentActivity activity = getActivity();
                    // A pick does not start here: the permission is requested first, and
                    // permissionReceiver starts the session once the grant arrives. When the host
                    // is not MainActivity, nothing happens.
                    if (0 == index) {
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).requestPermissionAction(PermissionRequestAction.WriteExternal, REQUEST_PERMISSION_GALLERY);
                        }
                    } else if (1 == index) {
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).requestPermissionAction(PermissionRequestAction.UseCamera, REQUEST_PERMISSION_CAMERA);
                        }
                    } else if (2 == index) {
                        // hasUrl is checked again because index 2 exists only in the three-entry
                        // list.
                        if (hasUrl) {
                            openImageAlbum();
                        }
                    }
                }
            });
            builder.create().show();
        } else {
            if (hasUrl) {
                openImageAlbum();
            }
        }
    }

    View.OnClickListener createInviteListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                inviteMembers();
            }
        };
    }

    /**
     * Position 0 is the header and is rejected, as are positions past the item count. The local
     * user's own row returns false so it opens no options, and other rows open showMemberOptions.
     */
    OnItemClickListener createItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                if (position < 1 || position > adapter.getItemCount()) return false;

                Object item = adapter.getItem(position);
                if (item != null) {
                    // The cast holds because the header is ruled out above and the other rows are
                    // MemberInfo items.
                    MemberInfo memberInfo = (MemberInfo) item;
                    if (!memberInfo.isSelf) {
                        showMemberOptions(memberInfo.member);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        };
    }

    /**
     * The album receives only the room id under "chatroom_id_key".
     */
    final void openImageAlbum() {
        Intent intent = new Intent(activity, ImageAlbumActivity.class);
        intent.putExtra("chatroom_id_key", chatRoomId);
        startActivity(intent);
    }

    /**
     * Does nothing once the fragment is detached, because the dialog needs a live context; the
     * builder reports the user's choice back through this fragment's callback methods.
     */
    final void showMemberOptions(ElvavoChatMember member) {
        if (!isAdded()) {
            Log.warn(logTag, "Fragment is not added to activity");
            return;
        }

        // Only one kick, promote or demote per member may be in flight. The marker is set when the
        // request is sent and cleared when it fails, or when a promote or demote succeeds.
        LoadGroupMemberInfoTask.Action pendingAction = adapter.getMemberAction(member);
        if (pendingAction != null) {
            Log.warn(logTag, String.format(Locale.ENGLISH, "Pending action is in progress: action = %s, user = %s", pendingAction, member));
            return;
        }

        ChatRoomInfoDialogBuilder dialogBuilder = new ChatRoomInfoDialogBuilder(getContext(), chatRoom, currentMember, member, this);
        dialogBuilder.show();
    }
    //endregion

    //region DIRECT USER ACTIONS

    @Override
    public void onCall(ElvavoChatMember member) {
        CallManager callManager = CallManager.getInstance();
        if (callManager.hasActiveCallSession()) {
            ElvavoDialogFactory.getInstance().createAnotherCallDialog(getActivity()).show();
            return;
        }

        String jid = member.getJid();
        // For FACEBOOK-type members, getRoom returns the social contact whose social id goes with
        // the call; when it is null, the plain on-net call below is used.
        if (member.getType() == ElvavoChatType.FACEBOOK) {
            DBSocialContact socialContact = (DBSocialContact) member.getRoom();
            if (socialContact != null) {
                Log.debug(logTag, "Do onnet call with socialId");
                callManager.startOnNetCallWithActivity(jid, socialContact.getSocialId(), false, new ICallSession.Media[0]);
                return;
            }
        }

        Log.debug(logTag, "Do onnet call");
        callManager.startOnNetCallWithActivity(jid, null, false, new ICallSession.Media[0]);
    }

    @Override
    public void onChat(ElvavoChatMember member) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            Log.wtf(logTag, "MainActivity is null!");
            return;
        }

        Analytics.logEvent(EventCategories.Chat.Single.contactChatCount);

        ElvavoChatRoom room;
        if (member.getType() == ElvavoChatType.FACEBOOK) {
            room = TextUtils.isEmpty(ElvavoDatabase$Social.facebookId.getString()) ?
                    ElvavoChatRoom.getRoomById(ElvavoChatMember.describeJid(member.getJid(), ElvavoChatType.NATIVE)) :
                    ElvavoChatRoom.getRoomById(member.describe());
        } else {
            room = ElvavoChatRoom.getRoomById(member.describe());
        }

        if (room == null) {
            room = ElvavoChatRoom.getRoomByMember(member);
        }

        try {
            // Any exception while opening is logged only, and the user stays on this screen.
            activity.openChatRoom(room);
        } catch (Exception e) {
            Log.error(logTag, "ERROR Creating ChatRoom");
        }
    }

    @Override
    public void onInfo(ElvavoChatMember member) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            Log.wtf(logTag, "MainActivity is null!");
            return;
        }

        UnitedUserFragment fragment;
        String tag = null;
        String jid = member.getJid();
        DBElvavoUserView elvavoUser = ManagedObjectFactory$ElvavoUserView.getByJid(jid);

        if (elvavoUser != null && elvavoUser.getContactId() > 0) { //phone contact user found in database
            tag = StringUtil.stripEmailDomain(jid);

            Log.debug("onInfoSelect native contact " + elvavoUser.getContactId() + " and jid " + jid);

            UserInfoFragment userInfoFragment = new UserInfoFragment();
            fragment = userInfoFragment;
            DBNativeContact nativeContact = ManagedObjectFactory$NativeContact.findByContactId(elvavoUser.getContactId());
            // The contact receives the stripped-jid tag; only the navigation tag is replaced by
            // the contact uid below.
            userInfoFragment.setContact(nativeContact, tag);
            if (nativeContact != null) {
                tag = nativeContact.getContactUid();
            }
        } else {
            Log.debug("onInfoSelect  unknown user " + jid);

            UnknownUserInfoFragment unknownUserInfoFragment = new UnknownUserInfoFragment();
            unknownUserInfoFragment.setDisplayName(member.getCurrentUserDisplayName());
            unknownUserInfoFragment.setJid(jid);
            unknownUserInfoFragment.setContactType(ContactType.ELVAVO);

            tag = jid;
            fragment = unknownUserInfoFragment;
        }

        activity.getNavigationManager().beginTransaction()
                .replace(fragment)
                .setTag(tag)
                .commit();
    }

    @Override
    public void onRemove(final ElvavoChatMember member) {
        Set<ElvavoChatMember> members = new HashSet<>();
        members.add(member);
        // A false return from handleErrorCode means the request went out, so the member is then
        // marked pending. onResult does nothing here.
        if (!handleErrorCode(((ElvavoMUC) chatRoom).kickMembers(members, new ElvavoIQCallback() {
            @Override
            public void onError(ElvavoIQ iq) {
                handleMemberIq(member, iq);
            }

            @Override
            public void onResult(String iqId, ElvavoIQ iq) {
            }
        }))) {
            adapter.putMemberAction(member, LoadGroupMemberInfoTask.Action.PendingRemoveMember);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMakeAdmin(final ElvavoChatMember member) {
        Set<ElvavoChatMember> members = new HashSet<>();
        // The request gets a copy of the member. The role on the member passed in changes only in
        // onResult, through updateMemberRole.
        members.add(new ElvavoChatMember(member));
        // Same pattern as onRemove: the row is marked PendingPromoteMember only when the request
        // went out, and the marker is cleared by updateMemberRole on success or by message 109 on
        // error.
        if (!handleErrorCode(((ElvavoMUC) chatRoom).promoteAdmins(members, new ElvavoIQCallback() {
            @Override
            public void onError(ElvavoIQ iq) {
                handleMemberIq(member, iq);
            }

            @Override
            public void onResult(String iqId, ElvavoIQ iq) {
                updateMemberRole(member, ElvavoChatMember.Role.Admin);
            }
        }))) {
            adapter.putMemberAction(member, LoadGroupMemberInfoTask.Action.PendingPromoteMember);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRemoveAdmin(final ElvavoChatMember member) {
        Set<ElvavoChatMember> members = new HashSet<>();
        members.add(new ElvavoChatMember(member));
        // Demoting follows the promote flow, with Role.Member on success and PendingDemoteMember
        // while waiting.
        if (!handleErrorCode(((ElvavoMUC) chatRoom).removeAdmins(members, new ElvavoIQCallback() {
            @Override
            public void onError(ElvavoIQ iq) {
                handleMemberIq(member, iq);
            }

            @Override
            public void onResult(String iqId, ElvavoIQ iq) {
                updateMemberRole(member, ElvavoChatMember.Role.Member);
            }
        }))) {
            adapter.putMemberAction(member, LoadGroupMemberInfoTask.Action.PendingDemoteMember);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from the IQ callback thread, so adapter changes are posted to the main thread while
     * the role itself is written here. In a ElvavoMUC the role is set on the member and recorded
     * with the current group version and the current time.
     */
    private void updateMemberRole(final ElvavoChatMember member, ElvavoChatMember.Role role) {
        // The request was answered, so the member's row is no longer pending.
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeMemberAction(member);
                adapter.notifyDataSetChanged();
            }
        });
        boolean updated = false;
        if (chatRoom != null && chatRoom instanceof ElvavoMUC) {
            ElvavoMUC muc = (ElvavoMUC) this.chatRoom;
            member.setRole(role);
            // Both the member passed to the callback and the room's records get the new role, so
            // the next member load shows it.
            muc.updateMemberRole(member, muc.getGroupVersion(), System.currentTimeMillis());
            updated = true;
        }

        // Reached only when chatRoom is not a ElvavoMUC. The participant row is then written
        // directly in its own context.
        if (!updated) {
            // Fall back to updating the participant directly in the database
            ManagedObjectContext moc = new ManagedObjectContext();
            DBChatParticipant p = ManagedObjectFactory$ChatParticipant.getOrCreateParticipant(member.getJid(), member.getType(), chatRoomId, false, moc);
            if (p != null) {
                // The role is stored as its enum ordinal, so reordering ElvavoChatMember.Role
                // changes what existing rows mean.
                p.setRole(role.ordinal());
                member.setRole(role);
                moc.save();
            }
        }
    }

    /**
     * Packs a failed kick, promote or demote into message 109, with the member as obj, any error
     * text under "error_msg", and arg1 set to -1 for SDK_TIMEOUT or PACKET_ID_NOT_EQUAL and 1
     * otherwise. Example: a timeout gives arg1 = -1, so case 109 shows the dialog and clears the
     * marker but does not refetch group info.
     */
    private void handleMemberIq(final ElvavoChatMember member, ElvavoIQ iq) {
        Message msg = uiHandler.obtainMessage(109, member);
        XMPPError error = iq == null ? null : iq.getError();
        // Stays -1 when there is no error or the error is not a ElvavoPacketError. Such a failure
        // is then treated as a definite failure (arg1 = 1).
        int code = -1;
        String errorMsg = null;

        if (error != null) {
            if (error instanceof ElvavoPacketError) {
                code = ((ElvavoPacketError) error).getErrorCode();
            }

            errorMsg = error.getMessage();
        }

        if (errorMsg != null) {
            Bundle bundle = new Bundle();
            bundle.putString("error_msg", errorMsg);
            msg.setData(bundle);
        }

        if (code == ElvavoError.SDK_TIMEOUT.getCode() || code == ElvavoError.PACKET_ID_NOT_EQUAL.getCode()) {
            msg.arg1 = -1;
        } else {
            msg.arg1 = 1;
        }

        msg.sendToTarget();
    }
    //endregion

    //INTERNAL EVENTS

    @Override
    public boolean onBackPressed() {
        if (infoVisible) {
            Animator animator = createExitAnimator(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    FragmentActivity activity = getActivity();
                    // The activity is checked at the end because the fragment may be detached by
                    // the time the animation finishes.
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).getNavigationManager().popBackStack();
                    }
                }
            });
            infoVisible = false;
            animator.start();
            return true;
        }

        return false;
    }

    /**
     * Runs on uiHandler's thread, and only while the fragment is added, because UiHandler checks
     * that first. Each branch turns one event code into a reload or a UI change.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 101://handle room group change event
                // 101 and 102 pass the current groupInfo and the code to the task, and the result
                // comes back through onGroupInfoPrepared.
                new LoadGroupInfoTask(this, chatRoom, groupInfo, 101).start();
                break;
            case 102://handle room group subject change event
                new LoadGroupInfoTask(this, chatRoom, groupInfo, 102).start();
                break;
            case 103://handle room group theme change event
                if (isAdded()) {
                    // The new theme name comes in msg.obj. If groupInfo has not loaded yet, a full
                    // group info load starts instead, and its result brings the theme.
                    this.themeName = (String) msg.obj;
                    if (null != groupInfo) {
                        groupInfo.theme = this.themeName;

                        if (!TextUtils.isEmpty(themeName)) {
                            loadThemeInBackground(themeName, chatRoomId);
                        }
                    } else {
                        new LoadGroupInfoTask(this, chatRoom).start();
                    }
                }
                break;
            case 104://handle member joined event
                // The joined member arrives in msg.obj, already converted from its participant
                // row.
                new LoadGroupMemberInfoTask(this, (ElvavoChatMember) msg.obj, this, chatRoomId, currentMember).scheduleLoad(roomTag);
                break;
            case 105://handle member left event
                String jid = (String) msg.obj;
                new LoadGroupMemberInfoTask(this, jid, chatRoomId, this).scheduleLoad(roomTag);
                break;
            case 106://handle member role change event
                jid = (String) msg.obj;
                // The raw role value arrives in arg1 and is mapped with Role.fromOrigin. When the
                // change is for the local user, currentMember is updated, so the admin menu, photo
                // button and invite rules follow on the next refresh.
                ElvavoChatMember.Role newRole = ElvavoChatMember.Role.fromOrigin(msg.arg1);

                if (currentMember != null && TextUtils.equals(jid, currentMember.getJid())) {
                    currentMember.setRole(newRole);
                }
                new LoadGroupMemberInfoTask(this, jid, newRole, chatRoomId, this).scheduleLoad(roomTag);
                break;
            case 107://handle current user left event
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    Log.error(logTag, "Activity is null!");
                    return;
                }

                // Reached both after the user leaves and when the room is closed; the chat list
                // replaces this screen.
                Log.error(logTag, "You've been kicked");
                activity.getNavigationManager().beginTransaction()
                        .replace(FragmentInfo.CHATS)
                        .commit();
                break;
            case 108://call dialog only ok button
                // arg1 is whatever the sender set, and sendEmptyMessage leaves it 0. If no dialog
                // can be built, the screen closes at once through 107.
                Dialog dialog = ElvavoDialogFactory.getInstance().createErrorDialog(getActivity(), ElvavoError.fromCode(msg.arg1));
                if (dialog == null) {
                    Log.error(logTag, "Cannot create alertDialogOnlyOkButton!");
                    uiHandler.obtainMessage(107).sendToTarget();
                    return;
                }

                // The dialog cannot be cancelled, so the screen closes through 107 only after the
                // user dismisses it with its button.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        uiHandler.obtainMessage(107).sendToTarget();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                break;
            case 109: //member operation failed (kick user / promote to admin / demote admin)
                String errorMsg = null;
                // When the error carries no text, a generic message with an error code is shown
                // instead.
                if (msg.getData() != null) errorMsg = msg.getData().getString("error_msg");

                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = this.activity.getString(R.string.error_generic) + " - " + ElvavoError.fromCode(999);
                }

                // Clearing the pending marker lets the member's options be opened again.
                if (msg.obj instanceof ElvavoChatMember) {
                    adapter.removeMemberAction((ElvavoChatMember) msg.obj);
                    adapter.notifyDataSetChanged();
                }

                AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromTexts(this.activity, "Reminder", errorMsg);
                if (builder != null) {
                    builder.create().show();
                }

                // A definite failure (arg1 1) refetches group info so the list matches the server
                // again; timeouts (arg1 -1) skip it.
                if (msg.arg1 > 0) {
                    ((ElvavoMUC) chatRoom).fetchGroupInfo();
                }
                break;
            case 112://handle profile change event: name
                // 112 to 115 each reload one member's row for the changed profile part named by
                // ProfileChange, with the jid from msg.obj.
                jid = (String) msg.obj;
                new LoadGroupMemberInfoTask(this, jid, LoadGroupMemberInfoTask.ProfileChange.Name, chatRoomId, null, this).scheduleLoad(roomTag);
                break;
            case 113://handle profile change event: image
                jid = (String) msg.obj;
                new LoadGroupMemberInfoTask(this, jid, LoadGroupMemberInfoTask.ProfileChange.Image, chatRoomId, null, this).scheduleLoad(roomTag);
                break;
            case 114://handle profile change event: status
                jid = (String) msg.obj;
                new LoadGroupMemberInfoTask(this, jid, LoadGroupMemberInfoTask.ProfileChange.Status, chatRoomId, null, this).scheduleLoad(roomTag);
                break;
            case 115://handle profile change event: blocked users
                jid = (String) msg.obj;
                new LoadGroupMemberInfoTask(this, jid, LoadGroupMemberInfoTask.ProfileChange.Block, chatRoomId, null, this).scheduleLoad(roomTag);
                break;
            case 116://handle profile change event: unblocked users
                // An unblock carries no jid, so the reload is for the whole list and gets
                // currentMember instead.
                new LoadGroupMemberInfoTask(this, null, LoadGroupMemberInfoTask.ProfileChange.Unblock, chatRoomId, currentMember, this).scheduleLoad(roomTag);
                break;
            case 117://mute notification set OK
                // Mute confirmed by the server: muting turns sounds and smart notification off and
                // disables them, and unmuting turns both on and enables them. These setChecked
                // calls fire soundListener and smartListener when the state changes, so the room
                // sound setting and a smart notification request follow.
                boolean muted = (boolean) msg.obj;
                groupInfo.muted = muted;
                headerHolder.alertSoundsSwitch.setChecked(!muted);
                headerHolder.smartNotificationSwitch.setChecked(!muted);
                headerHolder.alertSoundsSwitch.setEnabled(!muted);
                headerHolder.smartNotificationSwitch.setEnabled(!muted);
                break;
            case 118://mute notification setting FAILED
                // Puts the mute switch back to the last confirmed value in groupInfo.muted,
                // passing muteListener along to UiUtils.setCheckedSilently.
                UiUtils.setCheckedSilently(headerHolder.muteSwitch, groupInfo.muted, muteListener);
                break;
            case 119://smart notification setting FAILED
                // Puts the smart switch back to groupInfo.smartNotification, which changes only
                // after a successful request.
                UiUtils.setCheckedSilently(headerHolder.smartNotificationSwitch, groupInfo.smartNotification, smartListener);
                break;
            case 120://chat message of this room changed
                // A message stored for this room refreshes the header row, as onResume does.
                if (null != adapter) {
                    adapter.getHeaderViewHolder().refresh();
                }
                break;
            default:
                break;
        }
    }

//region SPECIFIC CONTROLLER TASK CALLBACKS

    @Override
    public void onMembersLoaded(List<MemberInfo> membs, LoadGroupMemberInfoTask.Action action) {
        // Runs on the task's thread. Only full member or profile loads are sorted and cached;
        // other actions (pending markers, single-row changes) are just passed to the adapter.
        // Sorting is by sortKey with null keys first, e.g. null, "b", "a" becomes null, "a", "b";
        // the task's list is sorted in place and cached.
        if (action == LoadGroupMemberInfoTask.Action.MemberChanged || action == LoadGroupMemberInfoTask.Action.ProfileChanged) {
            final List<MemberInfo> memberList = membs;
            Collections.sort(memberList, new Comparator<MemberInfo>() {
                @Override
                public int compare(MemberInfo info1, MemberInfo info2) {
                    if (info1.sortKey == null) return info2.sortKey == null ? 0 : -1;
                    if (info2.sortKey == null) return 1;
                    return info1.sortKey.compareTo(info2.sortKey);
                }
            });
            this.members = membs;
        }

        final List<MemberInfo> memberList = membs;
        final LoadGroupMemberInfoTask.Action currentAction = action;

        // Adapter and views are updated on the main thread; the cached list was set before this
        // post, so updateMemberList sees it.
        ElvavoServiceExecutor.postToMainThread(new Runnable() {

            @Override
            public void run() {
                updateMemberList(memberList, currentAction);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (toolbar != null) {
            // Closes any open overflow menu so it does not stay over the next screen.
            toolbar.getMenu().close();
        }
    }

    /**
     * Skips the update once the activity is gone or finishing. After a MemberChanged load, the
     * count is taken from the cached members, the menu is rebuilt because the local role may have
     * changed, and the admin controls are refreshed.
     */
    private void updateMemberList(List<MemberInfo> membs, LoadGroupMemberInfoTask.Action action) {
        if (this.getActivity() == null || this.getActivity().isFinishing()) {
            return;
        }

        adapter.updateMembers(membs, action);

        if (action == LoadGroupMemberInfoTask.Action.MemberChanged) {
            participantsText.setText(getString(R.string.N_PARTICIPANTS, members.size()));
            participantsText.invalidate();
            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();
            updateAdminControls();
        }
    }

    @Override
    public void onGroupInfoPrepared(final GroupInfo groupInfo) {
        final GroupInfo info = groupInfo;

        ElvavoServiceExecutor.postToMainThread(new Runnable() {

            @Override
            public void run() {
                if (ChatRoomInfoFragment.this.getActivity() == null || ChatRoomInfoFragment.this.getActivity().isFinishing()) {
                    return;
                }

                Log.debug(logTag, "onGroupInfoPrepared");

                // groupInfo is assigned on the main thread before use. applyGroupSettings must run
                // first because it sets themeName, which loadChatRoomData then loads.
                ChatRoomInfoFragment.this.groupInfo = info;
                applyGroupSettings();
                loadChatRoomData();
            }
        });
    }
    //endregion

    //region InformationProvider Interface
    @Override
    public List<MemberInfo> getMembers(LoadGroupMemberInfoTask.Action action) {
        if (action == LoadGroupMemberInfoTask.Action.PendingAddMember) { //refresh view from UI itself
            return adapter.getMembers();
        } else {
            List<MemberInfo> membs = new ArrayList<MemberInfo>();
            membs.addAll(members);
            return membs;
        }
    }

    // Shows an error dialog for a failed request; returns true if there was an error
    private boolean handleErrorCode(int errorCode) {
        // NO_ERROR means the request went out, and callers then mark rows or wait for callbacks.
        if (errorCode == ElvavoError.NO_ERROR.getCode()) {
            return false;
        }

        // With a network and any code but NETWORK_NOT_AVAILABLE, the dialog for that code is
        // shown; otherwise the generic no-network dialog. True tells the caller to revert or skip
        // its follow-up steps.
        if (ElvavoNetworkUtil.isNetworkConnected() && errorCode != ElvavoError.NETWORK_NOT_AVAILABLE.getCode()) {
            ElvavoDialogFactory.getInstance().createErrorDialog(getActivity(), ElvavoError.fromCode(errorCode)).show();
        } else {
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(getActivity()).show();
        }
        return true;
    }

//region IChatRoomListener Interface

    @Override
    public void onRoomCreated(String roomId) {
    }

    /**
     * The new name is written to the room before message 102, so the reload that follows reads it.
     */
    @Override
    public void onRoomSubjectChanged(String roomId, String newSubject) {
        Log.debug(logTag, "<IChatRoomListener> groupNameChanged, newName=" + newSubject);
        if (chatRoom != null) {
            chatRoom.getChatRoom().setRoomName(newSubject);
        }
        uiHandler.sendEmptyMessage(102);
    }

    @Override
    public void onRoomSynced(String roomId) {
        Log.debug(logTag, "<IChatRoomListener> groupImageChanged");
        // A sync is handled like any group change: message 101 reloads the group info.
        uiHandler.sendEmptyMessage(101);
    }

    @Override
    public void onRoomUpdated(String roomId, String newTheme) {
        Log.debug(logTag, "<IChatRoomListener> groupThemeChanged, newTheme=" + newTheme);
        // The theme name travels in msg.obj to case 103.
        uiHandler.sendMessage(uiHandler.obtainMessage(103, newTheme));
    }

    /**
     * Room removal, time and archive changes have no effect on this screen.
     */
    @Override
    public void onRoomRemoved(String s) {

    }

    @Override
    public void onRoomTimeChanged(String s, Date date) {

    }

    @Override
    public void onRoomFlagChanged(String roomId, boolean archived) {

    }

    @Override
    public void onParticipantJoined(String roomId, DBChatParticipant participant) {
        Log.debug(logTag, "<IChatRoomListener> onMemberJoined");
        // The participant row is turned into a member object before it leaves this thread.
        uiHandler.obtainMessage(104, ElvavoChatMember.fromParticipant(participant)).sendToTarget();
    }

    @Override
    public void onParticipantLeft(String roomId, DBChatParticipant participant) {
        Log.debug(logTag, "<IChatRoomListener> onMemberLeft");
        uiHandler.obtainMessage(105, participant.getJid()).sendToTarget();
    }

    @Override
    public void onParticipantUpdated(String roomId, DBChatParticipant participant) {
        Log.debug(logTag, "<IChatRoomListener> onRoleChanged");
        // The role goes in arg1 as the participant's stored value and the jid in obj; case 106
        // maps the role back.
        uiHandler.obtainMessage(106, participant.getRole(), 0, participant.getJid()).sendToTarget();
    }

    @Override
    public void onRoomClosed(String roomId) {
        Log.debug(logTag, "<IChatRoomListener> onCurrentUserLeft");
        // Closing the room leads to the same exit as leaving it: message 107.
        uiHandler.sendEmptyMessage(107);
    }
    //endregion

    static class UiHandler extends Handler {
        /**
         * Weak, so messages still queued do not keep a destroyed fragment alive; once it is
         * released or not added, messages are dropped.
         */
        private final WeakReference<ChatRoomInfoFragment> fragmentRef;

        UiHandler(ChatRoomInfoFragment fragment) {
            fragmentRef = new WeakReference<ChatRoomInfoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatRoomInfoFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                Log.debug(logTag, "ChatRoomInfoFragment has been released.");
                return;
            }

            fragment.handleMessage(msg);
        }
    }

    /**
     * Turns database changes into uiHandler messages: profile image or gender gives 113, name or
     * pinYinName gives 112 (one change can send both), a blocked user with a jid gives 115, an
     * empty jid gives 116, a status change gives 114, and a stored message for this room gives
     * 120. It holds the fragment strongly and is unregistered in onDestroyView.
     */
    static class ProfileListener implements ManagedObjectContext.ManagedObjectListener {
        final ChatRoomInfoFragment fragment;

        ProfileListener(ChatRoomInfoFragment f) {
            fragment = f;
        }

        @Override
        public void onChanged(ManagedObject object) {
            if (object instanceof DBUserProfile) {
                DBUserProfile userProfile = (DBUserProfile) object;
                String jid = userProfile.getJid();
                //handle user photo and name change
                if (userProfile.hasChange("image") ||
                        userProfile.hasChange("gender")) {
                    Log.debug(logTag, "<ProfileListener> Profile image changed, jid=" + jid);
                    fragment.uiHandler.obtainMessage(113, jid).sendToTarget();
                }
                if (userProfile.hasChange("name")
                        || userProfile.hasChange("pinYinName")) {
                    Log.debug(logTag, "<ProfileListener> Profile name changed, jid=" + jid);
                    fragment.uiHandler.obtainMessage(112, jid).sendToTarget();
                }
            } else if (object instanceof DBBlockedUser) {
                DBBlockedUser blockedUser = (DBBlockedUser) object;
                String jid = blockedUser.getJid();
                if (!TextUtils.isEmpty(jid)) {
                    Log.debug(logTag, "<ProfileListener> Profile blocked, jid=" + jid);
                    fragment.uiHandler.obtainMessage(115, jid).sendToTarget();
                } else {
                    Log.debug(logTag, "<ProfileListener> Profile unblocked");
                    fragment.uiHandler.sendEmptyMessage(116);
                }
            } else if (object instanceof DBElvavoUser) {
                DBElvavoUser user = (DBElvavoUser) object;
                if (user.hasChange("status")) {
                    String jid = user.getJid();
                    Log.debug(logTag, "<ProfileListener> Profile status changed, jid=" + jid);
                    fragment.uiHandler.obtainMessage(114, jid).sendToTarget();
                }
            } else if (object instanceof DBChatMessage) {
                DBChatMessage message = (DBChatMessage) object;
                // Messages from other rooms are ignored, so only this room's header is refreshed.
                if (TextUtils.equals(fragment.chatRoomId, message.getRoomId())) {
                    fragment.uiHandler.sendEmptyMessage(120);
                }
            }
        }
    }

    /**
     * Loaded by LoadGroupInfoTask; this fragment also writes theme, muted, soundOff and
     * smartNotification when the user changes them. muted changes only after server confirmation,
     * while soundOff changes at once.
     */
    public static class GroupInfo {
        String ownerId;
        String name;
        String theme;
        String photoPath;
        boolean muted;
        boolean soundOff;
        boolean smartNotification;
        boolean archived;
        int maxMembers;
    }

    /**
     * Data for one member row. sortKey orders the list, with null first, and isSelf marks the
     * local user's row, which opens no options.
     */
    public static class MemberInfo {
        String jid;
        ElvavoChatMember member;
        ElvavoChatMember.Role role;
        String sortKey;
        String name;
        String status;
        String imageUri;
        MemberType memberType;
        boolean isSelf;
    }
}
