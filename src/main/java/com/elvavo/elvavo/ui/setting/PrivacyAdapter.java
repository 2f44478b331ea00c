/*
 * Binds setting rows that all come from one switch layout; each row shows a title, an optional
 * subtitle and, on switch rows only, the switch. ItemHolder keeps the data object it was bound to
 * and handles clicks on both the row and the switch. It writes the switch's new state back into
 * the SwitchDataHolder, so a rebind shows that state again, and then passes the click to the
 * single listener set on the adapter.
 */
package com.elvavo.elvavo.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.elvavo.ui.setting.SettingBaseFragment.SettingType;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the privacy settings. A BaseDataHolder is a plain row (the whole row is clicked); a
 * SwitchDataHolder carries a switch, and a tap on the row or the switch flips it and reports the
 * switch view with the holder's new value.
 */
public class PrivacyAdapter extends RecyclerView.Adapter<PrivacyAdapter.ItemHolder> {

    public interface PrivacyItemClickListener {
        void onItemClick(View view, BaseDataHolder dataHolder);
    }

    /**
     * Fixed description of a row; settingType tells the listener which setting was tapped.
     */
    public static class BaseDataHolder {
        public final SettingType settingType;
        public final int titleRes;
        /** 0 when the row has no second line. */
        public final int subtitleRes;

        public BaseDataHolder(SettingType settingType, int titleRes, int subtitleRes) {
            this.settingType = settingType;
            this.titleRes = titleRes;
            this.subtitleRes = subtitleRes;
        }
    }

    public static class SwitchDataHolder extends BaseDataHolder {
        /** The switch state shown; updated on every tap. */
        public boolean value;

        public SwitchDataHolder(SettingType settingType, int titleRes, int subtitleRes, boolean value) {
            super(settingType, titleRes, subtitleRes);
            this.value = value;
        }
    }

    private final List<BaseDataHolder> items = new ArrayList<>();
    private PrivacyItemClickListener itemClickListener;

    /**
     * Copies the given rows; null leaves the list empty.
     */
    public void setItems(List<BaseDataHolder> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(PrivacyItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both kinds of row share one layout; viewType is not used, and bind hides the switch row
        // by row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.switch_setting_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText;
        final TextView subtitleText;
        final SwitchCompat settingSwitch;
        BaseDataHolder data;

        ItemHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
            settingSwitch = (SwitchCompat) itemView.findViewById(R.id.setting_switch);
            // The row and its switch report to the same onClick; on a plain row the switch is
            // gone, so only row taps arrive.
            itemView.setOnClickListener(this);
            settingSwitch.setOnClickListener(this);
        }

        void bind(BaseDataHolder holder) {
            data = holder;
            titleText.setText(holder.titleRes);
            // A subtitle resource of 0 hides the second line, so a recycled row never keeps an old
            // subtitle.
            if (holder.subtitleRes != 0) {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(holder.subtitleRes);
            } else {
                subtitleText.setVisibility(View.GONE);
            }
            if (holder instanceof SwitchDataHolder) {
                settingSwitch.setVisibility(View.VISIBLE);
                settingSwitch.setChecked(((SwitchDataHolder) holder).value);
            } else {
                settingSwitch.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps before any bind, or while the row is disabled, are ignored and nothing is
            // reported.
            if (data == null || !itemView.isEnabled()) {
                return;
            }
            View reported = itemView;
            if (data instanceof SwitchDataHolder) {
                // A tap on the switch has flipped it already; a tap on the row flips it here.
                if (v != settingSwitch) {
                    settingSwitch.toggle();
                }
                ((SwitchDataHolder) data).value = settingSwitch.isChecked();
                // Switch rows report the switch view; plain rows report the whole row.
                reported = settingSwitch;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(reported, data);
            }
        }
    }
}
