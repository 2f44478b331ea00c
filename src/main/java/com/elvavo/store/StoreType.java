/*
 * Supported stores; each constant holds a public key that stays null until setPublicKey is called.
 */
package com.elvavo.store;

public enum StoreType {
    GooglePlay,
    ;
    
    private String publicKey = null;

    protected void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPublicKey() {
        return publicKey;
    }
    
}
