/*
 * GET IQ that asks for an allocation in the urn:elvavo:filesharing namespace. Its type attribute
 * is the string form of FileServerType.mfs, and the addresses gathered through addAddress become
 * the allocate element's content each time the child XML is built.
 */
package com.elvavo.channel.packet;

import com.elvavo.channel.packet.filetransfer.FileServerType;
import com.elvavo.chat.MessageElementFactory.MessageAddresses;

public class ElvavoMeSettingRequest extends ElvavoIQ {

    private MessageAddresses addresses = new MessageAddresses();

    public ElvavoMeSettingRequest() {
        setType(Type.GET);
    }

    @Override
    public CharSequence getChildElementXML() {
        return buildChildXml();
    }

    public String buildChildXml() {

        String typeStr = "type=\"" + FileServerType.mfs + "\" ";
        String addressesXml = addresses.toXML().toString();

        return "<allocate " + typeStr + "xmlns=\"urn:elvavo:filesharing\">" +
                addressesXml + "</allocate>";
    }

    public void addAddress(MessageAddresses.Type type, String account) {
        addresses.addAddress(type, account);
    }

}
