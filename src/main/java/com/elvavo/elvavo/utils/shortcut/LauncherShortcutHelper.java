/*
 * Pins a home-screen shortcut for a chat room or a channel through ShortcutManagerCompat, and
 * disables one through the platform ShortcutManager. addShortcut and createShortcut both reduce
 * their object to an id and a name and hand them to requestPin. requestPin builds the launch
 * intent and the shortcut, then asks the launcher to pin it. The id is also the shortcut id, and
 * removeShortcut disables by that same id. Each call reads its Context from the fragment at that
 * moment and does nothing when the fragment has none.
 */
package com.elvavo.elvavo.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.widget.Toast;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

import java.util.Collections;

/**
 * Home-screen shortcuts to one chat or channel, asked for from its settings. A shortcut opens the
 * room in MainActivity the way the dynamic room shortcuts of ShortcutHelper do. Removing one can
 * only disable it: launchers keep pinned shortcuts until the user removes them.
 */
public class LauncherShortcutHelper {

    /**
     * The Context is taken from this fragment on every call rather than stored, so nothing runs
     * while getContext() returns null.
     */
    private final Fragment fragment;

    public LauncherShortcutHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void addShortcut(ElvavoChatRoom room) {
        if (room != null) {
            // The room id serves as both the shortcut id and the room extra of the intent, which
            // lets removeShortcut reach the same shortcut later.
            requestPin(room.getRoomId(), room.getDisplayName());
        }
    }

    public void createShortcut(DBChannelChatRoom channelRoom) {
        if (channelRoom != null) {
            // A channel takes the same path, with its channel id where a room id would stand.
            requestPin(channelRoom.getChannelId(), channelRoom.getChannelName());
        }
    }

    public void removeShortcut(ElvavoChatRoom room) {
        Context context = fragment.getContext();
        if (room == null || context == null) {
            return;
        }
        // ShortcutManager exists only from API 25; on older devices the call does nothing.
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null) {
                manager.disableShortcuts(Collections.singletonList(room.getRoomId()));
            }
        }
    }

    private void requestPin(String roomId, String name) {
        Context context = fragment.getContext();
        if (context == null || roomId == null) {
            return;
        }
        // A launcher that cannot pin gets a generic error toast instead of a silent return.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Toast.makeText(context, R.string.error_generic, Toast.LENGTH_SHORT).show();
            return;
        }
        // With no display name the id becomes the label, so a room "X" with a null name shows "X".
        String label = name != null ? name : roomId;
        // SINGLE_TOP lets a MainActivity already on top take the intent instead of stacking a new
        // one. The extras carry the ordinal of the chats slide-menu option, "shortcut" as the
        // origin and the room id.
        Intent intent = new Intent(context, MainActivity.class)
                .setAction("com.elvavo.elvavo.open_room")
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("com.elvavo.elvavo.open_slide_menu", MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHATS.ordinal())
                .putExtra("com.elvavo.elvavo.intent_from", "shortcut")
                .putExtra("com.elvavo.elvavo.open_room", roomId);
        // The short label goes through StringUtil.truncateWithEllipsis with a limit of 10, while
        // the long label keeps the full text.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, roomId)
                .setShortLabel(StringUtil.truncateWithEllipsis(label, 10))
                .setLongLabel(label)
                .setIcon(IconCompat.createWithResource(context, R.mipmap.conf_app_icon))
                .setIntent(intent)
                .build();
        // No callback IntentSender is given, so the outcome of the launcher's confirmation is not
        // reported back.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
