/*
 * A GET IQ asking for a file-sharing allocation. It is built either empty or with a content type
 * and transcode flag, then completed through setServerType, addAddress and setGroupId.
 * getChildElementXML writes an attribute only for each part that was set, always followed by the
 * addresses block.
 */
package com.elvavo.channel.packet.filetransfer;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.MessageElementFactory.MessageAddresses;
import com.m800.sdk.IM800Message;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks for a file-sharing allocation (an upload URL and token):
 * &lt;allocate xmlns="urn:elvavo:filesharing" type="mfs" content-type="image" transcode="true"
 * group="CHANNEL"&gt;&lt;addresses xmlns="http://jabber.org/protocol/address"&gt;... The addresses are the
 * users the file is shared with; group is set for a channel's files.
 */
public class FileSharingRequest extends ElvavoIQ {

    private FileServerType serverType;
    /**
     * Created once per request and filled by addAddress; its XML is always appended, even when no
     * address was added.
     */
    private final MessageAddresses addresses = new MessageAddresses();
    private IM800Message.MessageContentType contentType;
    /**
     * Only written when contentType is set.
     */
    private boolean transcode;
    private String groupId;

    public FileSharingRequest() {
        super();
        setType(IQ.Type.GET);
    }

    public FileSharingRequest(IM800Message.MessageContentType contentType, boolean transcode) {
        // Runs the no-argument constructor first so the IQ type is GET.
        this();
        this.contentType = contentType;
        this.transcode = transcode;
    }

    public void setServerType(FileServerType serverType) {
        this.serverType = serverType;
    }

    public void addAddress(MessageAddresses.Type type, String account) {
        addresses.addAddress(type, account);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public CharSequence getChildElementXML() {
        StringBuilder xml = new StringBuilder("<allocate");
        if (serverType != null) {
            // The enum constant name is written as declared: mfs or s3.
            xml.append(" type=\"").append(serverType.name()).append("\"");
        }
        if (contentType != null) {
            // The constant name is lower-cased, so a constant named IMAGE would become image.
            xml.append(" content-type=\"").append(contentType.name().toLowerCase()).append("\"");
            xml.append(" transcode=\"").append(transcode).append("\"");
        }
        if (groupId != null) {
            xml.append(" group=\"").append(groupId).append("\"");
        }
        // xmlns follows the optional attributes, so it is the last attribute in the opening tag.
        xml.append(" xmlns=\"urn:elvavo:filesharing\">");
        xml.append(addresses.toXML());
        return xml.append("</allocate>").toString();
    }
}
