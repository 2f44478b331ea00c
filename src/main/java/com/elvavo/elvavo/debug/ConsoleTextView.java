/*
 * TextView used as a scrolling log. Appending and clearing are posted as Runnables to the main
 * looper, so the text is always changed on the UI thread, whichever thread calls these methods.
 * Requests from one caller run in the order they were posted, which means a clear is applied
 * between the appends made before and after it.
 */
package com.elvavo.elvavo.debug;

import android.content.Context;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class ConsoleTextView extends TextView {
    public ConsoleTextView(Context context) {
        super(context);
        enableScrolling();
    }

    public ConsoleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        enableScrolling();
    }

    public ConsoleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        enableScrolling();
    }

    private void enableScrolling() {
        // Lets the user scroll through text that overflows the view's height.
        setMovementMethod(new ScrollingMovementMethod());
    }

    public void appendText(String text) {
        Context context = getContext();
        if (context != null && text != null) {
            // A new Handler on the main looper is created for each call. The append itself happens
            // later, in AppendTextTask.run, not inside this method.
            Handler mainThreadHandler = new Handler(context.getMainLooper());
            mainThreadHandler.post(new AppendTextTask(this, text));
        }
    }

    public void appendLine(String line) {
        Context context = getContext();
        if (context != null && line != null) {
            // Adds a trailing newline, so appendLine("a") followed by appendLine("b") shows "a",
            // then "b", on separate lines.
            appendText(line + "\n");
        }
    }

    public void clearText() {
        Context context = getContext();

        if (context != null) {
            Handler mainThreadHandler = new Handler(context.getMainLooper());
            // Posted through the same main-thread queue as appends, so appends that are already
            // queued are shown before the text is cleared.
            mainThreadHandler.post(new ClearTextTask(this));
        }
    }

    /**
     * Holds the view and the text until the main thread runs the task. It then appends the text to
     * whatever the view already shows.
     */
    static class AppendTextTask implements Runnable {
        final ConsoleTextView view;
        final String text;

        AppendTextTask(ConsoleTextView view, String text) {
            this.view = view;
            this.text = text;
        }

        @Override
        public void run() {
            view.append(text);
        }
    }

    static class ClearTextTask implements Runnable {
        final ConsoleTextView view;

        ClearTextTask(ConsoleTextView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setText("");
        }
    }
}
