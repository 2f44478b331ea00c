package com.elvavo.elvavo.utils.analytics;

/**
 * Account events: each constant pairs a snake_case event key with a readable label.
 */
public final class EventCategories$Account$Single extends SingleEvent {
    /**
     * Package-private, so new Account events can only be created from this package.
     */
    EventCategories$Account$Single(String eventName, String params) {
        super(eventName, params);
    }
    
    /**
     * Every instance reports under "Account"; changing this text regroups all the events below.
     */
    @Override
    public String getCategory() {
        return "Account";
    }

    public static final EventCategories$Account$Single balanceSelection = new EventCategories$Account$Single("balance_selection", "Balance Selection");
    public static final EventCategories$Account$Single verifyUser = new EventCategories$Account$Single("verify_user", "Verify User");
    public static final EventCategories$Account$Single status = new EventCategories$Account$Single("status", "Status");
    public static final EventCategories$Account$Single gender = new EventCategories$Account$Single("gender", "Gender");
    public static final EventCategories$Account$Single age = new EventCategories$Account$Single("age", "Age");
    public static final EventCategories$Account$Single email = new EventCategories$Account$Single("email", "Email");
    public static final EventCategories$Account$Single mobileNumber = new EventCategories$Account$Single("mobile_number", "Mobile Number");
    public static final EventCategories$Account$Single ageOk = new EventCategories$Account$Single("age_ok", "Age OK");
    public static final EventCategories$Account$Single ageDelete = new EventCategories$Account$Single("age_delete", "Age Delete");
}
