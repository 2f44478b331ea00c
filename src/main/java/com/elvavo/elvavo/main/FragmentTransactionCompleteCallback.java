package com.elvavo.elvavo.main;

import android.support.v4.app.Fragment;

/**
 * Follows one FragmentNavigationManager transaction: onStart before its fragment is committed,
 * onComplete once it is committed and the processors have run.
 */
public interface FragmentTransactionCompleteCallback {
    void onStart(Fragment fragment, FragmentInfo fragmentInfo);

    void onComplete(Fragment fragment, FragmentInfo fragmentInfo);
}
