/*
 * Renders an image message inside a reused chat-room bubble and tracks that message's download and
 * upload state. bindMessage resets the per-message flags. getDuration then attaches to or starts a
 * download, getSelectedBubbleDrawable attaches to an active upload, and onFailure loads the
 * picture. The control button is chosen from the resulting flags. Download, upload and thumbnail
 * callbacks arrive off the main thread, match the message id and post their view changes to the
 * main thread. The shared flags downloading, downloadProgressing, uploading and downloadComplete
 * are read again by onClick to pick the tap action.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.m800.sdk.IM800Message.MessageDirection;
import com.m800.sdk.IM800Message.MessageStatus;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomMediaInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.FileUtil.FileType;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.ElvavoImageUtil$ImageUtilCallback;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.image.ImageOptions;
import com.elvavo.elvavo.widget.AlphaCompositeImageView;
import com.elvavo.elvavo.widget.CustomFontTextView;
import com.elvavo.utils.ChatRoomMediaUploadManager;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.ImageHelper.ImageCacheType;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.elvavo.utils.ElvavoImageUtil$ImageDownloadInfo;
import com.elvavo.database.ManagedObjectFactory$MediaItem;

/**
 * One instance is both the image-load callback and the upload progress listener, so every callback
 * must check that it still concerns the message currently bound.
 */
