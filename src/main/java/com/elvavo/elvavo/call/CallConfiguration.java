/*
 * Builds the call engine's client configuration from server-provisioned settings, the signed-in
 * user, debug overrides and user preferences, and keeps the user-tunable call and audio options in
 * PrefStore. prepareConfiguration is the entry point: it creates the configuration, adds one
 * server resource for each priority and type allocation found, then sets video and multi-call
 * limits, credentials, certificates, ICE, SRTP, session-timer and SSO data, tone files and last
 * the audio-processing feature string. Most getters hand PrefStore a built-in or server-derived
 * default for when nothing is stored. The MSMEConfigKey enum pairs each audio feature name with
 * its preference key and default, and setMSMEAudioFeatures merges the server's colon-separated
 * list with them.
 */
package com.elvavo.elvavo.call;

import android.text.TextUtils;

import com.google.common.collect.Maps;
import com.m800.msme.api.M800ClientConfiguration;
import com.m800.msme.api.M800LogsDestination;
import com.m800.msme.impl.M800Factory;
import com.m800.msme.jni.EMsmeMediaType;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;
import com.elvavo.database.ElvavoSettingStore;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.debug.DebugUtils;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.CertUtil;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.type.DeviceProfile;
import com.elvavo.utils.DeviceInfoHelper;

import java.io.File;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Holds only static members; nothing here keeps per-instance state, so every value comes from the
 * settings stores at the moment it is read.
 */
public class CallConfiguration {

	private final static String LOG_TAG = "CallConfiguration";

	/**
	 * Server-provisioned call settings (com.elvavo.service.voip.*) that only the call engine reads.
	 */
	private final static ElvavoSettingStore MAX_LOG_FILES = new ElvavoSettingStore("com.elvavo.service.voip.max.log.files");
	/**
	 * Its fallback is not fixed: prepareConfiguration passes whether the MSS route is enabled, so
	 * an absent server value follows that flag.
	 */
	private final static ElvavoSettingStore SESSION_TIMER_ENABLED = new ElvavoSettingStore("com.elvavo.service.voip.session.timer.enabled");

	/**
	 * A forced ICE_SETTING beats the server setting (ICE is on unless the server disabled it). 0
	 * forces ICE on, 1 forces it off, and any other value, including the default 2, keeps the
	 * server setting.
	 */
	static boolean isIceEnabled() {
		// Start from the server: ICE is on unless voipIceDisabled is true, and an unset flag
		// counts as false, so ICE is on.
		boolean enabled = !ElvavoDatabase$System.voipIceDisabled.getBooleanOrDefault(false);
		// The local override is read after the server flag so that it can replace it. For example,
		// server disabled plus setting 0 gives true, and server enabled plus setting 1 gives
		// false.
		int iceSetting = getIceSetting();
		if (iceSetting == 0) { // Always
			enabled = true;
		} else if (iceSetting == 1) { // Off
			enabled = false;
		}
		return enabled;
	}

