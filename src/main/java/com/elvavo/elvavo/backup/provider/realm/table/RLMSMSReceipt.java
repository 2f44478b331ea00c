package com.elvavo.elvavo.backup.provider.realm.table;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMSMSReceiptRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for an SMS receipt. Public accessors delegate to the proxy-interface methods so a
 * managed proxy redirects them to the database.
 */
public class RLMSMSReceipt extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMSMSReceiptRealmProxyInterface {

    private String receiptId;
    private int status;
    private int readState;
    private int retryCount;
    private double deliveredAt;
    private int errorCode;

    /**
     * Binds a Realm-created proxy to its context. A direct constructor call stays unmanaged.
     */
    public RLMSMSReceipt() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getReceiptId() {
        return g();
    }

    public void setReceiptId(String receiptId) {
        b(receiptId);
    }

    public int getStatus() {
        return h();
    }

    public void setStatus(int status) {
        e(status);
    }

    public int getReadState() {
        return i();
    }

    public void setReadState(int readState) {
        f(readState);
    }

    public int getRetryCount() {
        return j();
    }

    public void setRetryCount(int retryCount) {
        g(retryCount);
    }

    public double getDeliveredAt() {
        return k();
    }

    public void setDeliveredAt(double deliveredAt) {
        // b(double) writes deliveredAt and b(String) writes receiptId. The argument type alone
        // decides which field changes.
        b(deliveredAt);
    }

    public int getErrorCode() {
        return l();
    }

    public void setErrorCode(int errorCode) {
        // h(int) writes errorCode while h() reads status, and g(int) writes retryCount while g()
        // reads receiptId. Pair accessors by field, not by letter.
        h(errorCode);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public void b(double deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    @Override
    public void b(String receiptId) {
        this.receiptId = receiptId;
    }

    @Override
    public void e(int status) {
        this.status = status;
    }

    @Override
    public void f(int readState) {
        this.readState = readState;
    }

    @Override
    public String g() {
        return receiptId;
    }

    @Override
    public void g(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public int h() {
        return status;
    }

    @Override
    public void h(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int i() {
        return readState;
    }

    @Override
    public int j() {
        return retryCount;
    }

    @Override
    public double k() {
        return deliveredAt;
    }

    @Override
    public int l() {
        return errorCode;
    }
}
