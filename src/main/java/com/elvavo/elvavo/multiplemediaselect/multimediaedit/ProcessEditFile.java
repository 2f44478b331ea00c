/*
 * Fills one gallery cell for a media file. For a video, the background step reads a thumbnail from
 * the ImageLoader memory cache under the file URI plus "_", or creates one with ThumbnailUtils and
 * caches it; for a photo it loads nothing. onPostExecute then sets the video bitmap or a
 * placeholder colour, or hands the photo's URI to ImageLoader through a fixed-size ImageAware. It
 * then shows the container for videos, hides it for photos, and shows the badge. Tasks compare
 * equal by path.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.ImageOption;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Display thumbnail on gallery.
 */
public class ProcessEditFile extends AsyncTask<Void, Void, Bitmap> {
    private String path;
    private ImageView imageView;
    private FrameLayout container;
    private ImageView badgeView;
    private MediaType mediaType;
    
    /**
     * Static and shared by all instances. Each constructor overwrites both with the
     * thumbnail_width dimension cut to int (120.7 px gives 120), and ThumbnailImageAware reads
     * them when ImageLoader asks.
     */
    static int thumbnailWidth = 120;
    static int thumbnailHeight = 120;

    public ProcessEditFile(final ImageView imageView, final FrameLayout container, final ImageView badgeView,
                                final String path, final MediaType mediaType) {
        super();
        Context context = imageView.getContext();
        Resources resources = context.getResources();
        float thumbnail = resources.getDimension(R.dimen.thumbnail_width);
        thumbnailHeight = thumbnailWidth = (int) thumbnail;
        
        this.path = path;
        this.imageView = imageView;
        this.container = container;
        this.badgeView = badgeView;
        this.mediaType = mediaType;
	}

    @Override
    protected Bitmap doInBackground(Void... voids) {

        return loadThumbnail(voids);
    }

    /**
     * Returns null if cancelled before starting, and always for photos, whose loading happens in
     * displayThumbnail.
     */
    protected Bitmap loadThumbnail(Void... voids) {
    	
        if (isCancelled()) {
            return null;
        }
        Bitmap bitmap = null;
        Log.debug(getClass().getSimpleName(), Thread.getAllStackTraces().keySet().size() + "");
        //Get the thumbnail of the video file
        if (mediaType != MediaType.PHOTO) {
            try {
                // ProcessVideoFile uses the same key, so a thumbnail made by either task is reused
                // by the other.
                bitmap = ImageLoader.getInstance().getMemoryCache().get(Uri.fromFile(new File(path)).toString() + "_");
            } catch (Exception e) {
                Log.error(ProcessEditFile.class.getSimpleName(), "" + e);
            }

            if (bitmap == null) {
                try {
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (bitmap != null) {
                        ImageLoader.getInstance().getMemoryCache().put(Uri.fromFile(new File(path)).toString() + "_", bitmap);
                    }
                } catch (Exception e) {
                    Log.warn(getClass().getSimpleName(), "Exception when rotating thumbnail for gallery", e);
                } catch (OutOfMemoryError error) {
                    // Out-of-memory while decoding is caught, so the task still finishes and the
                    // cell falls back to the placeholder.
                    Log.error(ProcessEditFile.class.getSimpleName(), "" + error);
                }
            }
        }
        return bitmap;
    }


    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        displayThumbnail(bitmap);
    }

    /**
     * Runs on the main thread via onPostExecute, since it touches views.
     */
    protected void displayThumbnail(final Bitmap bitmap) {
        super.onPostExecute(bitmap);

        boolean decodeToRemote = false;

        if (mediaType == MediaType.PHOTO) {
            ThumbnailImageAware imageAware = new ThumbnailImageAware(this, imageView, decodeToRemote);
            String imageUrl = Uri.fromFile(new File(path)).toString();
            // Reverses the percent escapes that Uri.fromFile adds, so a space in the path is
            // passed as a space rather than %20.
            imageUrl = Uri.decode(imageUrl);

            ImageLoader.getInstance().displayImage(imageUrl, imageAware, ImageOption.GALLERY_OPTIONS.getDisplayImageOptions());

            if (container != null) {
                container.setVisibility(View.GONE);
            }
        } else {
            if (null != bitmap) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.color.gallery_defalut);
            }

            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }
        if (badgeView != null) {
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Equality uses only the path. A task with a null path equals no task, not even itself, while
     * its hashCode falls back to identity.
     */
    @Override
    public int hashCode() {
        return (path != null) ? path.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        boolean ret = false;

        if (obj != null && (obj instanceof ProcessEditFile)) {
            ProcessEditFile task = (ProcessEditFile) obj;
            ret = (path != null && task.path != null && path.equals(task.path));
        }

        return ret;
    }

    /**
     * Reports the shared thumbnail size instead of the view's measured size, so ImageLoader sizes
     * photo decodes to the thumbnail dimension.
     */
    static class ThumbnailImageAware extends ImageViewAware {
        final ProcessEditFile processEditFile;

        ThumbnailImageAware(ProcessEditFile processEditFile, ImageView imageView, boolean decodeToRemote) {
            super(imageView, decodeToRemote);
            this.processEditFile = processEditFile;
        }

        // thumbnail width reported to the image loader
        @Override
        public int getWidth() {
            return ProcessEditFile.thumbnailWidth;
        }

        // thumbnail height reported to the image loader
        @Override
        public int getHeight() {
            return ProcessEditFile.thumbnailHeight;
        }
    }
}
