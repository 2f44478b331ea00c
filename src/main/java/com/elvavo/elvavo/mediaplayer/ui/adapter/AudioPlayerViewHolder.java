/*
 * Extends the seek-bar holder with album art, repeat and shuffle icons. bindMetadata sets the
 * texts and decodes the art bitmap off the main thread. It posts the bitmap back only if the same
 * uri is still bound, so a recycled holder never shows a stale image.
 */
package com.elvavo.elvavo.mediaplayer.ui.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.Map;

public class AudioPlayerViewHolder extends MediaPlayerSeekBarViewHolder {

    private final ImageView albumArt;

    /**
     * Holds the last uri passed to bindMetadata; the main-thread check compares against it to drop
     * results from superseded loads.
     */
    private Uri boundArtUri;

    public AudioPlayerViewHolder(View view, Map<Long, ImageButton> controlButtons, Map<Integer, Integer> iconResources) {
        super(view, controlButtons, iconResources);
        this.albumArt = (ImageView) view.findViewById(R.id.iv_album_art);
    }

    public void setRepeatIcon(int repeat) {
        // The button exists only if the repeat listener was registered on the builder; otherwise
        // the call does nothing.
        ImageButton button = controlButtons.get(262144L);
        if (button != null) {
            // Repeat 0 maps to icon key 2, 1 to key 4 and 2 to key 3, so iconResources must hold
            // those keys; any other value leaves the icon unchanged.
            switch (repeat) {
                case 0:
                    button.setImageResource(iconResources.get(2).intValue());
                    break;
                case 1:
                    button.setImageResource(iconResources.get(4).intValue());
                    break;
                case 2:
                    button.setImageResource(iconResources.get(3).intValue());
                    break;
            }
        }
    }

    public void bindMetadata(String title, String subtitle, Uri uri) {
        super.setTitleAndSubtitle(title, subtitle);
        boundArtUri = uri;
        if (uri != null) {
            ElvavoServiceExecutor.submit(() -> {
                // Runs on the executor thread and decodes at the image view's current size; the
                // view is only read here and is changed later on the main thread.
                Bitmap bitmap = ElvavoImageUtil.decodeSampledFile(uri.getPath(), albumArt.getWidth(), albumArt.getHeight());
                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (uri.equals(boundArtUri)) {
                        albumArt.setImageBitmap(bitmap);
                    }
                });
            });
        } else {
            // A null uri also resets boundArtUri, so a decode still running is discarded when it
            // posts back.
            albumArt.setImageResource(R.drawable.mp_album_placeholder);
        }
    }

    public void setShuffleIcon(int shuffle) {
        if (controlButtons.containsKey(2097152L)) {
            int icon;

            // Uses fixed drawables rather than iconResources: 1 gives shuffle_active, 2 gives
            // swap_active, anything else gives swap.
            switch (shuffle) {
                case 1:
                    icon = R.drawable.shuffle_active;
                    break;
                case 2:
                    icon = R.drawable.swap_active;
                    break;
                default:
                    icon = R.drawable.swap;
                    break;
            }

            controlButtons.get(2097152L).setImageResource(icon);
        }
    }
}
