package com.elvavo.elvavo.im.fragment.chatRoom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;
import com.elvavo.Log;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.ui.AttachmentsPanel;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.MultiTabHost;
import com.elvavo.elvavo.im.ui.TabObjectBase;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.im.ui.sharepanel.ChatRoomSharePanelTabFactory;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.contacts.BlockUserHelper;
import com.elvavo.elvavo.ui.contacts.UserInfo;
import com.elvavo.elvavo.ui.profile.AccountVerificationFragment;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.ResponsiveUiHelper;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.widget.extended.InterceptFrameLayout;
import com.elvavo.elvavo.widget.extended.InterceptMode;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import com.elvavo.channel.packet.ElvavoPresence$Type;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

public class ChatRoomFragment extends ThemeFragment implements View.OnTouchListener,
        IElvavoPresenceListener, IChatRoomListener, ChatRoomBubble.MessageItemContextualCallback,
        ExEditText.OnRightDrawableClickListener,
        EmoticonInputController.Listener,
        SharePanelOnItemClickListener, IElvavoPath, FragmentNavigationManager.FragmentProcessor, MainActivity$IOnBackPressedInterceptor,
        WindowCallbackDelegate.ApplicationWindowDelegate, ShareMediaController.Adapter, ShareMediaController.Callback {

    // designated log tag for current class
    static final String logTag = ChatRoomFragment.class.getSimpleName();

    /**
     * This executor is static and single-threaded, so tasks from all instances of this fragment
     * run one at a time, in the order submitted.
     */
    private static ExecutorService executor;

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    public enum LoadMsgsType {
        FIRST_LOAD,        LOAD_MORE,  OUTGOING, INCOMING_MSG,
        ACTION_UPDATE, REMOVE_MSG, UPDATE_MESSAGE, USER_PROFILE_CHANGED,
        UPDATE_MESSAGE_CONTENT, UI_REFRESH, SCROLL_TO

    }

    private InputMethodManager inputMethodManager;

    private Queue<String> audioQueue = new ConcurrentLinkedQueue<>();
    /**
     * These are static, so they are shared by every instance and outlive a single fragment.
     * onBackPressed asks each task in this map.
     */
    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks =
            new HashMap<>();

    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<>();
    private static String pendingRoomId = null;

    private ElvavoMessage[] pendingMessages;
    private boolean hasPendingFlag;

    private static int firstLoadMsgCount = -1;
    private static int lastScrollIndex = -1;

    private boolean autoScroll = true;
    private boolean isDynamicLayerShown = false;

    @BindView
    LoadMoreTopListView mListView;
    @BindView
    ImageView mChatRoomBg;
    @BindView
    FrameLayout mChatListParent;
    @BindView
    InterceptFrameLayout mInterceptFrameLayout;
    @BindView
    MultiTabHost mShareViewPanel;
    @BindView
    ExEditText mEditText;
    @BindView
    FrameLayout mEditBgPanel;
    @BindView
    LinearLayout mMessageContent;

    @BindView
    LinearLayout mSmsPanel;

    @BindView
    View mUnknownUserView;

    private Unbinder unbinder;

    private View contentView2;
    private View contentView3;
    private InputBar inputBar;

    private ChatRoomAdapter chatAdapter;

    /**
     * volatile makes a newly assigned list visible across threads. It does not cover changes made
     * inside a list already assigned.
     */
    private volatile List<MessageHolder> messageHolders = new ArrayList<>();

    private boolean canLoadMore;

    ElvavoChatRoom chatRoom;
    private String roomId;
    private String currentTheme;

    private ReplyMessage replyMessage;

    private String draftText;
    private boolean isEditing;
    private String editMessageId;
    private String pendingAction;

    private Dialog dialog;
    private int loadMoreCount;
    private LoadMsgsType loadType;
    private ElvavoPresenceStorage presenceStorage;

    private DBChatMessageView messageView;

    protected Map<String, String> attributes = null;
    protected String draftText2 = null;

    private LinkedBlockingDeque<String> pendingMessageIds;
    private AttachmentsPanel attachmentsPanel;

    List<UserInfo> participants;
    boolean chatStarted;

    private boolean consumeTouch;

    Handler uiHandler = new MyHandler(this);

    /**
     * Opens room info only for group rooms that are not read-only. Otherwise it does nothing.
     */
    private void openChatRoomInfo() {
        if (!(getActivity() instanceof MainActivity)) {
            Log.error(logTag, "MainActivity is null!!");
        } else {
            if (chatRoom.getProperties().getType().equals(ElvavoChatType.GROUP)) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (!chatRoom.getProperties().isReadOnly()) {
                    GoogleAnalyticsManager.getInstance(ApplicationClass.getInstance()).sendEvent(GoogleAnalyticsEventCatagories.Navigation.SingleEvents.OPEN_CHAT_ROOM_INFO, 1L);
                    mainActivity.getNavigationManager()
                            .beginTransaction().navigateTo(FragmentInfo.CHAT_ROOM_INFO)
                            .setTag(roomId)
                            .setProcessor(new FragmentNavigationManager.FragmentProcessor() {
                                @Override
                                public void process(Fragment fragment, FragmentInfo fragmentInfo) {
                                    ((ChatRoomInfoFragment) fragment).setChatRoom(chatRoom);
                                    ((ChatRoomInfoFragment) fragment).setOpenedFromChatRoom(true);
                                }
                            }).commit();
                    showForwardPanel(false);
                }
            }
        }
    }

    @Override
    protected void loadChatBackground() {
        loadBackgroundImage(mChatRoomBg, new SimpleBitmapDisplayer());
    }

    private void setupChatRoomViews() {
        // Every later step reads chatRoom, so setup stops here when it is null.
        if (chatRoom == null) {
            Log.wtf(logTag, "Check the code mChatroom is null!!!");
            return;
        }

        // Read-only rooms get no edit panel.
        setEditPanelVisible(!chatRoom.getProperties().isReadOnly());

        if (mEditText != null) {
            mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // When the edit text gains focus, any open content panel and the share panel
                    // are closed, and the input bar's share state is reset to match.
                    View panel = contentView3;
                    if (panel != null && panel.isShown() && b) {
                        panel.setVisibility(View.GONE);
                        if (mShareViewPanel == panel) {
                            inputBar.setSharePanelShown(false);
                        }
                        clearFocusedView(panel);
                    }

                    //Message edit text got focus so must hide the share panel.
                    if (b) {
                        hideSharePanel();
                        inputBar.setSharePanelShown(false);
                    }
                }
            });

            // The margin is recalculated on every layout change of the edit text, so a growing
            // multi-line input does not cover the list.
            mEditText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    updateChatListMargin();
                }
            });

            /* System team isn't allow to chat */
            if (chatRoom.getProperties().getType() == ElvavoChatType.SYSTEM_TEAM) {
                mEditText.setEnabled(false);
                mEditText.setFocusable(false);
            }
        }

        mListView.setClickable(true);
        mListView.setOnLoadMoreListener(new LoadMoreTopListView.OnLoadMoreTopListener() {
            @Override
            public boolean canLoadMore() {
                if (canLoadMore) {
                    uiHandler.obtainMessage(1180, LoadMsgsType.LOAD_MORE.ordinal(), -1).sendToTarget();
                    return true;
                } else
                    return false;
            }

            @Override
            public void onLoadMore(boolean serverHasMoreChatHistory) {
                if (chatAdapter != null)
                    chatAdapter.setLoadingMore(serverHasMoreChatHistory);
            }

            @Override
            public void onFooterVisibilityChanged(boolean visible) {
                if (chatAdapter != null)
                    chatAdapter.setFooterVisible(visible);
            }
        });
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Becomes true once the highlighted row is on screen. Only a later user drag then
            // clears the highlight, so scrolling toward the highlighted row does not clear it.
            boolean highlightScrolling;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (highlightScrolling && RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    //Clear the highlight
                    chatAdapter.clearHighlight();
                    // Any negative value counts as no highlight, because onScrolled tracks only
                    // positions of 0 or more.
                    mListView.setHighlightedPosition(-100);
                    highlightScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mListView == null || !isVisible()) {
                    return;
                }

                int highlightPosition = mListView.getHighlightedPosition();
                if (highlightPosition >= 0 && !highlightScrolling) {
                    int firstVisible = mListView.getFirstVisiblePosition();
                    int lastVisible = mListView.getLastVisiblePosition();
                    // NO_POSITION comes back while no rows are laid out, and then the flag is left
                    // unchanged.
                    if (firstVisible != RecyclerView.NO_POSITION && lastVisible != RecyclerView.NO_POSITION) {
                        highlightScrolling = highlightPosition >= firstVisible && highlightPosition <= lastVisible;
                    }
                }
            }
        });


        chatAdapter = new ChatRoomAdapter((MainActivity) getActivity(), this);
        mListView.setAdapter(chatAdapter);

        loadSharePanelTabs(false);

        mInterceptFrameLayout.setInterceptMode(InterceptMode.BLOCKALL);
        mInterceptFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                handleTouchEvent(event);

                // The frame blocks all touches itself. Whether the event is consumed here depends
                // only on consumeTouch.
                return consumeTouch;
            }
        });

        //show tutorial only the first time
        if (PrefStore.getBoolean("firstTimeUser", true) && !chatRoom.getProperties().isReadOnly() && !isEditing) {
            if (ConfigUtils.isTimeoutMessageEnabled()) {
                showTutorialLayout(R.layout.timeout_message_tutorial_1, false);
            } else {
                showTutorialLayout(R.layout.audio_message_tutorial, true);
            }

            PrefStore.putBoolean("firstTimeUser", false);
            isDynamicLayerShown = true;
        }

        //Update the state of the input text bar
        if (!isEditing) {
            updateInputBarState();
        }

        if (chatRoom == null) {
            currentTheme = "default";
        } else {
            // Group rooms use their own theme and apply it only when it is non-empty. System team
            // rooms use "elvavo", and every other type uses "default".
            if (chatRoom.getProperties().getType().equals(ElvavoChatType.GROUP)) {
                currentTheme = chatRoom.getTheme();
                if (!TextUtils.isEmpty(currentTheme)) {
                    applyTheme(currentTheme, roomId);
                }

            } else if (chatRoom.getProperties().getType().equals(ElvavoChatType.SYSTEM_TEAM)) {
                currentTheme = "elvavo";

            } else {
                currentTheme = "default";
            }
        }
    }

    /**
     * The list's bottom margin equals the input area plus the SMS panel. For example, 120 px plus
     * 48 px gives 168 px, so the last bubbles stay above both.
     */
    private void updateChatListMargin() {
        int height = mMessageContent.getHeight();
        int height1 = mSmsPanel.getHeight();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChatListParent.getLayoutParams();
        params.setMargins(0, 0, 0, height + height1);
        mChatListParent.setLayoutParams(params);
    }

    private void loadSharePanelTabs(final boolean reloadTabs) {
        // The count is 1 for the store button, if enabled, plus the store item count. For example,
        // store enabled with 3 items gives 4. Every tab indicator receives this same value.
        final int count = (ConfigUtils.isStoreEnabled() ? 1 : 0) + ConfigUtils.getStoreItemCount();

        // The tab list is built on ElvavoServiceExecutor. It is then handed to uiHandler, so the
        // panel itself is set up on the handler's thread and not on the worker.
        Runnable action = new Runnable() {
            @Override
            public void run() {
                final ChatRoomSharePanelTabFactory factory = new ChatRoomSharePanelTabFactory(getActivity(), ChatRoomFragment.this);
                final List<TabObjectBase> tabs = new ArrayList<>();
                TabObjectBase tab;

                // Tabs follow the declaration order of SharePanelType. Emoticon gets one upper
                // tab. Every other enabled type adds only one lower tab per asset package, tagged
                // "<type>|<packageId>", so a type with no packages adds no tabs.
                for (SharePanelType type : SharePanelType.values()) {
                    tab = new TabObjectBase();
                    tab.setFactory(factory);

                    if (ConfigUtils.isSharePanelTypeEnabled(type)) {
                        tab.setIndicator(createSharePanelTab(type, count));

                        if (type == SharePanelType.emoticon) {
                            tab.setTag(type); // Add the tab if the type is emoticon
                            tabs.add(tab);
                        } else {
                            tab.setTag(type); // Add the tab with configured Asset Items
                            List<IAssetPackage> assetItems = AssetUtils.getAssetPackages(type.name());

                            if (!assetItems.isEmpty()) {
                                for (IAssetPackage assetItem : assetItems) {
                                    TabObjectBase lowerTab = new TabObjectBase();

                                    lowerTab.setTag(type.name() + "|" + assetItem.getPackageId());
                                    lowerTab.setFactory(factory);

                                    lowerTab.setIndicator(createTabWithIcon(assetItem.getPackageTabIconPath()));

                                    tabs.add(lowerTab);
                                }
                            }
                        }
                    } else if (type == SharePanelType.recent) { // Always show recent tab even it's disabled
                        tab.setTag(type);
                        tab.setIndicator(createSharePanelTab(type, count));

                        tabs.add(tab);
                    }
                }

                // Message 1220 marks a reload, handled with setupSharePanelTabs. Message 1210
                // marks the first build.
                if (reloadTabs) {
                    uiHandler.obtainMessage(1220, tabs).sendToTarget();
                } else {
                    uiHandler.obtainMessage(1210, tabs).sendToTarget();
                }
            }
        };

        ElvavoServiceExecutor.submit(action);
    }

    private void setupSharePanelTabs(List<TabObjectBase> tabs) {
        // The upper tab is read before setupContent replaces the tabs and restored after the back
        // button resets the panel. With no back button, the tab is not restored.
        final int currentTab = mShareViewPanel.getCurrentUpperTab();
        mShareViewPanel.setupContent(tabs);
        mShareViewPanel.setMultiTabHostChangeListener(new MultiTabHost.MultiTabHostOnTabChangeListener() {
            @Override
            public void onTabChanged(TabObjectBase tabBase) {
                Object tag = tabBase.getTag();

                if (tag instanceof SharePanelType) {
                    SharePanelType type = (SharePanelType) tag;
                    trackSharePanelEvent(type);
                }
            }

            @Override
            public void onResetTab() {
                // A reset always returns to the first tab.
                mShareViewPanel.setCurrentTab(0);
            }
        });

        View backBtn = mShareViewPanel.getBackButton();
        if (backBtn != null) {
            backBtn.callOnClick();
            mShareViewPanel.setCurrentTab(currentTab);
        }
    }

    private void initSharePanel(List<TabObjectBase> tabs) {
        mShareViewPanel.setupContent(tabs);

        int color = getResources().getColor(R.color.chatroom_share_panel_bg);


        ResponsiveUiHelper.resizeView(mShareViewPanel.getBackButton());

        mShareViewPanel.setStoreButtonClickListener(storeClickListener);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (ConfigUtils.isStoreEnabled()) {
            // The store entry is a lower tab view with a transparent background. It exists only
            // when the store is enabled.
            contentView2 = inflater.inflate(R.layout.custom_tab_widget_bottom, null);
            contentView2.setBackgroundColor(0x00000000);
            ResponsiveUiHelper.resizeTabView(contentView2);
            contentView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity mainActivity = (MainActivity) getActivity();

                    if (mainActivity != null) {
                        mainActivity.getNavigationManager().beginTransaction().setFragmentInfo(FragmentInfo.STORE).commit(); // Go to Store Fragment
                    }
                }
            });

            mShareViewPanel.addLowerTabView(R.id.lower_tab_scroll_linear, contentView2, color);
        }

        mShareViewPanel.setMultiTabHostChangeListener(new MultiTabHost.MultiTabHostOnTabChangeListener() {

            @Override
            public void onTabChanged(TabObjectBase tabBase) {
                Object tag = tabBase.getTag();

                if (tag instanceof SharePanelType) {
                    SharePanelType type = (SharePanelType) tag;
                    trackSharePanelEvent(type);
                }
            }

            @Override
            public void onResetTab() {
                int index = 0;
                mShareViewPanel.setCurrentTab(index);
            }
        });

        mShareViewPanel.setTabWidgetBgColor(color);
        // The lower tab row is hidden only when exactly one store item exists and the store button
        // is off.
        if (ConfigUtils.getStoreItemCount() == 1 && !ConfigUtils.isStoreEnabled()) {
            // close lower tab widget if only one store item existed before
            mShareViewPanel.hideLowerTabWidget();
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean isBackPressHandled = false;
        for (ShowEphemeralTask ephemeralTask : ephemeralTasks.values()) {
            // The |= operator always evaluates its right side, so every ephemeral task gets the
            // back press, even after an earlier one has handled it.
            isBackPressHandled |= ephemeralTask.handleBackPressed();
        }

        if (attachmentsPanel != null && attachmentsPanel.isOpen()) {
            attachmentsPanel.hide(getAttachButton());
            isBackPressHandled = true;
        }

        // The || means hideSharePanel() runs only when no ephemeral task and no attachments panel
        // took the back press, so one press closes one layer at a time.
        if (isBackPressHandled || hideSharePanel()) {
            return true;
        }

        View panel = this.contentView3;
        if (panel != null) {
            if (!mEditBgPanel.isShown()) {
                setEditPanelVisible(true);
            }

            panel.setVisibility(View.GONE);
            if (mShareViewPanel == panel) {
                inputBar.setSharePanelShown(false);
            }

            clearFocusedView(panel);

            if (getView() != null) {
                getView().invalidate();
                getView().requestLayout();
            }
            return true;
        }

        // Messages are marked as read only when no panel consumed the press, and then false lets
        // the activity handle back itself.
        markMessagesAsRead();

        return false;
    }

    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            /* Special Case: Unknown User Banner */
            case R.id.unknown_user_close_btn:
                // Each banner action records that the chat has started and slides the banner away.
                chatStarted = true;
                hideUnknownUserBanner();
                break;

            case R.id.block_user:
                BlockUserHelper blockUserHelper = new BlockUserHelper(ChatRoomFragment.this);
                blockUserHelper.blockUsers(participants, chatRoom.getId());

                chatStarted = true;
                hideUnknownUserBanner();
                break;

            case R.id.add_user:
                addElvavoFriend();
                chatStarted = true;
                hideUnknownUserBanner();
                break;

            /* Chat Info Panel */
            case R.id.chat_room_info_content_cancel:
                // Cancel drops both the reply target and any messages waiting to be forwarded
                // before hiding the panels.
                replyMessage = null;
                pendingMessages = null;
                setInfoPanelVisible(false);
                showForwardPanel(false);
                break;
        }
    }

    /**
     * Clickable is turned off first so taps during the 200 ms slide do nothing. The banner moves
     * up by its own height and is then hidden.
     */
    private void hideUnknownUserBanner() {
        mUnknownUserView.setClickable(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mUnknownUserView, "translationY", 0, -mUnknownUserView.getHeight()).setDuration(200);
        animator.setInterpolator(new FastOutLinearInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation can end after ButterKnife has unbound the views, which sets the
                // field to null.
                if (mUnknownUserView != null) {
                    mUnknownUserView.setVisibility(View.GONE); // Hide the banner.
                }
            }
        });

        animator.start();
    }

    private void addElvavoFriend() {
        // Without a network, no request is made and only the no-network dialog is shown.
        if (!ElvavoNetworkUtil.isNetworkAvailable()) {
            ElvavoDialogFactory.getInstance().createNoNetworkDialog(getContext()).show();
            return;
        }

        IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
        ElvavoConnectMassMarket massMarket = connect == null ? null : connect.getMassMarket();

        // A missing connection or mass market is reported with the generic error dialog, code -1.
        if (massMarket == null) {
            ElvavoDialogFactory.getInstance().createErrorDialog(getContext(), -1).show();
            return;
        }

        // Only the first participant is added. The returned code covers sending the request, while
        // the listener reports the server's answer later.
        int result = massMarket.addFriend(participants.get(0).getUserId(), new IElvavoPacketListener() {
            @Override
            public void onPacketReceived(String id, IElvavoPacket elvavoPacket) {
                if (!(elvavoPacket instanceof ElvavoPresence)) {
                    Log.error(logTag, "addElvavoFriend response is not ElvavoPresence: " + elvavoPacket.getClass().getName());
                    // Error dialogs from the async reply are shown only while the fragment is
                    // visible, since it may be gone by then.
                    if (isVisible()) {
                        ElvavoDialogFactory.getInstance().createErrorDialog(getContext(), -1).show();
                    }
                    return;
                }

                ElvavoPresence presence = (ElvavoPresence) elvavoPacket;
                if (ElvavoPresence$Type.error.equals(presence.getType())) {
                    Log.error(logTag, "addElvavoFriend response error: " + elvavoPacket.getClass().getName());
                    if (isVisible()) {
                        ElvavoDialogFactory.getInstance().createErrorDialog(getContext(), -1).show();
                    }
                } else {
                    Log.info(logTag, "Done addElvavoFriend: " + elvavoPacket.getClass().getName());
                }
            }
        });

        if (result != ElvavoError.NO_ERROR.getCode()) {
            Log.error(logTag, "Can't add Elvavo friend. Error: " + ElvavoError.fromCode(result).name());
            ElvavoDialogFactory.getInstance().createErrorDialog(getContext(), -1).show();
            return;
        }
    }

    private void showAccountVerificationDialog() {
        if (getActivity() == null) {
            Log.error(logTag, "getActivity() = null!");
        } else {
            AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().createAlertDialogBuilder(getActivity());

            // When no builder is returned, the failure is only logged and no dialog appears.
            if (builder != null) {
                builder.b(R.string.VERIFICATION_ACCOUNT_POPUP_MESSAGE);
                builder.c(R.string.VERIFICATION_VERIFY_NOW, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The verification screen is added to the back stack (ADD strategy), so
                        // back returns to this chat.
                        GoogleAnalyticsManager.getInstance(getActivity()).sendEvent(GoogleAnalyticsEventCatagories.Account.SingleEvents.VERIFY_NOW, 1L);
                        ((MainActivity) getActivity()).getNavigationManager().beginTransaction().setFragment(new AccountVerificationFragment()).setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD).commit();
                    }
                });

                builder.c();
            } else {
                Log.error(logTag, "Failed to get AlertDialog!");
            }
        }
    }

}
