package com.elvavo.elvavo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.dialog.AudioRecordDialog;
import com.elvavo.elvavo.main.MainActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElvavoPopupActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    // Job 15: the 'verify now' popup leads to account verification in the main screen; the SMS code marks the account verified.
    @Test
    public void verifyNowPopupVerifiesAccountWithSmsCode() throws Exception {
        server = MainSupport.signedUp();
        ElvavoDatabase$User.verified.setBoolean(false);
        MainActivity main = MainSupport.launchMain();
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 15000));

        ElvavoPopupActivity.launchWithMessage(RuntimeEnvironment.getApplication(), null);
        Intent popupIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity popup = Robolectric.buildActivity(ElvavoPopupActivity.class, popupIntent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_verifyNow).performClick();
        Intent toMain = shadowOf(popup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // MainActivity is single-top: the running one receives the intent.
        int smsLeft = SettingUtil.getRemainingSmsRequests();
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(main, toMain);
        assertTrue(StandIn.waitFor(() -> SettingUtil.getRemainingSmsRequests() < smsLeft, 15000));
        assertFalse(ElvavoDatabase$User.isVerified());

        ((EditText) main.findViewById(R.id.edit_input_code)).setText(server.validationCode("+85291234567"));
        assertTrue(StandIn.waitFor(() -> ElvavoDatabase$User.verified.getBoolean(), 15000));
    }

    // Job 80: the voice-mail popup for an unreachable user shows why, and its audio button opens
    // the record dialog for that user's chat, keeping the popup open for it
    @Test
    public void voiceMailPopupOpensTheRecordDialog() throws Exception {
        server = MainSupport.signedUp();
        Activity popup = popup(new Intent().putExtra("popup_type", 200).putExtra("jid", "+85291230002@127.0.0.1")
                .putExtra("socialType", "native").putExtra("info", "Bob is not reachable"));
        Dialog voiceMail = ShadowDialog.getLatestDialog();
        assertEquals("Bob is not reachable", ((TextView) voiceMail.findViewById(R.id.voip_error)).getText().toString());

        voiceMail.findViewById(R.id.voice_mail_btn_audio).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AudioRecordDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(popup.isFinishing());
    }

    // Job 80: the info popups (100 info, 500 in-app path, 600 uninstall) show their title and
    // text; the info button closes the popup, the uninstall button opens the app's details
    // screen; the call-rate popup (400) shows nothing
    @Test
    public void infoPopupsShowTheirTextAndButtons() throws Exception {
        server = MainSupport.signedUp();
        Activity info = popup(new Intent().putExtra("title", "Notice").putExtra("info", "Credit added"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Credit added", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.isFinishing());

        Activity path = popup(new Intent().putExtra("popup_type", 500).putExtra("info", "Open the store"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(path.isFinishing());

        Activity uninstall = popup(new Intent().putExtra("popup_type", 600).putExtra("info", "Remove the old app")
                .putExtra("app_pkg", "com.example.old"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(uninstall).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.old", details.getDataString());

        Dialog last = ShadowDialog.getLatestDialog();
        popup(new Intent().putExtra("popup_type", 400));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    private static Activity popup(Intent intent) {
        return Robolectric.buildActivity(ElvavoPopupActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ElvavoPopupActivity.class)).setup().get();
    }
}
