package com.elvavo.database;

public class ElvavoDatabase$Survey {
    public static final ElvavoSettingStore sdkSurveyEnabled = new ElvavoSettingStore("com.elvavo.sdk.user.survey.enabled");
    public static final ElvavoSettingStore systemSurveyEnabled = new ElvavoSettingStore("com.elvavo.system.user.survey.enabled");
    public static final ElvavoSettingStore callOnNetSurveyUrl = new ElvavoSettingStore("com.elvavo.system.user.survey.url.call.onnet");
    public static final ElvavoSettingStore callOffNetSurveyUrl = new ElvavoSettingStore("com.elvavo.system.user.survey.url.call.offnet");
    public static final ElvavoSettingStore logSurveyUrl = new ElvavoSettingStore("com.elvavo.system.user.survey.url.log");
    public static final ElvavoSettingStore imSurveyUrl = new ElvavoSettingStore("com.elvavo.system.user.survey.url.im");
    public static final ElvavoSettingStore smsSurveyUrl = new ElvavoSettingStore("com.elvavo.system.user.survey.url.sms");
    public static final ElvavoSettingStore imSurveyFrequency = new ElvavoSettingStore("com.elvavo.system.user.survey.im.frequency");

    /**
     * Surveys run only when both the SDK and the system flag are true, and a missing flag counts
     * as false. ElvavoDatabase$System.applyProfileUpdate clears the system flag whenever an update
     * omits it.
     */
    public static boolean isSurveyEnabled() {
        if (sdkSurveyEnabled.getBooleanOrDefault(false) && systemSurveyEnabled.getBooleanOrDefault(false)) {
            return true;
        }

        return false;
    }
}
