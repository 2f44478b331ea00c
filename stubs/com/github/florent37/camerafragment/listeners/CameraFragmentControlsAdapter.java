// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry): a controls listener that ignores every call.
package com.github.florent37.camerafragment.listeners;

public class CameraFragmentControlsAdapter implements CameraFragmentControlsListener {
    @Override
    public void lockControls() {
    }

    @Override
    public void unLockControls() {
    }

    @Override
    public void allowCameraSwitching(boolean allow) {
    }

    @Override
    public void allowRecord(boolean allow) {
    }

    @Override
    public void setMediaActionSwitchVisible(boolean visible) {
    }
}
