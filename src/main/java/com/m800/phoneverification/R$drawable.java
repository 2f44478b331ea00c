/*
 * Holds the integer resource ID for the ic_launcher drawable.
 */
package com.m800.phoneverification;

public final class R$drawable {
        public static final int ic_launcher=0x7f080c0a;
}
