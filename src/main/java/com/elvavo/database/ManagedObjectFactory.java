/*
 * Builds the in-memory objects that stand for database rows and groups a few per-table query
 * helpers. The main path is createObject, which maps an ElvavoTable value to a fresh DB object
 * through the small newX methods and then, when given an open cursor, fills it from the current
 * row. Setting rows go through a shared cache in DBSetting, so one key yields one Setting
 * instance. The nested classes run lookups, deletes and creation for single tables through
 * ManagedObjectContext.
 */
package com.elvavo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.management.messages.enums.SocialNetworkType;

import java.util.List;

public class ManagedObjectFactory {
	
	/**
	 * Package-visible tag used by createObject when a table has no matching case.
	 */
	final static String LOG_TAG = ManagedObjectFactory.class.getSimpleName();
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ManagedObjectFactory() {
	}
	
	public static DBAttribute newAttribute() {
		return new DBAttribute();
	}
	
	public static DBChatMessage newChatMessage() {
		return new DBChatMessage();
	}
	
	public static DBChatParticipant newChatParticipant() {
		return new DBChatParticipant();
	}
	
	public static DBChatParticipantView newChatParticipantView() {
		return new DBChatParticipantView();
	}
	
	public static DBChatRoom newChatRoom() {
		return new DBChatRoom();
	}

	public static DBElvavoUser newElvavoUser() {
		return new DBElvavoUser();
	}
	
	public static DBSocialContact newSocialContact() {
		return new DBSocialContact();
	}

	public static DBSocialContactView newSocialContactView() {
		return new DBSocialContactView();
	}

	public static DBElvavoUserView newElvavoUserView() {
		return new DBElvavoUserView();
	}
	
	public static DBNativeContact newNativeContact() {
		return new DBNativeContact();
	}
	
	/**
	 * Returns the cached DBSetting for a key, or a new one that is cached under that key. When the
	 * cursor is open, the key argument is replaced by the row's "key" column, so the passed key
	 * only matters when there is no usable cursor. A cache hit is returned as is, and createObject
	 * then reloads it from the cursor, so cached settings pick up the row's current values. A null
	 * key still yields a new object, but it is logged and never cached, so later lookups cannot
	 * find it.
	 */
	private static DBSetting getOrCreateSetting(String key, Cursor cursor) {
		DBSetting setting = null;
		if (cursor != null && !cursor.isClosed()) {
			key = cursor.getString(cursor.getColumnIndex("key"));
			if (key != null) {
				setting = DBSetting.cache.get(key);
				if (setting != null) {
					return setting;
				}
			}
		}

		setting =  new DBSetting();
		if (key == null) {
			Log.wtf("Asset DB object new with null key!!!");
		} else {
			DBSetting.cache.put(key, setting);
		}

		return setting;
	}

	public static DBRelationship newRelationship() {
		return new DBRelationship();
	}

	public static DBUserProfile newUserProfile() {
		return new DBUserProfile();
	}

	public static DBBlockedUser newBlockedUser() {
		return new DBBlockedUser();
	}

	public static DBYouTubeHistory newYouTubeHistory() {
		return new DBYouTubeHistory();
	}
	
	public static DBYouKuHistory newYouKuHistory() {
		return new DBYouKuHistory();
	}
	
	public static DBiTunesHistory newiTunesHistory() {
		return new DBiTunesHistory();
	}

	public static DBSuggestedProfile newSuggestedProfile() {
		return new DBSuggestedProfile();
	}

	public static DBMediaItem newMediaItem() {
		return new DBMediaItem();
	}

	static DBStorePackageAssetRelationship newStorePackageAssetRelationship() {
		return new DBStorePackageAssetRelationship();
	}

	private static DBStoreItemAsset newStoreItemAsset() {
		return new DBStoreItemAsset();
	}

	/**
	 * Returns a new DBStorePackageAssetView; unlike its neighbours this one is synchronized on the
	 * factory class.
	 */
	private synchronized static DBStorePackageAssetView newStorePackageAssetView() {
		return new DBStorePackageAssetView();
	}

	private static DBStoreItemPackage newStoreItemPackage() {
		return new DBStoreItemPackage();
	}

	private static DBStoreTransaction newStoreTransaction() {
		return new DBStoreTransaction();
	}

	static DBStoreTransactionCategory newStoreTransactionCategory() {
		return new DBStoreTransactionCategory();
	}

	public static DBBroadcastOwningMessageRelationship newBroadcastOwningMessageRelationship() {
		return new DBBroadcastOwningMessageRelationship();
	}

	public static DBBroadcastRecipientRelationship newBroadcastRecipientRelationship() {
		return new DBBroadcastRecipientRelationship();
	}

