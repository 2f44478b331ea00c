/*
 * Collects the outcome of one call for passing between Android components as a Parcelable: remote
 * party, result, media, terminate code, credit, server and direction. The constructor copies the
 * participant's identity fields once, the calling code fills the rest through setters, and timing
 * is delegated to a CallTimeInfo. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The participant reference itself is not written, so it is null on a
 * report rebuilt from a Parcel.
 */
package com.elvavo.elvavo.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.calllog.CallResult;

public class CallReport implements Parcelable {
    private final CallTimeInfo timeInfo;
    private final String callId;

    private String remoteJid;
    private String remoteSocialId;
    private String remotePhoneNumber;
    private String remoteDisplayName;
    private CallResult callResult;
    private CallMedia callMedia;
    private int terminateCode;
    /**
     * Starts as an empty string, so getServerAddress gives "" until the setter runs.
     */
    private String serverAddress = "";
    private double creditUsed;
    private boolean outgoing;
    private boolean offnet;

    private ICallParticipant participant;

    public static final Parcelable.Creator<CallReport> CREATOR = new Parcelable.Creator<CallReport>() {
        public CallReport createFromParcel(Parcel in) {
            return new CallReport(in);
        }

        public CallReport[] newArray(int size) {
            return new CallReport[size];
        }
    };

    CallReport(Parcel in) {
        timeInfo = in.readParcelable(CallTimeInfo.class.getClassLoader());
        callId = in.readString();
        remoteJid = in.readString();
        remoteSocialId = in.readString();
        remotePhoneNumber = in.readString();
        // Reads back the enum's toString text, so this works only while toString yields a name
        // that valueOf accepts.
        callResult = CallResult.valueOf(in.readString());
        callMedia = CallMedia.valueOf(in.readString());
        remoteDisplayName = in.readString();
        terminateCode = in.readInt();
        creditUsed = in.readDouble();
        serverAddress = in.readString();

        // Booleans travel as one byte each, 1 for true and 0 for false.
        byte bTemp = in.readByte();
        outgoing = bTemp == 1 ? true : false;

        bTemp = in.readByte();
        offnet = bTemp == 1 ? true : false;
    }

    public CallReport(String callId, ICallParticipant participant, CallTimeInfo timeInfo) {
        this.callId = callId;
        this.participant = participant;
        this.timeInfo = timeInfo;

        // A null participant leaves jid, social id, number and display name null.
        if (participant != null) {
            copyParticipant(participant);
        }
    }

    /**
     * Leaves the final timeInfo null, so the time getters throw NullPointerException on a report
     * built this way.
     */
    public CallReport() {
        this(null, null, null);
    }

    public String getRemoteIdentifier() {
        // Prefers the jid, falling back to the phone number only when the jid is null, not when it
        // is empty.
        return getRemoteJid() == null ? getRemotePhoneNumber() : getRemoteJid();
    }

    public ICallParticipant getParticipant() {
        return participant;
    }


    /**
     * Wall-clock creation time in milliseconds, unlike the elapsed-time values behind the other
     * time getters.
     */
    public long getCreateTime() {
        return timeInfo.getCreateSystemTime();
    }

    /**
     * Both values come from elapsedRealtime, so creation at 10,000 and ringing at 12,500 give
     * 2,500 ms. If ringing was never marked, its value is -1, and the same creation gives -10,001.
     */
    public long getRingingDelay() {
        return timeInfo.getRingingStartTime() - timeInfo.getCreateElapsedTime();
    }

    public long getEndTime() {
        return timeInfo.getEndTime();
    }

    public long getDuration() {
        return timeInfo.getDuration();
    }

    public String getRemoteJid() {
        return remoteJid;
    }

    public String getRemoteSocialId() {
        return remoteSocialId;
    }

    public CallResult getCallResult() {
        return callResult;
    }

    public CallMedia getCallMedia() {
        return callMedia;
    }

    public String getRemotePhoneNumber() {
        return remotePhoneNumber;
    }

    public String getRemoteDisplayName() {
        return remoteDisplayName;
    }

    public int getTerminateCode() {
        return terminateCode;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setCallMedia(CallMedia callMedia) {
        this.callMedia = callMedia;
    }

    public void setCallResult(CallResult callResult) {
        this.callResult = callResult;
    }

    public void setTerminateCode(int terminateCode) {
        this.terminateCode = terminateCode;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public boolean isOffnet() {
        return offnet;
    }

    public void setOffnet(boolean offnet) {
        this.offnet = offnet;
    }

    public double getCreditUsed() {
        return creditUsed;
    }

    public void setCreditUsed(double creditUsed) {
        this.creditUsed = creditUsed;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(timeInfo, flags);
        dest.writeString(this.callId);
        dest.writeString(this.remoteJid);
        dest.writeString(this.remoteSocialId);
        dest.writeString(this.remotePhoneNumber);
        // callResult and callMedia must be set before parceling, because toString is called on
        // them.
        dest.writeString(this.callResult.toString());
        dest.writeString(this.callMedia.toString());
        dest.writeString(this.remoteDisplayName);
        dest.writeInt(this.terminateCode);
        dest.writeDouble(this.creditUsed);
        dest.writeString(this.serverAddress);

        dest.writeByte((byte)(this.outgoing ? 1 : 0));
        dest.writeByte((byte)(this.offnet ? 1 : 0));
    }

    @Override
    public String toString() {
        return "CallReport{" +
                "mCallTimeInfo=" + timeInfo +
                ", mCallId='" + callId + '\'' +
                ", mRemoteJid='" + remoteJid + '\'' +
                ", mRemoteSocialId='" + remoteSocialId + '\'' +
                ", mRemotePhoneNumber='" + remotePhoneNumber + '\'' +
                ", mRemoteDisplayName='" + remoteDisplayName + '\'' +
                ", mCallResult=" + callResult +
                ", mCallMedia=" + callMedia +
                ", mCallTerminateCode=" + terminateCode +
                ", mServerAddress='" + serverAddress + '\'' +
                ", mCreditUsed=" + creditUsed +
                ", mIsOutgoing=" + outgoing +
                ", mIsOffnet=" + offnet + '}';
    }

    private void copyParticipant(final ICallParticipant participant) {
        // Each participant getter maps to the matching field here, as CallParticipant implements
        // them: getName holds the jid, getAvatarUrl the phone number, and getPhoneNumber the
        // display name.
        remoteJid = participant.getName();
        remoteSocialId = participant.getSocialNetworkId();
        remotePhoneNumber = participant.getAvatarUrl();
        remoteDisplayName = participant.getPhoneNumber();
    }
}
