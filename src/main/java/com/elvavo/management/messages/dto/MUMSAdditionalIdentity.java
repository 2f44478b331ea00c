/*
 * Plain holder for an additional identity's name, creation time, graph id and jid. It has no link
 * to MUMSABAdditionalIdentity and, unlike the address-book classes, does not implement
 * Serializable.
 */
package com.elvavo.management.messages.dto;

import com.google.common.base.MoreObjects;

import proguard.annotation.KeepPublicClassMembers;

@KeepPublicClassMembers
public class MUMSAdditionalIdentity {

    private String name;
    /**
     * These are Long wrappers rather than long, so an unset creation timestamp or graph id reads
     * as null instead of 0.
     */
    private Long creationTimestamp;
    private Long graphId;
    private String jid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public Long getGraphId() {
        return graphId;
    }

    public void setGraphId(Long graphId) {
        this.graphId = graphId;
    }
    
    public void setJid(String jid) {
    	this.jid = jid;
    }
    
    public String getJid() {
    	return jid;
    }
    
    /**
     * Prints all four fields in declaration order.
     */
    @Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
							.add("name", name)
							.add("creationTimestamp", creationTimestamp)
							.add("graphId", graphId)
							.add("jid", jid)
							.toString();
	}
}
