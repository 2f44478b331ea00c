/*
 * Received, non-social gift push that also exposes server applying data, carried as a JSON string
 * in the "applying" attribute.
 */
package com.elvavo.notification;

import com.elvavo.Log;
import com.elvavo.channel.packet.store.ToServerApplyingInterface;
import com.elvavo.channel.packet.store.dto.ServerApplying;
import com.elvavo.json.ElvavoJson;

public class GiftReceivedNotification extends GiftNotification implements ToServerApplyingInterface {
	@Override
	public ServerApplying getApplying() {

		String applying = getString("applying");
		// Returns null both when the attribute is absent and when it cannot be decoded into
		// ServerApplying; only the decode failure is logged.
		try {
			if (applying != null) {
				ServerApplying serverApplying = ElvavoJson.objectMapperWithNonNull().readValue(applying, ServerApplying.class);
				return serverApplying;
			}
		} catch (Exception e) {
			Log.error("Get notification applying failed!", e);
		}

		return null;
	}

	@Override
	public boolean isSocial() {
		return false;
	}

	@Override
	public Direction getDirection() {
		return Direction.RECEIVED;
	}
}
