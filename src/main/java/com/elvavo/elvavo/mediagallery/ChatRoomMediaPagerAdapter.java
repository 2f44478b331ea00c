/*
 * Provides full-screen zoomable pages for chat image and video messages read from a cursor. Each
 * page is a PageObject bound to one cursor row: instantiateItem takes a page from the recycle
 * stack or inflates one, binds it as image or video, and records it by row in a map that
 * getPageObject exposes. destroyItem removes the view, releases the page's image state and pushes
 * it back onto the stack. Images load through Fresco from the message's media path, then the
 * cached thumbnail for its embedded URL, then the media item's local file, each used only when the
 * earlier one yields no file. Play-button taps report the page, and single taps on the image
 * report a plain tap.
 */
package com.elvavo.elvavo.mediagallery;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.common.base.Strings;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBMediaItem;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.widget.zoomable.ZoomableDraweeView;
import com.elvavo.elvavo.widget.zoomable.DoubleTapGestureListener;
import com.elvavo.utils.ImageHelper;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.Stack;

class ChatRoomMediaPagerAdapter extends PagerAdapter {
	/**
	 * onItemClick comes from a video page's play button; onSingleTap comes from a single tap on
	 * the image of any page.
	 */
	interface OnItemClickListener {
		void onItemClick(PageObject pageObject);
		void onSingleTap();
	}
	
	private static final String logTag = ChatRoomMediaPagerAdapter.class.getSimpleName();
	
	private Cursor cursor;
	
	private Stack<PageObject> recycledPages = new Stack<PageObject>();
	/**
	 * Keyed by cursor row (itemPos), not by pager position.
	 */
	private SparseArray<PageObject> pageObjects = new SparseArray<PageObject>();
	
	private Context context;
	private OnItemClickListener listener;
	
	ChatRoomMediaPagerAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.verbose(logTag, "instantiateItem: position = " + position);
		PageObject pageObject = null;
		
		// With no usable cursor nothing is added and null is returned, which destroyItem ignores.
		if (cursor != null && !cursor.isClosed()) {
			int size = cursor.getCount();
			
			if (recycledPages.isEmpty()) {
				pageObject = createPageObject(container);
			} else {
				pageObject = recycledPages.pop();
			}
			
			// Example: with 5 rows, position 7 maps to row 2; while positions stay below getCount,
			// itemPos equals position.
			int itemPos = position % size;
			// setPosition moves the cursor and reads the message, so the type below comes from
			// this row.
			pageObject.setPosition(itemPos);
			
			IM800Message.MessageContentType type = pageObject.message.getContentType();
			
			// Only image and video rows are expected here; any other type throws.
			switch (type) {
				case video:
					pageObject.bindVideo();
					break;
				case image:
					pageObject.bindImage();
					break;
				default:
					throw new RuntimeException("Unhandled type in chat room pager = " + type);
			}
			
			// Add as first view of the container
			container.addView(pageObject.itemView, 0);
			// SparseArray.append behaves like put when the key is not larger than the existing
			// keys.
			pageObjects.append(itemPos, pageObject);
		}
		
