package com.elvavo.elvavo.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.welvetra.wispiapp.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Support for tests of screens shown in MainActivity: a signed-up account on the stand-in server,
 * the app started through its launcher to MainActivity.
 */
public final class MainSupport {

    private MainSupport() {
    }

    /**
     * Starts the stand-in server, stores a signed-up account and logs the client in (login stores
     * the provisional information several screens read); stop the server when done.
     */
    public static StandInServer signedUp() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.connect(server, "+85291234567", "Alice");
        } catch (RuntimeException | Error failed) {
            // The caller never gets this server to stop: it ends here, and the failure is the setup's.
            server.stop();
            throw failed;
        }
        return server;
    }

    /** The app started through its launcher, as far as MainActivity. */
    public static MainActivity launchMain() throws Exception {
        return (MainActivity) StandIn.launch();
    }

    /**
     * Opens My QR code as the app's navigation does, once it shows the code, with room and leave
     * to store it (free space, write permission).
     */
    public static void openMyQrCode(MainActivity main) {
        main.getNavigationManager().beginTransaction().replace(com.elvavo.elvavo.main.FragmentInfo.QR_CODE_SHOW).commit();
        shadowOf(Looper.getMainLooper()).idle();
        if (!(main.getCurrentFragment() instanceof com.elvavo.elvavo.ui.addfriends.qr.ShowQrCodeFragment)) {
            throw new AssertionError("My QR code not opened");
        }
        android.widget.ImageView image = main.getCurrentFragment().getView().findViewById(R.id.qr_code_show);
        if (!StandIn.waitFor(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null, 10_000)) {
            throw new AssertionError("My QR code not shown");
        }
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 200_000, 100_000, 100_000);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 200_000, 100_000, 100_000);
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens a drawer row as the user does (drawer open, row tapped, drawer closed) and returns the
     * fragment then shown.
     */
    public static Fragment openFromDrawer(MainActivity main, int rowId) {
        main.setDrawerOpen(true);
        drawFrames(main, () -> main.isDrawerOpen(GravityCompat.START));
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(rowId, 0);
        drawFrames(main, () -> !main.isDrawerOpen(GravityCompat.START));
        shadowOf(Looper.getMainLooper()).idle();
        return main.getCurrentFragment();
    }

    /**
     * The drawer slides while frames are drawn (its scroller advances in computeScroll); Robolectric
     * draws none by itself, so frames are drawn here, as a device's display would, until done.
     */
    public static void drawFrames(android.app.Activity main, BooleanSupplier done) {
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 200 && !done.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the drawer did not settle");
        }
    }

    /**
     * The text view under root that shows the text to the user (shown, laid out with a height,
     * its text containing the given one), or null.
     */
    public static TextView shown(View root, String text) {
        if (root instanceof TextView && root.isShown() && root.getHeight() > 0
                && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands a running activity a new intent, as the system does for a single-top activity. */
    public static void newIntent(android.app.Activity activity, android.content.Intent intent) throws Exception {
        java.lang.reflect.Method onNewIntent = android.app.Activity.class.getDeclaredMethod("onNewIntent", android.content.Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(activity, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the Contacts tab, taps the row showing this name, as the user does, and returns the profile it opens. */
    public static UserInfoFragment openContactProfile(MainActivity main, String name) {
        main.findViewById(R.id.action_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.tab_list);
        View[] row = new View[1];
        assertTrue(StandIn.waitFor(() -> (row[0] = rowShowing(list, name)) != null, 20_000));
        tap(row[0]);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof UserInfoFragment, 10_000));
        return (UserInfoFragment) main.getCurrentFragment();
    }

    /**
     * Scrolls a list (laid out on a screen-sized area, as a device draws it) row by row, as the
     * user does, and returns the row that shows the text, or null.
     */
    public static View rowShowing(android.support.v7.widget.RecyclerView list, String text) {
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View shown = shown(list, text);
            if (shown != null) {
                return list.findContainingItemView(shown);
            }
        }
        return null;
    }

    /**
     * Pulls a list down with a finger from near its top, as the user pulls to refresh (touches
     * through the window), and returns whether the spinner then shows (the pull reached a
     * SwipeRefreshLayout around the list, which starts refreshing). On a device the spinner's move
     * into place ends in the spinner view's onAnimationEnd as a frame is drawn, which tells the
     * layout's listener; Robolectric runs view animations on its own runner, which never calls it,
     * so it is called here.
     */
    public static boolean pullToRefresh(android.app.Activity activity, View list) throws Exception {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 10;
        long now = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent touch = MotionEvent.obtain(now, now + 16 * step, action, x, y + 25 * Math.min(step, 10), 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(touch);
            touch.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!(list.getParent() instanceof SwipeRefreshLayout) || !((SwipeRefreshLayout) list.getParent()).isRefreshing()) {
            return false;
        }
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        java.lang.reflect.Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) != list) {
                animationEnd.invoke(layout.getChildAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * Taps a view as a finger does (touch down and up on its middle: a disabled view takes the
     * touch and does nothing) and lets the main looper run.
     */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(touch);
            touch.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
