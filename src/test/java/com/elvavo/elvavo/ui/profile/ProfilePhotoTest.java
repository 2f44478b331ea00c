package com.elvavo.elvavo.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.camera.ElvavoMeCameraActivity;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.type.UserProfile;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.MediaSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.ui.crop.CropImageView;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    private StandInServer server;
    private MainActivity main;
    private AccountFragment account;

    @Before
    public void setUp() throws Exception {
        server = MainSupport.signedUp();
        main = MainSupport.launchMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MediaSupport.publicFolders();
        account = (AccountFragment) MainSupport.openFromDrawer(main, R.id.profile_row);
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) {
            bob.close();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Picks the dialog row with this text. */
    private void choose(String row) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(row)) {
                list.performItemClick(list, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** The activity `caller` started for a result, as the system starts it. */
    private Activity started(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
        assertNotNull("started for result", started);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the caller the result of the activity it started last. */
    private void answer(Activity caller, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the caller the result that the finished activity set. */
    private void finished(Activity caller, Activity done) {
        assertTrue("finished", StandIn.waitFor(done::isFinishing, 10_000));
        answer(caller, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Picks a picture from the gallery (the host's part: the picture chosen) through the app's picker and crop screen. */
    private void pickFromGalleryAndCrop() throws Exception {
        choose(main.getString(R.string.from_gallery));
        Activity pick = started(main);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(pick, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(photo), "image/png"));
        Activity crop = started(pick);
        assertTrue("picture shown", StandIn.waitFor(() -> ((CropImageView) crop.findViewById(R.id.image)).hasBitmap(), 10_000));
        shadowOf(crop).clickMenuItem(R.id.save);
        finished(pick, crop);
        finished(main, pick);
    }

    /** Waits until the second user reads this in Alice's profile at the server. */
    private void assertSeenByBob(String text) {
        assertTrue(text, StandIn.waitFor(() -> {
            try {
                return profileSeenBy().contains(text);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20_000));
    }

    // A picture picked and cropped from the avatar becomes the profile photo that another user sees; removed from its preview.
    @Test
    public void profilePhotoSetSeenByOthersThenRemoved() throws Exception {
        MainSupport.tap(account.getView().findViewById(R.id.avatar_iv));
        pickFromGalleryAndCrop();
        assertSeenByBob("com.elvavo.user.profile.image&quot;,&quot;value&quot;:&quot;files/");

        // The upload done, the avatar shows the photo on the server (the remove choice needs the stored photo).
        assertTrue("avatar from the server", StandIn.waitFor(() -> !android.text.TextUtils.isEmpty(ManagedObjectFactory$UserProfile.getProfileImageUrl(
                ElvavoDatabase$User.currentUser.getString(), UserProfile.ProfileImageType.profile_thumbnail))
                && account.avatarFetcher.uri != null && "http".equals(account.avatarFetcher.uri.getScheme()), 10_000));
        MainSupport.tap(account.getView().findViewById(R.id.avatar_iv));
        Activity pick = started(main);
        Activity preview = started(pick);
        shadowOf(preview).clickMenuItem(1000);
        choose(main.getString(R.string.profile_restore));
        finished(pick, preview);
        finished(main, pick);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSeenByBob("com.elvavo.user.profile.image&quot;,&quot;value&quot;:&quot;&quot;");
        assertAvatarOffersPicker();

        // Left and opened again, the account screen still shows no photo.
        main.onBackPressed();
        account = (AccountFragment) MainSupport.openFromDrawer(main, R.id.profile_row);
        assertAvatarOffersPicker();
    }

    /** The loaded account screen's avatar has no address, and its tap opens the picker rather than a preview. */
    private void assertAvatarOffersPicker() {
        assertTrue("avatar without a photo", StandIn.waitFor(() -> account.userProfile != null && account.avatarFetcher.uri == null, 5_000));
        MainSupport.tap(account.getView().findViewById(R.id.avatar_iv));
        assertNotNull("picker", MainSupport.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.from_gallery)));
        ShadowDialog.getLatestDialog().dismiss();
    }

    // A video picked for the caller ID from the account screen's video button (it shows its image) is previewed, uploaded and seen on the profile by another user.
    @Test
    public void videoCallerIdUploadedAndSeenByOthers() throws Exception {
        // The host's part: the clip in the gallery, as the device's media framework reads it.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64 * 1024]);
        }
        DataSource clip = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.fromFile(video)), new ShadowMediaPlayer.MediaInfo(4000, 0));

        // The device's storage: 1 GB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        assertNotNull("cover-video button image", account.floatingButton.getDrawable());
        MainSupport.tap(account.getView().findViewById(R.id.fab));
        choose(main.getString(R.string.from_gallery));
        Intent start = shadowOf(main).getNextStartedActivity();
        ActivityController<ElvavoMeCameraActivity> camera = Robolectric.buildActivity(ElvavoMeCameraActivity.class, start).setup();
        camera.pause();
        answer(camera.get(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        camera.resume();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(camera.get()).clickMenuItem(1120);
        assertSeenByBob("com.elvavo.user.profile.video&quot;,&quot;value&quot;:&quot;files/");
    }

    // The camera opened to record shows its prompt, its record button and the camera switch in view at a readable size.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void videoCallerIdCameraShowsItsControls() {
        // The host's part: a device with a back and a front camera.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        MainSupport.tap(account.getView().findViewById(R.id.fab));
        choose(main.getString(R.string.from_camera));
        ActivityController<ElvavoMeCameraActivity> screen =
                Robolectric.buildActivity(ElvavoMeCameraActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ElvavoMeCameraActivity camera = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.maaiime_create), ((android.widget.TextView) camera.findViewById(R.id.create_text)).getText().toString());
        for (int control : new int[]{R.id.create_text, R.id.record_btn, R.id.toggle_camera}) {
            View shown = camera.findViewById(control);
            assertTrue(shown.isShown() && shown.getGlobalVisibleRect(new Rect()) && shown.getHeight() >= 16);
        }
        // Leaving the screen ends its listener on the process's broadcasts, which a later test's camera would reach.
        screen.pause().stop().destroy();
    }

    // Recording a clip without 200 MB free next to the clips is refused with one low-space message.
    @Test
    public void videoCallerIdRecordingWithoutSpaceWarnsOnce() {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        MainSupport.tap(account.getView().findViewById(R.id.fab));
        choose(main.getString(R.string.from_camera));
        ActivityController<ElvavoMeCameraActivity> screen =
                Robolectric.buildActivity(ElvavoMeCameraActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ElvavoMeCameraActivity camera = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The storage fills up while the camera screen is open.
        File cache = FileUtil.getDirectory(FileUtil.FileType.Cache);
        ShadowStatFs.registerStats(cache, 1 << 20, 1 << 10, 1 << 10);
        ShadowStatFs.registerStats(new File(cache, "ElvavoMeTemp"), 1 << 20, 1 << 10, 1 << 10);
        int before = ShadowDialog.getShownDialogs().size();

        camera.findViewById(R.id.record_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        int lowSpace = 0;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            android.widget.TextView message = shown.findViewById(android.R.id.message);
            if (message != null && main.getString(R.string.CAMERA_LOW_SPACE).equals(message.getText().toString())) {
                lowSpace++;
            }
        }
        assertEquals(1, lowSpace);
        screen.pause().stop().destroy();
    }

    // Without 200 MB of free storage the video camera does not open.
    @Test
    public void videoCallerIdNeedsFreeStorage() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 10, 1 << 10);
        MainSupport.tap(account.getView().findViewById(R.id.fab));
        choose(main.getString(R.string.from_gallery));
        assertEquals(main.getString(R.string.CAMERA_LOW_SPACE), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private ChatSupport.Peer bob;

    /** Alice's profile as a second user gets it from the server (GetUserProfileRequest). */
    private String profileSeenBy() throws Exception {
        if (bob == null) {
            bob = ChatSupport.peer(server, "+85291230001", "Bob");
        }
        String id = "p" + System.nanoTime();
        bob.send("<iq type='get' id='" + id + "'><elvavo-request xmlns='jabber:iq:elvavo:management'>{\"@type\":\"GetUserProfileRequest\","
                + "\"targetProfileQuery\":[{\"username\":\"+85291234567\",\"allAttributes\":true}]}</elvavo-request></iq>");
        assertTrue(StandIn.waitFor(() -> bob.received().contains(id), 5_000));
        String all = bob.received();
        return all.substring(all.lastIndexOf(id));
    }
}
