/*
 * Backs a single-choice gender picker with three options, each pairing a stored value with a
 * localized label, and keeps one of them as the selection. The constructor takes the initial
 * choice from the fragment's profile. A tap on a row's radio button or text moves the selection
 * and redraws every row, and callers read the result through the two getters.
 */
package com.elvavo.elvavo.ui.profile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

class AccountFragment$DialogPickerAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    final AccountFragment fragment;
    /**
     * Each entry is {stored value, shown label}: index 0 is compared with the profile and returned
     * by getSelectedValue, and index 1 is displayed.
     */
    final String[][] options;
    private String[] selected;
    ColorStateList colorStates;
    AccountFragment$DialogPickerAdapter$ViewHolder holder;

    public AccountFragment$DialogPickerAdapter(AccountFragment fragment, Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.fragment = fragment;

        options = new String[][]{
                {"Female", fragment.getString(R.string.gender_female)},
                {"Male", fragment.getString(R.string.gender_male)},
                {"Not specified", fragment.getString(R.string.gender_unspecified)}
        };

        // Android takes the first state set that matches, so unchecked radios get the gray tint
        // and checked ones the accent tint.
        this.colorStates = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        ContextCompat.getColor(getContext(), R.color.new_gray_color),
                        ContextCompat.getColor(getContext(), R.color.profile_accent)
                });

        String gender = fragment.userProfile.getSex();
        // A null or unknown sex, such as "other", matches no stored value and falls through to the
        // last option, "Not specified".
        for (String[] option : options) {
            if (option[0].equals(gender)) {
                selected = option;
                break;
            }
        }
        if (selected == null) {
            selected = options[options.length - 1];
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;
        // A new row looks up, tints and tags its views once, and a recycled row gets the same
        // holder back from its tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.simple_list_item_single_choice, null);
            holder = new AccountFragment$DialogPickerAdapter$ViewHolder(this);

            holder.radioButton = (AppCompatRadioButton) rowView.findViewById(R.id.radiobutton);
            CompoundButtonCompat.setButtonTintList(holder.radioButton, colorStates);
            holder.radioButton.invalidate(); // Force redraw
            // Both tappable views carry the holder as their tag, so onClick can reach the row's
            // label from either one.
            holder.radioButton.setTag(holder);
            holder.radioButton.setOnClickListener(this);

            holder.textView = (TextView) rowView.findViewById(R.id.text);
            holder.textView.setTag(holder);
            holder.textView.setOnClickListener(this);

            rowView.setTag(holder);
        } else {
            holder = (AccountFragment$DialogPickerAdapter$ViewHolder) rowView.getTag();
        }

        holder.textView.setText(options[position][1]);
        // The checked state is recomputed on every bind, so after a redraw only the selected
        // option's row is checked.
        holder.radioButton.setChecked(options[position][0].equals(selected[0]));

        return rowView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // The adapter was built without items, so ArrayAdapter's own count would be zero; this
        // makes all three options show.
        return options.length;
    }

    @Override
    public void onClick(View view) {
        AccountFragment$DialogPickerAdapter$ViewHolder viewHolder = (AccountFragment$DialogPickerAdapter$ViewHolder) view.getTag();
        // Finds the option by the tapped row's shown label; if two labels were equal, the first
        // would win.
        for (String[] option : options) {
            if (option[1].equals(viewHolder.textView.getText().toString())) {
                selected = option;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public String getSelectedValue() {
        return selected[0];
    }

    public String getSelectedDisplayName() {
        return selected[1];
    }
}
