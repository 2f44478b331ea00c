/*
 * Singleton front end for contact and profile images. Lookups go through the MediaCache memory
 * store, then its disk store, then a ShutterbugManager download. Background work runs on the
 * executor and results come back through the main-thread handler. Most keys are
 * "com.elvavo.cache.contact.image." followed by a jid, a contact id or a URL hash, sometimes with
 * a type name. The class also keeps the current ticket for each ImageView hash, a soft-referenced
 * pool of reusable bitmaps, per-jid change listeners, and a preference flag marking photos the own
 * user set locally.
 */
package com.elvavo.elvavo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.account.NativeContactHelper;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.cache.ShutterbugManager;
import com.elvavo.type.UserProfile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ElvavoImageUtil {
    /**
     * Guards the temporary-media preference write in MImageChangeListener.
     */
    public static final Object prefLock = new Object();

    private static final String logTag = "ElvavoImageUtil";

    /**
     * A 1x1 alpha-only bitmap cached after failed loads. loadFromUri compares a cached bitmap
     * against it to report failure without fetching again.
     */
    static final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    /**
     * Keyed by full URL string. Fetch threads write entries and the main-thread handler removes
     * them, hence a concurrent map.
     */
    static final Map<String, ElvavoImageUtil$ImageDownloadInfo> downloadInfos = new ConcurrentHashMap<>();

    static String getLogTag() {
        return logTag;
    }

    private static volatile ElvavoImageUtil instance = null;

    /**
     * Keys are jids, or "___ALL___" for a null key. Shown lookups use only jids.
     */
    Map<String, List<ElvavoImageUtil$UserImageChangeListener>> userImageChangeListeners;
    ElvavoImageUtil$ElvavoImageUtilExecutor executor;
    /**
     * Keyed by ImageView.hashCode(). Accessed from the main thread: cancelUpdateRequest asserts
     * it, and isCurrentTicket is called from the main-thread handler.
     */
    private SparseArray<ElvavoImageUtil$Ticket> tickets;
    /**
     * Created on the first returnToPool. Soft references let the VM reclaim pooled bitmaps under
     * memory pressure.
     */
    private Stack<SoftReference<Bitmap>> bitmapPool;
    private Object poolLock;
    private ElvavoImageUtil$MainThreadHandler mainThreadHandler;

    private ElvavoImageUtil() {
        userImageChangeListeners = Collections.synchronizedMap(
                new HashMap<String, List<ElvavoImageUtil$UserImageChangeListener>>());
        executor = new ElvavoImageUtil$ElvavoImageUtilExecutor(this);
        tickets = new SparseArray<>();
        poolLock = new Object();
        mainThreadHandler = new ElvavoImageUtil$MainThreadHandler(this, Looper.getMainLooper());
        // Register the Listener
        ElvavoImageUtil$MImageChangeListener imageChangeListener = new ElvavoImageUtil$MImageChangeListener(this);
        // Every constructed instance adds its own listener, so profile changes reach each instance
        // ever built.
        ManagedObjectContext.addListener(ElvavoTable.UserProfile,
                imageChangeListener);
    }

    /**
     * Created lazily on the first call, without locking.
     */
    public static ElvavoImageUtil getInstance() {
        if (instance == null) {
            instance = new ElvavoImageUtil();
        }

        return instance;
    }

    /**
     * A listener already in the list, by equals, is not added again. The list type lets
     * MImageChangeListener and setDummyPhoto iterate over it while others register.
     */
    public void registerListener(String hashCode, ElvavoImageUtil$UserImageChangeListener listener) {
        if (hashCode == null) {
            hashCode = "___ALL___";
        }

        List<ElvavoImageUtil$UserImageChangeListener> listeners = userImageChangeListeners.get(hashCode);

        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            userImageChangeListeners.put(hashCode, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Must run on the main thread, otherwise it throws. The view's ticket is removed before its
     * fetcher is cancelled, so a result still in flight fails the isCurrentTicket check.
     */
    void cancelUpdateRequest(int code, boolean replace) {
        Log.debug(logTag, "cancelUpdateRequest");
        assertUiThread();

        ElvavoImageUtil$Ticket previousTicket = tickets.get(code);
        tickets.remove(code);

        if (previousTicket != null) {
            ElvavoImageUtil$ImageFetcherRunnable fetcher = previousTicket.fetcher;
            if (fetcher != null) {
                executor.cancel(fetcher);
            }
        }
    }

    /**
     * Drops the pending request for this view (main thread only), so a late result is not shown on
     * it.
     */
    public void clear(ImageView imageView) {
        cancelUpdateRequest(imageView.hashCode(), false);
    }

    /**
     * Compares by equals, not identity, so a new ticket with the same key, resId and label counts
     * as current.
     */
    boolean isCurrentTicket(int code, ElvavoImageUtil$Ticket ticket) {
        ElvavoImageUtil$Ticket current = tickets.get(code);

        return current != null && current.equals(ticket);
    }

    /**
     * A null path, a missing or unreadable file, or a failed decode leaves bmpImage null.
     * setDummyPhoto then deletes the temporary disk copy.
     */
    public void setDummyPhotoFromFile(String filePath, String elvavoId, ElvavoImageUtil$RequestType type) {
        Log.verbose(logTag, "dummy Elvavo Photo: " + filePath + " " + elvavoId + " " + type);
        Bitmap bmpImage = null;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && file.canRead()) {
                BufferedInputStream in = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    Log.error(logTag, "", e);
                }

                if (in != null) {
                    try {
                        bmpImage = BitmapFactory.decodeStream(in);
                    } catch (OutOfMemoryError oom) {
                        // An out-of-memory decode is caught and a collection is requested, and the
                        // method continues with a null bitmap.
                        SystemTools.requestGc();
                        Log.error(logTag, "OOM do GC!!");
                        Log.error(logTag, oom.getMessage(), oom);
                    }
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        Log.error(logTag, ex.getMessage(), ex);
                    }
                }
            }
        }
        setDummyPhoto(bmpImage, elvavoId, type);
    }

    /**
     * Installs a locally chosen photo for elvavoId before the server has it. A null or empty
     * elvavoId throws RuntimeException.
     */
    public void setDummyPhoto(Bitmap bmpImage, String elvavoId, ElvavoImageUtil$RequestType type) {
        Log.verbose(logTag, "dummy Elvavo Photo: " + elvavoId + " " + type);
        if (Strings.isNullOrEmpty(elvavoId)) {
            Log.warn(logTag, "<dummyElvavoPhoto> invalid parameters");
            throw new RuntimeException("invalid parameters");
        }
        // Each type owns two bits of the flag: profile bits are 0x30, cover bits 0x0C and ElvavoMe
        // bits 0x03. For example, 0 becomes 0x30 after a profile photo is set.
        int flag = PrefStore.getIntOrDefault("xcom.elvavo.elvavo.ElvavoImageUtil.tmpusermediacached", 0);
        UserProfile.ProfileImageType profileType = null;
        switch (type) {
            case ProfileFull:
            case ProfileThumbnail:
                // Sets both bits of the pair. Example: a flag of 0 becomes 0x30, and 0x0C becomes
                // 0x3C.
                flag |= (0x01 | 0x02) << 4;
                profileType = UserProfile.ProfileImageType.profile_thumbnail;
                break;
            case CoverPhoto:
                flag |= (0x01 | 0x02) << 2;
                profileType = UserProfile.ProfileImageType.profile_cover;
                break;
            case ElvavoMeThumbnail:
                flag |= (0x01 | 0x02);
                profileType = UserProfile.ProfileImageType.maaiime_thumbnail;
                break;
        }

        // The "_xxx_" URL is the one getElvavoPhoto builds while the flag is set, so the disk key
        // below matches its lookup.
        String elvavoPhotoUrl =
                ManagedObjectFactory$UserProfile.getImageBaseUrl(elvavoId, profileType) + "_xxx_";

        // Old memory and disk copies for this type are evicted before the new image is written.
        invalidatePhotoForType(elvavoId, type,
                ManagedObjectFactory$UserProfile.getImageUrlAppendix(elvavoId, profileType));

        Log.debug(logTag, "<dummyElvavoPhoto> setting PrefStore ElvavoImageUtil.TEMP_USER_MEDIA_CACHED = " + flag);
        PrefStore.putInt("xcom.elvavo.elvavo.ElvavoImageUtil.tmpusermediacached", flag);

        // Write the bmpImage to File
        String diskKey = "com.elvavo.cache.contact.image." + String.valueOf(elvavoPhotoUrl.hashCode());
        // A null bitmap still sets the flag but deletes the temporary disk copy, so getElvavoPhoto
        // then finds nothing and fails without downloading.
        if (bmpImage == null) {
            MediaCache.getInstance().removeFromDisk(diskKey);
        } else {
            // Profile images are stored under both profile type keys for the jid, which are the
            // keys fetchPhotoByContactId checks first.
            if (type == ElvavoImageUtil$RequestType.ProfileFull || type == ElvavoImageUtil$RequestType.ProfileThumbnail) {
                String subkey = "com.elvavo.cache.contact.image." + elvavoId + ElvavoImageUtil$RequestType.ProfileFull;
                MediaCache.getInstance().putBitmap(bmpImage, subkey);
                subkey = "com.elvavo.cache.contact.image." + elvavoId + ElvavoImageUtil$RequestType.ProfileThumbnail;
                MediaCache.getInstance().putBitmap(bmpImage, subkey);
            } else {
                String subkey = "com.elvavo.cache.contact.image." + elvavoId + type;
                MediaCache.getInstance().putBitmap(bmpImage, subkey);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The image is re-encoded as JPEG at quality 100, so any transparency in the image is
            // lost on disk.
            bmpImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            ByteArrayInputStream in = new ByteArrayInputStream(byteArray);
            MediaCache.getInstance().putStreamToDisk(in, diskKey);
        }

        Log.debug(logTag, "<dummyElvavoPhoto> DONE!");

        final List<ElvavoImageUtil$UserImageChangeListener> listeners =
                userImageChangeListeners.get(elvavoId);

        final ElvavoImageUtil$RequestType finalType = type;

        // Only listeners registered under this exact jid are told. runOnMainThread runs them
        // inline when this method is called on the main thread.
        if (listeners != null) {
            executor.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    for (ElvavoImageUtil$UserImageChangeListener l : listeners) {
                        Log.verbose(getLogTag(), "<dummyElvavoPhoto> fire listener Profile Changed");
                        l.onImageChanged(finalType);
                    }

                }

            });
        }

    }

    private void assertUiThread() {
        // Throws, so every caller fails fast when called off the main looper thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Log.warn(logTag, "Being Run From non-UI thread. BAD THINGS ARE GONNA TO HAPPEN");
            throw new RuntimeException("Must be called from UI Thread");
        }
    }

    public void returnToPool(Bitmap bitmap) {
        synchronized (poolLock) {
            if (bitmapPool == null) {
                bitmapPool = new Stack<>();
            }
            // The pool has no size limit, and the soft references are its only bound.
            bitmapPool.push(new SoftReference<>(bitmap));
        }
    }

    /**
     * First fit: it returns the first live bitmap with at least allocationSize bytes and removes
     * it, dropping cleared references along the way. Example: a pool holding 4 MB and then 1 MB,
     * asked for 2 MB, returns the 4 MB bitmap. It returns null when nothing fits.
     */
    Bitmap obtainPooledBitmap(int allocationSize) {
        if (bitmapPool == null) {
            return null;
        }
        synchronized (poolLock) {
            Bitmap found = null;
            Bitmap bitmap;
            for (Iterator<SoftReference<Bitmap>> it = bitmapPool.iterator(); it.hasNext(); ) {
                bitmap = it.next().get();
                if (bitmap == null) {
                    it.remove();
                } else {
                    int poolByteSize;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        poolByteSize = bitmap.getAllocationByteCount();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        poolByteSize = bitmap.getByteCount();
                    } else {
                        // Before API 12 the size is estimated as row bytes times height.
                        poolByteSize = bitmap.getRowBytes() * bitmap.getHeight();
                    }

                    if (poolByteSize >= allocationSize) {
                        found = bitmap;
                        it.remove();
                        break;
                    }
                }
            }

            if (found != null) {
                bitmap = found;
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Loads an image from the given {@link Uri}, from the memory cache when possible,
     * otherwise on a background thread.
     *
     * @param toJid      passed back to the callback
     * @param uri        the uri to load
     * @param callback   an implementation of the {@link ElvavoImageUtil$ImageUtilCallback}
     * @param cancelFlag optional flag used to cancel the load
     */
    public void loadFromUri(String toJid, Uri uri, ElvavoImageUtil$ImageUtilCallback callback,
            AtomicBoolean cancelFlag) {
        // Main thread only. A memory hit calls the callback before this method returns. The key
        // uses the full uri string, while loadUri's disk key uses that string's hash.
        assertUiThread();
        String cacheHash = "com.elvavo.cache.contact.image." + uri.toString();
        ElvavoImageUtil$Ticket ticket = new ElvavoImageUtil$Ticket(this, cacheHash, 0, uri.toString());
        Bitmap bitmap = MediaCache.getInstance().getBitmap(cacheHash);
        if (bitmap != null) {
            // A cached placeholder means a recent failure, so the URL is not fetched again.
            if (bitmap.equals(ElvavoImageUtil.placeholderBitmap)) {
                callback.onFailed(toJid);
            } else {
                callback.onLoaded(toJid, uri, bitmap);
            }
        } else {
            ElvavoImageUtil$SINRunnableNativeElvavo task = executor.obtainRunnable();

            // Associate the ticket with a runnable
            ticket.fetcher = task;

            // Configured without a view, so the result comes back through DELIVER_BITMAP to the
            // callback.
            task.configure(uri, ElvavoImageUtil$Type.SIURI, callback);
            task.setJid(toJid);
            task.setUri(uri);
            // A caller's flag replaces the task's own, so the caller can cancel the download.
            if (cancelFlag != null) {
                task.setCancelFlag(cancelFlag);
            }

            executor.enqueue(task);
        }
    }

    /**
     * The second argument is only checked for null. Only the memory entries keyed by contact id
     * for the two profile types are removed, and disk is left alone.
     */
    void invalidateProfilePhoto(long contactId, String jid) {
        Log.verbose(logTag, "invalidate Elvavo Photo " + contactId);

        if (jid == null) {
            return;
        }

        // invalidate the native contact keys
        String cacheHash = "com.elvavo.cache.contact.image." + contactId + ElvavoImageUtil$RequestType.ProfileFull;
        MediaCache.getInstance().removeFromRam(cacheHash);

        cacheHash = "com.elvavo.cache.contact.image." + contactId + ElvavoImageUtil$RequestType.ProfileThumbnail;
        MediaCache.getInstance().removeFromRam(cacheHash);
    }

    void invalidatePhotoForType(String elvavoId, ElvavoImageUtil$RequestType type, String v) {
        Log.verbose(logTag, "invalidate Elvavo Photo " + elvavoId + " " + type);
        // Throws NullPointerException for a null jid or type.
        Preconditions.checkNotNull(elvavoId);
        Preconditions.checkNotNull(type);

        // REMOVE FROM RAM
        String cacheHash;

        // Both profile types are evicted together because they share one image source.
        if (type == ElvavoImageUtil$RequestType.ProfileFull || type == ElvavoImageUtil$RequestType.ProfileThumbnail) {
            cacheHash = "com.elvavo.cache.contact.image." + elvavoId + ElvavoImageUtil$RequestType.ProfileFull;
            MediaCache.getInstance().removeFromRam(cacheHash);
            cacheHash = "com.elvavo.cache.contact.image." + elvavoId + ElvavoImageUtil$RequestType.ProfileThumbnail;
            MediaCache.getInstance().removeFromRam(cacheHash);
        } else {
            cacheHash = "com.elvavo.cache.contact.image." + elvavoId + type;
            MediaCache.getInstance().removeFromRam(cacheHash);
        }

        // REMOVE FROM Disk
        String diskLocalFilePath = null;
        switch (type) {
            case ProfileFull:
            case ProfileThumbnail:
                diskLocalFilePath = ManagedObjectFactory$UserProfile.getImageBaseUrl(elvavoId,
                        UserProfile.ProfileImageType.profile_thumbnail);
                break;
            case CoverPhoto:
                diskLocalFilePath = ManagedObjectFactory$UserProfile.getImageBaseUrl(elvavoId,
                        UserProfile.ProfileImageType.profile_cover);
                break;
            case ElvavoMeThumbnail:
                diskLocalFilePath = ManagedObjectFactory$UserProfile.getImageBaseUrl(elvavoId,
                        UserProfile.ProfileImageType.maaiime_thumbnail);
                break;
        }

        if (elvavoId.equals(ElvavoDatabase$User.currentUser.getString())) {
            int flag = PrefStore
                    .getIntOrDefault("xcom.elvavo.elvavo.ElvavoImageUtil.tmpusermediacached", 0);
            // Each mask keeps only the high bit of the type's pair, so the shifted value is 0 or
            // 0x02. Example: flag 0x30 with ProfileFull gives (0x30 & 0x20) >> 4 = 2, so "_xxx_"
            // is appended.
            switch ((flag & type.getMask()) >> type.getShift()) {
                case 0x02:
                    diskLocalFilePath += "_xxx_";
                    break;
                case 0x03:
                    diskLocalFilePath += "_xxx_";
                    break;
            }

        }

        // v is used only when the base URL lookup returned null.
        if (diskLocalFilePath == null) {
            diskLocalFilePath = v;
        }

        // With the flag unset, the key hashes the base URL alone, without an appendix.
        if (!Strings.isNullOrEmpty(diskLocalFilePath)) {
            // The disk key here is the URL's hash with the "com.elvavo.cache.contact.image."
            // prefix.
            String diskKey = "com.elvavo.cache.contact.image." + String.valueOf(diskLocalFilePath.hashCode());
            MediaCache.getInstance().removeFromDisk(diskKey);
        }
    }

    /**
     * Lookup order is memory, then disk, then network. While the own user's temporary flag is set,
     * the network is never tried. A null elvavoId fails at once through the listener.
     */
    @SuppressWarnings("deprecation")
    void getElvavoPhoto(final String elvavoId, final ShutterbugManager.ShutterbugManagerImageListener listener,
            final ElvavoImageUtil$RequestType type, String urlAppendix, AtomicBoolean cancelFlag) {
        final String typeCacheHash = "com.elvavo.cache.contact.image." + elvavoId + type;
        final MediaCache cache = MediaCache.getInstance();
        // The typeCacheHash above is built with "null" in it, but this return comes before
        // anything uses it.
        if (elvavoId == null) {
            Log.verbose(logTag, "<getElvavoPhoto> Can't proceed. JID is NULL");
            listener.onImageFailed(null, null);
            return;
        }

        // Both profile types resolve to the profile_thumbnail image.
        UserProfile.ProfileImageType profileType = null;
        switch (type) {
            case ProfileFull:
            case ProfileThumbnail:
                profileType = UserProfile.ProfileImageType.profile_thumbnail;
                break;
            case CoverPhoto:
                profileType = UserProfile.ProfileImageType.profile_cover;
                break;
            case ElvavoMeThumbnail:
                profileType = UserProfile.ProfileImageType.maaiime_thumbnail;
                break;
        }

        String baseUrl = ManagedObjectFactory$UserProfile.getImageBaseUrl(elvavoId, profileType);
        String elvavoPhotoUrl = null;
        boolean invalid = false;

        // A photo the own user has just set is only available from the local cache
        if (elvavoId.equals(ElvavoDatabase$User.currentUser.getString())) {
            int flag = PrefStore
                    .getIntOrDefault("xcom.elvavo.elvavo.ElvavoImageUtil.tmpusermediacached", 0);
            // See invalidatePhotoForType: the value is 0x02 when the type's pair is set. Example:
            // ElvavoMeThumbnail with flag 0x03 gives (0x03 & 0x02) >> 0 = 2.
            switch ((flag & type.getMask()) >> type.getShift()) {
                case 0x02:
                    invalid = true;
                    elvavoPhotoUrl = baseUrl + "_xxx_";
                    break;
                case 0x03:
                    invalid = true;
                    elvavoPhotoUrl = baseUrl + "_xxx_";
                    break;
            }

        }

        // A non-empty caller appendix takes precedence. Otherwise the appendix stored in the
        // profile is used. With neither, no URL is built and the request fails below.
        if (elvavoPhotoUrl == null) {
            if (Strings.isNullOrEmpty(urlAppendix)) {
                urlAppendix = ManagedObjectFactory$UserProfile.getImageUrlAppendix(
                        elvavoId, profileType);
            }
            if (!Strings.isNullOrEmpty(urlAppendix)) {
                elvavoPhotoUrl = baseUrl + urlAppendix;
            }
        }

        if (Strings.isNullOrEmpty(elvavoPhotoUrl)) {
            if (listener != null) {
                listener.onImageFailed(null, null);
            }
            return;
        }

        final String finalElvavoPhotoUrl = elvavoPhotoUrl;
        // The disk key hashes the full URL. For the "_xxx_" URL it equals the key setDummyPhoto
        // wrote.
        final String diskKey = "com.elvavo.cache.contact.image."
                + String.valueOf(elvavoPhotoUrl.hashCode());
        // The memory key is the URL plus the type, so a new appendix misses the old entry. Hits
        // are also copied to the jid key that fetchPhotoByContactId checks.
        final String elvavoTypeCacheHash = finalElvavoPhotoUrl + type;
        Bitmap bitmap = cache.getBitmap(elvavoTypeCacheHash);

        if (bitmap != null) {
            if (listener != null) {
                listener.onImageDownloaded(null, bitmap, elvavoPhotoUrl);
            }
            cache.putBitmap(bitmap, typeCacheHash);
        } else {
            bitmap = cache.getFromDisk(diskKey);

            if (bitmap != null) {
                // Full-size types are cached as decoded. ProfileThumbnail and ElvavoMeThumbnail
                // are scaled to 50x50 without filtering on each disk read.
                if (type == ElvavoImageUtil$RequestType.ProfileFull || type == ElvavoImageUtil$RequestType.CoverPhoto) {
                    cache.putBitmap(bitmap, typeCacheHash);
                    cache.putBitmap(bitmap, elvavoTypeCacheHash);
                } else {
                    // scale bitmap
                    bitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, false);
                    cache.putBitmap(bitmap, typeCacheHash);
                    cache.putBitmap(bitmap, elvavoTypeCacheHash);
                }
                if (listener != null) {
                    listener.onImageDownloaded(null, bitmap, elvavoPhotoUrl);
                }
            } else if (invalid) {
                if (listener != null) {
                    listener.onImageFailed(null, null);
                }

            } else {
                ShutterbugManager.getInstance().downloadBitmap(
                        finalElvavoPhotoUrl, new ShutterbugManager.ShutterbugManagerImageListener() {

                            @Override
                            public void onImageDownloaded(ShutterbugManager manager,
                                    Bitmap bitmap, String url) {
                                if (type == ElvavoImageUtil$RequestType.ProfileFull
                                        || type == ElvavoImageUtil$RequestType.CoverPhoto) {
                                    cache.putBitmap(bitmap, typeCacheHash);
                                    cache.putBitmap(bitmap, elvavoTypeCacheHash);
                                    if (listener != null) {
                                        listener.onImageDownloaded(null, bitmap, finalElvavoPhotoUrl);
                                    }
                                } else {
                                    // scale bitmap
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                                            bitmap, 50, 50, false);
                                    cache.putBitmap(scaledBitmap, typeCacheHash);
                                    cache.putBitmap(scaledBitmap, elvavoTypeCacheHash);
                                    if (listener != null) {
                                        listener.onImageDownloaded(null, scaledBitmap, finalElvavoPhotoUrl);
                                    }
                                }

                                // Store in disk
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // The unscaled bitmap is written to disk for every type, so
                                // thumbnail types are rescaled from full size on later disk reads.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                        stream);
                                ByteArrayInputStream in = new ByteArrayInputStream(
                                        stream.toByteArray());
                                cache.putStreamToDisk(in, diskKey);
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    Log.error(logTag, "<getElvavoPhoto> is:", e);
                                }

                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    Log.error(logTag, "<getElvavoPhoto> stream:", e);
                                }

                            }

                            @Override
                            public void onImageFailed(ShutterbugManager manager,
                                    String url) {
                                if (listener != null) {
                                    listener.onImageFailed(null, null);
                                }
                            }

                        }, cancelFlag);
            }

        }
    }

    /**
     * Only the native contact thumbnail is consulted. A hit is also cached in memory under the
     * contact id and type.
     */
    Bitmap getCachedPhoto(long contactId, ElvavoImageUtil$RequestType type) {
        String cacheHash = "com.elvavo.cache.contact.image." + contactId + type;
        // Get from Native
        Bitmap bitmap = getNativeContactPhoto(contactId);
        if (bitmap != null) {
            MediaCache.getInstance().putBitmap(bitmap, cacheHash);
            return bitmap;
        }

        return null;
    }

    /**
     * Order: native contact photo, then the first Elvavo user matching contactId or jid (memory
     * cache, then getElvavoPhoto). listener must be non-null.
     */
    void fetchPhotoByContactId(final long contactId, final String jid,
            final ShutterbugManager.ShutterbugManagerImageListener listener, final ElvavoImageUtil$RequestType type,
            AtomicBoolean cancel) {

        final String cacheHash = "com.elvavo.cache.contact.image." + contactId + type;
        final MediaCache cache = MediaCache.getInstance();

        Bitmap bitmap = getCachedPhoto(contactId, type);
        if (bitmap != null) {
            cache.putBitmap(bitmap, cacheHash);
            // The url argument here is the cache key, not a download URL.
            listener.onImageDownloaded(null, bitmap, cacheHash);
            return;
        }

        // Find by CONTACT_JID
        List<DBElvavoUser> elvavoUsersInType = ManagedObjectFactory$ElvavoUser.findUsers(contactId, jid);

        // No matching Elvavo user means failure without a placeholder.
        if (elvavoUsersInType.isEmpty()) {
            listener.onImageFailed(null, null);
            return;
        }

        // Only the first matching user is used.
        DBElvavoUser elvavoUser = elvavoUsersInType.get(0);

        String purl = "com.elvavo.cache.contact.image." + elvavoUser.getJid() + type;
        bitmap = cache.getBitmap(purl);
        if (bitmap != null) {
            cache.putBitmap(bitmap, cacheHash);
            listener.onImageDownloaded(null, bitmap, purl);
        } else {
            getElvavoPhoto(elvavoUser.getJid(), new ShutterbugManager.ShutterbugManagerImageListener() {

                @Override
                public void onImageDownloaded(ShutterbugManager manager, Bitmap bitmap, String url) {

                    cache.putBitmap(bitmap, cacheHash);
                    listener.onImageDownloaded(null, bitmap, url);

                }

                @Override
                public void onImageFailed(ShutterbugManager manager, String url) {
                    // Place a keep alive for 2 minutes
                    cache.putBitmap(placeholderBitmap, cacheHash, 2 * 60 * 1000L);
                    listener.onImageFailed(null, url);

                }
            }, type, null, cancel);
        }

    }

    /**
     * Any exception from the contact helper becomes a null photo.
     */
    private Bitmap getNativeContactPhoto(long contactId) {
        Bitmap bmp = null;

        try {
            bmp = NativeContactHelper.getContactThumbnail(contactId);

        } catch (Exception e) {
            bmp = null;
        }

        return bmp;
    }

    void deliverBitmap(ElvavoImageUtil$ImageFetcherRunnable task) {
        Message msg = mainThreadHandler
                .obtainMessage(ElvavoImageUtil$DOWHAT.DELIVER_BITMAP.ordinal());
        msg.obj = task;
        mainThreadHandler.sendMessage(msg);
    }

    final void deliverUpdateView(ElvavoImageUtil$ImageFetcherRunnable task) {
        Message msg = mainThreadHandler
                .obtainMessage(ElvavoImageUtil$DOWHAT.DELIVER_UPDATEVIEW.ordinal());
        msg.obj = task;
        mainThreadHandler.sendMessage(msg);
    }

    public void getPhotoForJid(final String jid,
            final ShutterbugManager.ShutterbugManagerImageListener listener) {
        // The jid string itself is the download URL below, and its hashCode forms the disk key.
        // The memory store is not checked first.
        final String cacheHash = "com.elvavo.cache.contact.image." + jid.hashCode();
        final MediaCache cache = MediaCache.getInstance();
        Bitmap bitmap = cache.getFromDisk(cacheHash);
        if (bitmap != null) {
            listener.onImageDownloaded(null, bitmap, jid);
            cache.putBitmap(bitmap, cacheHash);
        } else {
            ShutterbugManager.getInstance().downloadBitmapSync(jid,
                    new ShutterbugManager.ShutterbugManagerImageListener() {

                        @Override
                        public void onImageDownloaded(ShutterbugManager manager,
                                Bitmap bitmap, String url) {
                            listener.onImageDownloaded(manager, bitmap, url);
                            cache.putBitmap(bitmap, cacheHash);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                    stream);
                            ByteArrayInputStream in = new ByteArrayInputStream(
                                    stream.toByteArray());
                            // The stream is written without being closed. For byte-array streams,
                            // closing has no effect.
                            cache.putStreamToDisk(in, cacheHash);

                        }

                        @Override
                        public void onImageFailed(ShutterbugManager manager, String url) {
                            listener.onImageFailed(null, url);
                        }
                    }, null);
        }
    }

    public String getUriCacheKey(Uri uri) {
        // Example: a uri whose string hashes to 12345 gives
        // "com.elvavo.cache.contact.image.12345".
        return "com.elvavo.cache.contact.image." + uri.toString().hashCode();
    }

    private static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        int sampleSize = 1;

        // A zero width or height disables sampling, so the result is 1.
        if (reqWidth != 0 && reqHeight != 0) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / sampleSize) >= reqHeight
                        && (halfWidth / sampleSize) >= reqWidth) {
                    sampleSize *= 2;
                }
            }
        }

        return sampleSize;

    }

    /**
     * First pass reads only the dimensions, second pass decodes with the computed sample size. An
     * out-of-memory error returns null.
     */
    public static Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight) {
        Bitmap bmp = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            Log.debug(e.getMessage());
        }

        return bmp;
    }

    /**
     * Looks up by the full URL string, as loadUri stores it.
     */
    public ElvavoImageUtil$ImageDownloadInfo getDownloadInfo(String uri) {
        return downloadInfos.get(uri);
    }
}
