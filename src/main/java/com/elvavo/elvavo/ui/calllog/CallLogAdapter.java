/*
 * Feeds a RecyclerView with call log rows and one optional trailing progress row, and tracks a
 * multi-row selection keyed by call number. onCreateViewHolder picks the layout by view type,
 * CallLogHolder.bind fills a row from the shared items list, and bindCallType picks the label,
 * colour and icons for the call. Taps and long presses come back through onItemClick and
 * onItemLongClick, which either toggle the selection or hand the item to the CallLogListener.
 * While any number is selected, every tap toggles selection instead of opening the item, and rows
 * switch to the multi-select background.
 */
package com.elvavo.elvavo.ui.calllog;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.calllog.CallResult;
import com.elvavo.elvavo.improve.dto.CallLogItem;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.AbsViewHolder;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.OnItemClickListener;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.OnItemLongClickListener;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CallLogAdapter
        extends AbsRecyclerViewAdapter<AbsRecyclerViewAdapter.AbsViewHolder>
        implements OnItemClickListener, OnItemLongClickListener {

    /**
     * Caches one row's views; bind reads the adapter's items, selection set and context directly.
     */
    class CallLogHolder extends AbsViewHolder {

        private final TextView nameView;
        private final TextView dateTimeView;
        private final TextView typeTextView;
        private final ImageView typeIconView;
        private final ImageView moreIconView;
        private final ElvavoImageView avatarView;

        CallLogHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tv_name);
            dateTimeView = (TextView) view.findViewById(R.id.tv_datetime);
            typeTextView = (TextView) view.findViewById(R.id.tv_onofftype);
            typeIconView = (ImageView) view.findViewById(R.id.iv_typeimage);
            moreIconView = (ImageView) view.findViewById(R.id.calllog_more_icon);
            avatarView = (ElvavoImageView) view.findViewById(R.id.contact_image_view);

            // Registers the holder as the container's click listener, so onItemClick can tell a
            // tap on the more icon from a row tap by comparing the view id.
            view.findViewById(R.id.calllog_more_icon_container).setOnClickListener(this);
        }

        /**
         * The item argument is the adapter position, used as an index into items, so it must be
         * below items.size().
         */
        @Override
        public void bind(int item) {
            final CallLogItem log = items.get(item);

            // Display name
            final String displayName = log.getName();
            if (!selectable) {
                nameView.setText(displayName);
            } else {
                nameView.setText(UiUtils.highlightMatches(context, emptyMessage, displayName));
            }

            // Date/Time
            final String lastActivityDateTime = DateUtil.formatLastActivity(new Date(log.getDuration()), getContext());
            dateTimeView.setText(lastActivityDateTime);

            moreIconView.setTag(log);

            // The background is set on every bind because holders are recycled, and a row last
            // shown during a selection would otherwise keep the multi-select selector.
            if (hasSelection()) {
                itemView.setBackgroundResource(R.drawable.call_history_multi_list_selector);
                itemView.setActivated(isSelected(log));
            } else {
                itemView.setBackgroundResource(R.drawable.call_history_list_selector);
            }
            // Must run before the sub-count step, which reads the label that bindCallType has just
            // written.
            bindCallType(log);

            // Grouped rows append their sub-item count to the type label, for example label "X"
            // with 3 sub-items becomes "X (3)", formatted with the current app locale.
            int subCount = log.getSubItemCount();
            if (subCount > 0) {
                String type = typeTextView.getText().toString();
                String text = String.format(LanguageUtil.getCurrentLocale().getLocale(), "%s (%d)", type, subCount);

                typeTextView.setText(text);
            }

            ImageManager.getInstance().loadCallLogAvatar(avatarView, log);
        }

        /**
         * Reads getVideo() as the paid flag and chooses among five outcomes: paid and not Normal,
         * paid and Normal off-net, paid and Normal on-net, unpaid off-net, unpaid on-net. Label
         * and colour start at the charged-call defaults and are overwritten only where a branch
         * needs something else.
         */
        private void bindCallType(CallLogItem log) {
            CallResult callResult = log.getResult();
            final boolean onNet = log.isOnnet();

            // 0 = voice; 1 = video
            final int callType = log.getMedia() == CallMedia.VIDEO ? 1 : 0;
            final boolean isPaidCall = log.getVideo();

            @StringRes
            int stringId = R.string.charged_call;
            @DrawableRes
            int iconId;
            @DrawableRes
            int resourceId;
            @ColorRes
            int colorId = R.color.conf_paid_call_log_type_text_color_new;

            // In every branch the more icon depends only on onNet and media: off-net rows get the
            // cost phone icon, on-net rows get the video icon for video and the plain phone icon
            // for voice.
            if (isPaidCall) {
                if (callResult != CallResult.Normal) {
                    if (callType != 0) {
                        stringId = R.string.video_call;
                    } else {
                        stringId = R.string.ss_missed_call;
                    }

                    colorId = R.color.conf_missed_call_log_type_text_color_new;
                    resourceId = R.drawable.ic_call_history_call_inc_red;
                    if (onNet) {
                        iconId = callType != 0 ? R.drawable.call_history_video : R.drawable.ic_local_phone;
                    } else {
                        iconId = R.drawable.ic_local_phone_cost;
                    }
                } else {
                    // Paid, Normal and off-net keeps the default charged label and colour and only
                    // sets the gray incoming drawable and cost icon.
                    if (!onNet) {
                        resourceId = R.drawable.ic_call_history_call_inc_gray;
                        iconId = R.drawable.ic_local_phone_cost;
                    } else {
                        colorId = R.color.conf_free_call_log_type_text_color_new;
                        if (callType != 0) {
                            stringId = R.string.video_call;
                        } else {
                            stringId = R.string.ss_free_call;
                        }

                        resourceId = R.drawable.ic_call_history_call_inc_blue;
                        if (callType != 0) {
                            iconId = R.drawable.call_history_video;
                        } else {
                            iconId = R.drawable.ic_local_phone;
                        }
                    }
                }
            } else {
                // Unpaid rows mirror the paid Normal case but use the outgoing drawables instead
                // of the incoming ones.
                if (!onNet) {
                    resourceId = R.drawable.ic_call_history_call_out_gray;
                    iconId = R.drawable.ic_local_phone_cost;
                } else {
                    colorId = R.color.conf_free_call_log_type_text_color_new;
                    if (callType != 0) {
                        stringId = R.string.video_call;
                    } else {
                        stringId = R.string.ss_free_call;
                    }

                    resourceId = R.drawable.ic_call_history_call_out_blue;
                    if (callType != 0) {
                        iconId = R.drawable.call_history_video;
                    } else {
                        iconId = R.drawable.ic_local_phone;
                    }
                }
            }

            typeTextView.setText(stringId);
            typeTextView.setTextColor(ContextCompat.getColor(getContext(), colorId));

            typeIconView.setBackgroundResource(resourceId);

            moreIconView.setImageResource(iconId);
        }
    }

    final Context context;
    private CallLogListener listener;

    List<CallLogItem> items;

    /**
     * Call numbers of selected entries; a grouped row adds the number of each of its children.
     */
    private Set<String> selectedIds;
    /**
     * Counts rows whose selection added at least one new number, so it can differ from
     * selectedIds.size() for grouped rows.
     */
    private int selectedCount;
    /**
     * When true, getItemCount adds one extra row that getItemViewType reports as the progress
     * type.
     */
    private boolean multiSelectMode;

    CallLogAdapter(Context context) {
        this.context = context;
        this.selectedIds = new HashSet<>();
        this.items = new ArrayList<>();
        // Stable ids come from getItemId, which hashes each row's title.
        this.setHasStableIds(true);
    }

    public void setMultiSelectMode(boolean multiSelect) {
        if (multiSelectMode == multiSelect) {
            return;
        }

        multiSelectMode = multiSelect;
        // A full refresh is needed because the flag changes the row count.
        notifyDataSetChanged();
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Type 2 is the trailing progress row; it gets a plain holder without click listeners.
        if (viewType == 2) {
            final View view = inflater.inflate(R.layout.list_item_progress, parent, false);
            return new AbsViewHolder(view);
        } else {
            final View view = inflater.inflate(R.layout.call_log_list_item, parent, false);
            final CallLogHolder holder = new CallLogHolder(view);
            holder.setOnItemClickListener(this);
            holder.setOnItemLongClickListener(this);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onItemClick(View view, int item) {
        final CallLogItem log = items.get(item);

        // With a selection active, both row and more-icon taps only toggle the tapped row.
        if (hasSelection()) {
            toggleSelection(log, item);
            dispatchSelectionChanged(log);
        } else {
            if (view.getId() != R.id.calllog_more_icon_container) {
                dispatchClick(log);
            } else {
                dispatchMoreClick(log);
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, int item) {
        final CallLogItem log = items.get(item);

        // Returning false leaves the long press unconsumed when a selection already exists.
        if (hasSelection()) {
            return false;
        }

        // Check for select permission
        if (dispatchCanSelect(log)) {
            toggleSelection(log, item);
            dispatchSelectionChanged(log);
        }

        return true;
    }

    public void setItems(List<CallLogItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<CallLogItem> items) {
        // Example: with 10 rows, row 9 is refreshed and the new page is announced as inserted from
        // position 10 with a count equal to the incoming list's size.
        int startIndex = this.items.size() - 1;

        CallUtils.mergeCallLogs(this.items, items);
        // The last row may have taken the page's first entry into its group; the rest follow it.
        notifyItemChanged(startIndex);
        notifyItemRangeInserted(startIndex + 1, items.size());
    }

    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public int getItemCount() {
        // Returns 0 only when items has been set to null through setItems.
        if (items == null) {
            return 0;
        }
        int count = items.size();
        if (multiSelectMode) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // 1: call log row, 2: trailing progress row
        if (position < items.size()) {
            return 1;
        }
        return 2;
    }

    @Override
    public long getItemId(int position) {
        if (getItemViewType(position) == 1) {
            return items.get(position).getTitle().hashCode();
        } else {
            return 0;
        }
    }

    public void selectAll() {
        // select skips counting rows that add no new number, so calling this while rows are
        // already selected does not count them twice.
        for (CallLogItem item : items) {
            select(item);
        }

        notifyDataSetChanged();
    }

    void setListener(CallLogListener listener) {
        this.listener = listener;
    }

    void clearSelection() {
        // Both the set and the counter must be reset together, since hasSelection reads the set
        // while getSelectedCount reads the counter.
        selectedIds.clear();
        selectedCount = 0;
        notifyDataSetChanged();
    }

    private void dispatchClick(CallLogItem item) {
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    private void dispatchMoreClick(CallLogItem item) {
        if (listener != null) {
            listener.onMoreClick(item);
        }
    }

    /**
     * Returns false when no listener is set; callers here ignore the result.
     */
    private boolean dispatchSelectionChanged(CallLogItem item) {
        return (listener != null) && listener.onSelectionChanged(item);
    }

    private boolean dispatchCanSelect(CallLogItem item) {
        return (listener != null) && listener.canSelect(item);
    }

    private void toggleSelection(CallLogItem item, int position) {
        if (isSelected(item)) {
            deselect(item);
        } else {
            select(item);
        }

        // Only the toggled row is redrawn, so other rows keep their background style until they
        // are bound again.
        notifyItemChanged(position);
    }

    final Context getContext() {
        return this.context;
    }

    /**
     * Looks up only the row's own number, not those of its children.
     */
    final boolean isSelected(CallLogItem item) {
        return selectedIds.contains(item.getNumber());
    }

    private void select(CallLogItem item) {
        boolean isNewSelection = false;

        int subCount = item.getSubItemCount();
        // A grouped row counts as one new selection if any child number was not already in the
        // set.
        if (subCount > 0) {
            for (CallLogItem child : item.getSubItems()) {
                if (selectedIds.add(child.getNumber())) {
                    isNewSelection = true;
                }
            }
        } else {
            isNewSelection = selectedIds.add(item.getNumber());
        }

        if (isNewSelection) {
            selectedCount++;
        }
    }

    private void deselect(CallLogItem item) {
        int subCount = item.getSubItemCount();
        if (subCount > 0) {
            for (CallLogItem child : item.getSubItems()) {
                selectedIds.remove(child.getNumber());
            }
        } else {
            selectedIds.remove(item.getNumber());
        }

        // Decrements once per call, whatever numbers were actually removed.
        selectedCount--;
    }

    final boolean hasSelection() {
        // Any selected number, from either a single or a grouped row, puts the adapter in
        // selection behaviour.
        return selectedIds.size() > 0;
    }

    /**
     * Implemented by the screen hosting the list; canSelect gates a long-press selection, and
     * onSelectionChanged is told after each toggle.
     */
    interface CallLogListener {
        void onItemClick(CallLogItem item);

        void onMoreClick(CallLogItem item);

        boolean canSelect(CallLogItem item);

        boolean onSelectionChanged(CallLogItem item);
    }
}
