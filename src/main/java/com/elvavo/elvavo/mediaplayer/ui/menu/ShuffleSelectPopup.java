/*
 * Shows a popup with swap and shuffle buttons, highlights the button for the current mode, and
 * reports the chosen mode to a listener as an int. Clicking the mode that is already active
 * reports 0 instead, and every click closes the popup.
 */
package com.elvavo.elvavo.mediaplayer.ui.menu;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

public class ShuffleSelectPopup {

    // modes: 0 = off, 1 = shuffle, 2 = swap
    public static void show(View anchor, int initialMode, final OnShuffleModeSelectListener listener) {
        View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.media_player_shuffle_menu, null);
        final TextView swapButton = (TextView) view.findViewById(R.id.swap);
        final TextView shuffleButton = (TextView) view.findViewById(R.id.shuffle);
        // Only the active mode's icon is replaced, so a mode of 0 or any other value leaves both
        // buttons with their layout icons.
        if (2 == initialMode) {
            swapButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.swap_active, 0, 0, 0);
        } else if (1 == initialMode) {
            shuffleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shuffle_active, 0, 0, 0);
        }

        final PopupWindow window = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener menuListener = v -> {
            int mode;
            switch (v.getId()) {
                case R.id.swap:
                    mode = 2;
                    break;
                case R.id.shuffle:
                    mode = 1;
                    break;
                default:
                    mode = 0;
            }
            // selecting the active mode again turns it off
            if (initialMode == mode) {
                mode = 0;
            }
            // The listener is called before the window is dismissed.
            listener.onModeSelected(mode);
            window.dismiss();
        };

        swapButton.setOnClickListener(menuListener);
        shuffleButton.setOnClickListener(menuListener);

        int[] viewPosition = new int[2];
        anchor.getLocationInWindow(viewPosition);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setOutsideTouchable(true);
        // The popup sits at the window's top-start edge and is aligned vertically with the
        // anchor's top.
        window.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, viewPosition[1]);
    }

    public interface OnShuffleModeSelectListener {
        void onModeSelected(int mode);
    }
}
