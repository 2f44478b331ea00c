/*
 * Draws a busy indicator: a full background circle with an arc on top that turns one full circle
 * every periodMillis, based on elapsed time rather than on frame count. onMeasure fixes the
 * circle's size and place, and onDraw moves the angle by the time since the last frame, draws, and
 * calls invalidate to ask for the next frame. Showing the view or attaching it resets the time
 * base so the arc does not jump.
 */
package com.elvavo.elvavo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.style.R;

import java.util.concurrent.TimeUnit;

public class WaitingCircleView extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private int measuredHeight;
    private int measuredWidth;

    /**
     * Whole degrees applied so far; the fraction not yet used is kept in angleRemainder.
     */
    private int currentAngle = 0;
    private float angleRemainder = 0;

    /**
     * -1 means the radius is worked out from the view size at the first measure and kept for later
     * measures.
     */
    private int radius = -1;

    private long periodMillis = TimeUnit.SECONDS.toMillis(1);
    private long lastUpdateTime;
    private float sweepAngle = 90;

    public WaitingCircleView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public WaitingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public WaitingCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Defaults are a 2dp stroke and fixed colors; each styleable attribute is read by index and
     * replaces its default when present.
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        int width = 2;
        int color = 0xff000000;
        int backgroundColor = 0xff888888;

        width = UiUtils.dpToPixelsDefault(width);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WaitingCircleView, 0, 0);
            try {
                width = typedArray.getDimensionPixelOffset(5, width);
                color = typedArray.getColor(0, color);
                backgroundColor = typedArray.getColor(2, backgroundColor);
                radius = typedArray.getDimensionPixelOffset(4, radius);
                periodMillis = typedArray.getInteger(3, (int) periodMillis);
                sweepAngle = typedArray.getFloat(1, sweepAngle);
            } finally {
                typedArray.recycle();
            }
        }

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(width);

        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(width);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        arcPaint.setColor(color);
        backgroundPaint.setColor(backgroundColor);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Resets the time base so that time spent hidden does not turn into one large rotation
        // step.
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        // Uses the smaller of the two sides: for 100×80 with padding of 10 on every side, the
        // height wins and the radius is (80-20)/2 = 30.
        if (radius < 0) {
            if (measuredWidth < measuredHeight) {
                radius = (measuredWidth - getPaddingLeft() - getPaddingRight()) / 2;
            } else {
                radius = (measuredHeight - getPaddingBottom() - getPaddingTop()) / 2;
            }
        }

        // Centres the bounds; with the numbers above they run from 20 to 80 across and from 10 to
        // 70 down.
        int left = measuredWidth / 2 - radius;
        int top = measuredHeight / 2 - radius;

        circleBounds.set(left, top, left + radius * 2, top + radius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A hidden view skips invalidate, so the animation loop stops until the view is drawn
        // again.
        if (getVisibility() != VISIBLE) return;
        long now = System.currentTimeMillis();
        long diff = now - lastUpdateTime;
        lastUpdateTime = now;
        // The fractional part of each step is carried over to the next frame, so no rotation is lost.
        float step = diff * 360f / periodMillis + angleRemainder;
        // With a 1000 ms period and 16 ms frames, the step is 5.76, so the angle grows by 5 and
        // 0.76 is kept; on the next frame the step is 6.52, so the angle grows by 6 and 0.52 is
        // kept.
        currentAngle += (int) step;
        angleRemainder = step - (int) step;
        canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, radius, backgroundPaint);
        canvas.drawArc(circleBounds, currentAngle, sweepAngle, false, arcPaint);
        invalidate();
    }
}
