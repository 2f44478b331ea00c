package com.elvavo.elvavo.ui.setting;

/**
 * Ordinals travel as Message.what, so reordering changes which case MHandler runs.
 */
enum SettingElvavoMeFragment$MHandlerEnum {
    SUCCESS,
    FAILURE
}
