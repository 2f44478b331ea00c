package com.elvavo.elvavo.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.main.MainActivity;
import com.welvetra.wispiapp.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Chat room test support: the app started signed in with a chat open with a second user, and the
 * user's own gestures on screens (tap a row by its text, search in the toolbar, activities the
 * app starts run as the system runs them).
 */
public final class RoomSupport {

    private RoomSupport() {
    }

    /** Starts the app (signed up as StandIn.signUp does) and opens the chat with the peer as the chats list does. */
    public static MainActivity openChat(standin.server.StandInServer server, String e164, ChatSupport.Peer peer) throws Exception {
        StandIn.signUp(server, e164, "Alice", "HK");
        MainActivity main = (MainActivity) StandIn.launch();
        // Logged in: the login's answer stored the server's provisioning, then its capability grant.
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected()
                && com.elvavo.database.ElvavoDatabase$UserVerify.verifyCapsig.getString() != null, 20_000));
        main.openChatRoom(ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid)));
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_send_action) != null, 5_000));
        return main;
    }

    /** Types the query into the toolbar's search and submits it, as the user does. */
    public static void search(MainActivity main, String query) {
        main.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) main.findViewById(R.id.main_toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            View action = menu.getItem(i).getActionView();
            if (action instanceof android.support.v7.widget.SearchView) {
                menu.getItem(i).expandActionView();
                ((android.support.v7.widget.SearchView) action).setQuery(query, true);
            } else if (action instanceof android.widget.SearchView) {
                menu.getItem(i).expandActionView();
                ((android.widget.SearchView) action).setQuery(query, true);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The activity the app started last, run as the system runs it (for a result: with its caller). */
    public static Activity openStarted(MainActivity main, boolean forResult) {
        Intent intent = forResult ? shadowOf(main).peekNextStartedActivityForResult().intent : shadowOf(main).peekNextStartedActivity();
        assertTrue("no activity started", intent != null);
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        controller.create();
        if (forResult) {
            shadowOf(controller.get()).setCallingActivity(main.getComponentName());
        }
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Hands a finished activity's result back to the app, as the system does. */
    public static void returnResult(MainActivity main, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the row (the nearest clickable view) that shows the text. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.isClickable() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        assertTrue("nothing to tap shows " + text, view != null);
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            MainSupport.tap(view);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first text view in the tree showing the text. */
    public static View find(View view, String text) {
        if (view instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) view).getText()).contains(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The views with this id on the activity's screen (a room's bubbles). */
    public static java.util.List<View> views(Activity activity, int id) {
        java.util.List<View> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(activity.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View view = todo.poll();
            if (view.getId() == id) {
                found.add(view);
            }
            for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                todo.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    /** The tick (its drawable resource) beside the time of the bubble whose text is the text, or 0. */
    public static int tick(Activity activity, String text) {
        for (View body : views(activity, R.id.msg_body)) {
            if (body.isShown() && text.equals(String.valueOf(((android.widget.TextView) body).getText()))) {
                android.graphics.drawable.Drawable icon = ((android.widget.TextView) ((View) body.getParent())
                        .findViewById(R.id.msg_time)).getCompoundDrawables()[2];
                return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
            }
        }
        return 0;
    }

    /** Whether the message's media was downloaded to its stored path. */
    public static boolean fetched(String messageId) {
        com.elvavo.chat.ElvavoMessage message = com.elvavo.chat.ElvavoMessage.loadByPacketId(messageId,
                new com.elvavo.database.ManagedObjectContext());
        return message != null && message.getMediaPath() != null && new java.io.File(message.getMediaPath()).exists();
    }

    /** The column of the stored group room (the app's first), or null while there is none. */
    public static String groupColumn(String column) {
        try (android.database.Cursor cursor = com.elvavo.database.ElvavoCursorFactory.rawQuery(
                "SELECT " + column + " FROM ChatRoom WHERE type = ?",
                new String[] {String.valueOf(com.elvavo.chat.ElvavoChatType.GROUP.ordinal())})) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
