// Stand-in server (not the app's real servers): a small XML element tree and a pull reader for
// XMPP streams, enough for the stanzas the app's client sends and the answers this server builds.
package standin.server;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A minimal XML tree (El) and a character-at-a-time reader (StreamReader) for XMPP. The reader
 * builds elements under current and returns the stream start tag as OPEN as soon as it is read. It
 * returns each complete top-level element as STANZA and the stream end tag as CLOSE. El writes
 * itself back out, escaping text and attributes with esc. parse wraps text in an r element and
 * returns that wrapper, whose children are the parsed content.
 */
final class Xml {

    private Xml() {
    }

    /** An element: its name as written (with prefix), attributes in order, children (El or String). */
    static final class El implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Object> kids = new ArrayList<>();
        El parent;

        El(String name) {
            this.name = name;
        }

        El(String name, String ns) {
            this(name);
            if (ns != null) {
                attrs.put("xmlns", ns);
            }
        }

        El attr(String key, Object value) {
            if (value == null) {
                attrs.remove(key);
            } else {
                attrs.put(key, String.valueOf(value));
            }
            return this;
        }

        String attr(String key) {
            return attrs.get(key);
        }

        /** Adds a child element and returns this element. */
        El add(El child) {
            if (child != null) {
                child.parent = this;
                kids.add(child);
            }
            return this;
        }

        /** Adds a new child element and returns the child. */
        El addNew(String childName) {
            El child = new El(childName);
            add(child);
            return child;
        }

        El addNew(String childName, String ns) {
            El child = new El(childName, ns);
            add(child);
            return child;
        }

        El text(String text) {
            if (text != null) {
                kids.add(text);
            }
            return this;
        }

        /** Adds a child with only text: &lt;name&gt;text&lt;/name&gt;. */
        El addText(String childName, Object text) {
            if (text != null) {
                addNew(childName).text(String.valueOf(text));
            }
            return this;
        }

        /** The namespace: the element's own xmlns, or its parent's. */
        String ns() {
            for (El e = this; e != null; e = e.parent) {
                String ns = e.attrs.get("xmlns");
                if (ns != null) {
                    return ns;
                }
            }
            return "jabber:client";
        }

        String local() {
            int colon = name.indexOf(':');
            return colon < 0 ? name : name.substring(colon + 1);
        }

        List<El> elements() {
            List<El> out = new ArrayList<>();
            for (Object kid : kids) {
                if (kid instanceof El) {
                    out.add((El) kid);
                }
            }
            return out;
        }

        List<El> all(String childName) {
            List<El> out = new ArrayList<>();
            for (El kid : elements()) {
                if (kid.local().equals(childName)) {
                    out.add(kid);
                }
            }
            return out;
        }

        El child(String childName) {
            for (El kid : elements()) {
                if (kid.local().equals(childName)) {
                    return kid;
                }
            }
            return null;
        }

        El child(String childName, String ns) {
            for (El kid : elements()) {
                if (kid.local().equals(childName) && ns.equals(kid.ns())) {
                    return kid;
                }
            }
            return null;
        }

        /** The first element child, the payload of an IQ. */
        El first() {
            List<El> elements = elements();
            return elements.isEmpty() ? null : elements.get(0);
        }

        /** All text directly in this element. */
        String text() {
            StringBuilder sb = new StringBuilder();
            for (Object kid : kids) {
                if (kid instanceof String) {
                    sb.append(kid);
                }
            }
            return sb.toString();
        }

        String childText(String childName) {
            El child = child(childName);
            return child == null ? null : child.text();
        }

        /** A deep copy without a parent; an inherited namespace is written on the copy. */
        El copy() {
            El copy = copyTree();
            if (parent != null && !attrs.containsKey("xmlns") && !"jabber:client".equals(ns())) {
                copy.attrs.put("xmlns", ns());
            }
            return copy;
        }

        private El copyTree() {
            El copy = new El(name);
            copy.attrs.putAll(attrs);
            for (Object kid : kids) {
                if (kid instanceof El) {
                    copy.add(((El) kid).copyTree());
                } else {
                    copy.kids.add(kid);
                }
            }
            return copy;
        }

        void remove(El child) {
            kids.remove(child);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            write(sb);
            return sb.toString();
        }

