/*
 * Fetches one URL with an HTTP GET on the AsyncTask background thread and hands the body, as UTF-8
 * text, to a QueryListener on the UI thread. The listener gets onRequestStarted first, then either
 * onRequestFailed or onResult; a cancelled task that did not fail reports nothing. The failed flag
 * is set by downloadContent in the background and read by deliverResult afterwards.
 */
package com.elvavo.elvavo.im.share.utility;

import android.os.AsyncTask;

import com.elvavo.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/*
 * QueryAsyncTask to download web resource via url through HttpURLConnection
 */
public class QueryAsyncTask extends AsyncTask {

	private static final String TAG = QueryAsyncTask.class.getSimpleName();

	private QueryListener listener;

	private String url;

	private boolean failed = false;

	public interface QueryListener {
		void onResult(String result);

		void onRequestStarted();

		void onRequestFailed();
	}

	public QueryAsyncTask(QueryListener listener, String url) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onRequestStarted();
	}

	protected String downloadContent(Object... params) {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			Log.debug("Making Request to: " + url);
			URL urlObj = new URL(url);

			conn = (HttpURLConnection) urlObj.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-type", "application/json");

			// Connection errors, timeouts and HTTP error statuses throw here and end in the failed
			// path.
			inputStream = conn.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			// Each line gets a trailing newline, so a body of "a\r\nb" comes back as "a\nb\n".
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}

			reader.close();
			inputStream.close();

			return sb.toString();
		} catch (Exception e) {
			Log.error(TAG, "QueryAsyncTask", e);
			failed = true;
		} finally {
			IOUtils.closeQuietly(inputStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return downloadContent(params);
	}

	@Override
	protected void onPostExecute(Object o) {
		deliverResult((String) o);
	}

	protected void deliverResult(String o) {
		// Failure wins over cancellation: a failed task reports onRequestFailed even if it was
		// cancelled.
		if (!failed) {
			if (!isCancelled()) {
				listener.onResult(o);
			}
		} else {
			listener.onRequestFailed();
		}

	}
}
