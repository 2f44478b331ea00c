/*
 * Enumerates four debug modes: Normal and three FailOn variants, each naming a purchase stage.
 */
package com.elvavo.database;

public enum ElvavoDatabase$Store$PurchaseFlowDebugFlag {
    Normal,
    FailOnCheckOut,
    FailOnClaim,
    FailOnConsumeOnGooglePlay
}
