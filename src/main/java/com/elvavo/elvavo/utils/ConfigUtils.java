/*
 * Serves the app's build-time configuration as static getters for feature flags, limits and
 * enabled lists, read from Android resources through the ApplicationClass instance. Nearly all
 * getters query the resources on every call. The menu fragment lists are the exception: they are
 * loaded into static lists on the first isFragmentEnabled call and kept for the rest of the
 * process. syncDatabaseConfig pushes a subset of these values into database config entries.
 * isDisplaySendFailureCountEnabled reads the other way round, asking a database entry first and
 * passing the resource flag as its default.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.elvavo.channel.packet.groupchat.MembershipRequest;
import com.elvavo.channel.packet.groupchat.MembershipRequest.SchemaVersion;
import com.elvavo.database.ElvavoDatabase$AppConfig;
import com.elvavo.database.ElvavoDatabase$AutoResendConfig;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.utils.LanguageUtil.AVAILABLE_LOCALE;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigUtils {

	/**
	 * Holds the union of the slide and bottom menu entries. An empty list is the "not loaded yet"
	 * marker, so if no configured name resolves, loading is retried on every query.
	 */
	private static List<FragmentInfo> enabledFragments = new ArrayList<FragmentInfo>();
	/**
	 * After the first load, this field and bottomMenuFragments are replaced by unmodifiable views,
	 * so they cannot be appended to afterwards.
	 */
	private static List<FragmentInfo> slideMenuFragments = new ArrayList<FragmentInfo>();
	private static List<FragmentInfo> bottomMenuFragments = new ArrayList<FragmentInfo>();
	
	/* GENERAL */
	// Copies resource configuration values into the database config entries.
	public static void syncDatabaseConfig(){
        ElvavoDatabase$AppConfig.allowCentsCurrencyFormat.setBoolean(isCentsCurrencyFormatAllowed());
        ElvavoDatabase$AppConfig.currencyPrecision.setInt(getCurrencyPrecision());
		// Stores the enum constant's name, for example "v1" when the resource string is empty or
		// does not match a constant.
		ElvavoDatabase$AppConfig.membershipSchemaVersion.setString(getMembershipSchemaVersion().name());
        ElvavoDatabase$AppConfig.pagingFetchGroupInfoEnabled.setBoolean(isPagingFetchGroupInfoEnabled());
        // These two auto-resend values are copied from resources on each sync, overwriting
        // whatever the database entries held.
        ElvavoDatabase$AutoResendConfig.resendExpirationTime.setInt(getAutoResendExpirationTime());
        ElvavoDatabase$AutoResendConfig.autoResendMessageLimit.setInt(getAutoResendMessageLimit());
	}
	
	//for fragments
	public static boolean isFragmentEnabled(FragmentInfo fragment) {
		// A null fragment returns false before the lazy load, so it never triggers resource
		// reading.
		if (fragment == null)
			return false;

		loadMenuFragments();
		return enabledFragments.contains(fragment);
	}
	private static void loadMenuFragments() {
		// The lists are filled only when empty. A name that FragmentInfo.fromName cannot resolve
		// (returns null) is skipped. A name listed in both arrays is added to enabledFragments
		// twice, which does not affect contains.
		if (enabledFragments.size() == 0) {
			Context context = ApplicationClass.getInstance().getApplicationContext();
			Resources res = context.getResources();
			CharSequence[] slideFragments = res.getTextArray(R.array.conf_enabled_slide_menu);
			CharSequence[] bottomFragments = res.getTextArray(R.array.conf_enabled_bottom_menu);
			for (CharSequence name : slideFragments) {
				FragmentInfo info = FragmentInfo.fromName(name.toString());
				if (info != null) {
					enabledFragments.add(info);
					slideMenuFragments.add(info);
				}
			}
			for (CharSequence name : bottomFragments) {
				FragmentInfo info = FragmentInfo.fromName(name.toString());
				if (info != null) {
					enabledFragments.add(info);
					bottomMenuFragments.add(info);
				}
			}
			
			// The wrap must come after both loops, because add on the unmodifiable views throws
			// UnsupportedOperationException.
			slideMenuFragments = Collections.unmodifiableList(slideMenuFragments);
			bottomMenuFragments = Collections.unmodifiableList(bottomMenuFragments);
		}
	}
	
	/**
	 * Counts enum constants that pass isSharePanelTypeEnabled, re-reading the resource array once
	 * per constant. Duplicate or unknown names in the array therefore cannot raise the count above
	 * the number of constants.
	 */
	public static int countEnabledSharePanelTypes() {
		SharePanelType[] types = SharePanelType.values();
		int enabled = 0;
		for (SharePanelType type : types) {
			if (isSharePanelTypeEnabled(type)) {
				enabled++;
			}
		}
		return enabled;
	}
	
	public static boolean isSharePanelTypeEnabled(SharePanelType type) {
		Context context = ApplicationClass.getInstance().getApplicationContext();
		Resources res = context.getResources();
		CharSequence[] enabledTypes = res.getTextArray(R.array.conf_enabled_asset_category);
		for (CharSequence name : enabledTypes ){
			// Comparison ignores case, so an entry spelled "VOICE_STICKER" still enables
			// voice_sticker.
			if (type.name().equalsIgnoreCase(name.toString())) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isIvrEnabled() {
		Context context = ApplicationClass.getInstance().getApplicationContext();
		return context.getResources().getBoolean(R.bool.conf_enable_ivr);
	}

	public static boolean isMtEnabled() {
		Context context = ApplicationClass.getInstance().getApplicationContext();
		return context.getResources().getBoolean(R.bool.conf_enable_mt);
	}

	public static boolean isCodeVerifyLimitByRequest() {
		Context context = ApplicationClass.getInstance().getApplicationContext();
		return context.getResources().getBoolean(R.bool.conf_code_verify_limit_count_by_request);
	}

	public static boolean isCodeVerifyLimitByInput() {
		Context context = ApplicationClass.getInstance().getApplicationContext();
		return context.getResources().getBoolean(R.bool.conf_code_verify_limit_count_by_input);
	}
	
	public static boolean isInCallEffectEnabled() {
		// Both conditions must hold: the voice_sticker share panel type must be enabled and the
		// in-call effect flag must be true. Either alone returns false.
		return isSharePanelTypeEnabled(SharePanelType.voice_sticker) && ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_enable_in_call_effect);
	}
	
	public static boolean isLocaleEnabled(AVAILABLE_LOCALE locale) {
		Context context = ApplicationClass.getInstance().getApplicationContext();
		Resources res = context.getResources();
		CharSequence[] codes = res.getTextArray(R.array.conf_enabled_lang_code);
		for (CharSequence code : codes) {
			// Matching ignores case here, unlike getDefaultLocale, which uses valueOf.
			if (locale.name().equalsIgnoreCase(code.toString())) {
				return true;
			}
		}
		return false;
	}
	
	public static AVAILABLE_LOCALE getDefaultLocale() {
		// Uses the ApplicationClass instance directly as the Context, rather than its application
		// context as the other getters do.
		Context context = ApplicationClass.getInstance();
		Resources res = context.getResources();
		
		CharSequence[] codes = res.getTextArray(R.array.conf_enabled_lang_code);
		// With no enabled language codes, the result is en.
		if (codes == null || codes.length == 0)
		{
			return AVAILABLE_LOCALE.en;
		}
		else
		{
			String code = codes[0].toString();
			// valueOf matches exactly, so the first configured code must equal a constant's name
			// in case or IllegalArgumentException is thrown. isLocaleEnabled accepts the same
			// entry in any case.
			return AVAILABLE_LOCALE.valueOf(code);
		}
	}

	public static boolean isElvavoMeEnabled() {
		// On a tablet this returns false whatever the resource flag says.
		boolean tablet = DeviceInfoUtil.isTablet();
		if (tablet) {
			return false;
		}
		return ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_enable_maaiime);
	}
	
	public static boolean isElvavoSmsEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_enable_maaiisms);
	}
	
	public static boolean isStoreFragmentEnabled() {

		return isFragmentEnabled(FragmentInfo.STORE);
	}

	public static boolean isPassiveSignupEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_passive_signup);
	}

	public static boolean isNonVerifySignupEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_enable_non_verify_signup);
	}
	

	public static boolean isInviteEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_invite_enabled);
	}

	
	public static boolean hasTutorial() {
		Resources res = ApplicationClass.getInstance().getResources();
		// True when tutorial_titles has at least one entry; the tutorial content itself is not
		// checked.
		return res.getStringArray(R.array.tutorial_titles).length > 0;
	}
	
	public static boolean isTutorialAfterUpdateEnabled() {
		return ApplicationClass.getInstance().getResources().getBoolean(R.bool.conf_enable_tutorial_page_after_update);
	}
	
	public static boolean isCreditInMinEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_enable_credit_in_min);
	}
	
	public static boolean isOffnetCallEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_enable_offnet_call);
	}
	
	public static boolean isSoftLaunch() {
		return ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_soft_launch);
	}
	
	public static boolean isBottomMenuEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_enable_bottom_menu);
	}
	
	public static boolean isKeypadFromCallsEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_enable_keypad_from_calls);
	}
	
	public static boolean isIceEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_value_ice_enabled);
	}
	
	public static int getAccessCodeLimit() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getInteger(R.integer.conf_verify_access_code_limit);
	}
	
	public static int getSmsLimit() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getInteger(R.integer.conf_verify_sms_limit);
	}
	
	public static int getIvrLimit() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getInteger(R.integer.conf_verify_ivr_limit);
	}

	public static int getMtLimit() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getInteger(R.integer.conf_verify_mt_limit);
	}

	public static long getVerifyTimeLimit() {
		// The integer resource is widened to long; no unit conversion is applied here.
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getInteger(R.integer.conf_verify_time_limit);
	}
	
	public static boolean isBackupEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_backup_enabled);
	}

	public static boolean isIncludeFriendsInNearby() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_include_friends_in_nearby_list);
	}
	
	public static boolean isCentsCurrencyFormatAllowed(){
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_allow_cents_currency_format);
	}

    public static int getCurrencyPrecision() {
        return ApplicationClass.getInstance().getApplicationContext().getResources()
                .getInteger(R.integer.conf_currency_precision);
    }

	public static boolean isOnlyAdminCanInvite() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_only_admin_can_invite);
	}
	
	/** Whether the SMS rate table lists the off-net call rates instead of the SMS rates. */
	public static boolean useOffnetCallRateForSms() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_use_offnet_call_rate_for_sms);
	}

	/** Whether Facebook friends and sharing are offered at all. */
	public static boolean isFacebookEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_enable_facebook);
	}

	/** Whether the user may connect a Facebook account (Facebook login). */
	public static boolean isFacebookLoginEnabled() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_enable_facebook_login);
	}

	public static boolean isShowOnlineInProfile() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_show_online_in_profile);
	}
	
	public static boolean isVibrateOnAudioRecordBegin() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_vibrate_when_audio_record_begin);
	}
	
	public static boolean isWriteLogToFile() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_write_log_to_file);		
	}
	
	public static boolean isSettingButtonInFindFriends() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_show_setting_button_in_find_friends);		
	}
	
	public static boolean isBlockButtonInProfile() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_show_block_button_in_profile);				
	}
	
	public static boolean isSimplifiedVersionName() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_show_simplified_version_name);	
	}
	
	public static boolean isHiddenEmojiShown() {
		return ApplicationClass.getInstance().getApplicationContext().getResources()
				.getBoolean(R.bool.conf_show_hidden_emoji);	
	}

	/**
	 * Configured membership schema version, {@code v1} if missing or invalid.
	 *
	 * @return {@link com.elvavo.channel.packet.groupchat.MembershipRequest.SchemaVersion}
	 */
	public static MembershipRequest.SchemaVersion getMembershipSchemaVersion() {
		String version = ApplicationClass.getInstance().getApplicationContext().getResources()
				.getString(R.string.conf_membership_schema_version);

		MembershipRequest.SchemaVersion v = null;

		// An empty string skips parsing, and valueOf throwing for an unknown name is swallowed.
		// For example, "V1" does not match v1 exactly, so the result falls back to v1.
		if (!TextUtils.isEmpty(version)) {
			try {
				v = SchemaVersion.valueOf(version);
			} catch (Exception ignored) {
			}
		}

		if (v == null)
			v = SchemaVersion.v1;

		return v;
	}

    public static boolean isPagingFetchGroupInfoEnabled() {
        return ApplicationClass.getInstance().getApplicationContext().getResources()
                .getBoolean(R.bool.conf_enable_paging_fetch_group_info);
    }

    public static boolean isOkHttpEnabled() {
        return ApplicationClass.getInstance().getApplicationContext().getResources()
                .getBoolean(R.bool.conf_enable_use_okhttp);
    }

    public static int getAutoResendMessageLimit() {
        return ApplicationClass.getInstance().getApplicationContext().getResources()
                .getInteger(R.integer.conf_chat_room_auto_resend_message_limit);
    }

    public static boolean isDisplaySendFailureCountEnabled() {
        // The resource flag is evaluated on every call and handed to the database entry as its
        // default. syncDatabaseConfig does not write this entry, so whatever the database holds
        // comes from elsewhere.
        return ElvavoDatabase$AutoResendConfig.displaySendFailureCountEnabled.getBooleanOrDefault(
                ApplicationClass.getInstance().getApplicationContext().getResources()
                .getBoolean(R.bool.conf_enable_display_send_failure_count));
    }

    public static int getAutoResendExpirationTime() {
            // Returns the raw integer from resources; syncDatabaseConfig stores this same value as
            // resendExpirationTime.
            return ApplicationClass.getInstance().getApplicationContext().getResources()
                    .getInteger(R.integer.conf_chat_room_auto_resend_expiration_time);
        }

    public static int getMultipleMediaSelectCount() {
        // Read fresh on each call, so a configuration change in resources takes effect without any
        // cache to clear.
        return ApplicationClass.getInstance().getApplicationContext().getResources().getInteger(R.integer.conf_multiple_media_select_count);
    }

	public static boolean isP2pIndicationEnabled() {
		// Like most flags here, this value is not synced to the database and is read from
		// resources each time.
		return ApplicationClass.getInstance().getApplicationContext().getResources().getBoolean(R.bool.conf_enable_p2p_indication);
	}
}
