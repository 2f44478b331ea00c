/*
 * A list adapter that shows every LEDColorOptions constant as a radio row tinted in that option's
 * color, and tracks one selected position. Positions map straight onto the enum's declaration
 * order, so getItem, getItemId and getColorOption agree. A row click stores the new position and
 * redraws the list so only that row stays checked. Callers read the chosen option back through
 * getSelectedPosition.
 */
package com.elvavo.elvavo.dialog.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavo.elvavo.utils.NotificationsPrefStore.LEDColorOptions;
import com.welvetra.wispiapp.R;

public class LEDColorSelectionAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * An index into LEDColorOptions.values(). It is not range-checked, so a value outside the enum
     * leaves no row checked.
     */
    private int selectedPosition;

    public LEDColorSelectionAdapter(Context context, int selectedPosition) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return LEDColorOptions.values().length;
    }

    @Override
    public Object getItem(int position) {
        return getColorOption(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public LEDColorOptions getColorOption(int position) {
        return LEDColorOptions.values()[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows reuse the ViewHolder stored in their tag, which avoids calling
        // findViewById on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.single_select_item_dialog, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.radioButton = (AppCompatRadioButton) convertView.findViewById(R.id.single_select_item_radiobutton);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.single_select_item_title_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LEDColorOptions colorOption = getColorOption(position);

        viewHolder.titleText.setText(colorOption.getIdResName());
        // Both the checked and unchecked states get the option's own color, so the radio tint
        // stays the same and only the check mark shows the selection.
        ColorStateList colorState = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},  // not checked
                        new int[]{android.R.attr.state_checked}   // checked
                },
                new int[]{
                        ContextCompat.getColor(context, colorOption.getIdResColor()),
                        ContextCompat.getColor(context, colorOption.getIdResColor()),
                }
        );

        CompoundButtonCompat.setButtonTintList(viewHolder.radioButton, colorState);
        viewHolder.radioButton.setChecked(selectedPosition == position);
        // The radio's tag carries the row position and the row's tag carries the ViewHolder.
        // onClick needs both to find which row was tapped.
        viewHolder.radioButton.setTag(position);
        convertView.setOnClickListener(this);

        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View v) {
        // The listener is set on the row, so v is the row and its tag is the ViewHolder. For
        // example, tapping the third row stores 2 and redraws.
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        selectedPosition = (int) viewHolder.radioButton.getTag();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        AppCompatRadioButton radioButton;
        TextView titleText;
    }
}
