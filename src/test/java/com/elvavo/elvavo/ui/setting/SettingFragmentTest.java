/*
 * Drives the settings screens of a launched MainActivity under Robolectric and checks where each
 * choice lands: PrefStore, DataUsageSettingsUtils, the backup zip, the cache directories, the
 * default Locale or the client preference. For each test, setUp signs up against a StandInServer
 * and launches the activity, and tearDown stops that server. Most tests reach a screen through
 * openRow, then act on the newest dialog from latestDialog. They idle the main looper so posted
 * work runs before asserting. The backup test hands the recorded service start to a bound
 * BackupService itself, through deliverStartedBackup.
 */
package com.elvavo.elvavo.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.content.ServiceConnection;
import android.view.View;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference;
import com.elvavo.elvavo.backup.BackupService;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.cache.ClearCacheHelper;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils.MediaType;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils.NetworkType;
import com.elvavo.elvavo.utils.PrefStore;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Set by setUp and stopped by tearDown; stays null if MainSupport.signedUp throws.
     */
    private StandInServer server;
    /**
     * Launched again for each test, because JUnit builds a new test instance every time.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainSupport.signedUp();
        main = MainSupport.launchMain();
    }

    @After
    public void tearDown() {
        // JUnit still runs @After when setUp failed before assigning the server, so this check
        // keeps a NullPointerException from hiding the first failure.
        if (server != null) {
            server.stop();
        }
    }

    /** Settings opened from the drawer, then the row with this tag (a settings class name) tapped. */
    private Fragment openRow(String tag) {
        // The drawer must yield a SettingFragment; otherwise the tag lookup below would search the
        // wrong view tree.
        Fragment settings = MainSupport.openFromDrawer(main, R.id.settings_row);
        assertTrue(settings instanceof SettingFragment);
        // The tag must equal the string set on the row exactly, because findViewWithTag returns
        // null for any other value.
        MainSupport.tap(settings.getView().findViewWithTag(tag));
        // Returns whatever the activity now reports as current; callers check its class with
        // instanceof.
        return main.getCurrentFragment();
    }

    // Settings list opens; back from General it shows the video quality and its row opens
    // the dialog; the quality picked there is stored
    @Test
    public void videoQualityChoiceIsStored() {
        assertTrue(openRow("com.elvavo.elvavo.ui.setting.SettingElvavoMeFragment") instanceof SettingElvavoMeFragment);
        // Going back queues the fragment change, and idling the main looper runs it, so
        // getCurrentFragment returns the settings list rather than the General screen.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = main.getCurrentFragment();
        // Before any choice is made, the row reads Medium.
        assertTrue(MainSupport.shown(settings.getView(), "Video quality: Medium") != null);
        MainSupport.tap(settings.getView().findViewById(R.id.setting_video_compression));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) latestDialog();
        // Clicks list position 2, which the assertion below expects to be stored as HIGH;
        // reordering the dialog's choices changes what this picks.
        shadowOf(dialog.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The null default makes a missing key fail as null instead of matching a fallback value.
        assertEquals("HIGH", PrefStore.getStringOrDefault("pref_store_video_compression_rate", null));
    }

    // Data usage: the media ticked for Wi-Fi are stored as the Wi-Fi auto-download choice
    @Test
    public void wifiAutoDownloadChoiceIsStored() {
        Fragment dataUsage = openRow("com.elvavo.elvavo.ui.setting.SettingDataUsageFragment");
        assertTrue(dataUsage instanceof SettingDataUsageFragment);
        assertEquals(main.getString(R.string.settings_data_usage_wifi),
                ((TextView) dataUsage.getView().findViewById(R.id.settings_data_usage_wifi_item)).getText().toString());
        MainSupport.tap(dataUsage.getView().findViewById(R.id.settings_data_usage_wifi_item));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) latestDialog();
        // Every one of the five boxes is set, with only videos ticked, so the result does not
        // depend on which boxes the dialog opened with.
        for (int box : new int[] {R.id.chbx_data_usage_photos, R.id.chbx_data_usage_voice_messages,
                R.id.chbx_data_usage_videos, R.id.chbx_data_usage_files, R.id.chbx_data_usage_musics}) {
            ((CheckBox) dialog.findViewById(box)).setChecked(box == R.id.chbx_data_usage_videos);
        }
        // The positive button commits the choice; the idle that follows lets any posted save run
        // before reading it back.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected list holds exactly one entry, VIDEO, matching the single ticked box.
        assertEquals(java.util.Collections.singletonList(MediaType.VIDEO),
                DataUsageSettingsUtils.getEnabledMediaTypes(NetworkType.WIFI));
    }

    // About rows: the open-source licences screen shows the licence text; the FAQ row
    // opens the FAQ page in the in-app browser
    @Test
    public void licenceScreenShowsLicenceTextAndFaqRowOpensFaqPage() {
        Fragment licence = openRow("com.elvavo.elvavo.ui.setting.LicenseFragment");
        assertTrue(licence instanceof LicenseFragment);
        TextView text = licence.getView().findViewById(R.id.license_textview);
        assertTrue(text.getText().toString().contains("Apache License"));

        // openRow opens settings from the drawer again, so the FAQ row is reached from a fresh
        // settings list and not from the licence screen.
        Fragment faq = openRow("com.elvavo.elvavo.ui.setting.SettingFAQFragment");
        assertTrue(faq instanceof SettingFAQFragment);
        ViewGroup browser = faq.getView().findViewById(R.id.web_view_container);
        // Polled for up to 5 seconds because the WebView may be added to the container after the
        // fragment shows. The check passes only when the container holds a WebView whose last
        // loaded URL equals conf_faq_url.
        assertTrue(StandIn.waitFor(() -> browser.findViewById(R.id.webView) instanceof WebView && main.getString(R.string.conf_faq_url)
                .equals(shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl()), 5000));
    }

    // "Back up now" on the backup screen writes the backup; the screen shown again (the
    // device turned) offers backing up, not a running backup
    @Test
    public void backupScreenAfterFinishedBackupOffersBackup() throws Exception {
        // Gives both storage roots 200 000 blocks in total, with 100 000 free and 100 000
        // available, so size checks made before the backup see free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200_000, 100_000, 100_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200_000, 100_000, 100_000);
        // The permission is granted before the screen opens, so the backup screen finds it already
        // held.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fragment backup = openRow("com.elvavo.elvavo.ui.setting.SettingChatBackupFragment");
        // Waits for the action bar title to switch to the back_up string, which shows the backup
        // screen is the one in front.
        assertTrue(StandIn.waitFor(() -> main.getString(R.string.back_up).equals(String.valueOf(main.getSupportActionBar().getTitle())), 5000));
        // The button and the rows read their words (Back up, Back up over, Google account)
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(backup.getView().findViewById(R.id.setting_backup_save), "Back up") != null
                && MainSupport.shown(backup.getView().findViewById(R.id.setting_backup_network_holder), "Back up over") != null
                && MainSupport.shown(backup.getView().findViewById(R.id.setting_backup_account_holder), "Google account") != null, 5000));
        // Robolectric records the screen's startService but never runs the service, so the next
        // call delivers that start to a live BackupService.
        MainSupport.tap(backup.getView().findViewById(R.id.setting_backup_save));
        deliverStartedBackup();
        // The test waits up to 30 seconds, long enough for the real archive to be written. It
        // passes once that zip exists and the button holder is visible again.
        File zip = new BackupFolderManager().getZipFile();
        assertTrue(StandIn.waitFor(() -> zip.isFile()
                && backup.getView().findViewById(R.id.setting_backup_button_holder).getVisibility() == View.VISIBLE, 30_000));

        // The screen is shown again (the device turned): a new screen binds the running service.
        main.recreate();
        // recreate replaces the activity asynchronously; this waits until MainActivity.getInstance
        // points at the new one. The result is not asserted, because the next check fails anyway
        // if it does not.
        StandIn.waitFor(() -> MainActivity.getInstance() != main, 5000);
        Fragment reopened = MainActivity.getInstance().getCurrentFragment();
        // A different fragment instance proves the screen was rebuilt rather than kept.
        assertTrue(reopened instanceof SettingChatBackupFragment && reopened != backup);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper idles, the rebuilt screen must show the button holder and must not show
        // the archiving progress text, so a finished backup is not shown as still running.
        assertEquals(View.VISIBLE, reopened.getView().findViewById(R.id.setting_backup_button_holder).getVisibility());
        TextView progress = reopened.getView().findViewById(R.id.setting_backup_progress_bar_text);
        assertFalse(progress.getText().toString().equals(main.getString(R.string.back_up_progress_archiving)));
    }

    /**
     * The host's part, as a device does: the screen's start of BackupService reaches the running
     * (bound) service, which stays while started.
     */
    private void deliverStartedBackup() {
        // Robolectric also lists each bind with BIND_AUTO_CREATE; the start has the action.
        Intent start = shadowOf(main.getApplication()).getAllStartedServices().stream()
                .filter(i -> "com.elvavo.elvavo.backup".equals(i.getAction())).findFirst().get();
        // A one-element array lets the anonymous ServiceConnection store the service, since a
        // lambda or inner class may only capture effectively final locals.
        BackupService[] service = new BackupService[1];
        // BIND_AUTO_CREATE creates the service if needed, so this binding reaches an instance even
        // when none is running yet.
        main.getApplication().bindService(new Intent(main, BackupService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((BackupService.BackupServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback arrives asynchronously; this waits up to 5 seconds for it.
        assertTrue(StandIn.waitFor(() -> service[0] != null, 5000));
        // Calls onStartCommand with the recorded start intent, flags 0 and startId 1, as the
        // system would after startService.
        service[0].onStartCommand(start, 0, 1);
    }

    // A language picked in the language list is stored and the screen is recreated in it
    @Test
    public void languageChoiceIsStored() {
        Fragment settings = MainSupport.openFromDrawer(main, R.id.settings_row);
        MainSupport.tap(settings.getView().findViewById(R.id.settinglanguage));
        ListView list = main.getCurrentFragment().getView().findViewById(R.id.language_list_view);
        // A linear search for the adapter position holding AVAILABLE_LOCALE.ja; the list must
        // contain that locale.
        int ja = 0;
        while (((SettingLanguageFragment.LanguageAdapter) list.getAdapter()).getLocaleAt(ja) != LanguageUtil.AVAILABLE_LOCALE.ja) {
            ja++;
        }
        // Picking a language opens a confirmation dialog. The idle lets it show before its
        // positive button is pressed.
        shadowOf(list).performItemClick(ja);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the stored string and the JVM default Locale must read "ja" once the confirmation
        // has run.
        assertEquals("ja", PrefStore.getStringOrDefault("com.elvavo.application.language.string", null));
        assertEquals("ja", Locale.getDefault().getLanguage());
    }

    // Clearing the cache deletes the cached media files
    @Test
    public void clearCacheDeletesCachedMedia() throws Exception {
        File cached = null;
        // Uses the first cache directory that exists or can be created. If none qualifies, cached
        // stays null and createNewFile throws a NullPointerException.
        for (File dir : new ClearCacheHelper(main).getCacheDirectories()) {
            if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
                cached = new File(dir, "photo.jpg");
                break;
            }
        }
        // createNewFile returns false if the file already exists, so this also proves a fresh file
        // was made for the clear to remove.
        assertTrue(cached.createNewFile());
        Fragment cache = openRow("com.elvavo.elvavo.ui.setting.SettingCacheFragment");
        MainSupport.tap(cache.getView().findViewById(R.id.setting_cache_clear_cache));
        ((android.support.v7.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File file = cached;
        // The clear may run off the main thread, so the file's removal is polled for up to 5
        // seconds.
        assertTrue(StandIn.waitFor(() -> !file.exists(), 5000));
    }

    // Privacy: with nothing blocked, the unknown-people switches read that calls, messages
    // and group invitations are allowed, and are on; turning off last-seen sharing is committed to
    // the server and stored
    @Test
    public void lastSeenSwitchIsCommitted() {
        Fragment privacy = openRow("com.elvavo.elvavo.ui.setting.SettingPrivacyFragment");
        RecyclerView list = privacy.getView().findViewById(R.id.privacy_settings_list);
        for (String title : new String[] {"Allow calls from unknown people", "Allow messages from unknown people",
                "Allow group invitations from unknown people"}) {
            View row = MainSupport.rowShowing(list, title);
            // The title is passed as the assertion message, so a failure names the switch that was
            // missing or off.
            assertTrue(title, row != null && ((CompoundButton) row.findViewById(R.id.setting_switch)).isChecked());
        }
        RecyclerView chat = privacy.getView().findViewById(R.id.privacy_settings_chat_list);
        // Taps adapter position 1 of the chat list, the row this test treats as last-seen sharing.
        MainSupport.tap(chat.findViewHolderForAdapterPosition(1).itemView);

        // The change goes through the server, so the test waits up to 10 seconds for
        // ClientPreference.lastSeenHidden to report enabled.
        assertTrue(StandIn.waitFor(() -> ClientPreference.lastSeenHidden.isEnabled(), 10_000));
    }

    /**
     * Returns Robolectric's most recently shown dialog, and fails with the text "null" when none
     * was shown. The return type is Object, so each caller casts it to the dialog class it
     * expects.
     */
    private static Object latestDialog() {
        Object dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog != null);
        return dialog;
    }
}
