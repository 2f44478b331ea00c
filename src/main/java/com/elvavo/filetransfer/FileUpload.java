/*
 * Uploads files to a file server as multipart HTTP POSTs, with progress reporting and
 * cancellation. uploadItem and uploadFileByPath upload straight to a caller-given node.
 * uploadItemToChannel and uploadItemToUser first send a file-sharing IQ and upload only when the
 * reply names an mfs server with a URL and token. Each started upload runs on a background
 * executor and is recorded in a static map keyed by task id, so a second upload with a pending id
 * is not started and cancelUpload can interrupt it. doUpload builds the auth header, streams the
 * file through a counting body, executes the call and reports start, progress, completion or error
 * to the listener.
 */
package com.elvavo.filetransfer;

import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Maps;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.filetransfer.FileServerType;
import com.elvavo.channel.packet.filetransfer.FileSharingRequest;
import com.elvavo.channel.packet.filetransfer.FileSharingResponse;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.filetransfer.FileServer.Store;
import com.elvavo.json.ElvavoJson;
import com.elvavo.network.OkHttpClientBuilder;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoUriUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$SDKConfiguration;

public class FileUpload {

	/**
	 * Shared by every instance and guarded by its own monitor on every read and write. An entry is
	 * removed by its task after doUpload returns, or earlier by cancelUpload.
	 */
	static final HashMap<String, Future<?>> pendingUploads = new HashMap<>();
	private final ElvavoConnectImpl connection;

	/**
	 * Codes passed to the listener when the file-sharing IQ comes back as an error: 901 for a
	 * CANCEL error with condition feature-not-implemented, 900 for any other IQ error.
	 */
	public enum InternalError {
		GENERIC_ERROR(900), FEATURE_NOT_SUPPORT(901);

		private int code;

		private InternalError(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

	}

	/**
	 * Streams a file from disk as the request body and reports the running byte total after each
	 * chunk is written.
	 */
	public static class CountingFileRequestBody extends RequestBody {

		public static interface ProgressListener {

			void onProgress(long currentBytes);
		}

		private final File file;
		private final String contentType;
		private final ProgressListener listener;

		public CountingFileRequestBody(final File file, final String contentType,
		                               final ProgressListener listener) {

			this.file = file;
			this.contentType = contentType;
			this.listener = listener;
		}

		@Override
		public long contentLength() {

			// Read from the file each time it is called, so it reflects the file as it is when
			// OkHttp asks for it.
			return file.length();
		}

		@Override
		public MediaType contentType() {

			return MediaType.parse(contentType);
		}

		@Override
		public void writeTo(final BufferedSink sink) throws IOException {

			Source source = null;
			try {
				source = Okio.source(file);
				long total = 0;
				long read;

				// Reads at most 2048 bytes per pass and flushes each chunk, so the reported total
				// follows bytes handed to the network rather than bytes buffered. For a 5000-byte
				// file read in full chunks, the totals are 2048, 4096 and 5000.
				while ((read = source.read(sink.buffer(), 2048)) != -1) {
					total += read;
					sink.flush();
					this.listener.onProgress(total);
				}
			} finally {
				// Closes the file even when a write fails, as it does after the call is cancelled.
				Util.closeQuietly(source);
			}
		}
	}

	public FileUpload(ElvavoConnectImpl connection) {
		this.connection = connection;
	}

	private static boolean isPending(String id) {
		synchronized (pendingUploads) {
			return pendingUploads.containsKey(id);
		}
	}

	private static Future<?> removePending(String id) {
		synchronized (pendingUploads) {
			return pendingUploads.remove(id);
		}
	}