	public static DBBroadcastMessage newBroadcastMessage() {
		return new DBBroadcastMessage();
	}

	private static DBCountry newCountry() {
		return new DBCountry();
	}

	private static DBAdditionalIdentity newAdditionalIdentity() {
		return new DBAdditionalIdentity();
	}

	public static DBSocialAlert newSocialAlert() {
		return new DBSocialAlert();
	}

	private static DBElvavoRateTable newElvavoRateTable() {
		return new DBElvavoRateTable();
	}

	public static DBRateTable newRateTable() {
		return new DBRateTable();
	}

	public static DBChargingRate newChargingRate() {
		return new DBChargingRate();
	}

	public static DBExchangeRate newExchangeRate() {
		return new DBExchangeRate();
	}
	
	public static DBChargingRateInfo newChargingRateInfo() {
		return new DBChargingRateInfo();
	}
	
	public static DBExchangeRateInfo newExchangeRateInfo() {
		return new DBExchangeRateInfo();
	}

	public static DBProcessingPurchaseTask newProcessingPurchaseTask() {
		return new DBProcessingPurchaseTask();
	}

	public static DBChannelChatRoom newChannelChatRoom() {
    	return new DBChannelChatRoom();
    }
    
    public static DBChannelPost newChannelPost() {
    	return new DBChannelPost();
    }
    
    public static DBChannelPostMediaItem newChannelPostMediaItem() {
    	return new DBChannelPostMediaItem();
    }
    
    public static DBChannelPostView newChannelPostView() {
    	return new DBChannelPostView();
    }
    
    public static DBChannelSystemMessage newChannelSystemMessage() {
    	return new DBChannelSystemMessage();
    }
    
    public static DBTransactionLog newTransactionLog() {
    	return new DBTransactionLog();
    }

	public static DBChatMessageCache newChatMessageCache() {
		return new DBChatMessageCache();
	}

	public static DBGeoLocation newGeoLocation() {
		return new DBGeoLocation();
	}
	
	public static DBCallLogItem newCallLogItem() {
		return new DBCallLogItem();
	}
	
	public static DBSmsMessage newSmsMessage() {
		return new DBSmsMessage();
	}

	public static DBRoomView newRoomView() {
		return new DBRoomView();
	}

	public static DBUserView newUserView() {
		return new DBUserView();
	}

	/**
	 * Key-only entry point. The cursor is null, so the key is used only for Setting and nothing is
	 * loaded from a row.
	 */
	protected static <T extends ManagedObject> T createObject(ElvavoTable table, Object key) {
		return createObject(table, null, key);
	}

	/**
	 * Cursor-only entry point. The key is null, so for Setting the key is read from the cursor's
	 * "key" column.
	 */
	protected static <T extends ManagedObject> T createObject(ElvavoTable table, Cursor cursor) {
		return createObject(table, cursor, null);
	}

