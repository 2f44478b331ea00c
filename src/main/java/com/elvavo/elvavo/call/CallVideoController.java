/*
 * Manages the local and remote video views of a call and relays camera and media choices to a
 * CameraController. For each capture type it keeps a registered container and overlay flag in
 * surfaceInfos and the attached view in surfaceViews. startVideoRender registers a lazily created
 * surface and hands it to the renderer, and setVideoSurface then attaches the view it receives, so
 * startVideoRender must run first for a type. startVideo and switchCamera later detach and
 * re-attach those views through the handler, and setCaptureType or release forget a type's
 * registration.
 */
package com.elvavo.elvavo.call;

import android.os.Handler;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.common.collect.Maps;
import com.m800.msme.impl.M800Factory;
import com.m800.msme.jni.MSMEVideoCameraSelection;
import com.elvavo.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class CallVideoController implements ICallVideoController {

    static final String logTag = CallVideoController.class.getSimpleName();

    /**
     * Work in setVideoSurface and switchVideoSurface is posted through this handler, so it runs
     * later on the handler's thread rather than at call time; the other methods change views
     * directly on the caller's thread.
     */
    private final Handler handler;

    /**
     * UI
     */
    final ViewGroup.LayoutParams layoutParams;
    /**
     * Holds the registered container and overlay flag for each type. registerVideoSurface adds an
     * entry and setCaptureType removes it. setVideoSurface and switchVideoSurface do nothing for a
     * type with no entry.
     */
    final Map<ICallVideoController.VideoCaptureType, VideoSurfaceInfo> surfaceInfos = Maps.newHashMap();
    /**
     * Filled only by setVideoSurface and never cleared here, so startVideoRender reuses a view
     * only while an info entry for the same type also exists.
     */
    final Map<ICallVideoController.VideoCaptureType, SurfaceView> surfaceViews = Maps.newHashMap();

    private SurfaceView localSurface;
    private SurfaceView remoteSurface;

    private final CameraController cameraController;
    /**
     * Holds whether the last set passed to enableMedia or disableMedia contained VIDEO;
     * applyCaptureCamera acts only while it is true.
     */
    private final AtomicBoolean videoEnabled;

    CallVideoController(Handler handler, CameraController cameraController) {
        this.handler = handler;
        this.cameraController = cameraController;

        videoEnabled = new AtomicBoolean(false);
        // Every view added by this class fills its container in both directions.
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void stopVideo() {
        // Toggles the capture camera, so FRONT becomes BACK and BACK becomes FRONT;
        // applyCaptureCamera ignores the change while video is off.
        switch (cameraController.getCaptureCamera()) {
            case FRONT:
                applyCaptureCamera(ICallVideoController.CaptureCamera.BACK);
                break;
            case BACK:
                applyCaptureCamera(ICallVideoController.CaptureCamera.FRONT);
                break;
        }
    }

    @Override
    public void startVideoRender(boolean overlay, ICallVideoController.VideoCaptureType type, ViewGroup container, ICallVideoController.ISurfaceRenderer surfaceRenderer) {
        // Reuse needs both a registered info and a stored view; if either is missing the surface
        // is registered again.
        VideoSurfaceInfo surfaceInfo = surfaceInfos.get(type);
        SurfaceView surfaceView = surfaceViews.get(type);

        if (surfaceInfo != null && surfaceView != null) {
            Log.debug(logTag, "setVideoContainer: reuse surface, video type = " + type + ", info = " + surfaceInfo);

            // The view is detached from its previous container first, because Android refuses to
            // add a view that still has a parent.
            if (surfaceInfo.container != null) {
                surfaceInfo.container.removeView(surfaceView);
            }

            surfaceView.setZOrderMediaOverlay(overlay);

            // The info is updated in place, so later switchVideoSurface calls use the new
            // container and overlay.
            surfaceInfo.overlay = overlay;
            surfaceInfo.container = container;
            surfaceInfo.container.addView(surfaceView, layoutParams);
        } else {
            Log.debug(logTag, "setVideoContainer: setup new surface, video type = " + type);
            // The view is not added here; it is attached once the renderer's view comes back
            // through setVideoSurface.
            registerVideoSurface(new VideoSurfaceInfo(overlay, container), type, surfaceRenderer);
        }
    }

    @Override
    public void setVideoSurface(final SurfaceView view, final ICallVideoController.VideoCaptureType type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.debug(logTag, "onSurfaceViewReady: type = " + type + ", view = " + view);
                // A view that already has a parent is left alone, which prevents adding it a
                // second time.
                if (view.getParent() != null) {
                    Log.debug(logTag, "onSurfaceViewReady: already added");
                } else {
                    VideoSurfaceInfo surfaceInfo = surfaceInfos.get(type);

                    // Without a registered container the view is neither stored nor attached, so a
                    // later startVideoRender for this type sets up a new surface.
                    if (surfaceInfo != null && surfaceInfo.container != null) {
                        view.setZOrderMediaOverlay(surfaceInfo.overlay);
                        // Storing the view is what lets startVideoRender reuse it and
                        // switchVideoSurface move it.
                        surfaceViews.put(type, view);
                        surfaceInfo.container.addView(view, layoutParams);
                    } else {
                        Log.debug(logTag, "onSurfaceViewReady: no surface holder info");
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void setCaptureType(ICallVideoController.VideoCaptureType type) {
        // Releases the type: it drops the info so later calls treat the type as unregistered, and
        // it removes the view at once without posting. The surfaceViews entry stays.
        Log.debug(logTag, "releaseVideoContainer: type = " + type);

        VideoSurfaceInfo surfaceInfo = surfaceInfos.get(type);
        SurfaceView surfaceView = surfaceViews.get(type);

        if (surfaceInfo != null) {
            surfaceInfos.remove(type);

            if (surfaceInfo.container != null && surfaceView != null) {
                Log.debug(logTag, "releaseVideoContainer: remove view = " + surfaceView);
                surfaceInfo.container.removeView(surfaceView);
            }
        }
    }

    @Override
    public void setVideoProfile(ICallVideoController.Profile profile) {
        cameraController.setVideoProfile(profile);
    }

    @Override
    public void enableMedia(Set<ICallSession.Media> medias) {
        cameraController.enableMedia(medias);
        // The flag becomes true only when the set contains VIDEO.
        videoEnabled.set(medias.contains(ICallSession.Media.VIDEO));
    }

    @Override
    public void disableMedia(Set<ICallSession.Media> medias) {
        cameraController.disableMedia(medias);
        // Uses the same rule as enableMedia, so the flag follows whether the passed set contains
        // VIDEO: {AUDIO} clears it and {VIDEO} sets it.
        videoEnabled.set(medias.contains(ICallSession.Media.VIDEO));
    }

    @Override
    public void setCameraSelection(MSMEVideoCameraSelection camera) {
        cameraController.setCameraSelection(camera);
    }

    @Override
    public void startVideo() {
        // Passing hide=true for both types removes each registered view from its container on the
        // handler.
        switchVideoSurface(ICallVideoController.VideoCaptureType.LOCAL, true);
        switchVideoSurface(ICallVideoController.VideoCaptureType.REMOTE, true);
    }

    @Override
    public void switchCamera() {
        // The local view is re-added only when CameraController reports video on.
        if (cameraController.isVideoEnabled()) {
            switchVideoSurface(ICallVideoController.VideoCaptureType.LOCAL, false);
        }

        // Switch remote surface regardless media types
        switchVideoSurface(ICallVideoController.VideoCaptureType.REMOTE, false);
    }

    @Override
    public void release() {
        // Release goes through setCaptureType for both types, which forgets their info and
        // detaches their views.
        setCaptureType(ICallVideoController.VideoCaptureType.LOCAL);
        setCaptureType(ICallVideoController.VideoCaptureType.REMOTE);
    }

    private SurfaceView getSurfaceView(ICallVideoController.VideoCaptureType videoType) {
        // Any constant other than LOCAL or REMOTE throws.
        switch (videoType) {
            case LOCAL:
                return getLocalSurface();
            case REMOTE:
                return getRemoteSurface();
            default:
                throw new IllegalArgumentException("Unhandled type: " + videoType);
        }
    }

    private SurfaceView getLocalSurface() {
        // Each surface is created on first request and cached, so later registrations of the same
        // type get the same view instance.
        if (localSurface == null) {
            localSurface = M800Factory.createSurfaceView(true);
        }

        return localSurface;
    }

    private SurfaceView getRemoteSurface() {
        if (remoteSurface == null) {
            remoteSurface = M800Factory.createSurfaceView(false);
        }

        return remoteSurface;
    }

    private void applyCaptureCamera(ICallVideoController.CaptureCamera capture) {
        // Camera changes are dropped while video is off, so stopVideo then has no effect.
        if (videoEnabled.get()) {
            cameraController.setCaptureCamera(capture);
        }
    }

    /**
     * hide detaches the view. Otherwise a view with a parent is removed from its current
     * parent, then added to the registered container.
     */
    private void switchVideoSurface(final ICallVideoController.VideoCaptureType videoCaptureType, final boolean hide) {
        final VideoSurfaceInfo surfaceInfo = surfaceInfos.get(videoCaptureType);
        // An unregistered type is skipped, for example after release.
        if (surfaceInfo == null) {
            Log.debug(logTag, "switchVideoSurface: no video info");
            return;
        }

        final SurfaceView view = surfaceViews.get(videoCaptureType);
        final ViewGroup container = surfaceInfo.container;

        // The view is missing until setVideoSurface has stored it; until then only a log line is
        // written.
        if (view == null || container == null) {
            Log.debug(logTag, "switchVideoSurface: no view components");
        } else {
            Log.debug(logTag, "switchVideoSurface: hide = " + hide + ", type = " + videoCaptureType);
            // View and container are captured now, so map changes made after posting do not affect
            // this run.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (hide) {
                        container.removeView(view);
                    } else {
                        // The view is removed from whatever parent it has, possibly this same
                        // container, before being re-added, because adding a view with a parent
                        // fails.
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        container.addView(view, layoutParams);
                    }
                }
            });
        }
    }

    private void registerVideoSurface(VideoSurfaceInfo surfaceInfo, ICallVideoController.VideoCaptureType videoType, ICallVideoController.ISurfaceRenderer surfaceRenderer) {
        SurfaceView surface = getSurfaceView(videoType);
        // The info is stored only when a surface exists. It is stored before the renderer is
        // called, so the container is already registered when the resulting view reaches
        // setVideoSurface.
        if (surface == null) {
            Log.error(logTag, "setVideoContainer: surface was not provided, video type = " + videoType);
            return;
        }
        surfaceInfos.put(videoType, surfaceInfo);

        surfaceRenderer.renderSurface(surface, videoType);
    }

    /**
     * Mutable holder; the reuse path in startVideoRender rewrites both fields in place.
     */
    static class VideoSurfaceInfo {
        boolean overlay;
        ViewGroup container;

        VideoSurfaceInfo(boolean overlay, ViewGroup container) {
            this.overlay = overlay;
            this.container = container;
        }
    }
}