	/**
	 * Adds server type, recipient addresses and group id only when each is non-null. Returns
	 * NOT_CONNECTED_SERVER's code without sending when there is no channel, otherwise whatever
	 * sendIQ returns; callers treat anything but NO_ERROR as failure.
	 */
	private int sendFileSharingRequest(final FileServerType serverType, final Set<String> userIds,
	                                   final String channelId, IM800Message.MessageContentType messageContentType,
	                                   final boolean isTranscode, ElvavoIQCallback fileSharingCallback) {
		ElvavoChannel channel = connection.getChannel();

		FileSharingRequest fileSharingRequest = new FileSharingRequest(messageContentType, isTranscode);

		if (serverType != null) {
			fileSharingRequest.setServerType(serverType);
		}

		if (userIds != null) {
			for (String userId : userIds) {
				fileSharingRequest.addAddress(MessageElementFactory.MessageAddresses.Type.to, userId);
			}
		}

		if (channelId != null) {
			fileSharingRequest.setGroupId(channelId);
		}

		return channel == null ? ElvavoError.NOT_CONNECTED_SERVER.getCode() : channel.sendIQ(
				fileSharingRequest,
				fileSharingCallback
		);
	}

	/**
	 * Cancel an upload task
	 *
	 * @return whether a pending task was found and cancelled
	 */
	public boolean cancelUpload(String taskId) {

		// Removing first means the task's own removePending later finds nothing. cancel(true)
		// interrupts the running upload thread, which the progress callback in doUpload detects
		// and answers by cancelling the HTTP call. Returns false for an unknown id or a task
		// already finished.
		Future<?> future = FileUpload.removePending(taskId);
		if (future != null) {
			Log.info("FileUpload: Cancel upload task -- " + taskId);
			return future.cancel(true);
		} else
			return false;
	}

	/**
	 * Upload file to file server.
	 */
	public void uploadFileByPath(final String taskId, String filepath, String serverUrl, Store store, final boolean isTranscode,
	                             final _ProgressListener listener) {

		// Stays null when the path is empty or fromPath throws, and uploadItem then reports an
		// error to the listener.
		UploadItem file = null;
		try {
			if (!TextUtils.isEmpty(filepath)) {
				file = UploadItem.fromPath(filepath);
			}
		} catch (Exception ex) {
			Log.error(FileUpload.class.getSimpleName(), ex.toString(), ex);
		}

		uploadItem(taskId, file, serverUrl, store, isTranscode, listener);
	}

	/**
	 * Upload an item to the file server in the background; the listener gets an error
	 * if the upload cannot be started.
	 */
	public void uploadItem(final String taskId,
	                       UploadItem item, String url, Store store, final boolean isTranscode,
	                       final _ProgressListener listener) {

		// Cleared only when a task is submitted or the id is already pending. A null item or
		// store, empty url, missing token or missing file server URI each end in one UNKNOWN
		// error.
		boolean hasError = true;
		if (item != null && store != null) {
			if (!TextUtils.isEmpty(url)) {
				// Without a task id the key is the item's hash code.
				final String id = !TextUtils.isEmpty(taskId) ? taskId : String.valueOf(item.hashCode());
				if (!FileUpload.isPending(id)) {

					final URI fsServer;
					final String token = ElvavoDatabase$User.getToken();

					if (TextUtils.isEmpty(token)) {
						Log.debug(FileUpload.class.getSimpleName(), "User token is missing");
					} else {

						if ((fsServer = ElvavoUriUtil.getFileServerUri()) == null) {
							Log.debug(FileUpload.class.getSimpleName(), "FsServer is missing");
						} else {

							// Submit and put share one lock, and removePending takes the same
							// lock. So a task that finishes at once still waits for the put before
							// removing its entry, and no stale entry can block the id.
							synchronized (FileUpload.pendingUploads) {
							Future<?> future = ElvavoServiceExecutor.submit(new Runnable() {
								@Override
								public void run() {

									// The file server URI is the base; the caller's url is passed
									// as the node address that store.buildPath turns into the
									// path.
									doUpload(fsServer, store, item, url, token, isTranscode, listener);
									Log.debug("FileUpload removed upload task from list -- " + id);
									FileUpload.removePending(id);
								}
							});

							Log.debug("FileUpload added upload task in list -- " + id);
							FileUpload.pendingUploads.put(id, future);
							}
							hasError = false;
						}
					}
				} else {
					// An id already pending is ignored without telling the listener.
					hasError = false;
				}
			}
		}

		if (hasError) {
			if (listener != null) {
				// This path posts its error to the main thread, while the channel and user paths
				// call the listener on the calling thread.
				ElvavoServiceExecutor.postToMainThread(new Runnable() {
					@Override
					public void run() {

						listener.onError(ElvavoError.UNKNOWN.getCode(), null);
					}
				});
			}
		}
	}

