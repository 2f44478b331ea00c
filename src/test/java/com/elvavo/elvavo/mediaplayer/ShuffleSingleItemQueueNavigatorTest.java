/*
 * Drives ShuffleSingleItemQueueNavigator directly by calling its playback-state, shuffle, repeat
 * and skip methods, with no real player. A recording callback keeps every URI it is told to play
 * and counts queue ends; the repeat-mode and navigation callbacks are left empty. Each test reads
 * the recorded URIs, the queue-end count and the navigator's current index after every step.
 */
package com.elvavo.elvavo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The playback order of the media player's queue: when an item ends the next one plays, in
 * reverse in shuffle mode 2, and the queue ends after the last item unless it repeats.
 */
@RunWith(RobolectricTestRunner.class)
public class ShuffleSingleItemQueueNavigatorTest {

    /**
     * URIs passed to onPlayItem, in call order; its size shows how many items were started.
     */
    private final List<Uri> played = new ArrayList<>();
    /**
     * Incremented on each onQueueEnded call.
     */
    private int queueEnded;

    private final ShuffleSingleItemQueueNavigator navigator = new ShuffleSingleItemQueueNavigator(
            new ShuffleSingleItemQueueNavigator.QueueNavigatorCallback() {
                @Override
                public void onPlayItem(Uri uri, boolean playWhenReady) {
                    played.add(uri);
                }

                @Override
                public void onRepeatModeSet(int repeatMode) {
                }

                @Override
                public void onNavigationRequested() {
                }

                @Override
                public void onQueueEnded() {
                    queueEnded++;
                }
            });

    private static MediaSessionCompat.QueueItem item(int i) {
        return new MediaSessionCompat.QueueItem(new MediaDescriptionCompat.Builder()
                .setMediaId("m" + i).setMediaUri(Uri.parse("file:///music/" + i + ".mp3")).build(), 100 + i);
    }

    @Test
    public void endedItemsAdvanceInOrderThenReverseThenEndTheQueue() {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            queue.add(item(i));
        }
        // Starts at index 1, so the active queue item id is 100 + 1 = 101.
        navigator.resetQueue(1, queue);
        assertEquals(101, navigator.getActiveQueueItemId(null));

        // In normal order, an item ending at index 1 plays index 2.
        navigator.onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals(Uri.parse("file:///music/2.mp3"), played.get(0));
        assertEquals(2, navigator.getCurrentIndex());

        // Ending at the last index with no repeat ends the queue instead of playing; the played
        // list keeps its single entry.
        navigator.onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals(1, queueEnded);
        assertTrue(played.size() == 1);

        // Shuffle mode 2 walks backwards, so an item ending at index 2 plays index 1.
        navigator.setShuffleMode(2);
        navigator.onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals(Uri.parse("file:///music/1.mp3"), played.get(1));

        // REPEAT_MODE_ONE replays item 1 when it ends and does not count another queue end.
        navigator.onRepeatModeChanged(Player.REPEAT_MODE_ONE);
        navigator.onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals(Uri.parse("file:///music/1.mp3"), played.get(2));
        assertEquals(1, queueEnded);
    }

    @Test
    public void skipBackAfterQueueShrankDoesNotReplayRemovedPosition() {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            queue.add(item(i));
        }
        // Starts at the last index, 2, with shuffle mode 1; the skip that follows accounts for the
        // one entry played holds at the end.
        navigator.resetQueue(2, queue);
        navigator.setShuffleMode(1);
        navigator.onSkipToQueueItem(null, 0);

        // The queue shrinks to its first item with index 0. Skipping back must not start a
        // position that no longer exists, so played still has one entry and the index stays 0.
        navigator.updateQueue(0, queue.subList(0, 1));
        navigator.onSkipToPrevious(null);
        assertEquals(1, played.size());
        assertEquals(0, navigator.getCurrentIndex());
    }
}
