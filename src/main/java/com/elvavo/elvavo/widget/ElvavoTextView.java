package com.elvavo.elvavo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.vanniktech.emoji.EmojiTextView;

/**
 * The app's text view: emoji in its text show as the app's emoji images. TextView's own
 * ellipsizing cuts emoji images in half, so names with emoji use an EmojiEllipsizeTextHandler,
 * which shortens the text itself and is applied again whenever the view's width changes.
 */
public class ElvavoTextView extends EmojiTextView {

    private EmojiEllipsizeTextHandler emojiEllipsizeTextHandler;

    public ElvavoTextView(Context context) {
        super(context);
    }

    public ElvavoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiEllipsizeTextHandler(EmojiEllipsizeTextHandler handler) {
        this.emojiEllipsizeTextHandler = handler;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (emojiEllipsizeTextHandler != null && w != oldw) {
            emojiEllipsizeTextHandler.applyEllipsize();
        }
    }

    /**
     * Shows the full text when it fits in the view's lines; otherwise drops characters from the end
     * (never splitting a surrogate pair) and appends "…" until it fits.
     */
    public static class EmojiEllipsizeTextHandler {
        private static final String ELLIPSIS = "\u2026";

        private final TextView textView;
        private final String fullText;

        public EmojiEllipsizeTextHandler(TextView textView, String text) {
            this.textView = textView;
            this.fullText = text != null ? text : "";
        }

        public void applyEllipsize() {
            if (textView.getWidth() <= 0) {
                // Not laid out yet: measure after the first layout pass.
                textView.setText(fullText);
                textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (textView.getWidth() > 0) {
                            applyEllipsize();
                        }
                    }
                });
                return;
            }
            textView.setText(fitText());
        }

        private CharSequence fitText() {
            int maxLines = Math.max(1, textView.getMaxLines() == Integer.MAX_VALUE ? 1 : textView.getMaxLines());
            float available = (float) (textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight()) * maxLines;
            if (available <= 0 || textView.getPaint().measureText(fullText) <= available) {
                return fullText;
            }
            int end = fullText.length();
            while (end > 0) {
                end--;
                if (end > 0 && Character.isLowSurrogate(fullText.charAt(end)) && Character.isHighSurrogate(fullText.charAt(end - 1))) {
                    end--;
                }
                String candidate = fullText.substring(0, end) + ELLIPSIS;
                if (textView.getPaint().measureText(candidate) <= available) {
                    return candidate;
                }
            }
            return TextUtils.isEmpty(fullText) ? fullText : ELLIPSIS;
        }
    }
}
