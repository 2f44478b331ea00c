/*
 * Applies roster items to the local database through a ManagedObjectContext and queues contact
 * link and unlink work. addEntry stores profiles, creates or updates ElvavoUser rows keyed by jid
 * and contact id, records extra phone identities, and moves numbers between a native contact's
 * number sets. removeEntry marks users deleted or queues unlinks. processedKeys is per-batch
 * memory that stops duplicate rows from being created. The expected order is reset, then addEntry
 * or removeEntry for each item, then applyBatch to start the queued sync tasks.
 */
package com.elvavo.roster;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.elvavo.Log;
import com.elvavo.account.ContactSyncExecutor;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.database.DBAdditionalIdentity;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.DBSocialContact;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.roster.ElvavoRosterItem.RosterContact;
import com.elvavo.roster.ElvavoRosterItem.RosterElvavoContact;
import com.elvavo.roster.ElvavoRosterItem.RosterNativeContact;
import com.elvavo.roster.ElvavoRosterItem.RosterSocialContact;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.util.StringUtils;
import com.elvavo.database.ElvavoDatabase$User;

public class ElvavoRosterStorage {
	private static final String logTag = ElvavoRosterStorage.class.getSimpleName();
	
	/**
	 * Keys are jid and contactId joined as text, e.g. "a@b" and -5 give "a@b-5". They stop a
	 * second ElvavoUser row being created for the same pair before the first is queryable.
	 */
	private Set<String> processedKeys = Sets.newHashSet();
	private Map<String, Long> idCache = Maps.newHashMap();

	/**
	 * Collects link tasks from addNativeEntry and unlink tasks from removeNativeEntry until
	 * applyBatch starts them.
	 */
	private final ContactSyncExecutor syncExecutor = new ContactSyncExecutor();
	private final boolean syncEnabled;

	public ElvavoRosterStorage(boolean isSyncEnabled) {
		// always enabled
		syncEnabled = true;
	}

	// Synthetic negative contact id derived from the jid's hash
	private static long computeContactId(String jid) {
		// The mask turns the int hash into an unsigned 32-bit value before negation, so results
		// lie between -4294967295 and 0. A hash of -1 gives -4294967295, and a hash of 5 gives -5.
		// Equal jids give equal ids, so repeat calls find the same row.
		return -(jid.hashCode() & 0xFFFFFFFFL);
	}

	/**
	 * Clears the per-batch state. Call it between sync runs so keys from an earlier batch do not
	 * block row creation.
	 */
	public void reset() {
		processedKeys.clear();
		idCache.clear();
		syncExecutor.reset();
	}

	/**
	 * Nothing is started when the connection has no context.
	 */
	public void applyBatch() {
		Log.debug(logTag, "Elvavo Integration -> Applying batch operation");
		Context context = ElvavoConnectImpl.getInstance().getContext();
		if (context != null) {
			syncExecutor.start(context, ElvavoConnectImpl.getInstance());
		}
	}

	/**
	 * Recreates the set if the field is null, so callers never receive null.
	 */
	public Set<String> getProcessedKeys() {
		if (processedKeys == null) {
			processedKeys = Sets.newHashSet();
		}
		return processedKeys;
	}
	
