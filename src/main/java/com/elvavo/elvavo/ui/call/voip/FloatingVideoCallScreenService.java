/*
 * A started service that shows the remote video of a one-to-one call in a small frame added
 * straight to the WindowManager. startFloatingVideo sets a static request flag and sends a show
 * action, and stopFloatingVideo clears it and stops the service. showView adds the frame only
 * while the flag is set, and hideView removes it only while the flag is clear. Once added, the
 * service attaches itself to CallManager as the call view. Most callbacks do nothing, and a tap or
 * a status text opens the full call screen, or stops the service when no call is in progress.
 */
package com.elvavo.elvavo.ui.call.voip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.call.ICallVideoController;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.call.voip.action.ICallAction;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.elvavo.widget.FloatingVideoFrameLayout;
import com.elvavo.elvavo.widget.FloatingVideoFrameLayout.FloatingVideoViewCallback;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FloatingVideoCallScreenService extends Service implements View.OnClickListener,
        View.OnLayoutChangeListener, IVoipCallView, FloatingVideoViewCallback {

    private static final String TAG = "FloatingVideoCallScreenService";

    /**
     * Static so the static start and stop helpers and the running instance share one value; atomic
     * so onDestroy can read and clear it in one step.
     */
    private static final AtomicBoolean showRequested = new AtomicBoolean(false);

    /**
     * Set in onCreate and reused by every later add, drag update and frame query.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Rect screenRect;

    /**
     * Null whenever the frame is not in the window manager; showView, hideView and updatePosition
     * use this as the shown marker.
     */
    private FloatingVideoFrameLayout videoFrame;
    private ViewGroup smallVideoHolder;
    private ElvavoImageView coverPhoto;

    public static void stopFloatingVideo(Context context) {
        // Cleared before stopping so that a show command still being handled finds the flag off
        // and adds nothing.
        showRequested.set(false);
        Intent stopServiceIntent = new Intent(context, FloatingVideoCallScreenService.class);
        context.stopService(stopServiceIntent);
    }

    public static void startFloatingVideo(Context context) {
        // Must be set before the start command arrives, because showView reads the flag and adds
        // the frame only when it is true.
        showRequested.set(true);

        Intent startServiceIntent = new Intent(context, FloatingVideoCallScreenService.class)
                .putExtra("com.elvavo.action.key", "com.elvavo.action.event.video.call.show");

        context.startService(startServiceIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.debug(TAG, "onCreate");

        {
            windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);

            Point point = new Point();
            // getSize gives the display size in pixels, for example 1080 by 1920 becomes Rect(0,
            // 0, 1080, 1920), which getBounds later returns as the drag area.
            windowManager.getDefaultDisplay().getSize(point);

            screenRect = new Rect(0, 0, point.x, point.y);
        }

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = screenRect.left;
        layoutParams.y = screenRect.top;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // NOT_FOCUSABLE leaves key input with the window underneath, and NOT_TOUCH_MODAL lets
        // touches outside the frame pass to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated the same as a missing action and ends in the early return
        // below.
        final String action = intent == null ? null : intent.getStringExtra("com.elvavo.action.key");
        Log.debug(TAG, "onStartCommand: start id = " + startId + ", action = " + action + ", view = " + videoFrame);

        if (action == null) {
            Log.error(TAG, "onStartCommand: no action provided");
            return START_NOT_STICKY;
        }

        switch (action) {
            case "com.elvavo.action.event.video.call.show":
                // When the overlay may not be shown, hideView runs, but it removes the frame only
                // if the request flag has already been cleared.
                if (canShowOverlay()) {
                    showView(getApplicationContext());

                } else {
                    hideView();
                }
                break;
        }

        // Not sticky means the service would not be automatically restarted while explicit restart possible
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared for the removal, otherwise hideView's guard would leave the overlay in the window
        // manager after destruction. Restored afterwards so a start made meanwhile is kept.
        final boolean requested = showRequested.getAndSet(false);
        hideView();
        showRequested.set(requested);

        super.onDestroy();
    }

    @Override
    public void dismiss() {
        Log.debug(TAG, "onPresenterChanged");

        // Detaching first and attaching again only while a video call is active keeps the view
        // from being attached twice.
        CallManager manager = CallManager.getInstance();
        manager.detachView(this);
        if (manager.isVideoCallActive()) {
            manager.attachView(this);
        }
    }

    @Override
    public void updateCallState(CallStateBundle... states) {
        if (states.length > 1) {
            Log.error(TAG, "Video call does not support multiple users");
            return;
        }

        CallStateBundle pBundle = states[0];
        // Answering and talking states show the frame; any other status hides it but leaves it in
        // the window manager.
        switch (pBundle.callStatus) {
            case ANSWERING_OUTGOING:
            case ANSWERING_INCOMING:
            case TALKING:
                videoFrame.setVisibility(View.VISIBLE);
                break;

            default:
                videoFrame.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void initCall(CallInitInfoBundle... inits) {
        if (inits.length == 1) {
            CallInitInfoBundle pInitInfo = inits[0];

            // The contact type depends on whether the participant has a social network id:
            // non-null gives ELVAVO_SOCIAL, null gives ELVAVO.
            ImageManager.getInstance().loadContactTypeCover(
                    coverPhoto,
                    pInitInfo.participant.getSocialNetworkId() != null ? UserContactType.ELVAVO_SOCIAL : UserContactType.ELVAVO,
                    pInitInfo.participant.getName(),
                    null);

        } else {
            Log.error(TAG, "setUpCallInfo: video is not supported for multiple call sessions");
        }
    }

    @Override
    public CallVideoHolder createVideoHolder(ICallVideoController.VideoCaptureType captureType) {
        // Only REMOTE capture gets a holder, placed in the small holder view; any other capture
        // type gets null, so no local preview is shown here.
        switch (captureType) {
            case REMOTE:
                return new CallVideoHolder(captureType, smallVideoHolder, false);
        }

        return null;
    }

    @Override
    public void onCallEnded() {
        Log.debug(TAG, "onCallEnded");
        // Going through stopFloatingVideo clears the request flag, so the frame is removed when
        // the service is destroyed.
        stopFloatingVideo(getApplicationContext());
    }

    @Override
    public void setChatRoom(ElvavoChatRoom chatRoom) {
        // does nothing by default
    }

    @Override
    public void onCallStatusChanged(IVoipCallPresenter.CallStatus callStatus) {
        // does nothing by default
    }

    @Override
    public void showStatusText(int resId) {
        // The resource id is not used; any status text sends the user to the full call screen.
        goToCallScreen();
    }

    @Override
    public void setPanelVisible(PanelType panelType, boolean visible) {
        // does nothing by default
    }

    @Override
    public void setCallActions(Collection<ICallAction> actions) {
        // does nothing by default
    }

    @Override
    public void checkParticipantPermissions(List<ICallParticipant> participants, @Nullable PermissionRequestAction requestAction) {
        // does nothing by default
    }

    @Override
    public void updateCallDuration(CallDurationBundle... durations) {
        // does nothing by default
    }

    @Override
    public void updateNetworkState(CallNetworkBundle... bundles) {
        // does nothing by default
    }

    @Override
    public void setCallTimerText(int resId) {
        // does nothing by default
    }

    @Override
    public void setMuted(boolean muted) {
        // does nothing by default
    }

    @Override
    public boolean isVideoEnabled() {
        // Reports video as not enabled from this view.
        return false;
    }

    @Override
    public void setCameraPreview(boolean enabled) {
        // does nothing by default
    }

    @Override
    public void showKeypad() {
        // does nothing by default
    }

    @Override
    public void hideKeypad() {
        // does nothing by default
    }

    @Override
    public void onClick(View view) {
        goToCallScreen();
    }

    @Override
    public void addCall() {
        // does nothing by default
    }

    @Override
    public void onAudioRouteClicked() {
        // does nothing by default
    }

    @Override
    public void updatePosition(int newX, int newY) {
        // Drag updates can arrive after the frame has been removed; they are ignored then.
        if (videoFrame == null) return;

        layoutParams.x = newX;
        layoutParams.y = newY;

        windowManager.updateViewLayout(videoFrame, layoutParams);
    }

    @Override
    public Rect getFrame() {
        // The window position plus the frame's laid-out size: x 100, y 200 and a 300 by 400 frame
        // give Rect(100, 200, 400, 600).
        return new Rect(layoutParams.x, layoutParams.y,
                layoutParams.x + videoFrame.getWidth(), layoutParams.y + videoFrame.getHeight());
    }

    @Override
    public Rect getBounds() {
        return screenRect;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of the bottom edge triggers a refresh; a width-only change does not.
        if (oldBottom != bottom) {
            // Refresh the frame when its height changes
            videoFrame.refresh();
        }
    }

    private void initializeViews(Context context) {
        Log.debug(TAG, "initializeViews");

        // Inflated without a parent because it becomes the root of its own window; its layout
        // params are supplied in addView.
        videoFrame = (FloatingVideoFrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.floating_video_call_screen, null, false);

        smallVideoHolder = (ViewGroup) videoFrame.findViewById(R.id.small_incall_video_holder);
        coverPhoto = (ElvavoImageView) videoFrame.findViewById(R.id.participant_cover_photo);

        videoFrame.setOnClickListener(this);
    }

    private void showView(Context context) {
        final boolean show = showRequested.get();
        Log.debug(TAG, "show: show = " + show + ", view = " + videoFrame);

        if (show && videoFrame == null) {
            initializeViews(context);

            // The position is reset to the top-left of the screen each time the frame is created,
            // so an earlier drag position is not kept.
            layoutParams.x = screenRect.left;
            layoutParams.y = screenRect.top;

            windowManager.addView(videoFrame, layoutParams);
            videoFrame.addOnLayoutChangeListener(this);
            videoFrame.setCallback(this);

            // Attached last so CallManager callbacks such as updateCallState find videoFrame
            // already set.
            CallManager.getInstance().attachView(this);
        }
    }

    private boolean canShowOverlay() {
        // Below Marshmallow this always allows the overlay; from Marshmallow on it depends on
        // ApplicationClass reporting an active user.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ApplicationClass.getInstance().isUserActive()) {
            return true;
        }

        Log.debug(TAG, "Cannot show overlay");
        return false;
    }

    private void hideView() {
        final boolean show = showRequested.get();
        Log.debug(TAG, "hide: show = " + show + ", view = " + videoFrame);

        if (!show && videoFrame != null) {
            // Listeners and the CallManager attachment are dropped before the window is removed,
            // and the field is nulled last to mark the frame as not shown.
            videoFrame.removeOnLayoutChangeListener(this);
            videoFrame.setVisibility(View.GONE);

            CallManager.getInstance().detachView(this);

            windowManager.removeView(videoFrame);
            videoFrame.setCallback(null);
            videoFrame = null;
        }
    }

    private void goToCallScreen() {
        Log.debug(TAG, "goToCallScreen");

        if (CallManager.getInstance().hasCallInProgress()) {
            // Hides the small video and drops the tap listener so further taps do nothing; the
            // frame itself is not removed here.
            smallVideoHolder.setVisibility(View.GONE);
            videoFrame.setOnClickListener(null);
            MainActivity.startCallScreen();

        } else {
            Log.error(TAG, "goToCallScreen: no active call");
            // With no call in progress the whole service is stopped instead of opening the call
            // screen.
            stopFloatingVideo(getApplicationContext());
        }
    }
}
