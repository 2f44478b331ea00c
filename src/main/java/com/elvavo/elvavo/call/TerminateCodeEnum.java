/*
 * Maps numeric call-end codes (SIP responses, negative app-specific variants of them and the call
 * engine's 20000-range codes) to the string resource of a message for each. Every constant carries
 * a lookup code, a message resource id, a terminate code and a reason text; the terminate code
 * equals the lookup code except for Diameter_Rating_Failed, and the reason is empty unless one is
 * given. fromCode and normalizeCode scan values() in declaration order and stop at the first
 * constant whose lookup code matches. An unknown code becomes UNDEFINED in fromCode and NO_ERROR's
 * code 0 in normalizeCode.
 */
package com.elvavo.elvavo.call;

import com.elvavo.Log;
import com.welvetra.wispiapp.R;

public enum TerminateCodeEnum{

	/**
	 * Returned by fromCode for any code that no constant declares.
	 */
	UNDEFINED(-1000, R.string.CLIENT_CALL_FAILED),
	CALLER_HANG_UP_AFTER_5SEC(-1001, R.string.VOICEMAIL_DEFAULT),
	//reasons from sip server
	NO_ERROR(0, R.string.CALL_ENDED),

	// Standard 4xx SIP error codes
	
	Bad_request(400, R.string.VOIP_ERROR_400),
	Unauthorized(401, R.string.VOIP_ERROR_401),
	/**
	 * The reason text is kept apart from the numeric code and read back with getTerminateReason;
	 * most constants have an empty one.
	 */
	Payment_required(402, R.string.VOIP_ERROR_402, "DIAMETER_CREDIT_LIMIT_REACHED 4012"),
	/**
	 * Negative and offset codes, such as -402 here, give a SIP code a second meaning that fromCode
	 * can tell apart from the plain code.
	 */
	Payment_required_Credit_Expired(-402, R.string.VOIP_ERROR_402_CREDIT_EXPIRED),
	/**
	 * Looked up as -1000402 but reports 402 through getTerminateCode; fromCode(402) returns
	 * Payment_required, because this constant's lookup code is -1000402.
	 */
	Diameter_Rating_Failed(-1000402, R.string.VOIP_ERROR_402_RATING_FAILED, "DIAMETER_RATING_FAILED 5031", 402),
	Forbidden_Invite(403, R.string.VOIP_ERROR_403_INVITE),
	User_not_found(404, R.string.VOIP_ERROR_404),
	Method_not_allowed(405, R.string.VOIP_ERROR_405),
	Not_acceptable(406, R.string.VOIP_ERROR_406),
	Proxy_authentication_required(407, R.string.VOIP_ERROR_407), 
	Request_timeout_CANNOT_FIND_USER(408, R.string.VOIP_ERROR_408),
	Request_timeout_CANNOT_ANSWER_CALL(-408, R.string.VOIP_ERROR_408_CALLEE),
	Conflict(409, R.string.VOIP_ERROR_409),
	Outgoing_call_Application_uninstalled(410, R.string.VOIP_ERROR_410),
	Outgoing_call_Application_uninstalled_not_native(-4100, R.string.VOIP_ERROR_410_NOT_NATIVE),
	Incoming_call_Caller_has_gone(-410, R.string.VOIP_ERROR_410_CALLEE),
	Request_entity_too_large(413, R.string.VOIP_ERROR_413),
	Request_uri_too_long(414, R.string.VOIP_ERROR_414),
	Unsupported_media_type(415, R.string.VOIP_ERROR_415),
	Unsupported_uri_type(416, R.string.VOIP_ERROR_416), 
	Bad_extension(420, R.string.VOIP_ERROR_420),
	Extension_required(421, R.string.VOIP_ERROR_421),
	Session_interval_too_small(422, R.string.VOIP_ERROR_422),
	Interval_too_brief(423, R.string.VOIP_ERROR_423),
	Temporarily_unavailable(480, R.string.VOIP_ERROR_480),
	Call_doest_not_exist(481, R.string.VOIP_ERROR_481),
	Loop_detected(482, R.string.VOIP_ERROR_482),
	Too_many_hops(483, R.string.VOIP_ERROR_483),
	Incomplete_number(484, R.string.VOIP_ERROR_484),
	Ambiguous(485, R.string.VOIP_ERROR_485),
	The_number_was_busy(486, R.string.VOIP_ERROR_486), 
	Request_terminated_outgoing(487, R.string.VOIP_ERROR_487),
	Request_terminated_incoming(-487, R.string.VOIP_ERROR_487_CALLEE),
	
	Not_acceptable_606(488, R.string.VOIP_ERROR_488),
	Request_pending(491, R.string.VOIP_ERROR_491),
	Undecipherable(493, R.string.VOIP_ERROR_483),

