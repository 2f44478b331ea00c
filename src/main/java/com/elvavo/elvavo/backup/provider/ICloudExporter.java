/*
 * A cancelable cloud export step that returns an OperationResult and reports its UpdateType.
 */
package com.elvavo.elvavo.backup.provider;

import com.elvavo.elvavo.backup.OperationResult;

public interface ICloudExporter extends ICancelable {

	OperationResult runExport();

	UpdateType getUpdateType();

}
