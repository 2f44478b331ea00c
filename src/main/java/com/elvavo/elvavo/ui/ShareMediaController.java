/*
 * Starts media picks, camera captures, album browsing and file picking for a fragment, and turns
 * their activity results into Callback events. handleMenuItem maps a menu id to an activity
 * started through the fragment with a request code. The host must pass each result to
 * handleActivityResult, which uses that code to choose a handler. Some results start the next
 * step: 506 opens the album with code 505, and a 505 result either asks for a permission or opens
 * a video picker with code 502. Most Callback events are posted to the main thread through
 * mainHandler; a few run at once on the calling thread.
 */
package com.elvavo.elvavo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.camera.PictureCameraHelper;
import com.elvavo.elvavo.imageeditor.PickMediaSession;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MainAlbumActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.IntentManager;
import com.elvavo.elvavo.utils.ToastUtil;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;

@Deprecated
public class ShareMediaController {
    private static final String TAG = "ShareMediaController";
    private Activity activity;
    private Fragment fragment;
    private Adapter adapter;

    /**
     * Image id threshold for deleteUnusedImages; while it is 0 that method returns at once.
     */
    private int last = 0;
    ShareMediaController.Callback callback;
    /**
     * Runnables posted here run on the main looper's thread after the current result handling has
     * returned.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The activity is read once here and used by every later call, so the fragment should already
     * be attached when the controller is built.
     */
    public ShareMediaController(Fragment fragment, Adapter adapter, ShareMediaController.Callback callback) {
        this.fragment = fragment;
        this.adapter = adapter;
        activity = fragment.getActivity();
        this.callback = callback;
    }

    /**
     * The host activity must be a MainActivity or the cast fails; 1606 is the same id that
     * handleMenuItem uses to open the album.
     */
    public void requestReadExternalPermission() {
        ((MainActivity) getHostActivity()).requestPermissionAction(PermissionRequestAction.ReadExternal, 1606);
    }

    private void launchCamera(boolean isFrontCameraForced) {
        // Only the request code differs between the two cases, and it picks the result branch: 501
        // goes to deliverPickedFile, 500 to the MP4/photo check.
        int requestCode = isFrontCameraForced ? 501 : 500;
        startCameraCapture(fragment, requestCode);
    }

    /** The chat camera (IntentManager's CameraActivityNew) in a pick session, which hands back the file it took. */
    public static void startCameraCapture(Fragment fragment, int requestCode) {
        // Cropping is off and trimming is on, so the ready file may be a trimmed video rather than
        // a still.
        PickMediaSession.start(fragment, new PickMediaSession.Builder()
                        .setImageType(PickMediaSession.ImageType.CHAT_MESSAGE)
                        .setCropEnabled(false)
                        .setTrimVideo(true),
                PickMediaSession.Task.CAMERA, requestCode);
    }

    /**
     * "photo" asks for write permission with id 1604, which is also the gallery menu id; "video"
     * opens a content picker whose result comes back as 502. Any other string does nothing, and a
     * null value throws at equals.
     */
    private void handleMediaType(String mediaType) {
        if (mediaType.equals("photo")) {
            ((MainActivity) getHostActivity()).requestPermissionAction(
                    PermissionRequestAction.WriteExternal,
                    1604);
        } else if (mediaType.equals("video")) {
            Intent intent = IntentManager.createGetContentIntent(IntentManager.Type.VIDEO);
            launchActivityForResult(intent, 502);
        }
    }

