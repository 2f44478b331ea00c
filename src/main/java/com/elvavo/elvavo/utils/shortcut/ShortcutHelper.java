/*
 * Keeps Android dynamic launcher shortcuts in step with the chat rooms that have the newest
 * lastUpdate. Setup queries the two newest room ids on a background executor and hands the items
 * back on the main thread. setShortcuts2 then turns them into room shortcuts through an RxJava
 * pipeline that loads each avatar, and adds the fixed social, find-friends and new-chat shortcuts.
 * A failed room load reported by the publisher triggers a fresh query. The initialized flag gates
 * delivery, and updateSubscription holds the pipeline in flight, which a new run, both consumers
 * and deinitialize dispose.
 */
package com.elvavo.elvavo.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.m800.sdk.IM800Room;
import com.elvavo.Log;
import com.elvavo.database.DBChatRoom;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.improve.base.LoadEventListener;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.improve.type.LoadObjectType;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;
import com.elvavo.elvavo.utils.ImageUtils;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import io.reactivex.functions.Consumer;
import java.util.Arrays;
import android.graphics.Bitmap;
import io.reactivex.subjects.PublishSubject;
import android.database.Cursor;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.ElvavoCursorFactory;
import java.util.ArrayList;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Maintains the app's dynamic launcher shortcuts.
 */
public class ShortcutHelper extends LoadEventListener.Stub<RoomItem> {
    static final String TAG = "ShortcutHelper";

    /**
     * Picks the ids of the two rooms with the newest lastUpdate, newest first; queryRoomItems
     * relies on that order to hand out ranks 4 then 3.
     */
    static final String ROOM_IDS_QUERY = "SELECT roomId FROM " + DBChatRoom.table.getTableName()
            + " ORDER BY lastUpdate DESC LIMIT 2";

    private final Context context;
    /**
     * Set at the end of initializeShortcuts2 and cleared by deinitialize; setShortcuts2 discards
     * deliveries while it is false, so items that arrive after deinitialize change nothing.
     */
    private boolean initialized;
    final ShortcutManager shortcutManager;

    /**
     * The avatar-loading pipeline currently in flight, or null once it has finished or been
     * cancelled.
     */
    private Disposable updateSubscription;

    public ShortcutHelper(final Context context) {
        this.context = context;
        shortcutManager = context.getSystemService(ShortcutManager.class);
    }

    /**
     * Loads the shortcuts and starts listening for room updates; does nothing if already initialized.
     */
    public void initializeShortcuts2() {
        if (initialized) {
            return;
        }

        Log.debug(TAG, "initializeShortcuts()");
        // The query result reaches setShortcuts2 only through a task posted to the main thread,
        // and that method checks initialized, so the flag must be true before the posted task
        // runs.
        reloadShortcuts();
        // Registering for ROOM load events is what lets a later onLoadFailed rerun the query.
        LoadObjectsPublisher.getInstance().register(this, LoadObjectType.ROOM);

        initialized = true;
    }

    private void reloadShortcuts() {
        ElvavoServiceExecutor.submit(new LoadRoomItemsTask(this));
    }

    @Override
    public void onLoadFailed(List<RoomItem> arguments) {
        // Any failed room load reruns the whole query and rebuild; the failed list itself is not
        // read.
        reloadShortcuts();
    }

    @Override
    public void onLoadFinished(List<RoomItem> nextPage) {
        // A further page of the room list changes no recent room, so the shortcuts stay.
    }

