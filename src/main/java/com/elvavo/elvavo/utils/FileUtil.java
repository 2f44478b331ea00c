/*
 * Finds the folders where the app keeps images, video, audio, downloads, cache, certificates and
 * error reports on Android storage, and adds helpers for copying, zipping, exporting the database
 * and guessing MIME types. getDirectory chooses each folder: it moves the static storageIndex
 * through four candidate roots, asks the per-type helper for a path at each one, and keeps the
 * first path that isWritableDirectory accepts in directoryCache. The per-type helpers read that
 * index, so they only give sensible results while that loop is running. Content and file URIs
 * become local files by copying them into the File directory. The encrypted app database is copied
 * out, re-exported through SQLCipher and copied into the app's files directory.
 */
package com.elvavo.elvavo.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.filetransfer.FileManager;
import com.elvavo.json.ElvavoJsonMessage;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.type.DeviceProfile;
import com.elvavo.utils.ElvavoFileUtil;
import com.welvetra.wispiapp.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.io.FilenameUtils;
import com.elvavo.database.ElvavoDatabase$System;

public class FileUtil extends ElvavoFileUtil {

	/**
	 * Log tag for this class; ImageCacheHelper also uses it for its own messages.
	 */
	final static String tag = FileUtil.class.getSimpleName();

	/**
	 * Shared cursor over candidate storage roots. -2 picks platform default locations, -1 picks
	 * the device-profile directory, and 0 and up index storageRoots. getDirectory rewrites it on
	 * every lookup, and the private get*Directory helpers branch on it.
	 */
	private static int storageIndex = -2;

	/**
	 * Folder names come from string resources when the class initialises, so
	 * ApplicationClass.getInstance() must already return a live application before FileUtil is
	 * first touched.
	 */
	private static final String rootDirectory = ApplicationClass.getInstance().getString(R.string.directory_root);
	private static final String audioFolder = ApplicationClass.getInstance().getString(R.string.directory_audio_storage_folder);
	private static final String videoFolder = ApplicationClass.getInstance().getString(R.string.directory_video_storage_folder);
	private static final String fileFolder = ApplicationClass.getInstance().getString(R.string.directory_file_storage_folder);
	private static final String pictureFolder = ApplicationClass.getInstance().getString(R.string.directory_picture_storage_folder);
	private static final String gifFolder = ApplicationClass.getInstance().getString(R.string.directory_gif_storage_folder);

	/**
	 * These relative paths are resolved against a base root (files dir, device-profile dir or a
	 * storage root), not used as absolute paths.
	 */
	private static final String cacheDirectory = rootDirectory + "/cache/";
	private static final String assetDirectory = rootDirectory + "/assets/";
	private static final String errorReportDirectory = rootDirectory + "/error_report/";
	private static final String certDirectory = rootDirectory + "/elvavo_cert/";

    /**
     * Groups 1, 2 and 3 capture image, video and audio extensions, and getFileType tells the kinds
     * apart by which group matched. ".3gp" appears in both the video and audio alternatives, but
     * the video branch is tried first, so "clip.3gp" comes out as Video.
     */
    private static final Pattern mediaPattern = Pattern.compile(".+(\\.jpg|\\.jpeg|\\.png)$|.+(\\.mp4|\\.3gp|\\.mov)$|.+(\\.mp3|\\.ogg|\\.m4a|\\.wav|\\.flac|\\.mka|\\.3gp|\\.aac|\\.mid)$", Pattern.CASE_INSENSITIVE);

	/**
	 * Remembers the last writable directory found for each FileType. Each entry is checked again
	 * on every getDirectory call and dropped once it stops being writable.
	 */
	private static final HashMap<FileType, File> directoryCache = new HashMap<FileType, File>();

	/**
	 * Fixed fallback roots tried after the -2 and -1 candidates. Their index in this array is the
	 * value storageIndex holds when they are used.
	 */
	private static final String[] storageRoots = { "/data/sdcard/", "/mnt/sdcard-ext/" };

	/**
	 * Shared instances that expose this class's directories to the file-transfer and JSON
	 * image-cache code.
	 */
	public static final FileManager.FileBox fileBox = new SentFileBox();

	public static final ElvavoJsonMessage.ElvavoJsonImageCacheHelper imageCacheHelper = new ImageCacheHelper();

    /**
     * A "file" URI is read as a direct path. Any other scheme is copied into the File directory
     * first, so the returned path can point to a new copy rather than the source. Returns null
     * only when no file could be produced.
     */
    public static String resolvePath(Context context, Uri uri) {
        File file;
        if(uri.getScheme().equals("file")) {
            file = uriToFile(uri);
        } else {
            file = getFileFromUri(context, uri);
        }
        return file != null ? file.getPath() : null;
    }

    /**
     * Takes only the URI's path component. The path is not checked for existence.
     */
    public static File uriToFile(Uri uri) {
        return new File(uri.getPath());
    }

