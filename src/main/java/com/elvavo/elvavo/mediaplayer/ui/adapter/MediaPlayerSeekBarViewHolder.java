/*
 * Adds a seek bar and the position and total-time texts to the metadata holder; updateProgress
 * feeds millisecond values into the seek bar and shows the total as elapsed time.
 */
package com.elvavo.elvavo.mediaplayer.ui.adapter;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MediaPlayerSeekBarViewHolder extends MetadataMediaPlayerViewHolder {
    public final TextView durationText;
    public final SeekBar seekBar;
    protected final TextView totalDurationText;

    public MediaPlayerSeekBarViewHolder(View view, Map<Long, ImageButton> controlButtons, Map<Integer, Integer> iconResources) {
        super(view, controlButtons, iconResources);
        this.seekBar = (SeekBar) view.findViewById(R.id.duration_control);
        this.durationText = (TextView) view.findViewById(R.id.tv_duration_position);
        this.totalDurationText = (TextView) view.findViewById(R.id.tv_total_duration);
    }

    public void updateProgress(long progress, long duration) {
        // The cast to int keeps values exact only up to Integer.MAX_VALUE milliseconds.
        setProgressValues((int) progress, (int) duration);

        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        // For example, 125000 ms becomes 125 s and displays as 02:05.
        String totalTimeText = DateUtils.formatElapsedTime(totalSeconds);
        this.totalDurationText.setText(totalTimeText);
    }

    protected void setProgressValues(int progress, int duration) {
        this.seekBar.setProgress(progress);
        this.seekBar.setMax(duration);
    }

    public void setSeekBarHidden(boolean isHidden) {
        // INVISIBLE keeps the bar's layout space, so nearby views do not shift when it toggles.
        seekBar.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }
}