	/**
	 * Returns null, with a log, when the engine cannot create a configuration, when the user is
	 * not signed in, or when a resource object cannot be created. Callers must handle null rather
	 * than expect a partly filled configuration.
	 */
	static M800ClientConfiguration prepareConfiguration() {
		final M800ClientConfiguration configuration = M800Factory.createClientConfiguration();

		if (configuration == null) {
			Log.error(LOG_TAG, "prepareConfiguration: M800ClientConfiguration cannot be prepared");
			return null;
		}

		// The own JID gives the call username and carrier, and is the call password as well.
		final String callUsername = ElvavoDatabase$User.currentUser.getString();
		// Both reads use currentUser, so callUsername and jid hold the same string. One is split
		// into name and server parts and the other is passed whole as the password.
		final String jid = ElvavoDatabase$User.currentUser.getString();

		if (callUsername == null || jid == null) {
			Log.wtf(LOG_TAG, "prepareConfiguration: critical user information is not ready");
			return null;
		}

		// Resources are added before any other setting. A false result aborts the whole
		// preparation, but a missing allocation alone does not.
		if (!addPriorityResources(configuration)) {
			Log.error(LOG_TAG, "prepareConfiguration: failed to setup M800ClientResource, can not prepare config");
			return null;
		}

		/*
			Log configs
		 */
		configuration.setLogsDestination(M800LogsDestination.LOGS_STDOUT_AND_FILE);

        // With no server value, the engine keeps up to 30 log files.
        final int maxLogFiles = MAX_LOG_FILES.getIntOrDefault(30);
		configuration.setMaxLogFiles(maxLogFiles);
		
		/*
			Outgoing Call and Video
		 */		
		configuration.setVideoCallEnabled(isVideoCallSupported());

        // With three-way calls, the engine may hold two calls, one of them remote, keep both on
        // hold and ring call waiting. Otherwise only call waiting is switched off and the other
        // limits stay at the engine's defaults.
        if (CallConfiguration.isThreeWayCallSupported()) {
            configuration.setMaxCalls(2L);
            configuration.setMaxRemoteCalls(1L);
            configuration.setMaxHeldCalls(2L);
            configuration.setCallWaitingDisabled(false);
        } else {
            configuration.setCallWaitingDisabled(true);
        }

        configuration.setDtmfBeepEnabled(true);
        
        // Both shaping modes come from PrefStore and default to 0 when the user never changed
        // them.
        configuration.setRtpShapingMode(EMsmeMediaType.eMSME_MEDIA_AUDIO, CallConfiguration.getAudioShapingMode());
        configuration.setRtpShapingMode(EMsmeMediaType.eMSME_MEDIA_VIDEO, CallConfiguration.getVideoShapingMode());

		// parseName takes the part before the '@' and parseServer the part after it. For example,
		// a JID of the form name@host gives username "name" and carrier "host".
		configuration.setUsername(StringUtils.parseName(callUsername));
		configuration.setCarrier(StringUtils.parseServer(callUsername));
		configuration.setPassword(jid);
		
		/*
			Cert configs
		 */
		setCert(configuration);
		
		/*
			Audio configs
		 */
		setIce(configuration);
		setSrtp(configuration);
        final boolean mssEnabled = ElvavoDatabase$System.isMssRouteEnabled();
        // One flag drives four engine switches: the session timer, MSS, publishing and SSO all
        // follow it, so turning it off also drops the SSO data below.
        boolean sessionTimer = SESSION_TIMER_ENABLED.getBooleanOrDefault(mssEnabled);// defaults to whether MSS is used
		configuration.setSessionTimerEnabled(sessionTimer);
		configuration.setMssEnabled(sessionTimer);
		configuration.setPublishEnabled(sessionTimer);
		configuration.setSsoEnabled(sessionTimer);
		if (sessionTimer) {
			Log.info(LOG_TAG, "prepareConfiguration: session timer enabled -> connect to MSS, add also SSO info");
			String ssoToken = ElvavoDatabase$User.getToken();
			// A missing token is only logged; the device and application identifiers are still
			// set, so the engine gets SSO enabled without a token.
			if (TextUtils.isEmpty(ssoToken)) {
				Log.error(LOG_TAG, "prepareConfiguration: no SSO token for call engine");
			} else {
				configuration.setSsoToken(ssoToken);
			}
			// The device id comes from a helper built on the application context, so the
			// application instance must exist before this runs.
			DeviceInfoHelper helper = new DeviceInfoHelper(ApplicationClass.getInstance());

			configuration.setDeviceId(helper.getDeviceId());
			configuration.setApplicationId(ElvavoDatabase$SDKConfiguration.applicationIdentifier.getString());
		}
		configuration.setDtlsEnabled(true);
		configuration.setCompatibilityModeEnabled(true);

        // These timing and refresh values are fixed and not read from any setting, so changing
        // them needs a code change here.
        configuration.setMinSessionDuration(1000);
        configuration.setSessionRefresher(1);
        configuration.setMinRegisterTimeout(10);
        configuration.setAudioRtpTimeout(20000);

        configuration.setAcceptSessionTimer(false);
        configuration.setPreconditionsEnabled(true);

        configuration.setPublishRefreshInterval(10000);

        // Tone files and audio features are set last. Tone files may copy assets to disk, and the
        // feature string depends on every stored audio preference.
        setToneFiles(configuration);
        setMSMEAudioFeatures(configuration);
		
		Log.info(LOG_TAG, "prepareConfiguration: carrier:" + configuration.getCarrier() + ", username:"+configuration.getUsername());
		
		return configuration;
	}

