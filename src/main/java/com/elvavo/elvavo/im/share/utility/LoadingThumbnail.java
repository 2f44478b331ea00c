/*
 * Shows an image fetched from a URL, with a progress spinner while it downloads. setImageUrl
 * records the URL, and a LoadThread downloads and decodes it off the UI thread only while the view
 * is attached; detaching cancels the download and attaching starts it again. The thread posts
 * itself to handler, which accepts only the thread still held in loadThread, so replies from
 * replaced or cancelled downloads are dropped. setState maps the VOID, PROCESSING and DISPLAY
 * states to the image and spinner visibility and to the displaying flag.
 */
package com.elvavo.elvavo.im.share.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elvavo.Log;
import com.welvetra.wispiapp.R;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * A bitmap view that hides loading behavior
 *
 */
public class LoadingThumbnail extends FrameLayout
{
	static final String TAG=LoadingThumbnail.class.getSimpleName();
	
	private boolean attached = false;
	
	private ImageView imageView;

	private ProgressBar progressBar;

	Bitmap bitmap;

	LoadThread loadThread;

	private String imageUrl;

	private OnProgressStateListener progressStateListener;

	private boolean displaying;
	
	/*
	 * Inner Classes
	 */

	class LoadThread extends Thread {

		private Handler replyHandler;
		
		private String url;
		
		/**
		 * Written on the UI thread and read on the worker, hence volatile. It only suppresses the
		 * reply; the download itself runs to the end.
		 */
		private volatile boolean cancelled = false;

		Bitmap result;

		public LoadThread(Handler replyHandler, String url) {
			super();
			this.replyHandler = replyHandler;
			this.url = url;
		}
		
		public void cancel()
		{
			cancelled = true;
		}

		@Override
		public void run() {
			super.run();
			InputStream in = null;
			try {
				in = new URL(url).openStream();
				result = BitmapFactory.decodeStream(in);
			} catch(Exception e)
			{
				e.printStackTrace();
				Log.error(TAG,"Could not retrieve bitmap (" + url + ")");
			} finally
			{
				IOUtils.closeQuietly(in);
			}
			// The reply is sent even when decoding failed and result is null, so the view falls
			// back to the empty state.
			if(!cancelled)
			{
				Message message = new Message();
				message.obj = this;
				replyHandler.sendMessage(message);
			}
		}
	}

	public interface OnProgressStateListener
	{
		void onDisplayed();
	}

	enum ViewState
	{
		VOID,
		PROCESSING,
		DISPLAY;
	}

	/**
	 * Created without a Looper, so it runs on the thread that constructs the view, which is where
	 * loadThread and the child views are touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Identity check: a reply from a thread that startLoading has since replaced, or that
			// onDetachedFromWindow has nulled, is ignored.
			if(msg.obj != loadThread)
			{
				return;
			}
			loadThread = null;
			bitmap = ((LoadThread) msg.obj).result;
			showBitmap();
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		startLoading();
	}
	
	
	
	@Override
	protected void onDetachedFromWindow() {
		if(loadThread != null)
		{
			loadThread.cancel();
			loadThread = null;
		}
		attached = false;
		super.onDetachedFromWindow();
	}

	/*
	 * Constructors
	 */

	public LoadingThumbnail(Context context) {
		super(context);
		init(context);
	}

	public LoadingThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingThumbnail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/*
	 * Private
	 */
	private void init(Context context) {
		inflate(context, R.layout.loading_thumbnail, this);
		imageView = (ImageView) findViewById(R.id.thumbnailImageView);
		progressBar = (ProgressBar) findViewById(R.id.progressWheel);
		setState(ViewState.VOID);
	}

	private void setState(ViewState state) {
		switch(state)
		{
			case VOID:
				imageView.setImageResource(android.R.color.transparent);
				imageView.setVisibility(VISIBLE);
				progressBar.setVisibility(VISIBLE);
				displaying = false;
				break;
			case PROCESSING:
				imageView.setVisibility(INVISIBLE);
				progressBar.setVisibility(VISIBLE);
				displaying = false;
				break;
			case DISPLAY:
				imageView.setVisibility(VISIBLE);
				progressBar.setVisibility(GONE);
				displaying = true;
				if(progressStateListener != null)
				{
					progressStateListener.onDisplayed();
				}
				break;
		}
	}

	private void startLoading() {
		// A null, empty or blank URL skips the download and shows the empty placeholder.
		if(imageUrl != null && !imageUrl.trim().isEmpty())
		{
			setState(ViewState.PROCESSING);
			if(loadThread != null)
			{
				loadThread.cancel();
			}
			loadThread = new LoadThread(handler, imageUrl);
			loadThread.start();
		} else
		{
			bitmap = null;
			showBitmap();
		}
	}

	final void showBitmap() {
		if(bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			setState(ViewState.DISPLAY);
		} else
		{
			setState(ViewState.VOID);
		}
	}

	/*
	 * Public methods
	 */
	//record the image url to load, and start downloading
	//if the thumbnail view is not attached to window, downloading is cancelled onDetach and only reloaded onAttach
	public void clearImage()
	{
		// The empty URL clears the view through startLoading when attached. When detached, it is
		// only recorded.
		setImageUrl("");
	}
	
	public void setImageUrl(String imageUrl) {
		// imageUrl must not be null. An unchanged URL returns early, so setting the same URL again
		// does not retry a failed load.
		if(imageUrl.equals(this.imageUrl))
		{
			return;
		}
		this.imageUrl = imageUrl;
		if(!attached)
		{
			return;
		}
		startLoading();
	}

	public boolean isDisplaying()
	{
		return displaying;
	}

	public void setOnProgressStateListener(OnProgressStateListener progressStateListener)
	{
		this.progressStateListener = progressStateListener;
	}
}
