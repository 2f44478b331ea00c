/*
 * Inflates a profile row with an action image, value text, description, edit button and a "more"
 * label, and configures each from layout attributes at construction. Index 4 gates the image, 5
 * and 6 gate the button and label, and 1, 2 and 3 supply the description, label text and label
 * size. As an `IBalanceView`, the row displays a balance as its value text.
 */
package com.elvavo.elvavo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavo.elvavo.ui.call.balance.IBalanceView;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.utils.RateTableManager;
import com.welvetra.wispiapp.R;

public class ProfileInfoSimpleLayout extends LinearLayout implements IBalanceView {

    private ImageView actionImage;
    private TextView valueText, descriptionText,moreText;
    private ImageButton editInfoButton;

    public ProfileInfoSimpleLayout(Context context) {
        super(context);
        inflateLayout(context, null);
    }

    public ProfileInfoSimpleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context, attrs);
    }

    public ProfileInfoSimpleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context, attrs);
    }

    private void inflateLayout(Context context, AttributeSet attrs) {
        // The one-argument constructor passes null attrs, so every attribute read below returns
        // its default.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs , R.styleable.ProfileInfoSimpleLayout, 0, 0);
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View myView = inflater.inflate(R.layout.profile_info_item_type_simple, this, true);
            actionImage = (ImageView) myView.findViewById(R.id.image_action);
            valueText = (TextView) myView.findViewById(R.id.tv_value);
            descriptionText = (TextView) myView.findViewById(R.id.tv_description);
            editInfoButton = (ImageButton) myView.findViewById(R.id.btn_edit_info);
            moreText = (TextView) myView.findViewById(R.id.text_more);

            // Without this flag the image is `INVISIBLE` rather than `GONE`, so it still takes up
            // its space in the row.
            if (typedArray.getBoolean(4,false))
            {
                int imageResource = typedArray.getResourceId(0, 0);
                // A missing resource reads as 0 and keeps whatever image the inflated layout
                // already has.
                if(imageResource != 0)
                {
                    actionImage.setImageResource(imageResource);
                }
                actionImage.setVisibility(VISIBLE);
            }
            else
            {
                actionImage.setVisibility(INVISIBLE);
            }

            String description = typedArray.getString(1);
            // A missing or empty description removes the label from the layout entirely.
            if (TextUtils.isEmpty(description))
            {
                descriptionText.setVisibility(GONE);
            }
            else
            {
                descriptionText.setVisibility(VISIBLE);
                descriptionText.setText(description);
            }
            // Both default to hidden unless the attribute is true.
            editInfoButton.setVisibility(typedArray.getBoolean(5,false)? VISIBLE :GONE);
            moreText.setVisibility(typedArray.getBoolean(6,false)? VISIBLE :GONE);

            String moreTextString = typedArray.getString(2);
            // `getDimensionPixelSize` already converts to pixels, which is why the size is applied
            // with `COMPLEX_UNIT_PX`; any other unit would scale it a second time.
            int moreTextSize = typedArray.getDimensionPixelSize(3,context.getResources().getDimensionPixelSize(R.dimen.text_keyline_14));

            // Keeps the layout's own text when the attribute is absent.
            if(!TextUtils.isEmpty(moreTextString))
            {
                moreText.setText(moreTextString);
            }

            moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,moreTextSize);

        } finally {
            typedArray.recycle();
        }
    }

    /**
     * The argument is a string resource id, not a number to display.
     */
    public void setMainText(int resourceId) {
        valueText.setText(resourceId);
    }


    public void setMainText(String info) {
        valueText.setText(info);
    }

    public String getMainText() {
        return valueText.getText().toString();
    }


    public ImageButton getEditInfoButton() {
        return editInfoButton;
    }

    public TextView getMoreButton() {
        return moreText;
    }

    public void setMoreText(String text)
    {
        moreText.setText(text);
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {
    }

    @Override
    public void showBalance(IBalanceView.BalanceScore balanceScore, CharSequence currencySymbol) {
        // The amount comes from the stored balance, not from the arguments, and is narrowed to
        // float for formatting.
        double dollarBalance = BalanceUtils.getStoredBalance();
        String[] amounts = RateTableManager.formatAmounts((float) dollarBalance);
        String targetAmountString = "";
        // Only the second formatted amount is shown; with fewer than two, the text becomes just
        // the currency symbol and a space.
        if (amounts.length > 1) {
            targetAmountString = RateTableManager.toApproximate(amounts[1]);
        }
        StringBuilder balanceScoreBuilder = new StringBuilder();
        balanceScoreBuilder.append(currencySymbol);
        balanceScoreBuilder.append(" ");
        balanceScoreBuilder.append(targetAmountString);

        setMainText(balanceScoreBuilder.toString());
    }
}
