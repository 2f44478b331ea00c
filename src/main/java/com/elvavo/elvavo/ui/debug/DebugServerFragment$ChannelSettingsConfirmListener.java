/*
 * Click handler for the channel settings confirm button. It copies the owning fragment's
 * channel-connection and certificate-verification checkboxes into the SDK configuration store,
 * then asks the fragment to offer an app restart.
 */
package com.elvavo.elvavo.ui.debug;

import android.view.View;

import com.elvavo.database.ElvavoDatabase$SDKConfiguration;

class DebugServerFragment$ChannelSettingsConfirmListener implements View.OnClickListener {
    final DebugServerFragment fragment;

    DebugServerFragment$ChannelSettingsConfirmListener(DebugServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ElvavoDatabase$SDKConfiguration.channelConnectionEnabled.setBoolean(fragment.channelConnectionBox.isChecked());
        ElvavoDatabase$SDKConfiguration.verifyCertificates.setBoolean(fragment.verifyCertificatesBox.isChecked());
        fragment.showRestartDialog();
    }
}
