package com.elvavo.elvavo.ui.call.voip.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.welvetra.wispiapp.R;

/**
 * Sound effects button: opens the SFX panel, from which voice stickers are played into the call.
 * Like the keypad, it is usable only while talking.
 */
public class AudioEffectCallAction implements View.OnClickListener, ICallAction {
    private final IVoipCallView callView;

    private CheckBox effectCheckBox;

    public AudioEffectCallAction(IVoipCallView callView) {
        this.callView = callView;
    }

    /**
     * Sound effects are offered only when voice sticker packs are installed to fill the panel.
     */
    public static boolean isSupported() {
        return !AssetUtils.getVoiceStickerPages(1).isEmpty();
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.AUDIO_EFFECT;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        effectCheckBox = new CheckBox(inflater.getContext());
        effectCheckBox.setText(R.string.AUDIO_EFFECT);
        effectCheckBox.setOnClickListener(this);
        // The actions panel keeps the height of the view's own layout params.
        effectCheckBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return effectCheckBox;
    }

    @Override
    public void onClick(View v) {
        // The tap toggles the panel; the checked state is then set from onPanelChanged.
        callView.setPanelVisible(IVoipCallView.PanelType.SFX, effectCheckBox.isChecked());
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        switch (callStatus) {
            case TALKING:
                UiUtils.setEnabledDimmed(effectCheckBox, true);
                break;

            default:
                UiUtils.setEnabledDimmed(effectCheckBox, false);
                callView.setPanelVisible(IVoipCallView.PanelType.SFX, false);
                break;
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onPanelChanged(IVoipCallView.PanelType panelType, boolean opened) {
        effectCheckBox.setChecked(opened && panelType == IVoipCallView.PanelType.SFX);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        callView.setPanelVisible(IVoipCallView.PanelType.SFX, false);
    }
}
