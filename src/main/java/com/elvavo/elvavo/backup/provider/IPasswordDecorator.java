/*
 * Supplies the archive password; callers treat null or empty as failure.
 */
package com.elvavo.elvavo.backup.provider;

public interface IPasswordDecorator extends ICancelable {
    String getPassword(boolean keepCancelable);
}
