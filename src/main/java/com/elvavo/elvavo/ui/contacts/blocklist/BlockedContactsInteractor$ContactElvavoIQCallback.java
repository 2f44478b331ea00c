package com.elvavo.elvavo.ui.contacts.blocklist;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.elvavo.improve.dto.ContactItem;

/**
 * Reports the IQ response for one contact through the interactor's listener, read at response
 * time.
 */
final class BlockedContactsInteractor$ContactElvavoIQCallback implements ElvavoIQCallback {
    final BlockedContactsInteractor interactor;
    private final ContactItem contactItem;

    BlockedContactsInteractor$ContactElvavoIQCallback(BlockedContactsInteractor argInteractor, ContactItem contactItem) {
        this.interactor = argInteractor;
        this.contactItem = contactItem;
    }

    @Override
    public void onResult(String jid, ElvavoIQ response) {
        if (interactor.listener != null)
            interactor.listener.onBlockStateChanged(true, null, contactItem);
    }

    @Override
    public void onError(ElvavoIQ response) {
        // The packet error is mapped to a ElvavoError before it reaches the listener.
        interactor.notifyError(response.getPacketError().getElvavoError(), contactItem);
    }
}
