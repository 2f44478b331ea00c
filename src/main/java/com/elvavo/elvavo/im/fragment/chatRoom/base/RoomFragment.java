/*
 * Builds its whole view in code and hands the work to one RoomPresenter over a ChatRoomModel. Both
 * are made in onCreate from the RoomStateHolder read off the arguments, so they outlive any single
 * view. The presenter drives the screen through IRoomView; user input goes back to it through
 * IInputListener, the attach panel and the toolbar menu. Share events from RxEventBus wait in
 * pendingShares until there is a view and the input bar has an active state, and setInputPanelType
 * replays them. onViewCreated wires every view and listener first, then attaches and starts the
 * presenter.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBNativeContact;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.AbsShareEvent;
import com.elvavo.elvavo.events.room.ShareGfyEvent;
import com.elvavo.elvavo.events.room.ShareLocationEvent;
import com.elvavo.elvavo.events.room.ShareMediaEvent;
import com.elvavo.elvavo.events.room.ShareWebMusicEvent;
import com.elvavo.elvavo.events.room.ShareWebVideoEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.ChatRoomInfoFragment;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareFileShareTask;
import com.elvavo.elvavo.im.fragment.chatRoom.RoomRecyclerAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.ShowEphemeralTask;
import com.elvavo.elvavo.im.fragment.chatRoom.ThemeFragment;
import com.elvavo.elvavo.im.fragment.chatRoom.actionmode.ActionModeView;
import com.elvavo.elvavo.im.fragment.chatRoom.actionmode.IActionModeView;
import com.elvavo.elvavo.im.fragment.chatRoom.bubbles.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.events.MessageActionType;
import com.elvavo.elvavo.im.fragment.chatRoom.holder.RoomStateHolder;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll.IScrollStrategy;
import com.elvavo.elvavo.im.fragment.chatRoom.menu.RoomOptionMenu;
import com.elvavo.elvavo.im.fragment.chatRoom.swipe.SwipeToReplyItemHandler;
import com.elvavo.elvavo.im.fragment.chatRoom.swipe.SwipeToReplyTouchHelper;
import com.elvavo.elvavo.im.share.location.PreviewLocationFragment;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareFragment;
import com.elvavo.elvavo.im.ui.ShareAttachmentPanel;
import com.elvavo.elvavo.imageeditor.PickMediaSession;
import com.elvavo.elvavo.im.ui.ShareAssetPanel;
import com.elvavo.elvavo.im.ui.input.IInputListener;
import com.elvavo.elvavo.im.ui.input.IInputView;
import com.elvavo.elvavo.im.ui.input.InputView;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;
import com.elvavo.elvavo.mediagallery.ChatRoomCaptionMediaPagerActivity;
import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.mediaplayer.params.ChatMediaParameters;
import com.elvavo.elvavo.mediaplayer.ui.MediaPlayerSupportFragment;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MainAlbumActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.ui.channel.forward.controller.ForwardMainFragment;
import com.elvavo.elvavo.ui.channel.forward.model.ForwardContentWrapper;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.textlink.TagLinkDialog;
import com.elvavo.elvavo.ui.textlink.TagLinkEvent;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.IntentManager;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.type.ElvavoError;
import com.welvetra.wispiapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat room screen (FragmentInfo.NEW_CHAT_ROOM): the toolbar with the action mode, the message
 * list, the input bar, the share (emoji and sticker) panel and the attach panel. RoomPresenter
 * does the work; this fragment shows what it asks for and passes the user's input on. It is opened
 * by MainActivity.openRoomFragment, with arguments that RoomStateHolder reads.
 */
