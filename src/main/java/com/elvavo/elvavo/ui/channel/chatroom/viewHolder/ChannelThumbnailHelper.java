/*
 * Sizes and fills a chat-room ImageView with the thumbnail of one channel post. bindPost first
 * runs bindSize, which works out a target size from the content type and either resizes, keeps or
 * hides the view, and then runs loadThumbnail, which picks a source for that type: a downloaded
 * asset, a local or cached file, a remote thumbnail URL, or a thumbnail request. File and cached
 * images go through the Universal Image Loader singleton, and the result reaches the view through
 * the inner Listener. The ImageView tag, the current postData and the target size are state shared
 * by these paths, so stale loads can be dropped when the view is bound to another post.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.asset.ElvavoAssetManager;
import com.elvavo.asset.utils.AssetSize;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseThumbnailCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.asset.Asset;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.asset.AssetUtils.AssetType;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.image.ImageDownloader;
import com.elvavo.elvavo.utils.image.ImageHolder;
import com.elvavo.elvavo.utils.image.ImageRadius;
import com.elvavo.elvavo.utils.image.LoadImageParams;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.elvavo.elvavo.utils.image.UniversalImageLoader;
import com.elvavo.elvavo.utils.image.asset.AssetThumbnailScale;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.MediaHelper;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import com.elvavo.elvavo.utils.asynctask.ManagedAsyncTask;
import com.elvavo.elvavo.utils.image.CrossFadeBitmapDisplayer;
import com.elvavo.elvavo.utils.asset.IAssetDownloadListener;
import com.elvavo.utils.ElvavoServiceExecutor;
import java.io.Serializable;

/**
 * One helper is meant to serve one ImageView; it keeps the post it last bound so that asynchronous
 * results for an earlier post can be recognised and ignored.
 */
public class ChannelThumbnailHelper {
    private static final String TAG = "ChannelThumbnailHelper";
    ImageView imageView;
    PostData postData;
    Context context;

    Callback callback;
    private LoadImageTaskManager imageTaskManager;
    private BaseThumbnailCallback thumbnailCallback;
    private ThumbnailData thumbnailData;
    private NonViewAware nonViewAware;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Zero in either target dimension means no usable size is known; loadThumbnail then does
     * nothing unless measured layout params were captured.
     */
    private int targetWidth = 0;
    private int targetHeight = 0;

    /**
     * Shared by every loadImage call of this helper, so all completed or failed loads end in the
     * same display and callback logic.
     */
    Listener listener = new Listener(this);
    /**
     * Maps a post key to the preview path of its downloaded asset; it is filled in loadAsset and
     * only read through this map.
     */
    HashMap<String, String> previewPaths;

    // Only the second task manager is kept
    public ChannelThumbnailHelper(LoadImageTaskManager taskManager, LoadImageTaskManager imageTaskManager, ImageView imageView,
                                  View.OnClickListener listener, BaseThumbnailCallback thumbnailCallback) {
        this.imageTaskManager = imageTaskManager;
        this.previewPaths = new HashMap<>();

        this.imageView = imageView;
        // The click listener is set on the image view itself, so a tap anywhere on the thumbnail
        // reaches it.
        this.imageView.setOnClickListener(listener);
        this.thumbnailCallback = thumbnailCallback;
        // The context is taken from the view, so resource and display metric lookups follow the
        // view's own configuration.
        this.context = this.imageView.getContext();
    }

    /**
     * This form leaves the task manager and the thumbnail callback null, so no thumbnail request
     * is ever sent.
     */
    public ChannelThumbnailHelper(ImageView imageView) {
        this.previewPaths = new HashMap<>();
        this.imageView = imageView;
        this.context = this.imageView.getContext();
    }

    public void bindPost(PostData postData, int availableWidth) {
        // The post must be stored before loading, because async callbacks compare their post key
        // against this field to discard results for a post that is no longer shown.
        this.postData = postData;
        bindSize(postData, availableWidth);
        loadThumbnail(postData);
    }

