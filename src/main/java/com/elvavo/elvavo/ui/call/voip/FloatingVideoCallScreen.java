/*
 * Runs a floating overlay window that shows the remote video of the current call and acts as one
 * of CallManager's call views. startFloatingVideo and stopFloatingVideo set a shared flag before
 * starting or stopping the service, and showView and hideView act only when that flag agrees, so a
 * stale request does nothing. While the window is attached, CallManager pushes call state into it:
 * the window is visible only while answering or talking, and only the remote stream gets a video
 * holder. Dragging reaches updatePosition through the FloatingVideoFrameLayout callback, which
 * moves the window by rewriting its layout params, and a tap opens the full call screen.
 */
package com.elvavo.elvavo.ui.call.voip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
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
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.call.voip.action.ICallAction;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.elvavo.widget.FloatingVideoFrameLayout;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FloatingVideoCallScreen extends Service implements View.OnClickListener, View.OnLayoutChangeListener, IVoipCallView, FloatingVideoFrameLayout.FloatingVideoViewCallback
{
    private static final String TAG = FloatingVideoCallScreen.class.getSimpleName();

    /**
     * Shared by every instance and both static helpers, and always set before the service is
     * started or stopped. If a stop runs before a pending start command is delivered, showView
     * reads false and adds no window.
     */
    private static final AtomicBoolean showRequested = new AtomicBoolean();

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Rect screenBounds;

    private FloatingVideoFrameLayout videoView;
    private ViewGroup smallVideoHolder;
    private ElvavoImageView coverPhoto;

    public static void stopFloatingVideo(Context context)
    {
        // Clearing the flag first lets hideView, called from onDestroy, pass its check.
        showRequested.set(false);
        context.stopService(new Intent(context, FloatingVideoCallScreen.class));
    }

    public static void startFloatingVideo(Context context)
    {
        showRequested.set(true);
        // The extra's key and value must match the key read and the case handled in
        // onStartCommand, or no window is shown.
        context.startService(new Intent(context, FloatingVideoCallScreen.class).putExtra("com.elvavo.action.key", "com.elvavo.action.event.video.call.show"));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Used only as a started service; binding is not offered.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.debug(TAG, "onCreate");

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // Screen bounds are taken once, from the display size at creation, and are later handed to
        // the frame layout through getScreenBounds.
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        screenBounds = new Rect(0, 0, screenSize.x, screenSize.y);

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = screenBounds.left;
        layoutParams.y = screenBounds.top;
        // With START and TOP gravity, layoutParams.x and y are pixel offsets from the top-left
        // corner of the screen.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input stays with the app underneath; not touch modal, so touches
        // outside the small window pass to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent is treated the same as a missing action.
        String action = intent == null ? null : intent.getStringExtra("com.elvavo.action.key");

        Log.debug(TAG, "onStartCommand: start id = " + startId + ", action = " + action + ", view = " + videoView);

        if (action == null)
        {
            Log.error(TAG, "onStartCommand: no action provided");
        }
        else
        {
            // Only the show action is handled; any other value is ignored.
            switch (action)
            {
                case "com.elvavo.action.event.video.call.show":
                    showView(getApplicationContext());
                    break;
            }
        }

        // After the process is killed, the service is not recreated, and the window returns only
        // through a new start request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Cleared here as well so the window is removed even when the service is stopped some
        // other way.
        showRequested.set(false);
        hideView();

        super.onDestroy();
    }

    @Override
    public void onPresenterChanged()
    {
        Log.debug(TAG, "onPresenterChanged");

        final CallManager callManager = CallManager.getInstance();

        // Removing before adding keeps this view registered at most once, and leaves it
        // unregistered when no presenter remains.
        callManager.removeCallView(this);

        if (callManager.hasCallPresenter())
        {
            callManager.addCallView(this);
        }
    }

    @Override
    public void updateCallState(CallStateBundle... states)
    {
        if (states.length > 1)
        {
            Log.error(TAG, "Video call does not support multiple users");
        }
        else
        {
            // Only a single participant is shown; more than one is logged and ignored.
            final CallStateBundle state = states[0];

            // The answering and talking states show the window; every other state hides it with
            // GONE.
            switch (state.callState)
            {
                case ANSWERING_OUTGOING:
                case ANSWERING_INCOMING:
                case TALKING:
                    videoView.setVisibility(View.VISIBLE);
                    break;
                default:
                    videoView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void updateCallDuration(CallDurationBundle... durations)
    {

    }

    @Override
    public void setCallActions(Collection<ICallAction> actions)
    {

    }

    @Override
    public void setAudioRouted(boolean high)
    {

    }

    @Override
    public void setCameraEnabled(boolean enabled)
    {

    }

    @Override
    public void updateNetworkStatus(CallNetworkBundle... infos)
    {

    }

    @Override
    public void onCallResumed()
    {

    }

    @Override
    public void onCallTerminated()
    {

    }

    @Override
    public void setChatRoom(ElvavoChatRoom chatRoom)
    {

    }

    @Override
    public void setCallInitInfo(CallInitInfoBundle... info)
    {
        if (info.length == 1)
        {
            final CallInitInfoBundle callInfo = info[0];

            // A participant with a social id loads its picture as an ELVAVO_SOCIAL contact;
            // otherwise as ELVAVO.
            final UserContactType userContactType = callInfo.participant.getSocialId() != null ? UserContactType.ELVAVO_SOCIAL : UserContactType.ELVAVO;

            ImageManager.getInstance().loadProfileImage(coverPhoto,
                    userContactType,
                    callInfo.participant.getUserId(),
                    null);
        }
        else
        {
            Log.error(TAG, "setUpCallInfo: video is not supported for multiple call sessions");
        }
    }

    @Override
    public void updateCallStatus(IVoipCallPresenter.CallStatus status)
    {

    }

    @Override
    public CallVideoHolder createVideoHolder(ICallVideoController.VideoCaptureType captureType)
    {
        CallVideoHolder holder;

        // Only the REMOTE stream is rendered, into smallVideoHolder; every other capture type gets
        // null, so no local camera preview appears here.
        switch (captureType)
        {
            case REMOTE:
                holder = new CallVideoHolder(
                        captureType,
                        smallVideoHolder,
                        false);
                break;
            default:
                holder = null;
                break;
        }

        return holder;
    }

    @Override
    public void setCallQuality(int quality)
    {

    }

    @Override
    public void setPanelVisibility(PanelType type, boolean show)
    {

    }

    @Override
    public boolean isVideoSupported()
    {
        return false;
    }

    @Override
    public void handlePermissionRequest(List<ICallParticipant> failures, PermissionRequestAction action)
    {

    }

    @Override
    public void onRecordingChanged()
    {

    }

    @Override
    public void onCallReconnecting()
    {

    }

    @Override
    public void onCallEnded()
    {
        Log.debug(TAG, "onCallEnded");

        stopFloatingVideo(getApplicationContext());
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Only a change of the bottom edge re-positions the window. For example, if the view grows
        // from 0 to 200 px tall when video arrives, adjustPosition runs; a purely horizontal
        // change does not trigger it.
        if (oldBottom != bottom)
        {
            videoView.adjustPosition();
        }
    }

    @Override
    public void onClick(View v)
    {
        goToCallScreen();
    }

    @Override
    public void onCallInteraction(int buttons)
    {
        goToCallScreen();
    }

    @Override
    public void updatePosition(int x, int y)
    {
        // Drag callbacks that arrive after hideView has cleared videoView are ignored.
        if (videoView != null)
        {
            layoutParams.x = x;
            layoutParams.y = y;

            windowManager.updateViewLayout(videoView, layoutParams);
        }
    }

    @Override
    public Rect getViewBounds()
    {
        // Bounds are in screen coordinates: the window offset plus the measured size. For example,
        // x=40, y=100 and a 160x90 view give Rect(40, 100, 200, 190).
        return new Rect(layoutParams.x, layoutParams.y, layoutParams.x + videoView.getWidth(), layoutParams.y + videoView.getHeight());
    }

    @Override
    public Rect getScreenBounds()
    {
        // Returns the same Rect built in onCreate on every call.
        return screenBounds;
    }

    private void initializeViews(Context context)
    {
        Log.debug(TAG, "initializeViews");

        // Inflated with no parent because it is attached to a window and not to a view tree; the
        // root of the layout must be a FloatingVideoFrameLayout.
        videoView = (FloatingVideoFrameLayout) LayoutInflater.from(context).inflate(R.layout.floating_video_call_screen, null, false);
        smallVideoHolder = (ViewGroup) videoView.findViewById(R.id.small_incall_video_holder);
        coverPhoto = (ElvavoImageView) videoView.findViewById(R.id.participant_cover_photo);

        videoView.setOnClickListener(this);
    }

    private void showView(Context context)
    {
        final boolean show = showRequested.get();

        Log.debug(TAG, "show: show = " + show + ", view = " + videoView);

        // The null check stops repeated show commands from adding a second window.
        if (show && videoView == null)
        {
            initializeViews(context);

            // Each new window starts at the top-left corner, whatever position an earlier window
            // was dragged to.
            layoutParams.x = screenBounds.left;
            layoutParams.y = screenBounds.top;

            windowManager.addView(videoView, layoutParams);

            videoView.addOnLayoutChangeListener(this);
            videoView.setCallback(this);

            // Registered with CallManager only after the view is attached, so call updates never
            // reach views that are not yet inflated.
            CallManager.getInstance().addCallView(this);
        }
    }

    private void hideView()
    {
        final boolean show = showRequested.get();

        Log.debug(TAG, "hide: show = " + show + ", view = " + videoView);

        // Acts only when the flag is false; both onDestroy and stopFloatingVideo clear it before
        // this runs.
        if (!show && videoView != null)
        {
            videoView.removeOnLayoutChangeListener(this);
            videoView.setVisibility(View.GONE);

            CallManager.getInstance().removeCallView(this);

            windowManager.removeView(videoView);
            videoView.setCallback(null);
            // With videoView set to null, updatePosition does nothing, and a later showView can
            // build a fresh window.
            videoView = null;
        }
    }

    private void goToCallScreen()
    {
        Log.debug(TAG, "goToCallScreen");

        final CallManager callManager = CallManager.getInstance();

        // With an active call, the small video is hidden and the click listener is detached so
        // that further taps do not relaunch, then the call screen opens; the window itself stays
        // until it is stopped. Without an active call, the service stops itself.
        if (callManager.hasActiveCall())
        {
            smallVideoHolder.setVisibility(View.GONE);
            videoView.setOnClickListener(null);
            MainActivity.startCallScreen();
        }
        else
        {
            Log.error(TAG, "goToCallScreen: no active call");
            stopFloatingVideo(getApplicationContext());
        }
    }
}
