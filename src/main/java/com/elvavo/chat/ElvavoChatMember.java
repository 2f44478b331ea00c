/*
 * Models one chat participant: its bare jid, local part, room id, chat type, display name, role,
 * active flag, profile and join time. Instances come from a plain jid, from stored participant
 * rows and views, or from member and owner XML elements through parse. They are written back by
 * insertToDatabase and serialized by toXml. resolveDisplayName tries the Elvavo user view, the
 * address book, the stored profile, the nickname Attribute row and the member's own name, in that
 * order. The static currentUserJid and teamJid are shared by every instance.
 */
package com.elvavo.chat;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.channel.packet.extension.UserProfileExtension;
import com.elvavo.database.DBAttribute;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBChatParticipantView;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.database.ManagedObjectFactory$ElvavoUserView;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoStringUtils;
import com.elvavo.utils.UserProfileManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$ChatParticipant;

public class ElvavoChatMember {

	private String jid;
	/**
	 * Holds the part of the jid before "@", or the whole jid when there is no "@". setJid and the
	 * four-argument constructor keep it in step with jid, and getJid rebuilds SMS addresses from
	 * it.
	 */
	private String localPart;
	private String roomId;
	private ElvavoChatType type;
	private String displayName;
	/**
	 * A null value means unknown: isActive then reports true, and insertToDatabase leaves the
	 * stored flag unchanged.
	 */
	private Boolean active;
	private Role role = Role.Member;
	private UserProfile profile;
	/**
	 * Kept as the raw attribute text and parsed only on demand by getJoinedDate.
	 */
	private String joinedOn;

	private static final String logTag = ElvavoChatMember.class.getSimpleName();

	/**
	 * Shared by all members and set through setCurrentUserJid. isCurrentUser and getCurrentUser
	 * read the database setting instead of this field.
	 */
	private static String currentUserJid;
	
	/**
	 * Becomes the display name of team-channel members when they are constructed, so a later
	 * setTeamJid affects only members created afterwards.
	 */
	private static String teamJid = "team@messenger.example";
	
	/**
	 * Leaves every field null except role, which is Member; fromParticipant fills the rest through
	 * setters.
	 */
	protected ElvavoChatMember() {

	}

	public static void setCurrentUserJid(String jid) {
		currentUserJid = jid;
	}

	public static String getCurrentUserJid() {
		return currentUserJid;
	}

	/**
	 * The nickname a user announced in a message, kept as the Attribute row of type "nickname"
	 * named by the jid (the row the participant views join as nickName); null when none.
	 */
	static String getNickname(String jid) {
		if (jid == null) {
			return null;
		}
		// When several rows match, only the first is used.
		List<DBAttribute> rows = new ManagedObjectContext().query(ElvavoTable.Attribute, "type=? AND name=?",
				new String[]{"nickname", jid});
		return rows.isEmpty() ? null : rows.get(0).getValue();
	}

	/**
	 * Stores the nickname on the jid's "nickname" row, updating it when there is one (rows with a
	 * null extra1 never replace each other in the table).
	 */
	static void updateNickname(String jid, String nickname) {
		// A null jid or nickname is ignored and nothing is stored.
		if (jid == null || nickname == null) {
			return;
		}
		ManagedObjectContext moc = new ManagedObjectContext();
		List<DBAttribute> rows = moc.query(ElvavoTable.Attribute, "type=? AND name=?", new String[]{"nickname", jid});
		DBAttribute row;
		if (rows.isEmpty()) {
			row = moc.create(ElvavoTable.Attribute);
			row.setType("nickname");
			row.setName(jid);
		} else {
			row = rows.get(0);
			// Returns before saving when the stored value already matches, so an unchanged
			// nickname writes nothing.
			if (nickname.equals(row.getValue())) {
				return;
			}
		}
		row.setValue(nickname);
		// The single save persists either the newly created row or the changed value.
		moc.save();
	}

	public static void setTeamJid(String jid) {
		teamJid = jid;
	}
	
	/**
	 * Creates a member from the jid of the given DBChatParticipantView and copies its role.
	 */
	public static ElvavoChatMember fromView(DBChatParticipantView identity) {
		if(identity == null) {
			return null;
		}
		
		String jid = identity.getChatParticipantId();
		if(jid == null) {
			return null;
		}
		
		// Strips any resource before the String constructor runs. That constructor can still throw
		// IllegalArgumentException for a multicast jid.
		jid = StringUtils.parseBareAddress(jid);
		ElvavoChatMember chatMember = new ElvavoChatMember(jid);
		// Only the role is copied; room id, display name and active stay unset.
		chatMember.setRole(identity.getRole());
		
		return chatMember;
	}

