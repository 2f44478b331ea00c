/*
 * A cancelable cloud import step that returns an OperationResult and reports its UpdateType.
 */
package com.elvavo.elvavo.backup.provider;

import com.elvavo.elvavo.backup.OperationResult;

public interface ICloudImporter extends ICancelable {

	OperationResult runImport();

	UpdateType getUpdateType();

}
