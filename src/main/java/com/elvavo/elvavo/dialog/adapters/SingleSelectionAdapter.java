/*
 * A read-only list adapter that shows strings as radio rows with one fixed row checked. It copies
 * the given list and registers no click handling, so the checked row changes only when a new
 * adapter is built.
 */
package com.elvavo.elvavo.dialog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectionAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> items;
    private final int selectedIndex;

    public SingleSelectionAdapter(Context context, List<String> items, int selectedIndex) {
        inflater = LayoutInflater.from(context);
        // The list is copied so later changes to the caller's list cannot put getCount out of step
        // with the rows.
        this.items = new ArrayList<>(items);
        // Not range-checked; for example, -1 leaves every row unchecked.
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are reused through the ViewHolder tag. Every bind resets both the text and the
        // checked state, so a recycled row shows nothing stale.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.single_select_item_dialog, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.single_select_item_radiobutton);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.single_select_item_title_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleText.setText(items.get(position));
        viewHolder.radioButton.setChecked(selectedIndex == position);
        return convertView;
    }

    static class ViewHolder {
        RadioButton radioButton;
        TextView titleText;
    }
}
