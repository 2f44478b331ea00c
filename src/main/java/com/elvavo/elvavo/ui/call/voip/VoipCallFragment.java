/*
 * Runs the in-call screen for an audio call. It inflates the call layout, binds its views, and in
 * onStart registers itself with CallManager, which hands back the presenter that then pushes
 * participants, actions, durations, network quality and call states into it. The presenter is
 * dropped again in onStop, on call end and in dismiss, so the callbacks that need it check for
 * null first. Call actions are rendered into two containers and are told about lifecycle steps and
 * panel changes. The keypad and sound-effect panels exclude each other and hide the avatar, and a
 * fetched participant video starts playing after a short delay.
 */
package com.elvavo.elvavo.ui.call.voip;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.DTMFEnum;
import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.call.ICallSession.FocusState;
import com.elvavo.elvavo.call.ICallVideoController;
import com.elvavo.elvavo.call.balance.BalanceManager;
import com.elvavo.elvavo.dialog.ElvavoSurveyDialog;
import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.call.AvatarUserInCallView;
import com.elvavo.elvavo.ui.call.BaseCallImpl;
import com.elvavo.elvavo.ui.call.CallActionBar;
import com.elvavo.elvavo.ui.call.CallActionsPanelView;
import com.elvavo.elvavo.ui.call.CallParticipantsStateUpdater;
import com.elvavo.elvavo.ui.call.CallUser;
import com.elvavo.elvavo.ui.call.ErrorCallMessageView;
import com.elvavo.elvavo.ui.call.HoldCallUser;
import com.elvavo.elvavo.ui.call.ICallNetworkQualityView;
import com.elvavo.elvavo.ui.call.NameStatusUserInCallView;
import com.elvavo.elvavo.ui.call.SfxPanelController;
import com.elvavo.elvavo.ui.call.UserOnHoldCallView;
import com.elvavo.elvavo.ui.call.WaitCallState;
import com.elvavo.elvavo.ui.call.balance.IBalanceView;
import com.elvavo.elvavo.ui.call.voip.action.ICallAction;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil.MediaUtilCallback;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import com.elvavo.elvavo.main.MainActivity$IOnBackPressedInterceptor;

