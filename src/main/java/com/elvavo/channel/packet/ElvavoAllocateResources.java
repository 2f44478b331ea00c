/*
 * Result IQ sent to a fixed management address, with an ElvavoAllocateResourcesExtension as its
 * child. setAllocationsJson stores JSON in the extension, getChildElementXML renders it, and
 * getAllocations parses it back into allocation objects.
 */
package com.elvavo.channel.packet;

import com.elvavo.management.messages.dto.MUMSInstanceAllocation;

import java.util.Collection;

public class ElvavoAllocateResources extends ElvavoIQ {
	
	private final ElvavoAllocateResourcesExtension extension = new ElvavoAllocateResourcesExtension();
	
	@Override
	public CharSequence getChildElementXML() {
		return buildChildXml();
	}
	
	public ElvavoAllocateResources() {
		super();

		setTo("mgmt.server.example");
		setType(Type.RESULT);
	}
	
	public void setAllocationsJson(String allocationsJson) {
		extension.setJson(allocationsJson);
	}
	
	public Collection<MUMSInstanceAllocation> getAllocations() {
		return extension.parseAllocations();
	}
	
	public String buildChildXml() {
		return extension.buildXml();
	}
}
