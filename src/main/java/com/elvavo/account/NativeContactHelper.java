package com.elvavo.account;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.elvavo.Log;
import com.elvavo.text.TextSegmenter;
import com.elvavo.account.dto.ContactInfo;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.IElvavoUser;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.maaiiconnect.R;
import com.elvavo.management.messages.dto.MUMSContactInAddressBook;
import com.elvavo.management.messages.dto.MUMSPhoneInAddressBook;
import com.elvavo.utils.ElvavoRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import com.elvavo.database.ElvavoDatabase$User;

/**
 * Static helpers that move contacts between the platform address book, the local native-contact
 * table and the raw contacts of the app's own account. The class cannot be instantiated.
 */
public class NativeContactHelper {

	static final String TAG = NativeContactHelper.class.getSimpleName();

	/**
	 * Ranks account types when several contacts share a phone number. A later entry wins over an
	 * earlier one, and an unlisted type ranks -1, below every listed type.
	 */
	private static final List<String> SIM_ACCOUNT_TYPES = Arrays.asList("com.google",
			"vnd.sec.contact.sim", "com.anddroid.contacts.sim", "com.android.contacts.sim");

	private NativeContactHelper(){}

	/**
	 * Returns the name unchanged when segmentation yields nothing or throws. Only a segmented name
	 * is rebuilt and lower-cased.
	 */
	private static String toSearchKey(String name){
		if (name==null) return null;

		try {
			TextSegmenter segmenter = TextSegmenter.getInstance();
			final ArrayList<TextSegmenter.TextSegment> segments = segmenter.segment(name);

			if (segments!=null && segments.size()>0){
				final StringBuilder searchKey = new StringBuilder();
				for (TextSegmenter.TextSegment segment : segments) {
					// segments of type 2 contribute their pinyin form, all others their text
					if (2==segment.type)
						searchKey.append(segment.pinyin);
					else
						searchKey.append(segment.text);

				}
				name = searchKey.toString().toLowerCase();
			}
	    } catch (Exception e) {
			Log.warn("ElvavoConnect", e.getMessage(), e);
	    }

	    return name;
	}

	/**
	 * Sort key for grouping names: "Bob" gives "bob", "123" gives "~123", and null or empty gives
	 * "~". '~' is above 'z' in ASCII, so keys that do not start with a letter order after the a–z
	 * keys in plain string comparison.
	 */
	public static String getSectionKey(String displayName) {
		String key = null;
		displayName = toSearchKey(displayName);
		if (Strings.isNullOrEmpty(displayName)) {
			key = "~";
		} else {
			key = displayName.toLowerCase(Locale.ENGLISH);
			char c = key.charAt(0);
			if(c < 'a' || c > 'z') {
				key = "~" + key;
			}
		}
		return key;
	}

	/**
	 * Returns null while no context is available.
	 */
	public static Bitmap getContactThumbnail(long id) {

		Context context = ElvavoDB.getContext();
		if (null == context) {
			return null;
		}

		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // Decodes at half width and half height, so a quarter of the pixels.
	    options.inSampleSize = 2;

		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, getContactUri(id));
		if (input == null) {
			return null;
		}
		Bitmap thumbnail = BitmapFactory.decodeStream(input, null, options);
		try {
			input.close();
		} catch (IOException e) {
		}

