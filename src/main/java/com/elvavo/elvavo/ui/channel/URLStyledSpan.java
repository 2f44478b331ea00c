/*
 * By default the span is drawn in the link colour, underlined, clickable, and in the paint's own
 * typeface; each setter returns the span so calls can be chained.
 */
package com.elvavo.elvavo.ui.channel;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * URL span whose colour, underline, typeface and clickability are set through chained setters.
 */
public class URLStyledSpan extends URLSpan
{

    private boolean underlined = true;
    private boolean colored = true;
    private Typeface typeface;
    private boolean clickable = true;

    /**
     * Private, so create is the only way to build one.
     */
    private URLStyledSpan(String url)
    {
        super(url);
    }

    public static URLStyledSpan create(String url)
    {
        return new URLStyledSpan(url);
    }

    public URLStyledSpan setColored(boolean colored)
    {
        this.colored = colored;
        return this;
    }

    public URLStyledSpan setUnderlined(boolean underlined)
    {
        this.underlined = underlined;
        return this;
    }

    /**
     * A span that is not clickable only styles its text.
     */
    public URLStyledSpan setClickable(boolean clickable)
    {
        this.clickable = clickable;
        return this;
    }

    @Override
    public void onClick(View widget)
    {
        // A click on a span that is not clickable does nothing.
        if (clickable)
        {
            super.onClick(widget);
        }
    }

    public URLStyledSpan setTypeface(Typeface typeface)
    {
        this.typeface = typeface;
        return this;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        if(colored)
        {
            // Uses the paint's link colour; when colored is off, the text keeps its current
            // colour.
            ds.setColor(ds.linkColor);
        }

        // A null typeface leaves the paint's typeface unchanged.
        if(typeface != null)
        {
            ds.setTypeface(typeface);
        }

        // Always set explicitly, so turning underlining off removes it even when the paint had it
        // on.
        ds.setUnderlineText(underlined);
    }
}
