package com.elvavo.elvavo.calllog;

import android.net.Uri;
import android.provider.BaseColumns;

import com.elvavo.elvavo.main.ApplicationClass;

/**
 * Contract for the elvavo_call_history table: URI match codes, MIME types and column names.
 */
public class ElvavoCallLogProvider$ElvavoCallHistoryColumn implements BaseColumns {

	/*
	 * Static Members
	 */
	public static final int ALL = 2;
	/**
	 * The match codes must stay distinct from each other and from UriMatcher.NO_MATCH.
	 */
	public static final int DETAIL = 3;
	public static final int SPECIFIC_ID = 4;
	/**
	 * Also used as the path segment that the provider registers in its UriMatcher.
	 */
	public static final String TABLE_NAME = "elvavo_call_history";

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elvavo.call_history";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.elvavo.call_history";
	public static final String CONTENT_ITEM_ID_TYPE = "vnd.android.cursor.item/vnd.elvavo.call_history.id";

	/*
	 * Database Columns
	 */
	public static final String CONTACT_PHONE = "contactPhone";
	public static final String CONTACT_CARRIER = "contactCarrier";
	public static final String CONTACT_SOCIAL_IDENTITY = "contactSocialIdentity";
	/**
	 * Holds an enum name stored as text, or null.
	 */
	public static final String CONTACT_SOCIAL_NETWORK = "contactSocialNetwork";	// SocialNetworkType
	public static final String CONTACT_NAME = "contactName";
	public static final String CALL_DATE = "callDate";
	public static final String CALL_DURATION = "callDuration";
	public static final String CALL_COST = "callCost";
	/**
	 * Holds CallResult.name(), as written by the migration.
	 */
	public static final String CALL_RESULT = "callResult";	// CallResult
	public static final String CALL_MEDIA = "callMedia";	// CallMedia
	public static final String IS_INCOMING = "isIncoming";
	public static final String CALL_ID = "callId";
	public static final String IS_NEW = "isNew";

	private static final Uri contentUri = Uri.withAppendedPath(ElvavoCallLogProvider.getContentUri(), ElvavoCallLogProvider$ElvavoCallHistoryColumn.TABLE_NAME);

	public static Uri getContentUri() {
		return contentUri;
	}

	/**
	 * Must return the same string as the provider's own authority, or the URIs will not match.
	 */
	public static String getAuthority() {
		return ApplicationClass.getInstance().getPackageName() + ".calllog.provider";
	}
}
