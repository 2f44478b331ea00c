package com.elvavo.elvavo.mediaplayer.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

/**
 * Holds the row's three views so the lookups run once per row rather than on every bind.
 */
public class MediaPlayerViewHolder {
    public ImageView controlImage;
    public TextView titleText;
    public TextView subtitleText;

    public MediaPlayerViewHolder(final View rootView) {
        //initialize all views
        controlImage = (ImageView) rootView.findViewById(R.id.media_control);
        // The title id comes from the com.zalnomex.core R class, not the app's own R, so the row
        // layout must use that id.
        titleText = (TextView) rootView.findViewById(com.zalnomex.core.R.id.title);
        subtitleText = (TextView) rootView.findViewById(R.id.subtitle);
    }

    /**
     * Sets all three views on every call, so a reused row keeps nothing from its previous item.
     */
    public void bind(final String title, final String subtitle, final int imageRes) {
        titleText.setText(title);
        subtitleText.setText(subtitle);
        controlImage.setImageResource(imageRes);
    }
}
