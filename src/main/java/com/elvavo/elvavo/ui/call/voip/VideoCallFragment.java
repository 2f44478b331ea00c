package com.elvavo.elvavo.ui.call.voip;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvavo.Log;
import com.elvavo.elvavo.call.ICallVideoController;

/**
 * Call screen of a video call (FragmentInfo.VIDEO_CALL): the call screen with the peer's video
 * filling the screen and the own camera in a small preview on top. A tap on the preview swaps the
 * two streams.
 */
public class VideoCallFragment extends VoipCallFragment {

    private static final String logTag = "VideoCallFragment";

    private FrameLayout fullVideoHolder;
    private FrameLayout smallVideoHolder;
    /**
     * False: the peer fills the screen and the own camera is the preview. True: the other way round.
     */
    private boolean holdersSwapped;

    public VideoCallFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addVideoHolders((ViewGroup) view);
    }

    /**
     * The full-screen holder goes behind every other view of the call screen and the preview in
     * front of them.
     */
    private void addVideoHolders(ViewGroup root) {
        fullVideoHolder = new FrameLayout(root.getContext());
        root.addView(fullVideoHolder, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int previewWidth = root.getResources().getDisplayMetrics().widthPixels / 4;
        FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(previewWidth, previewWidth * 4 / 3,
                Gravity.TOP | Gravity.END);
        smallVideoHolder = new FrameLayout(root.getContext());
        smallVideoHolder.setLayoutParams(previewParams);
        smallVideoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapVideoHolders();
            }
        });
        root.addView(smallVideoHolder);
    }

    private void swapVideoHolders() {
        if (presenter == null) {
            Log.error(logTag, "swapVideoHolders: no call presenter");
            return;
        }
        holdersSwapped = !holdersSwapped;
        // The presenter detaches both surfaces and asks again for the holders, which now come
        // swapped.
        presenter.toggleAudioRoute();
    }

    /**
     * The stream in the small preview is not enabled for full-screen drawing, so it is drawn as a
     * media overlay above the full-screen one.
     */
    @Override
    public CallVideoHolder createVideoHolder(ICallVideoController.VideoCaptureType type) {
        if (fullVideoHolder == null || smallVideoHolder == null) {
            return null;
        }

        boolean fullScreen = (type == ICallVideoController.VideoCaptureType.REMOTE) != holdersSwapped;
        return new CallVideoHolder(type, fullScreen ? fullVideoHolder : smallVideoHolder, fullScreen);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fullVideoHolder = null;
        smallVideoHolder = null;
    }
}
