package com.elvavo.elvavo.utils.analytics;

/**
 * Invite events under "Earn Credit"; these labels start in lowercase, unlike most other
 * categories.
 */
public final class EventCategories$EarnCredit$Single extends SingleEvent {
    EventCategories$EarnCredit$Single(String eventName, String params) {
        super(eventName, params);
    }
    
    @Override
    public String getCategory() {
        return "Earn Credit";
    }

    public static final EventCategories$EarnCredit$Single inviteBySms = new EventCategories$EarnCredit$Single("invite_by_sms", "invite by SMS");
    public static final EventCategories$EarnCredit$Single inviteByEmail = new EventCategories$EarnCredit$Single("invite_by_email", "invite by Email");
}
