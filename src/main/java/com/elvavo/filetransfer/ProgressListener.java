package com.elvavo.filetransfer;

import java.util.Map;

/**
 * Callback interface for client to track the status of a file downloading task.
 *
 */
public interface ProgressListener {

	/**
	 * Invoked when the file download starts.
	 * 
	 * @param id
	 *            file ID
	 * @param length
	 *            estimated file size
	 */
	public void onStart(String id, long length);

	/**
	 * Invoked when the file is being downloaded.
	 * 
	 * @param progress
	 *            downloaded file size
	 */
	public void onProgress(long progress);

	/**
	 * Invoked if the complete file is downloaded.
	 * 
	 * @param statusCode
	 *            HTTP status code
	 * @param fileId
	 *            the ID of the downloaded file, which is same as to the
	 *            parameter passed in onStart()
	 * @param filePath
	 *            the path where the file is stored at the local disk storage
	 * @param fileUrls
	 *            the <code>Map</code> of the requested file URLs
	 */
	public void onComplete(int statusCode, String fileId, String filePath, Map<String, String> fileUrls);

	/**
	 * Invoked if any error occurs in the file downloading process.
	 * 
	 * @param code
	 *            the integer code for the error
	 * @param message
	 *            the error message
	 */
	public void onError(int code, String message);

}
