/*
 * Binds a cursor of chat contacts to list rows with letter section headers and a fast-scroll
 * index. When a cursor arrives through updateCursor, buildHeaderIndex walks it once to collect
 * first letters. It then builds an AlphabetIndexer and a map from each section to its first row,
 * which getSections, getPositionForSection and getSectionForPosition read. Rows are inflated with
 * a ChatContactsAdapterViewHolder. User rows and social rows are filled by separate bind methods,
 * and native rows are left unfilled. Highlight state, the group-member lookup and the item click
 * listener are set from outside and read while binding rows and handling taps.
 */
package com.elvavo.elvavo.im.fragment.chatContacts;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBSocialContactView;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.ui.contacts.ContactAdapterBase;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.utils.image.MemberType;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.RoundCheckBox;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ChatContactsAdapter extends ContactAdapterBase implements SectionIndexer {
    private static final String logTag = ChatContactsAdapter.class.getSimpleName();
    /**
     * When true, names are drawn with highlightQuery marked and the section headers of user rows
     * are hidden.
     */
    private boolean highlightEnabled;
    private String highlightQuery;

    /**
     * Maps a section index to the first cursor position in that section. It is kept sorted so
     * getPositionForSection can fall through to the next higher section, and it is null when the
     * last cursor was empty.
     */
    private TreeMap<Integer, Integer> sectionPositions;
	/**
	 * Maps a section index to its place among the sections that have rows, with sectionIds holding
	 * the reverse; sections {0, 2, 3} give 0 to 0, 2 to 1 and 3 to 2.
	 */
	private Map<Integer, Integer> sectionIndexes;
	private int[] sectionIds;
	/**
	 * Built over the name column with the alphabet collected from the cursor; it is null whenever
	 * the last cursor was null or empty.
	 */
	private AlphabetIndexer alphabetIndexer;
    /**
     * Read only when a row view is created, so it sets checkbox visibility for newly inflated rows
     * only.
     */
    private boolean checkboxVisible;
    private FragmentFunctionsInterface fragmentCallbacks;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView<?> itemClickParent;

	@Override
	public Object[] getSections() {
        // Without an index there are no sections to offer the fast scroller.
        if (alphabetIndexer == null) return null;

		// The array is cloned so renaming its last entry leaves the indexer's own array unchanged.
		// A trailing "~" is the bucket for names that don't start with a letter and is shown as
		// "#".
		Object[] sections = alphabetIndexer.getSections().clone();
		if (sections != null && sections.length > 0 && "~".equals(sections[sections.length - 1])) {
			sections[sections.length - 1] = "#";
		}
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		Log.debug(logTag, "section: " + section);
		// Sections with no rows fall through. Section 0 goes to the first indexed row, other
		// sections go to the next higher section that has rows, and anything past the last section
		// goes to that section's row. With {0:0, 2:5, 3:9}, section 1 gives 5 and section 4 gives
		// 9.
		if(sectionPositions != null && !sectionPositions.isEmpty()) {
			Integer pos = sectionPositions.get(section);
			if (pos == null) {
				if(section == 0) {
					return sectionPositions.get(sectionPositions.firstKey());
				} else {
					Integer higher = sectionPositions.higherKey(section);
					if (higher == null) {
						return sectionPositions.get(sectionPositions.lastKey());
					} else {
						pos = sectionPositions.get(higher);
					}
				}
			}
			return pos;
		}
        // Without an index the section number is returned unchanged as a position.
        return section;
	}

	@Override
	public int getSectionForPosition(int position) {
        if (alphabetIndexer == null) return position;

        // Indexer failures are logged and the position is returned as its own section, so
        // scrolling keeps working.
        try {
            return alphabetIndexer.getSectionForPosition(position);
        }
        catch (Exception e) {
            Log.warn(logTag, "Error on getting section!!", e);
            return position;
        }
	}
	

	@Override
	public void updateCursor(ContactType contactType, Cursor cursor) {	
		// The index is rebuilt from the same cursor after the base class takes it, so sections
		// follow the latest data.
		super.updateCursor(contactType, cursor);
		buildHeaderIndex(cursor);	
		
	}
	
	private void buildHeaderIndex(Cursor cursor) {
		// A null or empty cursor drops all index state, so section lookups take their no-index
		// paths.
		if (cursor == null || !cursor.moveToFirst()) {
			Log.warn(logTag, "The provided cursor is empty!");
			alphabetIndexer = null;
			sectionIds = null;
			sectionIndexes = null;
			sectionPositions = null;
			return;
		}

		// Names are indexed by their pinyin form when the cursor has that column, otherwise by
		// plain name.
		int nameIndexCol = cursor.getColumnIndex("pinYinName");
		if(nameIndexCol == -1) {
			nameIndexCol = cursor.getColumnIndex("name");
		}

        // With neither column present, nothing is rebuilt and the index fields keep their earlier
        // values.
        if (nameIndexCol == -1) {
            Log.debug(logTag, "nameIndexCol is -1. Return");
            return;
        }
        
        // Collects the uppercased first character of each name and appends it only when it differs
        // from the last one added. For the names anna, Alex, bob and ~x in that order this gives
        // "AB~"; an unsorted cursor can repeat a letter, as in "ABA".
        StringBuilder alphabetBuilder = new StringBuilder();
        do {
        	String name = cursor.getString(nameIndexCol);
        	name = name == null ? null : name.toUpperCase();
        	// Rows without a name add no letter to the alphabet.
        	if (TextUtils.isEmpty(name)) {
        		Log.info(logTag, "User with empty name");
        	}
        	else {
            	char section = name.charAt(0);
            	boolean append = false;
            	if (alphabetBuilder.length() == 0) {
            		append = true;
            	}
            	else {
            		char last = alphabetBuilder.charAt(alphabetBuilder.length() - 1);
            		if (last != section) {
            			append = true;
            		}
            	}
            	
            	if (append) {
            		alphabetBuilder.append(section);
            	}
        	}
        } 
        while (cursor.moveToNext());

        alphabetIndexer = new AlphabetIndexer(cursor, nameIndexCol, alphabetBuilder);

        sectionPositions = new TreeMap<>();
        sectionIndexes = new HashMap<>();

        // The walk goes from the last row back to the first, so each earlier row overwrites its
        // section's entry and each section ends up mapped to its first row. Rows 0, 1 and 2 in
        // sections 0, 0 and 1 give {0:0, 1:2}.
        for (int i = cursor.getCount() - 1; i >= 0; i--) {
            try {
                sectionPositions.put(alphabetIndexer.getSectionForPosition(i), i);
            }
            catch (Exception e) {
                Log.warn(logTag, "Error on setting section to position!", e);
                // A row the indexer cannot place is counted under section 0.
                sectionPositions.put(0, i);
            }
        }

        // TreeMap keys come out in ascending order, so sectionIds lists the sections in order and
        // sectionIndexes gives each one its place in that list.
        sectionIds = new int[sectionPositions.keySet().size()];
        int sectionIndex = 0;
        for (Integer id : sectionPositions.keySet()) {
            sectionIndexes.put(id, sectionIndex);
            sectionIds[sectionIndex++] = id;
        }
        
        for (Integer id : sectionPositions.keySet()) {
        	sectionPositions.put(id, sectionPositions.get(id));
        }
	}

    @Override
    public View newView2(Context context, Cursor cursor, ViewGroup parent) {
        Log.verbose(logTag, "new View");
        LayoutInflater inflater = LayoutInflater.from(context);
        // The holder takes checkboxVisible as it is at this moment; later changes only affect
        // views inflated afterwards.
        View view = inflater.inflate(R.layout.contact_list_item, parent, false);

        ChatContactsAdapterViewHolder holder = new ChatContactsAdapterViewHolder(view, checkboxVisible);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The position is stored after the base class binds the row, and the holder's click
        // listener reports it as the clicked position.
        super.bindView(view, context, cursor);
        ((ChatContactsAdapterViewHolder) view.getTag()).cursorPosition = cursor.getPosition();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newView2(context, cursor, parent);
    }

    @Override
	public void bindElvavoViewHolder(ViewHolder holder, Cursor cursor) {
        // Rows whose holder is of another type are left as they are.
        if (!(holder instanceof ChatContactsAdapterViewHolder)) {
            return;
        }

        ChatContactsAdapterViewHolder chatcontactHolder = (ChatContactsAdapterViewHolder) holder;

        // A fresh user view is loaded on each bind and kept on the holder, so the row's data can
        // be read back from it.
        DBElvavoUserView elvavoUserView = ManagedObjectFactory.createElvavoUserView();
        elvavoUserView.loadFromCursor(cursor);

        String pinYinName;
        String nickName;

        chatcontactHolder.contactId = elvavoUserView.getContactId();

        String myStatus = elvavoUserView.getStatus();
        // An empty status hides the status line rather than leaving a blank gap.
        if (!TextUtils.isEmpty(myStatus)) {
        	chatcontactHolder.statusText.setVisibility(View.VISIBLE);
        	chatcontactHolder.statusText.setText(myStatus);
        }
        else {
        	chatcontactHolder.statusText.setVisibility(View.GONE);
        }
        
        nickName = elvavoUserView.getNickName();
        
        // A null nickname shows as empty text when not highlighting; in highlight mode it is
        // passed to UiUtils as it is.
        if (!highlightEnabled) {
        	chatcontactHolder.nameText.setText(nickName == null ? "" : nickName);
        }
        else {
        	chatcontactHolder.nameText.setText(UiUtils.highlightKeyword(context, highlightQuery, nickName));
        }

        pinYinName = elvavoUserView.getPinYinName();
        chatcontactHolder.elvavoUserView = elvavoUserView;
        ImageManager.getInstance().displayAvatar(chatcontactHolder.avatarImageView, elvavoUserView);

        if(fragmentCallbacks != null) {
        	// A contact already picked as a group member is shown checked, and its group holder
        	// gets a weak reference to this row's checkbox.
        	final GroupChatMembersHolder groupHolder = fragmentCallbacks.findGroupMembersHolder(chatcontactHolder.contactId, ContactType.ELVAVO);
            if (groupHolder != null) {
                final RoundCheckBox roundCheckBox = (RoundCheckBox) chatcontactHolder.checkBox;
                roundCheckBox.setChecked(true, true);
                groupHolder.checkBoxRef = new WeakReference<>(chatcontactHolder.checkBox);
            }
        }
		
		//init as gone then set visible later
		chatcontactHolder.featuredIcon.setVisibility(View.GONE);
		// Header decorations are hidden first so a recycled view never carries them over from the
		// row it showed before.
		chatcontactHolder.sectionHeaderLine.setVisibility(View.GONE);
		chatcontactHolder.sectionSpaceTop.setVisibility(View.GONE);
		chatcontactHolder.sectionSpaceBottom.setVisibility(View.GONE);
		
		// If a header is required, show the section header also
		boolean sectionHeaderVisible = false;
		// firstPositionByHeader maps a header character to the row id of the first row under it.
		// Only that row shows the header, and never while a search is highlighted.
		if (!TextUtils.isEmpty(pinYinName)) {
			char headerChar = pinYinName.charAt(0);
			Long firstPosition = firstPositionByHeader.get(headerChar);
			sectionHeaderVisible = (firstPosition != null && firstPosition == elvavoUserView.getRowId()) && 
					!highlightEnabled; // disable section header during search
		}
		
		if (sectionHeaderVisible) {
			
			chatcontactHolder.sectionHeaderText.setVisibility(View.VISIBLE);
			
			char headerChar = pinYinName.charAt(0);			
			// The header of the first section gets no divider line or spacing, so the list does
			// not start with a separator.
			if(Character.toString(headerChar).equalsIgnoreCase(getSections()[0].toString())) {
				chatcontactHolder.sectionHeaderLine.setVisibility(View.GONE);
				chatcontactHolder.sectionSpaceTop.setVisibility(View.GONE);
				chatcontactHolder.sectionSpaceBottom.setVisibility(View.GONE);
			} else {
				chatcontactHolder.sectionHeaderLine.setVisibility(View.VISIBLE);
				chatcontactHolder.sectionSpaceTop.setVisibility(View.VISIBLE);
				chatcontactHolder.sectionSpaceBottom.setVisibility(View.VISIBLE);
			}
			
			switch (headerChar) {
			// The '*' section marks featured contacts and shows the featured icon and divider
			// instead of a letter.
			case '*': //Featured header
				chatcontactHolder.sectionHeaderText.setVisibility(View.GONE);

				chatcontactHolder.sectionHeaderLine.setVisibility(View.VISIBLE);
				chatcontactHolder.sectionSpaceTop.setVisibility(View.VISIBLE);
				chatcontactHolder.sectionSpaceBottom.setVisibility(View.VISIBLE);
				
				chatcontactHolder.featuredIcon.setVisibility(View.VISIBLE);
				break;
			case '~': //Default if char is not alphabet only for #
				chatcontactHolder.sectionHeaderText.setText("#");
				break;
			default:
				chatcontactHolder.sectionHeaderText.setText(String.valueOf(headerChar).toUpperCase());
			}
		} else {

			chatcontactHolder.sectionHeaderText.setVisibility(View.GONE);
			chatcontactHolder.sectionHeaderLine.setVisibility(View.GONE);
			chatcontactHolder.sectionSpaceTop.setVisibility(View.GONE);
			chatcontactHolder.sectionSpaceBottom.setVisibility(View.GONE);
		}
	}

	@Override
	public void bindSocialViewHolder(ViewHolder holder, Cursor cursor) {
		Log.verbose(logTag, "fill Facebook Contact");
		if (!(holder instanceof ChatContactsAdapterViewHolder)) {
			Log.error(logTag, "Invalid View Holder for fillFacebookContact");
			return;
		}
		MemberType memberType;

		memberType = MemberType.FACEBOOK;

        ChatContactsAdapterViewHolder fbHolder = (ChatContactsAdapterViewHolder) holder;
        DBSocialContactView socialContact = ManagedObjectFactory.createSocialContactView();
        socialContact.loadFromCursor(cursor);

        // Social rows use their row id as the contact id, and that id is also the one checked
        // against group members.
        fbHolder.contactId = socialContact.getRowId();
		fbHolder.socialContactView = socialContact;
		
        String socialName = socialContact.getName();
        fbHolder.nameText.setText(socialName);
        
        if(fragmentCallbacks != null) {
            GroupChatMembersHolder groupHolder = fragmentCallbacks.findGroupMembersHolder(fbHolder.contactId, ContactType.SOCIAL);
            // Social members are only shown checked; unlike user rows, no checkbox reference is
            // stored.
            if (groupHolder != null) {
                ((RoundCheckBox) fbHolder.checkBox).setChecked(true, true);
            }
        }

		String myStatus = socialContact.getStatus();
		if (!TextUtils.isEmpty(myStatus)) {

			// Long statuses are cut to their first 49 characters, so a 60-character status shows
			// characters 0 to 48.
			if (myStatus.length() > 50){
				myStatus = myStatus.substring(0,49);
			}
			
			fbHolder.statusText.setText(myStatus);
			fbHolder.statusText.setVisibility(View.VISIBLE);
		}
		else{
			fbHolder.statusText.setText("");
			fbHolder.statusText.setVisibility(View.GONE);
		}
		
        ImageManager.getInstance().displayAvatar(fbHolder.avatarImageView, socialContact);

        // If a header is required, show the section header also
        fbHolder.featuredIcon.setVisibility(View.GONE);
        fbHolder.sectionHeaderLine.setVisibility(View.GONE);
        fbHolder.sectionSpaceTop.setVisibility(View.GONE);
        fbHolder.sectionSpaceBottom.setVisibility(View.GONE);
		
        // Social rows take the header character from the contact itself rather than from a pinyin
        // name, and they show it even while highlighting.
        char headerChar = socialContact.getIndexChar();
        boolean sectionHeaderVisible = false;
    	Long firstPosition = firstPositionByHeader.get(headerChar);
    	sectionHeaderVisible = (firstPosition != null && firstPosition == socialContact.getRowId());

        if (sectionHeaderVisible) {
        	// Unlike user rows, every visible social header shows the divider and spacing,
        	// including the first section's header.
        	fbHolder.sectionHeaderText.setVisibility(View.VISIBLE);
    		fbHolder.sectionHeaderLine.setVisibility(View.VISIBLE);
    		fbHolder.sectionSpaceTop.setVisibility(View.VISIBLE);
    		fbHolder.sectionSpaceBottom.setVisibility(View.VISIBLE);

			switch (headerChar) {
			case '~': //Default if char is not alphabet only for #
                fbHolder.sectionHeaderText.setText("#");
				break;
			default:
				fbHolder.sectionHeaderText.setText(String.valueOf(headerChar).toUpperCase());
			}
        } else {
        	fbHolder.sectionHeaderText.setVisibility(View.GONE);
        	fbHolder.sectionHeaderLine.setVisibility(View.GONE);
        	fbHolder.sectionSpaceTop.setVisibility(View.GONE);
        	fbHolder.sectionSpaceBottom.setVisibility(View.GONE);
        }
        
	}

	@Override
	protected void bindNativeViewHolder(ViewHolder holder, Cursor cursor) {
		//Don't show native contacts
	}

    /**
     * Holds the views of one contact row. The same holder is used for user and social rows, and
     * which one filled it is known from elvavoUserView or socialContactView.
     */
    public class ChatContactsAdapterViewHolder extends ViewHolder {
        /**
         * Holds the contact id for user rows and the row id for social rows; it is the key for the
         * group-member lookup.
         */
        public long contactId;
        public TextView sectionHeaderText;
        public TextView nameText;
        public TextView statusText;
        public CheckBox checkBox;

        public DBElvavoUserView elvavoUserView;
        public DBSocialContactView socialContactView;

        private View itemView = null;
        private View sectionHeaderLine;
        private View sectionSpaceTop;
        private View sectionSpaceBottom;
        private ElvavoImageView avatarImageView;
        private ImageView featuredIcon;
        /**
         * The cursor position of the row, set by bindView and sent as the clicked position.
         */
        private int cursorPosition;

        /**
         * Only a view with the item_body id reports a click, using the position from the last
         * bindView.
         */
        private View.OnClickListener bodyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.item_body == v.getId()) {
                    notifyItemClicked(cursor, itemView, cursorPosition);
                }
            }
        };

        public ChatContactsAdapterViewHolder(View itemView, boolean isCheckBoxVisible) {
            this.itemView = itemView;
            this.sectionHeaderText = (TextView) itemView.findViewById(R.id.left_section_header_text);
            this.sectionHeaderLine = itemView.findViewById(R.id.left_section_header_line);
            this.sectionSpaceTop = itemView.findViewById(R.id.section_header_space_top);
            this.sectionSpaceBottom = itemView.findViewById(R.id.section_header_space_bottom);
            this.nameText = (TextView) itemView.findViewById(R.id.name);
            this.statusText = (TextView) itemView.findViewById(R.id.status);
            this.checkBox = (RoundCheckBox) itemView.findViewById(R.id.check_multiple_icon);
            // Checkbox visibility is fixed here for the life of this view.
            if (isCheckBoxVisible) {
                checkBox.setVisibility(View.VISIBLE);
            }
            else {
                checkBox.setVisibility(View.GONE);
            }
            // The flag view in the shared layout is always hidden in this list.
            this.itemView.findViewById(R.id.elvavo_flag).setVisibility(View.GONE);
            this.avatarImageView = (ElvavoImageView) itemView.findViewById(R.id.avatar_image_view);
            this.featuredIcon = (ImageView) itemView.findViewById(R.id.featured_friends_icon);

            itemView.setTag(this);
            // Only the body gets a click listener; the row view itself gets none here.
            itemView.findViewById(R.id.item_body).setOnClickListener(bodyClickListener);
        }

        @Override
        public void bind() {
            sectionHeaderText.setText("");
            nameText.setText("");
            statusText.setText("");
            elvavoUserView = null;
            socialContactView = null;
            ((RoundCheckBox) checkBox).setChecked(false, false);
        }
    }

    public interface FragmentFunctionsInterface {
        /**
         * Returns the picked-member holder for the contact, or null when the contact is not
         * picked; a non-null result makes the row show as checked.
         */
        public GroupChatMembersHolder findGroupMembersHolder(long contactID, ContactType type);
    }

    /**
     * Read while rows are bound, so visible rows change only when they are bound again.
     */
    public void setHighlight(boolean enabled, String query) {
        this.highlightEnabled = enabled;
        this.highlightQuery = query;
    }

    /**
     * Takes effect on rows created and bound afterwards: contacts that fragmentCallbacks finds among
     * the picked group members are shown checked, in a checkbox shown when checkboxVisible is set.
     */
    public void setFragmentCallbacks(FragmentFunctionsInterface fragmentCallbacks, boolean checkboxVisible) {
        this.fragmentCallbacks = fragmentCallbacks;
        this.checkboxVisible = checkboxVisible;
    }

    /**
     * Taps on a row body are passed to listener as item clicks of parent.
     */
    public void setOnItemClickListener(AdapterView<?> parent, AdapterView.OnItemClickListener listener) {
        this.itemClickParent = parent;
        this.itemClickListener = listener;
    }

    private void notifyItemClicked(Cursor cursor, View itemView, int position) {
        // With no listener set, taps are dropped; otherwise the id comes from getItemId for the
        // same position.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(itemClickParent, itemView, position, getItemId(position));
        }
    }
}
