/*
 * Builds and updates the chat room's options menu for one chat type. The constructor fills a set
 * of ids that should be visible. createMenu keeps the Menu, inflates the type's XML menu, then
 * adds or removes coded items to match that set. setUserBlocked swaps the block and unblock ids in
 * the set, and refreshMenu reapplies the set to the kept menu. After destroy, refreshMenu only
 * logs.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.menu;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.welvetra.wispiapp.R;

import java.util.HashSet;
import java.util.Set;

public class RoomOptionMenu {

    private final MenuInflater   inflater;
    private final ElvavoChatType  chatType;
    /**
     * addOrRemoveItem shows the ids in this set and removes from the menu any coded item whose id
     * is missing.
     */
    private final Set<Integer>   visibleItemIds = new HashSet<>();
    private       Menu           menu;

    public RoomOptionMenu(ElvavoChatType chatType, MenuInflater inflater) {
        this.chatType = chatType;
        this.inflater = inflater;
        this.updateVisibleItems();
    }

    // Item ids: 1111 video call, 1112 free call, 1113 tariff call,
    // 1114 clear chat history, 1115 block user, 1116 unblock user
    private void updateVisibleItems() {
        // Block (1115) and unblock (1116) are never added here; they enter the set only through
        // setUserBlocked. Until then a FACEBOOK or NATIVE menu shows neither.
        visibleItemIds.clear();
        switch (chatType) {
            case SMS:
                visibleItemIds.add(1114);
                visibleItemIds.add(1113);
                break;
            case FACEBOOK:
            case NATIVE:
                visibleItemIds.add(1112);
                visibleItemIds.add(1111);
                break;
            default:
                break;
        }
    }

    public void createMenu(Menu menu) {
        Log.debug("onCreateMenu");
        this.menu = menu;
        inflateMenuResource(menu);
        addMenuItems(menu);
    }

    /**
     * Handles only SMS, FACEBOOK and NATIVE. GROUP keeps just its inflated XML menu. SMS has no
     * XML menu and gets only its two coded items.
     */
    private void addMenuItems(Menu menu) {
        switch (chatType) {
            case SMS:
                addOrRemoveItem(menu, 1114, 0, R.string.clear_chat_history, 0);
                addOrRemoveItem(menu, 1113, R.drawable.chat_call_charged_white, R.string.TARIFF_CALL, MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
            case FACEBOOK:
            case NATIVE:
                addOrRemoveItem(menu, 1115, 0, R.string.block_user_chatroom, 0);
                addOrRemoveItem(menu, 1116, 0, R.string.profile_unblock, 0);
                addOrRemoveItem(menu, 1112, R.drawable.chat_call_white, R.string.ss_free_call, MenuItem.SHOW_AS_ACTION_ALWAYS);
                addOrRemoveItem(menu, 1111, R.drawable.video_call, R.string.video_call, MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
            default:
                break;
        }
    }

    private void inflateMenuResource(Menu menu) {
        switch (chatType) {
            case GROUP:
                inflater.inflate(R.menu.chat_room_group_chat_menu, menu);
                break;
            case FACEBOOK:
            case NATIVE:
                inflater.inflate(R.menu.one_to_one_chat_options, menu);
                break;
            default:
                break;
        }
    }

    public void refreshMenu() {
        Log.debug("inflateMenu");
        // Before createMenu, or after destroy, refreshMenu only logs.
        if (menu != null) {
            addMenuItems(menu);
        } else {
            Log.debug("Menu not created yet");
        }
    }

    public void destroy() {
        Log.debug("destroy");
        menu = null;
    }

    /**
     * Adds an item only when it is missing, so repeated refreshes make no duplicates. Example:
     * after setUserBlocked(true), a refresh removes 1115 and adds 1116 with icon id 0 and
     * show-as-action flags 0.
     */
    private void addOrRemoveItem(Menu menu, int id, int iconId, int titleId, int showAsAction) {
        if (visibleItemIds.contains(id)) {
            if (menu.findItem(id) == null) {
                menu.add(0, id, 0, titleId)
                        .setIcon(iconId)
                        .setShowAsActionFlags(showAsAction);
            }
        } else {
            menu.removeItem(id);
        }
    }

    /**
     * Reaches the visible menu only at the next refreshMenu or createMenu. For blocked=true, 1115
     * leaves the set and 1116 enters it.
     */
    public void setUserBlocked(boolean blocked) {
        visibleItemIds.remove(blocked ? 1115 : 1116);
        visibleItemIds.add(blocked ? 1116 : 1115);
    }
}
