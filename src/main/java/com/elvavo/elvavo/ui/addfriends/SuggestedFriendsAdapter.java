/*
 * Feeds a cursor of suggested friends into the base find-friends adapter as header, count and
 * contact rows. A contact row reads its profile from the cursor row given by contactPosition.
 * Clicks on the row pass the listener the whole profile, while the add and delete buttons pass
 * only its JID. When featuredCount is above zero the list gains one extra row, and positions and
 * view types are adjusted around it. An observer registered on the cursor refreshes the adapter on
 * any change, and swapCursor moves that observer whenever the cursor is replaced.
 */
package com.elvavo.elvavo.ui.addfriends;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;

import com.elvavo.database.DBSuggestedProfile;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.welvetra.wispiapp.R;
import com.elvavo.database.ElvavoDatabase$FriendRecommendation;

/**
 * Adapter for Suggested User List.
 */
public class SuggestedFriendsAdapter extends BaseFindFriendsAdapter<DBSuggestedProfile> {

    private Cursor cursor;
    private final DataSetObserver dataSetObserver;

    /**
     * Both counts are set only through setHeaderCounts, which does not notify the adapter, so the
     * caller must refresh the list after changing them.
     */
    protected int featuredCount = 0;
    protected int recommendedCount = 0;

    SuggestedFriendsAdapter.OnItemClickListener itemClickListener;

    public interface OnItemClickListener {

        void onItemClick(DBSuggestedProfile profile);

        void onAddFriend(String jid);

        void onRemoveFriend(String jid);

    }

    class SuggestedContactHolder extends ContactViewHolder {

        private DBSuggestedProfile profile;

        SuggestedContactHolder(View itemView) {
            super(itemView);
            itemRoot.setOnClickListener(this);
            addButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            // contactPosition maps the adapter position to a cursor row before the profile is
            // read; a null name is shown as empty text.
            int pos = contactPosition(position);
            profile = getProfile(pos);
            String name = profile.getName();
            userName.setText(name == null ? "" : name);
            ImageManager.getInstance().loadSuggestedAvatar(userIcon, profile);
        }

        @Override
        public void onClick(View v) {
            // The clicked view's ID picks the action. The listener is used without a null check,
            // so it must be supplied.
            switch (v.getId()) {
                case R.id.item_root:
                    itemClickListener.onItemClick(profile);
                    break;
                case R.id.del_fd_btn:
                    itemClickListener.onRemoveFriend(profile.getJid());
                    break;
                case R.id.add_fd_btn:
                    itemClickListener.onAddFriend(profile.getJid());
                    break;
            }

        }
    }

    class SuggestedHeaderHolder extends HeaderHolder {

        public SuggestedHeaderHolder(View itemView) {
            super(itemView);
            titleText.setText(R.string.find_friends_recommendation_title);
            subtitleText.setText(R.string.find_friends_recommendation_text);
        }

    }

    class SuggestedCountHolder extends FoundCountHolder {

        SuggestedCountHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
            // Only position 1 shows the featured count, and only when featured entries exist;
            // every other count row shows the recommended count. With featuredCount 3 and
            // recommendedCount 7, position 1 reads 3 and any other count row reads 7.
            if (featuredCount > 0 && position == 1) {
                headerText.setText(R.string.add_friends_subtitle_featured);
                itemCount.setText(String.valueOf(featuredCount));
            } else {
                headerText.setText(R.string.add_friends_subtitle_recommend);
                itemCount.setText(String.valueOf(recommendedCount));
            }
        }
    }

    public SuggestedFriendsAdapter(Context context, Cursor cursor, SuggestedFriendsAdapter.OnItemClickListener onItemClickListener) {
        super(context);
        this.cursor = cursor;
        this.itemClickListener = onItemClickListener;
        // Created once and moved between cursors by swapCursor; a null initial cursor just starts
        // with nothing registered.
        this.dataSetObserver = new NotifyingDataSetObserver();
        if (cursor != null) {
            cursor.registerDataSetObserver(dataSetObserver);
        }
    }

    class NotifyingDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            // Both a change and an invalidation of the cursor refresh the whole list.
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getContactCount() {
        // A null cursor counts as zero contacts.
        return cursor != null ? cursor.getCount() : 0;
    }

    public DBSuggestedProfile getProfile(int position) {
        // Moves the shared cursor and builds a new profile object on every call. It needs a
        // non-null cursor and an index within its rows.
        cursor.moveToPosition(position);
        DBSuggestedProfile profile = ManagedObjectFactory.newSuggestedProfile();
        profile.loadFromCursor(cursor);

        return profile;
    }

    @Override
    protected long getLastUpdated() {
        // Zero when no recommendation update time has been stored.
        return ElvavoDatabase$FriendRecommendation.lastUpdate.getLongOrDefault(0L);
    }

    @Override
    protected FoundCountHolder createFoundCountHolder(View itemView) {
        return new SuggestedCountHolder(itemView);
    }

    @Override
    protected HeaderHolder createHeaderHolder(View itemView) {
        return new SuggestedHeaderHolder(itemView);
    }

    @Override
    protected ContactViewHolder createContactHolder(View itemView) {
        return new SuggestedContactHolder(itemView);
    }

    @Override
    protected int contactPosition(int position) {
        int newPosition = super.contactPosition(position);
        // Indexes at or past featuredCount are shifted down by one. With featuredCount 3, index 2
        // stays 2 and index 4 becomes 3.
        return (featuredCount > 0 && newPosition >= featuredCount ? newPosition - 1 : newPosition);
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // Adds one row to the base count whenever featured entries exist.
        return (featuredCount > 0 ? count + 1 : count);
    }

    @Override
    public int getItemViewType(int position) {
        // With featuredCount 3, the row at position 5 gets view type 2; every other position uses
        // the base class's type.
        return (featuredCount > 0 && position == (featuredCount + 2) ? 2 : super.getItemViewType(position));
    }

    @Override
    public long getItemId(int position) {
        // Rows before the contact rows, including the extra one, use their position as ID. Contact
        // rows use the hash of the profile's JID, so an ID follows the user rather than the row.
        if (position < getItemCount() - getContactCount()) return position;
        DBSuggestedProfile profile = getProfile(contactPosition(position));
        return profile.getJid().hashCode();
    }

    public void setHeaderCounts(int featured, int recommended) {
        this.featuredCount = featured;
        this.recommendedCount = recommended;
    }

    public void replaceCursor(Cursor cursor) {
        // Closes the cursor that was replaced. swapCursor returns null when given the current
        // cursor, so the live cursor is not closed here.
        Cursor temp = swapCursor(cursor);
        if(temp != null)
            temp.close();
    }

    public Cursor swapCursor(Cursor c) {
        // Passing the current cursor changes nothing: no re-registration and no refresh.
        if (c == cursor) {
            return null;
        }

        Cursor oldCursor = cursor;
        // The observer leaves the old cursor before joining the new one, so only the current
        // cursor can trigger refreshes.
        if (oldCursor != null && dataSetObserver != null) {
            oldCursor.unregisterDataSetObserver(dataSetObserver);
        }

        cursor = c;
        if (cursor != null) {
            if (dataSetObserver != null) {
                cursor.registerDataSetObserver(dataSetObserver);
            }
        }

        notifyDataSetChanged();

        // The old cursor is returned still open; closing it is up to the caller, as replaceCursor
        // does.
        return oldCursor;
    }

}
