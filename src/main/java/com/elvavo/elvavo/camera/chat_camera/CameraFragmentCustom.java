/*
 * Extends the library camera fragment so that the activity's controls container stays hidden until
 * a preview size is chosen, then takes that preview's aspect ratio and becomes visible. It also
 * turns off Camera2 on one device model.
 */
package com.elvavo.elvavo.camera.chat_camera;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.github.florent37.camerafragment.CameraFragment;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.internal.ui.BaseAnncaFragment;
import com.github.florent37.camerafragment.internal.ui.view.AspectFrameLayout;
import com.github.florent37.camerafragment.internal.utils.Size;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.welvetra.wispiapp.R;

public class CameraFragmentCustom extends CameraFragment {

    private AspectFrameLayout aspectLayout;

    @SuppressLint("MissingPermission")
    public static CameraFragmentCustom newInstance(Configuration configuration) {
        // The library factory attaches the configuration to the instance passed in and returns it,
        // so the cast back is to that same instance.
        return (CameraFragmentCustom) BaseAnncaFragment.newInstance(new CameraFragmentCustom(), configuration);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container is looked up in the activity's layout, not the fragment's view, so that
        // layout must contain it.
        aspectLayout = (AspectFrameLayout) getActivity().findViewById(R.id.controls_container);
        aspectLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPreviewSizeChosen(View view, Size previewSize) {
        super.onPreviewSizeChosen(view, previewSize);
        // Width 1920 and height 1080 give 1.78. Double division by a zero height yields infinity
        // rather than throwing.
        aspectLayout.setAspectRatio((double) previewSize.getWidth() / (double) previewSize.getHeight());
        aspectLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference before super keeps the fragment from holding the activity's view
        // once its own view is gone.
        aspectLayout = null;
        super.onDestroyView();
    }

    @Override
    protected boolean useCamera2(){
        // Always false on the Samsung SM-A320FL
        return super.useCamera2() && !DeviceInfoUtil.isDeviceModel("samsung", "SM-A320FL");
    }
}
