/*
 * Handles the verify button of the dialog makeCall shows to unverified users. It logs the
 * analytics event and opens account verification on top of the current screen.
 */
package com.elvavo.elvavo.ui.call;

import android.content.DialogInterface;

import com.elvavo.elvavo.main.FragmentInfo.BackStackStrategy;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.profile.AccountVerificationFragment;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;

class VerificationDialogClickListener implements DialogInterface.OnClickListener {
    final KeyPadFragment keyPadFragment;

    VerificationDialogClickListener(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.logEvent(EventCategories.Account.Single.verifyUser);

        MainActivity mainActivity = (MainActivity) keyPadFragment.getActivity();
        // The screen is added, not replaced, with the ADD back stack strategy. The cast assumes
        // the fragment is hosted by MainActivity.
        mainActivity.getNavigationManager().beginTransaction()
                .add(new AccountVerificationFragment())
                .setBackStackStrategy(BackStackStrategy.ADD)
                .commit();
    }
}
