package com.elvavo.elvavo.utils.audio;

import android.content.Context;
import android.os.PowerManager;

import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.DeviceInfoUtil;

/**
 * Sometimes a wake lock is necessary to hold the current state. It is obvious for
 * the screen wake lock. But in some cases only the screen cannot be enough.
 */
public final class WakeLockPlayer {

	private PowerManager.WakeLock wakeLock = null;
	
	private int wakeLockType;

	/**
	 * Chooses the wake lock type: a full wake lock that wakes the device if
	 * {@code enabled} is true, otherwise the device's proximity wake lock flag.
	 */
	public void setProximityEnabled(boolean enabled) {
		wakeLockType = enabled
				? PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				: DeviceInfoUtil.getProximityWakeLockFlag();
	}
	
	/**
	 * Each call creates a new lock, and only the latest one is kept for releaseWakeLock.
	 */
	public void acquireWakeLock() {
		Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
		PowerManager powerManager = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
		releaseWakeLock();
		wakeLock = powerManager.newWakeLock(wakeLockType, InputBar.class.getSimpleName());
		wakeLock.acquire();
	}

	public void releaseWakeLock() {
		// The reference is cleared only when the lock was held. A lock that is not held stays
		// stored.
		if (wakeLock != null && wakeLock.isHeld()) {	// Make sure wake lock is taken.
			wakeLock.release();
			wakeLock = null;
		}
	}

}
