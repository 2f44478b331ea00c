package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

/**
 * Result Set Management (XEP-0059): &lt;set xmlns="http://jabber.org/protocol/rsm"&gt; with max,
 * after, before, index, count, first and last, as it comes with a page of a paged reply or goes
 * with a page request.
 */
public class ResultSetPacket implements PacketExtension {

    public static final String ELEMENT = "set";
    public static final String NAMESPACE = "http://jabber.org/protocol/rsm";

    private int max = -1;
    private String after;
    private String before;
    private int index = -1;
    private int count = -1;
    private String first;
    private String last;

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** Id of the first item of the page. */
    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    /** Id of the last item of the page, where the next page starts after. */
    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngelBracket();
        if (max >= 0) {
            xml.element("max", String.valueOf(max));
        }
        xml.optElement("after", after);
        xml.optElement("before", before);
        if (index >= 0) {
            xml.element("index", String.valueOf(index));
        }
        if (count >= 0) {
            xml.element("count", String.valueOf(count));
        }
        xml.optElement("first", first);
        xml.optElement("last", last);
        xml.closeElement(this);
        return xml;
    }

    /**
     * Reads a set element; the parser is on its start tag and is left on its end tag.
     */
    public static ResultSetPacket parse(XmlPullParser parser) throws Exception {
        ResultSetPacket set = new ResultSetPacket();
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("first".equals(name)) {
                String index = parser.getAttributeValue("", "index");
                if (index != null) {
                    set.setIndex(Integer.parseInt(index));
                }
                set.setFirst(parser.nextText());
            } else if ("last".equals(name)) {
                set.setLast(parser.nextText());
            } else if ("max".equals(name)) {
                set.setMax(Integer.parseInt(parser.nextText().trim()));
            } else if ("count".equals(name)) {
                set.setCount(Integer.parseInt(parser.nextText().trim()));
            } else if ("index".equals(name)) {
                set.setIndex(Integer.parseInt(parser.nextText().trim()));
            } else if ("after".equals(name)) {
                set.setAfter(parser.nextText());
            } else if ("before".equals(name)) {
                set.setBefore(parser.nextText());
            }
        }
        return set;
    }
}