	/**
	 * A shallow copy: both members share the same profile object.
	 */
	public ElvavoChatMember(ElvavoChatMember chatMember) {
		jid = chatMember.jid;
		localPart = chatMember.localPart;
		roomId = chatMember.roomId;
		type = chatMember.type;
		displayName = chatMember.displayName;
		role = chatMember.role;
		active = chatMember.active;
		profile = chatMember.profile;
		joinedOn = chatMember.joinedOn;
	}
	
	public ElvavoChatMember(String jid) {

		Preconditions.checkNotNull(jid);

		jid = ElvavoStringUtils.parseBareAddress(jid);

		// A team channel becomes SYSTEM_TEAM and is named by teamJid. A multicast jid is rejected.
		// Any other jid becomes NATIVE. The room id stays null in every case.
		if (ChatConstant.isTeamChannel(jid)) {
			setJid(jid);
			setType(ElvavoChatType.SYSTEM_TEAM);
			setDisplayName(teamJid);
		} else if (ChatConstant.isMulticast(jid)) {
			throw new IllegalArgumentException("CANNOT CREATE CHAT MEMBER FOR " + jid + ", NOT A VALID CHAT MEMBER");
		} else {
			setJid(jid);
			setType(ElvavoChatType.NATIVE);
		}
	}

	public ElvavoChatMember(String jid, String roomId, ElvavoChatType type, String displayName) {
		// Type and display name are taken as given, without the team or multicast checks of the
		// String constructor.
		this.jid = StringUtils.parseBareAddress(jid);
		this.localPart = this.jid.contains("@") ? ElvavoStringUtils.parseName(this.jid) : this.jid;
		this.roomId = roomId;
		this.type = type;
		this.displayName = displayName;
	}


	/**
	 * Role is left out although equals compares it; members that are equal still hash the same.
	 * getJid is used, so SMS members hash on the rebuilt address.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		
		result = prime * result + ((getJid() == null) ? 0 : getJid().hashCode());
		// roomId only contributes when it is set
		String roomId = getRoomId();
		if (roomId != null) {
			result = prime * result + roomId.hashCode();
		}
		result = prime * result + ((getType() == null) ? 0 : getType().hashCode());
		
		return result;
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		
		if (obj instanceof ElvavoChatMember) {
			ElvavoChatMember chatMember = (ElvavoChatMember) obj;

			// Role is compared by identity, and two null room ids count as equal.
			if (TextUtils.equals(getJid(), chatMember.getJid())
					&& this.getRole() == chatMember.getRole()
					&& TextUtils.equals(getRoomId(), chatMember.getRoomId())
					&& ((getType() != null && getType().equals(chatMember.getType())) || (getType() == null && chatMember.getType() == null))) {
				return true;
			}
		}

		return false;

	}

	public String getCurrentUserDisplayName() {
		// Passes the current user's jid as the fallback, so a member with no resolvable name is
		// shown as that jid.
		return resolveDisplayName(getCurrentUserJid());
	}

	/**
	 * Resolves the display name of this member. First looks up the Elvavo user by jid, then the address book by
	 * phone number, then the stored user profile, the nickname and the member's own display name.
	 * If all of them are empty, a profile request is made and the given default is returned.
	 */
	public String resolveDisplayName(String defaultDisplayName) {
		
		ElvavoChatType chatMemberType = getType();
		String chatMemberJid = getJid();
		String chatMemberDisplayName = null;
		
		// A member without a type skips the lookups below and goes straight to the profile lookup
		// with its stored jid.
		if(chatMemberType == null){
			Log.error("INVALID chat member:"+toString());
			chatMemberDisplayName = null;
		} else {
			switch(chatMemberType) {
				case SYSTEM_TEAM:
					chatMemberDisplayName = getDisplayName();
					break;
				case SMS:
					// the local part is the whole jid when it has no "@"
					chatMemberJid = this.localPart;
					// append the carrier domain
					chatMemberJid += "@"+ElvavoDatabase$User.carrier.getString();
					// falls through
				case NATIVE:
					DBElvavoUserView elvavoUser = ManagedObjectFactory$ElvavoUserView.getByJid(chatMemberJid);
					// check if JID belongs to a Elvavo contact
					if(elvavoUser != null) {
						chatMemberDisplayName =  elvavoUser.getDisplayName();
					}
					else {
						// Any failure in the address-book lookup is only logged, leaving the name
						// null so the later fallbacks still run.
						try {
							// extract local part (phone number)
							String phoneNumber = ElvavoStringUtils.parseName(chatMemberJid);
							// find the address book entry based on phone number
							DBNativeContact nativeContact = ManagedObjectFactory$NativeContact.findByPhone(phoneNumber);

							if (nativeContact != null) {
								chatMemberDisplayName = nativeContact.getDisplayName();
							}
						} catch (Exception e) {
							Log.warn(logTag, "Cannot get display name from system address book.");
						}
					}
					break;
				default:
					break;
			}
		}
		
		if(Strings.isNullOrEmpty(chatMemberDisplayName)) {
			// SMS members fall back to their local part and never consult the stored profile.
			if (chatMemberType == ElvavoChatType.SMS)
				chatMemberDisplayName = this.localPart;
			else
			{
				DBUserProfile userProfile = ManagedObjectFactory$UserProfile.findByJid(chatMemberJid);
				chatMemberDisplayName = userProfile != null ? userProfile.getName() : null;
			}
		}
		if (Strings.isNullOrEmpty(chatMemberDisplayName)) {
			chatMemberDisplayName = getNickname(chatMemberJid);
		}
		
		if (Strings.isNullOrEmpty(chatMemberDisplayName)) {
			chatMemberDisplayName = getDisplayName();
			if (Strings.isNullOrEmpty(chatMemberDisplayName)) {
				// Asks UserProfileManager to fetch the missing profile, so a later call may find a
				// name once the profile is stored.
				UserProfileManager.getInstance().requestProfile(chatMemberJid);
				return defaultDisplayName;
			}
			else return chatMemberDisplayName;
		}
		
		return chatMemberDisplayName;
	}
	
