/*
 * Shows a channel post that embeds a music track. It fills in the track name, artist and artwork,
 * then draws a circular progress ring and a play-button icon from the post's transfer and playback
 * state. onBind first picks which of the remove and forward buttons shows, then binds the post,
 * then applies the state. updatePostState can also run alone when only the state changes. A
 * play-button tap rereads the post and state and picks a callback along the same branches that
 * pick the icon, so the two methods have to change together.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.MusicItemCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.image.LoadImageParams;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.welvetra.wispiapp.R;

public class MusicItemViewHolder extends BasicItemViewHolder implements View.OnClickListener {

    private static final String logTag = MusicItemViewHolder.class.getSimpleName();
    /**
     * Zero shows the forward button and hides the remove button; any other value does the reverse.
     */
    private final int displayMode;

    private final LoadImageTaskManager imageLoader;
    private final LoadImageTaskManager.Listener artworkListener;
    /**
     * One player shared by every music row. Its duration is the denominator of the playback ring,
     * so it only gives a meaningful percentage for the track that is actually playing.
     */
    public static final AudioPlayer audioPlayer = AudioPlayer.getInstance();

    private ImageView playButton;
    private CircularProgressView progressBar;
    private ImageView removeButton;
    private TextView artistText;
    private TextView titleText;
    private View forwardButton;
    ImageView thumbnailView;

    public MusicItemViewHolder(LoadImageTaskManager imageLoader, MusicItemCallback itemCallback, View itemView, int displayMode) {
        super(itemCallback, itemView);
        this.displayMode = displayMode;

        playButton = (ImageView) itemView.findViewById(R.id.image_view_play_button);
        progressBar = (CircularProgressView) itemView.findViewById(R.id.media_progress_bar);
        removeButton = (ImageView) itemView.findViewById(R.id.btn_remove);
        artistText = (TextView) itemView.findViewById(R.id.text_view_artist);
        titleText = (TextView) itemView.findViewById(R.id.text_view_title);
        thumbnailView = (ImageView) itemView.findViewById(R.id.image_view_thumbnail);
        forwardButton = itemView.findViewById(R.id.btn_forward_post);

        playButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);

        this.imageLoader = imageLoader;
        // Built once per holder and shared by every artwork request it makes. On success the
        // bitmap goes into the thumbnail; on failure the image already there stays.
        this.artworkListener = new LoadImageTaskManager.Listener() {
            @Override
            public void onSuccess(LoadImageParams params, Bitmap bitmap) {
                thumbnailView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception e, LoadImageParams params) {
                //No operation is required
            }
        };
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.MUSIC_ITEM;
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);

        if (displayMode == 0) {
            removeButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.GONE);
        }

        bindPost(getPostData());

        updatePostState(getPostDataState());
    }

    public void bindPost(PostData item) {
        // The cast assumes any resource on this post is an embedded iTunes resource. A post with
        // no resource leaves the title, artist and artwork from the previous bind in place.
        MessageElementFactory.EmbeddedITunesResource resource = (MessageElementFactory.EmbeddedITunesResource) item.getEmbeddedResource();
        if (resource != null) {
            bindItunesResource(resource);
        }
    }

    /**
     * Sets both text fields right away and starts an asynchronous artwork load; the thumbnail only
     * changes later, when the listener's onSuccess runs.
     */
    public void bindItunesResource(MessageElementFactory.EmbeddedITunesResource item) {
        titleText.setText(item.trackName);
        artistText.setText(item.artistName);
        // 0x0 loads the artwork at its own size.
        imageLoader.loadImage(Uri.parse(item.artworkUrl), 0, 0, artworkListener);
    }

    @Override
    protected void updatePostState(ChannelChatRoomFragment$ChannelPostDataState state) {
        // A null state means nothing is known about the post yet. The play button is hidden and a
        // spinning ring in the primary color takes its place.
        if (state == null) {
            playButton.setVisibility(View.GONE);
            progressBar.setColor(progressBar.getResources().getColor(R.color.primary));
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            PostData post = getPostData();
            boolean visible;
            // Defaults are zero percent and indeterminate; the branch that applies below
            // overwrites them.
            float pct = 0f;
            boolean indeterminate = true;
            // 2 and 8 are the transfer-in-progress states
            if (state.getUploadDownloadState() == 2 ||
                    state.getUploadDownloadState() == 8) {
                indeterminate = false;
                visible = true;
                pct = state.getUploadDownloadProgress();
            } else if (state.isPlayingAudio(post.getPostKeyValue())) {
                // For example, 30000 ms elapsed of a 120000 ms duration gives 0.25, shown as 25.
                // If the player reports a zero duration, the float division yields Infinity or
                // NaN.
                float percentage = (float) state.getAudioPlayingTime() / audioPlayer.getDuration();
                pct = percentage * 100;
                visible = true;
                indeterminate = false;
            } else {
                // Neither transferring nor playing: the ring is hidden and its percent stays at 0.
                visible = false;
            }
            setProgressState(pct, indeterminate, progressBar.getResources().getColor(android.R.color.white), visible);

            // With any known state the button is shown; only its icon varies.
            playButton.setVisibility(View.VISIBLE);
            if (state.getUploadDownloadState() == 2 ||
                    state.getUploadDownloadState() == 8) {
                playButton.setImageResource(R.drawable.bubble_audio_cancel_incoming);
                Log.debug(logTag, "cancel button showing, progress: " + Float.toString(state.getUploadDownloadProgress()));
            } else {
                // The paused check takes no post key and comes before the playing check, so any
                // paused state shows the play icon.
                if (state.isAudioPaused()) {
                    playButton.setImageResource(R.drawable.bubble_audio_play_incoming);
                } else if (state.isPlayingAudio(post.getPostKeyValue())) {
                    playButton.setImageResource(R.drawable.bubble_audio_stop_incoming);
                } else {
                    // The three remaining cases all show the play icon; the same split in onClick
                    // is where they lead to different callbacks.
                    if (state.getUploadDownloadState() == 3) {
                        playButton.setImageResource(R.drawable.bubble_audio_play_incoming);
                    } else if (TextUtils.isEmpty(post.getCaption())) {
                        playButton.setImageResource(R.drawable.bubble_audio_play_incoming);
                    } else {
                        playButton.setImageResource(R.drawable.bubble_audio_play_incoming);
                    }
                }
            }
        }
    }

    /**
     * Writes the progress ring only. The color and the indeterminate flag are set only when they
     * differ from the current ones, while progress and visibility are set every time. A color of
     * -1 leaves the color untouched.
     */
    private void setProgressState(float percentage, boolean indeterminate, int color, boolean isVisible) {
        if (color != -1 && progressBar.getColor() != color) {
            progressBar.setColor(color);
        }
        progressBar.setProgress(percentage);

        if (progressBar.isIndeterminate() != indeterminate) {
            progressBar.setIndeterminate(indeterminate);
        }

        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        PostData postData = getPostData();
        ChannelChatRoomFragment$ChannelPostDataState state = getPostDataState();
        // Cast before the switch. The play branch uses it directly, while the remove branch reads
        // getCallback() again and null-checks it.
        MusicItemCallback callback = (MusicItemCallback) getCallback();

        switch (v.getId()) {
            case R.id.image_view_play_button:
                // Without a state a tap does nothing; updatePostState hides the button in that
                // case.
                if (state == null) {
                    return;
                } else if (state.getUploadDownloadState() == 2 ||
                        state.getUploadDownloadState() == 8) {
                    callback.onMusicShare(postData);
                } else {
                    // Same order of checks as the icon choice: paused first, then playing this
                    // post, then state 3, then whether the caption is empty.
                    if (state.isAudioPaused()) {
                        callback.onMusicStop(postData, state);
                    } else if (state.isPlayingAudio(postData.getPostKeyValue())) {
                        callback.onMusicStart(postData, state);
                    } else {
                        if (state.getUploadDownloadState() == 3) {
                            callback.onMusicStop(postData, state);
                        } else if (TextUtils.isEmpty(postData.getCaption())) {
                            callback.onMusicDelete(postData);
                        } else {
                            callback.onMusicStop(postData, state);
                        }
                    }
                }
                break;
            case R.id.btn_remove:
                // The remove button, visible only when displayMode is non-zero, reports
                // onMusicSeek with the current post and state.
                if (getCallback() != null) {
                    ((MusicItemCallback) getCallback()).onMusicSeek(postData, state);
                }
        }
    }

}
