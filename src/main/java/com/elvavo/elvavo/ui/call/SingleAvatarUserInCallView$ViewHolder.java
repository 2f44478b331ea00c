package com.elvavo.elvavo.ui.call;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.welvetra.wispiapp.R;

/**
 * Holds the pager and dots from the single_user_avatar_in_call layout. A new holder is made each
 * time getView inflates it.
 */
class SingleAvatarUserInCallView$ViewHolder {
    ViewPager pager;
    final SingleAvatarUserInCallView owner;
    LinearLayout dotsLayout;

    SingleAvatarUserInCallView$ViewHolder(SingleAvatarUserInCallView singleAvatarUserInCallView, View root) {
        owner = singleAvatarUserInCallView;
        pager = (ViewPager) root.findViewById(R.id.avatar_view_pager);
        dotsLayout = (LinearLayout) root.findViewById(R.id.viewpager_dots);
    }
}
