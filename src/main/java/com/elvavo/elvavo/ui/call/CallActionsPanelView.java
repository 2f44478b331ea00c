/*
 * Vertical panel that lays call action views out in a grid of equal-width cells, with a column
 * count and an optional top divider read from XML attributes. setActions clears the panel and
 * rebuilds it row by row. Each row is a horizontal layout whose weight sum equals the column
 * count, and every action gets weight 1 and zero width, so each takes one column's share. Rows
 * after the first are pushed down by a fixed gap.
 */
package com.elvavo.elvavo.ui.call;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvetra.wispiapp.R;

import java.util.List;

public class CallActionsPanelView extends LinearLayout {

    /**
     * Static, so every instance shares the value loaded by the latest init; used as the top margin
     * of every row after the first.
     */
    private static int rowHeight;

    private int columns;
    private View dividerView;

    public CallActionsPanelView(Context context) {
        super(context);
        init(context, null);
    }

    public CallActionsPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CallActionsPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CallActionsPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        rowHeight = getResources().getDimensionPixelSize(R.dimen.call_actions_panel_row_height);

        if (attrs != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attrs,
                    com.welvetra.wispiapp.style.R.styleable.CallActionsPanelView, 0, 0);
            // index 1: column count, index 0: whether to show the top divider
            columns = attrArray.getInteger(1, 3);
            if (attrArray.getBoolean(0, false)) {
                dividerView = createDivider();
            }
            attrArray.recycle();
        } else {
            // Three columns and no divider when the panel is built from code.
            columns = 3;
        }
    }

    public void setActions(List<View> views) {
        removeAllViews();

        // An empty list leaves the panel empty, without the divider.
        if (views.size() == 0) return;

        addRows(views);
    }

    private void addRows(List<View> actions) {

        // The same divider view is re-added on each rebuild; removeAllViews in setActions has
        // already detached it.
        if (dividerView != null) addView(dividerView);

        // Example: 7 actions in 3 columns give ceil(7/3.0) = 3 rows, holding indexes 0 to 2, 3 to
        // 5 and 6; the last row's loop breaks after index 6.
        int rows = (int) Math.ceil((float) actions.size() / columns);

        int numActions = actions.size();
        for (int j = 0; j < rows; j++) {
            // Only the first row gets no top margin.
            LinearLayout rowLayout = createRow(j == 0);
            for (int i = 0; i < columns; i++) {
                int actionIndex = i + j * columns;
                if (actionIndex < numActions) {
                    setLayoutParamForChild(actions.get(actionIndex));
                    rowLayout.addView(actions.get(actionIndex));
                } else {
                    break;
                }
            }
            addView(rowLayout);
        }
    }

    private View createDivider() {
        View divider = new View(getContext());

        int dividerHeight = getResources()
                .getDimensionPixelOffset(R.dimen.call_screen_actin_panel_divider_height);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

        layoutParams.bottomMargin = getResources()
                .getDimensionPixelSize(R.dimen.call_screen_actin_panel_divider_marginbottom);
        layoutParams.topMargin = getResources()
                .getDimensionPixelSize(R.dimen.call_screen_actin_panel_divider_margintop);

        divider.setLayoutParams(layoutParams);

        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.divider_in_call_color));

        return divider;
    }

    private LinearLayout createRow(boolean first) {

        LinearLayout row = new LinearLayout(getContext());

        // Because the weight sum equals columns, a short last row keeps full-column cells: a
        // single action in 3 columns takes one third of the width, centred by the row's gravity.
        row.setWeightSum(columns);

        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!first) layoutParams.setMargins(0, rowHeight, 0, 0);
        row.setLayoutParams(layoutParams);

        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    private void setLayoutParamForChild(View child) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        // Keeps the child's existing height, so the child must already have layout params. Zero
        // width with weight 1 lets the row share its width evenly.
        child.setLayoutParams(new LayoutParams(0, layoutParams.height, 1));
    }
}
