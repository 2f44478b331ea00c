/*
 * Builds an ElvavoManagementError from the management-error element, once register has added this
 * provider to Smack's ProviderManager. Attributes are read first and child elements afterwards, so
 * a code or name child overrides the attribute of the same name.
 */
package com.elvavo.channel.provider;

import com.elvavo.channel.packet.extension.ElvavoManagementError;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the management-error element of an XMPP error. The code and name are read from its
 * attributes, or from child elements of the same names.
 */
public class ManagementErrorProvider implements PacketExtensionProvider {

    public static void register() {
        ProviderManager.addExtensionProvider(ElvavoManagementError.ELEMENT, ElvavoManagementError.NAMESPACE,
                new ManagementErrorProvider());
    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        ElvavoManagementError error = new ElvavoManagementError();
        String code = parser.getAttributeValue("", "code");
        error.setName(parser.getAttributeValue("", "name"));
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("code".equals(parser.getName())) {
                    code = parser.nextText();
                } else if ("name".equals(parser.getName())) {
                    error.setName(parser.nextText());
                }
            }
        }
        // The code is converted only after all children are read, so only its last value counts.
        // The text is trimmed first, so a code of " 403 " gives 403, and a value that is not a
        // whole number makes parseInt throw NumberFormatException.
        if (code != null) {
            error.setCode(Integer.parseInt(code.trim()));
        }
        return error;
    }
}
