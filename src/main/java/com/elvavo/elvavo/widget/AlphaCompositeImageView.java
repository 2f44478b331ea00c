package com.elvavo.elvavo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The picture of an image, video or location bubble: drawn inside rounded corners (the bubble's
 * shape), and, once given a dimension hint (width / height of the picture), as tall as the hint
 * makes it for the width it gets, so the bubble keeps the picture's shape before it has loaded.
 */
public class AlphaCompositeImageView extends ElvavoImageView {

    private static final float CORNER_DP = 12f;

    private float dimensionHint;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float cornerRadius;

    public AlphaCompositeImageView(Context context) {
        this(context, null);
    }

    public AlphaCompositeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaCompositeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_DP,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Width divided by height of the picture to come; 0 or less turns the hint off.
     */
    public void setDrawableDimensionHint(float aspectRatio) {
        if (aspectRatio != dimensionHint) {
            dimensionHint = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (dimensionHint > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width / dimensionHint));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
