/*
 * Builds DBChannelPost and DBChannelPostMediaItem records, either for something the local user is
 * sending or from data that already exists, such as a pubsub item or a joined view row. Every
 * outgoing post goes through buildPost, which stamps it with the current user, a freshly generated
 * local id and an outgoing-processing status. Media items are built separately and linked to their
 * post by passing that local id as messageId. Each media builder validates its file or resource,
 * then funnels into buildFileMediaItem or buildResourceMediaItem, which both rely on newMediaItem.
 * Bad input is logged and answered with null rather than an exception, so callers must null-check
 * every result.
 */
package com.elvavo.chat;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.MessageElementFactory.EmbeddedData;
import com.elvavo.chat.MessageElementFactory.EmbeddedFile;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.DBStoreItemPackage;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$StoreAssetManagement;
import com.elvavo.filetransfer.TransferImageUtils;
import com.elvavo.type.FileMetaData;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.MD5;
import com.elvavo.utils.MediaHelper;

import java.io.File;
import com.elvavo.database.ElvavoDatabase$User;

public class ChannelPostFactory {

	/* Build post from local source */

	/**
	 * Create a message ChannelPost
	 * @param context ManagedObjectContext to create the post in
	 * @param channelId ID of the channel
	 * @param content Main content of the message post
	 * @return DBChannelPost
	 */
	public static DBChannelPost createMessagePost(ManagedObjectContext context, String channelId, String content) {
		return buildPost(context, channelId, content, IM800Message.MessageContentType.normal);
	}

	/**
	 * Create a sticker ChannelPost
	 * @param context ManagedObjectContext to create the post in
	 * @param channelId ID of the channel
	 * @return DBChannelPost
	 */
	public static DBChannelPost createStickerPost(ManagedObjectContext context, String channelId) {
		// Content is passed as null, so buildPost leaves the content field unset; the sticker
		// itself can be described by a media item from createStickerMediaItem.
		return buildPost(context, channelId, null, IM800Message.MessageContentType.sticker);
	}

	/**
	 * Create a voice sticker ChannelPost
	 * @param context ManagedObjectContext to create the post in
	 * @param channelId ID of the channel
	 * @return DBChannelPost
	 */
	public static DBChannelPost createVoiceStickerPost(ManagedObjectContext context, String channelId) {
		return buildPost(context, channelId, null, IM800Message.MessageContentType.voice_sticker);
	}

	/**
	 * Create an animation ChannelPost
	 * @param context ManagedObjectContext to create the post in
	 * @param channelId ID of the channel
	 * @return DBChannelPost
	 */
	public static DBChannelPost createAnimationPost(ManagedObjectContext context, String channelId) {
		return buildPost(context, channelId, null, IM800Message.MessageContentType.animation);
	}

	/**
	 * Create an audio post
	 * @param context ManagedObjectContext to create the post in
	 * @param channelId ID of the channel
	 * @param content Content of the post
	 * @return DBChannelPost
	 */
	public static DBChannelPost createAudioPost(ManagedObjectContext context, String channelId, String content) {
		return buildPost(context, channelId, content, IM800Message.MessageContentType.audio);
	}

	/**
	 * Create an image post
	 * @param context ManagedObjectContext to create the post in
	 * @param channelId ID of the channel
	 * @param content Content of the post
	 * @return DBChannelPost
	 */
	public static DBChannelPost createImagePost(ManagedObjectContext context, String channelId, String content) {
		return buildPost(context, channelId, content, IM800Message.MessageContentType.image);
	}

	/**
	 * Create a video post
	 * @param context ManagedObjectContext to create the post in
	 * @param channelId ID of the channel
	 * @param content Content of the post
	 * @return DBChannelPost
	 */
	public static DBChannelPost createVideoPost(ManagedObjectContext context, String channelId,  String content) {
		return buildPost(context, channelId, content, IM800Message.MessageContentType.video);
	}

	/**
	 * Create a YouTube post
	 * @param context ManagedObjectContext to create the post in
	 * @param channelId ID of the channel
	 * @return DBChannelPost
	 */
	public static DBChannelPost createYouTubePost(ManagedObjectContext context, String channelId) {
		return buildPost(context, channelId, null, IM800Message.MessageContentType.youtube);
	}

	/**
	 * Create an iTunes post
	 * @param context ManagedObjectContext to create the post in
	 * @param channelId ID of the channel
	 * @return DBChannelPost
	 */
	public static DBChannelPost createITunesPost(ManagedObjectContext context, String channelId) {
		return buildPost(context, channelId, null, IM800Message.MessageContentType.itunes);
	}

