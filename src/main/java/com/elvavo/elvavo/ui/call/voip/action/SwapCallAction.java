/*
 * Provides the swap button of the VoIP call screen. createView inflates the button and makes this
 * object its click listener, onCallStatusChanged sets whether it is enabled, and a click is passed
 * on to SwapCallActionCallback. createView has to run before any status change or click, because
 * both use actionView, which stays null until then. The remaining lifecycle hooks do nothing.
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

public class SwapCallAction implements View.OnClickListener, ICallAction {
    private final SwapCallActionCallback callback;
    private View actionView;

    public SwapCallAction(SwapCallActionCallback swapCallActionCallback) {
        callback = swapCallActionCallback;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.SWAP;
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        // Only the three in-call states can enable swapping, and then only while CallManager
        // reports no native call active; every other status disables the view.
        switch (callStatus) {
            case TALKING:
            case LOCAL_HELD:
            case REMOTE_HELD:
                UiUtils.setEnabledDimmed(actionView, !CallManager.getInstance().isNativeCallActive());
                break;
            default:
                UiUtils.setEnabledDimmed(actionView, false);
                break;
        }
    }

    @Override
    public void refresh() {
        //empty method
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false, so the caller is the one that adds the returned view
        // to the container.
        actionView = inflater.inflate(R.layout.swap_call_action_layout, container, false);
        actionView.setOnClickListener(this);
        return actionView;
    }

    @Override
    public void onClick(View v) {
        callback.onSwapClicked();
        // Disabled right after the click so a second tap can't fire again; in this class only the
        // next status change can re-enable it.
        UiUtils.setEnabledDimmed(actionView, false);
    }

    @Override
    public void onPause() {
        //empty method
    }

    @Override
    public void onResume() {
        //empty method
    }

    @Override
    public void onPanelChanged(IVoipCallView.PanelType visibileWidgets, boolean isTransitionEnabled) {
        //empty method
    }

    @Override
    public void onDestroy() {
        //empty method
    }

    /**
     * Implemented by the owner of the call screen to perform the swap itself.
     */
    public interface SwapCallActionCallback {
            void onSwapClicked();
        }
}
