/*
 * Provides the merge button: createView inflates and keeps the view, and a tap forwards to
 * MergeCallActionCallback.onMergeClicked and disables the button. onCallStatusChanged decides
 * again on each status change whether the button can be used. mergeView is assigned only in
 * createView, so that call must come before any click or status update.
 */
package com.elvavo.elvavo.ui.call.voip.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.PanelType;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

public class MergeCallAction implements View.OnClickListener, ICallAction {
    private final MergeCallActionCallback callback;

    private View mergeView;

    public MergeCallAction(MergeCallActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.MERGE;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        mergeView = inflater.inflate(R.layout.merge_call_action_layout, container, false);
        mergeView.setOnClickListener(this);

        return mergeView;
    }

    @Override
    public void onClick(View v) {
        callback.onMergeClicked();
        // Disabling the button right after the callback stops duplicate merge requests. It stays
        // off until the next status update.
        UiUtils.setEnabledDimmed(mergeView, false);
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        switch (callStatus) {
            // TALKING and both held states allow merging, but only when CallManager reports no
            // native call active. For example, LOCAL_HELD with a native call running leaves the
            // button off.
            case TALKING:
            case LOCAL_HELD:
            case REMOTE_HELD:
                UiUtils.setEnabledDimmed(mergeView, !CallManager.getInstance().isNativeCallActive());
                break;

            default:
                UiUtils.setEnabledDimmed(mergeView, false);
                break;
        }

    }

    @Override
    public void refresh() {
    }

    @Override
    public void onPanelChanged(IVoipCallView.PanelType panelType, boolean opened) {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    public interface MergeCallActionCallback {
            void onMergeClicked();
        }
}
