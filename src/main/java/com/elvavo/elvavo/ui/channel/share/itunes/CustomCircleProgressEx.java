/*
 * Draws a ring-shaped progress indicator. The completed part is an arc in the progress colour that
 * starts at the top and runs clockwise, and the rest of the circle is drawn in the track colour.
 * Progress comes from a styled attribute at construction or from setProgress, which converts it to
 * degrees.
 */
package com.elvavo.elvavo.ui.channel.share.itunes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welvetra.wispiapp.style.R;

@Deprecated
public class CustomCircleProgressEx extends View {


    /**
     * Sweep of the progress arc in degrees; setProgress caps it at 360.
     */
    private int progressAngle = 0;
    private int trackColor = Color.BLACK;
    private int progressColor = Color.BLACK;
    private float strokeWidth = 10;

    private Paint paint;

    public CustomCircleProgressEx(Context context) {
        this(context, null);
    }

    public CustomCircleProgressEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CustomCircleProgressEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index within the styleable: 0 is the initial progress, 1 the
        // track colour, 2 the progress colour and 3 the stroke width.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCircleProgressEx);
        trackColor = a.getColor(1, Color.WHITE);
        progressColor = a.getColor(2, Color.BLACK);
        this.setProgress(a.getFloat(0, 0));

        strokeWidth = a.getDimensionPixelSize(3, 2);

        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();

        int centerX = width / 2;
        int centerY = height / 2;
        // Radius is half the smaller padded side minus the stroke width; for example, a 100x80
        // content area with a stroke of 10 gives 30. The centre uses the full canvas size.
        int size = Math.min(contentWidth, contentHeight) / 2 - (int) strokeWidth;

        RectF rect = new RectF(centerX - size, centerY - size, centerX + size, centerY + size);

        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        paint.setColor(progressColor);
        // -90 degrees is twelve o'clock; the track arc starts where the progress arc ends and
        // covers the remaining degrees.
        canvas.drawArc(rect, -90, progressAngle, false, paint);

        paint.setColor(trackColor);
        canvas.drawArc(rect, progressAngle - 90, 360 - progressAngle, false, paint);

        canvas.restore();
    }


    public void setProgress(double progress) {
        // 12 degrees per unit, so a progress of 30 or more fills the ring; postInvalidate lets
        // this be called off the UI thread.
        progressAngle = (int) (progress * 12);
        if (progressAngle > 360) {
            progressAngle = 360;
        }
        postInvalidate();
    }
}
