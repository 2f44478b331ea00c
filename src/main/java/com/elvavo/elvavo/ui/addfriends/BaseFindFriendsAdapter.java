/*
 * Base RecyclerView adapter for the find-friends lists. Position 0 is always a settings-switch
 * header, followed by extra header rows and then the contacts a subclass supplies. Subclasses
 * provide the contact count, the last-updated time and the concrete header, found-count and
 * contact holders. The base decides the row count, maps positions to view types, inflates the
 * layouts and routes binding to each holder's bind. The switch state, its enabled flag and its
 * change listener live in the adapter so HeaderHolder can reapply them on every rebind.
 */
package com.elvavo.elvavo.ui.addfriends;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.util.Date;

public abstract class BaseFindFriendsAdapter<T>
        extends AbsRecyclerViewAdapter {
    /**
     * Read by HeaderHolder.bind each time row 0 is bound; change them through setSwitchChecked and
     * setSwitchEnabled so the row is refreshed.
     */
    boolean switchChecked;
    boolean switchEnabled = true;
    CompoundButton.OnCheckedChangeListener checkedListener;
    protected Context context;
    private LayoutInflater inflater;
    private boolean showFoundCount;

    public BaseFindFriendsAdapter(final Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindItemHolder((AbsRecyclerViewAdapter.AbsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AbsRecyclerViewAdapter.AbsViewHolder createItemHolder(final ViewGroup parent, final int viewType) {
        // View types come from getItemViewType: 0 is the switch header, 1 the last-updated text, 2
        // the found-count section header, and anything else (in practice 3) a contact row.
        switch (viewType) {
            case 0:
                final View header = inflater.inflate(R.layout.switch_setting_item, parent, false);
                return createHeaderHolder(header);
            case 1:
                final View head = inflater.inflate(R.layout.last_update_textview, parent, false);
                return new LastUpdatedHolder(head);
            case 2:
                final View foundCount = inflater.inflate(R.layout.list_section_header_recommended_friends, parent, false);
                return createFoundCountHolder(foundCount);
            default:
                final View view = inflater.inflate(R.layout.add_friends_item, parent, false);
                return createContactHolder(view);
        }
    }

    public void bindItemHolder(final AbsRecyclerViewAdapter.AbsViewHolder holder, final int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The switch header row is always present. One more header row is added once there is at
        // least one contact, and another when showFoundCount is set. Example: 5 contacts with
        // showFoundCount false gives 5 + 2 = 7 rows; 0 contacts gives 1 row, the switch header
        // alone.
        int count = getContactCount();
        count += count > 0 ? 2 : 1;

        if (showFoundCount) {
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(final int position) {
        // Only positions 0 and 1 are special: position 1 switches between type 1 and type 2 with
        // showFoundCount, and every position from 2 on is typed as a contact row.
        if (position == 0) {
            return 0;
        } else if (position == 1 && showFoundCount) {
            return 1;
        } else if (position == 1) {
            return 2;
        } else {
            return 3;
        }
    }

    protected abstract BaseFindFriendsAdapter<T>.FoundCountHolder createFoundCountHolder(final View viewed);

    protected abstract BaseFindFriendsAdapter<T>.ContactViewHolder createContactHolder(final View view);

    protected abstract BaseFindFriendsAdapter<T>.HeaderHolder createHeaderHolder(final View header);

    protected abstract int getContactCount();

    protected abstract long getLastUpdated();

    /**
     * Converts an adapter position into a contact index by removing the leading rows. With
     * showFoundCount false, position 2 maps to 0; with it true, position 3 maps to 0.
     */
    protected int contactPosition(int position) {
        return position - (showFoundCount ? 3 : 2);
    }

    public void setCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    public void setFoundCountVisible(final boolean visible) {
        // The field is set before notifying because RecyclerView reads getItemCount and
        // getItemViewType in response. The change is reported as a single row inserted or removed
        // at position 1, so the rows below shift instead of everything being rebound.
        showFoundCount = visible;

        if (visible) {
            notifyItemInserted(1);
        } else {
            notifyItemRemoved(1);
        }
    }

    /**
     * With notify false only the field changes, and the visible switch shows the new value the
     * next time row 0 is bound.
     */
    public void setSwitchChecked(final boolean checked, boolean notify) {
        switchChecked = checked;

        if (notify) {
            notifyItemChanged(0);
        }
    }

    public boolean isSwitchChecked() {
        return switchChecked;
    }

    public void setSwitchEnabled(boolean enabled) {
        switchEnabled = enabled;
        notifyItemChanged(0);
    }

    public class HeaderHolder
            extends AbsRecyclerViewAdapter.AbsViewHolder {
        protected final TextView titleText;
        protected final TextView subtitleText;
        protected final SwitchCompat settingSwitch;

        public HeaderHolder(final View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title_text);
            subtitleText = (TextView) view.findViewById(R.id.subtitle_text);
            settingSwitch = (SwitchCompat) view.findViewById(R.id.setting_switch);
        }

        @Override
        public void bind(final int position) {
            // The listener is removed before setChecked so that restoring the stored state during
            // binding does not call checkedListener as if the user had toggled it.
            settingSwitch.setOnCheckedChangeListener(null);
            settingSwitch.setChecked(switchChecked);
            settingSwitch.setOnCheckedChangeListener(checkedListener);
            settingSwitch.setEnabled(switchEnabled);
        }
    }

    public abstract class ContactViewHolder
            extends AbsRecyclerViewAdapter.AbsViewHolder {
        protected final View itemRoot;
        protected final TextView userName;
        protected final TextView location;
        protected final ElvavoImageView userIcon;
        protected final ImageView deleteButton;
        protected final ImageView addButton;
        protected final ImageView chatButton;
        protected final View friendIndicator;

        ContactViewHolder(final View view) {
            super(view);
            itemRoot = view.findViewById(R.id.item_root);
            userName = (TextView) view.findViewById(R.id.user_name);
            location = (TextView) view.findViewById(R.id.location);
            // Hidden by default for every contact row; a subclass must make it visible itself if
            // it uses it.
            location.setVisibility(View.GONE);
            userIcon = (ElvavoImageView) view.findViewById(R.id.user_icon);
            deleteButton = (ImageView) view.findViewById(R.id.del_fd_btn);
            addButton = (ImageView) view.findViewById(R.id.add_fd_btn);
            chatButton = (ImageView) view.findViewById(R.id.chat_fd_btn);
            friendIndicator = view.findViewById(R.id.friend_indicator);
        }
    }

    public abstract class FoundCountHolder
            extends AbsRecyclerViewAdapter.AbsViewHolder {
        protected final TextView headerText;
        protected final TextView itemCount;

        FoundCountHolder(final View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.section_header_text);
            itemCount = (TextView) view.findViewById(R.id.item_count);
        }
    }

    class LastUpdatedHolder
            extends AbsRecyclerViewAdapter.AbsViewHolder {
        private final TextView lastUpdatedView;

        LastUpdatedHolder(final View v) {
            super(v);
            // The inflated last_update_textview layout is cast directly, so its root view has to
            // be a TextView.
            lastUpdatedView = (TextView) v;
        }

        @Override
        public void bind(final int position) {
            final long lastUpdated = getLastUpdated();
            // A timestamp of 0 is treated as never updated and hides the text instead of showing a
            // date. Any other value is formatted through DateUtil into the last_updated string.
            if (lastUpdated == 0) {
                lastUpdatedView.setVisibility(View.GONE);
            } else {
                final String date = DateUtil.formatTimestamp(new Date(lastUpdated), context);
                lastUpdatedView.setVisibility(View.VISIBLE);
                lastUpdatedView.setText(context.getString(R.string.last_updated, date));
            }
        }
    }
}
