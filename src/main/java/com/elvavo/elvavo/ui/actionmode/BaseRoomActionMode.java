package com.elvavo.elvavo.ui.actionmode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;

import java.lang.ref.WeakReference;

/**
 * A contextual action bar over a room's message list. Subclasses keep what the mode works on and
 * build its menu; this class starts and finishes the bar, tells the callback, and carries the mode
 * over a configuration change (readState/writeState) or a visit to another screen
 * (markForRestore/shouldRestore).
 */
public abstract class BaseRoomActionMode implements ActionMode.Callback {

    /**
     * Told when a mode's bar appears and when it is gone, with the mode's type.
     */
    public interface ActionModeCallback {
        void onActionModeStarted(int actionModeType);

        void onActionModeFinished(int actionModeType);
    }

    private final WeakReference<AppCompatActivity> activityRef;
    private final ActionModeCallback callback;
    private ActionMode actionMode;
    private boolean restorePending;

    protected BaseRoomActionMode(AppCompatActivity activity, ActionModeCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    /**
     * Tells this mode's events apart from another's in the shared callback.
     */
    public abstract int getActionModeType();

    /**
     * The key this mode's state is kept under in a saved-state bundle.
     */
    protected abstract String getStateKey();

    /**
     * Puts the mode's data into the bundle.
     */
    protected abstract void saveData(Bundle state);

    /**
     * Takes the mode's data back from the bundle saveData filled.
     */
    protected abstract void restoreData(Bundle state);

    /**
     * Drops the mode's data once its bar is gone.
     */
    protected abstract void clearData();

    public boolean isActive() {
        return actionMode != null;
    }

    /**
     * Shows the bar, unless it is showing already or the activity is gone.
     */
    protected void startActionMode() {
        AppCompatActivity activity = activityRef.get();
        if (actionMode == null && activity != null && !activity.isFinishing()) {
            actionMode = activity.startSupportActionMode(this);
            if (actionMode != null && callback != null) {
                callback.onActionModeStarted(getActionModeType());
            }
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Updates the bar's title and menu to the mode's current data.
     */
    protected void invalidate() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    protected ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * Forgets the bar, which holds the activity's views, for a screen that is pausing; the data
     * stays for a later restore.
     */
    public void clearReferences() {
        actionMode = null;
    }

    /**
     * Keeps the mode's data so shouldRestore can bring the bar back; the caller then finishes the
     * bar.
     */
    public void markForRestore() {
        restorePending = isActive();
    }

    /**
     * Shows the bar again after markForRestore. True when it did.
     */
    public boolean shouldRestore() {
        if (!restorePending) {
            return false;
        }
        restorePending = false;
        startActionMode();
        return isActive();
    }

    public void writeState(Bundle outState) {
        if (outState != null && (isActive() || restorePending)) {
            Bundle state = new Bundle();
            saveData(state);
            outState.putBundle(getStateKey(), state);
        }
    }

    /**
     * Restores a mode written by writeState and shows its bar. True when the bundle held one.
     */
    public boolean readState(Bundle savedInstanceState) {
        Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(getStateKey()) : null;
        if (state == null) {
            return false;
        }
        restoreData(state);
        startActionMode();
        return true;
    }

    /**
     * A subclass that overrides this must call it.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        if (!restorePending) {
            clearData();
        }
        if (callback != null) {
            callback.onActionModeFinished(getActionModeType());
        }
    }
}
