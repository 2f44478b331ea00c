package com.elvavo.elvavo.ui.actionmode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;

/**
 * A contextual action bar over a room screen (selecting posts, editing a post). The mode keeps its
 * own data while the bar is closed for a moment, e.g. while another screen is on top
 * (markForRestore, then shouldRestore when the room is back) or across a configuration change
 * (writeState / readState). The host hears every start and end through ActionModeCallback, with
 * the mode's type so it can tell the modes apart.
 */
public abstract class BaseRoomActionMode implements ActionMode.Callback {

    /** Told when a mode's bar opens or closes. */
    public interface ActionModeCallback {
        void onActionModeStarted(int actionModeType);

        void onActionModeFinished(int actionModeType);
    }

    private AppCompatActivity activity;
    private ActionModeCallback callback;
    private ActionMode actionMode;
    private boolean restorePending;

    protected BaseRoomActionMode(AppCompatActivity activity, ActionModeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** A number that tells this kind of mode from the others on the same screen. */
    public abstract int getActionModeType();

    /** Whether the mode holds data worth showing its bar for (a selection, a post in edit). */
    protected abstract boolean hasContent();

    /** Drops the mode's data; called when the bar is closed for good. */
    protected abstract void clearContent();

    /** The bundle key under which writeState keeps this mode's data. */
    protected abstract String getStateKey();

    protected abstract void writeContent(Bundle state);

    /** Reads what writeContent wrote; false when nothing usable was there. */
    protected abstract boolean readContent(Bundle state);

    /** Fills the bar's menu, once per opening. */
    protected abstract void onCreateMenu(Menu menu);

    /** The title shown in the bar; null keeps none. */
    protected abstract CharSequence getTitle();

    public boolean isActive() {
        return actionMode != null;
    }

    /** Opens the bar if it is not open yet; a released mode (no activity) does nothing. */
    protected final void startActionMode() {
        if (actionMode == null && activity != null) {
            activity.startSupportActionMode(this);
        }
    }

    /** Refreshes the bar's title and menu after the data changed. */
    protected final void invalidate() {
        if (actionMode != null) {
            actionMode.setTitle(getTitle());
            actionMode.invalidate();
        }
    }

    /**
     * Closes the bar. Unless the mode was marked for restore, its data is dropped as well.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        } else if (!restorePending) {
            clearContent();
        }
    }

    /** The bar is about to be closed only for a while; shouldRestore brings it back. */
    public void markForRestore() {
        restorePending = hasContent();
    }

    /**
     * True when the mode was marked for restore; the bar is then opened again with the data it
     * had. The mark is used up either way.
     */
    public boolean shouldRestore() {
        if (!restorePending) {
            return false;
        }
        restorePending = false;
        if (!hasContent()) {
            return false;
        }
        startActionMode();
        return true;
    }

    /** Keeps the data of an open (or to-be-restored) mode in the bundle. */
    public void writeState(Bundle outState) {
        if (outState != null && (isActive() || restorePending) && hasContent()) {
            Bundle state = new Bundle();
            writeContent(state);
            outState.putBundle(getStateKey(), state);
        }
    }

    /**
     * Reads what writeState kept and reopens the bar with it. False when the bundle holds nothing
     * for this mode.
     */
    public boolean readState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }
        Bundle state = savedInstanceState.getBundle(getStateKey());
        if (state == null || !readContent(state) || !hasContent()) {
            return false;
        }
        startActionMode();
        return true;
    }

    /** Lets go of the activity and the host; the mode cannot be opened afterwards. */
    public void clearReferences() {
        activity = null;
        callback = null;
    }

    protected final AppCompatActivity getActivity() {
        return activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        onCreateMenu(menu);
        mode.setTitle(getTitle());
        if (callback != null) {
            callback.onActionModeStarted(getActionModeType());
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        if (!restorePending) {
            clearContent();
        }
        if (callback != null) {
            callback.onActionModeFinished(getActionModeType());
        }
    }
}
