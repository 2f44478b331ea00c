/*
 * Renders one track row and drives its preview playback. Binding fills the title and artist, loads
 * the first thumbnail, and restores the playing or idle button state from the shared AudioPlayer.
 * Play and stop both call togglePlayback, which records the item in history and then either stops
 * the current preview or starts a PlayerAsyncTask. That task shows a buffering dialog while
 * AudioPlayer downloads and plays the preview. The holder then receives download progress and
 * player events, and posts the UI updates to the main thread; the send button forwards the item to
 * the delegate.
 */
package com.elvavo.elvavo.im.share.itunes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.database.DBiTunesHistory;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.share.utility.LoadingThumbnail;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.AbsViewHolder;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.Map;

public class ITunesListItemViewHolder extends AbsViewHolder implements ProgressListener, AudioPlayerEventListener {

    public interface Delegate {
        void onItemClicked(ITunesItem item);
    }

    private static final String TAG = ITunesListItemViewHolder.class.getSimpleName();
    Context context;
    ITunesItem item;
    Delegate delegate;
    ProgressBar progressBar;
    View playButton;
    View stopButton;
    private View sendButton;
    View buttonBackground;
    private LoadingThumbnail thumbnail;
    /**
     * Shared by every row and by ITunesRecentlyViewedFragment, which stops it when that page is
     * paused or hidden.
     */
    public static final AudioPlayer audioPlayer = AudioPlayer.getInstance();
    ProgressDialog progressDialog;
    /**
     * Static, so starting a preview in any row cancels a task started from any other row.
     */
    private static PlayerAsyncTask playerTask;
    /**
     * Holds the total size from onStart and is the denominator for the buffering percentage; it
     * stays zero until onStart arrives.
     */
    private long duration;
    private TextView titleView;
    private TextView artistView;

