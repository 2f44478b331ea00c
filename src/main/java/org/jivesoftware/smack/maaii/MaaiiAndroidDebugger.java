/*
 * Returns received XML text with slim element and attribute names expanded through the
 * MaaiiSlimXMPPMap given to setSlimMap. Until a non-empty map is set, the text comes back as it
 * was received.
 */
package org.jivesoftware.smack.maaii;

import de.nortaria.smack.AndroidDebugger;

import java.io.Reader;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Android debugger of a slim XMPP connection: received text is logged with its element and
 * attribute names expanded through the connection's slim map.
 */
public class MaaiiAndroidDebugger extends AndroidDebugger {

    /**
     * The first alternative (groups 1-2) matches a tag name after '<' or '</'. The second (groups
     * 3-5) matches an attribute name between whitespace and '='. Values and namespace URIs are not
     * matched, so they stay slim.
     */
    private static final Pattern NAME = Pattern.compile("(</?)([A-Za-z_][\\w.:-]*)|(\\s)([A-Za-z_][\\w.:-]*)(=)");

    private MaaiiSlimXMPPMap slimMap;

    public MaaiiAndroidDebugger(XMPPConnection connection, Writer writer, Reader reader) {
        super(connection, writer, reader);
    }

    public void setSlimMap(MaaiiSlimXMPPMap slimMap) {
        this.slimMap = slimMap;
    }

    @Override
    protected String received(String str) {
        // The field is read once, so the null check and the expansion below both use the same map
        // even if setSlimMap runs meanwhile.
        MaaiiSlimXMPPMap map = slimMap;
        if (map == null || map.isEmpty()) {
            return str;
        }
        StringBuffer out = new StringBuffer();
        Matcher name = NAME.matcher(str);
        while (name.find()) {
            // Group 2 is non-null only when the tag-name alternative matched; otherwise groups 3-5
            // hold the attribute match.
            String expanded = name.group(2) != null
                    ? name.group(1) + map.expandElement(name.group(2))
                    : name.group(3) + map.expandAttribute(name.group(4)) + name.group(5);
            // quoteReplacement keeps any '$' or '\' in an expanded name from being read as a group
            // reference.
            name.appendReplacement(out, Matcher.quoteReplacement(expanded));
        }
        name.appendTail(out);
        return out.toString();
    }
}
