/*
 * Who a purchase is for; createTransaction sets it, while checkOut and the checkout callback
 * branch on it.
 */
package com.elvavo.store;

enum PurchaseFlowRunner$PurchaseTarget {
    CurrentUser,
    ElvavoFriends,
    SocialFriends
}
