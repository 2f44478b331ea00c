package io.realm;

/**
 * The accessor interface Realm's annotation processor generates for RLMSMSReceipt
 * (the processor does not run in this build): one getter and setter per persisted field.
 */
public interface com_elvavo_elvavo_backup_provider_realm_table_RLMSMSReceiptRealmProxyInterface {
    public String realmGet$receiptId();
    public void realmSet$receiptId(String value);
    public int realmGet$status();
    public void realmSet$status(int value);
    public int realmGet$readState();
    public void realmSet$readState(int value);
    public int realmGet$retryCount();
    public void realmSet$retryCount(int value);
    public double realmGet$deliveredAt();
    public void realmSet$deliveredAt(double value);
    public int realmGet$errorCode();
    public void realmSet$errorCode(int value);
}
