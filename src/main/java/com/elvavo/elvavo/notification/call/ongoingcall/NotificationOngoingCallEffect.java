/*
 * Sets the ongoing-call notification effects as fixed values: vibration disabled, a transparent
 * LED colour, sound enabled and a null sound URI.
 */
package com.elvavo.elvavo.notification.call.ongoingcall;

import android.graphics.Color;
import android.net.Uri;

import com.elvavo.elvavo.notification.NotificationEffect;
import com.elvavo.elvavo.utils.NotificationsPrefStore.VibrateOptions;

public class NotificationOngoingCallEffect implements NotificationEffect {

	@Override
	public VibrateOptions getVibrateOptions() {
		return VibrateOptions.DISABLED;
	}

	@Override
	public int getLedColor() {
		return Color.TRANSPARENT;
	}

	@Override
	public boolean isSoundEnabled() {
		return true;
	}

	@Override
	public Uri getSound() {
		return null;
	}
}
