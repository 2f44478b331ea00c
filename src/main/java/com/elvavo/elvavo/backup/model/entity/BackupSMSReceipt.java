/*
 * A plain data holder for the delivery receipt of one SMS in a backup, with a getter and setter
 * for each field and @Keep so the shrinker leaves it in place.
 */
package com.elvavo.elvavo.backup.model.entity;

import android.support.annotation.Keep;
import com.elvavo.elvavo.backup.model.BackupSMSErrorType;

/**
 * The delivery receipt of an SMS message.
 */
@Keep
public class BackupSMSReceipt {
    private String receiptId;
    /**
     * When this is true, BackupSMSErrorType.toSmsError restores NoError whatever errorType holds.
     */
    private boolean delivered;
    private int partCount;
    private int segmentCount;
    private double cost;
    /**
     * If this is null and delivered is false, toSmsError restores NotYetResponse.
     */
    private BackupSMSErrorType errorType;

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public boolean getDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public int getPartCount() {
        return partCount;
    }

    public void setPartCount(int partCount) {
        this.partCount = partCount;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public BackupSMSErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(BackupSMSErrorType errorType) {
        this.errorType = errorType;
    }
}
