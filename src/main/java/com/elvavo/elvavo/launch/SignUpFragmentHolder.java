/*
 * Callback through which its implementer is asked to display a given fragment.
 */
package com.elvavo.elvavo.launch;

import android.support.v4.app.Fragment;

public interface SignUpFragmentHolder {
    void showFragment(Fragment fragment);
}
