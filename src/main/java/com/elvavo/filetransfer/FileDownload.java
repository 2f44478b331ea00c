/*
 * Downloads a file by HTTP GET to a local path and reports through a ProgressListener, either at
 * once or as a task on the IO executor. The String entry points go through downloadWithFailover.
 * It tries each file-server allocation from the database in turn, then a default host, and wraps
 * the listener so that errors from earlier attempts stay hidden. download makes one attempt: it
 * streams the body to disk, checks the thread's interrupt flag so the download can be cancelled,
 * and deletes the partial file when it fails. Errors reach the listener either as HTTP status
 * codes or as the negative DownloadError codes.
 */
package com.elvavo.filetransfer;

import com.google.common.base.Preconditions;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.network.OkHttpClientBuilder;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.elvavo.database.ElvavoDatabase$System;

@Deprecated
public class FileDownload {

	private static final String TAG = "FileDownload";

	private FileDownload() {}

	/**
	 * Makes a single attempt at this URI on the IO executor, with no failover and no extra
	 * headers.
	 */
	public static Future<?> downloadAsync(final URI uri, final String cachedFilePath, final ProgressListener listener) {
		return ElvavoServiceExecutor.submitIo(new Runnable() {
			@Override
			public void run() {
				download(uri, cachedFilePath, listener);
			}
		});
	}

	public static Future<?> downloadAsync(final String url, final String cachedFilePath, final ProgressListener listener) {
		return downloadAsync(url, cachedFilePath, listener, null);
	}

	/**
	 * The null checks run on the caller's thread, so a missing argument fails when the task is
	 * submitted and not inside the task.
	 */
	public static Future<?> downloadAsync(final String url, final String cachedFilePath, final ProgressListener listener, final Map<String, String> headers) {
		Preconditions.checkNotNull(cachedFilePath);
		Preconditions.checkNotNull(url);

		return ElvavoServiceExecutor.submitIo(new Runnable() {
			@Override
			public void run() {
				downloadWithFailover(url, cachedFilePath, listener, headers);
			}
		});
	}

	/**
	 * Makes one attempt per allocation, taken from the head of the list, plus a final attempt at
	 * buildUrl's default host once the list is empty. With two allocations there are up to three
	 * attempts, and only the third can reach the caller's onError unless the user cancels. Returns
	 * true as soon as one attempt succeeds.
	 */
	public static boolean downloadWithFailover(final String url, final String cachedFilePath, final ProgressListener listener, final Map<String, String> headers) {
		List<MUMSInstanceAllocation> allocations = ElvavoDatabase$System.getAllocations2(MUMSInstanceAllocation.Type.FS);
		boolean isSuccess = false;

		while (true) {
			boolean isLast = allocations.isEmpty();

			// A null allocation makes buildUrl fall back to its default protocol, host and port.
			MUMSInstanceAllocation allocation = isLast ? null : allocations.remove(0);
			String fileUrl = buildUrl(allocation, url);
			URI uri = null;
			try {
				uri = new URI(fileUrl);
			} catch (URISyntaxException e) {
				Log.error("ElvavoConnect", e.getMessage(), e);
				// A malformed URL for one allocation is skipped silently; UriSyntaxError (-3) is
				// reported only when the last attempt is malformed.
				if (isLast) {
					if (listener != null) {
						listener.onError(DownloadError.UriSyntaxError.getCode(), null);
					}
					return false;
				}
				continue;
			}

			// Each attempt gets a fresh wrapper, so cancelled reflects only this attempt and is
			// set when download reports UserCanceled.
			ProgressListenerWrapper listenerWrapper = new ProgressListenerWrapper(listener, isLast);

			isSuccess = download(uri, cachedFilePath, listenerWrapper, headers);

			// Stopping on cancelled keeps a user's cancel from rolling over to the next server.
			if (isLast || listenerWrapper.cancelled || isSuccess) {
				break;
			}
		}

		return isSuccess;
	}

	public static boolean download(URI uri, String cachedFilePath, ProgressListener listener) {
		return download(uri, cachedFilePath, listener, null);
	}

