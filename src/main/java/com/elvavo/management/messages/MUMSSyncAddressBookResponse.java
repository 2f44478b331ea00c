/*
 * Reply to an address-book sync, tagged SyncAddressBookResponse, listing application users as
 * MUMSABEntity objects.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSABEntity;

import java.util.Collection;

@JsonTypeName("SyncAddressBookResponse")
public class MUMSSyncAddressBookResponse extends MUMSResponse {
    
    private static final long serialVersionUID = -7765868548880986189L;
    
    /**
     * Null unless set; kept as the collection passed in.
     */
    private Collection<MUMSABEntity> applicationUsers;

    public Collection<MUMSABEntity> getApplicationUsers() {
        return applicationUsers;
    }
    
    public void setApplicationUsers(Collection<MUMSABEntity> applicationUsers) {
        this.applicationUsers = applicationUsers;
    }
    
    @Override
    public String toString() {
        // Prints the inherited requestId, then the users.
        return MoreObjects.toStringHelper(this)
								.add("requestId", this.requestId)
								.add("applicationUsers", this.applicationUsers)
								.toString();
    }
}
