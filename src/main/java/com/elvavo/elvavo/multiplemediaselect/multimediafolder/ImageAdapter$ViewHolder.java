package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached child views of one album tile, stored as the view's tag.
 */
public class ImageAdapter$ViewHolder
{

    TextView albumName;
    ImageView thumbnail;

    public ImageAdapter$ViewHolder()
    {
    }
}