	/**
	 * Tries each priority with both SBC and SBC_PUSH, so the number of resources added is at most
	 * twice the number of priorities. A priority that the debug tools enable uses dummy data
	 * instead of the stored allocation.
	 */
	private static boolean addPriorityResources(M800ClientConfiguration configuration) {
		for (MUMSInstanceAllocation.Priority priority : MUMSInstanceAllocation.Priority.values()) {
			for (MUMSInstanceAllocation.Type type : new MUMSInstanceAllocation.Type[] {MUMSInstanceAllocation.Type.SBC, MUMSInstanceAllocation.Type.SBC_PUSH}) {
				MUMSInstanceAllocation allocation = null;
                if (DebugUtils.isPriorityEnabled(priority)) {
                    Log.info(LOG_TAG, "addPriorityResources: read dummy allocation data, priority:" + priority.name());
                    allocation = DebugUtils.getInstanceAllocation(type, priority);
                } else {
                    Log.info(LOG_TAG, "addPriorityResources:read server allocation data, priority:" + priority.name());
					allocation = ElvavoDatabase$System.getAllocation(type, priority);
                }
				// A missing allocation is only logged and the loop goes on, so the method can
				// return true with no resources added at all.
				if (allocation != null) {
					M800ClientConfiguration.M800ClientResource priorityResource = M800Factory.createClientResource();
					if (priorityResource == null) {
						Log.wtf(LOG_TAG, "addPriorityResources: M800ClientResource == null");
						return false;
					}
					priorityResource.setHost(allocation.getHost());
					try {
						// parseInt throws NumberFormatException for null, empty or non-numeric
						// ports, so each of those falls back to 5222.
						priorityResource.setPort(Integer.parseInt(allocation.getPort()));
					} catch (NumberFormatException e) {
						Log.error(LOG_TAG, "addPriorityResources: no port info for SBC host, use default = 5222");
						priorityResource.setPort(5222);
					}
					priorityResource.setProtocol(allocation.getProtocol());
					priorityResource.setType(allocation.getType());
					priorityResource.setPriority(priority.name());
					configuration.addResource(priorityResource);

					Log.info(LOG_TAG, "addPriorityResources: " +
									"\ntype:" + priorityResource.getType() +
									"\npriority:" + priorityResource.getPriority() +
									"\nhost:" + priorityResource.getHost() +
									"\nport:" + priorityResource.getPort() +
									"\nprotocol:" + priorityResource.getProtocol()
					);

				} else {
					Log.error(LOG_TAG, "addPriorityResources: can not get MUMSInstanceAllocation: type = " + type.name()
									+ ", priority = " + priority.name());
				}
			}
		}
		return true;
	}

	/**
	 * The engine gets both CA paths in one string separated by '|'. A missing file leaves its side
	 * empty, so one missing cert gives a value such as "/path/ca1|", and two missing give "|".
	 */
	private static void setCert(M800ClientConfiguration configuration) {
		Log.info(LOG_TAG, "setCert: app should have two CA certs");
		File certOne = CertUtil.getCaCertFile();
		File certTwo = CertUtil.getCaCert2File();
		String certOnePath = "";
		String certTwoPath = "";
		if (certOne != null) {
			certOnePath = certOne.getAbsolutePath();
		} else {
			Log.warn(LOG_TAG, "setCert: no path for cert one");
		}
		if (certTwo != null) {
			certTwoPath = certTwo.getAbsolutePath();
		} else {
			Log.warn(LOG_TAG, "setCert: no path for cert two");
		}

		configuration.setCaCertPaths(certOnePath + "|" + certTwoPath);
		Log.info(LOG_TAG, "setCert: loaded CA certs for call engine by path = "
						+ configuration.getCaCertPaths());
	}

	/**
	 * The ICE decision is made once here from isIceEnabled, which combines the server flag with
	 * the local ICE_SETTING override.
	 */
	private static void setIce(M800ClientConfiguration configuration) {
		boolean iceEnabled = isIceEnabled();
		Log.info(LOG_TAG, "setIce: enabled = " + iceEnabled);
		configuration.setIceEnabled(iceEnabled);
	}

	private static void setSrtp(M800ClientConfiguration configuration) {
		// SRTP mode is only ever switched on here. When SRTP is off, the engine keeps its own
		// default mode.
		if (isSrtpEnabled()) {
			Log.info(LOG_TAG, "setSrtp: call engine has enabled SRTP");
			configuration.setSrtpMode(M800ClientConfiguration.SRTP_MODE_ENABLED);
		}
	}

	/**
	 * Each tone is set only when its file can be put on disk; a missing tone leaves that engine
	 * setting unset and does not stop the preparation.
	 */
	private static void setToneFiles(M800ClientConfiguration configuration) {
		final File holdTonePath = prepareToneFile("hold_tone.raw");
		if (holdTonePath != null) {
			configuration.setHoldToneFile(holdTonePath.getAbsolutePath());
		}

		final File waitingTonePath = prepareToneFile("call_waiting.raw");
		if (waitingTonePath != null) {
			configuration.setCallWaitingToneFile(waitingTonePath.getAbsolutePath());
		}
	}

	/**
	 * Directs engine logs to the given folder, creating it if needed. A null path, or a folder
	 * that can neither be found nor created, turns engine logging off entirely, which replaces the
	 * destination prepareConfiguration set.
	 */
	static void setLog(M800ClientConfiguration configuration, File path) {
		/*
			Log path configs
		 */
		if (path != null && (path.isDirectory() || path.mkdirs())) {
			String logPath = path.getAbsolutePath();
			configuration.setLogPath(logPath);
			configuration.setLogsDestination(M800LogsDestination.LOGS_STDOUT_AND_FILE);
			Log.info(LOG_TAG, "setLog: M800Call log path = " + logPath);
		} else {
			// Turn off logging in the call engine
			configuration.setLogsDestination(M800LogsDestination.LOGS_DISABLE);
		}
	}

