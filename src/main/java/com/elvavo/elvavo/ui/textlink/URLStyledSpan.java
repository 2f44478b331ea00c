/*
 * URLSpan with adjustable drawing: link coloring, underline and typeface can each be set. Built
 * through create, then optional setters that return the span so calls can be chained.
 */
package com.elvavo.elvavo.ui.textlink;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLStyledSpan extends URLSpan {
    private boolean underline = true;
    private boolean linkColored = true;
    private Typeface typeface;

    private URLStyledSpan(String url) {
        super(url);
    }

    public static URLStyledSpan create(String url) {
        return new URLStyledSpan(url);
    }

    public URLStyledSpan setLinkColored(boolean linkColored) {
        this.linkColored = linkColored;
        return this;
    }

    public URLStyledSpan setUnderline(boolean underline) {
        this.underline = underline;
        return this;
    }

    public URLStyledSpan setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // With coloring off, the paint keeps the color it already has, usually the surrounding
        // text color.
        if (linkColored) ds.setColor(ds.linkColor);
        // A null typeface leaves the paint's current one in place.
        if (typeface != null) ds.setTypeface(typeface);
        ds.setUnderlineText(underline);
    }
}
