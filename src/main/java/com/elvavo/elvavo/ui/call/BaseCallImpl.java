/*
 * Declares an empty interface with no methods to implement.
 */
package com.elvavo.elvavo.ui.call;

public interface BaseCallImpl {
}
