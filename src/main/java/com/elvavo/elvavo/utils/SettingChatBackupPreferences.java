package com.elvavo.elvavo.utils;

// SKELETON
public class SettingChatBackupPreferences {
    public enum AutoBackupSetting { }
}