    public ITunesListItemViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.titleTextView);
        artistView = (TextView) itemView.findViewById(R.id.artistNameTextView);

        buttonBackground = itemView.findViewById(R.id.iv_btn_bg);
        playButton = itemView.findViewById(R.id.iv_btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        thumbnail = (LoadingThumbnail) itemView.findViewById(R.id.loadingThumbnail);
        // In the idle state the play controls appear only once the thumbnail is displayed;
        // bindItem applies the same rule to thumbnails that are already showing.
        thumbnail.setOnProgressStateListener(new LoadingThumbnail.OnProgressStateListener() {
            @Override
            public void onDisplayed() {
                playButton.setVisibility(View.VISIBLE);
                buttonBackground.setVisibility(View.VISIBLE);
            }
        });

        stopButton = itemView.findViewById(R.id.iv_btn_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarCircle);
        // Values from onProgress(double) are truncated to int and set against this maximum.
        progressBar.setMax(30);
        sendButton = itemView.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null && item != null) {
                    delegate.onItemClicked(item);
                }
            }
        });

    }

    /**
     * Expects a non-null item with a non-null thumbnail list; when selectable, searchText is
     * passed to UiUtils.highlightMatches for both title and artist.
     */
    public void bindItem(Context context, ITunesItem item, boolean selectable, String searchText) {
        this.context = context;
        this.item = item;
        String title = this.item.getTitle();
        if (!selectable) {
            titleView.setText(title);
        } else {
            titleView.setText(UiUtils.highlightMatches(context, searchText, title));
        }
        String artistName = this.item.getArtistName();
        if (!selectable) {
            artistView.setText(artistName);
        } else {
            artistView.setText(UiUtils.highlightMatches(context, searchText, artistName));
        }
        // An empty list clears the image, so a recycled row does not keep the previous track's
        // thumbnail.
        if (!this.item.getThumbnailUrls().isEmpty()) {
            thumbnail.setImageUrl(this.item.getThumbnailUrls().get(0));
        } else {
            thumbnail.clearImage();
        }
        // Rows are recycled, so the state comes from the player, not the holder. If this item's
        // preview is the current source, the row shows stop and progress and re-registers as the
        // player's listener, so events reach the row now on screen.
        if (audioPlayer.isCurrentSource(this.item.getPreviewURL())) {
            progressBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            buttonBackground.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            audioPlayer.setEventListener(this);
        } else {
            progressBar.setVisibility(View.GONE);
            // Otherwise the row is idle; play shows now only if the thumbnail is already
            // displayed, and if not, onDisplayed reveals it later.
            playButton.setVisibility(thumbnail.isDisplaying() ? View.VISIBLE : View.GONE);
            buttonBackground.setVisibility(thumbnail.isDisplaying() ? View.VISIBLE : View.GONE);
            stopButton.setVisibility(View.GONE);
        }
    }


    /**
     * Called from both the play and stop buttons; whether the player's current source is this item
     * decides which action runs.
     */
    final void togglePlayback() {
        // History is written on every toggle, including a stop.
        saveToHistory(item);
        if (audioPlayer.isCurrentSource(item.getPreviewURL())) {
            audioPlayer.stop();
            if (playerTask != null) {
                playerTask.cancel(true);
            }
        } else {
            // Starting is refused while a call is active, in which case the toggle ends here; the
            // stop branch does not check for a call.
            if (CallUtils.restrictIfCallActive(context)) {
                return;
            }
            // Cancels any earlier pending task, possibly from another row, before creating a new
            // one bound to this holder.
            if (playerTask != null) {
                playerTask.cancel(true);
            }
            playerTask = new PlayerAsyncTask(this);
            playerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    @Override
    public void onFailure() {
        // Posted to the main thread like the other player callbacks; a failure resets progress to
        // 0 and leaves the stop button showing, so the user can still toggle.
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onComplete(int requestId, String source, String playerState, Map<String, String> extras) {
    }

    @Override
    public void onProgress(final double progress) {
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress((int) progress);
            }
        });

    }

    @Override
    public void onStopped(String source, boolean isError, int code) {
        // Returns the row to idle on any stop, whether or not it was caused by an error.
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPaused(int id) {

    }

    /**
     * Builds the record on the calling thread and saves it on a background executor. It expects at
     * least one thumbnail URL, because get(0) throws on an empty list. The view time is the
     * current wall-clock millis, which the recently viewed page sorts by.
     */
    public static void saveToHistory(ITunesItem item) {
        final DBiTunesHistory history = ManagedObjectFactory.newiTunesHistory();
        history.setTrackLink(item.getTrackLink());
        history.setTitle(item.getTitle());
        history.setLastViewTime(System.currentTimeMillis());
        history.setArtistName(item.getArtistName());
        history.setThumbnailUrl(item.getThumbnailUrls().get(0));
        history.setPreviewUrl(item.getPreviewURL());

        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ManagedObjectContext context = new ManagedObjectContext();
                context.attach(history);
                context.saveWithFlag(true);
            }
        });
    }

    @Override
    public void onError(int requestId, String errMsg) {
    }

    @Override
    public void onStart(String source, final long totalBytes) {
        // Stores the total size so that onProgress(long) can turn later byte counts into
        // percentages.
        duration = totalBytes;
    }

    @Override
    public void onProgress(long n) {
        // Skips updates until onStart has supplied a non-zero total, which avoids dividing by
        // zero. Example: 512 of 2048 bytes gives (512/2048)*100 = 25, so the dialog shows the
        // buffering text plus 25%.
        if (duration != 0) {
            final int progress = (int) (((double) n / (double) duration) * 100);
            if (progress == 100) {
                Log.info(TAG, " transferred:" + progress + "/100");
            }
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog may already have been cancelled by showPlayResult, so only a
                    // dialog that is still showing gets the new message.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage(context.getString(R.string.video_buffering) + "  " + progress  + "%");
                    }
                }
            });
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Created from togglePlayback; it replaces the holder's progressDialog with a non-cancelable
     * one, so the user waits until buffering succeeds or fails.
     */
    static class PlayerAsyncTask extends AsyncTask {
        final ITunesListItemViewHolder holder;

        public PlayerAsyncTask(ITunesListItemViewHolder holder) {
            this.holder = holder;
            holder.progressDialog = new ProgressDialog(holder.context, R.style.AppNewAlertDialogStyle);
            holder.progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            holder.progressDialog.setMessage(holder.context.getString(R.string.video_buffering));
            holder.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the thread pool; the Boolean from playPreview is handed to onPostExecute.
            return playPreview((String[]) params);
        }

        protected Boolean playPreview(String... url) {
            // A null or empty preview URL yields false, which leads to the failure dialog.
            // Otherwise the URL is passed as both source arguments, with the holder as both the
            // progress listener and the event listener.
            if (!Strings.isNullOrEmpty(holder.item.getPreviewURL())) {
                return audioPlayer.playDownloaded(holder.item.getPreviewURL(), holder.item.getPreviewURL(), holder, holder, 0.4f);
            } else {
                return false;
            }
        }

        /**
         * Runs on the main thread through onPostExecute: it closes the buffering dialog if it is
         * still showing, then shows a playback-failed dialog when the result is false.
         */
        protected void showPlayResult(Boolean result) {
            super.onPostExecute(result);
            if (holder.progressDialog.isShowing()) {
                holder.progressDialog.cancel();
            }
            if (!result) {
                ElvavoDialogFactory.getInstance().buildFromTexts(holder.context, null, holder.context.getString(R.string.media_playing_failed)).create().show();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            showPlayResult((Boolean) o);
        }
    }
}
