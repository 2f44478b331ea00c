package com.elvavo.elvavo.ui.debug;

import android.view.View;

import com.elvavo.database.ElvavoDatabase$System;
import com.welvetra.wispiapp.R;

/**
 * Confirm button for the retry counts and the timeout.
 */
class DebugServerFragment$2 implements View.OnClickListener {
    final DebugServerFragment fragment;

    DebugServerFragment$2(DebugServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Both retry fields must hold a decimal integer. With empty or other text, Integer.valueOf
        // throws NumberFormatException before anything is saved.
        ElvavoDatabase$System.userSignupRetryTimes.setInt(Integer.valueOf(fragment.signupRetryField.getText().toString()).intValue());
        ElvavoDatabase$System.numberValidationRequestBackdoor.setInt(Integer.valueOf(fragment.numberValidationRetryField.getText().toString()).intValue());
        int selectedTimeout;
        // This mirrors the button selection done in onViewCreated. Any unmatched id saves 10000
        // ms.
        switch (fragment.timeoutRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radioBtnThree:
                selectedTimeout = 60000;
                break;
            case R.id.radioBtnTwo:
                selectedTimeout = 30000;
                break;
            default:
                selectedTimeout = 10000;
                break;
        }
        ElvavoDatabase$System.connectionTimeoutBackdoor.setInt(selectedTimeout);
        fragment.showRestartDialog();
    }
}
