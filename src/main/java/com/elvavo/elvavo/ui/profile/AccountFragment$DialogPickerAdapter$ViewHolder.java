/*
 * Holds a picker row's label and radio button, and is stored as the row's tag so recycled rows and
 * click handlers reach both views.
 */
package com.elvavo.elvavo.ui.profile;

import android.support.v7.widget.AppCompatRadioButton;
import android.widget.TextView;

class AccountFragment$DialogPickerAdapter$ViewHolder {
    TextView textView;
    AppCompatRadioButton radioButton;
    final AccountFragment$DialogPickerAdapter adapter;

    AccountFragment$DialogPickerAdapter$ViewHolder(AccountFragment$DialogPickerAdapter adapter) {
        this.adapter = adapter;
    }
}