	/**
	 * Create a file post
	 * @param context ManagedObjectContext to create the post in
	 * @param channelId ID of the channel
	 * @return DBChannelPost
	 */
	public static DBChannelPost createFilePost(ManagedObjectContext context, String channelId) {
		return buildPost(context, channelId, null, IM800Message.MessageContentType.file);
	}

	/**
	 * Shared by every create*Post method, which differ only in content and content type. The post
	 * is created inside the given context, and the caller owns saving it.
	 */
	private static DBChannelPost buildPost(ManagedObjectContext context, String channelId, String content,
	                                       IM800Message.MessageContentType contentType) {
		// The same JID string becomes both the sender and the last-action actor, so a freshly
		// built post always reads as created by its own sender.
		final String user = ElvavoDatabase$User.currentUser.getString();
		final DBChannelPost post = (DBChannelPost) context.create(ElvavoTable.ChannelPost);

		post.setChannelId(channelId);
		// This generated local id is the value callers must pass as messageId to the media item
		// builders, so the item's postId points back at this post.
		post.setLocalId(ElvavoMessage.generateMessageId());
		post.setContentType(contentType);
		// The date and lastActionTime come from two separate clock reads, so they can differ by a
		// millisecond or so.
		post.setDate(System.currentTimeMillis());
		// The post is the user's own, so it starts as read and counts one view.
		post.setReadStatus(true);
		post.setSenderJid(user);
		post.setStatus(IM800Message.MessageStatus.OUTGOING_PROCESSING);
		post.setNumberOfViews(1);

		post.setLastAction(ChannelPostActionType.CREATE);
		post.setLastActionBy(user);
		post.setLastActionTime(System.currentTimeMillis());

		// A null or empty string leaves content unset rather than storing an empty value.
		if (!TextUtils.isEmpty(content)) {
			post.setContent(content);
		}

		return post;
	}

	/* Create post from a pubsub item or a view */

	public static DBChannelPost createPostFromPubSubItem(ManagedObjectContext context, ElvavoPubSubItem item, boolean read) {
		// Unlike createPostFromView, this post is created in the caller's context; every field is
		// then filled by updateFromPubSubItem, with read passed straight through.
		final DBChannelPost post = (DBChannelPost) context.create(ElvavoTable.ChannelPost);
		post.updateFromPubSubItem(item, read, true);

		return post;
	}

	/**
	 * Turns a joined view row back into a standalone post for ChannelPostData. It uses
	 * ManagedObjectFactory, so no context is needed. Fields are copied one by one, so a column
	 * added to the view must also be added here to survive the round trip.
	 */
	public static DBChannelPost createPostFromView(DBChannelPostView view) {
		final DBChannelPost post = ManagedObjectFactory.newChannelPost();

		post.setActionExpirationDate(view.getActionExpirationDate());
		post.setAllowAutoResend(view.isAllowAutoResend());
		post.setReadStatus(view.isReadStatus());
		post.setChannelId(view.getChannelId());
		post.setContentType(view.getContentType());
		post.setContent(view.getContent());
		post.setDate(view.getDate());
		post.setLastAction(view.getLastAction());
		post.setLastActionBy(view.getLastActionBy());
		post.setLastActionTime(view.getLastActionTime());
		post.setLatitude(view.getLatitude());
		post.setLongitude(view.getLongitude());
		post.setLocalId(view.getLocalId());
		post.setPreviousServerId(view.getPreviousServerId());
		post.setReadStatus(view.isReadStatus());
		post.setRemovedLocally(view.isRemovedLocally());
		post.setSenderJid(view.getSenderJid());
		post.setSendFailureCount(view.getSendFailureCount());
		post.setServerId(view.getServerId());
		post.setStatus(view.getStatus());
		post.setUpdateTime(view.getUpdateTime());
		post.setViewState(view.isViewState());
		post.setNumberOfViews(view.getNumberOfViews());

		return post;
	}

	/* Build Media item from local source */

