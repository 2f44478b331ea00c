/*
 * The progress and failure stages that backup and restore tasks report through notifyUpdate; NONE
 * means no stage.
 */
package com.elvavo.elvavo.backup.provider;

public enum UpdateType {
	STARTED,
	MAII_DATABASE_EXPORTING,
	MAII_DATABASE_IMPORTING,
	REALM_DATABASE_EXPORTING,
	REALM_DATABASE_IMPORTING,
	MEDIA_IMPORTING,
	ARCHIVING,
	MEDIA_EXPORTING,
	DRIVE_EXPORTING,
	DRIVE_IMPORTING,
	DRIVE_FAILED,
	DRIVE_WIFI_FAILED,
	SCHEDULE_FAILING,
	NONE
}
