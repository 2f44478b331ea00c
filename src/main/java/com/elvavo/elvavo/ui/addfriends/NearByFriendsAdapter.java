/*
 * Turns nearby-user search results into rows for the find-friends list. Each DataItem holds a
 * profile, a jid built as username "@" carrier name, and a distance. setItems replaces the list
 * and checks each jid against the local user table; a match is either marked in pendingJids or its
 * row is dropped, as ConfigUtils decides. pendingJids is also changed from outside through
 * addPendingJid and removePendingJid, and bind reads it to show the friend indicator. The base
 * adapter places header and count rows before the contacts, so contact rows map list positions
 * through contactPosition, and row and chat-button clicks go to OnItemClickListener.
 */
package com.elvavo.elvavo.ui.addfriends;

import android.content.Context;
import android.view.View;

import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ElvavoDatabase$FriendRecommendation;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.management.messages.dto.UserDetailsWithLocation;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoUriUtil;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * VIEW HIERARCHY LOGIC
 */
public class NearByFriendsAdapter extends BaseFindFriendsAdapter<NearByFriendsAdapter.DataItem> {

    /**
     * One search result. The profile gets all of the result's attributes, and the name and image
     * URL shown in the row are read back from it.
     */
    public static class DataItem {
        final UserProfile profile = new UserProfile();
        final String jid;
        final double distance;

        DataItem(UserDetailsWithLocation details) {
            profile.putAttributes(details.getAttributes());

            // The jid joins username and carrier name, so username "u1" with carrier "c" gives
            // "u1@c". setItems, getItemId and the click callbacks all key on this string.
            this.jid = details.getUsername() + "@" + details.getCarrierName();
            this.distance = details.getDistance();
        }
    }

    /**
     * Keeps the input order, with one DataItem per entry; an empty list gives an empty list.
     */
    public static List<DataItem> toDataItems(List<UserDetailsWithLocation> userDetails) {
        List<DataItem> dataItems = new ArrayList<>();

        for (UserDetailsWithLocation details : userDetails) {
            dataItems.add(new DataItem(details));
        }
        return dataItems;
    }

    public interface OnItemClickListener {
        void onItemClicked(String jid, UserProfile profile);
        void onChatButtonClicked(String jid, UserProfile profile);
    }

    OnItemClickListener listener;
    /**
     * Jids already known locally; a row whose jid is here shows the friend indicator. The set is
     * cleared at each setItems.
     */
    List<String> pendingJids;

    private List<DataItem> items;

    public NearByFriendsAdapter(Context context, OnItemClickListener listener) {
        super(context);
        this.listener = listener;
        pendingJids = new ArrayList<>();
    }

