/*
 * Holds one view's target state for a ConstraintSet: its visibility, its scale and the pivot it
 * scales around. The alpha field is written as the scale on both axes, so a hidden item shrinks to
 * 0 and a shown one grows to 1 about its pivot.
 */
package com.elvavo.elvavo.animator.item;

import android.support.constraint.ConstraintSet;
import android.view.View;

public class ScaleVisibilityItem {
    private int id;
    private int visibility;

    private float alpha;
    private float pivotX;
    private float pivotY;

    /**
     * Pivots are used exactly as given here, whereas forView derives them from the view's size.
     */
    public static ScaleVisibilityItem create(int id, int visibility, float alpha, float pivotX, float pivotY) {
        ScaleVisibilityItem scaleVisibilityItem = new ScaleVisibilityItem();
        scaleVisibilityItem.id = id;
        scaleVisibilityItem.visibility = visibility;
        scaleVisibilityItem.alpha = alpha;
        scaleVisibilityItem.pivotX = pivotX;
        scaleVisibilityItem.pivotY = pivotY;
        return scaleVisibilityItem;
    }

    public static ScaleVisibilityItem forView(View view, boolean visible) {
        ScaleVisibilityItem scaleVisibilityItem = new ScaleVisibilityItem();
        scaleVisibilityItem.id = view.getId();

        if (visible) {
            scaleVisibilityItem.visibility = View.VISIBLE;
            scaleVisibilityItem.alpha = 1;
        } else {
            scaleVisibilityItem.visibility = View.GONE;
            scaleVisibilityItem.alpha = 0;
        }

        // Integer division: a 101 px wide view gets pivot 50, not 50.5. An unmeasured view gets
        // pivot 0,0, its top-left corner.
        scaleVisibilityItem.pivotX = view.getMeasuredWidth() / 2;
        scaleVisibilityItem.pivotY = view.getMeasuredHeight() / 2;

        return scaleVisibilityItem;
    }

    public void applyTo(ConstraintSet set) {
        set.setVisibility(id, visibility);
        set.setTransformPivot(id, pivotX, pivotY);
        set.setScaleX(id, alpha);
        set.setScaleY(id, alpha);
    }
}
