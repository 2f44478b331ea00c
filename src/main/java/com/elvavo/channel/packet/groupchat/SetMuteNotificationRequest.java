/*
 * Builds a properties element for one group carrying a single user-scoped muteNotification
 * property. It logs the full XML at info level each time the XML is built.
 */
package com.elvavo.channel.packet.groupchat;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;

public class SetMuteNotificationRequest extends ElvavoIQ {
  private String groupId;
  private String muteValue;

  @Override
  public CharSequence getChildElementXML() {
    return toXml();
  }

  /**
   * Both values go into attributes verbatim; a null value appears as the text null, because
   * StringBuilder.append writes null that way.
   */
  public SetMuteNotificationRequest(String groupId, String muteValue) {
    this.groupId = groupId;
    this.muteValue = muteValue;
  }

  public String toXml() {
    StringBuilder xmlBuilder = new StringBuilder();
    xmlBuilder.append("<properties id=\"");
    xmlBuilder.append(groupId);
    xmlBuilder.append("\" xmlns=\"urn:elvavo:group\">");
    xmlBuilder.append("<property name=\"muteNotification\" scope=\"user\" value=\"");
    xmlBuilder.append(muteValue);
    xmlBuilder.append("\" />");
    xmlBuilder.append("</properties>");
    Log.info("Set Mute Notification Request: " + xmlBuilder.toString());
    return xmlBuilder.toString();
  }
}
