/*
 * A horizontal row of an icon and a text that shows an in-call balance; every constructor builds
 * both children in code through initViews. showBalance hides the whole row for a null or UNKNOWN
 * score. Otherwise it makes the row visible, styles background, icon and text colour for the score
 * through applyScoreStyle, and fills the text from a formatted string resource parsed as HTML.
 * hide and show only toggle visibility, so the last style and text are kept for the next show.
 */
package com.elvavo.elvavo.ui.call.balance;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

/**
 * Custom view for balance display
 */
public class BalanceView extends LinearLayout implements IBalanceView {

    /**
     * Both children are created once in initViews before any constructor returns, so showBalance
     * and applyScoreStyle can use them without null checks.
     */
    private ImageView iconView;
    private TextView balanceText;

    public BalanceView(Context context) {
        super(context);
        initViews();
    }

    public BalanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BalanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BalanceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    public void showBalance(BalanceScore score, CharSequence balance) {
        // UNKNOWN is filtered out here together with null, so applyScoreStyle is only reached from
        // this method with LOW or NORMAL.
        if (score == null || score == BalanceScore.UNKNOWN) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        applyScoreStyle(score);
        // The balance is the format argument of the call_balance string, and Html.fromHtml turns
        // any markup in the result into styled text instead of showing the tags literally.
        balanceText.setText(Html.fromHtml(getResources().getString(R.string.call_balance, balance)));
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    private void initViews() {
        // Children are added icon first, then text, and are centred horizontally as a group inside
        // the row.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        iconView = getIconView();
        addView(iconView);

        balanceText = getBalanceView();
        addView(balanceText);
    }

    private ImageView getIconView() {
        ImageView imageView = new ImageView(getContext());
        final LinearLayout.LayoutParams layoutParams
                = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    private TextView getBalanceView() {
        TextView textView = new TextView(getContext());
        final Resources res = getResources();
        final LinearLayout.LayoutParams layoutParams
                = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Only a start-side margin is set, which is the gap between the icon and the text.
        layoutParams.setMargins(
                res.getDimensionPixelOffset(R.dimen.balance_view_textview_marginleft), 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        // getDimension already returns pixels, so the size is applied in PX; passing it as sp
        // would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimension(R.dimen.keypad_text_size));
        textView.setTypeface(Typeface.DEFAULT);
        return textView;
    }

    private void applyScoreStyle(BalanceScore score) {
        Drawable background;
        Drawable icon;
        int textColor;

        switch (score) {
            case LOW:
                background = ContextCompat.getDrawable(getContext(),
                        R.drawable.background_incall_balance_low);
                icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_incall_exclamation_mark);
                textColor = getResources().getColor(R.color.call_balance_low);
                break;

            case NORMAL:
                // NORMAL sets a transparent background, which also replaces the LOW background
                // when the score changes from LOW to NORMAL.
                background = ContextCompat.getDrawable(getContext(),
                        android.R.color.transparent);
                icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_incall_tick_mark);
                textColor = ContextCompat.getColor(getContext(), R.color.call_balance_normal);
                break;

            // Any other score returns before the three setters below, so the previous background,
            // icon and colour stay in place.
            default:
                return;
        }

        setBackground(background);
        iconView.setImageDrawable(icon);
        balanceText.setTextColor(textColor);
    }
}
