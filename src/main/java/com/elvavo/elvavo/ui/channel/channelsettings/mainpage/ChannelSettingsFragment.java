/*
 * Shows one channel's settings screen and acts on the user's choices. onViewCreated reads the
 * channel id and asks ChannelChatRoomManager for the room. The callback stores it in chatRoom and
 * calls showChannel, which fills the views, starts worker-thread loads and registers the listeners
 * and receiver that onDestroyView removes. Worker results come back through
 * ElvavoServiceExecutor.postToMainThread, and channel events reach dispatchMessage through the
 * handler. Mute, alert, leave, report and icon upload run as tasks on taskExecutor, with the
 * progress dialog shown until their callbacks close it.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectContext.ManagedObjectListener;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.im.fragment.channel.createchannel.UploadChannelIconTask;
import com.elvavo.elvavo.imageeditor.PickMediaSession;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediagallery.SharedMediaActivity;
import com.elvavo.elvavo.ui.channel.ChannelNavigationHelper;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.shortcut.LauncherShortcutHelper;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.elvavo.utils.task.TaskExecutor;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.ElvavoTextView;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;

public class ChannelSettingsFragment extends ElvavoFragmentBase implements View.OnClickListener, ManagedObjectContext.ManagedObjectListener {

    /**
     * Log tag, also used by the helper classes in this package.
     */
    final static String logTag = ChannelSettingsFragment.class.getSimpleName();

    /**
     * Runs every task started through runTask; onDestroyView cancels all of them.
     */
    private TaskExecutor taskExecutor = new TaskExecutor();

    /**
     * Read from the current user record in showChannel. While it is empty, dispatchMessage ignores
     * admin changes.
     */
    String currentUserId = "";
    /**
     * Set from the CHANNEL_ID argument in onViewCreated; it stays empty when the fragment has no
     * arguments.
     */
    String channelId = "";
    /**
     * Null until RetrieveChannelCallback stores the loaded room. dispatchMessage and the shared
     * media click check it for null before use.
     */
    DBChannelChatRoom chatRoom = null;
    /**
     * Current user's role. RoleLoadRunnable writes it on a worker thread, and the main thread
     * reads it. It is null until loaded or when there is no room.
     */
    ElvavoChatMember.Role myRole = null;

    /**
     * MyHandler created in onCreate; channel events are posted to it as messages.
     */
    Handler handler;

    /**
     * Created in onCreateView. It is shown before each task and closed by that task's result
     * handlers and by onDestroyView.
     */
    ElvavoProgressDialog progressDialog;
    /**
     * Non-null while registered with ChannelChatRoomManager. showChannel sets it once, and
     * onDestroyView clears it.
     */
    private ChannelSettingsFragment$MyChannelChatRoomListener chatRoomListener;

    /**
     * Channel link prefix read in onCreate; channelUrl is this prefix followed by the channel id.
     */
    private String baseUrl = "";
    /**
     * Full channel link built in showChannel; for a channel id of news it is the prefix followed
     * by news. The share, copy and forward actions read it.
     */
    String channelUrl = "";

    private ElvavoImageView avatar;
    private ElvavoTextView nameText;
    private TextView nodeText, linkText;
    private ViewGroup descriptionContainer;
    private ElvavoTextView descriptionText;

    private ViewGroup optionsContainer;
    private ViewGroup dangerousOptionsContainer;

    /**
     * Package-visible because the mute and alert result runnables update them.
     */
    SwitchCompat muteSwitch, soundSwitch;
    private View alertView;

    /**
     * Written by SharedMediaCountResultRunnable, which also sets whether the container is
     * clickable.
     */
    TextView sharedCountText;
    View sharedMediaContainer;

    private ViewGroup membersContainer;
    private TextView membersCountText;

    private ViewGroup adminsContainer;
    private TextView adminsCountText;

    private FloatingActionButton fab;

    private TextView reportText;

    private TextView leaveText;

    /**
     * Absolute path of the picked icon file. It is saved in onSaveInstanceState and restored in
     * onViewCreated, so a retry after recreation still has it.
     */
    private String iconPath;

    /**
     * Registered for the permission-result broadcast in showChannel and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver permissionReceiver = new ChannelSettingsFragment$PermissionResultReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        // Created here on the main thread, so messages posted from listener callbacks are handled
        // on that thread.
        handler = new ChannelSettingsFragment$MyHandler(this);
        baseUrl = ChannelChatRoomUtil.getChannelUri();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_channel_settings, container, false);

        avatar              = (ElvavoImageView)  view.findViewById(R.id.channel_settings_avatar);
        nameText            = (ElvavoTextView)   view.findViewById(R.id.channel_settings_name);
        nodeText            = (TextView)        view.findViewById(R.id.channel_settings_node);
        nodeText.setOnClickListener(this);

        linkText            = (TextView)        view.findViewById(R.id.channel_settings_link);
        linkText.setOnClickListener(this);

        descriptionContainer= (ViewGroup)       view.findViewById(R.id.channel_settings_description_container);
        descriptionText     = (ElvavoTextView)   view.findViewById(R.id.channel_settings_description);

        optionsContainer     = (ViewGroup)       view.findViewById(R.id.channel_settings_options);
        dangerousOptionsContainer = (ViewGroup) view.findViewById(R.id.channel_settings_dangerous_options);

        muteSwitch          = (SwitchCompat)    view.findViewById(R.id.channel_settings_mute_switch);
        muteSwitch.setOnClickListener(this);

        alertView           = view.findViewById(R.id.fl_channel_settings_alert);
        // The alert row is hidden entirely on devices where DeviceInfoUtil says the setting is
        // hidden.
        alertView.setVisibility(DeviceInfoUtil.isAlertSettingHidden() ? View.GONE : View.VISIBLE);

        soundSwitch         = (SwitchCompat)    view.findViewById(R.id.channel_settings_sound_switch);
        soundSwitch.setOnClickListener(this);

        sharedCountText     = (TextView)        view.findViewById(R.id.channel_settings_shared_count);
        sharedMediaContainer= view.findViewById(R.id.shared_media_container);
        sharedMediaContainer.setOnClickListener(this);

        membersContainer    = (ViewGroup)       view.findViewById(R.id.channel_settings_members_container);
        membersCountText    = (TextView)        view.findViewById(R.id.channel_settings_members_count);

        adminsContainer     = (ViewGroup)       view.findViewById(R.id.channel_settings_admins_container);
        adminsContainer.setOnClickListener(this);
        adminsCountText     = (TextView)        view.findViewById(R.id.channel_settings_admins_count);

        reportText          = (TextView)        view.findViewById(R.id.channel_settings_report);
        reportText.setOnClickListener(this);

        leaveText           = (TextView)        view.findViewById(R.id.channel_settings_leave);
        leaveText.setOnClickListener(this);

        fab                 = (FloatingActionButton)    view.findViewById(R.id.channel_settings_fab);
        fab.setOnClickListener(this);

        // Created with the view; it must exist before any click handler shows it.
        progressDialog = ElvavoDialogFactory.createProgressDialog(getContext());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restoring here shows the saved description before the room loads. showChannel later
        // overwrites it with the room's own description. This relies on onCreateView having
        // already found descriptionContainer.
        if (savedInstanceState != null) {
            updateDescription(savedInstanceState.getString("channelDescription"));
            iconPath = savedInstanceState.getString("iconPath");
        }

        // With no arguments, a null id is passed to the lookup below.
        String channelId = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            channelId = arguments.getString("CHANNEL_ID");
            this.channelId = channelId;
        }

        // Retrieve the chat room information
        ChannelChatRoomManager.getInstance().retrieveChannelChatRoom(channelId, ChannelChatRoomManager.RetrieveChannelChatRoomMode.QUERY_SERVER_IF_LOCAL_NOT_FOUND,
                new ChannelSettingsFragment$RetrieveChannelCallback(this));
    }

    /**
     * Called for any changed ChannelChatRoom row, not just this channel. Counters update only on a
     * TOTAL_SUBSCRIBERS change whose channel id equals the loaded room's.
     */
    @Override
    public void onChanged(ManagedObject object) {
        Log.info(logTag, "onManagedObjectChanged " + object);

        if (object.hasChange("TOTAL_SUBSCRIBERS")) {
            DBChannelChatRoom updatedChatRoom = (DBChannelChatRoom) object;
            if (chatRoom != null && chatRoom.getChannelId().equals(updatedChatRoom.getChannelId())) {
                // The updated row is passed rather than chatRoom, so the new subscriber total is
                // the one read.
                updateMemberCounts(updatedChatRoom);
            }
        }
    }

    /**
     * Fills the screen from chatRoom, which must be non-null; RetrieveChannelCallback calls it
     * after storing the room. If the activity is gone or finishing, it returns before any listener
     * is registered.
     */
    final void showChannel() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Built here because baseUrl and channelId are both known by now; the link text and the
        // share actions read it afterwards.
        channelUrl = baseUrl + channelId;
        // Must be set before refreshMyRole below, because RoleLoadRunnable reads it on its worker
        // thread.
        currentUserId = ElvavoDatabase$User.currentUser.getString();

        String channelName = (chatRoom.getChannelName() != null) ? chatRoom.getChannelName() : "";
        nameText.setText(channelName);
        // Verified channels get a badge at the end of the name; otherwise all compound drawables
        // are cleared, which removes a badge left from earlier.
        if (chatRoom.isVerified()) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_channel_verified, 0);
        } else {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // Shows the id after an at sign, for example @news, formatted with the app's current
        // locale.
        nodeText.setText(String.format(LanguageUtil.getCurrentLocale().getLocale(), "%s%s", "@", channelId));
        linkText.setText(channelUrl);

        updateDescription(chatRoom.getDescription());

        refreshAvatar();

        // Sets both switches from the room without sending any request.
        updateNotificationSwitches();

        refreshMyRole();

        loadSharedMediaCount();

        // Subscribes to ChannelChatRoom row changes. onChanged filters them to this room, and
        // onDestroyView removes the subscription.
        ManagedObjectContext.addListener(ElvavoTable.ChannelChatRoom, this);
        // The null check keeps a repeated load from registering a second listener. The listener
        // matches events against the room's channel id.
        if (chatRoomListener == null) {
            chatRoomListener = new ChannelSettingsFragment$MyChannelChatRoomListener(this, chatRoom.getChannelId());
            ChannelChatRoomManager.getInstance().addListener(chatRoomListener);
        }

        // onChanged refreshes the counts again later whenever the subscriber total changes.
        updateMemberCounts(chatRoom);

        // Lets PermissionResultReceiver hear the results of permissions requested from the icon
        // picker.
        LocalBroadcastManager.getInstance(activity).registerReceiver(permissionReceiver,
                new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
    }

    /**
     * Reads the subscriber total and the admin list on a worker thread, then writes both counts on
     * the main thread if the fragment is still visible. The admins count adds one for the creator,
     * so 2 admins show as 3.
     */
    private void updateMemberCounts(final DBChannelChatRoom channelChatRoom) {
        ElvavoServiceExecutor.submit(() -> {
            long totalSubscribers = channelChatRoom.getTotalSubscribers();
            ManagedObjectContext moc = new ManagedObjectContext();
            // A fresh context is created for this worker-thread query.
            final ElvavoChatMember[] channelAdmins = ElvavoCCC.getChannelAdmins(moc, channelChatRoom.getChannelId());
            ElvavoServiceExecutor.postToMainThread(() -> {
                if (isVisible()) {
                    membersCountText.setText(String.valueOf(totalSubscribers));
                    adminsCountText.setText(String.valueOf(1 /*add the creator*/ + channelAdmins.length));
                }
            });
        });
    }

    /**
     * Posts the toast to the main thread whatever thread the retrieve callback runs on.
     */
    final void onChannelLoadFailed() {
        ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$LoadFailureRunnable(this));
    }

    /**
     * Muted: mute is on and sound is off and disabled. Not muted: sound is enabled and checked
     * according to the alert mode. No room: mute is off and sound is on.
     */
    private void updateNotificationSwitches() {
        if (chatRoom != null) {
            if (chatRoom.isMuteMode()) {
                muteSwitch.setChecked(true);
                soundSwitch.setEnabled(false);
                soundSwitch.setChecked(false);
            } else {
                muteSwitch.setChecked(false);
                soundSwitch.setEnabled(true);
                soundSwitch.setChecked(chatRoom.isAlertMode());
            }
        } else {
            muteSwitch.setChecked(false);
            soundSwitch.setChecked(true);
        }
    }

    /**
     * Runs ChannelStatusRunnable on a worker thread; its result runnable calls loadAvatarImage.
     */
    private void refreshAvatar() {
        ElvavoServiceExecutor.submit(new ChannelSettingsFragment$ChannelStatusRunnable(this));
    }

    /**
     * Called from the avatar refresh and from icon-change messages; does nothing if the avatar
     * view does not exist.
     */
    final void loadAvatarImage(String iconUrl, String channelName, String channelId) {
        if (avatar != null) {
            ImageManager.getInstance().loadChannelIcon(avatar, iconUrl, channelName, channelId);
        }
    }

    /**
     * Captures the current chatRoom for the worker thread. It is also called again when an admin
     * event names the current user.
     */
    private void refreshMyRole() {
        ElvavoServiceExecutor.submit(new ChannelSettingsFragment$RoleLoadRunnable(this, chatRoom));
    }

    /**
     * Null does nothing. Creator: report and leave are hidden, the fab shows the camera, and the
     * members and admins rows are shown. Admin: the fab shows the message icon, and the members
     * and admins rows are shown. Any other role: if unsubscribed, the options, dangerous options
     * and fab are hidden; otherwise the fab shows the message icon.
     */
    void applyRoleControls(ElvavoChatMember.Role role) {
        if (role == null) {
            return;
        }
        switch (role) {
            case Creator:
                reportText.setVisibility(View.GONE);
                leaveText.setVisibility(View.GONE);

                fab.setImageResource(R.drawable.group_chat_settings_camera);

                membersContainer.setVisibility(View.VISIBLE);
                // Only creators and admins get a click listener on the members row, which opens
                // the add-members screen.
                membersContainer.setOnClickListener(this);

                adminsContainer.setVisibility(View.VISIBLE);
                break;
            case Admin:
                fab.setImageResource(R.drawable.channel_message);

                membersContainer.setOnClickListener(this);
                membersContainer.setVisibility(View.VISIBLE);

                adminsContainer.setVisibility(View.VISIBLE);
                break;
            default:
                if (chatRoom.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Unsubscribed) {
                    optionsContainer.setVisibility(View.GONE);
                    dangerousOptionsContainer.setVisibility(View.GONE);
                    fab.setVisibility(View.GONE);
                } else {
                    fab.setImageResource(R.drawable.channel_message);
                }
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // When this fragment is not the current one, the menu is left untouched, so another
        // screen's items are not replaced.
        if (!isCurrentFragment()) return;

        // Clear all menu first
        menu.clear();

        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.channel_settings, menu);

        // Show edit settings option only if the user is the channel creator.
        menu.findItem(R.id.edit_settings).setVisible(myRole == ElvavoChatMember.Role.Creator);
    }

    /**
     * Handles the edit and shortcut items itself; anything else goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Edit channel settings option
            case R.id.edit_settings: {
                // Requires the host activity to be MainActivity.
                MainActivity activity = (MainActivity) getActivity();
                activity.getNavigationManager().beginTransaction().replace(FragmentInfo.CHANNEL_SETTINGS_EDIT)
                        .setFragmentProcessor((fragment, fragmentInfo) -> {
                            Bundle args = new Bundle();
                            // The processor runs when the edit fragment is created and copies the
                            // name, id and description current at that moment into its arguments.
                            args.putString("CHANNEL_NAME", chatRoom.getChannelName());
                            args.putString("CHANNEL_ID", channelId);
                            args.putString("DESCRIPTION", chatRoom.getDescription());

                            fragment.setArguments(args);
                        })
                        .commit();

                result = true;
                break;
            }
            case R.id.menu_channel_shortcut: {
                // Creates a launcher shortcut for the loaded room.
                new LauncherShortcutHelper(this).createShortcut(chatRoom);
                result = true;
                break;
            }
            default:
                break;
        }
        // Items not handled above fall through to the base class.
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for every click listener set in onCreateView and
        // applyRoleControls.
        switch (view.getId()) {
            case R.id.channel_settings_mute_switch: {
                SwitchCompat button = (SwitchCompat) view;
                // The click has already flipped the switch, so isChecked is the requested new
                // state; on failure, SetMuteFailureRunnable toggles it back.
                boolean muted = button.isChecked();
                Log.debug(logTag, "mMuteSwitch checked changed to " + muted);

                // Update mute mode
                progressDialog.showDialog();
                runTask(new SetMuteTask(channelId, muted, new ChannelSettingsFragment$SetMuteCallback(this)));
                break;
            }
            case R.id.channel_settings_sound_switch: {
                SwitchCompat button = (SwitchCompat) view;
                // As with mute, the switch already shows the requested state, and
                // SetAlertFailureRunnable reverts it on failure.
                boolean alerted = button.isChecked();
                Log.debug(logTag, "mSoundSwitch checked changed to " + alerted);

                // Update alert mode
                progressDialog.showDialog();
                runTask(new SetAlertTask(channelId, alerted, new ChannelSettingsFragment$SetAlertCallback(this)));
                break;
            }
            case R.id.shared_media_container: {
                // Ignored until the room is loaded, because the room's name is passed to the
                // gallery.
                if (chatRoom == null) {
                    break;
                }
                // Opens shared media for this one channel, passed as a one-element list.
                SharedMediaActivity.start(getContext(), ElvavoChatType.CHANNEL, Lists.newArrayList(channelId), chatRoom.getChannelName(), null);
                break;
            }
            // Both the link text and the @id text open the same share menu.
            case R.id.channel_settings_link:
            case R.id.channel_settings_node:
                showShareOptions();
                break;
            case R.id.channel_settings_report: {
                showReportDialog();
                break;
            }
            case R.id.channel_settings_leave: {
                confirmLeaveChannel();
                break;
            }
            case R.id.channel_settings_members_container: {
                // The id is copied into a local that serves as the transaction tag and is captured
                // by the processor lambda, which runs later.
                final String channelIdCache = channelId;
                ((MainActivity) getActivity()).getNavigationManager().beginTransaction().replace(FragmentInfo.CHANNEL_MEMBERS_ADD)
                        .setTag(channelIdCache)
                        .setFragmentProcessor((fragment, fragmentInfo) -> {
                            Bundle args = new Bundle();
                            args.putString("CHANNEL_ID", channelIdCache);
                            fragment.setArguments(args);
                        })
                        .commit();
                break;
            }
            case R.id.channel_settings_admins_container: {
                // AdminsFragmentProcessor reads channelId and myRole from the fragment when the
                // admins screen is created.
                final String channelIdCache = channelId;
                ((MainActivity) getActivity()).getNavigationManager().beginTransaction().replace(FragmentInfo.CHANNEL_ADMINS).setTag(channelIdCache)
                        .setFragmentProcessor(new ChannelSettingsFragment$AdminsFragmentProcessor(this))
                        .commit();
                break;
            }
            case R.id.channel_settings_fab: {
                // For the creator the fab changes the icon; for anyone else it opens the chat.
                if (myRole == ElvavoChatMember.Role.Creator) {
                    showIconPickerDialog();
                } else {
                    openChat();
                }
                break;
            }
        }
    }

    /**
     * Pops this screen off the back stack first, then opens the channel chat from the same
     * activity.
     */
    private void openChat() {
        ((MainActivity)getActivity()).getNavigationManager().popBackStack();
        ChannelNavigationHelper.openChannelChatRoom((MainActivity) getActivity(), channelId);
    }

    /**
     * Counts on a worker thread; the result runnable updates the count text.
     */
    private void loadSharedMediaCount() {
        ElvavoServiceExecutor.submit(new ChannelSettingsFragment$SharedMediaCountRunnable(this));
    }

    private void showShareOptions() {
        if (!isVisible()) {
            Log.info(logTag, "This fragment has been released.");
            return;
        }
        // The item order must match the positions handled in ChannelMenuClickListener: 0 forward,
        // 1 share, 2 copy.
        final CharSequence[] items = new String[] {
                getString(R.string.ss_forward),
                getString(R.string.default_maaiime_share),
                getString(R.string.channel_copy_link_sentence_case)
        };

        DialogInterface.OnClickListener callback = new ChannelSettingsFragment$ChannelMenuClickListener(this);

        ElvavoDialogFactory.getInstance().newBuilder(getActivity())
                .setTitle(getString(R.string.SELECT_ACTION))
                .setItems(items, callback)
                .show();
    }

    final void forwardChannel() {
        final FragmentActivity activity = getActivity();
        // The instanceof test also rejects a null activity.
        if (!(activity instanceof MainActivity)) {
            Log.error(logTag, "MainActivity is null!!");
            return;
        }
        ((MainActivity) activity).getNavigationManager().beginTransaction().replace(FragmentInfo.MAIN_FORWARD)
                .setFragmentProcessor(new ChannelSettingsFragment$ForwardFragmentProcessor(this))
                .commit();
    }

    final void shareChannelLink() {
        // Sends the share text containing channelUrl through the system chooser.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.channel_share_text, channelUrl));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.channel_url_share_title)));
    }

    final void copyChannelLink() {
        // Does nothing until a channel id is known.
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        UiUtils.copyToClipboard(getResources().getText(R.string.channel_url), channelUrl);

        Toast.makeText(getActivity(),
                getResources().getText(R.string.channel_url_link_copied),
                Toast.LENGTH_LONG).show();
    }

    private void openRoomList() {
        if (!isVisible()) {
            Log.info(logTag, "This fragment has been released.");
            return;
        }
        FragmentNavigationManager navigationManager = ((MainActivity)getActivity()).getNavigationManager();
        // If a chat list is on the back stack, it pops back to it. If there is none, or the pop
        // fails, it replaces the current screen with a new chat list.
        if (!navigationManager.hasFragment(FragmentInfo.CHATS)
                || !navigationManager.popBackStackTo(FragmentInfo.CHATS)) {
            navigationManager.beginTransaction()
                    .replace(FragmentInfo.CHATS)
                    .commit();
        }
    }

    private void confirmLeaveChannel() {
        if (!isVisible()) {
            Log.info(logTag, "This fragment has been released.");
            return;
        }
        // LeaveChannelConfirmListener starts the leave when its button is clicked; the other
        // listener slot is null.
        ChannelSettingsFragment$LeaveChannelConfirmListener negativeListener = new ChannelSettingsFragment$LeaveChannelConfirmListener(this);

        ElvavoDialogFactory.getInstance().buildWithOkCancel(
                getActivity(), getString(R.string.POPUP_WISPI),
                getString(R.string.leave_channel_dialog_message),
                negativeListener, null)
                .setCancelable(true).show();
    }

    /**
     * On the main thread, it closes the progress dialog if the fragment is visible, then returns
     * to the chat list. openRoomList does nothing once the fragment is hidden.
     */
    final void onChannelLeft() {
        ElvavoServiceExecutor.postToMainThread(() -> {
            if (isVisible()) {
                progressDialog.dismiss();
            }
            openRoomList();
        });
    }

    /**
     * Logs on the calling thread, then posts the error dialog to the main thread.
     */
    void showLeaveError(ElvavoError error, String result) {
        Log.error(logTag, "Error on channel leave attempt:" + error.getCode() + " " + result);
        ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$LeaveErrorRunnable(this, error));
    }

    private void showReportDialog() {
        if (!isVisible()) {
            Log.info(logTag, "This fragment has been released.");
            return;
        }
        final FragmentActivity activity = getActivity();
        // Inflated without a parent because the dialog hosts this view.
        final View input = LayoutInflater.from(getContext()).inflate(R.layout.channel_settings_report, null);
        TextView limitCounter = (TextView) input.findViewById(R.id.tv_countLimit);
        EditText source = (EditText) input.findViewById(R.id.et_report);

        // The limit is used only in the counter text shown while typing.
        final int limit = getResources().getInteger(R.integer.channel_settings_report_limit);

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(activity);
        builder.setTitle(getString(R.string.ss_report));
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.channel_submit),
                new ChannelSettingsFragment$SubmitReportClickListener(this, source));
        builder.setNegativeButton(getString(R.string.CANCEL), null);
        builder.setCancelable(true);

        builder.show();

        // The watcher is attached after show(), so the counter text changes from the first edit
        // onward.
        source.addTextChangedListener(new ChannelSettingsFragment$ReportTextWatcher(this, limitCounter, limit));
    }

    /**
     * Posts the success dialog only while the fragment is visible.
     */
    final void onReportSent() {
        if (!isVisible()) {
            Log.info(logTag, "This fragment has been released.");
            return;
        }
        ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$ReportSuccessRunnable(this));
    }

    /**
     * Builds the dialog from the current activity; it runs on the main thread through
     * ReportSuccessRunnable.
     */
    final void showReportSuccess() {
        ElvavoDialogFactory.getInstance().buildFromResIds(getActivity(),
                R.string.ss_report, R.string.report_submitted).show();
    }

    /**
     * Logs first, so the error is recorded even when the fragment is hidden and no dialog is
     * shown.
     */
    void showReportError(ElvavoError error, String result) {
        Log.error(logTag, "Error on submitting a report:" + error.getCode() + " " + result);
        if (!isVisible()) {
            Log.info(logTag, "This fragment has been released.");
            return;
        }
        ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$ReportErrorRunnable(this, error));
    }

    /**
     * Runs on the handler's thread for messages from MyChannelChatRoomListener, and only while
     * MyHandler finds the fragment added. Each branch acts only when chatRoom is loaded, and a
     * null obj becomes an empty string.
     */
    void dispatchMessage(Message message) {
        switch (message.what) {
            case 1000: {
                if (chatRoom != null) {
                    String newName = (message.obj != null) ? (String) message.obj : "";
                    // The room object is updated too, so later reads such as the edit screen's
                    // arguments see the new name.
                    chatRoom.setChannelName(newName);
                    if (nameText != null) {
                        nameText.setText(newName);
                    }
                }
                break;
            }
            case 1010: {
                if (chatRoom != null) {
                    String newDesc = (message.obj != null) ? (String) message.obj : "";
                    chatRoom.setDescription(newDesc);
                    if (descriptionText != null) {
                        updateDescription(newDesc);
                    }
                }
                break;
            }
            case 1020: {
                if (chatRoom != null) {
                    String newAvatarUrl = (message.obj != null) ? (String) message.obj : "";
                    // Reloads the avatar with the new URL, the current name and the channel id.
                    loadAvatarImage(newAvatarUrl, chatRoom.getChannelName(), channelId);
                }
                break;
            }
            case 1040: {
                if (chatRoom != null) {
                    String changedAdminMSISDN = (message.obj != null) ? (String) message.obj : "";
                    // If this is the current user
                    if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(changedAdminMSISDN)) {
                        refreshMyRole();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void showIconPickerDialog() {
        final MainActivity activity = (MainActivity) getActivity();
        // The item order must match ImageSourceClickListener: 0 gallery, 1 camera.
        final CharSequence[] items = new String[] {
                getString(R.string.from_gallery),
                getString(R.string.from_camera)
        };

        DialogInterface.OnClickListener callback = new ChannelSettingsFragment$ImageSourceClickListener(this, activity);

        ElvavoDialogFactory.getInstance().newBuilder((Context) activity)
                .setItems(items, callback)
                .show();
    }

    /**
     * Tasks go through this executor so that onDestroyView can cancel them.
     */
    void runTask(Task task) {
        taskExecutor.execute(task);
    }

    /**
     * Uploads iconPath for this channel. UploadIconCallback then either closes the progress dialog
     * or shows the retry dialog.
     */
    final void uploadChannelIcon() {
        runTask(new UploadChannelIconTask(channelId, iconPath,
                new ChannelSettingsFragment$UploadIconCallback(this)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.info(logTag, "onActivityResult");
        // A cancelled or failed pick leaves everything unchanged.
        if (resultCode != Activity.RESULT_OK) return;

        // Get an image from gallery or camera
        switch (requestCode) {
            // These are the result codes PermissionResultReceiver uses when it starts the gallery
            // and camera pickers.
            case 10100:
            case 10300:
                if (data != null && data.hasExtra("PICK_MEDIA_READY_KEY")) {
                    // The path is stored before the upload so that a retry can reuse it.
                    iconPath = new File(data.getStringExtra("PICK_MEDIA_READY_KEY")).getAbsolutePath();
                    Log.info(logTag, "Chosen image for channel avatar: " + iconPath);
                    // Upload the chosen image as the channel icon
                    progressDialog.showDialog();
                    uploadChannelIcon();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.info(logTag, "onSaveInstanceState");
        outState.putString("iconPath", iconPath);
        // The saved description is restored in onViewCreated before the room loads.
        outState.putString("channelDescription", descriptionText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu each time the screen resumes, so the edit item follows the latest
        // role.
        getActivity().invalidateOptionsMenu();
        Analytics.logScreen(getActivity(), "Channel Settings screen", logTag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes what showChannel and runTask set up: the row listener, pending tasks, the channel
        // listener, the receiver and the progress dialog.
        ManagedObjectContext.removeListener(ElvavoTable.ChannelChatRoom, this);
        taskExecutor.cancelAll();
        if (chatRoomListener != null) {
            ChannelChatRoomManager.getInstance().removeListener(chatRoomListener);
            // Cleared so that a later showChannel on a new view registers a fresh listener.
            chatRoomListener = null;
        }
        FragmentActivity activity = getActivity();
        // The activity is needed to reach the LocalBroadcastManager.
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(permissionReceiver);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Null or empty text hides the description block; otherwise the block is shown with the text.
     */
    private void updateDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            descriptionContainer.setVisibility(View.GONE);
        } else {
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        }
    }

    /**
     * PermissionResultReceiver uses this to pick a channel-icon image with cropping turned on.
     */
    public PickMediaSession.Builder createPickMediaBuilder() {
        return new PickMediaSession.Builder()
                .setImageType(PickMediaSession.ImageType.CHANNEL_ICON)
                .setCropEnabled(true);
    }

    @Override
    public void onConnected(IElvavoConnect connectService) {
        // Not care
    }

    /**
     * On success this only closes the progress dialog, posted to the main thread, and only while
     * the fragment is visible.
     */
    final void onIconUploaded() {
        if (!isVisible()) {
            Log.info(logTag, "This fragment has been released.");
            return;
        }
        ElvavoServiceExecutor.postToMainThread(new ChannelSettingsFragment$DismissRunnable(this));
    }

    /**
     * Shows a non-cancelable error whose message contains the code. For example, an errorCode of
     * "500" shows 500, and a non-numeric code shows the upload id. Retry shows the progress dialog
     * and uploads again; Cancel just closes the dialog.
     */
    void showUploadIconError(int statusCode) {
        if (!isVisible()) {
            Log.info(logTag, "This fragment has been released.");
            return;
        }
        // Touches the dialog and builds views directly, so this must be called on the main thread.
        progressDialog.dismiss();

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(getActivity());
        builder.setTitle(R.string.ERROR);
        builder.setMessage(getString(R.string.channel_upload_icon_error, statusCode));
        builder.setPositiveButton(R.string.Retry, new ChannelSettingsFragment$RetryUploadClickListener(this));
        builder.setNeutralButton(R.string.CANCEL, null);
        builder.setCancelable(false);
        builder.show();
    }
}
