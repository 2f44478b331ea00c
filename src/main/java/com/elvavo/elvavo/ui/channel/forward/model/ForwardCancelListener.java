/*
 * Single-method callback that ForwardContentWrapper relays cancellation to.
 */
package com.elvavo.elvavo.ui.channel.forward.model;

public interface ForwardCancelListener {
    void onCancel();
}