    public void bindPost(PostData postData) {
        // An available width of zero makes computeDimensions use the full screen width as the
        // bounding box.
        bindPost(postData, 0);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /*
     * Calculate dimensions and apply on size
     */
    public void bindSize(PostData data, int availableWidth) {
        int[] dimensions = null;
        boolean willChangeWidth = false;
        boolean willChangeHeight = true;

        // Each branch sets what applyDimensions will leave alone: when both flags end true the
        // measured view size is kept; otherwise the flags mark which side of the layout params
        // stays untouched.
        IM800Message.MessageContentType contentType = data.getContentType();
        if (contentType != null) {
            switch (contentType) {
                default:
                    // For image, video and link posts the size comes from the aspect ratio; with
                    // width flagged and height not, only the layout height is changed and the
                    // width keeps its layout value.
                    dimensions = computeDimensions(data.getAspectRatio(), availableWidth);
                    willChangeWidth = true;
                    willChangeHeight = false;
                    break;
                case sticker: {
                    // Stickers and animations use the asset's own pixel size scaled for the
                    // screen, and both layout sides are set; an unknown size falls back to a
                    // square of the default asset dimension.
                    AssetSize size = ElvavoAssetManager.getInstance().getAssetSize(data.getEmbeddedResource().resourceId);
                    if (size == null) {
                        int dimension = context.getResources().getDimensionPixelSize(R.dimen.channel_post_default_asset_size);
                        dimensions = new int[]{dimension, dimension};
                        willChangeHeight = false;
                        break;
                    }
                    double scale = getAssetScale(context, AssetUtils.AssetType.Sticker);
                    int scaledWidth = (int) (size.width * scale);
                    int scaledHeight = (int) (size.height * scale);
                    dimensions = new int[]{scaledWidth, scaledHeight};
                    willChangeHeight = false;
                    break;
                }
                case animation: {
                    AssetSize size = ElvavoAssetManager.getInstance().getAssetSize(data.getEmbeddedResource().resourceId);
                    if (size == null) {
                        int dimension = context.getResources().getDimensionPixelSize(R.dimen.channel_post_default_asset_size);
                        dimensions = new int[]{dimension, dimension};
                        willChangeHeight = false;
                        break;
                    }
                    double scale = getAssetScale(context, AssetUtils.AssetType.Animation);
                    int scaledWidth = (int) (size.width * scale);
                    int scaledHeight = (int) (size.height * scale);
                    dimensions = new int[]{scaledWidth, scaledHeight};
                    willChangeHeight = false;
                    break;
                }
                // Voice stickers leave both flags true with no dimensions, so the view keeps its
                // measured size and is just made visible.
                case voice_sticker:
                    willChangeWidth = true;
                    break;
            }
        } else {
            // With no content type both flags are false and dimensions stay null, so
            // applyDimensions hides the view and zeroes the target size.
            willChangeHeight = false;
        }
        applyDimensions(dimensions, willChangeWidth, willChangeHeight);
    }

    /**
     * Three outcomes: both sides skipped keeps the measured size, valid positive dimensions set
     * the unskipped sides and notify the callback, and anything else hides the view with a zero
     * target size.
     */
    void applyDimensions(int[] dimensions, boolean skipWidth, boolean skipHeight) {
        if (skipWidth && skipHeight) {
            // The measured size can be zero before the first layout pass; loadThumbnail then
            // relies on the captured layout params being non-zero.
            targetWidth = imageView.getMeasuredWidth();
            targetHeight = imageView.getMeasuredHeight();
            layoutParams = imageView.getLayoutParams();
            imageView.setVisibility(View.VISIBLE);
        } else if (dimensions != null && dimensions[0] > 0 && dimensions[1] > 0) {
            // The local layoutParams below shadows the field, so the field is only assigned in the
            // measured-size branch.
            targetWidth = dimensions[0];
            targetHeight = dimensions[1];
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (!skipWidth) layoutParams.width = targetWidth;
            if (!skipHeight) layoutParams.height = targetHeight;
            imageView.setLayoutParams(layoutParams);
            imageView.setVisibility(View.VISIBLE);
            // The callback hears the full target size even when one side of the layout params was
            // left untouched.
            if (callback != null) callback.onSizeChanged(targetWidth, targetHeight);
        } else {
            // Missing, zero or negative dimensions end here, so a post whose size cannot be worked
            // out is not shown at all.
            targetWidth = 0;
            targetHeight = 0;
            imageView.setVisibility(View.GONE);
        }
    }

    private int[] computeDimensions(float rawRatio, int availableWidth) {
        // The bounding box is the screen size minus the given width; for example a 1080 by 1920
        // screen with 120 passed in gives a 960 by 1920 box that MediaHelper scales by the ratio.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels - availableWidth;
        int height = metrics.heightPixels;

        if (rawRatio > 0 && width > 0 && height > 0)
            return MediaHelper.scaleDimensions(width, height, rawRatio);
        // Null for a non-positive ratio or box, which applyDimensions turns into a hidden view.
        return null;
    }

    /*
     * Load thumbnail
     */
    private void loadThumbnail(PostData postData) {
        // No dimensions, it might needs bindSize
        if ((layoutParams == null || layoutParams.height == 0 || layoutParams.width == 0) &&
                (targetWidth == 0 || targetHeight == 0)) {
            return;
        }

        if (postData != null) {
            Uri uri;
            IM800Message.MessageContentType contentType = postData.getContentType();

            if (contentType != null) {
                switch (contentType) {
                    case sticker:
                        // The three asset types all go through loadAsset and differ only in the
                        // asset type, which sets both the download kind and the display scale.
                        loadAsset(postData.getPostKey(), postData.getEmbeddedResource(), AssetUtils.AssetType.Sticker);
                        break;
                    case voice_sticker:
                        loadAsset(postData.getPostKey(), postData.getEmbeddedResource(), AssetUtils.AssetType.VoiceSticker);
                        break;
                    case animation:
                        loadAsset(postData.getPostKey(), postData.getEmbeddedResource(), AssetUtils.AssetType.Animation);
                        break;

                    case image:
                        // File URIs are only tried with the Universal Image Loader; any other
                        // loader, or no task manager, falls straight to the cached full-size
                        // remote image.
                        if (imageTaskManager != null && imageTaskManager.getImageLoader() instanceof UniversalImageLoader) {
                            if(postData.getLocalPath() != null) {
                                uri = Uri.parse("file://" + postData.getLocalPath());
                                // Local and on-disk media are decoded at a quarter of the target
                                // size; a 800 by 600 target loads at 200 by 150.
                                displayUri(uri, targetWidth/4, targetHeight/4, true);
                            }
                            else {
                                // A media URI that is missing or not yet on disk falls back to the
                                // cached copy of the remote URL, loaded at full target size; if
                                // that copy is missing too, loadImage gets null and asks for a
                                // thumbnail.
                                if (postData.getMediaUri() == null || !((UniversalImageLoader) imageTaskManager.getImageLoader()).existsOnDisk(Uri.parse(postData.getMediaUri()))) {
                                    uri = findCachedUri(postData.getRemoteUrl());
                                    displayUri(uri);

                                } else {
                                    uri = Uri.parse(postData.getMediaUri());
                                    displayUri(uri, targetWidth /4, targetHeight/4, true);
                                }
                            }
                        } else {
                            uri = findCachedUri(postData.getRemoteUrl());
                            displayUri(uri);
                        }
                        break;

                    case video:
                        loadVideoThumbnail(postData);
                        break;

                    case itunes:
                        MessageElementFactory.EmbeddedITunesResource resource = (MessageElementFactory.EmbeddedITunesResource) postData.getEmbeddedResource();
                        // A null iTunes resource passes a null URI on, which loadImage treats as a
                        // missing image; as the post is neither image nor video, no thumbnail is
                        // requested.
                        uri = (resource != null) ? Uri.parse(resource.artworkUrl) : null;
                        displayUri(uri);
                        break;

                    case youtube:
                        MessageElementFactory.EmbeddedYouTubeResource youTubeResource = (MessageElementFactory.EmbeddedYouTubeResource) postData.getEmbeddedResource();
                        if (youTubeResource != null) loadRemoteThumbnail(youTubeResource.thumbnail);
                        break;

                    case youku:
                        MessageElementFactory.EmbeddedYouKuResource youKuResource = (MessageElementFactory.EmbeddedYouKuResource) postData.getEmbeddedResource();
                        if (youKuResource != null) loadRemoteThumbnail(youKuResource.thumbnail);
                        break;

                    default:
                        // Unsupported types still go through displayUri with null so the view is
                        // cleared as well as left without a request.
                        Log.error(TAG, "No support messageContentType:" + contentType);
                        displayUri(null);
                        break;
                }
            }
        } else {
            Log.error(TAG, "messageContentType is null");
        }
    }

    // Downloads the asset and shows it once it is ready for the current post
    private void loadAsset(String postKey, EmbeddedResource resource, AssetUtils.AssetType assetType) {
        // The view is cleared and tagged with the post key before the download starts, so the old
        // picture is not shown while the new asset loads.
        if (resource == null || assetType == null) return;

        imageView.setImageBitmap(null);
        imageView.setTag(postKey);

        double scale = getAssetScale(context, assetType);
        String resourceId = resource.resourceId;
        // The anonymous subclass records the preview path before the shared handler runs, so the
        // path is kept even when the post has changed and the image is not shown.
        AssetUtils.loadAsset(assetType, resourceId, new MyAssetDownloadListener(this, postKey, scale) {
            @Override
            public void transferFinished(Asset asset) {
                previewPaths.put(postKey, asset.getPreviewPath());
                super.transferFinished(asset);
            }
        });
    }

    void displayUri(Uri uri) {
        // The one-argument form always clears the current bitmap and loads at the full target
        // size.
        displayUri(uri, true);
    }

    private void displayUri(Uri uri, boolean resetAlpha) {
        // Skipped only when the view tag equals this URI, which happens after a completed load of
        // the same URI; a post-key tag from loadAsset never matches a Uri.
        if (!isDifferentUri(uri)) {
            return;
        }

        if (resetAlpha) {
            imageView.setImageBitmap(null);
        }
        // The thumbnail data is only replaced for a non-null URI, so a null URI keeps the previous
        // record.
        if (uri != null) thumbnailData = new ThumbnailData(uri.toString(), targetWidth, targetHeight);
        loadImage(uri, targetWidth, targetHeight);
    }

    /**
     * Sources are tried in order: a cached thumb file keyed by the media URI, then the local file,
     * then the cached full remote image, and only if all are missing a thumbnail request.
     */
    private void loadVideoThumbnail(PostData postData){
        String previewUrl;
        String localPath = postData.getLocalPath();
        if(!TextUtils.isEmpty(postData.getMediaUri())){
            String postUri = postData.getMediaUri();

            // The disk cache key is the media URI's cache key plus a thumb suffix, so this only
            // finds a thumbnail written under that same key.
            File cachedFile = MediaCache.getInstance().getDiskFile(ElvavoImageUtil.getInstance().getUriCacheKey(Uri.parse(postUri)) + ".thumb");
            if(cachedFile != null){
                previewUrl = FileUtil.toFileUrl(cachedFile);
                loadRemoteThumbnail(previewUrl);
                return;
            }
        }
        if(!TextUtils.isEmpty(localPath)){
            previewUrl = FileUtil.toFileUrlFromPath(localPath);
            loadRemoteThumbnail(previewUrl);
        }else{
            Uri uri = findCachedUri(postData.getRemoteUrl());
            if(uri != null){
                previewUrl = uri.toString();
                loadRemoteThumbnail(previewUrl);
            }else{
                Log.error(TAG, "Embedded Data is empty! Request Thumbnail!");
                requestThumbnail(postData);
            }
        }
    }


    /**
     * Remote thumbnails bypass the URI tag check and Universal Image Loader options;
     * ImageDownloader displays straight into the view with rounded corners of the chat image
     * radius.
     */
    private void loadRemoteThumbnail(String uri) {
        ImageHolder imageHolder = new ImageHolder();
        imageHolder.displayType = ImageDownloader.DisplayType.COVER_PHOTO;
        imageHolder.iconResId = 0;

        nonViewAware = new NonViewAware(uri,
                new ImageSize(targetWidth, targetHeight), ViewScaleType.CROP);
        thumbnailData = new ThumbnailData(uri, targetWidth, targetHeight);
        ImageDownloader.getInstance().display(imageView, imageHolder, uri,
                new RoundedBitmapDisplayer(ImageRadius.ChatRoomImageMessage.getPixelSize(context)));
    }

    /**
     * The thumbnail data records the full target size while the load uses the given width and
     * height, so callers passing a quarter size still keep the full size there.
     */
    public void displayUri(Uri uri, int width, int height, boolean resetAlpha) {
        if (!isDifferentUri(uri)) {
            return;
        }

        if (resetAlpha) {
            imageView.setImageBitmap(null);
        }
        if (uri != null) thumbnailData = new ThumbnailData(uri.toString(), targetWidth, targetHeight);
        loadImage(uri, width, height);
    }

    /**
     * With no tag set, any URI counts as new, so the first load for a fresh view always runs.
     */
    private boolean isDifferentUri(Uri uri) {
        Object tag = imageView.getTag();
        if (tag == null) return true;

        return !tag.equals(uri);
    }

    public void loadImage(Uri uri, int width, int height) {
        // A null URI means no image source was found; only image and video posts turn this into a
        // thumbnail request.
        if (uri == null) {
            requestThumbnailIfMedia(postData);
            return;
        }

        nonViewAware = new NonViewAware(uri.toString(),
                new ImageSize(width, height), ViewScaleType.CROP);
        // EXACTLY scaling decodes to the requested size, RGB_565 halves memory against ARGB_8888,
        // and EXIF handling keeps rotated photos upright.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(uri.toString(), new ImageSize(width, height), builder.build(),
                new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
               // The listener runs before the tag is set, so the tag only records a URI whose
               // bitmap has been handed to the display logic.
               listener.onImageLoaded(new LoadImageParams(uri, width, height), loadedImage);
               imageView.setTag(uri);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // The exception passed is null, so a failed load reaches the callback instead of
                // triggering a thumbnail request.
                listener.onImageLoadFailed(null, new LoadImageParams(uri, width, height));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    public static double getAssetScale(Context context, AssetUtils.AssetType type) {
        // Zero is returned for a null type or any type without a scale; callers read zero as no
        // scaling.
        double scale = 0;
        if (type != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            switch (type) {
                case Sticker:
                    scale = AssetThumbnailScale.STICKER.getScale(metrics.widthPixels);
                    break;
                case VoiceSticker:
                    scale = AssetThumbnailScale.VOICE_STICKER.getScale(metrics.widthPixels);
                    break;
                case Animation:
                    scale = AssetThumbnailScale.ANIMATION.getScale(metrics.widthPixels);
                    break;
                default:
                    break;
            }
        }
        return scale;
    }

    protected Uri findCachedUri(String remoteUrl) {
        File cacheFile = TextUtils.isEmpty(remoteUrl) ? null : ImageHelper.getCachedFile(remoteUrl, ImageHelper.ImageCacheType.FULL);
        Uri uri = null;

        if (cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
            uri = Uri.parse("file://" + cacheFile.getAbsolutePath());
        }

        return uri;
    }

    private void requestThumbnail(PostData postData) {
        String postKey = postData != null ? postData.getPostKey() : null;
        // Both a non-empty post key and a thumbnail callback are needed; the request is sent as a
        // thumbnail click for that post key.
        if (!TextUtils.isEmpty(postKey) && thumbnailCallback != null) {
            thumbnailCallback.onThumbnailClick(postKey);
        }
    }

    /**
     * Only image and video posts can ask for a thumbnail; every other type, and a null post, is
     * ignored.
     */
    final void requestThumbnailIfMedia(PostData postData) {
        IM800Message.MessageContentType contentType = postData != null ? postData.getContentType() : null;
        if (contentType == IM800Message.MessageContentType.image ||
                contentType == IM800Message.MessageContentType.video) {
            requestThumbnail(postData);
        }
    }

    /**
     * Implemented by the owner of the helper to follow size changes and load results.
     */
    public interface Callback {
        void onSizeChanged(int width, int height);

        void onLoadFailed(LoadImageParams params);

        void onLoadSuccess(LoadImageParams params, Bitmap bitmap);
    }

    /**
     * Static, holding the helper explicitly, so it reads the helper's current view, context, post
     * and callback at the moment a load ends.
     */
    static class Listener extends LoadImageTaskManager.Listener {
        final ChannelThumbnailHelper helper;

        Listener(ChannelThumbnailHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onImageLoaded(LoadImageParams task, Bitmap bitmap) {
            // If the view already shows something, the URI is shown again through ImageDownloader
            // with a 250 ms cross-fade and rounded corners; otherwise the decoded bitmap is set
            // directly and faded in over 200 ms.
            if (helper.imageView.getDrawable() != null) {
                ImageHolder imageHolder = new ImageHolder();
                imageHolder.displayType = ImageDownloader.DisplayType.COVER_PHOTO;
                imageHolder.iconResId = 0;

                ImageDownloader.getInstance().display(helper.imageView, imageHolder, task.uri.toString(),
                        new CrossFadeBitmapDisplayer(250, ImageRadius.ChatRoomImageMessage.getPixelSize(helper.context)));
            } else {
                helper.imageView.setImageBitmap(bitmap);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(200);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                helper.imageView.startAnimation(alphaAnimation);
            }

            if (helper.callback != null) helper.callback.onLoadSuccess(task, bitmap);
        }

        @Override
        public void onImageLoadFailed(Exception e, LoadImageParams task) {
            // A missing-parameter failure is handled as a missing image and may request a
            // thumbnail, and then the callback hears nothing; other failures go only to the
            // callback.
            if (e instanceof ManagedAsyncTask.MissingParamException) {
                helper.requestThumbnailIfMedia(helper.postData);
            } else if (helper.callback != null) {
                helper.callback.onLoadFailed(task);
            }
        }
    }

    /**
     * Holds the post key and scale at the time of the request so the result can be checked against
     * the post bound when it arrives.
     */
    static class MyAssetDownloadListener implements IAssetDownloadListener<Asset> {

        String postKey;
        double scale;

        final ChannelThumbnailHelper helper;

        MyAssetDownloadListener(ChannelThumbnailHelper helper, String postKey, double scale) {
            this.postKey = postKey;
            this.scale = scale;
            this.helper = helper;
        }

        @Override
        public void transferFinished(Asset asset) {
            String filePath = asset.getPreviewPath();
            // Assets without a positive width and height are dropped, so nothing is shown for
            // them.
            final int[] dimensions = asset.getWidth() > 0 && asset.getHeight() > 0 ?
                    new int[]{asset.getWidth(), asset.getHeight()} : null;

            if (dimensions != null) {
                final File file = new File(filePath);
                final Uri uri = FileUtil.getFileUri(helper.context, file);
                if (scale > 0) {
                    // The compound multiply truncates to int; a 200 by 100 asset at scale 0.5
                    // becomes 100 by 50.
                    dimensions[0] *= scale;
                    dimensions[1] *= scale;
                }

                // The view is updated on the main thread, where the post key is compared with the
                // helper's current post so a recycled view does not show another post's asset.
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String currentPostKey = helper.postData != null ? helper.postData.getPostKey() : null;
                        if (!TextUtils.isEmpty(currentPostKey) && currentPostKey.equals(postKey)) {
                            // With both sides set, the view is resized to the scaled asset size
                            // before display.
                            if (scale > 0) helper.applyDimensions(dimensions, false, false);
                            helper.displayUri(uri);
                        }
                    }
                });
            }
        }

        /**
         * Failures, start and progress are ignored, so a failed download leaves the view cleared
         * and tagged with the post key.
         */
        @Override
        public void transferFailed(int i, String s) {
        }

        @Override
        public void transferStarted(String s, long l) {
        }

        @Override
        public void transferProgress(long l) {
        }
    }

    /**
     * Placeholder uri and size of a thumbnail
     */
    public static class ThumbnailData implements Serializable {
        private String placeholderUri;
        private int width;
        private int height;

        public ThumbnailData(String placeholderUri, int width, int height) {
            this.placeholderUri = placeholderUri;
            this.width = width;
            this.height = height;
        }

        /**
         * Without a size, both dimensions are zero, so the medium sizes are zero as well.
         */
        public ThumbnailData(String placeholderUri) {
            this(placeholderUri, 0, 0);
        }

        public String getPlaceHolderUri() {
            return placeholderUri;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Medium size is a quarter by integer division; a width of 801 gives 200, matching the
         * quarter-size decode used for local images.
         */
        public int getMediumWidth() {
            return width / 4;
        }

        public int getMediumHeight() {
            return height / 4;
        }
    }
}