class ChatRoomImageBubble extends
		ChatRoomBubble implements _ProgressListener,
		ElvavoImageUtil$ImageUtilCallback {
	private static final String TAG = ChatRoomImageBubble.class.getSimpleName();

	public static final int[] LAYOUTS = { R.layout.chat_room_bubble_image_right,
		R.layout.chat_room_bubble_image_left };
	
	private AlphaCompositeImageView messageImage;
	
	ImageView controlButton;
	View displayView;
	View downloadButtonContainer;

	CircularProgressView progressBar;
    CircularProgressView uploadProgressBar;

	/**
	 * downloading means a download was started but no progress has arrived yet;
	 * downloadProgressing replaces it once onProgress reports. onLoaded and onFailed clear both
	 * flags.
	 */
	boolean downloading;
	boolean downloadComplete;
	boolean downloadProgressing;
	boolean uploading;
	
	/**
	 * Shared with the image loader; setting it to true asks that download to stop. It is null when
	 * no download is attached.
	 */
	AtomicBoolean downloadCancelFlag;
	/**
	 * The MINI thumbnail delivered by MyUpdateThumbnailCacheCallback, used by onFailure as a
	 * fallback image; cleared on every bind.
	 */
	File thumbnailFile;

	/**
	 * Id whose image is currently shown; setting it to null makes the next onFailure call reload
	 * the image.
	 */
	private String boundMessageId = null;

	ChatRoomImageBubble(View v, Context context) {
		super(v, context);
		
		this.thumbnailFile = null;
		this.messageImage = (AlphaCompositeImageView)v.findViewById(R.id.msg_image);
		this.messageImage.setDrawingCacheEnabled(true);
		
		controlButton = (ImageView)v.findViewById(R.id.media_control_button);
		downloadButtonContainer = v.findViewById(R.id.download_button_container);
		progressBar = (CircularProgressView)v.findViewById(R.id.media_progress_bar);
        uploadProgressBar = (CircularProgressView) v.findViewById(R.id.media_upload_progress_bar);


		this.bodyText = (TextView)v.findViewById(R.id.msg_body);
		bodyText.setOnClickListener(this);
		// Long presses on the caption are routed to displayView so both react the same way.
		bodyText.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View _view) {
				return displayView.performLongClick();
			}
		});
		
		this.displayView = v.findViewById(R.id.msg_display);
		displayView.setOnClickListener(this);

	}

	@Override
	protected void bindMessage(RoomStateMessage _message) {
		// clear state
		uploading = false;
		downloadProgressing = false;
		downloading = false;
		thumbnailFile = null;
		// thumbnailFile is nulled first so the previous message's thumbnail is never used as the
		// fallback here.
		onFailure();
		displayView.setBackgroundResource(getBubbleBackground());
		progressBar.setColor(context.getResources().getColor(R.color.conf_chat_room_bg));
		
		getDuration();

		getSelectedBubbleDrawable();

		// The button is only chosen here when no download or upload attached; those paths already
		// showed the cancel icon. The order of the checks matters: cached media hides it, then a
		// failed outgoing message shows upload, then a missing local path shows download.
		if (!downloading && !downloadProgressing && !uploading) {
			progressBar.setProgress(0f);
			if (isMediaCached()) {
				controlButton.setVisibility(View.GONE);
				downloadButtonContainer.setVisibility(View.GONE);
			} else if (_message.status == MessageStatus.OUTGOING_DELIVERY_FAILED) {
				controlButton.setImageResource(R.drawable.bubble_upload);
				controlButton.setVisibility(View.VISIBLE);
				downloadButtonContainer.setVisibility(View.VISIBLE);
			} else if (_message.getMediaInfo().localPath == null) {
				controlButton.setImageResource(R.drawable.bubble_download);
				controlButton.setVisibility(View.VISIBLE);
				downloadButtonContainer.setVisibility(View.VISIBLE);
			} else {
				controlButton.setVisibility(View.GONE);
				downloadButtonContainer.setVisibility(View.GONE);
			}
		}
		
		bindTimeDrawable(_message);
	}
	
	/**
	 * Receives thumbnails produced by the database task that onFailure submits when no image file
	 * could be found.
	 */
	class MyUpdateThumbnailCacheCallback implements DBMediaItem.UpdateThumbnailCacheCallback
	{
		@Override
		public void onThumbnailCached(final String _messageId, final Hashtable<ImageCacheType, File> _files)
		{
			if (TextUtils.isEmpty(_messageId))
			{
				return;
			}

			if (MainActivity.getActiveInstance() != null)
			{
				if (message.hasMediaContent())
				{
					ElvavoServiceExecutor.postToMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The id is checked again on the main thread because the bubble may
							// have been rebound to another message while the task ran.
							if (_messageId.equals(message.messageId))
							{
								thumbnailFile = _files.get(ImageCacheType.MINI);
								if (thumbnailFile != null)
								{
									// Clearing the bound id forces onFailure to reload and pick up
									// the new thumbnail.
									boundMessageId = null;
									onFailure();
								}
							}
						}
					});
				}
			}
		}
		
		@Override
		public void onThumbnailCacheError(String _messageId)
		{
			
		}
	}

	final void onFailure() {
		// Bubbles are reused for other messages. When the bound id changes, the old image is
		// cleared so the previous message's picture never shows. When it is unchanged, the image
		// is reloaded only after a download completes; a new thumbnail clears the bound id first.
		boolean forceReload = !message.messageId.equals(boundMessageId);	

		if (forceReload) {
			messageImage.setImageResource(0);
		}
		
		float aspectRatio = message.getMediaInfo().aspectRatio;
		// Written as a negated comparison so NaN, zero and negative ratios all fall back; for
		// example NaN > 0 is false, so the ratio becomes 1.
		if(!(aspectRatio > 0)) {
			aspectRatio = 1; // default when the message carries no image dimensions
		}
		
		messageImage.setDrawableDimensionHint(aspectRatio);
		
		boolean usingRemoteImage = false;
		String remoteUrl = getMediaUrl();
		final String localPath = message.getMediaInfo().localPath;
		
		// Lookup order: the local path, then the disk-cached ".thumb" of the remote url, then a
		// valid thumbnailPath, then thumbnailFile, then the media location from the in-memory
		// message cache.
		File file = null;
		if (!TextUtils.isEmpty(localPath)) {
			file = new File(localPath);
			
		} else {
			if (!TextUtils.isEmpty(remoteUrl)) {
				Uri remoteUri = Uri.parse(remoteUrl);
				String cacheKey = ElvavoImageUtil.getInstance().getUriCacheKey(remoteUri) + ".thumb";
				file = MediaCache.getInstance().getDiskFile(cacheKey);
			}
			
			// Set whenever there is no local path, even when no cached file exists, so images
			// found by the later fallbacks are also shown with the 1×1 blur options.
			usingRemoteImage = true;
		}
		
		//Check thumbnail
		if (file == null)
		{
			final String thumbnailPath = message.getMediaInfo().thumbnailPath;
			if (!TextUtils.isEmpty(thumbnailPath))
			{
				File thumbnail = new File(thumbnailPath);
				if (ImageHelper.isValidImage(thumbnail))
				{
					file = thumbnail;
				}
			}
			
			if (file == null && thumbnailFile != null)
			{
				file = thumbnailFile;
			}
			
			// Runs whenever the first two lookups found nothing. It asks for a ".thumb" built from
			// the full cached image, which the remote-url lookup above can find on a later call.
			requestHighQualityThumbnail();
		}
		
		if(file == null) {
			// The cache holds weak references, so both the entry and its referent may be null.
			WeakReference<ElvavoMessage> messageReference = ElvavoMessage.messageCache.get(message.messageId);
			final ElvavoMessage chatMessage = messageReference == null ? null : messageReference.get();

			if (chatMessage != null)
			{
				String path = chatMessage.getMediaLocation();
				if(path != null) {
					file = new File(path);
				}
			}
		}
		
		
		
		if(file != null) {
			// With the same id and no completed download, the image already on screen is left
			// untouched.
			if (forceReload || downloadComplete) {
				Uri imageUri = Uri.parse("file://" + file.getAbsolutePath());
				
				ImageManager.getInstance().displayBlurredImage(messageImage, imageUri, usingRemoteImage ? ImageOptions.blurred(1,1) : null);
				
			}
		} else {
			// A grey placeholder stays until the background task delivers thumbnails, whose
			// callback reruns this method.
			messageImage.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.new_grey)));

			ElvavoServiceExecutor.submit(new Runnable() {
				@Override
				public void run() {
					// Loads the message from the database, so it runs on the executor rather than
					// the main thread.
					DBMediaItem.updateThumbnailCacheForMessage(ElvavoMessage.loadByPacketId(message.messageId, new ManagedObjectContext()), new MyUpdateThumbnailCacheCallback());
				}
			});
		}
		
		int imageWidth = messageImage.getLayoutParams().width;
		
		// change line break layout width for msg & chat name
		((CustomFontTextView)bodyText).setLayoutWidth(imageWidth);
		if (chatName != null) {
			((CustomFontTextView)chatName).setLayoutWidth(imageWidth);
		}

		// Recorded last, so a repeated call for the same message skips the reload.
		boundMessageId = message.messageId;
	}
	
	private void getDuration()
	{
		String remoteUrl = getMediaUrl();
		String localPath = message.getMediaInfo().localPath;
		// Only remote media with no local copy is downloaded.
		if (!TextUtils.isEmpty(remoteUrl) &&
				TextUtils.isEmpty(localPath))
		{
			ElvavoImageUtil$ImageDownloadInfo downloadInfo = ElvavoImageUtil.getInstance().getDownloadInfo(remoteUrl);
			// A download already in flight for this url is adopted. Its callback is pointed at
			// this bubble through a weak reference, and its cancel flag is shared, so a rebound
			// bubble can show progress and cancel.
			if (downloadInfo != null)
			{
				downloadInfo.callbackRef = new WeakReference<ElvavoImageUtil$ImageUtilCallback>(this);
				downloadCancelFlag = downloadInfo.cancelFlag;
				downloadProgressing = false;
				downloading = true;
				controlButton.setImageResource(R.drawable.bubble_cancel);
				controlButton.setVisibility(View.VISIBLE);
				downloadButtonContainer.setVisibility(View.VISIBLE);
				progressBar.setProgress(0f);
			}
			else if (DataUsageSettingsUtils.isContentTypeAllowed(context, message.contentType))
			{
				startDownload();
			}
		}
	}
	
	private void getSelectedBubbleDrawable()
	{
		if(message.direction == MessageDirection.OUTGOING)
		{
			MessageStatus status = message.status;
			// While delivering, the bubble shows cancel and the upload bar. It also registers as
			// the upload listener when the upload is active.
			if (status == MessageStatus.OUTGOING_DELIVERING)
			{
				uploading = true;
				controlButton.setVisibility(View.VISIBLE);
				controlButton.setImageResource(R.drawable.bubble_cancel);
				downloadButtonContainer.setVisibility(View.VISIBLE);
				uploadProgressBar.setVisibility(View.VISIBLE);
				
				ChatRoomMediaUploadManager uploadManager = ChatRoomMediaUploadManager.getInstance();
				if (uploadManager.isActive(message.messageId))
				{
					uploadManager.setUploadListener(message.messageId, this);
					Long uploadedBytes = uploadManager.getUploadedBytes(message.messageId);
					if (uploadedBytes != null)
					{
						// Replays the bytes already sent so the bar shows current progress at once
						// instead of starting from zero.
						onProgress(uploadedBytes.longValue());
					}
				}
			}
			else {
				updateUploadStatus(status);
			}
		}
	}

	private void updateUploadStatus(MessageStatus status) {
		// Listed statuses end the upload and hide the bar; any other status leaves its visibility
		// as it is.
		switch (status)
		{
			case OUTGOING_SERVER_RECEIVED:
			case OUTGOING_DELIVERED:
			case OUTGOING_DELIVERY_FAILED:
			case OUTGOING_CLIENT_RECEIVED:
				uploadProgressBar.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	
	private void startDownload()
	{
		// Reads cloudUrl directly, so it does not depend on hasMediaContent as getMediaUrl does.
		String remoteUrl = message.getMediaInfo().cloudUrl;
		if (!TextUtils.isEmpty(remoteUrl))
		{
			downloading = true;
			downloadProgressing = false;
			// Each download gets its own flag, so cancelling affects only this request. The
			// message id is passed as the key that the callbacks compare against.
			downloadCancelFlag = new AtomicBoolean(false);
			ElvavoImageUtil.getInstance().loadFromUri(message.messageId, Uri.parse(remoteUrl), this, downloadCancelFlag);
			controlButton.setImageResource(R.drawable.bubble_cancel);
			controlButton.setVisibility(View.VISIBLE);
			downloadButtonContainer.setVisibility(View.VISIBLE);
			progressBar.setProgress(0f);
		}
	}
	
	private void saveThumbnail(final Bitmap bitmap)
	{
		// The id is captured before submitting because the bubble may be rebound before the task
		// runs.
		final String targetMessageId = message.messageId;
		ElvavoServiceExecutor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				// The bitmap is written on a background thread and its path is stored as the media
				// item's local path. Nothing is saved when the file is missing or no row matches
				// the id.
				File file = ChatRoomUtil.saveBitmapToFile(bitmap);
				if (file != null && file.exists())
				{
					ManagedObjectContext context = new ManagedObjectContext();
					DBMediaItem dbMediaItem = ManagedObjectFactory$MediaItem.findByMessageId(targetMessageId, context);
					if (dbMediaItem != null)
					{
						dbMediaItem.setFileLocalPath(file.getAbsolutePath());
						context.save();
					}
				}
			}
		});
	}
	
	private void cancelDownload()
	{
		if (downloadCancelFlag != null)
		{
			// Only signals the loader; the flags and button are not changed here.
			downloadCancelFlag.set(true);
		}
	}
	
	//Return null if message currently has no media content
	private String getMediaUrl()
	{
		if (message.hasMediaContent()) {
			return message.getMediaInfo().cloudUrl;

		} else {
			return null;
		}
	}
	
	private boolean isMediaCached() {
		String remoteUrl = getMediaUrl();
		if (!TextUtils.isEmpty(remoteUrl)) {
			Uri remoteUri = Uri.parse(remoteUrl);
			// Uses the full-image key without ".thumb", so only a fully downloaded image counts as
			// cached, unlike the lookup in onFailure.
			String cacheKey = ElvavoImageUtil.getInstance().getUriCacheKey(remoteUri);
			File file = MediaCache.getInstance().getDiskFile(cacheKey);
			if (file != null) {
				return true;
			}
		}
		
		return false;
	}
	
	private void cancelUpload() {
		eventListener.resendMessage(message);
	}

	@Override
	public void onLoaded(String key, Uri uri, Bitmap bitmap)
	{
		MainActivity topActivity = MainActivity.getActiveInstance();
		
		if (topActivity != null)
		{
			// Results for another message, or results arriving while no MainActivity is active,
			// are ignored.
			if (message.messageId != null &&
					message.messageId.equals(key))
			{
				saveThumbnail(bitmap);
				
				ElvavoServiceExecutor.postToMainThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						// downloadComplete makes onFailure reload even though boundMessageId still
						// matches this message.
						downloadComplete = true;
						downloadProgressing = false;
						downloading = false;
						downloadCancelFlag = null;
						controlButton.setVisibility(View.GONE);
						progressBar.startAnimation();
						progressBar.setProgress(0f);
						downloadButtonContainer.setVisibility(View.GONE);
						onFailure();
					}
				});
				
			}
		}
	}

	@Override
	public void onFailed(String key)
	{
		MainActivity topActivity = MainActivity.getActiveInstance();
		
		if (topActivity != null)
		{
			if (message.messageId != null &&
					message.messageId.equals(key))
			{
				ElvavoServiceExecutor.postToMainThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						downloadProgressing = false;
						downloading = false;
						downloadCancelFlag = null;
						// Restores the download icon so a later tap in onClick can retry.
						controlButton.setImageResource(R.drawable.bubble_download);
						controlButton.setVisibility(View.VISIBLE);
						downloadButtonContainer.setVisibility(View.VISIBLE);
						progressBar.startAnimation();
						progressBar.setProgress(0f);
						
					}
				});
				
			}
		}
	}
	
	@Override
	public void onProgress(String key, final int progress, final int max)
	{
		MainActivity topActivity = MainActivity.getActiveInstance();
		
		if (topActivity != null)
		{
			if (message.messageId != null &&
					message.messageId.equals(key))
			{
				ElvavoServiceExecutor.postToMainThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						downloading = false;
						downloadProgressing = true;
						// Example: progress 512 of max 2048 gives 0.25 × 100 = 25 percent.
						final float percent = ((float) progress / max) * 100;
						controlButton.setVisibility(View.VISIBLE);
						progressBar.setProgress(percent);
						downloadButtonContainer.setVisibility(View.VISIBLE);
					}
				});
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.msg_display:{
			Log.d(TAG, "Image Click");
			// With cached media the tap always forwards the message. Otherwise the action depends
			// on direction and state, and forwarding is reached only for an outgoing message that
			// has a local path or a running download.
			boolean isMediaCached = isMediaCached();
			boolean isDownloadRequired = true;
			if(!isMediaCached)
			{
				if (message.direction == MessageDirection.OUTGOING)
				{
					if (uploading)
					{
						cancelUpload();
						isDownloadRequired = false;
					}
					else {

						MessageStatus status = message.status;

						if (status == MessageStatus.OUTGOING_DELIVERY_FAILED) {
							eventListener.deleteMessage(message);
							isDownloadRequired = false;
						} else {
							if (!downloading && message.getMediaInfo().localPath == null) {
								if (checkNetwork()) {
									startDownload();
								}

								isDownloadRequired = false;
							}
						}
					}
				}
				else {
					// For incoming media a tap starts a download when idle and the network check
					// passes; during a download it cancels.
					if (!downloading && !downloadProgressing)
					{
						if (checkNetwork())
						{
							startDownload();
						}
					}
					else {
						cancelDownload();
					}
					isDownloadRequired = false;
				}
			}
			
			if(isDownloadRequired)
			{
				eventListener.forwardMessage(message);
			}
			break;
		}
		default:
			super.onClick(v);
		}
	}
	
	@Override
	public void onStart(UploadItem item, long totalBytes)
	{
		final MainActivity topActivity = MainActivity.getActiveInstance();
		RoomMediaInfo mediaInfo = message.getMediaInfo();
		String localPath = mediaInfo.localPath;
		String uploadPath = item.getPath();

		// Reacts only when the upload's path is this message's local path and a cloud url is set.
		if (topActivity != null &&
				!TextUtils.isEmpty(mediaInfo.cloudUrl) &&
				uploadPath.equals(localPath))
		{
			ElvavoServiceExecutor.postToMainThread(new Runnable() {

				@Override
				public void run()
				{
					uploading = true;
					uploadProgressBar.setVisibility(View.VISIBLE);
					controlButton.setImageResource(R.drawable.bubble_cancel);
					controlButton.setVisibility(View.VISIBLE);
					downloadButtonContainer.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void onProgress(final long bytesUploaded)
	{
		final MainActivity topActivity = MainActivity.getActiveInstance();
		if (topActivity != null)
		{
			ElvavoServiceExecutor.postToMainThread(new Runnable() {

				@Override
				public void run()
				{
					if (message.hasMediaContent())
					{
						uploading = true;
						controlButton.setVisibility(View.VISIBLE);

						long fileSize = message.getMediaInfo().fileSize;
						// Example: 300 of 1200 bytes gives 25 percent. With a size of 0 the bar is
						// not updated, and the check below hides the controls at once because any
						// byte count is at least 0.
						if (fileSize > 0)
						{
							uploadProgressBar.setProgress(((float) bytesUploaded / (float) fileSize) * 100);
						}
						if (bytesUploaded >= fileSize)
						{
							uploading = false;
							uploadProgressBar.setVisibility(View.GONE);
							controlButton.setVisibility(View.GONE);
							downloadButtonContainer.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	@Override
	public void onComplete(int code, String body, UploadItem item, Map<String, String> headers)
	{
		final MainActivity topActivity = MainActivity.getActiveInstance();
		if (topActivity != null && message.hasMediaContent())
		{
			ElvavoServiceExecutor.postToMainThread(new Runnable() {

				@Override
				public void run()
				{
					uploading = false;
					controlButton.setVisibility(View.GONE);
					downloadButtonContainer.setVisibility(View.GONE);
					uploadProgressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onError(int code, UploadItem item)
	{
		final MainActivity topActivity = MainActivity.getActiveInstance();
		if (topActivity != null && message.hasMediaContent())
		{
			ElvavoServiceExecutor.postToMainThread(new Runnable() {

				@Override
				public void run()
				{
					uploading = false;
					uploadProgressBar.setVisibility(View.GONE);
					controlButton.setVisibility(View.GONE);
					
					// Records the upload failure in analytics after the upload controls have been
					// hidden.
					Analytics.logEvent(EventCategories.FileSharing.Single.fileUploadFailure);
				}
			});
		}
	}

	private void requestHighQualityThumbnail()
	{
		String remoteUrl = getMediaUrl();
		if (TextUtils.isEmpty(remoteUrl))
		{
			return;
		}

		Uri remoteUri = Uri.parse(remoteUrl);
		// Needs the full image in the disk cache. The derived key ends in ".thumb" so onFailure's
		// remote-url lookup can find the result.
		String cacheKey = ElvavoImageUtil.getInstance().getUriCacheKey(remoteUri);
		File file = MediaCache.getInstance().getDiskFile(cacheKey);
		if (file != null)
		{
			ElvavoMediaUtil.getInstance().prepareHighQualityThumbnail(cacheKey + ".thumb", file, FileType.Image, new MyPrepareHighQualityThumbnailCallback(this, message.messageId));
		}
	}

	/**
	 * Holds the bubble and the message id taken at request time, so a thumbnail that finishes
	 * after the bubble was rebound to another message is ignored.
	 */
	class MyPrepareHighQualityThumbnailCallback implements ElvavoMediaUtil.PrepareHighQualityThumbnailCallback
	{
		ChatRoomImageBubble bubble;
		String messageId;

		public MyPrepareHighQualityThumbnailCallback(ChatRoomImageBubble b, String messageId)
		{
			this.bubble = b;
			this.messageId = messageId;

		}

		@Override
		public void onThumbnailPrepared(String photoCacheKey, final File thumbnail)
		{
			if (TextUtils.isEmpty(this.messageId) || thumbnail == null)
			{
				return;
			}

			if (MainActivity.getActiveInstance() != null &&
					bubble.message.hasMediaContent())
			{
				ElvavoServiceExecutor.postToMainThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The id is compared on the main thread. On a match, clearing
						// boundMessageId and rerunning onFailure displays the prepared thumbnail.
						if (messageId.equals(bubble.message.messageId))
						{
							bubble.boundMessageId = null;
							bubble.onFailure();
						}
					}
				});
			}
		}

	}
}
