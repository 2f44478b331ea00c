/*
 * On a tap of the phone or email row, opens a one-item choice dialog whose copy entry puts that
 * row's value on the clipboard.
 */
package com.elvavo.elvavo.ui.profile;

import android.text.TextUtils;
import android.view.View;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.welvetra.wispiapp.R;

class AccountFragment$ContactCopyMenuClickListener implements View.OnClickListener {
    final AccountFragment fragment;

    AccountFragment$ContactCopyMenuClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        CharSequence[] items = new CharSequence[]{
                fragment.getResources().getText(R.string.MESSAGE_POPUP_COPY)
        };

        // This is the same id switch as the long-press copier: the phone row yields its main text,
        // the email row its main info, and other ids yield null.
        String value = null;
        switch (view.getId()) {
            case R.id.mobile_phone_layout:
                value = fragment.mobilePhoneLayout.getMainText();
                break;
            case R.id.email_layout:
                value = fragment.emailLayout.getMainInfo();
                break;
        }
        // The value is read now and handed to the choice listener, so the dialog copies what was
        // shown at tap time. With no value, the dialog is not shown.
        if (!TextUtils.isEmpty(value)) {
            ElvavoDialogFactory.getInstance().createChoiceDialog(fragment.getContext(), items,
                    new AccountFragment$ContactCopyMenuClickListener$CopyChoiceClickListener(this, value)).show();
        }
    }
}
