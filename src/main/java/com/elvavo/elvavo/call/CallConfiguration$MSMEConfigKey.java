package com.elvavo.elvavo.call;

import com.elvavo.elvavo.utils.PrefStore;

/**
 * Each constant names a key in the engine's audio-processing string and the PrefStore key for its
 * user override. The constant's name must match the key sent by the server for that value to be
 * used.
 */
enum CallConfiguration$MSMEConfigKey {
	EC("CALL_MANAGER_EC_LEVEL_KEY", 4),
	AGC("CALL_MANAGER_AGC_KEY", true),
	SPKFIR("CALL_MANAGER_SPKFIR_KEY", true),
	OPUS_DTX("CALL_MANAGER_OPUS_DTX_KEY", false),
	NS("CALL_MANAGER_NS_KEY", 4),
	OPUS_FRAMESIZE("CALL_MANAGER_OPUS_FRAMESIZE_KEY", 20),
	/**
	 * These defaults read PrefStore once, when the enum is first loaded. A value stored at that
	 * moment becomes the default for the rest of the process.
	 */
	OPUS_BITRATE("CALL_MANAGER_OPUS_BITRATE_KEY", CallConfiguration$MSMEConfigKey.defaultOpusBitrate()),
	OPUS_BITRATE_MIN("CALL_MANAGER_OPUS_BITRATE_MIN_KEY", CallConfiguration$MSMEConfigKey.defaultOpusBitrateMin()),
	OPUS_BITRATE_MAX("CALL_MANAGER_OPUS_BITRATE_MAX_KEY", CallConfiguration$MSMEConfigKey.defaultOpusBitrateMax()),
	/**
	 * Computed once from the CPU when the enum loads.
	 */
	OPUS_COMPLEXITY("CALL_MANAGER_OPUS_COMPLEXITY_KEY", CallConfiguration.getOpusComplexityDefault()),
	CONGEST_CTRL_BR_STEPS("CALL_MANAGER_BITRATE_STEPS_KEY", CallConfiguration$MSMEConfigKey.defaultBitrateSteps()),
	CONGEST_CTRL_BR_DROP_THRESH("CALL_MANAGER_DROP_BITRATE_SCORE_KEY", CallConfiguration$MSMEConfigKey.defaultDropBitrateScore()),
	CONGEST_CTRL_BR_BOOST_THRESH("CALL_MANAGER_BOOST_BITRATE_SCORE_KEY", CallConfiguration$MSMEConfigKey.defaultBoostBitrateScore()),
	CONGEST_CTRL_JIT_TOL("CALL_MANAGER_JITTER_TOLERANCE_KEY", CallConfiguration$MSMEConfigKey.defaultJitterTolerance()),
	CONGEST_CTRL_BR_SMOOTH("CALL_MANAGER_SMOOTH_BR_TRANSITIONS_KEY", CallConfiguration$MSMEConfigKey.defaultSmoothBrTransitions()),
	CONGEST_CTRL_RTT_SLOPE("CALL_MANAGER_ROUND_TRIP_TIME_SLOPE_KEY", CallConfiguration$MSMEConfigKey.defaultRoundTripTimeSlope()),
	CALL_REPORT_BEGIN_TALKING_UPON_RTP("CALL_REPORT_BEGIN_TALKING_UPON_RTP_BOOLEAN_KEY", true);

	private final String preferenceKey;
	private final boolean booleanValued;
	private final Object defaultValue;

	CallConfiguration$MSMEConfigKey(String preferenceKey, Object defaultValue) {
		this.preferenceKey = preferenceKey;
		// The default's type decides the format: a Boolean is written as "1" or "0", anything else
		// as an int. Non-boolean defaults must be Integer, because setMSMEAudioFeatures casts
		// them.
		this.booleanValued = defaultValue instanceof Boolean;
		this.defaultValue = defaultValue;
	}

	private static int defaultOpusBitrate() {
        return PrefStore.getInt("CALL_MANAGER_OPUS_BITRATE_KEY", 10000);
	}

	private static int defaultOpusBitrateMin() {
        return PrefStore.getInt("CALL_MANAGER_OPUS_BITRATE_MIN_KEY", 7000);
	}

	private static int defaultOpusBitrateMax() {
        return PrefStore.getInt("CALL_MANAGER_OPUS_BITRATE_MAX_KEY", 30000);
	}

	private static int defaultBitrateSteps() {
        return PrefStore.getInt("CALL_MANAGER_BITRATE_STEPS_KEY", 10);
	}

	private static int defaultDropBitrateScore() {
        return PrefStore.getInt("CALL_MANAGER_DROP_BITRATE_SCORE_KEY", 6);
	}

	private static int defaultBoostBitrateScore() {
        return PrefStore.getInt("CALL_MANAGER_BOOST_BITRATE_SCORE_KEY", 5);
	}

	private static int defaultJitterTolerance() {
        return PrefStore.getInt("CALL_MANAGER_JITTER_TOLERANCE_KEY", 8);
	}

	private static int defaultSmoothBrTransitions() {
        return PrefStore.getInt("CALL_MANAGER_SMOOTH_BR_TRANSITIONS_KEY", 1);
	}

	private static int defaultRoundTripTimeSlope() {
        return PrefStore.getInt("CALL_MANAGER_ROUND_TRIP_TIME_SLOPE_KEY", 20);
	}

	public boolean isBooleanValued() {
		return booleanValued;
	}

	public String getPreferenceKey() {
		return preferenceKey;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}
}