	/**
	 * Central dispatch from table to object type. The result is cast unchecked to T, so the
	 * caller's expected type must match the class chosen for that table or a ClassCastException
	 * occurs at the caller's assignment. Tables without a case, or a null table, give null after
	 * an error log naming the table.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends ManagedObject> T createObject(ElvavoTable table, Cursor cursor, Object object) {
		ManagedObject result = null;
		switch (table) {
			case ElvavoUser:
				result = newElvavoUser(); break;
			case Attribute:
				result = newAttribute(); break;
			case ChatMessage:
				result = newChatMessage(); break;
			case ChatParticipant:
				result = newChatParticipant(); break;
			case ChatRoom:
				result = newChatRoom(); break;
			case NativeContact:
				result = newNativeContact(); break;
			case Setting:
				// Only Setting uses the extra argument; it must be a String or null, or the cast
				// throws.
				result = getOrCreateSetting((String) object, cursor); break;
			case Relationship:
				result = newRelationship(); break;
			case UserProfile:
				result = newUserProfile(); break;
			case BlockedUser:
				result = newBlockedUser(); break;
			case YouTubeHistory:
				result = newYouTubeHistory(); break;
			case SuggestedProfile:
				result = newSuggestedProfile(); break;
			case ElvavoUserView:
				result = newElvavoUserView(); break;
			case MediaItem:
				result = newMediaItem(); break;
			case YouKuHistory:
				result = newYouKuHistory(); break;
			case iTunesHistory:
				result = newiTunesHistory(); break;
			case StorePackageAssetView:
				result = newStorePackageAssetView(); break;
			case StoreItemAsset:
				result = newStoreItemAsset(); break;
			case StoreItemPackage:
				result = newStoreItemPackage(); break;
			case StorePackageAssetRelationship:
				result = newStorePackageAssetRelationship(); break;
			case StoreTransactionCategory:
				result = newStoreTransactionCategory(); break;
			// StoreTransaction and StoreTransactionView both map to DBStoreTransaction, so rows of
			// the view load into the same class as the table.
			case StoreTransaction:
			case StoreTransactionView:
				result = newStoreTransaction();	break;
			case BroadcastMessage:
				result = newBroadcastMessage(); break;
			case BroadcastOwningMessageRelationship:
				result = newBroadcastOwningMessageRelationship(); break;
			case BroadcastRecipientRelationship:
				result = newBroadcastRecipientRelationship(); break;
			case Country:
				result = newCountry(); break;
			case ElvavoRateTable:
				result = newElvavoRateTable(); break;
			case SmsMessage:
				result = newSmsMessage(); break;
			case AdditionalIdentity:
				result = newAdditionalIdentity(); break;
			case SocialAlert:
				result = newSocialAlert(); break;
			case RateTable:
				result = newRateTable(); break;
			case ChargingRate:
				result = newChargingRate(); break;
			case ChargingRateInfo:
				result = newChargingRateInfo(); break;
			case ExchangeRate:
				result = newExchangeRate(); break;
			case ExchangeRateInfo:
				result = newExchangeRateInfo(); break;
			case ProcessingPurchaseTask:
				result = newProcessingPurchaseTask();
				break;
			case ChannelChatRoom: 
				result = newChannelChatRoom(); break;
			case ChannelPost: 
				result = newChannelPost(); break;
			case ChannelPostMediaItem: 
				result = newChannelPostMediaItem(); break;
			case ChannelPostView: 
				result = newChannelPostView(); break;
			case ChannelSystemMessage: 
				result = newChannelSystemMessage();	break;
			case ChatMessageCache:
				result = newChatMessageCache(); break;
			case GeoLocation:
				result = newGeoLocation(); break;
			case TransactionLog: 
				result = newTransactionLog(); break;
			case CallLogItem:
				result = newCallLogItem(); break;
			case RoomView:
				result = newRoomView(); break;
			case UserView:
				result = newUserView(); break;
			case ChatParticipantView:
				result = newChatParticipantView(); break;
			case SocialContact:
				result = newSocialContact(); break;
			default:
				result = null;
				break;
		}
		
		// Loading happens only for an open cursor and a known table; with a null or closed cursor
		// the object keeps its fresh state, apart from a cached Setting, which keeps its earlier
		// values.
		if (cursor != null && !cursor.isClosed() && result != null) {
			result.loadFromCursor(cursor);
		}
		
		if (result == null) {
			Log.error(LOG_TAG, "NO FOUND IN ElvavoTable:" + table.getTableName());
		}
		
		return (T) result;
	}

	/**
	 * Lookups in the SocialContact table.
	 */
	public static class SocialContact {
		/** The JID's contact on the social network, or null. */
		public static DBSocialContact find(String jid, SocialNetworkType type) {
			if (jid == null || type == null) {
				return null;
			}
			List<DBSocialContact> contacts = new ManagedObjectContext().query(ElvavoTable.SocialContact,
					"jid=? AND socialType=?", new String[]{jid, type.name()}, null, "1");
			return contacts.isEmpty() ? null : contacts.get(0);
		}
	}

	/**
	 * Lookups in the AdditionalIdentity table, keyed by jid and additionalId.
	 */
	public static class AdditionalIdentity {
		private static final ElvavoTable TABLE = ElvavoTable.AdditionalIdentity;

		/**
		 * Returns every row with this jid, using a new context for each call.
		 */
		public static List<DBAdditionalIdentity> findByJid(String jid) {
			String[] args = {jid};
			return new ManagedObjectContext().query(TABLE, "jid=?", args);
		}

		public static int countByJid(String jid) {
			String[] args = {jid};
			return ManagedObjectContext.delete(TABLE, "jid=?", args);
		}

		/**
		 * A null context is replaced by a new one, so callers can pass their own context to keep
		 * results within it or pass null for a one-off read.
		 */
		public static List<DBAdditionalIdentity> findByAdditionalId(String additionalId, ManagedObjectContext context) {
			if (context == null) {
				context = new ManagedObjectContext();
			}

			String[] args = {additionalId};
			return context.query(TABLE, "additionalId=?", args);
		}

		public static DBAdditionalIdentity getByJidAndAdditionalId(String jid, String additionalId) {
			return getByJidAndAdditionalId(jid, additionalId, null);
		}