	// Standard 5xx SIP error codes
	Server_internal_error(500, R.string.VOIP_ERROR_500),
	Remote_party_has_disabled_push_notification(501, R.string.VOIP_ERROR_PUSH_OFF),
	Bad_gateway(502, R.string.VOIP_ERROR_502),
	Service_unavailable(503, R.string.VOIP_ERROR_503_UNAVAILABLE),
	Service_unavailable_not_supported_destination(-503, R.string.VOIP_ERROR_503_NOT_SUPPORTED_DESTINATION),
	Server_timeout(504, R.string.VOIP_ERROR_504),
	New_Elvavo_version_is_available(505, R.string.VOIP_ERROR_505), 
	Message_too_large(513, R.string.VOIP_ERROR_513),

	// Standard 6xx SIP error codes
	Busy_everywhere(600, R.string.VOIP_ERROR_600), 
	Declined(603, R.string.VOIP_ERROR_603), 
	Not_an_authorised_number(604, R.string.VOIP_ERROR_604),
	Not_acceptable_CALLEE_CONTACTED(606, R.string.VOIP_ERROR_606), 

	// MSME Error Codes
	CallEngineRecipient_Not_Valid(20001, R.string.MSME_ERROR_20001),
	CallEngineNot_Initialized(20002, R.string.MSME_ERROR_20002),
	CallEngineNot_Ready(20003, R.string.MSME_ERROR_20003),
	CallEngineNot_Registered(20004, R.string.MSME_ERROR_20004),
	CallEngineConfiguration_Not_Support(20005, R.string.MSME_ERROR_20005),
	CallEngineFailed_Register(20006, R.string.MSME_ERROR_20006), 
	CallEngineBusy(20007, R.string.MSME_ERROR_20007), 
	CallEngineMissed(20008, R.string.MSME_ERROR_20008),
	CallEngineNoNetwork(20009, R.string.MSME_ERROR_20009),
	CallEnginePoorNetwork(20010, R.string.MSME_ERROR_20010),
	CallEngineNetworkChangedToCellular(20011, R.string.MSME_ERROR_20011),
	CallEngineNetworkChangedToWiFi(20012, R.string.MSME_ERROR_20012),
	CallEngineNetworkChangedToUnknown(20013, R.string.MSME_ERROR_20013),
	M800CallEndedCauseCallReconnectionFailed(20027, R.string.MSME_ERROR_20027),
	/**
	 * A message id of -1 marks constants that have no text; getMessageResourcesId hands it back as
	 * is.
	 */
	CallEngineIncomingCallRejected(20022, -1),
	// Codes without a message
	E_702(702, -1),
	E_703(703, -1),
	E_951(951, -1),
	E_952(952, -1),
	E_953(953, -1);

	private final int mCode;
	private final int mMessageResourcesId;
	/**
	 * Equals mCode for every constant except the one built with the four-argument constructor.
	 */
	private final int mTerminateCode;
	/**
	 * Never null: the constructors replace a null reason with an empty string.
	 */
	private final String mTerminateReason;

	TerminateCodeEnum(int code, int messageResourcesId) {
		mCode = code;
		mMessageResourcesId = messageResourcesId;
		mTerminateCode = code;
		mTerminateReason = "";
	}

	TerminateCodeEnum(int code, int messageResourcesId, String reason){
		mCode = code;
		mMessageResourcesId = messageResourcesId;
		mTerminateCode = code;
		mTerminateReason = (reason == null ? "": reason);
	}

	TerminateCodeEnum(int code, int messageResourcesId, String reason, int terminateCode){
		mCode = code;
		mMessageResourcesId = messageResourcesId;
		mTerminateCode = terminateCode;
		mTerminateReason = (reason == null ? "": reason);
	}
	
	public int getCode() {
		return mCode;
	}

	public int getMessageResourcesId() {
		return mMessageResourcesId;
	}

	/**
	 * Logs the miss under the class's simple name before falling back.
	 */
	public static TerminateCodeEnum fromCode(int code) {
		final String clsName = TerminateCodeEnum.class.getSimpleName();
		for (TerminateCodeEnum tce : TerminateCodeEnum.values()) {
			if (tce.getCode() == code) {
				return tce;
			}
		}
		Log.error(clsName, "Undefined error code : " + code);
		return TerminateCodeEnum.UNDEFINED;
	}

	/**
	 * Returns the input unchanged when some constant declares it, so 408 gives 408, and 0 for a
	 * code without a constant, for example 999.
	 */
	public static int normalizeCode(int code){
		for (TerminateCodeEnum tce : TerminateCodeEnum.values()) {
			if (tce.getCode() == code) {
				return tce.getCode();
			}
		}
		return NO_ERROR.getCode();
	}

	public String getTerminateReason(){
		return mTerminateReason;
	}
	
	public int getTerminateCode(){
		return mTerminateCode;
	}
}