	public boolean isCurrentUser() {
		try {
			// Compared case-insensitively against the raw stored jid, not getJid, so SMS members
			// compare their unrebuilt jid.
			String currentUserJid = ElvavoDatabase$User.currentUser.getString();
			
			if(currentUserJid != null && currentUserJid.equalsIgnoreCase(this.jid)) {
				return true;
			}
		} catch (Exception e) {
			Log.warn("ElvavoConnect", e.getMessage(), e);
		}
		
		return false;
	}
	
	public static ElvavoChatMember getCurrentUser() {
		try {
			String currentUserJid = ElvavoDatabase$User.currentUser.getString();
			
			if(currentUserJid != null) {
				// Throws for a multicast jid; that exception is caught and logged, and the method
				// returns null.
				return new ElvavoChatMember(currentUserJid);
			}
		} catch (Exception e) {
			Log.warn("ElvavoConnect", e.getMessage(), e);
		}
		
		return null;
	}
	
	public String describe() {
		String address = this.jid;
		
		 // SMS addresses are shown without their domain, e.g. "abc@host" of type SMS gives
		 // "abc(SMS)".
		 if(getType() == ElvavoChatType.SMS && address.contains("@")) {
			 address = ElvavoStringUtils.parseName(address);
		 }
		 
		 return describeJid(address, this.getType());
	}
	
	/**
	 * Null parts are omitted but the parentheses stay, so describeJid(null, null) gives "()".
	 */
	public static String describeJid(String jid, ElvavoChatType type) {
		StringBuilder jidBuilder = new StringBuilder();
		
		if(jid != null) {
			jidBuilder.append(jid);
		}
		
		jidBuilder.append("(");
		if(type != null) {
			jidBuilder.append(type.name());
		}
		jidBuilder.append(")");
		
		return jidBuilder.toString();
	}
	
	/**
	 * Create ChatMember object from given DBChatParticipant.
	 */
	public static ElvavoChatMember fromParticipant(DBChatParticipant participant) {
		// A null participant raises NullPointerException with this message.
		Preconditions.checkNotNull(participant, "participants cannot be null");

		String jid = participant.getJid();
		ElvavoChatMember chatMember = new ElvavoChatMember();
		chatMember.setJid(jid);
		chatMember.setRoomId(participant.getIdentityId());
		chatMember.setType(participant.getIdentityType());
		chatMember.setDisplayName(participant.getIdentityName());
		chatMember.setActive(participant.isActive());
		// The stored role is an int; fromOrigin turns any unknown value into Member.
		chatMember.setRole(Role.fromOrigin(participant.getRole()));
		
		return chatMember;
	}
	
	/**
	 * Looks up the native contact whose id is this member's roomId.
	 */
	public ManagedObject getRoom() {
		// The room id must hold a number, because Long.parseLong throws NumberFormatException
		// otherwise.
		return getRoomId() != null ? ManagedObjectFactory$NativeContact.findByContactId(Long.parseLong(getRoomId())) : null;
	}
	