	public static DBChannelPostMediaItem createYouTubeMediaItem(ManagedObjectContext context, String messageId, String channelId,
	                                                            MessageElementFactory.EmbeddedYouTubeResource resource) {
		// Integer.parseInt throws NumberFormatException for both null and non-numeric text, so
		// either case leaves the dimension at 0 after logging.
		int tWidth = 0;
		try {
			tWidth = Integer.parseInt(resource.tWidth);
		} catch (NumberFormatException e) {
			Log.error("Cannot parse thumbnailWidth", e);
		}

		int tHeight = 0;
		try {
			tHeight = Integer.parseInt(resource.tHeight);
		} catch (NumberFormatException e) {
			Log.error("Cannot parse thumbnailHeight", e);
		}

		// Both dimensions must be positive. For example "480" and "360" give an item with
		// aspectRatio(480, 360), while "abc" for either one returns null and creates no item.
		if (tWidth > 0 && tHeight > 0) {
			final DBChannelPostMediaItem mediaItem =
				buildResourceMediaItem(context, messageId, channelId, IM800Message.MessageContentType.youtube,
					resource);

			// The aspect is set only when newMediaItem succeeded, which needs non-empty messageId
			// and channelId.
			if (mediaItem != null) {
				mediaItem.setEmbeddedMediaAspect(MediaHelper.aspectRatio(tWidth, tHeight));
			}

			return mediaItem;
		}

		return null;
	}

	/**
	 * All three asset builders differ only in resource type; buildAssetMediaItem maps that type to
	 * the matching content type.
	 */
	public static DBChannelPostMediaItem createAnimationMediaItem(ManagedObjectContext context, String messageId, String channelId,
	                                                              String packageId, String resourceId) {
		return buildAssetMediaItem(context, messageId, channelId, packageId, resourceId, EmbeddedResource.ResourceType.animation);
	}

	public static DBChannelPostMediaItem createVoiceStickerMediaItem(ManagedObjectContext context, String messageId, String channelId,
	                                                                 String packageId, String resourceId) {
		return buildAssetMediaItem(context, messageId, channelId, packageId, resourceId, EmbeddedResource.ResourceType.voice_sticker);
	}

	public static DBChannelPostMediaItem createStickerMediaItem(ManagedObjectContext context, String messageId, String channelId,
	                                                            String packageId, String resourceId) {
		return buildAssetMediaItem(context, messageId, channelId, packageId, resourceId, EmbeddedResource.ResourceType.sticker);
	}

	public static DBChannelPostMediaItem createITunesMediaItem(ManagedObjectContext context, String messageId, String channelId,
	                                                           EmbeddedResource resource) {
		// No validation happens here; the resource is stored as given, as long as the ids are
		// non-empty.
		return buildResourceMediaItem(context, messageId, channelId, IM800Message.MessageContentType.itunes,
			resource);
	}

	public static DBChannelPostMediaItem createVideoMediaItem(ManagedObjectContext context, String messageId, String channelId,
	                                                          File videoFile, int thumbnailQuality, boolean allowVideoCompress) {
		// A missing path or a directory returns null before any metadata is read.
		if (!videoFile.exists() || !videoFile.isFile()) {
			Log.error("Cannot build DBChannelMediaItem, invalid videoFile!");
			return null;
		}

		final MediaHelper.MediaMetaData metaData = MediaHelper.getMediaMetaData(videoFile);

		final int videoWidth = metaData.getVideoWidth();
		final int videoHeight = metaData.getVideoHeight();
		final long videoDuration = metaData.getDuration();

		// Without positive dimensions no item is built. This check runs before any thumbnail work,
		// so nothing is decoded for an unusable file.
		if (videoWidth <= 0 || videoHeight <= 0) {
			Log.error("Cannot build DBChannelMediaItem, invalid dimension!\n" +
				"width = " + videoWidth + ", height = " + videoHeight);
			return null;
		} else {
			String thumbnailData = null;
			Bitmap thumbnailBmp = null;
			Bitmap thumBitmap = null;

			// Thumbnail extraction failures are swallowed, because a missing thumbnail only means
			// the item carries no embedded preview.
			try {
				thumbnailBmp = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),
					MediaStore.Images.Thumbnails.MICRO_KIND);
			} catch (Exception e) {
				// Ignore, the item is built without a thumbnail
			}

			if (thumbnailBmp != null) {
				thumBitmap = ImageHelper.createThumbnail(thumbnailBmp);

				if (thumBitmap != null) {
					// thumbnailQuality is the JPEG quality used for the encoded preview string
					// that buildFileMediaItem embeds.
					thumbnailData = TransferImageUtils.encodeBitmap(thumBitmap,
						Bitmap.CompressFormat.JPEG, thumbnailQuality);

					// Once the string is encoded, the bitmap pixels are no longer needed, so they
					// are released straight away instead of waiting for garbage collection.
					if (!thumBitmap.isRecycled())
						try {
							thumBitmap.recycle();
						} catch (Exception e) {
							Log.error(e.toString(), e);
						}
				}

				// The isRecycled guard stops a second recycle if createThumbnail handed back the
				// same instance that was just released.
				if (!thumbnailBmp.isRecycled())
					try {
						thumbnailBmp.recycle();
					} catch (Exception e) {
						Log.error(e.toString(), e);
					}
			}

