/*
 * Models a chat channel whose properties are kept almost entirely as named fields of one
 * XDataForm, with typed getters and setters that read and write those fields by the names built in
 * the Field enum. Only channelId, channelNode and contentType live outside the form. Enum-valued
 * and numeric getters parse the stored strings and fall back to null or 0 instead of throwing.
 * Owner and administrators are stored as strings of the form "name" <jid> and turned back into
 * ElvavoChatMember objects on read. Parcelling writes the form as XML and rebuilds it from that
 * XML, so the three plain fields are not carried through a Parcel.
 */
package com.elvavo.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.utils.ElvavoUriUtil;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class ElvavoChatChannel implements Parcelable {

    private static final String TAG = ElvavoChatChannel.class.getSimpleName();

    private String channelId;
    private String channelNode;
    /**
     * Starts as an empty "submit" form, and setDataForm ignores null, so this field is never null
     * and every getter can call it without a check.
     */
    private MessageElementFactory.XDataForm dataForm = new MessageElementFactory.XDataForm("submit");

    private IM800Message.MessageContentType contentType;

    public ElvavoChatChannel() {
    }

    /**
     * Reverses writeToParcel by reading back the single XML string and parsing it as an XDataForm.
     * Any failure, such as malformed XML, is logged and the default empty form is kept, so the
     * object still works with all fields unset.
     */
    public ElvavoChatChannel(Parcel in) {
        try {
            String xmlRep = in.readString();
            XmlPullParser xmlParser = PacketParserUtils.newXmppParser();
            xmlParser.setInput(new ByteArrayInputStream(xmlRep.getBytes(Charset.forName("UTF-8"))), "UTF-8");

            MessageElementFactory.XDataForm xdataForm = MessageElementFactory.XDataForm.parseXML(xmlParser);
            if (xdataForm != null) {
                setDataForm(xdataForm);
            }
        } catch (Exception e) {
            Log.debug(TAG, e.toString(), e);
        }
    }

    /**
     * A node set through setChannelNode wins. Only when it is null or empty does the value come
     * from the form's "pubsub#node" field.
     */
    public String getChannelNode() {
        if (!TextUtils.isEmpty(channelNode)) {
            return channelNode;
        }

        return dataForm.getValue(Field.CHANNEL_NODE.getFieldName());
    }

    /**
     * Stored lower-cased, so setChannelNode("AbC") makes getChannelNode return "abc". A null
     * argument throws NullPointerException.
     */
    public void setChannelNode(String channelNode) {
        this.channelNode = channelNode.toLowerCase();
    }

    public String getTitle() {
        return dataForm.getValue(Field.TITLE.getFieldName());
    }

    public void setTitle(String title) {
        dataForm.setValue(Field.TITLE.getFieldName(), null, title);
    }

    public String getDescription() {
        return dataForm.getValue(Field.DESCRIPTION.getFieldName());
    }

    public void setDescription(String description) {
        dataForm.setValue(Field.DESCRIPTION.getFieldName(), null, description);
    }

    public void setChannelPrivacy(ChannelPrivacy channelPrivacy) {
        if (channelPrivacy != null) {
            // Stores the constant name, for example "PUBLIC", which getChannelPrivacy turns back
            // into the enum through valueOf.
            dataForm.setValue(Field.CHANNEL_PRIVACY.getFieldName(),null, channelPrivacy.name());
        } else {
            // Passing null clears the field, so getChannelPrivacy then returns null.
            dataForm.removeValue(Field.CHANNEL_PRIVACY.getFieldName());
        }
    }

    /**
     * valueOf is case-sensitive and rejects null, so a missing field or a value like "public" ends
     * in the catch and yields null.
     */
    public ChannelPrivacy getChannelPrivacy() {
        try {
            return ChannelPrivacy.valueOf(dataForm.getValue(Field.CHANNEL_PRIVACY.getFieldName()));
        } catch (Exception e) {
            return null;
        }
    }

    public String getProfilePhoto() {
        return dataForm.getValue(Field.PROFILE_PHOTO.getFieldName());
    }

    /**
     * A relative stored path is resolved against the base URI by java.net.URI rules, so base path
     * /media/ with photo a.jpg gives /media/a.jpg. With no base the raw value is returned, and an
     * empty photo gives null. A photo string that is not a valid URI makes resolve throw
     * IllegalArgumentException.
     */
    public String resolveProfilePhoto(URI fileServerUri) {
        final String profilePhoto = this.getProfilePhoto();
        String avatarUrl = null;
        if (!TextUtils.isEmpty(profilePhoto)) {
            if (fileServerUri != null) {
                avatarUrl = fileServerUri.resolve(profilePhoto).toString();
            } else {
                avatarUrl = profilePhoto;
            }
        }

        return avatarUrl;
    }

    /**
     * Unlike resolveProfilePhoto, returns null rather than the raw stored value when no file
     * server URI is available.
     */
    public String getProfilePhotoUrl() {
        URI fileUri = ElvavoUriUtil.getFileServerUri();
        if (fileUri != null) {
            return resolveProfilePhoto(fileUri);
        }
        return null;
    }

    public String getTheme() {
        return dataForm.getValue(Field.THEME.getFieldName());
    }

    public void setChannelStatus(ChannelStatus channelStatus) {
        if (channelStatus != null) {
            dataForm.setValue(Field.CHANNEL_STATUS.getFieldName(), null, channelStatus.name());
        } else {
            dataForm.removeValue(Field.CHANNEL_STATUS.getFieldName());
        }
    }

    /**
     * Same parsing rule as getChannelPrivacy: a missing or unknown status gives null.
     */
    public ChannelStatus getChannelStatus() {
        try {
            return ChannelStatus.valueOf(dataForm.getValue(Field.CHANNEL_STATUS.getFieldName()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing or non-numeric value gives 0 instead of throwing.
     */
    public long getNumOfSubscribers() {
        try {
            return Long.parseLong(dataForm.getValue(Field.NUM_OF_SUBSCRIBERS.getFieldName()));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so a missing field reads as
     * false.
     */
    public boolean isPromoted() {
        final String value = dataForm.getValue(Field.IS_PROMOTED.getFieldName());
        return Boolean.parseBoolean(value);
    }

    public long getNumOfSubscribersAdded() {
        try {
            return Long.parseLong(dataForm.getValue(Field.NUM_OF_SUBSCRIBERS_ADDED.getFieldName()));
        } catch (Exception e) {
            return 0;
        }
    }

    public String getLastUpdateTime() {
        return dataForm.getValue(Field.CHANNEL_LAST_UPDATE_TIME.getFieldName());
    }

    public String getLastPost() {
        return dataForm.getValue(Field.CHANNEL_LAST_POST.getFieldName());
    }

    public IM800Message.MessageContentType getContentType() {
        return contentType;
    }

    public void setContentType(IM800Message.MessageContentType contentType) {
        this.contentType = contentType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setOwner(ElvavoChatMember owner) {
        final String formatOwner = formatOwner(owner);
        dataForm.setValue(Field.CHANNEL_OWNER.getFieldName(), null, formatOwner);
    }

    /**
     * Returns null when no owner is stored. Otherwise the stored "name" <jid> string is parsed
     * with empty defaults, and the result is always given the Creator role.
     */
    public ElvavoChatMember getOwner() {
        final String ownerString = dataForm.getValue(Field.CHANNEL_OWNER.getFieldName());

        ElvavoChatMember owner = null;
        if (!TextUtils.isEmpty(ownerString)) {
            owner = parseMember(ownerString, "", "");
            owner.setRole(ElvavoChatMember.Role.Creator);
        }

        return owner;
    }

    /**
     * Reads every value of the multi-valued administrators field. Each value is parsed like the
     * owner and marked Admin and active. An empty array, never null, is returned when there are
     * none.
     */
    public ElvavoChatMember[] getAdministrators() {
        final String[] administrators = dataForm.getValues(Field.CHANNEL_ADMINISTRATORS.getFieldName());
        ElvavoChatMember[] members = null;
        if (administrators != null && administrators.length > 0) {
            members = new ElvavoChatMember[administrators.length];
            ElvavoChatMember admin;
            for (int i = 0; i < administrators.length; i++) {
                admin = parseMember(administrators[i], "", "");
                admin.setRole(ElvavoChatMember.Role.Admin);
                admin.setActive(true);
                members[i] = admin;
            }
        } else {
            members = new ElvavoChatMember[0];
        }
        return members;
    }

    public MessageElementFactory.XDataForm getDataForm() {
        return dataForm;
    }

    public void setDataForm(MessageElementFactory.XDataForm dataForm) {
        if (dataForm != null) {
            this.dataForm = dataForm;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only the data form's XML; the Parcel constructor reads this one string back.
        out.writeString(dataForm.toXML());
    }

    public static final Creator<ElvavoChatChannel> CREATOR = new Creator<ElvavoChatChannel>() {

        public ElvavoChatChannel createFromParcel(Parcel source) {
            return new ElvavoChatChannel(source);
        }

        @Override
        public ElvavoChatChannel[] newArray(int size) {
            return new ElvavoChatChannel[size];
        }
    };

    // Parses a member written as "displayName" <jid>, falling back to the given defaults.
    private ElvavoChatMember parseMember(String ownerString, final String defaultMemberJid, final String defaultMemberName) {
        final Pattern jidPattern = Pattern.compile("<(.+?)>");
        final Pattern namePattern = Pattern.compile("\"(.+?)\"");
        String memberJid = null;
        String displayName = null;

        try {
            if (!TextUtils.isEmpty(ownerString)) {
                Matcher matcher = jidPattern.matcher(ownerString);

                if (matcher.find()) {
                    memberJid = matcher.group(1);
                }

                matcher = namePattern.matcher(ownerString);
                if (matcher.find()) {
                    displayName = matcher.group(1);
                }
            }
        } catch (Exception e) {
            Log.info(TAG, e.toString(), e);
        }

        if (TextUtils.isEmpty(memberJid)) {
            memberJid = defaultMemberJid;
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = defaultMemberName;
        }

        return new ElvavoChatMember(memberJid, null, ElvavoChatType.CHANNEL, displayName);
    }

    // Formats a member as "displayName" <jid>.
    private String formatOwner(ElvavoChatMember owner) {
        String displayName = "";
        String memberJid = "";

        if (owner != null) {
            memberJid = owner.getJid();
            displayName = owner.getDisplayName();

            if (TextUtils.isEmpty(displayName)) {
                displayName = owner.getCurrentUserDisplayName();
            }
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = "";
        }

        return "\"" + displayName + "\" <" + memberJid + ">";
    }

    public enum ChannelPrivacy {
            PUBLIC,
            PRIVATE
        }

    public enum ChannelStatus {
            ACTIVE,
            SUSPENDED,
            DELETED
        }

    /**
     * Keys used to read and write the channel's data form. Only CHANNEL_ADMINISTRATORS declares a
     * type, "list-multi", and it is the one read with getValues as a list.
     */
    public enum Field {
            TITLE("pubsub#", "title", null),
            DESCRIPTION("pubsub#", "description", null),
            CHANNEL_PRIVACY("pubsub#", "x-type", null),
            PROFILE_PHOTO("pubsub#", "x-profilePhoto", null),
            THEME("pubsub#", "x-theme", null),
            CHANNEL_STATUS("pubsub#", "x-status", null),
            NUM_OF_SUBSCRIBERS("pubsub#", "x-totalSubscribers",null),
            NUM_OF_SUBSCRIBERS_ADDED("pubsub#", "x-subscribersAddedByCreator",null),
            CHANNEL_OWNER("pubsub#", "x-owner", null),
            CHANNEL_ADMINISTRATORS("pubsub#", "x-administrators", "list-multi"),
            IS_PROMOTED("pubsub#", "x-isPromoted", null),
            CHANNEL_NODE("pubsub#", "node", null),
            CHANNEL_LAST_UPDATE_TIME("pubsub#", "lastUpdatedTimestamp", null),
            CHANNEL_LAST_POST("pubsub#", "lastPostContent", null)
            ;

            private String prefix;
            private String name;
            private String type;

            private Field (String prefix, String name, String type) {
                this.prefix = prefix;
                this.name = name;
                this.type = type;
            }

            /**
             * Prefix and name are concatenated, so TITLE gives "pubsub#title" and CHANNEL_PRIVACY
             * gives "pubsub#x-type".
             */
            public String getFieldName() {
                if (prefix != null) {
                    return prefix + name;
                }
                return name;
            }

            public String getFieldType() {
                return type;
            }
        }

    /**
     * Each constant carries the lower-case role string used on the wire, for example PUBLISHER
     * gives "publisher".
     */
    public enum SubscribeRole {
            MEMBER("member"),
            PUBLISHER("publisher"),
            NONE("none")
            ;

            private String roleName;

            SubscribeRole(String roleName) {
                this.roleName = roleName;
            }

            public String getRoleName() {
                return roleName;
            }
        }

    /**
     * Per-subscriber data form fields, keyed like Field. ALERT, for example, gives
     * "pubsub#x-alert". None of them declares a field type.
     */
    public enum SubscriberPreference {
            DELIVER("pubsub#","deliver", null),
            ALERT("pubsub#","x-alert", null),
            SMART_NOTIFICATION("pubsub#","x-smart-notification", null)
            ;

            private String prefix;
            private String name;
            private String type;

            private SubscriberPreference (String prefix, String name, String type) {
                this.prefix = prefix;
                this.name = name;
                this.type = type;
            }

            public String getFieldName() {
                if (prefix != null) {
                    return prefix + name;
                }
                return name;
            }

            public String getFieldType() {
                return type;
            }
        }
}
