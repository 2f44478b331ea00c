package com.elvavo.elvavo.ui.channel;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * URL span whose colour, underline and typeface are set through chained setters.
 */
public class URLStyledSpan extends URLSpan
{

    private boolean underlined = true;
    private boolean colored = true;
    private Typeface typeface;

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
            ds.setColor(ds.linkColor);
        }

        if(typeface != null)
        {
            ds.setTypeface(typeface);
        }

        ds.setUnderlineText(underlined);
    }
}
