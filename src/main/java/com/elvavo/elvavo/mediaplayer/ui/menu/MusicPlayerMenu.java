/*
 * Shows a popup menu next to an anchor view, with actions for the current media item and a filter
 * switch, and reports each choice to a listener the caller supplies. The switch is preset from an
 * int filter state, and the "show in" label is chosen from the chat type. Control flows from show,
 * through the shared click handler or the switch listener, to exactly one listener callback, and
 * every action or switch change closes the popup.
 */
package com.elvavo.elvavo.mediaplayer.ui.menu;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

public class MusicPlayerMenu {

    public static void show(View anchor, ElvavoChatType messageType, int initialFilterState, final OnMenuItemSelectListener listener) {
        View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.media_player_menu, null);

        // filter state: 1 = filter on, 0 = filter off
        final SwitchCompat favoritesFilter = (SwitchCompat) view.findViewById(R.id.switch_filter);
        favoritesFilter.setChecked(1 == initialFilterState);

        final PopupWindow window = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, UiUtils.getDimensionPixelOffset2(R.dimen.music_player_menu_size), true);
        // One handler serves all four action views and dispatches by view id, so an id outside the
        // switch only dismisses the window.
        View.OnClickListener menuListener = v -> {
            switch (v.getId()) {
                case R.id.show_in_room:
                    listener.onShowInRoom();
                    break;
                case R.id.forward:
                    listener.onForward();
                    break;
                case R.id.share:
                    listener.onShare();
                    break;
                case R.id.save:
                    listener.onSave();
                    break;
            }
            // Dismissal happens after the callback, so the listener runs while the popup is still
            // showing.
            window.dismiss();
        };

        TextView roomBtn = (TextView) view.findViewById(R.id.show_in_room);
        roomBtn.findViewById(R.id.show_in_room).setOnClickListener(menuListener);
        // getActionLabelRes throws for any chat type other than CHANNEL, NATIVE or GROUP, so show
        // fails for such a type before the popup appears.
        roomBtn.setText(getActionLabelRes(messageType));

        view.findViewById(R.id.forward).setOnClickListener(menuListener);
        view.findViewById(R.id.share).setOnClickListener(menuListener);
        view.findViewById(R.id.save).setOnClickListener(menuListener);
        // This listener is attached after setChecked above, so presetting the initial state does
        // not fire onFilterChanged. A change is reported as 1 for on and 0 for off, which matches
        // the encoding of initialFilterState.
        favoritesFilter.setOnCheckedChangeListener((compoundButton, checked) -> {
            window.dismiss();
            listener.onFilterChanged(checked ? 1 : 0);
        });

        int[] viewPosition = new int[2];
        anchor.getLocationInWindow(viewPosition);

        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // dismiss it.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setOutsideTouchable(true);
        // The popup sits at the window's top-end edge, and its y offset is the anchor's top in
        // window coordinates. For example, an anchor whose top is at y=240 gets a popup that
        // starts 240 px from the window top.
        window.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, viewPosition[1]);
    }

    /**
     * CHANNEL maps to the channel label, while NATIVE and GROUP share the chat label.
     */
    @StringRes private static int getActionLabelRes(@NonNull ElvavoChatType messageType) {
        switch (messageType) {
            case CHANNEL:
                return R.string.show_in_channel;
            case NATIVE:
            case GROUP:
                return R.string.show_in_chat;
            default :
                throw new IllegalStateException("Illegal chat type");
        }
    }

    public interface OnMenuItemSelectListener {
        void onFilterChanged(int filter);
        void onShowInRoom();
        void onForward();
        void onShare();
        void onSave();
    }
}
