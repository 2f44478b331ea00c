package com.elvavo.channel.packet.store;

import com.elvavo.channel.packet.store.dto.ServerApplying;

/**
 * A notification that carries a store applying (a gift or purchase to apply on this device).
 */
public interface ToServerApplyingInterface {

	ServerApplying getApplying();
}
