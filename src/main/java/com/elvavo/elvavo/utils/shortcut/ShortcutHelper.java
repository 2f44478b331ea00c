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
import com.elvavo.elvavo.improve.base.LoadEventListener$Stub;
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

/**
 * Maintains the app's dynamic launcher shortcuts.
 */
public class ShortcutHelper extends LoadEventListener$Stub<RoomItem> {
    static final String TAG = "ShortcutHelper";

    /**
     * The two most recently updated rooms. Their shortcuts take ranks 4 and 3, just below the
     * social shortcut at 5.
     */
    static final String ROOM_IDS_QUERY = "SELECT roomId FROM " + DBChatRoom.table.getTableName()
            + " ORDER BY lastUpdate DESC LIMIT 2";

    private final Context context;
    private boolean initialized;
    /**
     * Package-private so the callback classes can add shortcuts directly.
     */
    final ShortcutManager shortcutManager;

    /**
     * The avatar-loading pipeline of the latest setShortcuts2 call. It is null when nothing is
     * pending.
     */
    private Disposable updateSubscription;

    public ShortcutHelper(final Context context) {
        this.context = context;
        // ShortcutManager exists only from API level 25.
        shortcutManager = context.getSystemService(ShortcutManager.class);
    }

    /**
     * Loads the shortcuts and starts listening for room updates; does nothing if already initialized.
     */
    public void initializeShortcuts2() {
        // Keeps the room listener from being registered twice.
        if (initialized) {
            return;
        }

        Log.debug(TAG, "initializeShortcuts()");
        // The load finishes later in setShortcuts2, which drops results unless initialized is
        // true. So the flag must be set before that callback runs.
        reloadShortcuts();
        LoadObjectsPublisher.getInstance().register(this, LoadObjectType.ROOM);

        initialized = true;
    }

    private void reloadShortcuts() {
        // The room query runs on the service executor, and the result is handed to setShortcuts2
        // on the main thread.
        ElvavoServiceExecutor.submit(new ShortcutHelper$LoadRoomItemsTask(this));
    }

    @Override
    public void onLoadFailed(List<RoomItem> arguments) {
        reloadShortcuts();
    }

    @Override
    public void onLoadFinished(List<RoomItem> nextPage) {
        // A further page of the room list changes no recent room, so the shortcuts stay.
    }

    final void setShortcuts2(final List<ShortcutHelper$ChatRoomShortcutItem> items) {
        // Results arriving after deinitialize are discarded.
        if (!initialized) {
            return;
        }

        Log.debug(TAG, "setShortcuts(), items - " + items.size());
        // Shortcuts are cleared before the new set is built, so none exist until a callback adds
        // them.
        shortcutManager.removeAllDynamicShortcuts();

        final ImageManager imageManager = ImageManager.getInstance();
        // Disposing the previous pipeline keeps an older reload from adding its shortcuts after
        // this clear.
        if (updateSubscription != null && !updateSubscription.isDisposed()) {
            updateSubscription.dispose();
        }
        // Each room item loads its avatar and becomes a room shortcut. AddShortcutsConsumer adds these plus the
        // three fixed shortcuts; UpdateErrorConsumer adds only the fixed ones.
        updateSubscription = Observable.fromIterable(items)
                .subscribeOn(Schedulers.io())
                .concatMap(new ShortcutHelper$RoomShortcutLoader(this, imageManager))
                .distinct(new ShortcutHelper$ShortcutIdSelector(this))
                .take(2L).toList()             // Fetch N Top Rooms
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ShortcutHelper$AddShortcutsConsumer(this), new ShortcutHelper$UpdateErrorConsumer(this));
    }

    final void cancelPendingUpdate() {
        // Nulling the field lets setShortcuts2 skip disposal when nothing is pending.
        if (updateSubscription != null) {
            updateSubscription.dispose();
            updateSubscription = null;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void deinitialize() {
        // Clearing the flag first makes a still-queued setShortcuts2 return without adding
        // anything.
        initialized = false;
        LoadObjectsPublisher.getInstance().unregister(this, LoadObjectType.ROOM);
        cancelPendingUpdate();
        shortcutManager.removeAllDynamicShortcuts();
    }

    // Accessors for the private builders, used by the callback classes
    static ShortcutInfo buildSocialShortcut(ShortcutHelper helper, int rank) {
        return helper.buildSocialShortcut(rank);
    }

    static ShortcutInfo buildRoomShortcut(ShortcutHelper helper, ShortcutHelper$ChatRoomShortcutItem item) {
        return helper.buildRoomShortcut(item);
    }

    private ShortcutInfo buildRoomShortcut(final ShortcutHelper$ChatRoomShortcutItem item) {
        final String roomId = item.room.getRoomId();
        final String roomName = item.room.getDisplayName();
        // The id is the room id, so a room always maps to the same shortcut. The slide-menu extra
        // carries the ordinal of OPEN_SLIDE_MENU_CHATS, so reordering that enum changes the value
        // sent.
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

    private Icon createRoomIcon(final ShortcutHelper$ChatRoomShortcutItem item) {
        // System team rooms always use the app icon, even when an avatar was loaded.
        if (item.room.getRoomType() == IM800Room.RoomType.SYSTEM_TEAM) {
            return Icon.createWithResource(context, R.mipmap.conf_app_icon);
        }

        // avatar is null when the image callback delivered no bitmap, and the default contact icon
        // is used then.
        if (item.avatar != null) {
            return Icon.createWithBitmap(ImageUtils.makeCircularBitmap(item.avatar));
        }

        return Icon.createWithResource(context, R.drawable.ic_contact_default);
    }

    /**
     * The rank is a parameter because it is 2 with fewer than two room shortcuts, and 5 otherwise.
     */
    private ShortcutInfo buildSocialShortcut(int rank) {
        final String socialLabel = context.getString(R.string.social_wispi);
        return new ShortcutInfo.Builder(context, ShortcutHelper$ShortcutType.SOCIAL.key)
                .setLongLabel(socialLabel)
                .setShortLabel(StringUtil.truncateWithEllipsis(socialLabel, 10))
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_social))
                .setRank(rank)
                .setIntent(new Intent(context, MainActivity.class)
                        .setAction("com.elvavo.elvavo.SOCIAL")
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                .build();
    }

    /**
     * Always rank 0, the lowest of all shortcuts.
     */
    final ShortcutInfo buildFindFriendsShortcut() {
        final String findFriendsLabel = context.getString(R.string.add_friends_title);
        return new ShortcutInfo.Builder(context, ShortcutHelper$ShortcutType.FIND_FRIENDS.key)
                .setLongLabel(findFriendsLabel)
                .setShortLabel(StringUtil.truncateWithEllipsis(findFriendsLabel, 10))
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_find_friends))
                .setRank(ShortcutHelper$ShortcutType.FIND_FRIENDS.rank)
                .setIntent(new Intent(context, MainActivity.class)
                        .setAction("com.elvavo.elvavo.FIND_FRIENDS")
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                .build();
    }

    final ShortcutInfo buildNewChatShortcut() {
        final String newChatLabel = context.getString(R.string.CONTACT_CREATE_CHAT);
        return new ShortcutInfo.Builder(context, ShortcutHelper$ShortcutType.NEW_CHAT.key)
                .setLongLabel(newChatLabel)
                .setShortLabel(StringUtil.truncateWithEllipsis(newChatLabel, 10))
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_new_chat))
                .setRank(ShortcutHelper$ShortcutType.NEW_CHAT.rank)
                .setIntent(new Intent(context, MainActivity.class)
                        .setAction("com.elvavo.elvavo.NEW_CHAT")
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                .build();
    }
}