	/**
	 * Picks the Opus complexity from 3 to 9 by CPU: 3 on ARMv6, 9 on any multicore CPU, and on a
	 * single core a value scaled by clock speed. getOpusComplexity uses it only when no value is
	 * stored, and the enum reads it once as the OPUS_COMPLEXITY default.
	 */
	static int getOpusComplexityDefault() {
		int recommendedOpusComplexity = 9; // device is treated as high-end
		if (DeviceInfoUtil.isArmV6Cpu()) {
			Log.info(LOG_TAG, "getOpusComplexityDefault: device is using ARMv6 CPU");
			int minOpusComplexity = 3; // device is treated as very low-end
			recommendedOpusComplexity = minOpusComplexity;
		} else {
			int numberOfCores = Runtime.getRuntime().availableProcessors();
			Log.info(LOG_TAG, "getOpusComplexityDefault: number of CPU : " + numberOfCores);
			if (numberOfCores > 1) {
				Log.info(LOG_TAG, "getOpusComplexityDefault: device has multicore CPU");
				// Multicore devices keep the maximum complexity.
			} else {
				float cpuSpeed = DeviceInfoHelper.getCpuClock();
				Log.info(LOG_TAG, "getOpusComplexityDefault: CPU speed : " + cpuSpeed);
				// Linearly interpolate the complexity between the slow and fast CPU speeds
				int minCpuSpeed = 800000;
				int maxCpuSpeed = 1500000;
				// The speed fraction is capped at 1 but not floored at 0, so slow CPUs give a
				// value below 3. For 1150000 the fraction is 350000/700000 = 0.5, giving 3 + 3 =
				// 6. For 2000000 it is capped at 1, giving 9. For 500000 it gives (int)(3 − 2.57)
				// = 0.
				int mappedOpusComplexity = (int)(3 + 6 * Math.min(1.0f, (cpuSpeed - minCpuSpeed) / (maxCpuSpeed - minCpuSpeed)));
				int minOpusComplexity = 3;
				// Clamps the mapped value into 3..9: the 0 from a 500000 clock becomes 3, and
				// values within range are kept as they are.
				if (mappedOpusComplexity >= minOpusComplexity) {
					if (mappedOpusComplexity <= recommendedOpusComplexity) {
						recommendedOpusComplexity = mappedOpusComplexity;
					}
				} else {
					recommendedOpusComplexity = minOpusComplexity;
				}
			}
		}
		Log.info(LOG_TAG, "getOpusComplexityDefault: default recommended OPUS complexity based on CPU : " + recommendedOpusComplexity);
		return recommendedOpusComplexity;
	}

