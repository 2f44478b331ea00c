/*
 * Base for the input modes. It stores the listener, makes the container visible on attach, and
 * gives every other IInputAction method an empty body, so a mode overrides only what it uses.
 * Subclasses also get two helpers: one turns views into visibility items for the animator, and one
 * inserts text into a field under a length cap.
 */
package com.elvavo.elvavo.im.ui.input.states;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.elvavo.animator.item.ScaleVisibilityItem;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.ui.input.IInputAction;
import com.elvavo.elvavo.im.ui.input.IInputListener;

import java.util.List;

public abstract class EmptyInputAction implements IInputAction {
    private IInputListener listener;

    @Override
    public void attachView(Context context, ViewGroup group) {
        group.setVisibility(View.VISIBLE);
    }

    @Override
    public void setListener(IInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void activate()                                          {}
    @Override
    public void setMessageCount(int count)                          {}
    @Override
    public void setInputText(String inputText)                      {}
    @Override
    public void setBalanceInfo(String balance, String demin, String rate, String cost)  {}
    @Override
    public void showMessages(List<RoomStateMessage> messages)       {}
    @Override
    public void deactivate()                                        {}
    @Override
    public void appendText(String text)                             {}
    @Override
    public void release()                                           {}
    /**
     * With no draft to report, null is returned rather than an empty string.
     */
    @Override
    public String getDraft()                                        { return null; }
    @Override
    public void clearText()                                         {}
    @Override
    public void onAttached()                                        {}
    @Override
    public void showBalanceInfo()                                   {}
    @Override
    public boolean isBalanceVisible()                               { return false; }

    IInputListener getListener() {
        return listener;
    }

    /**
     * Null views are skipped, so ids missing from a layout are tolerated; the returned list is
     * mutable and callers append to it.
     */
    List<ScaleVisibilityItem> buildVisibilityItems(boolean visible, View... views) {
        List<ScaleVisibilityItem> result = Lists.newArrayList();

        for (View view: views) {
            if (view != null)
                result.add(ScaleVisibilityItem.forView(view, visible));
        }

        return result;
    }

    /**
     * Replaces the field's current selection with value; an empty or null value does nothing. The
     * cap counts the whole existing text, not what remains after the replace. With 6390 characters
     * present, a 10-character value gives 6400, which is not below 6400, so the value is dropped
     * whole rather than cut. A replace that throws is logged and ignored.
     */
    void insertText(TextView inputField, String value) {
        if (!TextUtils.isEmpty(value)) {
            Editable editable = inputField.getEditableText();

            // Limit the message length
            if ((value.length() + editable.length()) < 6400) {
                try {
                    editable.replace(inputField.getSelectionStart(), inputField.getSelectionEnd(), value);
                } catch (Exception e) {
                    Log.error("Error setting Emoticons", e);
                }
            }
        }
    }
}
