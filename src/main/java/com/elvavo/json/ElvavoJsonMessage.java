/*
 * Holds the flat element list of one JSON chat message and turns it into a plain-text summary or a
 * Spanned with clickable links and inline images. Base64 images are decoded on the spot and others
 * come from the static cache helper; a cache miss schedules loadImageAsync, which downloads on the
 * IO executor and caches the result so a later createSpanned call can show it. imageLoadFuture
 * tracks the latest such load.
 */
package com.elvavo.json;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.filetransfer.FileDownload;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.util.Base64;
import com.elvavo.database.ElvavoDatabase$System;

public class ElvavoJsonMessage {

	/**
	 * Shared by all messages; while unset, every cache lookup misses and downloaded images are not
	 * kept.
	 */
	private static ElvavoJsonImageCacheHelper imageCacheHelper;

	public static void setElvavoJsonImageCacheHelper(ElvavoJsonImageCacheHelper aElvavoJsonImageCacheHelper) {
		ElvavoJsonMessage.imageCacheHelper = aElvavoJsonImageCacheHelper;
	}

	private static final Pattern urlPattern = Pattern.compile(
			"(inapp|http[s]?)\\://[\\S]+(?<=[^\\.])", Pattern.CASE_INSENSITIVE
	);

	private static final AlignmentSpan centerAlignment = new AlignmentSpan.Standard(
			Layout.Alignment.ALIGN_CENTER);

    /**
     * Full-string match: URLs that are not http or https are fetched through file-server
     * allocations instead of directly.
     */
    final static Pattern httpPattern = Pattern.compile("http[s]?://.*", Pattern.CASE_INSENSITIVE);

	private final List<EmbeddedJsonElement> contents = Lists.newArrayList();

	/**
	 * Only the most recently submitted load is tracked; the loader sets this back to null after
	 * its download loop.
	 */
	protected Future<?> imageLoadFuture = null;

	public List<EmbeddedJsonElement> getContents() {
		return contents;
	}

	protected void addContents(Collection<EmbeddedJsonElement> contentList) {
		contents.addAll(contentList);
	}

	public boolean isLoadingImage() {
		return (
				(imageLoadFuture != null) &&
				!imageLoadFuture.isDone()
		);
	}
	
	/**
	 * Blocks until the tracked load ends, rethrowing its failure as ExecutionException; returns at
	 * once when none is tracked.
	 */
	public void waitForImageLoadFinished() throws InterruptedException, ExecutionException {
		if (imageLoadFuture != null) {
			imageLoadFuture.get();
		}
	}


	/**
	 * Convert the message to a plain text summary
	 * 
	 * @return the text parts of the message, one per line
	 */
	public String toLastMessage() {
		StringBuilder lastStr = new StringBuilder();
		List<EmbeddedJsonElement> contents = getContents();
		
		// Only non-null text elements count, joined by newlines; an image-only message gives an
		// empty string.
		for (EmbeddedJsonElement element : contents) {
			switch (element.getType()) {
				case text:
					String message = element.getMessage();
					if (message == null) continue;
					
					if (lastStr.length() > 0) lastStr.append("\n");
					lastStr.append(message);
					break;
				case link:
					break;
				case image:
					break;
			}
		}

		return lastStr.toString();
	}
	
	/**
	 * Convert the message to text for the clipboard
	 * 
	 * @return the same text as toLastMessage()
	 */
	public String toClipboardString() {
		return toLastMessage();
	}

