/*
 * Supplies ViewPager pages for a list of media objects. Each page is a PageObject wrapping an
 * inflated view that holds a zoomable image, a play button and a progress bar. instantiateItem
 * takes a page from the recycle stack or inflates a new one, then binds it to the media object at
 * the position. It then starts or reuses a background load: a ProcessFullScreenImageFile for
 * photos or a ProcessVideoFile for videos, kept in pageTasks under that position so a revisited
 * position can reuse its result. destroyItem detaches the page from its task, removes its view and
 * pushes it back for reuse. Every load runs on one single-thread executor shared by all adapter
 * instances, so loads run one at a time in submission order.
 */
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
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import com.elvavo.elvavo.multiplemediaselect.multimediafile.ProcessFullScreenImageFile;
import com.elvavo.elvavo.widget.ImageViewTouch;
import com.elvavo.elvavo.widget.ZoomableViewPager;
import android.graphics.Bitmap;

public class MultiMediaEditAdapter extends PagerAdapter implements View.OnClickListener {

    private static final String TAG = MultiMediaEditAdapter.class.getSimpleName();
    private Context context;
    /**
     * Left package-private because PageObject.setPosition reads it to pick the media object for a
     * position.
     */
    ArrayList<MediaObject> mediaObjects = new ArrayList<MediaObject>();

    /**
     * Live pages keyed by their position in mediaObjects. Filled in instantiateItem, emptied in
     * destroyItem, and walked by the touch and zoom helpers.
     */
    private SparseArray<PageObject> pages = new SparseArray<>();
    private OnAdapterChildClickListener childClickListener;
    private OnPageInstantiatedListener pageInstantiatedListener;

    /**
     * Pages removed by destroyItem wait here to be reused, so the layout is inflated only when the
     * stack is empty.
     */
    private Stack<PageObject> recycledPages = new Stack<>();
    /**
     * Scratch rectangle reused by every page's allowsPagerTouch, so a touch check allocates
     * nothing.
     */
    Rect tempRect = new Rect();

    private boolean touchListenersEnabled = true;

    /**
     * One load task per position. Readers test its type with instanceof, so an entry of the other
     * kind (an image task where a video now sits) is treated as absent and replaced.
     */
    SparseArray<AsyncTask<?, ?, ?>> pageTasks = new SparseArray<>();

    /**
     * Static and single-threaded, so loads from all pages and all adapters queue behind one
     * another instead of decoding in parallel.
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

    public void setOnAdapterChildClickListener(OnAdapterChildClickListener listener) {
        childClickListener = listener;
    }

    public void setOnPageInstantiatedListener(OnPageInstantiatedListener listener) {
        pageInstantiatedListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (childClickListener != null) {
            // Both the thumbnail and the play button carry their PageObject as tag, so the
            // listener gets the page and its position without a lookup.
            PageObject pageObject = (PageObject) v.getTag();
            childClickListener.onChildClick(pageObject.getPosition(), v, pageObject);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returning null here is matched by destroyItem, which ignores a null object.
        if (mediaObjects == null) return null;
        PageObject pageObject;

        // Fresh and recycled pages both carry the recycled flag that loadFullScreenImage demands.
        if (recycledPages.isEmpty()) {
            pageObject = createPageObject(container);
        } else {
            pageObject = recycledPages.pop();
        }

        pageObject.thumbnail.setTouchListenersEnabled(touchListenersEnabled);

        // find the true position within the page objects array
        position = position % mediaObjects.size();

        // Because getCount equals the list size, the modulo leaves in-range positions unchanged;
        // with 5 items a position of 7 would map to 2. setPosition then replaces mediaObject with
        // the list entry, so the type test below sees the newly bound item, not the one a recycled
        // page showed before.
        pageObject.setPosition(position);
        if (MediaType.VIDEO.equals(pageObject.mediaObject.getMediaType())) {
            pageObject.loadVideo();
        } else if (MediaType.PHOTO.equals(pageObject.mediaObject.getMediaType())) {
            pageObject.loadFullScreenImage();
        } else {
            // An item that is neither video nor photo is still added as a page, but this call
            // gives it no load and no click handler.
            Log.wtf(TAG, "ERROR");
        }
        container.addView(pageObject.view, 0);

        // append is SparseArray's fast path for keys above the current largest, and it still works
        // for smaller keys.
        pages.append(position, pageObject);
        // Fires after the view is attached, so the listener can work with a page that is already
        // in the container.
        if (pageInstantiatedListener != null) {
            pageInstantiatedListener.onPageInstantiated(position, pageObject.view);
        }
        return pageObject;
    }

    /**
     * Inflates without attaching because instantiateItem adds the view itself. Position -1 makes
     * setPosition skip the list lookup until a real position is set.
     */
    private PageObject createPageObject(ViewGroup container) {
        View itemView =
                LayoutInflater.from(context).inflate(R.layout.edit_item, container, false);
        itemView.setClickable(true);
        PageObject pageObject = new PageObject(this, itemView, -1);

        pageObject.view = itemView;
        // isViewFromObject relies on this tag to match the pager's view to its page object.
        itemView.setTag(pageObject);
        return pageObject;
    }

