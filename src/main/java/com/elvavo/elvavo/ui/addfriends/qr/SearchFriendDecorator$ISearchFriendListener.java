package com.elvavo.elvavo.ui.addfriends.qr;

/**
 * Receives the outcome of a SearchFriendDecorator search.
 */
interface SearchFriendDecorator$ISearchFriendListener {

    void onUserFound(String userId, String displayName);

    void onNotFound();

    /**
     * The code is a ElvavoError code.
     */
    void onError(int errorCode);

}