    /**
     * Text is appended as it comes, while link and image elements only record a pending URL; an
     * image is emitted once a link is also pending or when the loop ends, and a later image
     * replaces a pending one that has no link yet.
     */
    public Spanned createSpanned(Context context, int fixedScreenWidth, ElvavoMessageReplacer messageReplacer)
    {
		SpannableStringBuilder spanText = new SpannableStringBuilder();
		String imageUrl = null;
		String linkUrl = null;

		List<EmbeddedJsonElement> contents = getContents();

		// Append all messages to build the span text
		for (EmbeddedJsonElement element : contents)
		{
			switch (element.getType()) {
				case text:
					if (spanText.length() > 0) spanText.append("\n");
					spanText.append(toSpannable(element.getMessage(), messageReplacer));
					break;
				case link:
					linkUrl = element.getHref();
					break;
				case image:
					String imageMessage = element.getMessage();
					String imageHref = element.getHref();
					if (imageMessage != null) {
						imageUrl = imageMessage;
					} else if (imageHref != null) {
						imageUrl = imageHref;
					}
					break;
			}

			// Pairs image and link in either order. On success the link is used up as the image's
			// click target; on a cache miss the image loads in the background and the link stays
			// pending for a later image or the closing text link.
			if (linkUrl != null && imageUrl != null) {
				if (appendImage(spanText, imageUrl, linkUrl, fixedScreenWidth, context)) {
					linkUrl = null;
				} else {
					loadImageAsync(imageUrl);
				}
				imageUrl = null;
			}
		}

		if (imageUrl != null) {
			// The last one is an image. Try to load the image.
			if (!appendImage(spanText, imageUrl, linkUrl, fixedScreenWidth, context)) {
				loadImageAsync(imageUrl);
			}
		} else if (linkUrl != null) {
			// The last one is a link. Append it to spanText.
			if (spanText.length() > 0) spanText.append("\n");
			// The span keeps the raw URL while the shown text may be its readable form, so the
			// span end uses the replaced length.
			int index = spanText.length();
			ElvavoURLSpan linkText = new ElvavoURLSpan(linkUrl);
			if (messageReplacer != null) {
				linkUrl = messageReplacer.toReadableString(linkUrl);
			}
			spanText.append(linkUrl);
			spanText.setSpan(linkText, index, index + linkUrl.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		return spanText;
    }

	/**
	 * Null text gives an empty builder. Emoticons are substituted first and URLs are searched in
	 * the substituted text, so span offsets match the built text.
	 */
	private static Spanned toSpannable(String message, ElvavoMessageReplacer replacer) {
		if (message == null) {
			return new SpannableStringBuilder();
		}
		SpannableStringBuilder spannable = null;
		if (replacer == null) {
			spannable = new SpannableStringBuilder(message);

		} else {
			spannable = new SpannableStringBuilder(replacer.toEmoticonSpanned(message));
		}

		if (Strings.isNullOrEmpty(message)) {
			return spannable;
		}

		Matcher matcher = urlPattern.matcher(spannable.toString());
		while (matcher.find()) {
			ElvavoURLSpan link = new ElvavoURLSpan(matcher.group());
			spannable.setSpan(link, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		return spannable;
	}

	private void loadImageAsync(final String url) {
		imageLoadFuture = ElvavoServiceExecutor.submitIo(new Runnable() {
			@Override
			public void run() {
				Drawable loadedImage = getCachedImage(url);
				if (loadedImage != null) return;
                List<MUMSInstanceAllocation> instanceList = null;
                // Keys that are not http URLs need file-server allocations; with none, the load
                // gives up.
                if(!httpPattern.matcher(url).matches()) {
                    instanceList = ElvavoDatabase$System.getAllocations2(MUMSInstanceAllocation.Type.FS);
                    if (instanceList.isEmpty()) {
                        Log.error("No MFS information is available to load image.");
                        return;
                    }
                }
                // Tries allocations in order, removing each as it is used, until one yields an
                // image; an http URL gets one attempt since instanceList stays null. The stream is
                // closed after every attempt.
                do {
                    InputStream is = null;
                    try {
                        String loadUrl = instanceList == null ?  url : FileDownload.buildUrl(instanceList.remove(0), url);
                        URL aURL = new URL(loadUrl);
                        is = aURL.openStream();
                        loadedImage = Drawable.createFromStream(is, "src");
                    } catch (Exception e) {
                        Log.error("Failed to downlaod image in Elvavo JSON", e);
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            Log.error(e.toString(), e);
                        }
                    }
                } while(loadedImage == null && (instanceList != null && !instanceList.isEmpty()));
                // Only a successful download is cached, where appendImage finds it next time.
                if (loadedImage != null) {
                    saveImageToCache(url, loadedImage);
                }
				imageLoadFuture = null;
			}
		});
	}

	static Drawable getCachedImage(String key) {
		if (key == null) {
			return null;
		}
		if (imageCacheHelper != null) {
			return imageCacheHelper.getImage(key);
		}
		return null;
	}

	static void saveImageToCache(String key, Drawable image) {
		if (imageCacheHelper != null && image != null) {
			imageCacheHelper.saveImage(key, image);
		}
	}

	/**
	 * Returns false only on a cache miss, which makes the caller start loadImageAsync; any link is
	 * drawn without underline.
	 */
	private static boolean appendImage(SpannableStringBuilder textBuffer, String imgData, String url, int fixedScreenWidth, Context ctx) {
		ElvavoURLSpan link = null;
		if (url != null) {
			link = new URLSpanNoUnderline(url);
		}

		// Text after the base64, marker is decoded and appended at once, without the cache.
		int base64Index = imgData.indexOf("base64,");
		if (base64Index >= 0) {
			byte[] b = Base64.decode(imgData.substring(base64Index + "base64,".length()));
			appendBase64Image(textBuffer, b, link, fixedScreenWidth, ctx);
		} else {
			Drawable img = getCachedImage(imgData);
			if (img == null) {
				return false;
			}
			appendDrawable(textBuffer, img, link, fixedScreenWidth);
		}
		return true;
	}

	private static void appendBase64Image(SpannableStringBuilder textBuffer, byte[] byteArray, ElvavoURLSpan link, int fixedScreenWidth, Context ctx) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sample size 2 decodes at half the width and height, a quarter of the pixels.
		options.inSampleSize = 2;
		options.inJustDecodeBounds = false;

		Bitmap iconImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
		Drawable icon = new BitmapDrawable(ctx.getResources(), iconImage);
		appendDrawable(textBuffer, icon, link, fixedScreenWidth);
	}

	private static void appendDrawable(SpannableStringBuilder textBuffer, Drawable img, URLSpan link, int fixedScreenWidth) {
		if (img == null) {
			Log.warn("Passed a null drawable!");
			return;
		}

		int width = img.getIntrinsicWidth();
		int height = img.getIntrinsicHeight();

		// Scales to the fixed width keeping the aspect ratio, e.g. 200x100 at width 400 gets
		// bounds 400x200; width 0 or less sets no bounds here.
		if (fixedScreenWidth > 0) {
			double screenWidth = fixedScreenWidth;
			img.setBounds(0, 0, (int) screenWidth, (int) (height * screenWidth / width));
		}

        ImageSpan isp = new ImageSpan(img);

		if (textBuffer.length() > 0) textBuffer.append("\n");

		int start = textBuffer.length();
		// Placeholder text covered by the ImageSpan: the link URL when present, else a fixed
		// marker; alignment and link spans cover the same range.
		String alignImage;
		if (link != null && !TextUtils.isEmpty(link.getURL())) {
			alignImage = link.getURL();
		} else {
			alignImage = "[json_img]";
		}
		int end = start + alignImage.length();

		textBuffer.append(alignImage);
		textBuffer.setSpan(isp, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textBuffer.setSpan(centerAlignment, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		if (link != null) {
			textBuffer.setSpan(link, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			Log.verbose("No URL provided for the image");
		}
	}

	public static interface ElvavoJsonImageCacheHelper {
		public Drawable getImage(String url);

		public void saveImage(String url, Drawable drawable);
	}

	private static class URLSpanNoUnderline extends ElvavoURLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}
}
