/*
 * Names three video bitrate levels, maps each to a fixed integer rate, and parse turns a null or
 * unknown name into MEDIUM.
 */
package com.elvavo.elvavo.camera;

public enum BitRate {
	LOW, MEDIUM, HIGH;

	private static int lowBitrate = 900000;
	private static int mediumBitrate = 1800000;
	private static int highBitrate = 2500000;

	public static BitRate parse(String s) {
		try {
			return valueOf(s);
		} catch (Exception e) {
			// unknown or missing name: fall back to MEDIUM
		}

		return MEDIUM;
	}

	public static int getBitrateFor(BitRate bitRate) {
		// A null level gets the medium rate.
		return LOW == bitRate ? lowBitrate : (HIGH == bitRate ? highBitrate : mediumBitrate);
	}

	public static int getDefault() {
		return mediumBitrate;
	}
}
