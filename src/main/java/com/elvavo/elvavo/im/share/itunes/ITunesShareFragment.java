/*
 * Shows a list of iTunes songs and hands the song the user taps to whoever asked for it. With no
 * keyword it loads the top songs for the user's stored country code, and typing a keyword switches
 * to a paged keyword search. Each request runs as a QueryAsyncTask on the thread pool and reports
 * back through onRequestStarted, onResult or onRequestFailed. The fragment keeps started tasks in
 * runningTasks so a new query, or onStop, can cancel them first. Results replace the shared items
 * list that the adapter displays, and a failure before any response has parsed is retried once by
 * re-running the top-songs query with the "us" country code.
 */
package com.elvavo.elvavo.im.share.itunes;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.ShareWebMusicEvent;
import com.elvavo.elvavo.im.share.utility.ITunesUtils;
import com.elvavo.elvavo.im.share.utility.QueryAsyncTask;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ITunesShareFragment extends ITunesFragment implements QueryAsyncTask.QueryListener {

    private static final String TAG = "ITunesShareFragment";

    /**
     * ISO country code put into the top-songs URL; taken from the stored user record, else "us",
     * and switched to "us" by the one-time fallback.
     */
    private String countryCode;
    /**
     * Current search text; empty means the top-songs list is shown, and onResult uses it to choose
     * which parser reads a response.
     */
    private String keyword = "";
    /**
     * Set once a fallback has been tried or any response has parsed; while it is false, a failure
     * triggers one retry with "us".
     */
    private boolean fallbackAttempted;

    private RecyclerView recyclerView;
    private TextView noResultView;

    protected ITunesListAdapter adapter;
    /**
     * Incremented once for each non-empty response and reset when the keyword changes. It is
     * passed as the page offset when building search URLs, so a new search starts at its first item.
     */
    private int pageOffset;
    /** temporary runningTask until network has been finished */
    protected List<AsyncTask> runningTasks = new ArrayList<>();
    protected ProgressBar progressBar;
    /**
     * The adapter displays this same list; each query clears and refills it, so the adapter must
     * be notified after every change.
     */
    protected List<ITunesItem> items = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frag = inflater.inflate(R.layout.fragment_music_mostviewed, container, false);
        recyclerView = (RecyclerView) frag.findViewById(R.id.list);
        progressBar = (ProgressBar) frag.findViewById(R.id.progressbar);
        noResultView = (TextView) frag.findViewById(R.id.tv_no_result);

        noResultView.setVisibility(View.GONE);

        return frag;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is given the items list itself, so the clear and addAll calls in
        // runFirstQuery and onResult become visible only after notifyDataSetChanged.
        adapter = new ITunesListAdapter(getActivity(), items);
        adapter.setItemDelegate(new ITunesListAdapter.ITunesItemDelegate() {
            @Override
            public void onItemClicked(ITunesItem item) {
                ITunesListItemViewHolder.saveToHistory(item);

                // Assumes the parent fragment is an ITunesPagerFragment. A registered callback
                // receives the chosen track as a map; without one, the track is posted on the
                // event bus and the screen is closed.
                final ITunesPagerFragment parent = (ITunesPagerFragment) getParentFragment();
                final ITunesPagerFragment.Callback callback = parent.getCallback();
                if (callback != null) {
                    final Map<String, String> results = new HashMap<>();
                    results.put("trackId", item.getTrackLink());
                    results.put("trackName", item.getTitle());
                    results.put("artistName", item.getArtistName());
                    // Only the first thumbnail URL is passed to the callback, so the item must
                    // hold at least one.
                    results.put("artworkUrl", item.getThumbnailUrls().get(0));
                    results.put("previewUrl", item.getPreviewURL());

                    callback.onResult(results);
                } else {
                    // The event carries the full thumbnail list, and the screen is popped only
                    // while the activity still exists and is not finishing.
                    RxEventBus.getInstance().post(new ShareWebMusicEvent(3412, item.getTrackLink(),
                            item.getTitle(), item.getArtistName(), item.getThumbnailUrls(), item.getPreviewURL()));

                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.onBackPressed();
                    }
                }
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        if (!Strings.isNullOrEmpty(ElvavoDatabase$User.isoCountryCode.getString())) {
            countryCode = ElvavoDatabase$User.isoCountryCode.getString();
        } else {
            // Default if the current device's country code is unsuccessfully read
            countryCode = "us";
        }

        // Runs last because the query URL needs countryCode and result handling needs the adapter.
        runFirstQuery();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Most Popular Music screen", TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview player is static and shared by all rows. Stopping it and letting the rows'
        // listener go keeps audio from playing after the screen leaves the foreground.
        ITunesListItemViewHolder.audioPlayer.stop();
        ITunesListItemViewHolder.audioPlayer.setEventListener(null);
    }

    @Override
    protected void onSearchQueryChanged(String value) {
        // A repeated value is ignored, so the running search is not restarted and its page offset
        // is not reset.
        if (TextUtils.equals(value, keyword)) {
            return;
        }

        adapter.setEmptyState(isSearchActive(), value);
        progressBar.setVisibility(View.VISIBLE);
        keyword = value;
        // A new keyword starts again from the first page; an empty keyword returns to the
        // top-songs list instead of searching.
        pageOffset = 0;

        if (TextUtils.isEmpty(value)) {
            runFirstQuery();
        } else {
            runNextQuery();
        }
    }

    @Override
    protected void onSearchStateChanged(boolean value) {
        // Acts only while the fragment is visible. Closing search clears the keyword and reloads
        // top songs; opening it only updates the adapter's empty state.
        if (!isVisible()) {
            return;
        }

        adapter.setEmptyState(value, keyword);
        if (!value) {
            keyword = "";
            runFirstQuery();
        }
    }

    @Override
    public void onDestroyView() {
        Log.debug(TAG, "onDestroyView");

        // Hides the soft keyboard if a view still holds focus before this view goes away.
        if (getActivity().getCurrentFocus() != null)
            ((InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelRunningTasks();
    }

    private void cancelRunningTasks() {
        // cancel(true) also interrupts a worker thread that is already running; the list is then
        // emptied so it holds only tasks started since the last cancel or result.
        for (AsyncTask task : runningTasks) {
            task.cancel(true);
        }
        runningTasks.clear();
    }

    @Override
    protected String getSearchQuery() {
        Log.debug(TAG, "generateFirstQueryURL");
        // Top-songs URL asking for 25 entries in the current country.
        return ITunesUtils.topSongsUrl(countryCode, 25);
    }

    @Override
    protected String getSearchHint() {
        // Returns a search URL for the next 10 items at pageOffset, or null when the adapter does
        // not exist yet, the list shows more than 90 items, or the keyword cannot be encoded; at
        // 90 items a URL is still built, at 91 it is not.
        final int numItemsToRequest = 10;
        // Only request while the displayed list has not reached the maximum item count
        if (adapter != null && adapter.getItemCount() <= 90) {
            try {
                return ITunesUtils.searchUrl(keyword, numItemsToRequest, pageOffset);
            } catch (UnsupportedEncodingException e) {
                Log.error(TAG, "Failed to encode query text: " + keyword);
            }
        }

        // A null URL makes runNextQuery start no request.
        return null;
    }

    protected void runFirstQuery() {
        Log.debug("runFirstQueryAsyncTask");

        // Earlier requests are cancelled and the list is emptied before the new request starts, so
        // only the newest query is tracked.
        cancelRunningTasks();
        items.clear();
        String url = getSearchQuery();

        if (url != null) {
            Log.debug("runFirstQueryAsyncTask with URL: " + url);
            progressBar.setVisibility(View.VISIBLE);

            QueryAsyncTask task = new QueryAsyncTask(this, url);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.debug(TAG, "Start getting media list, keyword = " + keyword);

            runningTasks.add(task);
        } else {
            // A missing URL is handled as a failed request, which also triggers the fallback
            // retry.
            onRequestFailed();
        }
    }

    protected void runNextQuery() {
        Log.debug("runNextQueryAsyncTask");
        // Unlike runFirstQuery, this neither clears items nor shows the progress bar;
        // onSearchQueryChanged has already shown it, and onResult replaces the items when data
        // arrives.
        cancelRunningTasks();
        String url = getSearchHint();

        if (url != null) {
            Log.debug("runNextQueryAsyncTask with URL: " + url);

            QueryAsyncTask task = new QueryAsyncTask(this, url);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.debug(TAG, "Start getting media list, keyword=" + keyword);
            runningTasks.add(task);
        }
    }

    @Override
    public void onRequestStarted() {
        noResultView.setVisibility(View.GONE);
    }

    @Override
    public void onResult(String response) {
        Log.debug(String.format("Post request Response: %s", response));
        progressBar.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        // The finished task no longer needs cancelling, so the tracking list is emptied.
        runningTasks.clear();
        try {
            // The list is replaced, not appended to. The parser follows the current keyword: empty
            // means a top-songs response, anything else a search response.
            items.clear();
            List<ITunesItem> results;

            if (TextUtils.isEmpty(keyword)) {
                results = ITunesUtils.parseTopSongs(response);
            } else {
                results = ITunesUtils.parseSearchResults(response);
            }

            // Any response that parses, even an empty one, turns off the country fallback; only
            // failures before this point, such as a JSON error on the first load, lead to the
            // retry with "us".
            fallbackAttempted = true;
            if (results.size() > 0) {
                // Counts non-empty responses; the first non-empty search response moves pageOffset
                // from 0 to 1.
                pageOffset++;
                items.addAll(results);
                progressBar.setVisibility(View.GONE);
            } else {
                // An empty result is reported as a failure so the no-result text can appear.
                onRequestFailed();
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Log.warn(TAG, "Failed to parse Json object!", e);
            onRequestFailed();
        }
    }

    private void retryWithFallbackCountry() {
        // Runs at most once per fragment: the flag is set before re-querying, so a later failure
        // only logs.
        if (!fallbackAttempted) {
            Log.error(TAG, "Trying country code us...");

            // Try to run iTunes query again with US country code
            countryCode = "us";
            fallbackAttempted = true;
            runFirstQuery();
        } else {
            Log.error(TAG, "Failed to parse with fallback!");
        }
    }

    @Override
    public void onRequestFailed() {
        progressBar.setVisibility(View.GONE);
        // The no-result text appears only during an active search whose list is empty; top-songs
        // failures leave it hidden.
        noResultView.setVisibility(isSearchActive() && adapter.isEmpty() ? View.VISIBLE : View.GONE);
        Log.error(TAG, "onErrorHandle");
        //Retry with US
        retryWithFallbackCountry();
    }

    @Override
    public void onConnected(IElvavoConnect elvavoConnect) {
    }
}
