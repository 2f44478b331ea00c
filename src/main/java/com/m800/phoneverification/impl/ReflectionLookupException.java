/*
 * Checked exception for a failed reflective telephony lookup; SimInfo puts the method name in its
 * message.
 */
package com.m800.phoneverification.impl;

class ReflectionLookupException extends Exception {

    private static final long serialVersionUID = -996812356902545308L;

    public ReflectionLookupException(String message) {
        super(message);
    }

}
