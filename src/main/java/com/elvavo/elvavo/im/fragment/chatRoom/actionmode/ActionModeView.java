/*
 * Drives the chat room toolbar between normal mode, multi-selection mode and edit mode. initialize
 * binds the title, subtitle and icon views that the other methods use, inflating room_action_bar
 * into the toolbar if needed, so it must run first. toggleMessageSelection keeps up to 100
 * selected messages, switches the mode and shows the menu items allowed for the selection. Menu
 * clicks are turned into integer action types for the ActionModeListener. Normal mode restores the
 * saved titles, primary colours and back icon; the selection modes invert the colours and hide the
 * subtitle and avatar.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.actionmode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.animator.ColorChangeAnimator;
import com.elvavo.elvavo.im.fragment.chatRoom.events.MessageActionType;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.util.List;

public class ActionModeView implements MenuItem.OnMenuItemClickListener, View.OnClickListener, IActionModeView {
    /**
     * When the selection is full, toggleMessageSelection refuses a new message: it logs, returns
     * and skips the listener call.
     */
    private static final int MAX_MESSAGES = 100;

    private final ActionModeListener listener;
    private final View rootView;
    private final MenuInflater menuInflater;

    /**
     * 0 is normal mode, 1 is multi-selection and 2 is edit mode; the int default means the view
     * starts in normal mode.
     */
    private int mode;
    private Toolbar toolbar;
    private ElvavoImageView actionImage;
    private ElvavoImageView iconView;
    private TextView titleText;
    TextView subtitleText;
    HorizontalScrollView toolbarScroller;
    /**
     * Kept so that a newer subtitle can cancel a last-seen scroll that has not yet run.
     */
    private Runnable lastSeenRunnable;

    /**
     * Each message's selected flag is kept in step with whether it is in this list.
     */
    private List<RoomStateMessage> selectedMessages = Lists.newArrayList();

    private final ColorChangeAnimator colorAnimator;

    public ActionModeView(View rootView, MenuInflater menuInflater,
                          ActionModeListener listener) {
        this.rootView = rootView;
        this.toolbar = (Toolbar) this.rootView.findViewById(R.id.actionbar_toolbar);
        this.menuInflater = menuInflater;
        this.listener = listener;
        colorAnimator = new ColorChangeAnimator(new LinearInterpolator());
    }

    @SuppressLint("InflateParams")
    public void initialize() {
        Log.info("onCreate");

        View actionBar = rootView.findViewById(R.id.custom_actionbar);
        // Reuses a custom_actionbar already under the root view; otherwise inflates one and adds
        // it to fill the toolbar, since -1 is MATCH_PARENT.
        if (actionBar == null) {
            Log.info("onCreate newly created View!");
            actionBar = LayoutInflater.from(rootView.getContext()).inflate(R.layout.room_action_bar, null);
            toolbar.addView(actionBar, new Toolbar.LayoutParams(-1, -1));
        }

        bindViews(actionBar);
        resetToNormalMode();
    }

    /**
     * Switches between normal (0), multi selection (1) and edit (2) mode.
     */
    public void setMode(final int mode) {
        // Setting the current mode again does nothing. A value other than 0, 1 or 2 runs no
        // transition but is still stored.
        if (this.mode != mode) {
            switch (mode) {
                case 0:
                    resetToNormalMode();
                    break;
                case 1:
                    enterMultiSelectMode();
                    break;
                case 2:
                    enterEditMode();
                    break;
            }

            this.mode = mode;
        }
    }

    @Override
    public void exitActionMode() {
        clearSelection();
        setMode(0);
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public boolean isInActionMode() {
        return mode != 0;
    }

    @Override
    public void setTitle(final String title) {
        // In normal mode the title is also saved in the view's tag, so restoreTitles can put it
        // back after selection mode replaced it with a count.
        if (mode == 0) {
            titleText.setTag(title);
        }
        titleText.setText(title);
    }

    @Override
    public void setSubtitle(final String subtitle) {
        // The tag is written only on the call that first makes the subtitle visible in normal
        // mode. restoreTitles checks only that the tag is non-null before showing the view again;
        // the text stays as last set.
        if (subtitleText.getVisibility() != View.VISIBLE && mode == 0) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setTag(subtitle);
        }
        updateSubtitleWidth(subtitle);
        subtitleText.setText(subtitle);
    }

    private void updateSubtitleWidth(final String subtitle) {
        String lastSeen = StringUtil.getStringRes(R.string.ss_last_seen_prefix);
        // An index of 0 means the subtitle starts with the last-seen prefix. In that case any
        // pending scroll is replaced by one that runs 2000 ms later. Otherwise a pending scroll is
        // cancelled, and the minimum width is reset to the new text's width, undoing the widening
        // done by the runnable.
        if (subtitle.indexOf(lastSeen) == 0) {
            if (lastSeenRunnable != null) {
                subtitleText.removeCallbacks(lastSeenRunnable);
            }

            lastSeenRunnable = createLastSeenRunnable();
            subtitleText.postDelayed(lastSeenRunnable, 2000);
        } else {
            if (lastSeenRunnable != null) {
                subtitleText.removeCallbacks(lastSeenRunnable);
                subtitleText.setMinimumWidth((int) subtitleText.getPaint().measureText(subtitle));
            }
        }
    }

    public void toggleMessageSelection(RoomStateMessage message,
                                       List<Integer> availableActions) {
        if (selectedMessages.contains(message)) {
            selectedMessages.remove(message);
            message.setSelected(false);
        } else {
            if (selectedMessages.size() >= MAX_MESSAGES) {
                Log.error("addMultiSelectMessage max count reached!");
                return;
            }

            selectedMessages.add(message);
            message.setSelected(true);
        }

        // The listener is told before the mode changes, so it already sees the updated selection.
        listener.onSelectionChanged();

        // Deselecting the last message returns to normal mode. Otherwise multi-selection mode is
        // ensured (a no-op if already in it), and the count title and menu are refreshed.
        if (selectedMessages.isEmpty()) {
            setMode(0);
        } else {
            setMode(1);
            updateSelectionUi(availableActions);
        }
    }

    public void refreshSelection() {
        // Valid only in multi-selection mode; any other mode throws IllegalArgumentException.
        Preconditions.checkArgument(getMode() == 1);
        int selectedMessageCount = selectedMessages.size();
        setTitle(String.valueOf(selectedMessageCount));
        updateMenuItems(getAvailableActions(selectedMessageCount));
    }

    private List<Integer> getAvailableActions(int count) {
        // Actions come from the first selected message only, and the flag is true when at most one
        // message is selected.
        RoomStateMessage message = selectedMessages.get(0);
        return ChatRoomUtil.getMessageActions(message, count <= 1);
    }

    private void updateSelectionUi(final List<Integer> availableActions) {
        int selectedMessageCount = selectedMessages.size();
        setTitle(String.valueOf(selectedMessageCount));
        // filterActions changes the caller's list in place, and that same list then decides which
        // items are visible.
        filterActions(availableActions, selectedMessageCount);
        updateMenuItems(availableActions);
    }

    private void filterActions(List<Integer> availableActions,
                               int selectedMessageCount) {
        // Integer.valueOf makes these calls List.remove(Object), removing by value; a bare int
        // would remove by index.
        if (selectedMessageCount > 1) {
            // Reply, copy and store are not offered for multiple selected messages
            availableActions.remove(Integer.valueOf(1));
            availableActions.remove(Integer.valueOf(0));
            availableActions.remove(Integer.valueOf(5));
        }
    }

    /* Interface Implementations */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_mode_image:
            case R.id.title_text:
            case R.id.subtitle_text:
                // Taps on the avatar or titles reach the listener only in normal mode.
                if (mode == 0) {
                    listener.onTitleClicked();
                }
                break;

            case R.id.action_mode_icon:
                listener.onCloseClicked();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Menu clicks require a non-empty selection, otherwise IllegalArgumentException is thrown.
        Preconditions.checkArgument(!selectedMessages.isEmpty());
        int actionType;

        // Reply maps to 0, copy to 1, retry to 2, store to 5 and credit to 6, and all of these
        // exit action mode through performAction. An unknown id becomes -1, which still exits
        // action mode but returns false.
        switch (item.getItemId()) {
            case R.id.chat_bubble_reply:
                actionType = 0;
                break;

            case R.id.chat_bubble_forward:
                // Forward and delete are handed over without leaving action mode
                listener.onMessageAction(3, Lists.newArrayList(selectedMessages));
                return true;

            case R.id.chat_bubble_copy:
                actionType = 1;
                break;

            case R.id.chat_bubble_store:
                actionType = 5;
                break;

            case R.id.chat_bubble_delete:
                listener.onMessageAction(4, Lists.newArrayList(selectedMessages));
                return true;

            case R.id.chat_bubble_credit:
                actionType = 6;
                break;

            case R.id.chat_bubble_retry:
                actionType = 2;
                break;

            default:
                actionType = -1;
                break;
        }

        // The copy is taken here because performAction's exitActionMode clears selectedMessages
        // before the listener is called.
        return performAction(actionType, Lists.newArrayList(selectedMessages));
    }

    /**
     * Leaves action mode and performs the given action on the specified messages.
     * Returns false if the action type is -1.
     */
    public boolean performAction(final int actionType, final List<RoomStateMessage> messages) {
        // Runs even for -1, so an unrecognised item still leaves action mode.
        exitActionMode();

        if (actionType != -1) {
            listener.onMessageAction(actionType, messages);
            return true;
        } else {
            return false;
        }

    }

    private void clearSelection() {
        // The listener is notified only if something was actually selected.
        if (!selectedMessages.isEmpty()) {
            for (RoomStateMessage selectableMessage : selectedMessages) {
                selectableMessage.setSelected(false);
            }
            selectedMessages.clear();
            listener.onSelectionChanged();
        }
    }

    private void restoreTitles() {
        // These tags are set by setTitle and setSubtitle while in normal mode.
        if (subtitleText.getTag() != null) {
            subtitleText.setVisibility(View.VISIBLE);
        }
        if (titleText.getTag() != null) {
            titleText.setText((String) titleText.getTag());
        }

        applyColorScheme(false);
        actionImage.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.back_white);
    }

    private void resetToNormalMode() {
        Menu menu = toolbar.getMenu();
        // Closing and then clearing drops any open overflow menu and the message action items;
        // onMenuReset lets the listener fill the normal menu again.
        menu.close();
        menu.clear();

        restoreTitles();
        listener.onMenuReset(menu);
        // Set here as well as in setMode, because initialize calls this method directly.
        mode = 0;
    }

    private void enterMultiSelectMode() {
        toolbar.getMenu().clear();

        iconView.setImageResource(R.drawable.conf_action_bar_search_close_icon);
        // Left blank until updateSelectionUi writes the selection count.
        titleText.setText("");

        applyColorScheme(true);
        subtitleText.setVisibility(View.GONE);
        actionImage.setVisibility(View.GONE);
    }

    private void enterEditMode() {
        toolbar.getMenu().clear();
        titleText.setText(titleText.getResources().getString(R.string.msg_edit_title));
        applyColorScheme(true);
        iconView.setImageResource(R.drawable.conf_action_bar_search_close_icon);
        subtitleText.setVisibility(View.GONE);
        actionImage.setVisibility(View.GONE);
    }

    /**
     * true gives a white toolbar with primary-coloured text and icons; false gives the reverse.
     */
    private void applyColorScheme(boolean modeSelection) {
        int newToolbarColor;
        int newFontColor;
        Context context = iconView.getContext();

        if (modeSelection) {
            newToolbarColor = ContextCompat.getColor(context, R.color.white);
            newFontColor = ContextCompat.getColor(context, R.color.primary);
        } else {
            newToolbarColor = ContextCompat.getColor(context, R.color.primary);
            newFontColor = ContextCompat.getColor(context, R.color.white);
        }

        // The title colour marks the current scheme, so repeated calls with the same scheme do not
        // restart the animation or re-tint the icons.
        if (titleText.getCurrentTextColor() != newFontColor) {
            colorAnimator.animateColor(toolbar, newFontColor, newToolbarColor, 200);
            tintOverflowIcon(newFontColor);
            iconView.setColorFilter(newFontColor);
            titleText.setTextColor(newFontColor);
        }
    }

    private void tintOverflowIcon(final int newFontColor) {
        Drawable menuOverflowIcon = toolbar.getOverflowIcon();

        if (menuOverflowIcon != null) {
            menuOverflowIcon.setColorFilter(newFontColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void bindViews(View actionBar) {
        titleText = (TextView) actionBar.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);

        subtitleText = (TextView) actionBar.findViewById(R.id.subtitle_text);
        subtitleText.setOnClickListener(this);

        toolbarScroller = (HorizontalScrollView) actionBar.findViewById(R.id.toolbar_scroller);

        actionImage = (ElvavoImageView) actionBar.findViewById(R.id.action_mode_image);
        actionImage.setOnClickListener(this);

        iconView = (ElvavoImageView) actionBar.findViewById(R.id.action_mode_icon);
        iconView.setImageResource(R.drawable.back_white);
        iconView.setOnClickListener(this);
    }

    public void loadAvatar(final ElvavoChatType type, final String ns, final String id) {
        ImageManager.getInstance().loadAvatarByType(actionImage, type, ns, id);
    }

    private void updateMenuItems(final List<Integer> availableActions) {
        Menu menu = toolbar.getMenu();
        if (menu.findItem(R.id.chat_bubble_delete) == null ||
                menu.findItem(R.id.chat_bubble_forward) == null) {
            // Inflates chat_bubble_options only when the delete or forward item is missing, e.g.
            // after a mode switch cleared the menu; otherwise the existing items are reused.
            menuInflater.inflate(R.menu.chat_bubble_options, menu);
        }

        int colorOnSurface = ContextCompat.getColor(toolbar.getContext(), R.color.primary);

        // Each action type is mapped to its item; the item is shown only if the type is in
        // availableActions, tinted with the primary colour and wired to onMenuItemClick. For type
        // 5, item stays null, so the store item gets none of this and remains hidden.
        for (int actionType : MessageActionType.ALL_ACTIONS) {
            MenuItem item = null;

            switch (actionType) {
                case 0:
                    item = menu.findItem(R.id.chat_bubble_reply);
                    break;

                case 3:
                    item = menu.findItem(R.id.chat_bubble_forward);
                    break;

                case 1:
                    item = menu.findItem(R.id.chat_bubble_copy);
                    break;

                case 5:
                    // The store action is always hidden
                    MenuItem delete = menu.findItem(R.id.chat_bubble_store);
                    delete.setVisible(false);
                    break;

                case 4:
                    item = menu.findItem(R.id.chat_bubble_delete);
                    break;

                case 6:
                    item = menu.findItem(R.id.chat_bubble_credit);
                    break;

                case 2:
                    item = menu.findItem(R.id.chat_bubble_retry);
                    break;
            }

            if (item != null) {
                item.setVisible(availableActions.contains(actionType));
                item.getIcon().setColorFilter(colorOnSurface, PorterDuff.Mode.SRC_ATOP);
                item.setOnMenuItemClickListener(this);
            }
        }
    }

    private Runnable createLastSeenRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Skipped in selection or edit mode, so the subtitle is not scrolled while it is
                // hidden.
                if (isInActionMode()) {
                    // Do not perform scroll when in action mode
                    Log.info("Is in action mode, ignore animation");
                    return;
                }

                int lastSeenPrefixWidth = (int) subtitleText.getPaint().measureText(StringUtil.getStringRes(R.string.ss_last_seen_prefix));
                // Widen the subtitle by the scroller width so the prefix can be scrolled out of view
                subtitleText.setMinimumWidth(toolbarScroller.getWidth() + lastSeenPrefixWidth);
                // Then add an OnLayoutChangeListener to trigger animation after above change is laid out
                toolbarScroller.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself, so the scroll runs only on the first layout
                        // after the width change.
                        toolbarScroller.removeOnLayoutChangeListener(this);

                        // Determine and perform animation, based on layout direction
                        boolean isLeftToRight = ViewCompat.getLayoutDirection(toolbarScroller) == ViewCompat.LAYOUT_DIRECTION_LTR;
                        // With a 300 px scroller and an 80 px prefix, the minimum width becomes
                        // 380. The scroll is then 80 px for left-to-right or -80 px for
                        // right-to-left, moving the prefix out of sight.
                        int scrollX = isLeftToRight ? lastSeenPrefixWidth : -lastSeenPrefixWidth;
                        toolbarScroller.smoothScrollBy(scrollX, 0);
                    }
                });
            }
        };
    }
}
