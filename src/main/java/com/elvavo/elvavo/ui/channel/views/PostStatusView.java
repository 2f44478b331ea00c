/*
 * A horizontal status line for a post: text with an optional icon, a progress bar and a view
 * count, all inflated into this layout. updateWith builds a PostDataHelper, hides the whole view
 * when the post has no positive timestamp, and otherwise fills the children from the helper.
 * setTheme picks the background and a single colour for the text, icons and progress bar. Theme 1
 * uses an image background with white, and any other value uses no background with a translucent
 * black. Children exist once any constructor has run, so updates can follow construction directly.
 */
package com.elvavo.elvavo.ui.channel.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.welvetra.wispiapp.R;

public class PostStatusView extends LinearLayout {

    private TextView statusView;
    private ProgressBar progressBar;
    private TextView viewCountView;
    private int theme;

    public PostStatusView(Context context) {
        super(context);
        initViews();
    }

    public PostStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PostStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public PostStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }


    /**
     * A null post only logs; the view keeps whatever visibility and content it had before.
     */
    public void updateWith(PostData data) {

        if (data == null) {
            Log.error("updateWith : data is null");
            return;
        }

        PostDataHelper postHelper = new PostDataHelper(data);
        if (!postHelper.hasSentTime()) {
            setVisibility(GONE);
            Log.error("updateWith: data is incorrect");
            return;
        }

        setVisibility(VISIBLE);
        setResult(postHelper);
    }

    public void setTheme(int theme) {

        this.theme = theme;
        applyThemeBackground(theme);
        applyThemeColors(theme);
    }

    private void setResult(PostDataHelper data) {

        int[] icons = data.getStatusIcons();
        // getStatusText cannot be null here because updateWith already checked hasSentTime. The
        // parts are joined with a space even when the label is empty, which leaves a leading
        // space.
        statusView.setText(data.getEditLabel() + " " + data.getStatusText());
        statusView.setCompoundDrawablesWithIntrinsicBounds(icons[0], icons[1], icons[2], icons[3]);

        progressBar.setVisibility(data.isPending() ? VISIBLE : GONE);

        String viewCountString = data.getViewCountText();
        // Covers both the null and the "" results of getViewCountText.
        if (TextUtils.isEmpty(viewCountString)) {
            viewCountView.setVisibility(GONE);
        } else {
            viewCountView.setVisibility(VISIBLE);
            viewCountView.setText(String.valueOf(viewCountString));
        }
    }

    private void initViews() {
        this.setOrientation(HORIZONTAL);

        // Passing this as the root attaches the inflated views directly to this layout, so the
        // findViewById calls below can find them.
        inflate(getContext(), R.layout.channel_post_time_merge, this);
        progressBar = (ProgressBar) findViewById(R.id.channel_post_time_progress);
        viewCountView = (TextView) findViewById(R.id.channel_post_time_viewed_textview);
        statusView = (TextView) findViewById(R.id.channel_post_time_status_with_time);
    }

    private void applyThemeBackground(int theme) {
        // Only theme 1 gets the drawable background; any other value clears it.
        if (1 == theme) {
            int msgImageTime = R.drawable.msg_image_time_bg;
            setBackground(ContextCompat.getDrawable(getContext(), msgImageTime));
        } else {
            setBackground(null);
        }
    }

    private void applyThemeColors(int theme) {
        boolean isTransparentColor = (1 == theme);
        int color;
        int grayEyeIcon;

        if (isTransparentColor) {
            color = ContextCompat.getColor(getContext(), R.color.white);
            grayEyeIcon = R.drawable.ic_white_eye;
        } else {
            color = ContextCompat.getColor(getContext(), R.color.black_38_transparent);
            grayEyeIcon = R.drawable.ic_gray_eye;
        }
        viewCountView.setCompoundDrawablesWithIntrinsicBounds(grayEyeIcon, 0, 0, 0);
        viewCountView.setTextColor(color);
        statusView.setTextColor(color);
        // The spinner's indeterminate drawable is tinted with the same colour as the text so it
        // matches the theme.
        progressBar.getIndeterminateDrawable().setColorFilter( color, android.graphics.PorterDuff.Mode.SRC_IN);
    }
}
