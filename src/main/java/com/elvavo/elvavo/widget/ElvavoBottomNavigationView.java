package com.elvavo.elvavo.widget;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

/**
 * The main screen's bottom tabs (chats, calls, contacts, social) with count badges: unread messages
 * on the chats tab, missed calls on the call history tab, and a dot on social for news.
 */
public class ElvavoBottomNavigationView extends BottomNavigationView {

    public ElvavoBottomNavigationView(Context context) {
        super(context);
    }

    public ElvavoBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElvavoBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Unread message count on the chats tab; 0 hides the badge. */
    public void setBadgeCount(int count) {
        setItemBadge(R.id.action_chats, count > 0 ? (count > 99 ? "99+" : String.valueOf(count)) : null);
    }

    /** Missed call count on the call history tab; 0 hides the badge. */
    public void setMissedCallCount(int count) {
        setItemBadge(R.id.action_call_history, count > 0 ? (count > 99 ? "99+" : String.valueOf(count)) : null);
    }

    /** A dot on the social tab when it has news. */
    public void showSocialBadge(boolean show) {
        setItemBadge(R.id.action_social, show ? "" : null);
    }

    /** The text shown on the item's badge, or null when it has none. */
    public CharSequence getItemBadge(int itemId) {
        TextView badge = findBadge(itemId);
        return badge != null && badge.getVisibility() == View.VISIBLE ? badge.getText() : null;
    }

    private View findItemView(int itemId) {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return null;
        }
        ViewGroup menuView = (ViewGroup) getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            if (child.getId() == itemId) {
                return child;
            }
        }
        return null;
    }

    private TextView findBadge(int itemId) {
        View item = findItemView(itemId);
        return item != null ? (TextView) item.findViewById(R.id.bottom_navigation_badge) : null;
    }

    /**
     * Shows text (a count, or empty for a dot) on the item, or hides the badge for null. Items
     * removed from the menu are ignored.
     */
    private void setItemBadge(int itemId, CharSequence text) {
        View item = findItemView(itemId);
        if (!(item instanceof FrameLayout)) {
            return;
        }
        TextView badge = (TextView) item.findViewById(R.id.bottom_navigation_badge);
        if (badge == null) {
            if (text == null) {
                return;
            }
            badge = new TextView(getContext());
            badge.setId(R.id.bottom_navigation_badge);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setTextColor(0xffffffff);
            badge.setGravity(Gravity.CENTER);
            badge.setBackgroundResource(R.drawable.bottom_navigation_badge);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.leftMargin = size;
            badge.setMinWidth(size);
            badge.setLayoutParams(params);
            ((FrameLayout) item).addView(badge);
        }
        if (text == null) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setText(text);
            badge.setVisibility(View.VISIBLE);
        }
    }
}
