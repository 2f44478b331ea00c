/*
 * Holds the ordered contacts of a picker list and binds one row per contact. Every incoming
 * contact passes through addFiltered, which drops nulls, excluded jids and entries already listed,
 * whether setItems replaces the list or addItems extends it. Checked jids live in their own set,
 * apart from the rows, and multiSelect only decides whether the check boxes are visible.
 */
package com.elvavo.elvavo.ui.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the contact pickers: avatar, name and number of each app user, with a check box when
 * several can be picked. Contacts whose jid is among the excluded ids (for example the members
 * already in a group) are not listed.
 */
public class SelectUserAdapter extends AbsRecyclerViewAdapter<SelectUserAdapter.UserHolder> {

    /**
     * Filled once in the constructor and never changed, so the exclusions hold for every later
     * setItems and addItems.
     */
    private final Set<String> excludedJids = new HashSet<>();
    private final List<ContactItem> items = new ArrayList<>();
    /**
     * Keyed by jid, not by position, so checks survive setItems and row moves; it is not cleared
     * when the items change.
     */
    private final Set<String> checkedJids = new HashSet<>();
    private boolean multiSelect;

    public SelectUserAdapter() {
    }

    public SelectUserAdapter(Collection<String> excludedJids) {
        if (excludedJids != null) {
            this.excludedJids.addAll(excludedJids);
        }
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        notifyDataSetChanged();
    }

    public void setItems(List<ContactItem> contacts) {
        items.clear();
        addFiltered(contacts);
        notifyDataSetChanged();
    }

    public void addItems(List<ContactItem> contacts) {
        // Example: with 5 rows and 3 new contacts, one of them excluded, start is 5 and rows 5 to
        // 6 are reported as inserted; when every contact is dropped, the reported range has a
        // count of 0.
        int start = items.size();
        addFiltered(contacts);
        notifyItemRangeInserted(start, items.size() - start);
    }

    private void addFiltered(List<ContactItem> contacts) {
        for (ContactItem item : contacts) {
            // Duplicates are judged by ContactItem's equals through a linear contains, so each add
            // scans the whole list.
            if (item != null && !excludedJids.contains(item.jid) && !items.contains(item)) {
                items.add(item);
            }
        }
    }

    public ContactItem getItem(int position) {
        // Returns null for a position outside the list, and onItemClick checks for that.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setChecked(String jid, boolean checked) {
        if (checked) {
            checkedJids.add(jid);
        } else {
            checkedJids.remove(jid);
        }
        // Rebinds every row, because the row holding this jid is not looked up.
        notifyDataSetChanged();
    }

    public boolean isChecked(String jid) {
        return checkedJids.contains(jid);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        ContactItem item = items.get(position);
        // The click listener is set on each bind, so a recycled holder always uses the adapter's
        // current listener.
        holder.setOnItemClickListener(getOnItemClickListener());
        holder.nameView.setText(item.displayName);
        holder.numberView.setText(item.number);
        holder.checkBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(checkedJids.contains(item.jid));
        ImageManager.getInstance().loadContactAvatar(holder.avatarView, item);
    }

    static class UserHolder extends AbsRecyclerViewAdapter.AbsViewHolder {
        final ElvavoImageView avatarView;
        final TextView nameView;
        final TextView numberView;
        final CheckBox checkBox;

        UserHolder(View itemView) {
            super(itemView);
            avatarView = (ElvavoImageView) itemView.findViewById(R.id.avatar_image_view);
            nameView = (TextView) itemView.findViewById(R.id.name);
            numberView = (TextView) itemView.findViewById(R.id.number);
            checkBox = (CheckBox) itemView.findViewById(R.id.select_check_box);
        }
    }
}
