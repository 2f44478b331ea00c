/*
 * Backs a ViewPager that shows one zoomable page per media item from an `AbstractMedia` cursor.
 * `getItem` reads items lazily from the source and caches them by position until `setMedia` swaps
 * the source. `instantiateItem` inflates a page, wraps it in an image or video `PageObject`, and
 * tags the view with it so `isViewFromObject` can match view and page. Live pages are kept in
 * `pages` for `findPage`, and their zoomable thumbnails in `scrollables`, which is returned by
 * `w()`. `destroyItem` removes a page from both lists. Taps go through gesture listeners to the
 * `OnItemClickListener`.
 */
package com.elvavo.elvavo.mediagallery.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.elvavo.mediagallery.loader.AbstractMedia;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.zoomable.DoubleTapGestureListener;
import com.elvavo.elvavo.widget.zoomable.ZoomableDraweeView;
import com.welvetra.wispiapp.R;
import com.r0adkll.slidr.widget.slidraware.SlidrAwareScrollable;
import com.r0adkll.slidr.widget.slidraware.SlidrAwareViewProvider;

import java.io.File;
import java.util.List;

public class MediaPagerAdapter extends PagerAdapter implements SlidrAwareViewProvider  {

    public interface OnItemClickListener {
        void onSingleTap();
        void onMediaClick(MediaItem item);
    }

    /**
     * Holds one pager page: its root view, the media item it shows, and its play button, zoomable
     * thumbnail and progress views. Building one starts the image load and registers the thumbnail
     * with the adapter.
     */
    public static abstract class PageObject {

        final MediaPagerAdapter adapter;
        private final MediaItem item;
        private final View root;

        final View playButton;
        final ZoomableDraweeView thumbnail;
        final CircularProgressView progressBar;

        PageObject(MediaPagerAdapter adapter, View view, MediaItem data) {
            this.adapter = adapter;
            this.item = data;
            this.root = view;

            playButton = view.findViewById(R.id.pager_item_btn_playvideo);
            thumbnail = (ZoomableDraweeView) view.findViewById(R.id.media_thumbnail);
            progressBar = (CircularProgressView) view.findViewById(R.id.pager_item_progressbar);

            // Lets a zoomed image still give touches to a parent, so paging and sliding keep
            // working.
            thumbnail.setAllowTouchInterceptionWhileZoomed(true);

            // Don't need longpress
            thumbnail.setIsLongpressEnabled(false);

            // Do allow pinch zoom panning.
            thumbnail.setZoomable(true);

            loadImage();

            // The thumbnail is added only once, so `destroyItem` can remove it with a single
            // `remove`.
            if(!adapter.scrollables.contains(thumbnail)) {
                adapter.scrollables.add(thumbnail);
            }
        }

        public View getView() {
            return root;
        }

        public MediaItem getItem() {
            return item;
        }

        public void setProgressVisible(boolean visible) {
            int visibility = visible ? View.VISIBLE: View.GONE;
            // The bar only changes state on a real visibility change; showing it starts it as an
            // indeterminate spinner.
            if(visibility != progressBar.getVisibility()) {
                progressBar.setVisibility(visibility);
                progressBar.setIndeterminate(visible);
            }

        }

        public void setProgress(int percentage) {
            // On the first progress update the spinner becomes a determinate bar with its
            // animation reset. Later calls just set the percentage.
            if (progressBar.isIndeterminate()) {
                progressBar.setIndeterminate(false);
                progressBar.resetAnimation();
            }
            progressBar.setProgress(percentage);
        }

        public void loadImage() {
            File file = MediaItem.getFile(item);
            if(file != null) {
                // Files are shown fit-centred and decoded with the adapter's shared resize
                // options; with no file, nothing is loaded.
                ImageManager.getInstance().displayResizedImage(thumbnail, UriUtil.getUriForFile(file), ScalingUtils.ScaleType.FIT_CENTER, adapter.resizeOptions);
            }
        }
    }

    class VideoPage extends PageObject {
        VideoPage(MediaPagerAdapter adapter, View view, MediaItem data) {
            super(adapter, view, data);
            bindTapListeners();
        }

        private void bindTapListeners() {
            thumbnail.setTapListener(new ChatRoomTapListener(thumbnail, true));
            playButton.setOnTouchListener(new PlayTapListener(playButton.getContext(), this));
        }
    }

