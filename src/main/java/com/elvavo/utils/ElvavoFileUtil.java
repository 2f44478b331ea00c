/*
 * Deletes files and directory trees and unpacks zip archives. Both delete paths run isSafeToDelete
 * first, so the filesystem root is refused. deleteFile removes one path, and deleteRecursively
 * empties a directory depth-first and then removes it. unzip writes each archive entry under a
 * target directory once isInsideDirectory confirms, by canonical paths, that the entry lands
 * inside it. Failures come back as false, and unzip catches and logs its own exceptions.
 */
package com.elvavo.utils;

import com.elvavo.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Module utility class to do various general utility on a file
 */
public class ElvavoFileUtil {
	private static final String TAG = ElvavoFileUtil.class.getSimpleName();

	/**
	 * Utility to delete file.
	 */
	public static boolean deleteFile(File path) {
		// Builds a class:method:line label from stack frame 3 for the log message; when the trace
		// has 3 or fewer frames the label stays empty.
		StackTraceElement[] stElement = Thread.currentThread()
				.getStackTrace();
		String caller = "";
		if (stElement.length > 3) {
			caller = stElement[3].getClassName() + ":"
					+ stElement[3].getMethodName() + ":"
					+ stElement[3].getLineNumber();
		}

		if (path == null) {
			Log.debug(TAG, caller + ": trying to delete: null");
			return false;
		}

		Log.debug(TAG, caller + ": trying to delete: " + path.getAbsolutePath());

		// A missing path gives false here, unlike deleteRecursively, which treats a missing path
		// as already deleted.
		if (!path.exists()) {
			return false;
		}

		if (!isSafeToDelete(path)) {
			return false;
		}

		// File.delete removes only a file or an empty directory; a directory with children fails
		// and gives false, so trees need deleteRecursively.
		return path.delete();
	}

	/**
	 * Utility to delete file recursively
	 */
	public static boolean deleteRecursively(File path) {
		// A null path is rejected here too, since isSafeToDelete returns false for null.
		if (!isSafeToDelete(path)) {
			return false;
		}
		if (!path.exists()) {
			return true;
		} else if (!path.isDirectory()) {
			return false;
		}
		// list() returns null when the directory cannot be read; that is treated as no children,
		// and the final delete of the directory then decides the result.
		String[] paths = path.list();
		if (paths != null) {
			for (int i = 0; i < paths.length; i++) {
				File file = new File(path, paths[i]);
				if (file.isDirectory()) {
					// Stops at the first child that cannot be removed and returns false, leaving
					// entries already deleted gone and the rest in place.
					if (!deleteRecursively(file)) {
						return false;
					}
				} else {
					Log.debug(TAG, "(delete): " + file.toString());
					if (!file.delete()) {
						return false;
					}
				}
			}
		}
		Log.debug(TAG, "(delete): " + path.toString());
		return path.delete();
	}

	/**
	 * Utility to check if safe to delete file
	 */
	public static boolean isSafeToDelete(File path) {
		if (path == null) {
			return false;
		}
		String absolutePath = path.getAbsolutePath();
		// Only the exact absolute paths "/" and "/." are refused; for example new File("/") is
		// rejected, while new File("/tmp") passes.
		if (absolutePath.equals("/") || absolutePath.equals("/.")) {
			Log.error("ATTEMPT TO REMOVE ROOT DIRECTORY IS NOTED!");
			return false;
		}
		return true;
	}

	/**
	 * Utility to extract the zip to targetDir
	 * 
	 * @param zip
	 *            the source zip file which need to be extracted.
	 * @param targetDir
	 *            the target directory which will store the file of extracted.
	 * @param openOptions
	 *            options to verify the zip. value is one of
	 *            {@link ZipFile#OPEN_READ} and {@link ZipFile#OPEN_DELETE}
	 * @return true means sucess else false means fail.
	 */
	public static boolean unzip(File zip, File targetDir, int openOptions) {
		if (zip == null || !zip.isFile()) {
			return false;
		}

		ZipFile zipFile = null;
		try {
			// openOptions is passed straight to ZipFile; with OPEN_DELETE the archive file is
			// marked for deletion once opened.
			zipFile = new ZipFile(zip, openOptions);
			Log.verbose(TAG, "extract the zip:" + zip + " to " + targetDir);
			Enumeration<?> entries = zipFile.entries();
			// An archive with no entries still creates targetDir; with entries, directories come
			// only from directory entries and from the parents of files.
			if (!entries.hasMoreElements()) {
				targetDir.mkdirs();
			}
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File outpuFile;
				if (entry.isDirectory()) {
					outpuFile = new File(targetDir, entry.getName());
					// An entry whose name resolves outside targetDir, such as ../x, stops
					// extraction with false; entries written before it stay on disk.
					if (!isInsideDirectory(targetDir, outpuFile)) {
						Log.debug(TAG, "Unzip entry outside target dir:" + entry);
						return false;
					}
					outpuFile.mkdirs();
				} else {
					outpuFile = new File(targetDir, entry.getName());
					if (!isInsideDirectory(targetDir, outpuFile)) {
						Log.debug(TAG, "Unzip entry outside target dir:" + entry);
						return false;
					}
					// Parent directories are created only when the output file does not already
					// exist; an existing file is overwritten by FileOutputStream.
					if (!outpuFile.isFile()) {
						File parent = outpuFile.getParentFile();
						if (parent != null) {
							parent.mkdirs();
						}
					}
					InputStream zipInput = null;
					FileOutputStream fileOutput = null;
					try {
						zipInput = zipFile.getInputStream(entry);
						fileOutput = new FileOutputStream(outpuFile);

						int read = 0;
						// Copies through a 204800-byte (200 KiB) buffer until read reports no more
						// bytes.
						byte[] buffer = new byte[204800];
						while ((read = zipInput.read(buffer)) > 0) {
							fileOutput.write(buffer, 0, read);
						}
					} catch (Exception ex) {
						Log.debug(TAG, "Unzip file extract:" + entry
								+ " failure-" + ex.getLocalizedMessage(), ex);
						// Returning here still runs the finally blocks below, which close both
						// streams and then the ZipFile.
						return false;
					} finally {
						try {
							if (fileOutput != null) {
								fileOutput.close();
							}
						} catch (Exception ex) {
							Log.debug(TAG, "Close extracted file:" + entry
									+ " failure-" + ex.getLocalizedMessage(), ex);
						} finally {
							try {
								if (zipInput != null) {
									zipInput.close();
								}
							} catch (Exception ex) {
								Log.debug(TAG, "Close extracted file:" + entry
										+ " failure-" + ex.getLocalizedMessage(), ex);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.debug(TAG, "Unzip file:" + zip + " failure-"
					+ ex.getLocalizedMessage(), ex);
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ex) {
					Log.debug(TAG, "Close zip file:" + zip + " failure-"
							+ ex.getLocalizedMessage(), ex);
					// A close failure gives false even when every entry was extracted, because
					// this return runs before the final return true is reached.
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The
	 * separator is appended to the base so a sibling sharing the prefix fails: with base
	 * /data/out, /data/out/a passes but /data/outer does not. An IOException from getCanonicalPath
	 * propagates to the outer catch in unzip and yields false.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

}
