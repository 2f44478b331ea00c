/*
 * Defines the contract for a view that shows each call participant's network state, with a
 * visibility switch and a user list to show states for.
 */
package com.elvavo.elvavo.ui.call;

import com.elvavo.elvavo.call.ICallParticipant;
import com.elvavo.elvavo.call.NetworkStateEnum;

import java.util.List;

public interface ICallNetworkQualityView {

    void updateNetworkState(NetworkStateEnum state, ICallParticipant participant);

    void setShowState(boolean show);

    void setUsers(List<CallUser> users);
}
