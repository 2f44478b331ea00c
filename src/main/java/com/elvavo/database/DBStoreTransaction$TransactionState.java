/*
 * Lists the transaction states, each with the priority stored as myCollectionPriority: CheckedOut,
 * Paid and ClaimedNotConsumed are negative, Illegal is -1, and the rest are 60 to 80.
 */
package com.elvavo.database;

public enum DBStoreTransaction$TransactionState {
		CheckedOut(-100000), 
		Paid(-90000), 
		ClaimedNotConsumed(-80000), 
		Illegal(-1),
		Claimed(70), 
		ClaimedNotViewed(80), 
		ClaimedViewing(80), 
		DownloadAlready(60);
		
		private final int priority;
		private DBStoreTransaction$TransactionState(int priority) {
			this.priority = priority;
		}
		public int getPriority() {
			return priority;
		}
	}
