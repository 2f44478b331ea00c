/*
 * Hosts the chat input bar and switches between its modes, each an IInputAction picked by an
 * integer code. A mode is built on first request, cached in states, given its inflated layout and
 * the current listener, and then reused. The current code and its action are held together in
 * activeState. switchState is the only path that changes activeState; setBaseState first
 * deactivates every other cached mode and then delegates to it. getActiveState, getActiveAction
 * and isComposing read activeState, so a mode must have been switched in first; hasActiveState
 * tells whether one has.
 */
package com.elvavo.elvavo.im.ui.input;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elvavo.Log;
import com.elvavo.elvavo.im.ui.input.states.EditInputAction;
import com.elvavo.elvavo.im.ui.input.states.ForwardInputAction;
import com.elvavo.elvavo.im.ui.input.states.MainInputAction;
import com.elvavo.elvavo.im.ui.input.states.RateInputAction;
import com.elvavo.elvavo.im.ui.input.states.ReadOnlyInputAction;
import com.elvavo.elvavo.im.ui.input.states.ReplyInputAction;
import com.elvavo.elvavo.im.ui.input.states.UnblockInputAction;
import com.welvetra.wispiapp.R;

import java.util.Map;

public class InputView extends LinearLayout implements IInputView {
    /**
     * Cache of built modes keyed by code; entries are added once and never removed, so each mode's
     * views are bound only once.
     */
    private final Map<Integer, IInputAction> states = Maps.newHashMap();
    /**
     * Null until the first switchState; pairs the code with its action so both can be read without
     * a map lookup.
     */
    private Pair<Integer, IInputAction> activeState;
    /**
     * Handed to each mode when it is built; it is still null if a mode is built before
     * setIInputListener is called.
     */
    private IInputListener listener;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only the mode active at detach is released; cached inactive modes are not.
        if (activeState != null)
            activeState.second.release();
    }

    @Override
    public void switchState(int state) {
        Log.debug("addActiveState: " + state);

        if (activeState != null) {
            // Switching to the current code returns early, so activate is not run twice.
            if (activeState.first == state) {
                return;
            }

            // Any switch away from an existing mode throws NullPointerException until a listener
            // has been set.
            Preconditions.checkNotNull(listener);

            // Only codes 5 and 6 are deactivated on leaving; other modes keep their views as they
            // were.
            switch (activeState.first) {
                case 5:
                case 6:
                    activeState.second.deactivate();
                    break;
            }
        }


        activeState = obtainState(state);
        activeState.second.activate();
    }

    @Override
    public int getActiveState() {
        return activeState.first;
    }

    @Override
    public void setIInputListener(IInputListener listener) {
        Log.debug("setIInputListener");

        // The active mode gets the new listener and is activated again; cached inactive modes keep
        // the listener they were built with.
        if (activeState != null) {
            activeState.second.setListener(listener);
            activeState.second.activate();
        }
        this.listener = listener;
    }

    @Override
    public void setBaseState(int state) {
        Log.debug("setBaseState: " + state);

        if (activeState != null && activeState.first == state)
            return;

        // Every cached mode except the target is deactivated, including ones switchState would
        // leave alone, before the target is activated.
        for (Integer key: states.keySet()) {
            if (key != state) {
                states.get(key).deactivate();
            }
        }

        switchState(state);
    }

    @Override
    public IInputAction getActiveAction() {
        return activeState.second;
    }

    @Override
    public boolean isComposing() {
        // Codes 4, 5 and 6 (edit, forward and reply in createAction) count as composing; code 1,
        // for example, returns false.
        switch (activeState.first) {
            case 4:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean hasActiveState() {
        return activeState != null;
    }

    /**
     * Returns the cached mode for the code, or builds a new one. A new action is cached, its
     * layout is inflated into this view, and only then is attachView called. The order matters
     * because the modes bind their views by id and would find nothing before inflation. An unknown
     * code throws from createAction before anything is cached.
     */
    private Pair<Integer, IInputAction> obtainState(int state) {
        IInputAction action = states.get(state);

        Pair<Integer, IInputAction> result;
        if (action != null) {
            result = new Pair<>(state, action);
        } else {
            action = createAction(state);
            result = new Pair<>(state, action);

            states.put(state, action);
            createStateViews(state);

            result.second.attachView(getContext(), InputView.this);
            result.second.setListener(listener);
        }

        return result;
    }

    private void createStateViews(int state) {
        Log.debug("createView for state:" + state);

        // Each layout is inflated at most once, guarded by an id it contains. Codes 0 and 4
        // inflate nothing, and EditInputAction binds views of the main layout, so code 4 needs
        // that layout already present.
        if (3 == state && findViewById(R.id.main_input_unblock) == null) {
            addView(LayoutInflater.from(getContext()).inflate(R.layout.fragment_room_input_unblock, InputView.this, false));
        }

        if (1 == state && findViewById(R.id.main_input_main) == null) {
            addView(LayoutInflater.from(getContext()).inflate(R.layout.fragment_room_input_main, InputView.this, false));
        }

        // Code 2 checks the same main_input_main id as code 1, so the rate layout is inflated only
        // while that id is absent from the tree.
        if (2 == state && findViewById(R.id.main_input_main) == null) {
            addView(LayoutInflater.from(getContext()).inflate(R.layout.fragment_room_input_rate, InputView.this, false));
        }

        // The header is inserted at index 0, ahead of the input rows, and is shared by codes 5 and
        // 6.
        if ((5 == state || 6 == state) && findViewById(R.id.main_input_header) == null) {
            addView(LayoutInflater.from(getContext()).inflate(R.layout.fragment_room_input_header, InputView.this, false), 0);
        }
    }

    /**
     * Maps each code to a new action; any code outside 0 to 6 throws
     * UnsupportedOperationException.
     */
    private IInputAction createAction(int state) {
        switch (state) {
            case 1:    return new MainInputAction();
            case 2:    return new RateInputAction();
            case 3:	return new UnblockInputAction();
            case 4:    return new EditInputAction();
            case 5:	return new ForwardInputAction();
            case 6:	return new ReplyInputAction();

            case 0: return new ReadOnlyInputAction();
            default:
                throw new UnsupportedOperationException();
        }
    }
}
