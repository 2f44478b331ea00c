/*
 * Result IQ carrying a typed payload that is fixed at construction and read through getPayload.
 */
package com.elvavo.channel.packet;

public class ElvavoJsonResponseIQ<T> extends ElvavoIQ {
	
	final private T payload;
	
	public ElvavoJsonResponseIQ(T payload) {
		super();
		
		this.setType(Type.RESULT);
		this.payload = payload;
	}
	
	public T getPayload() {
		return payload;
	}
}
