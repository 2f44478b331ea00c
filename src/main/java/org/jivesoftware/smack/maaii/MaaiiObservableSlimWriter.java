/*
 * Rewrites each XML tag written through the four write overloads into slim form with
 * MaaiiSlimXMPPMap, then passes it to ObservableWriter. The wrapped writer and its listeners
 * therefore see only slimmed text. The offset and char-array overloads turn their input into a
 * String and go through write(String), which calls slim. Each call is slimmed on its own, so a tag
 * split across two calls is not matched by TAG and passes as written.
 */
package org.jivesoftware.smack.maaii;

import java.io.IOException;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.util.ObservableWriter;

/**
 * Observable writer that puts the XML written to it into slim form (MaaiiSlimXMPPMap) before it
 * reaches the wrapped writer. Listeners see the text as it goes on the wire.
 */
public class MaaiiObservableSlimWriter extends ObservableWriter {

    /**
     * Group 1 is the '/' of a closing tag, 2 the name, 3 the attribute text and 4 the '/' of a
     * self-closing tag. Because group 3 is lazy, '<m to="x"/>' gives 3=' to="x"' and 4='/'.
     */
    private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z_][\\w.:-]*)([^<>]*?)(/?)>");
    /**
     * Group 1 is the leading whitespace, 2 the name, 3 the '=' with its spacing, 4 the quote and 5
     * the value. The backreference \4 ends the value at the same quote, so a value may contain the
     * other quote character.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\s+)([A-Za-z_][\\w.:-]*)(\\s*=\\s*)([\"'])(.*?)\\4");

    private final MaaiiSlimXMPPMap slimMap;

    public MaaiiObservableSlimWriter(Writer wrappedWriter, MaaiiSlimXMPPMap slimMap) {
        super(wrappedWriter);
        this.slimMap = slimMap;
    }

    @Override
    public void write(String str) throws IOException {
        super.write(slim(str));
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        // Every overload ends in write(String), so slim runs on the text before the superclass
        // gets it.
        write(str.substring(off, off + len));
    }

    @Override
    public void write(char[] cbuf) throws IOException {
        write(new String(cbuf));
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        write(new String(cbuf, off, len));
    }

    /** Rewrites the element names, attribute names and attribute values of every tag in text. */
    String slim(String text) {
        if (slimMap == null || slimMap.isEmpty()) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        Matcher tag = TAG.matcher(text);
        while (tag.find()) {
            StringBuffer attributes = new StringBuffer();
            Matcher attribute = ATTRIBUTE.matcher(tag.group(3));
            while (attribute.find()) {
                String name = attribute.group(2);
                // Namespace declarations keep their attribute name and have their value slimmed as
                // a namespace. Other attributes have their name and value slimmed separately.
                boolean namespace = name.equals("xmlns") || name.startsWith("xmlns:");
                String value = namespace ? slimMap.slimNamespace(attribute.group(5)) : slimMap.slimValue(attribute.group(5));
                attribute.appendReplacement(attributes, Matcher.quoteReplacement(attribute.group(1)
                        + (namespace ? name : slimMap.slimAttribute(name)) + attribute.group(3)
                        + attribute.group(4) + value + attribute.group(4)));
            }
            attribute.appendTail(attributes);
            // The tag is rebuilt with its original '/' markers, spacing and quotes; only names and
            // values change.
            tag.appendReplacement(out, Matcher.quoteReplacement("<" + tag.group(1) + slimMap.slimElement(tag.group(2))
                    + attributes + tag.group(4) + ">"));
        }
        tag.appendTail(out);
        return out.toString();
    }
}
