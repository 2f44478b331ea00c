/*
 * Static helpers for channel chat rooms, split between local database access and server requests.
 * The query side reads and updates channel rooms, posts, post views, system messages, participants
 * and per-room attribute rows, through ManagedObjectContext or raw SQL cursors, and mostly treats
 * posts whose lastAction is DELETE as gone. Most request methods follow one pattern: take the
 * connection from ElvavoConnectImpl; if it is connected, build an IQ from the current user to
 * getSdkUrl(), send it with a response callback and convert the send code with
 * ElvavoError.fromCode; a disconnected channel or a failed send is reported by posting the
 * matching error callback to the main thread. Longer work is handed to ChannelPostManager,
 * ChatRoomUpdateManager, ChannelSystemMessageManager or ElvavoServiceExecutor. The only shared
 * state is a lazily built date format, a lazily compiled id pattern and the pending channel id.
 */
package com.elvavo.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacket;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.channel.packet.channelchat.BaseChannelMessageRequest;
import com.elvavo.channel.packet.channelchat.ChannelCreateRequest;
import com.elvavo.channel.packet.channelchat.ChannelDeletePostRequest;
import com.elvavo.channel.packet.channelchat.ChannelDeleteRequest;
import com.elvavo.channel.packet.channelchat.ChannelDemoteAdministratorRequest;
import com.elvavo.channel.packet.channelchat.ChannelEditPostRequest;
import com.elvavo.channel.packet.channelchat.ChannelMessageRetrieveRequest;
import com.elvavo.channel.packet.channelchat.ChannelModifySubscribersRequest;
import com.elvavo.channel.packet.channelchat.ChannelPropertyUpdateRequest;
import com.elvavo.channel.packet.channelchat.ChannelPublishMessageRequest;
import com.elvavo.channel.packet.channelchat.ChannelRetrieveRequest;
import com.elvavo.channel.packet.channelchat.ChannelSetSubscribeStatusRequest;
import com.elvavo.channel.packet.channelchat.ChannelUnreadCountRequest;
import com.elvavo.channel.packet.channelchat.ModifySubscriberPreferenceRequest;
import com.elvavo.chat.ccc.ChannelInfoSyncPatch;
import com.elvavo.chat.ccc.DeleteChannelSystemMessagePatch;
import com.elvavo.chat.ccc.InsertChannelSystemMessagePatch;
import com.elvavo.chat.ccc.RetrieveRecentChannelPostTask;
import com.elvavo.chat.ccc.SyncLastChannelPostTask;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBAttribute;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$ChatParticipant;
import com.elvavo.filetransfer.FileDownload;
import com.elvavo.filetransfer.FileServer;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.management.messages.ReportChannelIQ;
import com.elvavo.management.messages.ReportChannelRequest;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.provider.IChannelVideoCompressProvider;
import com.elvavo.provider.ProviderManager;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ChannelSystemMessageManager;
import com.elvavo.utils.ChatRoomMediaUploadManager;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.DeviceInfoHelper;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.elvavo.utils.ElvavoUriUtil;
import com.elvavo.utils.UserProfileManager;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All fields and methods are static, so the class serves only as a namespace. Most server calls
 * return void and report through the callback objects they are given, while the database helpers
 * return their results directly.
 */
public class ElvavoCCC {

	final static String TAG = "ElvavoCCC";

	/**
	 * Sent by updateChannelTheme in place of a null or empty theme, so that method always sends a
	 * theme name.
	 */
	private static final String DEFAULT_THEME = "default";

	/**
	 * Page size bounds returned by getMaxPageSize and getMinPageSize; being package-visible, code
	 * in this package can also read them directly.
	 */
	static final int MAX_PAGE_SIZE = 10;
	static final int MIN_PAGE_SIZE = 2;

	/**
	 * Created on the first formatTimestamp call and reused afterwards. It is fixed to the US
	 * locale and the UTC zone, so the output does not depend on device settings.
	 */
	private static SimpleDateFormat dateFormat;

	/**
	 * Recipient used by the channel IQs in this class that set one: each of them calls setTo with
	 * this value. It is the configured channel domain returned as stored, with no fallback.
	 */
	public static String getSdkUrl() {
		String domain = ElvavoDatabase$SDKConfiguration.channelDomain.getString();
		return domain;
	}

	/**
	 * The system setting takes precedence over the SDK configuration, and when both are empty the
	 * result is "/". A missing trailing slash is always added, so "api/v1" becomes "api/v1/" while
	 * "api/v1/" is returned unchanged, letting callers append relative paths directly.
	 */
	public static String getBaseUrl() {
		String baseUrl = ElvavoDatabase$System.channelsBaseUrl.getString();

		if (TextUtils.isEmpty(baseUrl)) {
			baseUrl = ElvavoDatabase$SDKConfiguration.channelBaseUrl.getString();
		}

		if (TextUtils.isEmpty(baseUrl)) {
			baseUrl = "";
		}

		if (!baseUrl.endsWith("/")) {
			baseUrl += "/";
		}

		return baseUrl;
	}

	/**
	 * Compiled the first time isValidChannelId sees a non-empty id, then reused.
	 */
	private static Pattern validChannelIdPattern;

	/**
	 * The pattern needs a letter first, then 3 to 30 letters, digits or underscores, then a letter
	 * or digit last, so valid ids are 5 to 32 characters long; the lookahead rejects any double
	 * underscore. For example "ab_cd" passes, "abcd" is too short, "ab__cd" has a double
	 * underscore and "abcd_" ends with an underscore. Null or empty input returns false without
	 * compiling the pattern.
	 */
	public static boolean isValidChannelId(CharSequence channelId) {
		boolean result = false;

		if (!TextUtils.isEmpty(channelId)) {
			if (validChannelIdPattern == null) {
				validChannelIdPattern = Pattern.compile("^(?!.*__.*)[a-zA-Z][a-zA-Z0-9_]{3,30}[a-zA-Z0-9]$");
			}

			Matcher matcher = validChannelIdPattern.matcher(channelId);
			result = matcher.matches();
		}

		return result;
	}

	/**
	 * Holds at most one channel id, and each set replaces the previous value. The AtomicReference
	 * makes the latest value visible to any thread that calls getPendingChannelId.
	 */
	private static AtomicReference<String> pendingChannelId = new AtomicReference<String>();

	public static void setPendingChannelId(String pendingChannelId) {
		ElvavoCCC.pendingChannelId.set(pendingChannelId);
	}

	public static String getPendingChannelId() {
		return pendingChannelId.get();
	}