	/**
	 * Builds the engine's "KEY=value:KEY=value" feature string in three passes. First it fills a
	 * map with enum defaults, then overlays the server list, then writes every enum key in
	 * declaration order, letting a stored preference beat the map value, and finally appends
	 * server keys the enum does not know.
	 */
	private static void setMSMEAudioFeatures(M800ClientConfiguration config) {
		String voipSettings = getVoipSettings();

		// Every enum name is put in first, so the remove calls below always find an entry and
		// never unbox null.
		Map<String, Object> preferences = Maps.newHashMap();
		for (MSMEConfigKey f: MSMEConfigKey.values()) {
			preferences.put(f.name(), f.getDefaultValue());
		}

		// An empty settings string splits into one empty part, which fails the '=' check below, so
		// every key keeps its default.
		String[] parts = voipSettings.split(":");

		Key:
		for (String part: parts) {
			int index = part.indexOf('=');
			// Skips parts with no '=' or with nothing after it. For example, "EC" and "EC=" are
			// both dropped, while "EC=2" is kept.
			if (index < 0 || index >= part.length() - 1) {
				Log.warn(LOG_TAG, "setMSMEAudioFeatures: unknown audioProcessingFeatures : "+part);
				continue Key;
			}
			// Keys are matched without regard to case. "ec=2" and "EC=2" both update EC, and
			// unknown keys are also stored and later written in upper case.
			String key = part.substring(0, index).toUpperCase();
			// The server's complexity is dropped, so OPUS_COMPLEXITY always comes from a stored
			// preference or the CPU-based default.
			if ("OPUS_COMPLEXITY".equals(key)) {
				Log.info(LOG_TAG, "setMSMEAudioFeatures: got setting for OPUS_COMPLEXITY from server, but we skipped it");
				continue Key;
			}
			String value = part.substring(index + 1);
			MSMEConfigKey setting = null;
			try {
				// valueOf throws for a name the enum does not have; setting then stays null, and
				// the part is treated as an extra key.
				setting = MSMEConfigKey.valueOf(key);
			} catch (Exception e) {
				Log.warn(LOG_TAG, "setMSMEAudioFeatures: unknown config : "+key, e);
			}
			// For known boolean keys only "1" and "0" are exact; any other text turns the key on.
			// For example, "AGC=yes" gives true.
			if (setting != null && setting.isBooleanValued()) {
				if ("1".equals(value)) {
					preferences.put(key, true);
				} else if ("0".equals(value)) {
					preferences.put(key, false);
				} else {
					Log.error(LOG_TAG, "setMSMEAudioFeatures: boolean key set a non boolean value: key = " + key + ", value = " + value + ", set to true anyway");
					preferences.put(key, true);
				}
			} else if (TextUtils.isDigitsOnly(value)) {
				try {
					preferences.put(key, Integer.valueOf(value));
				} catch (Exception e) {
					Log.warn(LOG_TAG, "setMSMEAudioFeatures: unknown audioProcessingFeatures = "+part, e);
				}
			} else {
				Log.warn(LOG_TAG, "setMSMEAudioFeatures: non-digit or boolean value audioProcessingFeatures = "+part);
				// A known integer key keeps its default; only unknown keys keep a text value.
				if (setting == null) {
					preferences.put(key, value);
				}
			}
		}
		// Trace for "ec=2:agc=0:foo=bar" with no stored preferences: EC=2 and AGC=0 come from the
		// server, the other known keys use their defaults, and FOO=bar is appended after them.
		StringBuilder result = new StringBuilder();
		for (MSMEConfigKey f: MSMEConfigKey.values()) {
			if (result.length() != 0) {
				result.append(":");
			}
			String key = f.name();
			result.append(key).append("=");

			if (f.isBooleanValued()) {
				// Removing each known key while writing it leaves only the server-only keys in the
				// map for the next loop. The stored preference still replaces whatever the server
				// sent.
				result.append(PrefStore.getBoolean(f.getPreferenceKey(), (Boolean) preferences.remove(key)) ? "1" : "0");
			} else {
				result.append(PrefStore.getInt(f.getPreferenceKey(), (Integer) preferences.remove(key)));
			}
		}
		// Settings from the server without a known key are passed on as they are
		for (Map.Entry<String, Object> e: preferences.entrySet()) {
			// The extra keys come from a HashMap, so their order in the string is not fixed
			// between runs.
			if (result.length() != 0) {
				result.append(":");
			}
			result.append(e.getKey()).append("=").append(String.valueOf(e.getValue()));
			Log.debug(LOG_TAG, "setMSMEAudioFeatures: got a new MSME setting from server, key = " + e.getKey() + ", value = " + e.getValue());
		}

		String strAudioProcessingFeatures = result.toString();
		config.setAudioProcessingFeatures(strAudioProcessingFeatures);
		Log.info(LOG_TAG, "setMSMEAudioFeatures: set audioProcessingFeatures = "+strAudioProcessingFeatures);
	}

	/**
	 * A non-empty device-profile value wins. Otherwise, including when the profile has none or it
	 * is empty, the server-wide default is used, and an empty string is returned when that is
	 * missing too.
	 */
	private static String getVoipSettings() {
		String voipSettings = null;
		DeviceProfile deviceProfile = ElvavoDatabase$System.getDeviceProfile();
		if (deviceProfile != null) {

			//  Retrieve make/model specific VOIP config from current device profile.
			voipSettings = deviceProfile.getSetting("com.elvavo.voip.settings.default");

			if (!TextUtils.isEmpty(voipSettings)) {
				Log.info(LOG_TAG, "Used DeviceProfile VOIP configurations");
				return voipSettings;
			}
		} else {
			Log.info(LOG_TAG, "Device profile is null");
		}

		Log.info(LOG_TAG, "Used default VOIP configurations");
		return ElvavoDatabase$System.voipDefaultSettings.getStringOrDefault("");
	}

	/**
	 * Makes sure the named asset exists as a real file in the asset location, copying it from the
	 * bundled assets when needed. Returns null when no path can be made or the copy did not
	 * produce a file.
	 */
	private static File prepareToneFile(String fileName) {
		File path = FileUtil.getFile(FileUtil.FileType.Asset, fileName);
		if (path == null) {
			Log.error(LOG_TAG, "prepareToneFile: can not create a path for call tone file");
			return null;
		}
		if (!path.isFile()) {
			if (path.isDirectory()) {
				// A folder with the tone's name would block the copy, so it is deleted first.
				FileUtil.deleteRecursively(path);
			}

			FileUtil.copyAssetToCache(fileName, path);
		}

		// Checked again after the copy, because the copy reports no result here. A file is only
		// handed to the engine once it exists.
		if (!path.isFile()) {
			Log.error(LOG_TAG, "prepareToneFile: : failed to copy call tone file from assets");
			return null;
		}
		return path;
	}

