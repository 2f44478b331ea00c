/*
 * Shows a bottom sheet titled with a link's URL that offers copying or opening it. The id chosen
 * on each item decides the action when the user picks one.
 */
package com.elvavo.elvavo.ui.textlink;

import android.content.Context;

import com.elvavo.elvavo.im.ui.bottomsheet.BottomSheetMenu;
import com.elvavo.elvavo.im.ui.bottomsheet.BottomSheetMenu.ItemImpl;
import com.elvavo.elvavo.im.ui.bottomsheet.ItemAdapter;
import com.elvavo.elvavo.im.ui.bottomsheet.ItemAdapter.Item;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

import java.util.LinkedList;
import java.util.List;

public class TagLinkDialog {
    public static void showLinkOptions(Context context, final TagLinkEvent event) {
        // Id 0 selects the copy branch below and id 1 the open branch; the ids must match the
        // switch cases.
        ItemImpl copy = new ItemImpl(0, context.getString(R.string.MESSAGE_POPUP_COPY));
        ItemImpl open = new ItemImpl(1, context.getString(R.string.MESSAGE_POPUP_OPEN));

        List<Item> items = new LinkedList<>();
        items.add(copy);
        items.add(open);
        BottomSheetMenu.showTitledMenu(context, event.url, items, new ItemAdapter.ItemListener<Item>() {
            @Override
            public void onItemSelected(Item item) {
                // Cast is valid because only ItemImpl entries are put in the list.
                ItemImpl menuItem = (ItemImpl) item;
                switch (menuItem.getId()) {
                    case 1:
                        TagLinkEvent.openLink(context, event);
                        break;
                    case 0:
                        // The copy label string is reused as the clipboard label and the URL is
                        // the copied text.
                        UiUtils.copyToClipboard(context.getString(R.string.MESSAGE_POPUP_COPY), event.url);
                        break;
                }
            }
        }, null);
    }
}
