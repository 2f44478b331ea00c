package com.elvavo.elvavo.im.share.location;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.welvetra.wispiapp.R;

/**
 * Moves the places list of the share-location screen over the map by animating the list's top
 * margin: TOP shows the whole list, CENTER (the default, location_scroll_default) splits the
 * screen between map and list, BOTTOM leaves only the "my location" row and the choose-a-place
 * header above the screen's bottom. The map's bottom padding follows, so its own controls stay
 * on the visible part.
 */
public class PlacesListScroll {

    private final Fragment host;
    private final View placesLayout;
    private final int centerMargin;
    private View root;
    private View myLocationView;
    private View chooseLocationView;
    private GoogleMap map;
    private ValueAnimator animator;

    public PlacesListScroll(Context context, Fragment host, View placesLayout, View myLocationView,
                            View.OnClickListener myLocationClickListener) {
        this.host = host;
        this.placesLayout = placesLayout;
        this.myLocationView = myLocationView;
        this.centerMargin = context.getResources().getDimensionPixelOffset(R.dimen.location_scroll_default);
        myLocationView.setOnClickListener(myLocationClickListener);
    }

    public void setup(View root, View myLocationView, View chooseLocationView) {
        this.root = root;
        this.myLocationView = myLocationView;
        this.chooseLocationView = chooseLocationView;
        root.post(new Runnable() {
            @Override
            public void run() {
                setPosition(Gravity.CENTER, 0);
            }
        });
    }

    public void setMap(GoogleMap map) {
        this.map = map;
        applyMargin(currentMargin());
    }

    /**
     * @param gravity Gravity.TOP, Gravity.CENTER or Gravity.BOTTOM
     */
    public void setPosition(int gravity, long durationMs) {
        if (root == null || !host.isAdded()) {
            return;
        }
        int target;
        if (gravity == Gravity.TOP) {
            target = 0;
        } else if (gravity == Gravity.BOTTOM) {
            int visible = myLocationView.getHeight();
            if (chooseLocationView != null && chooseLocationView.getVisibility() == View.VISIBLE) {
                visible += chooseLocationView.getHeight();
            }
            target = Math.max(0, root.getHeight() - visible);
        } else {
            target = centerMargin;
        }
        if (animator != null) {
            animator.cancel();
        }
        if (durationMs <= 0) {
            applyMargin(target);
            return;
        }
        animator = ValueAnimator.ofInt(currentMargin(), target);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyMargin((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private int currentMargin() {
        return ((ViewGroup.MarginLayoutParams) placesLayout.getLayoutParams()).topMargin;
    }

    private void applyMargin(int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) placesLayout.getLayoutParams();
        params.topMargin = margin;
        placesLayout.setLayoutParams(params);
        if (map != null && root != null) {
            map.setPadding(0, 0, 0, Math.max(0, root.getHeight() - margin));
        }
    }
}
