/*
 * A list adapter that shows phone number entries as radio rows with one selected index, starting
 * at the first entry. Each pair holds the number in first, and second only decides the label:
 * non-null shows the FREE text, null shows the paid icon. Tapping a row or its radio sets the
 * index and redraws the list. getSelectedItem returns the chosen pair.
 */
package com.elvavo.elvavo.dialog.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneSelectListAdapter extends BaseAdapter implements View.OnClickListener {
    LayoutInflater inflater;

    private List<Pair<String, String>> items = new ArrayList<>();
    private int selectedIndex = 0;

    public PhoneSelectListAdapter(Context context, List<Pair<String, String>> items) {
        inflater = LayoutInflater.from(context);

        // The caller's list replaces the initial empty list and is kept by reference, not copied.
        this.items = items;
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.phone_select_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.phone_select_item_radiobutton);
            viewHolder.phoneNumberText = (TextView) convertView.findViewById(R.id.phone_select_item_phonenumber);
            viewHolder.phoneTypeText = (TextView) convertView.findViewById(R.id.phone_select_item_phonetype);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Pair<String, String> pair = items.get(position);
        viewHolder.phoneNumberText.setText(pair.first);
        // The position is stored on the holder because recycled views move between positions.
        // onClick reads it here instead of using the position from when the view was created.
        viewHolder.position = position;
        viewHolder.radioButton.setChecked(selectedIndex == position);
        // The radio and the row carry the same ViewHolder tag, so one onClick handles clicks on
        // either view.
        viewHolder.radioButton.setTag(viewHolder);
        if (pair.second != null) {
            // Clears any paid icon left on a recycled row before showing the text.
            viewHolder.phoneTypeText.setBackgroundResource(0);
            viewHolder.phoneTypeText.setText(R.string.FREE);
        } else {
            viewHolder.phoneTypeText.setBackgroundResource(R.drawable.call_add_call_paid_dark);
            viewHolder.phoneTypeText.setText("");
        }

        convertView.setOnClickListener(this);
        viewHolder.radioButton.setOnClickListener(this);
        return convertView;
    }


    @Override
    public void onClick(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        setSelectedIndex(viewHolder.position);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public Pair<String, String> getSelectedItem() {
        // Throws IndexOutOfBoundsException on an empty list, since the index defaults to 0.
        return items.get(selectedIndex);
    }

    static class ViewHolder {
        RadioButton radioButton;
        TextView phoneNumberText;
        TextView phoneTypeText;
        int position;
    }
}
