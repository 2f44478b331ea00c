package com.elvavo.elvavo.ui.call.voip.action;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

/**
 * Answer button of an incoming call. It is shown while the call waits for an answer and while it
 * is being answered, and hidden once the call goes on or ends.
 */
public class AnswerCallAction implements View.OnClickListener, ICallAction {

    /**
     * Receives the answer tap. Without the call permissions the tap only asks for them, so the
     * button stays enabled for a second tap.
     */
    public interface AnswerCallActionCallback {
        void onAnswer();

        boolean hasAnswerPermission();
    }

    private final AnswerCallActionCallback callback;

    private TextView actionView;

    public AnswerCallAction(AnswerCallActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.ANSWER;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        actionView = new TextView(inflater.getContext());
        actionView.setText(R.string.ANSWER);
        actionView.setOnClickListener(this);
        // The lifecycle row's buttons share its width, each a finger's height with its word centred.
        actionView.setGravity(Gravity.CENTER);
        actionView.setMinHeight(inflater.getContext().getResources().getDimensionPixelSize(R.dimen.keyline_48));
        actionView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return actionView;
    }

    @Override
    public void onClick(View v) {
        boolean canAnswer = callback.hasAnswerPermission();
        callback.onAnswer();
        if (canAnswer) {
            UiUtils.setEnabledDimmed(actionView, false);
        }
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        switch (callStatus) {
            case INCOMING_CALL_WAITING_TO_ANSWER:
                actionView.setVisibility(View.VISIBLE);
                UiUtils.setEnabledDimmed(actionView, true);
                break;

            case ANSWERING_INCOMING:
                actionView.setVisibility(View.VISIBLE);
                UiUtils.setEnabledDimmed(actionView, false);
                break;

            default:
                actionView.setVisibility(View.GONE);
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
}
