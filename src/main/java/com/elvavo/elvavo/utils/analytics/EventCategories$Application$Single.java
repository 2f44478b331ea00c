package com.elvavo.elvavo.utils.analytics;

/**
 * Application lifecycle and onboarding events, all reported under "Application".
 */
public final class EventCategories$Application$Single extends SingleEvent {
    /**
     * Package-private; the constants below are created once, when the class initializes.
     */
    EventCategories$Application$Single(String eventName, String params) {
        super(eventName, params);
    }
    
    /**
     * Category text is a fixed literal shared by every constant here, not derived from the class
     * name.
     */
    @Override
    public String getCategory() {
        return "Application";
    }

    public static final EventCategories$Application$Single appBackground = new EventCategories$Application$Single("app_background", "Application background");
    public static final EventCategories$Application$Single appForeground = new EventCategories$Application$Single("app_foreground", "Application foreground");
    /**
     * appLaunched and appLaunchedFirst have distinct keys, so a first launch can be told apart
     * from later ones.
     */
    public static final EventCategories$Application$Single appLaunched = new EventCategories$Application$Single("app_launched", "Application launched");
    public static final EventCategories$Application$Single continueButtonSplash = new EventCategories$Application$Single("cntn_btn_splash_page", "Continue button on Main Splash page");
    public static final EventCategories$Application$Single registrationProcess = new EventCategories$Application$Single("regist_process", "Registration Process");
    public static final EventCategories$Application$Single appLaunchedFirst = new EventCategories$Application$Single("app_launched_first", "Application Launched (1st time)");
}
