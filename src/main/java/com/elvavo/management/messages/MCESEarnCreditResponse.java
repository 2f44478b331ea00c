/*
 * Reply to an earn-credit request, tagged with the JSON type name EarnCreditResponse. It reports
 * the reason credited, the amount earned, the balance after it, how many events remain and a retry
 * delay in minutes. Every field is a plain value with a bean accessor.
 */
package com.elvavo.management.messages;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.management.messages.dto.EarnCreditReason;

@JsonTypeName("EarnCreditResponse")
public class MCESEarnCreditResponse extends MCESResponse {

	private static final long serialVersionUID = -1075964033603533848L;
	/**
	 * Primitive int: a reply without this property reads as 0, which looks the same as an explicit
	 * zero.
	 */
	private int retryAfterMinutes;
	private EarnCreditReason earnedReason;
	/**
	 * Both money fields are doubles, so amounts go through binary floating point, and absent
	 * values read as 0.0.
	 */
	private double earnedAmount;
	private double updatedCreditBalance;
	/**
	 * Also a primitive int, defaulting to 0 when missing from the reply.
	 */
	private int remainingEventsLeft;
	
	public int getRetryAfterMinutes() {
		return retryAfterMinutes;
	}
	
	public void setRetryAfterMinutes(int retryAfterMinutes) {
		this.retryAfterMinutes = retryAfterMinutes;
	}
	
	public EarnCreditReason getEarnedReason() {
		return earnedReason;
	}
	
	public void setEarnedReason(EarnCreditReason earnedReason) {
		this.earnedReason = earnedReason;
	}

	public double getEarnedAmount() {
		return earnedAmount;
	}

	public void setEarnedAmount(double earnedAmount) {
		this.earnedAmount = earnedAmount;
	}

	public double getUpdatedCreditBalance() {
		return updatedCreditBalance;
	}

	public void setUpdatedCreditBalance(double updatedCreditBalance) {
		this.updatedCreditBalance = updatedCreditBalance;
	}

	public int getRemainingEventsLeft() {
		return remainingEventsLeft;
	}

	public void setRemainingEventsLeft(int remainingEventsLeft) {
		this.remainingEventsLeft = remainingEventsLeft;
	}

	@Override
	public String toString() {
		// Prints only the fields declared here, none of the inherited ones.
		return MoreObjects.toStringHelper(this)
						  .add("retryAfterMinutes", retryAfterMinutes)
						  .add("earnedReason", earnedReason)
						  .add("earnedAmount", earnedAmount)
						  .add("updatedCreditBalance", updatedCreditBalance)
						  .add("remainingEventsLeft", remainingEventsLeft)
						  .toString();
	}
}
