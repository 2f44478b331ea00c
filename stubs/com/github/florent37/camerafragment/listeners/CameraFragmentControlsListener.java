// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry): which controls the host may offer.
package com.github.florent37.camerafragment.listeners;

public interface CameraFragmentControlsListener {
    void lockControls();

    void unLockControls();

    void allowCameraSwitching(boolean allow);

    void allowRecord(boolean allow);

    void setMediaActionSwitchVisible(boolean visible);
}
