/*
 * Keeps a single-line field's text at the largest size that fits the inner width, no larger than
 * its starting size and no smaller than 14sp. Changes in the text or in the view's size both run
 * fitText. The first fit happens only once layout has given the view a width. Cut, copy and paste
 * from the text menu reach the optional listener after the field has carried them out.
 */
package com.elvavo.elvavo.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The number field of the keypad: the text shrinks (down to a minimum) so the whole number stays
 * on one line, and cut, copy and paste from the text menu are reported to a listener.
 */
public class AutoResizeEditText extends AppCompatEditText {

    public interface OnCutCopyPasteListener {
        void onCut();

        void onCopy();

        void onPaste();
    }

    private static final float MIN_TEXT_SP = 14f;

    private OnCutCopyPasteListener cutCopyPasteListener;
    /**
     * The size from style or XML at construction; fitText grows the text back up to it when the
     * number gets shorter.
     */
    private float maxTextSize;
    /**
     * A separate paint for trial sizes, so measuring never changes the visible text.
     */
    private final Paint measurePaint = new Paint();

    public AutoResizeEditText(Context context) {
        this(context, null);
    }

    public AutoResizeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public AutoResizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    public void setOnCutCopyPasteListener(OnCutCopyPasteListener listener) {
        this.cutCopyPasteListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The default action runs first, so the listener sees the field after the cut or paste;
        // the return value is passed through unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        if (cutCopyPasteListener != null) {
            switch (id) {
                case android.R.id.cut:
                    cutCopyPasteListener.onCut();
                    break;
                case android.R.id.copy:
                    cutCopyPasteListener.onCopy();
                    break;
                case android.R.id.paste:
                    cutCopyPasteListener.onPaste();
                    break;
            }
        }
        return consumed;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    /**
     * The largest size up to the original one at which the text fits the width.
     */
    private void fitText() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0 and nothing happens; onSizeChanged calls again once the
        // width is known.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        String text = getText() == null ? "" : getText().toString();
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SP,
                getResources().getDisplayMetrics());
        float size = maxTextSize;
        // Each fit starts from the maximum, so text can grow again after a deletion.
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        // Steps down 1 px at a time. With a max of 48 px and a min of 28 px (14sp at density 2), a
        // number too wide at 48 px but fitting at 40 px ends at 40 px. A number that never fits
        // stops at 28 px.
        while (size > minSize && measurePaint.measureText(text) > available) {
            size -= 1f;
            measurePaint.setTextSize(size);
        }
        // A size is applied only when it changed, so an unchanged fit causes no relayout.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
