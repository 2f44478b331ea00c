/*
 * Lets IndexedMap tell whether a stored cell is indexed and whether it changed.
 */
package com.elvavo.elvavo.utils.indexmap;

public interface IMapCell<V> {
    public boolean isSameAs(V object);

    public boolean isActive();
}