	/**
	 * The profile is stored first. An item with no contacts becomes a jid-only Elvavo user. A
	 * native contact with an empty normalized number is removed rather than added. Social contacts
	 * are ignored here.
	 */
	public void addEntry(ElvavoRosterItem item, String version, ManagedObjectContext moc) {
		Log.debug(logTag, "addEntry version:" + version + " items.contacts:" + (item.contacts == null?0:item.contacts.size()));
		String itemJid = item.jid;
		// parseName keeps the part before '@', e.g. "+852123" from "+852123@host". It is compared
		// below with the phone number.
		String itemJidNormalized = StringUtils.parseName(itemJid);
		
		if (item.userProfile != null) {
			ManagedObjectFactory$UserProfile.updateUserProfile(itemJid, item.userProfile.getProfile(), moc);
		} else if (item.profileId != null && ManagedObjectFactory$UserProfile.findByJid(itemJid, moc) == null) {
			// The profile table keeps no profile id, so an item naming only one gets a jid-only row.
			DBUserProfile profileRow = moc.create(ElvavoTable.UserProfile);
			profileRow.setJid(itemJid);
		}

		// A null or empty contact collection still records the jid through addElvavoEntry, with no
		// phone set.
		if (item.contacts == null || item.contacts.size() == 0) {
			addElvavoEntry(null, item, moc);
		} else {
			for (RosterContact contact : item.contacts) {
				if (contact instanceof RosterElvavoContact) {
					addElvavoEntry((RosterElvavoContact)contact, item, moc);
				} else if (contact instanceof RosterNativeContact) {
					RosterNativeContact nativeContact = (RosterNativeContact)contact;
					if (TextUtils.isEmpty(nativeContact.getNormalizedPhoneNumber())) {
						removeNativeEntry(nativeContact.getContactId(), item.jid, moc);
					} else {
						addNativeEntry(nativeContact, item, moc);
						// Additional Identity
						String phoneNumberNormalized = nativeContact.getNormalizedPhoneNumber();
						if (!phoneNumberNormalized.startsWith("+")) {
							phoneNumberNormalized = "+" + phoneNumberNormalized;
						}
						// The identity is added only when the jid's local part differs from the
						// plus-prefixed number. With jid alice@host and number 852123, +852123 is
						// stored; with jid +852123@host, nothing is stored. Each call creates a
						// new row.
						if (itemJidNormalized != null && !itemJidNormalized.equals(phoneNumberNormalized)) {
							DBAdditionalIdentity additionalIdentity = moc.create(ElvavoTable.AdditionalIdentity);
							additionalIdentity.setJid(itemJid);
							additionalIdentity.setAdditionalId(phoneNumberNormalized);
						}
					}
				}
			}
		}
	}

	/**
	 * contact is null for jid-only items, and then the phone is left unchanged. The contact id is
	 * computed from the jid, never taken from the contact.
	 */
	private void addElvavoEntry(RosterElvavoContact contact, ElvavoRosterItem item, ManagedObjectContext moc) {
		Log.debug(logTag, "    addElvavoEntry");

		String jid = item.jid;
		long contactId = computeContactId(jid);

		String condition = "jid=? AND contactId=?";

		String[] conditionArgs = { jid, String.valueOf(contactId) };
		List<DBElvavoUser> users = moc.query(ElvavoTable.ElvavoUser, condition, conditionArgs);

		// If no row matches and the key was already seen in this batch, users stays empty and the
		// loop below updates nothing, so the repeat is dropped.
		if (users.isEmpty() && !getProcessedKeys().contains(jid + contactId)) {
			DBElvavoUser dberNative = moc.create(ElvavoTable.ElvavoUser);
			users = Lists.newArrayListWithCapacity(1);
			users.add(dberNative);
			getProcessedKeys().add(jid + contactId);
		}

		// Every matching row is updated, not only the first.
		for (DBElvavoUser elvavoUser : users) {
			elvavoUser.setJid(jid);
			elvavoUser.setContactId(contactId);
			elvavoUser.setCarrier(StringUtils.parseServer(jid));
			elvavoUser.setStatus(item.name);
			elvavoUser.setVerified(item.verified);

			if (contact != null) {
				String phoneNumberNormalized = contact.getNormalizedPhoneNumber();
				String phoneNumber = contact.getPhoneNumber();
				phoneNumber = toE164Number(phoneNumber, phoneNumberNormalized);
				elvavoUser.setPhone(phoneNumber);
			}
		}
	}

