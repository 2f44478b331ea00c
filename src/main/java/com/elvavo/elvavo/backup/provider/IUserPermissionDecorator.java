package com.elvavo.elvavo.backup.provider;

/**
 * Adds no methods of its own beyond cancel() from ICancelable.
 */
public interface IUserPermissionDecorator extends ICancelable {
}
