/*
 * Static helpers for the call-screen pagers. They inflate the avatar and video page layouts and
 * register them with an AvatarPagerAdapter under integer type keys. They also draw and update a
 * row of page dots: addDots creates one dot per adapter page, selectDot highlights the dot for a
 * position, and dpToPx converts the dot margin to pixels.
 */
package com.elvavo.elvavo.ui.call;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

public final class UiHelper {

    /**
     * Type keys handed to AvatarPagerAdapter; bindPager removes the page registered under the
     * video key.
     */
    private static final Integer VIEW_TYPE_VIDEO = 0;
    private static final Integer VIEW_TYPE_AVATAR = 1;

    public static View inflateAvatarView(Context context) {
        // Inflated with no parent, so the page gets no layout params from a container until the
        // adapter adds it.
        return LayoutInflater.from(context).inflate(R.layout.view_call_page_avatar, null, false);
    }

    public static View inflateVideoView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.view_call_page_video, null, false);
    }

    public static void addAvatarView(AvatarPagerAdapter adapter, View avatarView) {
        adapter.addPage(VIEW_TYPE_AVATAR, avatarView);
    }

    public static void addVideoView(AvatarPagerAdapter adapter, View videoView) {
        adapter.addPage(VIEW_TYPE_VIDEO, videoView, 0);
    }

    /**
     * Removes the video page from the adapter and empties the dot row.
     */
    public static void bindPager(ViewPager pager, AvatarPagerAdapter adapter, ViewGroup dotsLayout) {
        adapter.removePage(pager, VIEW_TYPE_VIDEO);
        dotsLayout.removeAllViews();
    }

    public static ElvavoImageView findPhotoView(View itemView) {
        return (ElvavoImageView) itemView.findViewById(R.id.single_participant_photo);
    }

    public static VideoView findVideoView(View videoView) {
        return (VideoView) videoView.findViewById(R.id.video_player);
    }

    /**
     * Rebuilds the dot row from scratch. A null adapter leaves the row empty with its visibility
     * unchanged.
     */
    public static void addDots(Context context, LinearLayout dotsLayout, PagerAdapter adapter) {
        dotsLayout.removeAllViews();
        if (adapter != null) {
            int size = adapter.getCount();
            // Each dot gets 4 dp of margin on the left and right.
            int margin = dpToPx(context, 4);
            for (int i = 0; i < size; i++) {
                ImageView item = new ImageView(context);
                item.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dot_not_selected_item));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(margin, 0, margin, 0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                dotsLayout.addView(item, layoutParams);
            }
            // A single page, or none, hides the row with INVISIBLE, keeping its height in the
            // layout.
            if (size >= 2) {
                dotsLayout.setVisibility(View.VISIBLE);
            } else {
                dotsLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only ImageView children count as dots. The nth ImageView is highlighted when n equals
     * position, so an out-of-range position leaves every dot unselected.
     */
    public static void selectDot(Context context, LinearLayout dotsLayout, int position) {
        int count = dotsLayout.getChildCount();
        int dotNumber = -1;

        for (int i = 0; i != count; i++) {
            View dot = dotsLayout.getChildAt(i);
            if (dot instanceof ImageView) {
                ImageView imgDot = (ImageView) dot;
                // The pre-increment makes the first ImageView number 0 before it is compared with
                // position.
                imgDot.setImageDrawable(ContextCompat.getDrawable(context, (++dotNumber == position) ?
                        R.drawable.dot_selected_item : R.drawable.dot_not_selected_item));
            }
        }
    }

    /**
     * The parameter holds a dp value. It is scaled by densityDpi over 160 and truncated, e.g. 4 dp
     * at 480 dpi gives 12 px.
     */
    public static int dpToPx(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (px * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

}