    /**
     * Returns true only when the result is RESULT_OK and the code is known; for example, a
     * cancelled 500 returns false and touches nothing.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (resultCode == Activity.RESULT_OK) {
            handled = true;
            switch (requestCode) {
                case 501:
                    deliverPickedFile(data, true, activity);
                    break;
                case 500:
                    // A result without the ready-file extra still counts as handled but is
                    // ignored.
                    if (!data.hasExtra("PICK_MEDIA_READY_KEY")) {
                        break;
                    }

                    File f = new File(data.getStringExtra("PICK_MEDIA_READY_KEY"));
                    // The extension check decides the path: an MP4 is treated as a captured video,
                    // and anything else as a photo.
                    if (PickMediaSession.isMp4File(f)) {
                        if (data.hasExtra("media_item")) {
                            MediaObject picked = data.getParcelableExtra("media_item");
                            // The ready file replaces the picked one, and it is a video.
                            MediaObject media = new MediaObject(picked.getId(), f.getAbsolutePath(),
                                    MediaType.VIDEO, picked.getModifiedTime());
                            media.setCaption(picked.getCaption());
                            media.setCompress(picked.isCompress());
                            // The type is checked again from the file itself before it is
                            // reported, and it is reported under request code 114 with fromCapture
                            // set.
                            mainHandler.post(() -> {
                                String path = media.getPath();
                                File tmp = new File(path);
                                FileUtil.FileType type = FileUtil.getFileTypeOf(tmp);
                                if (type == FileUtil.FileType.Video) {
                                    Intent i = new Intent();
                                    // The MIME type of the returned intent is copied onto the new
                                    // intent, whose data is a file Uri.
                                    i.setDataAndType(Uri.fromFile(tmp), data.getType());
                                    callback.onVideoReady(i, 114, resultCode, String.valueOf(media.getId()), true);
                                } else {
                                    notifyUnsupportedFile();
                                }
                            });
                        } else {
                            Log.error(TAG, "REQUEST_CAMERA_MEDIA intent doesn't provide data");
                        }
                    } else {
                        handleCapturedPhoto(f, activity);
                    }
                    break;
                case 114:
                    // Turns the content Uri into a file path before the recorded video is wrapped
                    // as a MediaObject.
                    String path = requestCode == 114 ? PictureCameraHelper.getRealPathFromUri(activity, data.getData()) : "";
                    handleRecordedVideo(path, requestCode, activity);
                    break;
                case 502:
                    handleVideoIntent(data);
                    break;
                case 503:
                    handleVideoPick(data, false);
                    break;
                case 504:
                    handleVideoPick(data, true);
                    break;
                case 505:
                    handleMediaType(data.getStringExtra("media_type"));
                    break;
                case 506:
                    // Opens the album with code 505, so the album's own result comes back through
                    // this method.
                    launchActivityForResult(
                            MainAlbumActivity.createIntent(activity, adapter.getFolderPath(), adapter.getFolderName(), adapter.isMultiSelect()),
                            505);
                    break;
                case 507:
                    // The file picker's result is handed over unchanged and without a type check.
                    mainHandler.post(() -> callback.onVideoSelected(data));
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    /**
     * Returns false for unknown ids so the caller can handle them elsewhere.
     */
    public boolean handleMenuItem(int menuItemId) {
        boolean handled = true;
        switch (menuItemId) {
            case 1601:
                launchCamera(false);
                break;
            case 1602:
                launchCamera(true);
                break;
            case 1604:
                // 503 and 504 open the same gallery session; the code only sets the fileMayBeImage
                // flag for the result.
                openGallery(503);
                break;
            case 1605:
                openGallery(504);
                break;
            case 1606:
                // createIntent takes the folder path before the name, and openAlbum reorders them
                // to match.
                openAlbum(adapter.getFolderName(), adapter.getFolderPath(), adapter.isMultiSelect());
                break;
            case 1607:
                openFilePicker(507);
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    private void openFilePicker(int requestCode) {
        // Keeps the connection alive while another app is in the foreground; when there is no
        // connection the picker still opens.
        IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
        if (connect != null) {
            connect.setKeepConnectionInBackground(true);
        }

        Intent intent = IntentManager.createGetContentIntent(IntentManager.Type.ANY);
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        launchActivityForResult(intent, requestCode);
    }

    /**
     * Reports the ready file at once on the calling thread; nothing is reported when data or its
     * extra is missing.
     */
    private void deliverPickedFile(Intent data, boolean isTakePhoto, Context context) {
        deleteUnusedImages();
        if (data != null && data.hasExtra("PICK_MEDIA_READY_KEY")) {
            File f = new File(data.getStringExtra("PICK_MEDIA_READY_KEY"));
            callback.onPhotoCaptured(f, null, isTakePhoto);
        }
    }

    /**
     * Looks for images newer than last and deletes them only when there are one to three of them;
     * zero or four or more new images are all left in place.
     */
    private void deleteUnusedImages() {
        if (last == 0) {
            return;
        }

        String array[] = {
                MediaColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaColumns.SIZE,
                MediaColumns._ID
        };

        String queryLast[] = {
                Integer.toString(last)
        };

        Log.debug(TAG, "(deleteUnusedImage)last Id in query: " + last);

        // Selects rows whose id is greater than last, newest first.
        Cursor imageCursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, array,
                MediaColumns._ID + ">?", queryLast,
                MediaColumns._ID + " DESC");

        if (imageCursor != null) {
            Log.debug(TAG, "(deleteUnusedImage)imageCursor.getCount(): " + imageCursor.getCount());
            // For example, with last at 100 and new ids 101 and 102, both rows are deleted; with
            // ids 101 to 104 none are.
            if (imageCursor.moveToFirst() && imageCursor.getCount() >= 1 && imageCursor.getCount() <= 3) {
                Log.debug(TAG, "(deleteUnusedImage)count of image added: " + imageCursor.getCount());
                do {
                    int idIndex = imageCursor.getColumnIndex(MediaColumns._ID);
                    int id = imageCursor.getInt(idIndex);
                    Log.debug(TAG, "(deleteUnusedImage)id: " + id);

                    int pathColumn = imageCursor.getColumnIndex(MediaColumns.DATA);
                    String path = imageCursor.getString(pathColumn);
                    Log.debug(TAG, "(deleteUnusedImage)path: " + path);

                    // Each row is deleted by its id through the content resolver.
                    activity.getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaColumns._ID + "=?",
                            new String[]{
                                    Long.toString(id)});
                } while (imageCursor.moveToNext());
            }
            // The cursor is closed whether or not any rows were deleted.
            imageCursor.close();
        } else {
            Log.error(TAG, "ImageCursor is Null!");
        }
    }

