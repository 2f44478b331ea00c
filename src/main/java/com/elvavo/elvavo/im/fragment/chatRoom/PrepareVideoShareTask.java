/*
 * Prepares a picked video for upload on a background thread through
 * ChatRoomUtil.prepareVideoUpload, passing the original flag and a compression callback taken from
 * the listener. The video counts as ready only when upload info comes back with a thumbnail.
 * onStart runs first, then onVideoReady with that info or onFailure, both on the UI thread.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.elvavo.Log;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ChatRoomUtil$UploadVideoInfo;

public class PrepareVideoShareTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = PrepareVideoShareTask.class.getSimpleName();

	private final Context context;
	private final Uri uri;
	private final boolean original;
	/**
	 * Written on the worker thread and read in notifyResult; it stays null until
	 * prepareVideoUpload returns.
	 */
	private ChatRoomUtil$UploadVideoInfo uploadInfo;
	private final EventListener listener;

	public PrepareVideoShareTask(Context context, Uri uri, boolean original, EventListener listener) {
		this.context = context;
		this.uri = uri;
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
	protected Boolean doInBackground(Void... voids) {
		return loadVideoInBackground(voids);
	}

	protected Boolean loadVideoInBackground(Void... params) {
		if (context != null) {
			VideoCameraHelper.VideoCompressionCallback callback = null;
			if(listener != null) {
				// getCompressionCallback is called on the worker thread, not the UI thread.
				callback = listener.getCompressionCallback();
			}
			if (uri != null) {
				uploadInfo = ChatRoomUtil.prepareVideoUpload(context, uri, original, callback, null);
			}

			// A null Uri leaves uploadInfo null, so that case also fails here.
			if (uploadInfo == null || uploadInfo.getThumbnail() == null) {
				Log.error(TAG, "Cannot Load Stored Video: " + (uploadInfo == null ? "info is null " : " thumbnail is null"));
				return false;
			} else {
				Log.info(TAG, "Loaded Video Duration:" + uploadInfo.getDuration());
			}
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}

	protected void notifyResult(Boolean success) {
		super.onPostExecute(success);

		if(listener != null) {
			if (success) {
				listener.onVideoReady(context, uploadInfo);
			} else {
				listener.onFailure(context);
			}
		}
	}

	public interface EventListener {
		void onStart(Context context);

		void onVideoReady(Context context, ChatRoomUtil$UploadVideoInfo uploadInfo);

		void onFailure(Context context);

		VideoCameraHelper.VideoCompressionCallback getCompressionCallback();
	}
}
