package com.elvavo.connect.object;

/**
 * Receives packets matching the filter it was registered with, or the reply to a packet it was
 * sent with. Local failures (timeout, send error) arrive as error IQs with the packet's id.
 */
public interface IElvavoPacketListener {

    void onPacketReceived(String packetId, IElvavoPacket packet);
}
