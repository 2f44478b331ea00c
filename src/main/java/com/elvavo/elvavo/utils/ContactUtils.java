/*
 * Turns device contacts and the app's own user records into phone numbers, labels, SMS chat rooms,
 * counts, search matches, sort orders and profile screens. Device contacts are read through the
 * ContentResolver on the calling thread. getPhoneLabels and getPhoneNumbers return empty results
 * when READ_CONTACTS is denied on Android M and later. loadContactCounts and openProfile do their
 * database or fragment work on ElvavoServiceExecutor and hand the result to the main thread.
 * filterContacts and sortContacts change the caller's ContactItem list in place, using
 * matchesSearch and compareContacts for each item.
 */
package com.elvavo.elvavo.utils;

import android.Manifest;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.collect.Maps;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.elvavo.utils.ElvavoPhoneUtil;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.contacts.UnitedUserFragment;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$Contact;

public class ContactUtils {

    final static private String logTag = ContactUtils.class.getSimpleName();

    public static boolean hasContacts() {
        // Contacts exist once a contact sync has finished: an unset sync time reads as -1 and
        // means no contacts. Any other stored value counts as having contacts.
        return ElvavoDatabase$Contact.syncedUpdateTime.getLongOrDefault(-1L) != -1L;
    }

    /**
     * Retrieves a phone number to label map of a contact.
     * Numbers that differ only in formatting are listed once.
     *
     * @param contactId contactId
     * @return key - phone number value - label
     */
    public static HashMap<String, String> getPhoneLabels(long contactId) {
        // Holds the digit-only form of each number already taken. Spellings of the same number
        // collapse to one entry, and the first spelling the cursor returns becomes the map key.
        Set<String> phones = new HashSet<>();

        HashMap<String, String> phoneMap = Maps.newHashMap();
        // Reading the provider without the runtime permission would throw a SecurityException, so
        // a denied permission gives an empty map instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ApplicationClass.getInstance().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return phoneMap;
        }

