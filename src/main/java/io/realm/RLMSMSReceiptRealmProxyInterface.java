/*
 * Lists the six getter and setter pairs through which RLMSMSReceiptRealmProxy.copy reads a source
 * object and writes its managed copy.
 */
package io.realm;

public interface RLMSMSReceiptRealmProxyInterface {
    public void setCost(double value);
    public void setMessageId(String value);
    public void setIsSuccessful(int value);
    public void setSuccessCount(int value);
    public String getMessageId();
    public void setFailCount(int value);
    public int getIsSuccessful();
    public void setErrorCode(int value);
    public int getSuccessCount();
    public int getFailCount();
    public double getCost();
    public int getErrorCode();
}
