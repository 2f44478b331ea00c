package com.elvavo.elvavo.ui.call.voip.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.PanelType;

/**
 * One control in the call action container. Implementations keep the view made by createView and
 * use it in the later callbacks, so createView must run before them.
 */
public interface ICallAction {

    /**
     * Get action type
     *
     * @return action type
     */
    Type getType();

    /**
     * Create a view to add into call action container
     *
     * @param inflater  LayoutInflater
     * @param container parent layout view
     * @return view to associate with this call action
     */
    View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * Call status has been changed
     *
     * @param callStatus current call status
     */
    void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus);

    /**
     * Ask for refresh
     */
    void refresh();

    /**
     * Panel status has been changed
     *
     * @param panelType panel type
     * @param opened    true means panel is opened, false means panel is closed
     */
    void onPanelChanged(IVoipCallView.PanelType panelType, boolean opened);

    /**
     * On resume
     */
    void onResume();

    /**
     * On pause
     */
    void onPause();

    /**
     * On destroy
     */
    void onDestroy();

    /**
         * Call action type
         */
        public enum Type {
            /**
             * One value per action kind; getType reports which one applies.
             */
            MUTE,
            HOLD,
            KEYPAD,
            AUDIO_ROUTE,
            AUDIO_EFFECT,
            ADD_CALL,
            SWAP,
            MERGE,
            ANSWER,
            DECLINE,
            END_ACCEPT,
            HOLD_ACCEPT,
            SWITCH_CAMERA,
            MESSAGE,
        }
}
