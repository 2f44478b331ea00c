package com.elvavo.elvavo.utils;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.welvetra.wispiapp.R;

/**
 * Ties the collapsing header of a profile page (the app bar with the picture, name and subtitle)
 * to its scrolling: the name and subtitle fade out as the header collapses, and the floating
 * button hides once it is mostly collapsed. While the page is being edited the header stays
 * collapsed. For another user's profile the button is not touched (it is not shown there).
 */
public class ProfileHeaderCoordinator implements AppBarLayout.OnOffsetChangedListener {

    private static final float BUTTON_HIDE_FRACTION = 0.6f;

    private final AppBarLayout appBarLayout;
    private final View nameView;
    private final View subtitleView;
    private final View fab;
    private final boolean otherUser;

    private ProfileHeaderCoordinator(CoordinatorLayout root, boolean otherUser) {
        this.appBarLayout = (AppBarLayout) root.findViewById(R.id.app_bar_layout);
        this.nameView = root.findViewById(R.id.username_tv);
        this.subtitleView = root.findViewById(R.id.subtitle_tv);
        this.fab = root.findViewById(R.id.fab);
        this.otherUser = otherUser;
    }

    public static ProfileHeaderCoordinator create(CoordinatorLayout root, boolean otherUser) {
        ProfileHeaderCoordinator coordinator = new ProfileHeaderCoordinator(root, otherUser);
        if (coordinator.appBarLayout != null) {
            coordinator.appBarLayout.addOnOffsetChangedListener(coordinator);
        }
        return coordinator;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
        int range = appBar.getTotalScrollRange();
        float collapsed = range == 0 ? 0f : Math.abs(verticalOffset) / (float) range;
        float alpha = 1f - collapsed;
        if (nameView != null) {
            nameView.setAlpha(alpha);
        }
        if (subtitleView != null) {
            subtitleView.setAlpha(alpha);
        }
        if (!otherUser && fab != null) {
            fab.setVisibility(collapsed > BUTTON_HIDE_FRACTION ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Editing collapses the header, so the fields being edited get the room; leaving edit mode
     * expands it again.
     */
    public void setEditing(boolean editing) {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(!editing, true);
        }
    }

    public void release() {
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
    }
}
