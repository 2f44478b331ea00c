package com.elvavo.elvavo.ui.calllog;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.elvavo.elvavo.ui.call.CallActionBar;
import com.elvavo.elvavo.ui.search.SearchPagerFragment;
import com.welvetra.wispiapp.R;

/**
 * Action mode callback for multi-select in the call log. actionMode is non-null exactly while the
 * mode is active.
 */
class CallLogFragment$ActionModeHandler implements ActionMode.Callback {
    final CallLogFragment owner;
    private TextView titleView = null;
    private ActionMode actionMode;

    public CallLogFragment$ActionModeHandler(CallLogFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode selectMode, final Menu menu) {
        // The menu and custom title view are set up only once per mode.
        if (this.actionMode == null) {
            this.actionMode = selectMode;

            android.view.MenuInflater inflater = this.actionMode.getMenuInflater();
            inflater.inflate(R.menu.call_log_action_mode_menu, menu);

            final Context ctx = owner.getContext();
            View view = LayoutInflater.from(ctx).inflate(R.layout.view_call_history_action_mode, null, false);
            titleView = (TextView) view.findViewById(R.id.title);

            this.actionMode.setCustomView(view);

            updateTitle();
        }

        // Opening the mode clears any stale navigation flag.
        owner.fragmentChanged = false;
        owner.setMainActivityVisible(true);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                // Ids are copied before finish() clears the selection; the deletion itself runs
                // later, off the main thread.
                owner.deleteCallLogs(Lists.newArrayList(owner.adapter.getSelectedIds()));
                finish();
                return true;
            case R.id.select_all:
                owner.adapter.selectAll();
                updateTitle();
                return true;
            default:
                return false;

        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clean-up runs once per mode and re-shows the CallActionBar that start() hid.
        if (actionMode != null) {
            owner.adapter.clearSelection();
            actionMode = null;
            titleView = null;
            CallActionBar.setActionBarVisible(true);
        }

        // The parent's search mode is switched off only when the mode ended on this page, not
        // through navigation.
        if (!owner.fragmentChanged)
            setParentSearchMode(false);

        owner.fragmentChanged = false;
        owner.setMainActivityVisible(false);
    }

    public boolean isActive() {
        return actionMode != null;
    }

    public void start(AppCompatActivity activity) {
        if (actionMode == null) {
            // Guarded so a second start() does not open a second mode.
            activity.startSupportActionMode(this);
            CallActionBar.setActionBarVisible(false);
        }

        setParentSearchMode(true);
    }

    public void finish() {
        // Does nothing when inactive, so lifecycle callbacks may call it repeatedly.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public void onItemsChanged() {
        if (actionMode == null) {
            return;
        }

        int count = owner.adapter.getSelectedCount();
        // Deselecting the last row ends the mode.
        if (count == 0) {
            finish();
        } else {
            updateTitle();
        }
    }

    public void updateTitle() {
        if (actionMode == null || titleView == null) {
            return;
        }

        int count = owner.adapter.getSelectedCount();
        // Shows the count, for example "3" for three rows; a count of 0 shows "1".
        String title = (count > 0 ? String.valueOf(count) : "1");
        titleView.setText(title);
    }

    private void setParentSearchMode(boolean search) {
        final SearchPagerFragment parentFragment =
                (SearchPagerFragment) owner.getParentFragment();

        // The parent may be absent, and it is toggled only when its state differs from the
        // requested one.
        if (parentFragment != null && owner.isSearchActive() != search) {
            parentFragment.setSearchActive(search);
        }
    }
}
