/*
 * Reports the demotion of channel administrators by channel and member ids; the result method also
 * carries error details.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

public interface ElvavoCCC$ChannelDemoteAdministratorResponseCallBack {
    void onDemoteAdministratorSuccess(String channelId, String[] memberIds);

    void onDemoteAdministratorResult(String channelId, String[] memberIds, ElvavoError error, String description);
}
