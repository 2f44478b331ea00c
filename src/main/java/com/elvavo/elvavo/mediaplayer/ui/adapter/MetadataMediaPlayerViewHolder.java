/*
 * Adds a subtitle text view, looked up once at construction, to the base metadata view holder.
 * Callers set the title and subtitle together and can hide the subtitle without removing it from
 * the layout.
 */
package com.elvavo.elvavo.mediaplayer.ui.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

import java.util.Map;

public class MetadataMediaPlayerViewHolder extends BaseMetadataMediaPlayerViewHolder {
    protected final TextView subtitleView;

    public MetadataMediaPlayerViewHolder(@NonNull View view, @NonNull Map<Long, ImageButton> buttons, @NonNull Map<Integer, Integer> stateIcons) {
        super(view, buttons, stateIcons);

        subtitleView = (TextView) view.findViewById(R.id.subtitle);
    }

    public void setTitleAndSubtitle(String title, String subtitle) {
        super.setTitle(title);
        // A null or empty subtitle leaves the text set earlier in place instead of clearing it, so
        // an older subtitle can remain visible unless it is hidden.
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitleHidden(boolean hide) {
        // INVISIBLE keeps the view's space in the layout, so hiding the subtitle does not shift
        // the views next to it.
        subtitleView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }
}
