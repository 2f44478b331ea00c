/*
 * Loads the blocked-contact list from LoadObjectsPublisher and sends block and unblock requests
 * over the chat channel, reporting results to one DataListener, the presenter. registerListener
 * stores the listener, starts an initial BLOCKED_CONTACT load and subscribes to later events; the
 * publisher then calls onLoadFinished and onLoadFailed here. updateBlockState checks the network
 * and channel on the caller's thread, then builds and sends the ElvavoBlockIQ on
 * ElvavoServiceExecutor. ContactElvavoIQCallback reports responses through the same listener
 * field, so the calling thread, the executor task and the IQ callback all read it.
 */
package com.elvavo.elvavo.ui.contacts.blocklist;

import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoBlockIQ;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.LoadParameters;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.List;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.object.ElvavoIQCallback;

final class BlockedContactsInteractor implements IBlockedContactsInteractor {
    /**
     * Package-private so ContactElvavoIQCallback reads the current value when a response arrives;
     * every report checks it for null first.
     */
    IBlockedContactsInteractor.DataListener listener;

    @Override
    public void onLoadFailed(List<ContactItem> result) {
        if (listener != null) {
            listener.onContactsLoaded(result);
        }
    }

    @Override
    public void onLoadFinished(List<ContactItem> result) {
        if (listener != null) {
            listener.onContactsAdded(result);
        }
    }

    @Override
    public void registerListener(final IBlockedContactsInteractor.DataListener listener) {
        // Set before load() so callbacks from the initial load reach the listener; register keeps
        // later BLOCKED_CONTACT events coming.
        this.listener = listener;
        LoadObjectsPublisher publisher = LoadObjectsPublisher.getInstance();
        publisher.load((new LoadParameters.Builder()
                .setListener(this)
                .setActionType(ActionLoadType.INITIAL)
                .setObjectType(LoadObjectType.BLOCKED_CONTACT)
                .build()));
        publisher.register(this, LoadObjectType.BLOCKED_CONTACT);
    }

    @Override
    public void unregisterListener(IBlockedContactsInteractor.DataListener listener) {
        // The listener argument is not used; only this interactor's BLOCKED_CONTACT subscription
        // is removed.
        LoadObjectsPublisher publisher = LoadObjectsPublisher.getInstance();
        publisher.unregister(this, LoadObjectType.BLOCKED_CONTACT);
    }

    @Override
    public void unblockContact(ContactItem item) {
        // true selects ElvavoBlockIQ.createBlock() in createBlockIq; blockContact passes false and
        // gets createUnblock().
        updateBlockState(item, true);
    }

    @Override
    public void blockContact(ContactItem item) {
        updateBlockState(item, false);
    }

    private void updateBlockState(final ContactItem item, final boolean block) {
        // Both early checks report through notifyError on the calling thread, before anything is
        // queued.
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            notifyError(ElvavoError.NETWORK_NOT_AVAILABLE, item);
            return;
        }

        final String jid = item.jid;
        final IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        // A missing connection object is treated like a missing channel and reported as
        // NOT_CONNECTED_SERVER.
        final ElvavoChannel channel = elvavoConnect == null ? null : elvavoConnect.getChannel();
        if (channel == null) {
            Log.error("updateBlockStateFor " + jid + " impossible: channel is null ");
            notifyError(ElvavoError.NOT_CONNECTED_SERVER, item);
            return;
        }

        // Building and sending run on the executor, and the sendIQ return code is mapped with
        // ElvavoError.fromCode. NO_ERROR reports success right away, and onResult on the callback
        // reports success separately when the response arrives. NO_ERROR with no listener falls to
        // notifyError, which then does nothing.
        ElvavoServiceExecutor.submit(() -> {
            ElvavoBlockIQ elvavoBlockIQ = createBlockIq(jid, block);
            ElvavoError elvavoError = ElvavoError.fromCode(channel.sendIQ(elvavoBlockIQ, new ContactElvavoIQCallback(BlockedContactsInteractor.this, item)));
            Log.debug("updateBlockStateFor error is " + elvavoError);
            if (ElvavoError.NO_ERROR == elvavoError && listener != null) {
                listener.onBlockStateChanged(true, null, item);
            } else {
                notifyError(elvavoError, item);
            }
        });
    }

    /**
     * Wraps a single jid in the request that the block flag chooses.
     */
    private ElvavoBlockIQ createBlockIq(String jid, boolean block) {
        ElvavoBlockIQ elvavoBlockIQ;
        if (block) {
            // Unblock contact
            Log.debug("ElvavoBlockIQ.createUnblockRequest() " + jid);
            elvavoBlockIQ = ElvavoBlockIQ.createBlock();
        } else {
            // Block contact
            Log.debug("ElvavoBlockIQ.createBlockRequest() " + jid);
            elvavoBlockIQ = ElvavoBlockIQ.createUnblock();
        }

        elvavoBlockIQ.addJid(jid);
        return elvavoBlockIQ;
    }

    /**
     * Package-private so ContactElvavoIQCallback can report IQ errors. Does nothing when no
     * listener is set.
     */
    void notifyError(final ElvavoError error, final ContactItem item) {
        if (listener != null) {
            listener.onBlockStateChanged(false, error, item);
        }
    }

    /**
     * Holds the interactor rather than the listener, so each response goes to whatever listener is
     * set when it arrives.
     */
    static final class ContactElvavoIQCallback implements ElvavoIQCallback {
        final BlockedContactsInteractor interactor;
        private final ContactItem contactItem;

        ContactElvavoIQCallback(BlockedContactsInteractor argInteractor, ContactItem contactItem) {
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
}
