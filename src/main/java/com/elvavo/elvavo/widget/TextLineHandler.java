/*
 * Text watcher that cuts a multi-line TextView's text after its last allowed line and appends "…",
 * optionally followed by an image span. After a change it ellipsizes at once if the view already
 * has lines laid out, and otherwise waits for one global layout pass. The shortened text is built
 * on a background executor and applied on the main thread only if no newer change came in
 * meanwhile. The watcher detaches itself while setting that text.
 */
package com.elvavo.elvavo.widget;

import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;
import com.elvavo.utils.ElvavoServiceExecutor;

public class TextLineHandler extends SimpleTextWatcher {

    private TextView textView;
    /**
     * Non-null while a layout wait is registered, so further changes don't add another listener.
     */
    private SingleGlobalLayoutListener layoutListener = null;
    private ImageSpan imageSpan = null;
    private boolean showImageSpan = false;
    /**
     * Incremented on each text change; a posted result is applied only if this count still
     * matches.
     */
    private int textVersion = 0;

    /**
     * Removes itself on its first callback, so the wrapped listener runs once per registration.
     */
    private class SingleGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private View view;
        private ViewTreeObserver.OnGlobalLayoutListener listener;

        public SingleGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void onGlobalLayout() {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            if (listener != null) {
                listener.onGlobalLayout();
            }
        }
    }

    public TextLineHandler(TextView textView) {
        this.textView = textView;
    }

    public TextLineHandler(TextView textView, ImageSpan imageSpan) {
        this.textView = textView;
        this.imageSpan = imageSpan;
    }

    public void setImageSpanEnabled(boolean enabled) {
        showImageSpan = enabled;
    }

    @Override
    public void afterTextChanged(Editable s) {
        textVersion++;
        // getLineCount is 0 before a layout exists for the text, so the line count can't be
        // checked yet. Empty text, or text already laid out, goes straight to ellipsize.
        if (!TextUtils.isEmpty(s.toString()) && textView.getLineCount() == 0) {
            if (layoutListener == null) {
                layoutListener = new SingleGlobalLayoutListener(textView, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Cleared before ellipsizing so that a later change can register a new
                        // wait.
                        layoutListener = null;
                        ellipsize();
                    }
                });
                textView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        } else {
            ellipsize();
        }
    }

    public void ellipsize() {
        String text = textView.getText().toString();
        int linecount = textView.getLineCount();
        int maxline = textView.getMaxLines();

        // With maxLines 2 and 3 laid-out lines, the text is cut at the end of line index 1, the
        // last visible line.
        if (maxline >= 2 && linecount > maxline) {
            int endIndex = -1;
            // getLayout can be null before layout; the exception leaves endIndex at -1, so nothing
            // is posted.
            try {
                Layout layout = textView.getLayout();
                endIndex = layout.getLineEnd(maxline - 1);
            } catch (Exception ignore) {
            }

            if (endIndex != -1) {
                final String suffix ="\u2026";
                // endIndex can be past the current string's end, in which case the whole text is
                // kept before the suffix.
                final String ellipsizedText = ((text.length() > endIndex ? text.substring(0, endIndex) : text) + suffix);

                postEllipsizedText(ellipsizedText);
            }
        }
    }

    private void postEllipsizedText(final String text) {
        final int version = textVersion;
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final CharSequence sequence;
                if (showImageSpan) {
                    // Two spaces are appended and the image span covers the last one, leaving one
                    // space between the ellipsis and the image.
                    String hidden = text + "  ";
                    SpannableString spannableString = new SpannableString(hidden);
                    spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sequence = spannableString;
                } else {
                    sequence = new SpannableString(text);
                }
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any text change after posting bumps textVersion, so outdated ellipsized
                        // text is dropped.
                        if (version == textVersion) {
                            applyText(sequence);
                        }
                    }
                });
            }
        });
    }

    private void applyText(CharSequence sequence) {
        if (textView != null) {
            // Detaching first keeps setText from calling afterTextChanged, which would bump
            // textVersion and ellipsize again.
            textView.removeTextChangedListener(this);
            textView.setText(sequence);
            textView.addTextChangedListener(this);
        }
    }
}