	/**
	 * The native contact is found by its uid; a missing one is logged and the item skipped. The
	 * ElvavoUser row is keyed by jid and that native contact's numeric contactId.
	 */
	private void addNativeEntry(RosterNativeContact contact, ElvavoRosterItem item, ManagedObjectContext moc) {
		Log.debug(logTag, "    addNativeEntry");

		String jid = item.jid;
		String contactUID = contact.getContactId();

		List<DBNativeContact> uidMatches = moc.query(ElvavoTable.NativeContact, "contactUid=?", new String[]{contactUID});
		DBNativeContact nativeContact = uidMatches.isEmpty() ? null : uidMatches.get(0);

		if (nativeContact == null) {
			Log.error("No longer existed native Contact UID: " + contactUID);
			return;
		}

		// IMPORTANT contactId, not contactUID!!!
		Long contactId = nativeContact.getContactId();

		String condition = "jid=? AND contactId=?";

		DBElvavoUser elvavoUser;
		String[] conditionArgs = { jid, String.valueOf(contactId) };
		List<DBElvavoUser> users = moc.query(ElvavoTable.ElvavoUser, condition, conditionArgs);

		if (users.isEmpty()) {
			// A repeat within the batch returns before any update or link task.
			if (getProcessedKeys().contains(jid + contactId)) {
				Log.debug("Duplicated info for elvavo user : " + jid);
				return;
			}
			elvavoUser = moc.create(ElvavoTable.ElvavoUser);
			getProcessedKeys().add(jid + contactId);
		} else {
			if (users.size() > 1) {
				Log.wtf(logTag, "More than 1 matched elvavoUser for contactId+Jid selection!!!");
			}
			// Update
			elvavoUser = users.get(0);
		}

		elvavoUser.setJid(jid);
		elvavoUser.setContactId(contactId);
		elvavoUser.setCarrier(StringUtils.parseServer(jid));
		elvavoUser.setStatus(item.name);
		elvavoUser.setVerified(item.verified);

		String phoneNumberNormalized = contact.getNormalizedPhoneNumber();
		String phoneNumber = contact.getPhoneNumber();
		phoneNumber = toE164Number(phoneNumber, phoneNumberNormalized);
		elvavoUser.setPhone(phoneNumber);
		// Runs after the phone is set, so the same E.164 string that goes into the row is moved
		// into the contact's Elvavo numbers.
		updateNativeNumbers(nativeContact, phoneNumber);

		if (syncEnabled) {
			// link only when phone and jid are set and the jid starts with the phone
			if (TextUtils.isEmpty(elvavoUser.getPhone()) || TextUtils.isEmpty(elvavoUser.getJid()) || !elvavoUser.getJid().startsWith(elvavoUser.getPhone())) {
				Log.debug(logTag, "Receive incorrect contact from roster, ignore.");
				Log.debug(logTag, "jid:" + elvavoUser.getJid() + " number:" + elvavoUser.getPhone());
			} else {
				syncExecutor.addLinkTask(nativeContact, elvavoUser);
			}
		}
	}
	
	/**
	 * Moves the number from the native set to the Elvavo set. Native {A,B} with Elvavo number B
	 * gives Elvavo {B}, native {A}. removeAll strips every number held in the Elvavo set, not just
	 * the new one.
	 */
	private void updateNativeNumbers(DBNativeContact contact, String elvavoNumber) {
		Set<String> elvavoNumberCollection = contact.getElvavoPhones();
		if (elvavoNumberCollection == null) {
			elvavoNumberCollection = new HashSet<String>();
		}
		elvavoNumberCollection.add(elvavoNumber);
		contact.setElvavoPhones(elvavoNumberCollection);
		Set<String> nativeNumberCollection = contact.getNativePhones();
		if (nativeNumberCollection != null) {
			nativeNumberCollection.removeAll(elvavoNumberCollection);
		}
		contact.setNativePhones(nativeNumberCollection);
	}
	
	/**
	 * A non-empty normalized number wins and gains "+" if missing, so "852123" becomes "+852123".
	 * Otherwise the original goes through phoneUtil.a with the current user's region and
	 * is formatted as E.164. The result is null when both inputs are empty or parsing throws.
	 */
	private String toE164Number(String originalString, String normalizedString) {
		String phoneNumber = null;
		
		if (normalizedString != null && !normalizedString.isEmpty()) {
			normalizedString = normalizedString.startsWith("+") ? normalizedString : "+" + normalizedString;
			phoneNumber = normalizedString;
			return phoneNumber;
		}
		
		if (originalString != null && !originalString.isEmpty()) {
			if (phoneNumber == null || phoneNumber.isEmpty()) {
				if (normalizedString != null && normalizedString.startsWith("+")) {
					phoneNumber = originalString;
				} else {
					// The region comes from the stored country calling code. For 852,
					// getRegionCodeForCountryCode gives "HK", so a local number gains the +852
					// prefix.
					PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					try {
						phoneNumber = phoneUtil.format(phoneUtil.parse(originalString, phoneUtil.getRegionCodeForCountryCode(ElvavoDatabase$User.getCountryCode2())), PhoneNumberFormat.E164);
					} catch (NumberParseException e) {
						Log.error("ElvavoConnect", e);
						return null;
					}
				}
			}
			return phoneNumber;
		}
		return phoneNumber;
	}

