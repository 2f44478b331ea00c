package com.elvavo.connect.listener;

import com.elvavo.channel.packet.ElvavoPresence;

/**
 * Hears every presence received from contacts.
 */
public interface IElvavoPresenceListener {

    void onPresenceChanged(ElvavoPresence presence);
}
