/*
 * Builds a search IQ of type SET whose child is the search-query element. That element holds a
 * submitted jabber:x:data form with title, description and node fields, plus a result-set limit. A
 * ElvavoChannelSearchBuilder creates one request and sets its sender to the current user and its
 * recipient to ElvavoCCC.getSdkUrl(). The builder then copies in the non-null title, description
 * and node and the max. getChildElementXML renders those fields through buildXml each time the
 * packet is serialized.
 */
package com.elvavo.channel;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.provider.ElvavoIQProviderSupported;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.ElvavoDatabase;

import org.jivesoftware.smack.util.XmlStringBuilder;
import com.elvavo.database.ElvavoDatabase$User;

/**
 * Search IQ sent as a submitted data form with title, description and node fields, plus a
 * result-set max. Build it through ElvavoChannelSearchBuilder, which fills in sender and recipient.
 */
public class ElvavoChannelSearchRequest extends ElvavoIQ {

    /**
     * Package-private, so code outside this package gets requests through the builder. The type is
     * fixed at SET for a submitted form.
     */
    ElvavoChannelSearchRequest() {
        this.setType(Type.SET);
    }

    @Override
    public CharSequence getChildElementXML() {
        return buildXml();
    }

    public String buildXml() {
        // Build IQ
        XmlStringBuilder buffer = new XmlStringBuilder();
        buffer.halfOpenElement(ElvavoIQProviderSupported.JABBER_SEARCH_QUERY.getName())
                .attribute("xmlns", ElvavoIQProviderSupported.JABBER_SEARCH_QUERY.getNamespace()).rightAngelBracket();

        buffer.halfOpenElement("x").attribute("xmlns", "jabber:x:data").attribute("type", "submit").rightAngelBracket();
        // The hidden FORM_TYPE field repeats the search-query namespace as its value, ahead of the
        // three pubsub fields.
        buffer.halfOpenElement("field").attribute("type", "hidden").attribute("var", "FORM_TYPE").rightAngelBracket()
                .element("value", ElvavoIQProviderSupported.JABBER_SEARCH_QUERY.getNamespace())
                .closeElement("field");
        buffer.halfOpenElement("field").attribute("var", "pubsub#title").rightAngelBracket()
                .element("value", getTitle())
                .closeElement("field");
        buffer.halfOpenElement("field").attribute("var", "pubsub#description").rightAngelBracket()
                .element("value", getDescription())
                .closeElement("field");
        buffer.halfOpenElement("field").attribute("var", "pubsub#node").rightAngelBracket()
                .element("value", getNode())
                .closeElement("field");
        buffer.closeElement("x").halfOpenElement("set").attribute("xmlns", "http://jabber.org/protocol/rsm").rightAngelBracket()
                .element("max", String.valueOf(getMax()))
                .closeElement("set").closeElement(ElvavoIQProviderSupported.JABBER_SEARCH_QUERY.getName());

        return buffer.toString();
    }

    /**
     * Because of the empty-string defaults, a filter that was never set is still sent as a field
     * with an empty value.
     */
    private String title = "";
    private String description = "";
    private String node = "";
    private int max;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getNode() {
        return node;
    }

    public int getMax() {
        return max;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    final void setDescription(String description) {
        this.description = description;
    }

    final void setNode(String node) {
        this.node = node;
    }

    private void setMax(int max) {
        this.max = max;
    }

    /**
     * ChannelSearchRequest builder.
     */
    static public class ElvavoChannelSearchBuilder {
        /**
         * Each builder holds one request, and build returns that same object, so setters called
         * after build still change it.
         */
        private final ElvavoChannelSearchRequest request = new ElvavoChannelSearchRequest();

        public ElvavoChannelSearchBuilder() {
            request.setFrom(ElvavoDatabase$User.currentUser.getString());
            request.setTo(ElvavoCCC.getSdkUrl());
        }

        /**
         * A null argument is ignored and the previous value stays, which is the empty string at
         * first.
         */
        public ElvavoChannelSearchBuilder setTitle(String title) {
            if (title != null) {
                request.setTitle(title);
            }
            return this;
        }

        public ElvavoChannelSearchBuilder setDescription(String description) {
            if (description != null) {
                request.setDescription(description);
            }
            return this;
        }

        public ElvavoChannelSearchBuilder setNode(String node) {
            if (node != null) {
                request.setNode(node);
            }
            return this;
        }

        public ElvavoChannelSearchBuilder setMax(int max) {
            request.setMax(max);
            return this;
        }

        public ElvavoChannelSearchRequest build() {
            return request;
        }
    }
}
