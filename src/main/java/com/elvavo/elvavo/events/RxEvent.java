/*
 * The common base type for everything posted on RxEventBus and filtered by ofType.
 */
package com.elvavo.elvavo.events;

public abstract class RxEvent {
}
