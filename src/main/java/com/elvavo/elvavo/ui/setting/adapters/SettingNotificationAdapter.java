/*
 * Turns a list of NotificationItemViewBinder objects into RecyclerView rows of three kinds: a
 * category header, a setting item and one trailing footer. The constructor runs buildPositions
 * once, giving every header and item an adapter position in two SparseArrays. getItemViewType,
 * getItemCount and both holders then look rows up by that position. Item holders show one value
 * view chosen by the binder's value type and hand display and clicks to the binder, while footer
 * clicks go to the listener from getOnItemClickListener.
 */
package com.elvavo.elvavo.ui.setting.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.elvavo.elvavo.ui.setting.adapters.notifications.NotificationItemViewBinder;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.AbsViewHolder;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.OnItemClickListener;
import com.welvetra.wispiapp.R;

import java.util.List;

public class SettingNotificationAdapter extends AbsRecyclerViewAdapter<AbsRecyclerViewAdapter.AbsViewHolder> {

    private enum ViewHolderType {
        ITEM,
        HEADER,
        FOOTER
    }

    private final LayoutInflater inflater;
    /**
     * Maps an adapter position to a title string resource, for header rows only.
     */
    final SparseArray<Integer> headerTitles;
    /**
     * Maps an adapter position to its binder, for item rows only; together with headerTitles it
     * covers every position below the footer without gaps.
     */
    final SparseArray<NotificationItemViewBinder> itemBinders;

    public SettingNotificationAdapter(Context context, List<NotificationItemViewBinder> binders) {
        inflater = LayoutInflater.from(context);
        headerTitles = new SparseArray<>(ViewHolderType.values().length);
        itemBinders = new SparseArray<>(binders.size());

        buildPositions(binders);
    }

    // A header position is inserted before the first item of each new category
    private void buildPositions(List<NotificationItemViewBinder> binders) {
        // Binders must arrive grouped by category. For example, input X, X, Y gives header X at 0,
        // items at 1 and 2, header Y at 3 and the last item at 4, while X, Y, X would add a second
        // X header. Categories are compared by reference.
        NotificationItemViewBinder.Category category = null;
        int offset = 0;

        for (NotificationItemViewBinder binder : binders) {
            if (category != binder.getCategory()) {
                category = binder.getCategory();
                // append is used because offsets only grow, so keys are added in ascending order.
                headerTitles.append(offset, category.getStringResId());
                offset ++;
            }

            itemBinders.append(offset, binder);
            offset ++;
        }
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // viewType is the ordinal returned by getItemViewType, so it indexes straight into
        // values().
        switch (ViewHolderType.values()[viewType]) {
            case HEADER:
                view = inflater.inflate(R.layout.setting_item_title_view_holder, parent, false);
                return new HeaderSettingsViewHolder(this, view);
            case FOOTER:
                view = inflater.inflate(R.layout.setting_item_footer_view_holder, parent, false);
                AbsViewHolder footerHolder = new AbsViewHolder(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnItemClickListener listener = getOnItemClickListener();

                        if (listener != null) {
                            // The footer reports getItemCount() as its position value instead of
                            // its own adapter position.
                            listener.onItemClick(v, getItemCount());
                        }
                    }
                });
                return footerHolder;
            case ITEM:
                view = inflater.inflate(R.layout.setting_item_view_holder, parent, false);
                return new ItemSettingViewHolder(this, view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position) {

        holder.bind(position);
        
    }

    @Override
    public int getItemViewType(int position) {

        // In the example from buildPositions, items plus headers is 5, so position 5 is the footer
        // and getItemCount returns 6.
        if (position >= (itemBinders.size() + headerTitles.size())) {
            return ViewHolderType.FOOTER.ordinal();
        }

        // A position without a header title belongs to itemBinders, because buildPositions filled
        // every lower position with one or the other.
        if (headerTitles.get(position) == null) {
            return ViewHolderType.ITEM.ordinal();
        }

        return ViewHolderType.HEADER.ordinal();
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer row.
        return (itemBinders.size() + headerTitles.size()) + 1;
    }

    static class HeaderSettingsViewHolder extends AbsRecyclerViewAdapter.AbsViewHolder {

        final SettingNotificationAdapter adapter;

        private final TextView titleView;
        private View dividerView;

        public HeaderSettingsViewHolder(SettingNotificationAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            titleView = (TextView) itemView.findViewById(R.id.setting_item_title);
            dividerView = itemView.findViewById(R.id.setting_item_divider);
        }

        @Override
        public void bind(int position) {

            super.bind(position);

            // The header at position 0 hides its divider, and every later header shows it.
            if (position > 0) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }

            titleView.setText(adapter.headerTitles.get(position));
        }

    }

    static class ItemSettingViewHolder extends AbsRecyclerViewAdapter.AbsViewHolder {

        final SettingNotificationAdapter adapter;

        private final View itemView;
        private final TextView titleView;
        private final TextView valueView;
        private final ElvavoImageView imageView;
        private final SwitchCompat switchView;

        public ItemSettingViewHolder(SettingNotificationAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.setting_item_title);
            imageView = (ElvavoImageView) itemView.findViewById(R.id.setting_item_value_maaiiimageview);
            imageView.setOnClickListener(this);
            switchView = (SwitchCompat) itemView.findViewById(R.id.setting_item_value_switch);
            valueView = (TextView) itemView.findViewById(R.id.setting_item_value_textview);
            valueView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {

            super.bind(position);

            // Only item positions reach this holder, so the lookup finds the binder that
            // buildPositions stored there.
            final NotificationItemViewBinder binder = adapter.itemBinders.get(position);

            // Clears any checked-change listener left on this recycled switch before the binder
            // updates it.
            switchView.setOnCheckedChangeListener(null);

            titleView.setText(binder.getKeyType().getStringResId());
            // All three value views are hidden first, so a recycled holder shows only the view
            // chosen for its current binder.
            valueView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            switchView.setVisibility(View.GONE);

            final View target;

            // COLOR uses the image view rounded into a circle, SWITCH uses the switch, VIEW uses
            // the whole row, and every other value type uses the text view.
            switch (binder.getValueType()) {
                case COLOR:
                    target = imageView;
                    setRoundedHierarchy(imageView);
                    break;
                case SWITCH:
                    target = switchView;
                    break;
                case VIEW:
                    target = itemView;
                    break;
                default:
                    target = valueView;
                    break;
            }

            // The binder fills in the chosen view before it is made visible.
            binder.notifyCallback(target);
            target.setVisibility(View.VISIBLE);

            // A tap anywhere on the row becomes a click on the target view. When the type is VIEW
            // the target is the row itself, so the listeners set below replace this one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    target.performClick();
                }
            });

            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binder.forwardToCallback(binder, target);
                }
            });
            target.setClickable(false);

            // A view keeps a single OnClickListener, so this lambda replaces the one set above,
            // and setOnClickListener makes the target clickable again. Each click passes the
            // binder and its view to the binder's callback.
            target.setOnClickListener(v -> binder.forwardToCallback(binder, target));
        }

        /**
         * Builds a new Fresco hierarchy on each COLOR bind; the white overlay color paints the
         * area outside the circle.
         */
        private void setRoundedHierarchy(ElvavoImageView imageView) {

            GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(imageView.getResources());

            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            roundingParams.setOverlayColor(Color.WHITE);
            builder.setRoundingParams(roundingParams);

            GenericDraweeHierarchy hierarchy = builder.build();
            imageView.setHierarchy(hierarchy);

        }

    }

}
