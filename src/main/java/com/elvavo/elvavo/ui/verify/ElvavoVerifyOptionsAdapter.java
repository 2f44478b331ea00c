/*
 * Shows each available validation type as a button in a list and reports the chosen type to one
 * Callback. setValidationTypes swaps the array on the main thread and refreshes the list. getView
 * then builds each button's label from the type and its row position, and attaches a listener
 * bound to that type. All listeners of one adapter share its lastClickTime, so a click accepted on
 * any button briefly blocks clicks on every button.
 */
package com.elvavo.elvavo.ui.verify;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.management.messages.enums.ValidationType;
import com.welvetra.wispiapp.R;

public class ElvavoVerifyOptionsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays null until the runnable posted by setValidationTypes runs, so until then getCount
     * reports zero and no rows are drawn.
     */
    ValidationType[] validationTypes = null;
    Callback callback = null;
    /**
     * Holds the time in milliseconds of the last click passed to the callback, and all buttons
     * share it; its starting value of zero lets the first click through.
     */
    long lastClickTime = 0L;

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////////////////////////////////////////////
    public ElvavoVerifyOptionsAdapter(Context context) {
        this.context = context;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    // ////////////////////////////////////////////////////////////////////////////////////////////
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return (validationTypes != null) ? validationTypes.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return getValidationType(position);
    }

    public ValidationType getValidationType(int position) {
        // An unset array or a position that is negative or past the end gives null instead of
        // throwing, and getView turns that into an empty row with no listener.
        return (validationTypes != null && position >= 0 && position < validationTypes.length) ? validationTypes[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.elvavo_verify_option_item, null);
            // Stores the button in the view's tag under its own id, so a recycled row skips the
            // findViewById lookup.
            convertView.setTag(R.id.button, convertView.findViewById(R.id.button));
        }

        Button button = (Button) convertView.getTag(R.id.button);
        // When the type is null, these defaults give the row empty text and a null listener, which
        // clears whatever a recycled view held before.
        String text = "";
        OnOptionsClickListener clickListener = null;
        ValidationType type = getValidationType(position);

        if (type != null) {
            clickListener = new OnOptionsClickListener(this, type);

            switch (type) {
                case SMS:
                    // Only the first row uses the same-way wording. For example, SMS at position 0
                    // formats VALIDATION_SAME_WAY with the SMS label, while SMS at position 2
                    // formats VALIDATION_OTHER_WAY.
                    text = (position == 0) ?
                            String.format(context.getString(R.string.VALIDATION_SAME_WAY), context.getString(R.string.ss_sms_calls)) :
                            String.format(context.getString(R.string.VALIDATION_OTHER_WAY), context.getString(R.string.ss_sms_calls));

                    // Debuggable builds add the SMS validation details from SettingUtil in
                    // parentheses after the label.
                    if (Log.isDebuggable(context)) {
                        text += " (" + SettingUtil.getSmsValidationInfo() + ")";
                    }

                    break;
                case IVR:
                    text = (position == 0) ?
                            String.format(context.getString(R.string.VALIDATION_SAME_WAY), context.getString(R.string.ss_phone_call)) :
                            String.format(context.getString(R.string.VALIDATION_OTHER_WAY), context.getString(R.string.ss_phone_call));

                    if (Log.isDebuggable(context)) {
                        text += " (" + SettingUtil.getIvrValidationInfo() + ")";
                    }

                    break;
                case VERIFICATION_SDK:
                    // The SDK verification (an incoming "missed call", MT) does not depend on position.
                    text = context.getString(R.string.ss_incoming_calls);

                    if (Log.isDebuggable(context)) {
                        text += " (" + SettingUtil.getMtValidationInfo() + ")";
                    }

                    break;
                default:
                    break;
            }
        }

        button.setText(text);
        button.setOnClickListener(clickListener);
        return convertView;
    }

    public void setValidationTypes(final ValidationType[] types) {
        // Both the array swap and notifyDataSetChanged run on the main looper, so the data changes
        // on the thread that draws the list. The new options appear only after the posted runnable
        // runs.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                validationTypes = types;
                notifyDataSetChanged();
            }
        });
    }

    public interface Callback {
        void onOptionSelected(ValidationType type);
    }

    static class OnOptionsClickListener implements View.OnClickListener {

        final ElvavoVerifyOptionsAdapter adapter;
        private ValidationType type;

        public OnOptionsClickListener(ElvavoVerifyOptionsAdapter adapter, ValidationType type) {
            this.adapter = adapter;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            // If the type is null or no callback has been set, the click does nothing.
            if (type != null && adapter.callback != null) {
                long now = System.currentTimeMillis();

                // Ignore clicks that come within 500 ms of the last accepted one
                if (now - adapter.lastClickTime >= 500L) {
                    adapter.lastClickTime = now;
                    adapter.callback.onOptionSelected(type);
                }
            }
        }
    }
}
