package com.elvavo.elvavo.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationAndDiscoverySettingsTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainSupport.signedUp();
        main = MainSupport.launchMain();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Settings opened from the drawer, then the row with this tag (a settings class name) tapped. */
    private Fragment openRow(Class<?> screen) {
        Fragment settings = MainSupport.openFromDrawer(main, R.id.settings_row);
        MainSupport.tap(settings.getView().findViewWithTag(screen.getName()));
        assertTrue(StandIn.waitFor(() -> screen.isInstance(main.getCurrentFragment()), 5_000));
        return main.getCurrentFragment();
    }

    /** Scrolls the notification list to the first row with this title and taps it. */
    private void tapRow(RecyclerView list, int titleRes) {
        MainSupport.tap(row(list, titleRes));
    }

    /** Scrolls the notification list to the first row with this title and returns it. */
    private View row(RecyclerView list, int titleRes) {
        String title = main.getString(titleRes);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // Laid out as the window lays it out, so a layout pass before a tap keeps the row.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            TextView titleView = row == null ? null : row.itemView.findViewById(R.id.setting_item_title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return row.itemView;
            }
        }
        throw new AssertionError("no row " + title);
    }

    // The private messages' Sound row shows the default sound's name; a vibration picked for
    // them is stored and written to their notification channel; the new-joiner alert switch is sent
    // to the server's copy of the settings.
    @Test
    public void notificationSettingsStoredInChannelsAndAtServer() {
        Fragment notifications = openRow(SettingNotificationFragment.class);
        RecyclerView list = notifications.getView().findViewById(R.id.notification_settings_recycler_view);
        // The bar reads the screen's title (it read "Settings")
        assertEquals("Notifications", String.valueOf(((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle()));
        // The rows read their titles (a header, a switch's row, the reset row at the end)
        assertTrue(MainSupport.shown(list, "Private chats") != null && MainSupport.shown(list, "Alerts") != null
                && MainSupport.shown(row(list, R.string.settings_notification_reset), "Reset notification settings") != null);
        assertEquals(main.getString(R.string.THEME_DEFAULT), ((TextView) row(list, R.string.notification_sound_vibration)
                .findViewById(R.id.setting_item_value_textview)).getText().toString());
        tapRow(list, R.string.SETTING_NOTIFICATION_VIBRATE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        long[] pattern = NotificationsPrefStore.getVibrateOptions(false).getPattern();
        android.app.NotificationManager system = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertArrayEquals(pattern, system.getNotificationChannel(NotificationManager.getInstance()
                .getChannelDescription(NotificationChannelType.PRIVATE)).getVibrationPattern());

        tapRow(list, R.string.new_joiner_alert);
        assertTrue(StandIn.waitFor(() -> "DISABLED".equals(server.preferences("+85291234567")
                .get("com.elvavo.privacy.notification.joiner.setting")), 10_000));
    }

    // The private messages' channel set to no sound in the system settings reads as no sound on
    // the Sound row, not as the default sound's name.
    @Test
    public void silencedPrivateChannelShownAsNoSound() {
        android.app.NotificationManager system = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        system.getNotificationChannel(NotificationManager.getInstance()
                .getChannelDescription(NotificationChannelType.PRIVATE)).setSound(null, null);
        Fragment notifications = openRow(SettingNotificationFragment.class);
        RecyclerView list = notifications.getView().findViewById(R.id.notification_settings_recycler_view);
        assertEquals(NotificationsPrefStore.noSoundName, ((TextView) row(list, R.string.notification_sound_vibration)
                .findViewById(R.id.setting_item_value_textview)).getText().toString());
    }

    // Find-by-location switched off in the general settings is sent to the server and still
    // shown off after a restart, there and on the Find friends settings screen.
    @Test
    public void discoverabilitySentToServerAndReadBackAfterRestart() throws Exception {
        Fragment findFriends = openRow(SettingElvavoMeFragment.class);
        // Each row reads its title beside its switch
        assertTrue(MainSupport.shown(findFriends.getView().findViewById(R.id.layout_add_friends_settings_location), "Let people nearby find you") != null
                && MainSupport.shown(findFriends.getView().findViewById(R.id.show_to_friends_row), "Show my Video ID to friends") != null);
        SwitchCompat location = findFriends.getView().findViewById(R.id.location_switch);
        assertTrue(location.isChecked());
        MainSupport.tap(findFriends.getView().findViewById(R.id.layout_add_friends_settings_location));
        assertTrue(StandIn.waitFor(() -> "true".equals(server.preferences("+85291234567")
                .get("com.elvavo.privacy.exclude.search.location")), 10_000));

        main.finish();
        main = MainSupport.launchMain();
        findFriends = openRow(SettingElvavoMeFragment.class);
        assertFalse(((SwitchCompat) findFriends.getView().findViewById(R.id.location_switch)).isChecked());
        findFriends = openRow(SettingFindFriendsFragment.class);
        assertEquals("Find friends", String.valueOf(((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle()));
        assertFalse(((SwitchCompat) findFriends.getView().findViewById(R.id.location_switch)).isChecked());
        assertTrue(MainSupport.shown(findFriends.getView().findViewById(R.id.layout_add_friends_settings_pin), "Let people find you by PIN or phone number") != null);
    }
}
