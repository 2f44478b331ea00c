/*
 * Deletes downloaded media from disk and the matching chat database records, either on request
 * (clearAll, clearFiles) or by file age (scheduleCacheCleanup). Each entry point does its work in
 * a task on ElvavoServiceExecutor, and notifyCacheCleared calls the listener back on the main
 * thread. Clearing on request first maps the local paths of media items whose outgoing messages
 * are still processing or delivering. It skips those paths while deleting files, then clears
 * MediaStore rows, nulls media item paths and deletes failed outgoing messages, all excluding
 * those message ids. The age-based path deletes only files older than the keep time and uses no
 * exclusion map.
 */
package com.elvavo.elvavo.utils.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.common.collect.ObjectArrays;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.database.ManagedObjectFactory$MediaItem;
import com.elvavo.database.ManagedObjectFactory$SuggestedProfile;

/**
 * Clear image loader's cache and file cache used to store downloaded media content
 * as well as delete cached files on sdcard
 */
public class ClearCacheHelper {
    final static String TAG = ClearCacheHelper.class.getSimpleName();

    /**
     * Held weakly so the helper does not keep a Context alive; once the context is collected,
     * MediaStore deletion and the scanner broadcast are silently skipped.
     */
    private final WeakReference<Context> contextRef;

    public ClearCacheHelper(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Delete files from the given directories, except those of outgoing messages still in progress.
     * Media items and failed chat messages of the given content types are cleared as well.
     * @param cacheDirs directories containing downloaded files
     * @param excludeNames message content types whose media items and failed messages are cleared
     */
    public void clearFiles(List<File> cacheDirs, List<String> excludeNames, ICacheCleared listener) {
        // The listener fires after the database updates, but MediaStore cleanup is queued as a
        // separate background task and may finish after the callback.
        scheduleClear(cacheDirs, excludeNames, listener);
    }

    /**
     * Delete all image loader cache and downloaded files
     */
    public void clearAll(final ICacheCleared listener) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The database purges run before any file is touched, in this order, inside the
                // same background task.
                ManagedObjectFactory$SuggestedProfile.deleteAllSuggestedProfiles();
                ElvavoCCC.purgeOldReadPosts();
                // Removes every message dated up to now except outgoing ones still processing or
                // delivering, so messages that are still being sent keep their rows.
                ElvavoChatRoom.cleanupMessages(
                        "date<=? AND status<>? AND status<>?",
                        new String[] {
                                String.valueOf(System.currentTimeMillis()),
                                IM800Message.MessageStatus.OUTGOING_PROCESSING.name(),
                                IM800Message.MessageStatus.OUTGOING_DELIVERING.name()
                        }
                );

                // getCacheDirectories returns a new mutable list, so adding the audio directory
                // here does not change any shared state.
                List<File> cacheDirs = getCacheDirectories();
                cacheDirs.add(getAudioDirectory());

                List<String> types = new ArrayList<>();
                types.add(IM800Message.MessageContentType.image.name());
                types.add(IM800Message.MessageContentType.video.name());
                types.add(IM800Message.MessageContentType.audio.name());
                clearCacheFiles(cacheDirs, types);

                notifyCacheCleared(listener);
            }
        });
    }

    public void scheduleCacheCleanup() {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The default of 0 makes the first check due at once whenever a positive keep time
                // is set.
                final long lastRunTime = PrefStore.getLongOrDefault("keepMediaLastCheckRunTime", 0);

                // getKeepMediaMillis returns -1 for keep forever, which the check below treats as
                // disabled.
                long keepTime = getKeepMediaMillis();;
                // The debug override is read in seconds: "60" becomes 60000 ms. An empty or
                // unparsable value throws inside the try, so the preference-based keep time stays
                // in force.
                if (PrefStore.getBoolean("com.elvavo.setting.debug.clear.cache", false)) {
                    try {
                        keepTime = 1000 * Long.valueOf(PrefStore.getStringOrDefault("com.elvavo.setting.debug.keep.media.time", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Example: with one week (604800000 ms) and a last run at time T, nothing happens
                // until now is at least T + 604800000. A keep time of zero or less skips the whole
                // cleanup.
                if (keepTime > 0 && System.currentTimeMillis() >= (lastRunTime + keepTime)) {
                    List<File> cacheDirs = new ArrayList<>();
                    cacheDirs.addAll(getCacheDirectories());
                    cacheDirs.add(getAudioDirectory());

                    MediaCache.getInstance().closeDiskCache();

                    List<String> deletedFiles = new ArrayList<>();
                    for (File dir : cacheDirs) {
                        try {
                            // Files are deleted when lastModified + keepTime is at or before now.
                            // Emptied subdirectories are removed too, and outgoing files are not
                            // excluded on this path.
                            deleteOldFiles(deletedFiles, dir, keepTime, System.currentTimeMillis());
                        } catch (IOException e) {
                            Log.error(TAG, "scheduleCacheFilesDelete() failed: " + e.getMessage());
                        }
                    }

                    List<String> types = getMediaContentTypes();
                    // With a null map, every media item of these types loses its fileLocalPath,
                    // whatever its age, and every failed outgoing message of these types dated
                    // before now is deleted.
                    clearMediaItemFilePaths(types, null); //update mediaItems but no filter
                    deleteChatMessages(types, null); //delete media messages but no filter

                    // The run time is stored only after a cleanup actually runs, so checks that
                    // are not yet due do not push the next run later.
                    PrefStore.putLong("keepMediaLastCheckRunTime",
                            System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * Returns 0 for a null, missing or non-directory argument instead of throwing.
     */
    public long getDirectorySize(File directory) {
        long size = 0;
        if(directory != null && directory.exists() && directory.isDirectory()){
            size = FileUtils.sizeOfDirectory(directory);
        }
        return size;
    }

    /**
     * Gets the location where audio is saved
     * @return File representing that location
     */
    public File getAudioDirectory() {
        return FileUtil.getDirectory(FileUtil.FileType.Audio);
    }

    /**
     * Gets a list of all directories containing media files
     * @return list of File that represents the media directories
     */
    public List<File> getCacheDirectories() {
        List<File> cacheList = new ArrayList<>();
        cacheList.add(FileUtil.getDirectory(FileUtil.FileType.Image));
        cacheList.add(FileUtil.getDirectory(FileUtil.FileType.Video));
        cacheList.add(ImageLoader.getInstance().getDiskCache().getDirectory());
        // Drops any directory that FileUtil or the image loader returned as null; the audio
        // directory that callers add afterwards is not filtered here.
        cacheList.removeAll(Collections.singleton(null));
        return cacheList;
    }

    final List<String> getMediaContentTypes() {
        List<String> types = new ArrayList<>();
        types.add(IM800Message.MessageContentType.video.name());
        types.add(IM800Message.MessageContentType.audio.name());
        types.add(IM800Message.MessageContentType.image.name());
        return types;
    }

    /**
     * Builds a map from local file path to message id for media items of outgoing image, video or
     * audio messages dated before now that are still processing or delivering. The arguments are
     * now, the two statuses and then the types, matching the placeholder order: three types give
     * "IN (?,?,?)" and six arguments in all. The keys are compared with absolute file paths during
     * deletion; the values become messageId exclusions. A duplicate path keeps only the last
     * message id.
     */
    private Map<String, String> getOutgoingMediaPaths() {
        List<String> types = getMediaContentTypes();
        String subWhere = "SELECT messageId"
                + " FROM " + DBChatMessage.table
                + " WHERE date<?"
                + " AND (status=?"
                + " OR status=?)"
                + " AND type IN ("+ TextUtils.join(",", Collections.nCopies(types.size(), "?")) +")";

        String query = "SELECT * FROM " + DBMediaItem.table
                + " WHERE messageId"
                + " IN ( " + subWhere + " )";
        String[] typeArgs = new String[types.size()];
        typeArgs = types.toArray(typeArgs);
        Cursor cursor = ElvavoCursorFactory.rawQuery(query,
                ObjectArrays.concat(new String[] {
                        String.valueOf(System.currentTimeMillis()),
                        IM800Message.MessageStatus.OUTGOING_PROCESSING.name(),
                        IM800Message.MessageStatus.OUTGOING_DELIVERING.name()
                }, typeArgs, String.class));

        // Rows are read as DBMediaItem, which the cast below depends on.
        List<ManagedObject> results = DBChatMessage.listFromCursor(DBMediaItem.table, cursor);

        Map<String, String> fileNameMap = new HashMap<>();
        for(ManagedObject mi : results) {
            DBMediaItem mediaItem = (DBMediaItem)mi;
            fileNameMap.put(mediaItem.getFileLocalPath(), mediaItem.getMessageId());
        }
        cursor.close();

        return fileNameMap;
    }

    /**
     * Despite its name, fileNames carries message content types, which are passed to the database
     * clean-up steps.
     */
    private void scheduleClear(final List<File> cacheDirs, final List<String> fileNames,
                               final ICacheCleared listener) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                clearCacheFiles(cacheDirs, fileNames);
                notifyCacheCleared(listener);
            }
        });
    }

    /**
     * The listener is called without a null check, so callers must supply one.
     */
    final void notifyCacheCleared(final ICacheCleared listener) {
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onCacheCleared();
            }
        });
    }

    /**
     * The steps run in a fixed order: close the disk cache, compute the outgoing map once, delete
     * files while skipping its keys, then queue MediaStore removal and update the database with
     * the same map.
     */
    private void clearCacheFiles(List<File> cacheDirs, List<String> types) {
        List<String> deletedFiles = new ArrayList<>();

        MediaCache.getInstance().closeDiskCache();

        Map<String, String> outgoingMediaMap = getOutgoingMediaPaths();
        for (File file : cacheDirs) {
            try {
                // collectFiles deletes files as it goes; deletedFiles collects only the paths that
                // were actually removed.
                collectFiles(deletedFiles, outgoingMediaMap, file);
            } catch (IOException e) {
                Log.error(TAG, e);
            }
        }

        Log.debug(TAG, "clearCache files " + deletedFiles.size());
        removeFilesAsync(deletedFiles, outgoingMediaMap);
        clearMediaItemFilePaths(types, outgoingMediaMap);
        deleteChatMessages(types, outgoingMediaMap);
    }

    private void removeFilesAsync(final List<String> files, final Map<String, String> excludes) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                deleteMediaStoreEntries(files, excludes);
                notifyMediaScanner();
            }
        });
    }

    /**
     * Paths present in the exclusion map are removed from the list first. Because such files were
     * already skipped during deletion, this step normally removes nothing.
     */
    final void deleteMediaStoreEntries(List<String> deletedFiles, Map<String, String> excludes) {
        Iterator<String> itor = deletedFiles.iterator();
        while(itor.hasNext()) {
            String deleted = itor.next();
            if (excludes.containsKey(deleted))
                itor.remove();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        Context context = contextRef.get();
        if (context != null) {
            // One placeholder per remaining path: three deleted files give "_data IN (?,?,?)" with
            // those three paths as arguments.
            String where = MediaStore.Files.FileColumns.DATA
                    +" IN (" + TextUtils.join(",", Collections.nCopies(deletedFiles.size(), "?")) +")";
            String[] selectionArgs = new String[deletedFiles.size()];
            String[] deleteArr = deletedFiles.toArray(selectionArgs);
            int res = context.getContentResolver().delete(uri, where, deleteArr);
            Log.debug(TAG, "updateContentResolver result " + res);
        }
    }

    /**
     * On KitKat and later, a scan of the app's external cache directory is requested; older
     * versions broadcast that external storage was mounted, which triggers a full rescan.
     */
    final void notifyMediaScanner() {
        final Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(ApplicationClass.getInstance().getExternalCacheDir()));
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        }

        Context context = contextRef.get();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * An empty type list returns early, so no "IN ()" clause is built. Otherwise fileLocalPath is
     * set to null for items of the given types. A non-empty map adds a messageId exclusion: with
     * three types and two outgoing items, the arguments are the three types followed by the two
     * message ids.
     */
    final void clearMediaItemFilePaths(List<String> types, Map<String, String> outgoingMediaMap) {
        if (types.isEmpty()) {
            return;
        }
        String[] typeArgs = new String[types.size()];
        typeArgs = types.toArray(typeArgs);
        String where = "type"
                + " IN (" + TextUtils.join(",", Collections.nCopies(types.size(), "?")) + ")";
        String[] selectionArgs = typeArgs;
        if (outgoingMediaMap != null && !outgoingMediaMap.isEmpty()) {
            where += " AND messageId"
                    + " NOT IN ("+ TextUtils.join(",", Collections.nCopies(outgoingMediaMap.size(), "?")) + ")";
            String[] files = new String[outgoingMediaMap.size()];
            files = outgoingMediaMap.values().toArray(files);

            selectionArgs = ObjectArrays.concat(selectionArgs, files, String.class);
        }

        ContentValues values = new ContentValues();
        values.putNull("fileLocalPath");

        int updated = ManagedObjectFactory$MediaItem.update(values, where, selectionArgs);
        Log.debug(TAG, "updateMediaItem " + updated);
    }

    /**
     * Deletes outgoing messages whose delivery failed, dated before now and of the given types.
     * The arguments are ordered now, the failed status, the types and then any excluded message
     * ids, which matches the placeholder order in the where clause.
     */
    final void deleteChatMessages(List<String> types, Map<String, String> outgoingMediaMap) {
        String[] typeArgs = new String[types.size()];
        typeArgs = types.toArray(typeArgs);

        String[] baseArgs = new String[] { String.valueOf(System.currentTimeMillis()),
                IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED.name() };
        baseArgs = ObjectArrays.concat(baseArgs, typeArgs, String.class);

        String where = "date<? AND status=?"
                + " AND type"
                    + " IN ("+ TextUtils.join(",", Collections.nCopies(types.size(), "?")) +")";

        String[] selectionArgs = baseArgs;
        if (outgoingMediaMap != null && !outgoingMediaMap.isEmpty()) {
            where += " AND messageId"
                    + " NOT IN ("+ TextUtils.join(",", Collections.nCopies(outgoingMediaMap.size(), "?")) + ")";
            String[] files = new String[outgoingMediaMap.size()];
            files = outgoingMediaMap.values().toArray(files);

            selectionArgs = ObjectArrays.concat(baseArgs, files, String.class);
        }

        int deleted = ManagedObjectFactory$ChatMessage.deleteMessages(where, selectionArgs);

        Log.debug(TAG, "deleteChatMessages " + deleted);
    }

    /**
     * Maps the stored option to a duration: one week is 604800000 ms and one month is 30 days,
     * 2592000000 ms. The default keep forever and any unrecognised option both give -1.
     */
    final long getKeepMediaMillis() {
        String option = PrefStore.getStringOrDefault("keepMediaPreferredOption",
                "keepMediaForever");
        if(option == null){
            Log.error(TAG, "Shared preference is null in timeToMillis()");
            return -1;
        }

        long duration = -1;

        switch (option) {
            case "keepMediaOneWeek":
                duration = TimeUnit.DAYS.toMillis(7);
                break;
            case "keepMediaOneMonth":
                duration = TimeUnit.DAYS.toMillis(30);
                break;
        }
        return duration;
    }

    private void collectFiles(List<String> deleteFiles, Map<String, String> omap, File directory)
            throws IOException {
        // A keep time of -1 turns off the age check, so every file that is not excluded is
        // deleted.
        deleteDirectoryContents(deleteFiles, omap, directory, -1, -1);
    }

    /**
     * Returns without error for a null, missing or non-directory argument, or when the listing
     * fails. Recursion into subdirectories happens through deleteFileOrDirectory.
     */
    private void deleteDirectoryContents(List<String> deletedFiles, Map<String, String> omap,
                                         File directory, long keepTime, long currentTime)
            throws IOException {

        if (directory == null) {
            return;
        }
        if (!directory.exists()) {
            return;
        }
        if (!directory.isDirectory()) {
            return;
        }

        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            deleteFileOrDirectory(deletedFiles, omap, file, keepTime, currentTime);
        }
    }

    private void deleteFileOrDirectory(List<String> deletedFiles, Map<String, String> omap,
                                       File file, long keepTime, long currentTime)
            throws IOException {
        if (file.isDirectory()) {
            // Nested directories go through deleteOldFiles, which walks them with no exclusion map
            // and then tries to remove the directory itself.
            deleteOldFiles(deletedFiles, file, keepTime, currentTime);
        } else {
            String filePath = file.getAbsolutePath();
            if (omap != null && omap.containsKey(filePath)) {
                Log.error(TAG, "Don't delete " + filePath);
            } else {
                String exceptionMessage = null;
                boolean isFileExists = file.exists();

                try {
                    // A negative keep time deletes the file regardless of age. Otherwise, with a
                    // one-week keep time, a file last modified eight days ago is deleted and one
                    // modified six days ago is kept.
                    if (keepTime < 0 || file.lastModified() + keepTime <= currentTime) {
                        boolean isFileDeleted = file.delete();

                        if (isFileDeleted) {
                            // Only successful deletions are recorded, since this list drives the
                            // MediaStore cleanup.
                            deletedFiles.add(filePath);
                        }
                        else {
                            // Reports " don't exist" when the file was already gone before the
                            // delete was tried, otherwise the path that could not be removed.
                            exceptionMessage = ( isFileExists == false ) ? " don't exist" : filePath;
                            Log.error(TAG, "Failed to remove file : " + exceptionMessage);
                        }
                    }
                }
                catch( Exception e ) {
                    Log.error(TAG, "forceDelete() : Failed to remove file, exception : " + e.getMessage());
                }
            }
        }
    }

    final void deleteOldFiles(List<String> deletedFiles, File directory, long keepTime,
                              long currentTime)
            throws IOException {
        if (!directory.exists()) {
            return;
        }

        // Symlinked directories are not descended into, so files outside the cache tree stay
        // untouched; the delete below still applies to the link itself.
        if (!FileUtils.isSymlink(directory)) {
            deleteDirectoryContents(deletedFiles, null, directory, keepTime, currentTime);
        }

        // Here, we only delete the directory if it is empty
        // If a photo file is not deleted, we won't be deleting the parent
        directory.delete();
    }

    /**
     * Callback delivered on the main thread once clearing has finished.
     */
    public interface ICacheCleared {
        void onCacheCleared();
    }
}
