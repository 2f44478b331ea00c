/*
 * Lists the app's database tables and views, and derives from each constant its content-provider
 * path, MIME types, content URI and a pair of integer match codes. The codes follow declaration
 * order: even codes stand for a whole table, odd codes for a single row, and fromCode maps either
 * one back to its constant. Each constant also holds a listener set that ManagedObject checks
 * before it broadcasts saved changes.
 */
package com.elvavo.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;

import com.elvavo.Log;

import java.util.HashSet;
import java.util.Set;

public enum ElvavoTable {

    //--------------GENERAL---------------
    Attribute,
    ChatMessage,
    ChatParticipant,
    ChatRoom,
    Country,
    ElvavoUser,
    NativeContact,
    Relationship,
    Setting,
    SocialContact,
    SocialContactView,
    SocialNetwork,
    SocialAlert,
    UserProfile,
    ElvavoUserView,
    ElvavoRateTable,
    MediaItem,
    BlockedUser,
    YouTubeHistory,
    YouKuHistory,
    iTunesHistory,
    SuggestedProfile,
    StoreTransaction,
    StoreTransactionCategory,
    StoreTransactionView,
    StoreItemPackage,
    StoreItemAsset,
    StorePackageAssetRelationship,
    StorePackageAssetView,
    BroadcastMessage,
    BroadcastOwningMessageRelationship,
    BroadcastRecipientRelationship,
    SmsMessage,

    Call,
    CallHistory,
    CallView,
    ElvavoCallHistoryColumn,
    AdditionalIdentity,

    RateTable,
    ChargingRate,
    ChargingRateInfo,
    ExchangeRate,
    ExchangeRateInfo,

    ProcessingPurchaseTask,

    ChatParticipantView,
    ChatMessageView,
    ChatRoomView,

    ChannelChatRoom,
    ChannelPost,
    ChannelSystemMessage,
    ChannelPostMediaItem,
    ChannelPostView,
    ChatMessageCache,
    GeoLocation,
    CallLogItem,
    TransactionLog,
    RoomView,
    UserView,

    // Legacy rate tables, renamed to RateTable, ChargingRate... by DBRateTable.updateTable140.
    ShatelRateTable,
    ShatelChargingRate,
    ShatelChargingRateInfo,
    ShatelExchangeRate,
    ShatelExchangeRateInfo,
    ;

    /**
     * One set per table, shared by every ManagedObject of that table; while it is empty,
     * successful saves enqueue no broadcast.
     */
    protected final Set<ManagedObjectContext.ManagedObjectListener> listeners = new HashSet<>();

    public String getPath(){
        return getTableName();
    }

    /**
     * Codes depend on the ordinal, so adding a constant in the middle shifts the codes of every
     * constant after it; ChatRoom, at ordinal 3, gets 6 here and 7 from getCodeForId.
     */
    public int getCode(){
        //even is List Operation
        return this.ordinal() * 2;
    }

    public String getPathForId(){
        return getTableName()+"/#";
    }

    public int getCodeForId(){
        //odd is Single Operation
        return this.ordinal() * 2 + 1;
    }


    public String getTableName(){
        return name();
    }

    /**
     * The list type adds "s" to the path, e.g. vnd.android.cursor.dir/Countrys, while the item
     * type below is vnd.android.cursor.item/Country.
     */
    public String getContentType(){//LIST
        String type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + getPath()+"s";
        return type;
    }

    public String getContentItemType(){//SINGLE ITEM
        String type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + getPath();
        return type;
    }

    public Uri getContentUri() {
        return Uri.parse("content://com.elvavo.database.maaiicontentprovider/" +
                getTableName());
    }

    public Uri getContentUriForId(long id){
        return ContentUris.withAppendedId(getContentUri(),id);
    }

    /**
     * True for even codes, which getCode produces for list operations; odd codes come from
     * getCodeForId.
     */
    public static boolean isCode(int code){
        return (code % 2 == 0);
    }

    /**
     * Integer division drops the odd bit, so 6 and 7 both give position 3, ChatRoom. A position
     * outside values() is logged and rejected with IllegalArgumentException.
     */
    public static ElvavoTable fromCode(int code){
        int pos = code / 2;
        if (pos >= 0 && pos < ElvavoTable.values().length) {
            return ElvavoTable.values()[pos];
        }

        Log.debug("ElvavoTable","THIS CODE IS NOT SUPPORT:"+code);
        throw new IllegalArgumentException("Unkown code:"+code);
    }
}
