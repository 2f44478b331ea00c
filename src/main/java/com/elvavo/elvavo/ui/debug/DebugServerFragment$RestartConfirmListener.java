/*
 * Positive-button handler of the restart dialog built by DebugServerFragment.showRestartDialog.
 * Accepting calls SystemTools.logoutAndFinish with the fragment's activity.
 */
package com.elvavo.elvavo.ui.debug;

import android.content.DialogInterface;

import com.elvavo.elvavo.utils.SystemTools;

class DebugServerFragment$RestartConfirmListener implements DialogInterface.OnClickListener {
    final DebugServerFragment fragment;

    DebugServerFragment$RestartConfirmListener(DebugServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SystemTools.logoutAndFinish(fragment.getActivity());
    }
}
