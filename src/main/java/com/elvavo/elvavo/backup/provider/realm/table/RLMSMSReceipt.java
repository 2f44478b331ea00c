/*
 * Defines a Realm database record for a receipt: a string id, int status, read state, retry count
 * and error code, and a double deliveredAt. Getters and setters forward to the realmGet$ and
 * realmSet$ methods, which use the private fields when the object is unmanaged and the database
 * row when Realm manages it.
 */
package com.elvavo.elvavo.backup.provider.realm.table;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMSMSReceiptRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RLMSMSReceipt extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMSMSReceiptRealmProxyInterface {

    private String receiptId;
    /**
     * The int fields default to 0, so a status, read state, retry count or error code that was
     * never set reads the same as a stored 0.
     */
    private int status;
    private int readState;
    private int retryCount;
    /**
     * Stored as a double, so whole numbers stay exact only up to 2^53 (9007199254740992); larger
     * values are rounded.
     */
    private double deliveredAt;
    private int errorCode;

    /**
     * Realm's proxy subclass passes this check and injects its Realm context; a receipt made with
     * new stays unmanaged.
     */
    public RLMSMSReceipt() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getReceiptId() {
        return realmGet$receiptId();
    }

    public void setReceiptId(String receiptId) {
        realmSet$receiptId(receiptId);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public int getReadState() {
        return realmGet$readState();
    }

    public void setReadState(int readState) {
        realmSet$readState(readState);
    }

    public int getRetryCount() {
        return realmGet$retryCount();
    }

    public void setRetryCount(int retryCount) {
        realmSet$retryCount(retryCount);
    }

    public double getDeliveredAt() {
        return realmGet$deliveredAt();
    }

    public void setDeliveredAt(double deliveredAt) {
        realmSet$deliveredAt(deliveredAt);
    }

    public int getErrorCode() {
        return realmGet$errorCode();
    }

    /**
     * No mapping or check of codes is done here; any int is stored as given.
     */
    public void setErrorCode(int errorCode) {
        realmSet$errorCode(errorCode);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public void realmSet$deliveredAt(double deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    @Override
    public void realmSet$receiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$readState(int readState) {
        this.readState = readState;
    }

    @Override
    public String realmGet$receiptId() {
        return receiptId;
    }

    @Override
    public void realmSet$retryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$errorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int realmGet$readState() {
        return readState;
    }

    @Override
    public int realmGet$retryCount() {
        return retryCount;
    }

    @Override
    public double realmGet$deliveredAt() {
        return deliveredAt;
    }

    @Override
    public int realmGet$errorCode() {
        // A plain field read, reached only on unmanaged instances.
        return errorCode;
    }
}
