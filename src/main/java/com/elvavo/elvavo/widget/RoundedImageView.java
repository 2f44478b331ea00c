/*
 * Draws an ImageView clipped to a rounded rectangle, with the corner radius read from the
 * RoundedImageView styleable in the attribute-taking constructors. onSizeChanged rebuilds the clip
 * path to the new bounds, and onDraw applies it before the normal drawing. A radius of zero, or
 * the one-argument constructor, leaves the path empty, so drawing is not clipped.
 */
package com.elvavo.elvavo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvetra.wispiapp.style.R;

public class RoundedImageView extends ImageView {

    private float cornerRadius;
    private Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        // Index 0 is the styleable's first attribute; if it is absent the radius is 0, which turns
        // clipping off.
        cornerRadius = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The path is rebuilt only when the size really changes; for example, 200x100 gives a
        // 200x100 rounded rect with both corner radii equal to cornerRadius.
        if (w != oldw || h != oldh) {
            clipPath.reset();
            if (cornerRadius != 0) {
                final RectF rect = new RectF(0, 0, w, h);
                clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