    /**
     * Called on the main thread by DeliverItemsTask with up to two items, newest room first.
     */
    final void setShortcuts2(final List<ShortcutHelper.ChatRoomShortcutItem> items) {
        if (!initialized) {
            return;
        }

        Log.debug(TAG, "setShortcuts(), items - " + items.size());
        // Everything is removed before the pipeline starts, so no dynamic shortcuts exist until a
        // consumer runs, and on error the room shortcuts stay gone.
        shortcutManager.removeAllDynamicShortcuts();

        // The manager is fetched once and shared by every RoomShortcutLoader call. In the
        // pipeline, concatMap handles items one at a time and waits for each avatar subject to
        // complete. distinct then drops a repeated room id, and take(2) caps the result at two
        // room shortcuts before toList hands one list to the main thread.
        final ImageManager imageManager = ImageManager.getInstance();
        // A still-running earlier pipeline is dropped so its late result cannot add stale
        // shortcuts after this removal.
        if (updateSubscription != null && !updateSubscription.isDisposed()) {
            updateSubscription.dispose();
        }
        // Each room item loads its avatar and becomes a room shortcut. AddShortcutsConsumer adds these plus the
        // three fixed shortcuts; UpdateErrorConsumer adds only the fixed ones.
        updateSubscription = Observable.fromIterable(items)
                .subscribeOn(Schedulers.io())
                .concatMap(new RoomShortcutLoader(this, imageManager))
                .distinct(new ShortcutIdSelector(this))
                .take(2L).toList()             // Fetch N Top Rooms
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AddShortcutsConsumer(this), new UpdateErrorConsumer(this));
    }

    /**
     * Both consumers call this once they finish, and deinitialize calls it to stop a pipeline in
     * flight whose result would otherwise still be added.
     */
    final void cancelPendingUpdate() {
        if (updateSubscription != null) {
            updateSubscription.dispose();
            updateSubscription = null;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The order keeps stale results out: the cleared flag drops pending deliveries, unregistering
     * stops reloads, and disposing stops the consumers before the shortcuts are cleared.
     */
    public void deinitialize() {
        initialized = false;
        LoadObjectsPublisher.getInstance().unregister(this, LoadObjectType.ROOM);
        cancelPendingUpdate();
        shortcutManager.removeAllDynamicShortcuts();
    }

    /**
     * The room id doubles as the shortcut id, which is what ShortcutIdSelector deduplicates on.
     * The intent targets MainActivity with SINGLE_TOP and carries the room id, the chats
     * slide-menu option as an ordinal and "shortcut" as the source.
     */
    private ShortcutInfo buildRoomShortcut(final ShortcutHelper.ChatRoomShortcutItem item) {
        final String roomId = item.room.getRoomId();
        final String roomName = item.room.getDisplayName();
        return new ShortcutInfo.Builder(context, roomId)
                .setLongLabel(roomName)
                .setShortLabel(StringUtil.truncateWithEllipsis(roomName, 10))
                .setIcon(createRoomIcon(item))
                .setRank(item.rank)
                .setIntent(new Intent(context, MainActivity.class)
                        .setAction("com.elvavo.elvavo.open_room")
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("com.elvavo.elvavo.open_slide_menu", MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHATS.ordinal())
                        .putExtra("com.elvavo.elvavo.intent_from", "shortcut")
                        .putExtra("com.elvavo.elvavo.open_room", roomId))
                .build();
    }

    private Icon createRoomIcon(final ShortcutHelper.ChatRoomShortcutItem item) {
        // Precedence: system team rooms get the app icon even if an avatar loaded, then a loaded
        // avatar cropped into a circle, then the default contact drawable when the avatar is null.
        if (item.room.getRoomType() == IM800Room.RoomType.SYSTEM_TEAM) {
            return Icon.createWithResource(context, R.mipmap.conf_app_icon);
        }

        if (item.avatar != null) {
            return Icon.createWithBitmap(ImageUtils.makeCircularBitmap(item.avatar));
        }

        return Icon.createWithResource(context, R.drawable.ic_contact_default);
    }

    /**
     * Social takes its rank as a parameter because AddShortcutsConsumer lowers it to 2 when fewer
     * than two room shortcuts exist; the other fixed shortcuts use their enum rank.
     */
    private ShortcutInfo buildSocialShortcut(int rank) {
        final String socialLabel = context.getString(R.string.social_wispi);
        return new ShortcutInfo.Builder(context, ShortcutType.SOCIAL.key)
                .setLongLabel(socialLabel)
                .setShortLabel(StringUtil.truncateWithEllipsis(socialLabel, 10))
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_social))
                .setRank(rank)
                .setIntent(new Intent(context, MainActivity.class)
                        .setAction("com.elvavo.elvavo.SOCIAL")
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                .build();
    }

    final ShortcutInfo buildFindFriendsShortcut() {
        final String findFriendsLabel = context.getString(R.string.add_friends_title);
        return new ShortcutInfo.Builder(context, ShortcutType.FIND_FRIENDS.key)
                .setLongLabel(findFriendsLabel)
                .setShortLabel(StringUtil.truncateWithEllipsis(findFriendsLabel, 10))
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_find_friends))
                .setRank(ShortcutType.FIND_FRIENDS.rank)
                .setIntent(new Intent(context, MainActivity.class)
                        .setAction("com.elvavo.elvavo.FIND_FRIENDS")
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                .build();
    }

    final ShortcutInfo buildNewChatShortcut() {
        final String newChatLabel = context.getString(R.string.CONTACT_CREATE_CHAT);
        return new ShortcutInfo.Builder(context, ShortcutType.NEW_CHAT.key)
                .setLongLabel(newChatLabel)
                .setShortLabel(StringUtil.truncateWithEllipsis(newChatLabel, 10))
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_new_chat))
                .setRank(ShortcutType.NEW_CHAT.rank)
                .setIntent(new Intent(context, MainActivity.class)
                        .setAction("com.elvavo.elvavo.NEW_CHAT")
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                .build();
    }

    /**
     * Success path: receives at most two room shortcuts, appends the three fixed ones and
     * publishes them all in one addDynamicShortcuts call.
     */
    static class AddShortcutsConsumer implements Consumer<List<ShortcutInfo>> {
       final ShortcutHelper helper;

       AddShortcutsConsumer(ShortcutHelper helper) {
          this.helper = helper;
       }

       public void accept(List<ShortcutInfo> chatRoomShortcuts) throws Exception {
          int size = chatRoomShortcuts.size();
          Log.debug(ShortcutHelper.TAG, "onComplete(), chatroomShortcuts - " + size);
          // With fewer than 2 chat room shortcuts, the social shortcut gets rank 2
          int socialRank = size < 2?2:ShortcutType.SOCIAL.rank;
          // Example: one room gives ranks 4 for the room, 2 for social, 0 and 1; two rooms give 4
          // and 3, with social at 5.
          chatRoomShortcuts.addAll(Arrays.<ShortcutInfo>asList(new ShortcutInfo[]{this.helper.buildSocialShortcut(socialRank), this.helper.buildFindFriendsShortcut(), this.helper.buildNewChatShortcut()}));
          this.helper.shortcutManager.addDynamicShortcuts(chatRoomShortcuts);
          // The subscription has already delivered its result, so this only clears the field.
          this.helper.cancelPendingUpdate();
       }
    }

    // Emits the loaded bitmap once and then completes
    static class BitmapRxAdapter implements ImageManager.BitmapCallback {
       /**
        * A PublishSubject passes on only values emitted after subscription, so the callback has to
        * fire after concatMap subscribes to the mapped subject; completing after the single value
        * lets concatMap move on to the next item.
        */
       PublishSubject<BitmapRxAdapter.Result> subject = PublishSubject.create();

       public void onBitmapLoaded(Bitmap bitmap) {
          // Wrapping in Result lets a null bitmap travel through the stream, since RxJava 2
          // rejects null values; createRoomIcon then falls back to a default icon.
          this.subject.onNext(new BitmapRxAdapter.Result(bitmap));
          this.subject.onComplete();
       }

       static class Result {
          final Bitmap bitmap;

          public Result(Bitmap bitmap) {
             this.bitmap = bitmap;
          }
       }
    }

    /**
     * One candidate room with its shortcut rank; avatar starts empty and is filled in by
     * AvatarToShortcut inside the pipeline.
     */
    static class ChatRoomShortcutItem {
       final ElvavoChatRoom room;
       final int rank;
       Bitmap avatar;

       static List<ChatRoomShortcutItem> loadItems() {
          return queryRoomItems();
       }

       private static List<ChatRoomShortcutItem> queryRoomItems() {
          List<ChatRoomShortcutItem> chatRoomItems = new ArrayList<>();
          // Runs on the executor thread via LoadRoomItemsTask; a null or closed cursor yields an
          // empty list.
          Cursor cursor = ElvavoCursorFactory.rawQuery(ShortcutHelper.ROOM_IDS_QUERY, null);
          if(cursor != null && !cursor.isClosed()) {
             if(cursor.moveToFirst()) {
                // Ranks start one below social, at 4, and fall only when a room is found, so if
                // the first id no longer resolves, the second room still gets 4.
                int rank = ShortcutType.SOCIAL.rank - 1;

                do {
                   ElvavoChatRoom room = ElvavoChatRoom.getRoomById(cursor.getString(0));
                   if(room != null) {
                      chatRoomItems.add(new ChatRoomShortcutItem(room, rank--));
                   }
                } while(cursor.moveToNext());
             }

             // Closed once it was found open, including when no row matched.
             cursor.close();
          }

          return chatRoomItems;
       }

       private ChatRoomShortcutItem(ElvavoChatRoom room, int rank) {
          this.room = room;
          this.rank = rank;
       }
    }

    /**
     * Executor job: reads rooms off the main thread, then posts DeliverItemsTask so setShortcuts2
     * runs on the main thread.
     */
    static class LoadRoomItemsTask implements Runnable {
       final ShortcutHelper helper;

       LoadRoomItemsTask(ShortcutHelper helper) {
          this.helper = helper;
       }

       public void run() {
          List items = ShortcutHelper.ChatRoomShortcutItem.loadItems();
          ElvavoServiceExecutor.postToMainThread(new LoadRoomItemsTask.DeliverItemsTask(this, items));
       }

       static class DeliverItemsTask implements Runnable {
          final LoadRoomItemsTask loadTask;
          final List items;

          DeliverItemsTask(LoadRoomItemsTask outer, List items) {
             this.loadTask = outer;
             this.items = items;
          }

          public void run() {
             this.loadTask.helper.setShortcuts2(this.items);
          }
       }
    }

    static class RoomShortcutLoader implements Function<ShortcutHelper.ChatRoomShortcutItem, ObservableSource<ShortcutInfo>> {
       final ShortcutHelper helper;
       final ImageManager imageManager;

       RoomShortcutLoader(ShortcutHelper helper, ImageManager imageManager) {
          this.helper = helper;
          this.imageManager = imageManager;
       }

       /**
        * The avatar request starts before the subject is returned, and concatMap subscribes to the
        * mapped subject only afterwards; the Result it emits becomes the room's shortcut.
        */
       public ObservableSource<ShortcutInfo> apply(final ShortcutHelper.ChatRoomShortcutItem item) throws Exception {
          BitmapRxAdapter adapter = new BitmapRxAdapter();
          Observable<BitmapRxAdapter.Result> bitmapLoaded = adapter.subject;
          this.imageManager.loadRoomAvatar(item.room, adapter);
          return bitmapLoaded.map(new RoomShortcutLoader.AvatarToShortcut(this, item));
       }

       static class AvatarToShortcut implements Function<BitmapRxAdapter.Result, ShortcutInfo> {
          final RoomShortcutLoader loader;
          final ShortcutHelper.ChatRoomShortcutItem item;

          AvatarToShortcut(RoomShortcutLoader outer, ShortcutHelper.ChatRoomShortcutItem item) {
             this.loader = outer;
             this.item = item;
          }

          public ShortcutInfo apply(BitmapRxAdapter.Result result) throws Exception {
             // Stored on the item because buildRoomShortcut reads the avatar from there.
             this.item.avatar = result.bitmap;
             return this.loader.helper.buildRoomShortcut(this.item);
          }
       }
    }

    static class ShortcutIdSelector implements Function<ShortcutInfo, String> {
       final ShortcutHelper helper;

       ShortcutIdSelector(ShortcutHelper helper) {
          this.helper = helper;
       }

       /**
        * Deduplicates on the shortcut id, which is the room id, so a room emitted twice keeps only
        * its first shortcut.
        */
       public String apply(ShortcutInfo shortcutInfo) throws Exception {
          return shortcutInfo.getId();
       }
    }

    /**
     * Fixed shortcut ids and ranks. Room shortcuts take ranks 4 and 3 from queryRoomItems, between
     * NEW_CHAT at 1 and SOCIAL at 5, and SOCIAL drops to 2 when fewer than two rooms are shown.
     */
    enum ShortcutType {
       NEW_CHAT("new_chat_shortcut", 1),
       FIND_FRIENDS("find_friends_shortcut", 0),
       SOCIAL("social_shortcut", 5);

       final String key;
       final int rank;

       private ShortcutType(String key, int rank) {
          this.key = key;
          this.rank = rank;
       }
    }

    static class UpdateErrorConsumer implements Consumer<Throwable> {
       final ShortcutHelper helper;

       UpdateErrorConsumer(ShortcutHelper helper) {
          this.helper = helper;
       }

       /**
        * Failure path: the room shortcuts were already removed in setShortcuts2, so only the three
        * fixed shortcuts are published, with social at its full rank 5.
        */
       public void accept(Throwable throwable) throws Exception {
          Log.debug(ShortcutHelper.TAG, "onError(), \n" + throwable.getMessage());
          this.helper.shortcutManager.addDynamicShortcuts(Arrays.<ShortcutInfo>asList(new ShortcutInfo[]{this.helper.buildSocialShortcut(ShortcutType.SOCIAL.rank), this.helper.buildFindFriendsShortcut(), this.helper.buildNewChatShortcut()}));
          this.helper.cancelPendingUpdate();
       }
    }
}
