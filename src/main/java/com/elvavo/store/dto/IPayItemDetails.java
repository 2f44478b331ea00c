/*
 * Exposes an item's identifier and display name; Inventory keys pay items by that identifier.
 */
package com.elvavo.store.dto;

public interface IPayItemDetails {
    String getIdentifier();
    String getDisplayName();
}
