/*
 * Wraps an existing Window.Callback so the application can intercept key events before the window
 * handles them. dispatchKeyEvent asks the ApplicationWindowDelegate first and passes the event on
 * only when the delegate returns false. Every other callback forwards its arguments unchanged to
 * the wrapped callback and returns its result. The wrapped callback is fixed at construction and
 * exposed through getCallback.
 */
package com.elvavo.elvavo.main;

import android.annotation.TargetApi;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

public class WindowCallbackDelegate implements Window.Callback {

    /**
     * Returns true to consume a key event, so the wrapped callback never sees it.
     */
    public interface ApplicationWindowDelegate {
        boolean handleKeyEvent(KeyEvent event);
    }

    /**
     * Must be non-null, because dispatchKeyEvent calls it for every key event without a check.
     */
    private final ApplicationWindowDelegate applicationDelegate;
    private final Window.Callback callback;

    /**
     * Rejects a null callback with IllegalArgumentException, since every method forwards to it.
     */
    public WindowCallbackDelegate(Window.Callback callback,
                                  ApplicationWindowDelegate applicationDelegate) {
        if (callback == null) {
            throw new IllegalArgumentException("Window callback may not be null");
        }

        this.callback = callback;
        this.applicationDelegate = applicationDelegate;
    }

    /**
     * Returns the wrapped callback exactly as passed to the constructor.
     */
    public Window.Callback getCallback() {
        return callback;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuit: when handleKeyEvent returns true, the wrapped dispatchKeyEvent is skipped
        // and true is returned. When it returns false, the wrapped callback's answer is returned.
        return applicationDelegate.handleKeyEvent(event) || callback.dispatchKeyEvent(event);
    }

    /**
     * The TargetApi annotations here and below only tell lint which API level the method belongs
     * to; forwarding works the same way in each.
     */
    @Override
    @TargetApi(11)
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return callback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return callback.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return callback.dispatchTrackballEvent(event);
    }

    @Override
    @TargetApi(12)
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return callback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return callback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return callback.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return callback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        return callback.onPreparePanel(featureId, v, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return callback.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return callback.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        callback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        callback.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        callback.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        callback.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        callback.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        callback.onPanelClosed(featureId, menu);
    }

    @Override
    @TargetApi(23)
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return callback.onSearchRequested(searchEvent);
    }

    @Override
    public boolean onSearchRequested() {
        return callback.onSearchRequested();
    }

    /**
     * The parameter named callback shadows the field, so the wrapped callback is reached through
     * this.callback here and in the overload below.
     */
    @Override
    @TargetApi(11)
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return this.callback.onWindowStartingActionMode(callback);
    }

    @Override
    @TargetApi(23)
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return this.callback.onWindowStartingActionMode(callback, type);
    }

    @Override
    @TargetApi(11)
    public void onActionModeStarted(ActionMode mode) {
        callback.onActionModeStarted(mode);
    }

    @Override
    @TargetApi(11)
    public void onActionModeFinished(ActionMode mode) {
        callback.onActionModeFinished(mode);
    }

    /**
     * Passes the list, menu and device id unchanged, so the wrapped callback fills the shortcut
     * list itself.
     */
    @Override
    @TargetApi(24)
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        callback.onProvideKeyboardShortcuts(data, menu, deviceId);
    }
}
