/*
 * Shows contact rows in a RecyclerView with alphabetical section headers, name filtering and
 * selection held as string keys. setItems hands a SetDataTask to ElvavoServiceExecutor. The task
 * drops items that have no section header and matches the keys given to the constructor, then
 * posts applyResults to the main thread to rebuild the key index and rerun the current filter.
 * MyFilter.publishResults swaps in the visible list together with a matching SectionIndexHandler,
 * and binding and the SectionIndexer methods read both. ELVAVO rows that combine several users are
 * selected as one key per user, and each change is reported to the listeners.
 */
package com.elvavo.elvavo.ui.channel;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBSocialContactView;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.utils.image.Gender;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Lookups by key go through itemsByKey, so any key given to selectKey must already have been
 * indexed by applyResults.
 */
public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, SectionIndexer {

    /**
     * Receives the per-user items of a multi-user ELVAVO row so the caller can choose among them,
     * instead of the adapter selecting all of them.
     */
    public static interface MultiplePhoneNumberFoundInSingleSelectionHandler {
        public void onMultipleMatches(List<MemberItem> candidates);
    }

    /**
     * allowSelection is checked before every new key is added. allowKeySelection is consulted only
     * when a key is removed, in deselectAt and deselectKey.
     */
    public static interface SelectionHandler {
        public boolean allowKeySelection(String key);
        public boolean allowSelection();
    }

    /**
     * Called after each filter publish with the adapter's contact type, the size of allItems and
     * the number of visible rows.
     */
    public static interface OnResultUpdateListener {
        void onResultUpdated(ContactType type, int total, int count);
    }

    /**
     * onSelectionBlocked is raised only by selectKey on a refused ELVAVO selection. selectItem
     * ignores a refusal without telling anyone.
     */
    public static interface OnSelectionChangeListener {
        public void onSelectionBlocked();
        public void onItemSelected(MemberItem item);
        public void onItemDeselected(String key);
    }

    /**
     * An item's identity is the key built from contact type, user id and row id. equals compares
     * those keys, so two separately built items for the same user and row are equal.
     */
    public static abstract class MemberItem {
        private String userId;
        private long rowId = -1L;
        private String name;
        private Gender gender;
        private boolean blocked = false;

        /**
         * Returns null for a null user. Otherwise the names come from the user's profile (pinyin
         * name and profile name) or, when there is no profile but there is a phone number, from
         * the native contact with that phone, whose display name fills both fields.
         */
        public static MemberItem fromUser(DBElvavoUser user) {
            ElvavoContactItem item = null;

            if (user != null) {
                final String userId = user.getJid();
                final String phoneNumber = user.getPhone();

                DBUserProfile profile = null;
                // An empty jid skips the profile lookup, which leaves only the phone-number
                // fallback for the names.
                if (!TextUtils.isEmpty(userId)) {
                    profile = ManagedObjectFactory$UserProfile.findByJid(userId);
                }

                String name = null;
                String displayName = null;
                if (profile != null) {
                    name = profile.getPinYinName();
                    displayName = profile.getName();
                } else if (!TextUtils.isEmpty(phoneNumber)) {
                    DBNativeContact nativeContact = ManagedObjectFactory$NativeContact.findByPhone(phoneNumber);
                    if (nativeContact != null) {
                        name = nativeContact.getDisplayName();
                        displayName = nativeContact.getDisplayName();
                    }
                }

                final boolean blocked = ManagedObjectFactory.BlockedUser.isBlocked(userId);

                item = new ElvavoContactItem();
                item.setUserId(userId);
                // The row id is the user's native contact id, so the key built from this item
                // matches one of the per-user keys of the combined row.
                item.setRowId(user.getContactId());
                item.setName(name);
                item.setDisplayName(displayName);
                item.setProfileName(user.getProfileName());
                item.setPhoneNumber(phoneNumber);
                item.setBlocked(blocked);

                // Gender and avatar come only from a profile. Without one, gender stays null and
                // no avatar URL is set.
                if (profile != null) {
                    item.setGender(Gender.fromIndex(profile.getGender()));
                    item.setAvatarUrl(profile.getImage());
                }
            }

            return item;
        }

        /**
         * Builds keys of the form type_userId_rowId, for example "ELVAVO" + "u1" + 42 gives
         * "ELVAVO_u1_42". A null user id becomes the text "null", as in "ELVAVO_null_-1".
         */
        public String makeKey(String type, String userId, long rowId) {
            return type + "_" + userId + "_" + rowId;
        }

        /**
         * The key is recomputed on each call, so changing the user id or row id after indexItem
         * has run gives a key that itemsByKey no longer holds.
         */
        public String getKey() {
            return makeKey(this.getContactType().name(), this.getUserId(), this.getRowId());
        }

        protected void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        protected void setRowId(long rowId) {
            this.rowId = rowId;
        }

        public long getRowId() {
            return rowId;
        }

        protected void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        protected void setGender(Gender gender) {
            this.gender = gender;
        }

        protected void setBlocked(boolean blocked) {
            this.blocked = blocked;
        }

        @Override
        public boolean equals(Object o) {
            // Anything that is not a MemberItem falls back to identity comparison.
            return o instanceof MemberItem ? ((MemberItem) o).getKey().equals(getKey()) : super.equals(o);
        }

        public abstract ContactType getContactType();
        /**
         * SetDataTask keeps only items whose header is non-empty.
         */
        public abstract String getSectionHeader();
    }

    /**
     * One row can stand for several users who share a native contact id. users holds them, and
     * selection works on their individual keys.
     */
    public static class ElvavoContactItem extends MemberItem {
        private String profileName;
        private String avatarUrl;
        private String displayName;
        private String phoneNumber;
        private ArrayList<DBElvavoUser> users;

        /**
         * Copies the view's fields and then loads the users behind the row. With a positive
         * contact id it loads every user of that contact. Otherwise it loads only the single user
         * with the view's jid.
         */
        public static ElvavoContactItem fromView(DBElvavoUserView userView) {
            ElvavoContactItem item = new ElvavoContactItem();
            item.setUserId(userView.getJid());
            item.setRowId(userView.getContactId());
            item.setName(userView.getPinYinName());
            item.setGender(Gender.fromIndex(userView.getGender()));
            item.setBlocked(userView.isBlocked());
            item.setAvatarUrl(userView.getImage());
            item.setDisplayName(userView.getDisplayName());
            item.setPhoneNumber(userView.getPhone());
            item.setProfileName(userView.getElvavoName());

            item.users = new ArrayList<DBElvavoUser>();
            if (userView.getContactId() > 0) {
                item.users.addAll(Arrays.asList(ManagedObjectFactory$ElvavoUser.findByContactId(userView.getContactId())));
            } else {
                item.users.add(ManagedObjectFactory$ElvavoUser.findByJid(userView.getJid()));
            }

            return item;
        }

        /**
         * Builds one key per user, from that user's own jid and contact id. For example, users u1
         * and u2 of contact 42 give "ELVAVO_u1_42" and "ELVAVO_u2_42". isKeySelected and
         * findPosition compare against these keys, not the row's own key.
         */
        public ArrayList<String> getUserKeys() {
            ArrayList<String> result = new ArrayList<>();
            for (DBElvavoUser user : users) {
                result.add(makeKey(this.getContactType().name(), user.getJid(), user.getContactId()));
            }
            return result;
        }

        public ArrayList<String> getUserIds() {
            ArrayList<String> result = new ArrayList<>();
            for (DBElvavoUser user : users) {
                result.add(user.getJid());
            }
            return result;
        }

        @Override
        public ContactType getContactType() {
            return ContactType.ELVAVO;
        }

        protected void setProfileName(String profileName) {
            this.profileName = profileName;
        }

        public String getProfileName() {
            return profileName;
        }

        protected void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        protected void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        protected void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public ArrayList<DBElvavoUser> getUsers() {
            return users;
        }

        @Override
        public String getSectionHeader() {
            // The display name wins over the pinyin name. Its first character is upper-cased, so
            // "alice" gives "A", a leading "~" gives "#", and an empty result is returned when
            // both names are empty.
            String name = !TextUtils.isEmpty(getDisplayName()) ? getDisplayName() : getName();
            String section = "";

            if (!TextUtils.isEmpty(name)) {
                section = name.substring(0, 1).toUpperCase();

                if ("~".equals(section)) {
                    section = "#";
                }
            }

            return section;
        }
    }

    /**
     * An inner, non-static class, so each instance is tied to an adapter. Here
     * socialItemFromCursor creates them.
     */
    public class FacebookContactItem extends MemberItem {
        private String subtitle;

        @Override
        public ContactType getContactType() {
            return ContactType.SOCIAL;
        }

        protected void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        @Override
        public String getSectionHeader() {
            // Only the plain name is used, because social items have no display name.
            String name = getName();
            String section = "";

            if (!TextUtils.isEmpty(name)) {
                section = name.substring(0, 1).toUpperCase();

                if ("~".equals(section)) {
                    section = "#";
                }
            }

            return section;
        }
    }

    /**
     * Remembers the last constraint so that applyResults can rerun the same filter after new data
     * arrives.
     */
    private class MyFilter extends Filter {
        private CharSequence constraint;

        public MyFilter() {
        }

        /**
         * Used when the adapter is built with filter text, so the first load is already filtered.
         */
        public MyFilter(CharSequence constraint) {
            this.constraint = constraint;
        }

        /**
         * Matches the constraint case-insensitively as a substring of getName, which for
         * view-built ELVAVO items is the pinyin name, not the display name. For example, "an"
         * keeps "Zhang". With a constraint, items with an empty name are dropped. An empty
         * constraint keeps every item. allItems is read once into a local variable, so a
         * concurrent reassignment does not change the list being scanned.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Storing the constraint here lets getConstraint return whatever was filtered most
            // recently, even when filter() was called from outside the adapter.
            this.constraint = constraint;

            List<MemberItem> filteredItems = new ArrayList<MemberItem>();
            List<MemberItem> orgItems = MemberAdapter.this.allItems;
            if (orgItems != null) {
                if (!TextUtils.isEmpty(constraint)) {
                    final String filterText = constraint.toString().toLowerCase();

                    for (MemberItem item : orgItems) {
                        final String name = item.getName();
                        if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(filterText)) {
                            filteredItems.add(item);
                        }
                    }
                } else {
                    filteredItems.addAll(orgItems);
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredItems;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<MemberItem> filteredItems = (List<MemberItem>) results.values;

            // Sections are built for the new list before either field is swapped, so that when
            // binding runs, sectionIndexHandler and visibleItems describe the same list.
            SectionIndexHandler sectionIndexHandler = new SectionIndexHandler();
            sectionIndexHandler.updateSections(filteredItems);

            MemberAdapter.this.sectionIndexHandler = sectionIndexHandler;
            MemberAdapter.this.visibleItems = filteredItems;

            // The listener hears the new count before the RecyclerView redraws.
            notifyResultCount(visibleItems.size());

            notifyDataSetChanged();
        }

        public CharSequence getConstraint() {
            // A null or empty constraint is returned as "", which performFiltering treats as "show
            // everything".
            return !TextUtils.isEmpty(constraint) ? constraint : "";
        }
    }

    /**
     * itemHeaders runs parallel to the item list, distinctHeaders keeps headers in first-seen
     * order, and headerPositions maps each header to the first position where it appears. The
     * headers A, A, B, C, C give sections [A, B, C] starting at 0, 2 and 3. If the input is not
     * grouped by header, as in A, B, A, the later A rows are mapped to section 0.
     */
    private class SectionIndexHandler {
        private String[] sectionNames = new String[0];
        private List<String> itemHeaders = new ArrayList<String>();
        private List<String> distinctHeaders = new ArrayList<String>();
        private Hashtable<String, Integer> headerPositions = new Hashtable<String, Integer>();

        public SectionIndexHandler() {
        }

        public void updateSections(List<MemberItem> items) {
            itemHeaders.clear();
            distinctHeaders.clear();
            headerPositions.clear();

            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    String header = items.get(i).getSectionHeader();
                    itemHeaders.add(header);
                    if (!headerPositions.containsKey(header)) {
                        distinctHeaders.add(header);
                        headerPositions.put(header, i);
                    }
                }
            }

            // Snapshot returned by getSections. It is rebuilt on every update, together with the
            // lists.
            sectionNames = distinctHeaders.toArray(new String[distinctHeaders.size()]);
        }

        public String[] getSectionNames() {
            return sectionNames;
        }

        /**
         * Out-of-range section indexes are clamped to the last section. With 3 sections, index 5
         * returns the start of section 2. With no sections the result is 0.
         */
        public int getSectionStart(int sectionIndex) {

            if (!distinctHeaders.isEmpty()) {

                if (sectionIndex >= distinctHeaders.size()) {
                    sectionIndex = distinctHeaders.size() - 1;
                }

                String header = distinctHeaders.get(sectionIndex);
                if (headerPositions.containsKey(header)) {
                    return headerPositions.get(header);
                }
            }
            return 0;
        }

        /**
         * Positions past the end are clamped to the last item. With no sections the result is -1.
         * With headers A, A, B, position 2 gives section 1.
         */
        public int getSectionOfPosition(int position) {
            int section = -1;

            if (!distinctHeaders.isEmpty()) {

                if (position >= itemHeaders.size()) {
                    position = itemHeaders.size() - 1;
                }

                String header = itemHeaders.get(position);
                section = distinctHeaders.indexOf(header);
            }
            return section;
        }
    }

    /**
     * The click listener is created once per holder, so it reads boundPosition, which every bind
     * updates, rather than capturing a position.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView statusView;
        private ElvavoImageView avatarView;
        private TextView sectionHeaderView;
        private View sectionLine;
        private View spaceTop;
        private View spaceBottom;
        private View bodyView;
        private View selectionIconView;

        private int boundPosition = -1;

        public ViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            statusView = (TextView) itemView.findViewById(R.id.status);
            avatarView = (ElvavoImageView) itemView.findViewById(R.id.avatar_image_view);

            sectionHeaderView = (TextView) itemView.findViewById(R.id.left_section_header_text);
            sectionLine = itemView.findViewById(R.id.left_section_header_line);
            spaceTop = itemView.findViewById(R.id.section_header_space_top);
            spaceBottom = itemView.findViewById(R.id.section_header_space_bottom);
            bodyView = itemView.findViewById(R.id.contact_item_body);
            selectionIconView = itemView.findViewById(R.id.selection_status_image_view);

            bodyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getItem returns null for a position that is no longer in range, so a click
                    // on a stale row does nothing.
                    MemberItem item = getItem(boundPosition);
                    if (item != null) {
                        toggleSelection(boundPosition, item);
                    }
                }
            });
        }

        public void setPosition(int position) {
            boundPosition = position;
        }

        public void setNameText(String name) {
            nameView.setText(!TextUtils.isEmpty(name) ? name : "");
        }

        public void setStatusText(String status) {
            statusView.setText(!TextUtils.isEmpty(status) ? status : "");
        }

        /**
         * The header is shown only on the first row of its section, that is, where the position
         * equals that section's start. With headers A, A, B, rows 0 and 2 show a header and row 1
         * hides it. Hiding the lines and spacers too matters because recycled holders may have
         * shown them before.
         */
        public void bindSectionHeader(String sectionHeader, int position) {
            int section = getSectionForPosition(position);
            if (section != -1 && position == getPositionForSection(section)) {
                sectionHeaderView.setText(sectionHeader);
                sectionHeaderView.setVisibility(View.VISIBLE);
                sectionLine.setVisibility(View.VISIBLE);
                spaceTop.setVisibility(View.VISIBLE);
                spaceBottom.setVisibility(View.VISIBLE);
            } else {
                sectionHeaderView.setVisibility(View.GONE);
                sectionLine.setVisibility(View.GONE);
                spaceTop.setVisibility(View.GONE);
                spaceBottom.setVisibility(View.GONE);
            }
        }

        public void loadAvatar(MemberItem item) {
            ImageManager.getInstance().loadImage(avatarView, item);
        }

        public void setSelectedIndicator(boolean selected) {
            if (selected) {
                selectionIconView.setVisibility(View.VISIBLE);
            } else {
                selectionIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prepares a new item list and resolves the keys passed to the constructor. run only builds
     * local lists and updates the key collections, while the adapter's index and allItems change
     * in applyResults, which run posts to the main thread.
     */
    class SetDataTask implements Runnable {

        private List<MemberItem> items;

        public SetDataTask(List<MemberItem> items) {
            this.items = items;
        }

        @Override
        public void run() {
            List<MemberItem> allItems = new ArrayList<MemberItem>();
            List<MemberItem> selectedPendingItems = new ArrayList<MemberItem>();

            // Items without a section header are neither listed nor matched against the pending
            // keys.
            for (MemberItem item : items) {
                if (!TextUtils.isEmpty(item.getSectionHeader())) {
                    allItems.add(item);

                    String key = item.getKey();

                    // Check if this key was pre-selected
                    if (pendingKeys != null && pendingKeys.size() > 0) {
                        if (pendingKeys.contains(key)) {
                            // Matched keys are removed so that the leftover pass below sees only
                            // keys that no listed item carries.
                            pendingKeys.remove(key);

                            if (!selectedKeys.contains(key)) {
                                selectedKeys.add(key);
                            }
                        }
                    }
                }
            }

            // Pre-selected keys not found among the items are looked up separately
            if (pendingKeys != null && !pendingKeys.isEmpty()) {
                // Only a ELVAVO adapter resolves leftover keys. For any other type they are
                // discarded unresolved by the clear below.
                if (contactType == ContactType.ELVAVO) {
                    for (String remainingKey : pendingKeys) {
                        if (!TextUtils.isEmpty(remainingKey)) {
                            // A key is expected to be type_userId_rowId, so "ELVAVO_u1_42" splits
                            // into exactly three parts. A user id that contains "_" gives more
                            // parts, and the key is skipped.
                            String[] keys = remainingKey.split("_");
                            if (keys.length == 3) {
                                ContactType contactType = null;
                                try {
                                    // An unknown type name leaves contactType null, and the key is
                                    // skipped.
                                    contactType = ContactType.valueOf(keys[0]);
                                } catch (Exception e) {}

                                if (contactType == ContactType.ELVAVO) {
                                    final String userId = keys[1];
                                    final long rowId;
                                    try {
                                        rowId = Long.parseLong(keys[2]);
                                    } catch (Exception e) {
                                        continue;
                                    }

                                    // Only positive row ids are looked up, so a key such as
                                    // "ELVAVO_u1_-1" is dropped.
                                    if (rowId > 0) {
                                        // A resolved item is only indexed by applyResults, so
                                        // findItemByKey can find it. It is neither added to
                                        // allItems nor to selectedKeys.
                                        MemberItem selectedItem = findElvavoItem(userId, rowId);
                                        if (selectedItem != null) {
                                            selectedPendingItems.add(selectedItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Clearing means that only the first load applies the initial selection. Later
                // setItems calls find no pending keys.
                pendingKeys.clear();
            }

            // Hands the results to the main thread, so that itemsByKey, keysByUserId and allItems
            // change there, in step with the filter and binding.
            ElvavoServiceExecutor.postToMainThread(() -> applyResults(allItems, selectedPendingItems));
        }

        /**
         * Rebuilds the index from scratch. Listed items are indexed first, and indexItem keeps the
         * first item for each key, so a listed item wins over a resolved pending item with the
         * same key. The visible list changes only once the rerun filter publishes.
         */
        final void applyResults(List<MemberItem> allItems, List<MemberItem> selectedPendingItems) {
            clearIndexes();

            for (final MemberItem item : allItems) {
                indexItem(item);
            }

            for (final MemberItem item : selectedPendingItems) {
                indexItem(item);
            }

            MemberAdapter.this.allItems = allItems;
            filter.filter(filter.getConstraint());
        }
    }

    private Context context;
    /**
     * The header-bearing items from the last load. visibleItems is the filtered subset, and
     * adapter positions refer to it.
     */
    private List<MemberItem> allItems = new ArrayList<MemberItem>();
    /**
     * Key-to-item lookup for both listed items and resolved pending items. Selection resolves keys
     * through it.
     */
    private ConcurrentHashMap<String, MemberItem> itemsByKey = new ConcurrentHashMap<>();
    /**
     * Maps a positive row id, written as a decimal string, to the keys of the indexed items with
     * that row id. For example, "42" maps to ["ELVAVO_u1_42"].
     */
    private ConcurrentHashMap<String, List<String>> keysByUserId = new ConcurrentHashMap<>();
    private List<MemberItem> visibleItems = new ArrayList<MemberItem>();
    private ContactType contactType;
    private SectionIndexHandler sectionIndexHandler = null;
    private final MyFilter filter;
    /**
     * A concurrent deque, because SetDataTask.run adds to it while the UI reads it. Duplicates are
     * kept out by contains checks before each add.
     */
    private LinkedBlockingDeque<String> selectedKeys = new LinkedBlockingDeque<String>();
    private OnSelectionChangeListener selectionChangeListener;
    private SelectionHandler selectionHandler;
    private MultiplePhoneNumberFoundInSingleSelectionHandler multiplePhoneNumberHandler;
    private OnResultUpdateListener resultUpdateListener;
    /**
     * Keys passed to the constructor. They wait here until the first SetDataTask finds the items
     * they name.
     */
    private List<String> pendingKeys;
    /**
     * Compared with user jids, not full keys, in selectKey and deselectAt, so its entries are
     * expected to be jids.
     */
    private ArrayList<String> excludedKeys;

    /**
     * Nothing is loaded until setItems is called. Selected keys become pending keys rather than
     * selections, because no items exist yet to match them.
     */
    public MemberAdapter(Context context, ContactType contactType, CharSequence filterText, String[] selectedItems, ArrayList<String> excludeItems) {
        this.context = context;
        this.contactType = contactType;

        if (!TextUtils.isEmpty(filterText)) {
            this.filter = new MyFilter(filterText);
        } else {
            this.filter = new MyFilter();
        }

        this.pendingKeys = new ArrayList<String>();
        if (selectedItems != null) {
            pendingKeys.addAll(Arrays.asList(selectedItems));
        }

        this.excludedKeys = new ArrayList<String>();
        if (excludeItems != null) {
            excludedKeys.addAll(excludeItems);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout and one view type.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.contact_list_item_v2, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            MemberItem item = visibleItems.get(position);
            bindItem(holder, item, position);
        }
    }

    /**
     * The position is stored first so that the click listener acts on this row. The selection
     * indicator comes from isKeySelected, so a combined ELVAVO row shows as selected when any of
     * its users' keys is selected.
     */
    private void bindItem(ViewHolder holder, MemberItem item, int position) {
        holder.setPosition(position);
        holder.setNameText(item.getName());

        holder.bindSectionHeader(item.getSectionHeader(), position);

        boolean isSelected = isKeySelected(item.getKey());
        holder.setSelectedIndicator(isSelected);

        // Types other than ELVAVO and SOCIAL leave the status text and avatar as the recycled
        // holder last showed them.
        switch (item.getContactType()) {
            case ELVAVO:
                bindElvavoItem(holder, (ElvavoContactItem) item);
                break;
            case SOCIAL:
                bindSocialItem(holder, (FacebookContactItem) item);
                break;
        }
    }

    private void bindElvavoItem(ViewHolder holder, ElvavoContactItem item) {
        // An ELVAVO row shows the user's profile name as its status line, while a social row
        // clears it.
        holder.setStatusText(item.getProfileName());
        holder.loadAvatar(item);
    }

    private void bindSocialItem(ViewHolder holder, FacebookContactItem item) {
        holder.setStatusText("");
        holder.loadAvatar(item);
    }

    /**
     * Returns null for an empty list or an out-of-range position, including -1, instead of
     * throwing.
     */
    public MemberItem getItem(int position) {
        MemberItem item = null;

        if (visibleItems != null && visibleItems.size() > 0) {
            try {
                item = visibleItems.get(position);
            } catch (Exception e) {}
        }

        return item;
    }

    /**
     * Scans visibleItems in order and returns the first match, or -1 when the key is not visible,
     * for example because the filter hid the row.
     */
    public int findPosition(String key) {
        List<MemberItem> items = visibleItems;
        int pos = -1;

        for (int i = 0; i < items.size(); i++) {
            MemberItem item = items.get(i);

            switch (item.getContactType()) {
                case ELVAVO:
                    // A ELVAVO row matches the key of any of its users, so the key of one number
                    // finds the row that combines them.
                    if (((ElvavoContactItem) item).getUserKeys().contains(key)) {
                        return i;
                    }
                    break;
                case SOCIAL:
                    // A social row matches only its own key.
                    if (TextUtils.equals(key, item.getKey())) {
                        return i;
                    }
                    break;
            }
        }

        return pos;
    }

    public void setSelectionChangeListener(OnSelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }

    public void setSelectionHandler(SelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    public void setMultiplePhoneNumberHandler(MultiplePhoneNumberFoundInSingleSelectionHandler multiplePhoneNumberHandler) {
        this.multiplePhoneNumberHandler = multiplePhoneNumberHandler;
    }

    public void setResultUpdateListener(OnResultUpdateListener resultUpdateListener) {
        this.resultUpdateListener = resultUpdateListener;
    }

    @Override
    public int getItemCount() {
        return visibleItems != null ? visibleItems.size() : 0;
    }

    @Override
    public Object[] getSections() {
        // Before the first publish there is no handler, so the section list is empty.
        return sectionIndexHandler != null ? sectionIndexHandler.getSectionNames() : new Object[0];
    }

    @Override
    public int getPositionForSection(int i) {
        return sectionIndexHandler != null ? sectionIndexHandler.getSectionStart(i) : 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return sectionIndexHandler != null ? sectionIndexHandler.getSectionOfPosition(i) : -1;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Toggles on isKeySelected. A combined ELVAVO row with any selected user counts as selected,
     * so a click deselects all of that row's users.
     */
    private void toggleSelection(int position, MemberItem item) {
        setItemSelected(position, !(isKeySelected(item.getKey())));
    }

    /**
     * Matches by user id across all selected keys. Selected keys with no indexed item are skipped.
     */
    public boolean isSelectedItem(MemberItem item) {
        if (item != null) {
            for (String key : selectedKeys) {
                MemberItem selectedItem = findItemByKey(key);
                if (selectedItem != null) {
                    if (selectedItem.getUserId().equals(item.getUserId())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean isKeySelected(String key) {
        if (!TextUtils.isEmpty(key)) {
            MemberItem item = findItemByKey(key);

            // A ELVAVO row with a positive row id stands for several users. It counts as selected
            // if any one of its users' keys is selected, not only its own key.
            if (item != null && item.getRowId() > 0 && ContactType.ELVAVO == item.getContactType()) {
                for (String userKey : ((ElvavoContactItem) item).getUserKeys()) {
                    if (selectedKeys.contains(userKey)) {
                        return true;
                    }
                }

                return false;
            } else {
                return selectedKeys.contains(key);
            }
        }

        return false;
    }

    public void setItemSelected(int position, boolean selected) {
        if (selected) {
            selectAt(position);
        } else {
            deselectAt(position);
        }
    }

    private boolean isSelectionAllowed() {
        return selectionHandler == null || selectionHandler.allowSelection();
    }

    /**
     * Expects a valid visible position. The key of the row there is passed to selectKey.
     */
    public void selectAt(int position) {
        MemberItem item = getItem(position);
        selectKey(item.getKey());
    }

    /**
     * Expects a key present in itemsByKey. A SOCIAL key is selected directly. An ELVAVO key is
     * expanded into per-user items built with fromUser, each given the row's name. Their keys are
     * per-user keys, which isKeySelected and findPosition then relate back to the combined row.
     */
    public void selectKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            MemberItem item = findItemByKey(key);

            switch (item.getContactType()) {
                case SOCIAL:
                    selectItem(item);
                    break;
                case ELVAVO:
                    ArrayList<MemberItem> selectableItems = new ArrayList<MemberItem>();
                    ArrayList<DBElvavoUser> users = new ArrayList<DBElvavoUser>();
                    users.addAll(((ElvavoContactItem) item).getUsers());

                    if (isSelectionAllowed()) {
                        // A single-user row is selected without checking excludedKeys, which is
                        // consulted only for rows with several users.
                        if (users.size() == 1) {
                            MemberItem pendingItem = MemberItem.fromUser(users.get(0));
                            pendingItem.setName(item.getName());
                            selectItem(pendingItem);

                        } else {
                            // Users whose jid is in excludedKeys are left out.
                            for (DBElvavoUser user : users) {
                                if (!excludedKeys.contains(user.getJid())) {
                                    MemberItem pendingItem = MemberItem.fromUser(user);
                                    pendingItem.setName(item.getName());
                                    selectableItems.add(pendingItem);
                                }
                            }

                            // With a handler, the choice is left to it and nothing is selected
                            // here. It may receive an empty list if every user was excluded.
                            // Without a handler, every remaining user is selected.
                            if (multiplePhoneNumberHandler != null) {
                                multiplePhoneNumberHandler.onMultipleMatches(selectableItems);
                            } else {
                                for (MemberItem selectableItem : selectableItems) {
                                    selectItem(selectableItem);
                                }
                            }
                        }

                    } else {
                        notifySelectionDenied();
                    }
                    break;
            }
        }
    }

    /**
     * Duplicate keys are ignored, and allowSelection is asked for each item, so a handler can stop
     * a multi-user selection partway, for example at a limit. findPosition maps a per-user key to
     * its combined row for the redraw.
     */
    public void selectItem(MemberItem item) {
        if (item != null) {
            String key = item.getKey();

            if (!selectedKeys.contains(key)) {
                if (isSelectionAllowed()) {
                    selectedKeys.add(key);
                    int newPos = findPosition(key);
                    if (newPos != -1) {
                        notifyItemChanged(newPos);
                    }
                    notifyItemSelected(item);
                }
            }
        }
    }

    private boolean canSelectKey(String key) {
        return selectionHandler == null || selectionHandler.allowKeySelection(key);
    }

    /**
     * For a combined ELVAVO row this computes the key of every non-excluded user. Keys that are
     * not selected, or that allowKeySelection refuses, stay as they are. The row is redrawn, and
     * onItemDeselected fires for every computed key, whether or not it was removed.
     */
    public void deselectAt(int position) {
        MemberItem item = getItem(position);

        if (item != null) {
            List<String> keys = new ArrayList<String>();

            // Deselecting a ELVAVO row with a positive row id removes the keys of all its users
            // except those listed in excludedKeys.
            if (item.getRowId() > 0 && item instanceof ElvavoContactItem) {
                ElvavoContactItem elvavoItem = (ElvavoContactItem) item;

                for (DBElvavoUser user : elvavoItem.getUsers()) {
                    if (!excludedKeys.contains(user.getJid())) {
                        keys.add(elvavoItem.makeKey(elvavoItem.getContactType().name(), user.getJid(), user.getContactId()));
                    }
                }
            } else {
                keys.add(item.getKey());
            }

            if (keys.size() > 0) {
                for (String key : keys) {
                    if (selectedKeys.contains(key) && canSelectKey(key)) {
                        selectedKeys.remove(key);
                    }
                }
                notifyItemChanged(position);

                for (String key : keys) {
                    notifyItemDeselected(key);
                }
            }
        }
    }

    /**
     * Unlike deselectAt, this notifies only when the key was actually removed.
     */
    public void deselectKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (selectedKeys.contains(key) && canSelectKey(key)) {
                selectedKeys.remove(key);

                int pos = findPosition(key);
                if (pos != -1) {
                    notifyItemChanged(pos);
                }

                notifyItemDeselected(key);
            }
        }
    }

    private void notifyItemSelected(MemberItem item) {
        if (selectionChangeListener != null) {
            selectionChangeListener.onItemSelected(item);
        }
    }

    private void notifyItemDeselected(String key) {
        if (selectionChangeListener != null) {
            selectionChangeListener.onItemDeselected(key);
        }
    }

    private void notifySelectionDenied() {
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionBlocked();
        }
    }

    /**
     * Returns at once. The new rows appear only after the task, applyResults and the rerun filter
     * have finished.
     */
    public void setItems(List<MemberItem> items) {
        ElvavoServiceExecutor.submit(new SetDataTask(items));
    }

    private void notifyResultCount(int showed) {
        if (resultUpdateListener != null) {
            // The total counts all loaded items, before filtering.
            resultUpdateListener.onResultUpdated(contactType, allItems != null ? allItems.size() : 0, showed);
        }
    }

    private void clearIndexes() {
        itemsByKey.clear();
        keysByUserId.clear();
    }

    /**
     * The first item indexed under a key is kept and later ones are ignored. Items with a positive
     * row id are also listed under that row id in keysByUserId.
     */
    private void indexItem(final MemberItem item) {
        final String key = item.getKey();
        final long rowId = item.getRowId();

        if (!itemsByKey.containsKey(key)) {
            itemsByKey.put(key, item);
        }

        if (rowId > 0) {
            final String userId = String.valueOf(rowId);
            List<String> usersKeys;
            if (keysByUserId.containsKey(userId)) {
                usersKeys = keysByUserId.get(userId);
            } else {
                usersKeys = new ArrayList<>();
                keysByUserId.put(userId, usersKeys);
            }

            if (!usersKeys.contains(key)) {
                usersKeys.add(key);
            }
        }
    }

    private MemberItem findItemByKey(String key) {
        // Returns null for an empty key or a key that has not been indexed.
        return !TextUtils.isEmpty(key) && itemsByKey.containsKey(key) ? itemsByKey.get(key) : null;
    }

    /**
     * Reads every row from the first, whatever the cursor's current position, and leaves the
     * cursor past the end without closing it. The adapter's contactType decides how a row is read,
     * and other types produce no items. A null, closed or empty cursor gives an empty list.
     */
    public List<MemberItem> readItems(Cursor c) {
        List<MemberItem> items = new ArrayList<MemberItem>();

        if (c != null && !c.isClosed()) {
            if (c.moveToFirst()) {
                do {
                    MemberItem item = null;
                    switch (contactType) {
                        case ELVAVO:
                            item = elvavoItemFromCursor(c);
                            break;
                        case SOCIAL:
                            item = socialItemFromCursor(c);
                            break;
                    }
                    if (item != null) {
                        items.add(item);
                    }
                } while (c.moveToNext());
            }
        }

        return items;
    }

    /**
     * Loads the current cursor row into a view object. fromView then runs its own user lookups for
     * that row.
     */
    private MemberItem elvavoItemFromCursor(Cursor c) {
        final DBElvavoUserView userView = ManagedObjectFactory.newElvavoUserView();
        userView.loadFromCursor(c);

        return ElvavoContactItem.fromView(userView);
    }

    /**
     * Returns null for an empty user id, for an unknown user, or for a user who no longer belongs
     * to the given row.
     */
    private MemberItem findElvavoItem(String userId, long rowId) {
        MemberItem memberItem = null;

        if (!TextUtils.isEmpty(userId)) {
            DBElvavoUser user = ManagedObjectFactory$ElvavoUser.findByJid(userId);
            // The user must still belong to the same row (native contact) when one is given.
            if (user != null && (rowId <= 0 || user.getContactId() == rowId)) {
                memberItem = MemberItem.fromUser(user);
            }
        }

        return memberItem;
    }

    /**
     * The row id is the social contact's id and the subtitle is its social type. The blocked state
     * is looked up by jid for each row.
     */
    private MemberItem socialItemFromCursor(Cursor c) {
        final FacebookContactItem item = new FacebookContactItem();

        final DBSocialContactView contactView = ManagedObjectFactory.newSocialContactView();
        contactView.loadFromCursor(c);
        item.setSubtitle(contactView.getSocialType());
        item.setUserId(contactView.getJid());
        item.setRowId(contactView.getId());
        item.setName(contactView.getName());
        // Social contacts carry no gender.
        item.setGender(Gender.UNDEFINED);
        item.setBlocked(ManagedObjectFactory.BlockedUser.isBlocked(contactView.getJid()));

        return item;
    }
}
