/*
 * Holds the result of a credit grant: the amount added and the balance after it, both as doubles,
 * set and read through plain bean accessors.
 */
package com.elvavo.management.messages;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

public class GiveCreditDirectiveResult implements Serializable {
	private static final long serialVersionUID = 4925577758864113432L;
	
	/**
	 * Primitive doubles, so an unset result reads as 0.0 and not null.
	 */
	private double addedCreditBalance;
	private double updatedCreditBalance;
	
	public double getAddedCreditBalance() {
		return addedCreditBalance;
	}
	public void setAddedCreditBalance(double addedCreditBalance) {
		this.addedCreditBalance = addedCreditBalance;
	}
	public double getUpdatedCreditBalance() {
		return updatedCreditBalance;
	}
	public void setUpdatedCreditBalance(double updatedCreditBalance) {
		this.updatedCreditBalance = updatedCreditBalance;
	}
	@Override
	public String toString() {
		// The updated balance is printed before the added amount, the reverse of field order.
		return MoreObjects.toStringHelper(this)
						  .add("updatedCreditBalance", updatedCreditBalance)
						  .add("addedCreditBalance", addedCreditBalance)
						  .toString();
	}
}
