/*
 * On a long press of the phone or email row, copies that row's value to the clipboard and confirms
 * with a long toast.
 */
package com.elvavo.elvavo.ui.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

class AccountFragment$ContactCopyLongClickListener implements View.OnLongClickListener {
    final AccountFragment fragment;

    AccountFragment$ContactCopyLongClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        String value = null;
        // The view id picks the source: the phone row gives its main text and the email row its
        // main info. Any other id leaves the value null.
        switch (view.getId()) {
            case R.id.mobile_phone_layout:
                value = fragment.mobilePhoneLayout.getMainText();
                break;
            case R.id.email_layout:
                value = fragment.emailLayout.getMainInfo();
                break;
        }
        // For a null or empty value, nothing is copied and no toast appears.
        if (!TextUtils.isEmpty(value)) {
            UiUtils.copyToClipboard(fragment.getResources().getText(R.string.simple_text), value);
            Toast.makeText(
                    fragment.getActivity(),
                    fragment.getResources().getText(R.string.copied),
                    Toast.LENGTH_LONG).show();
        }
        // The long press is reported as handled in every case, even when nothing was copied.
        return true;
    }
}
