/*
 * Looks up details for one video id over HTTP on a background thread. The query URL comes from
 * YoutubeUtils. On HTTP 200 the whole body is read as UTF-8 text and parsed into items, and the
 * first item is kept. Success needs that item and is reported on the UI thread through
 * onItemReady. Every other path ends in onFallbackToId with the original id: no context, an empty
 * URL, another status code, an exception or an empty list.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.im.share.utility.YoutubeUtils;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PrepareYouTubeShareTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = PrepareYouTubeShareTask.class.getSimpleName();

	private Context context;
	private String videoId;
	/**
	 * Set only when a parsed response held at least one item.
	 */
	private YoutubeItem item = null;
	private EventListener listener;

	public PrepareYouTubeShareTask(Context context, String videoId, EventListener listener) {
		this.context = context;
		this.videoId = videoId;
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
		return queryVideoInBackground(url);
	}

	protected Boolean queryVideoInBackground(Void... params) {
		if (context != null) {
			boolean fetchSuccess = false;
            // TextUtils.isEmpty below covers both null and empty, and either one skips the network
            // call so the task fails.
            String queryUrl = YoutubeUtils.buildVideoDetailsUrl(context, videoId);
			Log.info(TAG, "mYouTubeID:" + videoId);
			Log.info(TAG, "queryUrl:" + queryUrl);

			if (!TextUtils.isEmpty(queryUrl)) {

				// query youtube detail first
				URL url;
				HttpURLConnection urlConnection = null;

				try {
					url = new URL(queryUrl);
					urlConnection = (HttpURLConnection) url.openConnection();
					// The connect and read phases each give up after 10 seconds; a timeout lands
					// in the catch and the task falls back to the id.
					urlConnection.setReadTimeout(10000);
					urlConnection.setConnectTimeout(10000);

					urlConnection.setUseCaches(false);
					urlConnection.setRequestProperty("Content-type", "application/json");
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(false);
					int responseCode = urlConnection.getResponseCode();

					if (responseCode == HttpURLConnection.HTTP_OK) {
						StringBuilder stringBuilder = new StringBuilder();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(urlConnection.getInputStream(), "utf-8"));

						String line;
						while ((line = reader.readLine()) != null) {
							// Each line gets its newline back, since readLine strips it.
							stringBuilder.append(line).append("\n");
						}
						reader.close();

						List<YoutubeItem> items = YoutubeUtils
								.parseYoutubeItems(stringBuilder.toString());
						if (items != null && items.size() > 0) {
							item = items.get(0);
						}

						fetchSuccess = item != null;
					}
				} catch (Exception e) {
					Log.error(TAG, e.toString(), e);
				}

				// clean up
				if (urlConnection != null) {
					try {
						urlConnection.getInputStream().close();
					} catch (Exception e) {
						Log.error(TAG, "Failed to ic_mp_search_close UrlConnection InputStream", e);
					}

					try {
						urlConnection.disconnect();
					} catch (Exception e) {
						Log.error(TAG, "Failed to disconnect UrlConnection", e);
					}
				}
			}

			return fetchSuccess;
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}

	protected void notifyResult(Boolean success) {
		super.onPostExecute(success);

		if (listener != null) {
			if (success) {
				listener.onItemReady(context, item);
			} else {
				listener.onFallbackToId(context, videoId);
			}
		}
	}

	public interface EventListener {
		void onStart(Context context);

		void onItemReady(Context context, YoutubeItem item);

		void onFallbackToId(Context context, String videoId);
	}
}
