/*
 * Declares Sticker as an Asset subtype that adds nothing of its own.
 */
package com.elvavo.elvavo.utils.asset;

public class Sticker extends Asset {
}
