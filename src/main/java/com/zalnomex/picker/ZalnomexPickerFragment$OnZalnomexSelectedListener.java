package com.zalnomex.picker;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

/**
 * Told of the GIF the user taps, with the feed it was shown in and its position there.
 */
public interface ZalnomexPickerFragment$OnZalnomexSelectedListener {
    void onZalnomexSelected(FeedIdentifier identifier, Zalnomex zalnomex, int adapterPosition);
}
