/*
 * Message kinds for the activity handler; each constant's ordinal is sent as Message.what.
 */
package com.elvavo.elvavo.camera;

enum ElvavoMeCameraActivity$MHandlerEnum
{
    CONVERSION_COMPLETE,
    ON_VIDEO_FILE_READY,
    DELETE_COMPLETE,
    DELETE_FAILED,
    CONVERSION_PROGRESS,
    UPLOAD_PROGRESS,
    UPLOAD_COMPLETE,
    UPLOAD_FAILED,
    SHOW_FETCH_FAILED,
    MAAIIME_RETRY_FOR_FAILED_FETCH
}