	/**
	 * Removes the stored audio, shaping, SRTP, three-way and video overrides, so their getters and
	 * the feature string fall back to defaults. ICE_SETTING is not in this list.
	 */
	public static void clearCallPreferences() {
		PrefStore.remove("CALL_MANAGER_EC_LEVEL_KEY");
		PrefStore.remove("CALL_MANAGER_AGC_KEY");
		PrefStore.remove("CALL_MANAGER_SPKFIR_KEY");
		PrefStore.remove("CALL_MANAGER_OPUS_DTX_KEY");
		PrefStore.remove("AUDIO_SHAPING_MODE");
		PrefStore.remove("VIDEO_SHAPING_MODE");
		PrefStore.remove("CALL_MANAGER_NS_KEY");
		PrefStore.remove("CALL_MANAGER_OPUS_FRAMESIZE_KEY");
		PrefStore.remove("CALL_MANAGER_OPUS_BITRATE_KEY");
		PrefStore.remove("CALL_MANAGER_OPUS_BITRATE_MIN_KEY");
		PrefStore.remove("CALL_MANAGER_OPUS_BITRATE_MAX_KEY");
		PrefStore.remove("CALL_MANAGER_OPUS_COMPLEXITY_KEY");
		PrefStore.remove("CALL_REPORT_BEGIN_TALKING_UPON_RTP_BOOLEAN_KEY");
		PrefStore.remove("ENABLED_SRTP");
		PrefStore.remove("CALL_MANAGER_BITRATE_STEPS_KEY");
		PrefStore.remove("CALL_MANAGER_DROP_BITRATE_SCORE_KEY");
		PrefStore.remove("CALL_MANAGER_BOOST_BITRATE_SCORE_KEY");
		PrefStore.remove("CALL_MANAGER_JITTER_TOLERANCE_KEY");
		PrefStore.remove("CALL_MANAGER_SMOOTH_BR_TRANSITIONS_KEY");
		PrefStore.remove("CALL_MANAGER_ROUND_TRIP_TIME_SLOPE_KEY");

        PrefStore.remove("SUPPORT_THREE_WAY_CALL_KEY_2");
        PrefStore.remove("SUPPORT_VIDEO_CALL_KEY_2");
    }

	/**
	 * Only 0 forces ICE on and only 1 forces it off; isIceEnabled treats any other stored number
	 * like the default 2.
	 */
	public static void setIceSetting(int value) {
        PrefStore.putInt("ICE_SETTING", value);
    }

	public static int getIceSetting() {
        return PrefStore.getInt("ICE_SETTING", 2);
	}

	public static int getEcLevel() {
        return PrefStore.getInt("CALL_MANAGER_EC_LEVEL_KEY", 4);
	}

	public static void setEcLevel(int ecLevel) {
        PrefStore.putInt("CALL_MANAGER_EC_LEVEL_KEY", ecLevel);
	}

	public static boolean isAgcEnabled() {
        return PrefStore.getBoolean("CALL_MANAGER_AGC_KEY", true);
	}

	public static void setAgcEnabled(boolean isAgcEnabled) {
        PrefStore.putBoolean("CALL_MANAGER_AGC_KEY", isAgcEnabled);
	}

	public static boolean isSpkFirEnabled() {
        return PrefStore.getBoolean("CALL_MANAGER_SPKFIR_KEY", true);
	}

	public static void setSpkFirEnabled(boolean isSpkFirEnabled) {
        PrefStore.putBoolean("CALL_MANAGER_SPKFIR_KEY", isSpkFirEnabled);
	}

	public static boolean isOpusDtxEnabled() {
        return PrefStore.getBoolean("CALL_MANAGER_OPUS_DTX_KEY", false);
	}

	public static void setOpusDtxEnabled(boolean isOpusDtxEnabled) {
        PrefStore.putBoolean("CALL_MANAGER_OPUS_DTX_KEY", isOpusDtxEnabled);
	}

    public static long getAudioShapingMode() {
        return PrefStore.getLong("AUDIO_SHAPING_MODE", (long) 0);
    }

    public static void setAudioShapingMode(long value) {
        PrefStore.putLong("AUDIO_SHAPING_MODE", value);
    }

    public static long getVideoShapingMode() {
        return PrefStore.getLong("VIDEO_SHAPING_MODE", (long) 0);
    }

    public static void setVideoShapingMode(long value) {
        PrefStore.putLong("VIDEO_SHAPING_MODE", value);
    }

	public static int getNsLevel() {
        return PrefStore.getInt("CALL_MANAGER_NS_KEY", 4);
	}

	public static void setNsLevel(int nsLevel) {
        PrefStore.putInt("CALL_MANAGER_NS_KEY", nsLevel);
	}

	public static int getOpusFrameSize() {
        return PrefStore.getInt("CALL_MANAGER_OPUS_FRAMESIZE_KEY", 20);
	}

	public static void setOpusFrameSize(int opusFrameSize) {
        PrefStore.putInt("CALL_MANAGER_OPUS_FRAMESIZE_KEY", opusFrameSize);
	}

