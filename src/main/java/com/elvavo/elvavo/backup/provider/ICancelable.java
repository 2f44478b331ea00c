/*
 * Stop hook for backup components; FileTransferProvider cancels them together.
 */
package com.elvavo.elvavo.backup.provider;

public interface ICancelable {
    void cancel();
}
