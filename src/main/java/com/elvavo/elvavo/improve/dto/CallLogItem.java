/*
 * Holds one call log entry: answer and video flags, start and end times, duration, cost, number,
 * name, location, remark, tags, result, media, call type and contact type, plus a list of nested
 * entries. All fields are fixed at construction except that list. The class is Parcelable, so
 * writeToParcel and the Parcel constructor must handle fields in the same order. Enums travel as
 * ordinals, with -1 standing for null, and nested entries travel as a parcelable array.
 */
package com.elvavo.elvavo.improve.dto;

import android.os.Parcel;

import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.calllog.CallResult;
import com.elvavo.elvavo.ui.contacts.UserContactType;

import java.util.ArrayList;
import java.util.List;

public class CallLogItem extends DataItem {
    private final boolean answered;
    private final boolean video;
    private final long startTime;
    private final long endTime;
    private final long duration;
    private final float cost;
    private final String number;
    private final String name;
    private final UserContactType contactType;
    private final String[] tags;
    private final String remark;
    private final String location;
    private final CallResult result;
    private final CallMedia media;
    private final ICallSession.CallType callType;
    /**
     * This list is the only state that changes after construction. addSubItem and addSubItems
     * append to it, and getSubItems returns this same list, so edits made through the returned
     * list show up here too.
     */
    private final List<CallLogItem> subItems = new ArrayList<>();

    /**
     * The hd argument is stored as the video flag.
     */
    public CallLogItem(boolean answered, boolean hd, long startTime, long endTime, long duration, float cost, String number, String name, String location, String remark, String[] tags, CallResult result, CallMedia media, ICallSession.CallType callType, UserContactType contactType) {
        this.answered = answered;
        this.video = hd;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.cost = cost;
        this.number = number;
        this.name = name;
        this.location = location;
        this.remark = remark;
        this.tags = tags;
        this.result = result;
        this.media = media;
        this.callType = callType;
        this.contactType = contactType;
    }

    public boolean getAnswered() {
        return answered;
    }

    public String getNumber() {
        return number;
    }

    public long getDuration() {
        return duration;
    }

    public boolean getVideo() {
        return video;
    }

    public float getCost() {
        return cost;
    }

    /**
     * Both checks are false when callType is null.
     */
    public boolean isOffnet() {
        return callType == ICallSession.CallType.Offnet;
    }

    public boolean isOnnet() {
        return callType == ICallSession.CallType.Onnet;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public CallResult getResult() {
        return result;
    }

    public String getName() {
        return name;
    }

    public UserContactType getContactType() {
        return contactType;
    }

    public String[] getTags() {
        return tags;
    }

    public String getRemark() {
        return remark;
    }

    public String getLocation() {
        return location;
    }
    
    public int getSubItemCount() {
        return subItems.size();
    }

    public List<CallLogItem> getSubItems() {
        return subItems;
    }

    public void addSubItem(CallLogItem item) {
        subItems.add(item);
    }

    public void addSubItems(List<CallLogItem> item) {
        subItems.addAll(item);
    }

    /**
     * The number serves as the title, and so as the default key and as the basis of DataItem
     * equality: two entries of this class with the same number are equal.
     */
    @Override
    public String getTitle() {
        return number;
    }

    public CallMedia getMedia() {
        return media;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.answered ? (byte) 1 : (byte) 0);
        dest.writeByte(this.video ? (byte) 1 : (byte) 0);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.duration);
        dest.writeFloat(this.cost);
        dest.writeString(this.number);
        dest.writeString(this.name);
        dest.writeString(this.location);
        dest.writeString(this.remark);
        dest.writeStringArray(this.tags);
        // Null is written as -1, anything else as its ordinal. Reading it back therefore depends
        // on the enum constants keeping the same order between write and read, e.g. a null result
        // goes out as -1 and comes back as null.
        dest.writeInt(this.result == null ? -1 : this.result.ordinal());
        dest.writeInt(this.media == null ? -1 : this.media.ordinal());
        dest.writeInt(this.callType == null ? -1 : this.callType.ordinal());
        dest.writeInt(this.contactType != null ? this.contactType.ordinal() : -1);
        // Nested entries are written recursively. writeParcelableArray records each element's
        // class, so each element can be rebuilt through its own creator.
        dest.writeParcelableArray(this.subItems.toArray(new CallLogItem[this.subItems.size()]), 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a change to one side must be mirrored in
     * the other.
     */
    protected CallLogItem(Parcel in) {
        this.answered = in.readByte() != 0;
        this.video = in.readByte() != 0;
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.duration = in.readLong();
        this.cost = in.readFloat();
        this.number = in.readString();
        this.name = in.readString();
        this.location = in.readString();
        this.remark = in.readString();
        this.tags = in.createStringArray();
        int tmpResult = in.readInt();
        this.result = tmpResult == -1 ? null : CallResult.values()[tmpResult];
        int tmpMedia = in.readInt();
        this.media = tmpMedia == -1 ? null : CallMedia.values()[tmpMedia];
        int tmpCallType = in.readInt();
        this.callType = tmpCallType == -1 ? null : ICallSession.CallType.values()[tmpCallType];
        int tmpContactType = in.readInt();
        this.contactType = tmpContactType == -1 ? null : UserContactType.values()[tmpContactType];
        // This class's loader is passed so the recorded class of each nested entry can be
        // resolved; each element is then cast back to CallLogItem.
        for (Object subItem : in.readParcelableArray(CallLogItem.class.getClassLoader())) {
            this.subItems.add((CallLogItem) subItem);
        }
    }

    /**
     * Parcel uses this creator to rebuild entries, including the nested ones read by the
     * constructor.
     */
    public static final Creator<CallLogItem> CREATOR = new Creator<CallLogItem>() {
        public CallLogItem createFromParcel(Parcel source) {
            return new CallLogItem(source);
        }

        public CallLogItem[] newArray(int size) {
            return new CallLogItem[size];
        }
    };
}
