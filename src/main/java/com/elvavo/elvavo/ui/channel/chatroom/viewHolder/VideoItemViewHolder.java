/*
 * Shows a channel video post as a thumbnail with an overlay icon and either duration and size or
 * transfer progress, all driven by an integer state. Every change goes through setState. It
 * records the state, fills a reused DisplayState with the icon, dimming, duration, size and
 * progress for that state, then applyDisplayState pushes it onto the views. The recorded state
 * also decides what a thumbnail tap does, from opening fullscreen to starting a download. onBind
 * resets to state 0, loads the thumbnail and caption, applies the post state, and starts a
 * download when the file is missing and data settings allow the content type.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.elvavo.Log;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.VideoItemCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.textlink.TagLinkMovementMethod;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.image.ImageOptions;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.text.DecimalFormat;

public class VideoItemViewHolder extends BasicItemViewHolder<VideoItemCallback> implements View.OnClickListener {

	private static final String logTag = "VideoItemViewHolder";
	/**
	 * Last value passed to setState. onClick reads it to pick an action, and onBind reads it to
	 * avoid requesting a download twice.
	 */
	private int currentState;
	/**
	 * At most one decimal, used only for megabyte sizes, e.g. 1.5MB or 2MB.
	 */
	private static final DecimalFormat sizeFormat = new DecimalFormat("#.#");

	private TextView waitingText;
	private TextView sizeText;
	private TextView durationText;
	private ElvavoImageView thumbnailView;
	private CircularProgressView progressBar;
	private ImageView controlButton;
	private View durationSizeContainer;
	private final VideoItemCallback itemCallback;
	/**
	 * Reused for every state change; setState resets it before each fill.
	 */
	private DisplayState displayState = new DisplayState();

	public VideoItemViewHolder(VideoItemCallback itemCallback, View itemView) {
		super(itemCallback, itemView);
		this.itemCallback = itemCallback;

		sizeText = findView(R.id.video_size);
		durationText = findView(R.id.duration);
		thumbnailView = findView(R.id.msg_thumbnail);
		progressBar = findView(R.id.media_progress_bar);
		controlButton = findView(R.id.media_control_button);
		waitingText = findView(R.id.waiting_text);
		durationSizeContainer = findView(R.id.parent_duration_size);

		thumbnailView.setDrawingCacheEnabled(true);
		thumbnailView.setWillNotCacheDrawing(false);

		thumbnailView.setOnClickListener(this);

		progressBar.setIndeterminate(false);
		progressBar.setColor(ContextCompat.getColor(progressBar.getContext(), R.color.conf_chat_room_bg));
	}

	@Override
	public void onBind(int position) {
		super.onBind(position);

		// Starting from state 0 with no progress clears what the previous post left on this
		// recycled view; updatePostState then sets the real state.
		setState(0, -1.0F, -1L);

		final PostData postData = getPostData();
		bindThumbnail(postData);
		updateCaption();

		updatePostState(getPostDataState());

		// Download the video, if we don't have it
		if (currentState != 1 && currentState != 2
				&& isMissingFile(postData) && DataUsageSettingsUtils.isContentTypeAllowed(getContext(), postData.getContentType()))
			startDownload();
	}

	@Override
	protected void updateCaption() {
		super.updateCaption();

		if (captionView != null) {
			if (itemCallback != null) {
				// Replaced on every caption update, and only when a callback exists.
				linkMovementMethod = new TagLinkMovementMethod();
				captionView.setMovementMethod(linkMovementMethod);
			}
		}
	}

	@Override
	protected void updatePostState(ChannelChatRoomFragment$ChannelPostDataState state) {
		if (state != null) {
			// State 0 defers to computeState, where the post caption decides between 0 (download
			// icon) and 3 (play icon). isMissingFile reads the same caption as a local file path.
			if (state.getUploadDownloadState() == 0) {
				setUiState(computeState());
			} else {
				// Other states come with the reported progress and the post's total size in bytes.
				setState(state.getUploadDownloadState(),
						state.getUploadDownloadProgress(),
						getPostData().getSizeBytes());
			}
		} else {
			setUiState(computeState());
		}
	}

	@Override
	public PostListItemType getItemType() {
		return PostListItemType.VIDEO_ITEM;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.msg_thumbnail:
				onThumbnailClick();
				break;
		}
	}

	/**
	 * Runs when no thumbnail info exists. It hands the post key to onThumbnailClick only if both
	 * the key and the callback are present.
	 */
	private void refreshStatus() {
		String id = (getPostData() != null) ? getPostData().getPostKeyValue() : null;

		if (!TextUtils.isEmpty(id) && getCallback() != null) {
			getCallback().onThumbnailClick(id);
		}
	}

	/**
	 * Fraction runs from 0 to 1. For example, 0.4 of 5242880 bytes sets the ring to 40 and the
	 * text to "2MB / 5MB". A negative fraction, such as the -1 that setUiState passes, changes
	 * nothing.
	 */
	private void updateProgress(float fraction, long totalBytes) {
		if (fraction >= 0) {
			progressBar.setProgress(fraction*100);
			String sizeStr = formatSize((long)(fraction * totalBytes)) + " / " + formatSize(totalBytes);
			sizeText.setText(sizeStr);
		}
	}

	/**
	 * Always hides the ring; a size of zero or less hides the size text too.
	 */
	private void showSize(long size) {
		progressBar.setVisibility(View.GONE);
		if (size > 0) {
			sizeText.setVisibility(View.VISIBLE);
			sizeText.setText(formatSize(size));
		} else {
			sizeText.setVisibility(View.GONE);
		}
	}

	/**
	 * The container visibility is computed last, from the size and duration visibilities set
	 * above, so it hides only when both are gone.
	 */
	private void applyDisplayState() {
		DisplayState s = this.displayState;

		if (s.waitingTextRes != 0) {
			waitingText.setVisibility(View.VISIBLE);
			waitingText.setText(getContext().getString(s.waitingTextRes));
		} else {
			waitingText.setVisibility(View.INVISIBLE);
		}

		if (s.duration > 0) {
			// Duration is held in seconds and multiplied back to milliseconds for formatting.
			durationText.setText(DateUtil.formatDurationMillis(s.duration * 1000));
			durationText.setVisibility(View.VISIBLE);
		} else {
			durationText.setVisibility(View.GONE);
		}

		setThumbnailDimmed(s.dimmed);
		controlButton.setImageResource(s.iconRes);

		// Three exclusive modes: determinate progress with size text, a spinning ring, or size
		// only with the ring hidden.
		if (s.showProgress) {
			progressBar.setVisibility(View.VISIBLE);
			sizeText.setVisibility(View.VISIBLE);
			if (progressBar.isIndeterminate())
				progressBar.setIndeterminate(false);
			updateProgress(s.progress, s.size);
		} else if (s.indeterminate) {
			progressBar.setVisibility(View.VISIBLE);
			if (!progressBar.isIndeterminate())
				progressBar.setIndeterminate(true);
		} else {
			showSize(s.size);
		}
		int newVis = (sizeText.getVisibility() == View.GONE && durationText.getVisibility() == View.GONE)
				? View.GONE : View.VISIBLE;
		durationSizeContainer.setVisibility(newVis);
	}

	private void setUiState(int state) {
		long size = getPostData().getSizeBytes();
		Log.debug("setUiState " + size);
		// Every state set through here carries no progress (-1) and the post's total size.
		setState(state, -1, size);
	}

	private int computeState() {
		if (getPostData().getCaption() == null)
			return 0;
		else
			return 3;
	}

	/**
	 * State groups: 0 and 4 offer a download; 1 and 5 show a dimmed cancel with no figures; 2 and
	 * 8 show a dimmed cancel with progress; 3 and 9 show play with duration and size; 6 shows a
	 * compression spinner with status text; 10 shows a bare play icon. Any other value keeps the
	 * reset defaults, with no icon.
	 */
	private void setState(int state, float progress, long bytes) {
		currentState = state;
		Log.debug(logTag, "videoItemViewHolder state:" + state + " " + progress + " " + bytes);
		displayState.reset();
		switch(currentState) {
			case 0:
			case 4:
				displayState
						.withIcon(R.drawable.bubble_download)
						.withDuration(getDurationSeconds())
						.withSize(bytes);
				break;
			case 1:
			case 5:
				displayState.withDimmed().withIcon(R.drawable.bubble_cancel);
				break;
			case 2:
			case 8:
				displayState
						.withDimmed()
						.withIcon(R.drawable.bubble_cancel)
						.withProgress(progress, bytes);
				break;
			case 3:
			case 9:
				// The thumbnail is rebound here, so reaching a playable state reloads it from the
				// current post data.
				bindThumbnail(getPostData());
				displayState
						.withIcon(R.drawable.bubble_play)
						.withDuration(getDurationSeconds())
						.withSize(bytes);
				break;
			case 6:
				displayState
						.withIndeterminate()
						.withStatusText(R.string.compression_progress_wispi)
						.withDimmed()
						.withIcon(R.drawable.bubble_cancel);
				break;
			case 10:
				displayState.withIcon(R.drawable.bubble_play);
				break;
			default:
				break;
		}

		applyDisplayState();
	}

	private int getDurationSeconds() {
		final PostData postData = getPostData();
		// Post duration is in milliseconds. Integer division drops the remainder, e.g. 65900 ms
		// becomes 65 seconds.
		return (int)(postData.getDuration()/1000);
	}

	/**
	 * Examples: 500 gives "500B"; 2048 gives "2KB" (integer division); 1572864 gives "1.5MB"; a
	 * negative size prints as "0KB".
	 */
	private String formatSize(long size) {
		if (size < 0) {
			return "0KB";
		}
		if (size < 1024) {
			return size + "B";
		}
		if (size < (1024 * 1024)) {
			return size / 1024 + "KB";
		}
		return sizeFormat.format((double) (size) / (1024 * 1024)) + "MB";
	}

	private void setThumbnailDimmed(boolean dimmed) {
		// 204 of 255 is about 80 percent opacity.
		thumbnailView.setImageAlpha(dimmed? 204 : 255);
	}

	private void onThumbnailClick() {
		// Only states 0, 2, 3, 4, 8 and 9 act on a tap; every other state ignores it.
		switch(currentState) {
			case 3:
			case 9:
				openFullscreen();
				break;
			case 8:
				openMedia();
				break;
			case 0:
			case 4:
				startDownload();
				break;
			case 2:
				requestCancel();
				break;
			default:
				break;
		}
	}

	private void startDownload() {
		// The state moves to 1 before the callback, so the cancel icon shows at once.
		setUiState(1);
		this.getCallback().onMediaItemSelect(getPostData());
	}

	private void requestCancel() {
		this.getCallback().onAudioForward(getPostData());
	}

	private void openMedia() {
		PostData postData = getPostData();
		getCallback().onItemLongClick(postData.getOwnerId(), postData.getPostKeyValue());
	}

	private void openFullscreen() {
		// Reads the URL that bindThumbnail stored in the view's tag and passes it, with the view
		// and the post, to onVideoItemClick.
		final String thumbnailUrl = (String) thumbnailView.getTag();
		final ChannelThumbnailHelper.ThumbnailData thumbnailData = new ChannelThumbnailHelper.ThumbnailData(thumbnailUrl);
		getCallback().onVideoItemClick(getPostData(), thumbnailView, thumbnailData);
	}

	private void bindThumbnail(PostData postData) {
		// The pair holds the image URL and a blur flag: blurred(4, 4) options when the flag is
		// set, none otherwise.
		final Pair<String, Boolean> thumbnailInfo = ChannelChatRoomUtil.getThumbnailInfo(postData);
		if (thumbnailInfo == null) {
			refreshStatus();
		} else {
			thumbnailView.setTag(thumbnailInfo.first);

			final ImageManager imageLoader = ImageManager.getInstance();
			final ImageOptions options = thumbnailInfo.second ? ImageOptions.blurred(4, 4) : null;
			imageLoader.displayBlurredImage(thumbnailView, Uri.parse(thumbnailInfo.first), options);
		}
	}

	/**
	 * The caption is treated as a local file path; an empty caption or a path to a file that does
	 * not exist counts as missing.
	 */
	private boolean isMissingFile(final PostData postData) {
		final String filePath = postData.getCaption();
		return TextUtils.isEmpty(filePath) || !new File(filePath).exists();
	}

	@Override
	protected int getThemeResId() {
		return 1;
	}

	/**
	 * Plain holder of what the overlay should show. The with methods chain and only ever set
	 * fields, so setState must reset it first to clear values from the previous state.
	 */
	static class DisplayState {
	    boolean indeterminate;
	    // if waitingTextRes is 0, the waiting text is hidden
	    int waitingTextRes;
	    boolean dimmed;
	    int iconRes;
	    /**
	     * In seconds; zero or less hides the duration text.
	     */
	    int duration;
	    /**
	     * Fraction from 0 to 1, or negative to leave the ring untouched.
	     */
	    float progress;
	    long size;
	    // if true, progress and size are displayed
	    // otherwise hidden
	    boolean showProgress = false;

	    public DisplayState() {
	        reset();
	    }

	    public void reset() {
	        this.indeterminate = false;
	        this.waitingTextRes = 0;
	        this.dimmed = false;
	        this.iconRes = 0;
	        this.duration = 0;
	        this.progress = 0;
	        this.size = 0;
	        this.showProgress = false;
	    }

	    public DisplayState withIndeterminate() {
	        indeterminate = true;
	        return this;
	    }

	    public DisplayState withStatusText(int waitingTextRes) {
	        this.waitingTextRes = waitingTextRes;
	        return this;
	    }

	    public DisplayState withDimmed() {
	        this.dimmed = true;
	        return this;
	    }

	    public DisplayState withIcon(int icon) {
	        this.iconRes = icon;
	        return this;
	    }

	    public DisplayState withDuration(int duration) {
	        this.duration = duration;
	        return this;
	    }

	    /**
	     * Also turns on showProgress, which applyDisplayState checks before indeterminate.
	     */
	    public DisplayState withProgress(float progress, long total) {
	        this.progress = progress;
	        size = total;
	        showProgress = true;
	        return this;
	    }

	    public DisplayState withSize(long size) {
	        this.size = size;
	        return this;
	    }
	}
}
