/*
 * Named targets for switching the activity's content. They cover slide menu screens, the end-call
 * and survey dialogs, the call screen and backup, plus UNKNOWN.
 */
package com.elvavo.elvavo.main;

public enum MainActivity$SwitchContentOptions {
    OPEN_SLIDE_MENU_CALL_HISTORY,
    OPEN_SLIDE_MENU_CONTACTS,
    OPEN_SLIDE_MENU_KEYBOARD,
    OPEN_SLIDE_MENU_CHATS,
    OPEN_SLIDE_MENU_CHANNEL,
    OPEN_SLIDE_MENU_ACCOUNT,
    OPEN_SLIDE_MENU_SETTINGS,
    OPEN_SLIDE_MENU_EARN_CREDIT,
    OPEN_SLIDE_MENU_CONTACT_LIST,
    OPEN_SLIDE_MENU_SOCIAL,
    OPEN_END_CALL_DIALOG,
    OPEN_SURVEY_DIALOG,
    OPEN_CALL_SCREEN,
    OPEN_BACKUP,
    UNKNOWN
}
