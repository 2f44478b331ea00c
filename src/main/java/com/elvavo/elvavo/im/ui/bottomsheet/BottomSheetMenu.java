/*
 * Shows a list of menu items in a bottom-sheet dialog, with an optional title. showMenu is
 * showTitledMenu with a null title. showTitledMenu inflates the sheet layout and connects a
 * RecyclerView to an ItemAdapter. It wraps the caller's listener so that choosing an item first
 * hides the sheet and then forwards the item. ItemImpl is a plain item with an id, a title and an
 * optional icon resource.
 */
package com.elvavo.elvavo.im.ui.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvetra.wispiapp.R;

import java.util.List;

public class BottomSheetMenu {
    public static void showMenu(Context context,
                                List<ItemAdapter.Item> items,
                                ItemAdapter.ItemListener<ItemAdapter.Item> listener,
                                DialogInterface.OnDismissListener dismissListener) {
        showTitledMenu(context, null, items, listener, dismissListener);
    }

    public static void showTitledMenu(Context context, String title,
                                      List<ItemAdapter.Item> items,
                                      ItemAdapter.ItemListener<ItemAdapter.Item> listener,
                                      DialogInterface.OnDismissListener dismissListener) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        // The layout is inflated with a null parent because setContentView places it inside the
        // dialog's sheet container.
        View sheetLayout = LayoutInflater.from(context).inflate(R.layout.sheet_layout, null);
        dialog.setContentView(sheetLayout);
        // The behavior lives on the sheet container around the layout. That parent exists only
        // after setContentView, so this call must come after it.
        BottomSheetBehavior bsBehavior = BottomSheetBehavior.from((View) sheetLayout.getParent());

        TextView titleTextView = (TextView) sheetLayout.findViewById(R.id.title);
        // isEmpty treats null and "" alike, so showMenu's null title removes the title view from
        // the layout.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = (RecyclerView) sheetLayout.findViewById(R.id.recyclerView);
        // Fixed size tells the RecyclerView that item changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new ItemAdapter<ItemAdapter.Item>(items,
                new CollapsingItemListener(bsBehavior, listener)));

        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * Hides the sheet before passing the selection on, so every choice also closes the menu.
     */
    private static final class CollapsingItemListener extends ItemAdapter.ItemListener<ItemAdapter.Item> {
        final BottomSheetBehavior sheetBehavior;
        final ItemAdapter.ItemListener listener;

        CollapsingItemListener(BottomSheetBehavior sheetBehavior, ItemAdapter.ItemListener listener) {
            this.sheetBehavior = sheetBehavior;
            this.listener = listener;
        }

        @Override
        public void onItemSelected(ItemAdapter.Item item) {
            // BottomSheetDialog dismisses itself once its sheet reaches STATE_HIDDEN, which in
            // turn fires the dismiss listener.
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            listener.onItemSelected(item);
        }
    }

    public static class ItemImpl implements ItemAdapter.Item {
        private int id;
        private String title;
        /**
         * The icon is nullable. ItemAdapter shows no icon when it is null or not positive.
         */
        private Integer iconResId;

        public ItemImpl(int id, String title) {
            this(id, title, null);
        }

        public ItemImpl(int id, String title, Integer iconResId) {
            this.id = id;
            this.title = title;
            this.iconResId = iconResId;
        }

        public int getId() {
            return id;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public Integer getIconResId() {
            return iconResId;
        }
    }
}
