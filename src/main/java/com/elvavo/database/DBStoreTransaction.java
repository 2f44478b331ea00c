/*
 * Stores one store purchase per transactionId, with item, state, purchase time, display names,
 * product and beneficiary details. The setters keep derived columns in step. setItemId and
 * setTransactionId stamp a purchase time and zero the sorting value when the two ids match, and
 * setTransactionState fills purchasedTime, transactionSortingValue and myCollectionPriority from
 * the state. Because setTransactionState checks the ids, set them before the state. Enum columns
 * hold constant names and are read back with valueOf, and names is kept as a JSON string.
 */
package com.elvavo.database;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elvavo.Log;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.channel.packet.store.enums.SocialType;
import com.elvavo.json.ElvavoJson;
import com.elvavo.store.StoreType;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class DBStoreTransaction extends ManagedObject {
	public static final ElvavoTable table = ElvavoTable.StoreTransaction;
	public static final String tableName = table.getTableName();

	protected static void createTable(SQLiteDatabase db) {
		// transactionId is unique, so there is one row per transaction, while the same itemId may
		// occur in many rows. isConsumable defaults to 0.
		String sql = "CREATE TABLE "
				+ tableName
				+ " "
				+ "(_id INTEGER"
				+ " PRIMARY KEY"
				+ " AUTOINCREMENT,"
				+ "itemId VARCHAR NOT NULL,"
				+ "storeType VARCHAR,"
				+ "transactionState VARCHAR NOT NULL,"
				+ "transactionId VARCHAR NOT NULL,"
				+ "purchasedTime INTEGER,"
				+ "transactionSortingValue INTEGER,"
				+ "names VARCHAR,"
				+ "iconUrl VARCHAR,"
				+ "productType VARCHAR,"
				+ "beneficiaryType VARCHAR DEFAULT NULL,"
				+ "beneficiarId VARCHAR DEFAULT NULL,"
				+ "isConsumable INTEGER NOT NULL DEFAULT 0,"
				+ "myCollectionPriority INTEGER,"
				+ "UNIQUE(transactionId)"
				+ ");";
		
		try {
			db.execSQL(sql);
			createIndexes(db);
		}
		catch (Exception ex) {
			Log.error("Error on create DBStoreTransaction", ex);
		}
	}
	
	private static void createIndexes(SQLiteDatabase db) {
		db.execSQL(ElvavoDB.createIndexSql(tableName, "_id"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "transactionId"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "transactionSortingValue"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "itemId"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "storeType"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "beneficiarId"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "beneficiaryType"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "isConsumable"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "myCollectionPriority"));
	}

	protected static void dropTable(SQLiteDatabase db) {
		// The index drops share one try, so a failure stops the remaining drops, but the table
		// drop below still runs in its own try.
		try {
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "_id"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "transactionId"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "transactionSortingValue"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "itemId"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "storeType"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "beneficiarId"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "beneficiaryType"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "isConsumable"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "myCollectionPriority"));
		}
		catch (Exception ex) {
			Log.error("Error on drop index DBStoreTransaction", ex);
		}
		try {
			db.execSQL(ElvavoDB.dropTableSql(tableName));
		}
		catch (Exception ex) {
			Log.error("Error on drop DBStoreTransaction", ex);
		}
	}
	
	public static void recreateTable(SQLiteDatabase db) {
		dropTable(db);
		createTable(db);
	};
	
	protected DBStoreTransaction() {
		super();
	}

	@Override
	public ElvavoTable getTable() { 
		return table; 
	}
	
	public void setItemId(String value) {
		// A null id is ignored, keeping any stored value. Whichever of this and setTransactionId
		// runs second sees both ids: with transactionId "abc" already set, setItemId("abc") sets
		// the sorting value to 0 and purchasedTime to now.
		if (value == null) return;
		
		setValue("itemId", value);
		if (isItemIdEqualToTransactionId()) {
			// Item id equals transaction id: reset the sorting value and stamp the purchase time
			setTransactionSortingValue(0);
			setPurchasedTime(System.currentTimeMillis());
		}
	}

	public String getItemId() {
		return getString("itemId");
	}
	
	public void setStoreType(StoreType value) {
		setValue("storeType", value == null ? null : value.name());
	}

	public StoreType getStoreType() {
		String value = getString("storeType");
		// valueOf throws IllegalArgumentException if the stored text is not the name of a
		// StoreType constant.
		return value == null ? null : StoreType.valueOf(value);
	}
	
	public void setTransactionState(DBStoreTransaction$TransactionState value) {
		if (value == null) return;
		
		// Ensure that paid or claimed states have a purchased time
		if (!isItemIdEqualToTransactionId()) {
			switch (value) {
			case Paid:
			case ClaimedNotConsumed:
			case Claimed:
			case ClaimedNotViewed:
			case ClaimedViewing:
				if (getPurchasedTime() == null) {
					setPurchasedTime(System.currentTimeMillis());
				}
				break;
			default:
				break;
			}
			
			// Example: Paid with no purchasedTime at time 5000 stores purchasedTime 5000 and
			// sorting value 5000. CheckedOut with no purchasedTime leaves it null but still takes
			// the current time as the sorting value.
			Long purchasedTime = getPurchasedTime();
			if (purchasedTime == null) {
				setTransactionSortingValue(System.currentTimeMillis());
			}
			else {
				setTransactionSortingValue(purchasedTime);
			}
		}
		setValue("transactionState", value.name());
		// The priority comes from the enum, so Paid stores -90000 and Claimed stores 70.
		setValue("myCollectionPriority", value.getPriority());
	}

	public DBStoreTransaction$TransactionState getTransactionState() {
		String value = getString("transactionState");
		return value == null ? null : DBStoreTransaction$TransactionState.valueOf(value);
	}
	
	protected void setTransactionId(String value) {
		// Null is ignored. See setItemId for how the order of the two setters decides which one
		// sees the match.
		if (value == null) return;
		
		setValue("transactionId", value);
		if (isItemIdEqualToTransactionId()) {
			// Item id equals transaction id: reset the sorting value and stamp the purchase time
			setTransactionSortingValue(0);
			setPurchasedTime(System.currentTimeMillis());
		}
	}

	public String getTransactionId() {
		return getString("transactionId");
	}

	public void setPurchasedTime(long purchasedTime) {
		setValue("purchasedTime", purchasedTime);
	}

	public Long getPurchasedTime() {
		return getLongObject("purchasedTime");
	}
	
	private void setTransactionSortingValue(long value) {
		setValue("transactionSortingValue", value);
	}

	public void setNames(Map<String, String> names) {
		String json = null;
		// If serialization fails, json stays null, so the stored names are cleared rather than
		// kept.
		if (names != null) {
			try {
				json = ElvavoJson.objectMapperWithNonNull().writeValueAsString(names);
			} catch (JsonProcessingException e) {
				Log.error("DBStoreTransaction.setName", e.getMessage(), e);
			}
		}
		setNamesJson(json);
	}
	
	public void setNamesJson(String value) {
		setValue("names", value);
	}

	public Map<String, String> getNames() {
		String json = getString("names");
		// Returns null both when names is unset and when it cannot be parsed, logging the failure
		// in the second case.
		if (json != null) {
			try {
				return ElvavoJson.objectMapperWithNonNull().readValue(json, Map.class);
			} catch (Exception e) {
				Log.error("DBStoreTransaction.getNames", e.getMessage(), e);
			}
		}
		return null;
	}

	public void setIconUrl(String value) {
		setValue("iconUrl", value);
	}
	
	public String getIconUrl() {
		return getString("iconUrl");
	}
	
	public void setProductType(ServerItem.Product value) {
		setValue("productType", value == null ? null : value.name());
	}
	
	public ServerItem.Product getProductType() {
		String value = getString("productType");
		return value == null ? null : ServerItem.Product.valueOf(value);
	}
	
	public void setBeneficiarId(String value) {
		setValue("beneficiarId", value);
	}
	
	public String getBeneficiarId(){
		return getString("beneficiarId");
	}
	
	public boolean hasBeneficiar(){
		// Only beneficiarId is checked; beneficiaryType is not consulted.
		return getBeneficiarId() != null;
	}
	
	public void setBeneficiaryType(SocialType value){
		setValue("beneficiaryType",value == null ? null : value.name());
	}
	
	public void setConsumable(boolean isConsumable) {
		// True stores the current time in milliseconds and false stores 0, so any nonzero value
		// means consumable.
		setValue("isConsumable", isConsumable ? System.currentTimeMillis() : 0L);
	}
	
	public boolean isItemIdEqualToTransactionId() {
		String itemId = getItemId();
		// This is false whenever itemId is null, even if transactionId is also null.
		return itemId != null && itemId.equals(getTransactionId());
	}
	
	public boolean isClaimed(){
		
		DBStoreTransaction$TransactionState state = getTransactionState();
		if(state == null){
			return false;
		}
		// ClaimedNotConsumed counts as not claimed here, while DownloadAlready counts as claimed.
		switch (state) {
		case Claimed:
		case ClaimedNotViewed:
		case ClaimedViewing:
		case DownloadAlready:
			return true;
		default:	
			return false;
		}
	}
	
	public boolean isDownloadAlready(){
		DBStoreTransaction$TransactionState state = getTransactionState();
		if(state == null){
			return false;
		}
		switch (getTransactionState()) {
		case DownloadAlready:
			return true;
		default:
			return false;
		}
	}
	
	public String getLocalizedName(String language) {
		Map<String, String> nameMap = getNames();
		if (nameMap == null) return null;
		
		String localizedName = nameMap.get(language);
		// Falls back to the "en" entry: with names {"en":"Hat","de":"Hut"}, language "fr" gives
		// "Hat". Returns null if neither key exists.
		return (localizedName == null) ? nameMap.get("en") : localizedName;
	}
}