	/**
	 * Upload file to server.
	 */
	public void uploadItemToChannel(String taskId,
	                                final String groupChatId,
	                                final UploadItem item,
	                                IM800Message.MessageContentType messageContentType,
	                                final Store store,
	                                Set<String> userIds,
	                                String channelId,
	                                final boolean isTranscode,
	                                final _ProgressListener listener) {
		// Requires a non-null item when taskId is empty and a non-null listener, since both are
		// used without checks.
		final String id = !TextUtils.isEmpty(taskId) ? taskId : String.valueOf(item.hashCode());
		// A pending id is reported as UNKNOWN with a null item and no IQ is sent.
		if (FileUpload.isPending(id)) {
			listener.onError(ElvavoError.UNKNOWN.getCode(), null);
		} else {
			final ElvavoIQCallback fileSharingCallback = new ElvavoIQCallback() {
				@Override
				public void onResult(final String channelId, final ElvavoIQ response) {
					// The id enters the map only when the IQ reply arrives. Before that, isPending
					// is false and cancelUpload finds nothing. The lock orders put before the
					// task's removePending, as in uploadItem.
					synchronized (FileUpload.pendingUploads) {
					Future<?> future = ElvavoServiceExecutor.submitIo(new Runnable() {

						@Override
						public void run() {
							boolean hasError = true;

							// Any reply other than an mfs FileSharingResponse with a non-null
							// token and a parseable URL ends in error 401.
							if (response instanceof FileSharingResponse) {
								Log.debug(FileUpload.class.getSimpleName(), "success to prepare file sharing, start to upload file");
								FileSharingResponse fileSharingResponse = (FileSharingResponse) response;
								FileServerType serverType = fileSharingResponse.getServerType();
								if (FileServerType.mfs.equals(serverType)) {
									Log.debug(FileUpload.class.getSimpleName(), "mfs Type Upload");
									String serverUrl = fileSharingResponse.getUrl();
									String token = fileSharingResponse.getToken();
									if (token != null) {
										URI serverUrlObj = null;
										try {
											serverUrlObj = new URI(serverUrl);
										} catch (URISyntaxException ex) {
											Log.error(FileUpload.class.getSimpleName(), "file upload URISyntaxException:", ex);
										}
										if (serverUrlObj != null) {
											hasError = false;
											// The node is groupChatId's bare address, the part
											// before any '/' resource.
											doUpload(serverUrlObj, store, item, StringUtils.parseBareAddress(groupChatId), token, isTranscode, listener);
										}
									}
								}
							}

							if (hasError) {
								// Once doUpload has started, it reports its own outcome, so this
								// only covers setup failures.
								listener.onError(401, null);
							}

							Log.debug("FileUpload removed upload task from list -- " + id);
							FileUpload.removePending(id);
						}
					});

					Log.debug("FileUpload added upload task in list -- " + id);
					FileUpload.pendingUploads.put(id, future);
					}
				}

				@Override
				public void onError(ElvavoIQ iq) {
					Log.debug(FileUpload.class.getSimpleName(), "failed to prepare file sharing:" + iq.getPacketError().getMessage());
					// A CANCEL error with condition feature-not-implemented, matched
					// case-insensitively, maps to 901. Every other IQ error maps to 900, and both
					// pass the item.
					if (XMPPError.Type.CANCEL == iq.getError().getType() && "feature-not-implemented".equalsIgnoreCase(iq.getError().getCondition())) {
						listener.onError(FileUpload.InternalError.FEATURE_NOT_SUPPORT.getCode(), item);
					} else {
						listener.onError(InternalError.GENERIC_ERROR.getCode(), item);
					}
				}
			};
			// The request always asks for an mfs server. The upload goes ahead only if the reply
			// also names mfs.
			int result = sendFileSharingRequest(FileServerType.mfs, userIds, channelId, messageContentType, isTranscode, fileSharingCallback);
			// A send that fails at once, for example with no channel, is reported with the send's
			// own code and no task is registered.
			if (result != ElvavoError.NO_ERROR.getCode()) {
				listener.onError(result, item);
			}
		}
	}

