/*
 * Names the two place search providers, each carrying the short provider string that getName
 * returns.
 */
package com.elvavo.elvavo.im.share.location;

public enum SearchLocationType {
    GOOGLE_PLACE("google"),
    FOUR_SQUARE("4square");

    private String displayName;

    SearchLocationType(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return displayName;
    }
}