	/**
	 * Formats epoch milliseconds as an ISO-8601 UTC string with milliseconds and a literal Z, so 0
	 * becomes "1970-01-01T00:00:00.000Z".
	 */
	public static String formatTimestamp(long timestamp) {
		if (dateFormat == null) {
			final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
			dateFormat = new SimpleDateFormat(ISO_FORMAT, Locale.US);
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return dateFormat.format(new Date(timestamp));
	}

	/**
	 * Never returns null. The condition is first tried as a ElvavoError constant name, then the
	 * four XMPP conditions below override that. After that the packet's own error is used, and
	 * UNKNOWN is the last resort. A null error gives UNKNOWN.
	 */
	public static ElvavoError toElvavoError(ElvavoPacketError error) {
		ElvavoError result = null;

		if (error != null) {
			final String xmppError = error.getCondition();

			if (!TextUtils.isEmpty(xmppError)) {
				try {
					// valueOf throws for any condition that is not an ElvavoError constant name,
					// which includes every hyphenated XMPP condition such as "item-not-found". The
					// exception is swallowed, so the checks below and the packet's own error still
					// apply.
					result = ElvavoError.valueOf(xmppError);
				} catch (Exception ignored) {
				}

				if ("internal-server-error".equals(xmppError)) {
					result = ElvavoError.INTERNAL_SERVER_ERROR_2;
				} else if ("item-not-found".equals(xmppError)) {
					result = ElvavoError.ITEM_NOT_FOUND;
				} else if ("forbidden".equals(xmppError)) {
					result = ElvavoError.FORBIDDEN;
				} else if ("conflict".equals(xmppError)) {
					result = ElvavoError.CONFLICT;
				}
			}

			if (result == null) {
				result = error.getError();
			}
		}

		if (result == null) {
			result = ElvavoError.UNKNOWN;
		}

		return result;
	}

	/**
	 * Returns the first room whose CHANNEL_ID equals the lowercased id, or null for a null
	 * context, an empty id or no match. setUnreadCount, updateChannelLastRead,
	 * updateChannelRoomState, handleRoleUpdate and queryMissingUserProfiles all find their room
	 * through this lookup.
	 */
	public static DBChannelChatRoom getChannelChatRoom(ManagedObjectContext moc, String channelId) {
		DBChannelChatRoom channelChatRoom = null;

		if (moc != null && !TextUtils.isEmpty(channelId)) {
			// Channel ids are matched in lowercase
			channelId = channelId.toLowerCase();

			String selection = "CHANNEL_ID=?";
			String[] selectionArgs = new String[] { channelId };
			List<DBChannelChatRoom> roomList = moc.query(ElvavoTable.ChannelChatRoom, selection, selectionArgs);
			if (!roomList.isEmpty()) {
				channelChatRoom = roomList.get(0);
			}
		}

		return channelChatRoom;
	}

	/**
	 * Selects rooms whose SUBSCRIBE_STATUS column holds the enum name "Subscribed". A null context
	 * gives an empty array rather than null.
	 */
	public static DBChannelChatRoom[] getSubscribedChatRooms(ManagedObjectContext moc) {
		List<DBChannelChatRoom> list = new ArrayList<DBChannelChatRoom>();

		if (moc != null) {
			String selection = "SUBSCRIBE_STATUS=?";
			String[] selectionArgs = new String[] { ElvavoCCC$SubscribeStatus.Subscribed.name() };
			list = moc.query(ElvavoTable.ChannelChatRoom, selection, selectionArgs);
		}

		return list.toArray(new DBChannelChatRoom[list.size()]);
	}

	/**
	 * At most one row is fetched (limit "1"). A null context or an empty id returns null without
	 * querying.
	 */
	public static DBChannelPost getChannelPostByLocalId(ManagedObjectContext moc, String localId) {
		DBChannelPost post = null;

		if (moc != null && !TextUtils.isEmpty(localId)) {
			String where = "localId=?";
			String[] whereArgs = new String[] { localId };
			List<DBChannelPost> posts = moc.queryLimited(ElvavoTable.ChannelPost, where, whereArgs, null, "1");

			if (!posts.isEmpty()) {
				post = posts.get(0);
			}
		}

		return post;
	}

	/**
	 * The ids are joined as quoted literals into the IN clause, so no selection arguments are
	 * bound. moc must be non-null. deleteChannelPosts loads the posts it splits through this
	 * method.
	 */
	public static List<DBChannelPost> getChannelPostsByLocalIds(ManagedObjectContext moc, List<String> localIdList) {
		StringBuilder localIds = new StringBuilder();
		localIds.append(ElvavoStringUtils.joinQuoted(localIdList));

		String where = "localId in (" + localIds.toString() + ")";
		List<DBChannelPost> channelPosts = moc.query(ElvavoTable.ChannelPost, where, null);

		return channelPosts;
	}

	/**
	 * moc must be non-null. String.valueOf turns a null id into the text "null", so a null id
	 * searches for that string instead of failing.
	 */
	public static DBChannelPostView getChannelPostViewByLocalId(ManagedObjectContext moc, String localId) {
		DBChannelPostView postView = null;
		String where = "localId=?";
		String[] whereArgs = new String[] { String.valueOf(localId) };
		List<DBChannelPostView> posts = moc.queryLimited(ElvavoTable.ChannelPostView, where, whereArgs, null, "1");

		if (!posts.isEmpty()) {
			postView = posts.get(0);
		}

		return postView;
	}

	/**
	 * Same lookup as getChannelPostByLocalId but on the server-assigned id, so local-only posts
	 * with a null serverId never match.
	 */
	public static DBChannelPost getChannelPostByServerId(ManagedObjectContext moc, String serverId) {
		DBChannelPost post = null;

		if (moc != null && !TextUtils.isEmpty(serverId)) {
			final String where = "serverId=?";
			String[] whereArgs = new String[] { serverId };
			List<DBChannelPost> posts = moc.queryLimited(ElvavoTable.ChannelPost, where, whereArgs, null, "1");
			if (!posts.isEmpty()) {
				post = posts.get(0);
			}
		}

		return post;
	}

	/**
	 * Media rows are keyed by postId, and editChannelPost passes the post's local id here, so
	 * postId holds the owning post's local id. moc must be non-null, and at most one media item is
	 * returned.
	 */
	public static DBChannelPostMediaItem getChannelPostMediaItem(ManagedObjectContext moc, String postId) {
		DBChannelPostMediaItem mediaItem = null;
		String where = "postId=?";
		String[] whereArgs = new String[] { String.valueOf(postId) };
		List<DBChannelPostMediaItem> posts = moc.queryLimited(ElvavoTable.ChannelPostMediaItem, where, whereArgs,
				null, "1");

		if (!posts.isEmpty()) {
			mediaItem = posts.get(0);
		}

		return mediaItem;
	}

	/**
	 * Unlike the post lookups, this uses an unlimited query and keeps only the first row.
	 */
	public static DBChannelSystemMessage getChannelSystemMessage(ManagedObjectContext moc, String localId) {
		DBChannelSystemMessage result = null;

		if (moc != null && !TextUtils.isEmpty(localId)) {
			List<DBChannelSystemMessage> posts = moc.query(ElvavoTable.ChannelSystemMessage,
					"localId=?",
					new String[] { localId });

			if (!posts.isEmpty()) {
				result = posts.get(0);
			}
		}

		return result;
	}

	/**
	 * The newest post view that has a server id and is not marked deleted, or null when there is
	 * none or the input is invalid.
	 */
	public static DBChannelPostView getLatestChannelPostView(ManagedObjectContext moc, String channelId) {
		DBChannelPostView result = null;
		List<DBChannelPostView> items = getChannelPostViews(moc, channelId, true, 1);
		if (items != null && !items.isEmpty()) {
			result = items.get(0);
		}
		return result;
	}

	/**
	 * Builds the filter step by step: with serverOnly and limit 1 the clause is "channelId=? AND
	 * serverId IS NOT NULL AND lastAction !=?", ordered by "date DESC" with limit "1". The DELETE
	 * literal is bound as the second argument, so posts marked deleted are left out. A null
	 * context or an empty id returns null, not an empty list.
	 */
	public static List<DBChannelPostView> getChannelPostViews(ManagedObjectContext moc, String channelId,
			boolean serverOnly, int limit) {

		List<DBChannelPostView> result = null;

		if (moc != null && !TextUtils.isEmpty(channelId)) {
			String where = "channelId=?";
			String[] whereArgs = null;

			if (serverOnly) {
				where += " AND serverId IS NOT NULL";
			}

			where += " AND lastAction !=?";
			whereArgs = new String[] { channelId, ChannelPostActionType.DELETE.getLiteral() };

			result = moc.queryLimited(ElvavoTable.ChannelPostView, where, whereArgs, "date DESC",
					String.valueOf(limit));
		}

		return result;
	}

	/**
	 * Finds the nearest server-known, non-deleted post strictly before or after postDate. With
	 * before, older rows are sorted newest first, so the first row is the closest older post;
	 * otherwise newer rows are sorted oldest first. A post dated exactly postDate is never
	 * returned.
	 */
	public static DBChannelPostView getChannelPostViewByDate(ManagedObjectContext moc, String channelId,
			long postDate, boolean before) {

		if (moc != null && !TextUtils.isEmpty(channelId)) {
			String querySql = "channelId=? AND serverId IS NOT NULL AND lastAction !=?  AND date"
					+ (before ? " <?" : " >?");
			String[] queryParams = null;

			queryParams = new String[] {
					channelId,
					ChannelPostActionType.DELETE.getLiteral(),
					String.valueOf(postDate) };

			String sort = "date" + (before ? " DESC" : " ASC");
			final List<DBChannelPostView> items = moc.queryLimited(ElvavoTable.ChannelPostView,
					querySql, queryParams, sort, String.valueOf(1));
			return items.isEmpty() ? null : items.get(0);
		}
		return null;
	}

	/**
	 * The newest read post view of the channel; readStatus is stored as 1 for read and 0 for
	 * unread. The DELETE literal is inlined into the clause rather than bound. moc must be
	 * non-null.
	 */
	public static DBChannelPostView getLatestReadChannelPostView(ManagedObjectContext moc, String channelId,
			boolean serverOnly) {

		String playParam = "channelId=? AND readStatus=?";
		String[] playArgs = { channelId, String.valueOf(1) };

		if (serverOnly) {
			playParam += " AND serverId IS NOT NULL ";
		}

		playParam += " AND lastAction != '" + ChannelPostActionType.DELETE.getLiteral() + "'";

		String sort = "date DESC";
		List<DBChannelPostView> items = moc.queryLimited(ElvavoTable.ChannelPostView, playParam,
				playArgs, sort, String.valueOf(1));

		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * The oldest unread, non-deleted post of the channel, or null when every post is read. moc must
	 * be non-null.
	 */
	public static DBChannelPostView getUnreadChannelPostView(ManagedObjectContext moc, String channelId,
			boolean serverOnly) {
		String where = "channelId=? AND readStatus=? AND lastAction !=?";
		if (serverOnly) {
			where += " AND serverId IS NOT NULL";
		}
		String[] args = { channelId, String.valueOf(0), ChannelPostActionType.DELETE.getLiteral() };
		List<DBChannelPostView> items = moc.queryLimited(ElvavoTable.ChannelPostView, where, args, "date ASC",
				String.valueOf(1));
		return items == null || items.isEmpty() ? null : items.get(0);
	}

	/**
	 * Reads the ChannelPost table directly with a raw cursor. Returns -1 for an empty id, when no
	 * read, non-deleted post exists, or when the query throws; a thrown error is only logged.
	 */
	public static long getLatestReadPostDate(String channelId) {
		long postDate = -1;

		if (!TextUtils.isEmpty(channelId)) {
			String sql = "SELECT date FROM " + ElvavoTable.ChannelPost.getTableName()
					+ " WHERE channelId =? AND readStatus=? AND lastAction!=? ORDER BY date DESC LIMIT 1";

			String[] params = { channelId, "1", ChannelPostActionType.DELETE.getLiteral() };
			Cursor cursor = null;

			try {
				cursor = ElvavoCursorFactory.rawQuery(sql, params);
				if (cursor != null && !cursor.isClosed()) {
					if (cursor.moveToFirst()) {
						// With LIMIT 1 the loop body runs at most once.
						do {
							postDate = cursor.getLong(0);
						} while (cursor.moveToNext());
					}
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				Log.debug(TAG, e.toString(), e);
			}

			// The cursor can still be open here only when an exception skipped the close above.
			// Closing is tried again, and a failure to close is only logged.
			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.debug(TAG, e.toString(), e);
				}
				cursor = null;
			}
		}

		return postDate;
	}

	/**
	 * Returns, for each channel, the date of its newest read post. Channels with no read post are
	 * missing from the map, as are rows with an empty id. Each element of channelIds is
	 * lowercased, so elements must be non-null. Deleted posts are not excluded here, unlike in
	 * getLatestReadPostDate.
	 */
	public static Hashtable<String, Long> getLatestReadDates(String[] channelIds) {
		Hashtable<String, Long> result = new Hashtable<String, Long>();

		if (channelIds != null && channelIds.length > 0) {
			StringBuilder sb = new StringBuilder();
			String[] params = new String[channelIds.length + 1];
			// Builds one placeholder per id and puts "1" for readStatus in the extra last slot.
			// For ids {"A", "b"} the clause is "IN (?,?)" and the arguments are {"a", "b", "1"}.
			for (int i = 0; i < channelIds.length; i++) {
				String channelId = channelIds[i].toLowerCase();
				if (i > 0) {
					sb.append(",");
				}
				sb.append("?");
				params[i] = channelId;
			}
			params[channelIds.length] = "1";

			String sql = "SELECT channelId, MAX(date) FROM " + ElvavoTable.ChannelPost.getTableName()
					+ " WHERE channelId IN (" + sb.toString() + ") AND readStatus=? GROUP BY channelId";

			Cursor cursor = null;
			try {
				cursor = ElvavoCursorFactory.rawQuery(sql, params);
				if (cursor != null && !cursor.isClosed()) {
					if (cursor.moveToFirst()) {
						do {
							String channelId = cursor.getString(0);
							long postDate = cursor.getLong(1);
							if (!TextUtils.isEmpty(channelId)) {
								result.put(channelId, postDate);
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				Log.debug(TAG, e.toString(), e);
			}

			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.debug(TAG, e.toString(), e);
				}
				cursor = null;
			}
		}

		return result;
	}

	/**
	 * A null list is treated as empty, which yields an empty result without a query.
	 */
	public static List<String> getExistingServerIdsOf(List<ElvavoPubSubItem> items) {
		return getExistingServerIds(items != null ? items.toArray(new ElvavoPubSubItem[items.size()])
				: new ElvavoPubSubItem[0]);
	}

	/**
	 * Items with an empty item id are skipped before the database check. The array's elements must
	 * be non-null.
	 */
	public static List<String> getExistingServerIds(ElvavoPubSubItem[] items) {
		List<String> serverIds = new ArrayList<String>();

		if (items != null) {
			for (ElvavoPubSubItem item : items) {
				final String serverId = item.getItemId();
				if (!TextUtils.isEmpty(serverId)) {
					serverIds.add(serverId);
				}
			}
		}

		return queryExistingServerIds(serverIds.toArray(new String[serverIds.size()]));
	}

	/**
	 * Returns those of the given server ids that already exist in the ChannelPost table, in cursor
	 * order; ids that are not stored are simply absent. Null or empty input returns an empty list
	 * without querying, and a query failure is logged and returns whatever was collected so far.
	 */
	public static List<String> queryExistingServerIds(String[] serverIds) {
		List<String> result = new ArrayList<String>();

		if (serverIds != null && serverIds.length > 0) {
			StringBuilder sb = new StringBuilder();
			String[] params = new String[serverIds.length];
			for (int i = 0; i < serverIds.length; i++) {
				String serverId = serverIds[i];
				if (i > 0) {
					sb.append(",");
				}
				sb.append("?");
				// String.valueOf turns a null entry into the text "null", so a null id is searched
				// for as that string.
				params[i] = String.valueOf(serverId);
			}

			String sql = "SELECT serverId FROM " + ElvavoTable.ChannelPost.getTableName()
					+ " WHERE serverId IN (" + sb.toString() + ")";

			Cursor cursor = null;
			try {
				cursor = ElvavoCursorFactory.rawQuery(sql, params);
				if (cursor != null && !cursor.isClosed()) {
					if (cursor.moveToFirst()) {
						do {
							String serverId = cursor.getString(0);
							if (!TextUtils.isEmpty(serverId)) {
								result.add(serverId);
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				Log.debug(TAG, e.toString(), e);
			}

			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.debug(TAG, e.toString(), e);
				}
				cursor = null;
			}
		}

		return result;
	}

	/**
	 * Maps each server id to its stored post, skipping posts whose actionStatus is
	 * FORWARD_CHANNEL. The ids are inlined as quoted literals. If several rows share a server id,
	 * the row read last replaces the earlier ones in the map. moc must be non-null.
	 */
	public static HashMap<String, DBChannelPost> getChannelPostMapByServerId(ManagedObjectContext moc,
			List<String> serverIds) {
		String values = ElvavoStringUtils.joinQuoted(serverIds);
		String forwardStatus = String.valueOf(IM800Message.ActionStatus.FORWARD_CHANNEL);
		String where = "serverId IS NOT NULL AND serverId IN (" + values + ")"
				+ " AND actionStatus != '" + forwardStatus + "'";

		List<DBChannelPost> posts = moc.query(ElvavoTable.ChannelPost, where, new String[0]);

		HashMap<String, DBChannelPost> result = new HashMap<String, DBChannelPost>();

		for (DBChannelPost post : posts) {
			String postId = post.getServerId();
			if (postId != null) {
				result.put(postId, post);
			}
		}

		return result;
	}

	/**
	 * The same mapping over the post view table, but without the FORWARD_CHANNEL filter, so
	 * forwarded rows are included and, for a shared server id, can replace an earlier row.
	 */
	public static HashMap<String, DBChannelPostView> getChannelPostViewMapByServerId(ManagedObjectContext moc,
			List<String> serverIds) {
		String values = ElvavoStringUtils.joinQuoted(serverIds);
		String where = "serverId IS NOT NULL AND serverId IN (" + values + ")";

		List<DBChannelPostView> posts = moc.query(ElvavoTable.ChannelPostView, where, null);

		HashMap<String, DBChannelPostView> result = new HashMap<String, DBChannelPostView>();

		for (DBChannelPostView post : posts) {
			String postId = post.getServerId();
			if (postId != null) {
				result.put(postId, post);
			}
		}

		return result;
	}

	/**
	 * Counts the channel's non-deleted posts dated from from to to, both ends included. It returns
	 * -1 only when no cursor row is available. A query exception is not caught here: it reaches
	 * the caller after the cursor is closed. findAdjacentPost uses this to size a gap.
	 */
	public static int countPostsInDateRange(String channelId, long from, long to) {
		StringBuilder sb = new StringBuilder()
				.append("SELECT COUNT(*)")
				.append(" FROM ").append(ElvavoTable.ChannelPost.name())
				.append(" WHERE ")
				.append("date").append(" >=?")
				.append(" AND ")
				.append("date").append(" <=?")
				.append(" AND ")
				.append("channelId").append(" =?")
				.append(" AND ")
				.append("lastAction").append(" != '").append(ChannelPostActionType.DELETE.getLiteral()).append("'");

		String querySql = sb.toString();
		String[] queryParams = new String[] { String.valueOf(from), String.valueOf(to), channelId };
		Cursor cursor = null;
		try {
			cursor = ElvavoCursorFactory.rawQuery(querySql, queryParams);
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return -1;
	}

	/**
	 * No row is removed: matching rows only get lastAction set to DELETE. The first bound binds to
	 * "date < ?" and the second to "date > ?", so from is the exclusive upper limit and to is the
	 * exclusive lower limit; from 200 and to 100 mark posts dated 101 to 199. Posts whose serverId
	 * is in keepList are kept, and a null serverId never satisfies NOT IN, so local-only posts are
	 * untouched. Returns the number of rows changed.
	 */
	public static int deleteChannelPostsExcept(long from, long to, String channelId, ArrayList<String> keepList) {
		String querySql = "channelId = ? AND date < ? AND date > ?";

		StringBuilder ids = new StringBuilder(" NOT IN (");
		ids.append(ElvavoStringUtils.joinQuoted(keepList)).append(")");
		String serverIdParam = "serverId" + ids.toString();
		querySql += " AND " + serverIdParam;

		String[] whereArgs = new String[] { channelId, String.valueOf(from), String.valueOf(to) };

		ContentValues content = new ContentValues();
		content.put("lastAction", ChannelPostActionType.DELETE.getLiteral());
		return ManagedObjectContext.update(ElvavoTable.ChannelPost, content,
				querySql, whereArgs);
	}

	/**
	 * Stamps updateTime on every post of the channel dated from from to to inclusive, deleted ones
	 * included, and returns the number of rows changed.
	 */
	public static int updateChannelPostsUpdateTime(long updateTime, long from, long to,
			String channelId) {
		String querySql = "channelId" + " = " + "?" + " AND "
				+ "date" + " >= " + "?" + " AND "
				+ "date" + " <= " + "?";

		String[] whereArgs = new String[] { channelId, String.valueOf(from), String.valueOf(to) };

		ContentValues content = new ContentValues();
		content.put("updateTime", String.valueOf(updateTime));

		return ManagedObjectContext.update(ElvavoTable.ChannelPost, content,
				querySql.toString(), whereArgs);
	}

	/**
	 * The inner query takes the resultNum posts nearest to date on the chosen side, date itself
	 * included, and the outer MIN picks the smallest updateTime among them. For example, before
	 * with date 500 and resultNum 3 looks at the three newest posts dated up to 500. The limit is
	 * bound as a string argument, and -1 is returned only when the cursor has no row.
	 */
	public static long getMinUpdateTime(String channelId, long date, boolean before, int resultNum) {
		StringBuilder sql = new StringBuilder()
				.append("SELECT MIN(updateTime)")
				.append(" FROM (")
				.append("SELECT updateTime")
				.append(" FROM ")
				.append(ElvavoTable.ChannelPost.name())
				.append(" WHERE ")
				.append("channelId").append("=?").append(" AND ")
				.append("date")
				.append(before ? "<=" : ">=").append("?").append(" ORDER BY ")
				.append("date")
				.append(before ? " DESC" : " ASC")
				.append(" LIMIT ?)");

		String[] queryParams = new String[] { channelId, String.valueOf(date), String.valueOf(resultNum) };

		Cursor cursor = null;

		try {
			cursor = ElvavoCursorFactory.rawQuery(sql.toString(), queryParams);
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * Sets readStatus to 1 on every unread post of the channel, deleted ones included, and returns
	 * how many rows changed.
	 */
	public static int markChannelPostsAsRead(String channelId) {
		String querySql = "channelId=?"
				+ " AND " + "readStatus=?";

		String[] queryParams = new String[] { channelId, "0" };

		ContentValues content = new ContentValues();
		content.put("readStatus", "1");

		return ManagedObjectContext.update(ElvavoTable.ChannelPost, content, querySql,
				queryParams);
	}

	/**
	 * Finds the end of the locally stored run of posts linked through previousServerId, scanning
	 * from timestamp. Going older, it returns the newest post at or before timestamp whose
	 * previous post is not stored. Going newer, it returns the oldest post at or after timestamp
	 * that no stored post names as its previous one. With stored posts A, B and C, where C points
	 * to B, B points to A and A points to an unstored post, an older search from C's date returns
	 * A, and a newer search from A's date returns C.
	 */
	public static Pair<DBChannelPost, Integer> findAdjacentPost(String channelId, long timestamp, boolean older) {

		StringBuilder sql = new StringBuilder();
		String[] selectParams;

		if (older) {
			sql.append("SELECT * FROM ")
					.append(ElvavoTable.ChannelPost.name())
					.append(" WHERE channelId = ?")
					.append(" AND serverId IS NOT NULL")
					.append(" AND date <= ?")
					.append(" AND (").append("previousServerId").append(" IS NULL")
					.append(" OR ").append("previousServerId")
					.append(" NOT IN (SELECT ").append("serverId")
					.append(" FROM ").append(ElvavoTable.ChannelPost.name())
					.append(" WHERE channelId = ?")
					.append(" AND serverId IS NOT NULL)")
					.append(") ORDER BY date DESC limit 1\n");
			// channelId is bound twice: once for the outer filter and once inside the subquery.
			selectParams = new String[] { channelId, String.valueOf(timestamp), channelId };

		} else {
			sql.append("SELECT * FROM ")
					.append(ElvavoTable.ChannelPost.name())
					.append(" WHERE channelId = ?")
					.append(" AND serverId IS NOT NULL")
					.append(" AND date >= ?")
					.append(" AND ").append("serverId").append(" NOT IN (")
					.append("SELECT ").append("previousServerId").append(
							" FROM " + ElvavoTable.ChannelPost.name()).append(" WHERE channelId = ? AND ")
					.append("previousServerId").append(" IS NOT NULL")
					.append(") ORDER BY date ASC limit 1\n");
			selectParams = new String[] { channelId, String.valueOf(timestamp), channelId };
		}

		Cursor cursor = null;

		try {
			cursor = ElvavoCursorFactory.rawQuery(sql.toString(), selectParams);

			if (cursor != null && !cursor.isClosed()) {
				final List<DBChannelPost> directLeaf = DBChannelPost.listFromCursor(ElvavoTable.ChannelPost, cursor);

				if (!directLeaf.isEmpty()) {
					DBChannelPost post = directLeaf.get(0);
					if (post != null) {
						final long directLeafDate = post.getDate();
						// Math.min and Math.max order the bounds so the count works in both
						// directions; in the example above, the older search counts the posts
						// dated from A to C. Null is returned when no such post exists.
						int postsInRange = ElvavoCCC.countPostsInDateRange(channelId,
								Math.min(directLeafDate, timestamp),
								Math.max(directLeafDate, timestamp));

						return new Pair<DBChannelPost, Integer>(post, postsInRange);
					}
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Returns up to limit non-deleted, non-forwarded post views on one side of the post with the
	 * given localId, whose date the subquery reads. The date test is inclusive, so posts sharing
	 * the anchor's date are included; includeSelf only decides whether the anchor itself is
	 * excluded. before gives newest first, otherwise oldest first. An unknown localId makes the
	 * subquery null, so the list is empty.
	 */
	public static List<DBChannelPostView> getChannelPostViewsAround(String localId, String channelId,
			boolean before, int limit, boolean includeSelf) {

		StringBuilder sql = new StringBuilder();
		String[] selectParams;

		sql.append("SELECT * FROM ")
				.append(ElvavoTable.ChannelPostView.getTableName())
				.append(" WHERE ")
				.append("channelId").append(" = ?")
				.append(includeSelf ? "" : " AND localId != ?")
				.append(" AND ").append("lastAction").append(" != '").append(ChannelPostActionType.DELETE.getLiteral()).append("'")
				.append(" AND ").append("actionStatus").append(" != '")
				.append(IM800Message.ActionStatus.FORWARD_CHANNEL).append("'")
				.append(" AND ").append("date").append(before ? " <= " : " >= ")
				.append("(SELECT ").append("date")
				.append(" FROM ").append(ElvavoTable.ChannelPostView.getTableName())
				.append(" WHERE ").append("localId").append(" = ?) ")
				.append("ORDER BY ").append("date")
				.append(before ? " DESC" : " ASC")
				.append(" LIMIT ").append(limit);

		// Arguments follow the placeholders in order. With includeSelf the anchor exclusion is
		// absent, so only channelId and the subquery's localId are bound; otherwise localId
		// appears twice.
		selectParams = includeSelf ? new String[] { channelId, localId } : new String[] { channelId, localId,
				localId };

		Cursor cursor = null;

		try {
			cursor = ElvavoCursorFactory.rawQuery(sql.toString(), selectParams);

			if (cursor != null && !cursor.isClosed()) {
				return DBChannelPostView.listFromCursor(ElvavoTable.ChannelPostView, cursor);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return new ArrayList<DBChannelPostView>(0);
	}

	/**
	 * Delete a chat room and it's data.
	 * 
	 * @param channelId
	 * @param notifyServer
	 */
	public static void deleteChannelChatRoom(String channelId, final boolean notifyServer) {

		// Runs on ElvavoServiceExecutor, so the caller returns immediately. With notifyServer, the
		// local room is removed only after the server confirms the delete; on a server error the
		// local data stays in place, and onDeleteResult does nothing.
		ElvavoServiceExecutor.submit(new Runnable() {

			@Override
			public void run() {
				if (notifyServer) {
					deleteChannel(channelId, new ElvavoCCC$DeleteChatRoomResponseCallBack() {

						@Override
						public void onDeleteSuccess(String chatRoomId) {
							deleteChannelChatRoomLocally(chatRoomId);
						}

						@Override
						public void onDeleteResult(String chatRoomId, ElvavoError error, String description) {

						}

					});
				} else {
					deleteChannelChatRoomLocally(channelId);
				}
			}
		});
	}

	/**
	 * Delete a chat room and it's data.
	 * 
	 * @param chatRoomId
	 */
	public static void deleteChannelChatRoomLocally(String chatRoomId) {
		if (!TextUtils.isEmpty(chatRoomId)) {
			// Marking the posts read before the room row is removed leaves no unread post counted
			// for the removed channel. Listeners are told only when a room row was actually
			// deleted.
			markChannelPostsAsRead(chatRoomId);

			int deleteNum = DBChannelChatRoom.deleteByChannelId(chatRoomId);

			if (deleteNum > 0) {
				ChannelChatRoomManager.getInstance().notifyChannelUpdated(chatRoomId);
			}
		}
	}

	/**
	 * Listeners are notified only when at least one system message row was removed.
	 */
	public static void clearChannelSystemMessages(String channelId) {
		if (!TextUtils.isEmpty(channelId)) {
			final int deleteNum = DBChannelSystemMessage.deleteByChannel(channelId);
			if (deleteNum > 0) {
				ChannelSystemMessageManager.getInstance().notifyMessagesChanged(channelId, 0);
			}
		}
	}

	/**
	 * The creator check runs first, then the admin list, and jids are compared case-insensitively.
	 * Member is the fallback, also returned for a null context, an empty jid, or a jid that is
	 * neither creator nor admin.
	 */
	public static ElvavoChatMember.Role getChannelMemberRole(ManagedObjectContext moc, String channelId,
			String memberJid) {

		ElvavoChatMember.Role memberType = ElvavoChatMember.Role.Member;

		if (moc != null && !TextUtils.isEmpty(memberJid)) {
			ElvavoChatMember creator = getChannelCreator(moc, channelId);
			if (creator != null && memberJid.equalsIgnoreCase(creator.getJid())) {
				memberType = ElvavoChatMember.Role.Creator;
			} else {
				ElvavoChatMember[] admins = getChannelAdmins(moc, channelId);
				for (ElvavoChatMember member : admins) {
					if (memberJid.equalsIgnoreCase(member.getJid())) {
						memberType = ElvavoChatMember.Role.Admin;
						break;
					}
				}
			}
		}

		return memberType;
	}

	/**
	 * Returns the first participant with the Creator role, or null.
	 */
	public static ElvavoChatMember getChannelCreator(ManagedObjectContext moc, String channelId) {

		ElvavoChatMember member = null;

		if (moc != null && !TextUtils.isEmpty(channelId)) {
			List<DBChatParticipant> participantList =
			ManagedObjectFactory$ChatParticipant.getParticipantsByRole(channelId, ElvavoChatMember.Role.Creator, moc);

			if (!participantList.isEmpty()) {
				member = ElvavoChatMember.fromParticipant(participantList.get(0));
			}
		}

		return member;
	}

	/**
	 * Acts only when the member's role is Creator; other roles are ignored without a message. An
	 * existing creator row is reused, with only its jid and identity id replaced; otherwise a new
	 * row is created with type, room and role. The member's getRoomId value is stored as the
	 * identity id, and changes are saved at once in a new context.
	 */
	public static void setChannelCreator(String channelId, ElvavoChatMember channelCreator) {

		if (!TextUtils.isEmpty(channelId) && channelCreator != null) {
			if (channelCreator.getRole() == ElvavoChatMember.Role.Creator) {
				ManagedObjectContext moc = new ManagedObjectContext();
				List<DBChatParticipant> participantList =
				ManagedObjectFactory$ChatParticipant.getParticipantsByRole(channelId, ElvavoChatMember.Role.Creator, moc);

				DBChatParticipant participant = null;

				if (participantList.isEmpty()) {
					participant = (DBChatParticipant) moc.createManagedObject(ElvavoTable.ChatParticipant);
					participant.setIdentityType(channelCreator.getType());
					participant.setRoomId(channelId);
					participant.setRole(channelCreator.getRole().ordinal());
				} else {
					participant = participantList.get(0);
				}
				participant.setJid(channelCreator.getJid());
				participant.setIdentityId(channelCreator.getRoomId());

				moc.saveContext();
			}
		}
	}

	/**
	 * Never returns null: a null context, an empty id or a channel with no admins gives an empty
	 * array.
	 */
	public static ElvavoChatMember[] getChannelAdmins(ManagedObjectContext moc, String channelId) {

		List<ElvavoChatMember> adminList = new ArrayList<ElvavoChatMember>();

		if (moc != null && !TextUtils.isEmpty(channelId)) {
			List<DBChatParticipant> participantList =
			ManagedObjectFactory$ChatParticipant.getParticipantsByRole(channelId, ElvavoChatMember.Role.Admin,
					true, moc);

			for (DBChatParticipant participant : participantList) {
				ElvavoChatMember admin = ElvavoChatMember.fromParticipant(participant);
				adminList.add(admin);
			}
		}

		return adminList.toArray(new ElvavoChatMember[adminList.size()]);
	}

	/**
	 * Creator is refused here; setChannelCreator handles it. Subscriber state is synced first, and
	 * the role is written only while the participant is a subscriber. An unknown participant is
	 * stored through insertToDatabase.
	 */
	public static void setMemberRole(String channelId, ElvavoChatMember member) {

		if (!TextUtils.isEmpty(channelId) && member != null) {
			String memberJid = member.getJid();
			ElvavoChatMember.Role role = member.getRole();
			ElvavoChatType memberType = member.getType();

			if (role == ElvavoChatMember.Role.Creator) {
				Log.info(TAG, "Don't use setMemberRole to setup Creator");
			} else {
				ManagedObjectContext moc = new ManagedObjectContext();
				DBChatParticipant participant = ManagedObjectFactory$ChatParticipant.getOrCreateParticipant(memberJid,
						memberType, channelId, false, moc);

				if (participant != null) {
					if (member.isActive() != participant.isActive()) {
						participant.setActive(member.isActive());
					}

					if (!participant.isActive()) {
						// Don't update
					} else {
						participant.setRole(role.ordinal());
					}

					moc.saveContext();
				} else {
					member.insertToDatabase(channelId, -1L);
				}
			}
		}
	}

	/**
	 * Resolves the message type in three steps: the embedded resource type, then the embedded
	 * file's MIME type, then normal. A null item returns null. A remote resource that is none of
	 * the three known classes sets nothing, so the file check still runs; a getType failure is
	 * handled the same as having no resource type.
	 */
	public static IM800Message.MessageContentType getContentType(ElvavoPubSubItem item) {
		IM800Message.MessageContentType contentType = null;

		if (item != null) {
			EmbeddedResource resource = item.getEmbeddedResource();
			if (resource != null) {
				EmbeddedResource.ResourceType resourceType = null;

				try {
					resourceType = resource.getType();
				} catch (Exception e) {
					resourceType = null;
				}

				if (resourceType != null) {
					switch (resourceType) {
					case animation:
						contentType = IM800Message.MessageContentType.animation;
						break;
					case sticker:
						contentType = IM800Message.MessageContentType.sticker;
						break;
					case voice_sticker:
						contentType = IM800Message.MessageContentType.voice_sticker;
						break;
					case remote:
						if (resource instanceof MessageElementFactory.EmbeddedYouKuResource) {
							contentType = IM800Message.MessageContentType.youku;
						} else if (resource instanceof MessageElementFactory.EmbeddedYouTubeResource) {
							contentType = IM800Message.MessageContentType.youtube;
						} else if (resource instanceof MessageElementFactory.EmbeddedITunesResource) {
							contentType = IM800Message.MessageContentType.itunes;
						}
						break;
					default:
						break;
					}
				}
			}

			if (contentType == null) {
				MessageElementFactory.EmbeddedFile embeddedFile = item.getEmbeddedFile();
				if (embeddedFile != null) {
					final String mimeType = embeddedFile.mimeType;
					if (!TextUtils.isEmpty(mimeType)) {
						// startsWith is case-sensitive, so the equalsIgnoreCase checks catch
						// upper-case forms: "Video/MP4" fails the prefix test but matches
						// "video/mp4" and becomes video, while "application/pdf" becomes file. An
						// empty MIME type leaves the type unset, so it ends as normal.
						if (mimeType.startsWith("image/") ||
								"image/jpeg".equalsIgnoreCase(mimeType)) {

							contentType = IM800Message.MessageContentType.image;
						} else if (
							mimeType.startsWith("video/") ||
								"video/mp4".equalsIgnoreCase(mimeType)) {

							contentType = IM800Message.MessageContentType.video;
						}else if (mimeType.startsWith("audio/") ||
								"audio/mp4a-latm".equalsIgnoreCase(mimeType)) {

							contentType = IM800Message.MessageContentType.audio;
						} else {
							contentType = IM800Message.MessageContentType.file;
						}
					}
				}
			}

			if (contentType == null) {
				contentType = IM800Message.MessageContentType.normal;
			}
		}

		return contentType;
	}

	/**
	 * True only for the three role-change types; null returns false.
	 */
	public static boolean isChannelSystemMessageType(IM800Message.MessageContentType type) {
		if (type != null) {
			switch (type) {
			case channel_roles_promote_admin:
			case channel_roles_demote_admin:
			case channel_roles_subscriber:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Stores the value in an Attribute row keyed by type "room_property", the property name and
	 * the channel id in extra1, creating the row when missing; a null value is stored as "".
	 * Nothing is saved here: the caller must call saveContext on moc, as handleRoleUpdate does.
	 */
	public static void setRoomProperty(final ManagedObjectContext moc, final String channelId,
			final ElvavoCCC$Property propName, final String propValue) {

		if (!TextUtils.isEmpty(channelId) && moc != null && propName != null) {
			String newValue = propValue == null ? "" : propValue;
			String[] selectionArgs = { "room_property", propName.getPropertyName(), channelId };
			String selection = "type=? AND name=? AND extra1=?";
			List<DBAttribute> attrList = moc.query(ElvavoTable.Attribute, selection, selectionArgs);
			DBAttribute channelProperties;
			if (attrList.isEmpty()) {
				channelProperties = (DBAttribute) moc.createManagedObject(ElvavoTable.Attribute);
				channelProperties.setExtra1(channelId);
				channelProperties.setType("room_property");
				channelProperties.setName(propName.getPropertyName());
			} else {
				channelProperties = attrList.get(0);
			}
			channelProperties.setValue(newValue);
		}
	}

	/**
	 * Reads the row written by setRoomProperty. Returns null when the row is missing or an
	 * argument is invalid, so an empty stored value can be told apart from a missing one.
	 */
	public static String getRoomProperty(final ManagedObjectContext moc, final String channelId,
			final ElvavoCCC$Property propName) {
		if (!TextUtils.isEmpty(channelId) && moc != null && propName != null) {

			String[] selectionArgs = { "room_property", propName.getPropertyName(), channelId };
			String selection = "type=? AND name=? AND extra1=?";
			List<DBAttribute> attrList = moc.query(ElvavoTable.Attribute, selection, selectionArgs);
			if (!attrList.isEmpty()) {
				final DBAttribute attr = attrList.get(0);
				return attr.getValue();
			}
		}

		return null;
	}

	/**
	 * Deletes straight from the table through the static delete, not through a context, and
	 * returns the number of rows removed; invalid arguments return 0.
	 */
	private static int deleteRoomProperty(final String channelId, final ElvavoCCC$Property propName) {
		if (!TextUtils.isEmpty(channelId) && propName != null) {

			String[] selectionArgs = { "room_property", propName.getPropertyName(), channelId };
			String selection = "type=? AND name=? AND extra1=?";
			return ManagedObjectContext.delete(ElvavoTable.Attribute, selection, selectionArgs);
		}
		return 0;
	}

	/**
	 * The stored path is resolved with URI.resolve against the file server URI. With base path
	 * "/fs/", the path "img/a.png" gives "/fs/img/a.png"; with "/fs" and no trailing slash it
	 * gives "/img/a.png"; an absolute URL is returned unchanged. Returns null when either part is
	 * missing.
	 */
	public static String getChannelImageUrl(ManagedObjectContext moc, String channelId) {
		String path = getRoomProperty(moc, channelId, ElvavoCCC$Property.channelImageUrl);
		URI baseUrl = ElvavoUriUtil.getFileServerUri();

		if (baseUrl != null && !TextUtils.isEmpty(path)) {
			URI uri = baseUrl.resolve(path);
			return uri.toString();
		}

		return null;
	}

	public static void syncLastChannelPost(String channelId) {
		syncLastChannelPost(channelId, (Boolean) null);
	}

	public static void syncLastChannelPost(String channelId, Boolean forceMarkAsRead) {
		syncLastChannelPost(channelId, forceMarkAsRead, null);
	}

	/**
	 * Queues a SyncLastChannelPostTask on ChannelPostManager's update queue. forceMarkAsRead and
	 * callback are applied only when non-null, so a null Boolean leaves the task's override unset.
	 * An empty id queues nothing and never calls the callback.
	 */
	public static void syncLastChannelPost(String channelId, Boolean forceMarkAsRead,
			ChannelPostManager.UpdateTaskCallback callback) {
		if (!TextUtils.isEmpty(channelId)) {
			SyncLastChannelPostTask syncLastChannelPostTask = new SyncLastChannelPostTask();
			syncLastChannelPostTask.setRoomId(channelId);
			if (forceMarkAsRead != null) {
				syncLastChannelPostTask.setOverrideResult(forceMarkAsRead);
			}
			if (callback != null) {
				syncLastChannelPostTask.setCallback(callback);
			}
			ChannelPostManager.getInstance().enqueueUpdate(syncLastChannelPostTask);
		}
	}

	/**
	 * The channel id is handed to the task through setPostId, and the task goes on the request
	 * queue, not the update queue that syncLastChannelPost uses.
	 */
	public static void retrieveRecentChannelPosts(String channelId) {
		if (!TextUtils.isEmpty(channelId)) {
			RetrieveRecentChannelPostTask task = new RetrieveRecentChannelPostTask();
			task.setPostId(channelId);
			ChannelPostManager.getInstance().enqueueRequest(task);
		}
	}

	/**
	 * Both ids are required; the deletion runs as a patch applied by ChannelSystemMessageManager.
	 */
	public static void deleteChannelSystemMessage(String channelId, String localId) {
		if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(localId)) {
			DeleteChannelSystemMessagePatch patch = new DeleteChannelSystemMessagePatch();
			patch.setChannelId(channelId);
			patch.setMessageId(localId);
			ChannelSystemMessageManager.getInstance().applyPatch(patch);
		}
	}

	/**
	 * A successful send only means the request left; the outcome arrives through
	 * ChannelCreateIQCallback. A disconnected channel, or a send code other than NO_ERROR, is
	 * posted to onCreateFailure on the main thread.
	 */
	public static void createChannel(String channelId, String title, String description,
			ElvavoChatChannel.ChannelPrivacy channelPrivacy, final ElvavoCCC$CreateChannelChatRoomCallBack callback) {

		ElvavoError result = ElvavoError.NO_ERROR;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			ChannelCreateRequest iq = new ChannelCreateRequest();
			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());

			ElvavoChatChannel chatChannel = iq.getChannel();
			chatChannel.setChannelNode(channelId);
			chatChannel.setTitle(title);
			chatChannel.setDescription(description);
			chatChannel.setChannelPrivacy(channelPrivacy);

			result = ElvavoError.fromCode(channel.sendIQ(iq, new ElvavoCCC$ChannelCreateIQCallback(iq, callback)));

		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			if (callback != null) {
				final ElvavoError finalError = result;
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callback.onCreateFailure(finalError, null);
					}
				});
			}
		}
	}

	/**
	 * Marks posts deleted locally and notifies listeners. Iterables.filter returns a live view
	 * whose predicate is checked again on each pass, while postIdsToLog is a copy taken before any
	 * post changes. When every post is already deleted, listeners are still notified and the
	 * database is not touched. A failed save returns without notifications; otherwise the room
	 * summary is updated, then room and post listeners are told, with the full postList, including
	 * posts that were already deleted.
	 */
	public static void markPostsAsDeleted(final String channelId, final List<DBChannelPost> postList) {

		if (postList != null && !postList.isEmpty()) {
			Iterable<DBChannelPost> notDeletedPosts = Iterables.filter(postList, new Predicate<DBChannelPost>() {

				@Override
				public boolean apply(DBChannelPost post) {
					return post.getLastAction() != ChannelPostActionType.DELETE;
				}
			});

			List<String> postIdsToLog = Lists.newArrayList(Iterables.transform(notDeletedPosts,
					new Function<DBChannelPost, String>() {

				@Override
				public String apply(DBChannelPost input) {
					return input.getLocalId();
				}
			}));

			if (postIdsToLog.isEmpty()) {
				Log.info(TAG, "markPostsAsDeleted: the required posts are already marked as deleted. posts : "
						+ Arrays.toString(postIdsToLog.toArray()));
				ChannelPostManager.getInstance().notifyPostsReceived(channelId, false, postList);

				return;
			}

			ManagedObjectContext context = new ManagedObjectContext();
			// The filter checks each post just before its lastAction is changed, so the update
			// does not alter which posts this loop visits.
			for (DBChannelPost post : notDeletedPosts) {
				post.setLastAction(ChannelPostActionType.DELETE);
				post.setReadStatus(true);
				post.setRemovedLocally(true);

				context.addManagedObject(post);
			}

			boolean saved = context.saveContext();
			if (!saved) {
				Log.info(TAG, "markPostsAsDeleted: no posts was marked for " + Arrays.toString(postIdsToLog.toArray()));
				return;
			}

			DBChannelChatRoom.updateAfterPostsDeleted(channelId);
			ChannelChatRoomManager.getInstance().notifyChannelUpdated(channelId);

			ChannelPostManager.getInstance().notifyPostsReceived(channelId, false, postList);
		} else {
			Log.info(TAG, "markPostsAsDeleted: for " + channelId + " post id list is null or empty " + postList);
		}
	}

	/**
	 * Counts posts that are unread and not removed locally, by loading the matching rows and
	 * taking the cursor's row count. Returns -1 when no usable cursor is available. Posts marked
	 * deleted but not removed locally still count.
	 */
	public static int countUnreadPosts(String channelId) {
		String[] playArgs = { channelId };
		Cursor cursor = ElvavoCursorFactory.queryTableDefault(DBChannelPost.table,
				"readStatus = 0 AND removedLocally != 1 AND channelId=?", playArgs);

		int unreadCount = -1;
		if (cursor != null) {
			try {
				if (!cursor.isClosed()) {
					unreadCount = cursor.getCount();
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return unreadCount;
	}

	/**
	 * Zero or negative counts are stored as 0, and an unknown channel changes nothing. Saves at
	 * once in its own context.
	 */
	public static void setUnreadCount(String channelId, int count) {
		ManagedObjectContext moc = new ManagedObjectContext();
		DBChannelChatRoom channel = getChannelChatRoom(moc, channelId);
		if (channel != null) {
			channel.setUnreadCount(count > 0 ? count : 0L);
			moc.saveContext();
		}
	}

	/**
	 * Offline with more than 5 unread posts, the count is raised by one locally instead of queuing
	 * a sync, so 6 unread become 7. At 5 or fewer, or when online, a sync is queued; only when it
	 * reports no sync is the unread count recounted and raised by one. A count of -1 from a failed
	 * cursor also takes the sync path.
	 */
	public static void notifyNewPost(final String channelId, String postId,
			final ElvavoPushNotificationType notificationType) {

		int actualPendingCount = countUnreadPosts(channelId);

		// When offline with many pending posts, just increase the unread count
		boolean isConnected = ElvavoNetworkUtil.isNetworkConnected();
		if (!isConnected && actualPendingCount > 5) {
			int newValue = actualPendingCount + 1;
			setUnreadCount(channelId, newValue);
		} else {
			syncLastChannelPost(channelId, null, new ChannelPostManager.UpdateTaskCallback() {
				@Override
				public void onUpdateFinished(boolean synced, ChannelPostManager.UpdateTask task) {
					// The unread count was already recalculated when the sync stored the posts
					if (!synced) {
						int newValue = countUnreadPosts(channelId) + 1;
						setUnreadCount(channelId, newValue);
					}
				}
			});
		}
	}

	/**
	 * Stores a fetched channel as its chat room through a ChannelInfoSyncPatch; refresh also syncs
	 * the channel's posts once the room is stored. The callback (may be null) hears the outcome
	 * on the main thread.
	 */
	static void loadChannelChatRoom(String channelId, boolean refresh, ElvavoChatChannel channel,
			final ElvavoChatRoom$Callback callback) {
		final ChannelInfoSyncPatch patch = new ChannelInfoSyncPatch(channel);
		patch.setRoomId(channelId);
		patch.setSyncPostMode(refresh ? ChannelInfoSyncPatch.SyncChannelPostMode.SYNC_AFTER_UPDATE
				: ChannelInfoSyncPatch.SyncChannelPostMode.NO_SYNC);
		patch.setCompletionCallback(new ChatRoomUpdateManager.UpdatePatchCallback() {
			@Override
			public void onPatchResult(final boolean patchApplied, ChatRoomUpdateManager.UpdatePatch updatePatch) {
				if (callback != null) {
					ElvavoServiceExecutor.postToMainThread(new Runnable() {
						@Override
						public void run() {
							if (patchApplied) {
								callback.onSuccess();
							} else {
								// A patch that fails without recording an error is reported as
								// UNKNOWN.
								callback.onError(patch.getError() != null ? patch.getError() : ElvavoError.UNKNOWN, null);
							}
						}
					});
				}
			}
		});
		ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
	}

	/**
	 * The connection is checked before the id, so an empty id while disconnected is reported as
	 * NETWORK_NOT_AVAILABLE rather than as an invalid parameter. Immediate failures go to
	 * onRetrieveError on the main thread; the reply goes to ChannelRetrieveIQCallback.
	 */
	public static void retrieveChannelChatRoom(final String channelId,
			final ElvavoCCC$RetrieveChannelChatRoomCallBack callback) {

		ElvavoError result = ElvavoError.NO_ERROR;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			if (TextUtils.isEmpty(channelId)) {
				result = ElvavoError.DC_40008_INVALID_PARAMETER;
			} else {
				ChannelRetrieveRequest iq = new ChannelRetrieveRequest();
				iq.setFrom(ElvavoDatabase$User.currentUser.getString());
				iq.setTo(getSdkUrl());
				iq.setNodeId(channelId);

				result = ElvavoError.fromCode(channel.sendIQ(iq,
						new ElvavoCCC$ChannelRetrieveIQCallback(channelId, callback)));
			}

		} else {
			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			if (callback != null) {
				final ElvavoError finalError = result;
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callback.onRetrieveError(channelId, finalError, null);
					}
				});
			}
		}
	}

	/**
	 * The same request as retrieveChannelChatRoom, but without a node id and with
	 * ChannelChatRoomManager.SYNC_TIMEOUT_MS as its timeout; the reply goes to
	 * ChannelRetrieveAllIQCallback.
	 */
	public static void retrieveAllChannelChatRooms(final ElvavoCCC$RetrieveAllChannelChatRoomCallBack callBack) {

		ElvavoError result = ElvavoError.NO_ERROR;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			ChannelRetrieveRequest iq = new ChannelRetrieveRequest();
			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());

			iq.setCustomTimeout(ChannelChatRoomManager.SYNC_TIMEOUT_MS);

			result = ElvavoError.fromCode(channel.sendIQ(iq, new ElvavoCCC$ChannelRetrieveAllIQCallback(callBack)));

		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			if (callBack != null) {
				final ElvavoError finalError = result;
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callBack.onRetrieveError(finalError, null);
					}
				});
			}
		}
	}

	/**
	 * Only sends the delete request; deleteChannelChatRoom removes local data itself once
	 * onDeleteSuccess is called. Immediate failures reach onDeleteResult on the main thread.
	 */
	public static void deleteChannel(String channelId, ElvavoCCC$DeleteChatRoomResponseCallBack callback) {
		ElvavoError result = ElvavoError.NO_ERROR;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			ChannelDeleteRequest iq = new ChannelDeleteRequest();

			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());
			iq.setNodeId(channelId);

			result = ElvavoError.fromCode(channel.sendIQ(iq, new ElvavoCCC$ChannelDeleteIQCallback(channelId, callback)));

		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			if (callback != null) {
				final ElvavoError finalError = result;
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callback.onDeleteResult(channelId, finalError, null);
					}
				});
			}
		}
	}

