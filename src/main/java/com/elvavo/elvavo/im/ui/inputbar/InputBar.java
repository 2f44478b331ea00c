package com.elvavo.elvavo.im.ui.inputbar;

/**
 * Action and content handler for an input bar view
 * Handling user events (button push)
 * Handling recording audio for application
 */
@Deprecated
public interface InputBar {

    /**
     * Enable edit mode (emoji, accept and loading contents)
     */
    void setEditMode();

    /**
     * Define a custom request code for recording permission request
     *
     * @param permissionRequestCode custom permission request code
     */
    void setPermissionRequestCode(int permissionRequestCode);

    /**
     * Set the state of accept button
     * @param value enable/disable
     */
    void setAcceptEnabled(boolean value);

    /**
     * Enable use in popup edittext
     */
    void setPopupMode();

    /**
     * Set the selected state of the emoji button
     *
     * @param value selected or not
     */
    void setEmojiSelected(boolean value);

    /**
     * Enable broadcast mode
     */
    void setBroadcastMode();

    /**
     * Show or hide send button
     * @param value visible
     */
    void setSendVisible(boolean value);

    /**
     * Show or hide attachment button
     * @param value visible
     */
    void setAttachmentVisible(boolean value);

    /**
     * Check if input bar is on edit mode
     *
     * @return if edit mode
     */
    boolean isEditMode();

    /**
     * Show the accept button
     */
    void showAcceptContent();

    /**
     * Show the permission dialog when record permission is not granted
     * @param value whether the record permission is granted
     */
    void showRecordPermissionDenied(boolean value);

    /**
     * Indicate that media is processing
     */
    void showLoading();

    /**
     * Release resources hold by instance
     */
    void destroy();

    /**
     * Cancel current recording audio
     * 处理结束, 删除所有状态
     */
    void cancelRecording();
}
