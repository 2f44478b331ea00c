/*
 * Inflates a text input with a description label into this layout and configures both from layout
 * attributes. Index 0 supplies the description and index 1 switches the field to email input.
 * `setMainText` can color everything from the first "(" onward, but only if `setSpannable(true)`
 * was called before it, because the flag is read at the moment the text is set.
 */
package com.elvavo.elvavo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

public class ProfileInfoInputLayout extends LinearLayout {

    private  TextInputLayout mainInfoEditLayout;
    private KeyListenEditText mainInfoEditText;
    private TextView descriptionView;
    private boolean spannable;

    public ProfileInfoInputLayout(Context context) {
        super(context);
        inflateLayout(context, null);
    }

    public ProfileInfoInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context, attrs);
    }

    public ProfileInfoInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context, attrs);
    }

    private void inflateLayout(Context context, AttributeSet attrs) {
        // The one-argument constructor passes null attrs here, so the description and email flag
        // come only from defaults.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProfileInfoInputLayout, 0, 0);
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Attaching to `this` makes the returned view this layout itself, so the lookups below
            // search the freshly added children.
            View myView = inflater.inflate(R.layout.profile_info_item_type_input, this, true);
            mainInfoEditText = (KeyListenEditText) myView.findViewById(R.id.edit_value);
            descriptionView = (TextView) myView.findViewById(R.id.tv_description);
            mainInfoEditLayout = (TextInputLayout) myView.findViewById(R.id.input_layout);

            descriptionView.setText(typedArray.getString(0));

            if (typedArray.getBoolean(1,false)) {
                mainInfoEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }

        } finally {
            typedArray.recycle();
        }
    }

    public KeyListenEditText getMainInfoEditText() {
        return mainInfoEditText;
    }

    public String getMainInfo() {
        // Falls back to "" only if the field lookup found nothing; `getText` below has no such
        // guard.
        return mainInfoEditText != null ? mainInfoEditText.getText().toString() : "";
    }

    public TextInputLayout getMainInfoEditLayout() {
        return mainInfoEditLayout;
    }

    public void setSpannable(boolean spannable)
    {
        this.spannable = spannable;
    }

    public void setMainText(String info) {
        // Null or empty input skips the span logic and is set as plain text.
        if(!TextUtils.isEmpty(info)) {
            // Example: "Balance (12 USD)" splits into "Balance " and "12 USD)"; the builder then
            // rebuilds "Balance (12 USD)" and colors characters 8 to the end. A trailing "(" as in
            // "abc(" yields a single piece, so the text stays plain.
            String[] tempString = info.split("\\(");
            if (tempString.length > 1 && spannable) {
                StringBuilder remainder = new StringBuilder();
                remainder.append("(");
                for (int i = 1; i < tempString.length; i += 1) {
                    remainder.append(tempString[i]);
                }
                SpannableStringBuilder builder = new SpannableStringBuilder(tempString[0] + remainder);
                builder.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.profile_balance_light)),
                        tempString[0].length(), builder.length(),
                        Spannable.SPAN_POINT_POINT);
                mainInfoEditText.setText(builder);
                return;
            }
        }
        // Reached for empty input, text without "(", or when `spannable` is false.
        mainInfoEditText.setText(info);
    }

    public String getText() {
        return mainInfoEditText.getText().toString();
    }

}
