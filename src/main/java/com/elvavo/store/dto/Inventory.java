/*
 * Holds pay items keyed by identifier and purchases keyed by purchase id, in two HashMaps with no
 * synchronization. Lookups return null for unknown keys, and adding an entry with an existing key
 * replaces the earlier one.
 */
package com.elvavo.store.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	private Map<String, IPayItemDetails> payItems = new HashMap<String, IPayItemDetails>();
	private Map<String, IPurchaseDetails> purchases = new HashMap<String, IPurchaseDetails>();

	public IPayItemDetails getPayItemDetails(String identifier) {
		return payItems.get(identifier);
	}
	
	public IPurchaseDetails getPurchaseDetails(String identifier) {
		return purchases.get(identifier);
	}
	
	public List<String> getPurchaseIdsByItem(String itemIdentifier) {
		List<String> purchaseIds = new ArrayList<String>();
		// Scans every purchase, so results follow HashMap order, not insertion order; no match
		// gives an empty list.
		for (IPurchaseDetails purchase : purchases.values()) {
			if (purchase.getItemId().equals(itemIdentifier)) {
				purchaseIds.add(purchase.getPurchaseId());
			}
		}
		return purchaseIds;
	}
	
	public void addPayItemDetails(IPayItemDetails payItemDetails) {
		payItems.put(payItemDetails.getIdentifier(), payItemDetails);
	}
	
	public void addPurchaseDetails(IPurchaseDetails purchaseDetails) {
		purchases.put(purchaseDetails.getPurchaseId(), purchaseDetails);
	}
}