		/**
		 * Returns the first row matching both jid and additionalId, or null when none match. If
		 * several rows match, which one is first depends on the query's order.
		 */
		public static DBAdditionalIdentity getByJidAndAdditionalId(String jid, String additionalId, ManagedObjectContext context) {
			if (context == null) {
				context = new ManagedObjectContext();
			}
			String[] args = {jid, additionalId};
			List<DBAdditionalIdentity> result = context.query(TABLE, "jid=? AND additionalId=?", args);

			if (result.isEmpty())
				return null;
			return result.get(0);
		}
	}

	/**
	 * Removal and membership checks for the BlockedUser table.
	 */
	public static class BlockedUser {
		/**
		 * Deletes every row with this jid and returns how many were removed, 0 when the jid was
		 * not blocked. Only when something was deleted does it build a throwaway DBBlockedUser and
		 * run it through the change and save steps below. That object is never inserted; it only
		 * carries the jid change through the same path a normal save uses.
		 */
		public static int removeBlockedUser(String jid) {
			String[] args = {jid};
			int result = ManagedObjectContext.delete(ElvavoTable.BlockedUser, "jid=?", args);

			if (result > 0) {
				DBBlockedUser dbUser = ManagedObjectFactory.newBlockedUser();
				dbUser.setJid(jid);

				//Swap changed and saved values
				ContentValues originalValues = dbUser.changedValues;
				// The swap must follow setJid, so that the jid just set ends up among the saved
				// values before it is cleared.
				dbUser.changedValues = dbUser.savedValues;
				dbUser.savedValues = originalValues;

				//Mark as deleted
				dbUser.setJid(null);

				//Propagate changes and mark local values as saved
				dbUser.takeChangedValues();
				// Ends the sequence so the throwaway object holds no pending changes.
				dbUser.onSaveSucceeded();
			}

			return result;
		}

		/**
		 * Throws NullPointerException for a null jid instead of returning false. Otherwise it runs
		 * an unlimited query on a new context and reports true when at least one row has this jid.
		 */
		public static boolean isBlocked(String jid) {
			if (jid == null) {
				throw new NullPointerException("Check null JID if it is blocked!");
			}
			boolean blocked = false;

			ManagedObjectContext context = new ManagedObjectContext();
			List<DBBlockedUser> users = context.query(ElvavoTable.BlockedUser, "jid=?", new String[]{jid});
			if (users.size() > 0) {
				blocked = true;
			}

			return blocked;
		}
	}

	public static class ChannelPost {
		/**
		 * Deletes ChannelPost rows whose localId equals the argument and returns true when at
		 * least one was removed. A null or empty argument deletes nothing and returns false.
		 */
		public static boolean deleteByLocalId(String channelId) {
			int count = 0;

			if (!TextUtils.isEmpty(channelId)) {
				String[] args = {channelId};
				count = ManagedObjectContext.delete(ElvavoTable.ChannelPost, "localId=?", args);
			}

			return count > 0;
		}

		public static boolean existsByChannelId(String channelId) {
			int count = 0;

			if (!TextUtils.isEmpty(channelId)) {
				String[] args = {channelId};
				count = ManagedObjectContext.delete(ElvavoTable.ChannelPost, "channelId=?", args);
			}

			return count > 0;
		}
	}

	public static class ChannelSystemMessage {
		public static boolean existsByLocalId(String channelId) {
			int count = 0;

			if (!TextUtils.isEmpty(channelId)) {
				String[] args = {channelId};
				count = ManagedObjectContext.delete(ElvavoTable.ChannelSystemMessage, "localId=?", args);
			}

			return count > 0;
		}

		public static boolean existsByChannelId(String channelId) {
			int count = 0;

			if (!TextUtils.isEmpty(channelId)) {
				String[] args = {channelId};
				count = ManagedObjectContext.delete(ElvavoTable.ChannelSystemMessage, "channelId=?", args);
			}

			return count > 0;
		}

		/**
		 * Returns null unless the context is non-null, channelId is non-empty and contentType is
		 * non-null. Otherwise the message is created through the given context with a new local id
		 * from ElvavoMessage.generateMessageId, so each call gives a distinct localId. This method
		 * does not save the object.
		 */
		public static DBChannelSystemMessage createChannelSystemMessage(ManagedObjectContext context, String channelId, IM800Message.MessageContentType contentType) {
			DBChannelSystemMessage systemMessage = null;

			if (context != null && !TextUtils.isEmpty(channelId) && contentType != null) {
				systemMessage = context.create(ElvavoTable.ChannelSystemMessage);
				systemMessage.setChannelId(channelId);
				systemMessage.setLocalId(ElvavoMessage.generateMessageId());
				systemMessage.setContentType(contentType);
			}

			return systemMessage;
		}
	}
}