	public static int getOpusBitrate() {
        return PrefStore.getInt("CALL_MANAGER_OPUS_BITRATE_KEY", 10000);
	}

	public static void setOpusBitrate(int opusBitrate) {
        PrefStore.putInt("CALL_MANAGER_OPUS_BITRATE_KEY", opusBitrate);
	}

	public static int getOpusBitrateMin() {
        return PrefStore.getInt("CALL_MANAGER_OPUS_BITRATE_MIN_KEY", 7000);
	}

	public static void setOpusBitrateMin(int opusBitrateMin) {
        PrefStore.putInt("CALL_MANAGER_OPUS_BITRATE_MIN_KEY", opusBitrateMin);
	}

	public static int getOpusBitrateMax() {
        return PrefStore.getInt("CALL_MANAGER_OPUS_BITRATE_MAX_KEY", 30000);
	}

	public static void setOpusBitrateMax(int opusBitrateMax) {
        PrefStore.putInt("CALL_MANAGER_OPUS_BITRATE_MAX_KEY", opusBitrateMax);
	}

	/**
	 * With nothing stored, this runs the CPU check on every call instead of using a cached value.
	 */
	public static int getOpusComplexity() {
        return PrefStore.getInt("CALL_MANAGER_OPUS_COMPLEXITY_KEY", getOpusComplexityDefault());
	}

	public static void setOpusComplexity(int opusComplexity) {
        PrefStore.putInt("CALL_MANAGER_OPUS_COMPLEXITY_KEY", opusComplexity);
	}

	public static int getBitrateSteps() {
        return PrefStore.getInt("CALL_MANAGER_BITRATE_STEPS_KEY", 10);
	}

	public static void setBitrateSteps(int bitrateSteps) {
        PrefStore.putInt("CALL_MANAGER_BITRATE_STEPS_KEY", bitrateSteps);
	}

	public static int getDropBitrateScore() {
        return PrefStore.getInt("CALL_MANAGER_DROP_BITRATE_SCORE_KEY", 6);
	}

	public static void setDropBitrateScore(int dropBitrateScore) {
        PrefStore.putInt("CALL_MANAGER_DROP_BITRATE_SCORE_KEY", dropBitrateScore);
	}

	public static int getBoostBitrateScore() {
        return PrefStore.getInt("CALL_MANAGER_BOOST_BITRATE_SCORE_KEY", 5);
	}

	public static void setBoostBitrateScore(int boostBitrateScore) {
        PrefStore.putInt("CALL_MANAGER_BOOST_BITRATE_SCORE_KEY", boostBitrateScore);
	}

	public static int getJitterTolerance() {
        return PrefStore.getInt("CALL_MANAGER_JITTER_TOLERANCE_KEY", 8);
	}

	public static void setJitterTolerance(int jitterTolerance) {
        PrefStore.putInt("CALL_MANAGER_JITTER_TOLERANCE_KEY", jitterTolerance);
	}

	public static int getSmoothBrTransitions() {
        return PrefStore.getInt("CALL_MANAGER_SMOOTH_BR_TRANSITIONS_KEY", 1);
	}

	public static void setSmoothBrTransitions(int smoothBrTransitions) {
        PrefStore.putInt("CALL_MANAGER_SMOOTH_BR_TRANSITIONS_KEY", smoothBrTransitions);
	}

	public static int getRoundTripTimeSlope() {
        return PrefStore.getInt("CALL_MANAGER_ROUND_TRIP_TIME_SLOPE_KEY", 20);
	}

	public static void setRoundTripTimeSlope(int roundTripTimeSlope) {
        PrefStore.putInt("CALL_MANAGER_ROUND_TRIP_TIME_SLOPE_KEY", roundTripTimeSlope);
	}

	public static boolean isBeginTalkingUponRtpEnabled() {
		return PrefStore.getBoolean("CALL_REPORT_BEGIN_TALKING_UPON_RTP_BOOLEAN_KEY", true);
	}

	public static void setBeginTalkingUponRtp(boolean isBeginTalkingUponRtp) {
        PrefStore.putBoolean("CALL_REPORT_BEGIN_TALKING_UPON_RTP_BOOLEAN_KEY", isBeginTalkingUponRtp);
	}

	/**
	 *
	 * @return true for enabling SRTP, false for disabling SRTP. The fetched config gives the default, a user setting overrides it.
	 */
	public static boolean isSrtpEnabled() {
        // The server value is only the fallback. Once the user has stored a choice, server changes
        // have no effect until clearCallPreferences removes it.
        return PrefStore.getBoolean("ENABLED_SRTP", ElvavoDatabase$System.callSrtpEnabled.getBooleanOrDefault(false));
	}

	public static void setSrtpEnabled(boolean isEnabled) {
        PrefStore.putBoolean("ENABLED_SRTP", isEnabled);
	}

