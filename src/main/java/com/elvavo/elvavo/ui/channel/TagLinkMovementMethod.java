/*
 * Follows links in a TextView only on a clean single tap. A gesture detector flags long presses, a
 * second pointer flags multi-touch, and suppressClicks blocks the current gesture; each
 * ACTION_DOWN clears all three. On ACTION_UP, the touch point is mapped to a text offset and the
 * first URLSpan found there is routed: tel and internal links open MainActivity with a VIEW
 * intent, in-app action links go to ElvavoURLSpan, and other links open in a custom tab, falling
 * back to the default handling. linkClicked marks a handled click, and a task on
 * ElvavoServiceExecutor clears it afterwards.
 */
package com.elvavo.elvavo.ui.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.json.ElvavoURLSpan;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.BrowserUtils;
import com.elvavo.elvavo.utils.linkify.ElvavoLinkify;
import com.elvavo.utils.ElvavoServiceExecutor;

public class TagLinkMovementMethod extends LinkMovementMethod
{
    private static final String logTag = TagLinkMovementMethod.class.getSimpleName();
    private boolean linkClicked;
    private final GestureDetector gestureDetector;

    public TagLinkMovementMethod()
    {
        // Built with the application context so it needs no view. Because it sees each event
        // before the switch, a long press is already flagged by the time ACTION_UP is checked.
        gestureDetector = new GestureDetector(ApplicationClass.getInstance().getApplicationContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                longPressed = true;
                Log.debug(logTag, "onLongPress");
            }
        });
    }

    private boolean longPressed;
    private boolean multiTouch;
    private boolean inhibited;

    public void suppressClicks()
    {
        // Set after the reset, so clicks stay blocked until the next ACTION_DOWN clears the flag.
        resetState();
        inhibited = true;
    }

    private void resetState()
    {
        inhibited = false;
        multiTouch = false;
        longPressed = false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                resetState();
                break;
            case (MotionEvent.ACTION_UP):
                // A blocked gesture clears its flags and returns false without opening anything.
                if (!canHandleClick())
                {
                    resetState();
                    return false;
                }

                Log.debug(logTag, "MotionEvent.ACTION_UP - try to handle link click");
                // Converts view coordinates to layout coordinates by removing the padding and
                // adding the scroll. For example, a touch at y=120 with 20 px top padding and
                // scrollY=300 becomes y=400 in the layout.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // An empty range at off returns the spans that cover that character; when several
                // overlap, the first one is used.
                URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);

                if (links.length > 0)
                {
                    URLSpan cspan = links[0];
                    final String linkUrl = cspan.getURL();

                    final Context context = widget.getContext();

                    if (!linkUrl.startsWith("tel:") && !ElvavoLinkify.isInternalLink(linkUrl))
                    {
                        if (ElvavoLinkify.isInAppActionLink(linkUrl))
                        {
                            ElvavoURLSpan.doInApp(linkUrl);
                            setLinkClicked(true);
                        }
                        else
                        {
                            // If no custom tab can be opened, the default LinkMovementMethod
                            // handling is used instead.
                            if (!BrowserUtils.openUrlInCustomTab(context, linkUrl))
                            {
                                return super.onTouchEvent(widget, buffer, event);
                            }
                        }
                    }
                    else
                    {
                        Intent i = new Intent(context, MainActivity.class);
                        i.setAction(android.content.Intent.ACTION_VIEW);
                        i.setData(Uri.parse(linkUrl));
                        context.startActivity(i);
                        setLinkClicked(true);
                    }

                    // Cleared on the executor, so linkClicked reads true only briefly after a link
                    // is handled.
                    ElvavoServiceExecutor.submit(new Runnable() {
                        @Override
                        public void run()
                        {
                            setLinkClicked(false);
                        }
                    });
                }

                // The up event is consumed even when no link lies under the touch.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger drops the long-press flag, but multiTouch still blocks the
                // click.
                longPressed = false;
                multiTouch = true;
                break;
        }

        // Other actions are consumed here, so the default LinkMovementMethod handling does not run
        // for them.
        return true;
    }

    private boolean canHandleClick()
    {
        return !inhibited && !longPressed && !multiTouch;
    }

    public boolean getLinkClicked()
    {
        return linkClicked;
    }

    public void setLinkClicked(boolean linkClicked)
    {
        this.linkClicked = linkClicked;
    }
}
