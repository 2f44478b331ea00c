/*
 * Shows a dismissible error banner built entirely in code: a frame with centred message text at
 * the top and a close image at the bottom. Every constructor runs init, which adds both children,
 * registers this view as the close image's click listener and hides the whole frame. showMessage
 * makes the banner visible with a string resource. A click on the close image hides it again and,
 * if a call view has been set, asks that view to show its keypad.
 */
package com.elvavo.elvavo.ui.call;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.welvetra.wispiapp.R;

public class ErrorCallMessageView extends FrameLayout implements View.OnClickListener {

    private TextView messageView;
    private ImageView cancelView;
    /**
     * Optional; while it is null, dismissing only hides the banner.
     */
    private IVoipCallView callView;

    public ErrorCallMessageView(Context context) {
        super(context);
        init(null);
    }

    public ErrorCallMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ErrorCallMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21, hence the
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ErrorCallMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public void setVoipCallView(IVoipCallView callView) {
        this.callView = callView;
    }

    /**
     * messageId is a string resource id; repeated calls simply replace the text and keep the
     * banner visible.
     */
    public void showMessage(int messageId) {
        this.setVisibility(VISIBLE);
        this.messageView.setText(messageId);
    }

    @Override
    public void onClick(View v) {
        setVisibility(GONE);
        // The keypad is shown only after the banner is gone, and only when a call view was
        // attached through setVoipCallView.
        if (null != callView) {
            callView.showKeypad();
        }
    }

    /**
     * The children are added before the final setVisibility, so the banner starts GONE and takes
     * no layout space until showMessage.
     */
    private void init(AttributeSet attrs) {
        //get message view
        this.messageView = getMessageView();
        this.addView(this.messageView);

        //get cancel view
        this.cancelView = getCancelView();
        this.addView(cancelView);
        this.cancelView.setOnClickListener(this);

        //set visibility
        this.setVisibility(GONE);
    }

    private TextView getMessageView() {
        TextView textView = new TextView(this.getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The text spans the full width and sits at the top, while the close button sits at the
        // bottom, so the two don't overlap for short messages.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops it being scaled a second
        // time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_keyline_16));
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        textView.setGravity(Gravity.CENTER);

        return textView;
    }

    private ImageView getCancelView() {
        ImageView imageView = new ImageView(this.getContext());
        int buttonSize = getResources().getDimensionPixelOffset(R.dimen.call_screen_error_message_cancel_button_size);
        int buttonMargin = getResources().getDimensionPixelOffset(R.dimen.call_screen_error_message_cancel_button_margin);
        // The button is square (buttonSize on both sides), with the same margin on all four sides.
        LayoutParams layoutParams = new LayoutParams(buttonSize, buttonSize);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        layoutParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.call_close));
        // FIT_XY stretches the close drawable to fill the square exactly.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

}