    /**
     * Uses the provider's display name as the target file name, then copies the content through
     * copyUriToCache, which reuses an existing file with the same name.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        String displayName = getDisplayName(context, uri);
        return copyUriToCache(context, uri, displayName);
    }

    /**
     * Returns "" when the query gives no cursor or no rows. DISPLAY_NAME is preferred, and TITLE
     * is used only when the display name is empty or null.
     */
    private static String getDisplayName(Context context, Uri uri) {
        String displayName = "";

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                if (TextUtils.isEmpty(displayName)) {
                    displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
                }
            }
            // The cursor is closed on every path that opened it, including when there are no rows.
            cursor.close();
        }

        return displayName;
    }

    /**
     * Sizes under 1024 print as whole bytes. Otherwise the unit is floor(log base 1024 of size),
     * and that unit minus one indexes "KMGTPE". For example, 5,000,000 gives unit 2, so "M", and
     * 5,000,000 / 1024² ≈ 4.77 prints "4.8 MB". String.format uses the default locale, so the
     * decimal separator can differ.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        double fileSizeInKB = (double) size;
        int unit = (int) (Math.log(fileSizeInKB) / Math.log(1024));
        String prefix = ("KMGTPE").charAt(unit - 1) + "";
        return String.format("%.1f %sB", (fileSizeInKB / Math.pow(1024, unit)), prefix);
    }

    public static long getAvailableSpace(File dir) {
        long size = 0;
        StatFs stat = new StatFs(dir.getAbsolutePath());
        // API 18 added the long-returning StatFs getters. Older devices use the int getters, which
        // are cast to long before multiplying so large volumes do not overflow int. For example,
        // 3,000,000 blocks × 4096 bytes = 12,288,000,000, which is beyond int range.
        if (Build.VERSION.SDK_INT >= 18) {
            size = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }
        else {
            size = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        }
        return size;
    }

    /**
     * The bitmap is compressed fully into memory before any file is opened, so a null bitmap fails
     * without creating or truncating the target. An existing file at path is overwritten, and the
     * parent directory must already exist.
     */
    public static void saveBitmapAsJpeg(String path, Bitmap bitmap, int quality) throws IOException {
        if (bitmap == null) {
            throw new IOException("Bitmap is null");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        out.close();
        writeBytes(new File(path), bytes);
    }

    /**
     * Rejects null or empty paths up front with IOException, then delegates with the modification
     * date preserved.
     */
    public static void copyFile(String srcPath, String destPath) throws IOException {
        if (TextUtils.isEmpty(srcPath)) {
            throw new IOException("Empty source file path");
        }
        if (TextUtils.isEmpty(destPath)) {
            throw new IOException("Empty destination file path");
        }
        copyFileChecked(new File(srcPath), new File(destPath), true);
    }

    /**
     * Replaces any existing content. The parent directory is not created.
     */
    public static void writeBytes(File file, byte[] bytes) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes);
        fos.close();
    }

    /**
     * Package-private entry point used by ImageCacheHelper. It creates the type's directory if
     * needed. A null bitmap or an unusable directory is only logged, not thrown, so callers cannot
     * tell that nothing was written.
     */
    static void saveImage(FileType fileType, String cacheName, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        File directory = FileUtil.getDirectory(fileType);
        if (bitmap != null && directory != null && (directory.isDirectory() || directory.mkdirs())) {
            FileOutputStream fos = new FileOutputStream(new File(directory, cacheName));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(format, quality, out);
            fos.write(out.toByteArray());
            fos.close();
        } else {
            Log.error(tag, "Cannot save the image to path : " + directory);
        }
    }

    /**
     * Validation runs in a fixed order: null arguments, missing source, directory source, same
     * canonical file, uncreatable parent, read-only destination. Canonical paths catch two
     * spellings of one file, such as "a/../a/x" and "a/x", before the destination is truncated.
     */
    public static void copyFileChecked(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (srcFile == null) {
            throw new NullPointerException("Source must not be null");
        }
        if (destFile == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (srcFile.exists() == false) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
        }
        File parentFile = destFile.getParentFile();
        if (parentFile != null) {
            // mkdirs returns false when the directory already exists, so isDirectory is checked as
            // well before treating it as a failure.
            if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw new IOException("Destination '" + parentFile + "' directory cannot be created");
            }
        }
        if (destFile.exists() && destFile.canWrite() == false) {
            throw new IOException("Destination '" + destFile + "' exists but is read-only");
        }
        doCopyFile(srcFile, destFile, preserveFileDate);
    }

    /**
     * Opens the asset relative to the assets root and copies it. Any failure, including a missing
     * asset, is logged and reported as false.
     */
    public static boolean copyAssetToCache(String filePath, File cacheFile) {
        AssetManager assetManager = ApplicationClass.getInstance().getAssets();
        try {
            return copyStreamToFile(assetManager.open(filePath), cacheFile);
        } catch (Exception e) {
            Log.error(tag, "Copy asset to cache with error!", e);
        }
        return false;
    }

    /**
     * Copies in 10 KB chunks. It returns true only when the loop finished and the output closed
     * without error, so a failed close also reports false. The input stream is always closed here,
     * so callers must not reuse it.
     */
    public static boolean copyStreamToFile(InputStream inStream, File targetFile) {
        byte[] buffer = new byte[1024 * 10];
        int length;
        OutputStream outStream = null;
        boolean copied = false;
        boolean result = false;
        try {
            outStream = new FileOutputStream(targetFile);
            // The loop stops on a read of 0 as well as on -1.
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
            copied = true;
        } catch (Exception e) {
            Log.error(tag, "Copy asset to cache with error!", e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                    // Only a fully written and closed file counts as success
                    result = copied;
                } catch (Exception e) {
                    Log.error(tag, "Close asset outputStream with error!", e);
                }
            }
            try {
                inStream.close();
            } catch (Exception e) {
                Log.error(tag, "Close AssetManager inputStream with error!", e);
            }
        }
        return result;
    }

    /**
     * Copies through FileChannel.transferFrom in slices of at most 30 MiB, for example 70 MiB goes
     * as 30 + 30 + 10. Each call can move fewer bytes than asked, so pos advances by the actual
     * count and the loop repeats until size is reached.
     */
    private static void doCopyFile(File srcFile, File destFile,
                                   boolean preserveFileDate) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile
                    + "' exists but is a directory");
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;
            while (pos < size) {
                count = size - pos > 30 * 1024 * 1024 ? (30 * 1024 * 1024)
                        : size - pos;
                pos += output.transferFrom(input, pos, count);
            }
        } finally {
            // Channels are closed before their streams. closeQuietly keeps a close error from
            // hiding an exception thrown by the copy.
            closeQuietly(output);
            closeQuietly(fos);
            closeQuietly(input);
            closeQuietly(fis);
        }

        // Lengths are compared after closing as a final check. A short copy throws even though no
        // transfer call failed.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }
        if (preserveFileDate) {
            destFile.setLastModified(srcFile.lastModified());
        }
    }

	/**
	 * Copies the database file byte for byte to external storage as "<name before the first
	 * dot>.sqlite", so "app.db" becomes "app.sqlite". It then hands that copy to decryptDatabase
	 * and returns the path decryptDatabase produces, not the external copy.
	 */
	public static String exportDatabase(String databaseName) throws IOException {
		//Open your local db as the input stream
		String inFileName = getDatabaseFile(databaseName).getAbsolutePath();
		// An IOException from opening the source propagates before any output file is created.
		File file = new File(inFileName);
		FileInputStream fis = new FileInputStream(file);
		OutputStream output = null;

		// Path of the copy on external storage
		String outFileName = Environment.getExternalStorageDirectory() + "/" + databaseName.split("\\.")[0] + ".sqlite";

		try {
			//Open the copy as the output stream
			output = new FileOutputStream(outFileName);

			//Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			while ((length = fis.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}

			//Close the streams
			output.flush();
			output.close();
			fis.close();
		} finally {
			closeQuietly(output);
			closeQuietly(fis);
		}

		// The returned path is the copy in the app's files directory, for example
		// "unencrypted_app.sqlite" for "app.db".
		return decryptDatabase(databaseName, outFileName);
	}

	/**
	 * Reopens the database through ElvavoDB before exporting, so the file on disk is read only
	 * after that reopen.
	 */
	public static String prepareDatabase(Application application) throws IOException {
		ElvavoDB.reopen(application);

		return exportDatabase("app.db");
	}

	/**
	 * Builds the path from the package name under /data/data. The file is not checked for
	 * existence.
	 */
	public static File getDatabaseFile(String databaseName) {
		return new File("/data/data/" + ApplicationClass.getInstance().getPackageName() + "/databases/" + databaseName);
	}

	/**
	 * Opens the external copy with ElvavoDB.databaseKey and uses sqlcipher_export to write its
	 * contents into a temporary database in the cache dir. It then copies that temp file to
	 * "unencrypted_<name>.sqlite" in the files dir and returns that path. Any SQLCipher failure is
	 * rethrown as IOException.
	 */
	private static String decryptDatabase(String databaseName, String path) throws IOException {
		File originFile = new File(path);
		File outFile = null;
		SQLiteDatabase database = null;
		if (originFile.exists()) {
			try {
				// The temp file gets a unique name in the cache dir, so repeated exports do not
				// collide there.
				outFile = File.createTempFile("sqlcipherutils", "tmp", ApplicationClass.getInstance().getCacheDir());

				database = SQLiteDatabase.openDatabase(originFile.getAbsolutePath(), ElvavoDB.databaseKey, null, 0);
				// Attach an unencrypted database backed by the temp file.
				database.rawExecSQL(String.format("ATTACH DATABASE '%s' AS plaintext KEY '';",
						outFile.getAbsolutePath()));
				// Do the copy.
				database.rawExecSQL("SELECT sqlcipher_export('plaintext')");
				database.rawExecSQL("DETACH DATABASE plaintext;");

				// The user version is read from the source and written into the new database so
				// the exported copy reports the same schema version.
				int version = database.getVersion();
				database.close();

				// now open database in unencryted format and set user_version
				database = SQLiteDatabase.openDatabase(outFile.getAbsolutePath(), "", null, 0);
				database.setVersion(version);
				database.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new IOException(ex);
			} finally {
				if (database != null) {
					database.close();
				}
			}
		}

		// The temp file is copied byte for byte, and an existing file at the destination is
		// overwritten.
		FileInputStream fis = new FileInputStream(outFile);
		OutputStream output = null;

		// Path of the unencrypted copy in the app's private files
		String outFileName = ApplicationClass.getInstance().getFilesDir() + "/unencrypted_" + databaseName.split("\\.")[0] + ".sqlite";

		try {
			//Open the copy as the output stream
			output = new FileOutputStream(outFileName);

			//Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			while ((length = fis.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}

			//Close the streams
			output.flush();
			output.close();
			fis.close();
		} finally {
			closeQuietly(output);
			closeQuietly(fis);
		}

		return outFileName;
	}

    /**
     * Swallows IOException from close and ignores null, so it can be called in finally blocks on
     * streams that may never have been opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

	// Detects image, video or audio files by their extension
	public static FileType getFileType(String path) {
		// find() on ".+ext$" needs at least one character before the extension and is
		// case-insensitive. "A.PNG" is Image, while ".png" alone or "a.png.txt" is Unsupport.
		Matcher matcher = mediaPattern.matcher(path);
		if (!matcher.find()) {
			return FileType.Unsupport;
		} else {
			// Only the matching alternative's group is non-null, so the order of the checks
			// decides nothing beyond which group matched.
			if (matcher.group(1) != null) {
				return FileType.Image;
			} else if (matcher.group(2) != null) {
				return FileType.Video;
			} else if (matcher.group(3) != null) {
				return FileType.Audio;
			}
		}
		return FileType.Unsupport;
	}

    /**
     * Compares the detected type, so Unsupport matches every path with no recognised media
     * extension.
     */
    public static boolean isFileType(FileType fileType, String path) {
        return getFileType(path).equals(fileType);
    }

    public static FileType getFileTypeOf(File file) {
        return getFileType(file.getAbsolutePath());
    }

    /**
     * Returns null and logs a stack trace when no directory is usable or the name is null. A
     * non-null result is only a path; the file itself is not created.
     */
    public static File getFile(FileType fileType, String name) {
        File directory = getDirectory(fileType);
        if (directory == null) {
            Log.error(tag, "directory is null" + Log.getStackTraceString(new Exception()));
            return null;
        } else if (name == null) {
            Log.error(tag, "filename is null" + Log.getStackTraceString(new Exception()));
            return null;
        } else {
            return new File(directory, name);
        }
    }

	/**
	 * Resolution order: first a cached directory that is still writable, then the first writable
	 * candidate from storageIndex -2, -1, 0 and 1. It returns null when all four fail. Image,
	 * Video and Audio directories get a .nomedia marker every time they are returned.
	 */
	public static File getDirectory(FileType fileType) {
		File directory = directoryCache.get(fileType);
		if (directory != null) {
			// isWritableDirectory can create the directory, so a cached entry that was deleted on
			// disk is recreated rather than replaced.
			if (isWritableDirectory(directory)) {
				if (fileType == FileType.Image || fileType == FileType.Video || fileType == FileType.Audio) {
					createNoMediaFile(directory);
				}
				return directory;
			} else {
				// A cached directory that is no longer writable is dropped so the full search runs
				// again.
				directoryCache.remove(fileType);
                directory = null;
			}
		}
		// The loop variable is the shared static field, so the helpers called in the switch see
		// the current candidate index. After a failed search it is left at storageRoots.length.
		for (storageIndex = -2; storageIndex < storageRoots.length; storageIndex++) {
			switch (fileType) {
			case Image:
				directory = getImageDirectory();
				break;
			case ProfileImage:
				directory = getProfileImageDirectory();
				break;
			case Video:
				directory = getVideoDirectory();
				break;
			case Audio:
				directory = getAudioDirectory();
				break;
            case File:
                directory = getFileDirectory();
                break;
            case Cache:
				directory = getCacheDirectory();
				break;
			case Asset:
				directory = getAssetDirectory();
				break;
			case ErrorReport:
				directory = getErrorReportDirectory();
				break;
			case ErrorReportAtRoot:
				directory = getBaseDirectory();
				break;
            case FileBox:
                directory = getCacheDirectory();
                break;
			case ExternalStorage:
				directory = getExternalDirectory();
				break;
			case Cert:
				directory = getCertDirectory();
				break;
			case Gif:
				directory = getGifDirectory();
				break;
			}
			// Helpers can return null (for example when there is no device profile at -1), and
			// that candidate is skipped.
			if (directory != null && isWritableDirectory(directory)) {
				directoryCache.put(fileType, directory);
				if (fileType == FileType.Image || fileType == FileType.Video || fileType == FileType.Audio) {
					createNoMediaFile(directory);
				}
				return directory;
			}
		}

		return null;
	}

	/**
	 * At -2 it prefers mounted external storage, then the external cache dir, then the internal
	 * cache dir, moving on whenever a candidate is not writable. At -1 it uses the device-profile
	 * directory; otherwise it uses the storage root itself. Used directly for ErrorReportAtRoot
	 * and as the parent for ErrorReport.
	 */
	private static File getBaseDirectory() {
		File directory = null;

		if (storageIndex == -2) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				directory = Environment.getExternalStorageDirectory();
			}

			if (directory == null || !isWritableDirectory(directory)) {
				// use getExternalCacheDir if getExternalStorageState has no storage
				directory = ApplicationClass.getInstance().getExternalCacheDir();

				if (directory == null || !isWritableDirectory(directory)) {
					directory = ApplicationClass.getInstance().getCacheDir();
				}
			}
		} else if (storageIndex < 0) {
			directory = getDefaultStorageDirectory();
		} else {
			directory = new File(storageRoots[storageIndex]);
		}

		return directory;
	}

	/**
	 * Nests the error_report path under whichever base directory the current index gives, and
	 * returns null when there is no base.
	 */
	private static File getErrorReportDirectory() {
		String directoryPath = errorReportDirectory;

		File directory = getBaseDirectory();
		if (directory == null) {
			return null;
		} else {
			return new File(directory, directoryPath);
		}
	}

	/**
	 * At -2 it uses the app's private files dir; otherwise it uses the device-profile directory or
	 * a storage root, with the same relative cert path.
	 */
	private static File getCertDirectory() {
		String directoryPath = certDirectory;

		if (storageIndex == -2) {
			return new File(ApplicationClass.getInstance().getApplicationContext().getFilesDir(), directoryPath);
		} else if (storageIndex < 0) {
			return getDeviceStorageFile(directoryPath);
		} else {
			return new File(storageRoots[storageIndex], directoryPath);
		}
	}

	private static File getAssetDirectory() {
		String directoryPath = assetDirectory;

		if (storageIndex == -2) {
			return new File(ApplicationClass.getInstance().getApplicationContext().getFilesDir(), directoryPath);
		} else if (storageIndex < 0) {
			return getDeviceStorageFile(directoryPath);
		} else {
			return new File(storageRoots[storageIndex], directoryPath);
		}
	}

	/**
	 * At -2 the internal cache dir is preferred and the external cache dir is used only when the
	 * internal one is not writable. The relative cache path is appended only for the -1 and
	 * storage-root candidates.
	 */
	private static File getCacheDirectory() {
		String directoryPath = cacheDirectory;

		File directory = null;

		if (storageIndex == -2) {
			directory = ApplicationClass.getInstance().getCacheDir();
			if (!isWritableDirectory(directory)) {
                directory = ApplicationClass.getInstance().getExternalCacheDir();
            }
		} else if (storageIndex < 0) {
			directory = getDeviceStorageFile(directoryPath);
		} else {
			directory = new File(storageRoots[storageIndex], directoryPath);
		}

		return directory;
	}

	private static File getExternalDirectory() {
		String directoryPath = "";

		if (storageIndex == -2) {
			return Environment.getExternalStoragePublicDirectory(directoryPath);
		} else if (storageIndex < 0) {
			return getDeviceStorageFile(directoryPath);
		} else {
			return new File(storageRoots[storageIndex], directoryPath);
		}
	}

	/**
	 * At -2 the audio folder name is appended directly to the public Music directory name, so any
	 * path separator must come from the resource string. Other indexes place the folder at the top
	 * of the chosen root.
	 */
	private static File getAudioDirectory() {
        String directoryPath = audioFolder;

        if (storageIndex == -2) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + directoryPath);
        } else if (storageIndex < 0) {
            return getDeviceStorageFile(directoryPath);
        } else {
            return new File(storageRoots[storageIndex], directoryPath);
        }
    }

    /**
     * Ensures a regular ".nomedia" file exists. A directory with that name is deleted first so the
     * file can be created. A creation failure is logged and never thrown.
     */
    private static void createNoMediaFile(File directory) {
        File noMediaFile = new File(directory, ".nomedia");
        if (noMediaFile.isFile() == false) {
            // File.delete removes only an empty directory, so createNewFile can still fail
            // afterwards and be logged.
            if (noMediaFile.isDirectory()) {
                noMediaFile.delete();
            }
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                Log.error(tag, "Cannot create \".nomedia\" file in audio directory!");
            }
        }
    }

    /**
     * At -2 the folder name is appended directly to the public Downloads directory name. The other
     * roots place it under a "Files/" subfolder.
     */
    private static File getFileDirectory() {
        String directoryPath = fileFolder;

        if (storageIndex == -2) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + directoryPath);
        } else if (storageIndex < 0) {
            return getDeviceStorageFile("Files/" + directoryPath);
        } else {
            return new File(storageRoots[storageIndex] + "Files/", directoryPath);
        }
    }

	/**
	 * At -2 both video and image folders live under the root-directory path on primary external
	 * storage. Other roots use "Movies/" and "Pictures/" subfolders respectively.
	 */
	private static File getVideoDirectory() {
        return getMediaDirectory(videoFolder
                , Environment.getExternalStorageDirectory().getAbsolutePath() + rootDirectory
                , "Movies/");
    }

	private static File getImageDirectory() {
        return getMediaDirectory(pictureFolder
                , Environment.getExternalStorageDirectory().getAbsolutePath() + rootDirectory
                , "Pictures/");
    }

    /**
     * At -2 the second argument is the full parent path. At -1 and above, the third argument names
     * the subfolder inside the device-profile directory or storage root.
     */
    private static File getMediaDirectory(String directoryPath, String directoryPathBeforeKitKat, String directoryPathOnNonDevice) {
        if (storageIndex == -2) {
            return new File(directoryPathBeforeKitKat + directoryPath);
        } else if (storageIndex < 0) {
            return getDeviceStorageFile(directoryPathOnNonDevice + directoryPath);
        } else {
            return new File(storageRoots[storageIndex] + directoryPathOnNonDevice, directoryPath);
        }
    }

    /**
     * Returns a path named after FileManager.createTimestamp() inside the public Pictures, Movies
     * or Music folder, with "VID_" prefixed for video. No extension is added and no directory is
     * created. Other types give null.
     */
    public static String getPublicDirectoryPath(FileType fileType) {
		if (fileType == FileType.Image) {
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + pictureFolder).getAbsolutePath(), FileManager.createTimestamp()).getAbsolutePath();
		} else if (fileType == FileType.Video) {
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + videoFolder).getAbsolutePath(), "VID_" + FileManager.createTimestamp()).getAbsolutePath();
		} else if (fileType == FileType.Audio) {
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + audioFolder).getAbsolutePath(), FileManager.createTimestamp()).getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Same public folders as getPublicDirectoryPath, without a file name. The directory is not
	 * created or checked.
	 */
	public static File getPublicDirectory(FileType fileType) {
		if (fileType == FileType.Image) {
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + pictureFolder).getAbsolutePath());
		} else if (fileType == FileType.Video) {
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + videoFolder).getAbsolutePath());
		} else if (fileType == FileType.Audio) {
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + audioFolder).getAbsolutePath());
		} else {
			return null;
		}
	}

	/**
	 * isWritableDirectory may create the directory. The path is returned only when it can be
	 * written and has usable space; otherwise the result is null.
	 */
	public static String getPublicDirectoryPathIfExists(FileType fileType) {
		File directory = getPublicDirectory(fileType);
		if(directory != null) {
			return isWritableDirectory(directory) ? directory.getAbsolutePath() : null;
		}
		return null;
	}
	/**
	 * At -2 it tries public Pictures, then external storage root, then the Cache directory from a
	 * nested getDirectory call. That nested call runs its own loop over the shared storageIndex.
	 */
	private static File getProfileImageDirectory() {
		String directoryPath = pictureFolder +"//Portrait/";
		File directory;
		if (storageIndex == -2) {
			directory =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directoryPath);
			if (!isWritableDirectory(directory)){
				directory = new File(Environment.getExternalStorageDirectory(), directoryPath);
			}
			if(!isWritableDirectory(directory)){
				directory = FileUtil.getCacheStorage();
			}
		} else if (storageIndex < 0) {
			directory = getDeviceStorageFile(directoryPath);
		} else {
			directory = new File(storageRoots[storageIndex], directoryPath);
		}
		return directory;
	}

	/**
	 * At -2 the gif folder name is appended directly to the Pictures public directory name. Other
	 * roots use a "Pictures/" subfolder.
	 */
	private static File getGifDirectory() {
		String directoryPath = gifFolder;

		if (storageIndex == -2) {
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + directoryPath);
		}
		else if (storageIndex < 0) {
			return getDeviceStorageFile("Pictures/" + directoryPath);
		} else {
			return new File(storageRoots[storageIndex] + "Pictures/", directoryPath);
		}
	}

	/**
	 * Null or empty paths are false, and so are directories.
	 */
	public static boolean isExistingFile(String filePath) {
		if (TextUtils.isEmpty(filePath) == false) {
			File file = new File(filePath);
			return file.exists() && file.isFile();
		}
		return false;
	}

	/**
	 * Like isExistingFile, but a zero-length file also counts as false.
	 */
	public static boolean isNonEmptyFile(String filePath) {
		if (TextUtils.isEmpty(filePath) == false) {
			File file = new File(filePath);
			return file.exists() && file.isFile() && file.length() > 0;
		}
		return false;
	}

	/**
	 * Creates the directory when missing as a side effect. It also requires positive usable space,
	 * so a full volume is treated as unusable and getDirectory moves on to the next candidate.
	 */
	private static boolean isWritableDirectory(File directory) {
		if (directory == null) {
			return false;
		} else if (directory.isDirectory() || directory.mkdirs()) {
			return directory.canWrite() && directory.getUsableSpace() > 0;
		} else {
			return false;
		}
	}

	/**
	 * A null path makes getDeviceStorageFile return the profile directory itself.
	 */
	private static File getDefaultStorageDirectory() {
		return getDeviceStorageFile(null);
	}

	/**
	 * Reads a directory from the device profile in the database. Errors while loading are logged
	 * and handled the same as having no profile. Returns null when there is no profile or the
	 * stored value is null, which makes getDirectory skip the -1 candidate.
	 */
	private static File getDeviceStorageFile(String path) {
		DeviceProfile deviceProfile = null;
		try {
			deviceProfile = ElvavoDatabase$System.getDeviceProfile();
		} catch (Exception e) {
			Log.error(tag, e);
		}

		if (deviceProfile != null) {
			String extraDir = deviceProfile.getString("");
			if (extraDir != null) {
				if (path == null) {
					return new File(extraDir);
				} else {
					return new File(extraDir, path);
				}
			}
		}

		return null;
	}

	/**
	 * These four are shortcuts for getDirectory, so they share its caching and can return null.
	 */
	public static File getVideoStorage() {
		return getDirectory(FileType.Video);
	}

	public static File getImageStorage() {
		return getDirectory(FileType.Image);
	}

	public static File getCacheStorage() {
		return getDirectory(FileType.Cache);
	}

    public static File getFileStorage() {
        return getDirectory(FileType.File);
    }

	/**
	 * -1 means null or missing, which lets callers tell it apart from an existing empty file,
	 * which gives 0.
	 */
	public static long getFileSize(File file) {
		if (file != null && file.exists()) {
			return file.length();
		}
		else {
			return -1;
		}
	}

	//压缩文件
	public static void zipFiles(File[] files, String zipPath) {

		// Only the paths are passed on. Every element must be non-null, or the loop throws before
		// zipping starts.
		ArrayList<String> filePaths = new ArrayList<String>();

		for (File file : files) {
			filePaths.add(file.getPath());
		}

		zipPaths(filePaths.toArray(new String[filePaths.size()]), zipPath);
	}

	//压缩文件
	public static void zipPaths(String[] paths, String zipPath) {

	    // Each entry is named by the last path segment only, so two inputs with the same file name
	    // in different folders make putNextEntry fail as a duplicate entry. Any failure is
	    // printed, the streams are closed, and the partial zip is deleted. Nothing is thrown to
	    // the caller.
	    final int BUFFER = 1024;
	    BufferedInputStream origin = null;
	    ZipOutputStream out = null;
	    try {
	        FileOutputStream dest = new FileOutputStream(zipPath);
	        out = new ZipOutputStream(new BufferedOutputStream(
	                dest));
	        byte data[] = new byte[BUFFER];

	        for (int i = 0; i < paths.length; i++) {
	            Log.verbose(tag, "Compress: Adding: " + paths[i]);
	            FileInputStream fi = new FileInputStream(paths[i]);
	            origin = new BufferedInputStream(fi, BUFFER);

	            // Everything after the last '/' is kept, so "/a/b/log.txt" becomes entry
	            // "log.txt".
	            ZipEntry entry = new ZipEntry(paths[i].substring(paths[i].lastIndexOf("/") + 1));
	            out.putNextEntry(entry);
	            int count;

	            while ((count = origin.read(data, 0, BUFFER)) != -1) {
	                out.write(data, 0, count);
	            }
	            origin.close();

	        }

	        out.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	        closeQuietly(origin);
	        closeQuietly(out);
	        // The zip is deleted only if its stream was created; if opening the output failed,
	        // nothing was written.
	        if (out != null) {
	            new File(zipPath).delete();
	        }
	    }

	}

	//压缩单个文件或整个目录.
	public static void zipDirectory(File file, String zipFileName, ZipCallback zipCallback) {
		// A null or missing input returns silently without creating a zip.
		if (file == null || !file.exists()) {
			return;
		}
		// 如果是单个文件，则直接压缩.
		if (file.isFile()) {
			// A single file goes through zipFiles, so zipCallback is not consulted in that case.
			zipFiles(new File[] { file }, zipFileName);
		} else {
			final int AMOUNT_BUF_READ = 1024;
			ZipOutputStream out = null;
			try {
                FileOutputStream dest = new FileOutputStream(zipFileName);
                out = new ZipOutputStream(new BufferedOutputStream(dest));
                // Entry names are made relative to the directory passed in, so the top folder name
                // itself does not appear in the archive. Errors are logged and the stream is still
                // closed.
                addToZip(file.getAbsolutePath(), file, out, AMOUNT_BUF_READ, zipCallback);
            } catch (Exception ex) {
                Log.error(tag, ex.toString(), ex);
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    Log.error(tag, ex.toString(), ex);
                }
            }
		}
	}

	/**
	 * Walks the tree depth-first. Directories are always descended into, and zipCallback decides
	 * only for regular files. An error on one file is logged and the walk goes on with the rest.
	 */
	private static void addToZip(String rootPath, File file, ZipOutputStream out, int AMOUNT_BUF_READ, ZipCallback zipCallback) {
        if (TextUtils.isEmpty(rootPath) || file == null || !file.exists() || out == null || AMOUNT_BUF_READ <= 0) {
            return;
        }

        if (file.isFile()) {
            boolean shouldInclude = true;
            if (zipCallback != null) {
                shouldInclude = zipCallback.shouldInclude(file);
            }

            if (shouldInclude) {
                // The root prefix and any leading '/' are removed. With root "/a/logs", file
                // "/a/logs/x/1.txt" becomes entry "x/1.txt".
                String zipEntryName = file.getAbsolutePath().substring(rootPath.length());
                if (zipEntryName.startsWith("/")) {
                    zipEntryName = zipEntryName.substring(1);
                }
                Log.debug(tag, "Compress Adding: " + file.getName() + " zipEntryName:" + zipEntryName);
                BufferedInputStream origin = null;
                byte[] data = new byte[AMOUNT_BUF_READ];
                try {
                    FileInputStream fi = new FileInputStream(file);
                    origin = new BufferedInputStream(fi, AMOUNT_BUF_READ);

                    ZipEntry entry = new ZipEntry(zipEntryName);
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, AMOUNT_BUF_READ)) != -1) {
                        out.write(data, 0, count);
                    }
                } catch (Exception e) {
                    Log.error(tag, e.toString(), e);
                }
                if (origin != null) {
                    try {
                        origin.close();
                    } catch (Exception ex) {
                        Log.error(tag, ex.toString(), ex);
                    }
                }
            } else {
                Log.debug(tag, "Skip: " + file.getName());
            }
        } else if (file.isDirectory()) {
            // listFiles returns null for unreadable directories, which are skipped.
            File[] childrenArray = file.listFiles();
            if (childrenArray != null) {
                for (File child : childrenArray) {
                    addToZip(rootPath, child, out, AMOUNT_BUF_READ, zipCallback);
                }
            }
		}
	}

    public static String toFileUrl(File file) {
        return "file://" + file.getAbsolutePath();
    }

    public static String toFileUrlFromPath(String filePath) {
        return "file://" + filePath;
    }

    /**
     * Overwrites outFile. It closes both streams on success, and on failure only the output,
     * returning false. A read returning 0 ends the copy.
     */
    public static boolean writeStreamToFile(InputStream in, File outFile) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(outFile);

            //Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.close();
            in.close();
        } catch (Exception addException) {
            addException.printStackTrace();
            closeQuietly(out);
            return false;
        }

        return true;
    }

    /**
     * Returns null for null arguments, for a target that is a directory, or on an IOException
     * while copying. The target is truncated before copying (append is false).
     */
    public static File copyUriToFile(Context context, Uri pictureUri, File outFile) {
        if (pictureUri == null || outFile == null || context == null) {
            return null;
        }

        // The target's FileProvider URI is built so a source URI that already refers to outFile
        // can be recognised.
        Uri targetFileUri = getFileUri(context, outFile);

        // Compares both the provider URI and the raw path, so either form of the same file skips
        // copying when it already exists.
        boolean mExternal = (pictureUri.equals(targetFileUri) || pictureUri.getPath().equals(outFile.getAbsolutePath()));
        if (mExternal && outFile.exists()){
            // The uri already points to the existing target file
            return outFile;
        }

        if (outFile.isDirectory()) {
            return null;
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(context.getContentResolver().openInputStream(pictureUri));
            bos = new BufferedOutputStream(new FileOutputStream(outFile, false));
            byte[] buf = new byte[1024];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            Log.error(tag, String.valueOf(e));
            return null;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outFile;
    }

    /**
     * Paths ending in '/' go to the lookup unchanged. Otherwise any '#' after the last dot is
     * turned into '-'; for "a#b/c.png" the '#' is before the last dot and stays. Lookup exceptions
     * are logged and give null.
     */
    public static String guessMimeType(String filePath) {
        String mimeType = null;
        try {
            if (filePath.endsWith("/"))
                mimeType = URLConnection.guessContentTypeFromName(filePath);
            else {
                String innerFileName = replaceCharBeforeExtension(filePath, String.valueOf('#'));
                Log.debug(tag, "guessContentTypeFromName fileName:" + filePath + "; innerName: " + innerFileName);
                mimeType = URLConnection.guessContentTypeFromName(innerFileName);
            }
        }catch(Exception e){
            Log.error(tag, "guessContentTypeFromName exception: " + e);
        }
        return mimeType;
    }

    /**
     * Returns the file extension or an empty string iff there is no
     * extension. This method is a convenience method for obtaining the
     * extension of a url and has undefined results for other Strings.
     * @param url
     * @return The file extension of the given url.
     */
    public static String getExtension(String url) {
        // Example: "dir.v2/readme" has its last dot before the last slash, so it yields "".
        // "pkg/app.apk" yields "apk".
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int dotIndex = url.lastIndexOf(".");
        int lastSlash = url.lastIndexOf('/');
        if (lastSlash > dotIndex) {
            dotIndex = -1; // The last dot is to be found in the path.
        }
        return dotIndex == -1 ? "" : url.substring(dotIndex + 1);
    }

    /**
     * The comparison is case-sensitive, so "APP.APK" is not detected.
     */
    public static boolean isApk(String fileName) {
        return "apk".equals(getExtension(fileName));
    }

    /**
     * Replaces every occurrence of 'target' after the last '.' with '-'
     * e.g. search '#' for abc.jpg#12 gives abc.jpg-12
     * @param filePath
     * @param target
     * @return
     */
    private static String replaceCharBeforeExtension(String filePath, String target) {
        // Each pass looks up the last occurrence again from the end, and stops once it falls at or
        // before the last dot.
        int index = filePath.lastIndexOf(target);
        int lastDot = filePath.lastIndexOf(".");
        StringBuilder strBuilder = new StringBuilder(filePath);
        while (index >= 0 && index > lastDot) {
            strBuilder.setCharAt(index, '-');
            index = strBuilder.lastIndexOf(target);
        }
        return strBuilder.toString();
    }

    /**
     * Never returns null. Intent data wins over EXTRA_STREAM, and when both are absent the result
     * is Uri.EMPTY.
     */
    public static Uri getIntentUri(Intent intent) {
        if (intent == null) {
            return Uri.EMPTY;
        }
        Uri uriData = intent.getData();
        if (uriData != null) {
            return uriData;
        }

        // Fall back to the stream extra
        Uri uri = intent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        if (uri == null) {
            return Uri.EMPTY;
        }

        return uri;
    }

    /**
     * The authority is "<package>.provider", which must match the FileProvider declared by the
     * app.
     */
    public static Uri getFileUri(Context context, File file) {
        return android.support.v4.content.FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * The raw resource is written once to "low_credit.raw" in the Cache directory, and later calls
     * reuse that file. A directory occupying the name is removed first. Returns null if there is
     * no cache directory or the copy fails.
     */
    public static String getLowCreditPath(Context context, final int resourceId) {
        File file = FileUtil.getFile(FileType.Cache, "low_credit.raw");
        if (file == null) {
            return null;
        }

        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        else if (file.isDirectory()) {
            deleteRecursively(file);
        }
        // copyStreamToFile closes this stream whatever the outcome.
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        if (copyStreamToFile(inputStream, file)) {
            return file.getAbsolutePath();
        }

        return null;
    }

    /**
     * Copies the URI's content into the File directory under a sanitised name and returns the
     * file. If a file with that name already exists, it is returned without copying, even if its
     * contents differ. On failure any partial file is deleted and null is returned.
     */
    public static File copyUriToCache(Context context, Uri uri, String fileName) {
        // Copy file to local directory
        File directory = FileUtil.getDirectory(FileType.File);

        // Keep only the last path segment of the given name
        fileName = FilenameUtils.getName(fileName);

        // Get actual extension from Uri
        String uriPath = FileUriUtils.getPathFromUri(context, uri);
        if (TextUtils.isEmpty(uriPath) == false) {
            String extension = FilenameUtils.getExtension(fileName);
            String uriExtension = FilenameUtils.getExtension(uriPath);
            if (TextUtils.isEmpty(uriExtension) == false) {
                // For example "photo" with a URI path ending "img.jpg" becomes "photo.jpg", while
                // "photo.png" becomes "photo.png.jpg".
                if (TextUtils.isEmpty(extension) || extension.equals(uriExtension) == false) {
                    // Append as new extension if mismatched or empty
                    fileName += FilenameUtils.EXTENSION_SEPARATOR_STR + uriExtension;
                }
            }
        }

        File file = new File(directory, fileName);

        // A failed or partial copy is removed so a later call does not mistake it for a cached
        // file.
        if (!file.exists()) {
            // Save to cache only if it doesn't exist
            InputStream ins = null;
            try {
                ins = context.getContentResolver().openInputStream(uri);
                if (ins == null) {
                    return null;
                }
                if (!FileUtil.writeStreamToFile(ins, file)) {
                    if (file.exists())
                        file.delete();
                    return null;
                }
            } catch (FileNotFoundException e) {
                Log.error(tag, e.getMessage());
                if (file.exists())
                    file.delete();
                return null;
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {}
                }
            }
        }

        return file;
    }

    /**
     * FileBox shares the Cache location. ErrorReportAtRoot maps to the base directory itself
     * rather than the error_report folder.
     */
    public enum FileType {
        /**
         * ProfileImage : storing profile image
         * Gif : storing gif image
         */

        Unsupport, Video, Image, ProfileImage ,Audio, Asset, Cache, ErrorReport, ErrorReportAtRoot, FileBox, ExternalStorage, File, Cert, Gif;
    }

    public interface FileCallback {
        public void onProgress(int progress);

        public void onResult(String result);
    }

    /**
     * Consulted for each regular file during zipDirectory's walk; returning false leaves that file
     * out.
     */
    public interface ZipCallback {
        public boolean shouldInclude(File file);
    }
}
