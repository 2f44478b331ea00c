/*
 * Shows shared media from one or more chat rooms in a paged grid. onCreate reads the room ids,
 * source name and chat type from the intent and builds the grid. It then picks a channel or chat
 * worker that loads a cursor asynchronously. onMediaReady either closes the screen when nothing
 * was found or fetches the first page. Later pages are fetched when the scroll handler asks for
 * more, and each batch is appended before observation resumes. Tapping an item opens the
 * single-item viewer with the same extras plus the item id.
 */
package com.elvavo.elvavo.mediagallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler.OnPageScrollListener;
import com.elvavo.elvavo.mediagallery.adapter.MediaGridAdapter;
import com.elvavo.elvavo.mediagallery.adapter.MediaItem;
import com.elvavo.elvavo.mediagallery.loader.AbstractMedia;
import com.elvavo.elvavo.mediagallery.loader.MediaChannelWorker;
import com.elvavo.elvavo.mediagallery.loader.MediaChatWorker;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SharedMediaGridActivity extends BaseFragmentActivity implements MediaGridAdapter.OnImageClickListener, AbstractMedia.OnMediaReadyListener {

    private static final long SCROLL_DELAY_MS = TimeUnit.MILLISECONDS.toMillis(200);
    MediaGridAdapter adapter;
    OnPageScrollHandler scrollHandler;

    private ArrayList<String> roomIds;
    private String sourceName;
    private ElvavoChatType chatType;
    private RecyclerView recyclerView;
    private AbstractMedia mediaLoader;

    /**
     * The chat type travels as its enum name so loadExtras can rebuild it with valueOf. CLEAR_TOP
     * closes any activities above an existing instance in the task.
     */
    public static void start(Context context, ElvavoChatType chatType, ArrayList<String> roomIds, String sourceName) {
        Intent intent = new Intent(context, SharedMediaGridActivity.class);

        intent.putStringArrayListExtra("EXTRA_LIST_ROOM_ID", roomIds);
        intent.putExtra("EXTRA_MEDIA_SOURCE_NAME", sourceName);
        intent.putExtra("EXTRA_CHAT_TYPE", String.valueOf(chatType));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediagallery_grid);

        // Initialize
        loadExtras();
        // Order matters: the loader setup needs the recycler view, and the load itself needs
        // roomIds from loadExtras.
        setupRecyclerView();
        setupMediaLoader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.shared_media);
        }

        return true;
    }

    @Override
    public void onMediaReady(AbstractMedia media) {
        // With no items the cursor is closed and the screen finishes, so an empty grid is never
        // left open.
        if (!media.hasItems()) {
            media.closeCursor();
            finish();
        } else {
            Log.debug("Media Item Worker finish loading.");
            loadNextPage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        mediaLoader.closeCursor();
        super.onDestroy();
    }

    @Override
    public void onImageClick(MediaItem item) {
        SharedMediaActivity.start(SharedMediaGridActivity.this, chatType, roomIds, sourceName, item.getId());
    }

    private void loadExtras() {
        Bundle extras = getIntent().getExtras();

        // Without extras there is nothing to show, so it fails at once rather than later on null
        // fields.
        if (extras == null) {
            throw new NullPointerException("No Extras for the Media Grid Activity!");
        }

        // valueOf throws if the extra is missing or not a constant name, so start is the expected
        // way to launch this screen.
        chatType = ElvavoChatType.valueOf(extras.getString("EXTRA_CHAT_TYPE"));
        roomIds = extras.getStringArrayList("EXTRA_LIST_ROOM_ID");
        sourceName = extras.getString("EXTRA_MEDIA_SOURCE_NAME");
    }

    private void setupRecyclerView() {
        adapter = new MediaGridAdapter(this, this);
        adapter.setHasStableIds(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        final int spanCount;
        int orientation = getResources().getConfiguration().orientation;
        // Three columns in portrait, six otherwise; the count is fixed when the activity is
        // created.
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            spanCount = 3;
        } else {
            spanCount = 6;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // Every other item takes a single cell, so a portrait row holds three thumbnails.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 3 spans the whole row
                return (adapter.getItemViewType(position) == 3) ?
                        spanCount : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void setupMediaLoader() {
        scrollHandler = new OnPageScrollHandler(recyclerView, new OnPageScrollListener() {
            @Override
            public void onNextPage() {
                Log.debug("Loading next page...");
                loadNextPage();
            }
        }, SCROLL_DELAY_MS, 0.7F);

        scrollHandler.setEnabled(true);

        // Channels use MediaChannelWorker; every other chat type uses MediaChatWorker.
        if (chatType != ElvavoChatType.CHANNEL) {
            mediaLoader = new MediaChatWorker();
        } else {
            mediaLoader = new MediaChannelWorker();
        }

        // Loading is asynchronous, and this activity is passed as the listener that receives
        // onMediaReady.
        mediaLoader.loadCursorAsync(this, roomIds);
    }

    final void loadNextPage() {
        // Round up to the next full page of 40 items
        int offset = (((adapter.getMediaCount() / 40) + 1) * 40);

        // The request is bounded by the current media count and that offset.
        mediaLoader.fetchMediaItems(new AbstractMedia.OnMediaReceiveListener() {
            @Override
            public void onMediaReceived(List<MediaItem> items) {
                adapter.appendItems(items);
                adapter.notifyDataSetChanged();
                // Scroll observation resumes only after the batch is appended, so the next page
                // request follows this one.
                scrollHandler.startObserving();
            }
        }, adapter.getMediaCount(), offset);
    }
}