public class RoomFragment extends MediaPlayerSupportFragment implements IRoomView, IInputListener,
        MainActivity$IOnBackPressedInterceptor, ShareAttachmentPanel.OnAttachmentsListener {

    private static final String logTag = RoomFragment.class.getSimpleName();
    /**
     * Request codes of this fragment's own requests. onRequestPermissionsResult and
     * onActivityResult hand any other code to the superclass.
     */
    private static final int REQUEST_PERMISSIONS = 3301;
    private static final int REQUEST_DOCUMENT = 3302;
    private static final int REQUEST_CAMERA = 3303;
    private static final int REQUEST_EPHEMERAL = 3304;
    /**
     * Another page is asked for when the list shows one of its last few (oldest) messages.
     */
    private static final int LOAD_MORE_THRESHOLD = 5;

    /**
     * Read once in onCreate and never replaced. Its roomId keys the model, the theme and several
     * navigation tags.
     */
    private RoomStateHolder stateHolder;
    private IRoomPresenter presenter;

    private Toolbar toolbar;
    private ActionModeView actionModeView;
    private RoomOptionMenu optionMenu;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RoomRecyclerAdapter adapter;
    private InputView inputView;
    private ShareAssetPanel sharePanel;
    private ShareAttachmentPanel attachmentsPanel;
    private TextView unreadBadge;
    private TextView emptyView;
    private ImageView ephemeralView;
    private ProgressBar progressBar;
    private ImageView background;

    /**
     * Subscribed in onCreate and disposed in onDestroy, so they outlive each view. Their handlers
     * check for a view or the resumed state themselves.
     */
    private Disposable shareEvents;
    private Disposable linkEvents;
    /**
     * Shares that arrived while there was no view or no active input state, kept in arrival order.
     * setInputPanelType replays them, oldest first.
     */
    private final List<AbsShareEvent> pendingShares = new ArrayList<>();
    /**
     * Mirrors the last setLoadingEnabled value. While it is true, scrolling asks for no more
     * pages.
     */
    private boolean allLoaded;
    private boolean assetsLoaded;
    /**
     * The message id of the ephemeral image on screen, or null when none is shown. A later timer
     * or removal hides the image only while the id still matches.
     */
    private String shownEphemeralId;
    /** The gallery was opened from this room: the media picked there are for it. */
    private boolean pickingMedia;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give an empty bundle, so fromBundle is always handed a bundle.
        stateHolder = RoomStateHolder.fromBundle(getArguments() != null ? getArguments() : new Bundle());
        presenter = new RoomPresenter(stateHolder, new ChatRoomModel(stateHolder.roomId));
        // For the fragment's whole life: a share picked on a screen that replaced the room's view
        // (search results) arrives while the room is on the back stack, and is sent once the view
        // is back and its input is set up.
        shareEvents = RxEventBus.getInstance().ofType(AbsShareEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onShareEvent);
        // A link touched in a bubble (TagLinkMovementMethod) is offered to copy or open, as in the channel room.
        linkEvents = RxEventBus.getInstance().ofType(TagLinkEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // A link event that comes while the room is paused or on the back stack shows
                    // no dialog and is dropped.
                    if (isResumed()) {
                        TagLinkDialog.showLinkOptions(getContext(), event);
                    }
                });
        // On re-creation the fragment manager restores the child fragment itself. Adding it again
        // would put a second fragment under the tag "theme".
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(new RoomTheme(), "theme").commit();
        }
    }

    /**
     * The room's theme, through ThemeFragment: its chat background behind the messages. It loads
     * the room's theme whenever the room is shown and when the room's theme changes while it is
     * open (showTheme), and, registered under the room's id, it also gets each theme the group's
     * info screen loads for the room (picked there, or another member's).
     */
    public static class RoomTheme extends ThemeFragment {
        private String roomId;

        @Override
        public void onResume() {
            super.onResume();
            // Read on each resume, after the parent's onCreate has set stateHolder. The same id is
            // later used to unregister.
            roomId = ((RoomFragment) getParentFragment()).stateHolder.roomId;
            registerListener(roomId);
            // The stored theme is shown at once, before any change arrives through the listener.
            show(ElvavoChatRoom.readTheme(roomId));
        }

        void show(String theme) {
            // A null or empty theme leaves the current background as it is.
            if (!TextUtils.isEmpty(theme)) {
                loadThemeInBackground(theme, roomId);
            }
        }

        @Override
        public void onDestroy() {
            unregisterListener(roomId);
            super.onDestroy();
        }

        @Override
        protected void onThemeUpdated() {
            // Called when a loaded theme is ready; it paints the theme into the parent's
            // background view.
            displayChatRoomBackground(((RoomFragment) getParentFragment()).background, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // The rows go top to bottom: toolbar, player bar, message area, input bar, share panel.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        toolbar = new Toolbar(context);
        toolbar.setId(R.id.actionbar_toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
        // An action bar's height: the room's bar (ActionModeView) fills the toolbar.
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material)));

        // The collapsed player bar (MediaPlayerSupportFragment) goes here, under the toolbar.
        FrameLayout player = new FrameLayout(context);
        player.setId(R.id.mp_container);
        player.setVisibility(View.GONE);
        root.addView(player, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(context);
        // Weight 1 with a height of 0 gives the message area all the height the other rows leave.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The message area's children stack in the order they are added, so each later one draws
        // over the earlier ones: background, list, empty text, progress, ephemeral image, attach
        // panel.
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        content.addView(background, matchParent());

        recyclerView = new RecyclerView(context);
        content.addView(recyclerView, matchParent());

        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        content.addView(emptyView, matchParent());

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ephemeralView = new ImageView(context);
        // Opaque black, so the ephemeral image fully covers the messages under it.
        ephemeralView.setBackgroundColor(0xff000000);
        ephemeralView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ephemeralView.setVisibility(View.GONE);
        content.addView(ephemeralView, matchParent());

        attachmentsPanel = new ShareAttachmentPanel(context);
        content.addView(attachmentsPanel, matchParent());

        inputView = new InputView(context);
        inputView.setOrientation(LinearLayout.VERTICAL);
        root.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        sharePanel = new ShareAssetPanel(context);
        // Starts hidden; only onEmojiClicked shows it.
        sharePanel.setPanelVisible(false);
        root.addView(sharePanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();

        // Built from the chat type, so the toolbar's items depend on the kind of room.
        optionMenu = new RoomOptionMenu(stateHolder.chatType, activity.getMenuInflater());
        toolbar.setOnMenuItemClickListener(this::onRoomMenuItemClicked);
        actionModeView = new ActionModeView(view, activity.getMenuInflater(), presenter);

        // The adapter reports selection, bubble events and read positions straight to the
        // presenter, not through this fragment.
        adapter = new RoomRecyclerAdapter(activity);
        adapter.setSelectEvent(presenter);
        adapter.setMessageEvent(presenter);
        adapter.setReadListener(presenter);
        // The list is newest first, so the newest message sits at the bottom.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Every scroll step checks whether the next page is needed.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                loadMoreIfNeeded();
            }
        });
        // A swipe on a bubble starts a reply to its message, the same as the reply action.
        SwipeToReplyItemHandler swipeHandler = new SwipeToReplyItemHandler(activity) {
            @Override
            public void onSwipeReply(ChatRoomBubble swipedBubble) {
                presenter.replyMessage(swipedBubble.getMessage());
            }
        };
        swipeHandler.setActionModeView(actionModeView);
        new SwipeToReplyTouchHelper(swipeHandler).attachToRecyclerView(recyclerView);

        inputView.setIInputListener(this);
        sharePanel.setOnAssetsListener(presenter);
        attachmentsPanel.setShareListener(this);

        presenter.attachView(this);
        // After attachView: initialize resets the menu through the presenter, which hands it to
        // this view.
        actionModeView.initialize();
        // No view built in onCreateView carries this id. It is looked up in the fragment's view
        // tree after the ActionModeView has been set up.
        unreadBadge = (TextView) view.findViewById(R.id.unread_count_text);
        // A null title leaves the action mode view's own title in place.
        if (stateHolder.title != null) {
            actionModeView.setTitle(stateHolder.title);
        }
        // Started last, once every listener is wired and the view is attached.
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The room's own toolbar takes the main screen's place while the room is shown.
        getActivity().findViewById(R.id.main_toolbar).setVisibility(View.GONE);
        presenter.resume();
    }

    /** Back from a screen over the room: MainActivity showed its toolbar for that screen. */
    @Override
    public void onFragmentReady() {
        getActivity().findViewById(R.id.main_toolbar).setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // The main toolbar is shown again before the presenter pauses, so any screen pushed over
        // the room has it.
        getActivity().findViewById(R.id.main_toolbar).setVisibility(View.VISIBLE);
        presenter.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The presenter lets go of the view first; then the option menu is torn down.
        presenter.destroyView();
        optionMenu.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // After disposal no share or link event reaches this fragment.
        shareEvents.dispose();
        linkEvents.dispose();
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onMediaPlayerChanged(IMediaPlayer player) {
        // Each new player from MediaPlayerSupportFragment is passed on to the presenter.
        presenter.setMediaPlayer(player);
    }

    @Override
    public boolean onBackPressed() {
        return presenter.isInputEmpty();
    }

    /**
     * Jumps to messageId when this fragment shows roomId and returns true; another room is left
     * alone (false), so the caller opens the room itself.
     */
    public boolean onRoomEvent(String roomId, String messageId) {
        // Any null, or a different room id, answers false without touching the list. A room id of
        // another chat returns false, and the caller opens that room itself.
        if (stateHolder == null || presenter == null || roomId == null || !roomId.equals(stateHolder.roomId)) {
            return false;
        }
        presenter.filterMessages(messageId);
        return true;
    }

    private void onShareEvent(AbsShareEvent event) {
        // Media events count only for the room that opened the gallery (pickingMedia). The other
        // share types are taken by any room fragment that receives them.
        if (event instanceof ShareMediaEvent && !pickingMedia) {
            // Media picked for another room.
            return;
        }
        // Queued while there is no view or the input bar has no active state. setInputPanelType
        // replays the queue later.
        if (getView() == null || !inputView.hasActiveState()) {
            pendingShares.add(event);
            return;
        }
        // pickingMedia stays true on this branch, so the media event that the edit screen sends
        // afterwards is still accepted by this room.
        if (event instanceof ShareMediaEvent && event.getShareType() == 3406) {
            // Picked in the gallery: captioned in the edit screen, which sends them (3407).
            startActivity(IntentManager.createMultiMediaEditIntent(getActivity(), (ShareMediaEvent) event, stateHolder.roomId));
        } else if (event instanceof ShareMediaEvent) {
            // Any other media event ends the pick, so later media events meant for other rooms are
            // ignored.
            pickingMedia = false;
            presenter.sendMediaList(((ShareMediaEvent) event).getMediaObjects());
        } else if (event instanceof ShareWebVideoEvent) {
            presenter.shareWebVideo((ShareWebVideoEvent) event);
        } else if (event instanceof ShareWebMusicEvent) {
            presenter.shareWebMusic((ShareWebMusicEvent) event);
        } else if (event instanceof ShareGfyEvent) {
            presenter.shareZalnomex((ShareGfyEvent) event);
        } else if (event instanceof ShareLocationEvent) {
            presenter.shareLocation((ShareLocationEvent) event);
        }
    }

    private void loadMoreIfNeeded() {
        // Example: with 40 messages loaded, the check passes once position 35 or beyond is
        // visible. With no data, or with allLoaded set, nothing is asked. Every scroll step past
        // that line asks again.
        if (!allLoaded && adapter.getDataCount() > 0
                && layoutManager.findLastVisibleItemPosition() >= adapter.getDataCount() - LOAD_MORE_THRESHOLD) {
            // This scroll check uses the presenter's clearInput call to ask for the next, older
            // page.
            presenter.clearInput();
        }
    }

    private boolean onRoomMenuItemClicked(MenuItem item) {
        // Item ids of RoomOptionMenu: 1111 video call, 1112 free call, 1113 tariff call, 1114 clear
        // chat history, 1115 block user, 1116 unblock user.
        switch (item.getItemId()) {
            case 1111:
                presenter.sendCallMediaMessage(null, false, ICallSession.Media.VIDEO);
                return true;
            case 1112:
                presenter.sendCallMediaMessage(null, false, ICallSession.Media.AUDIO);
                return true;
            case 1113:
                // The number for an off-net call comes from the room id, first stripped of its
                // parenthetical part and then of its email domain.
                CallManager.getInstance().startOffNetCall(
                        StringUtil.stripEmailDomain(StringUtil.stripParenthetical(stateHolder.roomId)), stateHolder.title, false);
                return true;
            case 1114:
                // The history is refreshed only after the user confirms.
                ChatRoomUtil.showClearHistoryDialog(getActivity(), stateHolder.title,
                        (dialog, which) -> presenter.refreshMessages());
                return true;
            case 1115:
                // Block and unblock run only when their dialog is confirmed, as setLoading(true)
                // and setLoading(false).
                ChatRoomUtil.showBlockUserDialog(getActivity(), (dialog, which) -> presenter.setLoading(true));
                return true;
            case 1116:
                ChatRoomUtil.showUnblockUserDialog(getActivity(), (dialog, which) -> presenter.setLoading(false));
                return true;
            // Unknown ids return false, leaving the click unhandled here.
            default:
                return false;
        }
    }

    private MainActivity getMainActivity() {
        // Null when there is no host activity or the host is not MainActivity. Every caller checks
        // for null.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    /**
     * Pushes a screen of the main activity over the room, keeping the room on the back stack.
     */
    private void navigate(FragmentInfo info, String tag, FragmentNavigationManager.FragmentProcessor processor) {
        MainActivity activity = getMainActivity();
        // Without MainActivity the screen is only logged and never opened.
        if (activity == null) {
            Log.error(logTag, "MainActivity is gone, cannot open " + info);
            return;
        }
        // ADD keeps the room underneath on the back stack, so going back returns to it.
        FragmentNavigationManager.Transaction transaction = activity.getNavigationManager().beginTransaction()
                .add(info)
                .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD);
        if (tag != null) {
            transaction.setTag(tag);
        }
        // The processor receives the new fragment and its FragmentInfo; callers use it to set
        // arguments or bind data.
        if (processor != null) {
            transaction.setFragmentProcessor(processor);
        }
        transaction.commit();
    }

    private RoomStateMessage findMessage(String messageId) {
        // A linear search over the messages the adapter holds. A message that is not loaded yet
        // gives null.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            RoomStateMessage message = adapter.getMessage(i);
            if (message != null && messageId.equals(message.messageId)) {
                return message;
            }
        }
        return null;
    }

    /* IRoomView */

    @Override
    public IInputView getInputView() {
        return inputView;
    }

    @Override
    public IActionModeView getActionModeView() {
        return actionModeView;
    }

    /**
     * Assumes the theme fragment added in onCreate is present under the tag "theme".
     */
    @Override
    public void showTheme(String theme) {
        ((RoomTheme) getChildFragmentManager().findFragmentByTag("theme")).show(theme);
    }

    @Override
    public void showTitle(String unreadCount) {
        unreadBadge.setText(unreadCount);
        // null hides the badge; any string, even an empty one, shows it.
        unreadBadge.setVisibility(unreadCount == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void close() {
        // Pops the top of the back stack. Without a fragment manager nothing happens.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean isAtBottom() {
        // True only while the action mode view is in mode 1.
        return actionModeView.getMode() == 1;
    }

    @Override
    public void refreshSelection() {
        // Rebinds every row, so each bubble redraws its selection state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSelection(int[] added, int[] removed) {
        // Added and removed positions are redrawn the same way; a position in both arrays is
        // redrawn twice.
        for (int position : added) {
            adapter.notifyItemChanged(position);
        }
        for (int position : removed) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void clearSelection() {
        ElvavoChatRoom room = ElvavoChatRoom.getRoomById(stateHolder.roomId);
        // A room that ElvavoChatRoom does not know does nothing.
        if (room == null) {
            return;
        }
        // Groups open the info screen, tagged with the room id and bound to this room object. Any
        // other room goes to the presenter with the room id stripped of its parenthetical part.
        if (stateHolder.chatType == ElvavoChatType.GROUP) {
            navigate(FragmentInfo.CHAT_ROOM_INFO, stateHolder.roomId,
                    (fragment, info) -> ((ChatRoomInfoFragment) fragment).bindChatRoom(room));
        } else {
            presenter.onTextChanged(StringUtil.stripParenthetical(stateHolder.roomId));
        }
    }

    @Override
    public void showMessageAction(int actionId, List<RoomStateMessage> messages) {
        // The list becomes the varargs array for addStateMessages; an empty list passes an empty
        // array.
        presenter.addStateMessages(actionId, messages.toArray(new RoomStateMessage[0]));
    }

    @Override
    public void resetMenu(Menu menu) {
        optionMenu.createMenu(menu);
    }

    @Override
    public void setActionMode(int mode) {
        // Uses switchState. setInputPanelType, by contrast, sets the base state that the queued
        // shares wait on.
        inputView.switchState(mode);
    }

    @Override
    public void showLoading() {
        sharePanel.setPanelVisible(false);
        attachmentsPanel.hidePanel(true);
    }

    @Override
    public void hideLoading() {
        // Pushes the store over the room, the same as showEmpty.
        navigate(FragmentInfo.STORE, null, null);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingEnabled(boolean enabled) {
        // Stored as allLoaded, which loadMoreIfNeeded checks, and also passed to the adapter.
        allLoaded = enabled;
        adapter.setLoadingEnabled(enabled);
    }

    @Override
    public void refreshView() {
        attachmentsPanel.hidePanel(true);
    }

    @Override
    public void scrollToLatest() {
        // Position 0 is the newest message, shown at the bottom of the reversed list.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        // Keeps the screen on while a voice recording runs, and lets it sleep again when the
        // recording ends.
        if (enabled) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void setScrollLocked(boolean locked) {
        // Shows the empty text over the list while the room has no messages.
        emptyView.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setScrollStrategy(IScrollStrategy scrollStrategy) {
        // Passed on only while the list still uses this fragment's adapter.
        if (recyclerView.getAdapter() == adapter) {
            adapter.setScrollStrategy(scrollStrategy);
        }
    }

    @Override
    public void addMessages(List<RoomStateMessage> messages, int position, boolean isReload) {
        adapter.addMessages(messages, position, isReload);
    }

    @Override
    public void insertItems(int insertType, List<RoomStateMessage> messages) {
        adapter.onItemsRangeInserted(insertType, messages);
    }

    @Override
    public void updateItem(int action, RoomStateMessage message, int position) {
        adapter.onItemUpdated(action, message, position);
        // Removing the message (6) whose ephemeral image is open also closes the image, so the
        // image never outlives its message.
        if (action == 6 && message.messageId.equals(shownEphemeralId)) {
            hideEphemeral();
        }
    }

    @Override
    public void showKeyboard() {
        UiUtils.focusAndShowKeyboard(inputView);
    }

    @Override
    public void hideKeyboard() {
        UiUtils.hideKeyboardForActivity(getActivity());
    }

    @Override
    public boolean isInputFocused() {
        // Each back press closes at most one layer, in this order: share panel, attach panel,
        // ephemeral image. With both panels open, the first press closes only the share panel.
        if (sharePanel.isPanelVisible()) {
            sharePanel.setPanelVisible(false);
            return true;
        }
        if (attachmentsPanel.isPanelOpen()) {
            attachmentsPanel.hidePanel(true);
            return true;
        }
        if (ephemeralView.getVisibility() == View.VISIBLE) {
            hideEphemeral();
            return true;
        }
        return false;
    }

    @Override
    public void clearInputFocus() {
        inputView.clearFocus();
        // Clearing focus alone leaves the keyboard up, so the keyboard is hidden as well.
        hideKeyboard();
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        // Dims the input bar as well as disabling it.
        UiUtils.setEnabledDimmed(inputView, enabled);
    }

    /**
     * The decorator stores the new block state after this call, so the input state is set again
     * once this pass is over.
     */
    @Override
    public void setSendEnabled(boolean enabled) {
        // The block flag goes into the option menu, which is then rebuilt to offer block or
        // unblock.
        optionMenu.setUserBlocked(enabled);
        optionMenu.refreshMenu();
        inputView.post(() -> presenter.setInputMode(0));
    }

    @Override
    public void resetInput() {
        presenter.setInputMode(0);
    }

    @Override
    public void setInputPanelType(int type) {
        inputView.setBaseState(type);
        // Replays queued shares oldest first, and stops as soon as the input has no active state,
        // leaving the rest queued.
        while (!pendingShares.isEmpty() && inputView.hasActiveState()) {
            onShareEvent(pendingShares.remove(0));
        }
    }

    @Override
    public void hideAttachPanel() {
        attachmentsPanel.hidePanel(true);
    }

    @Override
    public boolean hasPermission(PermissionRequestAction action) {
        // An action counts as granted only when each of its permissions is granted; an action with
        // no permissions counts as granted.
        for (String permission : action.getPermissions()) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void requestPermissions(PermissionRequestAction[] actions) {
        // The permissions of all the actions go into one request under REQUEST_PERMISSIONS,
        // duplicates included.
        List<String> permissions = new ArrayList<>();
        for (PermissionRequestAction action : actions) {
            for (String permission : action.getPermissions()) {
                permissions.add(permission);
            }
        }
        requestPermissions(permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    /**
     * Once everything asked for is granted, the action that waited for it runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty grantResults passes this loop, so the room is reloaded then too.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        presenter.reloadRoom();
    }

    @Override
    public void hideRetryBanner() {
        close();
    }

    @Override
    public void showRoom(ElvavoChatRoom room) {
        MainActivity activity = getMainActivity();
        // A null room, or a host other than MainActivity, opens nothing.
        if (activity != null && room != null) {
            activity.openChatRoom(room);
        }
    }

    /**
     * Values from 0 to 100 are a download's progress; anything else is a request's error code.
     */
    @Override
    public void showNewMessageCount(int value) {
        // Example: a progress value such as 40 shows the progress bar and 100 hides it. The
        // NO_ERROR code does nothing. Any other value, such as a negative code or 101, shows that
        // error's description in a toast.
        if (value >= 0 && value <= 100 && value != ElvavoError.NO_ERROR.getCode()) {
            progressBar.setVisibility(value < 100 ? View.VISIBLE : View.GONE);
            return;
        }
        if (value != ElvavoError.NO_ERROR.getCode()) {
            Toast.makeText(getActivity(), ElvavoError.fromCode(value).getDescription(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showDeleteExpired() {
        Toast.makeText(getActivity(), R.string.CHATROOM_EXPIRED_EDIT, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showStateMessages(List<RoomStateMessage> messages) {
        // Copied into a new ArrayList for the forward screen's wrapper, so later changes to the
        // caller's list do not reach it.
        final ArrayList<RoomStateMessage> forwarded = new ArrayList<>(messages);
        navigate(FragmentInfo.MAIN_FORWARD, null, (fragment, info) -> ((ForwardMainFragment) fragment)
                .setContentWrapper(new ForwardContentWrapper.Builder().withMessages(forwarded).build()));
    }

    @Override
    public void showUnreadCount(int headerType) {
        inputView.switchState(headerType);
    }

    @Override
    public void showEmpty() {
        navigate(FragmentInfo.STORE, null, null);
    }

    /**
     * Shares the media file (the "share" message action).
     */
    @Override
    public void showInfo(String localPath) {
        // A null path, or a file that is not on disk, does nothing.
        if (localPath == null || !new File(localPath).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type is guessed from the path, and the send intent is matched against that
        // type.
        intent.setType(FileUtil.guessMimeType(localPath));
        // A file URI may not leave the app (the platform ends it): the app's file provider shares the file.
        intent.putExtra(Intent.EXTRA_STREAM, FileUtil.getFileUri(getContext(), new File(localPath)));
        // Lets the receiving app read the provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void showContactCard(String jid, String number, DBNativeContact contact) {
        // Tagged with the jid. The processor hands the address-book contact and the number to the
        // profile screen.
        navigate(FragmentInfo.USER_INFO, jid, (fragment, info) -> ((UserInfoFragment) fragment).setContact(contact, number));
    }

    @Override
    public void showWarning(String jid, String number) {
        navigate(FragmentInfo.UNKNOWN_USER_INFO, jid, (fragment, info) -> {
            UnknownUserInfoFragment userInfo = (UnknownUserInfoFragment) fragment;
            userInfo.setJid(jid);
            userInfo.setDisplayName(number);
        });
    }

    /**
     * Plays the room's music files, starting with this message's (player type 0).
     */
    @Override
    public void showPlaceholder(String messageId) {
        playMessages(0, messageId);
    }

    /**
     * Plays the room's voice messages, starting with this one (player type 1).
     */
    @Override
    public void showHint(String messageId) {
        playMessages(1, messageId);
    }

    private void playMessages(int playerType, String messageId) {
        // callback is the media host from MediaPlayerSupportFragment; without it nothing plays.
        if (callback == null) {
            Log.error(logTag, "No media player host");
            return;
        }
        // The same message id fills both message slots of ChatMediaParameters.
        callback.play(playerType, new ChatMediaParameters(messageId, getActivity().getIntent(), stateHolder.roomId,
                messageId, stateHolder.chatType, stateHolder.title));
    }

    @Override
    public void showSubtitle(String messageId) {
        // The pager gets only the room id, the room name and the message id as extras.
        Intent intent = new Intent(getActivity(), ChatRoomCaptionMediaPagerActivity.class);
        intent.putExtra("roomId", stateHolder.roomId);
        intent.putExtra("roomName", stateHolder.title);
        intent.putExtra("messageId", messageId);
        startActivity(intent);
    }

    @Override
    public void showImageBytes(String messageId, byte[] data) {
        // Set before the timer starts, so the timer's end and a removal can tell whether this
        // image is still the one shown.
        shownEphemeralId = messageId;
        ephemeralView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        ephemeralView.setVisibility(View.VISIBLE);
        // The image's seconds count down in its stored media (its bubble shows them); when they run
        // out the task drops the image's data and the image closes.
        new ShowEphemeralTask((int) findMessage(messageId).getMediaInfo().remainingTime, messageId, null, null, null) {
            @Override
            protected void onCancelled() {
            }

            @Override
            protected void onTaskComplete(Void aVoid) {
                // A timer does not close an image that was opened after its own.
                if (messageId.equals(shownEphemeralId)) {
                    hideEphemeral();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void hideEphemeral() {
        shownEphemeralId = null;
        // Clears the bitmap as well as hiding the view, so the decoded image is no longer held by
        // it.
        ephemeralView.setImageBitmap(null);
        ephemeralView.setVisibility(View.GONE);
    }

    @Override
    public void showBanner(String messageId) {
        RoomStateMessage message = findMessage(messageId);
        // Only a loaded message can be replied to; an unknown id does nothing.
        if (message != null) {
            presenter.addStateMessages(MessageActionType.REPLY, message);
        }
    }

    @Override
    public void showLocation(LatLng location, String title) {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            // Pushed over the room with ADD, as in navigate, but with a fragment instance instead
            // of a FragmentInfo.
            activity.getNavigationManager().beginTransaction()
                    .add(PreviewLocationFragment.newInstance(location, title))
                    .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                    .commit();
        }
    }

    /**
     * Plays an animation asset's sound file.
     */
    @Override
    public void showAlert(String path) {
        // The path serves as both key and source, with no listener, so nothing here reacts when
        // playback ends.
        AudioPlayer.getInstance().play(path, path, null);
    }

    @Override
    public void playAudio(String path, AudioPlayerEventListener listener) {
        AudioPlayer.getInstance().play(path, path, listener);
    }

    @Override
    public void showStateMessage(RoomStateMessage message) {
        presenter.onTextChanged(message.senderId);
    }

    @Override
    public void showNotice(String channelNode) {
        // The channel screen gets its id only through the CHANNEL_ID argument, and the node is
        // also its tag.
        navigate(FragmentInfo.CHANNEL_CHAT_ROOM, channelNode, (fragment, info) -> {
            Bundle bundle = new Bundle();
            bundle.putString("CHANNEL_ID", channelNode);
            fragment.setArguments(bundle);
        });
    }

    @Override
    public void showCallControls(String jid, boolean skipInsert, ICallSession.Media... medias) {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            // The call request needs MainActivity as the host; with any other host no call starts.
            CallManager.getInstance().requestOnNetCall(jid, stateHolder.title, skipInsert, activity, medias);
        }
    }

    @Override
    public void showStateMessageWithIndexes(final RoomStateMessage message, final List<Integer> actions) {
        // The labels can depend on the media's local path when the message has media; otherwise
        // null is passed.
        String path = message.hasMediaContent() ? message.getMediaInfo().localPath : null;
        String[] labels = new String[actions.size()];
        for (int i = 0; i < labels.length; i++) {
            // The labels keep the order of the actions, so the tapped index maps back to the same
            // action id.
            labels[i] = getString(ChatRoomUtil.getActionLabel(actions.get(i), path));
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.SELECT_ACTION)
                .setItems(labels, (dialog, which) -> presenter.addStateMessages(actions.get(which), message))
                .show();
    }

    @Override
    public void removeStateMessages(RoomStateMessage message, List<Integer> actions) {
        // The action mode view toggles the message's selection, along with the actions that
        // message allows.
        actionModeView.toggleMessageSelection(message, actions);
    }

    /**
     * Confirming deletes the messages on this device, or for everyone when that is offered and
     * picked; cancelling drops the pending delete.
     */
    @Override
    public void updateStateCount(int count, boolean visible) {
        // The button text depends on the count: 1 gives delete_Message, and 2 or more give
        // delete_Messages.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_messages_count, count))
                .setPositiveButton(count > 1 ? R.string.delete_Messages : R.string.delete_Message,
                        (dialog, which) -> presenter.setRefreshing(false))
                .setNegativeButton(R.string.CANCEL, (dialog, which) -> presenter.cancelActiveState());
        // The delete-for-everyone button appears only when visible is true. Dismissing the dialog
        // without a button calls neither presenter method.
        if (visible) {
            builder.setNeutralButton(R.string.delete_for_all_text, (dialog, which) -> presenter.setRefreshing(true));
        }
        builder.show();
    }

    /* IInputListener */

    @Override
    public void onAttachClicked(int[] location, int[] size) {
        // The attach button toggles: a second tap closes the open panel.
        if (attachmentsPanel.isPanelOpen()) {
            attachmentsPanel.hidePanel(true);
        } else {
            // Opening the attach panel first closes the share panel and the keyboard, so only the
            // attach panel shows.
            sharePanel.setPanelVisible(false);
            hideKeyboard();
            // Slides the panel in; false keeps the self-destructing image button enabled.
            attachmentsPanel.onSelectionChanged(null, null, false);
        }
    }

    @Override
    public void onGfyClicked() {
        navigate(FragmentInfo.ZALNOMEX_PICKER, null, null);
    }

    /**
     * The share panel's assets are loaded the first time it opens.
     */
    @Override
    public void onEmojiClicked() {
        // assetsLoaded stays false when the future is null or loading throws, so the next tap
        // tries again.
        if (!assetsLoaded && presenter.loadAssetPackages() != null) {
            try {
                sharePanel.loadAssets(presenter.loadAssetPackages());
                assetsLoaded = true;
            } catch (Exception e) {
                Log.error(logTag, "Share panel assets", e);
            }
        }
        hideKeyboard();
        attachmentsPanel.hidePanel(true);
        // Toggles after the keyboard and the attach panel are closed. The presenter is told only
        // when the tap opens the panel.
        sharePanel.togglePanel();
        if (sharePanel.isPanelVisible()) {
            presenter.showPanel();
        }
    }

    @Override
    public void onSendClicked(String text) {
        // The send button and a finished edit both go through sendText.
        presenter.sendText(text);
    }

    @Override
    public void onTextChanged(String text) {
        presenter.onTextChanged2(text);
    }

    @Override
    public void onTyping(String text) {
        presenter.onLongTyping(text);
    }

    @Override
    public void onInputFocusChanged(boolean hasFocus) {
        // The focus flag is passed on unchanged: true means the input gained focus.
        presenter.onTypingStateChanged(hasFocus);
    }

    @Override
    public void onRecordStart() {
        presenter.startAudioRecording();
    }

    @Override
    public void onRecordFinish() {
        presenter.stopAudioRecording();
    }

    @Override
    public void onRecordCancel() {
        presenter.cancelAudioRecording();
    }

    @Override
    public void onEditDone(String text) {
        presenter.sendText(text);
    }

    @Override
    public void onCancelHeader() {
        presenter.cancelActiveState();
    }

    @Override
    public void onUnblock(boolean unblock) {
        // The flag is inverted: unblock true becomes setLoading(false), the same call the menu's
        // unblock item makes.
        presenter.setLoading(!unblock);
    }

    /* ShareAttachmentPanel.OnAttachmentsListener: the panel hides itself after the tap. */

    /**
     * A self-destructing image is taken with the chat camera too. Web video search needs a
     * broadcast action, the room's key, as the room gives it; a picked video, song or place comes
     * back as a share event.
     */
    @Override
    public void onAttachmentSelected(int attachmentType) {
        switch (attachmentType) {
            // 3405 camera, 3406 gallery, 3408 self-destructing image camera, 3409 any document,
            // 3410 place, 3411 web video, 3412 music. Any other type does nothing.
            case 3405:
                ShareMediaController.startCameraCapture(this, REQUEST_CAMERA);
                break;
            case 3406:
                // Set before the gallery opens, so the media event it sends back is accepted by
                // this room.
                pickingMedia = true;
                startActivity(MainAlbumActivity.createIntent(getActivity(), stateHolder.title, stateHolder.roomId, false));
                break;
            case 3408:
                ShareMediaController.startCameraCapture(this, REQUEST_EPHEMERAL);
                break;
            case 3409:
                // The system picker offers any openable type. Its result returns to
                // onActivityResult under REQUEST_DOCUMENT.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_DOCUMENT);
                break;
            case 3410:
                navigate(FragmentInfo.SHARE_LOCATION, null, null);
                break;
            case 3411:
                navigate(FragmentInfo.YOUTUBE_SHARE, null, (fragment, info) -> fragment.setArguments(
                        YoutubeShareFragment.createArguments(getClass().getName() + stateHolder.roomId, 0, stateHolder.roomId)));
                break;
            case 3412:
                navigate(FragmentInfo.ITUNES_SHARE, null, null);
                break;
        }
    }

    /**
     * A camera shot or clip is sent as a photo or video, or as a self-destructing image when the
     * ephemeral option took it; a picked document is copied into the
     * app's files and sent as a file message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both camera requests need RESULT_OK and a file path under PICK_MEDIA_READY_KEY. A result
        // missing any of these falls through to the document check and then the superclass.
        if ((requestCode == REQUEST_CAMERA || requestCode == REQUEST_EPHEMERAL) && resultCode == Activity.RESULT_OK
                && data != null && data.hasExtra("PICK_MEDIA_READY_KEY")) {
            File file = new File(data.getStringExtra("PICK_MEDIA_READY_KEY"));
            if (requestCode == REQUEST_EPHEMERAL) {
                // The self-destructing image goes whole through sendFile, without the split into
                // photo or video.
                presenter.sendFile(file);
                return;
            }
            // A clip recorded with the camera is an mp4 and goes as a video, a shot as a photo.
            presenter.sendMediaList(Collections.singletonList(new MediaObject(-1, file.getPath(),
                    PickMediaSession.isMp4File(file) ? MediaType.VIDEO : MediaType.PHOTO, file.lastModified())));
            return;
        }
        // Any other request, a cancel, or a result without a URI goes to the superclass.
        if (requestCode != REQUEST_DOCUMENT || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The three listener calls bracket the document's preparation: the progress bar shows from
        // start until success or error.
        ChatRoomUtil.shareFile(getActivity(), data.getData(), new PrepareFileShareTask.EventListener() {
            @Override
            public void onPrepareStart(Uri uri) {
                setRefreshing(true);
            }

            @Override
            public void onPrepareError(Uri uri, PrepareFileShareTask.Error error) {
                setRefreshing(false);
                Log.error(logTag, "Document not sent: " + uri + " " + error);
                // The error dialog shows only while the fragment still has an activity; the log is
                // written either way.
                if (getActivity() != null) {
                    ElvavoDialogFactory.getInstance().createFileShareErrorDialog(getActivity(), error).show();
                }
            }

            @Override
            public void onPrepareSuccess(File file, long fileSize) {
                setRefreshing(false);
                // A document goes through sendMedia as a FILE MediaObject, not through sendFile,
                // which the self-destructing image uses.
                presenter.sendMedia(new MediaObject(-1, file.getPath(), MediaType.FILE, file.lastModified()));
            }
        });
    }
}