	/**
	 * Gets or creates the participant of this member in the given room and updates it,
	 * unless its version is newer than changeVersion. A changeVersion of -1 leaves the version untouched.
	 */
	public DBChatParticipant insertToDatabase(String roomId, long changeVersion) {
		
		// The roomId argument selects the participant row. The member's own room id is written
		// separately as the identity id.
		String roomKey = roomId;

		String newRoomId = getRoomId();
		ElvavoChatType newType = getType();
		Role newRole = getRole();
		String newDisplayName = getDisplayName();
		
		if (this.jid == null) {
			Log.error(logTag, "Cannot insert to database, jid is null");
			return null;
		}
		
		ManagedObjectContext managedObjectContext = new ManagedObjectContext();

		DBChatParticipant participant;
		// Creators go through the role-aware lookup; every other role uses the plain one.
		if (newRole == Role.Creator) {
			participant = ManagedObjectFactory$ChatParticipant.getOrCreateParticipantWithRole(this.jid, newType, newRole, roomKey, true, managedObjectContext);
		} else {
			participant = ManagedObjectFactory$ChatParticipant.getOrCreateParticipant(this.jid, newType, roomKey, true, managedObjectContext);
		}
		if(participant != null) {
			// If the stored version is 5, a changeVersion of 3 returns the row unchanged and 7
			// updates it to version 7. A changeVersion of -1 updates the fields but keeps the
			// version.
			if(participant.getVersion() > changeVersion && changeVersion != -1L) {
				Log.error(logTag, "participant.getChangeVersion()> newVersion, will not do update");
				return participant;
			} else {
				/* Change Version */
				if (changeVersion != -1L) {
					participant.setVersion(changeVersion);
				} else {
					Log.error(logTag, "Will not update participate version");
				}
			}

			// The identity id is overwritten even with null, whereas the display name below is
			// written only when it is non-null.
			participant.setIdentityId(newRoomId);
			if (this.active != null) {
				participant.setActive(this.active);
			}
			if (this.joinedOn != null) {
				participant.setJoinedOn(this.joinedOn);
			}
			
			if(newDisplayName != null) {
				participant.setIdentityName(newDisplayName);
			}
			
			// The role is stored as its ordinal. Ordinals 0, 1 and 2 equal the origin values, so
			// fromOrigin reads them back correctly.
			participant.setRole(role.ordinal());

			// One save commits every change made to the participant above.
			managedObjectContext.save();
			
			Log.debug(logTag, "insertToDatabaseWithRoom success, participant, id:"+participant.getId()+" jid:"+participant.getJid()+" active:"+participant.isActive()
					+" role:"+participant.getRole());
			
		} else {
			Log.error(logTag, "insert to database failure, jid:"+this.jid+" roomId:"+roomId);
		}
		
		return participant;
	}

	public String toXml() {
		StringBuilder xml = new StringBuilder();

		xml.append("<member");
		if (joinedOn != null) {
			xml.append(" joinedOn=\"").append(joinedOn).append("\"");
		}
		xml.append(" jid=\"");
		xml.append(this.getJid());
		xml.append("\"");

		// Only Admin gets a role attribute. A Creator is therefore written as a member element
		// with no role, which parse reads back as Member.
		if (role == Role.Admin) {
			xml.append(" role=\"1\"");
		}

		xml.append(">");

		if (this.profile != null) {
			UserProfileExtension profileExtension = new UserProfileExtension(profile);
			xml.append(profileExtension.buildXml());
		}

		xml.append("</member>");
		return xml.toString();
	}

