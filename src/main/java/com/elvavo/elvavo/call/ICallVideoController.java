/*
 * Declares video control on top of media enable/disable, plus enums that translate app-level
 * camera, quality-profile and render-surface choices into the native MSME enum values. Each
 * conversion is a plain switch from one constant to one native constant. The default branches
 * throw IllegalArgumentException and can only be hit if a constant is added to an enum without a
 * matching case. ISurfaceRenderer is the callback type handed to startVideoRender.
 */
package com.elvavo.elvavo.call;

import android.view.SurfaceView;
import android.view.ViewGroup;

import com.m800.msme.jni.MSMEVideoCameraSelection;
import com.m800.msme.jni.EMSMEVideoCallProfile;
import com.m800.msme.jni.EMsmeVideoRenderSurface;

public interface ICallVideoController extends MediaController {

    void startVideo();

    void stopVideo();

    void setVideoSurface(SurfaceView view, VideoCaptureType type);

    void setCameraSelection(MSMEVideoCameraSelection cameraSelection);

    void setVideoProfile(Profile profile);

    void setCaptureType(VideoCaptureType type);

    /**
     * The renderer argument is the ISurfaceRenderer callback declared below, whose renderSurface
     * receives a SurfaceView together with a VideoCaptureType.
     */
    void startVideoRender(boolean raw, VideoCaptureType type, ViewGroup container, ISurfaceRenderer renderer);

    void switchCamera();

    void release();

    public enum CaptureCamera {
        FRONT,
        BACK,
        NONE;

        /**
         * NONE maps to the native unspecified selection, so it leaves the camera choice open
         * rather than naming front or back.
         */
        public MSMEVideoCameraSelection toCameraSelection() {
            switch (this) {
                case FRONT:
                    return MSMEVideoCameraSelection.eMSME_VC_FRONT;
                case BACK:
                    return MSMEVideoCameraSelection.eMSME_VC_BACK;
                case NONE:
                    return MSMEVideoCameraSelection.eMSME_VC_UNSPECIFIED;
                default:
                    throw new IllegalArgumentException("Unhandled type: " + this);
            }
        }
    }

    public interface ISurfaceRenderer {
        void renderSurface(SurfaceView view, VideoCaptureType type);
    }

    /**
     * Each profile fixes a label, pixel size and frame rate, and the 15 and 30 fps variants of a
     * size share one label; for example PROFILE_CIF_30FPS is labelled "CIF" at 352x288 and 30 fps.
     * The 480P pair is 480x360, not 640x480.
     */
    public enum Profile {
        PROFILE_QCIF_15FPS("QCIF", 176, 144, 15),
        PROFILE_QCIF_30FPS("QCIF", 176, 144, 30),
        PROFILE_CIF_15FPS("CIF", 352, 288, 15),
        PROFILE_CIF_30FPS("CIF", 352, 288, 30),
        PROFILE_480P_15FPS("480P", 480, 360, 15),
        PROFILE_480P_30FPS("480P", 480, 360, 30),
        PROFILE_VGA_15FPS("VGA", 640, 480, 15),
        PROFILE_VGA_30FPS("VGA", 640, 480, 30),
        PROFILE_720HD_15FPS("720HD", 1280, 720, 15),
        PROFILE_720HD_30FPS("720HD", 1280, 720, 30);

        /**
         * These fields are public and final, so callers can read a profile's dimensions and rate
         * directly without converting to the native type.
         */
        public final String label;
        public final int width;
        public final int height;
        public final int frameRate;

        Profile(final String label, final int width, final int height, final int frameRate) {
            this.label = label;
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
        }

        /**
         * The conversion is package-private, so only code in this package turns a Profile into the
         * native call profile.
         */
        EMSMEVideoCallProfile toEmsmeProfile() {
            switch (this) {
                case PROFILE_QCIF_15FPS:
                    return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_QCIF_15FPS;
                case PROFILE_QCIF_30FPS:
                    return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_QCIF_30FPS;
                case PROFILE_CIF_15FPS:
                    return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_CIF_15FPS;
                case PROFILE_CIF_30FPS:
                    return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_CIF_30FPS;
                case PROFILE_480P_15FPS:
                    return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_480P_15FPS;
                case PROFILE_480P_30FPS:
                    return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_480P_30FPS;
                case PROFILE_VGA_15FPS:
                    return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_VGA_15FPS;
                case PROFILE_VGA_30FPS:
                    return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_VGA_30FPS;
                case PROFILE_720HD_15FPS:
                    return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_720HD_15FPS;
                case PROFILE_720HD_30FPS:
                    return EMSMEVideoCallProfile.eMSME_VIDEO_CALL_PROFILE_720HD_30FPS;
                default:
                    throw new IllegalArgumentException("Unhandled profile: " + this);
            }
        }
    }

    /**
     * A set of video rendering endpoints
     */
    public enum VideoCaptureType {
        LOCAL,
        REMOTE;

        /**
         * LOCAL maps to the local camera capture surface and REMOTE to the peer's incoming video
         * feed.
         */
        EMsmeVideoRenderSurface toRenderSurface() {
            switch (this) {
                case LOCAL:
                    return EMsmeVideoRenderSurface.eMSME_VRS_LOCAL_CAMERA_CAPTURE;
                case REMOTE:
                    return EMsmeVideoRenderSurface.eMSME_VRS_PEER_VIDEO_FEED;
                default:
                    throw new IllegalArgumentException("Unhandled type: " + this);
            }
        }
    }
}
