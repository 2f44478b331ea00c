/*
 * Click handler for the timeout-and-retry confirm button. It parses the two retry fields, stores
 * them and the connection timeout chosen by radio button in the system store, then asks the
 * fragment to offer a restart.
 */
package com.elvavo.elvavo.ui.debug;

import android.view.View;

import com.elvavo.database.ElvavoDatabase$System;
import com.welvetra.wispiapp.R;

class DebugServerFragment$TimeoutRetryConfirmListener implements View.OnClickListener {
    final DebugServerFragment fragment;

    DebugServerFragment$TimeoutRetryConfirmListener(DebugServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Both retry fields must hold a decimal integer. With empty or other text, Integer.valueOf
        // throws NumberFormatException and nothing is saved.
        int signupRetries;
        int validationRetries;
        try {
            signupRetries = Integer.valueOf(fragment.signupRetryField.getText().toString()).intValue();
            validationRetries = Integer.valueOf(fragment.numberValidationRetryField.getText().toString()).intValue();
        } catch (NumberFormatException e) {
            return;
        }
        ElvavoDatabase$System.userSignupRetryTimes.setInt(signupRetries);
        ElvavoDatabase$System.numberValidationRequestBackdoor.setInt(validationRetries);
        int selectedTimeout;
        // The radio choice maps to milliseconds, the reverse of the mapping in onViewCreated. Any
        // id other than the two named buttons saves 10000, including radioBtnOne and no selection
        // (-1).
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
        // The restart is offered only when both fields parsed; the early return above skips it.
        fragment.showRestartDialog();
    }
}
