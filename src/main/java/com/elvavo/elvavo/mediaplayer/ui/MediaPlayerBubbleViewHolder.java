/*
 * Adapts the seek-bar player holder for a chat bubble. Before playback starts it shows only the
 * total time next to the subtitle; once progress is positive it swaps the subtitle for a seek bar
 * and a progress/total text. It also tints the texts and the seek bar from one colour resource,
 * and gives the owner access to the seek bar's listener and current value.
 */
package com.elvavo.elvavo.mediaplayer.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.elvavo.elvavo.mediaplayer.ui.adapter.MediaPlayerSeekBarViewHolder;
import com.welvetra.wispiapp.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MediaPlayerBubbleViewHolder extends MediaPlayerSeekBarViewHolder {

    public MediaPlayerBubbleViewHolder(View view, Map<Long, ImageButton> controlButtons, Map<Integer, Integer> iconResources) {
        super(view, controlButtons, iconResources);
    }

    @Override
    public void updateProgress(long progress, long duration) {
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        // Progress 0 counts as not started: 65000 of 180000 ms fills the pattern with 01:05 and
        // 03:00, while 0 of 180000 ms shows only 03:00.
        if (progress > 0) {
            long progressSeconds = TimeUnit.MILLISECONDS.toSeconds(progress);
            String progressTimeText = DateUtils.formatElapsedTime(progressSeconds);
            String totalTimeText = DateUtils.formatElapsedTime(totalSeconds);

            Context context = totalDurationText.getContext();
            String durationPattern = context.getResources().getString(R.string.music_bubble_duration_pattern);
            String text = String.format(durationPattern, progressTimeText, totalTimeText);
            totalDurationText.setText(text);
            setProgressValues((int) progress, (int) duration);
            setSeekBarHidden(false);
            setSubtitleHidden(true);
        } else {
            String totalTimeText = DateUtils.formatElapsedTime(totalSeconds);
            totalDurationText.setText(totalTimeText);
            setSeekBarHidden(true);
            setSubtitleHidden(false);
        }
    }

    /**
     * resId must be a colour resource; SRC_ATOP keeps the drawables' shapes and replaces their
     * colour.
     */
    public void setTextColors(int resId) {
        int color = ContextCompat.getColor(titleText.getContext(), resId);
        titleText.setTextColor(color);
        subtitleView.setTextColor(color);
        totalDurationText.setTextColor(color);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void setSeekListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Returns the seek bar position in the same millisecond units that updateProgress passed to
     * setProgressValues.
     */
    public int getProgress() {
        return this.seekBar.getProgress();
    }
}
