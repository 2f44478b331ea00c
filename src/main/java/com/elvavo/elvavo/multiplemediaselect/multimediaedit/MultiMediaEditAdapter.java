package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.Log;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pager adapter whose pages are PageObject holders. Detached holders are stacked and reused by the
 * next instantiateItem, and clicks on page children are forwarded with the holder read from the
 * view tag.
 */
public class MultiMediaEditAdapter extends PagerAdapter implements View.OnClickListener {

    private static final String TAG = MultiMediaEditAdapter.class.getSimpleName();
    private Context context;
    ArrayList<MediaObject> mediaObjects = new ArrayList<MediaObject>();

    /**
     * Live pages keyed by media position; an entry is removed when its page is detached.
     */
    private SparseArray<MultiMediaEditAdapter$PageObject> pages = new SparseArray<>();
    private MultiMediaEditAdapter$OnAdapterChildClickListener childClickListener;
    private MultiMediaEditAdapter$OnPageInstantiatedListener pageInstantiatedListener;

    /**
     * Detached holders waiting for reuse; a new page pops one before inflating another layout.
     */
    private Stack<MultiMediaEditAdapter$PageObject> recycledPages = new Stack<>();
    /**
     * One scratch rect shared by all pages for touch hit tests, so it must only be used on the
     * main thread.
     */
    Rect tempRect = new Rect();

    private boolean touchListenersEnabled = true;

    /**
     * Loading tasks keyed by media position. They outlive the page that started them, so a holder
     * later placed at the same position picks up the result instead of loading again.
     */
    SparseArray<AsyncTask<?, ?, ?>> pageTasks = new SparseArray<>();

    /**
     * One thread shared by all adapters: loads run one at a time, in the order submitted.
     */
    static ExecutorService executor = Executors.newFixedThreadPool(1);

    public MultiMediaEditAdapter(Context context, ArrayList<MediaObject> mediaObjects) {
        super();
        this.context = context;
        this.mediaObjects = mediaObjects;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    public void setOnAdapterChildClickListener(MultiMediaEditAdapter$OnAdapterChildClickListener listener) {
        childClickListener = listener;
    }

    public void setOnPageInstantiatedListener(MultiMediaEditAdapter$OnPageInstantiatedListener listener) {
        pageInstantiatedListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (childClickListener != null) {
            // The thumbnail and the play button both carry the holder as their tag, so either can
            // be the clicked view.
            MultiMediaEditAdapter$PageObject pageObject = (MultiMediaEditAdapter$PageObject) v.getTag();
            childClickListener.onChildClick(pageObject.getPosition(), v, pageObject);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mediaObjects == null) return null;
        MultiMediaEditAdapter$PageObject pageObject;

        if (recycledPages.isEmpty()) {
            pageObject = createPageObject(container);
        } else {
            pageObject = recycledPages.pop();
        }

        // Applied on every reuse, since a recycled holder keeps the setting it had when it was
        // detached.
        pageObject.thumbnail.setTouchListenersEnabled(touchListenersEnabled);

        // find the true position within the page objects array
        position = position % mediaObjects.size();

        // Must come before loading: it picks the media object whose type and path the load uses.
        pageObject.setPosition(position);
        if (MediaType.VIDEO.equals(pageObject.mediaObject.getMediaType())) {
            pageObject.loadVideo();
        } else if (MediaType.PHOTO.equals(pageObject.mediaObject.getMediaType())) {
            pageObject.loadFullScreenImage();
        } else {
            Log.wtf(TAG, "ERROR");
        }
        // Index 0 places the page beneath views already in the container.
        container.addView(pageObject.view, 0);

        // append is fastest for increasing keys; a key below an existing one still lands in order.
        pages.append(position, pageObject);
        if (pageInstantiatedListener != null) {
            pageInstantiatedListener.onPageInstantiated(position, pageObject.view);
        }
        return pageObject;
    }

    private MultiMediaEditAdapter$PageObject createPageObject(ViewGroup container) {
        View itemView =
                LayoutInflater.from(context).inflate(R.layout.edit_item, container, false);
        itemView.setClickable(true);
        // -1 keeps setPosition from reading the list until the page gets a real position.
        MultiMediaEditAdapter$PageObject pageObject = new MultiMediaEditAdapter$PageObject(this, itemView, -1);

        pageObject.view = itemView;
        // isViewFromObject pairs a page with its view through this tag.
        itemView.setTag(pageObject);
        return pageObject;
    }

    public MultiMediaEditAdapter$PageObject getPageObject(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {

        // Keep the page only while the same media object is still at its position
        MultiMediaEditAdapter$PageObject page = (MultiMediaEditAdapter$PageObject)object;
        int position = page.getPosition();
        // A position past the end also drops the page, e.g. position 5 after the list shrank to 5
        // items.
        boolean updated = (mediaObjects != null) && (position < mediaObjects.size())
                && (mediaObjects.get(position).getId() == page.mediaObject.getId());

        return updated ? POSITION_UNCHANGED : POSITION_NONE;
    }


    // detaches the page and keeps it for reuse
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            MultiMediaEditAdapter$PageObject pageObject = (MultiMediaEditAdapter$PageObject) object;
            container.removeView(pageObject.view);
            pageObject.recycle();
            pages.remove(pageObject.getPosition());
            recycledPages.push(pageObject);
        }
    }

    @Override
    public int getCount() {
        if (mediaObjects == null) return 0;
        return mediaObjects.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Object tag = view.getTag();
        if (tag != null) {
            return tag.equals(object);
        }
        Log.wtf(TAG, "error in inViewFromObject. Did you set the page's view tag?");
        return false;
    }

    /**
     * The list is kept as given, not copied.
     */
    public void setMediaObjects(ArrayList<MediaObject> mediaObjects) {
        this.mediaObjects = mediaObjects;
        pageTasks.clear();
        notifyDataSetChanged();
    }

    public void setTouchListenersEnabled(boolean enabled) {
        touchListenersEnabled = enabled;

        // Only live pages are updated; recycled holders pick up the flag in instantiateItem.
        for (int i = pages.size() - 1; i >= 0; --i) {
            MultiMediaEditAdapter$PageObject pageObject = pages.valueAt(i);
            pageObject.thumbnail.setTouchListenersEnabled(enabled);
        }
    }


    public void resetAllZoom() {
        // Only pages currently attached are reset.
        for (int i=0; i<(pages.size()); i++) {
            MultiMediaEditAdapter$PageObject pageObject = pages.valueAt(i);
            if (pageObject != null) {
                pageObject.thumbnail.resetZoom(false);
            }
        }
    }
}
