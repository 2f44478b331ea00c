/*
 * Drives the send-log screen end to end under Robolectric. The screen is built from its own intent
 * and set up, and its prompt's positive button starts the collection. The test then polls for the
 * chooser the screen starts, unwraps the send intent inside it and reads the attached file. The
 * file must begin with the screen's deviceInfo text, and the screen must be finishing once it has
 * handed the log on.
 */
package com.elvavo.elvavo.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SendLogActivityTest {

    // The send-log screen, started by its intent, collects the log into a file (the
    // device's logcat is the host's part: none runs here) and hands it to the e-mail apps' chooser
    @Test
    public void collectedLogIsHandedToTheEmailChooser() throws Exception {
        SendLogActivity screen = Robolectric.buildActivity(SendLogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SendLogActivity.class)).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A one-slot array lets the polling lambda keep the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] chooser = {null};
        assertTrue(StandIn.waitFor(() -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null, 10_000));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The stream extra's URI path is opened directly as a local file.
        File log = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith(screen.deviceInfo));
        assertTrue(screen.isFinishing());
    }
}
