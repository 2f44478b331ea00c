package com.elvavo.elvavo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.dialog.AudioRecordDialog;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.DeviceMicrophone;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.SettingUtil;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElvavoPopupActivityTest {

    /**
     * Set by each test as its first step and stopped in tearDown, so a failing assertion does not
     * leave the server running.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        // Null when a test fails before signedUp returns.
        if (server != null) {
            server.stop();
        }
    }

    // The 'verify now' popup leads to account verification in the main screen; the SMS code marks the account verified.
    @Test
    public void verifyNowPopupVerifiesAccountWithSmsCode() throws Exception {
        server = MainSupport.signedUp();
        // Sets the stored flag to false before main launches, so the final wait can only pass once
        // the SMS code below is accepted.
        ElvavoDatabase$User.verified.setBoolean(false);
        MainActivity main = MainSupport.launchMain();
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 15000));

        // The popup is started through the application. Its intent is taken from the application's
        // shadow queue, so the activity runs with the extras that launchWithMessage put on it.
        ElvavoPopupActivity.launchWithMessage(RuntimeEnvironment.getApplication(), null);
        Intent popupIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() drives create, start and resume, so the dialog is already showing when the
        // button is clicked.
        Activity popup = Robolectric.buildActivity(ElvavoPopupActivity.class, popupIntent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_verifyNow).performClick();
        // The click only records an intent on the popup's shadow; the test delivers that intent
        // itself instead of starting a second main activity.
        Intent toMain = shadowOf(popup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // MainActivity is single-top: the running one receives the intent.
        int smsLeft = SettingUtil.getRemainingSmsRequests();
        // onNewIntent is protected on Activity, so it is looked up reflectively and made
        // accessible to hand toMain to the running main.
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(main, toMain);
        // The remaining-request count dropping below the value read before delivery shows that a
        // code was requested; the account stays unverified until the code is entered.
        assertTrue(StandIn.waitFor(() -> SettingUtil.getRemainingSmsRequests() < smsLeft, 15000));
        assertFalse(ElvavoDatabase$User.isVerified());

        ((EditText) main.findViewById(R.id.edit_input_code)).setText(server.validationCode("+85291234567"));
        // The code is fetched from the server for the signed-up number. No button is tapped, so
        // this wait passes only if setting the text submits the code.
        assertTrue(StandIn.waitFor(() -> ElvavoDatabase$User.verified.getBoolean(), 15000));
    }

    // The voice-mail popup for an unreachable user shows why; its audio button opens the
    // record dialog for that user's chat, and the voice mail held and recorded there reaches the
    // user, with what the microphone heard on the file server
    @Test
    @Config(shadows = DeviceMicrophone.class)
    public void voiceMailPopupRecordsAndSendsVoiceMail() throws Exception {
        server = MainSupport.signedUp();
        ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230002", "Bob");
        // Storage and audio permissions are granted up front, so recording and saving are allowed
        // when the record dialog needs them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        // Type 200 with Bob's jid selects the voice-mail popup; the info extra is the reason text
        // checked on the next line.
        Activity popup = popup(new Intent().putExtra("popup_type", 200).putExtra("jid", bob.jid)
                .putExtra("socialType", "native").putExtra("info", "Bob is not reachable"));
        Dialog voiceMail = ShadowDialog.getLatestDialog();
        assertEquals("Bob is not reachable", ((TextView) voiceMail.findViewById(R.id.voip_error)).getText().toString());

        voiceMail.findViewById(R.id.voice_mail_btn_audio).performClick();
        Dialog record = ShadowDialog.getLatestDialog();
        assertTrue(record instanceof AudioRecordDialog && record.isShowing());
        // Opening the record dialog must leave the popup alive; it finishes only after the
        // recording is released.
        assertFalse(popup.isFinishing());
        View shown = record.getWindow().getDecorView();
        String hold = popup.getString(R.string.hold_to_record);
        // The hold-to-record button is found by its label in the dialog's decor view and polled
        // for up to 5 s before it is touched.
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(shown, hold) != null, 5_000));
        View button = MainSupport.shown(shown, hold);
        long now = SystemClock.uptimeMillis();
        // Down and up share the down time now, and the up event is stamped 1,500 ms later. The
        // wall-clock wait in between also lets real time pass while the button is held.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The user holds the button for a second and a half.
        long until = System.currentTimeMillis() + 1_500;
        assertTrue(StandIn.waitFor(() -> System.currentTimeMillis() >= until, 5_000));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 1_500, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(StandIn.waitFor(popup::isFinishing, 5_000));

        assertTrue(StandIn.waitFor(() -> bob.received().contains("<url>"), 20_000));
        String message = bob.received();
        assertTrue(message, message.contains("voicemail"));
        Matcher url = Pattern.compile("<url>([^<]+)</url>").matcher(message);
        assertTrue(url.find());
        assertArrayEquals(DeviceMicrophone.heard, new URL(url.group(1)).openStream().readAllBytes());
        // Closes only Bob's connection; the server is stopped in tearDown.
        bob.close();
    }

    // The info popups (100 info, 500 in-app path, 600 uninstall) show their title and
    // text; the info button closes the popup, the uninstall button opens the app's details
    // screen; the call-rate popup (400) shows nothing
    @Test
    public void infoPopupsShowTheirTextAndButtons() throws Exception {
        server = MainSupport.signedUp();
        // With no popup_type, the title and info extras alone produce an AlertDialog whose message
        // is the info text.
        Activity info = popup(new Intent().putExtra("title", "Notice").putExtra("info", "Credit added"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Credit added", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the click before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.isFinishing());

        Activity path = popup(new Intent().putExtra("popup_type", 500).putExtra("info", "Open the store"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(path.isFinishing());

        // The app_pkg value becomes the details intent's data with a package: prefix, so
        // com.example.old is expected as package:com.example.old.
        Activity uninstall = popup(new Intent().putExtra("popup_type", 600).putExtra("info", "Remove the old app")
                .putExtra("app_pkg", "com.example.old"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the uninstall popup's shadow, because the popup, not the application, started
        // the activity.
        Intent details = shadowOf(uninstall).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.old", details.getDataString());

        // The latest dialog is captured first, so assertSame proves that type 400 created no new
        // dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        popup(new Intent().putExtra("popup_type", 400));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /**
     * setClass aims the intent at ElvavoPopupActivity with the application context, so callers
     * pass only extras. The popup is returned resumed, with its dialog readable through
     * ShadowDialog.
     */
    private static Activity popup(Intent intent) {
        return Robolectric.buildActivity(ElvavoPopupActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ElvavoPopupActivity.class)).setup().get();
    }
}
