/*
 * Draws a waveform as vertical bars, with bars left of the progress edge in the progress color,
 * and lets the user drag that edge. The waveform is a bit-packed stream of 5-bit samples. progress
 * (0..1) and progressPx (pixels) are kept in step by setProgress once the width is known. While a
 * touch is active, setProgress is ignored, and the delegate hears about a change only when the
 * finger is lifted.
 */
package com.elvavo.elvavo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welvetra.wispiapp.style.R;

public final class WaveformSeekBar extends View {

    public interface WaveformSeekBarDelegate {
        void onProgressChanged(float progress);
    }

    private WaveformSeekBarDelegate delegate;
    private byte[] waveform;
    private int progressPx = 0;
    private float touchStartX;
    private int width;
    private int height;
    private int touchOffset = 0;
    private boolean dragging = false;
    private boolean touching = false;
    private boolean selected = false;
    private float progress = 0.0f;
    private float lastProgress = 0.0f;
    private Paint wavePaint;
    private Paint progressPaint;
    private int waveColor;
    private int progressColor;
    private int selectedColor;
    private float barStep;
    private float barWidth;

    public WaveformSeekBar(Context context) {
        this(context, null);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index. The value at index 0 (default 1dp) plus the bar width at
        // index 1 (default 2dp) gives the distance from one bar to the next.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WaveformSeekBar);

        float baseWidth = array.getDimension(1, AndroidUtilities.dp(context, 2.0f));
        this.barStep = (array.getDimension(0, AndroidUtilities.dp(context, 1.0f)) + baseWidth);
        this.barWidth = baseWidth;

        waveColor = array.getColor(2, Color.RED);
        progressColor = array.getColor(3, Color.GREEN);
        selectedColor = array.getColor(5, Color.BLUE);
        // Before layout the width is 0, so only the fraction is stored; onSizeChanged turns it
        // into pixels.
        setProgress (array.getFloat(4, 0.0f));

        array.recycle();

        if (wavePaint == null) {
            wavePaint = new Paint();
            progressPaint = new Paint();
        }
    }

    public void setWaveform(byte[] wave) {
        waveform = wave;
        invalidate();
    }

    public void setDelegate(WaveformSeekBarDelegate waveformSeekBarDelegate) {
        delegate = waveformSeekBarDelegate;
    }

    @Override
    public void setSelected(boolean value) {
        selected = value;
        invalidate();
    }

