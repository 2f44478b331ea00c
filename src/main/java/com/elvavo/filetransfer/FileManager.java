/*
 * Manages local files and file-sharing requests for one connection. It keeps sentbox and inbox
 * folders under the app cache, writes compressed bitmaps to disk, and sends file-sharing IQ
 * requests over the connection's channel. shareTemporaryFile chains these steps: the IQ reply
 * carries a token that authorizes an HTTP DELETE on a queued task. The DELETE's outcome goes to
 * the ProgressListener, while the IQ callback receives the raw reply.
 */
package com.elvavo.filetransfer;

import android.graphics.Bitmap;

import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.filetransfer.FileServerType;
import com.elvavo.channel.packet.filetransfer.FileSharingRequest;
import com.elvavo.channel.packet.filetransfer.FileSharingResponse;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.network.OkHttpClientBuilder;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoRunnable;
import com.elvavo.utils.ElvavoStringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileManager {
	
	/**
	 * Lets the caller redirect saveBitmap's output; if it returns a null directory, saveBitmap
	 * falls back to sentbox.
	 */
	public interface FileBox {
		File getDirectory();
	}
	
	private final ElvavoConnectImpl connection;
	
	private File sentDir = null;
	private File inboxDir = null;
	private FileBox fileBox = null;
	
	public FileManager(ElvavoConnectImpl connection) {
		this.connection = connection;
		// A failure here is only logged, so sentDir or inboxDir may remain null.
		try {
			File cacheDir = this.connection.getContext().getCacheDir();
			sentDir = new File(cacheDir, "sentbox");
			if (!sentDir.exists()) {
				sentDir.mkdirs();
			}
			
			inboxDir = new File(cacheDir, "inbox");
			if (!inboxDir.exists()) {
				inboxDir.mkdirs();
			}
		}
		catch (Exception e) {
			Log.error("ElvavoConnect", e.getMessage(), e);
		}
	}
	
	public void setFileBox(FileBox fileBox) {
		this.fileBox = fileBox;
	}
	
	/**
	 * Returns null if compression yields no data or writing fails. The file goes into the FileBox
	 * directory when set and non-null, otherwise into sentbox. maxSizeKb bounds the JPEG size
	 * (see TransferImageUtils.compressBitmap).
	 */
	public File saveBitmap(Bitmap bm, int maxSizeKb) {
		// The name comes from the current time, so two saves that format to the same instant share
		// a name, and the second write overwrites the first.
		String fname = createTimestamp() + ".jpeg";
		
		byte[] data = TransferImageUtils.compressBitmap(bm, maxSizeKb, Bitmap.CompressFormat.JPEG);
		
		if (data == null) {
			return null;
		}
		
		try {

			File dir = (fileBox == null ? null : fileBox.getDirectory());
			if (dir == null) {
				dir = sentDir;
			}
			File outputFile = new File(dir, fname);
			// A directory with the same name is removed first. File.delete removes only empty
			// directories, so otherwise the FileOutputStream below fails and null is returned.
			if (outputFile.isDirectory()) {
				outputFile.delete();
			}

			outputFile.createNewFile();
			// make the file readable by others
			try {
				// The permission change runs as an external process. If the process cannot start,
				// the file is still written with default permissions; an interrupt restores the
				// flag and does not stop the save.
				Process chmod = Runtime.getRuntime().exec("chmod 644 " + outputFile.getAbsolutePath());
				chmod.waitFor();
				chmod.destroy();
			} catch (IOException ignored) {
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

			// Passing false truncates any existing file of the same name.
			FileOutputStream fos = new FileOutputStream(outputFile, false);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			
			Log.debug("Saved cache file to:" + outputFile.getAbsolutePath());
			return outputFile;
		}
		catch (FileNotFoundException e) {
			Log.error("ElvavoConnect", e.getMessage(), e);
		}
		catch (IOException e) {
			Log.error("ElvavoConnect", e.getMessage(), e);
		}

		return null;
	}
	
	public static String createTimestamp() {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMDDHHmmssSSSS");
		return sdf.format(now);
	}
	
	/**
	 * Returns the channel's sendIQ result, or NOT_CONNECTED_SERVER's code without sending anything
	 * when there is no channel. A null type leaves the request's default server type, and a null
	 * set adds no recipients.
	 */
	public int requestSharing(FileServerType type, Set<String> to, final ElvavoIQCallback callback) {
		
		ElvavoChannel session = connection.getChannel();
		
		FileSharingRequest request = new FileSharingRequest();
		if (null != type) {
			request.setServerType(type);
		}

		if (to != null) {
			for (String addr : to) {
				request.addAddress(MessageElementFactory.MessageAddresses.Type.to, addr);
			}
		}

		if (session == null) {
			return ElvavoError.NOT_CONNECTED_SERVER.getCode();
		}
		else {
			return session.sendIQ(request, callback);
		}
	}

	// Requests sharing on the mfs server, then deletes the file at url using the returned token.
	public int shareTemporaryFile(String clientFileName, URL url, final ProgressListener listener, final ElvavoIQCallback callback) {
		// The single recipient is the bare address parsed from clientFileName.
		final Set<String> to = Sets.newHashSetWithExpectedSize(1);
		to.add(ElvavoStringUtils.parseBareAddress(clientFileName));

		return requestSharing(FileServerType.mfs, to, new ElvavoIQCallback() {
			@Override
			public void onResult(String messageId, ElvavoIQ reply) {
				// Any other reply type skips the delete and never touches listener, but callback
				// still receives the reply.
				if (reply instanceof FileSharingResponse) {
					final FileSharingResponse response = (FileSharingResponse)reply;
 					// The DELETE runs on a queued task, so callback.onResult below fires before
 					// the delete finishes.
 					new ElvavoRunnable() {
						@Override
						public void run() {
							// listener is called here and in onError without a null check, so
							// callers must pass one.
							listener.onStart(null, -1);
							// The status stays at UNKNOWN's code if the request throws, so any
							// failure ends in onError. Only 200 counts as success, so a 204 goes
							// to onError(204).
							int responseStatus = ElvavoError.UNKNOWN.getCode();
							try {
								OkHttpClient client = OkHttpClientBuilder.getClient();
								Request.Builder builder = new Request.Builder().delete().url(url);
								String token = response.getToken();
								if (token != null) {
									// buildAuthHeader's array holds the header name at index 0 and
									// its value at index 1.
									String[] header = FileUpload.buildAuthHeader(token);
									builder.header(header[0], header[1]);
									Log.debug("upload token: [hidden]");
								}
								Response resp = client.newCall(builder.build()).execute();
								responseStatus = resp.code();
								resp.close();
								Log.debug("response status code:" + responseStatus);
							} catch(Exception e) {
								Log.error("failed to delete file", e);
							}

							if(HttpURLConnection.HTTP_OK == responseStatus)
								listener.onComplete(responseStatus, null, null, new HashMap<String, String>());
							else
								listener.onError(responseStatus, null);

						}
					}.submitQueued();
				}
				if (null != callback) {
					callback.onResult(messageId, reply);
				}
			}
 			
 			@Override
 			public void onError(ElvavoIQ reply) {
 				// After an IQ error no delete is attempted; callback is told first, then listener
 				// receives UNKNOWN's code.
 				if (null != callback) {
 					callback.onError(reply);
 				}
 				
 				listener.onError(ElvavoError.UNKNOWN.getCode(), null);
 			}
 		});
	}
}
