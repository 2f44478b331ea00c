package com.elvavo.elvavo.im.fragment.chatRoom;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomAdapter;
import com.elvavo.elvavo.im.fragment.chatRoom.bubble.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.ui.AttachmentsPanel;
import com.elvavo.elvavo.im.ui.ExEditText;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.im.ui.sharepanel.EmoticonInputController;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelOnItemClickListener;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.WindowCallbackDelegate;
import com.elvavo.elvavo.ui.ShareMediaController;
import com.elvavo.elvavo.ui.contacts.UserInfo;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.ImageUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.ResponsiveUiHelper;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsEventCatagories;
import com.elvavo.elvavo.utils.analytics.GoogleAnalyticsManager;
import com.elvavo.elvavo.widget.extended.InterceptFrameLayout;
import com.elvavo.elvavo.widget.extended.InterceptMode;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.RateTableManager;
import com.welvetra.wispiapp.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

public class ChatRoomFragment extends ThemeFragment implements View.OnTouchListener,
        IElvavoPresenceListener, IChatRoomListener, ChatRoomBubble.MessageItemContextualCallback,
        ExEditText.OnRightDrawableClickListener, EmoticonInputController.Listener, SharePanelOnItemClickListener,
        IElvavoPath, FragmentNavigationManager.FragmentProcessor,
        MainActivity$IOnBackPressedInterceptor, WindowCallbackDelegate.ApplicationWindowDelegate, ShareMediaController.Adapter, ShareMediaController.Callback {

    static final String logTag = ChatRoomFragment.class.getSimpleName();
    /**
     * Static, so the map is shared by every instance of the fragment.
     */
    private static final HashMap<String, ShowEphemeralTask> ephemeralTasks = new HashMap<>();

    private String phoneNumber;
    private boolean isNewChatRoom;
    private ChatRoomSituationManager situationManager;
    public enum LoadMsgsType {FIRST_LOAD, LOAD_MORE, OUTGOING, INCOMING_MSG, ACTION_UPDATE, REMOVE_MSG, UPDATE_MESSAGE, USER_PROFILE_CHANGED, UPDATE_MESSAGE_CONTENT, UI_REFRESH, SCROLL_TO}

    ElvavoChatRoom chatRoom;
    List<UserInfo> participants;
    private ChatRoomAdapter chatAdapter;
    @BindView
    TextView mBalanceCost;
    @BindView
    TextView mBalanceCostLocal;
    @BindView
    ImageView mBalanceIcon;
    @BindView
    View mUnknownUserView;
    private String senderPrefix = "";
    private boolean loadFinished;
    private boolean canLoadMore;
    private InputBar inputBar;
    private TextView costText;
    private ChatMessageActionMode actionMode;
    private EditMessageActionMode editActionMode;
    private AttachmentsPanel attachmentsPanel;
    private WindowCallbackDelegate windowCallbackDelegate;
    private EmoticonInputController emoticonController;
    private Dialog dialog;
    @BindView
    InterceptFrameLayout mInterceptFrameLayout;
    @BindView
    FrameLayout mTutorialLayer;
    @BindView
    FrameLayout mDynamicLayer;
    @BindView
    FrameLayout mTutorialEventLayerFrameLayout;
    private View activeLayer;
    private boolean isDynamicLayerShown = false;
    private View contentView;
    private View contentView3;
    private View contentView2;
    private DBChatMessageView messageView;
    private String editMessageId;
    private boolean isEditing;
    private boolean isActive;
    private BroadcastReceiver balanceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The balance view is refreshed only while editing.
            if (isEditing) {
                updateBalanceDisplay();
            }
        }
    };

    /**
     * Static, so the value survives across instances. -1 is its initial value.
     */
    private static int firstLoadMsgCount = -1;
    private ProgressListener progressListener;
    private String hasPendingAction;
    private ExecutorService loaderExecutor;
    private ElvavoPresenceStorage presenceStorage;
    /**
     * A single fair permit. Waiting threads get it in arrival order.
     */
    private Semaphore loadSemaphore = new Semaphore(1, true);
    /**
     * volatile because the reference is replaced wholesale. Readers see either the old list or the
     * new one.
     */
    private volatile List<MessageHolder> messageHolders = new ArrayList<>();
    private LoadMsgsType loadType;
    private long lastLoadTime;
    private LinkedBlockingDeque<String> messageIds = null;
    /**
     * removeMessage resets the anchor to -1.
     */
    private long anchorTime = -1L;
    private int anchorIndex = 0;
    Handler uiHandler = new MyHandler(this);

    private void updateBalanceDisplay() {
        double currentBalance = BalanceUtils.getBalance();
        String localCurrencyBalance = "0";
        String balance;
        String[] rates;
        rates = RateTableManager.getBalanceStrings((float) currentBalance);
        if (rates.length > 0) {
            // Letters are stripped before formatting. For example, "USD12.5" becomes "12.5" and is
            // shown as "12.500". With no rate strings the balance shows "0".
            balance = rates[0].replaceAll("[a-zA-Z]+", "");
            balance = formatBalance(balance);
        } else {
            balance = "0";
        }

        mBalanceCost.setText(balance);
        // The second rate string, when present, is converted to local currency. Otherwise the
        // local field is blanked.
        if (rates.length >= 2){
            localCurrencyBalance = RateTableManager.toLocalCurrency(rates[1]);
            localCurrencyBalance = formatBalance(localCurrencyBalance);
        } else {
            localCurrencyBalance = "";
        }

        mBalanceCostLocal.setText(localCurrencyBalance);

        mBalanceIcon.setImageResource(ElvavoDatabase$User.isCreditActivated() ? R.drawable.icon_credit_activated : R.drawable.icon_credit_expired);
    }

    /**
     * Input that does not parse as a double is returned unchanged.
     */
    private String formatBalance(String balance) {
        try {
            double tempBalance = Double.parseDouble(balance);
            // Locale.US fixes the decimal point regardless of the device locale.
            balance = String.format(Locale.US,"%.3f",tempBalance);

        } catch (Exception e) {
        }
        return balance;
    }

    private void unregisterBalanceReceiver() {
        try {
            Context context = getActivity();
            if (context != null) {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException. That case is caught and logged.
                context.unregisterReceiver(balanceUpdateReceiver);
            }
        } catch (Exception ex) {
            Log.error(logTag, ex);
        }
    }

    /**
     * Returns null when detached, so callers must check the result.
     */
    private View createTabWithIcon(String url) {
        if (getActivity() == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_tab_widget_bottom, null);
        ResponsiveUiHelper.adjustTabView(v);

        ImageView tabIndicator = (ImageView) v.findViewById(R.id.tabIndicator);
        tabIndicator.setImageDrawable(ImageUtils.getDrawableFromPath(url));
        v.findViewById(R.id.selector).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tab_selected_under_line_blue_accent));
        return v;
    }

    private View createSharePanelTab(SharePanelType sharePanelType, int tabNumber) {
        if (getActivity() == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Share panel types not listed below keep drawableId 0.
        int drawableId = 0;
        View v = inflater.inflate(R.layout.custom_tab_widget_bottom, null);

        ResponsiveUiHelper.adjustTabView(v, tabNumber);

        switch (sharePanelType) {
            case emoticon:
                drawableId = R.drawable.chat_smile_blue;
                break;
            case sticker:
                drawableId = R.drawable.store_tab_sticker;
                break;
            case animation:
                drawableId = R.drawable.store_tab_animation;
                break;
            case voice_sticker:
                drawableId = R.drawable.store_tab_audioeffect;
                break;
            case recent:
                drawableId = R.drawable.emoji_recent_active;
                break;
            default:
                break;
        }

        ImageView tabIndicator = (ImageView) v.findViewById(R.id.tabIndicator);

        if (getActivity() != null) {
            tabIndicator.setImageDrawable(ImageUtils.getDrawable(getActivity(), drawableId));
        }
        v.findViewById(R.id.selector).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tab_selected_under_line_blue_accent));
        return v;
    }

    private void hideOverlayLayers(boolean isDynamicLayer) {
        if (!isDynamicLayer) {
            mTutorialLayer.removeAllViewsInLayout();
            mTutorialLayer.setVisibility(View.GONE);
            mTutorialEventLayerFrameLayout.setVisibility(View.GONE);
        } else {
            mDynamicLayer.removeAllViewsInLayout();
            mDynamicLayer.setVisibility(View.GONE);
            mDynamicLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Show Tutorial Layout
     * @param layout tutorial layout to show
     * @param isDynamicLayer show as an overlay layer, click to dismiss
     */
    private void showTutorialLayout(final int layout, boolean isDynamicLayer) {
        if (!isAdded()) {
            Log.info(logTag, "Chatroom fragment is not added yet.");
            return;
        }

        // The keyboard, share panel and input panel are closed before any overlay is inflated.
        this.toggleSoftInput2(false);
        isDynamicLayerShown = true;
        hideSharePanel();
        inputBar.setPanelOpen(false);
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mTutorialView = vi.inflate(layout, null);
        if (!isDynamicLayer) {
            // The layer views can be null here even though isAdded passed. The log ties this to
            // the fragment closing.
            if (mTutorialEventLayerFrameLayout == null) {
                Log.info(logTag, "mTutorialEventLayerFrameLayout is null. This fragment is closing.");
                return;
            }
            mTutorialEventLayerFrameLayout.setVisibility(View.VISIBLE);
            mTutorialLayer.setVisibility(View.VISIBLE);
            mTutorialLayer.addView(mTutorialView);
            mTutorialEventLayerFrameLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTutorialLayer.removeAllViewsInLayout();
                    mTutorialLayer.setVisibility(View.GONE);
                    mTutorialEventLayerFrameLayout.setVisibility(View.GONE);

                    // Dismissing the first timeout tutorial chains to the audio button tutorial
                    // after 400 ms. Dismissing the second records firstTimeEphemeral as false.
                    if (R.layout.timeout_message_tutorial_1 == layout) {
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showTutorialLayout(R.layout.audio_message_button_tutorial, false);
                            }
                        }, 400);
                    } else if (R.layout.timeout_message_tutorial_2 == layout) {
                        PrefStore.putBoolean("firstTimeEphemeral", false);
                    }
                }
            });
            activeLayer = mTutorialLayer;
        } else {
            if (mDynamicLayer == null) {
                Log.info(logTag, "mDynamicLayer is null. This fragment is closing.");
                return;
            }
            mDynamicLayer.setVisibility(View.VISIBLE);
            mDynamicLayer.addView(mTutorialView);
            // Interception is switched to NONE while the dynamic layer is shown. Its dismissal
            // sets BLOCKALL.
            mInterceptFrameLayout.setInterceptMode(InterceptMode.NONE);

            mDynamicLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDynamicLayer.removeAllViewsInLayout();
                    mDynamicLayer.setVisibility(View.GONE);
                    mInterceptFrameLayout.setInterceptMode(InterceptMode.BLOCKALL);
                }
            });
            activeLayer = mDynamicLayer;

        }
    }


    @Override
    public void onPresenceChanged(ElvavoPresence elvavoPresence) {
    }

    @Override
    public void onAttributesUpdated(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    @Override
    public void onDraftTextChanged(String draftText) {
        this.draftText2 = draftText;
    }

    @Override
    public void onChatRoomChanged() {
    }

    protected Map<String, String> attributes = null;

    protected String draftText2 = null;

    private void trackEditModeOpened() {
        GoogleAnalyticsManager.getInstance(ApplicationClass.getInstance()).trackEvent(GoogleAnalyticsEventCatagories.EditMode.SingleEvents.ENTER_EDIT_MODE, 1L);
    }

    private void trackSharePanelEvent(SharePanelType sharePanelType) {
        // Only sticker, animation and voice sticker panels are tracked. Emoticon and recent are
        // not.
        if (sharePanelType != null) {
            GoogleAnalyticsEventCatagories.EditMode.SingleEvents event = null;
            switch (sharePanelType) {
                case sticker:
                    event = GoogleAnalyticsEventCatagories.EditMode.SingleEvents.STICKER;
                    break;
                case animation:
                    event = GoogleAnalyticsEventCatagories.EditMode.SingleEvents.ANIMATION;
                    break;
                case voice_sticker:
                    event = GoogleAnalyticsEventCatagories.EditMode.SingleEvents.VOICE_STICKER;
                    break;
                default:
                    break;
            }
            if (event != null) {
                GoogleAnalyticsManager.getInstance(ApplicationClass.getInstance()).trackEvent(event, 1L);
            }
        }

    }

    private void handleLoadRequest(LoadMsgsType loadType, DBChatMessage message, DBMediaItem mediaItem, String messageId, long timestamp, String oldVersionId) {
        if (getActivity() == null || !isAdded()) {
            Log.error(logTag, "RestartLoader not attached to activity!");
            return;
        }

        boolean restartLoader = true;

        switch (loadType) {
        case UPDATE_MESSAGE:
        case ACTION_UPDATE:

            if(message != null) {
                message.getMessageId();
                MessageHolder holder = findMessageHolder(message.getMessageId());
                if(holder == null) {
                    Log.warn(logTag, "Could not find messageHolder for message id = " + message.getMessageId());
                    // With no cached holder, a superseded message is ignored. One that is not
                    // superseded falls through and keeps restartLoader true.
                    if(!TextUtils.isEmpty(message.getNextVersionId())) {
                        return;
                    }
                } else {
                    // The stored message has been superseded by a newer version, so the old holder
                    // is removed. The list is reloaded only when the newer version is already
                    // among the loaded holders.
                    if(message.hasColumnChanged("nextVersionId") && !TextUtils.isEmpty(message.getNextVersionId())) {
                        boolean isNextVersionCachedInLoader = findMessageHolder(message.getNextVersionId()) != null;

                        removeMessage(holder.messageView.getMessage().getMessageId(), isNextVersionCachedInLoader);
                        return;
                    }

                    holder.messageView.setMessage(message);
                    // A full reload is avoided when there is no linked message, or its view is
                    // already loaded, and edit mode is off. The holder was updated in place above.
                    if((TextUtils.isEmpty(message.getLinkedMessageId()) || holder.linkedMessageView != null) && !isEditing) {
                        restartLoader = false;
                    }

                    if(message.hasColumnChanged("date")) {
                        // Keeps holders in ascending server creation time after a date change.
                        // Collections.sort is stable, so equal times keep their current order.
                        Collections.sort(messageHolders, new Comparator() {
                            @Override
                            public int compare(Object o, Object o1) {
                                return compareByServerTime((MessageHolder) o, (MessageHolder) o1);
                            }

                            public int compareByServerTime(MessageHolder lhs, MessageHolder rhs) {
                                int returnVal = 0;

                                long lhsMsgServerCreationTime = lhs.messageView.getMessage().getServerCreationTime();
                                long rhsMsgServerCreationTime = rhs.messageView.getMessage().getServerCreationTime();

                                if (lhsMsgServerCreationTime > rhsMsgServerCreationTime) {
                                    returnVal = 1;
                                } else if (rhsMsgServerCreationTime > lhsMsgServerCreationTime) {
                                    returnVal = -1;
                                }

                                return returnVal;
                            }
                        });
                    }
                }
            } else if (mediaItem != null) { // DBMediaItem update
                DBChatMessageView cacheEntry;

                String filetransferId = mediaItem.getMessageId();
                cacheEntry = findMessageView(filetransferId);

                // On a miss, break skips the adapter refresh below and leaves restartLoader true.
                if(cacheEntry == null) {
                    Log.error(logTag, "Could not find DBMediaItem for message id: " + filetransferId);
                    break;
                }
                cacheEntry.setMediaItem(mediaItem);
                restartLoader = false;
            }

            // The cached holder was changed in place, so only a throttled, unforced adapter
            // refresh is requested.
            if (!restartLoader) {
                sendLoadMessage(loadType, loadFinished, false, canLoadMore);
            }

            break;

        case INCOMING_MSG:
            // message is dereferenced without a null check, so INCOMING_MSG requests must carry a
            // DBChatMessage. A deleted message also leaves the action-mode selection.
            if(message.hasColumnChanged("actionStatus") && message.getActionStatus() == IM800Message.ActionStatus.DELETE && isActionModeActive()) {
                actionMode.removeMessageId(message.getMessageId());
            }
            // Superseded incoming versions are not shown.
            if(!TextUtils.isEmpty(message.getNextVersionId())){
                return;
            }
            break;

        case REMOVE_MSG:
            removeMessage(messageId, true);
            restartLoader = false;
            break;

        default:
            break;
        }

        // Past this point restartLoader only picks the log line.
        if (restartLoader) {
            Log.info(logTag, "Restarting Loader : " + loadType);
        } else {
            Log.debug(logTag, "restartLoader not attached to activity!");
        }
    }

    private DBChatMessageView findMessageView(String key) {
        DBChatMessageView cacheEntry = null;
        int msgHolderSize = messageHolders.size();
        if(msgHolderSize >= 1) {
            // Scans from the end, where the latest server times sit after sorting. With duplicate
            // ids the last match wins. An empty list returns null.
            for(int i = msgHolderSize - 1; i >= 0; i--) {
                DBChatMessageView  curVersionMessageView = messageHolders.get(i).messageView;
                if(TextUtils.equals(curVersionMessageView.getMessage().getMessageId(), key)) {
                    cacheEntry = curVersionMessageView;
                    break;
                }
            }
        }
        return cacheEntry;
    }

    private MessageHolder findMessageHolder(String key) {
        int msgHolderSize = messageHolders.size();
        if (msgHolderSize >= 1) {
            // Same newest-first scan as findMessageView, returning the whole holder.
            for (int i = msgHolderSize - 1; i >= 0; i--) {
                if (TextUtils.equals(messageHolders.get(i).messageView.getMessage().getMessageId(), key)) {
                    return messageHolders.get(i);
                }
            }
        }
        return null;
    }

    private void removeMessage(String messageId, boolean reload) {
        if (isActionModeActive()) {
            actionMode.removeMessageId(messageId);
        }
        // The load anchor and load state are cleared before every removal, whether or not a reload
        // follows.
        resetLoadState();
        setLoadAnchor(-1L, new String[0], 0);
        // holders is the same list as the field, so iterator.remove mutates the shared list
        // directly. Only the first matching holder is removed.
        List<MessageHolder> holders = this.messageHolders;
        if (holders != null) {
            Iterator<MessageHolder> iterator = holders.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next().messageView.getMessage().getMessageId(), messageId)) {
                    iterator.remove();
                    break;
                }
            }
            if (reload) {
                updateMessageAdapter(LoadMsgsType.REMOVE_MSG, holders, true);
                // Stamps the refresh time so the one-second throttle in 1250 counts this update.
                lastLoadTime = System.currentTimeMillis();
                return;
            }
            // Without reload the adapter gets the list directly, bypassing the throttle.
            this.messageHolders = holders;
            chatAdapter.setMessages(holders);
        }
    }

    /**
     * Static single-thread executor: tasks run one at a time in submission order, across all
     * instances.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static Queue<String> pendingQueue = new ConcurrentLinkedQueue<>();

    private void clearFocusedView(View messageView) {
        try {
            // The semaphore guards contentView3. If acquire is interrupted no permit was taken, so
            // none is released.
            loadSemaphore.acquire();
            if (messageView == contentView3) {
                contentView3 = null;
            }
            loadSemaphore.release();
        } catch (InterruptedException e1) {
            // Nothing to be done.
            Log.debug(logTag, "Interrupted on modify focused view.", e1);
        }
    }

    private void handleMessage2(Message msg) {
        String messageId = null;
        Log.info(ChatRoomFragment.logTag, "Receive Main Handler Msg: " + msg.what);

        switch (msg.what) {
            // Leaves edit mode and rebuilds the options menu. Both steps are skipped when
            // detached.
            case 1040:
                if (getActivity() != null) {
                    chatRoom.getChatRoomState().setEditing(false);
                    setEditPanelVisible(true);
                    getActivity().invalidateOptionsMenu();
                }
                if (situationManager != null) {
                    situationManager.refreshSituation();
                    situationManager.updateView();
                }
                break;

            case 1050:
                if (situationManager != null) {
                    situationManager.refreshSituation();
                    situationManager.updateView();
                }
                break;

            case 1070:
                hideSharePanel();
                inputBar.setPanelOpen(false);
                setEditPanelVisible(false);
                attachmentsPanel.hide();
                inputBar.resetPanel();
                if(getActivity()!=null) {
                    if (situationManager != null) {
                        situationManager.refreshSituation();
                        situationManager.updateView();
                    }
                    chatRoom.getChatRoomState().setEditing(true);
                    getActivity().invalidateOptionsMenu();
                }
                break;

            case 1080:
                // The pending-action text is kept even when costText is not yet available.
                hasPendingAction = (String) msg.obj;
                if (costText != null) {
                    costText.setText(hasPendingAction);
                }
                break;

            case 1180: {
                // arg1 must be an ordinal of LoadMsgsType. Reordering the enum changes what
                // senders mean, and an out-of-range value throws ArrayIndexOutOfBoundsException.
                final LoadMsgsType actionType = LoadMsgsType.values()[msg.arg1];
                DBChatMessage chatMessage = null;
                DBMediaItem mediaItem = null;
                long time = -1;
                String oldVersionId = null;

                // The runtime type of obj decides which single argument is filled. The others keep
                // null or -1.
                if (msg.obj instanceof DBChatMessage) {
                    chatMessage = (DBChatMessage) msg.obj;
                } else if (msg.obj instanceof DBMediaItem) {
                    mediaItem = (DBMediaItem) msg.obj;
                } else if (msg.obj instanceof String) {
                    messageId = (String) msg.obj;
                } else if (msg.obj instanceof Long) {
                    time = (Long) msg.obj;
                } else if (msg.obj instanceof DBChatMessageView) {
                    oldVersionId = ((DBChatMessageView) msg.obj).getMessage().getOldVersionId();
                }

                // onLoadMore runs before the request is handled, for every action type.
                onLoadMore(actionType);
                handleLoadRequest(actionType, chatMessage, mediaItem, messageId, time, oldVersionId);
                break;
            }

            case 1200:
                if (chatAdapter != null) {
                    lastLoadTime = System.currentTimeMillis();
                    updateMessageAdapter(loadType, messageHolders, loadFinished);
                }
                break;

            case 1210:
                // Results arriving after the activity started finishing are dropped.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    setupShareTabs((List) msg.obj);
                }
                break;

            case 1220:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    applyLoadedList((List) msg.obj);
                }
                break;

            case 1230:
                refreshMessageView((DBChatMessageView) msg.obj);
                break;

            case 1250: {
                Bundle data = msg.getData();
                if (data != null) {
                    if (data.getSerializable("loadType") instanceof LoadMsgsType) {
                        loadType = (LoadMsgsType) data.getSerializable("loadType");
                    }
                    boolean forceUpdate = data.getBoolean("forceUpdate", false);
                    loadFinished = data.getBoolean("loadFinished", true);
                    canLoadMore = data.getBoolean("canLoadMore", false);
                    long now = System.currentTimeMillis();
                    long delta = now - lastLoadTime;

                    // Adapter refreshes are throttled to one per second. A request arriving sooner
                    // than that after the last refresh schedules a single 1200 message for the
                    // rest of the second. For example, last refresh at t=0 and a request at t=300
                    // gives a 1200 message due in 700 ms. Later requests in that window only
                    // overwrite loadType, loadFinished and canLoadMore, so the delayed refresh
                    // uses the latest values. OUTGOING loads and forced updates skip the throttle.
                    if ((delta < 1000L) && (loadType != LoadMsgsType.OUTGOING) && (!forceUpdate)) {
                        if (!uiHandler.hasMessages(1200)) {
                            uiHandler.sendEmptyMessageDelayed(1200, 1000L - delta);
                        }
                        break;
                    }
                    if (chatAdapter != null) {
                        lastLoadTime = now;
                        updateMessageAdapter(loadType, messageHolders, loadFinished);
                    }
                }
                break;
            }

            case 1260: {
                // obj must be a Boolean. true hides the unknown-user view.
                boolean showHeader = (Boolean) msg.obj;
                mUnknownUserView.setVisibility(showHeader ? View.GONE : View.VISIBLE);
                break;
            }

            case 1270:
                // A UI refresh bypasses the throttle but still stamps lastLoadTime.
                if (chatAdapter != null) {
                    lastLoadTime = System.currentTimeMillis();
                    updateMessageAdapter(LoadMsgsType.UI_REFRESH, messageHolders, loadFinished);
                }
                break;

            default:
                break;
        }
    }

    private void setLoadAnchor(long anchorTime, String[] messageIds, int anchorIndex) {
        this.anchorTime = anchorTime;
        // Always installs a fresh deque, so messageIds is non-null after the first call. A null
        // array yields an empty deque.
        this.messageIds = new LinkedBlockingDeque<>();
        if (messageIds != null) {
            this.messageIds.addAll(Arrays.asList(messageIds));
        }
        this.anchorIndex = anchorIndex;

        if (chatAdapter != null) {
            // The adapter receives the anchor time, the first and last ids and the anchor index
            // together, after all three fields are set.
            chatAdapter.setMessageInfo(this.anchorTime, getFirstMessageId(), getLastMessageId(),
                    this.anchorIndex);
        }
    }

    private String getFirstMessageId() {
        String id = null;
        // Returns null for an empty deque. The catch covers the deque emptying between the size
        // check and getFirst.
        if (messageIds != null && messageIds.size() > 0) {
            try {
                id = messageIds.getFirst();
            } catch (Exception e) {
            }
        }
        return id;
    }

    private String getLastMessageId() {
        String id = null;
        // Returns null for an empty deque. The catch covers the deque emptying between the size
        // check and getLast.
        if (messageIds != null && messageIds.size() > 0) {
            try {
                id = messageIds.getLast();
            } catch (Exception e) {
            }
        }
        return id;
    }

    private void sendLoadMessage(LoadMsgsType loadType, boolean loadFinished, boolean forceUpdate, boolean canLoadMore) {
        Message msg = uiHandler.obtainMessage(1250);
        // Bundle keys must match those read in case 1250. Missing keys fall back there to
        // loadFinished=true, canLoadMore=false and forceUpdate=false.
        Bundle data = new Bundle();
        data.putSerializable("loadType", loadType);
        data.putBoolean("loadFinished", loadFinished);
        data.putBoolean("forceUpdate", forceUpdate);
        data.putBoolean("canLoadMore", canLoadMore);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Synchronized on the fragment, while other readers of messageHolders are not.
     */
    private synchronized List<MessageHolder> getMessageHolders() {
        return messageHolders;
    }

    private void executeBackgroundTask() {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

}
