/*
 * A base list screen that loads results page by page. When the view is first created it adds a
 * loading footer and starts the first query. After that, each time scrolling stops near the end,
 * it asks the subclass for the next query and runs it in a QueryAsyncTask, which reports back
 * through the QueryListener callbacks. Only the latest task is kept, and onStop cancels it and
 * removes the network listener that onStart added. When the connection comes back, the first query
 * runs again if more items remain and no task is running. Subclasses supply the query strings, the
 * more-items test and the item click handler.
 */
package com.elvavo.elvavo.im.share.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.NetworkStateManager;
import com.elvavo.elvavo.utils.NetworkStateManager.IConnectionChangedListener;
import com.welvetra.wispiapp.R;

public abstract class ShareMostViewedMediaBaseFragment extends ListFragment
        implements AbsListView.OnScrollListener, QueryAsyncTask.QueryListener, IConnectionChangedListener {
    private static final String logTag = ShareMostViewedMediaBaseFragment.class.getSimpleName();

    /**
     * Kept across view creations so the same inflated hierarchy, including the footer added in
     * onViewCreated, is reused when the fragment's view is created again.
     */
    private View rootView;
    private ProgressBar progressBar;
    /**
     * These belong to the footer added once in onViewCreated, and they are set only on the pass
     * that adds it.
     */
    private ProgressBar footerProgressBar;
    private TextView footerTextView;
    private TextView noResultView;

    /**
     * Holds only the most recently started task; onStop and onConnectionChanged look at this one
     * alone.
     */
    private QueryAsyncTask queryTask;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);

            progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
            noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);

            final ListView lv = (ListView) rootView.findViewById(android.R.id.list);
            lv.setOnScrollListener(this);
        } else {
            // The reused view may still be attached to the container from the previous creation.
            // Detaching it first avoids the error Android raises when a view that already has a
            // parent is added again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Zero footers means the root view is new, so the footer is added and loading starts
        // exactly once. A reused root view already carries the footer, and then only the click
        // listener is attached.
        if (getListView().getFooterViewsCount() == 0) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.media_list_view_footer, null, false);

            footerProgressBar = (ProgressBar) layout.findViewById(R.id.footer_progress_bar);
            footerTextView = (TextView) layout.findViewById(R.id.footer_text_view);
            getListView().addFooterView(layout);

            // Automatically start loading media
            runFirstQueryAsyncTask();
        } else {
            getListView().setOnItemClickListener(getItemClickListener());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        NetworkStateManager.getInstance(getContext()).addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
    }

    @Override
    public void onStop() {
        Log.debug(logTag, "onStop");
        super.onStop();

        // The listener is removed before cancelling, so a reconnect can't start a new task until
        // onStart registers it again.
        NetworkStateManager.getInstance(getContext()).removeListener(this);

        if (queryTask != null) {
            Log.debug(logTag, "onStop mGetMediaListAsyncTask.cancel");
            // cancel(true) also interrupts the worker thread. The cancelled task stays in
            // queryTask, and onConnectionChanged treats it as restartable.
            queryTask.cancel(true);
        }
    }

    @Override
    public void onRequestStarted() { /* Do nothing */ }

    /**
     * Only the central spinner is hidden here; the footer views are left unchanged.
     */
    @Override
    public void onResult(String result) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The no-result text appears only when nothing has been loaded yet, so a failed later page
     * keeps the rows already shown and just hides the footer.
     */
    @Override
    public void onRequestFailed() {
        progressBar.setVisibility(View.GONE);

        if (getListAdapter() == null || getListAdapter().getCount() == 0) {
            noResultView.setVisibility(View.VISIBLE);
        }

        footerProgressBar.setVisibility(View.GONE);
        footerTextView.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        /* Do nothing */
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Loads the next page once scrolling stops with the last visible row within three of
            // the end. Example: a getCount() of 25, which includes the footer, gives a threshold
            // of 21, so last positions 21 to 24 trigger it.
            if (getListView().getLastVisiblePosition() >= getListView().getCount() - 1 - 3) {
                runNextQueryAsyncTask();
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean isNetworkConnected) {
        // Restarts only when connected, the subclass reports more items, and no task is in flight:
        // none started, or the last one cancelled or finished.
        if (isNetworkConnected && hasMoreItems() && (queryTask == null || queryTask.isCancelled()
                || queryTask.getStatus() == AsyncTask.Status.FINISHED)) {
            runFirstQueryAsyncTask();
        }
    }

    /**
     * Starts the initial load behind the full-screen spinner, and a null first query does nothing.
     * It uses the thread-pool executor so it runs beside other AsyncTasks instead of queuing
     * behind them.
     */
    protected void runFirstQueryAsyncTask() {
        Log.debug(logTag, "runFirstQueryAsyncTask");

        String youtubeQuery = getFirstQuery();
        if (youtubeQuery != null) {
            progressBar.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);

            queryTask = new QueryAsyncTask(this, youtubeQuery);
            queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A null next query marks the end of the results, so the footer is hidden instead of shown.
     * Before HONEYCOMB, plain execute() is used because executeOnExecutor does not exist there.
     */
    protected void runNextQueryAsyncTask() {
        Log.debug(logTag, "runNextQueryAsyncTask");

        String youtubeQuery = getNextQuery();
        if (youtubeQuery != null) {
            footerProgressBar.setVisibility(View.VISIBLE);
            footerTextView.setVisibility(View.VISIBLE);

            queryTask = new QueryAsyncTask(this, youtubeQuery);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                queryTask.execute();
            }
        } else {
            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.GONE);
        }
    }

    /**
     * An override must still provide the progressbar and tv_no_result ids and a list with
     * Android's list id, because onCreateView looks all three up.
     */
    protected int getLayoutResId() {
        return R.layout.youtube_mostviewed;
    }

    /**
     * Hides the soft keyboard through the focused view's window token; with no focused view
     * nothing happens.
     */
    private void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager in =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns the request for the first page, or null to skip loading.
     */
    protected abstract String getFirstQuery();

    /**
     * Returns the request for the following page, or null when none is left.
     */
    protected abstract String getNextQuery();

    /**
     * Consulted only when the connection comes back, to decide whether to restart loading.
     */
    protected abstract boolean hasMoreItems();

    /**
     * Attached in onViewCreated only when the footer already exists.
     */
    protected abstract AdapterView.OnItemClickListener getItemClickListener();

}