        ContentResolver cr = ApplicationClass.getInstance().getContentResolver();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL};

        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
        String[] whereParams = new String[]{String.valueOf(contactId)};
        String order = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC";

        // The query can return null, which the check below treats the same as no rows.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, whereParams, order);

        if (cursor != null && !cursor.isClosed()) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Strips everything but digits, so "+1 (555) 010-0100" and "1-555-010-0100" both
                // become "15550100100" and count as duplicates.
                String digits = phoneNumber.replaceAll("[^0-9]+", "");

                if (!phones.contains(digits)) {
                    phones.add(digits);

                    int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

                    // getTypeLabel returns the custom LABEL for a custom-typed number and the
                    // localized name of the TYPE otherwise.
                    phoneMap.put(phoneNumber, (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ApplicationClass.getInstance().getResources(), type, label));
                }

                cursor.moveToNext();
            }
            cursor.close();
        }
        return phoneMap;
    }

    /**
     * Returns digit-only numbers for the contact, such as "5550100100" for "(555) 010-0100". The
     * set merges numbers that differ only in formatting, and a denied permission gives an empty
     * set.
     */
    public static Set<String> getPhoneNumbers(long contactId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ApplicationClass.getInstance().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return new HashSet<>();
        }

        ContentResolver cr = ApplicationClass.getInstance().getContentResolver();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
        String[] whereParams = new String[]{String.valueOf(contactId)};
        String order = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC";

        Set<String> phoneNumbers = new HashSet<>();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, whereParams, order);

        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNumber = phoneNumber.replaceAll("[^0-9]+", "");

                phoneNumbers.add(phoneNumber);

                cursor.moveToNext();
            }

            cursor.close();
        }

        return phoneNumbers;
    }

    /**
     * Builds (number, jid) pairs. ELVAVO_SOCIAL gets only registered-user pairs, ELVAVO_UNKNOWN and
     * UNKNOWN only device-contact pairs with a null jid, and ELVAVO_NATIVE gets both. Any other
     * type yields an empty list.
     */
    public static List<Pair<String, String>> getContactPairs(ContactItem contactItem) {
        List<Pair<String, String>> contactPairs = new ArrayList<>();
        UserContactType type = contactItem.contactType;
        long contactId = contactItem.contactId;
        switch (type) {
            case UNKNOWN:
                break;
            // ELVAVO takes this branch as well, so it also gets registered-user pairs and no
            // device pairs.
            case ELVAVO:
            case ELVAVO_NATIVE:
            case ELVAVO_SOCIAL:
                //Get numbers of the Elvavo users
                for (DBElvavoUser user : ManagedObjectFactory$ElvavoUser.findByContactId(contactId)) {
                    if (user.getPhone() != null) {
                        contactPairs.add(new Pair<>(user.getPhone(), user.getJid()));
                    }
                }
                break;
        }

        switch (type) {
            case UNKNOWN:
            case ELVAVO_NATIVE:
            case ELVAVO_UNKNOWN:
                //Get numbers from the phone's contacts
                Map<String, String> phoneLabels = ContactUtils.getPhoneLabels(contactId);
                for (String number : phoneLabels.keySet()) {
                    contactPairs.add(new Pair<>(number, null));
                }
                break;
        }
        return contactPairs;
    }

    /**
     * Returns the SMS address for the number, or null when the activity is gone, the user isn't
     * verified or no number can be found. It opens no screen itself.
     */
    public static String openSmsChatroom(final MainActivity activity, String number) {
        if (number == null || activity.isDestroyed()) {
            return null;
        }
        if (!ElvavoDatabase$User.isVerified()) {
            ElvavoDialogFactory.createVerificationDialog(activity).show();
            return null;
        }

        // A value containing "@" is treated as a jid and replaced by the phone stored for it. The
        // lookup can yield null, which is caught by the check below.
        if (number.contains("@")) {//Possible M800 jid, retrieve the phone number
            number = ManagedObjectFactory$ElvavoUser.getPhoneFromJid(number);
        }
        if (number != null) {
            return getSmsAddress(number);
        } else {
            Log.error(logTag, "Failed to openSMSChatroom, number is null!");
        }
        return null;
    }

    /**
     * Mobile and fixed-or-mobile numbers are normalized against the user's home region. Any other
     * type, including an unrecognized number, is returned exactly as given.
     */
    private static String getSmsAddress(String phoneNumber) {
        String address = null;
        PhoneNumberType phoneType = ElvavoPhoneUtil.getPhoneNumberType(phoneNumber);

        if (phoneType == PhoneNumberType.MOBILE || phoneType == PhoneNumberType.FIXED_LINE_OR_MOBILE) {
            String homeCountry = PhoneUtil.getUserRegionCode();
            address = PhoneUtil.normalizePhoneNumber(phoneNumber, homeCountry);
        } else {
            address = phoneNumber;
            Log.debug(logTag, "Not supported chat/sms for phone type = " + phoneType);
        }
        return address;
    }

    /**
     * Runs one query on the service executor that yields two rows through UNION ALL. The first row
     * is the user-view count and the second is the native-contact count. A missing cursor or row
     * leaves that count at 0.
     */
    public static final void loadContactCounts(final ContactCountCallback callback) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                //USERVIEW_COUNT
                //AND
                //NATIVECONTACT_COUNT
                Cursor cursor =
                        ElvavoCursorFactory.rawQuery("" +
                                        "SELECT COUNT(*) " +
                                        "FROM " + DBElvavoUserView.table + " " +
                                        "WHERE " +
                                        //Not blocked OR Blocked contact
                                        "blocked = 0  OR " +
                                        "(blocked = 1 AND contactId > 0)  " +
                                        "UNION ALL " +
                                        "SELECT COUNT(*) " +
                                        "FROM " + DBNativeContact.table + " " +
                                        "WHERE " +
                                        //No Registered Accounts
                                        "elvavoPhoneCollection is NULL  OR elvavoPhoneCollection = ''",
                                null);

                int userViewCount = 0;
                int nativeContactCount = 0;
                // The code relies on UNION ALL keeping the order of the two SELECTs, which decides
                // which count lands in which callback argument.
                if (cursor != null && cursor.moveToFirst()) {
                    userViewCount = cursor.getInt(0);
                    if (cursor.moveToNext()) {
                        nativeContactCount = cursor.getInt(0);
                    }
                }

                // The counts are copied to finals for the main-thread runnable. They are read
                // before the cursor is closed below, so closing it afterwards cannot affect them.
                final int fUserViewCount = userViewCount;
                final int fNativeContactCount = nativeContactCount;
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onContactCountsLoaded(fUserViewCount, fNativeContactCount);
                    }
                });

                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * elvavoUsers receives the user-view count and phoneUsers the native-contact count, in that
     * order.
     */
    public static interface ContactCountCallback {
        void onContactCountsLoaded(int elvavoUsers, int phoneUsers);
    }

    /**
     * Every row overwrites phoneNumber and name, so the last number the provider returns for the
     * contact is used. A null cursor or a contact with no phone rows gives null.
     */
    public static ElvavoChatRoom getSmsChatRoom(long contactId) {
        ContentResolver cr = ApplicationClass.getInstance().getContentResolver();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.DISPLAY_NAME};
        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
        String[] whereParams = new String[]{String.valueOf(contactId)};

        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, whereParams, null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            String phoneNumber = null;
            String name = null;
            while (!cursor.isAfterLast()) {
                phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

                cursor.moveToNext();
            }
            cursor.close();

            if (phoneNumber == null) {
                Log.error(logTag, "phone number is null");
                return null;
            }

            // The contact id, as text, identifies the member, and the display name falls back to
            // the number when the name is empty.
            ElvavoChatMember member = new ElvavoChatMember(phoneNumber, String.valueOf(contactId), ElvavoChatType.SMS, TextUtils.isEmpty(name) ? phoneNumber : name);
            ElvavoChatRoom room = ElvavoChatRoom.getRoomByMember(member);

            return room;
        } else {
            return null;
        }
    }

    /**
     * Tests for a full-size photo by opening its file. If the file opens, the URI is returned. A
     * missing photo raises an IOException and gives null.
     */
    public static Uri getDisplayPhotoUri(Uri contactUri) {
        ContentResolver  resolver = ApplicationClass.getInstance().getContentResolver();
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        try {
            AssetFileDescriptor fd = resolver.openAssetFileDescriptor(photoUri, "r");
            fd.createInputStream();
            fd.close();
            return photoUri;
        } catch (IOException e) {
            Log.error(logTag, " getDisplayPhotoUri exception: " + e);
        }
        return null;
    }

    /**
     * Only search text that is all digits, optionally after a leading "+", is used. It returns the
     * first number in list order that contains the text literally. For example, "555" matches
     * "+15550100", but "+1555" matches only numbers that themselves contain "+1555". A lone "+"
     * counts as digits, since the empty rest is digits-only, and matches any number containing
     * "+".
     */
    public static String findMatchingNumber(final String searchText, List<String> numbers) {
        if (TextUtils.isEmpty(searchText)) {
            return null;
        }
        boolean isSearchTextDigit;
        if (searchText.startsWith("+")) {
            isSearchTextDigit = TextUtils.isDigitsOnly(searchText.substring(1));
        } else {
            isSearchTextDigit = TextUtils.isDigitsOnly(searchText);
        }

        if (isSearchTextDigit) {
            if (numbers.isEmpty()) {
                return null;
            }

            for (String number : numbers) {
                if (!TextUtils.isEmpty(number)) {
                    if (number.contains(searchText)) {
                        return number;
                    }
                }
            }
        }
        return null;
    }

    /**
     * An empty search matches every item and a null item matches none. The display name is checked
     * first, and only then are both phone arrays searched through findMatchingNumber.
     */
    public static boolean matchesSearch(ContactItem contactItem, String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }

        if (contactItem == null) {
            return false;
        }
        if (StringUtil.containsIgnoreCase((CharSequence) contactItem.displayName, (CharSequence) text.toLowerCase())) {
            return true;
        }
        String[] numbers = contactItem.elvavoPhones;
        String[] alternativeNumbers = contactItem.nativePhones;

        List<String> searchNumbers = new ArrayList<>();
        if (numbers != null && numbers.length > 0) {
            searchNumbers.addAll(Arrays.asList(numbers));
        }
        if (alternativeNumbers != null && alternativeNumbers.length > 0) {
            searchNumbers.addAll(Arrays.asList(alternativeNumbers));
        }
        return !TextUtils.isEmpty(findMatchingNumber(text, searchNumbers));
    }

    /**
     * Keeps in the caller's list only the items that match the filter text (see matchesSearch).
     */
    public static void filterContacts(List<ContactItem> list, String filterText) {
        // Removes through the iterator, so the list must support removal. A fixed-size list such
        // as one from Arrays.asList throws UnsupportedOperationException here.
        Iterator<ContactItem> it = list.iterator();
        while (it.hasNext()) {
            if (!matchesSearch(it.next(), filterText)) {
                it.remove();
            }
        }
    }

    /**
     * Sorts the caller's list in place. Collections.sort is stable, so items that compare equal
     * keep their previous order.
     */
    public static void sortContacts(List<ContactItem> list, final String prefix) {
        Collections.sort(list, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem o1, ContactItem o2) {
                return compareContacts(o1, o2, prefix);
            }
        });
    }

    /**
     * Elvavo users come first. Within each group, names containing the filter text come before
     * others, and ties are ordered by a PRIMARY-strength collator, which ignores case and accents.
     * An empty filter matches every name through contains(""), so only the collator decides.
     */
    private static int compareContacts(ContactItem item1, ContactItem item2, String filterText) {
        if (TextUtils.isEmpty(filterText)) {
            filterText = "";
        }

        // A new collator is built for every comparison, from the app's current locale rather than
        // the system default.
        Collator collator = Collator.getInstance(LanguageUtil.getCurrentLocale().getLocale());
        collator.setStrength(Collator.PRIMARY);

        // This is a case-sensitive contains anywhere in the name. With filter "an", "Dan" matches
        // but "Anna" does not, so "Dan" sorts before "Anna" when both are in the same user group.
        boolean item1StartsWithText = item1.displayName.contains(filterText);
        boolean item2StartsWithText = item2.displayName.contains(filterText);

        boolean item1isElvavoUser = item1.contactType.isElvavoUser();
        boolean item2isElvavoUser = item2.contactType.isElvavoUser();

        boolean item1IsElvavoUser = item1isElvavoUser;
        if (item1IsElvavoUser == item2isElvavoUser) {
            if (item1StartsWithText == item2StartsWithText) {
                return collator.compare(item1.displayName, item2.displayName);
            } else {
                return item1StartsWithText ? -1 : 1;
            }
        } else {
            return item1IsElvavoUser ? -1 : 1;
        }
    }

    /**
     * The fragment is built on the service executor and shown on the main thread. UNKNOWN and
     * ELVAVO_NATIVE get a UserInfoFragment tagged with the type name. Every other type gets an
     * UnknownUserInfoFragment tagged with the jid.
     */
    public static void openProfile(final MainActivity activity, final ContactItem item) {
        // Without an activity there is nowhere to show the profile, so it only logs and returns.
        if (activity == null) {
            Log.error(logTag, "Activity is missing for opening Profile!");
            return;
        }
        Log.debug(logTag, "openProfile.. ");
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                UnitedUserFragment fragment = null;
                String fragmentTag = null;
                UserContactType type = item.contactType;
                switch (type) {
                    case UNKNOWN:
                        //Create UserInfoFragment
                        fragment = createUserInfoFragment(item);
                        fragmentTag = String.valueOf(item.contactType);
                        break;
                    case ELVAVO_NATIVE:
                        fragment = createUserInfoFragment(item);
                        fragmentTag = String.valueOf(item.contactType);
                        break;
                    default:
                        //Create UnknownUserInfoFragment
                        fragment = createUnknownUserFragment(item);
                        // The jid becomes the fragment tag, so two profiles with the same jid
                        // share a tag.
                        fragmentTag = item.jid;
                }
                showFragment(activity, fragment, fragmentTag);
            }
        });
    }

    static UnitedUserFragment createUserInfoFragment(ContactItem item) {
        UserInfoFragment fragment = new UserInfoFragment();
        // Only ELVAVO_NATIVE and UNKNOWN fill the fragment; other types return it unpopulated.
        switch (item.contactType) {
            case ELVAVO_NATIVE:
                fragment.setContactById(item.contactId, item.elvavoPhones);
                break;
            case UNKNOWN:
                fragment.loadContact(item.contactId);
                break;
        }
        return fragment;
    }

    /**
     * Copies the name, jid and type onto a new UnknownUserInfoFragment. Unlike
     * createUserInfoFragment, it loads nothing by contact id.
     */
    static UnitedUserFragment createUnknownUserFragment(ContactItem item) {
        UnknownUserInfoFragment fragment = new UnknownUserInfoFragment();
        fragment.setDisplayName(item.displayName);
        fragment.setJid(item.jid);
        fragment.setContactType(item.contactType);
        return fragment;
    }

    /**
     * The fragment is committed on the main thread. The finishing check runs there because the
     * activity can finish between the background build and this post. The ADD strategy puts the
     * screen on the back stack so Back returns to the previous one.
     */
    static void showFragment(final MainActivity activity, final UnitedUserFragment fragment, final String fragmentTag) {
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity silently drops the fragment and no error is logged.
                if (activity != null && !activity.isFinishing()) {
                    activity.getNavigationManager().beginTransaction()
                            .replace(fragment)
                            .setTag(fragmentTag)
                            .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                            .commit();
                }
            }
        });
    }
}
