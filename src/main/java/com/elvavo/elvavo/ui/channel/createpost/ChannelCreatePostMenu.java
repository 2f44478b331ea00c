/*
 * Builds a horizontal strip of equally weighted image buttons from an adapter, and keeps icons,
 * selection state, dimming and descriptions in step with one stored position. setAdapter creates
 * the buttons and setSelection moves the selection; both end in refreshButtons.
 */
package com.elvavo.elvavo.ui.channel.createpost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The row of post-type buttons under the composer: one button per adapter item, in adapter order,
 * with the selected one showing its selected icon. Disabled items are dimmed. A tap is reported to
 * the listener by position; the selection changes only through setSelection.
 */
public class ChannelCreatePostMenu extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int itemIndex);
    }

    public interface Adapter {
        ChannelComposeMenuItemInfo getItem(int position);

        int getCount();
    }

    /**
     * Opacity for disabled items. The dimming is visual only, because a disabled button still
     * reports taps to the listener.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    private Adapter adapter;
    private OnItemClickListener listener;
    /**
     * Kept across setAdapter calls. For example, position 3 survives a new adapter of 5 items but
     * falls back to 0 with 3 items.
     */
    private int selectedPosition = 0;

    public ChannelCreatePostMenu(Context context) {
        super(context);
        init();
    }

    public ChannelCreatePostMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChannelCreatePostMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // The listener is read at tap time, so it may be set before or after setAdapter.
        this.listener = listener;
    }

    /**
     * Rebuilds the buttons. A selection beyond the new items falls back to the first.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter == null) {
            return;
        }
        if (selectedPosition >= adapter.getCount()) {
            selectedPosition = 0;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // The anonymous listener needs a final copy, so each button reports the index it was
            // built at.
            final int position = i;
            ImageView button = new ImageView(getContext());
            // Width 0 with weight 1 splits the row evenly; with four items, each button takes a
            // quarter of it.
            button.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            addView(button);
        }
        refreshButtons();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Positions outside the items are ignored.
     */
    public void setSelection(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        selectedPosition = position;
        refreshButtons();
    }

    private void refreshButtons() {
        // Both bounds keep the loop inside the children and the adapter's items. adapter must be
        // non-null here, and both callers check that first.
        for (int i = 0; i < getChildCount() && i < adapter.getCount(); i++) {
            ChannelComposeMenuItemInfo item = adapter.getItem(i);
            ImageView button = (ImageView) getChildAt(i);
            boolean selected = i == selectedPosition;
            // An item whose selected icon is 0 shows its normal icon even when selected.
            button.setImageResource(selected && item.selectedIconRes != 0 ? item.selectedIconRes : item.iconRes);
            button.setSelected(selected);
            button.setAlpha(item.enabled ? 1f : DISABLED_ALPHA);
            if (item.labelRes != 0) {
                button.setContentDescription(getContext().getString(item.labelRes));
            }
        }
    }
}