			// The MIME type is fixed to video/mp4 whatever the file's actual container is. Width,
			// height and duration come from the metadata read above.
			final DBChannelPostMediaItem mediaItem = buildFileMediaItem(context, messageId, channelId, videoFile,
				IM800Message.MessageContentType.video, "video/mp4", thumbnailData, videoWidth,
				videoHeight, videoDuration);

			// The compression flag is applied only when the item was built.
			if (mediaItem != null) {
				mediaItem.setAllowVideoCompress(allowVideoCompress);
			}
			
			return mediaItem;
		}
	}

	public static DBChannelPostMediaItem createAudioMediaItem(ManagedObjectContext context, String messageId, String channelId,
	                                                          File audioFile) {
		if (!audioFile.exists() || !audioFile.isFile()) {
			return null;
		}

		final MediaHelper.MediaMetaData metaData = MediaHelper.getMediaMetaData(audioFile);

		final long duration = metaData.getDuration();

		// Audio is accepted only with a positive duration. Width and height are passed as -1 and
		// there is no thumbnail, so buildFileMediaItem never sets an aspect for audio.
		if (duration > 0) {
			return buildFileMediaItem(context, messageId, channelId, audioFile,
				IM800Message.MessageContentType.audio, "audio/mp4a-latm", null, -1, -1, duration);
		}

		return null;
	}

	public static DBChannelPostMediaItem createImageMediaItem(ManagedObjectContext context, String messageId, String channelId,
	                                                          File imageFile, int maxImageSize, int thumbnailQuality) {
		if (!imageFile.exists() || !imageFile.isFile()) {
			Log.error("Cannot build image media item, invalid imageFile!");
			return null;
		}

		int imageWidth = -1;
		int imageHeight = -1;
		String thumbnailData = null;

		int[] resolution = ImageHelper.getImageResolution(imageFile.getAbsolutePath());

		// A null or non-positive resolution rejects the image before any decoding. On success the
		// full-resolution size, not the scaled thumbnail size, is what gets recorded.
		if (resolution != null && resolution[0] > 0 && resolution[1] > 0) {
			imageWidth = resolution[0];
			imageHeight = resolution[1];
		} else {
			Log.error("Cannot build image media item, invalid resolution");
			return null;
		}

		// The file is decoded downscaled by maxImageSize before thumbnailing. A null result skips
		// all thumbnail work, but the item is still built with its dimensions.
		Bitmap imageBitmap = ImageHelper.createThumbnail(ImageHelper.decodeScaledFile(
			imageFile.getAbsolutePath(), maxImageSize));

		if (imageBitmap != null) {
			final int orientation = ImageHelper.getExifOrientation(imageFile.getAbsolutePath());

			// There is no default case, so NORMAL and any unlisted orientation value leave the
			// bitmap and dimensions untouched.
			switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					// Do nothing.
					break;

				case ExifInterface.ORIENTATION_TRANSPOSE:
				case ExifInterface.ORIENTATION_ROTATE_90:
				case ExifInterface.ORIENTATION_TRANSVERSE:
				case ExifInterface.ORIENTATION_ROTATE_270:
					// These four orientations turn the image a quarter turn, so the recorded size
					// is swapped; a 4000x3000 file tagged ROTATE_90 is stored as 3000 wide and
					// 4000 high.
					imageWidth = resolution[1];
					imageHeight = resolution[0];
					// fall through to apply the rotation matrix

				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				case ExifInterface.ORIENTATION_ROTATE_180:
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
					// Every listed case except NORMAL reaches this point, so flips and the
					// 180-degree turn also get a matrix but keep their original dimensions.
					final Matrix matrix = ImageHelper.getRotationMatrix(orientation);

					final Bitmap bmpRotated
						= Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(),
						imageBitmap.getHeight(), matrix, true);

					// The decoded bitmap is replaced only when a rotated bitmap was produced;
					// otherwise the unrotated one is encoded.
					if (bmpRotated != null) {
						if (!imageBitmap.isRecycled())
							try {
								imageBitmap.recycle();
							} catch (Exception e) {
								Log.error(e.toString(), e);
							}

						imageBitmap = bmpRotated;
					}
					break;
				}
			}

			// Encoding happens after rotation, so the preview matches the orientation used for the
			// recorded width and height.
			thumbnailData = TransferImageUtils.encodeBitmap(imageBitmap, Bitmap.CompressFormat.JPEG, thumbnailQuality);

			if (!imageBitmap.isRecycled())
				try {
					imageBitmap.recycle();
				} catch (Exception e) {
					Log.error(e.toString(), e);
				}
		}

		return buildFileMediaItem(context, messageId, channelId, imageFile,
			IM800Message.MessageContentType.image, "image/jpeg", thumbnailData, imageWidth, imageHeight, -1);
	}

	public static DBChannelPostMediaItem createFileMediaItem(ManagedObjectContext context, String messageId, String channelId,
	                                                         File file, FileMetaData metaData) {
		// The item is created only for a regular file, so a missing path never creates an orphan
		// row in the context.
		final DBChannelPostMediaItem mediaItem
			= file.isFile() ? newMediaItem(context, messageId, channelId, IM800Message.MessageContentType.file) : null;

		if (mediaItem == null || !file.isFile()) {
			Log.error("Cannot create file post media item");
			return null;
		}

		final EmbeddedFile embeddedFile = new EmbeddedFile();
		embeddedFile.name = file.getName();
		embeddedFile.duration = metaData.duration;
		embeddedFile.size = file.length();
		// The MIME type is always generic binary here, while duration, title, subtitle and album
		// come from the caller's metaData, which must be non-null.
		embeddedFile.mimeType = "application/octet-stream";
		embeddedFile.title = metaData.title;
		embeddedFile.subTitle = metaData.subTitle;
		embeddedFile.album = metaData.album;

		mediaItem.updateFromMessage(embeddedFile);

		// This stores getPath, which may be relative, whereas buildFileMediaItem stores the
		// absolute path.
		mediaItem.setFileLocalPath(file.getPath());

		return mediaItem;
	}

	private static DBChannelPostMediaItem buildAssetMediaItem(ManagedObjectContext context, String messageId, String channelId,
	                                                          String packageId, String resourceId, EmbeddedResource.ResourceType resourceType) {
		// A missing resource id returns null before any store lookup.
		if (TextUtils.isEmpty(resourceId)) {
			Log.debug("Cannot build asset media item, assetId is empty!");
			return null;
		}

		// Drop the package id when the store package is flagged
		if (packageId != null) {
			// The lookup is skipped when packageId is null. An unknown package keeps its id; only
			// a package whose isFlag() is true loses it, so the embedded resource then carries no
			// package.
			final DBStoreItemPackage storeItemPackage
				= ManagedObjectFactory$StoreAssetManagement.findStoreItemPackage(packageId, context, false);

			if (storeItemPackage != null && storeItemPackage.isFlag()) {
				packageId = null;
			}
		}

		final IM800Message.MessageContentType contentType;

		switch (resourceType) {
			case sticker:
				contentType = IM800Message.MessageContentType.sticker;
				break;
			case voice_sticker:
				contentType = IM800Message.MessageContentType.voice_sticker;
				break;
			case animation:
				contentType = IM800Message.MessageContentType.animation;
				break;
			// Only the sticker, voice_sticker and animation resource types map to a post content
			// type; any other type is logged and yields null.
			default:
				Log.error("Cannot build asset media item, resourceType " + resourceType + " is not supported");
				return null;
		}

		return buildResourceMediaItem(context, messageId, channelId, contentType, new EmbeddedResource(resourceType, resourceId, packageId));
	}

	private static DBChannelPostMediaItem buildFileMediaItem(ManagedObjectContext context, String messageId, String channelId,
	                                                         File mediaFile, IM800Message.MessageContentType mediaType, String mimeType,
	                                                         String thumbnailData, int width, int height, long duration) {
		// The file is checked again here because createVideoMediaItem, createAudioMediaItem and
		// createImageMediaItem all funnel through this method.
		if (!mediaFile.exists() || !mediaFile.isFile()) {
			Log.error("Cannot build DBChannelPostMediaItem, mediaFile is invalid!");
			return null;
		}

		final DBChannelPostMediaItem mediaItem = newMediaItem(context, messageId, channelId, mediaType);

		if (mediaItem == null) {
			return null;
		}

		mediaItem.setPostId(messageId);
		mediaItem.setFileLocalPath(mediaFile.getAbsolutePath());

		// The preview is embedded inline, keyed by the MD5 of its own bytes. getBytes uses the
		// platform default charset, so the recorded size is the encoded length in that charset.
		if (!TextUtils.isEmpty(thumbnailData)) {
			byte[] thumbnailBytes = thumbnailData.getBytes();
			String md5Hash = MD5.hash(thumbnailBytes);

			EmbeddedData embeddedData = new EmbeddedData();
			embeddedData.setCid(md5Hash);
			embeddedData.setData(thumbnailData);
			embeddedData.setFileSize(thumbnailBytes.length);
			embeddedData.setType("image/jpeg");
			mediaItem.setEmbeddedData(embeddedData);

			// The aspect is set only alongside a thumbnail and only with positive dimensions, so
			// items built without a preview, and all audio items, get no aspect.
			if (width > 0 && height > 0) {
				mediaItem.setEmbeddedMediaAspect(MediaHelper.aspectRatio(width, height));
			}
		}

		EmbeddedFile embeddedFile = new EmbeddedFile();

		// An empty mimeType, or a duration of 0 or less, leaves the EmbeddedFile default; images
		// pass -1 for duration.
		if (!TextUtils.isEmpty(mimeType)) {
			embeddedFile.mimeType = mimeType;
		}

		embeddedFile.size = mediaFile.length();

		if (duration > 0) {
			embeddedFile.duration = duration;
		}

		// The file size and MIME type reach the media item only through updateFromMessage.
		mediaItem.updateFromMessage(embeddedFile);

		return mediaItem;
	}

	private static DBChannelPostMediaItem buildResourceMediaItem(ManagedObjectContext context, String messageId,
	                                                             String channelId, IM800Message.MessageContentType mediaType,
	                                                             EmbeddedResource resource) {
		// The resource is attached only when newMediaItem succeeded; a null from it is passed
		// straight back.
		final DBChannelPostMediaItem mediaItem = newMediaItem(context, messageId, channelId, mediaType);

		if (mediaItem != null) {
			mediaItem.setEmbeddedResource(resource);
		}

		return mediaItem;
	}

	/**
	 * Every builder except createMediaItemFromView goes through this method, so empty ids reject
	 * an item here before anything is created in the context.
	 */
	private static DBChannelPostMediaItem newMediaItem(ManagedObjectContext context, String messageId,
	                                                   String channelId, IM800Message.MessageContentType mediaType) {
		if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(channelId)) {
			Log.error("Cannot build DBChannelPostMediaItem, postLocalId - " + messageId + "," +
				"\nchannelId - " + channelId);
			return null;
		} else {
			final DBChannelPostMediaItem mediaItem = (DBChannelPostMediaItem) context.create(ElvavoTable.ChannelPostMediaItem);

			// postId ties the item to its post's local id, and channelId must match the post's
			// channel.
			mediaItem.setPostId(messageId);
			mediaItem.setChannelId(channelId);
			mediaItem.setType(mediaType);

			return mediaItem;
		}
	}

	public static DBChannelPostMediaItem createMediaItemFromView(DBChannelPostView view) {
		// Content types whose hasMediaItem() is false give null, which leaves
		// ChannelPostData.mediaItem null for those rows.
		if (!view.getContentType().hasMediaItem()) {
			return null;
		}

		DBChannelPostMediaItem mediaItem = ManagedObjectFactory.newChannelPostMediaItem();

		mediaItem.setAllowVideoCompress(view.isAllowVideoCompress());
		mediaItem.setChannelId(view.getChannelId());
		mediaItem.setEmbeddedData(view.getEmbeddedData());
		// Runs before the explicit setters below, so their values take precedence over anything
		// updateFromMessage sets for the same fields.
		mediaItem.updateFromMessage(view);
		mediaItem.setEmbeddedMediaAspect(view.getEmbeddedMediaAspect());
		mediaItem.setEmbeddedResource(view.getEmbeddedResource());
		mediaItem.setFileLocalPath(view.getFileLocalPath());
		// postId is taken from the view's local id, which is the same value createPostFromView
		// puts on the post, so the pair rebuilt by ChannelPostData stays linked.
		mediaItem.setPostId(view.getLocalId());
		mediaItem.setThumbnailToken(view.getThumbnailToken());
		mediaItem.setType(view.getContentType());
		mediaItem.setAllowVideoCompressValue(view.getAllowVideoCompress());

		return mediaItem;
	}
}
