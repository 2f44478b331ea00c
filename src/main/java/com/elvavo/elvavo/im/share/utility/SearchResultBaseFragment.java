/*
 * Base list screen for paged web searches. Subclasses supply the first-page and next-page URLs,
 * and each request runs as a QueryAsyncTask that reports back to this fragment through
 * QueryListener, with onResult left to subclasses. onViewCreated adds the list footer and starts
 * the first search; submitting a query in the toolbar SearchView restarts it, and an idle scroll
 * near the list end asks for the next page. runningTasks holds the started tasks so that a restart
 * or onStop can cancel them, and onStop remembers whether work was in flight so onStart can
 * restart a search that is still empty.
 */
package com.elvavo.elvavo.im.share.utility;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.elvavo.main.MainActivity;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all search result fragments. 
 *
 */
public abstract class SearchResultBaseFragment extends ListFragment implements
	SearchView.OnQueryTextListener,
	AbsListView.OnScrollListener,
	QueryAsyncTask.QueryListener
{
	private static final String TAG = SearchResultBaseFragment.class.getSimpleName();
	/**
	 * Created in onCreate, which runs before onViewCreated, so restartSearch can use it from the
	 * first search.
	 */
	public List<AsyncTask> runningTasks;
	protected String query;
	
	private ProgressBar loadingBar;
	/**
	 * Set by onStop when tasks were held, then read and reset by onStart.
	 */
	private boolean searchInterrupted = false;
	private TextView emptyView;
	private ProgressBar footerProgressBar;
	private TextView footerText;
	
	public String mediaType;
	public Double latitude;
	public Double longitude;
	public boolean hasLocation = false;
	protected String searchScope;

	
	/**
	 * Only stores the values. The search itself starts in onViewCreated or on a submitted query.
	 */
	public void setSearchParams(String mediaType, String query, String searchScope)
	{
		this.mediaType = mediaType;
		this.query = query;
		this.searchScope = searchScope;
	}
	
	/**
	 * A location is kept only when both coordinates are given; setSearchParams alone does not
	 * reset it.
	 */
	public void setLocationSearchParams(String mediaType, String query, Double latitude, Double longitude, String searchScope)
	{
		setSearchParams(mediaType, query, searchScope);
		// For example, latitude 1.0 with a null longitude stores the latitude but leaves
		// hasLocation false.
		hasLocation = latitude != null && longitude != null;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, onPrepareOptionsMenu is not called and no search item appears.
		setHasOptionsMenu(true);
		runningTasks = new ArrayList<>();
	}
	
	/**
	 * @return Layout ID of the Fragment.
	 */
	protected int getLayoutId()
	{
		// Overriding layouts need the ids progressbar, tv_no_result and android.R.id.list, since
		// onCreateView uses each lookup without a null check.
		return R.layout.youtube_mostviewed;
	}
	
	/**
	 * Contract to create layout and set onScroll listener.
	 *
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(getLayoutId(), container, false);
		loadingBar = (ProgressBar) view.findViewById(R.id.progressbar);
		emptyView = (TextView) view.findViewById(R.id.tv_no_result);
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setOnScrollListener(this);
		return view;
	}
	
	/**
	 * Sets up the toolbar and the list footer, then starts the search.
	 *
	 */
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.actionbar_toolbar);
		if(toolbar != null)
		{
			((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
			
		}
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerLayout = inflater.inflate(R.layout.media_list_view_footer, null, false);
		footerProgressBar = (ProgressBar) footerLayout.findViewById(R.id.footer_progress_bar);
		footerText = (TextView) footerLayout.findViewById(R.id.footer_text_view);
		// The footer is added before any adapter is set, which older platform ListViews require.
		getListView().addFooterView(footerLayout);
		restartSearch();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A search stopped before any results arrived is started again.
		if (searchInterrupted && (getListAdapter() == null || getListAdapter().getCount() == 0)) {
			restartSearch();
		}
		// Cleared either way, so only the stop right before this start counts.
		searchInterrupted = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// True when the list holds any task. Each task is then cancelled, with interruption
		// allowed, and the list is emptied.
		searchInterrupted = !runningTasks.isEmpty();
		for (AsyncTask asyncTask : runningTasks) {
			asyncTask.cancel(true);
		}
		runningTasks.clear();
	}

	/**
	 * Sets up up Actionbar for search view
	 *
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// Only the fragment that MainActivity reports as current rebuilds the menu, and clear
		// drops any items already in it.
		if(!isActiveFragment()) return;
		menu.clear();
		
		MenuItem searchItem = menu.add(R.string.ss_placeholder_search_media);
		searchItem.setIcon(R.drawable.ic_magnify_white_24dp);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if(activity != null)
		{
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
			SearchView searchView = (SearchView)inflater.inflate(R.layout.search_view, null, false);
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			// The maximum width is the display width, so the expanded view can span the whole
			// toolbar.
			searchView.setMaxWidth(size.x);
			searchView.setOnQueryTextListener(this);
			searchItem.setActionView(searchView);
			searchItem.expandActionView();
			searchView.setQuery(query, false);
			// Clearing focus after setQuery keeps the expanded field from taking focus and raising
			// the keyboard.
			searchView.clearFocus();
			ActionBar actionbar = activity.getSupportActionBar();
			if(actionbar != null)
			{
				actionbar.setDisplayShowCustomEnabled(false);
				actionbar.setDisplayShowTitleEnabled(true);
				actionbar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
				actionbar.setTitle(getString(R.string.ss_placeholder_search_media));
			}
			
			
			
		}
		
	}
	
	@Override
	public boolean onQueryTextSubmit(String newText) {
		query = newText.trim();
		restartSearch();
		// Returning true marks the submit as handled, so SearchView does not launch its own search
		// action.
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Triggers within three rows of the end. With a getCount of 20, which includes the
            // footer, positions 16 and above call loadMore. Each idle stop in that range calls it
            // again, and a null next-page URL is what ends paging.
            if (getListView().getLastVisiblePosition() >= getListView().getCount() - 1 - 3) {
                loadMore();
            }
        }
	}
	
	protected void restartSearch() {
		// An empty query is only logged. The search still runs with whatever URL the subclass
		// builds.
		if(Strings.isNullOrEmpty(query))
		{
			Log.error(TAG,"Query text is null or empty!");
		}
		
		for (AsyncTask asyncTask : runningTasks) {
			asyncTask.cancel(true);
		}
		runningTasks.clear();
		
		// Results of the old query are cleared before the new request. Because the adapter is now
		// null, onRequestStarted shows the central spinner.
		setListAdapter((ListAdapter) null);
		footerProgressBar.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);
		String url = createInitialUrl();
		if (url != null) {
			QueryAsyncTask asyncTask = new QueryAsyncTask(this, url);
			// From Honeycomb on, execute runs tasks one at a time, so the thread pool lets pages
			// and restarts run in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				asyncTask.execute();
			}
			Log.debug(TAG,"Start getting media list, keyword = "
					+ query );
			runningTasks.add(asyncTask);
		} else {
			// No URL counts as a failed request, which shows the empty view.
			onRequestFailed();
		}
	}
	
	/**
	 * @return  Initial http url to perform query.
	 */
	protected abstract String createInitialUrl();
	
	/**
	 * Loads the next set of results.
	 */
	protected void loadMore()
	{
		String url = createNextPageUrl();
		if (url != null) {
			footerProgressBar.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.VISIBLE);
			QueryAsyncTask asyncTask = new QueryAsyncTask(this, url);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				asyncTask.execute();
			}
			Log.debug(TAG,"Start getting media list, keyword="
					+ query  );
			runningTasks.add(asyncTask);
		} else {
			// A null URL means there is no further page, so the footer is hidden.
			footerProgressBar.setVisibility(View.GONE);
			footerText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @return Http url to perform query for next page of data
	 */
	protected abstract String createNextPageUrl();


	@Override
	public void onRequestStarted() {
		hideKeyboard();
		// The central spinner shows only while the list is empty. Later pages rely on the footer.
		if(getListAdapter() == null || getListAdapter().getCount() == 0)
		{
			loadingBar.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestFailed() {
		loadingBar.setVisibility(View.GONE);
		// Results already listed stay visible, and the empty view stays hidden.
		if(getListAdapter() == null || getListAdapter().getCount() == 0)
		{
			emptyView.setVisibility(View.VISIBLE);
		}
		footerProgressBar.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);
	}
	
	protected void hideKeyboard()
	{
		// With no focused view nothing is done. The fragment must still be attached, since
		// getActivity is dereferenced.
		if(getActivity().getCurrentFocus() != null)
		{
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Hides both the central spinner and the empty view, and leaves the footer as it is.
	 */
	public void hideLoading()
	{
		loadingBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}
	
	protected void showEmptyState()
	{
		emptyView.setVisibility(View.VISIBLE);
		footerProgressBar.setVisibility(View.GONE);
	}

	/**
	 * @return Returns if Fragment is in active state.
	 */
	public boolean isActiveFragment() {
		MainActivity activity;
		FragmentActivity curActivity = getActivity();
		if(curActivity instanceof MainActivity)
		{
			activity = (MainActivity) curActivity;
		} else
		{
			// When the fragment is hosted by another activity, the MainActivity instance from
			// getInstance decides instead.
			activity = MainActivity.getInstance();
		}
		if(activity == null)
		{
			Log.error(TAG,"Cannot get MainActivity!!");
			return false;
		}
		return activity.getCurrentFragment() == this;

	}

	@Override
	public boolean onQueryTextChange(String query) {
		// False leaves the default handling. Typing alone never starts a search; only submitting
		// does.
		return false;
	}

}