		return thumbnail;
	}

	public static Uri getContactUri(long id){

		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	}

	/**
	 * imports the given phone book contacts that have phone numbers
	 */
	protected static Collection<DBNativeContact> importPhoneBookContacts(
			ManagedObjectContext managedObjectContext, Map<Long, ContactInfo> nativeContacts) {
		// Contacts without phones are skipped, as are UIDs for which no object can be created. The
		// result is keyed by contact id, so a repeated id keeps only the last object.
		final long startTime = SystemClock.elapsedRealtime();
		Map<Long, DBNativeContact> newDBContacts = Maps.newHashMapWithExpectedSize(nativeContacts.size());
		Log.debug(TAG, "<ImportPhoneBookContacts>");
		for (Map.Entry<Long, ContactInfo> entry : nativeContacts.entrySet()) {
			Long contactId = entry.getKey();
			ContactInfo info = entry.getValue();
			if (info.getPhones().isEmpty()) {
				continue;
			}
			// The row of this UID is updated; a UID not stored yet gets a new row.
			final List<DBNativeContact> uidRows = managedObjectContext.query(ElvavoTable.NativeContact, "contactUid=?", new String[]{info.getUid()});
			final DBNativeContact nativeContact = uidRows.isEmpty() ? managedObjectContext.<DBNativeContact>create(ElvavoTable.NativeContact) : uidRows.get(0);
			if (uidRows.isEmpty() && nativeContact != null) {
				nativeContact.setContactUid(info.getUid());
			}
			if (nativeContact == null) {
				Log.error(TAG, "DB Cannot create object?");
				continue;
			}

			Log.debug(TAG, new StringBuilder("Import Contact to DB. Name: ")
			.append(info.getName()).append(" Phones: ").append(info.getPhones())
			.append("Contact ID: ").append(contactId)
			.append(" UID: ").append(info.getUid()).toString());
			// The stored version is ContactInfo.type, which getNativeContactInfo builds as the sum
			// of the row versions. computeContactSync compares against it to detect changes.
			nativeContact.setVersion(info.type);
			nativeContact.setContactId(info.getId());
			nativeContact.setNativePhones(info.getPhones());
			nativeContact.setEmails(info.getEmails());

			String displayName = info.getName();
			// An empty name falls back to the current user's JID.
			if (TextUtils.isEmpty(displayName)) {
				displayName = ElvavoChatMember.getCurrentUserJid();
			}
			nativeContact.setDisplayName(displayName);
			newDBContacts.put(contactId, nativeContact);
		}
		final long finishTime = SystemClock.elapsedRealtime();
		Log.debug(TAG, "[TIME USED] importPhoneBookContacts:" + (finishTime - startTime));
		return newDBContacts.values();
	}

	/**
	 * exports the native contact IDs to the matching Elvavo users
	 */
	protected static Collection<DBElvavoUser> exportElvavoUserContactIds(
			ManagedObjectContext managedObjectContext, Map<Long, ContactInfo> nativeContacts) {
		// Only users that are DBElvavoUser instances and whose contact id differs are changed. Each
		// of them is attached to the given context and returned. Users found by phone that are not
		// DBElvavoUser instances are left out.
		final long startTime = SystemClock.elapsedRealtime();
		List<DBElvavoUser> dbElvavoUsers = Lists.newArrayList();

		Log.debug(TAG, "<ExportElvavoUserContactId>");
		for (ContactInfo info : nativeContacts.values()) {
			final Long contactId = info.getId();
			for (String phone : info.getPhones()) {
				IElvavoUser user = ManagedObjectFactory$ElvavoUser.findByPhoneNumber(phone);
				if (user == null) continue;
				if (user instanceof DBElvavoUser && user.getContactId() != contactId) {
					Log.debug(TAG, new StringBuilder("Export Contact ID in ElvavoUser. Name: ")
							.append(info.getName()).append(" Old ID: ").append(user.getContactId())
							.append(" New ID: ").append(contactId).append(" Search Phone : ").append(phone)
							.append(" UID: ").append(info.getUid()).toString());

					final DBElvavoUser admUser = (DBElvavoUser) user;
					admUser.setContactId(contactId);

					managedObjectContext.attach(admUser);

					dbElvavoUsers.add(admUser);
				}
			}
		}
		final long finishTime = SystemClock.elapsedRealtime();
		Log.debug(TAG, "[TIME USED] exportElvavoUserContactId:" + (finishTime - startTime));
		return dbElvavoUsers;
	}

	/**
	 * Caution:
	 *     The Map<Long, MUMSContactInAddressBook> parameter is very important.
	 */
	protected static ManagedObjectContext computeContactSync(Set<String> toDeleteRIDs,
			Map<Long, MUMSContactInAddressBook> toSyncContacts, boolean isFullSync) {
		// Fills the caller's toDeleteRIDs and toSyncContacts, and returns a new context holding
		// the imported native contacts. With isFullSync every address-book contact is synced and
		// nothing is added to toDeleteRIDs.
		final long startTime = SystemClock.elapsedRealtime();
		final ContactSnapshot currentState = new ContactSnapshot();

		// The address-book read and the DB read run as two parallel tasks. Each stores its result
		// and wakes the waiter under the snapshot's monitor.
		new ElvavoRunnable() {
			@Override
			public void run() {
				long startTime = SystemClock.elapsedRealtime();
				synchronized (currentState) {
					try {
						currentState.addressBookContacts = getNativeContactInfo();
					} catch (RuntimeException e) {
						currentState.failure = e;
					}
					currentState.notifyAll();
				}
				long finishTime = SystemClock.elapsedRealtime();
				Log.debug(TAG, "[TIME USED] getContactInfo: " + (finishTime - startTime));
			}
		}.submit();

		new ElvavoRunnable() {
			@Override
			public void run() {
				long startTime = SystemClock.elapsedRealtime();
				synchronized (currentState) {
					try {
						currentState.dbContacts = getCurrentDBNativeContacts();
					} catch (RuntimeException e) {
						currentState.failure = e;
					}
					currentState.notifyAll();
				}
				long finishTime = SystemClock.elapsedRealtime();
				Log.debug(TAG, "[TIME USED] getContactVersionFromElvavo: " + (finishTime - startTime));
			}
		}.submit();

		do {
			// Wait until both currentAddressBookContacts / currentDBNativeContacts are fetched.
			synchronized (currentState) {
				if (currentState.addressBookContacts != null && currentState.dbContacts != null) {
					break;
				}
				if (currentState.failure != null) {
					throw currentState.failure;
				}
				// Both fields are checked under the same lock before waiting, so a notify sent
				// before this thread waits is not lost. Interrupts are ignored and the loop waits
				// again. It exits once both fields are non-null, or throws a fetch task's failure.
				try {
					currentState.wait();
				} catch (InterruptedException tr) {
				}
			}
		} while (true);

		final long endTime = SystemClock.elapsedRealtime();

		Log.debug(TAG, new StringBuilder("[TIME USED] getContactInfo and getContactVersionFromElvavo:")
		.append(endTime - startTime).toString());
		Log.debug(TAG, new StringBuilder("Fetching Native contacts done! ")
		.append("currentAddressBookContacts: ").append(currentState.addressBookContacts.size())
		.append(" currentDBNativeContacts: ").append(currentState.dbContacts.size()).toString());

		// Step 1: Calculate the contacts to be imported to ADM database => differentialContacts
		Map<Long, ContactInfo> differentialContacts = Maps.newHashMapWithExpectedSize(
				currentState.dbContacts.isEmpty() ? 10 : currentState.addressBookContacts.size());

		// Each visited UID is removed from dbContacts at the end of its pass. Afterwards
		// dbContacts holds only the contacts no longer in the address book.
		for (ContactInfo nativeInfo : currentState.addressBookContacts) {
			long contactId = nativeInfo.getId();
			// Full-sync: Add ALL native contacts to differential contacts, because all records will be removed from database.
			if (isFullSync) {
				// Contacts from getNativeContactInfo always have at least one phone, so
				// toAddressBookContact does not return null here.
				toSyncContacts.put(contactId, toAddressBookContact(nativeInfo));
				differentialContacts.put(contactId, nativeInfo);
				continue;
			}
			// Partial-sync: Determine the contacts to be included in differential contacts
			DBNativeContact dbContact = currentState.dbContacts.get(nativeInfo.getUid());
			// Versions are sums of row versions; for example, rows at 3 and 5 give 8.
			int localVersion = dbContact != null ? dbContact.getVersion() : -1; // -1: local version doesn't exist in DB

			boolean includeContact = localVersion < 0;	// Insert all contacts when DB has no local version

			// Unchanged version (remote -> info.type, local -> dbContact.getVersion()) means no change.
			if (!includeContact && localVersion != nativeInfo.type) {
				// Version differs: compare phones and display name to see if any changes
				final Set<String> newPhones = nativeInfo.getPhones();
				final Set<String> oldPhones = Sets.newHashSet(dbContact.getNativePhones());
				final String newName = nativeInfo.getName();
				final String oldName = dbContact.getDisplayName();
				// A version change alone is not enough. The contact is sent only when its phone
				// set or display name differs from the stored one.
				includeContact = !newPhones.equals(oldPhones) || !newName.equals(oldName);
			}
			if (includeContact) {
				toSyncContacts.put(contactId, toAddressBookContact(nativeInfo));
				differentialContacts.put(contactId, nativeInfo);
			}
			currentState.dbContacts.remove(nativeInfo.getUid());
		}

		/*
		 * After the for-loop
		 * There might be remaining items in currentDBNativeContacts, which are the items that
		 * the user has deleted from phonebook
		 */

		Set<String> toBeRemoved = currentState.dbContacts.keySet();
		// toBeRemoved is a live key view of dbContacts, so clearing the map in a full sync also
		// empties it. A partial sync deletes those rows locally and reports their UIDs to the
		// caller.
		if (isFullSync) {
			currentState.dbContacts.clear();
			DBNativeContact.deleteAll();
		} else {
			DBNativeContact.deleteByContactUids(toBeRemoved);
			toDeleteRIDs.addAll(toBeRemoved);
		}

		Log.debug(TAG, "Action Delete  size:" + toDeleteRIDs.size());
		Log.debug(TAG, "Action Sync    size:" + toSyncContacts.size());

		// A fresh context, separate from the ones used to read the DB, collects the new and
		// updated native contacts for the caller.
		ManagedObjectContext remoteManagedObjectContext = new ManagedObjectContext();

		importPhoneBookContacts(remoteManagedObjectContext, differentialContacts); // inclusive insert/update
		final long finishTime = SystemClock.elapsedRealtime();

		Log.debug(TAG, "[TIME USED] updatedChangedContacts:" + (finishTime - startTime));
		return remoteManagedObjectContext;
	}

	/**
	 * Matches runs of anything but '+' and digits. Removing them turns "+1 (212) 555-0100" into
	 * "+12125550100".
	 */
	private static final Pattern NON_PHONE_PATTERN = Pattern.compile("[^+\\d]+");

	/**
	 * Reads the email and phone rows of all contacts and groups them by contact id. Phones are
	 * normalized and deduplicated across contacts, and contacts left without a phone are dropped.
	 * Never returns null: an empty or missing cursor gives an empty collection.
	 */
	protected static Collection<ContactInfo> getNativeContactInfo() {
		Log.debug(TAG, "<GetContactInfo>");

		String contactType[] = new String[] {
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };

		Cursor managedCursor = ElvavoCursorFactory.queryNativeContacts(contactType);

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String countryISO = ElvavoDatabase$User.isoCountryCode.getString();

		Map<Long, ContactInfo> contacts = Maps.newHashMapWithExpectedSize(0);
		Map<String, Long> phones = new HashMap<String, Long>();

		if (managedCursor != null && !managedCursor.isClosed()) {
			if (!managedCursor.moveToFirst()) {
				managedCursor.close();
				return contacts.values();
			}

			contacts = Maps.newHashMapWithExpectedSize(Math.max(1000, managedCursor.getCount()));

			final int colIndexContactID = managedCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
			final int colIndexMimeType = managedCursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
			final int colIndexDisplayName = managedCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
			final int colIndexData1 = managedCursor.getColumnIndex(ContactsContract.Data.DATA1);
			final int colIndexAccountType = managedCursor.getColumnIndex("account_type");
			final int colIndexVersion = managedCursor.getColumnIndex("version");
			do {
				long contactId = managedCursor.getLong(colIndexContactID);
				String mimeType = managedCursor.getString(colIndexMimeType);
				String displayName = managedCursor.getString(colIndexDisplayName);
				String accountType = managedCursor.getString(colIndexAccountType);
				String value = managedCursor.getString(colIndexData1);
				int version = managedCursor.getInt(colIndexVersion);

				// A contact spans one row per email or phone. The first row creates the entry with
				// its display name and account type; later rows only add to the version.
				ContactInfo info = contacts.get(contactId);
				if (info == null) {
					info = new ContactInfo(contactId, displayName, accountType, version);
					contacts.put(contactId, info);
				} else {
					// type accumulates row versions; for example, three rows at version 2 give 6.
					info.type += version;
				}

				if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
					info.addEmail(value);
				} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
					try {
						// Numbers are formatted as E.164 using the user's region. A number that
						// fails to parse keeps its raw text and is only stripped below.
						value = phoneUtil.format(phoneUtil.parse(value, countryISO),
								PhoneNumberFormat.E164);
					} catch (NumberParseException e) {}

					// Insert the contacts only when value is not duplicated
					final String key = NON_PHONE_PATTERN.matcher(value).replaceAll("");
					// A number already owned by a contact moves only when the new row's account
					// type ranks higher in SIM_ACCOUNT_TYPES. On a tie the first owner keeps it,
					// which includes the same number appearing twice in one contact.
					if (phones.containsKey(key)) {
						Long duplicatedContactId = phones.get(key);
						ContactInfo duplicated = contacts.get(duplicatedContactId);
						int newIndex = SIM_ACCOUNT_TYPES.indexOf(accountType);
						int oldIndex = SIM_ACCOUNT_TYPES.indexOf(duplicated.getAlias());
						if (newIndex > oldIndex) {
							duplicated.removePhone(key);
							info.addPhone(key);
							phones.put(key, contactId);
						}
					} else {
						phones.put(key, contactId);
						info.addPhone(key);
					}
				}
			} while (managedCursor.moveToNext());
			// Clean up empty Contacts.
			managedCursor.close();

			// Email-only contacts end up with no phones and are removed here, so every returned
			// contact has at least one phone.
			Iterator<Map.Entry<Long, ContactInfo>> iterator = contacts.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Long, ContactInfo> entry = iterator.next();
				if (entry.getValue().getPhones().isEmpty()) {
					iterator.remove();
				} else {
					ContactInfo contact = entry.getValue();
					Log.debug(TAG, new StringBuilder("Native Phone Book. Name: ")
					.append(contact.getName()).append(" Phones: ").append(contact.getPhones())
					.append(" Contact ID: ").append(contact.getId())
					.append(" UID: ").append(contact.getUid()).toString());
				}
			}
		}
		return contacts.values();
	}

	/**
	 * Loads every stored native contact keyed by contact UID. If two rows share a UID, the later
	 * one in query order wins.
	 */
	protected static Map<String, DBNativeContact> getCurrentDBNativeContacts() {
		Log.debug(TAG, "<GetCurrentDBNativeContacts>");

		ManagedObjectContext context = new ManagedObjectContext();
		List<DBNativeContact> nativeContacts = context.query(ElvavoTable.NativeContact,
				null, null);

		Map<String, DBNativeContact> nativeContactMap = Maps.newHashMapWithExpectedSize(nativeContacts.size());

        for (DBNativeContact nativeContact : nativeContacts) {
            nativeContactMap.put(nativeContact.getContactUid(), nativeContact);
        }

        return  nativeContactMap;
	}

	/**
	 * Shared between the two fetch tasks and the waiting thread in computeContactSync. A null
	 * field means that fetch has not finished or has failed; a failure is kept in failure. All
	 * fields are read and written under this object's monitor.
	 */
	private static class ContactSnapshot  {
		Collection<ContactInfo> addressBookContacts = null;
		Map<String, DBNativeContact> dbContacts = null;
		RuntimeException failure = null;
	}

	/**
	 * Returns null for a contact without phones. Empty phone and email entries are skipped, and
	 * the whole display name goes into the first name.
	 */
	private static MUMSContactInAddressBook toAddressBookContact(ContactInfo contactInfo) {
		if (contactInfo.getPhones().isEmpty()) {
			return null;
		}
		MUMSContactInAddressBook remoteContact = new MUMSContactInAddressBook();
		remoteContact.setUid(contactInfo.getUid());
		remoteContact.setFirstName(contactInfo.getName());
		String contactId = String.valueOf(contactInfo.getId());

		for (String entry : contactInfo.getPhones()) {
			if (TextUtils.isEmpty(entry)) {
				Log.debug("This contact has empty number. Contact ID: " + contactId);
				continue;
			}
			MUMSPhoneInAddressBook phoneNum = new MUMSPhoneInAddressBook();
			phoneNum.setPhoneNumber(entry);
			remoteContact.addPhoneNumber(phoneNum);
		}
		for (String email : contactInfo.getEmails()) {
			if (TextUtils.isEmpty(email)) {
				Log.debug("This contact has empty email. Contact ID: " + contactId);
				continue;
			}
			remoteContact.addEmailAddress(email);
		}
		Log.debug(TAG, new StringBuilder("Create new MUMSContactInAddressBook. First Name: ")
		.append(remoteContact.getFirstName()).append(" Phones: ").append(remoteContact.getPhoneNumbers())
		.append(" Emails: ").append(remoteContact.getEmailAddresses())
		.append(" UID: ").append(remoteContact.getUid()).toString());
		return remoteContact;
	}

	/**
	 * adds a link of the Elvavo user to the native contacts by adding
	 * batch operations for the contacts provider
	 *
	 * @param context
	 *            : app context
	 * @param rawContactId
	 *            : -1 if the user is not linked yet
	 * @param nativeContact
	 *            : the native contact of the user
	 * @param elvavoUser
	 *            : to be linked
	 * @param ops
	 *            : the batch operation
	 * @param pendingAddJIDs
	 *            : raw contacts already added in this batch
	 * @return the back reference index of the new raw contact, -1 for a null rawContactId,
	 *         -2 if already pending in this batch or -3 if an existing raw contact was updated
	 */
	public static int linkToElvavoUser2(Context context,
			Long rawContactId,
			DBNativeContact nativeContact, DBElvavoUser elvavoUser,
			ArrayList<ContentProviderOperation> ops,
			Hashtable<String, Integer> pendingAddJIDs) {
		// A null id returns -1 before anything is added to ops.
		if (rawContactId == null)
			return -1;

		long contactId = nativeContact.getContactId();
		String elvavoJID = elvavoUser.getJid();
		String elvavoPhone = elvavoUser.getPhone();
		String accountType = Authenticator.getAccountType(context);
		// jidPhone identifies the linked raw contact. It is the SOURCE_ID of the insert and the
		// key in pendingAddJIDs, so each JID and phone pair is inserted at most once per batch.
		String jidPhone = elvavoJID + "_" + elvavoPhone;
		String accountName = ElvavoDatabase$User.getPhoneNumber();
		String addressBookProvider = context.getString(R.string.conf_app_name);

		// Check if phone number has real name, then use real name
		String elvavoDisplayName = nativeContact.getDisplayName();

		// phone name was not found, search by another name
		if (TextUtils.isEmpty(elvavoDisplayName)) {
			// Fallback order for the name: the native contact's name, then the phone number if the
			// user has a native contact, otherwise the user's own display name, then the current
			// user's JID.
			boolean phoneExists = elvavoUser.hasNativeContact();

			// if there is phone name for this record, use this
			if (phoneExists) {
				// use phone number as name
				elvavoDisplayName = elvavoPhone;
			}
			else {
				// use user stored name
				elvavoDisplayName = elvavoUser.getDisplayName();
			}

			// still null the current user name
			if (TextUtils.isEmpty(elvavoDisplayName))
				elvavoDisplayName = ElvavoChatMember.getCurrentUserJid();
		}

		// Check if need to add new raw contact, or update exist raw contact
		boolean bAddRawContact = false;
		int rawContactRef;
		// A pending entry takes precedence over rawContactId, so a second call for the same pair
		// in one batch adds no operations and returns -2.
		if (pendingAddJIDs.containsKey(jidPhone))
		{
			// Skip if already in pending list (in the same batch)
			rawContactRef = -2;
		}
		else if (rawContactId == -1)
		{
			// (Inside same batch) rawContactId of -1 means not previous linked
			bAddRawContact = true;
			rawContactRef = -1;
		}
		else
		{
			// Found exisitng record in database, overwrite it
			rawContactRef = -3;
		}


		if (bAddRawContact)
		{
			Log.debug(TAG, "linkToElvavoUser(): jid:" + elvavoJID + " phone:" + elvavoPhone + " contactId:" + contactId + " (new)");

			// The raw contact insert must be the first op added here. Its index in ops is
			// rawContactRef, and every data row below takes its RAW_CONTACT_ID from that result by
			// back reference. Putting another op before it would link the rows to the wrong
			// result.
			rawContactRef = ops.size();
			pendingAddJIDs.put(jidPhone, rawContactRef);

			// Add the raw contact of the account
			ops.add(ContentProviderOperation
					.newInsert(withSyncAdapterFlag(ContactsContract.RawContacts.CONTENT_URI))
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME,
							accountName).withValue(
							ContactsContract.RawContacts.SOURCE_ID, jidPhone)
							.withValue(ContactsContract.RawContacts.DIRTY, 1).build());

			// UNGROUPED_VISIBLE set to 1 makes this account's contacts that belong to no group
			// visible in the address book.
			ops.add(ContentProviderOperation
					.newInsert(withSyncAdapterFlag(ContactsContract.Settings.CONTENT_URI))
					.withValue(ContactsContract.Settings.ACCOUNT_TYPE, accountType)
					.withValue(ContactsContract.Settings.ACCOUNT_NAME, accountName)
					.withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1).build());

			// Mime type
			ops.add(ContentProviderOperation
					.newInsert(withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI))
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID, rawContactRef)
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).build());

			// add call link. id = JID
			ops.add(ContentProviderOperation
					.newInsert(withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI))
					.withValueBackReference(
							ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, rawContactRef)
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactSyncAdapter.getCallMimeType(context))
									.withValue(ContactsContract.Data.DATA1, elvavoJID)
									.withValue(ContactsContract.Data.DATA2,
											addressBookProvider)
											.withValue(ContactsContract.Data.DATA3,
													context.getString(R.string.ss_free_call) + " : " + elvavoPhone)
													.withValue(ContactsContract.Data.DATA4, elvavoPhone)
													.withValue(ContactsContract.Data.DATA5, accountType).build());

			// add chat link. id = JID
			ops.add(ContentProviderOperation
					.newInsert(withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI))
					.withValueBackReference(
							ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, rawContactRef)
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactSyncAdapter.getMessageMimeType(context))
									.withValue(ContactsContract.Data.DATA1, elvavoJID)
									.withValue(ContactsContract.Data.DATA2,
											addressBookProvider)
											.withValue(ContactsContract.Data.DATA3,
													context.getString(R.string.ss_freechat) + " : " + elvavoPhone)
													.withValue(ContactsContract.Data.DATA4, elvavoPhone)
													.withValue(ContactsContract.Data.DATA5, accountType).build());

			// add name link. id = JID
			ops.add(ContentProviderOperation
					.newInsert(withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI))
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
							rawContactRef)
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
											elvavoDisplayName).withYieldAllowed(true)
											.withValue(
													ContactsContract.Data.DATA11,
													elvavoJID)
													.withValue(
															ContactsContract.Data.DATA12,
															elvavoPhone).withValue(
															ContactsContract.Data.DATA13,
															accountType).build());

			// add profile. id = JID
			ops.add(ContentProviderOperation
					.newInsert(withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI))
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
							rawContactRef)
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactSyncAdapter.getProfileMimeType(context))
									.withValue(ContactsContract.Data.DATA1, elvavoJID).build());
		}
		else
		{
			// Updates match rows by MIME type, JID, phone and account type rather than by
			// rawContactId. Rows that do not match are left unchanged, and no rows are inserted.
			Log.debug(TAG, "linkToElvavoUser(): jid:" + elvavoJID + " phone:" + elvavoPhone + " contactId:" + contactId + " (update)");

			// update call link. id = JID
			ops.add(ContentProviderOperation
					.newUpdate(withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI))
					.withSelection("mimetype = ? AND data1 = ? AND data4 = ? AND data5 = ? ",
							new String[] {ContactSyncAdapter.getCallMimeType(context),
								elvavoJID,
								elvavoPhone,
								accountType})
								.withValue(ContactsContract.Data.DATA2,
										addressBookProvider)
										.withValue(ContactsContract.Data.DATA3,
												context.getString(R.string.ss_free_call) + " : " + elvavoPhone)
												.build());


			// update chat link. id = JID
			ops.add(ContentProviderOperation
					.newUpdate(withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI))
					.withSelection("mimetype = ? AND data1 = ? AND data4 = ? AND data5 = ? ",
							new String[] {ContactSyncAdapter.getMessageMimeType(context),
								elvavoJID,
								elvavoPhone,
								accountType})
								.withValue(ContactsContract.Data.DATA2,
										addressBookProvider)
										.withValue(ContactsContract.Data.DATA3,
												context.getString(R.string.ss_freechat) + " : " + elvavoPhone)
												.build());

			// update name link. id = JID
			ops.add(ContentProviderOperation
					.newUpdate(withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI))
					.withSelection("mimetype = ? AND data11 = ? AND data12 = ? AND data13 = ? ",
							new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
								elvavoJID,
								elvavoPhone,
								accountType})
								.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
										elvavoDisplayName).withYieldAllowed(true).build());
		}

		return rawContactRef;
	}

	/**
	 * With CALLER_IS_SYNCADAPTER the provider treats the change as coming from the sync adapter.
	 * It does not mark rows dirty, and deletes remove rows instead of only flagging them.
	 */
	private static Uri withSyncAdapterFlag(Uri uri) {
		return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
	}

	/**
	 * unlinks all Elvavo users in the native contacts by removing
	 * all raw contacts of the app's account type
	 *
	 * @return the number of removed raw contacts, or -1 on failure
	 */
	public static int unlinkAllElvavoUsers() {

		Log.debug(TAG,"unlinkAllElvavoUsers!");

		final Context context = ElvavoDB.getContext();
		String accountType = Authenticator.getAccountType(context);

		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// A single delete removes every raw contact of this account type. It carries the
		// sync-adapter flag, so the rows are removed rather than marked deleted.
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
						.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
						.withSelection(ContactsContract.RawContacts.ACCOUNT_TYPE + "=?",
								new String[] {String.valueOf(accountType)});
		builder.withYieldAllowed(true);
		ops.add(builder.build());

		// apply the ops
		ContentProviderResult[] results;
		try {
			results = context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.error(TAG, "Exception encountered while inserting contact: " + e);
			// Any exception from applyBatch gives -1, and nothing is retried.
			return -1;
		}

		int deletedRIDs = results[0].count;
		Log.debug(TAG, "Removed: " + deletedRIDs + " linked users from android address book");
		return deletedRIDs;
	}

	/**
	 * unlinks the Elvavo user in the native contacts by adding operations
	 * that remove its data rows and raw contact
	 *
	 * @param elvavoUser
	 *            : to be unlinked
	 * @param ops
	 *            : the batch operation
	 */
	public static void unlinkElvavoUser(DBElvavoUser elvavoUser, ArrayList<ContentProviderOperation> ops) {

		// Both ops select by the user's stored raw id, with the data rows queued before the raw
		// contact. Nothing is applied here; the caller applies ops.
		ops.add(ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
				.withSelection("raw_contact_id=?",
						new String[] { String.valueOf(elvavoUser.getAddressBookIntegrationRawId()) }).build());

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
						.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
						.withSelection(ContactsContract.RawContacts._ID + "=?",
								new String[] { String.valueOf(elvavoUser.getAddressBookIntegrationRawId()) });
		builder.withYieldAllowed(true);
		ops.add(builder.build());
	}

}
