package com.elvavo.elvavo.launch;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavo.elvavo.main.ApplicationClass;
import com.welvetra.wispiapp.R;

/**
 * One page of the intro tutorial: the page's title from R.array.tutorial_titles and the skip
 * button (id btn_skip), whose clicks go to the listener given by the adapter.
 */
public class IntroductionFrame extends FrameLayout {

    private final TextView titleView;
    private final Button skipButton;

    /**
     * The number of tutorial pages: one per configured title, and at least one, so the intro can
     * always be left through its skip button.
     */
    public static int getTutorialSize() {
        return Math.max(1, getTitles(null).length);
    }

    private static String[] getTitles(Context context) {
        Context appContext = context != null ? context : ApplicationClass.getInstance();
        return appContext.getResources().getStringArray(R.array.tutorial_titles);
    }

    public IntroductionFrame(Context context, int position, View.OnClickListener listener) {
        super(context);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(24);
        column.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        skipButton = new Button(context);
        skipButton.setId(R.id.btn_skip);
        skipButton.setText(R.string.skip);
        column.addView(skipButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bind(position, listener);
    }

    /**
     * Shows the title of the given page and routes the skip button to listener.
     */
    public void bind(int position, View.OnClickListener listener) {
        String[] titles = getTitles(getContext());
        titleView.setText(position >= 0 && position < titles.length ? titles[position] : "");
        skipButton.setOnClickListener(listener);
    }

    /**
     * Drops the listener, so a cached frame does not keep the activity alive.
     */
    public void release() {
        skipButton.setOnClickListener(null);
    }
}
