/*
 * Shows profile, cover and thumbnail images in ImageViews through Universal Image Loader, and
 * decodes local image files into plain or circular bitmaps. initialize configures the global
 * loader and must run before any display call uses it. Each display call builds its own options
 * from shared builders, blanks the view when a different URL was shown there before, and hands off
 * to the loader with a listener. On success the listener stores the URI under the view's id in the
 * static loadedUrls map; on failure it retries through loadWithFallback, which pops the holder's
 * user types to find another URL.
 */
package com.elvavo.elvavo.utils.image;

import android.content.Context;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.SystemTools;
import com.elvavo.type.UserProfile.ProfileImageType;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

@Deprecated
public class ImageDownloader implements Serializable {

	final static String LOG_TAG = "ImageDownloader";
	/**
	 * Last successfully loaded URI per view id, read to decide whether a view must be blanked
	 * before a new load; views sharing an id share one entry.
	 */
	static Map<Integer, String> loadedUrls = new HashMap<Integer, String>();
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ImageDownloader instance;

	/**
	 * Shared builder. Each call copies it before setting an icon or displayer, so these do not
	 * carry over to later calls.
	 */
	private DisplayImageOptions.Builder roundedProfileOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(18));

	/**
	 * Base for plain resource images; displayResource sets a zero-length fade-in displayer on this
	 * shared builder itself, so that displayer stays on it.
	 */
	private DisplayImageOptions.Builder plainOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true);

	/**
	 * Same settings as roundedProfileOptions; used as the base for display().
	 */
	private DisplayImageOptions.Builder roundedOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(18));

    public static ImageDownloader getInstance() {
        if(instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    private ImageDownloader() {

    }

    /**
     * Sets a 10 MB LRU memory cache, one cached size per image, last-in-first-out loading on 3
     * threads, and 30 s connect and 60 s read timeouts.
     */
    public static void initialize(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
				.denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPoolSize(3)
				.imageDownloader(new SecureImageDownloader(context, 30000, 60000))
				.build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns false when there is no URL and only a drawable resource is shown, true once a
     * network or URI load has been queued.
     */
    public boolean display(ImageView iconView, ImageHolder holder, String url, BitmapDisplayer displayer) {

		if (url == null) {
            // A positive icon id is used as is; -1 or 0 becomes 0, so the gender icon is tried
            // next.
            int iconResId = holder.iconResId > 0 ? holder.iconResId : 0;

            if (iconResId == 0 && holder.gender != null) {
                iconResId = holder.gender.getIcon();
            }
			displayResource(holder.displayType, iconResId, new ImageViewAware(iconView), displayer);
			return false;
		}
		else if (holder.iconResId == -1 && holder.gender != null) {
			// Writes the gender icon into the caller's holder, so it serves as the empty, fail and
			// loading image below.
			holder.iconResId = holder.gender.getIcon();
		}

        // Built and cloned so the icons and displayer set below stay out of the shared builder.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cloneFrom(roundedOptions.build());

        // The second showImageOnLoading call replaces the null one, so one resource id covers
        // loading, empty URI and failure.
        options.showImageForEmptyUri(holder.iconResId).showImageOnFail(holder.iconResId).showImageOnLoading(
                (Drawable) null).showImageOnLoading(holder.iconResId);

        if (displayer != null) {
            options.displayer(displayer);
        }

		// The copy gets its own clone of the userTypes stack, so retries pop from it without
		// emptying the caller's stack.
		final ImageLoaderHolder imageHolder = new ImageLoaderHolder(holder, iconView, options.build());

		// Clear previously loaded image
		String loadedUrl = loadedUrls.get(imageHolder.targetView.getId());
		// Unlike the other display paths, this one blanks the view only when the holder asks for
		// it through clearOnChange.
		if (!TextUtils.isEmpty(loadedUrl) && !loadedUrl.equals(url) && holder.clearOnChange) {
			imageHolder.targetView.setImageBitmap(null);
		}

		ImageLoader.getInstance().displayImage(url, imageHolder.targetView, imageHolder.options, new AnimateFirstDisplayListener(imageHolder));

		return true;
    }

    public boolean display(ImageView iconView, String url){
        return displayThumbnail(iconView, url, 0);
    }

    /**
     * Uses a new holder whose userTypes stack is empty, so a failed load gets no fallback URL:
     * loadWithFallback returns false at once.
     */
    public boolean displayThumbnail(ImageView iconView, String url, int iconResId) {
        ImageHolder holder = new ImageHolder();
        holder.displayType = DisplayType.MAAIIME_THUMBNAIL;
        holder.iconResId = iconResId;

        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .showImageForEmptyUri(holder.iconResId).showImageOnFail(holder.iconResId).showImageOnLoading(
                        (Drawable) null).showImageOnLoading(holder.iconResId);

        final ImageLoaderHolder imageHolder = new ImageLoaderHolder(holder, iconView, options.build());

        // Clear previously loaded image
        String loadedUrl = loadedUrls.get(imageHolder.targetView.getId());
        if (!TextUtils.isEmpty(loadedUrl) && !loadedUrl.equals(url)) {
            imageHolder.targetView.setImageBitmap(null);
        }

        ImageLoader.getInstance().displayImage(url, imageHolder.targetView, imageHolder.options, new AnimateFirstDisplayListener(imageHolder));

        return true;
    }

    /**
     * Like display(), but starts from roundedProfileOptions and resizes target to the loaded
     * bitmap times scaleFactor.
     */
    public boolean displayScaled(ImageView iconView, ImageHolder holder, String url, BitmapDisplayer displayer, final ImageView target, final double scaleFactor) {

        if (url == null) {
            int iconResId = holder.iconResId > 0 ? holder.iconResId : 0;

            if (iconResId == 0 && holder.gender != null) {
                iconResId = holder.gender.getIcon();
            }
            displayResource(holder.displayType, iconResId, new ImageViewAware(iconView), displayer);
            return false;
        }
        else if (holder.iconResId == -1 && holder.gender != null) {
            holder.iconResId = holder.gender.getIcon();
        }

        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cloneFrom(roundedProfileOptions.build());

        options.showImageForEmptyUri(holder.iconResId).showImageOnFail(holder.iconResId).showImageOnLoading(
                (Drawable) null).showImageOnLoading(holder.iconResId);

        if (displayer != null) {
            options.displayer(displayer);
        }

        final ImageLoaderHolder imageHolder = new ImageLoaderHolder(holder, iconView, options.build());

        // Clear previously loaded image
        String loadedUrl = loadedUrls.get(imageHolder.targetView.getId());
        if (!TextUtils.isEmpty(loadedUrl) && !loadedUrl.equals(url)) {
            imageHolder.targetView.setImageBitmap(null);
        }

        // The override replaces the listener's onLoadingComplete without calling it, so on this
        // path the URI is not stored in loadedUrls.
        ImageLoader.getInstance().displayImage(url, imageHolder.targetView, imageHolder.options, new AnimateFirstDisplayListener(imageHolder) {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Example: a 200x100 bitmap with scaleFactor 1.5 gives a 300x150 target; a factor
                // of zero or less leaves target untouched.
                if (scaleFactor > 0) {
                    ViewGroup.LayoutParams params = target.getLayoutParams();
                    params.width = (int) (loadedImage.getWidth() * scaleFactor);
                    params.height = (int) (loadedImage.getHeight() * scaleFactor);
                    target.setLayoutParams(params);
                    target.setImageBitmap(loadedImage);
                }
            }
        });

        return true;

    }

	/**
	 * Order of choice: a given displayer wins, then PROFILE bitmaps are cut to a circle, and any
	 * other type fades in over 500 ms.
	 */
	public void showBitmap(DisplayType displayType, Bitmap bitmap, ImageViewAware target, BitmapDisplayer displayer) {
		if (displayer != null) {
			displayer.display(bitmap, target, null);
		} else if (displayType == DisplayType.PROFILE) {
            final Bitmap circledBitmap = CircleBitmapHelper.toCircleBitmap(bitmap);
            target.setImageBitmap(circledBitmap);
		} else {
			final BitmapDisplayer fadeIn = new FadeInBitmapDisplayer(500);
			fadeIn.display(bitmap, target, LoadedFrom.NETWORK);
        }
	}

	public void displayResource(DisplayType displayType, int iconResId,	ImageViewAware target, BitmapDisplayer displayer) {
		String imageUri = "drawable://" + iconResId;

		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cloneFrom(
				((displayType == DisplayType.PROFILE) ? roundedProfileOptions
				: plainOptions.displayer(new FadeInBitmapDisplayer(0))).build());

		if (displayer != null) {
			options.displayer(displayer);
		}

		// Passing a null holder means a failed resource load is logged but never retried.
		ImageLoader.getInstance().displayImage(imageUri, target, options.build(),
				new AnimateFirstDisplayListener(null));
	}

    public Bitmap toCircle(Bitmap bitmap) {
        return CircleBitmapHelper.toCircleBitmap(bitmap);
    }

    /**
     * Returns null whenever decodeBitmap does.
     */
    public Bitmap decodeCircle(String filePath, BitmapFactory.Options opts, boolean checkError) {
        Bitmap result = null;
        Bitmap rawBitmap = decodeBitmap(filePath, opts, checkError);
        if (rawBitmap != null) {
            result = toCircle(rawBitmap);
        }
        return result;
    }

    /**
     * Returns null when the path is not an existing file, decoding fails or runs out of memory, or
     * checkError is set and a side is 0.
     */
    public Bitmap decodeBitmap(String filePath, BitmapFactory.Options opts, boolean checkError) {
        Bitmap bitmap = null;
        final File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            try
            {
                // A caller's options object is modified here: inMutable stays true after the call.
                opts = (opts != null) ? opts : new BitmapFactory.Options();
                if (Build.VERSION.SDK_INT >= 11)
                {
                    opts.inMutable = true;
                }
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            } catch (OutOfMemoryError e)
            {
                // The error is swallowed after asking for a collection, so the caller just gets
                // null.
                SystemTools.requestGc();
                Log.warn(LOG_TAG, "OOM do GC!!");
                Log.error(LOG_TAG, e);
            }

            if (bitmap == null) {
                Log.error(LOG_TAG, "error in decoding bitmap for " + filePath);
            }

            if (checkError && bitmap != null && (bitmap.getWidth() == 0 || bitmap.getHeight() == 0)) {
                // The file is deleted only when checkError is set, so a later call will not decode
                // the same bad image again.
                FileUtil.deleteFile(file); // remove user error image
                bitmap = null;
                Log.warn(LOG_TAG, "Get a 0 width or height Bitmap!");
            }
        } else {
            Log.error(LOG_TAG, "File not found: " +  filePath);
        }
        return bitmap;
    }

    /**
     * One listener per load; holder is null for resource loads, which turns retries off.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		private ImageLoaderHolder holder;

		AnimateFirstDisplayListener(ImageLoaderHolder holder) {
			this.holder = holder;
		}

        @Override
        public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
            Log.debug(LOG_TAG, "Load bitmap complete: " + imageUri);

            loadedUrls.put(view.getId(), imageUri);

			// Dropping the holder means a later failure reported to this listener no longer
			// retries.
			holder = null;
        }

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Log.error(LOG_TAG, "Cannot load bitmap: ", failReason.getCause());
			if (holder == null) {
				return;
			}

			// The count lives on the holder, which loadWithFallback hands to the new listener: the
			// first failure makes it 1 and allows a retry, the second makes it 2 and stops.
			holder.recordRetry();

			if (holder.canRetry()) {
				Log.debug(LOG_TAG, "Reloading bitmap! URI: " + imageUri);
				loadWithFallback(holder);
			}
		}
    }

	/**
	 * Opens HTTPS connections with its own TLS socket factory; plain HTTP connections are opened
	 * without it.
	 */
	static class SecureImageDownloader extends BaseImageDownloader {

		private SSLSocketFactory sslSocketFactory;

		public SecureImageDownloader(Context context, int connectTimeout,
				int readTimeout) {
			super(context, connectTimeout, readTimeout);

			try {
				initSslSocketFactory();
			} catch (Exception ex) {
				Log.error(LOG_TAG, "Failed to init SSLSocketFactory", ex);
			}
		}

		private void initSslSocketFactory() throws Exception {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null arguments select the platform's default key managers, trust managers and random
			// source.
			sslContext.init(null, null, null);
			sslSocketFactory = sslContext.getSocketFactory();
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra)
				throws IOException {
			// When the factory could not be created in the constructor, no connection is opened
			// and null is returned.
			if (sslSocketFactory != null) {
				HttpURLConnection connection = createConnection(imageUri, extra);

				if (connection instanceof HttpsURLConnection)
					((HttpsURLConnection) connection)
							.setSSLSocketFactory(sslSocketFactory);

				// Wraps the response in a 32 KB buffer.
				return new BufferedInputStream(connection.getInputStream(),
						32768);
			}

			return null;
		}
	}

	/**
	 * Returns false only when there is no user type left to try; otherwise it queues a load, or
	 * returns true without one when there is no target view.
	 */
	private boolean loadWithFallback(ImageLoaderHolder holder) {

		if (holder.userTypes == null || holder.userTypes.isEmpty()) {
			return false;
		}

		String photoUrl = null;

		do {
			// Stack order means the type pushed last is tried first; the loop goes on until a type
			// yields a URL or the stack is empty.
			UserType type = holder.userTypes.pop();

			switch (type) {
			case ELVAVO:
				if (!TextUtils.isEmpty(holder.userId)) {
					ProfileImageType imageType = null;

					// Any display type not listed passes a null image type to the URL lookup.
					switch (holder.displayType) {
					case PROFILE:
					case PROFILE_FULL:
						imageType = ProfileImageType.source;
						break;

					case COVER_PHOTO:
						imageType = ProfileImageType.profile_cover;
						break;

					case MAAIIME_THUMBNAIL:
						imageType = ProfileImageType.maaiime_thumbnail;
						break;

					default:
						break;
					}
					photoUrl = ManagedObjectFactory$UserProfile.getImageUrl(
							holder.userId, holder.photoUrl, imageType);
				}
				break;

			case NATIVE:
				if ((holder.displayType == DisplayType.PROFILE || holder.displayType == DisplayType.PROFILE_FULL)) {
					// A contact id of -1 means none is known yet, so the user record found by the
					// id string is asked for its native contact.
					if (holder.contactId == -1 && !TextUtils.isEmpty(holder.userId)) {
						DBElvavoUser elvavoUser = ManagedObjectFactory$ElvavoUser.findByJid(holder.userId);
						if (null != elvavoUser && elvavoUser.hasNativeContact()) {
							holder.contactId = elvavoUser.getContactId();
						}
					}
					if (holder.contactId > -1) {
						photoUrl = ChatRoomUtil.getContactPhotoUri(holder.contactId);
						Log.debug(LOG_TAG, "Native Contact photo url="+photoUrl);

						DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
						options.cloneFrom(holder.options);
						// Disk caching is turned off for native contact photos only; the new
						// options replace the holder's for this and later retries.
						options.cacheOnDisk(false);
						holder.options = options.build();
					}
				}
				break;

			default:
				break;
			}
		} while (!holder.userTypes.isEmpty() && photoUrl == null);

		if (holder.targetView == null) {
			return true;
		}

        // Clear previously loaded image
        String loadedUrl = loadedUrls.get(holder.targetView.getId());
        // photoUrl can still be null here if every popped type failed; the null goes to the
        // loader, and the view is blanked if it showed any URL before.
        if (!TextUtils.isEmpty(loadedUrl) && !loadedUrl.equals(photoUrl)) {
            holder.targetView.setImageBitmap(null);
        }
		ImageLoader.getInstance().displayImage(photoUrl, holder.targetView, holder.options,
				new AnimateFirstDisplayListener(holder));

		return true;

	}

	/**
	 * Per-load copy of an ImageHolder plus the target view, the options used and a retry counter.
	 */
	class ImageLoaderHolder extends ImageHolder {

		ImageView targetView;
		DisplayImageOptions options;

		private int retryCount;

		ImageLoaderHolder(ImageHolder imageHolder, ImageView targetView, DisplayImageOptions options) {
			// errorDrawable and clearOnChange are not passed on, so the copy has null and false
			// for them.
			super(imageHolder.displayType, (Stack<UserType>) imageHolder.userTypes.clone(),
                    imageHolder.contactId, imageHolder.userId, imageHolder.thumbnailUrl, imageHolder.photoUrl, imageHolder.gender, imageHolder.iconResId, imageHolder.placeholder);
			this.targetView = targetView;
			this.options = options;
		}

		/**
		 * With the limit of 2, each holder gets one fallback reload after its first failure.
		 */
		boolean canRetry() {
			return retryCount < 2;
		}

		void recordRetry() {
			retryCount++;
		}
	}

	public enum DisplayType {
		PROFILE, PROFILE_FULL, COVER_PHOTO, MAAIIME_THUMBNAIL
	}

	public enum UserType {
		ELVAVO, NATIVE
	}

}