        void write(StringBuilder sb) {
            sb.append('<').append(name);
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                sb.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
            }
            if (kids.isEmpty()) {
                sb.append("/>");
                return;
            }
            sb.append('>');
            for (Object kid : kids) {
                if (kid instanceof El) {
                    ((El) kid).write(sb);
                } else {
                    sb.append(esc((String) kid));
                }
            }
            sb.append("</").append(name).append('>');
        }
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Parses one complete element from text (used for stored XML such as post contents). */
    static El parse(String text) throws IOException {
        StreamReader reader = new StreamReader(new java.io.StringReader("<r>" + text + "</r>"), false);
        Event event = reader.next();
        return event == null ? null : event.element;
    }

    /** What the stream reader returns: a stream header, a complete stanza, or the stream's end. */
    static final class Event {
        enum Kind { OPEN, STANZA, CLOSE }

        final Kind kind;
        final El element;

        Event(Kind kind, El element) {
            this.kind = kind;
            this.element = element;
        }
    }

    /**
     * Reads an XMPP stream: the &lt;stream:stream&gt; header (again after each restart) and each
     * complete first-level element. Nothing else of XML is needed here (no DTD, no PIs but the
     * declaration).
     */
    static final class StreamReader {
        private final Reader in;
        private final boolean streamMode;
        private int pushback = -1;
        private El current;

        StreamReader(Reader in, boolean streamMode) {
            this.in = in;
            this.streamMode = streamMode;
        }

        private int read() throws IOException {
            if (pushback >= 0) {
                int c = pushback;
                pushback = -1;
                return c;
            }
            return in.read();
        }

        private int need() throws IOException {
            int c = read();
            if (c < 0) {
                throw new IOException("stream ended");
            }
            return c;
        }

        /** The next event, or null at the end of input. */
        Event next() throws IOException {
            StringBuilder text = new StringBuilder();
            while (true) {
                int c = read();
                if (c < 0) {
                    return null;
                }
                if (c != '<') {
                    if (c == '&') {
                        text.append(entity());
                    } else {
                        text.append((char) c);
                    }
                    continue;
                }
                if (current != null && text.length() > 0) {
                    current.kids.add(text.toString());
                }
                text.setLength(0);
                c = need();
                if (c == '?') {
                    skipUntil("?>");
                } else if (c == '!') {
                    c = need();
                    if (c == '-') {
                        need();
                        skipUntil("-->");
                    } else if (c == '[') {
                        for (int i = 0; i < 6; i++) {
                            need(); // CDATA[
                        }
                        String data = readUntil("]]>");
                        if (current != null) {
                            current.kids.add(data);
                        }
                    } else {
                        // A DOCTYPE is skipped only up to its first '>', so declarations inside it
                        // are not read, which a conforming XML parser would process.
                        skipUntil(">");
                    }
                } else if (c == '/') {
                    // The end tag's name is not compared with the open element, so mismatched tags
                    // close whatever is open, where a conforming parser reports an error.
                    String name = readName(need());
                    int d;
                    while ((d = need()) != '>') {
                        // skip spaces
                    }
                    if (current == null) {
                        if (streamMode && name.endsWith("stream")) {
                            return new Event(Event.Kind.CLOSE, null);
                        }
                        continue;
                    }
                    El done = current;
                    current = current.parent;
                    if (current == null) {
                        done.parent = null;
                        return new Event(Event.Kind.STANZA, done);
                    }
                } else {
                    El el = new El(readName(c));
                    boolean empty = readAttributes(el);
                    if (streamMode && el.name.endsWith("stream") && el.name.contains(":")) {
                        return new Event(Event.Kind.OPEN, el);
                    }
                    if (current != null) {
                        current.add(el);
                    }
                    if (empty) {
                        if (current == null) {
                            return new Event(Event.Kind.STANZA, el);
                        }
                    } else {
                        current = el;
                    }
                }
            }
        }

        private String readName(int first) throws IOException {
            StringBuilder sb = new StringBuilder();
            int c = first;
            while (c != '>' && c != '/' && !Character.isWhitespace(c)) {
                sb.append((char) c);
                c = need();
            }
            pushback = c;
            return sb.toString();
        }

        /** Reads the attributes up to the tag's end; true for a self-closing tag. */
        private boolean readAttributes(El el) throws IOException {
            while (true) {
                int c = need();
                if (Character.isWhitespace(c)) {
                    continue;
                }
                if (c == '>') {
                    return false;
                }
                if (c == '/') {
                    need();
                    return true;
                }
                StringBuilder key = new StringBuilder();
                while (c != '=' && !Character.isWhitespace(c)) {
                    key.append((char) c);
                    c = need();
                }
                while (c != '=') {
                    c = need();
                }
                int quote = need();
                while (quote != '"' && quote != '\'') {
                    quote = need();
                }
                StringBuilder value = new StringBuilder();
                while ((c = need()) != quote) {
                    if (c == '&') {
                        value.append(entity());
                    } else {
                        value.append((char) c);
                    }
                }
                el.attrs.put(key.toString(), value.toString());
            }
        }

        private String entity() throws IOException {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = need()) != ';') {
                sb.append((char) c);
            }
            String e = sb.toString();
            switch (e) {
                case "lt": return "<";
                case "gt": return ">";
                case "amp": return "&";
                case "quot": return "\"";
                case "apos": return "'";
                default:
                    if (e.startsWith("#x")) {
                        return new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
                    }
                    if (e.startsWith("#")) {
                        return new String(Character.toChars(Integer.parseInt(e.substring(1))));
                    }
                    // An undeclared named entity is kept as its literal text, such as "&nbsp;",
                    // where a conforming XML parser reports an error.
                    return "&" + e + ";";
            }
        }

        private void skipUntil(String end) throws IOException {
            readUntil(end);
        }

        private String readUntil(String end) throws IOException {
            StringBuilder sb = new StringBuilder();
            while (true) {
                sb.append((char) need());
                if (sb.length() >= end.length() && sb.lastIndexOf(end) == sb.length() - end.length()) {
                    sb.setLength(sb.length() - end.length());
                    return sb.toString();
                }
            }
        }
    }
}
