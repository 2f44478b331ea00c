/*
 * Feeds a RecyclerView with a contacts list made of headers, title rows, contact rows and an
 * optional trailing progress row. rebuildItems flattens the list into adapter positions: it clears
 * all state, lets the subclass's loadContacts fill the headers, then walks the contacts in order
 * and gives each title and contact a position key in sparse arrays. getItemViewType, getItemCount,
 * getItemId and the fast-scroll callbacks read those arrays by position, and so do the nested view
 * holders when bound. Subclasses supply loadContacts and the holders for the other view types, and
 * can turn titles off. The inherited selectable flag and emptyMessage text switch the rows into
 * search-highlight mode.
 */
package com.elvavo.elvavo.ui.contacts;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ContactUtils;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.image.AvatarGradient;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.elvavo.widget.recycleview.fastscroll.views.FastScrollRecyclerView;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseContactsListAdapter extends AbsRecyclerViewAdapter implements FastScrollRecyclerView.MeasurableAdapter, FastScrollRecyclerView.SectionedAdapter {
    private static final String tag = BaseContactsListAdapter.class.getSimpleName();
    /**
     * Resolved once, when the class is first loaded, through the application singleton, so that
     * instance must exist before this class is touched; it is the background of the gradient
     * avatars for unknown contacts.
     */
    static final int grayBackgroundColor = ApplicationClass.getInstance().getResources().getColor(R.color.gray_native_bg);

    /**
     * Ordinals of these constants are the int view types passed between getItemViewType,
     * buildViewHolder and getViewTypeHeight, so reordering them changes every mapping at once.
     */
    public enum ViewType {
        VIEW_HEADER,
        VIEW_TITLE_WISPI,
        VIEW_TITLE_OTHER_CONTACTS,
        VIEW_CONTACT,
        VIEW_CONTACT_UNKNOWN,
        VIEW_PROGRESS,
        VIEW_FOOTER,
        ;
    }

    enum TitleType {
        WISPI,
        OTHER,
    }

    /**
     * Row above a block of contacts showing the section label, or a count when the list is not
     * selectable.
     */
    class TitleViewHolder extends AbsViewHolder {
        private final TextView countView;
        protected final LinearLayout footer;

        TitleViewHolder(View itemView) {
            super(itemView);

            countView = (TextView) itemView.findViewById(R.id.contacts_count);
            footer = (LinearLayout) itemView.findViewById(R.id.contact_list_footer);
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            // Titles are keyed by adapter position, so this lookup only finds a value for rows
            // that getItemViewType reported as a title type.
            TitleType type = titleTypes.get(position);

            //bind wispi/other count label
            String contactsCountString = getTitleText(type, selectable);
            // The footer is made visible only when a label exists; for a type outside the switch
            // the row keeps its inflated state.
            if (contactsCountString != null) {
                footer.setVisibility(View.VISIBLE);
                countView.setText(contactsCountString);
            }
        }

        /**
         * Selectable lists show a plain label, while other lists format the label with the count
         * last stored by setContactCounts.
         */
        private String getTitleText(TitleType type, boolean selectable) {
            switch (type) {
                case WISPI:
                    return selectable ?
                            StringUtil.getStringRes(R.string.wispi_contacts) :
                            StringUtil.formatStringRes(R.string.wispi_contacts_number, wispiContactsCount);
                case OTHER:
                    return selectable ?
                            StringUtil.getStringRes(R.string.non_wispi_contacts) :
                            StringUtil.formatStringRes(R.string.other_contacts_number, otherContactsCount);
                default:
                    return null;
            }
        }
    }

    /**
     * Row for a contact whose type is not UNKNOWN, with an optional alphabet letter on its left.
     */
    class ContactViewHolder extends AbsViewHolder {

        private final TextView nameView;
        private final TextView numberView;
        private final TextView sectionHeaderText;
        private final View sectionHeaderLine;
        private final ElvavoImageView avatarView;

        ContactViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            numberView = (TextView) itemView.findViewById(R.id.number);
            sectionHeaderText = (TextView) itemView.findViewById(R.id.left_section_header_text);
            avatarView = (ElvavoImageView) itemView.findViewById(R.id.avatar_image_view);
            sectionHeaderLine = itemView.findViewById(R.id.left_section_header_line);
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            ContactItem item = getContactItem(position);
            Character sectionChar = getSectionLetter(position);

            //Section header
            if (sectionChar != null && !isFiltering()) {
                // The letter is kept only on the first contact of each run of equal letters and
                // hidden while filtering; INVISIBLE rather than GONE keeps the name column aligned
                // with the rows that show a letter.
                sectionHeaderText.setVisibility(View.VISIBLE);
                sectionHeaderText.setText(String.valueOf(sectionChar));
                // The divider line is dropped when the row directly above is a title row, so a
                // title is not followed by a second separator.
                sectionHeaderLine.setVisibility(isTitlePosition(position - 1) ? View.GONE : View.VISIBLE);
            } else {
                sectionHeaderLine.setVisibility(View.GONE);
                sectionHeaderText.setVisibility(View.INVISIBLE);
            }

            //Avatar
            bindAvatar(avatarView, item);
            applyAvatarMargin(avatarView);

            //Name and phone
            if (selectable) {
                // In selectable mode emptyMessage acts as the search keyword: the name is
                // highlighted, and the number row shows a matching Elvavo phone when there is one,
                // otherwise the stored number.
                nameView.setText(UiUtils.highlightMatches(context, emptyMessage, item.displayName));
                if (highlightMatch(emptyMessage, item, numberView)) {
                    numberView.setVisibility(View.VISIBLE);
                } else {
                    bindNumber(item);
                }
            } else {
                bindPlainName(item);
            }
        }

        private void bindPlainName(ContactItem item) {
            nameView.setText(item.displayName);
            bindNumber(item);
        }

        private void bindNumber(ContactItem item) {
            if (!TextUtils.isEmpty(item.number)) {
                numberView.setVisibility(View.VISIBLE);
                numberView.setText(item.number);
            } else {
                numberView.setVisibility(View.GONE);
            }
        }

        /**
         * Returns true only when ContactUtils finds a number matching the keyword, and in that
         * case also writes the highlighted number into the label.
         */
        private boolean highlightMatch(String keyword, ContactItem item, TextView label) {
            List<String> searchFields = new ArrayList<>();
            // A null or empty elvavoPhones leaves the list empty, so no match is found.
            if (item.elvavoPhones != null && item.elvavoPhones.length > 0) {
                Collections.addAll(searchFields, item.elvavoPhones);
            }

            String matchedText = ContactUtils.findMatchingNumber(keyword, searchFields);

            if (!TextUtils.isEmpty(matchedText)) {
                label.setText(UiUtils.highlightMatches(context, keyword, matchedText));
                return true;
            }

            return false;
        }
    }

    /**
     * Row for an UNKNOWN contact: a gray gradient avatar built from the name, and no alphabet
     * letter.
     */
    class UnknownViewHolder extends AbsViewHolder {

        final ElvavoImageView avatarView;
        final TextView nameView;
        final TextView numberView;

        UnknownViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            numberView = (TextView) itemView.findViewById(R.id.number);
            // Text size is set once at creation in raw pixels from keyline_14, so it holds across
            // every rebind of this holder.
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimensionPixelOffset2(R.dimen.keyline_14));
            avatarView = (ElvavoImageView) itemView.findViewById(R.id.avatar_image_view);
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            ContactItem item = getContactItem(position);
            String name = item.displayName;
            AvatarGradient gradient = new AvatarGradient(item.displayName, null, grayBackgroundColor);
            ImageManager.getInstance().loadGradientAvatar(avatarView, gradient);
            applyAvatarMargin(avatarView);

            String[] numbers = item.nativePhones;
            // The first native phone is shown only in selectable mode; otherwise, or when there
            // are no phones, the number row is hidden.
            if (selectable) {
                nameView.setText(UiUtils.highlightMatches(context, emptyMessage, name));
                if (numbers != null && numbers.length > 0) {
                    numberView.setText(UiUtils.highlightMatches(context, emptyMessage, numbers[0]));
                    numberView.setVisibility(View.VISIBLE);
                } else {
                    numberView.setVisibility(View.GONE);
                }
            } else {
                nameView.setText(name);
                numberView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Supplied by subclasses in loadContacts; each one takes one position at the top of the list.
     */
    public interface Header {
        int getId();
    }

    final Context context;
    /**
     * Title type per adapter position, filled by rebuildItems.
     */
    final SparseArray<TitleType> titleTypes;
    protected final List<Header> headers;
    /**
     * Contact and its section letter per adapter position; the letter is null when it repeats the
     * letter of the previous contact.
     */
    private final SparseArray<Pair<ContactItem, Character>> contactItems;
    /**
     * Fast-scroll label per position, filled only for contacts that are not UNKNOWN.
     */
    private final SparseArray<String> sectionTitles;
    /**
     * Adds one extra row at the end of getItemCount; getItemViewType gives that position
     * VIEW_PROGRESS because no title or contact is stored there.
     */
    private boolean showProgress;
    /**
     * Set by setContactCounts and read by TitleViewHolder when it formats the count labels.
     */
    int wispiContactsCount;
    int otherContactsCount;

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because buildViewHolder creates an AbsViewHolder for every view type, and
        // createItemViewHolder returns one too.
        bindViewHolder((AbsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public BaseContactsListAdapter(Context context) {
        this.context = context;
        headers = Lists.newArrayList();
        contactItems = new SparseArray<>();
        titleTypes = new SparseArray<>();
        sectionTitles = new SparseArray<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers always take the lowest positions, so a position below headers.size() is a
        // header.
        if (position < headers.size()) {
            return ViewType.VIEW_HEADER.ordinal();
        } else {
            TitleType titleType = titleTypes.get(position);
            // Titles only get a title view type while isTitleEnabled is true; otherwise the
            // position goes on to the contact lookup.
            if (titleType != null && isTitleEnabled()) {
                switch (titleType) {
                    case WISPI:
                        return ViewType.VIEW_TITLE_WISPI.ordinal();
                    case OTHER:
                        return ViewType.VIEW_TITLE_OTHER_CONTACTS.ordinal();
                }
            }

            Pair<ContactItem, Character> pair = contactItems.get(position);
            if (pair != null) {
                // Every contact type except UNKNOWN uses the regular contact row.
                return (pair.first.contactType != UserContactType.UNKNOWN ?
                        ViewType.VIEW_CONTACT : ViewType.VIEW_CONTACT_UNKNOWN).ordinal();
            }

            // Any position that holds neither a title nor a contact, such as the trailing progress
            // row, falls here.
            return ViewType.VIEW_PROGRESS.ordinal();
        }
    }

    public AbsViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view;
        AbsViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);

        // viewType is an ordinal from getItemViewType; VIEW_HEADER, VIEW_FOOTER and any other
        // unhandled type go to the subclass's createItemViewHolder.
        switch (ViewType.values()[viewType]) {
            case VIEW_PROGRESS:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_progress, parent, false);
                holder = new AbsViewHolder(view);
                break;
            case VIEW_TITLE_WISPI:
            case VIEW_TITLE_OTHER_CONTACTS:
                view = inflater.inflate(R.layout.contact_recycler_footer, parent, false);
                holder = new TitleViewHolder(view);
                break;
            case VIEW_CONTACT:
                view = inflater.inflate(R.layout.contact_recycler_item, parent, false);
                holder = new ContactViewHolder(view);
                // Only contact rows get the adapter's click and long-click listeners; progress and
                // title rows get none.
                holder.setOnItemClickListener(this.getOnItemClickListener());
                holder.setOnItemLongClickListener(this.getOnItemLongClickListener());
                break;
            case VIEW_CONTACT_UNKNOWN:
                view = inflater.inflate(R.layout.contact_recycler_item, parent, false);
                holder = new UnknownViewHolder(view);
                holder.setOnItemClickListener(this.getOnItemClickListener());
                holder.setOnItemLongClickListener(this.getOnItemLongClickListener());
                break;
            default:
                holder = createItemViewHolder(parent, ViewType.values()[viewType], inflater);
                break;
        }
        return holder;
    }

    public void bindViewHolder(AbsViewHolder holder, int position) {
        holder.bind(position);
    }

    public abstract void loadContacts(List<? extends ContactItem> contacts, boolean isFiltering);

    /**
     * Subclasses can return false to drop both title rows and their positions.
     */
    protected boolean isTitleEnabled() {
        return true;
    }

    /**
     * Needs no prior state: all four maps are cleared first, so positions are always assigned from
     * scratch. Call notifyDataSetChanged or similar afterwards, because this method sends no
     * change event itself.
     */
    public void rebuildItems(List<? extends ContactItem> contacts, boolean isFiltering) {
        contactItems.clear();
        titleTypes.clear();
        headers.clear();
        sectionTitles.clear();
        // Must run before positions are counted, because subclasses may add headers here, and
        // totalPosition starts after them.
        loadContacts(contacts, isFiltering);

        // Example: 1 header and contacts [Ann, Bob] of a Elvavo type, then [Carl] UNKNOWN, gives
        // header 0, WISPI title 1, Ann 2 'A', Bob 3 'B', OTHER title 4, Carl 5 'C'. That is 6
        // items in all.
        int totalPosition = headers.size();
        UserContactType lastUserContactType = null;
        // The last letter is not reset when the contact type changes, so a contact whose letter
        // matches the last contact before a title still gets no section letter.
        char lastChar = 0;
        for (ContactItem item : contacts) {
            UserContactType userContactType = item.contactType;
            char currentChar = Character.toUpperCase(
                    StringUtil.firstLetterOrHash(item.displayName)
            );

            //User Contact Titles
            if (lastUserContactType != userContactType) {
                // True only for the first contact, so the WISPI title can appear only at the top
                // of the contact block.
                boolean firstUserContactType = lastUserContactType == null;

                boolean isElvavoUser = userContactType.isElvavoUser();
                boolean filtering = selectable && !TextUtils.isEmpty(emptyMessage);

                //Title WiSPI contacts
                if (firstUserContactType && isElvavoUser && !filtering && isTitleEnabled()) {
                    // Example: contacts starting with an UNKNOWN one get no WISPI title, and while
                    // filtering the WISPI title is never added.
                    titleTypes.append(totalPosition++, TitleType.WISPI);
                }

                //Title Non WiSPI Contacts
                if (userContactType == UserContactType.UNKNOWN && isTitleEnabled()) {
                    // An OTHER title is inserted each time the run of types changes to UNKNOWN.
                    titleTypes.append(totalPosition++, TitleType.OTHER);
                }

                lastUserContactType = userContactType;
            }

            //Alphabet section header
            Character sectionChar = null;
            // Letters are compared after upper-casing, so "ann" and "Anna" share one section
            // letter.
            if (lastChar != currentChar) {
                lastChar = currentChar;
                sectionChar = currentChar;
            }

            //Item
            contactItems.append(totalPosition, Pair.create(item, sectionChar));

            //Section Title
            if (userContactType != UserContactType.UNKNOWN) {
                // UNKNOWN contacts get no fast-scroll label, so getSectionName returns an empty
                // string for them.
                sectionTitles.append(totalPosition, String.valueOf(currentChar));
            }

            totalPosition++;
        }
    }

    /**
     * Gathers the current contacts in ascending position order, appends the new ones and rebuilds
     * every position from that combined list.
     */
    public void addContacts(List<? extends ContactItem> contacts) {
        List<ContactItem> contactItemList = Lists.newArrayList();
        for (int i = 0; i < contactItems.size(); i++) {
            int key = contactItems.keyAt(i);
            Pair<ContactItem, Character> pair = contactItems.get(key);
            if (pair != null) {
                contactItemList.add(pair.first);
            }
        }
        contactItemList.addAll(contacts);

        // The second argument is true whenever the combined list is non-empty.
        rebuildItems(contactItemList, !contactItemList.isEmpty());
    }

    /**
     * Only stores the flag; a change in getItemCount is not sent to the RecyclerView here.
     */
    public void setShowProgress(boolean showProgress) {
        if (this.showProgress != showProgress) {
            this.showProgress = showProgress;
        }
    }

    @Override
    public int getItemCount() {
        // With the six-item example in rebuildItems and progress on, this gives 7, and position 6
        // is the progress row.
        return contactItems.size() + titleTypes.size() + headers.size() + (showProgress ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        if (position < headers.size()) {
            // Header ids come from the header object's hashCode.
            return headers.get(position).hashCode();
        } else {
            Pair<ContactItem, Character> pair = contactItems.get(position);
            if (pair != null) {
                // Contacts with a jid use its hash, otherwise the hash of the contactId text, so a
                // row keeps its id when its position moves.
                return (!TextUtils.isEmpty(pair.first.jid) ? pair.first.jid : String.valueOf(pair.first.contactId)).hashCode();
            } else {
                // Title and progress rows fall back to their position as id.
                return position;
            }
        }
    }

    /**
     * Returns null for header, title and progress positions; the contact holders only call it for
     * contact positions.
     */
    public ContactItem getContactItem(int position) {
        Pair<ContactItem, Character> pair = contactItems.get(position);
        return pair != null ? pair.first : null;
    }

    public Character getSectionLetter(int position) {
        Pair<ContactItem, Character> pair = contactItems.get(position);
        return pair != null ? pair.second : null;
    }

    public String getSectionTitle(int position) {
        String title = sectionTitles.get(position);
        return title;
    }

    private boolean isTitlePosition(int position) {
        // Logs the whole title map on every call, which happens once per bound contact row.
        Log.debug(tag, "getTitleListItem " + titleTypes);
        return titleTypes.get(position) != null;
    }

    @Override
    public int getViewTypeHeight(RecyclerView rv, int position) {
        // The argument is treated as a view type ordinal rather than an adapter position; values
        // outside the enum give height 0.
        if (position < 0 || position >= ViewType.values().length) {
            return 0;
        }

        // VIEW_PROGRESS reaches the default branch, so it counts as zero height.
        switch (ViewType.values()[position]) {
            case VIEW_TITLE_WISPI:
            case VIEW_TITLE_OTHER_CONTACTS:
                return UiUtils.getDimensionPixelOffset2(R.dimen.keyline_24);
            case VIEW_HEADER:
            case VIEW_FOOTER:
                return UiUtils.getDimensionPixelOffset2(R.dimen.cell_one_line_height);
            case VIEW_CONTACT:
                return UiUtils.getDimensionPixelOffset2(R.dimen.cell_one_line_large_height);
            case VIEW_CONTACT_UNKNOWN:
                return UiUtils.getDimensionPixelOffset2(R.dimen.cell_one_line_larger_height);
            default:
                return 0;
        }
    }

    @Override
    public String getSectionName(int position) {
        return Strings.nullToEmpty(getSectionTitle(position));
    }

    /**
     * Stores both counts and refreshes only the first position holding each title type, so the
     * count labels redraw without rebuilding the list.
     */
    public void setContactCounts(int wispiContacts, int otherContacts) {
        wispiContactsCount = wispiContacts;
        otherContactsCount = otherContacts;
        int count = 0;

        //Refresh wispi contact title
        count = titleTypes.indexOfValue(TitleType.WISPI);
        // indexOfValue returns -1 when the title was never added, for example while filtering or
        // when titles are disabled.
        if (count >= 0) {
            notifyItemChanged(titleTypes.keyAt(count));
        }

        //Refresh unknown contact title
        count = titleTypes.indexOfValue(TitleType.OTHER);
        if (count >= 0) {
            notifyItemChanged(titleTypes.keyAt(count));
        }
    }

    public boolean isEmpty() {
        return contactItems.size() == 0;
    }

    protected void bindAvatar(ElvavoImageView imageView, ContactItem item) {
        ImageManager.getInstance().loadContactAvatar(imageView, item);
    }

    /**
     * True when the list is selectable and a search keyword is present; it hides section letters
     * and narrows the avatar margin.
     */
    protected boolean isFiltering() {
        return selectable && !TextUtils.isEmpty(emptyMessage);
    }

    private void applyAvatarMargin(ImageView avatarView) {
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) avatarView.getLayoutParams());
        // The chained assignment sets leftMargin and keeps the same value for the start margin:
        // keyline_16 while filtering, keyline_72 otherwise to leave room for the letter column.
        int margin = params.leftMargin = context.getResources().getDimensionPixelOffset(isFiltering() ? R.dimen.keyline_16 : R.dimen.keyline_72);
        // setMarginStart exists only from API 17, and it keeps the margin on the leading side in
        // right-to-left layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.setMarginStart(margin);
        }
        avatarView.setLayoutParams(params);
    }

    /**
     * Builds holders for every view type that buildViewHolder does not handle itself, such as
     * headers and footers.
     */
    protected abstract AbsViewHolder createItemViewHolder(ViewGroup parent, ViewType viewType, LayoutInflater inflater);
}
