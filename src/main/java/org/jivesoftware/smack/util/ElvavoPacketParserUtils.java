/*
 * Turns an XML element carrying SSO data into a MaaiiSSOPacket. isSSOPacket checks the current
 * element's version attribute for exactly "1.0.SSO", and parseSSOPacket copies that same element's
 * known attributes into the packet, passing the time attribute through parseSSOTime so it is
 * stored as epoch-millisecond text. Both only read attributes, so the parser must sit on a start
 * tag; elsewhere getAttributeCount returns -1 and nothing is copied.
 */
package org.jivesoftware.smack.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.MaaiiSSOPacket;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;

public class ElvavoPacketParserUtils {
    // Builds an SSO packet from the attributes of the current element
    public static Packet parseSSOPacket(XmlPullParser parser) throws Exception {
        MaaiiSSOPacket packet = new MaaiiSSOPacket();
        int attrCount = parser.getAttributeCount();
        // Unknown attribute names fall through the switch and are ignored, and a repeated name
        // calls the setter again, so the last value wins.
        for(int i=0; i<attrCount; i++){
            String attName = parser.getAttributeName(i);
            String attValue = parser.getAttributeValue(i);
            switch (attName){
                case "from":
                    packet.setFrom(attValue);
                    break;
                case "to":
                    packet.setTo(attValue);
                    break;
                case "id":
                    packet.setPacketID(attValue);
                    break;
                case "version":
                    packet.setVersion(attValue);
                    break;
                case "token":
                    packet.setToken(attValue);
                    break;
                case "time":
                    packet.setTime(parseSSOTime(attValue));
                    break;
                case "result":
                    packet.setResult(attValue);
                    break;
                case "errormsg":
                    packet.setErrorMessage(attValue);
                    break;
                case "lang":
                    packet.setLanguage(attValue);
                    break;
            }
        }
        return packet;
    }

    // Converts a UTC time string to epoch milliseconds; "-1" if it cannot be parsed
    public static String parseSSOTime(String time){
        long ms = -1;
        try {
            // Input must match this pattern exactly, including three millisecond digits and the
            // literal Z; one second after the epoch in this form yields "1000", while a value
            // without milliseconds fails to parse and yields "-1".
            DateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sourceFormat.parse(time);
            ms = date.getTime();
        }catch (Exception e){
        }
        return String.valueOf(ms);
    }

    // Checks whether the element's version attribute marks an SSO packet
    public static boolean isSSOPacket(XmlPullParser parser) throws Exception{
        boolean bResult = false;
        String strAttName = "version";
        String strAttValue = parser.getAttributeValue("", strAttName);
        // Calling equals on the constant makes a missing attribute, which comes back as null, give
        // false.
        if ("1.0.SSO".equals(strAttValue))
        {
            bResult = true;
        }
        return bResult;
    }
}