	/**
	 * Returns true only after the whole body is written and onComplete has fired. Every other path
	 * calls onError once, closes the body and removes the file at cachedFilePath.
	 */
	public static boolean download(URI uri, String cachedFilePath, ProgressListener listener, Map<String, String> headers) {
		Log.debug("Request to download: " + uri);

		OkHttpClient client = OkHttpClientBuilder.getClient();
		String url;
		try {
			// toURL fails for a URI that is not absolute or whose scheme has no handler, and the
			// raw string is then passed to OkHttp unchanged.
			url = uri.toURL().toString();
		} catch (MalformedURLException e) {
			url = uri.toString();
		}

		Request.Builder builder = new Request.Builder().url(url).get();

		if(headers != null && !headers.isEmpty()){
			for(Map.Entry<String, String> entry : headers.entrySet()){
				builder.addHeader(entry.getKey(), entry.getValue());
			}
		}

		Request request = builder.build();
		Response response = null;
		try {
			// An I/O failure leaves response null, and the code below reports that as UnknownError
			// (-4).
			response = client.newCall(request).execute();
		} catch (IOException e) {
			Log.error(TAG, e);
		}

		File file = new File(cachedFilePath);
		File parent = file.getParentFile();
		// Parent directories are created before the status is known, so they remain even when the
		// download fails.
		if (parent != null) {
			parent.mkdirs();
		}
		if (null != response && response.isSuccessful()) {
			int statusCode = response.code();
			// Only 200 counts as success. Another 2xx code such as 204 passes isSuccessful but is
			// reported to onError with that status.
			if (HttpURLConnection.HTTP_OK == statusCode) {
				ResponseBody responseBody = response.body();
				if (null != responseBody) {
					// OkHttp gives -1 when the length is unknown, and onStart receives that value
					// unchanged.
					long length = responseBody.contentLength();
					Log.debug(TAG, "downloadAsync: length of file:" + length);
					if (listener != null) {
						listener.onStart(cachedFilePath, length);
					}
					long transferred = 0;
					try {
						InputStream is = null;
						OutputStream os = null;
						try {
							is = responseBody.byteStream();
							os = new FileOutputStream(cachedFilePath);
							byte[] tmp = new byte[1024];
							int len;

							// Thread.interrupted clears the flag, so a cancel is seen once, at one
							// of three checks: before reading, after each chunk of up to 1024
							// bytes, and before the flush.
							if(Thread.interrupted())throw new InterruptedException("User canceled the download from \"" + uri + "\" to \"" + cachedFilePath + "\"");

							while ((len = is.read(tmp)) != -1) {
								transferred += len;
								if (listener != null) {
									listener.onProgress(transferred);
								}
								os.write(tmp, 0, len);
								Log.debug("transferred bytes:" + transferred);

								if(Thread.interrupted())throw new InterruptedException("User canceled the download from \"" + uri + "\" to \"" + cachedFilePath + "\"");
							}

							if(Thread.interrupted())throw new InterruptedException("User canceled the download from \"" + uri + "\" to \"" + cachedFilePath + "\"");

							os.flush();
						} finally {
							// Output is closed before input. If a close throws, the IOException
							// handler below reports IoExceptionError (-2).
							if (os != null) {
								os.close();
							}

							if (is != null) {
								is.close();
							}
						}
						Log.debug("transferred finished:" + transferred);

						if (listener != null) {
							listener.onComplete(HttpURLConnection.HTTP_OK, uri.toASCIIString(), cachedFilePath, new HashMap<String, String>());
						}

						return true;
					}
					catch (InterruptedException e) {
						// A cancel maps to UserCanceled (-5), the code ProgressListenerWrapper
						// watches to stop failover.
						Log.debug(TAG, e.getMessage());
						if (listener != null) {
							listener.onError(DownloadError.UserCanceled.getCode(), cachedFilePath);
						}
					}
					catch (IOException exp) {
						Log.error(TAG, exp.getMessage(), exp);
						if (listener != null) {
							listener.onError(DownloadError.IoExceptionError.getCode(), cachedFilePath);
						}
					} catch (Exception exp) {
						Log.error(TAG, exp.getMessage(), exp);
						if (listener != null) {
							listener.onError(DownloadError.UnknownError.getCode(), cachedFilePath);
						}
					}
				} else {
					Log.error(TAG, "responseEntity is null");
					if (listener != null) {
						listener.onError(statusCode, cachedFilePath);
					}
				}
			} else {
				Log.warn(TAG, "http status code != HTTP_OK. Operation failed. code:" + statusCode);
				if (listener != null) {
					listener.onError(statusCode, cachedFilePath);
				}
			}
		} else {
			Log.error(TAG, "host response is null. Operation failed");
			if (listener != null) {
				listener.onError(DownloadError.UnknownError.getCode(), cachedFilePath);
			}
		}

		// Only failure paths reach this point, because the success path returned earlier.
		if (null != response && null != response.body()) {
			response.body().close();
		}

		// remove the invalid file if it was failed
		if (file.isFile()) {
			// Removes the partly written file so a truncated copy does not stay at cachedFilePath.
			file.delete();
		}
		return false;
	}

	public static String buildUrl(MUMSInstanceAllocation allocation, String file) {
		String host = "fs.filestore.example";
		String port = "80";
		String protocol = "http";
		if (null != allocation) {
			host = allocation.getHost();
			port = allocation.getPort();
			protocol = allocation.getProtocol();
		}

		return protocol + "://" + host + ':' + port + file;
	}

	public enum DownloadError {
		MalformedUrlExceptionError,
		IoExceptionError,
		UriSyntaxError,
		UnknownError,
		UserCanceled,
		DownloadInProgress;

		private final int code;

		/**
		 * ordinal is already set when the constructor body runs, so the codes run from -1 for
		 * MalformedUrlExceptionError to -6 for DownloadInProgress. Because they are negative, they
		 * cannot clash with the HTTP statuses passed to the same onError.
		 */
		private DownloadError(){
			code = -(ordinal() + 1);
		}

		public int getCode(){
			return code;
		}
	}

	/**
	 * Forwards start, progress and complete on every attempt, but forwards onError only on the
	 * last attempt or on a cancel. downloadWithFailover reads cancelled after download returns on
	 * the same thread.
	 */
	static class ProgressListenerWrapper implements ProgressListener {
		private final ProgressListener listener;
		private final boolean lastAttempt;

		boolean cancelled = false;

		public ProgressListenerWrapper(final ProgressListener listener, final boolean isLast) {
			this.listener = listener;
			this.lastAttempt = isLast;
		}

		@Override
		public void onProgress(long progress) {
			if(listener != null) listener.onProgress(progress);
		}

		@Override
		public void onStart(String path, long total) {
			if(listener != null) listener.onStart(path, total);
		}

		@Override
		public void onComplete(int code, String url, String path, Map<String, String> headers) {
			if(listener != null) listener.onComplete(code, url, path, headers);
		}

		@Override
		public void onError(int code, String url) {
			if(DownloadError.UserCanceled.getCode() == code){
				cancelled = true;
			}
			if((lastAttempt || cancelled) && listener != null) listener.onError(code, url);
		}
	}

}
