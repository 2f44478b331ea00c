package com.elvavo.elvavo.utils.analytics;

/**
 * Has no members; the screen-name factories are its $ sibling classes.
 */
public class ScreenNameFactory {
}