	/**
	 * The target has the form channels/<channelId>@<carrier>?subscriber=<user jid>. The jid is
	 * URL-encoded except for '@', so a space becomes %20. Only a missing current user, or an
	 * exception thrown while starting the transfer, is reported here, posted to
	 * progress.onError. A download reports its completion with the local path as the message.
	 */
	private static void transferChannelFile(String channelId, String filePath, FileServer.Store store,
			boolean upload, final _ProgressListener progress) {
		final String userJid = ElvavoDatabase$User.currentUser.getString();

		final ElvavoError result;
		if (!TextUtils.isEmpty(userJid)) {
			boolean isError = false;
			try {
				// Example: channel "news_1", carrier "c" and user "a b@c" give
				// "channels/news_1@c?subscriber=a%20b@c".
				String jid = "channels/" + channelId + "@" + ElvavoDatabase$User.carrier.getString() + "?subscriber="
						+ Uri.encode(userJid, "@");

				if (upload) {
					ElvavoConnectImpl.getInstance().getFileUpload().uploadFileByPath(null, filePath, jid, store, false, progress);
				} else {
					// The file server path of the target, fetched from the FS allocations in turn.
					FileDownload.downloadAsync(store.buildPath(jid), filePath, new ProgressListener() {
						@Override
						public void onStart(String id, long length) {
							// The listener is given null in place of the download's own id, and
							// onError forwards only the code, with a null message. Each call is
							// skipped when progress is null.
							if (progress != null) progress.onStart(null, length);
						}

						@Override
						public void onProgress(long downloaded) {
							if (progress != null) progress.onProgress(downloaded);
						}

						@Override
						public void onComplete(int statusCode, String fileId, String path, Map<String, String> fileUrls) {
							if (progress != null) progress.onComplete(statusCode, path, null, fileUrls);
						}

						@Override
						public void onError(int code, String message) {
							if (progress != null) progress.onError(code, null);
						}
					});
				}
			} catch (Exception e) {
				Log.warn(TAG, e.toString(), e);
				isError = true;
			}

			if (isError) {
				result = ElvavoError.UNKNOWN;
			} else {
				result = ElvavoError.NO_ERROR;
			}
		} else {
			result = ElvavoError.UNKNOWN;
		}

		if (result != ElvavoError.NO_ERROR) {
			if (progress != null) {
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						progress.onError(result.getCode(), null);
					}
				});
			}
		}
	}

	/**
	 * Uploads to the profile store; the caller's listener is wrapped in
	 * ChannelImageProgressListener together with the channel id.
	 */
	public static void uploadChannelProfileImage(final String channelId, String filePath,
			_ProgressListener callback) {
		transferChannelFile(channelId, filePath, FileServer.Store.profile, true,
				new ElvavoCCC$ChannelImageProgressListener(channelId, callback));
	}

	/**
	 * Downloads from the profile store into filePath, with the same wrapping as the upload.
	 */
	public static void downloadChannelProfileImage(final String channelId, String filePath,
			_ProgressListener callback) {
		transferChannelFile(channelId, filePath, FileServer.Store.profile, false,
				new ElvavoCCC$ChannelImageProgressListener(channelId, callback));
	}

	/**
	 * Sends one form field per request; with a null property the request carries no field. The
	 * reply callback receives the channel id, property and value, and immediate failures go to
	 * onPropertyUpdateError on the main thread.
	 */
	private static void updateChannelProperty(String channelId, ElvavoChatChannel.Field property, String value,
			ElvavoCCC$UpdateChannelPropertyCallBack callBack) {

		ElvavoError result = ElvavoError.NO_ERROR;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			ChannelPropertyUpdateRequest iq = new ChannelPropertyUpdateRequest();
			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());
			iq.setNodeId(channelId);

			if (property != null) {
				iq.getForm().setValue(property.getFieldName(), property.getFieldType(), value);
			}

			result = ElvavoError.fromCode(channel.sendIQ(iq,
					new ElvavoCCC$ChannelPropertyUpdateIQCallback(channelId, property, value, callBack)));

		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			if (callBack != null) {
				final ElvavoError finalError = result;
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callBack.onPropertyUpdateError(channelId, finalError, null);
					}
				});
			}
		}
	}

	/**
	 * The channel's last-read date: posts dated up to it count as read. -1 when the channel is
	 * unknown or nothing was read yet.
	 */
	public static long getLastUnreadPostDate(String channelId) {
		DBChannelChatRoom channelChatRoom = getChannelChatRoom(new ManagedObjectContext(), channelId);
		return channelChatRoom != null ? channelChatRoom.getLastRead(-1L) : -1L;
	}

	/**
	 * Only moves the last-read date forward: with 1000 stored, 900 returns false and changes
	 * nothing, while 1200 is stored and returns true. Dates of 0 or less are ignored. Nothing is
	 * saved; the caller saves moc.
	 */
	public static boolean updateChannelLastRead(ManagedObjectContext moc, final String channelId, long postDate) {
		boolean result = false;
		if (postDate > 0) {
			DBChannelChatRoom channelChatRoom = getChannelChatRoom(moc, channelId);
			if (channelChatRoom != null) {
				final long currentLastRead = channelChatRoom.getLastRead(-1L);
				if (postDate > currentLastRead) {
					channelChatRoom.setLastRead(postDate);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Like updateChannelLastRead, but also sets the unread count when unreadPosts is 0 or more and
	 * differs from the stored count. Both updates are skipped when lastRead is 0 or less, even if
	 * unreadPosts is valid. Returns true when either field changed; the caller saves moc.
	 */
	public static boolean updateChannelRoomState(ManagedObjectContext moc, String channelId, long lastRead,
			int unreadPosts) {
		boolean result = false;
		if (lastRead > 0) {
			DBChannelChatRoom channelChatRoom = getChannelChatRoom(moc, channelId);
			if (channelChatRoom != null) {
				final long currentLastRead = channelChatRoom.getLastRead(-1L);
				if (lastRead > currentLastRead) {
					channelChatRoom.setLastRead(lastRead);
					result = true;
				}
				if (unreadPosts >= 0
						&& channelChatRoom.getUnreadCount() != unreadPosts) {

					channelChatRoom.setUnreadCount(unreadPosts);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * A null title is sent as an empty string.
	 */
	public static void updateChannelTitle(String channelId, String title,
			ElvavoCCC$UpdateChannelPropertyCallBack callBack) {

		final String value = title == null ? "" : title;
		updateChannelProperty(channelId, ElvavoChatChannel.Field.TITLE, value, callBack);
	}

	/**
	 * A null description is sent as an empty string.
	 */
	public static void updateChannelDescription(String channelId, String description,
			ElvavoCCC$UpdateChannelPropertyCallBack callBack) {

		final String value = description == null ? "" : description;
		updateChannelProperty(channelId, ElvavoChatChannel.Field.DESCRIPTION, value, callBack);
	}

	/**
	 * A null or empty theme is sent as "default".
	 */
	public static void updateChannelTheme(String channelId, String theme,
			ElvavoCCC$UpdateChannelPropertyCallBack callBack) {

		final String value = TextUtils.isEmpty(theme) ? DEFAULT_THEME : theme;
		updateChannelProperty(channelId, ElvavoChatChannel.Field.THEME, value, callBack);
	}

	/**
	 * A null status or DELETED is refused locally: DC_40008_INVALID_PARAMETER is posted to the
	 * callback and no request is sent. Any other status is sent by its enum name.
	 */
	public static void updateChannelStatus(String channelId, ElvavoChatChannel.ChannelStatus channelStatus,
			ElvavoCCC$UpdateChannelPropertyCallBack callBack) {

		ElvavoError result = channelStatus != null && channelStatus != ElvavoChatChannel.ChannelStatus.DELETED ?
		ElvavoError.NO_ERROR : ElvavoError.DC_40008_INVALID_PARAMETER;

		if (result == ElvavoError.NO_ERROR) {
			final String value = channelStatus.name();
			updateChannelProperty(channelId, ElvavoChatChannel.Field.CHANNEL_STATUS, value, callBack);
		} else {
			if (callBack != null) {
				final ElvavoError finalError = result;
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callBack.onPropertyUpdateError(channelId, finalError, null);
					}
				});
			}
		}
	}

	/**
	 * Every jid gets the same role in the subscription. The IQ carries the role as given, while
	 * the response callback gets NONE in place of a null role. On an immediate failure, jids is
	 * passed as both of the error callback's jid arguments.
	 */
	public static void modifyChannelSubscribers(String channelId, String[] jids, ElvavoChatChannel.SubscribeRole role,
			ElvavoCCC$ModifyChannelSubscribersResponseCallBack callback) {

		ElvavoError result = null;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			ChannelModifySubscribersRequest iq = new ChannelModifySubscribersRequest();
			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());

			MessageElementFactory.ChannelSubscription channelSub = iq.getSubscription();
			channelSub.setNodeId(channelId);
			if (jids != null) {
				for (String jid : jids) {
					channelSub.setSubscriptionStatus(jid, role);
				}
			}

			result = ElvavoError.fromCode(channel.sendIQ(iq,
					new ElvavoCCC$ModifySubscribersIQCallback(channelId, jids,
							role != null ? role : ElvavoChatChannel.SubscribeRole.NONE, callback)));

		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			if (callback != null) {
				final ElvavoError finalError = result;
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callback.onSubscribersModifyError(channelId, jids, jids, role, finalError, null);
					}
				});
			}
		}
	}

	/**
	 * Every listed jid is set to the MEMBER role name in one affiliation request; the reply goes
	 * to ChannelDemoteAdminCallback.
	 */
	public static void demoteChannelAdministrators(String channelId, String[] jids,
			ElvavoCCC$ChannelDemoteAdministratorResponseCallBack callback) {

		ElvavoError result = null;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			ChannelDemoteAdministratorRequest iq = new ChannelDemoteAdministratorRequest();
			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());

			MessageElementFactory.ChannelAffiliation channelAffiliation = iq.getAffiliation();
			channelAffiliation.setNodeId(channelId);
			channelAffiliation.setRole(ElvavoChatChannel.SubscribeRole.MEMBER.getRoleName());
			if (jids != null) {
				for (String jid : jids) {
					channelAffiliation.addJid(jid);
				}
			}

			result = ElvavoError.fromCode(channel.sendIQ(iq,
					new ElvavoCCC$ChannelDemoteAdminCallback(channelId, jids, callback)));

		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			if (callback != null) {
				final ElvavoError finalError = result;
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callback.onDemoteAdministratorResult(channelId, jids, finalError, null);
					}
				});
			}
		}
	}

	/**
	 * Subscribing needs the channel object: without one, the channel is retrieved first and this
	 * method runs again with it, and a retrieval error is passed to callback.onError directly from
	 * the retrieve callback. Unsubscribing never retrieves. The request always names the current
	 * user as the subscriber.
	 */
	private static void setSubscribeStatus(final String channelId, final boolean sub,
			final ElvavoChatChannel chatChannel, ElvavoChatRoom$Callback callback) {
		if (chatChannel == null && sub) {
			// Retrieve the channel first, then subscribe with it
			ElvavoCCC.retrieveChannelChatRoom(channelId, new ElvavoCCC$RetrieveChannelChatRoomCallBack() {

				@Override
				public void onChannelRetrieved(ElvavoChatChannel retrievedChannel) {
					setSubscribeStatus(channelId, sub, retrievedChannel, callback);
				}

				@Override
				public void onRetrieveError(String chatRoomId, ElvavoError error, String errorMessage) {
					if (callback != null) {
						callback.onError(error, errorMessage);
					}
				}
			});
		} else {
			ElvavoError serverResult = null;
			final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

			if (channel != null && channel.isConnected()) {

				ChannelSetSubscribeStatusRequest iq = new ChannelSetSubscribeStatusRequest();
				iq.setFrom(ElvavoDatabase$User.currentUser.getString());
				iq.setTo(getSdkUrl());
				iq.setChannelId(channelId);
				iq.setSubscribe(sub);
				iq.setJid(ElvavoDatabase$User.currentUser.getString());

				serverResult = ElvavoError.fromCode(channel.sendIQ(iq,
						new ElvavoCCC$SetSubscribeStatusIQCallback(channelId, sub, chatChannel, callback)));

			} else {
				Log.error(TAG, "Connection is not valid");
				serverResult = ElvavoError.NETWORK_NOT_AVAILABLE;
			}

			if (serverResult != ElvavoError.NO_ERROR) {
				if (callback != null) {
					final ElvavoError finalError = serverResult;
					ElvavoServiceExecutor.postToMainThread(new Runnable() {

						@Override
						public void run() {
							callback.onError(finalError, null);
						}
					});
				}
			}
		}
	}

	public static void subscribeChannel(String channelId, ElvavoChatRoom$Callback callback) {
		subscribeChannel(channelId, (ElvavoChatChannel) null, callback);
	}

	public static void subscribeChannel(String channelId, ElvavoChatChannel chatChannel,
			ElvavoChatRoom$Callback callback) {
		setSubscribeStatus(channelId, true, chatChannel, callback);
	}

	public static void unsubscribeChannel(String channelId, ElvavoChatRoom$Callback callback) {
		unsubscribeChannel(channelId, null, callback);
	}

	public static void unsubscribeChannel(String channelId, ElvavoChatChannel chatChannel,
			ElvavoChatRoom$Callback callback) {
		setSubscribeStatus(channelId, false, chatChannel, callback);
	}

	/**
	 * One preference field is sent per request, or none when key is null; the reply callback
	 * receives key and value. Immediate failures go to onPreferenceModifyError on the main thread.
	 */
	private static void modifySubscriberPreference(String channelId,
			final ElvavoChatChannel.SubscriberPreference key, final String value,
			ElvavoCCC$ModifySubscriberPreferenceResponseCallBack callBack) {

		ElvavoError result = null;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			ModifySubscriberPreferenceRequest iq = new ModifySubscriberPreferenceRequest();
			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());

			// Preferences are only set for the current user
			iq.setChannelId(channelId);
			iq.setSubscriberJid(ElvavoDatabase$User.currentUser.getString());

			if (key != null) {
				iq.getPreferences().setValue(key.getFieldName(), key.getFieldType(), value);
			}

			result = ElvavoError.fromCode(channel.sendIQ(iq,
					new ElvavoCCC$ModifySubscriberPreferenceIQCallback(channelId, key, value, callBack)));

		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			if (callBack != null) {
				final ElvavoError finalError = result;
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callBack.onPreferenceModifyError(channelId, finalError, null);
					}
				});
			}
		}
	}

	/**
	 * offline true sends "0" and false sends "1", the opposite mapping from the alert and smart
	 * notification setters.
	 */
	public static void setDeliverPreference(String channelId, boolean offline,
			ElvavoCCC$ModifySubscriberPreferenceResponseCallBack callBack) {

		modifySubscriberPreference(
				channelId, ElvavoChatChannel.SubscriberPreference.DELIVER,
				offline ? "0" : "1", callBack);
	}

	/**
	 * visible true sends "1", false sends "0".
	 */
	public static void setAlertPreference(String channelId, boolean visible,
			ElvavoCCC$ModifySubscriberPreferenceResponseCallBack callBack) {

		modifySubscriberPreference(
				channelId, ElvavoChatChannel.SubscriberPreference.ALERT,
				visible ? "1" : "0", callBack);
	}

	/**
	 * hideContent true sends "1", false sends "0".
	 */
	public static void setSmartNotificationPreference(String channelId, boolean hideContent,
			ElvavoCCC$ModifySubscriberPreferenceResponseCallBack callBack) {

		modifySubscriberPreference(
				channelId, ElvavoChatChannel.SubscriberPreference.SMART_NOTIFICATION,
				hideContent ? "1" : "0", callBack);
	}

	/**
	 * Wraps the single item id in an array for the general overload.
	 */
	public static void retrieveChannelMessages(ChannelMessageRetrieveRequest.QueryPurpose queryType,
			String channelId, String itemId, boolean after, int count,
			ElvavoCCC$RetrieveMessageResponseCallBack callBack) {
		retrieveChannelMessages(queryType, channelId, new String[] { itemId }, after, count,
				callBack);
	}

	/**
	 * queryType must be non-null, since a switch on null throws NullPointerException. PARTICULAR
	 * sends every id, while UPDATES and the default page fetch use only the first id, or none for
	 * a null or empty array. RECENT ignores the ids and uses only count.
	 */
	public static void retrieveChannelMessages(ChannelMessageRetrieveRequest.QueryPurpose queryType,
			String channelId, String[] itemIds, boolean after, int count,
			ElvavoCCC$RetrieveMessageResponseCallBack callback) {

		ElvavoError result = null;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			ChannelMessageRetrieveRequest iq;
			switch (queryType) {
			case RECENT:
				iq = ChannelMessageRetrieveRequest.newRecentRequest(count);
				break;
			case PARTICULAR:
				iq = ChannelMessageRetrieveRequest.newParticularRequest(itemIds);
				break;
			case UPDATES:
				iq = ChannelMessageRetrieveRequest.newUpdatesRequest(
						itemIds == null || itemIds.length == 0 ? null : itemIds[0],
						after, count);
				break;
			// Covers PAGE_FETCH and any other purpose.
			default:
				iq = ChannelMessageRetrieveRequest.newPageFetchRequest(
						itemIds == null || itemIds.length == 0 ? null : itemIds[0],
						after, count);
			}

			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());
			iq.setNodeId(channelId);

			result = ElvavoError.fromCode(channel.sendIQ(iq,
					new ElvavoCCC$RetrieveMessageIQCallback(channelId, callback)));

		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			if (callback != null) {
				final ElvavoError finalError = result;
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callback.onMessageError(channelId, finalError, null);
					}
				});
			}
		}
	}

	/**
	 * Errors here are reported synchronously on the caller's thread. A null iq calls
	 * onResult(null, null), and a send failure calls onError with an error IQ. Returns true only
	 * when the request was handed to the channel. callback must be non-null.
	 */
	public static boolean sendIQ(ElvavoIQ iq, final ElvavoIQCallback callback) {
		if (iq == null) {
			callback.onResult(null, null);
			return false;
		}

		ElvavoError result = null;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());

			result = ElvavoError.fromCode(channel.sendIQ(iq, callback));

		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			ElvavoIQ errorIQ = ElvavoIQ.newIQError(result);
			callback.onError(errorIQ);
			return false;
		}

		return true;
	}

	public static void retrieveRecentMessages(String channelId, int count,
			ElvavoCCC$RetrieveMessageResponseCallBack callback) {
		retrieveChannelMessages(ChannelMessageRetrieveRequest.QueryPurpose.RECENT, channelId, (String[]) null, false,
				count, callback);
	}

	/**
	 * A page fetch with after set to false; retrieveNewerMessages differs only in passing true.
	 */
	public static void retrieveOlderMessages(String channelId, String itemId, int count,
			ElvavoCCC$RetrieveMessageResponseCallBack callback) {
		retrieveChannelMessages(ChannelMessageRetrieveRequest.QueryPurpose.PAGE_FETCH, channelId, itemId, false,
				count, callback);
	}

	public static void retrieveNewerMessages(String channelId, String itemId, int count,
			ElvavoCCC$RetrieveMessageResponseCallBack callback) {
		retrieveChannelMessages(ChannelMessageRetrieveRequest.QueryPurpose.PAGE_FETCH, channelId, itemId, true,
				count, callback);
	}

	/**
	 * When connected, channelIds must be non-null, and both arrays are read in parallel: entry i
	 * of each forms one channel entry, so the timestamp array must be at least as long as the id
	 * array. Uses ChannelChatRoomManager.DEFAULT_TIMEOUT_MS, and immediate failures go to
	 * onUnreadStatusError on the main thread.
	 */
	public static void retrieveUnreadStatus(final String[] channelIds, final long[] lastViewedTimestamps,
			final ElvavoCCC$RetrieveChannelsUnreadStatusResponseCallBack callback) {

		ElvavoError result = null;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			ChannelUnreadCountRequest iq = new ChannelUnreadCountRequest();

			iq.setCustomTimeout(ChannelChatRoomManager.DEFAULT_TIMEOUT_MS);

			for (int i = 0; i < channelIds.length; i++) {
				iq.addChannel(channelIds[i], lastViewedTimestamps[i]);
			}

			result = ElvavoError.fromCode(channel.sendIQ(iq, new ElvavoCCC$UnreadStatusIQCallback(channelIds, callback)));

		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR && callback != null) {
			final ElvavoError finalError = result;
			ElvavoServiceExecutor.postToMainThread(new Runnable() {

				@Override
				public void run() {
					callback.onUnreadStatusError(channelIds, finalError, null);
				}
			});
		}
	}

	/**
	 * Builds the report from the device id, channel id and message. Without a database context
	 * nothing is sent, and UNKNOWN is posted to the callback.
	 */
	public static void reportChannel(String channelId, String message, ElvavoChatRoom$Callback callback) {

		ElvavoError result = null;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			final Context context = ElvavoDB.getContext();
			if (context != null) {
				ReportChannelRequest request = new ReportChannelRequest();
				request.setDeviceId(new DeviceInfoHelper(context).getDeviceId());
				request.setChannelId(channelId);
				request.setMessage(message);

				ReportChannelIQ iq = new ReportChannelIQ(request);
				iq.setTo(getSdkUrl());

				// Any error IQ reaches the callback as UNKNOWN. onResult and onError both go through
				// onComplete, so both paths post to the callback the same way.
				result = ElvavoError.fromCode(channel.sendIQ(iq, new ElvavoIQCallback() {

					@Override
					public void onResult(String id, ElvavoIQ reply) {
						onComplete(reply, null);
					}

					private void onComplete(final ElvavoPacket packet, final ElvavoIQ errorIQ) {
						if (callback == null) {
							return;
						}

						ElvavoServiceExecutor.postToMainThread(new Runnable() {

							@Override
							public void run() {
								if (errorIQ == null) {
									callback.onSuccess();
								} else {
									callback.onError(ElvavoError.UNKNOWN, null);
								}
							}
						});
					}

					@Override
					public void onError(ElvavoIQ errorIQ) {
						onComplete(null, errorIQ);
					}
				}));
			} else {

				result = ElvavoError.UNKNOWN;
			}

		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			if (callback != null) {
				final ElvavoError finalError = result;
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callback.onError(finalError, null);
					}
				});
			}
		}
	}

	/**
	 * Publishes a stored post by one of three routes: a compressible video goes to the compress
	 * provider, a file with no url and no embedded resource is queued for upload, and anything
	 * else is published at once. Results reach callBack through each route's own callback object.
	 * A null data.post does nothing.
	 */
	static void publishChannelPost(ChannelPostData data, ElvavoCCC$PublishMessageResponseCallBack callBack) {

		DBChannelPost post = data.post;
		DBChannelPostMediaItem mediaItem = data.mediaItem;
		boolean hasMediaItem = (mediaItem != null);

		ElvavoError result = ElvavoError.UNKNOWN;

		if (post != null) {
			// The delivering status is written only when it changes, so running again for the same
			// post, as the compress callback does, does not save again.
			if (post.getStatus() != IM800Message.MessageStatus.OUTGOING_DELIVERING) {
				ManagedObjectContext moc = new ManagedObjectContext();
				post.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
				moc.addManagedObject(post);

				if (hasMediaItem) {
					moc.addManagedObject(mediaItem);
				}

				moc.saveContext();
			}

			boolean uploadHandled = false;

			// A video still allowed to be compressed goes through the compress provider first; its
			// callback clears the flag, so the publish it starts goes straight to the upload.
			if (hasMediaItem && mediaItem.getType() == IM800Message.MessageContentType.video
					&& mediaItem.isAllowVideoCompress()) {
				IChannelVideoCompressProvider channelProvider = ProviderManager.getInstance()
						.getChannelVideoCompressProvider();
				if (channelProvider != null) {
					channelProvider.compressVideo(mediaItem.getFileLocalPath(), // filePath
							post.getChannelId(), // channelId
							post.getLocalId(), // localId
							new ElvavoCCC$VideoCompressPublishCallback(post, mediaItem, callBack));
					uploadHandled = true;
				} else {
					// Without a provider the video is not compressed and goes through the upload
					// or publish route below.
					Log.error(TAG, "IChannelVideoCompressProvider is missing...");
				}
			}

			if (!uploadHandled) {
				// An embedded resource (YouTube, iTunes, sticker, animation) is already on its server:
				// only a file without a server address is uploaded.
				if (mediaItem != null
						&& mediaItem.getEmbeddedResource() == null
						&& TextUtils.isEmpty(mediaItem.getUrl())) {

					ChatRoomMediaUploadManager.getInstance().enqueueChannelPostUpload(post, mediaItem,
							new ElvavoCCC$MediaUploadCallback(post, mediaItem, callBack));
				} else {
					ElvavoCCC$ChannelPublishMessageAtomicIQCallback requestCallback =
					new ElvavoCCC$ChannelPublishMessageAtomicIQCallback(
							post.getChannelId(), // channelId
							post.getLocalId(), // localId
							callBack);

					ElvavoPubSubItem pubSubItem = ElvavoPubSubItem.create(post, mediaItem);

					publishItem(pubSubItem, requestCallback);
				}
			}

			result = ElvavoError.NO_ERROR;
		} else {
			result = ElvavoError.UNKNOWN;
		}

	}

	/**
	 * For each channel present in the room table, its 100 newest read posts are kept. Every other
	 * read row of the post table is deleted, including read posts of channels no longer in the
	 * room table. Unread posts are kept.
	 */
	public static void purgeOldReadPosts() {

		String selectLatest = "SELECT posts._id FROM " + DBChannelPost.table.name() + " posts JOIN "
				+ DBChannelChatRoom.table.name()
				+ " channels WHERE posts._id IN  ( SELECT  _id FROM " + ElvavoTable.ChannelPost.name()
				+ " WHERE channelId = channels.CHANNEL_ID AND readStatus = '1'  ORDER BY date DESC LIMIT 100 ) ";

		String querySql = "readStatus = '1' AND _id NOT IN ( " + selectLatest + " )";

		String deleteSql = "DELETE FROM " + DBChannelPost.table.name() + " WHERE " + querySql;
		// The purge is a single DELETE statement run through execSqlWithRetry, not through a
		// ManagedObjectContext.
		ElvavoCursorFactory.execSqlWithRetry(deleteSql);
	}

	/**
	 * Splits the posts by whether they have a server id. Local-only posts are removed at once,
	 * while server posts are first marked delivering and removed locally, then deleted on the
	 * server. With no server posts, onDeletePostSuccess is called synchronously, so callback must
	 * be non-null there. On an immediate send failure the server posts are marked failed and read
	 * and saved, and the original local id list is reported to onDeletePostResult on the main
	 * thread.
	 */
	public static void deleteChannelPosts(final String channelId, final List<String> postLocalIdList,
			final ElvavoCCC$DeletePostResponseCallBack callback) {

		final ManagedObjectContext moc = new ManagedObjectContext();
		List<DBChannelPost> postList = getChannelPostsByLocalIds(moc, postLocalIdList);

		List<DBChannelPost> serverPostList = new ArrayList<DBChannelPost>();
		List<DBChannelPost> localPostList = new ArrayList<DBChannelPost>();

		for (DBChannelPost post : postList) {

			final String messageId = post.getServerId();
			if (messageId != null) {
				serverPostList.add(post);
			} else {
				localPostList.add(post);
			}
		}

		if (!localPostList.isEmpty()) {
			forceDeletePosts(moc, localPostList);
		}

		if (serverPostList.isEmpty()) {
			callback.onDeletePostSuccess();
			return;
		}

		final ElvavoCCC$HandleDeleteMessageResponseCallback messageCallback =
		new ElvavoCCC$HandleDeleteMessageResponseCallback(channelId, serverPostList, callback);

		// These updates happen before the request is sent, so the posts already appear removed
		// while the server reply is pending.
		DBChannelPost.updatePostsServerStatus(null, // fromId
				messageCallback.getPostIds(), // postIdList
				IM800Message.MessageStatus.OUTGOING_DELIVERING);

		DBChannelPost.markPostsAsRemovedLocally(null, // fromId
				messageCallback.getPostIds()); // postIdList

		ElvavoError result = null;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {
			final List<String> idList = Lists.transform(serverPostList, new Function<DBChannelPost, String>() {

				@Override
				public String apply(DBChannelPost post) {
					return post.getServerId();
				}

			});

			ChannelDeletePostRequest iq = new ChannelDeletePostRequest(idList, channelId);

			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());

			result = ElvavoError.fromCode(channel.sendIQ(iq, messageCallback));
		} else {
			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			for (DBChannelPost post : serverPostList) {
				post.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
				post.setReadStatus(true);
			}

			moc.saveContext();

			final ElvavoError finalResult = result;
			ElvavoServiceExecutor.postToMainThread(new Runnable() {

				@Override
				public void run() {
					if (messageCallback.deleteCallback != null) {
						messageCallback.deleteCallback.onDeletePostResult(postLocalIdList, finalResult, finalResult.getDescription());
					}
				}

			});
		}
	}

	/**
	 * postList must be non-empty, and only the first post's channel is notified, so all posts are
	 * expected to share it. Each post is removed both from moc and by local id; a failed removal
	 * is only logged, and listeners still get the whole list.
	 */
	private static void forceDeletePosts(ManagedObjectContext moc, List<DBChannelPost> postList) {
		List<String> deletedPostId = new ArrayList<String>();
		final String channelId = postList.get(0).getChannelId();
		for (DBChannelPost post : postList) {
			post.setReadStatus(true);
			post.setLastAction(ChannelPostActionType.DELETE);
			final String localPostId = post.getLocalId();
			moc.deleteManagedObject(post);
			if (ManagedObjectFactory.ChannelPost.deleteByLocalId(localPostId)) {
				deletedPostId.add(localPostId);
				Log.info(TAG, "Channel Post:" + localPostId + ", force delete success.");
			} else {
				Log.error(TAG, "Channel Post:" + localPostId + ", force delete failure.");
			}
		}

		ChannelPostManager.getInstance().notifyPostsReceived(channelId, true, postList);
	}

	/**
	 * The channel id comes from callback, not from post, so callback must be non-null when
	 * connected. The post is rebuilt with its media item, looked up by local id, before sending.
	 * Immediate failures are posted only when callback and its listener are both non-null.
	 */
	public static void editChannelPost(DBChannelPost post, final ElvavoCCC$HandleEditMessageResponseCallBack callback) {

		ElvavoError result = null;
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {
			ManagedObjectContext moc = new ManagedObjectContext();
			DBChannelPostMediaItem postMedia = ElvavoCCC.getChannelPostMediaItem(moc, post.getLocalId());
			ElvavoPubSubItem item = ElvavoPubSubItem.create(post, postMedia);

			ChannelEditPostRequest iq = new ChannelEditPostRequest(item, callback.getChannelId());

			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());

			result = ElvavoError.fromCode(channel.sendIQ(iq, callback));
		} else {
			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			final ElvavoError finalResult = result;

			if (callback != null && callback.listener != null) {
				ElvavoServiceExecutor.postToMainThread(new Runnable() {

					@Override
					public void run() {
						callback.onError(finalResult);
					}

				});
			}
		}
	}

	/**
	 * Wraps the item in a publish request; sendPublishRequest does the sending and the failure
	 * handling.
	 */
	private static void publishItem(ElvavoPubSubItem item,
			ElvavoCCC$ChannelPublishMessageAtomicIQCallback channelCallback) {
		ChannelPublishMessageRequest iq = new ChannelPublishMessageRequest(item);

		sendPublishRequest(item, channelCallback, iq);
	}

	/**
	 * Posts with embedded data get a custom timeout of 120000 instead of the default. On an
	 * immediate failure, the post found by the item's local id is marked failed and saved, then
	 * callback.onError runs on the main thread, so callback must be non-null. A null item gives an
	 * empty local id, for which no post is found.
	 */
	private static void sendPublishRequest(ElvavoPubSubItem item, ElvavoCCC$ChannelPublishMessageAtomicIQCallback callback,
			BaseChannelMessageRequest iq) {
		ElvavoError result = null;
		final String localId = item != null ? item.getLocalId() : "";
		final ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();

		if (channel != null && channel.isConnected()) {

			iq.setFrom(ElvavoDatabase$User.currentUser.getString());
			iq.setTo(getSdkUrl());

			if (item != null && item.getEmbeddedData() != null) {
				Log.info(TAG, "This post has embedded data, the timeout of this request will be increased.");
				iq.setCustomTimeout(120000L);
			}

			result = ElvavoError.fromCode(channel.sendIQ(iq, callback));
		} else {

			Log.error(TAG, "Connection is not valid");
			result = ElvavoError.NETWORK_NOT_AVAILABLE;
		}

		if (result != ElvavoError.NO_ERROR) {
			ManagedObjectContext moc = new ManagedObjectContext();
			DBChannelPost post = getChannelPostByLocalId(moc, localId);

			if (post != null) {
				post.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
				moc.saveContext();
			}

			final ElvavoError finalResult = result;
			ElvavoServiceExecutor.postToMainThread(new Runnable() {

				@Override
				public void run() {
					callback.onError(localId, finalResult);
				}

			});
		}
	}

	/**
	 * An empty id calls the callback synchronously on the caller's thread. Otherwise the lookup
	 * runs on ElvavoServiceExecutor, and for an unknown channel the callback is called there with
	 * false and an empty array.
	 */
	public static void queryMissingUserProfiles(final String channelId,
			final boolean onlyChannelSystemMessages, final UserProfileManager.Priority priority,
			final ElvavoCCC$QueryMissingUserProfilesCallback callback) {
		if (!TextUtils.isEmpty(channelId)) {
			ElvavoServiceExecutor.submit(new Runnable() {

				@Override
				public void run() {
					ManagedObjectContext moc = new ManagedObjectContext();
					DBChannelChatRoom channelChatRoom = getChannelChatRoom(moc, channelId);
					if (channelChatRoom != null) {
						UserProfileManager.getInstance().queryMissingUserProfiles(channelChatRoom,
								onlyChannelSystemMessages,
								priority,
								callback);
					} else if (callback != null) {
						callback.onProfilesQueried(false,
								new String[0]);
					}
				}
			});
		} else if (callback != null) {
			callback.onProfilesQueried(false,
					new String[0]);
		}
	}

	/**
	 * Replays a role event that handleRoleUpdate cached while the room was not loaded. A missing
	 * or unparsable timestamp becomes 0, since Long.valueOf throws NumberFormatException for both.
	 * The update is forced, so a system message is inserted even when the role is unchanged. The
	 * cache is cleared only when handleRoleUpdate returns true; if the room is still missing, that
	 * method caches the event again and returns false.
	 */
	public static void restoreInvitationFromCache(ManagedObjectContext moc, String channelId) {
		String roleName = getRoomProperty(moc, channelId, ElvavoCCC$Property.inviteRole);
		String sender = getRoomProperty(moc, channelId, ElvavoCCC$Property.invitedBy);
		String timestampStr = getRoomProperty(moc, channelId, ElvavoCCC$Property.inviteTimeStamp);

		Log.info(TAG, "Role update from cache, channel: " + channelId
						+ ", role: " + roleName
						+ ", invitedBy: " + sender);

		if (!TextUtils.isEmpty(roleName)) {
			Log.info(TAG, "Role update from cache, new role: " + roleName + ", sender " + sender);
			final ElvavoChatMember.Role role = ElvavoChatMember.Role.fromLabel(roleName);

			long timestamp = 0;

			try {
				timestamp = Long.valueOf(timestampStr);
			} catch (NumberFormatException e) {
				// Use default
			}

			if (handleRoleUpdate(channelId, role, sender, true, timestamp)) {
				// Clear cache
				deleteRoomProperty(channelId,
						ElvavoCCC$Property.inviteRole);
				deleteRoomProperty(channelId,
						ElvavoCCC$Property.invitedBy);
				deleteRoomProperty(channelId,
						ElvavoCCC$Property.inviteTimeStamp);
			}
		} else {
			Log.info(TAG, "Role update from cache: not found");
		}
	}

	/**
	 * Returns true when the event is handled or ignored, and false when it was cached for later,
	 * which restoreInvitationFromCache relies on. The current user must be set, and an event sent
	 * by the current user is ignored. An update is applied when force is set or the role differs:
	 * Admin over Member gives a promote message, Member over Admin a demote message, and Member
	 * over any other role an invite message. Other incoming roles are only logged.
	 */
	static boolean handleRoleUpdate(
		final String channelId,
		final ElvavoChatMember.Role role,
		final String sender,
		final boolean force,
		final long timestamp) {

		final String currentJid = ElvavoDatabase$User.currentUser.getString();
		if (currentJid.equalsIgnoreCase(sender)) {
			Log.info(TAG, "Role update, own invitation response, ignore. Channel: " + channelId);
			return true;
		}

		ManagedObjectContext moc = new ManagedObjectContext();
		DBChannelChatRoom channel = getChannelChatRoom(moc, channelId);
		// With no room yet, the role, sender and timestamp are cached as room properties and
		// saved, for restoreInvitationFromCache to replay once the room exists.
		if (channel == null) {
			Log.info(TAG, "Role update, channel is null: " + role.name() + ", channel: " + channelId);
			Log.info(TAG, "Role update, save event to process later, after channel will be loaded");

			setRoomProperty(moc,
					channelId,
					ElvavoCCC$Property.inviteRole,
					role.name());

			setRoomProperty(moc,
					channelId,
					ElvavoCCC$Property.invitedBy,
					sender);

			setRoomProperty(moc,
					channelId,
					ElvavoCCC$Property.inviteTimeStamp,
					String.valueOf(timestamp));

			moc.saveContext();

			return false;
		}

		ElvavoChatMember.Role currentRole = getChannelMemberRole(moc, channelId, currentJid);

		if (force || currentRole != role) {
			IM800Message.MessageContentType contentType = null;

			switch (role) {
			case Admin: {
				if (currentRole == ElvavoChatMember.Role.Member) {
					Log.info(TAG, "You have been promoted to admin in channel: " + channelId);
					contentType = IM800Message.MessageContentType.channel_roles_promote_admin;
				}
				break;
			}
			case Member: {
				if (ElvavoChatMember.Role.Admin == currentRole) {
					Log.info(TAG, "You have been demoted to member, channel: " + channelId);
					contentType = IM800Message.MessageContentType.channel_roles_demote_admin;
				} else {
					Log.info(TAG, "You have been invited to channel: " + channelId);
					contentType = IM800Message.MessageContentType.channel_roles_subscriber;
				}
				break;
			}

			default:
				Log.info(TAG, "Undefined newRole update: " + role.name() + ", channel: " + channelId);
				return true;
			}

			// The system message is inserted through a patch that ChannelSystemMessageManager
			// applies, carrying the event's own timestamp.
			final InsertChannelSystemMessagePatch patch = new InsertChannelSystemMessagePatch();
			patch.setChannelId(channelId); // channelId
			patch.setSender(sender); // postBy
			patch.setContentType(contentType); // contentType
			patch.setTimestamp(timestamp);

			ChannelSystemMessageManager.getInstance().applyPatch(patch);
		} else {
			Log.info(TAG, "New channel newRole equal to old: " + role.name() + ", channel: " + channelId);
		}

		return true;
	}

	public static int getMaxPageSize() {
		return MAX_PAGE_SIZE;
	}

	public static int getMinPageSize() {
		return MIN_PAGE_SIZE;
	}
}