    public PageObject getPageObject(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {

        // Keep the page only while the same media object is still at its position
        PageObject page = (PageObject)object;
        // Example: after setMediaObjects, a page at position 3 stays only if the new list has at
        // least 4 items and item 3 has the same id. Otherwise POSITION_NONE makes the pager
        // destroy and re-create it.
        int position = page.getPosition();
        boolean updated = (mediaObjects != null) && (position < mediaObjects.size())
                && (mediaObjects.get(position).getId() == page.mediaObject.getId());

        return updated ? POSITION_UNCHANGED : POSITION_NONE;
    }


    // detaches the page and keeps it for reuse
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            PageObject pageObject = (PageObject) object;
            container.removeView(pageObject.view);
            // recycle runs before the page leaves pages and while it still holds its position,
            // because it finds the page's task through that position. The page keeps that old
            // position and media object until its next setPosition.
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
        // PageObject does not override equals, so this is an identity test between the view's tag
        // and the page returned by instantiateItem.
        Object tag = view.getTag();
        if (tag != null) {
            return tag.equals(object);
        }
        Log.wtf(TAG, "error in inViewFromObject. Did you set the page's view tag?");
        return false;
    }

    public void setMediaObjects(ArrayList<MediaObject> mediaObjects) {
        this.mediaObjects = mediaObjects;
        // Cached tasks are keyed by position, and after a list change the same index may name
        // another file, so clearing forces new loads. notifyDataSetChanged then makes the pager
        // ask getItemPosition about every live page.
        pageTasks.clear();
        notifyDataSetChanged();
    }

    public void setTouchListenersEnabled(boolean enabled) {
        // Stored so pages instantiated later get the same setting, and pushed to every live page
        // now.
        touchListenersEnabled = enabled;

        for (int i = pages.size() - 1; i >= 0; --i) {
            PageObject pageObject = pages.valueAt(i);
            pageObject.thumbnail.setTouchListenersEnabled(enabled);
        }
    }


    public void resetAllZoom() {
        // Only live pages are reset; recycled pages are not in pages.
        for (int i=0; i<(pages.size()); i++) {
            PageObject pageObject = pages.valueAt(i);
            if (pageObject != null) {
                pageObject.thumbnail.resetZoom(false);
            }
        }
    }

    public interface OnAdapterChildClickListener {
            public void onChildClick(int position, View v, PageObject pageObject);
        }

    public interface OnPageInstantiatedListener {
            public void onPageInstantiated(int position, View item);
        }

    /**
     * Binds one page's views to the media object at its position and tells the pager whether a
     * touch may move it. Lifecycle: constructed with -1, given a position, loaded as image or
     * video, recycled on destroy, then reused from the stack.
     */
    public static class PageObject implements ZoomableViewPager.PoliteGentlemanListener {
        ImageViewTouch thumbnail;
        protected View playButton;
        ProgressBar progressBar;
        public View view;
        /**
         * True after construction and after recycle; loadFullScreenImage refuses to run otherwise.
         */
        private boolean recycled;

        public MediaObject mediaObject;

        private ObjectAnimator fadeAnimator;

        /**
         * Gives the page access to the adapter's list, task map, scratch rectangle and click
         * routing.
         */
        final MultiMediaEditAdapter owner;

        /**
         * Made once per page and handed to every task the page starts, so a running task can be
         * re-attached with setListener or detached with null.
         */
        private ProcessFullScreenImageFile.OnDisplayListener imageListener;

        private ProcessVideoFile.OnDisplayListener videoListener;

        protected int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
            if (position != -1) {
                mediaObject = owner.mediaObjects.get(position);
            }
        }

        @SuppressLint("NewApi")
        protected PageObject(MultiMediaEditAdapter owner, View view, int position) {
            this.owner = owner;
            this.recycled = true;
            imageListener = new PageObject.ImageReadyListener(this);
            videoListener = new PageObject.VideoBitmapReadyListener(this);

            setPosition(position);

            playButton = view.findViewById(R.id.pager_item_btn_playvideo);
            thumbnail = (ImageViewTouch) view.findViewById(R.id.media_thumbnail);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            thumbnail.setTag(this);
            playButton.setTag(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                fadeAnimator = ObjectAnimator.ofFloat(thumbnail, "alpha", 0.0f, 1.0f);
                fadeAnimator.setDuration(500);
            }
        }

        public void recycle() {
            recycled = true;
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }

            // Detaching the listener keeps a load that finishes later from drawing into this page
            // after it is reused for another position.
            if (owner.pageTasks.get(position) instanceof ProcessFullScreenImageFile) {
                ProcessFullScreenImageFile task = (ProcessFullScreenImageFile) owner.pageTasks.get(position);
                task.setListener(null);
                task.recycleImage();
            }

            if (owner.pageTasks.get(position) instanceof ProcessVideoFile) {
                ProcessVideoFile task = (ProcessVideoFile) owner.pageTasks.get(position);
                task.setListener((ProcessVideoFile.OnDisplayListener) null);
                // clearBitmap leaves hasBitmap true with getBitmap null, which loadVideo reads as
                // a cue to start a fresh task.
                task.clearBitmap();
            }

