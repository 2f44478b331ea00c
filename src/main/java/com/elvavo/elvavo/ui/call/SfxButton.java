/*
 * Shows a button-like frame that inflates a layout containing an image and a progress bar.
 * setImage changes the picture, and setLoading shows or hides the progress indicator.
 */
package com.elvavo.elvavo.ui.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvetra.wispiapp.R;

public class SfxButton extends FrameLayout {
    private ImageView imageView;
    private ProgressBar progressBar;

    public SfxButton(Context context) {
        super(context);
        init();
    }

    public SfxButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SfxButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.sfx_button, this);
        imageView = (ImageView) findViewById(R.id.sfx_image_frame);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // On SDK levels above 10 the image is stretched to fill the frame; on older levels a white
        // background drawable is set on the frame instead.
        if (Build.VERSION.SDK_INT > 10) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            setBackgroundResource(R.drawable.sfx_button_background_white);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImage(Bitmap bitmap) {
        // Both setters skip the change if the view was not found in the inflated layout.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setLoading(boolean isLoading) {
        if (progressBar != null) {
            // GONE removes the spinner from the layout entirely when it is not loading.
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }
}