	/**
	 * Upload file to server.
	 */
	public void uploadItemToUser(String taskId,
	                             final String toUserId,
	                             final UploadItem item,
	                             IM800Message.MessageContentType messageContentType,
	                             final Store store,
	                             final boolean isTranscode,
	                             final _ProgressListener listener) {
		// Same duplicate-id check as uploadItemToChannel. item and listener must be non-null under
		// the same conditions.
		final String id = !TextUtils.isEmpty(taskId) ? taskId : String.valueOf(item.hashCode());
		if (FileUpload.isPending(id)) {
			listener.onError(ElvavoError.UNKNOWN.getCode(), null);
		} else {
			final ElvavoIQCallback fileSharingCallback = new ElvavoIQCallback() {
				@Override
				public void onResult(final String channelId, final ElvavoIQ response) {
					synchronized (FileUpload.pendingUploads) {
					Future<?> future = ElvavoServiceExecutor.submitIo(new Runnable() {

						@Override
						public void run() {
							boolean hasError = true;

							if (response instanceof FileSharingResponse) {
								Log.debug(FileUpload.class.getSimpleName(), "success to prepare file sharing, start to upload file");
								FileSharingResponse fileSharingResponse = (FileSharingResponse) response;
								FileServerType serverType = fileSharingResponse.getServerType();
								if (FileServerType.mfs.equals(serverType)) {
									Log.debug(FileUpload.class.getSimpleName(), "mfs Type Upload");
									String serverUrl = fileSharingResponse.getUrl();
									String token = fileSharingResponse.getToken();
									if (token != null) {
										URI serverUrlObj = null;
										try {
											serverUrlObj = new URI(serverUrl);
										} catch (URISyntaxException ex) {
											Log.error(FileUpload.class.getSimpleName(), "file upload URISyntaxException:", ex);
										}
										if (serverUrlObj != null) {
											hasError = false;
											// Builds the node from the current user id,
											// URL-encoded except '@', plus
											// assets/channels/<toUserId>/files. For example, user
											// "a b@x" and toUserId "u1" give
											// "a%20b@x/assets/channels/u1/files".
											String destNode = Uri.encode(ElvavoDatabase$User.currentUser.getString(), "@")
													+ "/" + "assets" + "/" + "channels" + "/" + toUserId + "/" + "files";
											doUpload(serverUrlObj, store, item, destNode, token, isTranscode, listener);
										}
									}
								}
							}

							if (hasError) {
								listener.onError(401, null);
							}

							Log.debug("FileUpload removed upload task from list -- " + id);
							FileUpload.removePending(id);
						}
					});

					Log.debug("FileUpload added upload task in list -- " + id);
					FileUpload.pendingUploads.put(id, future);
					}
				}

				@Override
				public void onError(ElvavoIQ iq) {
					Log.debug(FileUpload.class.getSimpleName(), "failed to prepare file sharing:" + iq.getPacketError().getMessage());
					if (XMPPError.Type.CANCEL == iq.getError().getType() && "feature-not-implemented".equalsIgnoreCase(iq.getError().getCondition())) {
						listener.onError(FileUpload.InternalError.FEATURE_NOT_SUPPORT.getCode(), item);
					} else {
						listener.onError(FileUpload.InternalError.GENERIC_ERROR.getCode(), item);
					}
				}
			};
			// The request is addressed to the current user only. The recipient appears only in the
			// upload path.
			Set<String> userIds = new HashSet<>();
			userIds.add(ElvavoDatabase$User.currentUser.getString());
			int result = sendFileSharingRequest(FileServerType.mfs, userIds, null, messageContentType, isTranscode, fileSharingCallback);
			if (result != ElvavoError.NO_ERROR.getCode()) {
				listener.onError(result, item);
			}
		}
	}

