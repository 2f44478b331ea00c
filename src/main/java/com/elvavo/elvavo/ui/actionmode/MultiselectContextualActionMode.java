package com.elvavo.elvavo.ui.actionmode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelPostAdapter$ChannelPermissionProvider;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Selection of posts for deletion. The first selected post shows the bar, its title counts the
 * selection, and the bar goes away when the last post is deselected. Only posts the user may
 * delete can be selected. The delete action hands the selected post keys, in selection order, to
 * the listener, which confirms and deletes them.
 */
public class MultiselectContextualActionMode extends BaseRoomActionMode {

    public static final int ACTION_MODE_TYPE = 1;

    private static final String STATE_KEY = "multiselect_action_mode";
    private static final String SELECTED_KEY = "selected_post_keys";
    private static final int MENU_DELETE = 1;

    public interface OnDeleteListener {
        void onDelete(List<String> postKeys);
    }

    private final LinkedHashSet<String> selectedKeys = new LinkedHashSet<>();
    private final OnDeleteListener deleteListener;
    private final ChannelPostAdapter$ChannelPermissionProvider permissionProvider;

    public MultiselectContextualActionMode(AppCompatActivity activity, ActionModeCallback callback,
                                           OnDeleteListener deleteListener,
                                           ChannelPostAdapter$ChannelPermissionProvider permissionProvider) {
        super(activity, callback);
        this.deleteListener = deleteListener;
        this.permissionProvider = permissionProvider;
    }

    @Override
    public int getActionModeType() {
        return ACTION_MODE_TYPE;
    }

    public boolean hasSelection() {
        return !selectedKeys.isEmpty();
    }

    public boolean isSelected(PostData post) {
        return post != null && selectedKeys.contains(post.getPostKeyValue());
    }

    /**
     * Selects an unselected post and deselects a selected one. Returns whether the post is selected
     * afterwards.
     */
    public boolean toggleSelection(PostData post) {
        if (post == null || post.getPostKeyValue() == null) {
            return false;
        }
        String key = post.getPostKeyValue();
        boolean selected;
        if (selectedKeys.remove(key)) {
            selected = false;
        } else if (permissionProvider == null || permissionProvider.canDelete(post)) {
            selectedKeys.add(key);
            selected = true;
        } else {
            return false;
        }

        if (selectedKeys.isEmpty()) {
            finishActionMode();
        } else if (!isActive()) {
            startActionMode();
        } else {
            invalidate();
        }
        return selected;
    }

    public List<String> getSelectedPostKeys() {
        return new ArrayList<>(selectedKeys);
    }

    @Override
    protected String getStateKey() {
        return STATE_KEY;
    }

    @Override
    protected void saveData(Bundle state) {
        state.putStringArrayList(SELECTED_KEY, new ArrayList<>(selectedKeys));
    }

    @Override
    protected void restoreData(Bundle state) {
        selectedKeys.clear();
        ArrayList<String> keys = state.getStringArrayList(SELECTED_KEY);
        if (keys != null) {
            selectedKeys.addAll(keys);
        }
    }

    @Override
    protected void clearData() {
        selectedKeys.clear();
    }

    @Override
    public boolean readState(Bundle savedInstanceState) {
        Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(STATE_KEY) : null;
        ArrayList<String> keys = state != null ? state.getStringArrayList(SELECTED_KEY) : null;
        // An empty selection shows no bar.
        return keys != null && !keys.isEmpty() && super.readState(savedInstanceState);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.DELETE)
                .setIcon(R.drawable.bar_icon_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(String.valueOf(selectedKeys.size()));
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == MENU_DELETE) {
            if (deleteListener != null && !selectedKeys.isEmpty()) {
                deleteListener.onDelete(getSelectedPostKeys());
            }
            return true;
        }
        return false;
    }
}
