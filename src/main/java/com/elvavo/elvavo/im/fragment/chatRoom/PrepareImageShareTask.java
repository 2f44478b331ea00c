/*
 * Loads a picture from a File or, failing that, a content Uri on a background thread, scaled
 * according to the original flag, and prepares it for sending. For non-original shares the scaled
 * bitmap is also written to a cache file through the connect file manager. A thumbnail is then
 * made and encoded with TransferImageUtils to a path string, and the bitmaps are recycled before
 * the background step ends. onStart runs before the work. Afterwards the UI thread gets either
 * onImageReady, with the cache file, thumbnail field, original flag and encoded path, or
 * onFailure.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.elvavo.Log;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.filetransfer.TransferImageUtils;
import com.elvavo.elvavo.camera.PictureCameraHelper;
import com.elvavo.elvavo.utils.ChatRoomUtil;

import java.io.File;

public class PrepareImageShareTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = PrepareImageShareTask.class.getSimpleName();

	private Context context;
	private Uri uri;
	/**
	 * Only one of uri and file is set, depending on which constructor was used.
	 */
	private File file;
	private boolean original;
	private Bitmap loadedBitmap = null;
	private Bitmap thumbnail = null;
	private File cacheFile = null;
	private String thumbnailPath;
	private EventListener listener;

	public PrepareImageShareTask(Context context, Uri uri, boolean original, EventListener listener) {
		this.context = context;
		this.uri = uri;
		this.original = original;
		this.listener = listener;
	}

	public PrepareImageShareTask(Context context, File file, boolean original, EventListener listener) {
		this.context = context;
		this.file = file;
		this.original = original;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (listener != null) {
			listener.onStart(context);
		}
	}

	@Override
	protected Boolean doInBackground(Void... url) {
		return loadImageInBackground(url);
	}

	/**
	 * The File is tried first, and the Uri only if that gave no bitmap, so a task built from a
	 * File never uses the Uri. Example: original false, the bitmap loads, the cache file is saved
	 * and the thumbnail is made, so this returns true. When original is true no cache file is
	 * written, so onImageReady later receives a null file.
	 */
	protected Boolean loadImageInBackground(Void... params) {
		if (context != null) {
			boolean loadSuccess = true;
			if (file != null) {
				loadedBitmap = ChatRoomUtil.loadScaledBitmap(file, original);
			}

			if (loadedBitmap == null && uri != null) {
				String realPath = PictureCameraHelper.getRealPathFromUri(context, uri);
				if (realPath != null) {
					loadedBitmap = ChatRoomUtil.loadScaledBitmap(new File(realPath), original);
				}
			}

			if (loadedBitmap == null) {
				Log.error(TAG, "Cannot Load Stored Image");
				loadSuccess = false;
			} else {
				Log.info(TAG, "loadedBitmap size=" + loadedBitmap.getWidth() + "*"
					+ loadedBitmap.getHeight());
			}

			if (loadSuccess && !original) {
				try {
					cacheFile = ElvavoConnectImpl.getInstance().getFileManager()
							.saveBitmap(loadedBitmap, 450);
				} catch (Exception e) {
					Log.error(TAG, "Error on Create cache file", e);
					loadSuccess = false;
				}

				if (cacheFile == null) {
					Log.error(TAG, "Null cache file!");
					loadSuccess = false;
				}
			}

			// create a thumbnail and encode it
			if (loadSuccess) {
				thumbnail = ChatRoomUtil.scaleBitmapForUpload(loadedBitmap, original, true);

				if (thumbnail == null) {
					Log.error(TAG, "Error on Create Thumbnail");
					loadSuccess = false;
				} else {
					Log.info(TAG, "loadedBitmapThumbnail size=" + thumbnail.getWidth() + "*"
						+ thumbnail.getHeight());
					thumbnailPath = TransferImageUtils
							.encodeBitmap(thumbnail, Bitmap.CompressFormat.JPEG, 100);
					// Only the encoded path survives, so the thumbnail field is already null by
					// the time notifyResult reads it.
					thumbnail.recycle();
					thumbnail = null;
				}
			}

			// The full bitmap is recycled on success and failure alike, since only the cache file
			// and encoded path are handed on.
			if (null != loadedBitmap) {
				if (!loadedBitmap.isRecycled()) {
					try {
						loadedBitmap.recycle();
					} catch (Exception e) {
						Log.error(TAG, "", e);
					}
				}
				loadedBitmap = null;
			}

			return loadSuccess && (original || cacheFile != null);
		}

		// With no context nothing was loaded and cacheFile is still null, so this yields false.
		return cacheFile != null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}

	protected void notifyResult(Boolean success) {
		super.onPostExecute(success);

		if (listener != null) {
			if (success) {
				listener.onImageReady(context, cacheFile, thumbnail, original, thumbnailPath);
			} else {
				listener.onFailure(context);
			}
		}
	}

	public interface EventListener {
		void onStart(Context context);

		void onImageReady(Context context, File filePath, Bitmap bitmap, boolean original,
		                  String thumbnailPath);

		void onFailure(Context context);
	}
}
