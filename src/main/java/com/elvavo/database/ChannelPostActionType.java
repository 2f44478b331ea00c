/*
 * Enum of the three channel post actions, each carrying a string literal; fromLiteral maps a
 * literal back to its constant, or to a fallback the caller supplies.
 */
package com.elvavo.database;

public enum ChannelPostActionType {
	CREATE("CREATE"),
	DELETE("DELETE"),
	EDIT("EDIT");
	
	private final String literal;

    private ChannelPostActionType(String literal) {
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }
    
    /**
     * Matching is exact and case-sensitive. A null or unknown literal matches no constant, so
     * notFound is returned, and that fallback may itself be null.
     */
    public static ChannelPostActionType fromLiteral(String literal, ChannelPostActionType notFound) {
        for (ChannelPostActionType internalId : values()) {
            if (internalId.getLiteral().equals(literal)) {
                return internalId;
            }
        }
        return notFound;
    }
}