		return pageObject;
	}
	
	private PageObject createPageObject(ViewGroup container) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Parented only for layout params; the view is added later by instantiateItem.
		View view = inflater.inflate(R.layout.mediagallery_pager_item, container, false);
		view.setClickable(true);
		
		// Position -1 keeps the constructor from touching the cursor; instantiateItem binds the
		// real row afterwards.
		PageObject pageObject = new PageObject(view, -1);
		pageObject.itemView = view;
		// The tag ties the view to its page so isViewFromObject can match them.
		view.setTag(pageObject);
		
		return pageObject;
	}
	
	@Override
	public int getItemPosition(Object object) {
		Log.debug(logTag, "getItemPosition: object = " + object);
		// POSITION_NONE makes the pager destroy and recreate the page; it is kept only when its
		// row still holds the same message id. Example: after a new message lands before row 2,
		// row 2 holds another id, so the page is rebuilt.
		int ret = POSITION_NONE;
		
		if (cursor != null && !cursor.isClosed()) {
			PageObject pageObject = (PageObject) object;
			int itemPos = pageObject.getPosition();
			
			if (itemPos < cursor.getCount()) {
				cursor.moveToPosition(itemPos);
				
				if (TextUtils.equals(ElvavoMessage.fromCursor(cursor).getMessageId(), pageObject.message.getMessageId())) {
					ret = POSITION_UNCHANGED;
				}
			}
		}
		
		return ret;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.debug(logTag, "destroyItem: position = " + position + ", object = " + object);
		
		if (object != null) {
			PageObject pageObject = (PageObject) object;
			// Order matters: release clears the image and sets released before the page is pushed
			// for reuse, and the map entry is removed under the row the page was bound to.
			container.removeView(pageObject.itemView);
			pageObject.release();
			pageObjects.remove(pageObject.getPosition());
			recycledPages.push(pageObject);
		}
	}
	
	@Override
	public int getCount() {
		return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		boolean ret = false;
		Object tag = view.getTag();
		
		if (tag != null) {
			// PageObject does not override equals, so this is an identity check against the tag
			// set in createPageObject.
			ret = tag.equals(object);
		} else {
			Log.error(logTag, "isViewFromObject: did you set the page's view tag?");
		}
		
		return ret;
	}
	
	/**
	 * notifyDataSetChanged makes the pager call getItemPosition for every live page against the
	 * new cursor.
	 */
	void swapCursor(Cursor cursor) {
		this.cursor = cursor;
		notifyDataSetChanged();
	}
	
	void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Keyed by cursor row; returns null when that row has no live page.
	 */
	PageObject getPageObject(int position) {
		return pageObjects.get(position);
	}
	
	/**
	 * Feeds play-button touches to a GestureDetector and reports only confirmed single taps, so a
	 * tap is reported after the double-tap timeout passes.
	 */
	private class PlayTapListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		
		private final GestureDetector detector;
		private final PageObject pageObject;
		
		PlayTapListener(Context context, PageObject pageObject) {
			detector = new GestureDetector(context, this);
			this.pageObject = pageObject;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return detector.onTouchEvent(event);
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (listener != null) {
				listener.onItemClick(pageObject);
				return true;
			} else {
				return false;
			}
		}
	}
	
	private class ChatRoomTapListener extends DoubleTapGestureListener {
		
		private final boolean enabled;
		
		ChatRoomTapListener(ZoomableDraweeView view, boolean enabled) {
			super(view);
			this.enabled = enabled;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// When disabled, double taps are consumed by nobody, so video pages do not zoom on
			// double tap.
			return enabled ? super.onDoubleTapEvent(e) : false;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (listener != null) {
				listener.onSingleTap();
				return true;
			} else {
				return false;
			}
		}
	}
	
	class PageObject {
		
		/**
		 * Set by createPageObject, not by the constructor.
		 */
		private View itemView;
		
		private final View playButton;
		private final CircularProgressView progressBar;
		private final ZoomableDraweeView image;
		
		private final ObjectAnimator fadeAnimator;
		
		/**
		 * Starts true so a fresh page passes the checks in bindImage and bindVideo.
		 */
		private boolean released = true;
		private ElvavoMessage message;
		private int position;
		
		PageObject(View view, int position) {
			setPosition(position);
			
			playButton = view.findViewById(R.id.pager_item_btn_playvideo);
			image = (ZoomableDraweeView) view.findViewById(R.id.pager_item_image);
			progressBar = (CircularProgressView) view.findViewById(R.id.pager_item_progressbar);
			
			// Fades the image's alpha from 0 to 1 over 500 ms; release cancels it.
			fadeAnimator = ObjectAnimator.ofFloat(image, "alpha", 0.0f, 1.0f);
			fadeAnimator.setDuration(500);
			
			image.setAllowTouchInterceptionWhileZoomed(true);
			image.setIsLongpressEnabled(false);
			image.setZoomable(true);
		}
		
		public int getPosition() {
			return position;
		}
		
		public void setPosition(int position) {
			this.position = position;
			
			// -1 marks a page that is not bound to a cursor row yet
			if (position != -1) {
				// Moves the shared cursor, so any later read of another row must move it again;
				// requires a non-null cursor.
				cursor.moveToPosition(position);
				message = ElvavoMessage.fromCursor(cursor);
			}
		}
		
		public void release() {
			this.released = true;
			// Clearing the image and dropping the controller keeps a reused page from briefly
			// showing the previous picture.
			ElvavoImageUtil.getInstance().clear(image);
			
			image.setController(null);
			image.setTouchDelegate(null);
			progressBar.setVisibility(View.GONE);
			
			if (fadeAnimator != null) {
				fadeAnimator.cancel();
			}
		}
		
		/**
		 * Showing the bar always restarts it as indeterminate; the first setProgress call switches
		 * it to a determinate value, e.g. setProgress(40) shows 40.
		 */
		void showProgress(boolean show) {
			progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
			
			if (show) {
				progressBar.setIndeterminate(true);
			}
		}
		
		void setProgress(int progress) {
			if (progressBar.isIndeterminate()) {
				progressBar.setIndeterminate(false);
			}
			
			progressBar.setProgress(progress);
		}
		
		void setDoubleTapEnabled(boolean enable) {
			// Each call installs a new listener, replacing the one from a previous binding.
			image.setTapListener(new ChatRoomTapListener(image, enable));
		}
		
		ElvavoMessage getMessage() {
			return message;
		}
		
		void resetZoom() {
			image.getZoomableController().reset();
		}
		
		private void bindImage() {
			if (!released) {
				throw new RuntimeException("Attempting to re-use an alive page object");
			}
			
			playButton.setVisibility(View.GONE);
			loadImage();
			setDoubleTapEnabled(true);
		}
		
		private void bindVideo() {
			if (!released) {
				throw new RuntimeException("Attempting to re-use an alive page object");
			}
			
			playButton.setVisibility(View.VISIBLE);
			// Video pages report taps only through the play button; the image itself still reports
			// plain single taps.
			playButton.setOnTouchListener(new PlayTapListener(context, this));
			
			progressBar.setVisibility(View.GONE);
			setDoubleTapEnabled(false);
			
			// Video pages load only the cached thumbnail for the embedded URL; with no URL nothing
			// is loaded.
			loadVideoThumbnail();
		}
		
		private void loadVideoThumbnail() {
			Uri uri = getEmbeddedUri();
			
			if (uri != null) {
				loadFromFile(getThumbnailFile(uri));
			}
		}
		
		private void loadImage() {
			Uri uri = getEmbeddedUri();
			File imageFile = null;
			// A non-empty media path wins over the embedded URL's cached thumbnail.
			String filePath = message.getMediaPath();
			
			if (!TextUtils.isEmpty(filePath)) {
				imageFile = new File(filePath);
			} else if (uri != null) {
				imageFile = getThumbnailFile(uri);
			}
			
			loadFromFile(imageFile);
		}
		
		private void loadFromFile(File file) {
			if (file == null) {
				// Falls back to the media item's local file when the earlier sources gave no file.
				file = getLocalFile();
			}
			
			if (file != null) {
				// Each load builds a new controller; setting it replaces any earlier request on
				// this view.
				AbstractDraweeController dynamicDraweeController = Fresco.newDraweeControllerBuilder()
						.setImageRequest(ImageRequest.fromFile(file)).build();
				image.setController(dynamicDraweeController);
			}
		}
		
		private Uri getEmbeddedUri() {
			Uri ret = null;
			MessageElementFactory.EmbeddedFile embeddedFile = message.getEmbeddedFile();
			
			if (embeddedFile != null) {
				String url = embeddedFile.url;
				
				// An empty URL is treated like a missing one and gives no URI.
				if (!Strings.isNullOrEmpty(url)) {
					ret = Uri.parse(url);
				}
			}
			
			return ret;
		}
		
		private File getThumbnailFile(Uri uri) {
			// Thumbnails are cached on disk under the URI's cache key plus ".thumb".
			String key = ElvavoImageUtil.getInstance().getUriCacheKey(uri) + ".thumb";
			return MediaCache.getInstance().getDiskFile(key);
		}
		
		private File getLocalFile() {
			File ret = null;
			DBMediaItem mediaItem = message.getMediaItem();
			
			if (mediaItem != null) {
				String filePath = mediaItem.getFileLocalPath();
				
				if (!TextUtils.isEmpty(filePath)) {
					File file = new File(filePath);
					
					// The local file is used only if ImageHelper accepts it as a valid image;
					// otherwise null is returned.
					if (ImageHelper.isValidImage(file)) {
						ret = file;
					}
				}
			}
			
			return ret;
		}
	}
}
