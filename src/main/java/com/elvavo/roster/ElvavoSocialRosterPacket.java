/*
 * Roster query packet for the social source. The constructor fixes source to social.
 * getChildElementXML writes a jabber:iq:roster query with optional attributes, each item's XML and
 * a result-set paging element.
 */
package com.elvavo.roster;

import com.elvavo.management.messages.enums.SocialUserType;

public class ElvavoSocialRosterPacket extends ElvavoRosterPacket
{
    /** Which social users the query asks for; written as the query's type attribute. */
    public SocialUserType rosterType;

    public ElvavoSocialRosterPacket()
    {
        // Set here so that every instance writes source="social" unless the field is changed
        // later.
        source = "social";
    }

    /**
     * Builds the roster query for the social source, including the items and the result set paging.
     */
    @Override
    public String getChildElementXML()
    {
        StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns=\"jabber:iq:roster\" ");

        // Each attribute is written only when its field is non-null, and each is followed by a
        // space, so the opening tag ends with a space before >.
        if (source != null)
        {
            buf.append("source=\"").append(source).append("\" ");
        }
        if (socialNetworkType != null)
        {
            buf.append("socialType=\"").append(socialNetworkType.name()).append("\" ");
        }
        if (socialId != null)
        {
            buf.append("socialId=\"").append(socialId).append("\" ");
        }

        if (rosterType != null)
        {
            buf.append("type=\"").append(rosterType.name()).append("\" ");
        }

        buf.append(">");

        if (getItems() != null)
        {
            // Holding the list's lock while iterating keeps other threads that also lock on it
            // from changing the items mid-loop.
            synchronized (getItems())
            {
                for (ElvavoRosterItem entry : getItems())
                {
                    buf.append(entry.toItemXml());
                }
            }
        }

        // The set element is always written, even when empty. Zero values count as unset: for
        // example, maxCount 20 with totalCount and startIndex at 0 gives only <max>20</max> inside
        // it.
        buf.append("<set xmlns=\"http://jabber.org/protocol/rsm\">");
        if (totalCount != 0)
        {
            buf.append("<count>").append(totalCount).append("</count>");
        }
        if (maxCount != 0)
        {
            buf.append("<max>").append(maxCount).append("</max>");
        }
        if (startIndex != 0)
        {
            buf.append("<index>").append(startIndex).append("</index>");
        }
        buf.append("</set>");

        buf.append("</query>");

        return buf.toString();
    }
}