    @Override
    protected int getContactCount() {
        // A null list counts as zero rows, so the count row can show 0 before any search has
        // finished.
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    /**
     * Returns null for a null list or for an index outside 0 to size - 1. The index is a contact
     * index, not an adapter position.
     */
    protected DataItem getDataItem(int position) {
        if (items == null
            || position < 0
            || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    protected long getLastUpdated() {
        // Reads the time stored when a non-empty search result arrives; it is 0 until then.
        return ElvavoDatabase$FriendRecommendation.nearbyLastUpdate.getLongOrDefault(0L);
    }

    class NearbyHeaderHolder extends HeaderHolder {

        public NearbyHeaderHolder(View itemView) {
            super(itemView);
            titleText.setText(R.string.find_friends_location_title);
            subtitleText.setText(R.string.find_friends_location_text);
        }
    }

    @Override
    protected BaseFindFriendsAdapter<DataItem>.HeaderHolder createHeaderHolder(View view) {
        return new NearbyHeaderHolder(view);
    }

    class NearbyCountHolder extends BaseFindFriendsAdapter<DataItem>.FoundCountHolder {
        NearbyCountHolder(View view) {
            super(view);
        }

        @Override
        public void bind(int position) {
            // Set value to 0 if its not ready
            headerText.setText(R.string.find_friends_nearby);
            itemCount.setText(String.valueOf(getContactCount()));
        }
    }

    @Override
    protected BaseFindFriendsAdapter<DataItem>.FoundCountHolder createFoundCountHolder(View view) {
        return new NearbyCountHolder(view);
    }

    class NearbyContactHolder extends ContactViewHolder implements View.OnClickListener {
        private DataItem item;

        NearbyContactHolder(View view) {
            super(view);
            itemRoot.setOnClickListener(this);
            chatButton.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            // contactPosition turns the adapter position into an index into items, skipping the
            // rows placed before the contacts.
            item = getDataItem(contactPosition(position));
            String name = item.profile.getName();
            userName.setText(name == null ? "" : name);

            deleteButton.setVisibility(View.GONE);

            String imageUrl = item.profile.getImageUrl();

            // Image paths are resolved against the file server URI to make a full URL. A null path
            // stays null and is passed on as null.
            if (imageUrl != null) {
                imageUrl = ElvavoUriUtil.getFileServerUri().resolve(imageUrl).toString();
            }

            ImageManager.getInstance().loadAvatarTripleAlt(userIcon, item.jid, name, imageUrl);

            location.setVisibility(View.VISIBLE);

            double distance = item.distance;
            // Distances under 1 use the metre string with distance times 1000, so 0.35 shows 350.
            // Larger ones use the kilometre string, truncated by the int cast, so 2.7 shows 2.
            // Without a context the location text is left unchanged.
            if (context != null) {
                String distanceString = distance < 1
                                        ? context.getString(
                                              R.string.add_friends_distance_m,
                                              (int) (distance * 1000))
                                        : context.getString(
                                              R.string.add_friends_distance_km,
                                              (int) distance);
                location.setText(distanceString);
            }

            if (pendingJids.contains(item.jid)) {
                friendIndicator.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            } else {
                friendIndicator.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
            }

            chatButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The row root and the chat button share this listener, so the view id picks the
            // callback. item is the one set by the last bind.
            switch (v.getId()) {
                case R.id.item_root:
                    listener.onItemClicked(item.jid, item.profile);
                    break;
                case R.id.chat_fd_btn:
                    listener.onChatButtonClicked(item.jid, item.profile);
                    break;
            }
        }
    }

    @Override
    protected BaseFindFriendsAdapter<DataItem>.ContactViewHolder createContactHolder(View view) {
        return new NearbyContactHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Positions before the contacts are header rows and use the position as their id. Contact
        // rows use the jid hash, so an id follows its user when rows move.
        if (position < getItemCount() - getContactCount()) return position;
        return getDataItem(contactPosition(position)).jid.hashCode();
    }

    /**
     * Takes an index into items, not an adapter position, and ignores out-of-range indexes. The
     * caller must notify the change.
     */
    public void removeItem(int position) {
        if (items == null
            || position >= items.size()
            || position < 0) return;
        items.remove(position);
    }

    public String getJidAt(int position) {
        if (items == null
            || position >= items.size()
            || position < 0) return null;
        return items.get(position).jid;
    }

    /**
     * The list is kept as given rather than copied, and rows may be removed from it here.
     */
    public void setItems(List<DataItem> items) {
        this.items = items;
        pendingJids.clear();
        Iterator<DataItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            DataItem item = iterator.next();
            // With friends included in nearby, a known user stays and is marked pending. Otherwise
            // the known user's row is removed through the iterator, which avoids a concurrent
            // modification error during the loop.
            if (ConfigUtils.isIncludeFriendsInNearby()) {
                if (ManagedObjectFactory$ElvavoUser.findByJid(item.jid) != null) {
                    addPendingJid(item.jid);
                }
            } else if (ManagedObjectFactory$ElvavoUser.findByJid(item.jid) != null) {
                iterator.remove();
            }
        }
        // The new list may hold more or fewer rows than the last, so every row is refreshed.
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void addPendingJid(String jid) {
        pendingJids.add(jid);
    }

    public void removePendingJid(String jid) {
        pendingJids.remove(jid);
    }
}
