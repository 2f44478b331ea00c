/*
 * Four int tables let switch statements branch on enum constants by number: a switch reads
 * table[constant.ordinal()] and jumps on the stored case number. The tables cover link categories,
 * call request results, content-switch options and bottom menu status, and each is created and
 * filled in the static block when the class first loads. Lookups go by ordinal, but the ordinals
 * are read at load time, so the stored case numbers stay tied to the named constants even if an
 * enum's declaration order changes.
 */
package com.elvavo.elvavo.main;

import com.elvavo.elvavo.call.ICallRequest;
import com.elvavo.elvavo.utils.linkify.ElvavoLinkify;

// Ordinal lookup tables for the enum switches in MainActivity.
class MainActivity$SwitchMaps {
    /**
     * Each table is indexed by a constant's ordinal() and holds the case number used by the
     * switch. Constants never listed keep 0, which falls to the switch default.
     */
    static final int[] $SwitchMap$com$elvavo$elvavo$utils$linkify$ElvavoLinkify$LinkCategory = new int[ElvavoLinkify.LinkCategory.values().length];
    /**
     * These three are blank finals, each created in the static block just before its entries are
     * set; Java requires each to be assigned exactly once there, before any switch can read it.
     */
    static final int[] $SwitchMap$com$elvavo$elvavo$call$ICallRequest$CallRequestResult;
    static final int[] $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions;
    static final int[] $SwitchMap$com$elvavo$elvavo$main$FragmentInfo$BottomMenuStatus;

    static {
        // NoSuchFieldError is caught per entry so the table still loads if a constant is later
        // removed from its enum.
        try {
            // The five link categories take case numbers 1 to 5 in the order listed here, which
            // need not match their ordinals; OPEN_APP is case 1 whatever its position in the enum.
            $SwitchMap$com$elvavo$elvavo$utils$linkify$ElvavoLinkify$LinkCategory[ElvavoLinkify.LinkCategory.OPEN_APP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$utils$linkify$ElvavoLinkify$LinkCategory[ElvavoLinkify.LinkCategory.CHAT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$utils$linkify$ElvavoLinkify$LinkCategory[ElvavoLinkify.LinkCategory.CONTACTS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$utils$linkify$ElvavoLinkify$LinkCategory[ElvavoLinkify.LinkCategory.SOCIAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$utils$linkify$ElvavoLinkify$LinkCategory[ElvavoLinkify.LinkCategory.CHANNEL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // Sized by values().length at class load, so adding constants never overflows the array.
        $SwitchMap$com$elvavo$elvavo$call$ICallRequest$CallRequestResult = new int[ICallRequest.CallRequestResult.values().length];
        try {
            // SUCCESS is case 1 and the six failure results follow as 2 to 7, so a switch can tell
            // success apart from each failure cause, while any unlisted result reads 0.
            $SwitchMap$com$elvavo$elvavo$call$ICallRequest$CallRequestResult[ICallRequest.CallRequestResult.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$call$ICallRequest$CallRequestResult[ICallRequest.CallRequestResult.FAIL_havingActiveCallSession.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$call$ICallRequest$CallRequestResult[ICallRequest.CallRequestResult.FAIL_havingActiveNativeCall.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$call$ICallRequest$CallRequestResult[ICallRequest.CallRequestResult.FAIL_networkUnavailable.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$call$ICallRequest$CallRequestResult[ICallRequest.CallRequestResult.FAIL_M800ClientNotReady.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$call$ICallRequest$CallRequestResult[ICallRequest.CallRequestResult.FAIL_M800ClientUnavailable.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // This is the last listed result, so this table's case numbers run from 1 to 7.
        try {
            $SwitchMap$com$elvavo$elvavo$call$ICallRequest$CallRequestResult[ICallRequest.CallRequestResult.FAIL_cannotCreateM800Call.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Example: OPEN_SLIDE_MENU_CHATS has ordinal 3, so index 3 holds 2.
        // OPEN_SLIDE_MENU_CONTACTS, KEYBOARD, SETTINGS and EARN_CREDIT are unlisted and stay 0.
        $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions = new int[MainActivity$SwitchContentOptions.values().length];
        try {
            // Eleven options are given cases 1 to 11 in listing order; for instance
            // OPEN_SLIDE_MENU_CALL_HISTORY is case 1 wherever it sits among the options.
            $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions[MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CALL_HISTORY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions[MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHATS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions[MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHANNEL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions[MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_ACCOUNT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions[MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CONTACT_LIST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            // The two dialog options sit in the same table as the slide-menu pages, so one switch
            // over these options handles both dialogs and page switches.
            $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions[MainActivity$SwitchContentOptions.OPEN_END_CALL_DIALOG.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions[MainActivity$SwitchContentOptions.OPEN_SURVEY_DIALOG.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions[MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_SOCIAL.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions[MainActivity$SwitchContentOptions.OPEN_CALL_SCREEN.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions[MainActivity$SwitchContentOptions.OPEN_BACKUP.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            // UNKNOWN gets its own case number, 11, so it does not share the default branch with
            // unlisted constants.
            $SwitchMap$com$elvavo$elvavo$main$MainActivity$SwitchContentOptions[MainActivity$SwitchContentOptions.UNKNOWN.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        // BottomMenuStatus maps SHOW to 1 and HIDE to 2; values are always positive to stay
        // distinct from the unset 0.
        $SwitchMap$com$elvavo$elvavo$main$FragmentInfo$BottomMenuStatus = new int[FragmentInfo.BottomMenuStatus.values().length];
        try {
            // Worked lookup: if SHOW is declared first, index 0 holds 1 and index 1 holds 2 for
            // HIDE; if the declaration order were swapped, the indexes would swap while SHOW still
            // maps to 1 and HIDE to 2.
            $SwitchMap$com$elvavo$elvavo$main$FragmentInfo$BottomMenuStatus[FragmentInfo.BottomMenuStatus.SHOW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$main$FragmentInfo$BottomMenuStatus[FragmentInfo.BottomMenuStatus.HIDE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
