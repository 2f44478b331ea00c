package com.elvavo.elvavo.mediaplayer;

import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.elvavo.Log;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;

/**
 * Walks the session queue while the ExoPlayer holds one item at a time: every move asks the
 * callback to play the item's uri. Skip-to-queue-item ids are queue positions.
 * Repeat modes (as ExoPlayer's): 0 off, 1 the current item, 2 the whole queue.
 * Shuffle modes: 0 queue order, 1 random order, 2 reversed order.
 */
public class ShuffleSingleItemQueueNavigator implements MediaSessionConnector.QueueNavigator, Player.EventListener {

    public interface QueueNavigatorCallback {
        void onPlayItem(Uri uri, boolean playWhenReady);

        void onRepeatModeSet(int repeatMode);

        /** The current item changed: the session metadata must follow. */
        void onNavigationRequested();

        /** The last item ended and nothing repeats. */
        void onQueueEnded();
    }

    private final QueueNavigatorCallback callback;
    private final Random random = new Random();
    /** Items played in shuffle mode 1, for skipping back. */
    private final Deque<Integer> shuffleHistory = new ArrayDeque<>();
    private List<MediaSessionCompat.QueueItem> queue = Collections.emptyList();
    private int currentIndex = -1;
    private int repeatMode = Player.REPEAT_MODE_OFF;
    private int shuffleMode = 0;

    public ShuffleSingleItemQueueNavigator(QueueNavigatorCallback callback) {
        this.callback = callback;
    }

    /** New queue; index -1 installs it without a current item. */
    public void resetQueue(int index, List<MediaSessionCompat.QueueItem> items) {
        shuffleHistory.clear();
        updateQueue(index, items);
    }

    /** New queue contents around the same current item, which is not played again. */
    public void updateQueue(int index, List<MediaSessionCompat.QueueItem> items) {
        queue = items != null ? new ArrayList<>(items) : Collections.<MediaSessionCompat.QueueItem>emptyList();
        shuffleHistory.clear();
        currentIndex = index >= 0 && index < queue.size() ? index : -1;
    }

    public List<MediaSessionCompat.QueueItem> getQueue() {
        return queue;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public MediaSessionCompat.QueueItem getCurrentItem() {
        return currentIndex >= 0 && currentIndex < queue.size() ? queue.get(currentIndex) : null;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
        shuffleHistory.clear();
    }

    /**
     * The item that follows the current one, or -1 at the end of the queue. With wrap the queue
     * starts over (repeat all).
     */
    int nextIndex(boolean wrap) {
        int size = queue.size();
        if (size == 0) {
            return -1;
        }
        if (currentIndex == -1) {
            return shuffleMode == 2 ? size - 1 : 0;
        }
        switch (shuffleMode) {
            case 1: {
                if (size == 1) {
                    return wrap ? 0 : -1;
                }
                int next = random.nextInt(size - 1);
                return next >= currentIndex ? next + 1 : next;
            }
            case 2:
                return currentIndex > 0 ? currentIndex - 1 : (wrap ? size - 1 : -1);
            default:
                return currentIndex < size - 1 ? currentIndex + 1 : (wrap ? 0 : -1);
        }
    }

    /** The item before the current one, or -1 when there is none. */
    int previousIndex() {
        int size = queue.size();
        if (size == 0 || currentIndex == -1) {
            return -1;
        }
        switch (shuffleMode) {
            case 1:
                return shuffleHistory.isEmpty() ? -1 : shuffleHistory.peek();
            case 2:
                return currentIndex < size - 1 ? currentIndex + 1 : (repeatMode == Player.REPEAT_MODE_ALL ? 0 : -1);
            default:
                return currentIndex > 0 ? currentIndex - 1 : (repeatMode == Player.REPEAT_MODE_ALL ? size - 1 : -1);
        }
    }

    private void moveTo(int index, boolean playWhenReady) {
        if (shuffleMode == 1 && currentIndex != -1 && index != currentIndex) {
            shuffleHistory.push(currentIndex);
        }
        currentIndex = index;
        MediaSessionCompat.QueueItem item = queue.get(index);
        callback.onPlayItem(item.getDescription().getMediaUri(), playWhenReady);
        callback.onNavigationRequested();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state != Player.STATE_ENDED) {
            return;
        }
        if (repeatMode == Player.REPEAT_MODE_ONE && currentIndex != -1) {
            moveTo(currentIndex, true);
            return;
        }
        int next = nextIndex(repeatMode == Player.REPEAT_MODE_ALL);
        if (next == -1) {
            callback.onQueueEnded();
        } else {
            moveTo(next, true);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.error("playback error on queue item " + currentIndex + ": " + error.getMessage());
    }

    /** Also gets the player's own repeat mode changes; values are ExoPlayer's. */
    @Override
    public void onRepeatModeChanged(int repeatMode) {
        this.repeatMode = repeatMode;
        callback.onRepeatModeSet(repeatMode);
    }

    @Override
    public long getSupportedQueueNavigatorActions(Player player) {
        if (queue.isEmpty()) {
            return 0;
        }
        return PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
    }

    /** A new timeline carries the item's duration, so the metadata is refreshed. */
    @Override
    public void onTimelineChanged(Player player) {
        callback.onNavigationRequested();
    }

    /** The player holds one item, so its window never changes by itself. */
    @Override
    public void onCurrentWindowIndexChanged(Player player) {
    }

    @Override
    public long getActiveQueueItemId(Player player) {
        MediaSessionCompat.QueueItem item = getCurrentItem();
        return item != null ? item.getQueueId() : MediaSessionCompat.QueueItem.UNKNOWN_ID;
    }

    /** Past the first seconds of an item "previous" starts it again, as players do. */
    @Override
    public void onSkipToPrevious(Player player) {
        int previous = previousIndex();
        if (previous == -1 || (player != null && player.getCurrentPosition() > 3000)) {
            if (player != null) {
                player.seekTo(0);
            }
            return;
        }
        if (shuffleMode == 1) {
            shuffleHistory.pop();
            currentIndex = -1;
        }
        moveTo(previous, true);
    }

    @Override
    public void onSkipToQueueItem(Player player, long id) {
        int index = (int) id;
        if (index >= 0 && index < queue.size()) {
            moveTo(index, true);
        }
    }

    @Override
    public void onSkipToNext(Player player) {
        int next = nextIndex(repeatMode == Player.REPEAT_MODE_ALL);
        if (next != -1) {
            moveTo(next, true);
        }
    }

    @Override
    public String[] getCommands() {
        return null;
    }

    @Override
    public void onCommand(Player player, String command, Bundle extras, ResultReceiver cb) {
    }
}
