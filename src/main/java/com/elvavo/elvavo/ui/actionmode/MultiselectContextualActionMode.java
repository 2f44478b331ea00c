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
import java.util.Set;

/**
 * Selecting posts in a channel room to delete them together. The first long-pressed post opens the
 * bar; the bar shows how many posts are selected and offers Delete while every selected post may
 * be deleted. Taking the last post out of the selection closes the bar.
 */
public class MultiselectContextualActionMode extends BaseRoomActionMode {

    /** Told which posts (by post key) the user chose to delete. */
    public interface DeleteListener {
        void onDeletePosts(List<String> postIds);
    }

    public static final int ACTION_MODE_TYPE = 1;

    private static final int MENU_DELETE = 1;
    private static final String STATE_KEY = "multiselect_action_mode";
    private static final String STATE_SELECTED = "selected_post_ids";

    /** Post keys in the order they were selected. */
    private final Set<String> selectedIds = new LinkedHashSet<>();
    /** Post keys of selected posts the user may not delete. */
    private final Set<String> undeletableIds = new LinkedHashSet<>();

    private final DeleteListener deleteListener;
    private final ChannelPostAdapter$ChannelPermissionProvider permissionProvider;

    public MultiselectContextualActionMode(AppCompatActivity activity, ActionModeCallback callback,
                                           DeleteListener deleteListener,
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
        return !selectedIds.isEmpty();
    }

    public boolean isSelected(PostData post) {
        return post != null && selectedIds.contains(post.getPostKeyValue());
    }

    /** The selected post keys, in selection order. */
    public List<String> getSelectedIds() {
        return new ArrayList<>(selectedIds);
    }

    /**
     * Adds the post to the selection, or takes it out when it was in. Returns whether the post is
     * selected now. The bar opens with the first post and closes when none is left.
     */
    public boolean toggleSelection(PostData post) {
        if (post == null) {
            return false;
        }
        final String id = post.getPostKeyValue();
        final boolean selected;
        if (selectedIds.remove(id)) {
            undeletableIds.remove(id);
            selected = false;
        } else {
            selectedIds.add(id);
            if (permissionProvider != null && !permissionProvider.canDelete(post)) {
                undeletableIds.add(id);
            }
            selected = true;
        }

        if (selectedIds.isEmpty()) {
            finishActionMode();
        } else if (!isActive()) {
            startActionMode();
        } else {
            invalidate();
        }
        return selected;
    }

    @Override
    protected boolean hasContent() {
        return hasSelection();
    }

    @Override
    protected void clearContent() {
        selectedIds.clear();
        undeletableIds.clear();
    }

    @Override
    protected String getStateKey() {
        return STATE_KEY;
    }

    @Override
    protected void writeContent(Bundle state) {
        state.putStringArrayList(STATE_SELECTED, new ArrayList<>(selectedIds));
    }

    @Override
    protected boolean readContent(Bundle state) {
        ArrayList<String> ids = state.getStringArrayList(STATE_SELECTED);
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        // Permissions are not kept; after a restore the delete request itself is checked again by
        // the server.
        selectedIds.clear();
        undeletableIds.clear();
        selectedIds.addAll(ids);
        return true;
    }

    @Override
    protected void onCreateMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.DELETE)
                .setIcon(R.drawable.bar_icon_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem delete = menu.findItem(MENU_DELETE);
        if (delete != null) {
            delete.setVisible(undeletableIds.isEmpty());
        }
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return String.valueOf(selectedIds.size());
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == MENU_DELETE) {
            if (deleteListener != null && !selectedIds.isEmpty()) {
                deleteListener.onDeletePosts(getSelectedIds());
            }
            return true;
        }
        return false;
    }
}
