package com.elvavo.elvavo.utils.cache;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.FileUtil.FileType;
import com.elvavo.elvavo.utils.SystemTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Two-level media cache: decoded bitmaps in a RAM LRU cache sized in bytes, and raw streams in a
 * disk LRU cache of up to 200 MiB. Both levels use the URL-encoded form of the URL or media ID as
 * the key.
 */
public class MediaCache {

	private static final String TAG = "MediaCache";

	private DiskLruCache diskCache;
	private LruCache<String, CachedBitmap> ramCache;
	private File diskCacheDir;

	private static MediaCache instance;

	private MediaCache(int ramCacheMemoryLimit) {

		ramCache = new LruCache<String, CachedBitmap>(ramCacheMemoryLimit) {

			@Override
			protected int sizeOf(String key, CachedBitmap value) {
				return sizeOfBitmap(key, value);
			}

			/**
			 * Measure item size in bytes rather than units which is more
			 * practical for a bitmap cache
			 */
			protected int sizeOfBitmap(String key, CachedBitmap value) {
				if (value == null) {
					return 0;
				}
				Bitmap bitmap = value.getBitmap();
				if (bitmap == null)
					return 0;
				// For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, giving 40,000. This
				// must use the same unit as the limit passed to the constructor.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

		// Initialize Disk Cache
		ensureDiskCache();
	}

	/**
	 * The single instance is created on first call, and the RAM limit is fixed at that moment.
	 */
	public static MediaCache getInstance() {

		ApplicationClass elvavoApp = ApplicationClass.getInstance();

		if (instance == null) {

			// Get memory class of this device, exceeding this amount will throw an
			// OutOfMemory exception.
			int memClass = ((ActivityManager) elvavoApp.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

			// Use 1/16th of the available memory for this memory cache.
			int cacheSize = 1024 * 1024 * memClass / 16;
			// For example, memory class 64 gives 64 * 1 MiB / 16 = 4 MiB (4,194,304 bytes) for the
			// RAM cache.
			instance = new MediaCache(cacheSize);
		}
		return instance;
	}

	/**
	 * This method makes sure the disk cache has been instantiated.
	 *
	 * @return true if the DiskCache is properly initialized
	 */
	private boolean ensureDiskCache() {
		// A closed cache is reopened as well as a missing one, so calls after deleteDiskCache or
		// closeDiskCache get a working cache again. Returns false when opening fails, for example
		// when no writable cache directory exists.
		if (diskCache == null || diskCache.isClosed()) {

			openDiskCache();
		}
		return !(diskCache == null || diskCache.isClosed());
	}

	/**
	 * This method removes an item from the RAM Cache
	 */
	public void removeFromRam(String url) {
		Log.debug(TAG, "removing from RAM cache: " + url);

		if (url == null) {
			return;
		}

		// Uses the same encoding as the put methods, so the raw URL must match the one used when
		// the entry was stored.
		String key = encodeKey(url);

		if (ramCache.remove(key) != null) {
			Log.debug(TAG, "succesfully removed");
		} else {
			Log.debug(TAG, "Didn't remove. Nothing was mapped to key");
		}
	}

	/**
	 * This method removes an item from the disk cache
	 */
	public void removeFromDisk(String url) {
		Log.debug(TAG, "removing from DISK cache: " + url);

		if (!ensureDiskCache()) {
			return;
		}

		if (url == null) {
			return;
		}

		String key = encodeKey(url);

		try {
			if (diskCache.remove(key)) {
				Log.debug(TAG, "succesfully removed");
			} else {
				Log.debug(TAG, "Didn't remove. Nothing was mapped to key");
			}
		} catch (IOException e) {
			Log.error(TAG, "failed to remove from Disk Cache");
		}
	}

	/**
	 * This method warrants that it will return a valid Bitmap associated with
	 * the given URL, if it's currently cached on RAM. Otherwise, it will return
	 * null. Expired entries are removed from the RAM cache.
	 *
	 * @param url The ID on which it all depends on
	 * @return Bitmap associated to the given URL
	 */
	public Bitmap getBitmap(String url) {

		if (url == null) {
			return null;
		}

		String key = encodeKey(url);

		CachedBitmap cb = ramCache.get(key);
		if (cb != null) {
			long now = System.currentTimeMillis();

			// Lifetime -1 means the default expiry from getExpiryMillis (10 minutes); any other
			// value is a lifetime in ms. Expiry is only checked here, on read, so expired entries
			// stay in the LRU until read or evicted. A lifetime of 0 expires on the first read.
			if (cb.getLifetime() == -1) {
				if (now - cb.createdAt >= getExpiryMillis()) {
					ramCache.remove(key);
					return null;
				}

			} else if (now - cb.createdAt >= cb.getLifetime()) {
				ramCache.remove(key);
				return null;
			}
			return cb.getBitmap();
		}
		return null;
	}

	/**
	 * This method warrants that it will return a valid Bitmap associated with
	 * the given URL, if it's currently cached on disk. Otherwise, it will
	 * return null.
	 *
	 * @param mediaId The ID on which it all depends on
	 * @return Bitmap associated to the given URL
	 */
	public Bitmap getFromDisk(String mediaId) {
		return decodeFromDisk(mediaId, null);
	}

	/**
	 * This method warrants that it will return a valid Bitmap associated with
	 * the given mediaId, if it's currently cached on disk. Otherwise, it will
	 * return null.
	 *
	 * @param mediaId     The ID on which it all depends on
	 * @param reuseBitmap A reusable Bitmap with the right configuration to reduce
	 *                    memory steps when allocating a new Bitmap (Available in
	 *                    Android 3.0+)
	 * @return Bitmap associated to the given URL
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Bitmap decodeFromDisk(String mediaId, Bitmap reuseBitmap) {

		if (mediaId == null) {
			return null;
		}

		String key = encodeKey(mediaId);

		Bitmap bitmap = null;

		if (!ensureDiskCache()) {
			return null;
		}

		// Disk Cache check
		try {

			// Index 0 is the only value slot, because the cache is opened with one value per
			// entry.
			DiskLruCache.Snapshot snap = diskCache.get(key);

			if (snap != null) {

				BitmapFactory.Options options = null;

				// Without a reusable bitmap, options stay null and the stream is decoded with
				// default settings.
				if (reuseBitmap != null) {
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(snap.getInputStream(0), null, options);

					if (reuseBitmap != null) {
						options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(snap.getInputStream(0), null, options);

						if (options.outHeight > 0 && options.outWidth > 0) {
							// Assumes 4 bytes per pixel; for example, a 200x150 image needs
							// 120,000 bytes.
							int bytesNeeded = options.outWidth * options.outHeight * 4;

							// From API 19, inBitmap may be any bitmap with at least as many
							// allocated bytes. From API 11 to 18 it must have exactly the same
							// width and height, which is why there are two different checks.
							if (Build.VERSION.SDK_INT >= 19 && reuseBitmap.getAllocationByteCount() >= bytesNeeded) {
								Log.debug(TAG, "KITKAT using reusable bitmap :)");
								options.inBitmap = reuseBitmap;
							} else if (Build.VERSION.SDK_INT >= 11) {
								if (reuseBitmap.getWidth() == options.outWidth
										&& reuseBitmap.getHeight() == options.outHeight) {
									Log.debug(TAG, "using reusable bitmap :)");
									options.inBitmap = reuseBitmap;
								} else {
									Log.debug(TAG, "cant use reusable bitmap");
								}
							}
						}
					}

					// inBitmap needs a mutable target, and inJustDecodeBounds must be off again
					// for the real decode to return pixels.
					options.inMutable = true;
					options.inJustDecodeBounds = false;
				}

				try {

					bitmap = BitmapFactory.decodeStream(snap.getInputStream(0),
							null, options);
					if (bitmap == reuseBitmap) {
						Log.debug(TAG, "Bitmap REUSED");
					}
				} catch (OutOfMemoryError e) {
					// Out of memory is swallowed: a GC is requested and null is returned, so
					// callers cannot tell this apart from a cache miss.
					SystemTools.requestGc();
					Log.debug(TAG, "OOM do GC!!");
					Log.debug(TAG, e.getMessage(), e);
				} finally {
					// The snapshot is closed whether the decode succeeds or fails.
					snap.close();
				}

			}

		} catch (IOException e) {
			Log.debug(TAG, "<queryDiskCache>", e);
		}
		if (bitmap != null) {
			return bitmap;
		}

		return null;
	}

	/**
	 * This method warrants that it will return a valid File associated with the
	 * given mediaId, if it's currently cached on disk. Otherwise, it will
	 * return null.
	 *
	 * @param mediaId The ID on which it all depends on
	 * @return File associated to the given URL
	 */
	public File getDiskFile(String mediaId) {

		if (mediaId == null) {
			return null;
		}

		if (!ensureDiskCache()) {
			Log.error(TAG, "ERROR with DiskCache");
			return null;
		}

		String key = encodeKey(mediaId);

		File file = diskCache.getFile(key, 0);
		return file.exists() ? file : null;
	}

	/**
	 * This method helps saving a file as a media resource in DiskCache
	 *
	 * @param file the File to be persisted on disk cache
	 * @param url  the unique identifier for the saved item
	 */
	public void putFileToDisk(File file, String url) {
		try {
			// A missing file throws FileNotFoundException, which is caught and only logged, so
			// nothing is stored.
			InputStream inputStream = new FileInputStream(file);
			putStreamToDisk(inputStream, url);
			inputStream.close();
		} catch (IOException e) {
			Log.debug(TAG, e.toString());
		}
	}

    /**
     * This method helps saving an Inputstream as a media resource in DiskCache.
     * Caller should close the inputStream after calling this method.
     *
     * @param inputStream the stream to be persisted on disk cache
     * @param url         the unique identifier for the saved item
     */
    public void putStreamToDisk(InputStream inputStream, String url) {
        if (!ensureDiskCache()) {
            Log.error(TAG, "ERROR with DiskCache");
            return;
        }

        String key = encodeKey(url);
        OutputStream amOs;

        // A null editor or output stream ends the method with nothing written.
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
        } catch (IOException e) {
            Log.debug(TAG, "", e);
        }
        if (editor == null) {
            Log.error(TAG, "editor is NULL");
            return;
        }

        try {
            amOs = editor.newOutputStream(0);
        } catch (IOException e) {
            Log.debug(TAG, "Can't open output Stream", e);
            return;
        }

        boolean failed = false;
        try {
            // Copies in 1 KiB chunks until the input reports end of stream. The input stream is
            // read here but never closed.
            byte[] buffer = new byte[1024];
            int count;
            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                amOs.write(buffer, 0, count);
            }
        } catch (IOException ioe) {
            Log.debug(TAG, "", ioe);
            failed = true;
        } finally {
            try {
                if (failed) {
                    editor.abort();
                } else {
                    editor.commit();
                }
            } catch (IOException e) {
                Log.debug(TAG, "", e);
            }
            try {
                amOs.close();
            } catch (IOException e) {
                Log.debug(TAG, "", e);
            }
        }

    }

	public void putBitmap(Bitmap bitmap, String url) {
		putBitmap(bitmap, url, -1);
	}

	/**
	 * This method allows us to save a Bitmap into the RAM Cache system. It relies
	 * in the given URL in order to persist it referentially. If the given URL
	 * was previously defined, the cached version of it gets overwritten
	 */
	public void putBitmap(Bitmap bitmap, String url, long lifetime) {
		String key = encodeKey(url);

		// createdAt is taken at insert time, so putting the same URL again restarts its expiry.
		// The lifetime is in ms, with -1 meaning the default expiry.
		CachedBitmap cb = new CachedBitmap(bitmap, System.currentTimeMillis(),
				lifetime);

		ramCache.put(key, cb);
	}

	public void clearRamCache() {
		ramCache.evictAll();
	}

	/**
	 * This method removes all the files in the disk cache
	 */
	public void deleteDiskCache() {

		if (!ensureDiskCache()) {
			return;
		}

		try {

			Log.debug(TAG,
					"deleting directory "
							+ diskCache.getDirectory().getAbsolutePath());
			// Reopens straight away so the singleton keeps a usable disk cache after its files are
			// gone.
			diskCache.delete();
			ensureDiskCache();
		} catch (IOException e) {
			Log.debug(TAG, e.getMessage(), e);
		}
	}

	/**
	 * This method overwrites the start of every file in the disk cache
	 * directory with zero bytes
	 */
	public void overwriteCachedFiles() {
		Log.debug(TAG, "FUpDiskCache");

		if (!ensureDiskCache()) {
			return;
		}

		File cacheDirectory;

		try {

			cacheDirectory = diskCache.getDirectory();
			if (cacheDirectory == null) {
				Log.error(TAG, "diskCacheDir directory is null!");
				return;
			}

			RandomAccessFile file;
			// Writes 4500 zero bytes at offset 0 of each file. Files shorter than that grow to
			// 4500 bytes, longer ones keep their tail, and no file is deleted.
			byte[] junk = new byte[4500];

			File[] filesToBeDeleted = cacheDirectory.listFiles();

			if (filesToBeDeleted == null) {
				Log.debug(TAG, "No cached files.");
				return;
			}

			for (File aFile : filesToBeDeleted) {

				// A file that cannot be opened, such as a subdirectory, throws into the outer
				// catch and stops the loop, leaving later files untouched.
				file = new RandomAccessFile(aFile, "rw");
				file.write(junk);
				file.close();
			}

		} catch (Exception e) {
			Log.error(TAG, e);
		}
	}

	/**
	 * Clear Up Disk Cache will ensure that all the data in diskcache is actually
	 * written down
	 */
	public void flushDiskCache() {
		Log.debug(TAG, "flushDiskCache");

		if (!ensureDiskCache()) {
			return;
		}

		try {
			diskCache.flush();
		} catch (IOException e) {
			Log.error(TAG, e);
		}
	}

	private void openDiskCache() {
		// Find the dir to save cached images.
		ApplicationClass elvavoApp = ApplicationClass.getInstance();

		// Falls back to FileUtil's cache directory when there is no external cache dir. Without a
		// writable directory, diskCache stays null and ensureDiskCache reports false.
		File directory = elvavoApp.getExternalCacheDir();

		if (directory == null) {
			directory = FileUtil.getDirectory(FileType.Cache);
		}
		if (directory == null || !directory.canWrite()) {
			return;
		}

		diskCacheDir = new File(directory, "MediaCache");
		// A failed mkdirs is only logged; the open below still runs.
		if (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
			Log.debug(TAG, "openDiskCache Failed. Cannot access cache directory");
		}

		Log.debug(TAG, "opening disk cache @ " + diskCacheDir);

		// Stays 0 if the package lookup fails; it is passed to the disk cache as its app version.
		int version = 0;
		try {
			PackageManager manager = elvavoApp.getPackageManager();
			// Returning here leaves diskCache as it was, so a first open fails.
			if (manager == null) {
				Log.error(TAG, "Cannot get version code!");
				return;
			}
			PackageInfo info = manager.getPackageInfo(
					elvavoApp.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.debug(TAG, e.getMessage(), e);
		}

		// Create a Disk Cache
		try {
			// One value per entry, with a maximum size of 200 MiB (209,715,200 bytes).
			diskCache = DiskLruCache.open(diskCacheDir, version, 1,
					200 * 1024 * 1024);
		} catch (IOException e) {
			Log.debug(TAG, e.getMessage(), e);
		}
	}

	public void closeDiskCache() {
		if (diskCache != null && !diskCache.isClosed()) {
			try {
				diskCache.flush();
				diskCache.close();
			} catch (IOException e) {
				Log.debug(TAG, "Error closing diskcache", e);
			}
		}
	}

	private String encodeKey(String url) {
		try {
			return URLEncoder.encode(url, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			Log.debug(TAG, "Error on Encoding URL!!!", e);
			return null;
		}
	}

	/**
	 * The implementer can specify custom expiry time in milliseconds
	 */
	public long getExpiryMillis() {
		// 10 * 60 * 1000 = 600,000 ms (10 minutes), used for entries stored with lifetime -1.
		return 10 * 60 * 1000;
	}

	/**
	 * Wraps a cached bitmap together with its creation time and lifetime
	 */
	public static class CachedBitmap {
		private Bitmap bitmap;
		long createdAt;

		private long lifetime;

		CachedBitmap(Bitmap bitmap, long createdAt, long lifetime) {
			this.bitmap = bitmap;
			this.createdAt = createdAt;
			this.lifetime = lifetime;
		}

		/**
		 * Equality depends only on the wrapped bitmap, not on createdAt or lifetime. A null bitmap
		 * makes the comparison throw, which is caught and reported as unequal.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof CachedBitmap))
				return false;

			try {
				if (bitmap.equals(((CachedBitmap) o).getBitmap())) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}

			return false;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public long getLifetime() {
			return lifetime;
		}
	}
}
