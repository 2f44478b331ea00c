/*
 * Notifies observers only when the subclass condition holds, calling setChanged first so
 * Observable does not skip the notification.
 */
package com.elvavo.elvavo.utils.observable;

import java.util.Observable;

public abstract class ConditionObservable extends Observable {

    public void notifyIfChanged() {
        if (isConditionMet()) {
            super.setChanged();
            notifyObservers();
        }
    }

    protected abstract boolean isConditionMet();
}