    private void launchActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * A non-null file becomes a one-item list with id -1 and the current time, reported as request
     * 500; a null file shows a toast instead.
     */
    private void handleCapturedPhoto(File f, Context context) {
        deleteUnusedImages();

        if (f != null) {
            ArrayList<MediaObject> l = new ArrayList<MediaObject>();
            String filePath = f.getPath();
            l.add(new MediaObject(-1, filePath, MediaType.PHOTO, System.currentTimeMillis()));
            mainHandler.post(() -> callback.onMediaListReady(null, 500, l));
        } else {
            ToastUtil.showToastRes(context, R.string.file_not_exist_msg);
        }
    }

    /**
     * encodeName is the folder path and displayName the folder name, as passed from the adapter.
     */
    private void openAlbum(String displayName, String encodeName, boolean isMultiSelect) {
        launchActivityForResult(
                MainAlbumActivity.createIntent(activity, encodeName, displayName, isMultiSelect),
                505);
    }

    private void openGallery(int requestCode) {
        // Unlike the camera session, no crop or trim settings are made here.
        PickMediaSession.start(fragment, new PickMediaSession.Builder()
                        .setImageType(PickMediaSession.ImageType.CHAT_MESSAGE),
                PickMediaSession.Task.GALLERY, requestCode);
    }

    private String getPathFromUri(Uri uri) {
        // Uses the application instance as context, so it does not depend on the fragment being
        // attached.
        return PictureCameraHelper.getRealPathFromUri(ApplicationClass.getInstance(), uri);
    }