public class VoipCallFragment extends ElvavoFragmentBase implements View.OnClickListener, MainActivity$IOnBackPressedInterceptor,
        BaseCallImpl, CallKeypadView.OnButtonClick, IVoipCallView, MediaUtilCallback {

    private static final String logTag = "VoipCallFragment";

    /**
     * Static, so it is shared by every instance; endCall sets it back to true.
     */
    public static boolean autoShowVideo = true;

    protected ElvavoImageView coverPhoto;
    protected CallActionsPanelView actionsPanel;
    protected ViewGroup lifecycleActionsLayout;
    protected ErrorCallMessageView errorMessageView;
    protected ImageView selectionGlow;
    protected IVoipCallPresenter presenter;
    /**
     * Starts empty, so the lifecycle loops do nothing until setCallActions swaps in the
     * presenter's collection by reference.
     */
    protected Collection<ICallAction> callActions = new LinkedList<ICallAction>();

    /**
     * Holds a permission request made while the device was locked or asleep, together with its
     * participants; onResume replays it.
     */
    protected PermissionRequestAction pendingPermissionAction;
    protected List<ICallParticipant> pendingParticipants;

    private View minimizeButton;
    private View imButton;
    private AvatarUserInCallView avatarPager;
    /**
     * Last media URI delivered to onElvavoMeReady. The delayed playback reads this field when it
     * runs, so a newer URI replaces an older one that is still waiting.
     */
    Uri videoUri;
    private TextView dialerNumber;

    ImageView deleteButton;
    /**
     * Inflated lazily from keypadPanelStub the first time the keypad is shown, and cleared with
     * the view.
     */
    private View keypadPanel = null;
    private View midContentFrame;
    private View sfxPanelStub;
    private ViewStub keypadPanelStub;
    private View hideKeypadButton;

    private NameStatusUserInCallView nameStatusView;
    private CallParticipantsStateUpdater stateUpdater;
    private SfxPanelController sfxController;
    private AlphaAnimation glowAnimation;
    private UserOnHoldCallView onHoldCallView;
    private IBalanceView balanceView;
    /**
     * Carries the delayed video playback; onDestroyView removes everything posted to it.
     */
    private Handler handler = new Handler();
    /**
     * Records at onStop whether the avatar pager was visible, so onResume can restore it. It
     * starts as true so the first resume shows the avatar.
     */
    private boolean videoWasVisible = true;

    public VoipCallFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(logTag, "onCreate");
        ElvavoSurveyDialog.dismissAll();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.call_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and stateUpdater are bound here, before onStart attaches to the call, so presenter
        // updates find them ready.
        bindViews(view);
    }

    void attachToCall() {
        Log.debug(logTag, "attachToCall");

        // attachView returns the presenter for the active call, or null when there is none. With
        // null, the guarded callbacks turn into no-ops, but the actions below still get onResume.
        presenter = CallManager.getInstance().attachView(this);
        if (presenter == null) {
            Log.error(logTag, "onStart: have call screen but no active call to be presented");
        }

        for(ICallAction action : callActions) {
            action.onResume();
        }
    }

    void detachFromCall() {
        Log.debug(logTag, "detachFromCall");

        if (presenter == null) {
            Log.error(logTag, "onStop: have call screen but no active call to be presented");
        } else {
            // The presenter is cleared after detaching so the null checks in the other callbacks
            // skip it from here on.
            CallManager.getInstance().detachView(this);
            presenter = null;
        }
    }

    void bindViews(View rootView) {
        CallActionBar.setActionBarVisible(false);

        onHoldCallView = (UserOnHoldCallView) rootView.findViewById(R.id.incoming_call_hold);
        midContentFrame = rootView.findViewById(R.id.mid_content_frame);
        sfxPanelStub = rootView.findViewById(R.id.sfx_panel_stub);
        keypadPanelStub = (ViewStub) rootView.findViewById(R.id.keypad_panel_stub);
        coverPhoto = (ElvavoImageView) rootView.findViewById(R.id.participant_cover_photo);
        actionsPanel = (CallActionsPanelView) rootView.findViewById(R.id.call_option_menu_content);
        selectionGlow = (ImageView) rootView.findViewById(R.id.selection_glow);
        hideKeypadButton = rootView.findViewById(R.id.hide_key_pad_button);
        hideKeypadButton.setOnClickListener(this);
        lifecycleActionsLayout = (ViewGroup) rootView.findViewById(R.id.call_lifecycle_actions_layout);
        minimizeButton = rootView.findViewById(R.id.btn_minimize);
        // Both buttons start invisible; setCameraPreview and setMuted later switch them between
        // VISIBLE and GONE.
        minimizeButton.setVisibility(View.INVISIBLE);
        minimizeButton.setOnClickListener(this);
        imButton = rootView.findViewById(R.id.btn_im);
        imButton.setVisibility(View.INVISIBLE);
        imButton.setOnClickListener(this);
        // The sound-effect panel stays hidden until the SFX panel is requested.
        sfxPanelStub.setVisibility(View.INVISIBLE);

        errorMessageView = (ErrorCallMessageView) rootView.findViewById(R.id.call_screen_error);
        errorMessageView.setVoipCallView(this);
        avatarPager = (AvatarUserInCallView) rootView.findViewById(R.id.avatar_pager_container);
        ICallNetworkQualityView callNetworkQualityView = (ICallNetworkQualityView) rootView.findViewById(R.id.network_quality_layout);
        nameStatusView = (NameStatusUserInCallView) rootView.findViewById(R.id.call_screen_name_status_view);
        balanceView = (IBalanceView) rootView.findViewById(R.id.balance_view);
        // Receives the name and status view and the network quality view; initCall,
        // updateCallDuration, updateNetworkState and updateCallState all write through it.
        stateUpdater = new CallParticipantsStateUpdater(nameStatusView, callNetworkQualityView);
    }

    @Override
    public void onStart() {
        super.onStart();
        attachToCall();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (presenter == null) {
            Log.warn(logTag, "onResume: no presenter, skip update");
            return;
        }

        // Runs before the actions refresh, since the device may be unlocked by now. If it is still
        // locked, the request is stored again.
        applyPendingPermission();

        for (ICallAction action : callActions) {
            action.refresh();
        }

        // Restores the avatar visibility recorded in onStop.
        if (avatarPager != null) {
            avatarPager.setAvatarVisible(videoWasVisible);
        }

        Analytics.logScreen(getActivity(), "Audio Call screen", logTag);
    }

    @Override
    public void onPause() {
        super.onPause();

        for (ICallAction action : callActions) {
            action.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // When a call is still in progress, the presenter's addCall runs before the view detaches
        // below.
        if (presenter != null && CallManager.getInstance().hasCallInProgress()) {
            presenter.addCall();
        }

        if (avatarPager != null) {
            // The pager's visibility is read before the avatar is hidden, so the value saved is
            // its state while the screen was shown.
            videoWasVisible = avatarPager.getVisibility() == View.VISIBLE;
            avatarPager.setAvatarVisible(false);
        }

        detachFromCall();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        stopAvatarVideo();
        // Drops the delayed playback posted by onElvavoMeReady, so it cannot run against a
        // destroyed view.
        handler.removeCallbacksAndMessages(null);
        // Dropped so that the next time the SFX panel is shown, a controller is built over the new
        // view.
        sfxController = null;
        // Dropped with the view so a recreated view inflates its own keypad from the new stub.
        keypadPanel = null;

        for (ICallAction action : callActions) {
            action.onDestroy();
        }

        stopVideoPlayback();
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed (true), so it never reaches default handling. A pending push
        // call only blocks it; otherwise the call screen is closed.
        if (CallManager.getInstance().hasPendingPushCall()) {
            return true;
        }

        endCall();
        return true;
    }

    /**
     * Loads the drawable for the given resource id into the glow image, marks the image INVISIBLE,
     * and runs a fade from opaque to transparent over 1500 ms.
     */
    @Override
    public void setCallTimerText(int textRes) {
        // Cancels any running fade so the new one starts from full opacity.
        clearGlow();

        selectionGlow.setImageDrawable(ContextCompat.getDrawable(getContext(), textRes));
        selectionGlow.setVisibility(View.INVISIBLE);
        selectionGlow.startAnimation(createGlowAnimation());
    }

    private Animation createGlowAnimation() {
        // Built once and reused on every call, so all glows share the same alpha, interpolator and
        // duration.
        if (glowAnimation == null) {
            glowAnimation = new AlphaAnimation(1.0f, 0.0f);
            glowAnimation.setInterpolator(new DecelerateInterpolator(1));
            glowAnimation.setDuration(1500);
        }
        return glowAnimation;
    }

    private void clearGlow() {
        selectionGlow.clearAnimation();
    }

    @Override
    public void onClick(View view) {
        Log.debug(logTag, "onClick " + view);

        switch (view.getId()) {
            case R.id.hide_key_pad_button:
                setPanelVisible(PanelType.KEYPAD, false);
                break;
            case R.id.btn_minimize:
                // While the device is locked or asleep, this button and btn_im only clear the
                // activity's call screen flags through onAudioRouteClicked; otherwise they end or
                // answer the call.
                if (DeviceInfoUtil.isDeviceLockedOrAsleep(getContext())) {
                    onAudioRouteClicked();
                } else {
                    endCall();
                }
                break;
            case R.id.btn_im:
                if (DeviceInfoUtil.isDeviceLockedOrAsleep(getContext())) {
                    onAudioRouteClicked();
                } else {
                    presenter.answerCall();
                }
                break;
            case R.id.call_keypad_delete:
                deleteLastDigit();
                break;
        }
    }

    @Override
    public void onButtonClick(DTMFEnum keyCode) {
        // Each keypad press sends its tone and appends its digit to the dialer display.
        playDtmfTone(keyCode);
    }

    /**
     * Splits the bundles by focus. FOCUSED_IN participants go to the avatar pager, and every other
     * one goes to the hold list as an ACTIVE waiting user. For example, two bundles with one
     * focused give one pager user and one hold user; since there is exactly one focused user, that
     * participant's avatar is loaded. Zero or several focused users fall back to a generic cover
     * with no name.
     */
    @Override
    public void initCall(CallInitInfoBundle... infoBundles) {
        stateUpdater.updateParticipants(infoBundles);
        BalanceManager.getInstance().updateBalanceScore(infoBundles);

        // Each bundle lands in exactly one of the two lists, so the bundle count is an upper bound
        // for both capacities.
        List<CallUser> users = new ArrayList<>(infoBundles.length);
        List<HoldCallUser> holdUsers = new ArrayList<>(infoBundles.length);

        for (CallInitInfoBundle infoBundle : infoBundles) {
            if (infoBundle.focusState == FocusState.FOCUSED_IN) {
                users.add(new CallUser(infoBundle.participant, infoBundle.isOffnetOutgoing()));
            } else {
                holdUsers.add(new HoldCallUser(infoBundle.participant, WaitCallState.ACTIVE));
            }
        }

        avatarPager.setUsers(users);
        onHoldCallView.setWaitCallUsers(holdUsers);

        if (users.size() == 1) {
            loadParticipantAvatar(users.get(0).getParticipant());
        } else {
            ImageManager.getInstance().loadContactTypeCoverAlt(coverPhoto, UserContactType.ELVAVO, null, null);
        }
    }

    /**
     * With a non-empty name and the setting on, requests the participant's ElvavoMe media with
     * this fragment as the callback, which ends in onElvavoMeReady or onElvavoMeFailed. Otherwise
     * the pager is reset. The cover uses the social contact type when a social network id is
     * present.
     */
    private void loadParticipantAvatar(ICallParticipant participant) {
        // Try to load ElvavoMe first
        if (!TextUtils.isEmpty(participant.getName()) && SettingUtil.shouldDisplayElvavoMe()) {
            ElvavoMediaUtil.getInstance().fetchElvavoMe(participant.getName(), VoipCallFragment.this, false, true);
        } else if (avatarPager != null) {
            avatarPager.reset();
        }

        // Only the cover load is skipped when the fragment is detached; the media fetch above has
        // already been issued.
        if (!isAdded()) return;

        ImageManager.getInstance().loadContactTypeCoverAlt(
                coverPhoto,
                participant.getSocialNetworkId() != null
                        ? UserContactType.ELVAVO_SOCIAL
                        : UserContactType.ELVAVO,
                participant.getName(),
                null
        );
    }

    /**
     * Replaces the action collection and rebuilds both containers. Answer, decline, hold-accept
     * and end-accept views go straight into the lifecycle layout. The remaining known types are
     * inflated against actionsPanel and handed to it as one list. Unknown types are logged and get
     * no view. When the fragment is not added, nothing changes, including callActions.
     */
    @Override
    public void setCallActions(Collection<ICallAction> actions) {
        if (!isAdded()) return;

        callActions = actions;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        List<View> actionViews = new ArrayList<>();
        // Cleared first so that repeated calls do not stack old action views; actionsPanel
        // receives a full new list through setActions.
        lifecycleActionsLayout.removeAllViews();

        for (ICallAction action : callActions) {
            switch (action.getType()) {
                case ANSWER:
                case DECLINE:
                case HOLD_ACCEPT:
                case END_ACCEPT:
                    lifecycleActionsLayout.addView(action.createView(inflater, lifecycleActionsLayout));
                    break;

                case ADD_CALL:
                case HOLD:
                case MUTE:
                case AUDIO_EFFECT:
                case AUDIO_ROUTE:
                case SWAP:
                case KEYPAD:
                case MERGE:
                case MESSAGE:
                case SWITCH_CAMERA:
                    actionViews.add(action.createView(inflater, actionsPanel));
                    break;
                default:
                    Log.error(logTag, "setUpCallPanel: unhandled action type = " + action.getType());
                    break;
            }
        }

        actionsPanel.setActions(actionViews);
    }

    @Override
    public void setCameraPreview(boolean visible) {
        minimizeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMuted(boolean muted) {
        imButton.setVisibility(muted ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateCallDuration(CallDurationBundle... durationBundles) {
        stateUpdater.updateCallDuration(durationBundles);

        // The balance view is refreshed on every duration update.
        BalanceManager.getInstance().refreshBalanceView(balanceView);
    }

    @Override
    public void onAudioRouteClicked() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.clearCallScreenFlags();
        }
    }

    @Override
    public void updateNetworkState(CallNetworkBundle... networkBundles) {
        stateUpdater.updateNetworkQuality(networkBundles);
    }

    /**
     * Maps each participant's status for the hold list. LOCAL_HELD and REMOTE_HELD give HOLD,
     * TERMINATED gives ERROR, and anything else gives ACTIVE. For example, a REMOTE_HELD
     * participant appears as HOLD, and the pager receives the raw status.
     */
    @Override
    public void updateCallState(CallStateBundle... stateBundles) {
        for (CallStateBundle stateUser : stateBundles) {
            stateUpdater.updateCallState(stateUser);
            WaitCallState state;
            switch (stateUser.callStatus) {
                case LOCAL_HELD:
                case REMOTE_HELD:
                    state = WaitCallState.HOLD;
                    break;
                case TERMINATED:
                    state = WaitCallState.ERROR;
                    break;
                default:
                    state = WaitCallState.ACTIVE;
                    break;
            }

            onHoldCallView.updateUser(new HoldCallUser(stateUser.participant, state));
            avatarPager.updateStatus(stateUser.participant, stateUser.callStatus, null);
        }
    }

    @Override
    public void onCallStatusChanged(IVoipCallPresenter.CallStatus status) {
        for (ICallAction action : callActions) {
            action.onCallStatusChanged(status);
        }
    }

    @Override
    public void hideKeypad() {
        ((MainActivity) getActivity()).hideKeyboard();
    }

    /**
     * Follows Fragment.isVisible: true only while the fragment is added, not hidden, and its view
     * is attached and visible.
     */
    @Override
    public boolean isVideoEnabled() {
        return isVisible();
    }

    @Override
    public void setChatRoom(ElvavoChatRoom chatRoom) {
        ((MainActivity) getActivity()).openChatRoom(chatRoom);
    }

    /**
     * KEYPAD and SFX exclude each other: showing one hides the other, and the avatar is shown
     * exactly when the toggled panel is hidden. Every action is told about the change for each
     * type, including hides.
     */
    @Override
    public void setPanelVisible(PanelType type, boolean visible) {
        switch (type) {
            case KEYPAD:
                setKeypadVisible(visible);
                avatarPager.setAvatarVisible(!visible);
                if (visible) {
                    setSfxPanelVisible(false);
                }
                break;

            case SFX:
                setSfxPanelVisible(visible);
                avatarPager.setAvatarVisible(!visible);
                if (visible) {
                    setKeypadVisible(false);
                }
                break;

            case CALL_ACTIONS:
                setActionsPanelVisible(visible);
                break;

            case CALL_FLOW_ACTIONS:
                lifecycleActionsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                break;
        }

        for (ICallAction action : callActions) {
            action.onPanelChanged(type, visible);
        }
    }

    /**
     * Each of the four hides also notifies the actions. The pager is released before the message
     * is shown.
     */
    @Override
    public void showStatusText(int errorMessage) {
        setPanelVisible(PanelType.KEYPAD, false);
        setPanelVisible(PanelType.CALL_ACTIONS, false);
        setPanelVisible(PanelType.CALL_FLOW_ACTIONS, false);
        setPanelVisible(PanelType.SFX, false);

        avatarPager.release();
        errorMessageView.showMessage(errorMessage);
    }

    /**
     * Declines the call through the presenter; without an attached presenter it only logs.
     */
    @Override
    public void showKeypad() {
        if (presenter == null) {
            Log.error(logTag, "onErrorMessageClick: no call presenter to handle");
            return;
        }
        presenter.declineCall();
    }

    @Override
    public CallVideoHolder createVideoHolder(ICallVideoController.VideoCaptureType type) {
        return null;
    }

    /**
     * When unlocked, the request goes straight to the activity. When locked or asleep, it is
     * stored for onResume, replacing any earlier pending pair, so only the latest is kept.
     */
    @Override
    public void checkParticipantPermissions(List<ICallParticipant> participants, PermissionRequestAction pendingAction) {
        // Don't even try to run this if the device is locked and/or asleep
        if (!DeviceInfoUtil.isDeviceLockedOrAsleep(getContext())) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.requestPermission(pendingAction);
            }
        } else {
            // If screen is locked/off then we'll leave these as pending
            pendingPermissionAction = pendingAction;
            pendingParticipants = participants;
        }
    }

    protected void setActionsPanelVisible(boolean visible) {
        actionsPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    void stopAvatarVideo(){
        if (avatarPager != null) {
            avatarPager.reset();
        }
    }

    /**
     * The controller is created lazily on the first show. Hiding uses GONE, unlike the INVISIBLE
     * set in bindViews.
     */
    private void setSfxPanelVisible(boolean visible) {
        if (visible) {
            createSfxController();
            sfxPanelStub.setVisibility(View.VISIBLE);
        } else {
            sfxPanelStub.setVisibility(View.GONE);
        }
    }

    /**
     * The fields are cleared before the replay. If the device is still locked,
     * checkParticipantPermissions stores the pair again; clearing afterwards would wipe that new
     * pair.
     */
    private void applyPendingPermission() {
        if (pendingPermissionAction == null) return;

        PermissionRequestAction action = pendingPermissionAction;
        List<ICallParticipant> participants = pendingParticipants;
        pendingPermissionAction = null;
        pendingParticipants = null;

        checkParticipantPermissions(participants, action);
    }

    /**
     * Inflates the keypad on first show, then toggles the stub, hide button, mid content, name
     * status and hold panel together. Once inflated, ViewStub.setVisibility forwards to the
     * inflated view, so both visibility calls agree.
     */
    private void setKeypadVisible(boolean visible) {
        if (visible) {
            if (keypadPanel == null) {
                inflateKeypad();
            }
            keypadPanel.setVisibility(View.VISIBLE);
        } else if (keypadPanel != null) {
            keypadPanel.setVisibility(View.GONE);
        }

        keypadPanelStub.setVisibility(visible ? View.VISIBLE : View.GONE);
        hideKeypadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the mid content's space in the layout while the keypad is over it.
        midContentFrame.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        nameStatusView.setShowState(!visible);
        onHoldCallView.setPanelVisible(!visible);
    }

    /**
     * Detaches if attached, hides the error message, then attaches again. This picks up whatever
     * call is now active, or null if there is none.
     */
    @Override
    public void dismiss() {
        if (presenter != null) {
            CallManager.getInstance().detachView(this);
        }
        errorMessageView.setVisibility(View.GONE);
        presenter = CallManager.getInstance().attachView(this);
    }

    /**
     * The presenter is cleared first, so the detachFromCall in a later onStop only logs instead of
     * detaching twice.
     */
    @Override
    public void onCallEnded() {
        presenter = null;
        CallManager.getInstance().detachView(this);
    }

    @Override
    public void addCall() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.getNavigationManager().beginTransaction()
                    .replace(FragmentInfo.ADD_CONTACT_CALL)
                    .commit();
        }
    }

    /**
     * Playback starts 600 ms after delivery, and only if the fragment is still added. The runnable
     * reads videoUri when it runs, not the parameter.
     */
    @Override
    public void onElvavoMeReady(final Uri uri, boolean downloaded) {
        videoUri = uri;
        if (isAdded()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startVideoPlayback(videoUri);
                }
            }, 600);
        }
    }

    /**
     * Nothing is done on failure; the pager keeps whatever state it has.
     */
    @Override
    public void onElvavoMeFailed(boolean downloaded) {
    }

    /**
     * The delete button starts dimmed at 0.3 alpha. The watcher then sets its enabled state and
     * alpha on every text change: empty text gives disabled and 0.3, otherwise enabled and 1.
     */
    private void inflateKeypad() {
        keypadPanel = keypadPanelStub.inflate();
        deleteButton = (ImageView) keypadPanel.findViewById(R.id.call_keypad_delete);
        deleteButton.setAlpha(0.3f);
        deleteButton.setOnClickListener(this);

        dialerNumber = (TextView) keypadPanel.findViewById(R.id.dialer_number);
        dialerNumber.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean numberEmpty = TextUtils.isEmpty(s);
                deleteButton.setEnabled(!numberEmpty);
                deleteButton.setAlpha(numberEmpty ? 0.3f : 1f);
            }
        });

        CallKeypadView keypadView = (CallKeypadView) keypadPanel.findViewById(R.id.call_keypad_view);
        keypadView.setButtonClickListener(this);
    }

    private void createSfxController() {
        Log.debug(logTag, "create SFX controller");
        if (sfxController == null) {
            sfxController = new SfxPanelController(sfxPanelStub, this);
        }
    }

    /**
     * The cache file name is the sound resource's entry name plus ".raw", so an entry named tone_5
     * gives tone_5.raw. The path may be null and is still passed on. The digit is appended even
     * without a presenter, and dialerNumber exists only after the keypad has been inflated.
     */
    private void playDtmfTone(DTMFEnum keyCode) {
        String fileName = getResources().getResourceEntryName(keyCode.getSoundId()) + ".raw";
        String path = resolveSoundFile(fileName, keyCode.getSoundId());

        if (presenter != null) {
            presenter.sendDtmf(keyCode, path);
        }

        dialerNumber.setText(dialerNumber.getText().toString().concat(keyCode.getDTMF()));
    }

    /**
     * Removes one trailing character, so "123" becomes "12"; empty text stays unchanged.
     */
    private void deleteLastDigit() {
        String text = dialerNumber.getText().toString();
        int length = text.length();
        if (length > 0) {
            dialerNumber.setText(text.substring(0, length - 1));
        }
    }

    /**
     * Only a MainActivity host stops the video and removes the call screen; a null activity fails
     * the instanceof check. autoShowVideo is reset in every case.
     */
    private void endCall() {
        autoShowVideo = true;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            stopVideoPlayback();
            ((MainActivity) activity).removeCallScreen();
        }
    }

    /**
     * Reuses an existing cache file. A directory with the same name is deleted, and the raw
     * resource is then copied into the file. The method returns null when no cache file can be
     * obtained or the copy fails.
     */
    private String resolveSoundFile(String fileName, int soundResId) {
        File file = FileUtil.getFile(FileUtil.FileType.Cache, fileName);
        if (file == null) {
            return null;
        }

        if (file.isFile()) {
            return file.getAbsolutePath();
        } else if (file.isDirectory()) {
            // Remove the directory if there's one with the sound file name
            FileUtil.deleteFile(file);
        }
        if (FileUtil.copyStreamToFile(getResources().openRawResource(soundResId), file)) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Starts the video, but shows the avatar only when neither the keypad nor the SFX panel is
     * open.
     */
    private void startVideoPlayback(Uri videoUri) {
        Log.debug(logTag, "startVideoPlayback " + videoUri);

        if (videoUri !=null && avatarPager != null) {
            avatarPager.setVideoAndStart(videoUri);
            avatarPager.setAvatarVisible(!isPanelOpen());
        }
    }

    /**
     * A keypad that was never inflated counts as closed.
     */
    private boolean isPanelOpen() {
        return (keypadPanel != null && keypadPanel.getVisibility() == View.VISIBLE) ||
                (sfxPanelStub != null && sfxPanelStub.getVisibility() == View.VISIBLE);
    }

    /**
     * Resets the pager the same way stopAvatarVideo does; both run in onDestroyView.
     */
    private void stopVideoPlayback() {
        Log.debug(logTag, "stopVideoPlayback");
        if (avatarPager != null) {
            avatarPager.reset();
        }
    }
}