	/**
	 * A null item is logged and ignored. Otherwise each contact is removed according to its kind,
	 * and an item with no contacts removes the jid's Elvavo user.
	 */
	public void removeEntry(ElvavoRosterItem item, ManagedObjectContext moc) {
		if (item == null) {
			Log.wtf(logTag, "removeEntry skipped null item");
			return;
		}
		Log.debug(logTag, "removeRosterEntry:" + (item.contacts == null?0:item.contacts.size()));
		
		if (item.contacts == null || item.contacts.size() == 0) {
			Log.debug(logTag, "remove non native elvavo user");
			removeElvavoEntry(item.jid, moc);
		} else {
			for (RosterContact contact : item.contacts) {
				if (contact instanceof RosterElvavoContact) {
					Log.debug(logTag, "remove elvavo entry");
					removeElvavoEntry(item.jid, moc);
				} else if (contact instanceof RosterNativeContact) {
					Log.debug(logTag, "remove native entry");
					removeNativeEntry(String.valueOf(((RosterNativeContact)contact).getContactId()), item.jid, moc);
				} else if (contact instanceof RosterSocialContact) {
					Log.debug(logTag, "remove social entry");
					// Social removals pass a null type and do not use moc.
					removeSocialEntry(((RosterSocialContact)contact).getContactId(), item.jid, null);
				}
			}
		}
		
		String jid = item.jid;
		
		// The block below runs only when the stored current user string is null or differs from
		// the item's jid.
		String userToken = ElvavoDatabase$User.currentUser.getString();
		if (userToken == null || !userToken.equals(jid)) {
			
			Log.debug("Delete additional identity for : " + jid);
			
			ManagedObjectFactory.AdditionalIdentity.countByJid(jid);
		}
	}
	
	private void removeSocialEntry(String socialId, String jid, String socialUserType) {
		// socialUserType can be NULL
		Log.debug(logTag, "removeSocialEntry socialId " + socialId + ", jid " + jid + ", type " + socialUserType);
		DBSocialContact.deleteEntry(jid, socialUserType, socialId, 0);
	}

	/**
	 * Looks the user up by jid alone; nothing happens when no user matches. A found user is marked
	 * deleted and attached to moc rather than deleted here.
	 */
	private void removeElvavoEntry(String jid, ManagedObjectContext moc) {
		Log.debug("removeElvavoEntry jid " + jid);
		DBElvavoUser user = ManagedObjectFactory$ElvavoUser.findByJid(jid);
		if (user != null) {
			user.markDeleted();
			moc.attach(user);
		}
	}
	
	/**
	 * contactId is compared as text in both queries. Removal needs exactly one ElvavoUser row for
	 * the jid and id; zero or several rows end the call after a log. The unlink is queued only
	 * when a native contact with the same contactId exists, and the time cost is logged only on
	 * that path.
	 */
	private void removeNativeEntry(String contactId, String jid, ManagedObjectContext moc) {
		Log.debug(logTag, "removeNativeEntry contactId " + contactId + ", jid " + jid);
		long start = System.currentTimeMillis();
		
		// check row
		String condition = "jid=? AND contactId=?";

		String[] conditionArgs = { jid, contactId };
		List<DBElvavoUser> users = moc.query(ElvavoTable.ElvavoUser, condition, conditionArgs);
		if (users.size() != 1) {
			Log.wtf(logTag, "users.size != 1. Return.");
			return;
		}
		
		String[] projection = { String.valueOf(contactId) };
		if (moc.query(ElvavoTable.NativeContact, "contactId=?", projection).size() == 0) {
			// no native contact with this id, skip unlink
			return;
		}
		
		DBElvavoUser refElvavoUser = users.get(0);

		syncExecutor.addUnlinkTask(contactId, refElvavoUser);

		long end = System.currentTimeMillis();
		Log.debug(logTag, "removeRosterEntry time cost:" + (end-start));
	}
}
