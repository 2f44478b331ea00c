/*
 * Holds a player row's title view along with shared control buttons keyed by flag and icon
 * resources keyed by integer, and uses them to switch the play/pause icon.
 */
package com.elvavo.elvavo.mediaplayer.ui.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

import java.util.Map;

public class BaseMetadataMediaPlayerViewHolder {
    protected final Map<Long, ImageButton> controlButtons;
    protected final Map<Integer, Integer> iconResources;
    protected final TextView titleText;

    public BaseMetadataMediaPlayerViewHolder(View view, Map<Long, ImageButton> controlButtons, Map<Integer, Integer> iconResources) {
        this.titleText = (TextView) view.findViewById(R.id.title);
        this.controlButtons = controlButtons;
        this.iconResources = iconResources;
    }

    public void setTitle(String title) {
        this.titleText.setText(title);
    }

    /**
     * Sets control button icon to pause or play.
     *
     * @param isPlaying True if state is playing
     */
    public void setPlaying(boolean isPlaying) {
        // Does nothing when no play/pause button was registered; otherwise iconResources must map
        // 0 to the icon shown while playing and 1 to the paused icon, as PlaylistViewHolder sets
        // up.
        if (controlButtons.containsKey(512L)) {
            ImageButton playPauseButton = controlButtons.get(512L);
            playPauseButton.setImageResource(isPlaying ? iconResources.get(Integer.valueOf(0))
                    .intValue() : iconResources.get(Integer.valueOf(1))
                    .intValue());
        }
    }

}