	/**
	 * Main upload implementation.
	 *
	 * @return the HTTP status code of the upload, or -1 if the request could not be executed.
	 */
	private int doUpload(URI serverUrl, Store store, UploadItem file,
	                     final String nodeAddress, String token,
	                     final boolean isTranscode,
	                     final _ProgressListener listener) {

		int result;
		final UploadItem item = file;
		// The multipart part below takes its filename from store.filename, set here from the item.
		store.setFilename(file.getName());
		final URI uri = serverUrl.resolve(store.buildPath(nodeAddress));
		// The progress callback is created before the Call exists, so it reaches the call through
		// this reference. The reference is set before execute.
		final AtomicReference<Call> callReference = new AtomicReference<>();

		final String AUTH_HEADER[] = FileUpload.buildAuthHeader(token);
		RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", store.filename,
						new CountingFileRequestBody(new File(file.getPath()),
								store.getMimeType(),
								new CountingFileRequestBody.ProgressListener() {

									// Starts at construction, so the first progress report comes
									// only after more than 150 ms.
									private long lastUpdateTime = System.currentTimeMillis();

									@Override
									public void onProgress(long currentBytes) {

										Log.debug("FileUpload", "<CustomMultiPartEntity> transferred bytes:" + currentBytes + "/" + item.getSize());
										// cancelUpload's cancel(true) interrupts this thread while
										// it writes the body. Thread.interrupted clears the flag,
										// and cancelling the call makes execute throw, so doUpload
										// reports -1.
										if (Thread.interrupted()) {
											Log.info("FileUpload", "FileUpload MFS is interrupted");
											Call call = callReference.get();
											if (call != null) {
												call.cancel();
											}
										} else {
											// Progress is capped at item.getSize() even if
											// more bytes are read from disk than that value.
											if (currentBytes > item.getSize()) {
												currentBytes = item.getSize();
											}
											if (listener != null) {
												long currentMs = System.currentTimeMillis();
												// At most one report per 150 ms. The final chunk can
												// fall inside the window, so the last reported value
												// may be below the file size.
												if (currentMs - lastUpdateTime > 150) {
													lastUpdateTime = currentMs;
													listener.onProgress(currentBytes);
												}
											}
										}
									}
								})
				).build();

		Response response;
		Call call;
		String url;
		try {
			// If the URI cannot become a URL, its plain string is used and the error is logged.
			url = uri.toURL().toString();
		} catch (MalformedURLException e) {
			url = uri.toString();
			Log.error(FileUpload.class.getSimpleName(), e);
		}
		Request.Builder builder = new Request.Builder().header(AUTH_HEADER[0], AUTH_HEADER[1])
				.url(url)
				.post(requestBody);
		if (isTranscode) {
			builder.addHeader("Transcode", "1");
			Log.debug("Header for transcode=1");
		}
		Request request = builder.build();
		call = OkHttpClientBuilder.getClient().newCall(request);
		callReference.set(call);
		long contentLen;
		try {
			// MultipartBody's length includes part headers and boundaries, so the value given to
			// onStart exceeds the file size. Progress values are capped at item.getSize().
			contentLen = requestBody.contentLength();
		} catch (IOException ex) {
			Log.error(FileUpload.class.getSimpleName(), ex);
			contentLen = 0;
		}

		// A multipart body reports -1 when a part's length is unknown. In that case the item's own
		// size is used instead.
		if (contentLen < 0) {
			contentLen = file.getSize();
		}

		if (listener != null) {
			listener.onStart(item, contentLen);
		}

		Log.debug(FileUpload.class.getSimpleName(), "FileBody:" + file.getPath());