	public static ElvavoChatMember parse(XmlPullParser parser) throws Exception {
		// The caller must position the parser on the member or owner start tag, which the loop
		// handles first.
		if (!(parser.getName().equals("member") || parser.getName().equals("owner"))) {
			return null;
		}
		String memberJid = null;
		String id = null;
		ElvavoChatType type = null;
		String displayName = null;
		UserProfileExtension profileExt = null;
		Role role = Role.Member;
		String joinedOn = null;

		// Walks events until the closing member or owner tag or the end of the document. End tags
		// of nested elements are passed over.
		while (true) {

			int eventType = parser.getEventType();

			if (eventType == XmlPullParser.START_TAG) {

				String tagName = parser.getName();

				switch (tagName) {
					case "owner":
						// An owner element always means Creator.
						memberJid = parser.getAttributeValue(null, "jid");
						joinedOn = parser.getAttributeValue("", "joinedOn");
						role = Role.Creator;
						break;
					case "member":
						memberJid = parser.getAttributeValue(null, "jid");
						joinedOn = parser.getAttributeValue("", "joinedOn");

						String rawRole = parser.getAttributeValue(null, "role");

						// Only the exact value "1" makes an Admin; anything else keeps Member.
						if (rawRole != null && rawRole.equals("1")) {
							role = Role.Admin;
						}
						break;
					case "identity":
						id = parser.getAttributeValue(null, "id");
						String rawType = parser.getAttributeValue(null, "type");
						// nextText consumes the identity element's text, so the loop continues
						// after its end tag.
						displayName = parser.nextText();

						try {
							// An unknown type is only logged and stays null, which makes the
							// member go through the String constructor below.
							type = ElvavoChatType.valueOf(rawType);
						} catch (Exception e) {
							Log.warn("ElvavoConnect", e.getMessage(), e);
						}
						break;
					case "profile":
						profileExt = UserProfileExtension.parseProfile(parser);
						break;
					default:
						Log.error(logTag, "<member> NOT SUPPORTED XML TAG:" + tagName);
						break;
				}
			}
			else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equalsIgnoreCase("member")
						|| parser.getName().equalsIgnoreCase("owner")) {
					break;
				}
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

			parser.next();
		}

		// Without a jid attribute, no member is produced.
		if (memberJid == null){
			return null;
		}
		
		final ElvavoChatMember member;
		// With an identity type, the identity id becomes the room id. Without one, the String
		// constructor applies the team and multicast rules.
		if (type != null) {
			member = new ElvavoChatMember(memberJid, id, type, displayName);
		} else {
			member = new ElvavoChatMember(memberJid);
		}
		
		// Parsed from XMPP packet
		if (profileExt != null) {
			member.profile = profileExt.getProfile();
			
			// Save parsed profile to local DB
			ManagedObjectFactory$UserProfile.updateUserProfile(memberJid, member.profile, null);
		}
		
		// Overrides the role that the constructor set.
		member.role = role;
		if (joinedOn != null) member.setJoinedOn(joinedOn);
		
		return member;
	}

	public String getJid() {
		if(this.getType() == ElvavoChatType.SMS) {
			return localPart+"@sms."+ElvavoDatabase$User.carrier.getString();
		} else {
			return jid;
		}
	}
	
	public void setJid(String jid) {
		this.jid = StringUtils.parseBareAddress(jid);
		this.localPart = this.jid.contains("@") ? ElvavoStringUtils.parseName(this.jid) : this.jid;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public ElvavoChatType getType() {
		return type;
	}

	public void setType(ElvavoChatType type) {
		this.type = type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isActive() {
		// An unknown state counts as active.
		return this.active == null ? true : this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	@Override
	public String toString() {
		return super.toString()+":{jid:"+getJid()+",type:"+(getType() != null ? getType().name() : null)+"}";
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	/**
	 * Each role has a text label and an int origin. The origins match the ordinals, so reordering
	 * the constants would change what insertToDatabase stores.
	 */
	public enum Role{
		Member("Member", 0),
		Admin("Admin", 1),
		Creator("Creator", 2);

		private final String label;
		private final int origin;
		
		private Role(String label, int origin){
			this.label = label;
			this.origin = origin;
		}
		
		public int getOrigin() {
			return origin;
		}
		
		/**
		 * Any other number, e.g. 7, maps to Member.
		 */
		public static Role fromOrigin(int origin) {
			if (Admin.origin == origin) {
				return Admin;
			} else if (Creator.origin == origin) {
				return Creator;
			}

			return Member;
		}
		
		/**
		 * Matches labels exactly and case-sensitively; empty or unmatched text throws
		 * IllegalArgumentException.
		 */
		public static Role fromLabel(String value) {
			if (TextUtils.isEmpty(value)) {
				throw new IllegalArgumentException("Illegal rawRole value: " + value);
			}
			
			for (Role role : values()) {
				if (role.label.equals(value)) {
					return role;
				}
			}
			
			throw new IllegalArgumentException("Role not found: " + value);
		}
	}

	public String getJoinedOn() {
		return joinedOn;
	}

	/**
	 * Returns null when the join time is unset or cannot be parsed; a parse failure is printed and
	 * not rethrown.
	 */
	public Date getJoinedDate() {
		String date = getJoinedOn();
		DateFormat df = ElvavoStringUtils.createDateFormat();
		Date result = null;
		if (date == null) {
			return null;
		}
		try {
			result = df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setJoinedOn(String joinedOn) {
		this.joinedOn = joinedOn;
	}
}