            // Clears the image so a reused page shows nothing old while its new load runs.
            thumbnail.setImageResource(0);
            thumbnail.setImageDrawable(null);
        }

        @Override
        public boolean allowsPagerTouch(MotionEvent ev) {

            // touches outside the image are always left to the pager
            float x = ev.getX();
            float y = ev.getY();

            thumbnail.getGlobalVisibleRect(owner.tempRect);
            if (owner.tempRect.contains((int) x, (int) y)) {
                return thumbnail.canPassTouch(ev);
            } else return true;
        }

        public void setZoomMode(final ImageViewTouch.ZoomMode mode) {
            thumbnail.setZoomMode(mode);
        }

        /**
         * Picks one of three paths by the task stored for this position. No task, or one whose
         * image is gone, starts a new load on the shared executor; a task holding an image
         * delivers it at once; a task still running gets this page's listener. Zoom stays disabled
         * while the source is chosen and is allowed afterwards. Throws if the page is not marked
         * recycled.
         */
        final void loadFullScreenImage() {
            if (!recycled) {
                throw new RuntimeException("Attempting to re-use an alive page object");
            }

            playButton.setVisibility(View.GONE);
            playButton.setOnClickListener(null);

            thumbnail.setOnClickListener(owner);

            setZoomMode(ImageViewTouch.ZoomMode.DISABLED);
            ProcessFullScreenImageFile processFullScreenImageFile = null;
            if (owner.pageTasks.get(position) instanceof ProcessFullScreenImageFile) {
                processFullScreenImageFile = (ProcessFullScreenImageFile) owner.pageTasks.get(position);
            }

            if (processFullScreenImageFile == null
                    || (processFullScreenImageFile.hasImage() && processFullScreenImageFile.getImage() == null)) {

                processFullScreenImageFile = new ProcessFullScreenImageFile(thumbnail.getContext(),mediaObject.getPath(), imageListener);
                processFullScreenImageFile.executeOnExecutor(MultiMediaEditAdapter.executor);
                owner.pageTasks.put(position, processFullScreenImageFile);

            } else if (processFullScreenImageFile.hasImage()) {
                imageListener.onImageReady(processFullScreenImageFile.getImage());

            } else {
                processFullScreenImageFile.setListener(imageListener);
            }
            setZoomMode(ImageViewTouch.ZoomMode.ALLOW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && thumbnail.getAlpha() == 0.0f) {
                // fade in while the image is still transparent
                fadeAnimator.start();
            }
        }

        /**
         * Follows the same three paths as loadFullScreenImage, using a ProcessVideoFile. Zoom is
         * limited to ALLOW_ONLY_OUT, and the play button is shown and routed to the adapter's
         * onClick. Unlike the image path, it does not check the recycled flag.
         */
        final void loadVideo() {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(owner);
            thumbnail.setOnClickListener(owner);
            setZoomMode(ImageViewTouch.ZoomMode.ALLOW_ONLY_OUT);

            ProcessVideoFile task = null;

            if (owner.pageTasks.get(position) instanceof ProcessVideoFile) {
                task = (ProcessVideoFile) owner.pageTasks.get(position);
            }

            // Example: after recycle called clearBitmap, or after the weak reference was
            // collected, hasBitmap is true but getBitmap is null, so a new task replaces the old
            // one in pageTasks.
            if (task == null || (task.hasBitmap() && task.getBitmap() == null)) {

                task = new ProcessVideoFile(mediaObject.getPath(), videoListener);
                task.executeOnExecutor(MultiMediaEditAdapter.executor);
                owner.pageTasks.put(position, task);

            } else if (task.hasBitmap()) {
                videoListener.onBitmapReady(task.getBitmap());

            } else {
                task.setListener(videoListener);
            }
        }

        /**
         * Static, with an explicit page field. A null bitmap shows the gallery placeholder colour,
         * and the progress bar is hidden either way.
         */
        static class ImageReadyListener implements ProcessFullScreenImageFile.OnDisplayListener {
            final PageObject pageObject;

            ImageReadyListener(PageObject pageObject) {
                this.pageObject = pageObject;
            }

            @Override
            public void onImageReady(final Bitmap result) {
                if (null != result) {
                    this.pageObject.thumbnail.setImageBitmap(result);
                } else {
                    this.pageObject.thumbnail.setImageResource(R.color.gallery_defalut);
                }
                this.pageObject.progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Video counterpart of ImageReadyListener, with the same null placeholder and progress
         * handling.
         */
        static class VideoBitmapReadyListener implements ProcessVideoFile.OnDisplayListener {
            final PageObject pageObject;

            VideoBitmapReadyListener(PageObject pageObject) {
                this.pageObject = pageObject;
            }

            @Override
            public void onBitmapReady(final Bitmap bitmap) {
                if (null != bitmap) {
                    this.pageObject.thumbnail.setImageBitmap(bitmap);
                } else {
                    this.pageObject.thumbnail.setImageResource(R.color.gallery_defalut);
                }
                this.pageObject.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