    public void setProgress(float value) {
        // The negated range check also rejects NaN. Calls made during a touch are dropped so they
        // do not fight the drag.
        if (!(value >= 0 && value <= 1) || touching) {
            return;
        }
        progress = value;
        if (width != 0) {
            // Example: width 200 and value 0.333 give ceil(66.6) = 67.
            progressPx = (int)Math.ceil(width * value);
            if (progressPx < 0) {
                progressPx = 0;
            } else if (progressPx > width) {
                progressPx = width;
            }
            postInvalidate();
        }
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event.getAction(), event.getX(), event.getY());
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Converts the stored fraction to pixels for the new width.
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWaveform(canvas);
    }

    private boolean handleTouch(int action, float x, float y) {
        if (!isEnabled()) {
            // While disabled, every event is consumed and ignored.
            return true;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            if (0 <=x && x <= width && 0 <= y && y <= height) {
                touchStartX = x;
                touching = true;
                // Keeps the finger's distance from the progress edge, so dragging moves the edge
                // without snapping it to the finger.
                touchOffset = (int) (x - progressPx);
                dragging = false;
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touching) {
                touching = false;
                if (action == MotionEvent.ACTION_UP) {
                    // touching was cleared first so that setProgress accepts the value. A tap with
                    // no drag reports the unchanged progress.
                    float newProgress = progressPx / (float)width;
                    this.setProgress(newProgress);
                    if (delegate != null) {
                        delegate.onProgressChanged(newProgress);
                    }
                } else {
                    // On cancel, the edge is restored from the last accepted fraction.
                    this.setProgress(progress);
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (touching) {
                if (dragging) {
                    // Runs before the threshold check, so the edge starts to follow on the move
                    // after the one that crosses 0.2 cm.
                    progressPx = (int) (x - touchOffset);
                    if (progressPx < 0) {
                        progressPx = 0;
                    } else if (progressPx > width) {
                        progressPx = width;
                    }
                }
                float dx = x - touchStartX;
                if (touchStartX != -1 && Math.abs(dx) > AndroidUtilities.cmToPixels(getContext(), 0.2f, true)) {
                    dragging = true;
                    // -1 marks the threshold as passed, so the check does not run again.
                    touchStartX = -1;
                }
                invalidate();
                return true;
            }
        }
        return false;
    }

    private void drawWaveform(Canvas canvas) {
        if ((waveform == null) || width == 0) {
            return;
        }

        // The number of bars that fit across the width.
        float wf = (float) width / barStep; // waveform scaled to width

        if (wf <= 0.1f) { // too small to use
            return;
        }

        int bitstreamLength = waveform.length * 8;
        // The number of 5-bit samples; samplesPerPixel is how many samples one bar covers.
        int tempo = bitstreamLength / 5;
        float samplesPerPixel = tempo / wf;

        wavePaint.setColor(selected ? selectedColor : waveColor);
        progressPaint.setColor(progressColor);

        float heightCap = (int) (height * 0.9f);
        int ctr = (height - (int) heightCap) / 2;

        int last = 0;
        int idx = 0;
        float sidx = 0.0f;
        int barIndex = 0;
        for (int i = 0; i < tempo; i++) {
            if (i == last) {
                int numSamples = 0;
                // Advances the sample cursor one bar at a time and counts the bars this sample
                // fills. Example: 160 samples over 100 bars gives a step of 1.6, so samples 0, 1,
                // 3, 4, 6 each get one bar; a step below 1 draws a sample as several bars.
                while (last == idx) {
                    sidx += samplesPerPixel;
                    idx = (int) sidx;
                    numSamples++;
                }

                // Sample i starts at bit i*5. Example: i=1 takes 3 bits, (byte0 >> 5) & 7, then
                // shifts them left by 2 and ORs in byte1 & 3.
                int bit = i * 5;
                int index = bit / 8;
                int bitValue = bit - index * 8;

                int nextByte = 8 - bitValue;
                int remainingFromNextByte = 5 - nextByte;
                int thisByte = Math.min(5, nextByte);
                // (2 << (n-1)) - 1 is a mask of n low bits.
                int thisByteBitmask = (2 << (thisByte - 1)) - 1;

                byte ai = (byte) ((waveform[index] >> bitValue) & thisByteBitmask);
                byte nextByteValue;

                if (remainingFromNextByte > 0) {
                    int nextByteBitmask = (2 << (remainingFromNextByte - 1)) - 1;
                    nextByteValue = waveform[index+1];
                    nextByteValue = (byte) (nextByteValue & nextByteBitmask);
                    ai = (byte) ((ai << remainingFromNextByte) | nextByteValue);
                }

                for (int j = 0; j < numSamples; j++) {
                    // barStep is truncated to an int before the multiply, so bars sit at
                    // whole-pixel steps.
                    int x = (int)barStep * barIndex;
                    if (x < progressPx && x + barWidth < progressPx) {
                        // A value of 0..31 scales to 90% of the height, with a minimum of 1px.
                        // Bars are bottom-aligned and centered vertically with equal margins.
                        float top = ctr + (heightCap - Math.max(1, (ai * heightCap / 31)));
                        canvas.drawRect(x, top, x + barWidth, ctr + heightCap, progressPaint);
                    } else {
                        float top = ctr + (heightCap - Math.max(1, (ai * heightCap / 31)));
                        canvas.drawRect(x, top, x + barWidth, ctr + heightCap, wavePaint);
                        // When the progress edge falls inside this bar, the part up to the edge is
                        // redrawn in the progress color.
                        if (x < progressPx) {
                            canvas.drawRect(x, ctr + (heightCap - Math.max(1, (ai * heightCap / 31))), progressPx, ctr + heightCap, progressPaint);
                        }
                    }
                    barIndex++;
                }
                last = idx;
            }
        }
    }

    static class AndroidUtilities {
        /**
         * Display metrics are cached from the first context passed in and used for every later
         * call.
         */
        private static DisplayMetrics metrics;
        private static float density;

        public static int dp(Context context, float value) {
            ensureMeasure(context);
                if (value == 0) {
                return 0;
            }
            return (int)Math.ceil(density * value);
        }

        public static float cmToPixels(Context context, float value, boolean x) {
            ensureMeasure(context);
            // 2.54 cm per inch times the axis dpi; example: 0.2 cm at 420 xdpi is about 33 px.
            return value / 2.54f * (x ? metrics.xdpi: metrics.ydpi);
        }

        private static void ensureMeasure(Context context) {
            if (metrics == null) {
                metrics = context.getResources().getDisplayMetrics();
                density = metrics.density;
            }
        }
    }
}
