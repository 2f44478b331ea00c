/*
 * Shows the current selection as a row of avatar icons in a RecyclerView. Registering a listener
 * on a MemberCollectionAdapter makes items picked in the pages appear here and deselected keys
 * disappear. Tapping an avatar sends its key back through the collection adapter's selection
 * controller, except for CustomMemberItem entries, which are removed locally when selectable.
 * itemIds holds display order while itemsById maps keys to items, and insertItem and removeItem
 * keep both in step and notify the exact position.
 */
package com.elvavo.elvavo.ui.channel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class MemberIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Display order of keys; each key appears at most once and always has an entry in itemsById.
     */
    private List<String> itemIds = new ArrayList<>();
    private Hashtable<String, MemberAdapter.MemberItem> itemsById = new Hashtable<>();
    private MemberCollectionAdapter collectionAdapter;
    private MemberAdapter.OnSelectionChangeListener selectionListener = new MySelectionChangeListener();

    public MemberIconAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent; the RecyclerView attaches the row itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.contact_list_icon_item_v2, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            MemberAdapter.MemberItem item = getItemAt(position);
            bindItem((ViewHolder) holder, item, position);
        }
    }

    private void bindItem(ViewHolder holder, MemberAdapter.MemberItem item, int position) {
        holder.setItemId(item.getKey());
        // The name label is always cleared and hidden, so each icon shows only the avatar.
        holder.setName("");

        // CustomMemberItem is tested first; every branch ends in the same avatar load.
        if (item instanceof CustomMemberItem) {
            bindCustomItem(holder, (CustomMemberItem) item, position);
        } else if (item instanceof MemberAdapter.ElvavoContactItem) {
            bindElvavoItem(holder, (MemberAdapter.ElvavoContactItem) item, position);
        } else if (item instanceof MemberAdapter.FacebookContactItem) {
            bindFacebookItem(holder, (MemberAdapter.FacebookContactItem) item, position);
        }
    }

    private void bindCustomItem(ViewHolder holder, CustomMemberItem item, int position) {
        holder.bindItem(item);
    }

    private void bindElvavoItem(ViewHolder holder, MemberAdapter.ElvavoContactItem item, int position) {
        holder.bindItem(item);
    }

    private void bindFacebookItem(ViewHolder holder, MemberAdapter.FacebookContactItem item, int position) {
        holder.bindItem(item);
    }

    /**
     * An out-of-range position is caught and leaves id null, so this returns null instead of
     * throwing.
     */
    public MemberAdapter.MemberItem getItemAt(int position) {
        MemberAdapter.MemberItem item = null;

        if (itemIds != null && itemIds.size() > 0) {
            String id = null;
            try {
                id = itemIds.get(position);
            } catch (Exception e) {
                //ignore
            }
            item = getItemById(id);
        }

        return item;
    }

    public MemberAdapter.MemberItem getItemById(String id) {
        if (!TextUtils.isEmpty(id) && itemsById.containsKey(id)) {
            return itemsById.get(id);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        if (itemIds != null) {
            return itemIds.size();
        } else {
            return 0;
        }
    }

    /**
     * Custom items never reach the collection adapter and a non-selectable one ignores the tap;
     * other items are not removed here, and the row changes only when the selection listener
     * reports back.
     */
    private void handleItemClick(MemberAdapter.MemberItem item) {
        if (item instanceof CustomMemberItem) {
            CustomMemberItem customItem = (CustomMemberItem) item;
            if (customItem.isSelectable()) {
                removeItem(customItem.getKey());
            }
        } else if (collectionAdapter != null){
            MemberSelectionController controller = collectionAdapter.getSelectionController();
            if (controller != null) {
                controller.select(item.getKey());
            }
        }
    }

    public void setCollectionAdapter(MemberCollectionAdapter collectionAdapter) {
        this.collectionAdapter = collectionAdapter;
        // Registering ties this row to the shared selection so page picks insert icons and
        // deselections remove them.
        if (this.collectionAdapter != null) {
            this.collectionAdapter.addSelectionListener(selectionListener);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private String itemId;
        private TextView nameView;
        private ElvavoImageView avatarView;

        public ViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            avatarView = (ElvavoImageView) itemView.findViewById(R.id.avatar_image_view);
            // The click reads itemId at tap time, so a recycled holder acts on whichever item was
            // last bound to it.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberAdapter.MemberItem item = getItemById(itemId);
                    if (item != null) {
                        handleItemClick(item);
                    }
                }
            });
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public void setName(String name) {
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setText("");
                nameView.setVisibility(View.GONE);
            }
        }

        public void bindItem(MemberAdapter.MemberItem item) {
            ImageManager.getInstance().loadImage(avatarView, item);
        }
    }

    private void insertItem(MemberAdapter.MemberItem item) {
        if (item != null) {
            String id = item.getKey();

            // Empty and duplicate ids are ignored; a new id goes at the end, which is why the last
            // index is notified.
            if (!TextUtils.isEmpty(id) && !itemIds.contains(id)) {
                itemIds.add(id);
                itemsById.put(id, item);

                notifyItemInserted(getItemCount() - 1);
            }
        }
    }

    private void removeItem(String id) {
        if (!TextUtils.isEmpty(id)) {
            // The index is taken before removal so notifyItemRemoved gets the position the item
            // occupied.
            int index = itemIds.indexOf(id);
            if (index != -1) {
                itemIds.remove(id);
                itemsById.remove(id);

                notifyItemRemoved(index);
            }
        }
    }

    public void addItem(MemberAdapter.MemberItem memberItem) {
        if (memberItem != null) {
            insertItem(memberItem);
        }
    }

    public static class CustomMemberItem extends MemberAdapter.MemberItem {
        private String id;
        private String sectionHeader = null;
        private ContactType contactType = null;
        private boolean selectable = true;

        public CustomMemberItem() {
            // The id is the current time plus three random characters, so items made in the same
            // millisecond still get different keys in most cases.
            id = generateId();
        }

        @Override
        public String getKey() {
            return id;
        }

        public void setContactType(ContactType contactType) {
            this.contactType = contactType;
        }

        @Override
        public ContactType getContactType() {
            return contactType;
        }

        @Override
        public String getSectionHeader() {
            return sectionHeader;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public boolean isSelectable() {
            return selectable;
        }

        private String generateId() {
            return System.currentTimeMillis() + "." + StringUtils.randomString(3);
        }
    }

    private class MySelectionChangeListener implements MemberAdapter.OnSelectionChangeListener {

        @Override
        public void onItemSelected(MemberAdapter.MemberItem item) {
            // Called for every selection event, including repeats; insertItem ignores keys already
            // shown.
            insertItem(item);
        }

        @Override
        public void onItemDeselected(String key) {
            removeItem(key);
        }

        @Override
        public void onSelectionBlocked() {
            //do nothing
        }
    }
}
