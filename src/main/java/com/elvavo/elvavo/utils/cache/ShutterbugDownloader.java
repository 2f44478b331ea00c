/*
 * Downloads a URL over HttpURLConnection into a numbered temp file under a shared cache directory,
 * reporting progress, completion or failure to a listener. The private task does the work, either
 * on the calling thread through start or queued through startQueued: it opens the connection,
 * passes the stream to writeToTempFile, then calls onDownloadFailed or onDownloadComplete before
 * disconnecting. The cancelled flag, owned by the caller, is checked before connecting and after
 * each chunk read. getBitmap decodes the temp file once and keeps the result; getBitmap and
 * getTempFile throw once discarded is set.
 */
package com.elvavo.elvavo.utils.cache;

import android.graphics.Bitmap;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.FileUtil.FileType;
import com.elvavo.elvavo.utils.ImageUtils;
import com.elvavo.utils.ElvavoRunnable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads the content of a URL into a temp file inside the cache dir and
 * notifies the listener about progress, completion or failure.
 */
public class ShutterbugDownloader {
	final static String TAG = "ShutterbugDownloader";

	ShutterbugDownloaderListener listener;

	private Bitmap bitmap;
	private File tempFile;
	/**
	 * Shared by all instances and incremented under the class lock, so temp names run 0.tmp,
	 * 1.tmp, … and stay unique within the process.
	 */
	private static int fileCounter = 0;

	private static File cacheDir;
	private List<Object> observers;

	private volatile boolean discarded = false;

	final AtomicBoolean cancelled;
	String url;

	DownloadRequest request;

	static {
		// Runs once at class load, wiping temp files left by earlier runs. getCacheDir creates the
		// folder here, so it is deleted right after being cached; the isDirectory check in
		// getCacheDir makes the next call recreate it.
		File deleteFile = getCacheDir();
		if (deleteFile != null) {
			FileUtil.deleteRecursively(deleteFile);
		}
	}

	public ShutterbugDownloader(String url, ShutterbugDownloaderListener listener, DownloadRequest request, final AtomicBoolean cancelled) {
		this.observers = new ArrayList<>();
		this.url = url;
		this.listener = listener;
		this.request = request;
		this.cancelled = cancelled;
	}

	/**
	 * Get the directory of cache files
	 */
	public static File getCacheDir() {

		// The cached directory is reused only while it still exists on disk, so a deleted folder
		// is rebuilt on demand.
		if (cacheDir != null && cacheDir.isDirectory()) {
			return cacheDir;
		}

		File fileDir = FileUtil.getDirectory(FileType.Cache);

		File maaiDir = new File(fileDir, "ShutterbugDownloader");

		if (!maaiDir.isDirectory()) {
			maaiDir.mkdirs();
		}

		cacheDir = maaiDir;

		return cacheDir;

	}

	public AtomicBoolean getCancelled() {
		return cancelled;
	}

	public String getUrl() {
		return url;
	}


	public List<Object> getObservers() {
		return observers;
	}

	public void addObserver(Object observer) {
		if (!this.observers.contains(observer)) {
			this.observers.add(observer);
		}
	}

	public void start() {
		task.run();
	}

	/**
	 * Queues the download on the IO executor and returns at once.
	 */
	public void startQueued() {
		task.submitQueued();
	}

	public void cancel() {
		if (cancelled != null) {
			cancelled.set(true);
		}
	}


	private ElvavoRunnable task = new ElvavoRunnable() {

		@Override
		public void run() {

			// A request cancelled before it starts is reported as a failure and opens no
			// connection; a null flag means it can never be cancelled.
			if (cancelled != null && cancelled.get()) {
				listener.onDownloadFailed(ShutterbugDownloader.this, request);
				return;
			}

			URL imageUrl;
			try {
				imageUrl = new URL(url);
			} catch (MalformedURLException e) {
				Log.debug(TAG, "", e);
				listener.onDownloadFailed(ShutterbugDownloader.this, request);
				return; // just abort
			}

			InputStream in = null;
			int contentLength = 0;
			boolean downloadFail = true;
			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) imageUrl.openConnection();
				urlConnection.setConnectTimeout(10 * 1000);
				urlConnection.setReadTimeout(10 * 1000);
				urlConnection.setInstanceFollowRedirects(true);
				// This is -1 when the server sends no length, which turns off progress reports in
				// writeToTempFile because maxBytes must be positive.
				contentLength = urlConnection.getContentLength();
				in = urlConnection.getInputStream();
			} catch (IOException e) {
				Log.debug(TAG, e.toString());
			} finally {

				// Because this sits in finally, an IOException while connecting leaves in null, so
				// the listener still gets onDownloadFailed.
				if (in != null) {
					downloadFail = !writeToTempFile(in, contentLength, listener);
				} else {
					Log.error(TAG, "processPayload with inputStream NULL!!!");
				}

				if (downloadFail) {
					listener.onDownloadFailed(ShutterbugDownloader.this, request);
				} else {
					listener.onDownloadComplete(ShutterbugDownloader.this, request);
				}

				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	};

	final boolean writeToTempFile(InputStream inputStream, int maxBytes, ShutterbugDownloaderListener listener) {

		int fileNumber;
		synchronized (ShutterbugDownloader.class) {
			fileNumber = fileCounter++;
		}
		// Each call overwrites tempFile, so after a run it points at that run's file, complete or
		// partial.
		tempFile = new File(getCacheDir(), "" + fileNumber + ".tmp");
		tempFile.deleteOnExit();

		OutputStream out = null;

		try {

			// write the stream into the temp file
			out = new BufferedOutputStream(new FileOutputStream(tempFile));

			// read the file
			byte[] byteChunk = new byte[1024]; // Or whatever size you want to read in at a time.
			int n;
			int totalRead = 0;

			// Progress fires on every eleventh chunk: the countdown drops from 10 to 0 over ten
			// chunks, the eleventh reports and resets it. With full 1024-byte reads that is about
			// every 11 KB.
			int updateCountDown = 10;

			while ((n = inputStream.read(byteChunk)) != -1) {

				//if request cancelled
				if(cancelled != null && cancelled.get()){
					Log.debug(TAG, "task cancelled. Signalling failure");
					// The partial file stays on disk; finally still closes the stream, and run
					// reports the false result as a failure.
					return false;
				}

				if (maxBytes > 0 && listener != null) {
					totalRead += n;

					if (updateCountDown <= 0) {
						updateCountDown = 10;
						listener.onProgress(ShutterbugDownloader.this, request, totalRead, maxBytes);
					} else {
						updateCountDown--;
					}
				}
				out.write(byteChunk, 0, n);
			}
			out.flush();
		} catch (IOException e) {
			Log.error(TAG, e);
			return false;
		} finally {
			if (out != null) {

				// close the file
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	public synchronized Bitmap getBitmap() {

		if (discarded) {
			throw new RuntimeException("downloader is discarded");
		}

		// Null until a download has written a temp file.
		if (tempFile == null) {
			return null;
		}

		if (bitmap != null) {
			return bitmap;
		}

		bitmap = ImageUtils.loadBitmap(tempFile.getAbsolutePath());

		return bitmap;
	}

	public synchronized File getTempFile() {

		if (discarded) {
			throw new RuntimeException("downloader is discarded");
		}

		return tempFile;
	}

	public interface ShutterbugDownloaderListener{

		public void onDownloadComplete(ShutterbugDownloader downloader, DownloadRequest request);

		public void onProgress(ShutterbugDownloader downloader, DownloadRequest request, int current, int max);

		public void onDownloadFailed(ShutterbugDownloader downloader, DownloadRequest request);

	}
}
