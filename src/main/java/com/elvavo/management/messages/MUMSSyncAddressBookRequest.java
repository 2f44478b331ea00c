/*
 * Address-book sync request, tagged SyncAddressBookRequest. It lists entries to delete as plain
 * strings and entries to add or change as MUMSContactInAddressBook, with a clearPreviousData flag
 * beside them. toString puts the parent's text in front of its own.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.MUMSContactInAddressBook;

import java.util.Collection;

@JsonTypeName("SyncAddressBookRequest")
public class MUMSSyncAddressBookRequest extends MUMSRequest {
    
    private static final long serialVersionUID = 7556039002769165128L;
    /**
     * Both collections are null unless set and are kept by reference.
     */
    private Collection<String> deletedEntries;
    private Collection<MUMSContactInAddressBook> updatedEntries;
    /**
     * False unless set.
     */
    private boolean clearPreviousData;
    
    public Collection<String> getDeletedEntries() {
        return deletedEntries;
    }
    
    public void setDeletedEntries(Collection<String> deletedEntries) {
        this.deletedEntries = deletedEntries;
    }
    
    public Collection<MUMSContactInAddressBook> getUpdatedEntries() {
        return updatedEntries;
    }

    public void setUpdatedEntries(Collection<MUMSContactInAddressBook> updatedEntries) {
        this.updatedEntries = updatedEntries;
    }
    
    public void setClearPreviousData(boolean clear) {
        this.clearPreviousData = clear;
    }
    
    /**
     * The is prefix on a boolean getter lets Jackson map it to the clearPreviousData property.
     */
    public boolean isClearPreviousData() {
        return clearPreviousData;
    }
    
    @Override
    public String toString() {
        // The parent's toString output is joined to this helper's output with no separator.
        return super.toString() + com.google.common.base.MoreObjects.toStringHelper(this)
                .add("deletedEntries", this.deletedEntries)
                .add("updatedEntries", this.updatedEntries)
                .add("clearPreviousData", this.clearPreviousData)
                .toString();
    }
}
