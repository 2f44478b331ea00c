/*
 * Runs one media-acquisition flow (gallery pick, camera capture, crop, preview or video trim) and
 * hands the resulting file to a Listener. The static start methods build a session from a Builder
 * and launch PickImageSessionActivity with the session parcelled under "PICK_MEDIA_SESSION_KEY".
 * The receiver must call setActivity and setListener before startTask, then forward
 * onActivityResult, which can chain further steps (crop, trim) or relaunch the source after a
 * cancelled step. Every temp file path comes from createdDate and imageType in Utils, so the same
 * state rebuilds the same paths when an activity returns.
 */
package com.elvavo.elvavo.imageeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.android.gms.common.images.Size;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.activity.ProfileImagePreviewActivity;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.provider.FileClassificationProvider;
import com.elvavo.elvavo.ui.crop.CropImageActivity;
import com.elvavo.elvavo.ui.crop.CropOptions;
import com.elvavo.elvavo.ui.crop.OverlayShape;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.IntentManager;
import com.elvavo.elvavo.utils.videoedit.TrimmerActivity;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PickMediaSession implements Parcelable {

    /**
     * Rebuilds a session through the Parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Creator<PickMediaSession> CREATOR = new Creator<PickMediaSession>() {
        @Override
        public PickMediaSession createFromParcel(Parcel in) {
            return new PickMediaSession(in);
        }

        @Override
        public PickMediaSession[] newArray(int size) {
            return new PickMediaSession[size];
        }
    };
    static final String TAG = PickMediaSession.class.getSimpleName();
    /**
     * Resolved once when the class loads; if external storage is not mounted then,
     * ApplicationClass.getInstance() must already return an instance.
     */
    private static final String storageDir = resolveStorageDir();
    /**
     * Helper bound to this session; it reads imageType, createdDate, activity and enabled live
     * rather than copying them.
     */
    private final Utils utils;
    /**
     * Chooses file names, storage type, crop size, overlay shape, view mode and camera intent;
     * switching on it while null throws NullPointerException, so it must be set before those paths
     * run.
     */
    PickMediaSession.ImageType imageType;
    boolean cropEnabled;
    boolean allowEdit;
    boolean enabled;
    /**
     * Timestamp embedded in every temp file name; reset when a crop, edit or trim is cancelled so
     * the relaunched source writes to fresh names.
     */
    Date createdDate;
    /**
     * Code reported to the listener; startTask sets it to the Task ordinal for camera and gallery,
     * otherwise it keeps -1 or the parcelled value.
     */
    int requestCode;
    /**
     * Not parcelled, so it is null after unparcelling until setActivity is called; most launches
     * silently do nothing without it.
     */
    Activity activity;
    /**
     * Not parcelled either; a no-op listener stands in until setListener is called, so results
     * arriving earlier are dropped.
     */
    PickMediaSession.Listener listener;
    private PickMediaSession.Task task;
    boolean trimVideo;
    boolean keepOriginal;
    /**
     * Together with galleryStarted, remembers the source so a cancelled crop, edit or trim can
     * reopen it.
     */
    private boolean cameraStarted;
    private boolean galleryStarted;
    private File cropFile;
    private Uri previewUri;
    /**
     * Where a non-chat camera capture writes via EXTRA_OUTPUT; parcelled so the result handler can
     * still find it, and preferred over data.getData() when set.
     */
    private Uri cameraOutputUri;

    public PickMediaSession() {
        enabled = true;
        requestCode = -1;
        listener = new Listener() {
            @Override
            public void onCancelled(int requestCode) {
                //DO nothing
            }

            @Override
            public void onResult(int requestCode, File file, Intent data) {
                //DO nothing
            }
        };
        utils = new Utils(this);
        createdDate = new Date();
    }

    /**
     * Sets the same defaults as the public constructor, then reads fields in writeToParcel order;
     * keepOriginal is read before utils is created and trimVideo after, matching the write
     * sequence.
     */
    protected PickMediaSession(Parcel in) {
        enabled = true;
        requestCode = -1;
        listener = new Listener() {
            @Override
            public void onCancelled(int requestCode) {
                //DO nothing
            }

            @Override
            public void onResult(int requestCode, File file, Intent data) {
                //DO nothing
            }
        };

        final int value = in.readInt();
        // -1 marks a null imageType; any other value is an ordinal, so ImageType constants must
        // not be reordered while a parcel is in flight.
        imageType = value == -1 ? null : ImageType.values()[value];
        cropEnabled = in.readByte() != 0;
        allowEdit = in.readByte() != 0;
        cameraStarted = in.readByte() != 0;
        galleryStarted = in.readByte() != 0;
        enabled = in.readByte() != 0;
        requestCode = in.readInt();
        long l = in.readLong();
        // -1 is the sentinel written for a null createdDate.
        createdDate = l == -1 ? null : new Date(l);
        int t = in.readInt();
        // Same ordinal scheme as imageType, applied to Task.
        task = t == -1 ? null : Task.values()[t];
        String previewUriStr = in.readString();
        if (previewUriStr != null) {
            previewUri = Uri.parse(previewUriStr);
        }
        String cropFilePaty = in.readString();
        if (cropFilePaty != null) {
            cropFile = new File(cropFilePaty);
        }
        keepOriginal = in.readByte() != 0;
        utils = new Utils(this);
        trimVideo = in.readByte() != 0;
        String cameraOutputUriStr = in.readString();
        cameraOutputUri = cameraOutputUriStr != null ? Uri.parse(cameraOutputUriStr) : null;
    }

    static String getStorageDir() {
        return storageDir;
    }

    /**
     * Both branches end with a separator, which lets getVideoFile and getTrimmedVideoFile append a
     * bare file name.
     */
    private static String resolveStorageDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory() + "/self/primary/";
        } else {
            return ApplicationClass.getInstance().getFilesDir().toString() + File.separator;
        }
    }

    /**
     * Launch from a fragment; its context builds the intent and the fragment receives the session
     * activity's result.
     */
    public static PickMediaSession start(Fragment fragment, PickMediaSession.Builder builder, PickMediaSession.Task task,
                                         int requestCode) {
        return startSession(null, fragment, builder, task, requestCode, null, null);
    }

    /**
     * Same as start but stores a URI for the PREVIEW task.
     */
    public static PickMediaSession startWithUri(Fragment fragment, PickMediaSession.Builder builder, PickMediaSession.Task task,
                                                int requestCode, Uri uri) {
        return startSession(null, fragment, builder, task, requestCode, uri, null);
    }

    /**
     * The returned instance has no activity or listener set; the session work runs in
     * PickImageSessionActivity from the parcelled extra. With both activity and fragment null,
     * building the intent fails.
     */
    private static PickMediaSession startSession(Activity activity, Fragment fragment, Builder builder, Task task,
                                                 int requestCode, Uri previewUri, File cropFile) {
        final PickMediaSession session = builder.build();
        session.setTask(task);

        if (cropFile != null) {
            session.setCropFile(cropFile);
        }

        if (previewUri != null) {
            session.setPreviewUri(previewUri);
        }
        final Intent intent = new Intent(activity != null ? activity : fragment.getContext(), PickImageSessionActivity.class);
        intent.putExtra("PICK_MEDIA_SESSION_KEY", session);

        // A fragment takes precedence, so its onActivityResult gets the result even when an
        // activity is also given.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        return session;
    }

    private void setPreviewUri(Uri previewUri) {
        this.previewUri = previewUri;
    }

    private void setTask(Task task) {
        this.task = task;
    }

    private void setCropFile(File cropFile) {
        this.cropFile = cropFile;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Requires task to be set (a null task makes the switch throw). Camera and gallery pass their
     * own ordinal as the caller-facing code, e.g. CAMERA gives 2; crop and preview leave
     * requestCode unchanged. All four Task constants are handled, so the default branch only runs
     * if a constant is added.
     */
    public void startTask() {
        switch (task) {
            case GALLERY:
                startGallery(Task.GALLERY.ordinal());
                break;
            case CAMERA:
                startCamera(Task.CAMERA.ordinal());
                break;
            case CROP:
                startCrop(cropFile);
                break;
            case PREVIEW:
                startPreview(previewUri);
                break;
            default:
                Log.debug(TAG, "Cannot start task " + task + " - not implemented");
                throw new IllegalArgumentException("Cannot start task " + task + " - not implemented");
        }
    }

    /**
     * Only PROFILE_AVATAR and PROFILE_COVER get their own preview target; every other image type
     * previews as CHAT.
     */
    private void startPreview(Uri previewUri) {
        final Intent intent = IntentManager.createProfileImagePreviewIntent(activity, previewUri);
        switch (imageType) {
            case PROFILE_AVATAR:
                intent.putExtra("PREVIEW_FROM", ProfileImagePreviewActivity.PreviewTarget.PROFILE_AVATAR.name());
                break;
            case PROFILE_COVER:
                intent.putExtra("PREVIEW_FROM", ProfileImagePreviewActivity.PreviewTarget.PROFILE_COVER_IMAGE.name());
                break;
            default:
                intent.putExtra("PREVIEW_FROM", ProfileImagePreviewActivity.PreviewTarget.CHAT.name());
        }
        // 1005: preview request
        utils.startActivityForResult(intent, 1005);
    }

    /**
     * The code and camera source are recorded before any early return, so later relaunches after
     * cancellation come back here. True means no call block and no launch exception; if no camera
     * app resolves, only a toast is shown and true is still returned.
     */
    boolean startCamera(int requestCode) {
        //reset the output uri
        this.cameraOutputUri = null;
        this.requestCode = requestCode;
        cameraStarted = true;

        if (activity != null) {
            // Capture is refused during a call; the dialog's dismissal finishes the host activity.
            if (CallUtils.isInCall()) {
                showRestrictionDialog(activity);
                return false;
            }

            // Keeps the connection alive in the background while the camera app is in front;
            // onActivityResult turns this back off.
            utils.setCallActive(true);

            final Intent intent;
            if (imageType == ImageType.CHAT_MESSAGE) {
                intent = IntentManager.createCameraIntent(activity);
            } else {
                intent = IntentManager.createImageCaptureIntent();
            }

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Chat messages use the app camera with separate image and video paths; other types
            // use the system capture intent writing to the default file's content URI.
            if (imageType == ImageType.CHAT_MESSAGE) {
                intent.putExtra("SAVE_IMAGE_TO_FILE_PATH_KEY", utils.getDefaultFile().getAbsolutePath());
                intent.putExtra("SAVE_VIDEO_TO_FILE_PATH_KEY", utils.getVideoFile().getAbsolutePath());
            } else {
                cameraOutputUri = utils.getShareUri(activity);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
            }

            final PackageManager packageManager = activity.getPackageManager();

            try {
                if (intent.resolveActivity(packageManager) != null) {
                    // 1001: camera request
                    utils.startActivityForResult(intent, 1001);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.CAMERA_NONE_AVAILABLE), Toast.LENGTH_LONG).show();
                }
            } catch (ActivityNotFoundException ignored) {
                Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Always requests images only and uses internal code 1000; the launch is just logged if no
     * activity is set.
     */
    void startGallery(int requestCode) {
        this.requestCode = requestCode;
        galleryStarted = true;
        // 1000: gallery request
        utils.startActivityForResult(IntentManager.createPickIntent(IntentManager.Type.IMAGE), 1000);
    }

    /**
     * Does nothing without an activity. Crops from imageFile into the PNG crop file, with size
     * used as both aspect and maximum, e.g. PROFILE_COVER gives a 360x360 aspect and bound.
     */
    void startCrop(File imageFile) {
        if (activity != null) {
            final Size size = utils.getCropSize();
            final Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra("VIEW_MODE_EXTRA", utils.getViewMode().name());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            final CropOptions cropOptions = CropOptions.of(FileUtil.getFileUri(activity, imageFile), utils.getCropUri())
                    .setAspect(size.getWidth(), size.getHeight())
                    .setMaxSize(size.getWidth(), size.getHeight())
                    .setAsPng(true)
                    .setOverlayShape(utils.getOverlayShape());

            cropOptions.putInto(intent);

            // 1002: crop request
            utils.startActivityForResult(intent, 1002);
        }
    }

    /**
     * Returns true when the result belonged to this session. Internal codes are 1000 gallery, 1001
     * camera, 1002 crop, 1003 edit, 1004 trim and 1005 preview; the listener receives
     * this.requestCode instead.
     */
    public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (!enabled) {
            return false;
        }

        // Any returning activity ends the keep-alive set before the camera launch.
        utils.setCallActive(false);

        // Only cancelled crop, edit or trim steps are handled, by deleting their temp file (trim
        // has none to delete), renewing createdDate and reopening the source; other cancellations
        // return false so the host handles them.
        if (resultCode != Activity.RESULT_OK) {
            switch (requestCode) {
                case 1002: // crop
                case 1003: // edit picture
                case 1004: // trim video
                    if (requestCode != 1004) {
                        clearTempFile(requestCode);
                    }

                    createdDate = new Date();

                    if (cameraStarted) {
                        // cancelled: go back to the source the media was picked from
                        startCamera(this.requestCode);
                    } else if (galleryStarted) {
                        startGallery(this.requestCode);
                    } else {
                        return false;
                    }
                    return true;
            }

            return false;
        }

        switch (requestCode) {
            case 1001: // camera
            case 1000: // gallery
                // A camera writing to EXTRA_OUTPUT may return no data URI, so the stored URI wins;
                // it is cleared so a later result cannot reuse it.
                final Uri uri = this.cameraOutputUri != null ? this.cameraOutputUri :
                        data.getData();
                this.cameraOutputUri = null;
                final String mimeType = resolveMimeType(context, uri, data);
                IM800Message.MessageContentType classificationMimeType = FileClassificationProvider.ClassificationMimeType.fromMimeType(mimeType);
                // Images and unsupported types are copied to a temp file named after the MIME
                // subtype. A copy that yields null reports a cancel, and crop-enabled sessions
                // defer delivery to the 1002 result. Videos with a null URI deliver nothing, and
                // any other content type is ignored while still returning true.
                switch (classificationMimeType) {
                    case image:
                    case unsupport:
                        File targetFile = utils.createFileWithExtension(mimeType);
                        if (targetFile == null) {
                            listener.onCancelled(this.requestCode);
                            return true;
                        } else {
                            targetFile = FileUtil.copyUriToFile(activity, uri, targetFile);
                        }

                        if (targetFile == null) {
                            deliverResult(null);
                        } else if (cropEnabled) {
                            startCrop(targetFile);
                        } else {
                            deliverResult(targetFile);
                        }
                        break;
                    case video:
                        if (uri != null) {
                            if (trimVideo) {
                                startTrimmer(uri);
                            } else {
                                targetFile = utils.getVideoFile();
                                targetFile = FileUtil.copyUriToFile(activity, uri, targetFile);
                                deliverResult(targetFile);
                            }
                        }
                        break;
                }
                break;
            // Only image results are taken; they are copied into the edit file and delivered.
            case 1003: // edit picture
                if (data != null) {
                    final String type = data.getType();
                    if (type != null && FileClassificationProvider.ClassificationMimeType.fromMimeType(type) == IM800Message.MessageContentType.image) {
                        final Uri toCropUri = data.getData();
                        if (toCropUri != null) {
                            final File targetFile = FileUtil.copyUriToFile(activity, toCropUri, utils.getEditFile());
                            deliverResult(targetFile);
                        }
                    }
                }
                break;
            // The crop activity wrote to getCropFile(); createdDate is unchanged since startCrop,
            // so the same name is rebuilt here and deliverFile's existence check catches a missing
            // output.
            case 1002: // crop
                deliverResult(utils.getCropFile());

                break;
            // Only video results are accepted; the trimmer's intent is passed on to the listener
            // with the copied file.
            case 1004: // trim video
                if (data != null) {
                    final String type = data.getType();
                    if (type != null && FileClassificationProvider.ClassificationMimeType.fromMimeType(type) == IM800Message.MessageContentType.video) {
                        final Uri toCropUri = data.getData();
                        if (toCropUri != null) {
                            final File file = FileUtil.copyUriToFile(activity, toCropUri, utils.getTrimmedVideoFile());
                            deliverFile(file, data);
                        }
                    }
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Handles only crop and edit codes; onActivityResult filters out 1004 before calling, since
     * any other code throws.
     */
    private void clearTempFile(int result) {
        if (result == 1003) {
            utils.getEditFile().delete();
        } else if (result == 1002) {
            utils.getCropFile().delete();
        } else {
            throw new IllegalArgumentException("unknown request code");
        }
    }

    /**
     * Prefers the intent's type, e.g. "image/jpeg" is returned as is; otherwise asks the content
     * resolver for the URI's type, and returns null when both are absent.
     */
    private String resolveMimeType(Context context, Uri uri, Intent data) {
        final String mimeType = data != null ? data.getType() : null;
        final String mimeFromContext;

        if (mimeType != null) {
            return mimeType;
        } else {
            mimeFromContext = uri != null ? context.getContentResolver().getType(uri) : mimeType;

            return mimeFromContext;
        }
    }

    /**
     * Wraps the URI path in a MediaObject with id -1 and MediaType.PHOTO as it stands, and sends
     * the trimmed-video path as the output; returns without launching if there is no activity.
     */
    private void startTrimmer(Uri uri) {
        if (activity == null) {
            return;
        }

        final MediaObject mediaObject = new MediaObject(-1, uri.getPath(), MediaType.PHOTO, System.currentTimeMillis());
        final Intent intent = new Intent(activity, TrimmerActivity.class);
        intent.putExtra("EXTRA_VIDEO", (Parcelable) mediaObject);
        intent.putExtra("OUTPUT", utils.getTrimmedVideoFile().getAbsolutePath());
        intent.putExtra("SHOW_TOPBAR_BUTTONS", false);

        // 1004: trim video request
        utils.startActivityForResult(intent, 1004);
    }

    /**
     * Case-sensitive suffix check: "clip.mp4" finds ".mp4" at 4, which equals 8 - 4, so true;
     * "a.MP4" and "a.mp4.bak" give false.
     */
    public static boolean isMp4File(File file) {
        final String fileName = file.getName();
        final int mp4Pos = fileName.lastIndexOf(".mp4");

        return mp4Pos != -1 && mp4Pos == fileName.length() - ".mp4".length();
    }

    private void deliverResult(File file) {
        deliverFile(file, null);
    }

    /**
     * Deletes the other temp files before reporting, keeping the default capture file as well for
     * cropped profile avatars. A null or missing file becomes onCancelled, so the listener never
     * gets a nonexistent file.
     */
    private void deliverFile(File file, final Intent data) {
        if (file == null) {
            listener.onCancelled(requestCode);
        } else {
            if (cropEnabled && imageType == ImageType.PROFILE_AVATAR) {
                utils.cleanupTempFiles(file, utils.getDefaultFile());
            } else {
                utils.cleanupTempFiles(file);
            }

            if (file.exists()) {
                listener.onResult(requestCode, file, data);
            } else {
                listener.onCancelled(requestCode);
            }
        }
    }

    /**
     * The dialog has no button action; only dismissal matters, finishing the host activity unless
     * it is already finishing.
     */
    private void showRestrictionDialog(final Activity activity) {
        ElvavoDialogFactory.getInstance().buildFromTextsWithListener(activity,
                (String) null,
                activity.getString(R.string.active_video_call_restriction_generic),
                (DialogInterface.OnClickListener) null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }).show();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor: same order and the same -1 and null
     * sentinels; activity, listener and utils are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageType == null ? -1 : imageType.ordinal());
        dest.writeByte((byte) (cropEnabled ? 1 : 0));
        dest.writeByte((byte) (allowEdit ? 1 : 0));
        dest.writeByte((byte) (cameraStarted ? 1 : 0));
        dest.writeByte((byte) (galleryStarted ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(requestCode);
        dest.writeLong(createdDate != null ? createdDate.getTime() : -1);
        dest.writeInt(task != null ? task.ordinal() : -1);
        dest.writeString(previewUri == null ? null : previewUri.toString());
        dest.writeString(cropFile == null ? null : cropFile.getAbsolutePath());
        dest.writeByte((byte) (keepOriginal ? 1 : 0));
        dest.writeByte((byte) (trimVideo ? 1 : 0));
        dest.writeString(cameraOutputUri != null ? cameraOutputUri.toString() : null);
    }

    /**
     * Ordinals are written to parcels and used as the caller-facing request codes for GALLERY and
     * CAMERA.
     */
    public enum Task {
        PREVIEW,
        GALLERY,
        CAMERA,
        CROP
    }

    public enum ImageType {
        PROFILE_AVATAR,
        PROFILE_COVER,
        GROUP_AVATAR,
        CHAT_AVATAR,
        CHAT_MESSAGE,
        CHANNEL_MESSAGE,
        CHANNEL_ICON,
        QR_PREVIEW
    }

    /**
     * All setters mutate one shared session and build returns that same instance, so setters
     * called after build still change it.
     */
    public static class Builder {

        private PickMediaSession session;

        public Builder() {
            this.session = new PickMediaSession();
        }

        public Builder setImageType(ImageType imageType) {
            session.imageType = imageType;
            return this;
        }

        public Builder setCropEnabled(boolean enabled) {
            session.cropEnabled = enabled;
            return this;
        }

        public Builder setAllowEdit(boolean allowEdit) {
            session.allowEdit = allowEdit;
            return this;
        }

        public Builder setTrimVideo(boolean trimVideo) {
            session.trimVideo = trimVideo;
            return this;
        }

        public Builder setKeepOriginal(boolean keepOriginal) {
            session.keepOriginal = keepOriginal;
            return this;
        }

        public PickMediaSession build() {
            return session;
        }
    }

    /**
     * Every path is recomputed from session.createdDate and imageType on each call, which is how a
     * result handler finds files written by an earlier step.
     */
    public static class Utils {

        final PickMediaSession session;

        public Utils(PickMediaSession session) {
            this.session = session;
        }

        public CropImageActivity.ViewMode getViewMode() {
            switch (session.imageType) {
                case PROFILE_AVATAR:
                case PROFILE_COVER:
                    return CropImageActivity.ViewMode.PROFILE;
                case CHANNEL_ICON:
                    return CropImageActivity.ViewMode.CHANNEL;
                default:
                    return CropImageActivity.ViewMode.REGULAR;
            }
        }

        public Uri getShareUri(Context context) {
            return FileUtil.getFileUri(context, getDefaultFile());
        }

        private File createFileWithExtension(String mimeType) {
            String extension = ".jpg";

            if (mimeType != null && !isWildcard(mimeType)) {
                final int ix = mimeType.lastIndexOf("/");

                extension = "." + mimeType.substring(ix + 1, mimeType.length());
            }

            return createTempFile(extension);
        }

        private boolean isWildcard(String mimeType) {
            return mimeType.endsWith("*");
        }

        final File getDefaultFile() {
            return createTempFile(".jpg");
        }

        /**
         * Name is "video0" plus createdDate in milliseconds plus ".mp4"; if the storage directory
         * does not exist, the public Movies directory is used instead without creating anything.
         */
        final File getVideoFile() {
            final String mediaName = String.valueOf(session.createdDate.getTime());

            File storeInInternalStorage = new File(PickMediaSession.getStorageDir() + "video0" + mediaName + ".mp4");
            File parentDir = storeInInternalStorage.getParentFile();
            if (parentDir == null || !parentDir.exists()) {
                return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                        "video0" + mediaName + ".mp4");
            }
            return storeInInternalStorage;
        }

        /**
         * Profile types use a seconds-resolution date with Locale.US digits; the others use the
         * millisecond timestamp, e.g. CHANNEL_MESSAGE at 1000 ms with ".png" gives
         * "channel_1000.png". QR_PREVIEW always uses one fixed name and ignores the extension.
         */
        private File createTempFile(String extension) {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            String tempName = null;
            switch (session.imageType) {
                case PROFILE_AVATAR:
                    tempName = "profile" + simpleDateFormat.format(session.createdDate) + extension;
                    break;

                case PROFILE_COVER:
                    tempName = "cover" + simpleDateFormat.format(session.createdDate) + extension;
                    break;

                case CHANNEL_ICON:
                    tempName = "channel_icon_camera" + session.createdDate.getTime() + extension;
                    break;

                case GROUP_AVATAR:
                case CHAT_AVATAR:
                case CHAT_MESSAGE:
                    tempName = "portraitmuc" + session.createdDate.getTime() + extension;
                    break;
                case CHANNEL_MESSAGE:
                    tempName = "channel_" + session.createdDate.getTime() + extension;
                    break;
                case QR_PREVIEW:
                    tempName = "decoding_qr_code.jpg";
                    break;
            }

            return FileUtil.getFile(getFileType(), tempName);
        }

        /**
         * Only the profile avatar and cover go under ProfileImage storage; every other type is
         * stored as Image.
         */
        private FileUtil.FileType getFileType() {
            switch (session.imageType) {
                case PROFILE_AVATAR:
                case PROFILE_COVER:
                    return FileUtil.FileType.ProfileImage;
                default:
                    return FileUtil.FileType.Image;
            }
        }

        /**
         * Deletes each existing candidate not listed in skip, compared with File.equals on the
         * path; an empty skip deletes all of them, while an explicit null array deletes none.
         */
        private void cleanupTempFiles(File... skip) {
            //Clean up potentials tmp files
            File[] files = new File[]{getDefaultFile(), getCropFile(), getEditFile(), getVideoFile(), getTrimmedVideoFile()};

            if (skip != null) {
                final List<File> skips = Arrays.asList(skip);
                for (final File file : files) {
                    if (file.exists() && !skips.contains(file)) {
                        file.delete();
                    }
                }
            }
        }

        /**
         * Needs session.activity as the context, so it only works after setActivity.
         */
        final Uri getCropUri() {
            return FileUtil.getFileUri(session.activity, getCropFile());
        }

        final File getCropFile() {
            final String tempName = "portrait_crop_" + session.createdDate.getTime() + ".png";

            return FileUtil.getFile(getFileType(), tempName);
        }

        final File getEditFile() {
            final String tempName = "portrait_edit_" + session.createdDate.getTime() + ".jpg";

            return FileUtil.getFile(getFileType(), tempName);
        }

        /**
         * Same layout and fallback as getVideoFile, with the "videoTrimmed0" prefix.
         */
        final File getTrimmedVideoFile() {
            final String mediaName = String.valueOf(session.createdDate.getTime());

            File toReturn = new File(PickMediaSession.getStorageDir() + "videoTrimmed0" + session.createdDate.getTime() + ".mp4");
            File parentDir = toReturn.getParentFile();
            if (parentDir == null || !parentDir.exists()) {
                return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                        "videoTrimmed0" + mediaName + ".mp4");
            }
            return toReturn;
        }

        /**
         * No-op when the connect service is unavailable.
         */
        private void setCallActive(boolean enabled) {
            final IElvavoConnect mElvavoConnect = ApplicationClass.getInstance().getElvavoConnect();

            if (mElvavoConnect != null) {
                mElvavoConnect.setKeepConnectionInBackground(enabled);
            }
        }

        /**
         * GROUP_AVATAR and PROFILE_AVATAR give 400x400, PROFILE_COVER 360x360, and every other
         * type 300x300.
         */
        final Size getCropSize() {
            switch (session.imageType) {
                case GROUP_AVATAR:
                    return new Size(400, 400);

                default:
                    switch (session.imageType) {

                        case PROFILE_AVATAR:
                            return new Size(400, 400);
                        case PROFILE_COVER:
                            return new Size(360, 360);
                    }

                    return new Size(300, 300);
            }
        }

        /**
         * Avatars and the channel icon get a circular overlay; the rest are rectangular.
         */
        final OverlayShape getOverlayShape() {
            switch (session.imageType) {
                case GROUP_AVATAR:
                case CHAT_AVATAR:
                case CHANNEL_ICON:
                case PROFILE_AVATAR:
                    return OverlayShape.CURCULAR;
                default:
                    return OverlayShape.RECTANGULAR;
            }
        }

        /**
         * When the session is disabled, the internal code is replaced with session.requestCode.
         * Without an activity the launch is only logged, so the flow stops silently.
         */
        private void startActivityForResult(Intent intent, int requestCode) {
            if (!session.enabled) {
                requestCode = session.requestCode;
            }
            if (session.activity != null) {
                session.activity.startActivityForResult(intent, requestCode);
            } else {
                Log.debug(TAG, "Activity is null. Cannot start activity for result");
            }
        }


    }

    /**
     * onCancelled covers every case where no usable file exists; onResult's intent is non-null
     * only for trimmed videos.
     */
    public interface Listener {
        void onCancelled(int requestCode);

        void onResult(int requestCode, File file, Intent data);
    }
}
