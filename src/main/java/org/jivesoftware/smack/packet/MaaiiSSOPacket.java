package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The server's answer to an SSO stream: the attributes of a stream header whose version is
 * "1.0.SSO" (built by ElvavoPacketParserUtils). result tells whether the SSO token was accepted
 * (success, with a new token and the server time), refused (error) or whether the client must
 * authenticate with SASL (auth_required).
 */
public class MaaiiSSOPacket extends Packet {

    public enum SSOResult {
        success, error, auth_required
    }

    private String version;
    private String token;
    private String time;
    private SSOResult result;
    private String errorMessage;
    private String language;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Server time in epoch milliseconds as text, "-1" when the server's time could not be read. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** null when the server sent no result or one that is not an SSOResult name. */
    public SSOResult getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = null;
        for (SSOResult value : SSOResult.values()) {
            if (value.name().equals(result)) {
                this.result = value;
            }
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement("stream:stream");
        xml.attribute("xmlns:stream", "http://etherx.jabber.org/streams");
        xml.optAttribute("from", getFrom());
        xml.optAttribute("to", getTo());
        xml.optAttribute("id", getPacketID());
        xml.optAttribute("version", version);
        xml.optAttribute("token", token);
        xml.optAttribute("time", time);
        xml.optAttribute("result", result);
        xml.optAttribute("errormsg", errorMessage);
        xml.optAttribute("lang", language);
        xml.closeEmptyElement();
        return xml;
    }
}
