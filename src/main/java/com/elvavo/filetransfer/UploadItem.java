package com.elvavo.filetransfer;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

/**
 * name and url are only set through the setters. A set name takes precedence over the file's own
 * name in FileUploadItem.
 */
public abstract class UploadItem
{
	String name;

	String url;

	String mimeType;

	/**
	 * Only wraps the path. The file is not opened or checked here.
	 */
	public static UploadItem fromPath(String path) throws FileNotFoundException
	{
		return new FileUploadItem(path);
	}

	public static UploadItem fromFile(File file) throws FileNotFoundException
	{
		return new FileUploadItem(file);
	}

	public abstract long getSize();

	public abstract String getPath();

	public final void setName(final String name)
	{
		this.name = name;
	}

	public abstract String getName();

	public final void setUrl(final String url)
	{
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The MIME type sent with the upload; null until set.
	 */
	public String getMimeType() {
		return mimeType;
	}

	public final void setMimeType(final String mimeType)
	{
		this.mimeType = mimeType;
	}
	
	public abstract void prepare() throws IOException;

	/**
	 * Resolve and pick the file legitimate URL from <code>uri</code> based on
	 * the result <code>Map</code> <code>fileUrlPath</code>
	 * 
	 * @param uri
	 *            URI where to resolve the file URL
	 * @param store
	 *            File server store
	 * @param fileUrlPath
	 *            Map about to upload file based on server returned attributes
	 * @return Resolved file URL
	 */
	public String resolveUrl(URI uri, FileServer.Store store, Map<String, String> fileUrlPath) {
		// Returns null if any argument is null or neither key has a value. "fileUrl" wins over
		// "fileId". A fileId is always placed under Store.files, whatever store is passed.
		if (uri != null && store != null && fileUrlPath != null) {
			String result = null;

			result = fileUrlPath.get("fileUrl");
			// Path is already determined
			if (!TextUtils.isEmpty(result)) return uri.resolve(result).toString();

			// FileId is determined
			result = fileUrlPath.get("fileId");
			if (!TextUtils.isEmpty(result)) return uri.resolve(FileServer.Store.files.buildPath(result)).toString();
		}

		return null;
	}
}
