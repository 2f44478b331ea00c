/*
 * Builds the identity element carried in a message: an element in the ELVAVO_IDENTITY namespace
 * with the identity id as an attribute, an optional chat type attribute and the content as text.
 * It acts both as an ElvavoMessage.MessageElement and as a Smack PacketExtension, whose toXML
 * returns buildXml.
 */
package com.elvavo.chat;

import com.elvavo.utils.ElvavoStringUtils;

import org.jivesoftware.smack.packet.PacketExtension;

public class ElvavoIdentity implements ElvavoMessage.MessageElement, PacketExtension
{
    String identityId;
    ElvavoChatType chatType;
    String content;

    @Override
    public CharSequence toXML()
    {
        return buildXml();
    }

    public String buildXml()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<identity xmlns=\"");
        sb.append(MessageElementType.ELVAVO_IDENTITY.getNamespace());
        sb.append("\" id=\"");

        sb.append(escapeAttribute(getIdentityId()));
        // The type attribute is written only when a chat type is set, using the enum constant's
        // name.
        if (chatType != null)
        {
            sb.append("\" type =\"");
            sb.append(chatType.name());
        }
        sb.append("\">");
        // Only the content passes through removeSpecialChars. The id above is escaped as an attribute value.
        sb.append(ElvavoStringUtils.removeSpecialChars(getContent()));
        sb.append("</identity>");
        return sb.toString();
    }

    /**
     * Ampersands are replaced first so the entities added by the later replacements are not
     * escaped again; for example "a<b" becomes "a&lt;b", not "a&amp;lt;b".
     */
    private static String escapeAttribute(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public String getElementName()
    {
        return MessageElementType.ELVAVO_IDENTITY.getName();
    }

    @Override
    public String getNamespace()
    {
        return MessageElementType.ELVAVO_IDENTITY.getNamespace();
    }

    public String getIdentityId()
    {
        return identityId;
    }

    public void setIdentityId(String identityId)
    {
        this.identityId = identityId;
    }

    public ElvavoChatType getChatType()
    {
        return chatType;
    }

    public void setChatType(ElvavoChatType chatType)
    {
        this.chatType = chatType;
    }

    public void setChatTypeByName(String name)
    {
        // Enum.valueOf needs the exact constant name and throws for an unknown or null name.
        this.chatType =  ElvavoChatType.valueOf(name);
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
}