    /**
     * Inherits the tap wiring of `VideoPage`, so images also get zoom double-tap and single-tap
     * handling.
     */
    class ImagePage extends VideoPage {

        ImagePage(MediaPagerAdapter adapter, View view, MediaItem data) {
            super(adapter, view, data);

            // Remove unnecessary components
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    class ChatRoomTapListener extends DoubleTapGestureListener {

        private final boolean allowDoubleTap;

        ChatRoomTapListener(ZoomableDraweeView view, boolean allowDoubleTap) {
            super(view);
            this.allowDoubleTap = allowDoubleTap;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Double-tap zoom is left to the base listener only when enabled. Both page types pass
            // true.
            return allowDoubleTap && super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap on the image is passed to the adapter listener and consumed.
            listener.onSingleTap();
            return true;
        }
    }

    class PlayTapListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        private final GestureDetector detector;
        private final PageObject page;

        PlayTapListener(Context context, PageObject obj) {
            this.detector = new GestureDetector(context, this);
            this.page = obj;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch on the play button goes to the gesture detector, which decides whether
            // it was a single tap.
            return detector.onTouchEvent(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Reports the page's own item, not a position, so the callback stays valid even if
            // positions shift.
            listener.onMediaClick(page.getItem());
            return true;
        }
    }

    /**
     * Zoomable thumbnails of live pages; `w()` returns this same list, so callers see adds and
     * removes as they happen.
     */
    final List<SlidrAwareScrollable> scrollables = Lists.newArrayList();
    final OnItemClickListener listener;
    final ResizeOptions resizeOptions;
    /**
     * Lazily filled cache of items read from `source`, keyed by pager position and cleared when
     * the source changes.
     */
    private final SparseArray<MediaItem> items = new SparseArray<>();
    private final List<PageObject> pages = Lists.newArrayList();
    private AbstractMedia source;

    public MediaPagerAdapter(OnItemClickListener listener, ResizeOptions resizeOptions) {
        this.listener = listener;
        this.resizeOptions = resizeOptions;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MediaItem data = getItem(position);
        if(data == null) {
            // A position with no item gets a bare Object. `destroyItem` ignores it, and it never
            // matches a view.
            return new Object();
        }

        View view = createPageView(container);
        PageObject obj;
        switch (data.getContentType()) {
            case image:
                obj = new ImagePage(this, view, data);
                break;

            case video:
                obj = new VideoPage(this, view, data);
                break;

            default:
                // Any content type other than image or video stops page creation with an
                // exception.
                throw new RuntimeException("Unhandled type in Media Pager!");
        }

        pages.add(obj);

        // Add view to container
        container.addView(view);

        // Remember view for identifying purposes
        view.setTag(obj);
        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Skips the placeholder objects returned for positions with no item.
        if(!(object instanceof PageObject)) {
            return;
        }
        PageObject page = (PageObject) object;
        scrollables.remove(page.thumbnail);
        container.removeView(page.getView());
        pages.remove(object);
    }

    private View createPageView(ViewGroup parent) {
        // Create view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mediagallery_pager_item, parent, false);
        // A clickable root consumes touches so they do not reach views behind the page.
        view.setClickable(true);
        return view;
    }

    @Override
    public int getCount() {
        // With no source or a closed cursor the pager has no pages.
        return source != null && source.isCursorOpen() ? source.getCursor().getCount() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Object tag = view.getTag();
        if(tag != null) {
            // Compares by `equals`, so the view matches only the `PageObject` stored as its tag.
            return tag.equals(object);
        }

        Log.error("Missing page's view tag?");
        return false;
    }

    public void setMedia(AbstractMedia media) {
        source = media;
        // Cached items belong to the old source, so they are dropped before the pager reloads.
        items.clear();
        notifyDataSetChanged();
    }

    public MediaItem getItem(int position) {
        MediaItem item = items.get(position);
        if(item != null) {
            return item;
        }

        // On a cache miss the item is read from the source and stored, even when it is null. A
        // null stays cached until `setMedia`.
        item = source.getMediaItem(position);
        items.append(position, item);
        return item;
    }

    public PageObject findPage(MediaItem item) {
        for(PageObject page: pages) {
            // A linear search over live pages by item `equals`; it returns null when the item's
            // page has not been created or was destroyed.
            if(page.getItem().equals(item)) {
                return page;
            }
        }
        return null;
    }

    @Override
    public List<SlidrAwareScrollable> w() {
        return scrollables;
    }


}
