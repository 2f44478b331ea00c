package com.elvavo.channel.packet.store.enums;

/**
 * How a checkout is paid: through the Android store, or free of charge.
 */
public enum PaymentType {
	Android, Free
}