    private String getString(int resId) {
        return activity.getString(resId);
    }

    private Activity getHostActivity() {
        return activity;
    }

    public void requestCameraPermission() {
        // Does nothing when the fragment is detached; otherwise the stored activity is cast to
        // MainActivity.
        if (fragment.getActivity() == null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) getHostActivity();
        mainActivity.requestPermissionAction(PermissionRequestAction.UseCamera, 1601);
    }

    final void notifyUnsupportedFile() {
        callback.onUnsupportedFile();
    }

    /**
     * Only a file typed Image reaches onImageSelected, and every other type is reported as
     * unsupported; nothing happens when the ready-file extra is missing.
     */
    private void handleVideoPick(Intent data, boolean fileMayBeImage) {
        if (data != null && data.hasExtra("PICK_MEDIA_READY_KEY")) {
            File f = new File(data.getStringExtra("PICK_MEDIA_READY_KEY"));
            handleFileType(FileUtil.getFileTypeOf(f), FileUtil.getFileUri(activity, f), fileMayBeImage);
        }
    }

    /**
     * A supported file is posted to the main thread, while an unsupported one is reported at once
     * on the calling thread.
     */
    private void handleFileType(FileUtil.FileType fileType, Uri uri, boolean fileMayBeImage) {
        if (fileType == FileUtil.FileType.Image) {
            mainHandler.post(() -> callback.onImageSelected(fileType, uri, fileMayBeImage));
        } else {
            notifyUnsupportedFile();
        }
    }

    private void handleVideoIntent(Intent data) {
        // onPreparing runs first and on the calling thread, before the type is resolved.
        callback.onPreparing();
        FileUtil.FileType fileType = getFileType(data);
        if (fileType == FileUtil.FileType.Video) {
            mainHandler.post(() -> callback.onFileSelected(data, true, ""));
        } else {
            notifyUnsupportedFile();
        }
    }

    private void handleRecordedVideo(String videoPath, int requestCode, Activity activity) {
        ArrayList<MediaObject> mediaObjects = new ArrayList<>();

        mediaObjects.add(new MediaObject(-1, videoPath, MediaType.VIDEO, System.currentTimeMillis()));
        mainHandler.post(() -> callback.onMediaListReady(null, requestCode, mediaObjects));
    }

    /**
     * Returns null for null data (after an error toast), for a missing Uri or for an unresolvable
     * path; callers then report the file as unsupported because null is not Video.
     */
    private FileUtil.FileType getFileType(Intent data) {
        if (data == null) {
            Log.error(TAG, "Got null data!!!");
            Toast.makeText(getHostActivity(), getString(R.string.ERROR), Toast.LENGTH_LONG).show();
            return null;
        } else {
            Uri file = data.getData();
            if (file == null) {
                return null;
            }

            String path = getPathFromUri(file);
            if (path == null) {
                Log.error(TAG, "Returned path is null");
                return null;
            } else {
                return FileUtil.getFileTypeOf(new File(path));
            }
        }
    }

    /**
     * Provides the folder name, folder path and multi-select flag used to open the album.
     */
    public interface Adapter {
        boolean isMultiSelect();

        String getFolderName();

        String getFolderPath();
    }

    /**
     * onUnsupportedFile, onPreparing and onPhotoCaptured are called on the calling thread; the
     * others are posted through mainHandler.
     */
    public interface Callback {
        void onVideoSelected(Intent data);

        void onVideoReady(Intent i, int requestCode, int resultCode, String mediaID, boolean fromCapture);

        void onMediaListReady(Intent data, int requestCode, ArrayList<MediaObject> list);

        void onFileSelected(Intent data, boolean isVideoFile, String videoPath);

        void onImageSelected(FileUtil.FileType fileType, Uri fileUri, boolean fromCamera);

        void onPhotoCaptured(File f, Intent data, boolean isTakePhoto);

        void onUnsupportedFile();

        void onPreparing();
    }
}
