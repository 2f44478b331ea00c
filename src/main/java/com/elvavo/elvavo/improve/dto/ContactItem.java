/*
 * Holds one contact row, with number derived once in the constructor from the two phone arrays.
 * The key, ordering, equality and hash work on different fields: the key uses jid or contactId,
 * ordering uses sortKey then displayName, and equality adds jid and contactId to the parent's
 * check. Parcelling writes every constructor argument in order and rebuilds the row through the
 * same constructor, so number is recomputed rather than stored.
 */
package com.elvavo.elvavo.improve.dto;

import android.os.Parcel;
import android.text.TextUtils;

import com.elvavo.elvavo.ui.contacts.UserContactType;

/**
 * One row of the contact lists: an app user (jid set), a native address-book contact (jid empty,
 * contactId set) or both. elvavoPhones are the numbers registered with the app, nativePhones the
 * address-book numbers. number is the one shown under the name: the first app number, else the
 * first address-book number.
 */
public class ContactItem extends DataItem {
    public final String jid;
    public final String displayName;
    public final String sortKey;
    public final String[] elvavoPhones;
    public final String[] nativePhones;
    public final String number;
    public final String email;
    public final String image;
    public final String coverImage;
    public final String video;
    public final int gender;
    public final long contactId;
    public final UserContactType contactType;
    public final boolean blocked;

    public ContactItem(String jid, String displayName, String sortKey, String[] elvavoPhones, String[] nativePhones,
                       String email, String image, String coverImage, String video, int gender, long contactId,
                       UserContactType contactType, boolean blocked) {
        this.jid = jid;
        this.displayName = displayName;
        this.sortKey = sortKey;
        this.elvavoPhones = elvavoPhones;
        this.nativePhones = nativePhones;
        // For elvavoPhones {"", null} and nativePhones {"555"} the empty and null entries are
        // skipped, giving "555"; null arrays are skipped too, and the result is null when nothing
        // is left.
        this.number = firstOf(elvavoPhones, nativePhones);
        this.email = email;
        this.image = image;
        this.coverImage = coverImage;
        this.video = video;
        this.gender = gender;
        this.contactId = contactId;
        this.contactType = contactType;
        this.blocked = blocked;
    }

    private static String firstOf(String[] first, String[] second) {
        if (first != null) {
            for (String s : first) {
                if (!TextUtils.isEmpty(s)) {
                    return s;
                }
            }
        }
        if (second != null) {
            for (String s : second) {
                if (!TextUtils.isEmpty(s)) {
                    return s;
                }
            }
        }
        return null;
    }

    public String getJid() {
        return jid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getContactId() {
        return contactId;
    }

    public UserContactType getContactType() {
        return contactType;
    }

    @Override
    public String getTitle() {
        return displayName;
    }

    /**
     * A user is named by its jid; a phone-book contact without one by its contact id.
     */
    @Override
    public String getKey() {
        // An empty or null jid falls back to the id, so contactId 57 gives the key "57".
        return !TextUtils.isEmpty(jid) ? jid : String.valueOf(contactId);
    }

    /**
     * Orders by sort key (the lower-case pinyin name), then by display name. Items without a sort
     * key go last.
     */
    @Override
    public int compareItems(DataItem another) {
        // Throws ClassCastException when given a DataItem that is not a ContactItem.
        ContactItem other = (ContactItem) another;
        String a = sortKey;
        String b = other.sortKey;
        // When both sort keys are null the rows are ordered by name alone; keys that differ only
        // in case, such as "li" and "Li", also fall through to the name comparison.
        if (a == null) {
            if (b != null) {
                return 1;
            }
        } else if (b == null) {
            return -1;
        } else {
            int byKey = a.compareToIgnoreCase(b);
            if (byKey != 0) {
                return byKey;
            }
        }
        // A null display name compares as an empty string, so it sorts before any named row.
        String n = displayName != null ? displayName : "";
        String m = other.displayName != null ? other.displayName : "";
        return n.compareToIgnoreCase(m);
    }

    @Override
    public boolean equals(Object o) {
        // The cast below relies on the parent's equals having rejected other types; after that
        // only jid, compared null-safely, and contactId decide.
        if (!super.equals(o)) {
            return false;
        }
        ContactItem that = (ContactItem) o;
        return TextUtils.equals(jid, that.jid) && contactId == that.contactId;
    }

    @Override
    public int hashCode() {
        int result = jid != null ? jid.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        // contactId's upper and lower 32 bits are combined with XOR to fold the long into an int.
        result = 31 * result + (int) (contactId ^ (contactId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "ContactItem{" + contactType + " " + jid + " " + displayName + " " + contactId + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the reads in the Parcel constructor exactly; number is
        // not written.
        dest.writeString(jid);
        dest.writeString(displayName);
        dest.writeString(sortKey);
        dest.writeStringArray(elvavoPhones);
        dest.writeStringArray(nativePhones);
        dest.writeString(email);
        dest.writeString(image);
        dest.writeString(coverImage);
        dest.writeString(video);
        dest.writeInt(gender);
        dest.writeLong(contactId);
        // A null contact type is written as -1, and typeOf turns it back into null.
        dest.writeInt(contactType == null ? -1 : contactType.ordinal());
        dest.writeByte(blocked ? (byte) 1 : (byte) 0);
    }

    protected ContactItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.createStringArray(), in.createStringArray(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readLong(),
                typeOf(in.readInt()), in.readByte() != 0);
    }

    /**
     * Any other value is used as an index into UserContactType.values(), so it depends on the
     * enum's order being the same when written and when read.
     */
    private static UserContactType typeOf(int ordinal) {
        return ordinal < 0 ? null : UserContactType.values()[ordinal];
    }

    public static final Creator<ContactItem> CREATOR = new Creator<ContactItem>() {
        public ContactItem createFromParcel(Parcel source) {
            return new ContactItem(source);
        }

        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };
}
