/*
 * Same structure as the mute request, but sets the user-scoped smart-notification property of one
 * group to the supplied value. The generated XML is logged at info level.
 */
package com.elvavo.channel.packet.groupchat;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;

public class SetSmartNotificationRequest extends ElvavoIQ {
  private String groupId;
  private String smartValue;

  @Override
  public CharSequence getChildElementXML() {
    return toXml();
  }

  /**
   * The IQ type is left as the ElvavoIQ constructor sets it, unlike the role-change requests,
   * which force SET. A null value is appended as the literal text null.
   */
  public SetSmartNotificationRequest(String groupId, String smartValue) {
    this.groupId = groupId;
    this.smartValue = smartValue;
  }

  public String toXml() {
    StringBuilder xmlBuilder = new StringBuilder();
    xmlBuilder.append("<properties id=\"");
    xmlBuilder.append(groupId);
    xmlBuilder.append("\" xmlns=\"urn:elvavo:group\">");
    xmlBuilder.append("<property name=\"smart-notification\" scope=\"user\" value=\"");
    xmlBuilder.append(smartValue);
    xmlBuilder.append("\" />");
    xmlBuilder.append("</properties>");
    Log.info("Set Smart Notification Request: " + xmlBuilder.toString());
    return xmlBuilder.toString();
  }
}