		try {
			// Blocks this background thread for the whole upload. Any exception, cancellation
			// included, gives onError(-1) and a return of -1, and onComplete is never called.
			response = call.execute();
		} catch (Exception ex) {
			Log.error(FileUpload.class.getSimpleName(), "file upload exception in httpClient.execute:", ex);
			if (listener != null) {
				listener.onError(-1, item);
			}
			return -1;
		}


		result = response.code();

		Log.debug(FileUpload.class.getSimpleName(), "FileUpload result code: " + result + " successful: " + response.isSuccessful());
		// The body is read only when there is a listener to report to. The result code is returned
		// either way.
		if (listener != null) {
			String resultInStr = null;
			ResponseBody resEntity = response.body();
			InputStream in = null;
			if (resEntity != null) {
				try {
					in = resEntity.byteStream();
					resultInStr = FileUpload.readStream(in);
				} catch (Exception e) {
					Log.error(FileUpload.class.getSimpleName(), "", e);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException io) {
							Log.error(FileUpload.class.getSimpleName(), "", io);
						}
					}
				}
			}

			// An unreadable or missing body is reported as "no content"
			if (resultInStr == null) {
				// For example, a 200 reply whose body cannot be read becomes 204 and is reported
				// through onError.
				result = 204;
			}
			// Only 200 counts as success. Codes such as 201 are passed to onError with that code.
			if (200 == result) {
				Map<String, String> results = FileUpload.parseResponse(resultInStr);
				listener.onComplete(result, item.resolveUrl(serverUrl, store, results), item, results);
			} else {
				listener.onError(result, item);
			}
		}

		// Runs on every path that got a response, including when the stream above was already
		// closed.
		Util.closeQuietly(response.body());
		return result;
	}

	/**
	 * Returns {header name, header value}. Token "t", aid "a" and did "d" give the value '
	 * ELVAVO-SSO token="t", aid="a", did="d"' with its leading space. The log line leaves out the
	 * token.
	 */
	public static String[] buildAuthHeader(String token) {
		String AUTH_HEADER[];
		String applicationId = ElvavoDatabase$SDKConfiguration.applicationIdentifier.getString();
		// The device id comes from the shared ElvavoConnectImpl instance, not from this object's
		// connection.
		String deviceId = ElvavoConnectImpl.getInstance().getConfiguration().getUniqueIdentifier();
		StringBuilder authHeaderInStr = new StringBuilder();
		authHeaderInStr.append(" ELVAVO-SSO ");
		authHeaderInStr.append("token=\"").append(token).append("\"");
		authHeaderInStr.append(", ");
		authHeaderInStr.append("aid=\"").append(applicationId).append("\"");
		authHeaderInStr.append(", ");
		authHeaderInStr.append("did=\"").append(deviceId).append("\"");
		Log.debug("Header for post; aid=\"" + applicationId + "\", did=\"" + deviceId + "\"");
		AUTH_HEADER = new String[]{"Authorization",
				authHeaderInStr.toString()
		};
		return AUTH_HEADER;
	}

	/**
	 * Returns null for a null stream, otherwise the whole content decoded with the platform
	 * default charset. Closes the stream in every case, even when reading throws.
	 */
	public static String readStream(InputStream stream) throws IOException {
		String result = null;
		StringWriter writer = null;
		try {
			if (stream != null) {
				writer = new StringWriter();

				char[] buffer = new char[1024];
				Reader reader = new BufferedReader(
						new InputStreamReader(stream));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
				result = writer.toString();
			}
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return result;
	}

	/**
	 * The body must be a flat JSON object of string values. On any failure, including null input,
	 * the error is logged and the result of Maps.newHashMap() is returned.
	 */
	public static Map<String, String> parseResponse(String res) {

		try {
			return ElvavoJson.objectMapperWithNonNull().readValue(res, new TypeReference<HashMap<String, String>>() {
			});
		} catch (Exception e) {
			Log.error(FileUpload.class.getSimpleName(), "parseResponse Exception:", e);
		}
		return Maps.newHashMap();
	}
}