    public static void setThreeWayCallSupported(boolean isSupported) {
        PrefStore.putBoolean("SUPPORT_THREE_WAY_CALL_KEY_2", isSupported);
    }

    public static boolean isThreeWayCallSupported() {
        return PrefStore.getBoolean("SUPPORT_THREE_WAY_CALL_KEY_2", true);
    }

	public static void setVideoCallSupported(boolean isSupported) {
		PrefStore.putBoolean("SUPPORT_VIDEO_CALL_KEY_2", isSupported);
	}

	public static boolean isVideoCallSupported() {
		return PrefStore.getBoolean("SUPPORT_VIDEO_CALL_KEY_2", true);
	}

    /**
     * The return value follows only the three-way flag: 2 when it is supported, else 1.
     */
    public static int getCallModeWithThreeWay() {
        return isThreeWayCallSupported() ? 2 : 1;
    }

    /**
     * The return value is 1 with three-way support and 0 without.
     */
    public static int getCallModeFlag() {
        return isThreeWayCallSupported() ? 1 : 0;
    }

    /**
     * The return value is 2 with three-way support and 0 without.
     */
    public static int getCallModeFallback() {
        return isThreeWayCallSupported() ? 2 : 0;
    }

	/**
	 * Constant names are the exact keys written to the feature string, so renaming a constant
	 * changes what the engine receives. The order of declaration sets the order of the output.
	 */
	enum MSMEConfigKey {
		EC("CALL_MANAGER_EC_LEVEL_KEY", 4),
		AGC("CALL_MANAGER_AGC_KEY", true),
		SPKFIR("CALL_MANAGER_SPKFIR_KEY", true),
		OPUS_DTX("CALL_MANAGER_OPUS_DTX_KEY", false),
		NS("CALL_MANAGER_NS_KEY", 4),
		OPUS_FRAMESIZE("CALL_MANAGER_OPUS_FRAMESIZE_KEY", 20),
		OPUS_BITRATE("CALL_MANAGER_OPUS_BITRATE_KEY", MSMEConfigKey.defaultOpusBitrate()),
		OPUS_BITRATE_MIN("CALL_MANAGER_OPUS_BITRATE_MIN_KEY", MSMEConfigKey.defaultOpusBitrateMin()),
		OPUS_BITRATE_MAX("CALL_MANAGER_OPUS_BITRATE_MAX_KEY", MSMEConfigKey.defaultOpusBitrateMax()),
		/**
		 * Enum defaults run once, when the enum is first loaded, so this CPU check and the
		 * PrefStore reads below reflect that moment for the rest of the process.
		 */
		OPUS_COMPLEXITY("CALL_MANAGER_OPUS_COMPLEXITY_KEY", CallConfiguration.getOpusComplexityDefault()),
		CONGEST_CTRL_BR_STEPS("CALL_MANAGER_BITRATE_STEPS_KEY", MSMEConfigKey.defaultBitrateSteps()),
		CONGEST_CTRL_BR_DROP_THRESH("CALL_MANAGER_DROP_BITRATE_SCORE_KEY", MSMEConfigKey.defaultDropBitrateScore()),
		CONGEST_CTRL_BR_BOOST_THRESH("CALL_MANAGER_BOOST_BITRATE_SCORE_KEY", MSMEConfigKey.defaultBoostBitrateScore()),
		CONGEST_CTRL_JIT_TOL("CALL_MANAGER_JITTER_TOLERANCE_KEY", MSMEConfigKey.defaultJitterTolerance()),
		CONGEST_CTRL_BR_SMOOTH("CALL_MANAGER_SMOOTH_BR_TRANSITIONS_KEY", MSMEConfigKey.defaultSmoothBrTransitions()),
		CONGEST_CTRL_RTT_SLOPE("CALL_MANAGER_ROUND_TRIP_TIME_SLOPE_KEY", MSMEConfigKey.defaultRoundTripTimeSlope()),
		CALL_REPORT_BEGIN_TALKING_UPON_RTP("CALL_REPORT_BEGIN_TALKING_UPON_RTP_BOOLEAN_KEY", true);

		private final String preferenceKey;
		/**
		 * Derived from the default's type, so a constant declared with a Boolean default is parsed
		 * as 1/0 and written as 1/0, and every other constant is treated as an integer.
		 */
		private final boolean booleanValued;
		/**
		 * Holds a Boolean or an Integer; setMSMEAudioFeatures casts it to one of these, so a
		 * default of another type would fail there.
		 */
		private final Object defaultValue;

		MSMEConfigKey(String preferenceKey, Object defaultValue) {
			this.preferenceKey = preferenceKey;
			this.booleanValued = defaultValue instanceof Boolean;
			this.defaultValue = defaultValue;
		}

		/**
		 * These defaults first look in PrefStore under the same key as their constant, falling
		 * back to the built-in number when nothing is stored.
		 */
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
}
