package com.elvavo.elvavo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.addfriends.qr.ShowQrCodeFragment;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;

import standin.server.StandInServer;

/** Content shared out to other apps through the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareOutTest {

    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The share sheet the activity opened: the intent it offers to other apps. */
    private static Intent sharedThrough(MainActivity main) {
        Intent[] chooser = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    // Job 130: the QR image is shared out: the share sheet offers a JPEG through the app's
    // FileProvider, and the URI opens to the QR image
    @Test
    public void qrImageSharedThroughFileProvider() throws Exception {
        // As on a device, the public folders lie in the external storage that the file provider shares.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        server = MainSupport.signedUp();
        MainActivity main = MainSupport.launchMain();
        main.getNavigationManager().beginTransaction().replace(FragmentInfo.QR_CODE_SHOW).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof ShowQrCodeFragment);
        ImageView image = main.getCurrentFragment().getView().findViewById(R.id.qr_code_show);
        assertTrue(StandIn.waitFor(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null, 10_000));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200_000, 100_000, 100_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200_000, 100_000, 100_000);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        shadowOf(main).clickMenuItem(R.id.menu_qr_code_share);
        Intent send = sharedThrough(main);
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }
}
