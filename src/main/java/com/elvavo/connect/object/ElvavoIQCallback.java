package com.elvavo.connect.object;

import com.elvavo.channel.packet.ElvavoIQ;

/**
 * Outcome of an IQ sent with ElvavoChannel.sendIQ. Exactly one of the two methods is called per
 * request, on a background thread: onResult with the response id and the response, or onError
 * with the error IQ (an error response, or a local one for a timeout or a mismatched reply; its
 * getPacketError() says which).
 */
public interface ElvavoIQCallback {

    void onResult(String id, ElvavoIQ response);

    void onError(ElvavoIQ error);
}
