package com.elvavo.elvavo.ui.profile;

/**
 * Supplies the number to verify when the verification screen runs outside the logged-in app (for
 * example during sign-up), and hears how it ended. Without a listener the screen verifies the
 * logged-in user's stored number.
 */
public interface AccountVerificationFragment$EventListener {

    /** Verification ended; verified is false when the user gave up or it failed. */
    void onFinished(boolean verified);

    /** True while the account is being created (there is no old user name to verify for). */
    boolean isNewUserFlow();

    /** The user name of the account being verified; empty for the logged-in user's own. */
    String getOldUsername();

    /** The country calling code shown with the number, e.g. "+852". */
    String getCountryCode();

    /** The ISO 3166-1 alpha-2 country of the number, e.g. "HK". */
    String getCountryIso();

    /** The phone number to verify. */
    String getPhoneNumber();

    /** True when the number was confirmed before and may not be changed here. */
    boolean isRestricted();
}
