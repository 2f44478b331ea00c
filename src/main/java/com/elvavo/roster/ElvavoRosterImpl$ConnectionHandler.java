package com.elvavo.roster;

import com.elvavo.channel.ChannelConnectionListener;

/**
 * fetchRoster registers this on the channel. Connect and error mark all known presences
 * unavailable. Retry, close and failure do nothing.
 */
class ElvavoRosterImpl$ConnectionHandler implements ChannelConnectionListener {
    final ElvavoRosterImpl rosterImpl;

    ElvavoRosterImpl$ConnectionHandler(ElvavoRosterImpl rosterImpl) {
        this.rosterImpl = rosterImpl;
    }

    @Override
    public void onConnected() {
        rosterImpl.sendUnavailablePresences();
    }

    @Override
    public void onError(Exception exception) {
        rosterImpl.sendUnavailablePresences();
    }

    @Override
    public void onRetry(int nextRetry) {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onFailed(Exception exception) {
    }
}
