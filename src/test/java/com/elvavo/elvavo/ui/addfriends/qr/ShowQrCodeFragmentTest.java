package com.elvavo.elvavo.ui.addfriends.qr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShowQrCodeFragmentTest {

    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    // My QR code, made from the PIN the login's provisional information carries, is shown and saved
    @Test
    public void showsMyPinAsQrCode() throws Exception {
        server = MainSupport.signedUp();
        MainActivity main = MainSupport.launchMain();
        MainSupport.openMyQrCode(main);

        // Saved to the gallery, in the app's pictures folder.
        shadowOf(main).clickMenuItem(R.id.menu_qr_code_save);
        // The expected file is Wispi Images/DemoAppQrCode.jpeg under the public Pictures
        // directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wispi Images/DemoAppQrCode.jpeg");
        // Polled for up to 10 s rather than checked once; the path serves as the failure message.
        assertTrue(saved.getPath(), StandIn.waitFor(saved::isFile, 10_000));
    }
}

