package com.elvavo.elvavo.utils.analytics;

/**
 * IM events. Unlike the other categories, this class has no separate empty holder class.
 */
public final class EventCategories$IM extends SingleEvent {
    /**
     * Declared protected, but the class is final, so in practice this grants only package access.
     */
    protected EventCategories$IM(String eventName, String params) {
        super(eventName, params);
    }
    
    @Override
    public String getCategory() {
        return "IM";
    }
    
    public static final EventCategories$IM reconnection = new EventCategories$IM("im_reconn", "IM reconnection");
    public static final EventCategories$IM connectionFailover = new EventCategories$IM("im_conn_failover", "IM connection failover");
    public static final EventCategories$IM messageSendingFailure = new EventCategories$IM("im_msg_failure", "IM message sending failure");
}
